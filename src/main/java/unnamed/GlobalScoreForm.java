package unnamed;

import javax.microedition.lcdui.Form;

final class GlobalScoreForm extends Form
{
    HorseRacing_N60 game;
    int mode;

    GlobalScoreForm(HorseRacing_N60 game)
    {
        super("");
        this.game = game;
    }
}
