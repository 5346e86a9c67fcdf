package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Form;

final class ConnectionScreen extends Form
{
    HorseRacing_N60 game;
    String data;
    Hashtable params = new Hashtable();
    ServerClient client;
    String peer;

    ConnectionScreen(HorseRacing_N60 game)
    {
        super("");
        this.game = game;
    }
}
