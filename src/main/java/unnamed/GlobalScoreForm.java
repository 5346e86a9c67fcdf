package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The global scorecard on the game's server. Mode 1 fetches and lists it; mode 0 first submits
 * the name entered in submitScoreForm with the balance, then lists it.
 */
final class GlobalScoreForm extends Form implements CommandListener, ServerListener
{
    HorseRacing_N60 game;
    int mode;
    final ServerClient client;
    final Command backCommand = new Command("Back", Command.BACK, 1);
    private final Hashtable params = new Hashtable();

    GlobalScoreForm(HorseRacing_N60 game)
    {
        super("Global Scorecard");
        this.game = game;
        client = new ServerClient(game.getAppProperty("Server-Address"), this);
        addCommand(backCommand);
        setCommandListener(this);
    }

    // Called by the frame loop each time the form comes on screen.
    void shown()
    {
        deleteAll();
        append("Connecting to the scorecard...");
        params.clear();
        if(mode == 0)
        {
            params.put("Action", "submit");
            params.put("Name", game.submitScoreForm.nameField.getString().trim());
            params.put("Score", String.valueOf(game.raceCanvas.balance));
        } else
        {
            params.put("Action", "list");
        }
        client.send(params, client.resolve(client.serverAddress));
    }

    // The server lists one "score name" line per entry, best first.
    public void received(String reply)
    {
        deleteAll();
        int place = 0;
        for(int start = 0; start < reply.length();)
        {
            int end = reply.indexOf('\n', start);
            if(end < 0)
                end = reply.length();
            String line = reply.substring(start, end);
            int space = line.indexOf(' ');
            if(space > 0)
                append(++place + ". " + line.substring(space + 1) + "  $" + line.substring(0, space) + "\n");
            start = end + 1;
        }
        if(place == 0)
            append("No scores yet.");
    }

    public void failed(String message)
    {
        deleteAll();
        append("Cannot connect to the scorecard server.\n" + message);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        HorseRacing_N60.gameState = 2;
        game.display.setCurrent(game.menuCanvas);
    }
}
