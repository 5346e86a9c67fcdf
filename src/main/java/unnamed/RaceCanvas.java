/*
 * Runs a six-dog betting race on a full-screen canvas: a betting table that moves money between
 * balance and dogs in steps of 10, a 3-2-1 countdown, a scrolling race with a mini-map, a photo
 * finish, results and a returns screen. The screen byte picks the betting table (2), a two-player
 * stake table (1) or the track (0), where racePhase runs 0 to 4: paint itself moves it 0→1→2 and
 * the select key 2→3→4. Since paint changes state on every unpaused call, the animation runs only
 * as fast as repaints arrive. In playMode 1 odds, speeds and stakes are packed into lettered text
 * and sent through the connection screen; tallies persist through StatsStore.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceCanvas extends FullCanvas {
    /**
     * Owning game object; supplies screen size, font, display, the menu canvas with its playMode
     * and okImage, the connection screen, and record saving.
     */
    HorseRacing_N60 game;
    /**
     * Counts unpaused paints; drawStart tests it modulo 15 to start the countdown and drawRace
     * modulo 20 to step speeds, and resetRace zeroes it so each race times itself from its first
     * frame.
     */
    int frameCount;
    /**
     * Money not currently staked; each stake key moves exactly 10 between here and one dog, the
     * winner's return is added on the 3→4 select, and a balance of 0 or less at phase 4 ends play.
     */
    int balance;
    /**
     * Toggled by the Bet key on the track in mode 0; while true paint draws only the PAUSED band
     * and frameCount stops, which freezes countdown and speed timing as well.
     */
    boolean paused;
    /**
     * While true the Save and select keys do nothing.
     */
    boolean busy;
    /**
     * While true paint skips the white clear; the select key clears it and returns to the menu.
     */
    boolean overlayShown;
    Random random = new Random();
    boolean imagesLoaded;
    int width;
    int height;
    /**
     * Second-place count per dog, index being the dog; raised by finishRace and written and read
     * back through saveStats and parseStats.
     */
    int[] seconds = {0, 0, 0, 0, 0, 0};
    /**
     * Win count per dog, index being the dog; kept in step with seconds by the same save and parse
     * pair.
     */
    int[] wins = {0, 0, 0, 0, 0, 0};
    /**
     * Any value above 0 makes the betting screen draw the sliding hint; drawHint sets it back to 0
     * once the hint has slid away.
     */
    int hintState;
    /**
     * 1 while the hint is sliding in or holding, 0 while it slides out; drawHint flips it back to
     * 1 at the end.
     */
    int hintPhase = 1;
    /**
     * Top edge of the hint band; it starts below a 320-high screen and drawHint relies on steps of
     * 3 landing exactly on 293 and 320.
     */
    int hintY = 320;
    /**
     * Frames the hint has held at its top position; 16 ends the hold.
     */
    int hintTimer;
    /**
     * Horizontal centre of the countdown digit, which slides left 4 px a frame and snaps back to
     * 240 for the next digit.
     */
    int countdownX = 240;
    String hintLine1 = "Select and press 0";
    String hintLine2 = "to see dog history";
    boolean hintClosing;
    Image countOneImage;
    Image countTwoImage;
    Image countThreeImage;
    /**
     * Which view paint shows: 0 track, 1 two-player stake table, 2 betting table; any other value
     * draws nothing but the clear.
     */
    byte screen;
    /**
     * Index 0 to 5 identifies a dog everywhere in this class: lane, colour chip, odds, stakes,
     * tallies, sprite arrays and ranking entries.
     */
    String[] dogNames = {"Bob", "Missy", "Devil", "Elvis", "Jack", "Magic"};
    /**
     * Starts out holding names; updateOddsText replaces each entry with an "n/d" string, which the
     * tables draw in the Odds column.
     */
    String[] oddsText = {"Bob", "Missy", "Devil", "Elvis", "Jack", "Magic"};
    String firstOdds;
    String secondOdds;
    String thirdOdds;
    String fourthOdds;
    String fifthOdds;
    String sixthOdds;
    /**
     * Player stake per dog; the keys change it only in steps of 10 and never below 0.
     */
    int[] stakes = {0, 0, 0, 0, 0, 0};
    /**
     * Opponent stake per dog; read for the P2 column, the marker arrows and opponent returns, and
     * reset with the player's stakes.
     */
    int[] opponentStakes = {0, 0, 0, 0, 0, 0};
    /**
     * Player's gross return per dog, stake included, as computed by updateReturn; only the
     * winner's entry is ever paid.
     */
    int[] returns = {0, 0, 0, 0, 0, 0};
    int[] opponentReturns = {0, 0, 0, 0, 0, 0};
    /**
     * Fractional odds n/d per dog, split so returns use integer arithmetic: a stake s pays n*s/d +
     * s.
     */
    int[] oddsNumerators = {0, 0, 0, 0, 0, 0};
    int[] oddsDenominators = {0, 0, 0, 0, 0, 0};
    /**
     * Baseline arrays that resetRace copies back into the working arrays before every race.
     */
    int[] initialStakes = {0, 0, 0, 0, 0, 0};
    int[] initialReturns = {0, 0, 0, 0, 0, 0};
    int[] initialNumerators = {0, 0, 0, 0, 0, 0};
    int[] initialDenominators = {0, 0, 0, 0, 0, 0};
    /**
     * Each speed table written as one run of decimal digits; built only in playMode 1 for the sent
     * data.
     */
    String firstSpeeds;
    String secondSpeeds;
    String thirdSpeeds;
    String fourthSpeeds;
    String fifthSpeeds;
    String sixthSpeeds;
    /**
     * Which family dog 4's odds come from: 0 gives quarters, 1 gives fifths.
     */
    int fifthOddsKind;
    /**
     * Which earlier dog's odds family dog 5 copies, 0 to 5.
     */
    int sixthOddsKind;
    /**
     * Raw random rolls behind each dog's odds; kept as fields and cleared by resetRace.
     */
    int firstOddsRoll;
    int secondOddsRoll;
    int thirdOddsRoll;
    int fourthOddsRoll;
    int fifthOddsRoll;
    /**
     * Races finished; saved after the tallies in the stats text.
     */
    int raceCount;
    /**
     * Highlighted row on the betting table, 0 to 5; the up and down keys wrap it.
     */
    int selected;
    /**
     * Sum of stakes as of the last affirmed edit; Bet refuses to start while it is 0.
     */
    int totalStake;
    int opponentTotalStake;
    /**
     * Largest single-dog return, the most a bet can pay since only one dog wins.
     */
    int maxReturn;
    /**
     * Track phase: 0 countdown, 1 running, 2 photo finish, 3 results, 4 returns.
     */
    int racePhase;
    /**
     * The three popups use 1 for open and 0 for closed; while any is open the arrow keys are
     * ignored.
     */
    int minBetPopup;
    int affirmPopup;
    int historyPopup;
    /**
     * Horizontal shift of everything drawn on the track; falls 8 px per race frame, so the finish
     * line at 2560 + scrollX moves toward the dogs.
     */
    int scrollX;
    /**
     * Mini-map shift; grows by 1 for each 16 px of scroll, so 2560 px of scroll is 160 map pixels.
     */
    int mapOffset;
    /**
     * Largest dogX this frame, from findLeader; decides whether dogs move or the scene scrolls and
     * places the rabbit.
     */
    int leaderX;
    /**
     * Screen x values found while ranking the finish; they hold the compared positions only.
     */
    int firstX;
    int secondX;
    int thirdX;
    int fifthX;
    int lastX;
    /**
     * True while the arrow keys change the selected dog's stake instead of moving the selection.
     */
    boolean editingStake;
    /**
     * Set once any dog crosses the finish; the next track paint ranks the dogs instead of drawing
     * them.
     */
    boolean raceFinished;
    /**
     * On-screen horizontal centre of each dog sprite, since sprites are drawn with anchor 17 (top,
     * horizontal centre).
     */
    int[] dogX = {0, 0, 0, 0, 0, 0};
    /**
     * Lane tops, 33 px apart, also used as the y of shadows, traps and stake arrows.
     */
    int[] dogY = {33, 66, 99, 132, 165, 198};
    /**
     * Mini-map position of each dog, dogX scaled by 16/250; for example dogX 118 gives 1888/250 =
     * 7.
     */
    int[] mapX = {0, 0, 0, 0, 0, 0};
    /**
     * Which of the six sprite frame arrays drawRace uses next; cycles 1 to 6.
     */
    int animFrame = 1;
    /**
     * Countdown state: 0 waiting, 1 to 3 showing "3", "2", "1", then 4 releases the dogs.
     */
    int countdownStep;
    /**
     * Pixels a dog moves per frame while the leader is at or before x 118; values come from the
     * speed tables, 2 to 5 once generateSpeeds has run.
     */
    int[] speeds = {0, 0, 0, 0, 0, 0};
    int[] spareSpeeds = {0, 0, 0, 0, 0, 0};
    int[] spareOffsets = {0, 0, 0, 0, 0, 0};
    /**
     * Speeds from before the last speed step; nextSpeeds and drawRace compare them with the
     * current speeds.
     */
    int[] previousSpeeds = {0, 0, 0, 0, 0, 0};
    /**
     * Size of each dog's last speed change; once the scene scrolls a dog slides back by this much
     * per frame.
     */
    int[] speedDeltas = {0, 0, 0, 0, 0, 0};
    int[] initialDogX = {0, 0, 0, 0, 0, 0};
    int[] initialMapX = {0, 0, 0, 0, 0, 0};
    int[] initialDogY = {33, 66, 99, 132, 165, 198};
    int[] initialSpeeds = {0, 0, 0, 0, 0, 0};
    int[] initialSpareSpeeds = {0, 0, 0, 0, 0, 0};
    int[] initialSpareOffsets = {0, 0, 0, 0, 0, 0};
    int[] initialPreviousSpeeds = {0, 0, 0, 0, 0, 0};
    /**
     * Per-dog speed for each step, 50 steps; generateSpeeds overwrites the starting 1 to 50 with
     * random values from 2 to 5, and speedStep is the index.
     */
    int[] firstSpeedTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};
    int[] secondSpeedTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};
    int[] thirdSpeedTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};
    int[] fourthSpeedTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};
    int[] fifthSpeedTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};
    int[] sixthSpeedTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50};
    /**
     * Current index into the speed tables; raised every 20 race frames and reset to 0 by
     * resetRace.
     */
    int speedStep;
    /**
     * Six animation frames, one array per frame, each array indexed by dog; drawRace cycles
     * through them with animFrame.
     */
    Image[] firstFrameImages;
    Image[] secondFrameImages;
    Image[] thirdFrameImages;
    Image[] fourthFrameImages;
    Image[] fifthFrameImages;
    Image[] sixthFrameImages;
    Image rabbitImage;
    /**
     * Head shot per dog for the history popup.
     */
    Image[] dogPortraits;
    Image backgroundImage;
    Image railImage;
    Image shadowImage;
    Image fenceImage;
    Image arrowUpImage;
    Image arrowDownImage;
    Image arrowLeftImage;
    Image arrowLargeImage;
    Image gateImage;
    Image goImage;
    Image marker1Image;
    Image marker2Image;
    Image marker3Image;
    Image marker4Image;
    Image marker5Image;
    Image marker6Image;
    Image marker7Image;
    Image marker8Image;
    Image marker9Image;
    Image marker10Image;
    Image finishLineImage;
    String statsText;
    /**
     * ranking[p] is the dog in place p, with 0 the winner; finishRace fills it and resetRace
     * restores 0 to 5, which the winner search depends on.
     */
    int[] ranking = new int[]{0, 1, 2, 3, 4, 5};
    int[] initialRanking = new int[]{0, 1, 2, 3, 4, 5};

    /**
     * Copies screen size once; images are not loaded until showNotify.
     */
    public RaceCanvas(HorseRacing_N60 game) {
        this.game = game;
        this.width = game.screenWidth;
        this.height = game.screenHeight;
    }

    /**
     * Loads every image in one pass; if any createImage throws, the message is printed and
     * imagesLoaded stays false, so the next showNotify retries the whole set from the start.
     */
    private void loadImages() {
        if (!this.imagesLoaded) {
            try {
                this.railImage = Image.createImage("/lu.png");
                this.fenceImage = Image.createImage("/dd.png");
                this.shadowImage = Image.createImage("/sd.png");
                this.backgroundImage = Image.createImage("/bg.png");
                this.gateImage = Image.createImage("/rd.png");
                this.goImage = Image.createImage("/go.png");
                this.arrowUpImage = Image.createImage("/arrowu.png");
                this.arrowDownImage = Image.createImage("/arrowd.png");
                this.arrowLeftImage = Image.createImage("/arrowl.png");
                this.arrowLargeImage = Image.createImage("/arlg.png");
                this.finishLineImage = Image.createImage("/fline.png");
                this.marker1Image = Image.createImage("/c1.png");
                this.marker2Image = Image.createImage("/c2.png");
                this.marker3Image = Image.createImage("/c3.png");
                this.marker4Image = Image.createImage("/c4.png");
                this.marker5Image = Image.createImage("/c5.png");
                this.marker6Image = Image.createImage("/c6.png");
                this.marker7Image = Image.createImage("/c7.png");
                this.marker8Image = Image.createImage("/c8.png");
                this.marker9Image = Image.createImage("/c9.png");
                this.marker10Image = Image.createImage("/c10.png");
                // Each array is one animation frame holding one image per dog.
                this.firstFrameImages = new Image[6];
                this.secondFrameImages = new Image[6];
                this.thirdFrameImages = new Image[6];
                this.fourthFrameImages = new Image[6];
                this.fifthFrameImages = new Image[6];
                this.sixthFrameImages = new Image[6];
                this.dogPortraits = new Image[6];
                this.firstFrameImages[0] = Image.createImage("/h01.png");
                this.secondFrameImages[0] = Image.createImage("/h02.png");
                this.thirdFrameImages[0] = Image.createImage("/h03.png");
                this.fourthFrameImages[0] = Image.createImage("/h04.png");
                this.fifthFrameImages[0] = Image.createImage("/h05.png");
                this.sixthFrameImages[0] = Image.createImage("/h06.png");
                this.rabbitImage = Image.createImage("/rabit.png");
                this.firstFrameImages[1] = Image.createImage("/h11.png");
                this.secondFrameImages[1] = Image.createImage("/h12.png");
                this.thirdFrameImages[1] = Image.createImage("/h13.png");
                this.fourthFrameImages[1] = Image.createImage("/h14.png");
                this.fifthFrameImages[1] = Image.createImage("/h15.png");
                this.sixthFrameImages[1] = Image.createImage("/h16.png");
                this.firstFrameImages[2] = Image.createImage("/h21.png");
                this.secondFrameImages[2] = Image.createImage("/h22.png");
                this.thirdFrameImages[2] = Image.createImage("/h23.png");
                this.fourthFrameImages[2] = Image.createImage("/h24.png");
                this.fifthFrameImages[2] = Image.createImage("/h25.png");
                this.sixthFrameImages[2] = Image.createImage("/h26.png");
                this.firstFrameImages[3] = Image.createImage("/h31.png");
                this.secondFrameImages[3] = Image.createImage("/h32.png");
                this.thirdFrameImages[3] = Image.createImage("/h33.png");
                this.fourthFrameImages[3] = Image.createImage("/h34.png");
                this.fifthFrameImages[3] = Image.createImage("/h35.png");
                this.sixthFrameImages[3] = Image.createImage("/h36.png");
                this.firstFrameImages[4] = Image.createImage("/h41.png");
                this.secondFrameImages[4] = Image.createImage("/h42.png");
                this.thirdFrameImages[4] = Image.createImage("/h43.png");
                this.fourthFrameImages[4] = Image.createImage("/h44.png");
                this.fifthFrameImages[4] = Image.createImage("/h45.png");
                this.sixthFrameImages[4] = Image.createImage("/h46.png");
                this.firstFrameImages[5] = Image.createImage("/h51.png");
                this.secondFrameImages[5] = Image.createImage("/h52.png");
                this.thirdFrameImages[5] = Image.createImage("/h53.png");
                this.fourthFrameImages[5] = Image.createImage("/h54.png");
                this.fifthFrameImages[5] = Image.createImage("/h55.png");
                this.sixthFrameImages[5] = Image.createImage("/h56.png");
                this.dogPortraits[0] = Image.createImage("/hh1.png");
                this.dogPortraits[1] = Image.createImage("/hh2.png");
                this.dogPortraits[2] = Image.createImage("/hh3.png");
                this.dogPortraits[3] = Image.createImage("/hh4.png");
                this.dogPortraits[4] = Image.createImage("/hh5.png");
                this.dogPortraits[5] = Image.createImage("/hh6.png");
                this.countOneImage = Image.createImage("/1.png");
                this.countTwoImage = Image.createImage("/2.png");
                this.countThreeImage = Image.createImage("/3.png");
                // Set last so that a load that failed partway is never counted as done.
                this.imagesLoaded = true;
            } catch (Exception e) {
                System.out.println("Error in Creating" + e);
            }
        }

    }

    /**
     * Clears only the loaded flag, so the next showNotify loads the full image set again; the
     * image fields themselves are left as they are.
     */
    public final void unloadImages() {
        if (this.imagesLoaded) {
            try {
                this.imagesLoaded = false;
            } catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
        }

    }

    // True once a dog at dogPosition has reached the finish line at finishX.
    private static boolean crossedFinish(Image dogImage, int dogPosition, int finishX) {
        // Crossed when dogPosition − 20 + width ≥ finishX; with a width of 40 and scrollX at −2400
        // the line is at 160, so a dog at x 140 or more has crossed.
        int dogWidth = dogImage.getWidth();
        return dogPosition - 20 + dogWidth >= finishX;
    }

    /**
     * Runs when the canvas is shown, so images are loaded before paint needs them.
     */
    public final void showNotify() {
        this.loadImages();
    }

    /**
     * Draws the current view and also advances game state: counters, positions, countdown and
     * phase changes all happen here, so each repaint is one game tick.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(this.game.font);
        if (!this.paused) {
            // Counted only while unpaused, so pausing also halts the 15- and 20-frame timers.
            ++this.frameCount;
            // Skipped while the overlay is shown, so it stays on screen under the next frame's
            // drawing.
            if (!this.overlayShown) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.width, this.height);
            }

            switch (this.screen) {
                case 0:
                    // Anchor 17 is top plus horizontal centre, 20 is top plus left; every track
                    // piece is offset by scrollX so they all move together.
                    graphics.drawImage(this.backgroundImage, this.width / 2, 0, 17);

                    // Twenty 176 px tiles cover 3520 px, more than the 2560 px to the finish line.
                    for (int i = 0; i < 20; ++i) {
                        graphics.drawImage(this.fenceImage, 176 * i + this.scrollX, 0, 20);
                        graphics.drawImage(this.fenceImage, 176 * i + this.scrollX, 10, 20);
                    }

                    // The rabbit appears only after the countdown and is drawn before the rail so
                    // the rail overlaps it.
                    if (this.racePhase > 0) {
                        this.drawRabbit(graphics);
                    }

                    // 150 tiles of 24 px give 3600 px of rail.
                    for (int i = 0; i < 150; ++i) {
                        graphics.drawImage(this.railImage, 24 * i + this.scrollX, 13, 20);
                    }

                    // Distance markers every 256 px up to the finish line at 2560, which is the
                    // same x crossedFinish is given.
                    graphics.drawImage(this.marker9Image, 256 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker8Image, 512 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker7Image, 768 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker6Image, 1024 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker5Image, 1280 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker4Image, 1536 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker3Image, 1792 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker2Image, 2048 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker1Image, 2304 + this.scrollX, 0, 20);
                    graphics.drawImage(this.marker10Image, 2560 + this.scrollX, 0, 20);
                    graphics.drawImage(this.finishLineImage, 2560 + this.scrollX, 5, 20);
                    graphics.setColor(0, 0, 0);
                    graphics.drawLine(41, 280, 41, 303);
                    graphics.drawLine(57, 280, 57, 303);
                    graphics.drawLine(73, 280, 73, 303);
                    graphics.drawLine(89, 280, 89, 303);
                    graphics.drawLine(105, 280, 105, 303);
                    graphics.drawLine(121, 280, 121, 303);
                    graphics.drawLine(137, 280, 137, 303);
                    graphics.drawLine(153, 280, 153, 303);
                    graphics.drawLine(169, 280, 169, 303);
                    graphics.drawLine(185, 280, 185, 303);
                    graphics.drawLine(201, 280, 201, 303);
                    graphics.setColor(0, 0, 0);
                    // Horizontal lines split the map into six 4 px lanes, one per dog.
                    graphics.drawLine(41, 283, 201, 283);
                    graphics.drawLine(41, 287, 201, 287);
                    graphics.drawLine(41, 291, 201, 291);
                    graphics.drawLine(41, 295, 201, 295);
                    graphics.drawLine(41, 299, 201, 299);
                    graphics.setColor(153, 0, 0);
                    // Each dog's map dot is 37 + mapOffset + mapX px from the left, in the same
                    // colour as its lane chip.
                    graphics.fillRect(5 + this.mapOffset + this.mapX[0] + 32, 279, 4, 4);
                    graphics.setColor(208, 187, 38);
                    graphics.fillRect(5 + this.mapOffset + this.mapX[1] + 32, 283, 4, 4);
                    graphics.setColor(38, 81, 208);
                    graphics.fillRect(5 + this.mapOffset + this.mapX[2] + 32, 287, 4, 4);
                    graphics.setColor(102, 51, 153);
                    graphics.fillRect(5 + this.mapOffset + this.mapX[3] + 32, 291, 4, 4);
                    graphics.setColor(208, 102, 38);
                    graphics.fillRect(5 + this.mapOffset + this.mapX[4] + 32, 295, 4, 4);
                    graphics.setColor(51, 196, 51);
                    graphics.fillRect(5 + this.mapOffset + this.mapX[5] + 32, 299, 4, 4);
                    // In phase 0 drawStart runs the countdown and itself switches racePhase to 1
                    // when it ends.
                    if (this.racePhase == 0) {
                        this.drawStart(graphics);

                        for (int i = 0; i < 150; ++i) {
                            graphics.drawImage(this.railImage, 24 * i + this.scrollX, 230, 20);
                        }
                    } else if (this.racePhase == 1) {
                        // The frame that detects a crossing still draws the race; the next paint
                        // calls finishRace, and the one after draws the photo finish.
                        if (!this.raceFinished) {
                            for (int i = 0; i < this.dogX.length; ++i) {
                                // The OR keeps the flag true once set; every dog is tested with
                                // one dog's frame width.
                                this.raceFinished = this.raceFinished || crossedFinish(this.firstFrameImages[1], this.dogX[i], 2560 + this.scrollX);
                            }

                            this.drawRace(graphics);

                            for (int i = 0; i < 150; ++i) {
                                graphics.drawImage(this.railImage, 24 * i + this.scrollX, 230, 20);
                            }
                        } else {
                            this.finishRace();
                        }
                    } else if (this.racePhase == 2) {
                        // Phase 2 stays on the photo finish until the select key moves it to 3.
                        this.drawPhotoFinish(graphics);
                    } else if (this.racePhase == 3) {
                        for (int i = 0; i < this.oddsNumerators.length; ++i) {
                            graphics.drawImage(this.sixthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                        }

                        for (int i = 0; i < 150; ++i) {
                            graphics.drawImage(this.railImage, 24 * i + this.scrollX, 230, 20);
                        }

                        // drawResults paints over the whole 240 by 320 area, so the results table
                        // is what shows.
                        this.drawResults(graphics);
                    } else if (this.racePhase == 4) {
                        for (int i = 0; i < this.oddsNumerators.length; ++i) {
                            graphics.drawImage(this.secondFrameImages[i], this.dogX[i], this.dogY[i], 17);
                        }

                        // In two-player mode opponent returns are recomputed each frame before
                        // they are shown.
                        if (this.game.menuCanvas.playMode == 1) {
                            this.updateOpponentReturns();
                        }

                        this.drawReturns(graphics);
                    }
                    break;
                // Two-player table: P1 shows the player's stakes and P2 the opponent's; there is
                // no selection highlight here.
                case 1:
                    graphics.setColor(0, 0, 0);
                    // Rows start at height / 6 and are 20 px apart; on a 320-high screen that is
                    // 53, giving rows at 58, 78 and so on, 120 px for six rows.
                    graphics.fillRect(0, this.height / 6 + 5, this.width, 123);
                    graphics.setColor(255, 255, 234);
                    graphics.fillRect(2, this.height / 6 + 7, this.width - 4, 118);
                    graphics.setColor(242, 248, 241);
                    graphics.fillRect(13, this.height / 6 + 7, 50, 118);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(96, this.height / 6 + 7, 40, 118);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Name", 15, 25, 20);
                    graphics.drawString("Odds", 65, 25, 20);
                    graphics.drawString("P1", 98, 25, 20);
                    graphics.drawString("P2", 138, 25, 20);
                    graphics.setColor(153, 0, 0);
                    graphics.fillRect(2, this.height / 6 + 6, 11, 19);
                    graphics.setColor(208, 187, 38);
                    graphics.fillRect(2, this.height / 6 + 26, 11, 19);
                    graphics.setColor(38, 81, 208);
                    graphics.fillRect(2, this.height / 6 + 46, 11, 19);
                    graphics.setColor(102, 51, 153);
                    graphics.fillRect(2, this.height / 6 + 66, 11, 19);
                    graphics.setColor(208, 102, 38);
                    graphics.fillRect(2, this.height / 6 + 86, 11, 19);
                    graphics.setColor(51, 196, 51);
                    graphics.fillRect(2, this.height / 6 + 106, 11, 19);
                    graphics.setColor(0, 0, 0);
                    // The lower box fills what is left under the table, height − height/6 − 127 px
                    // tall.
                    graphics.fillRect(0, this.height / 6 + 126, this.width, this.height - this.height / 6 - 127);
                    graphics.setColor(255, 255, 234);
                    graphics.fillRect(2, this.height / 6 + 128, this.width - 4, this.height - this.height / 6 - 131);

                    for (int i = 0; i < this.dogNames.length; ++i) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("" + (i + 1), 4, this.height / 6 + 11 + i * 20, 20);
                        graphics.setColor(0, 0, 0);
                        graphics.drawString(this.dogNames[i], 15, this.height / 6 + 11 + i * 20, 20);
                        graphics.fillRect(2, this.height / 6 + 25 + i * 20, this.width - 4, 2);
                        graphics.drawString("" + this.stakes[i], 98, this.height / 6 + 11 + i * 20, 20);
                        graphics.drawString("" + this.opponentStakes[i], 138, this.height / 6 + 11 + i * 20, 20);
                        graphics.drawString(this.oddsText[i], 65, this.height / 6 + 11 + i * 20, 20);
                    }
                    break;
                case 2:
                    // Betting table; the view depends on editingStake, the selected row and any
                    // open popups.
                    graphics.setColor(160, 220, 117);
                    graphics.fillRect(0, 0, this.width, this.height);
                    graphics.setColor(246, 248, 88);
                    graphics.fillRect(2, 3, this.width - 4, 15);
                    graphics.setColor(11, 90, 36);
                    graphics.drawString("Balance: $" + this.balance, 4, 2, 20);
                    graphics.fillRect(13, 24, this.width - 15, 13);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, this.height / 6 + 5, this.width, 123);
                    graphics.setColor(255, 255, 234);
                    graphics.fillRect(2, this.height / 6 + 7, this.width - 4, 118);
                    graphics.setColor(242, 248, 241);
                    graphics.fillRect(13, this.height / 6 + 7, 50, 118);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(96, this.height / 6 + 7, 40, 118);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Name", 15, 21, 20);
                    graphics.drawString("Odds", 65, 21, 20);
                    graphics.drawString("Stake", 98, 21, 20);
                    graphics.drawString("Return", 138, 21, 20);
                    graphics.setColor(153, 0, 0);
                    graphics.fillRect(2, this.height / 6 + 6, 11, 19);
                    graphics.setColor(208, 187, 38);
                    graphics.fillRect(2, this.height / 6 + 26, 11, 19);
                    graphics.setColor(38, 81, 208);
                    graphics.fillRect(2, this.height / 6 + 46, 11, 19);
                    graphics.setColor(102, 51, 153);
                    graphics.fillRect(2, this.height / 6 + 66, 11, 19);
                    graphics.setColor(208, 102, 38);
                    graphics.fillRect(2, this.height / 6 + 86, 11, 19);
                    graphics.setColor(51, 196, 51);
                    graphics.fillRect(2, this.height / 6 + 106, 11, 19);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, this.height / 6 + 126, this.width, this.height - this.height / 6 - 127);
                    graphics.setColor(255, 255, 234);
                    graphics.fillRect(2, this.height / 6 + 128, this.width - 4, this.height - this.height / 6 - 131);
                    // Outside edit mode only the selected row is highlighted; in edit mode its
                    // stake cell turns yellow, the stake turns red and the arrows show which steps
                    // are possible.
                    if (!this.editingStake) {
                        for (int i = 0; i < this.dogNames.length; ++i) {
                            if (i == this.selected) {
                                graphics.setColor(0, 255, 0);
                                graphics.fillRect(14, this.height / 6 + 7 + i * 20, this.width - 16, 18);
                                graphics.setColor(255, 255, 255);
                                graphics.drawString("" + (i + 1), 4, this.height / 6 + 7 + i * 20, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawString(this.dogNames[i], 15, this.height / 6 + 7 + i * 20, 20);
                                graphics.fillRect(2, this.height / 6 + 25 + i * 20, this.width - 4, 2);
                                graphics.setColor(0, 0, 0);
                                graphics.drawString("" + this.stakes[i], 98, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString("" + this.returns[i], 138, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString(this.oddsText[i], 64, this.height / 6 + 7 + i * 20, 20);
                            } else {
                                graphics.setColor(255, 255, 255);
                                graphics.drawString("" + (i + 1), 4, this.height / 6 + 7 + i * 20, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawString(this.dogNames[i], 15, this.height / 6 + 7 + i * 20, 20);
                                graphics.fillRect(2, this.height / 6 + 25 + i * 20, this.width - 4, 2);
                                graphics.drawString("" + this.stakes[i], 98, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString("" + this.returns[i], 138, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString(this.oddsText[i], 64, this.height / 6 + 7 + i * 20, 20);
                            }
                        }
                    } else {
                        for (int i = 0; i < this.dogNames.length; ++i) {
                            if (i == this.selected) {
                                graphics.setColor(0, 255, 0);
                                graphics.fillRect(14, this.height / 6 + 7 + i * 20, this.width - 16, 18);
                                graphics.setColor(255, 255, 0);
                                graphics.fillRect(97, this.height / 6 + 7 + i * 20, 39, 18);
                                if (this.stakes[i] > 0) {
                                    graphics.drawImage(this.arrowDownImage, 131, this.height / 6 + 7 + i * 20 + 12, 17);
                                }

                                if (this.balance >= 10) {
                                    graphics.drawImage(this.arrowUpImage, 131, this.height / 6 + 7 + i * 20 + 2, 17);
                                }

                                graphics.setColor(255, 255, 255);
                                graphics.drawString("" + (i + 1), 4, this.height / 6 + 7 + i * 20, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawString(this.dogNames[i], 15, this.height / 6 + 7 + i * 20, 20);
                                graphics.fillRect(2, this.height / 6 + 25 + i * 20, this.width - 4, 2);
                                graphics.setColor(255, 0, 0);
                                graphics.drawString("" + this.stakes[i], 98, this.height / 6 + 7 + i * 20, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawString("" + this.returns[i], 138, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString(this.oddsText[i], 64, this.height / 6 + 7 + i * 20, 20);
                            } else {
                                graphics.setColor(255, 255, 255);
                                graphics.drawString("" + (i + 1), 4, this.height / 6 + 7 + i * 20, 20);
                                graphics.setColor(0, 0, 0);
                                graphics.drawString(this.dogNames[i], 15, this.height / 6 + 7 + i * 20, 20);
                                graphics.fillRect(2, this.height / 6 + 25 + i * 20, this.width - 4, 2);
                                graphics.drawString("" + this.stakes[i], 98, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString("" + this.returns[i], 138, this.height / 6 + 7 + i * 20, 20);
                                graphics.drawString(this.oddsText[i], 64, this.height / 6 + 7 + i * 20, 20);
                            }
                        }
                    }

                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(13, this.height / 6 + 7, 1, 118);
                    graphics.fillRect(63, this.height / 6 + 7, 1, 118);
                    graphics.fillRect(96, this.height / 6 + 7, 1, 118);
                    graphics.fillRect(136, this.height / 6 + 7, 1, 118);
                    graphics.setColor(11, 90, 36);
                    graphics.drawString("Total Stake:", 3, this.height / 6 + 130, 20);
                    graphics.drawString("Max Return:", this.width / 2, this.height / 6 + 130, 20);
                    // Anchors 40 and 36 pin these labels to the bottom right and bottom left
                    // corners, next to the keys that act on them.
                    graphics.drawString("Bet(#)", this.width - 2, this.height - 2, 40);
                    graphics.drawString("Save(*)", 2, this.height - 2, 36);
                    graphics.setColor(0, 0, 0);
                    // Shows the total as of the last affirmed edit; it is recomputed only when
                    // select leaves edit mode.
                    graphics.drawString("$" + this.totalStake, 3, this.height / 6 + 142, 20);
                    graphics.drawString("$" + this.maxReturn, this.width / 2, this.height / 6 + 142, 20);
                    // Popups are drawn last in this order, so history and then the hint lie on
                    // top.
                    if (this.minBetPopup > 0) {
                        this.drawMinBetPopup(graphics);
                    }

                    if (this.affirmPopup > 0) {
                        this.drawAffirmPopup(graphics);
                    }

                    if (this.historyPopup > 0) {
                        this.drawHistory(graphics);
                    }

                    if (this.hintState > 0) {
                        this.drawHint(graphics);
                    }
                    break;
                default:
                    break;
            }

        } else {
            // Paused: only this band is drawn and nothing advances.
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, this.height / 2 - 10, this.width, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawString("PAUSED", this.width / 2, this.height / 2 - 5, 17);
        }
    }

    /**
     * Dispatches on the key code; the meaning of each key depends on screen, racePhase, playMode,
     * edit mode and open popups, and most branches return right after acting.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // FullCanvas right soft key, or '#': the key labelled Bet(#). On the race it
            // toggles pause, but only in mode 0.
            case -7:
            case 22:
            case KEY_POUND:
                if (this.screen == 0) {
                    if (this.game.menuCanvas.playMode == 0) {
                        this.paused = !this.paused;
                        this.repaint();
                    }
                    return;
                }

                // On the betting table Bet places the bet only outside edit mode with a non-zero
                // total.
                if (this.screen == 2) {
                    if (!this.editingStake && this.totalStake > 0) {
                        // The balance is saved before the race so a bet already taken from it is
                        // recorded.
                        this.game.menuCanvas.savedBalance = this.balance;
                        this.game.saveRecords();
                        switch (this.game.menuCanvas.playMode) {
                            case 0:
                                // Mode 0 just shows the track; resetRace has left racePhase at 0,
                                // so the countdown starts on the next paint.
                                this.screen = 0;
                                break;
                            case 1:
                                this.game.sendMode = 2;
                                // Six 50-digit speed strings (speeds are 2 to 5, one digit each),
                                // then letters a–f before numerators, g–l before denominators, m–r
                                // before stakes, and s at the end.
                                this.game.connectionScreen.data = this.firstSpeeds + this.secondSpeeds + this.thirdSpeeds + this.fourthSpeeds + this.fifthSpeeds + this.sixthSpeeds + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5] + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m" + this.stakes[0] + "n" + this.stakes[1] + "o" + this.stakes[2] + "p" + this.stakes[3] + "q" + this.stakes[4] + "r" + this.stakes[5] + "s";
                                this.game.connectionScreen.params.put("Data", this.game.connectionScreen.data);
                                this.game.connectionScreen.client.send(this.game.connectionScreen.params, this.game.connectionScreen.client.resolve(this.game.connectionScreen.client.serverAddress));
                                this.game.display.setCurrent(this.game.connectionScreen);
                                break;
                            default:
                                break;
                        }
                    } else if (!this.editingStake && this.totalStake == 0) {
                        // A zero total toggles the minimum-bet notice, so a second Bet closes it.
                        this.minBetPopup = this.minBetPopup == 1 ? 0 : 1;
                    }

                    // While editing, Bet only toggles the affirm notice; the stake has to be
                    // confirmed with select first.
                    if (this.editingStake) {
                        this.affirmPopup = this.affirmPopup == 1 ? 0 : 1;
                    }

                    // Bet also closes the history popup.
                    if (this.historyPopup == 1) {
                        this.historyPopup = 0;
                    }
                }
                return;
            // FullCanvas left soft key, or '*', labelled Save(*). Only in mode 0 and never
            // while paused or busy; leaving the betting table is blocked while the editor or the
            // minimum-bet notice is open.
            case -6:
            case 21:
            case KEY_STAR:
                if (!this.paused && !this.busy && this.game.menuCanvas.playMode == 0) {
                    // gameState 18 is set when leaving from the table and 15 from the track before
                    // the menu canvas takes over.
                    if (this.screen == 2 && !this.editingStake && this.minBetPopup == 0) {
                        HorseRacing_N60.gameState = 18;
                        this.game.display.setCurrent(this.game.menuCanvas);
                    }

                    if (this.screen == 0) {
                        HorseRacing_N60.gameState = 15;
                        this.game.display.setCurrent(this.game.menuCanvas);
                        return;
                    }
                }
                return;
            // FullCanvas select key, or '5'.
            case -5:
            case 20:
            case KEY_NUM5:
                if (!this.paused && !this.busy) {
                    switch (this.screen) {
                        case 0:
                            // Select steps the finish screens: photo finish to results, then
                            // results to returns.
                            if (this.racePhase == 2) {
                                this.racePhase = 3;
                            } else if (this.racePhase == 3) {
                                // Pays the winning dog's return, stake included; with 20 staked at
                                // 7/2 that is 7*20/2 + 20 = 90. A dog without a stake pays 0.
                                this.balance += this.returns[this.ranking[0]];
                                this.racePhase = 4;
                            } else if (this.racePhase == 4) {
                                // With money left, mode 0 resets the race, rolls odds and speeds
                                // and reopens the table.
                                if (this.balance > 0) {
                                    switch (this.game.menuCanvas.playMode) {
                                        case 0:
                                            this.resetRace();
                                            this.generateOdds();
                                            this.generateSpeeds();
                                            this.screen = 2;
                                            break;
                                        case 1:
                                            this.game.sendMode = 0;
                                            // The race data is built and sent before resetRace,
                                            // which would otherwise clear the stakes and odds it
                                            // carries.
                                            this.game.connectionScreen.data = this.firstSpeeds + this.secondSpeeds + this.thirdSpeeds + this.fourthSpeeds + this.fifthSpeeds + this.sixthSpeeds + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5] + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m" + this.stakes[0] + "n" + this.stakes[1] + "o" + this.stakes[2] + "p" + this.stakes[3] + "q" + this.stakes[4] + "r" + this.stakes[5] + "s";
                                            this.game.connectionScreen.params.put("Data", this.game.connectionScreen.data);
                                            this.game.connectionScreen.client.send(this.game.connectionScreen.params, this.game.connectionScreen.client.resolve(this.game.connectionScreen.client.serverAddress));
                                            this.resetRace();
                                            this.game.display.setCurrent(this.game.connectionScreen);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // With nothing left, the peer is dropped, play reverts to mode
                                    // 0 and the menu returns.
                                    this.game.connectionScreen.peer = null;
                                    this.game.menuCanvas.playMode = 0;
                                    this.showMenu();
                                }

                                // Stats are saved on every select at phase 4, whether play goes on
                                // or not.
                                this.saveStats();
                            }
                            break;
                        case 2:
                            // With no popup open, select enters edit mode, or leaves it by summing
                            // the stakes and repricing the selected row.
                            if (this.minBetPopup == 0 && this.affirmPopup == 0 && this.historyPopup == 0) {
                                if (!this.editingStake) {
                                    this.editingStake = true;
                                } else {
                                    this.totalStake = this.stakes[0] + this.stakes[1] + this.stakes[2] + this.stakes[3] + this.stakes[4] + this.stakes[5];
                                    // Only the selected row can have changed, because in edit mode
                                    // the arrow keys change its stake instead of moving the
                                    // selection.
                                    this.updateReturn();
                                    this.editingStake = false;
                                }
                            } else {
                                // Otherwise select closes the minimum-bet and affirm notices;
                                // history is closed by 0 or Bet.
                                this.minBetPopup = 0;
                                this.affirmPopup = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Runs even when the key above was ignored, as long as the game is unpaused.
                if (!this.paused && this.overlayShown) {
                    this.overlayShown = false;
                    this.showMenu();
                }
                return;
            // Down arrow, or '8'.
            case -2:
            case 6:
            case KEY_NUM8:
                if (!this.paused && this.minBetPopup == 0 && this.affirmPopup == 0 && this.historyPopup == 0) {
                    if (this.screen == 2 && !this.editingStake) {
                        // Down wraps from the last row (5) to 0.
                        this.selected = this.selected >= this.dogNames.length - 1 ? 0 : this.selected + 1;
                        return;
                    }

                    // Refunds 10 to the balance; at 0 the key does nothing, so a stake never goes
                    // negative.
                    if (this.screen == 2 && this.editingStake && this.stakes[this.selected] > 0) {
                        this.balance += 10;
                        this.stakes[this.selected] -= 10;
                        return;
                    }
                }
                return;
            // Up arrow, or '2'.
            case -1:
            case 1:
            case KEY_NUM2:
                if (!this.paused && this.minBetPopup == 0 && this.affirmPopup == 0 && this.historyPopup == 0) {
                    if (this.screen == 2 && !this.editingStake) {
                        // Up wraps from row 0 to 0 + 5 = 5.
                        this.selected = this.selected <= 0 ? this.selected + (this.dogNames.length - 1) : this.selected - 1;
                        return;
                    }

                    // The up arrow is drawn under the same balance >= 10 test and the down arrow
                    // under stakes > 0, so the arrows show which steps the keys will take.
                    if (this.screen == 2 && this.editingStake && this.balance >= 10) {
                        this.balance -= 10;
                        this.stakes[this.selected] += 10;
                        return;
                    }
                }
                return;
            case KEY_NUM0:
                if (!this.paused && this.screen == 2) {
                    // Toggles history on the table even while editing or while another popup is
                    // open.
                    this.historyPopup = this.historyPopup == 0 ? 1 : 0;
                }
                return;
            default:
                return;
        }
    }

    // Slides the "press 0" hint up from the bottom, holds it, then slides it away.
    private void drawHint(Graphics graphics) {
        // Slides up 3 px per frame from 320 while y ≥ 294, reaching 293 after nine steps, then
        // counts 16 held frames.
        if (this.hintPhase == 1) {
            if (this.hintY >= 294) {
                this.hintY -= 3;
            }

            graphics.setColor(0, 0, 0);
            // The band is a fixed 240 px wide while the text is centred on the screen width.
            graphics.fillRect(0, this.hintY, 240, 30);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.hintLine1, this.game.screenWidth / 2, 2 + this.hintY - 5, 17);
            graphics.drawString(this.hintLine2, this.game.screenWidth / 2, 16 + this.hintY - 5, 17);
            if (this.hintY == 293) {
                if (this.hintTimer <= 15) {
                    ++this.hintTimer;
                }

                if (this.hintTimer == 16) {
                    this.hintPhase = 0;
                    this.hintClosing = true;
                }
            }
        }

        // Slides down 3 px per frame from 293 to 320 in nine steps, then resets the hint so it can
        // run again.
        if (this.hintPhase == 0 && this.hintClosing) {
            this.hintTimer = 0;
            // The step happens before the 320 test, so y only ever lands exactly on 320; changing
            // the start or step size would miss both equality tests.
            if (this.hintY <= 322) {
                this.hintY += 3;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.hintY, 240, 30);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.hintLine1, this.game.screenWidth / 2, 2 + this.hintY - 5, 17);
                graphics.drawString(this.hintLine2, this.game.screenWidth / 2, 16 + this.hintY - 5, 17);
            }

            if (this.hintY == 320) {
                this.hintClosing = false;
                this.hintState = 0;
                this.hintPhase = 1;
            }
        }
    }

    /**
     * Fixed-position notice sized for a 240 px wide screen; closed by select or a second Bet.
     */
    private void drawMinBetPopup(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(37, 99, 166, 104);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(39, 101, 162, 100);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(39, 116, 162, 85);
        graphics.drawString("MINIMUM BET LIMIT", 52, 99, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Insufficient bet amount.", this.width / 2, 122, 17);
        graphics.drawString("Your bet must be greater", this.width / 2, 137, 17);
        graphics.drawString("than the minimum bet", this.width / 2, 152, 17);
        graphics.drawString("amount of 10", this.width / 2, 167, 17);
        graphics.drawImage(this.game.menuCanvas.okImage, this.game.screenWidth / 2, 187, 17);
    }

    private void drawPhotoFinish(Graphics graphics) {
        // Redraws the track 30 px lower so white borders can frame it as a still picture.
        graphics.drawImage(this.backgroundImage, this.width / 2, 30, 17);

        for (int i = 0; i < 150; ++i) {
            graphics.drawImage(this.railImage, 24 * i + this.scrollX, 43, 20);
        }

        for (int i = 0; i < this.oddsNumerators.length; ++i) {
            // All dogs use the same sprite frame, so the picture does not animate.
            graphics.drawImage(this.secondFrameImages[i], this.dogX[i], this.dogY[i] + 30, 17);
        }

        // The finish line is placed 15 px right of the winner's current x, so the winner always
        // appears at the line.
        graphics.drawImage(this.marker10Image, this.dogX[this.ranking[0]] + 15, 30, 20);
        graphics.drawImage(this.finishLineImage, this.dogX[this.ranking[0]] + 15, 35, 20);

        for (int i = 0; i < 150; ++i) {
            graphics.drawImage(this.railImage, 24 * i + this.scrollX, 260, 20);
        }

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 30);
        graphics.fillRect(0, 275, 240, 45);
        graphics.fillRect(0, 0, 5, 320);
        graphics.fillRect(235, 0, 5, 320);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(4, 4, 232, 20);
        graphics.setColor(255, 255, 255);
        graphics.drawString("PHOTO FINISH", 6, 4, 20);
        // Anchor 33 is bottom plus horizontal centre.
        graphics.drawImage(this.game.menuCanvas.okImage, this.game.screenWidth / 2, this.game.screenHeight - 5, 33);
    }

    /**
     * Shows the total staked and the winning dog's return only; two-player mode shows the
     * opponent's pair above the player's.
     */
    private void drawReturns(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(2, 2, this.width - 4, this.height - 4);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(2, 22, this.width - 4, this.height - 26);
        graphics.drawString("Return", 4, 2, 20);
        graphics.setColor(0, 0, 0);
        if (this.game.menuCanvas.playMode == 1) {
            graphics.drawString("Opponent stake:", this.width / 2, this.height / 2 - 70, 17);
            graphics.drawString("" + this.opponentTotalStake, this.width / 2, this.height / 2 - 50, 17);
            graphics.drawString("Opponent Return:", this.width / 2, this.height / 2 - 30, 17);
            // The opponent's figures are those updateOpponentReturns computes each frame in phase
            // 4.
            graphics.drawString("" + this.opponentReturns[this.ranking[0]], this.width / 2, this.height / 2 - 10, 17);
            graphics.drawString("Your stake:", this.width / 2, this.height / 2 + 10, 17);
            graphics.drawString("" + this.totalStake, this.width / 2, this.height / 2 + 30, 17);
            graphics.drawString("Your Return: ", this.width / 2, this.height / 2 + 50, 17);
            graphics.drawString("" + this.returns[this.ranking[0]], this.width / 2, this.height / 2 + 70, 17);
        } else {
            graphics.drawString("Your stake:", this.width / 2, this.height / 2 - 30, 17);
            graphics.drawString("" + this.totalStake, this.width / 2, this.height / 2 - 10, 17);
            graphics.drawString("Your Return: ", this.width / 2, this.height / 2 + 10, 17);
            graphics.drawString("" + this.returns[this.ranking[0]], this.width / 2, this.height / 2 + 30, 17);
        }

        graphics.drawImage(this.game.menuCanvas.okImage, this.game.screenWidth / 2, this.height - 10, 33);
    }

    /**
     * Results table over the whole screen: place number, dog number and name per row, with arrows
     * on dogs that either player staked.
     */
    private void drawResults(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(2, 2, 236, 316);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(2, 22, 236, 296);
        // Colour chips are drawn in fixed dog order 0 to 5, one per row.
        graphics.setColor(153, 0, 0);
        graphics.fillRect(158, this.height / 6 + 6 + 40, 11, 19);
        graphics.setColor(208, 187, 38);
        graphics.fillRect(158, this.height / 6 + 26 + 40, 11, 19);
        graphics.setColor(38, 81, 208);
        graphics.fillRect(158, this.height / 6 + 46 + 40, 11, 19);
        graphics.setColor(102, 51, 153);
        graphics.fillRect(158, this.height / 6 + 66 + 40, 11, 19);
        graphics.setColor(208, 102, 38);
        graphics.fillRect(158, this.height / 6 + 86 + 40, 11, 19);
        graphics.setColor(51, 196, 51);
        graphics.fillRect(158, this.height / 6 + 106 + 40, 11, 19);

        for (int i = 0; i < this.ranking.length; ++i) {
            graphics.setColor(0, 0, 0);
            graphics.drawString("" + (i + 1), 78, this.height / 6 + 9 + i * 20 + 40, 20);
            // ranking[i] + 1 turns the zero-based dog index into the number shown elsewhere.
            graphics.drawString("" + (this.ranking[i] + 1), 160, this.height / 6 + 9 + i * 20 + 40, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.dogNames[this.ranking[i]], 105, this.height / 6 + 9 + i * 20 + 40, 20);
            graphics.fillRect(54, this.height / 6 + 25 + i * 20 + 40, 134, 2);
            // The small arrow marks the player's stakes and the large one the opponent's, as on
            // the race track.
            if (this.stakes[this.ranking[i]] > 0) {
                graphics.drawImage(this.arrowLeftImage, 175, this.height / 6 + 11 + i * 20 + 40, 20);
            }

            if (this.opponentStakes[this.ranking[i]] > 0) {
                graphics.drawImage(this.arrowLargeImage, 180, this.height / 6 + 11 + i * 20 + 40, 20);
            }
        }

        graphics.setColor(0, 0, 0);
        // Frame lines around the six rows: 20 px below the heading up to 140 px further down, 152
        // px wide.
        graphics.fillRect(45, this.height / 6 + 25 + 20, 152, 2);
        graphics.fillRect(45, this.height / 6 + 25 + 100 + 40, 152, 2);
        graphics.fillRect(45, this.height / 6 + 25 + 20, 2, 120);
        graphics.fillRect(195, this.height / 6 + 25 + 20, 2, 120);
        graphics.drawImage(this.game.menuCanvas.okImage, this.game.screenWidth / 2, this.height - 5, 33);
    }

    /**
     * Popup for the selected dog: portrait, a fixed text per dog and its tallies, with the close
     * hint at the bottom.
     */
    private void drawHistory(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(35, 79, 170, 160);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(37, 81, 166, 156);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(37, 96, 166, 141);
        graphics.drawString(this.dogNames[this.selected], 39, 79, 20);
        graphics.setColor(0, 0, 0);
        // Rows 0 to 5 each have their own portrait and text; the text is drawn through
        // TextRenderer at the screen centre.
        switch (this.selected) {
            case 0:
                graphics.drawImage(this.dogPortraits[0], 182, 80, 20);
                TextRenderer.draw(graphics, "An A3 class hound with a", this.game.screenWidth / 2, 106, 20);
                TextRenderer.draw(graphics, "string of wins under its", this.game.screenWidth / 2, 116, 20);
                TextRenderer.draw(graphics, "belt including a notable", this.game.screenWidth / 2, 126, 20);
                TextRenderer.draw(graphics, "sprint from 20 lengths", this.game.screenWidth / 2, 136, 20);
                TextRenderer.draw(graphics, "behind the leader", this.game.screenWidth / 2, 146, 20);
                TextRenderer.draw(graphics, "in the closing stage", this.game.screenWidth / 2, 156, 20);
                break;
            case 1:
                graphics.drawImage(this.dogPortraits[1], 182, 80, 20);
                TextRenderer.draw(graphics, "Trained by Martin Gable,", this.game.screenWidth / 2, 111, 20);
                TextRenderer.draw(graphics, "Missy was the winner at", this.game.screenWidth / 2, 121, 20);
                TextRenderer.draw(graphics, "the Scottish Derby with", this.game.screenWidth / 2, 131, 20);
                TextRenderer.draw(graphics, "a follow through win at", this.game.screenWidth / 2, 141, 20);
                TextRenderer.draw(graphics, "the English Derby.", this.game.screenWidth / 2, 151, 20);
                break;
            case 2:
                graphics.drawImage(this.dogPortraits[2], 182, 80, 20);
                TextRenderer.draw(graphics, "Devil is a member of the", this.game.screenWidth / 2, 106, 20);
                TextRenderer.draw(graphics, "litter by Paul Hardcastle", this.game.screenWidth / 2, 116, 20);
                TextRenderer.draw(graphics, "out of last years derby", this.game.screenWidth / 2, 126, 20);
                TextRenderer.draw(graphics, "winner Seude Bun and has", this.game.screenWidth / 2, 136, 20);
                TextRenderer.draw(graphics, "been showing", this.game.screenWidth / 2, 146, 20);
                TextRenderer.draw(graphics, "good form recently", this.game.screenWidth / 2, 156, 20);
                break;
            case 3:
                graphics.drawImage(this.dogPortraits[3], 182, 80, 20);
                TextRenderer.draw(graphics, "In 2003, achieved what is", this.game.screenWidth / 2, 106, 20);
                TextRenderer.draw(graphics, "the ultimate in modern", this.game.screenWidth / 2, 116, 20);
                TextRenderer.draw(graphics, "day racing by winning the", this.game.screenWidth / 2, 126, 20);
                TextRenderer.draw(graphics, "'impossible' Derby treble,", this.game.screenWidth / 2, 136, 20);
                TextRenderer.draw(graphics, "namely the Scottish,", this.game.screenWidth / 2, 146, 20);
                TextRenderer.draw(graphics, "English and Irish versions.", this.game.screenWidth / 2, 156, 20);
                break;
            case 4:
                graphics.drawImage(this.dogPortraits[4], 182, 80, 20);
                TextRenderer.draw(graphics, "All of Jack's wins have", this.game.screenWidth / 2, 106, 20);
                TextRenderer.draw(graphics, "been in the open races.", this.game.screenWidth / 2, 116, 20);
                TextRenderer.draw(graphics, "He has had a break last", this.game.screenWidth / 2, 126, 20);
                TextRenderer.draw(graphics, "season, but is back this", this.game.screenWidth / 2, 136, 20);
                TextRenderer.draw(graphics, "season as looks", this.game.screenWidth / 2, 146, 20);
                TextRenderer.draw(graphics, "as good as ever.", this.game.screenWidth / 2, 156, 20);
                break;
            case 5:
                graphics.drawImage(this.dogPortraits[5], 182, 80, 20);
                TextRenderer.draw(graphics, "A steady performer,", this.game.screenWidth / 2, 106, 20);
                TextRenderer.draw(graphics, "well suited to wet", this.game.screenWidth / 2, 116, 20);
                TextRenderer.draw(graphics, "track condition,", this.game.screenWidth / 2, 126, 20);
                TextRenderer.draw(graphics, "Magic is always", this.game.screenWidth / 2, 136, 20);
                TextRenderer.draw(graphics, "a favourite but", this.game.screenWidth / 2, 146, 20);
                TextRenderer.draw(graphics, "susceptible to injury.", this.game.screenWidth / 2, 156, 20);
                break;
            default:
                break;
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(60, 171, 120, 47);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(62, 173, 116, 43);
        graphics.setColor(0, 0, 0);
        graphics.drawLine(62, 187, 178, 187);
        graphics.drawLine(62, 202, 178, 202);
        // Tallies come from wins, seconds and raceCount, so they show stats as last saved or
        // parsed plus any finished races.
        TextRenderer.draw(graphics, "No of Wins : " + this.wins[this.selected], this.game.screenWidth / 2, 177, 20);
        TextRenderer.draw(graphics, "No of Seconds : " + this.seconds[this.selected], this.game.screenWidth / 2, 192, 20);
        TextRenderer.draw(graphics, "No of Races : " + this.raceCount, this.game.screenWidth / 2, 207, 20);
        TextRenderer.draw(graphics, "Press 0 to close", this.game.screenWidth / 2, 223, 20);
    }

    /**
     * Fixed-position notice sized for a 240 px wide screen; shown when Bet is pressed mid-edit and
     * closed by select or a second Bet.
     */
    private void drawAffirmPopup(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(46, 129, 148, 59);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(48, 131, 144, 55);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(48, 146, 144, 40);
        graphics.drawString("AFFIRM YOUR BET", 52, 129, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Affirm your bet first.", this.width / 2, 148, 17);
        graphics.drawImage(this.game.menuCanvas.okImage, this.game.screenWidth / 2, 170, 17);
    }

    // Moves to the next speed step and remembers how much each dog's speed changed.
    private void nextSpeeds() {
        // The old speeds are kept first, so the deltas compare this step with the last; for
        // example 5 then 2 gives a delta of 3.
        this.previousSpeeds[0] = this.speeds[0];
        this.previousSpeeds[1] = this.speeds[1];
        this.previousSpeeds[2] = this.speeds[2];
        this.previousSpeeds[3] = this.speeds[3];
        this.previousSpeeds[4] = this.speeds[4];
        this.previousSpeeds[5] = this.speeds[5];
        this.speeds[0] = this.firstSpeedTable[this.speedStep];
        this.speeds[1] = this.secondSpeedTable[this.speedStep];
        this.speeds[2] = this.thirdSpeedTable[this.speedStep];
        this.speeds[3] = this.fourthSpeedTable[this.speedStep];
        this.speeds[4] = this.fifthSpeedTable[this.speedStep];
        this.speeds[5] = this.sixthSpeedTable[this.speedStep];
        // A dog whose speed did not change has delta 0 and stays still on screen once the scene
        // scrolls.
        this.speedDeltas[0] = Math.abs(this.previousSpeeds[0] - this.speeds[0]);
        this.speedDeltas[1] = Math.abs(this.previousSpeeds[1] - this.speeds[1]);
        this.speedDeltas[2] = Math.abs(this.previousSpeeds[2] - this.speeds[2]);
        this.speedDeltas[3] = Math.abs(this.previousSpeeds[3] - this.speeds[3]);
        this.speedDeltas[4] = Math.abs(this.previousSpeeds[4] - this.speeds[4]);
        this.speedDeltas[5] = Math.abs(this.previousSpeeds[5] - this.speeds[5]);
    }

    /**
     * Loads the speeds for the current step without touching previousSpeeds; drawStart calls it as
     * the dogs are released, when speedStep is still 0.
     */
    private void applySpeeds() {
        this.speeds[0] = this.firstSpeedTable[this.speedStep];
        this.speeds[1] = this.secondSpeedTable[this.speedStep];
        this.speeds[2] = this.thirdSpeedTable[this.speedStep];
        this.speeds[3] = this.fourthSpeedTable[this.speedStep];
        this.speeds[4] = this.fifthSpeedTable[this.speedStep];
        this.speeds[5] = this.sixthSpeedTable[this.speedStep];
    }

    /**
     * Gross return for the selected dog, computed only when it has a stake so a zero stake never
     * divides; 10 at 3/2 gives 30/2 + 10 = 25 and 10 at 19/4 gives 190/4 + 10 = 57, truncating.
     */
    private void updateReturn() {
        this.returns[this.selected] = this.stakes[this.selected] > 0 ? this.oddsNumerators[this.selected] * this.stakes[this.selected] / this.oddsDenominators[this.selected] + this.stakes[this.selected] : 0;
        this.updateMaxReturn();
    }

    /**
     * Same formula as updateReturn but over every dog and with no zero-stake test; also totals the
     * opponent's stakes.
     */
    private void updateOpponentReturns() {
        for (int i = 0; i < this.opponentStakes.length; ++i) {
            this.opponentReturns[i] = this.oddsNumerators[i] * this.opponentStakes[i] / this.oddsDenominators[i] + this.opponentStakes[i];
        }

        this.opponentTotalStake = this.opponentStakes[0] + this.opponentStakes[1] + this.opponentStakes[2] + this.opponentStakes[3] + this.opponentStakes[4] + this.opponentStakes[5];
    }

    /**
     * Keeps the largest single return, since only one dog can win.
     */
    private int updateMaxReturn() {
        this.maxReturn = this.returns[0];

        for (int i = 0; i < this.returns.length; ++i) {
            if (this.returns[i] > this.maxReturn) {
                this.maxReturn = this.returns[i];
            }
        }

        return this.maxReturn;
    }

    /**
     * Fills every step of each table with 2 + |nextInt() % 4|; the remainder lies in −3..3, so
     * values are 2 to 5.
     */
    final void generateSpeeds() {
        for (int i = 0; i < this.firstSpeedTable.length; ++i) {
            this.firstSpeedTable[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.secondSpeedTable[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.thirdSpeedTable[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.fourthSpeedTable[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.fifthSpeedTable[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.sixthSpeedTable[i] = 2 + Math.abs(this.random.nextInt() % 4);
        }

        // In two-player mode each table is also written as a 50-digit string and sent with the
        // odds but no stakes, ending at "m", and the connection screen is shown.
        if (this.game.menuCanvas.playMode == 1) {
            for (int i = 0; i < this.firstSpeedTable.length; ++i) {
                // The first entry starts each string, dropping whatever the previous race left
                // there.
                if (i == 0) {
                    this.firstSpeeds = String.valueOf(this.firstSpeedTable[i]);
                    this.secondSpeeds = String.valueOf(this.secondSpeedTable[i]);
                    this.thirdSpeeds = String.valueOf(this.thirdSpeedTable[i]);
                    this.fourthSpeeds = String.valueOf(this.fourthSpeedTable[i]);
                    this.fifthSpeeds = String.valueOf(this.fifthSpeedTable[i]);
                    this.sixthSpeeds = String.valueOf(this.sixthSpeedTable[i]);
                } else {
                    this.firstSpeeds = this.firstSpeeds + this.firstSpeedTable[i];
                    this.secondSpeeds = this.secondSpeeds + this.secondSpeedTable[i];
                    this.thirdSpeeds = this.thirdSpeeds + this.thirdSpeedTable[i];
                    this.fourthSpeeds = this.fourthSpeeds + this.fourthSpeedTable[i];
                    this.fifthSpeeds = this.fifthSpeeds + this.fifthSpeedTable[i];
                    this.sixthSpeeds = this.sixthSpeeds + this.sixthSpeedTable[i];
                }
            }

            this.game.connectionScreen.data = this.firstSpeeds + this.secondSpeeds + this.thirdSpeeds + this.fourthSpeeds + this.fifthSpeeds + this.sixthSpeeds + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5] + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m";
            this.game.connectionScreen.params.put("Data", this.game.connectionScreen.data);
            this.game.connectionScreen.client.send(this.game.connectionScreen.params, this.game.connectionScreen.client.resolve(this.game.connectionScreen.client.serverAddress));
            this.game.display.setCurrent(this.game.connectionScreen);
        }

    }

    /**
     * Fills the ranking in a fixed order: winner, last, fifth, then second, third and fourth,
     * because the later searches skip dogs already placed and use the last dog's x as a start.
     */
    private void finishRace() {
        this.findFirst();
        this.findLast();
        this.findFifth();
        this.findSecond();
        this.findThird();
        this.findFourth();
        // One race, one win and one second are added each time a race ends.
        ++this.raceCount;
        ++this.wins[this.ranking[0]];
        ++this.seconds[this.ranking[1]];
        this.racePhase = 2;
    }

    /**
     * Strict > leaves ties with the lower index; when dog 0 leads, nothing is written and
     * ranking[0] keeps the 0 that resetRace put there.
     */
    private int findFirst() {
        this.firstX = this.dogX[0];

        for (int i = 0; i < this.dogX.length; ++i) {
            if (this.dogX[i] > this.firstX) {
                this.firstX = this.dogX[i];
                this.ranking[0] = i;
            }
        }

        return this.ranking[0];
    }

    /**
     * Starts from the last dog's x and takes the furthest dog other than the winner.
     */
    private int findSecond() {
        this.secondX = this.dogX[this.ranking[5]];

        for (int i = 0; i < this.dogX.length; ++i) {
            if (i != this.ranking[0] && this.dogX[i] > this.secondX) {
                this.secondX = this.dogX[i];
                this.ranking[1] = i;
            }
        }

        return this.ranking[1];
    }

    /**
     * Starts from the last dog's x and skips the first, second, fifth and last dogs.
     */
    private int findThird() {
        this.thirdX = this.dogX[this.ranking[5]];

        for (int i = 0; i < this.dogX.length; ++i) {
            if (i != this.ranking[0] && i != this.ranking[1] && i != this.ranking[5] && i != this.ranking[4] && this.dogX[i] > this.thirdX) {
                this.thirdX = this.dogX[i];
                this.ranking[2] = i;
            }
        }

        return this.ranking[2];
    }

    /**
     * Takes the highest-indexed dog not already placed; with the other five places distinct only
     * one dog remains.
     */
    private int findFourth() {
        for (int i = 0; i < this.dogX.length; ++i) {
            if (i != this.ranking[0] && i != this.ranking[1] && i != this.ranking[2] && i != this.ranking[5] && i != this.ranking[4]) {
                this.ranking[3] = i;
            }
        }

        return this.ranking[3];
    }

    /**
     * Starts from the winner's x and takes, with <=, the furthest-back dog other than the last,
     * ties going to the higher index.
     */
    private int findFifth() {
        this.fifthX = this.firstX;

        for (int i = 0; i < this.dogX.length; ++i) {
            if (i != this.ranking[5] && this.dogX[i] <= this.fifthX) {
                this.fifthX = this.dogX[i];
                this.ranking[4] = i;
            }
        }

        return this.ranking[4];
    }

    /**
     * Starts at dog 0's x with <=, so dog 0 matches at once and ranking[5] is always written; ties
     * go to the highest index.
     */
    private int findLast() {
        this.lastX = this.dogX[0];

        for (int i = 0; i < this.dogX.length; ++i) {
            if (this.dogX[i] <= this.lastX) {
                this.lastX = this.dogX[i];
                this.ranking[5] = i;
            }
        }

        return this.ranking[5];
    }

    /**
     * Only the distance matters here; which dog leads is not recorded.
     */
    private int findLeader() {
        this.leaderX = this.dogX[0];

        for (int i = 0; i < this.dogX.length; ++i) {
            if (this.dogX[i] > this.leaderX) {
                this.leaderX = this.dogX[i];
            }
        }

        return this.leaderX;
    }

    /**
     * Rolls each dog in order; rollSixthOdds runs last because it re-rolls one earlier dog's odds
     * and copies them.
     */
    final void generateOdds() {
        this.rollFirstOdds();
        this.rollSecondOdds();
        this.rollThirdOdds();
        this.rollFourthOdds();
        this.rollFifthOdds();
        this.rollSixthOdds();
        this.updateOddsText();
    }

    /**
     * Gives 2/1, 3/1 or 4/1.
     */
    private void rollFirstOdds() {
        this.firstOddsRoll = Math.abs(this.random.nextInt() % 3);
        switch (this.firstOddsRoll) {
            case 0:
                this.oddsNumerators[0] = 2;
                break;
            case 1:
                this.oddsNumerators[0] = 3;
                break;
            case 2:
                this.oddsNumerators[0] = 4;
                break;
            default:
                return;
        }

        this.oddsDenominators[0] = 1;
    }

    /**
     * Gives 3/2, 4/2, 5/2 or 7/2; every roll sets the denominator to 2.
     */
    private void rollSecondOdds() {
        this.secondOddsRoll = Math.abs(this.random.nextInt() % 4);
        switch (this.secondOddsRoll) {
            case 0:
                this.oddsNumerators[1] = 3;
                break;
            case 1:
                this.oddsNumerators[1] = 4;
                break;
            case 2:
                this.oddsNumerators[1] = 5;
                break;
            case 3:
                this.oddsNumerators[1] = 7;
                break;
            default:
                return;
        }

        this.oddsDenominators[1] = 2;
    }

    /**
     * Rolls 1 to 19 give roll + 1, so 2/1 to 20/1; roll 0 also gives 3/1, making 3 twice as
     * likely.
     */
    private void rollThirdOdds() {
        this.thirdOddsRoll = Math.abs(this.random.nextInt() % 20);
        this.oddsNumerators[2] = this.thirdOddsRoll != 0 ? this.thirdOddsRoll + 1 : 3;
        this.oddsDenominators[2] = 1;
    }

    /**
     * Rolls 0 to 18: any even roll above 1 is raised by 1, so rolls 2 and 3 both give 3 and 18
     * gives 19; roll 0 gives 5 and roll 1 gives 9, all over 2.
     */
    private void rollFourthOdds() {
        this.fourthOddsRoll = Math.abs(this.random.nextInt() % 19);
        if (this.fourthOddsRoll > 1) {
            this.oddsNumerators[3] = this.fourthOddsRoll % 2 == 0 ? this.fourthOddsRoll + 1 : this.fourthOddsRoll;
        } else if (this.fourthOddsRoll == 0) {
            this.oddsNumerators[3] = 5;
        } else if (this.fourthOddsRoll == 1) {
            this.oddsNumerators[3] = 9;
        } else {
            return;
        }

        this.oddsDenominators[3] = 2;
    }

    /**
     * Chooses quarters or fifths for dog 4, setting the denominator before rolling the numerator.
     */
    private void rollFifthOdds() {
        this.fifthOddsKind = Math.abs(this.random.nextInt() % 2);
        switch (this.fifthOddsKind) {
            case 0:
                this.oddsDenominators[4] = 4;
                this.rollQuarterOdds();
                return;
            case 1:
                this.oddsDenominators[4] = 5;
                this.rollFifthPartOdds();
                break;
            default:
                break;
        }
    }

    // The sixth dog copies the odds kind of one of the other dogs.
    private void rollSixthOdds() {
        // Cases 0 to 3 re-roll that dog's odds, so the earlier dog gets new odds and dog 5 matches
        // them.
        this.sixthOddsKind = Math.abs(this.random.nextInt() % 6);
        switch (this.sixthOddsKind) {
            case 0:
                this.rollFirstOdds();
                this.oddsNumerators[5] = this.oddsNumerators[0];
                this.oddsDenominators[5] = 1;
                return;
            case 1:
                this.rollSecondOdds();
                this.oddsNumerators[5] = this.oddsNumerators[1];
                this.oddsDenominators[5] = 2;
                return;
            case 2:
                this.rollThirdOdds();
                this.oddsNumerators[5] = this.oddsNumerators[2];
                this.oddsDenominators[5] = 1;
                return;
            case 3:
                this.rollFourthOdds();
                this.oddsNumerators[5] = this.oddsNumerators[3];
                // rollSecondOdds has already set dog 1's denominator to 2, which matches the 2
                // that rollFourthOdds uses.
                this.oddsDenominators[5] = this.oddsDenominators[1];
                return;
            case 4:
                // Cases 4 and 5 re-roll dog 4's numerator, set both denominators, and fall through
                // to the copy below; roll 3 with quarters, for example, makes both 11/4.
                this.rollQuarterOdds();
                this.oddsDenominators[4] = 4;
                this.oddsDenominators[5] = 4;
                break;
            case 5:
                this.rollFifthPartOdds();
                this.oddsDenominators[4] = 5;
                this.oddsDenominators[5] = 5;
                break;
            default:
                return;
        }

        this.oddsNumerators[5] = this.oddsNumerators[4];
    }

    /**
     * Numerators 6, 7, 9, 11, 13, 15, 17 or 19, which rollFifthOdds puts over 4.
     */
    private void rollQuarterOdds() {
        this.fifthOddsRoll = Math.abs(this.random.nextInt() % 8);
        switch (this.fifthOddsRoll) {
            case 0:
                this.oddsNumerators[4] = 6;
                break;
            case 1:
                this.oddsNumerators[4] = 7;
                break;
            case 2:
                this.oddsNumerators[4] = 9;
                break;
            case 3:
                this.oddsNumerators[4] = 11;
                break;
            case 4:
                this.oddsNumerators[4] = 13;
                break;
            case 5:
                this.oddsNumerators[4] = 15;
                break;
            case 6:
                this.oddsNumerators[4] = 17;
                break;
            case 7:
                this.oddsNumerators[4] = 19;
                break;
            default:
                return;
        }
    }

    /**
     * Rolls 0 to 18: 6 to 18 except 10 and 15 are used as they are; 0 to 5, 10 and 15 map to 11,
     * 12, 13, 14, 16, 17, 18 and 19.
     */
    private void rollFifthPartOdds() {
        this.fifthOddsRoll = Math.abs(this.random.nextInt() % 19);
        // So numerators run 6 to 19 without 10 or 15, and a fifth never reduces; 11 to 14 and 16
        // to 18 come from two rolls each, 19 only from roll 15.
        if (this.fifthOddsRoll > 5 && this.fifthOddsRoll != 10 && this.fifthOddsRoll != 15) {
            this.oddsNumerators[4] = this.fifthOddsRoll;
        } else {
            switch (this.fifthOddsRoll) {
                case 0:
                    this.oddsNumerators[4] = 11;
                    break;
                case 1:
                    this.oddsNumerators[4] = 12;
                    break;
                case 2:
                    this.oddsNumerators[4] = 13;
                    break;
                case 3:
                    this.oddsNumerators[4] = 14;
                    break;
                case 4:
                    this.oddsNumerators[4] = 16;
                    break;
                case 5:
                    this.oddsNumerators[4] = 17;
                    break;
                case 10:
                    this.oddsNumerators[4] = 18;
                    break;
                case 15:
                    this.oddsNumerators[4] = 19;
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Writes each dog's odds as "numerator/denominator", unreduced, e.g. 4/2, and copies them into
     * the table column.
     */
    final void updateOddsText() {
        this.firstOdds = this.oddsNumerators[0] + "/" + this.oddsDenominators[0];
        this.secondOdds = this.oddsNumerators[1] + "/" + this.oddsDenominators[1];
        this.thirdOdds = this.oddsNumerators[2] + "/" + this.oddsDenominators[2];
        this.fourthOdds = this.oddsNumerators[3] + "/" + this.oddsDenominators[3];
        this.fifthOdds = this.oddsNumerators[4] + "/" + this.oddsDenominators[4];
        this.sixthOdds = this.oddsNumerators[5] + "/" + this.oddsDenominators[5];
        this.oddsText[0] = this.firstOdds;
        this.oddsText[1] = this.secondOdds;
        this.oddsText[2] = this.thirdOdds;
        this.oddsText[3] = this.fourthOdds;
        this.oddsText[4] = this.fifthOdds;
        this.oddsText[5] = this.sixthOdds;
    }

    // Dogs in the traps with the 3-2-1 countdown before the start.
    private void drawStart(Graphics graphics) {
        // frameCount is at least 1 here, so the countdown begins on frame 15.
        if (this.frameCount % 15 == 0 && this.countdownStep == 0) {
            ++this.countdownStep;
        }

        for (int i = 0; i < this.oddsNumerators.length; ++i) {
            // The trap image is drawn over each dog.
            graphics.drawImage(this.firstFrameImages[i], this.dogX[i], this.dogY[i], 17);
            graphics.drawImage(this.gateImage, this.dogX[i], this.dogY[i], 17);
        }

        graphics.setColor(11, 90, 36);
        // Green box on the right that the countdown digits slide across.
        graphics.fillRect(179, 78, 61, 58);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(182, 81, 61, 52);
        switch (this.countdownStep) {
            case 1:
                graphics.setColor(0, 0, 0);
                // Each digit moves 236, 232 … 212; at 208 the step advances, so every digit shows
                // for seven frames with one blank frame between.
                this.countdownX -= 4;
                if (this.countdownX <= 209) {
                    this.countdownX = 240;
                    this.countdownStep = 2;
                } else {
                    graphics.drawImage(this.countThreeImage, this.countdownX, 85, 17);
                }
                break;
            case 2:
                graphics.setColor(0, 0, 0);
                this.countdownX -= 4;
                if (this.countdownX <= 209) {
                    this.countdownX = 240;
                    this.countdownStep = 3;
                } else {
                    graphics.drawImage(this.countTwoImage, this.countdownX, 85, 17);
                }
                break;
            case 3:
                graphics.setColor(0, 0, 0);
                this.countdownX -= 4;
                if (this.countdownX <= 209) {
                    this.countdownX = 240;
                    this.countdownStep = 4;
                } else {
                    graphics.drawImage(this.countOneImage, this.countdownX, 85, 17);
                }
                break;
            case 4:
                // The dogs get their step-0 speeds, and the track starts running on the next
                // paint.
                this.applySpeeds();
                this.racePhase = 1;
                break;
            default:
                break;
        }

        // Lane number chips in the dog colours.
        graphics.setColor(153, 0, 0);
        graphics.fillRect(3, 35, 11, 12);
        graphics.setColor(208, 187, 38);
        graphics.fillRect(3, 76, 11, 12);
        graphics.setColor(38, 81, 208);
        graphics.fillRect(3, 109, 11, 12);
        graphics.setColor(102, 51, 153);
        graphics.fillRect(3, 142, 11, 12);
        graphics.setColor(208, 102, 38);
        graphics.fillRect(3, 175, 11, 12);
        graphics.setColor(51, 196, 51);
        graphics.fillRect(3, 208, 11, 12);
        graphics.setColor(0, 0, 0);
        graphics.drawString("1", 4, 39, 20);
        graphics.drawString("2", 4, 72, 20);
        graphics.drawString("3", 4, 105, 20);
        graphics.drawString("4", 4, 138, 20);
        graphics.drawString("5", 4, 171, 20);
        graphics.drawString("6", 4, 204, 20);
    }

    // Until the leader reaches x 118 the dogs run forward; after that the track scrolls instead.
    private void drawRace(Graphics graphics) {
        // The scene shifts 8 px every frame in both branches; after 300 frames the finish line is
        // at 2560 − 2400 = 160.
        this.scrollX -= 8;
        // Every other frame, since scrollX is a multiple of 8.
        if (this.scrollX % 16 == 0) {
            ++this.mapOffset;
        }

        // A new speed step every 20 frames; 50 table entries cover 1000 frames.
        if (this.frameCount % 20 == 0) {
            ++this.speedStep;
            this.nextSpeeds();
        }

        this.findLeader();

        for (int i = 0; i < this.oddsNumerators.length; ++i) {
            graphics.drawImage(this.shadowImage, this.dogX[i], this.dogY[i] + 20, 17);
        }

        // At or before x 118 each dog moves forward by its speed; further on each dog slides back
        // by its latest speed change, so relative order still shifts while the scene scrolls.
        if (this.leaderX <= 118) {
            switch (this.animFrame) {
                case 1:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.dogX[i] += this.speeds[i];
                        graphics.drawImage(this.firstFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 2;
                    break;
                case 2:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.dogX[i] += this.speeds[i];
                        graphics.drawImage(this.secondFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 3;
                    break;
                case 3:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.dogX[i] += this.speeds[i];
                        graphics.drawImage(this.thirdFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 4;
                    break;
                case 4:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.dogX[i] += this.speeds[i];
                        graphics.drawImage(this.fourthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 5;
                    break;
                case 5:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.dogX[i] += this.speeds[i];
                        graphics.drawImage(this.fifthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 6;
                    break;
                case 6:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.dogX[i] += this.speeds[i];
                        graphics.drawImage(this.sixthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 1;
                    break;
                default:
                    break;
            }

            // The traps and the go sign are placed at scrollX, so they slide off to the left with
            // the track.
            for (int i = 0; i < this.oddsNumerators.length; ++i) {
                graphics.drawImage(this.gateImage, this.scrollX, this.dogY[i], 17);
                graphics.drawImage(this.goImage, this.scrollX + 28, this.dogY[i] + 15, 17);
            }
        } else {
            switch (this.animFrame) {
                case 1:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDeltas[i] = Math.abs(this.previousSpeeds[i] - this.speeds[i]);
                        this.dogX[i] -= this.speedDeltas[i];
                        graphics.drawImage(this.firstFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 2;
                    break;
                case 2:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDeltas[i] = Math.abs(this.previousSpeeds[i] - this.speeds[i]);
                        this.dogX[i] -= this.speedDeltas[i];
                        graphics.drawImage(this.secondFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 3;
                    break;
                case 3:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDeltas[i] = Math.abs(this.previousSpeeds[i] - this.speeds[i]);
                        this.dogX[i] -= this.speedDeltas[i];
                        graphics.drawImage(this.thirdFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 4;
                    break;
                case 4:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDeltas[i] = Math.abs(this.previousSpeeds[i] - this.speeds[i]);
                        this.dogX[i] -= this.speedDeltas[i];
                        graphics.drawImage(this.fourthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 5;
                    break;
                case 5:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDeltas[i] = Math.abs(this.previousSpeeds[i] - this.speeds[i]);
                        this.dogX[i] -= this.speedDeltas[i];
                        graphics.drawImage(this.fifthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 6;
                    break;
                case 6:
                    for (int i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDeltas[i] = Math.abs(this.previousSpeeds[i] - this.speeds[i]);
                        this.dogX[i] -= this.speedDeltas[i];
                        graphics.drawImage(this.sixthFrameImages[i], this.dogX[i], this.dogY[i], 17);
                    }

                    this.animFrame = 1;
                    break;
                default:
                    break;
            }
        }

        // Stake arrows follow each dog, and the map position is refreshed from dogX.
        for (int i = 0; i < this.oddsNumerators.length; ++i) {
            if (this.stakes[i] > 0) {
                graphics.drawImage(this.arrowLeftImage, this.dogX[i] + 30, this.dogY[i] + 3, 17);
            }

            if (this.opponentStakes[i] > 0) {
                graphics.drawImage(this.arrowLargeImage, this.dogX[i] + 35, this.dogY[i] + 3, 17);
            }

            this.mapX[i] = this.dogX[i] * 16 / 250;
        }

    }

    private void drawRabbit(Graphics graphics) {
        // The rabbit stays 45 px ahead of the leader along the top edge.
        graphics.drawImage(this.rabbitImage, this.leaderX + 45, 0, 17);
    }

    /**
     * Returns per-race state to its starting values and rolls fresh odds; balance, tallies,
     * raceCount, screen and the speed tables are left as they are.
     */
    final void resetRace() {
        for (int i = 0; i < this.stakes.length; ++i) {
            this.stakes[i] = this.initialStakes[i];
            this.returns[i] = this.initialReturns[i];
            this.opponentStakes[i] = this.initialStakes[i];
            this.opponentReturns[i] = this.initialReturns[i];
            this.oddsNumerators[i] = this.initialNumerators[i];
            this.oddsDenominators[i] = this.initialDenominators[i];
            this.dogX[i] = this.initialDogX[i];
            this.mapX[i] = this.initialMapX[i];
            this.dogY[i] = this.initialDogY[i];
            this.speeds[i] = this.initialSpeeds[i];
            this.spareSpeeds[i] = this.initialSpareSpeeds[i];
            this.spareOffsets[i] = this.initialSpareOffsets[i];
            this.previousSpeeds[i] = this.initialPreviousSpeeds[i];
            // Restoring 0 to 5 here is what findFirst depends on when dog 0 finishes first.
            this.ranking[i] = this.initialRanking[i];
        }

        this.hintPhase = 1;
        this.hintY = 320;
        this.hintTimer = 0;
        this.countdownX = 240;
        this.hintClosing = false;
        this.raceFinished = false;
        this.fifthOddsKind = 0;
        this.sixthOddsKind = 0;
        this.firstOddsRoll = 0;
        this.secondOddsRoll = 0;
        this.thirdOddsRoll = 0;
        this.fourthOddsRoll = 0;
        this.fifthOddsRoll = 0;
        this.selected = 0;
        this.totalStake = 0;
        this.maxReturn = 0;
        this.racePhase = 0;
        this.opponentTotalStake = 0;
        this.minBetPopup = 0;
        this.affirmPopup = 0;
        this.scrollX = 0;
        this.leaderX = 0;
        this.mapOffset = 0;
        this.editingStake = false;
        this.animFrame = 1;
        this.countdownStep = 0;
        this.frameCount = 0;
        this.speedStep = 0;
        // Odds are rolled here, so the table never shows the zeroed numerators and denominators.
        this.generateOdds();
    }

    // Reads wins and seconds per dog plus the race count from the saved stats text.
    final void parseStats(String stats) {
        // Expects "s0@w0/s1*w1~s2^w2(s3)w3!s4#w4%s5&w5$…v<races>"; every indexOf finds a first
        // occurrence, which works because digits never contain the delimiters.
        try {
            this.seconds[0] = Integer.parseInt(stats.substring(0, stats.indexOf('@')));
            this.wins[0] = Integer.parseInt(stats.substring(stats.indexOf('@') + 1, stats.indexOf('/')));
            this.seconds[1] = Integer.parseInt(stats.substring(stats.indexOf('/') + 1, stats.indexOf('*')));
            this.wins[1] = Integer.parseInt(stats.substring(stats.indexOf('*') + 1, stats.indexOf('~')));
            this.seconds[2] = Integer.parseInt(stats.substring(stats.indexOf('~') + 1, stats.indexOf('^')));
            this.wins[2] = Integer.parseInt(stats.substring(stats.indexOf('^') + 1, stats.indexOf('(')));
            this.seconds[3] = Integer.parseInt(stats.substring(stats.indexOf('(') + 1, stats.indexOf(')')));
            this.wins[3] = Integer.parseInt(stats.substring(stats.indexOf(')') + 1, stats.indexOf('!')));
            this.seconds[4] = Integer.parseInt(stats.substring(stats.indexOf('!') + 1, stats.indexOf('#')));
            this.wins[4] = Integer.parseInt(stats.substring(stats.indexOf('#') + 1, stats.indexOf('%')));
            this.seconds[5] = Integer.parseInt(stats.substring(stats.indexOf('%') + 1, stats.indexOf('&')));
            this.wins[5] = Integer.parseInt(stats.substring(stats.indexOf('&') + 1, stats.indexOf('$')));
            // The race count is read from just after the first 'v' to the end, so no 'v' may
            // appear before it.
            this.raceCount = Integer.parseInt(stats.substring(stats.indexOf('v') + 1, stats.length()));
        } catch (Exception e) {
            // On any failure the fields already parsed keep their new values and the rest keep
            // their old ones.
            e.printStackTrace();
        }
    }

    /**
     * Writes seconds and wins for each dog with the delimiters parseStats expects, then the race
     * count; two seconds and four wins for dog 0, nothing else and 12 races give
     * "2@4/0*0~0^0(0)0!0#0%0&0$::::::lv12".
     */
    private void saveStats() {
        this.statsText = this.seconds[0] + "@" + this.wins[0] + "/" + this.seconds[1] + "*" + this.wins[1] + "~" + this.seconds[2] + "^" + this.wins[2] + "(" + this.seconds[3] + ")" + this.wins[3] + "!" + this.seconds[4] + "#" + this.wins[4] + "%" + this.seconds[5] + "&" + this.wins[5] + "$" + "::::::lv" + this.raceCount;
        StatsStore.save(this.statsText);
        // Reading back and re-parsing makes the in-memory tallies match what StatsStore.load
        // returns.
        this.game.statsData = StatsStore.load();
        this.parseStats(this.game.statsData);
    }

    private void showMenu() {
        // State 19 is set before the menu canvas is shown.
        HorseRacing_N60.gameState = 19;
        this.game.display.setCurrent(this.game.menuCanvas);
    }

    /**
     * Requests a full-canvas repaint; each one runs paint, which is one game tick.
     */
    public final void refresh() {
        this.repaint(0, 0, this.width, this.height);
    }
}
