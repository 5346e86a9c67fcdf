/*
 * Plays the single-player game by key presses and checks the canvases and the MIDlet's gameState
 * after each. Menu rows wrap, and UP and DOWN move a stake in steps of 10. POUND starts a race
 * once a stake is affirmed, and SELECT then steps through the photo finish, placings and returns
 * to the next table. Several tests end the game and start it again to check that stats, balance or
 * top five were saved. Each test starts its own game, and stop ends it.
 */
package unnamed;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** The single-player jobs, played through the MIDlet as it joins the canvases. */
public class SinglePlayerTest
{
    HorseRacing_N60 game;

    @After
    public void stop()
    {
        game.destroyApp(true);
    }

    @Test
    public void startRunsLoadingAndIntroIntoAMenuWhoseRowsWrap() throws Exception
    {
        game = start();
        assertSame(game.menuCanvas, game.display.getCurrent());
        key(SELECT);
        waitFor("the main menu", () -> HorseRacing_N60.gameState == 2);
        key(UP);
        // There are seven menu rows: UP from row 0 wraps to 6, and DOWN from 6 wraps to 0.
        assertEquals(6, game.menuCanvas.selectedIndex);
        key(DOWN);
        assertEquals(0, game.menuCanvas.selectedIndex);
    }

    @Test
    public void instructionsAndAboutReturnToTheMenuAndSoundTogglesItsLabel() throws Exception
    {
        game = start();
        key(SELECT);
        key(DOWN);
        key(SELECT);
        assertEquals(21, HorseRacing_N60.gameState);
        key(SELECT);
        assertEquals(2, HorseRacing_N60.gameState);
        // Back on the menu the selection is still row 1, so one DOWN reaches the sound row, 2, and
        // three more reach row 5, state 25.
        key(DOWN);
        key(SELECT);
        assertEquals("Sound Off", game.menuCanvas.mainMenuItems[2]);
        key(SELECT);
        assertEquals("Sound On", game.menuCanvas.mainMenuItems[2]);
        keys(DOWN, 3);
        key(SELECT);
        assertEquals(25, HorseRacing_N60.gameState);
        key(SELECT);
        assertEquals(2, HorseRacing_N60.gameState);
    }

    @Test
    public void bettingTableTakesStakesShowsHistoryAndNotices() throws Exception
    {
        game = start();
        toBettingTable(game);
        RaceCanvas race = game.raceCanvas;
        assertEquals(1, race.hintState);
        waitFor("the hint to slide in", () -> race.hintY < 320);
        // With no stake placed, POUND shows the minimum-bet notice instead of starting the race.
        key(POUND);
        assertEquals("minimum-bet notice", 1, race.minBetPopup);
        key(SELECT);
        assertEquals(0, race.minBetPopup);
        key(DOWN);
        assertEquals(1, race.selected);
        // SELECT edits dog 1's stake. Three UPs add 30 and DOWN takes back 10, leaving 20, and the
        // balance falls from 500 to 480 as the stake changes.
        key(SELECT);
        keys(UP, 3);
        key(DOWN);
        assertEquals(20, race.stakes[1]);
        assertEquals(480, race.balance);
        // POUND while still editing shows the affirm notice. Dismissing it leaves editing on, and
        // the next SELECT affirms the stake.
        key(POUND);
        assertEquals("affirm notice", 1, race.affirmPopup);
        key(SELECT);
        assertTrue(race.editingStake);
        key(SELECT);
        assertFalse(race.editingStake);
        assertEquals(20, race.totalStake);
        // For example, odds of 7/2 would give 20 * 7 / 2 + 20 = 90.
        assertEquals(race.oddsNumerators[1] * 20 / race.oddsDenominators[1] + 20, race.maxReturn);
        key(ZERO);
        assertEquals(1, race.historyPopup);
        key(ZERO);
        assertEquals(0, race.historyPopup);
        // With only 5 left, UP cannot take a step of 10, so the balance and the stake stay as they
        // are.
        race.balance = 5;
        key(SELECT);
        key(UP);
        assertEquals("under 10 left, no stake of 10", 5, race.balance);
        assertEquals(20, race.stakes[1]);
    }

    /** Stakes 20 on the selected dog and affirms it. */
    private void stakeTwenty()
    {
        key(SELECT);
        keys(UP, 2);
        key(SELECT);
    }

    @Test
    public void raceRunsToPlacingsAndReturnsAndTheHistoryKeepsItAfterARestart() throws Exception
    {
        game = start();
        toBettingTable(game);
        RaceCanvas race = game.raceCanvas;
        stakeTwenty();
        key(POUND);
        assertEquals(0, race.screen);
        waitFor("the photo finish", () -> race.racePhase == 2);
        key(SELECT);
        assertEquals(3, race.racePhase);
        boolean placed[] = new boolean[6];
        for(int place = 0; place < 6; place++)
            placed[race.ranking[place]] = true;
        assertArrayEquals("six different dogs", new boolean[] {true, true, true, true, true, true}, placed);
        int winner = race.ranking[0], second = race.ranking[1];
        // The stake went on dog 0, the row selected at the start, so the balance gains dog 0's
        // return only if dog 0 won.
        int expected = 480 + (winner == 0 ? race.returns[0] : 0);
        key(SELECT);
        assertEquals(4, race.racePhase);
        assertEquals(expected, race.balance);
        key(SELECT);
        assertEquals("next round's table", 2, race.screen);
        assertEquals(0, race.racePhase);
        assertEquals(1, race.wins[winner]);
        assertEquals(1, race.seconds[second]);
        game.destroyApp(true);
        // The fresh start must read back the win, second place and race count saved when the round
        // ended.
        game = start(true, "localhost:1");
        assertEquals(1, game.raceCanvas.wins[winner]);
        assertEquals(1, game.raceCanvas.seconds[second]);
        assertEquals(1, game.raceCanvas.raceCount);
    }

