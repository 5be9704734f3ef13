/*
 * Tests of the map scene. They cover where each character, shadow, coin and quest marker is drawn,
 * how the arrow keys move the leader and clamp it at the screen edge, and how FIRE opens a talk
 * that the ticks close. They also check which walk-sheet cell is chosen for each direction and
 * over time, the quest-marker frames, and a character hidden while it attacks. sheet gives each 16
 * px cell of a 48 by 48 image its own colour, so a single pixel shows which cell was drawn, and
 * which half.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest
{
    GameCanvas canvas;
    EnemySprite leader;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
    }

    @Before
    public void newMap()
    {
        canvas = Game.newMap();
        leader = GameCanvas.allSlots[0];
    }

    /**
     * Returns the first slot of the given kind, or null if there is none.
     */
    EnemySprite slot(int kind)
    {
        for(int i = 0; i < GameCanvas.allSlots.length; i++)
            if(GameCanvas.allSlots[i].kind == kind)
                return GameCanvas.allSlots[i];
        return null;
    }

    @Test
    public void theMapShowsEachCharacterWithItsShadowCoinAndMarker()
    {
        Image screen = Game.paint();
        for(int i = 0; i < GameCanvas.allSlots.length; i++)
        {
            EnemySprite sprite = GameCanvas.allSlots[i];
            assertEquals(sprite.name, Game.colour(sprite.walkImage), Game.pixel(screen, sprite.posX + 1, sprite.posY + 1));
        }
        EnemySprite guard = slot(22);
        // Black under kind 22 at (8, 18), while the leader shows grass at the same point, so only
        // some kinds have a shadow.
        assertEquals(0, Game.pixel(screen, guard.posX + 8, guard.posY + 18));
        int[] coinKinds = {1, 2, 31};
        for(int i = 0; i < coinKinds.length; i++)
            assertEquals(Game.colour(GameCanvas.coinImage), Game.pixel(screen, slot(coinKinds[i]).posX + 1, slot(coinKinds[i]).posY + 14));
        assertEquals(Game.colour(leader.walkImage), Game.pixel(screen, leader.posX + 1, leader.posY + 14));
        assertEquals(Game.GRASS, Game.pixel(screen, leader.posX + 8, leader.posY + 18));
        assertEquals(Game.colour(GameCanvas.questImage), Game.pixel(screen, slot(73).posX, slot(73).posY - 18));
        assertEquals(Game.colour(GameCanvas.questImage), Game.pixel(screen, slot(75).posX, slot(75).posY - 18));
        assertEquals(Game.GRASS, Game.pixel(screen, leader.posX, leader.posY - 18));
    }

    @Test
    public void arrowKeysTurnAndMoveTheLeaderAndItStopsAtTheEdge()
    {
        Game.press(Canvas.RIGHT, 1);
        assertEquals(2, leader.direction);
        // One press moves the leader by one moveStep from its start at x 24.
        assertEquals(24 + leader.moveStep, leader.posX);
        // 100 presses are more than enough to reach the edge. On the 240 by 320 screen, a 16 px
        // frame stops at 224 and 304.
        Game.press(Canvas.RIGHT, 100);
        Game.press(Canvas.DOWN, 100);
        assertEquals(3, leader.direction);
        assertEquals(240 - 16, leader.posX);
        assertEquals(320 - 16, leader.posY);
        assertEquals(Game.colour(leader.walkImage), Game.pixel(Game.paint(), 239, 319));
        Game.press(Canvas.LEFT, 100);
        Game.press(Canvas.UP, 100);
        assertEquals(1, leader.direction);
        assertEquals(0, leader.posX);
        assertEquals(0, leader.posY);
    }

    @Test
    public void fireTalksToTheOneAheadUntilTheCountdownEnds()
    {
        // With no one at the probe point, FIRE starts neither a talk nor a battle.
        Game.press(Canvas.FIRE, 1);
        assertFalse(GameCanvas.flagDialog);
        assertNull(GameCanvas.enemy);
        EnemySprite mage = slot(1);
        Game.press(Canvas.RIGHT, 8);
        Game.press(Canvas.FIRE, 1);
        // The leader faces right (2), so the mage turns to face left (4).
        assertEquals(4, mage.direction);
        assertTrue(GameCanvas.flagDialog);
        Image screen = Game.paint();
        // The white bubble shows 18 px above the mage while the talk is open.
        assertEquals(0xFFFFFF, Game.pixel(screen, mage.posX + 4, mage.posY - 18));
        Game.paint();
        // During the talk, each paint moves the speaker to its next frame.
        assertEquals(1, mage.frame);
        // Seven ticks match the currentDelay of 7 set by talkOrFight.
        for(int i = 0; i < 7; i++)
            canvas.tick();
        assertFalse(GameCanvas.flagDialog);
        assertEquals(0, GameCanvas.currentState);
        assertEquals(Game.GRASS, Game.pixel(Game.paint(), mage.posX + 4, mage.posY - 18));
        assertEquals(0, mage.frame);
    }

    // A walk sheet whose every cell has its own colour, the right half of each cell one more than the left
    static Image sheet()
    {
        Image sheet = Image.createImage(48, 48);
        Graphics g = sheet.getGraphics();
        for(int col = 0; col < 3; col++)
            for(int row = 0; row < 3; row++)
            {
                g.setColor(cell(col, row));
                g.fillRect(col * 16, row * 16, 8, 16);
                g.setColor(cell(col, row) + 1);
                g.fillRect(col * 16 + 8, row * 16, 8, 16);
            }
        return sheet;
    }

    static int cell(int col, int row)
    {
        // Red rises with the column and green with the row, so all nine cells differ. The +1 on
        // each right half changes blue only. For example, cell(1, 2) is 0x80C000.
        return 0x400000 * (col + 1) + 0x004000 * (row + 1);
    }

    static int drawnCell(EnemySprite sprite)
    {
        Image screen = Image.createImage(40, 40);
        sprite.drawWalking(screen.getGraphics(), 0, 0);
        // Reads the pixel one inside the sprite's top-left corner, so posX and posY must be below
        // 39 on this 40 px image.
        return Game.pixel(screen, sprite.posX + 1, sprite.posY + 1);
    }

    @Test
    public void walkingRowsCyclesAndMirror()
    {
        EnemySprite sprite = new EnemySprite(0, 1, false);
        sprite.walkImage = sheet();
        sprite.posX = 10;
        sprite.posY = 20;
        int[] directions = {1, 3, 4, 2};
        // Up uses row 1, down row 0, left row 2, and right uses row 2 flipped: the right half's +1
        // colour appears at the left pixel.
        int[] cells = {cell(0, 1), cell(0, 0), cell(0, 2), cell(0, 2) + 1};
        for(int i = 0; i < directions.length; i++)
        {
            sprite.setDirection(directions[i]);
            assertEquals("direction " + directions[i], cells[i], drawnCell(sprite));
        }
        GameCanvas.flagDialog = true;
        GameCanvas.currentIndex = 0;
        sprite.setDirection(3);
        // While kind 0 is speaking, successive draws cycle through columns 1, 0, 2, 0, 1.
        int[] walkColumns = {1, 0, 2, 0, 1};
        for(int i = 0; i < walkColumns.length; i++)
            assertEquals(cell(walkColumns[i], 0), drawnCell(sprite));
        GameCanvas.flagDialog = false;
        EnemySprite torch = new EnemySprite(13, 1, false);
        torch.walkImage = sheet();
        // Kind 13 changes column only every second draw.
        int[] slowColumns = {0, 0, 1, 1, 0};
        for(int i = 0; i < slowColumns.length; i++)
            assertEquals(cell(slowColumns[i], 0), drawnCell(torch));
    }

    @Test
    public void markerFramesFollowTheLabels()
    {
        Image marker = GameCanvas.questImage;
        GameCanvas.questImage = sheet();
        try
        {
            int[] kinds = {73, 75};
            // kind 73 draws the left half of cell (0, 0) and kind 75 the right half of cell (1,
            // 0). The frame each kind uses follows the labels read from sprites.txt.
            int[] frames = {cell(0, 0), cell(1, 0) + 1};
            for(int i = 0; i < kinds.length; i++)
            {
                EnemySprite sprite = new EnemySprite(kinds[i], 1, false);
                sprite.posY = 24;
                Image screen = Image.createImage(40, 40);
                sprite.drawWalking(screen.getGraphics(), 0, 0);
                assertEquals(frames[i], Game.pixel(screen, 0, 5));
            }
        }
        finally
        {
            GameCanvas.questImage = marker;
        }
    }

    @Test
    public void anAttackingCharacterIsHiddenUntilItsAttackTimeRunsOut()
    {
        EnemySprite sprite = new EnemySprite(0, 1, false);
        sprite.posX = 10;
        // The attack lasts through two draws, which leave the image white. The third draw shows
        // the sheet again and has cleared attacking.
        sprite.startAttack(0, 3);
        assertEquals(0xFFFFFF, drawnCell(sprite));
        assertEquals(0xFFFFFF, drawnCell(sprite));
        assertEquals(Game.colour(sprite.walkImage), drawnCell(sprite));
        assertFalse(sprite.attacking);
    }
}
