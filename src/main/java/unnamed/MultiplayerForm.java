/*
 * Takes the player's name and hands it to the connection screen's join, which sends the join
 * request and shows the waiting screen. A blank name is refused with a message and nothing is
 * sent. Back returns to the menu canvas with game state 3, which the tests treat as the mode menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** The way into a two-player game: the player's name, then Connect to the game's server. */
final class MultiplayerForm extends Form implements CommandListener
{
    HorseRacing_N60 game;
    final TextField nameField = new TextField("Your name", "", 12, TextField.ANY);
    final StringItem messageItem = new StringItem(null, "");
    final Command connectCommand = new Command("Connect", Command.OK, 1);
    final Command backCommand = new Command("Back", Command.BACK, 2);

    MultiplayerForm(HorseRacing_N60 game)
    {
        super("Multiplayer");
        this.game = game;
        append(nameField);
        append(messageItem);
        addCommand(connectCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
        {
            HorseRacing_N60.gameState = 3;
            game.display.setCurrent(game.menuCanvas);
            return;
        }
        // Trimming makes a name of only spaces count as empty, and the trimmed text is what goes
        // to the server as Name.
        String name = nameField.getString().trim();
        if(name.length() == 0)
        {
            messageItem.setText("Enter your name first.");
            return;
        }
        // Clears an earlier refusal so it is gone if the player comes back to this form.
        messageItem.setText("");
        game.connectionScreen.join(name);
    }
}
