package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the two canvases and the forms, reads the saved records back and runs the
 * frame loop that advances whichever canvas is shown.
 */
public class HorseRacing_N60 extends MIDlet implements Runnable
{
    static int gameState;
    Font font;
    int screenWidth;
    int screenHeight;
    Display display;
    Player soundPlayer;
    RaceCanvas raceCanvas;
    RaceMenuCanvas menuCanvas;
    SubmitScoreForm submitScoreForm;
    GlobalScoreForm globalScoreForm;
    MultiplayerForm multiplayerForm;
    ConnectionScreen connectionScreen;
    int multiplayerMode;
    int sendMode;
    String scoreSuffix;
    String statsData;
    private volatile boolean running;

    protected void startApp()
    {
        // A resume after pauseApp keeps the game as it was.
        if(display != null)
            return;
        display = Display.getDisplay(this);
        font = TextRenderer.normalFont;
        menuCanvas = new RaceMenuCanvas(this);
        // The full-screen menu canvas gives the screen size before RaceCanvas reads it.
        screenWidth = menuCanvas.getWidth();
        screenHeight = menuCanvas.getHeight();
        raceCanvas = new RaceCanvas(this);
        connectionScreen = new ConnectionScreen(this);
        globalScoreForm = new GlobalScoreForm(this);
        submitScoreForm = new SubmitScoreForm(this);
        multiplayerForm = new MultiplayerForm(this);
        try
        {
            soundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
        }
        catch(Exception ex)
        {
            // A phone without sound still plays; the intro's start of a null player is ignored.
            System.out.println("No sound: " + ex);
        }
        String record = StatsStore.read("scores");
        if(record != null)
        {
            menuCanvas.loadScores(record);
            if(scoreSuffix != null)
                menuCanvas.savedBalance = Integer.parseInt(scoreSuffix);
        }
        statsData = StatsStore.load();
        if(statsData != null)
            raceCanvas.parseStats(statsData);
        gameState = 0;
        display.setCurrent(menuCanvas);
        running = true;
        new Thread(this).start();
    }

    // One frame every 50 ms for whichever canvas is shown. Forms need no frames, but the score
    // forms fill themselves each time they come on screen.
    public void run()
    {
        Displayable shown = null;
        while(running)
        {
            Displayable current = display.getCurrent();
            if(current != shown)
            {
                shown = current;
                if(current == submitScoreForm)
                    submitScoreForm.shown();
                else
                if(current == globalScoreForm)
                    globalScoreForm.shown();
            }
            if(current == menuCanvas)
                menuCanvas.advanceFrame();
            else
            if(current == raceCanvas)
                raceCanvas.refresh();
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException ex)
            {
                return;
            }
        }
    }

    /**
     * Writes the top five and the saved balance as one record, in the format loadScores reads:
     * "name@score/name*score~name^score(name)score!name#score%name&score$balance".
     */
    void saveRecords()
    {
        String names[] = menuCanvas.topNames;
        int scores[] = menuCanvas.topScores;
        StatsStore.write("scores", names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2] + "(" + names[3] + ")" + scores[3] + "!" + names[4] + "#" + scores[4] + "%" + names[5] + "&" + scores[5] + "$" + menuCanvas.savedBalance);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        running = false;
        if(soundPlayer != null)
            soundPlayer.close();
    }
}
