/*
 * Runs one phone in the emulator while the test posts to the game server as the second player. The
 * first test follows a whole round: join order, Ann's deal, bets both ways, the synced race, and
 * the next deal. The second checks that a blank name is refused and that Back and Cancel reach the
 * menus. The last feeds takeRound and a bet reply directly, with no server running.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

/** A two-player game through the stand-in relay; the second player is the test itself. */
public class MultiplayerTest
{
    HorseRacing_N60 game;
    /**
     * A one-element array so startServer can hand back the Process while it returns the address.
     */
    Process server[] = new Process[1];
    String address;

    @After
    public void stop()
    {
        game.destroyApp(true);
        // Still null in the test that never starts a server.
        if(server[0] != null)
            server[0].destroy();
    }

    /** One request of the second player, as the relay's protocol has it. */
    private String post(String form) throws Exception
    {
        // The same POST to /game that ServerClient makes; setDoOutput(true) is what makes
        // HttpURLConnection use POST.
        HttpURLConnection connection = (HttpURLConnection)new URL("http://" + address + "/game").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void toMultiplayerForm() throws Exception
    {
        address = startServer(server);
        game = start(false, address);
        // As in toBettingTable, two SELECTs reach the mode menu. A third SELECT, without moving
        // down, picks its first item, which leads to this form.
        key(SELECT);
        key(SELECT);
        key(SELECT);
        assertSame(game.multiplayerForm, game.display.getCurrent());
    }

    @Test
    public void aWholeRoundIsDealtBetRacedAndTheNextOneDealt() throws Exception
    {
        toMultiplayerForm();
        game.multiplayerForm.nameField.setString("Ann");
        command(game, game.multiplayerForm.connectCommand);
        // request sets sendMode to 3 just before Ann's join is posted, so she joins first.
        waitFor("the join", () -> game.sendMode == 3);
        String joined[] = post("Action=join&Name=Bob").split("\n");
        // The second line is "0", so Bob is not the dealer and Ann's phone deals. The third line
        // is the peer's name.
        assertEquals("0", joined[1]);
        assertEquals("Ann", joined[2]);
        String player = "Action=wait&Player=" + joined[0];
        // Bob's wait returns the deal that Ann's phone sent after its join reply.
        String deal = post(player);
        RaceCanvas race = game.raceCanvas;
        waitFor("the betting table", () -> game.display.getCurrent() == race && race.screen == 2);
        assertEquals("Bob", game.connectionScreen.peer);
        // The deal begins with the 300 speed digits, then 'a' and the first odds numerator, the
        // layout takeRound reads.
        assertEquals(race.firstSpeeds + race.secondSpeeds + race.thirdSpeeds + race.fourthSpeeds + race.fifthSpeeds + race.sixthSpeeds + "a" + race.oddsNumerators[0], deal.substring(0, deal.indexOf('b')));
        // These keys place Ann's bet, which later reaches Bob as m20 followed by zeros: 20 on the
        // first dog.
        key(SELECT);
        keys(UP, 2);
        key(SELECT);
        key(POUND);
        // The deal ends in "m", so appending "0n30o0p0q0r0s" gives m0n30...: nothing on the first
        // dog and 30 on the second. The 300 digits come first, where number starts its search.
        String bet = post(player + "&Data=" + deal + "0n30o0p0q0r0s");
        // Bob gets Ann's message: the deal followed by her stakes.
        assertTrue(bet, bet.startsWith(deal) && bet.endsWith("m20n0o0p0q0r0s"));
        waitFor("the stakes table", () -> race.screen == 1);
        // received read Bob's stakes after the markers m to r.
        assertArrayEquals(new int[] {0, 30, 0, 0, 0, 0}, race.opponentStakes);
        // The race starts about 3 s later, when the timer resets frameCount and sets screen 0.
        waitFor("the race", () -> race.screen == 0);
        waitFor("the photo finish", () -> race.racePhase == 2);
        // Two SELECTs take racePhase from 2 to 4, by which point Bob's 30 is summed as the
        // opponent's total stake.
        keys(SELECT, 2);
        assertEquals(4, race.racePhase);
        assertEquals(30, race.opponentTotalStake);
        // One more SELECT ends the round and shows the connection screen again.
        key(SELECT);
        assertSame(game.connectionScreen, game.display.getCurrent());
        assertTrue(post(player + "&Data=" + bet).endsWith("m20n0o0p0q0r0s"));
        // Ann, as dealer, deals again once her finished round is answered, and Bob's next wait
        // receives that deal.
        String next = post(player);
        waitFor("the next round's table", () -> game.display.getCurrent() == race && race.screen == 2);
        // The new deal ends with the last denominator after 'l' and the bare "m" before any
        // stakes.
        assertTrue(next, next.startsWith(race.firstSpeeds) && next.endsWith("l" + race.oddsDenominators[5] + "m"));
    }

    @Test
    public void anEmptyNameIsRefusedBackGoesToTheModeMenuAndCancelToTheMainMenu() throws Exception
    {
        toMultiplayerForm();
        // The name field is still empty, so nothing is sent.
        command(game, game.multiplayerForm.connectCommand);
        assertEquals("Enter your name first.", game.multiplayerForm.messageItem.getText());
        command(game, game.multiplayerForm.backCommand);
        assertEquals(3, HorseRacing_N60.gameState);
        // SELECT on the mode menu's first item comes back to the multiplayer form.
        key(SELECT);
        game.multiplayerForm.nameField.setString("Ann");
        command(game, game.multiplayerForm.connectCommand);
        assertSame(game.connectionScreen, game.display.getCurrent());
        command(game, game.connectionScreen.cancelCommand);
        // commandAction leaves state 19; the wait covers the menu's own move from there to state
        // 2.
        waitFor("the main menu", () -> HorseRacing_N60.gameState == 2);
        assertSame(game.menuCanvas, game.display.getCurrent());
        assertEquals("Start Game", game.menuCanvas.mainMenuItems[0]);
    }

    @Test
    public void messagesFillTheSpeedTablesOddsAndOpponentStakes() throws Exception
    {
        // The default address is used, since this test contacts no server.
        game = start();
        String speeds = "";
        // The digits cycle 2, 3, 4, 5. Dog two's first step is index 50, and 50 % 4 = 2 gives '4'.
        // Dog six's last step is index 299, and 299 % 4 = 3 gives '5'.
        for(int step = 0; step < 300; step++)
            speeds += (char)('2' + step % 4);
        game.connectionScreen.takeRound(speeds + "a4b7c12d5e13f3g1h2i1j2k4l1m");
        RaceCanvas race = game.raceCanvas;
        assertEquals(speeds.substring(50, 100), race.secondSpeeds);
        assertEquals(4, race.secondSpeedTable[0]);
        assertEquals(5, race.sixthSpeedTable[49]);
        assertArrayEquals(new int[] {4, 7, 12, 5, 13, 3}, race.oddsNumerators);
        assertArrayEquals(new int[] {1, 2, 1, 2, 4, 1}, race.oddsDenominators);
        assertArrayEquals(new String[] {"4/1", "7/2", "12/1", "5/2", "13/4", "3/1"}, race.oddsText);
        // With sendMode 2, received parses the reply as the opponent's bet and also schedules the
        // race start.
        game.sendMode = 2;
        // Stakes follow the markers m to r, and 's' ends the last number, 40.
        game.connectionScreen.received(speeds + "a4b7c12d5e13f3g1h2i1j2k4l1m10n0o250p0q0r40s");
        assertArrayEquals(new int[] {10, 0, 250, 0, 0, 40}, race.opponentStakes);
    }
}