    @Test
    public void raceKeysPauseAndOpenThePauseMenu() throws Exception
    {
        game = start();
        toBettingTable(game);
        RaceCanvas race = game.raceCanvas;
        stakeTwenty();
        key(POUND);
        // The first POUND starts the race and the second pauses it. An unchanged frameCount over
        // 300 ms shows the frames stopped.
        key(POUND);
        assertTrue(race.paused);
        int frame = race.frameCount;
        sleep(300);
        assertEquals(frame, race.frameCount);
        key(POUND);
        waitFor("the race to go on", () -> race.frameCount > frame);
        key(STAR);
        waitFor("the pause menu", () -> HorseRacing_N60.gameState == 100);
        key(SELECT);
        waitFor("the race again", () -> game.display.getCurrent() == race);
        int resumed = race.frameCount;
        waitFor("the race to go on", () -> race.frameCount > resumed);
        key(STAR);
        waitFor("the pause menu", () -> HorseRacing_N60.gameState == 100);
        keys(DOWN, 2);
        key(SELECT);
        assertEquals(2, HorseRacing_N60.gameState);
        key(SELECT);
        assertSame("Continue goes back to the race", race, game.display.getCurrent());
        key(STAR);
        waitFor("the pause menu", () -> HorseRacing_N60.gameState == 100);
        key(UP);
        key(SELECT);
        assertEquals(20, HorseRacing_N60.gameState);
        // A balance of 500 with no stake means the 20 staked this round was given back.
        assertEquals(500, race.balance);
        assertEquals(0, race.totalStake);
    }

    @Test
    public void saveBelowTheTopFiveGoesToAMenuThatContinuesTheGame() throws Exception
    {
        game = start();
        toBettingTable(game);
        // The starting 500 falls below 550, so saving the score leaves the top five alone, and the
        // menu's first row becomes Continue.
        game.menuCanvas.topScores = new int[] {900, 800, 700, 600, 550, 0};
        key(STAR);
        waitFor("the score prompt", () -> HorseRacing_N60.gameState == 13);
        key(POUND);
        assertEquals(2, HorseRacing_N60.gameState);
        assertEquals("Continue", game.menuCanvas.mainMenuItems[0]);
        key(SELECT);
        assertSame(game.raceCanvas, game.display.getCurrent());
        assertEquals(2, game.raceCanvas.screen);
    }

    @Test
    public void losingEverythingEndsTheGameAndTheNextStartsAt500() throws Exception
    {
        game = start();
        toBettingTable(game);
        RaceCanvas race = game.raceCanvas;
        // Dog 1 runs at the slowest speed throughout, so it cannot win.
        for(int step = 0; step < 50; step++)
        {
            race.firstSpeedTable[step] = 5;
            race.secondSpeedTable[step] = 2;
        }
        key(DOWN);
        key(SELECT);
        // Fifty steps of 10 put the whole 500 on dog 1, leaving nothing.
        keys(UP, 50);
        key(SELECT);
        assertEquals(0, race.balance);
        key(POUND);
        waitFor("the photo finish", () -> race.racePhase == 2);
        // SELECT three times runs through the placings, the returns and the end of the round,
        // which goes to the main menu when nothing is left.
        keys(SELECT, 3);
        waitFor("the main menu", () -> HorseRacing_N60.gameState == 2);
        assertEquals("Start Game", game.menuCanvas.mainMenuItems[0]);
        key(SELECT);
        assertEquals(500, race.balance);
    }

    @Test
    public void exitSavesTheRecordsThatTheNextStartReads() throws Exception
    {
        game = start();
        toBettingTable(game);
        game.menuCanvas.topNames = new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Fay"};
        game.menuCanvas.topScores = new int[] {900, 800, 700, 600, 550, 0};
        stakeTwenty();
        key(POUND);
        key(STAR);
        waitFor("the pause menu", () -> HorseRacing_N60.gameState == 100);
        // On this first opening of the pause menu, UP then SELECT ends the MIDlet. The wait
        // accepts a negative frameCount or a different current MIDlet as the sign it ended.
        key(UP);
        key(SELECT);
        waitFor("the MIDlet to end", () -> game.raceCanvas.frameCount < 0 || org.microemu.MIDletBridge.getCurrentMIDlet() != game);
        game = start(true, "localhost:1");
        key(SELECT);
        key(SELECT);
        // Two SELECTs pass the intro and pick Continue, and 480 is the balance saved on exit after
        // the stake of 20.
        assertEquals(480, game.raceCanvas.balance);
        // The first row and gameState are set back so that DOWN three times reaches the top-five
        // screen, state 23.
        game.menuCanvas.mainMenuItems[0] = "Start Game";
        HorseRacing_N60.gameState = 2;
        keys(DOWN, 3);
        key(SELECT);
        assertEquals(23, HorseRacing_N60.gameState);
        assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Fay"}, game.menuCanvas.topNames);
        assertArrayEquals(new int[] {900, 800, 700, 600, 550, 0}, game.menuCanvas.topScores);
    }
}
