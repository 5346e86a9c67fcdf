/*
 * Drives score submission through the real screens. STAR on the betting table opens the score
 * prompt, POUND keeps the score local, STAR also posts it to the server, and a name form sends it.
 * Local tests restart the game to see the top five was stored. Global tests read the scorecard
 * form, and one stops the server first to get the failure text. The last test calls the form's OK
 * handler directly to pin where a score lands among equal and lower ones.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** Submitting a score to the local top five and the global scorecard on the stand-in server. */
public class ScoresTest
{
    HorseRacing_N60 game;
    /**
     * A one-element array lets startServer hand over the process it launched, so stop can destroy
     * it after each test.
     */
    Process server[] = new Process[1];

    @After
    public void stop()
    {
        game.destroyApp(true);
        if(server[0] != null)
            server[0].destroy();
    }

    /** Save on the betting table, then * (global) or # (local only), then the name and OK. */
    private void submit(int key, String name)
    {
        key(STAR);
        waitFor("the score prompt", () -> HorseRacing_N60.gameState == 13);
        key(key);
        waitFor("the name entry", () -> game.display.getCurrent() == game.submitScoreForm);
        game.submitScoreForm.nameField.setString(name);
        command(game, game.submitScoreForm.okCommand);
    }

    private static String text(Form form)
    {
        String text = "";
        for(int i = 0; i < form.size(); i++)
            text += ((StringItem)form.get(i)).getText();
        return text;
    }

    private String scorecard()
    {
        // While the request runs, the form begins with "Connecting", so waiting for the screen
        // alone would read that text instead of the list.
        waitFor("the scorecard", () -> game.display.getCurrent() == game.globalScoreForm && !text(game.globalScoreForm).startsWith("Connecting"));
        return text(game.globalScoreForm);
    }

    @Test
    public void localScoreTakesItsPlaceInTheTopFiveAndStaysAfterARestart() throws Exception
    {
        game = start();
        toBettingTable(game);
        // The starting balance of 500 beats 100 but not 600, so Zed takes slot 4 and 100 moves to
        // slot 5.
        game.menuCanvas.topScores = new int[] {900, 800, 700, 600, 100, 0};
        submit(POUND, "Zed");
        assertEquals(2, HorseRacing_N60.gameState);
        assertEquals("Zed", game.menuCanvas.topNames[4]);
        game.destroyApp(true);
        game = start(true, "localhost:1");
        key(SELECT);
        keys(DOWN, 3);
        key(SELECT);
        assertEquals(23, HorseRacing_N60.gameState);
        assertEquals("Zed", game.menuCanvas.topNames[4]);
        assertArrayEquals(new int[] {900, 800, 700, 600, 500, 100}, game.menuCanvas.topScores);
    }

    @Test
    public void globalScoresAreListedBestFirstAndTheScorecardScreenShowsThem() throws Exception
    {
        game = start(false, startServer(server));
        toBettingTable(game);
        submit(STAR, "Zed");
        assertEquals("1. Zed  $500\n", scorecard());
        command(game, game.globalScoreForm.backCommand);
        assertEquals(2, HorseRacing_N60.gameState);
        waitFor("the menu", () -> game.display.getCurrent() == game.menuCanvas);
        key(SELECT);
        assertSame(game.raceCanvas, game.display.getCurrent());
        game.raceCanvas.balance = 800;
        submit(STAR, "Amy");
        // Each line is the rank, the name, two spaces and the dollar score, and Amy's 800 comes
        // first because the list runs best first.
        assertEquals("1. Amy  $800\n2. Zed  $500\n", scorecard());
        command(game, game.globalScoreForm.backCommand);
        waitFor("the menu", () -> game.display.getCurrent() == game.menuCanvas);
        // Selection is on row 0 from the Continue just used. UP wraps it to 6, then 5, then 4,
        // which opens state 24, where STAR fetches the scorecard.
        keys(UP, 3);
        key(SELECT);
        assertEquals(24, HorseRacing_N60.gameState);
        key(STAR);
        assertEquals("1. Amy  $800\n2. Zed  $500\n", scorecard());
        command(game, game.globalScoreForm.backCommand);
        assertSame(game.menuCanvas, game.display.getCurrent());
        key(SELECT);
        key(POUND);
        assertEquals(2, HorseRacing_N60.gameState);
    }

    @Test
    public void anEmptyNameIsRefusedAndAStoppedServerGivesAMessage() throws Exception
    {
        game = start(false, startServer(server));
        server[0].destroy();
        // Waiting for the process to end makes sure nothing answers when the score is posted.
        server[0].waitFor();
        toBettingTable(game);
        submit(STAR, " ");
        assertSame(game.submitScoreForm, game.display.getCurrent());
        assertEquals("Enter your name first.", game.submitScoreForm.messageItem.getText());
        game.submitScoreForm.nameField.setString("Zed");
        command(game, game.submitScoreForm.okCommand);
        assertTrue(scorecard().startsWith("Cannot connect"));
        command(game, game.globalScoreForm.backCommand);
        assertEquals(2, HorseRacing_N60.gameState);
        assertSame(game.menuCanvas, game.display.getCurrent());
    }

    @Test
    public void aNewScoreGoesAboveLowerOnesAndBelowEqualOnes() throws Exception
    {
        game = start();
        RaceMenuCanvas menu = game.menuCanvas;
        // Traced: 1000 goes first and pushes A, B and C down. 700 goes after the existing 700,
        // into slot 4. 50 goes into slot 5. Each time only six slots are kept, so 0 and then 600
        // fall off the end.
        menu.topScores = new int[] {900, 800, 700, 600, 500, 0};
        int balances[] = {1000, 700, 50};
        for(int i = 0; i < balances.length; i++)
        {
            game.raceCanvas.balance = balances[i];
            game.submitScoreForm.nameField.setString("N" + i);
            game.submitScoreForm.commandAction(game.submitScoreForm.okCommand, game.submitScoreForm);
        }
        assertArrayEquals(new int[] {1000, 900, 800, 700, 700, 50}, menu.topScores);
        assertArrayEquals(new String[] {"N0", "A", "B", "C", "N1", "N2"}, menu.topNames);
    }
}
