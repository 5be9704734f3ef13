import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AlphaFill
{
    // Draws a region of img at x, y (top-left) with a MIDP Sprite transform
    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y)
    {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
