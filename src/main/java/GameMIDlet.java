/*
 * Ties GameCanvas to the MIDlet lifecycle: builds the canvas once, shows it and starts a new loop
 * thread on each start; pause and destroy clear GameCanvas.thread, which stops that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    public GameCanvas canvas;

    public void startApp()
    {
        if(canvas == null)
            canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        GameCanvas.thread = new Thread(canvas);
        GameCanvas.thread.start();
    }

    public void pauseApp()
    {
        GameCanvas.thread = null;
    }

    public void destroyApp(boolean unconditional)
    {
        GameCanvas.thread = null;
    }
}
