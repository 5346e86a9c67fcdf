// Stand-in for the ad service the game calls on Exit: it shows no ad and only ends the MIDlet.
package unnamed;

import javax.microedition.midlet.MIDlet;

final class VSERV_BCI_CLASS_000
{
    private final MIDlet midlet;

    VSERV_BCI_CLASS_000(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
