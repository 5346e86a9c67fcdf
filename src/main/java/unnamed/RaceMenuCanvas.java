/*
 * A full-screen canvas draws every menu and text screen of the racing game and handles their keys,
 * choosing what to draw from the shared static HorseRacing_N60.gameState. Key presses change that
 * state or the menu cursors, and the next repaint, driven by advanceFrame, draws the new screen.
 * Some states only do a transition in paint: they release the race images, set the next state and
 * hand the display to game.menuCanvas. Balance, race setup and forms live on the game object,
 * which this canvas reads and writes directly, and loadScores fills the top-score table from a
 * delimited string.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceMenuCanvas extends FullCanvas
{

	/**
	 * Loads all images in one try block, so when one load throws, the images after it stay null
	 * and the exception is only printed.
	 */
	public RaceMenuCanvas(HorseRacing_N60 gameInstance)
	{
		String raidNames[] = {
			"Jungle Raid", "Desert Raid", "Urban Raid"
		};
		// Item 0 is relabelled at runtime ("Start Game", "Continue", "Play Again") and item 2
		// toggles between "Sound On" and "Sound Off"; activateSelection picks its behaviour by
		// comparing these exact strings.
		mainMenuItems = new String[] {
			"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Fugumobile", "Exit"
		};
		pauseMenuItems = new String[] {
			"Continue", "New Game", "Main Menu", "Exit"
		};
		modeMenuItems = new String[] {
			"Multiplayer", "Singleplayer"
		};
		game = gameInstance;
		try
		{
			menuImage = Image.createImage("/menu.png");
			introImage = Image.createImage("/intro.png");
			loadingImage = Image.createImage("/loading.gif");
			buttonImage = Image.createImage("/btns2.png");
			okImage = Image.createImage("/mb.png");
			Image.createImage("/arrowu.png");
			Image.createImage("/arrowd.png");
			pressKeyImage = Image.createImage("/p.png");
			titleImage = Image.createImage("/title.png");
			betImage = Image.createImage("/bet.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Called by each transition state in paint before it moves on, so the race screen's images are
	 * not kept while the menus are up.
	 */
	private void releaseRaceImages()
	{
		game.raceCanvas.unloadImages();
	}

    /**
     * Anchors follow MIDP Graphics: 3 centres an image both ways, 17 is horizontal centre with
     * top, and 20 is top-left. Most states draw and return; only states 15 to 19 break out of the
     * switch to reach the setCurrent call at the end.
     */
    public final void paint(Graphics graphics)
    {
        graphics.setFont(game.font);
        graphics.setColor(0,0,0);
        // Clears a fixed 250 by 250 area to black before any state draws over it.
        graphics.fillRect(0,0,250,250);
        switch(HorseRacing_N60.gameState)
        {
        case 0:
            graphics.setColor(255,255,255);
            graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            graphics.drawImage(loadingImage, game.screenWidth / 2, game.screenHeight / 2, 3);
            graphics.setColor(255,255,255);
            graphics.fillRect(game.screenWidth / 2 - 60, game.screenHeight - 20, 120, 10);
            graphics.setColor(255,0,0);
            // Grows by 5 on each paint, so the bar needs 24 repaints to reach 120 and hand over to
            // the intro screen; 120 still fits in a byte.
            loadProgress = (byte)(loadProgress + 5);
            graphics.fillRect(game.screenWidth / 2 - 60, game.screenHeight - 20, loadProgress, 10);
            graphics.setColor(0,0,0);
            graphics.drawRect(game.screenWidth / 2 - 60, game.screenHeight - 20, 120, 10);
            if(loadProgress >= 120)
            {
                loadProgress = 0;
                HorseRacing_N60.gameState = 1;
            }
            return;

        case 1:
        try
        {
            // Called on every intro repaint; any failure of the player is ignored, and leaving the
            // intro for the main menu stops it again.
            game.soundPlayer.start();
        }
        catch(Exception ex) { }
        graphics.drawImage(introImage, 0, 0, 20);
        graphics.fillRect(game.screenWidth / 2 - 52, game.screenHeight - 11, 104, 12);
        graphics.drawImage(pressKeyImage, game.screenWidth / 2, game.screenHeight - 10, 17);
        return;

        case 2:
        try
        {
            game.soundPlayer.stop();
        }
        catch(Exception ex) { }
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        for(int i = 0; i < mainMenuItems.length; i++)
            if(i == selectedIndex)
            {
                // Rows are 25 pixels apart from screenHeight/6 + 32; for a 208-pixel-high screen,
                // row 0 has its button at 66 and its text at 73, and row 6 has its button at 216.
                graphics.drawImage(buttonImage, game.screenWidth / 2, (game.screenHeight / 6 - 8) + (i * 25) + 40, 17);
                TextRenderer.drawFontText(graphics, mainMenuItems[i], game.screenWidth / 2, (game.screenHeight / 6 - 1) + (i * 25) + 40, 20, 0, TextRenderer.highlightFont);
            } else
            {
                graphics.drawImage(buttonImage, game.screenWidth / 2, (game.screenHeight / 6 - 8) + (i * 25) + 40, 17);
                TextRenderer.drawFontText(graphics, mainMenuItems[i], game.screenWidth / 2, (game.screenHeight / 6 - 1) + (i * 25) + 40, 20, 0, TextRenderer.normalFont);
            }

        return;

        case 3:
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        for(int i = 0; i < modeMenuItems.length; i++)
            if(i == modeIndex)
            {
                // Mode buttons sit 30 pixels apart, starting at screenHeight/2 - 28, so they stay
                // grouped around the middle of the screen.
                graphics.drawImage(buttonImage, game.screenWidth / 2, ((game.screenHeight / 2 - 8) + (i * 30)) - 20, 17);
                TextRenderer.drawFontText(graphics, modeMenuItems[i], game.screenWidth / 2, ((game.screenHeight / 2 - 1) + (i * 30)) - 20, 20, 0, TextRenderer.highlightFont);
            } else
            {
                graphics.drawImage(buttonImage, game.screenWidth / 2, ((game.screenHeight / 2 - 8) + (i * 30)) - 20, 17);
                TextRenderer.drawFontText(graphics, modeMenuItems[i], game.screenWidth / 2, ((game.screenHeight / 2 - 1) + (i * 30)) - 20, 20, 0, TextRenderer.normalFont);
            }

        return;

        case 10:
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        graphics.setColor(255,0,0);
        // Screen reached after a race; pressing 5 moves on to state 13, the score submission
        // prompt.
        graphics.fillRect(game.screenWidth / 2 - 52, game.screenHeight - 20, 104, 12);
        graphics.drawImage(pressKeyImage, game.screenWidth / 2, game.screenHeight - 18, 17);
        return;

        case 13:
        textLines = new String[] {
            "Submit your score to compete", "with gamers all round the globe.", "(This feature will depend", "on carrier compatibility.)"
        };
        graphics.setColor(255,255,255);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        drawPagedText(graphics, textLines, game.screenHeight / 2 - 20, 20);
        // The labels match the keys: # declines and * accepts.
        TextRenderer.drawText(graphics, "No(#)", game.screenWidth - 25, game.screenHeight - 20, 20);
        TextRenderer.drawText(graphics, "Yes(*)", 35, game.screenHeight - 20, 20);
        return;

        case 15:
        // States 15 to 19 draw nothing: each sets up the menu text and the next state, and after
        // the break the display is handed to game.menuCanvas so the new state is shown.
        releaseRaceImages();
        mainMenuItems[0] = "Continue";
        // Marks a race as running, so state 20 later jumps straight back to the race canvas
        // instead of showing the intro text.
        gameInProgress = true;
        HorseRacing_N60.gameState = 100;
        // viewState 0 is what the top-score screen in case 23 needs before it will draw.
        viewState = 0;
        break;

        case 16:
        releaseRaceImages();
        mainMenuItems[0] = "Play Again";
        HorseRacing_N60.gameState = 11;
        viewState = 0;
        break;

        case 17:
        releaseRaceImages();
        viewState = 0;
        HorseRacing_N60.gameState = 10;
        break;

        case 18:
        releaseRaceImages();
        mainMenuItems[0] = "Continue";
        gameInProgress = true;
        HorseRacing_N60.gameState = 13;
        viewState = 0;
        break;

        case 19:
        releaseRaceImages();
        // Clears both the local play mode and the game's multiplayer flag, so the next Start Game
        // begins as a fresh single-player run.
        playMode = 0;
        game.multiplayerMode = 0;
        mainMenuItems[0] = "Start Game";
        HorseRacing_N60.gameState = 2;
        viewState = 0;
        break;

        case 20:
        // With no race running this is the intro page that waits for a select key; with a race
        // running it sets viewState to 2 and shows the race canvas, which is how "Continue" from
        // the pause menu returns to the race.
        if(!gameInProgress)
        {
            textLines = new String[] {
                "Be the Top Dog in the sport", "of Kings, by placing your", "bets and competing with other", "punters from around the", "world in this fast paced", 
                "multi-player version", "of Grey Hound racing.", "Study the class the current", "form of each dog before you", "put down your virtual money."
            };
            graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
            graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
            drawPagedText(graphics, textLines, game.screenHeight / 2 - 40, 10);
            graphics.drawImage(betImage, game.screenWidth / 2, game.screenHeight - 15, 17);
            return;
        }
        viewState = 2;
        game.display.setCurrent(game.raceCanvas);
        // falls through; viewState is no longer 0 here

        case 23:
        if(viewState != 0)
            return;
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        int rowY = 130;
        drawShadowedText(graphics, "TOP 5", 62, 108, 255, 255, 255, 0, 0, 0);
        drawShadowedText(graphics, "Name", 107, 108, 255, 255, 255, 0, 0, 0);
        drawShadowedText(graphics, "Score", 177, 108, 255, 255, 255, 0, 0, 0);
        // Draws only the first five entries; slot 5 of topScores and topNames is a working slot
        // that keyPressed fills with the current balance and loadScores fills from the parsed
        // string.
        for(int i = 0; i < topScores.length - 1; i++)
        {
            graphics.setColor(0,0,0);
            graphics.drawLine(10, rowY - 3, game.screenWidth - 10, rowY - 3);
            drawShadowedText(graphics, "" + (i + 1), 62, rowY + 2, 255, 255, 255, 0, 0, 0);
            drawShadowedText(graphics, topNames[i], 107, rowY + 2, 255, 255, 255, 0, 0, 0);
            drawShadowedText(graphics, "" + topScores[i], 177, rowY + 2, 255, 255, 255, 0, 0, 0);
            rowY += 22;
        }

        return;

        case 21:
        textLines = new String[] {
            "You can choose to play", "Greyhound racing in", "either a multiplayer", "mode or as a single", "player. In each case,", 
            "you start with $ 500", "cash and can place bets", "in $ 10 increments.", "Select and press '0'", "to study the hounds and", 
            "their past performance.", "The odds for winning", "change with each race", "and as with greyhound", "racing, winning always", 
            "a mixture skill and luck."
        };
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        drawPagedText(graphics, textLines, 70, 20);
        return;

        case 24:
        textLines = new String[] {
            "Retrieval of", "Global Scorecard", "will depend on carrier", "networks and handset", "compatibility"
        };
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        drawPagedText(graphics, textLines, game.screenHeight / 2 - 40, 20);
        TextRenderer.drawText(graphics, "Back", game.screenWidth - 25, game.screenHeight - 20, 20);
        TextRenderer.drawText(graphics, "Continue", 35, game.screenHeight - 20, 20);
        return;

        case 25:
        textLines = new String[] {
            "Did you know that", "Fugu is a fatal delicacy?", "Now experience the same heart", "pounding but yet deliciously", "prepared menu of games", 
            "@ www.fugumobile.com.", "What are you waiting for?", "Get Hooked!"
        };
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        drawPagedText(graphics, textLines, game.screenHeight / 2 - 20, 20);
        return;

        case 26:
        // Copied before the records are saved and the app is destroyed; savedBalance is what Start
        // Game and Multiplayer restore later.
        savedBalance = game.raceCanvas.balance;
        game.saveRecords();
        game.destroyApp(false);
        new VSERV_BCI_CLASS_000(game).showAtEnd();
        return;

        case 100:
        graphics.setColor(0,0,0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.drawImage(menuImage, game.screenWidth / 2, 0, 17);
        graphics.drawImage(titleImage, game.screenWidth / 2, 10, 17);
        for(int i = 0; i < pauseMenuItems.length; i++)
            if(i == pauseIndex)
            {
                // Pause buttons are spaced 31 pixels apart, starting at screenHeight/4 + 14.
                graphics.drawImage(buttonImage, game.screenWidth / 2, ((game.screenHeight / 4 - 6) + (i * 31)) + 20, 17);
                TextRenderer.drawFontText(graphics, pauseMenuItems[i], game.screenWidth / 2, ((game.screenHeight / 4 + 1) + (i * 31)) + 20, 20, 0, TextRenderer.highlightFont);
            } else
            {
                graphics.drawImage(buttonImage, game.screenWidth / 2, ((game.screenHeight / 4 - 6) + (i * 31)) + 20, 17);
                TextRenderer.drawFontText(graphics, pauseMenuItems[i], game.screenWidth / 2, ((game.screenHeight / 4 + 1) + (i * 31)) + 20, 20, 0, TextRenderer.normalFont);
            }

        return;

        default:
            return;
        }
        game.display.setCurrent(game.menuCanvas);
    }

    /**
     * frameCounter counts 0 to 100 and then wraps back to 0; each call also asks for a repaint,
     * which is what runs the paint-driven state changes.
     */
    public final void advanceFrame()
    {
        frameCounter = frameCounter < 100 ? frameCounter + 1 : 0;
        repaint();
    }

    public final void keyPressed(int keyCode)
    {
        // Each case pairs a negative device code with a KEY_ constant, and the -2 and -1 cases
        // fall through into 8 and 2 after turning the page on the text screens.
        switch(keyCode)
        {
        case -7:
        // Each KEY_ code is paired with a negative device key code that acts the same.
        case KEY_POUND:
        // In state 24, # goes straight back to the main menu; in state 13 it declines submission;
        // in any other state it does nothing.
        if(HorseRacing_N60.gameState != 24)
        {
            if(HorseRacing_N60.gameState != 13)
                return;
            submitScore = false;
            // Uses the spare sixth slot to hold the balance; the comparisons use >=, so a tie
            // qualifies: with topScores {900, 700, 500, 300, 100}, a balance of 100 opens the
            // submit form.
            topScores[5] = game.raceCanvas.balance;
            // only offer submission when the balance reaches the top five
            if(game.raceCanvas.balance >= topScores[0] || game.raceCanvas.balance >= topScores[1] || game.raceCanvas.balance >= topScores[2] || game.raceCanvas.balance >= topScores[3] || game.raceCanvas.balance >= topScores[4])
            {
                game.display.setCurrent(game.submitScoreForm);
                return;
            }
        }
        HorseRacing_N60.gameState = 2;
        game.display.setCurrent(game.menuCanvas);
        return;

        case -6:
        case KEY_STAR:
        // State 24 is switched to 12 before the check below, so activateSelection then matches
        // none of its branches and only resets the page.
        if(HorseRacing_N60.gameState == 24)
        {
            HorseRacing_N60.gameState = 12;
            game.globalScoreForm.mode = 1;
            game.display.setCurrent(game.globalScoreForm);
        } else
        if(HorseRacing_N60.gameState == 11)
        {
            // submitScore records that the form was reached by accepting with *, while the # path
            // sets it to false.
            submitScore = true;
            game.display.setCurrent(game.submitScoreForm);
        } else
        if(HorseRacing_N60.gameState == 13)
        {
            submitScore = true;
            game.display.setCurrent(game.submitScoreForm);
        }
        // Post-race states 7, 10, 11 and 13 are kept out of activateSelection, so * cannot jump
        // the menu state from there.
        if(HorseRacing_N60.gameState != 10 && HorseRacing_N60.gameState != 7 && HorseRacing_N60.gameState != 13 && HorseRacing_N60.gameState != 11)
            activateSelection();
        return;

        case -5:
        case KEY_NUM5:
        // While inputLocked is true, 5, 8 and 2 are ignored.
        if(!inputLocked)
        {
            if(HorseRacing_N60.gameState != 10 && HorseRacing_N60.gameState != 7 && HorseRacing_N60.gameState != 13 && HorseRacing_N60.gameState != 11)
            {
                activateSelection();
                return;
            }
            if(HorseRacing_N60.gameState == 10)
            {
                HorseRacing_N60.gameState = 13;
                game.display.setCurrent(game.menuCanvas);
            }
        }
        return;

        case -2:
        if(HorseRacing_N60.gameState == 20 || HorseRacing_N60.gameState == 21 || HorseRacing_N60.gameState == 25)
            page++;
        // falls through to move the selection down

        case KEY_NUM8:
        if(!inputLocked)
        {
            if(HorseRacing_N60.gameState == 2)
            {
                // Wraps from the last item back to the first: with 7 items, index 6 moves to 0.
                selectedIndex = selectedIndex >= mainMenuItems.length - 1 ? 0 : selectedIndex + 1;
                return;
            }
            if(HorseRacing_N60.gameState == 3)
            {
                modeIndex = modeIndex >= modeMenuItems.length - 1 ? 0 : modeIndex + 1;
                return;
            }
            if(HorseRacing_N60.gameState == 100)
            {
                pauseIndex = pauseIndex >= pauseMenuItems.length - 1 ? 0 : pauseIndex + 1;
                return;
            }
        }
        return;

        case -1:
        if(HorseRacing_N60.gameState == 20 || HorseRacing_N60.gameState == 21 || HorseRacing_N60.gameState == 25)
            page--;
        // falls through to move the selection up

        case KEY_NUM2:
        if(!inputLocked)
        {
            if(HorseRacing_N60.gameState == 2)
            {
                // Wraps from the first item to the last: index 0 becomes 0 + 6 = 6 for the 7-item
                // menu.
                selectedIndex = selectedIndex <= 0 ? selectedIndex + (mainMenuItems.length - 1) : selectedIndex - 1;
                return;
            }
            if(HorseRacing_N60.gameState == 3)
            {
                modeIndex = modeIndex <= 0 ? modeIndex + (modeMenuItems.length - 1) : modeIndex - 1;
                return;
            }
            if(HorseRacing_N60.gameState == 100)
            {
                pauseIndex = pauseIndex <= 0 ? pauseIndex + (pauseMenuItems.length - 1) : pauseIndex - 1;
                return;
            }
        }
        return;

        default:
            return;
        }
    }

    /**
     * Acts on the select key for the current state. Info screens return to the main menu, menus
     * act on their cursor, and state 20 starts the race. The state change is drawn on the next
     * repaint unless a display is set here directly.
     */
    private void activateSelection()
    {
        if(HorseRacing_N60.gameState == 1 || HorseRacing_N60.gameState == 21 || HorseRacing_N60.gameState == 23 || HorseRacing_N60.gameState == 25)
            HorseRacing_N60.gameState = 2;
        else
        if(HorseRacing_N60.gameState == 2)
        {
            if(selectedIndex == 0)
            {
                // Which branch runs depends on the current label of item 0, which the transition
                // states in paint set; whichever branch runs, the state then becomes 3, the mode
                // menu.
                if(mainMenuItems[0].equals("Play Again"))
                {
                    gameInProgress = false;
                    game.raceCanvas.balance = 500;
                    game.raceCanvas.resetRace();
                }
                if(mainMenuItems[0].equals("Start Game"))
                {
                    // Restores the saved balance only when it is positive and differs from the
                    // current one; otherwise the balance becomes 500. For example, saved 750 and
                    // current 500 gives 750; saved 0 gives 500; and saved 750 with a current 750
                    // also gives 500.
                    if(game.raceCanvas.balance != savedBalance && savedBalance > 0)
                        game.raceCanvas.balance = savedBalance;
                    else
                        game.raceCanvas.balance = 500;
                    game.multiplayerMode = 0;
                }
                if(mainMenuItems[0].equals("Continue"))
                {
                    viewState = 2;
                    game.display.setCurrent(game.raceCanvas);
                }
                HorseRacing_N60.gameState = 3;
            } else
            if(selectedIndex == 2)
            {
                if(mainMenuItems[2].equals("Sound On"))
                    mainMenuItems[2] = "Sound Off";
                else
                if(mainMenuItems[2].equals("Sound Off"))
                    mainMenuItems[2] = "Sound On";
            } else
            {
                // Maps the remaining items onto screen states: 1 gives 21 (instructions), 3 gives
                // 23 (top scores), 4 gives 24 (global scorecard), 5 gives 25 (about) and 6 gives
                // 26 (exit).
                HorseRacing_N60.gameState = selectedIndex + 20;
            }
        } else
        if(HorseRacing_N60.gameState == 3)
        {
            switch(modeIndex)
            {
            case 0:
                // Mode menu index 0 is Multiplayer, so playMode 1 means multiplayer and 0 means
                // single player, as the switch on playMode below expects.
                playMode = 1;
                if(game.raceCanvas.balance != savedBalance && savedBalance > 0)
                    game.raceCanvas.balance = savedBalance;
                else
                    game.raceCanvas.balance = 500;
                game.multiplayerMode = 0;
                game.display.setCurrent(game.multiplayerForm);
                break;

            case 1:
                playMode = 0;
                HorseRacing_N60.gameState = 20;
                game.display.setCurrent(game.menuCanvas);
                break;
            }
        } else
        if(HorseRacing_N60.gameState == 100)
        {
            switch(pauseIndex)
            {
            case 0:
                // Only changes state; because gameInProgress is true, the next paint of state 20
                // hands the display back to the race canvas.
                HorseRacing_N60.gameState = 20;
                break;

            case 1:
                gameInProgress = false;
                game.raceCanvas.balance = 500;
                game.raceCanvas.resetRace();
                // gameInProgress is false here, so state 20 paints the intro text and waits for
                // another select key before starting the race.
                HorseRacing_N60.gameState = 20;
                game.display.setCurrent(game.menuCanvas);
                break;

            case 2:
                HorseRacing_N60.gameState = 2;
                game.display.setCurrent(game.menuCanvas);
                break;

            case 3:
                // The exit itself happens on the next paint, where state 26 saves and ends the
                // app.
                HorseRacing_N60.gameState = 26;
                break;
            }
        } else
        if(HorseRacing_N60.gameState == 20)
            switch(playMode)
            {
            case 0:
                // Resets the race and draws fresh odds and speeds before the race canvas is shown,
                // so every single-player race starts from new values.
                game.raceCanvas.resetRace();
                game.raceCanvas.generateOdds();
                game.raceCanvas.generateSpeeds();
                game.raceCanvas.hintState = 1;
                viewState = 2;
                game.raceCanvas.screen = 2;
                game.display.setCurrent(game.raceCanvas);
                break;

            case 1:
                game.multiplayerMode = 1;
                game.display.setCurrent(game.multiplayerForm);
                break;
            }
        // Sets page to 0 after every selection; drawPagedText raises it to 1, so the next text
        // screen opens on its first page.
        page = 0;
    }

    /**
     * Stamps the string one pixel left, right, below and above in the outline colour, then draws
     * it on top in the main colour, horizontally centred on x with its top at y.
     */
    private static void drawShadowedText(Graphics graphics, String s, int x, int y, int outlineRed, int outlineGreen, 
            int outlineBlue, int red, int green, int blue)
    {
        graphics.setColor(outlineRed, outlineGreen, outlineBlue);
        graphics.drawString(s, x - 1, y, 17);
        graphics.drawString(s, x + 1, y, 17);
        graphics.drawString(s, x, y + 1, 17);
        graphics.drawString(s, x, y - 1, 17);
        graphics.setColor(red, green, blue);
        graphics.drawString(s, x, y, 17);
    }

    // Draws one page of linesPerPage lines and the scroll arrows for the other pages
    private void drawPagedText(Graphics graphics, String lines[], int top, int linesPerPage)
    {
        // Rounds up: 16 lines at 20 per page gives one page, and 25 lines at 20 per page gives
        // two.
        pageCount = lines.length % linesPerPage != 0 ? lines.length / linesPerPage + 1 : lines.length / linesPerPage;
        if(page < 1)
            page = 1;
        if(page > pageCount)
            page = pageCount;
        // Draws the lines of the current page 13 pixels apart from top. Setting k to 100 after the
        // last line ends the loop, so a short final page stops at the array's end: for 25 lines
        // and page 2, k runs 20 to 24 and then stops.
        for(int k = page * linesPerPage - linesPerPage; k < page * linesPerPage; k++)
        {
            TextRenderer.drawText(graphics, lines[k], game.screenWidth / 2, top + ((k - page * linesPerPage) + linesPerPage) * 13, 20);
            if(k == lines.length - 1)
                k = 100;
        }

        // The first of several pages shows only "{", the last shows only "}", and pages in between
        // show both; a single page shows neither.
        if(page == 1 && pageCount != 1)
            TextRenderer.drawText(graphics, "{", game.screenWidth - 10, game.screenHeight - 25, 20);
        else
        if(page == pageCount && pageCount != 1)
            TextRenderer.drawText(graphics, "}", game.screenWidth - 10, game.screenHeight - 20, 20);
        else
        if(pageCount > 1)
        {
            TextRenderer.drawText(graphics, "{", game.screenWidth - 10, game.screenHeight - 25, 20);
            TextRenderer.drawText(graphics, "}", game.screenWidth - 10, game.screenHeight - 20, 20);
        }
    }

    // Parses "name@score/name*score~name^score(name)score!name#score%name&score[$suffix]"
    final void loadScores(String s)
    {
        // Each field is cut between the first occurrences of its delimiters, so names must not
        // contain any of @ / * ~ ^ ( ) ! # % & $. For example, "A@900/B*700~C^500(D)300!E#100%F&0"
        // gives names A to F and scores 900, 700, 500, 300, 100 and 0. On any parse error the
        // fields already set keep their new values and the rest keep their old ones.
        try
        {
            topNames[0] = s.substring(0, s.indexOf('@'));
            topScores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            topNames[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
            topScores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            topNames[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
            topScores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            topNames[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            topScores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            topNames[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
            topScores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            topNames[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
            // With a $ the sixth score ends at it and everything after it goes to
            // game.scoreSuffix; without one the sixth score runs to the end of the string.
            if(s.indexOf("$") != -1)
            {
                topScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
                game.scoreSuffix = s.substring(s.indexOf('$') + 1, s.length());
            } else
            {
                topScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()));
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    Image loadingImage;
    Image introImage;
    Image menuImage;
    Image buttonImage;
    Image pressKeyImage;
    Image betImage;
    Image titleImage;
    Image okImage;
    /**
     * Counts 0 to 100 in advanceFrame.
     */
    int frameCounter;
    int selectedIndex;
    /**
     * The balance copied when leaving through the exit state; it is used when it is positive and
     * differs from the current balance.
     */
    int savedBalance;
    /**
     * paint and activateSelection set this to 0 for menu drawing and to 2 whenever the race canvas
     * is shown; case 23 draws only when it is 0.
     */
    int viewState;
    /**
     * 1-based page for drawPagedText, which clamps it to 1..pageCount when it draws.
     */
    int page;
    int pageCount;
    int pauseIndex;
    /**
     * 0 for single player and 1 for multiplayer, chosen in the mode menu and read when state 20 is
     * selected.
     */
    int playMode;
    int modeIndex;
    byte loadProgress;
    boolean inputLocked;
    boolean submitScore;
    boolean gameInProgress;
    /**
     * Six slots: entries 0 to 4 are the five shown on the top-score screen, and slot 5 is the
     * working slot.
     */
    String topNames[] = {
        "A", "B", "C", "D", "E", "F"
    };
    int topScores[] = {
        0, 0, 0, 0, 0, 0
    };
    String mainMenuItems[];
    String pauseMenuItems[];
    String modeMenuItems[];
    /**
     * Rebuilt by each text screen on every paint and passed to drawPagedText.
     */
    String textLines[];
    HorseRacing_N60 game;

}
