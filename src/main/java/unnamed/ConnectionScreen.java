package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The wait between two players' phones. Every message goes through the game's server, which pairs
 * the players in the order they join; the first to join deals the rounds. game.sendMode tells what
 * the last message was, and so what its reply brings: 0 a finished round (the reply is the
 * opponent's), 1 a deal (an acknowledgement), 2 a bet (the opponent's bet), 3 a join (the peer),
 * 4 a wait for the deal (the deal), 5 none, the peer was dropped.
 */
final class ConnectionScreen extends Form implements CommandListener, ServerListener
{
    HorseRacing_N60 game;
    String data;
    Hashtable params = new Hashtable();
    ServerClient client;
    String peer;
    boolean dealer;
    final StringItem statusItem = new StringItem(null, "");
    final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private final Timer timer = new Timer();

    ConnectionScreen(HorseRacing_N60 game)
    {
        super("Multiplayer");
        this.game = game;
        client = new ServerClient(game.getAppProperty("Server-Address"), this);
        append(statusItem);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    void join(String name)
    {
        peer = null;
        params.clear();
        params.put("Action", "join");
        params.put("Name", name);
        request(3, "Waiting for another player...");
    }

    private void request(int sendMode, String status)
    {
        game.sendMode = sendMode;
        statusItem.setText(status);
        client.send(params, client.resolve(client.serverAddress));
        game.display.setCurrent(this);
    }

    // The dealer rolls the round; generateSpeeds sends it and shows this screen.
    private void deal()
    {
        params.put("Action", "send");
        statusItem.setText("Dealing the round...");
        game.sendMode = 1;
        game.raceCanvas.resetRace();
        game.raceCanvas.generateSpeeds();
    }

    private void awaitDeal()
    {
        params.put("Action", "wait");
        params.remove("Data");
        game.raceCanvas.resetRace();
        request(4, "Waiting for " + peer + " to deal...");
    }

    private void showBettingTable()
    {
        params.put("Action", "wait");
        statusItem.setText("Waiting for " + peer + "'s bet...");
        game.raceCanvas.screen = 2;
        game.display.setCurrent(game.raceCanvas);
    }

    public void received(String reply)
    {
        final RaceCanvas race = game.raceCanvas;
        switch(game.sendMode)
        {
        case 3:
            // "player id", "1" for the dealer, the peer's name: one a line
            int first = reply.indexOf('\n'), second = reply.indexOf('\n', first + 1);
            if(first < 0 || second < 0)
            {
                failed(reply);
                return;
            }
            params.put("Player", reply.substring(0, first));
            dealer = reply.substring(first + 1, second).equals("1");
            peer = reply.substring(second + 1);
            if(dealer)
                deal();
            else
                awaitDeal();
            return;
        case 1:
            showBettingTable();
            return;
        case 4:
            takeRound(reply);
            showBettingTable();
            return;
        case 2:
            for(int dog = 0; dog < 6; dog++)
                race.opponentStakes[dog] = number(reply, (char)('m' + dog));
            statusItem.setText("Waiting for " + peer + " to finish the round...");
            race.screen = 1;
            game.display.setCurrent(race);
            // Both phones start the race from frame 0 in step with their paints, so the same
            // speed tables give the same placings.
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    game.display.callSerially(new Runnable()
                    {
                        public void run()
                        {
                            race.frameCount = 0;
                            race.screen = 0;
                        }
                    });
                }
            }, 3000);
            return;
        case 0:
            if(dealer)
                deal();
            else
                awaitDeal();
            return;
        default:
            return;
        }
    }

    /**
     * Takes a round from the dealer's message: six speed strings of 50 digits, one digit a step,
     * then the odds numerators after a to f and the denominators after g to l.
     */
    void takeRound(String message)
    {
        RaceCanvas race = game.raceCanvas;
        race.firstSpeeds = message.substring(0, 50);
        race.secondSpeeds = message.substring(50, 100);
        race.thirdSpeeds = message.substring(100, 150);
        race.fourthSpeeds = message.substring(150, 200);
        race.fifthSpeeds = message.substring(200, 250);
        race.sixthSpeeds = message.substring(250, 300);
        int tables[][] = {race.firstSpeedTable, race.secondSpeedTable, race.thirdSpeedTable, race.fourthSpeedTable, race.fifthSpeedTable, race.sixthSpeedTable};
        for(int dog = 0; dog < 6; dog++)
        {
            for(int step = 0; step < 50; step++)
                tables[dog][step] = message.charAt(dog * 50 + step) - '0';
            race.oddsNumerators[dog] = number(message, (char)('a' + dog));
            race.oddsDenominators[dog] = number(message, (char)('g' + dog));
        }
        race.updateOddsText();
    }

    // The number that follows the marker letter, which stands after the 300 speed digits.
    static int number(String message, char marker)
    {
        int start = message.indexOf(marker, 300) + 1, end = start;
        while(end < message.length() && Character.isDigit(message.charAt(end)))
            end++;
        return Integer.parseInt(message.substring(start, end));
    }

    public void failed(String message)
    {
        statusItem.setText("Cannot reach the game server.\n" + message);
    }

    // Cancel drops the peer and leaves the server, then the menu takes over through state 19.
    public void commandAction(Command command, Displayable displayable)
    {
        peer = null;
        params.put("Action", "leave");
        game.sendMode = 5;
        client.send(params, client.resolve(client.serverAddress));
        HorseRacing_N60.gameState = 19;
        game.display.setCurrent(game.menuCanvas);
    }
}
