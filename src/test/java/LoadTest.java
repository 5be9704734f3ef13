/*
 * Tests of sprite loading. One test checks a sprite's values and name against its line in
 * sprites.txt, and its walk sheet size. Another checks that battle images load only when asked
 * for, and the last that a kind whose image file is missing loads nothing and draws nothing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoadTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
    }

    @Test
    public void eachKindLoadsItsRecordNameAndWalkSheet() throws Exception
    {
        String[] kinds = {"0", "40"};
        for(int k = 0; k < kinds.length; k++)
        {
            String[] record = Game.record(kinds[k]);
            EnemySprite sprite = new EnemySprite(Integer.parseInt(kinds[k]), 1, false);
            // The order of the fields matches the record's columns from index 3 on, which are
            // record values 1 to 17.
            int[] stats = {sprite.frameCount, sprite.attackDelay, sprite.moveSpeed, sprite.attackPower, sprite.defense,
                sprite.maxHealth, sprite.experience, sprite.gold, sprite.frameWidth, sprite.frameHeight, sprite.stateFlag,
                sprite.stateKind, sprite.moveStep, sprite.hitboxOffsetX, sprite.hitboxOffsetY, sprite.hitboxWidth, sprite.hitboxHeight};
            for(int i = 0; i < stats.length; i++)
                assertEquals("kind " + kinds[k] + " value " + i, Integer.parseInt(record[i + 3]), stats[i]);
            assertEquals(record[1], sprite.name);
            // The walk sheet is three frames wide and three frames tall.
            assertEquals(3 * sprite.frameWidth, sprite.walkImage.getWidth());
            assertEquals(3 * sprite.frameHeight, sprite.walkImage.getHeight());
            assertEquals(1, sprite.direction);
            assertTrue(sprite.targetable);
        }
    }

    @Test
    public void battleImagesLoadOnlyWhenAsked()
    {
        // Passing true loads two different battle images, while false leaves both null.
        EnemySprite withFights = new EnemySprite(40, 1, true);
        assertNotNull(withFights.fightImage1);
        assertNotNull(withFights.fightImage2);
        assertNotSame(withFights.fightImage1, withFights.fightImage2);
        EnemySprite walkOnly = new EnemySprite(40, 1, false);
        assertNull(walkOnly.fightImage1);
        assertNull(walkOnly.fightImage2);
    }

    @Test
    public void aKindWithoutItsImageFileLoadsAndDrawsNothing()
    {
        String image = GameCanvas.imageNames[41];
        // kind 41's image name is swapped for a missing file and restored in finally, because
        // imageNames is shared by every test.
        GameCanvas.imageNames[41] = "missing.png";
        try
        {
            EnemySprite sprite = new EnemySprite(41, 1, true);
            assertNull(sprite.walkImage);
            assertNull(sprite.fightImage1);
            Image screen = Image.createImage(40, 40);
            // A new mutable MIDP Image starts all white, so an all-white result means nothing was
            // drawn.
            sprite.drawWalking(screen.getGraphics(), 10, 10);
            for(int y = 0; y < 40; y++)
                for(int x = 0; x < 40; x++)
                    assertEquals(0xFFFFFF, Game.pixel(screen, x, y));
        }
        finally
        {
            GameCanvas.imageNames[41] = image;
        }
    }
}
