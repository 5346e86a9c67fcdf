package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Name entry after the score prompt: puts the name and balance into the local top five, saves the
 * records, and goes on to the global scorecard when the player chose to submit there.
 */
final class SubmitScoreForm extends Form implements CommandListener
{
    HorseRacing_N60 game;
    final TextField nameField = new TextField("Name", "", 12, TextField.ANY);
    final StringItem balanceItem = new StringItem("Balance: ", "");
    final StringItem messageItem = new StringItem(null, "");
    final Command okCommand = new Command("OK", Command.OK, 1);
    final Command backCommand = new Command("Back", Command.BACK, 2);

    SubmitScoreForm(HorseRacing_N60 game)
    {
        super("Submit Score");
        this.game = game;
        append(nameField);
        append(balanceItem);
        append(messageItem);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    // Called by the frame loop each time the form comes on screen.
    void shown()
    {
        balanceItem.setText("$" + game.raceCanvas.balance);
        messageItem.setText("");
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            String entered = nameField.getString().trim();
            if(entered.length() == 0)
            {
                messageItem.setText("Enter your name first.");
                return;
            }
            RaceMenuCanvas menu = game.menuCanvas;
            menu.topNames[5] = entered;
            menu.topScores[5] = game.raceCanvas.balance;
            // The first five are already best first, so slot 5 moves up past every lower score
            // and the lowest of the six ends in slot 5, out of the five shown.
            for(int i = 5; i > 0 && menu.topScores[i] > menu.topScores[i - 1]; i--)
            {
                String name = menu.topNames[i];
                menu.topNames[i] = menu.topNames[i - 1];
                menu.topNames[i - 1] = name;
                int score = menu.topScores[i];
                menu.topScores[i] = menu.topScores[i - 1];
                menu.topScores[i - 1] = score;
            }
            game.saveRecords();
            if(menu.submitScore)
            {
                game.globalScoreForm.mode = 0;
                game.display.setCurrent(game.globalScoreForm);
                return;
            }
        }
        HorseRacing_N60.gameState = 2;
        game.display.setCurrent(game.menuCanvas);
    }
}
