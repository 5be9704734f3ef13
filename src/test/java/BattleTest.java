/*
 * JUnit tests of the battle scene, run in the headless emulator that Game starts once. Before each
 * test a new map is built, the leader is walked to the Slime and FIRE is pressed, so every test
 * begins in a fresh battle. The tests compare pixels of painted frames with the one-colour
 * placeholder images and the grass colour, and check the turn, marker and attack fields. After
 * each test bossFlag and showGauge are reset, because these statics are shared with the other test
 * classes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest
{
    GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
    }

    // Walks the leader up to the Slime (kind 40) and presses FIRE
    @Before
    public void startBattle()
    {
        canvas = Game.newMap();
        // The press counts depend on the leader's step size and on the layout built from
        // sprites.txt. They bring the Slime's hitbox under FIRE's probe point.
        Game.press(Canvas.RIGHT, 28);
        Game.press(Canvas.DOWN, 12);
        Game.press(Canvas.FIRE, 1);
        assertEquals(40, GameCanvas.enemy.kind);
    }

    @After
    public void clearFlags()
    {
        GameCanvas.bossFlag = false;
        GameCanvas.showGauge = false;
    }

    int idle(int kind, int frame)
    {
        return Game.colour(GameCanvas.partyFrames[kind][frame]);
    }

    @Test
    public void thePartyStandsIdleWithTheShadowAndTurnMarker()
    {
        Image screen = Game.paint();
        for(int k = 0; k < 3; k++)
            assertEquals(idle(k, 0), Game.pixel(screen, 176, 104 + GameCanvas.slotY[k]));
        // Black at this point, and grass at the same point 60 px lower. The turn marker shows
        // beside member 0, but not at the matching place beside the member 60 px below.
        assertEquals(0, Game.pixel(screen, 183, 131));
        assertEquals(Game.GRASS, Game.pixel(screen, 183, 131 + GameCanvas.slotY[2]));
        assertEquals(Game.colour(GameCanvas.markerImage), Game.pixel(screen, 190, 34));
        assertEquals(Game.GRASS, Game.pixel(screen, 190, 34 + GameCanvas.slotY[2]));
        // Four more paints change member 0 to idle frame 1, so the idle frames advance with paint
        // calls, not ticks.
        for(int i = 0; i < 4; i++)
            screen = Game.paint();
        assertEquals(idle(0, 1), Game.pixel(screen, 176, 104 + GameCanvas.slotY[0]));
    }

    @Test
    public void theEnemyShowsWithItsShadowAndMarker()
    {
        Image screen = Game.paint();
        assertEquals(Game.colour(GameCanvas.enemy.fightImage1), Game.pixel(screen, 31, 116));
        assertEquals(0, Game.pixel(screen, 54, 157));
        assertEquals(Game.colour(GameCanvas.markerImage), Game.pixel(screen, 51, 110));
    }

    @Test
    public void fireAttacksInTurnKnocksTheEnemyBackAndTheTickEndsTheAttack()
    {
        EnemySprite hero = GameCanvas.party[0];
        int pose = Game.colour(GameCanvas.partyFrames[0][2]);
        int slime = Game.colour(GameCanvas.enemy.fightImage1);
        // The first FIRE makes member 0 attack: its kind goes into activeSlotOrder and the marker
        // moves to member 1.
        Game.press(Canvas.FIRE, 1);
        assertEquals(0, GameCanvas.activeSlotOrder[0]);
        assertTrue(GameCanvas.party[1].showMarker);
        Image screen = Game.paint();
        // The attack pose is drawn at x 164, which is 12 px left of the idle 176. This matches the
        // -12 x offset that partyFrameOffsets gives frame 2.
        assertEquals(pose, Game.pixel(screen, 164, 44));
        assertEquals(Game.GRASS, Game.pixel(screen, 32, 116));
        // After the knockback, the Slime's left edge moves to 27, 32, 29 and 30 on successive
        // paints, and then wobble is back at 0.
        int[] shakenLeft = {27, 32, 29, 30};
        for(int i = 0; i < shakenLeft.length; i++)
        {
            screen = Game.paint();
            assertEquals(Game.GRASS, Game.pixel(screen, shakenLeft[i] - 1, 116));
            assertEquals(slime, Game.pixel(screen, shakenLeft[i], 116));
        }
        assertEquals(0, GameCanvas.enemy.wobble);
        // The pose is no longer drawn, but attacking stays true until tick calls endAttack.
        assertEquals(Game.GRASS, Game.pixel(screen, 164, 44));
        assertTrue(hero.attacking);
        canvas.tick();
        assertFalse(hero.attacking);
        assertEquals(idle(0, 1), Game.pixel(Game.paint(), 176, 44));
        // The second FIRE is member 1's turn. Its pose is drawn 12 px left of x 176, and an arrow
        // image now shows as well.
        Game.press(Canvas.FIRE, 1);
        assertEquals(1, GameCanvas.activeSlotOrder[0]);
        screen = Game.paint();
        assertEquals(Game.colour(GameCanvas.partyFrames[1][2]), Game.pixel(screen, 164, 104));
        assertEquals(Game.colour(GameCanvas.arrowImages[1]), Game.pixel(screen, 180, 116));
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertNull(GameCanvas.enemy);
    }

    @Test
    public void fight2GaugeAndSizeFallback()
    {
        EnemySprite slime = GameCanvas.enemy;
        // imageSet 1 selects fightImage2. With showGauge on and loopCount 6, the gauge image is
        // drawn and the point just to its right is black.
        slime.imageSet = 1;
        slime.showMarker = false;
        slime.loopCount = 6;
        GameCanvas.showGauge = true;
        Image screen = Image.createImage(100, 200);
        slime.drawFighting(screen.getGraphics(), 0, 0);
        assertEquals(Game.colour(slime.fightImage2), Game.pixel(screen, 31, 124));
        assertEquals(0, Game.pixel(screen, 45, 110));
        assertEquals(Game.colour(GameCanvas.gaugeImage), Game.pixel(screen, 40, 110));
        assertEquals(48, slime.getFightWidth());
        assertEquals(40, slime.getFightHeight());
        // Without battle images, the fight size falls back to 16 by 18 instead of the fight
        // image's 48 by 40.
        EnemySprite walkOnly = new EnemySprite(40, 1, false);
        assertEquals(16, walkOnly.getFightWidth());
        assertEquals(18, walkOnly.getFightHeight());
    }

    @Test
    public void statusIconsShowForTheActingMember()
    {
        Image heart = GameCanvas.heartImage;
        // The heart image is swapped for the test sheet so that each icon's colour shows which
        // sheet cell it came from. It is restored in finally because the field is static.
        GameCanvas.heartImage = MapTest.sheet();
        GameCanvas.bossFlag = true;
        GameCanvas.activeSlotOrder[0] = 0;
        // For each combination of counts, icons gives the colour expected at each of the three
        // icon positions: x 174, 184 and 194 on row 150.
        int[][] counts = {{1, 0, 0}, {0, 0, 1}, {1, 1, 1}};
        int[][] icons = {{Game.GRASS, MapTest.cell(0, 0), Game.GRASS}, {Game.GRASS, MapTest.cell(1, 0), Game.GRASS},
            {MapTest.cell(0, 0), MapTest.cell(0, 0) + 1, MapTest.cell(1, 0)}};
        try
        {
            for(int i = 0; i < counts.length; i++)
            {
                GameCanvas.animFrames[0] = counts[i][0];
                GameCanvas.animDurations[0] = counts[i][1];
                GameCanvas.animLoops[0] = counts[i][2];
                GameCanvas.cursorIndex = 0;
                Image screen = Image.createImage(240, 200);
                Graphics g = screen.getGraphics();
                g.setColor(Game.GRASS);
                g.fillRect(0, 0, 240, 200);
                GameCanvas.party[0].drawFighting(g, 0, 0);
                for(int icon = 0; icon < 3; icon++)
                    assertEquals("case " + i + " icon " + icon, icons[i][icon], Game.pixel(screen, 174 + 10 * icon, 150));
                // Every draw leaves cursorIndex at 2, whatever the counts are.
                assertEquals(2, GameCanvas.cursorIndex);
            }
        }
        finally
        {
            GameCanvas.heartImage = heart;
            // The counts are zeroed again so that later tests see no icons.
            GameCanvas.animFrames[0] = GameCanvas.animDurations[0] = GameCanvas.animLoops[0] = 0;
        }
    }
}
