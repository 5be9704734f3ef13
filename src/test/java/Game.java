import java.io.BufferedReader;
import java.io.InputStreamReader;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

// Starts GameMIDlet once in MicroEmulator's headless mode, then stops the canvas thread so that
// tests drive the canvas's own keys, tick and paint without racing it.
public class Game
{
    public static void start() throws Exception
    {
        // A null imageLoader means no GameCanvas has been built yet.
        if(GameCanvas.imageLoader == null)
        {
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMIDlet"});
            // startApp sets thread once the canvas exists.
            while(GameCanvas.thread == null)
                Thread.sleep(10);
        }
        Thread thread = GameCanvas.thread;
        // Setting thread to null ends run's loop; join waits until it has finished.
        GameCanvas.thread = null;
        if(thread != null)
            thread.join();
        Thread.sleep(200);
    }

    // The map's background, cleared by paint
    public static final int GRASS = 0x408040;
    public static GameCanvas canvas;

    // A new map with nobody talking and no battle
    public static GameCanvas newMap()
    {
        canvas = new GameCanvas();
        GameCanvas.enemy = null;
        GameCanvas.flagDialog = false;
        GameCanvas.currentState = 0;
        return canvas;
    }

    public static void press(int gameAction, int times)
    {
        for(int i = 0; i < times; i++)
            canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    public static Image paint()
    {
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        return screen;
    }

    /**
     * Returns the first line starting with the token and a space, so "4" never matches "40".
     * Fields must be single-spaced. Returns null if none matches.
     */
    public static String[] record(String first) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(Game.class.getResourceAsStream("/sprites.txt")));
        for(String line; (line = in.readLine()) != null;)
            if(line.startsWith(first + " "))
                return line.split(" ");
        return null;
    }

    public static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so results compare with plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    // The colour of a placeholder image
    public static int colour(Image image)
    {
        return pixel(image, 0, 0);
    }
}
