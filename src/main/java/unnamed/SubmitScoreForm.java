package unnamed;

import javax.microedition.lcdui.Form;

final class SubmitScoreForm extends Form
{
    HorseRacing_N60 game;

    SubmitScoreForm(HorseRacing_N60 game)
    {
        super("");
        this.game = game;
    }
}
