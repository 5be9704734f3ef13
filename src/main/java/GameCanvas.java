/*
 * Runs the whole game on one full-screen canvas. The constructor reads /sprites.txt into per-kind
 * tables and labels, loads shared images through a cache keyed by path, and puts one EnemySprite
 * per record on a four-column grid. Keys either steer allSlots[0], the leader, on the map, or,
 * once enemy is set, run a turn-based battle in which FIRE makes the member whose turn it is
 * attack and passes the turn on. The thread started by GameMIDlet calls tick every 100 ms to count
 * down the dialog, end finished attacks and repaint, and paint draws the map while enemy is null
 * and the battle otherwise. Almost all state is static, so building another GameCanvas replaces
 * allSlots and the sprite tables for every user.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
    /**
     * Indexed by kind and 18 bytes long: byte 0 is the kind and bytes 1 to 17 are the record's
     * values cast to byte. Kinds that have no record in the file stay null.
     */
    public static byte[][] spriteRecords;
    public static String[] spriteNames;
    public static String[] imageNames;
    /**
     * Name to Integer, filled from label lines. It is never cleared, so it keeps entries across
     * constructions, and a repeated name keeps its last value.
     */
    public static Hashtable labels = new Hashtable();
    /**
     * Every load of the same path returns the same Image object, because nothing is ever removed
     * from this table.
     */
    public static Hashtable imageCache = new Hashtable();
    /**
     * Set by the constructor. loadImage calls hasResource through it, so loadImage needs a
     * GameCanvas to have been built first.
     */
    public static GameCanvas imageLoader;
    /**
     * run keeps looping only while this field holds the running thread, so setting it to null or
     * to another thread stops the loop after its current sleep.
     */
    public static Thread thread;

    public static Image bubbleImage;
    public static Image coinImage;
    public static Image questImage;
    public static Image heartImage;
    public static Image markerImage;
    public static Image gaugeImage;
    public static Image[] arrowImages = new Image[2];
    public static Image[][] partyFrames = new Image[3][3];
    public static int[][][] partyFrameOffsets = {{{0, -12}, {0, -12}, {-12, -12}}, {{0, -12}, {0, -12}, {-12, -12}}, {{0, -12}, {0, -12}, {-12, -12}}};

    public static int animTick = 0;
    public static int frameStep = 1;
    public static int actingSlot = -1;
    public static int colorWhite = 0xFFFFFF;
    public static int screenWidth;
    public static int screenHeight;
    public static int currentState;
    public static int speakerKind;
    public static int currentDelay;
    public static int currentIndex;
    public static int blinkTimer;
    public static int cursorIndex;
    public static boolean[] activeFlags = new boolean[3];
    public static boolean collided;
    public static boolean flagDialog;
    public static boolean isTitleScreen;
    public static boolean bossFlag;
    public static boolean battleMode;
    public static boolean isMenuScreen;
    public static boolean isGameScreen;
    public static boolean healMode;
    public static boolean isOverScreen;
    public static boolean buffMode;
    public static boolean showGauge;
    public static boolean hasSound;
    public static int[] slotX = new int[3];
    /**
     * Vertical offsets of the three party members, passed to drawFighting by paint. slotX starts
     * as all zeros.
     */
    public static int[] slotY = {-60, 0, 60};
    public static int[] defaultPartyOrder = {0, 1, 2};
    /**
     * Its single entry is set on FIRE to the kind of the member that attacks.
     */
    public static int[] activeSlotOrder = new int[1];
    public static int[] animFrames = new int[3];
    public static int[] animDurations = new int[3];
    public static int[] animLoops = new int[3];
    public static int[] enemySlots = new int[1];
    public static Random random = new Random();
    public static EnemySprite[] allSlots;

    // Battle scene: the party (kinds 0, 1, 2), the enemy (null on the map) and whose turn it is
    public static EnemySprite[] party;
    public static EnemySprite enemy;
    public static int turn;
    public static int attackDuration = 5;

    /**
     * The order of steps matters. imageLoader must be set before the first loadImage, and loadData
     * fills the sprite tables before any EnemySprite is built here.
     */
    public GameCanvas()
    {
        // Full-screen mode is set before the size is read, so that screenWidth and screenHeight
        // give the full-screen size.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        imageLoader = this;
        Vector records = loadData();
        bubbleImage = loadImage("/bubble.png");
        coinImage = loadImage("/coin.png");
        questImage = loadImage("/quest.png");
        heartImage = loadImage("/heart.png");
        markerImage = loadImage("/marker.png");
        gaugeImage = loadImage("/gauge.png");
        for(int i = 0; i < 2; i++)
            arrowImages[i] = loadImage((new StringBuffer()).append("/arrow").append(i).append(".png").toString());
        for(int k = 0; k < 3; k++)
            for(int f = 0; f < 3; f++)
                partyFrames[k][f] = loadImage((new StringBuffer()).append("/party").append(k).append("_").append(f).append(".png").toString());
        // One sprite per record, in file order. allSlots[0] becomes the leader that the keys move.
        allSlots = new EnemySprite[records.size()];
        for(int i = 0; i < allSlots.length; i++)
        {
            // The third argument is false, so no battle images are loaded (LoadTest checks that
            // fightImage1 stays null in this case).
            allSlots[i] = new EnemySprite(Integer.parseInt((String)((Vector)records.elementAt(i)).elementAt(0)), 1, false);
            // Four columns 56 px apart starting at x 24, and rows 64 px apart starting at y 48.
            // For example, i = 5 lands in column 1, row 1, at (80, 112).
            allSlots[i].posX = 24 + (i % 4) * 56;
            allSlots[i].posY = 48 + (i / 4) * 64;
        }
    }

    // Reads /sprites.txt: a line "kind name image" and 17 values is a record, a line "name value" a label
    public static Vector loadData()
    {
        Vector records = new Vector();
        // Converted with the platform's default encoding.
        String text = new String(readResource("/sprites.txt"));
        Vector line = new Vector();
        StringBuffer token = new StringBuffer();
        int maxKind = 0;
        // The loop runs one step past the end and treats that step as '\n', so a last line with no
        // newline is still stored.
        for(int i = 0; i <= text.length(); i++)
        {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // Any character up to and including space ends a token, so tabs and CR in CRLF files
            // only split tokens.
            if(c > ' ')
            {
                token.append(c);
                continue;
            }
            if(token.length() > 0)
            {
                line.addElement(token.toString());
                token.setLength(0);
            }
            // Only '\n' ends a line, and blank lines are skipped.
            if(c != '\n' || line.isEmpty())
                continue;
            String first = (String)line.elementAt(0);
            // If the first token starts with a digit, the line is a record. Otherwise it is a
            // label and needs a second, integer token, or elementAt or valueOf throws.
            if(Character.isDigit(first.charAt(0)))
            {
                records.addElement(line);
                maxKind = Math.max(maxKind, Integer.parseInt(first));
            } else
                labels.put(first, Integer.valueOf((String)line.elementAt(1)));
            line = new Vector();
        }
        // The tables are indexed directly by kind, so their size is the largest kind plus one: a
        // largest kind of 75 gives 76 entries. If a kind appears twice, the later record wins.
        spriteRecords = new byte[maxKind + 1][];
        spriteNames = new String[maxKind + 1];
        imageNames = new String[maxKind + 1];
        for(int r = 0; r < records.size(); r++)
        {
            Vector record = (Vector)records.elementAt(r);
            int kind = Integer.parseInt((String)record.elementAt(0));
            spriteNames[kind] = (String)record.elementAt(1);
            imageNames[kind] = (String)record.elementAt(2);
            // Values 1 to 17 come from tokens 3 to 19 (v + 2), so a record needs at least 20
            // tokens. The cast wraps large values, so 200 is stored as -56.
            spriteRecords[kind] = new byte[18];
            spriteRecords[kind][0] = (byte)kind;
            for(int v = 1; v < 18; v++)
                spriteRecords[kind][v] = (byte)Integer.parseInt((String)record.elementAt(v + 2));
        }
        return records;
    }

    /**
     * Reads the whole resource one byte at a time. The path must exist, and an IOException ends
     * the read early and returns the bytes read so far.
     */
    public static byte[] readResource(String path)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            InputStream in = GameCanvas.class.getResourceAsStream(path);
            int b;
            while((b = in.read()) != -1)
                out.write(b);
            in.close();
        }
        catch(IOException e)
        {
        }
        return out.toByteArray();
    }

    public static int lookupLabelValue(String label)
    {
        Integer value = (Integer)labels.get(label);
        // An unknown label gives 0, the same result as a label whose value is 0.
        return value == null ? 0 : value.intValue();
    }

    public boolean hasResource(String path)
    {
        // Opens a stream only to test whether the resource exists, then closes it again.
        InputStream in = getClass().getResourceAsStream(path);
        if(in == null)
            return false;
        try
        {
            in.close();
        }
        catch(IOException e)
        {
        }
        return true;
    }

    public static Image getCachedImage(boolean found, String path)
    {
        // When found is false, returns null without looking in the cache.
        if(!found)
            return null;
        Image image = (Image)imageCache.get(path);
        if(image == null)
        {
            try
            {
                image = Image.createImage(path);
            }
            catch(IOException e)
            {
                // A failed decode puts nothing in the cache, so the next call with this path tries
                // again.
                return null;
            }
            imageCache.put(path, image);
        }
        return image;
    }

    public static Image loadImage(String path)
    {
        return getCachedImage(imageLoader.hasResource(path), path);
    }

    public static void drawImage(Graphics g, Image img, int x, int y)
    {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void paint(Graphics g)
    {
        // 0x408040 is the background that the tests call GRASS. Filling it first clears the
        // previous frame.
        g.setColor(0x408040);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(enemy == null)
        {
            for(int i = 0; i < allSlots.length; i++)
                allSlots[i].drawWalking(g, 0, 0);
            return;
        }
        // The party is drawn first and the enemy last, so the enemy is on top wherever they
        // overlap.
        for(int i = 0; i < 3; i++)
            party[i].drawFighting(g, slotX[i], slotY[i]);
        enemy.drawFighting(g, 0, 0);
    }

    public void keyPressed(int keyCode)
    {
        if(enemy != null)
        {
            // KEY_NUM0 leaves the battle by clearing enemy. party is kept, but paint and keys
            // ignore it from then on.
            if(keyCode == KEY_NUM0)
                enemy = null;
            else
            if(getGameAction(keyCode) == FIRE)
            {
                // The marker is turned off before turn moves on and turned on for the next member
                // after, so exactly one member has it. turn cycles 0, 1, 2, 0.
                party[turn].showMarker = false;
                activeSlotOrder[0] = party[turn].kind;
                party[turn].startAttack(0, attackDuration);
                enemy.applyKnockback(4);
                turn = (turn + 1) % 3;
                party[turn].showMarker = true;
            }
            return;
        }
        EnemySprite leader = allSlots[0];
        int dir = 0;
        // dir codes are 1 up, 2 right, 3 down and 4 left. Any other key leaves dir at 0, and the
        // method returns without moving.
        switch(getGameAction(keyCode))
        {
        case UP:
            dir = 1;
            break;

        case RIGHT:
            dir = 2;
            break;

        case DOWN:
            dir = 3;
            break;

        case LEFT:
            dir = 4;
            break;

        case FIRE:
            talkOrFight(leader);
            return;
        }
        if(dir == 0)
            return;
        leader.setDirection(dir);
        // The maximums are the minimums plus the screen size minus the frame size, so the whole
        // frame stays inside one screen. With a minimum of 0, a width of 240 and a 16 px frame, x
        // is kept between 0 and 224.
        int minX = leader.offsetX - leader.posX;
        int minY = leader.offsetY - leader.posY;
        leader.moveInBounds(dir, minX, minY, minX + screenWidth - leader.frameWidth, minY + screenHeight - leader.frameHeight);
    }

    // FIRE on the map: the character whose hit box holds the point just ahead of the leader
    public void talkOrFight(EnemySprite leader)
    {
        // The probe point is the hitbox centre moved one full frame in the facing direction.
        // Facing right with a frameWidth of 16, it lies 16 px to the right of the centre.
        int x = leader.posX + leader.hitboxOffsetX + leader.hitboxWidth / 2;
        int y = leader.posY + leader.hitboxOffsetY + leader.hitboxHeight / 2;
        if(leader.direction == 1)
            y -= leader.frameHeight;
        if(leader.direction == 2)
            x += leader.frameWidth;
        if(leader.direction == 3)
            y += leader.frameHeight;
        if(leader.direction == 4)
            x -= leader.frameWidth;
        // The loop starts at 1 to skip the leader. The first slot whose hitbox holds the point
        // wins, and if none does, nothing happens.
        for(int i = 1; i < allSlots.length; i++)
        {
            EnemySprite target = allSlots[i];
            if(!target.containsPoint(x, y))
                continue;
            // If the target has a fight1Path image, FIRE starts a battle instead of a talk: a new
            // party of kinds 0 to 2 and an enemy of the target's kind built with its battle
            // images.
            if(hasResource(target.fight1Path))
            {
                party = new EnemySprite[3];
                for(int k = 0; k < 3; k++)
                {
                    party[k] = new EnemySprite(k, 1, false);
                    party[k].fightMode = true;
                }
                enemy = new EnemySprite(target.kind, 1, true);
                enemy.showMarker = true;
                turn = 0;
                party[0].showMarker = true;
                return;
            }
            // Otherwise a dialog starts with the target's kind as the speaker. It lasts for the 7
            // ticks that tick counts down.
            target.turnRelative(leader.direction);
            currentState = 8;
            speakerKind = target.kind;
            currentIndex = target.kind;
            flagDialog = true;
            currentDelay = 7;
            return;
        }
    }

    public void tick()
    {
        blinkTimer++;
        // The countdown only runs while a dialog is open. With currentDelay set to 7, the seventh
        // tick closes the dialog and resets currentState.
        if(flagDialog && --currentDelay <= 0)
        {
            flagDialog = false;
            currentState = 0;
        }
        if(enemy != null)
            for(int i = 0; i < 3; i++)
                if(party[i].attacking && party[i].animTimer >= party[i].animThreshold)
                    party[i].endAttack();
        // Repaints on every tick, even when nothing has changed.
        repaint();
    }

    public void run()
    {
        while(thread == Thread.currentThread())
        {
            tick();
            try
            {
                // The 100 ms sleep gives about ten ticks a second. An interrupt only cuts the
                // sleep short, after which the loop checks thread again.
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
            }
        }
    }
}
