/*
 * Runs the game in MicroEmulator's headless mode, with a temporary JAD that names the MIDlet and
 * the server address. Keys and commands go through the emulator's display access, each followed by
 * a pause so the 50 ms frame loop can react. waitFor polls a condition for up to a minute.
 * startServer runs the game server as a child Java process.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the game in MicroEmulator's headless emulator and works it as a player would. */
final class Phone
{
    /**
     * STAR, POUND and ZERO are the character codes of '*', '#' and '0', the MIDP key codes for
     * those keys. The negative codes are the navigation keys.
     */
    static final int SELECT = -5, UP = -1, DOWN = -2, STAR = 42, POUND = 35, ZERO = 48;

    /** Starts the MIDlet; without keepRecords its record stores are wiped first. */
    static HorseRacing_N60 start(boolean keepRecords, String serverAddress) throws Exception
    {
        File home = new File(System.getProperty("user.home"), ".microemulator");
        // With the record stores deleted, startApp finds no saved scores or stats.
        if(!keepRecords)
            delete(home);
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad))
        {
            // Server-Address is the property that ConnectionScreen and GlobalScoreForm read
            // through getAppProperty.
            out.write("MIDlet-1: Game, , unnamed.HorseRacing_N60\nServer-Address: " + serverAddress + "\n");
        }
        // --rms file keeps record stores as files under the folder wiped above, so keepRecords can
        // carry them from one start to the next.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "unnamed.HorseRacing_N60", "--propertiesjad", jad.getPath()});
        HorseRacing_N60 game = (HorseRacing_N60)MIDletBridge.getCurrentMIDlet();
        // startApp sets state 0. Waiting for 1 means the menu canvas has moved on to the intro.
        waitFor("the intro", () -> HorseRacing_N60.gameState == 1);
        return game;
    }

    static HorseRacing_N60 start() throws Exception
    {
        // For tests that send nothing to a server.
        return start(false, "localhost:1");
    }

    /** Starts the stand-in game server on a free port of this machine; returns its address. */
    static String startServer(Process server[]) throws Exception
    {
        int port;
        // Port 0 asks the system for a free port, which is released straight away so the server
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // The JDK's java launcher runs the single source file directly, with the port as its
        // argument.
        server[0] = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/GameServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, taken as the sign that it is listening;
        // stderr is merged into the same stream.
        new BufferedReader(new InputStreamReader(server[0].getInputStream())).readLine();
        return "localhost:" + port;
    }

    static void key(int keyCode)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // 60 ms is longer than one 50 ms frame, giving the frame loop a turn before the next
        // input.
        sleep(60);
    }

    static void keys(int keyCode, int times)
    {
        for(int i = 0; i < times; i++)
            key(keyCode);
    }

    /** Chooses a command of the form that is shown, as its soft key would. */
    static void command(HorseRacing_N60 game, Command command)
    {
        // Delivers the command with the shown displayable, as the form's listener would get it
        // from a soft key.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, game.display.getCurrent());
        sleep(60);
    }

    /** From the intro: main menu, Start Game, Singleplayer, the description, the betting table. */
    static void toBettingTable(HorseRacing_N60 game)
    {
        key(SELECT);
        key(SELECT);
        waitFor("the mode menu", () -> HorseRacing_N60.gameState == 3);
        key(DOWN);
        key(SELECT);
        waitFor("the description", () -> HorseRacing_N60.gameState == 20);
        key(SELECT);
        waitFor("the betting table", () -> game.display.getCurrent() == game.raceCanvas && game.raceCanvas.screen == 2);
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 60000;
        while(!condition.getAsBoolean())
        {
            // fail throws an AssertionError, which ends the test with the name of what never
            // happened.
            if(System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException ex)
        {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    private static void delete(File file)
    {
        // listFiles returns null for a plain file or a missing folder, which ends the recursion
        // there. Children go first because a folder that is not empty cannot be deleted.
        File children[] = file.listFiles();
        if(children != null)
            for(File child : children)
                delete(child);
        file.delete();
    }
}
