package unnamed;

import javax.microedition.lcdui.Form;

final class MultiplayerForm extends Form
{
    HorseRacing_N60 game;

    MultiplayerForm(HorseRacing_N60 game)
    {
        super("");
        this.game = game;
    }
}
