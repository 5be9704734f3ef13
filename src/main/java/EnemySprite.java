/*
 * Models one character from a per-kind byte record: the constructor reads its stats, hitbox and
 * sprite-sheet size in a fixed order and loads its walk and optional fight images, then places it
 * at the origin. Map code moves it with moveInBounds or moveOneStep, turns it with setDirection or
 * turnRelative, and hit-tests it with containsPoint. Each frame it is drawn either by drawWalking
 * on the map or by drawFighting in battle, as a party member when fightMode is set and as an enemy
 * otherwise. Attacks are timed by startAttack, which arms animThreshold, with animTimer counting
 * up until a draw call clears the attack. Much of the drawing reads and writes static GameCanvas
 * state, so call order against GameCanvas matters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class EnemySprite
{
    /**
     * Pixels subtracted from the battle shadow's y so a jumping fighter's shadow is drawn higher.
     */
    public int jumpOffset = 0;
    /**
     * Picks the enemy battle image: 0 draws fightImage1, any other value draws fightImage2.
     */
    public int imageSet = 0;
    public int startIndex;
    public byte facingDirection;
    public int kind;
    public byte direction;
    /**
     * Maps the four-step walk frame counter to sheet columns, so the columns play 0,1,0,2 and
     * column 0 is shown between the two stride poses.
     */
    public byte[] walkCycle = {0, 1, 0, 2};
    public int level;
    public int readIndex;
    public int markerTimer;
    /**
     * Starts at -1 so the first increment in a draw method yields frame 0.
     */
    public int frame = -1;
    public int animRow = 1;
    public int frameCount;
    public int loopCount;
    public int attackDelay;
    public int moveSpeed;
    public int attackPower;
    public int defense;
    public int maxHealth;
    public int experience;
    public int gold;
    public int frameWidth;
    public int frameHeight;
    public int stateFlag;
    public int stateKind;
    public int moveStep;
    public int offsetX;
    public int offsetY;
    public int lootCount;
    public int shieldValue;
    public int posX;
    public int posY;
    public int hitboxOffsetX;
    public int hitboxOffsetY;
    public int hitboxWidth;
    public int hitboxHeight;
    public int animTimer;
    public int idleTimer;
    public int lastX;
    public int lastY;
    /**
     * Shake offset added to battle x positions. It decays by one per drawFighting call and flips
     * sign on odd values; for example 5 is drawn as -5, 4, -3, 2, -1 and then rests at 0.
     */
    public int wobble;
    /**
     * animTimer value at which a mode-0 attack set by startAttack ends.
     */
    public int animThreshold;
    public boolean hidden;
    public boolean active;
    public boolean removed = false;
    public boolean targetable;
    public boolean attacking;
    public boolean frozen;
    public boolean fightMode = false;
    public boolean retreating = false;
    public boolean showMarker = false;
    public boolean paused;
    public int spawnMode;
    public int variant;
    public Image walkImage;
    public Image fightImage1;
    public Image fightImage2;
    public String name;

    // Each method only runs when its key matches the matching entry of IntegrityTable.keys
    public static int integrityKey8 = 54234;
    public static int integrityKey9 = 30346;
    public static int integrityKey10 = 40838;
    public static int integrityKey11 = 9397;
    public static int integrityKey12 = 54616;
    public static int integrityKey13 = 346;

    static {
        // These assignments run before the declarations below in textual order; because the
        // declarations have no initialisers, the values set here are kept.
        baseX = 175;
        enemyX = 30;
        enemyY = 115;
        baseY = 115;
    }

    /**
     * Shared battle anchors: baseX/baseY place a party member and enemyX/enemyY place an enemy,
     * both offset by the view coordinates passed to drawFighting.
     */
    public static int
        baseX,
        enemyX,
        enemyY,
        baseY;

    /**
     * Puts the character at the origin with zero bounded offset, facing direction 1, active and
     * targetable. It does not reset frame, timers or attack state.
     */
    public void resetState()
    {
        if(integrityKey10 != IntegrityTable.keys[10])
            return;
        offsetY = 0;
        offsetX = 0;
        posY = 0;
        posX = 0;
        direction = 1;
        targetable = true;
        active = true;
    }

    /**
     * Returns the next value of this kind's record and advances readIndex, so each call consumes
     * exactly one entry. On a key mismatch it returns 0 and readIndex stays unchanged.
     */
    public int readNextByte()
    {
        if(integrityKey12 != IntegrityTable.keys[12])
            return 0;
        return GameCanvas.spriteRecords[kind][readIndex++];
    }

    /**
     * kindIndex selects the row in every GameCanvas per-kind table (names, records, image names).
     * Fight images load only when loadFightImages is true, and the enemy branch of drawFighting
     * needs fightImage1 and fightImage2.
     */
    public EnemySprite(int kindIndex, int levelValue, boolean loadFightImages)
    {
        kind = kindIndex;
        name = GameCanvas.spriteNames[kind];
        readIndex = 0;
        level = levelValue;
        // the first value of the record is skipped
        readNextByte();
        // The reads below must stay in this order because each one consumes the next record entry.
        // Moving or inserting one shifts every later field.
        frameCount = readNextByte();
        attackDelay = readNextByte();
        moveSpeed = readNextByte();
        attackPower = readNextByte();
        defense = readNextByte();
        maxHealth = readNextByte();
        experience = readNextByte();
        gold = readNextByte();
        frameWidth = readNextByte();
        frameHeight = readNextByte();
        stateFlag = readNextByte();
        stateKind = readNextByte();
        moveStep = readNextByte();
        hitboxOffsetX = readNextByte();
        hitboxOffsetY = readNextByte();
        hitboxWidth = readNextByte();
        hitboxHeight = readNextByte();
        // Image paths are built from the kind's image name, with a "/fight1" or "/fight2" prefix
        // for the battle images.
        walkPath = (new StringBuffer()).append("/").append(GameCanvas.imageNames[kind]).toString();
        fight1Path = (new StringBuffer()).append("/fight1").append(GameCanvas.imageNames[kind]).toString();
        fight2Path = (new StringBuffer()).append("/fight2").append(GameCanvas.imageNames[kind]).toString();
        // The walk image is skipped when GameCanvas.animTick is -1. drawWalking then draws only
        // the shadow and bubble and leaves out the sprite.
        if(GameCanvas.animTick != -1)
            walkImage = GameCanvas.loadImage(walkPath);
        if(loadFightImages)
        {
            fightImage1 = GameCanvas.loadImage(fight1Path);
            fightImage2 = GameCanvas.loadImage(fight2Path);
        }
        resetState();
    }

    /**
     * Draws the character on the map at its position plus the view offset. A return leaves
     * lastX/lastY untouched, while breaking out of the drawing block still updates them.
     */
    public void drawWalking(Graphics graphics, int viewX, int viewY)
    {
        if(integrityKey9 != IntegrityTable.keys[9])
            return;
        if(removed)
            return;
        // Wraps the timer so it cannot grow without bound.
        if(animTimer > 9999)
            animTimer = 0;
        if(lastX != posX || lastY != posY)
            animTimer += GameCanvas.frameStep;
        // Top-left of the ground shadow, which sits at the hitbox rather than the image origin.
        int shadowX = posX + viewX + hitboxOffsetX;
        int shadowY = posY + viewY + hitboxOffsetY;
drawing:
        {
            if((GameCanvas.activeFlags[0] || GameCanvas.activeFlags[1] || GameCanvas.activeFlags[2]) && (kind == 1 || kind == 2) && fightMode)
                return;
            if(retreating && !GameCanvas.activeFlags[0])
                return;
            graphics.setColor(0);
            // Kinds 18 to 28 get a filled ellipse two pixels below the hitbox top, two pixels
            // shorter than the hitbox.
            if(kind >= 18 && kind <= 28)
                graphics.fillArc(shadowX, shadowY + 2, hitboxWidth, hitboxHeight - 2, 0, 360);
            int bobOffset = 0;
            // Gives a one-pixel bob that toggles with animTimer parity, only in GameCanvas state
            // 18 for this stateFlag/stateKind pair.
            if(active && stateFlag == 4 && stateKind == 1 && (GameCanvas.currentState == 18))
                bobOffset = animTimer % 2;
            // While an attack's timer is still below its threshold the sprite is not drawn.
            // Otherwise endAttack runs on every draw, which also clears GameCanvas.hasSound and
            // actingSlot, even when no attack was active.
            if(animTimer < animThreshold && attacking)
                break drawing;
            endAttack();
            int transform = Sprite.TRANS_NONE;
            // Direction codes match moveOneStep: 1 up uses row 0, 3 down row 1, 4 left row 2, and
            // 2 right uses row 3, drawn by mirroring the left-facing frames.
            switch(direction)
            {
            case 1:
                animRow = 0;
                break;

            case 2:
                animRow = 3;
                transform = Sprite.TRANS_MIRROR;
                break;

            case 3:
                animRow = 1;
                break;

            case 4:
                animRow = 2;
                break;
            }
            // The speech bubble sheet is seven equal columns and currentDelay picks column
            // currentDelay-1. With currentDelay 3 the source x is 2 * (width / 7). It is drawn 19
            // px above the sprite.
            if(GameCanvas.currentState == 8 && kind == GameCanvas.speakerKind && GameCanvas.currentDelay > 0 && !GameCanvas.activeFlags[0] && !GameCanvas.activeFlags[1] && !GameCanvas.activeFlags[2])
                AlphaFill.drawRegion(graphics, GameCanvas.bubbleImage, (GameCanvas.currentDelay - 1) * (GameCanvas.bubbleImage.getWidth() / 7), 0, GameCanvas.bubbleImage.getWidth() / 7, GameCanvas.bubbleImage.getHeight(), 0, (posX + viewX) - 1 + 4, (posY + viewY) - bobOffset - 19);
            boolean animate = false;
            boolean slowCycle = false;
            // animate decides whether walk frames advance. The listed kinds use slowCycle, which
            // always advances and holds each of two columns for two frames.
            if(GameCanvas.collided && fightMode)
                animate = true;
            if(GameCanvas.flagDialog && kind == GameCanvas.currentIndex)
                animate = true;
            if(GameCanvas.flagDialog && GameCanvas.currentIndex == 0 && (kind == 1 || kind == 2) && fightMode)
                animate = true;
            if(GameCanvas.activeFlags[1] && kind == 0)
                animate = true;
            if(kind == 13 || kind == 18 || kind == 19 || kind == 20 || kind == 64 || kind == 11 || kind == 68 || kind == 130)
            {
                slowCycle = true;
                animate = true;
            }
            if((GameCanvas.activeFlags[0] || GameCanvas.activeFlags[1] || GameCanvas.activeFlags[2]) && (kind == 1 || kind == 2) && fightMode)
                return;
            if(retreating && !GameCanvas.activeFlags[0])
                return;
            // frame runs 0 to 3, then is forced to 0 (column 0) when the character should stand
            // still.
            frame++;
            if(frame == 4)
                frame = 0;
            if((stateKind == 1 || !animate) && !slowCycle)
                frame = 0;
            if(walkImage == null)
                break drawing;
            // In this mode kind 0 uses a different sheet layout: all four columns in sequence,
            // with rows up = 1, down = 0 and sides = 2.
            if(GameCanvas.activeFlags[1] && kind == 0)
            {
                int sourceY = 0;
                if(animRow == 0)
                    sourceY = frameHeight;
                else
                if(animRow == 1)
                    sourceY = 0;
                else
                    sourceY = frameHeight * 2;
                AlphaFill.drawRegion(graphics, walkImage, frame * frameWidth, sourceY, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
                return;
            }
            if(slowCycle)
            {
                // frame / 2 turns frames 0,1,2,3 into columns 0,0,1,1 of the first row.
                AlphaFill.drawRegion(graphics, walkImage, (frame / 2) * frameWidth, 0, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
                return;
            }
            // The sheet layout depends on stateFlag. With 4, down is row 0, up row 1 and sides row
            // 2. With 2, sides are row 1 and up/down row 0. Any other value uses row 0 for
            // everything.
            if(animRow == 0)
            {
                if(stateFlag == 4)
                    AlphaFill.drawRegion(graphics, walkImage, walkCycle[frame] * frameWidth, frameHeight, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
                else
                    AlphaFill.drawRegion(graphics, walkImage, walkCycle[frame] * frameWidth, 0, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
            }
            if(animRow == 1)
                AlphaFill.drawRegion(graphics, walkImage, walkCycle[frame] * frameWidth, 0, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
            if(animRow == 2 || animRow == 3)
                if(stateFlag == 4)
                    AlphaFill.drawRegion(graphics, walkImage, walkCycle[frame] * frameWidth, frameHeight * 2, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
                else
                if(stateFlag == 2)
                    AlphaFill.drawRegion(graphics, walkImage, walkCycle[frame] * frameWidth, frameHeight, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
                else
                    AlphaFill.drawRegion(graphics, walkImage, walkCycle[frame] * frameWidth, 0, frameWidth, frameHeight, transform, posX + viewX, posY + viewY - bobOffset);
            // A coin icon is drawn 13 px below the sprite's top for these kinds only.
            if(GameCanvas.coinImage != null && (kind == 1 || kind == 2 || kind == 37 || kind == 38 || kind == 31))
                graphics.drawImage(GameCanvas.coinImage, posX + viewX, posY + viewY - bobOffset + 13, Graphics.TOP | Graphics.LEFT);
            int markState = 0;
            // Each listed kind reads its own named label. Value 1 draws the left half of
            // questImage and 2 the right half, 20 px above the sprite. Any other value, including
            // 0 for unlisted kinds, draws nothing.
            if(kind == 73)
                markState = GameCanvas.lookupLabelValue("ms1");
            else
            if(kind == 75)
                markState = GameCanvas.lookupLabelValue("ms2");
            else
            if(kind == 76)
                markState = GameCanvas.lookupLabelValue("ms3");
            else
            if(kind == 77)
                markState = GameCanvas.lookupLabelValue("ms4");
            else
            if(kind == 81)
                markState = GameCanvas.lookupLabelValue("ms5");
            else
            if(kind == 82)
                markState = GameCanvas.lookupLabelValue("ms6");
            else
            if(kind == 85)
                markState = GameCanvas.lookupLabelValue("ms7");
            else
            if(kind == 86)
                markState = GameCanvas.lookupLabelValue("ms8");
            else
            if(kind == 87)
                markState = GameCanvas.lookupLabelValue("ms9");
            switch(markState)
            {
            case 1:
                AlphaFill.drawRegion(graphics, GameCanvas.questImage, 0, 0, GameCanvas.questImage.getWidth() / 2, GameCanvas.questImage.getHeight(), 0, (posX + viewX) - 1, (posY + viewY) - bobOffset - 20);
                break;

            case 2:
                AlphaFill.drawRegion(graphics, GameCanvas.questImage, GameCanvas.questImage.getWidth() / 2, 0, GameCanvas.questImage.getWidth() / 2, GameCanvas.questImage.getHeight(), 0, (posX + viewX) - 1, (posY + viewY) - bobOffset - 20);
                break;
            }
        }
        lastX = viewX;
        lastY = viewY;
    }

    /**
     * Returns the first fight image's width, or frameWidth if none was loaded. Returns 0 on a key
     * mismatch.
     */
    public int getFightWidth()
    {
        if(integrityKey8 != IntegrityTable.keys[8])
            return 0;
        if(fightImage1 != null)
            return fightImage1.getWidth();
        else
            return frameWidth;
    }

    /**
     * Same as getFightWidth but for height, falling back to frameHeight.
     */
    public int getFightHeight()
    {
        if(integrityKey13 != IntegrityTable.keys[13])
            return 0;
        if(fightImage1 != null)
            return fightImage1.getHeight();
        else
            return frameHeight;
    }

    /**
     * Draws the battle view. Timers advance once per call, and wobble is applied to x and then
     * decayed at the end.
     */
    public void drawFighting(Graphics graphics, int viewX, int viewY)
    {
        if(integrityKey9 != IntegrityTable.keys[9])
            return;
        // Only a positive odd wobble can reach this test because the end of the method leaves it
        // non-negative, so the offset alternates sign as it decays.
        if(wobble % 2 == 1)
            wobble = -wobble;
        if(animTimer > 10000)
            animTimer = 0;
        animTimer += GameCanvas.frameStep;
        if(idleTimer > 1000)
            idleTimer = 0;
        idleTimer++;
        graphics.setColor(0);
        // Fixed anchor used for party slot 1's pose, taken from GameCanvas slot 1 rather than from
        // this character's wobble.
        int anchorX = baseX + GameCanvas.slotX[1];
        int anchorY = baseY + GameCanvas.slotY[1];
        if(fightMode)
        {
            // defaultPartyOrder maps a kind to its party slot 0, 1 or 2. Only slot 1 gets a
            // shadow, and only when not attacking.
            if(GameCanvas.defaultPartyOrder[kind] == 1 && !attacking)
                graphics.fillArc(baseX + viewX + wobble + hitboxOffsetX, baseY + viewY + hitboxOffsetY + 2 - jumpOffset, hitboxWidth, hitboxHeight - 2, 0, 360);
            // frame runs 0 to 7, so frame / 4 alternates between two idle images, each held for
            // four calls.
            frame++;
            if(frame == 8)
                frame = 0;
            // Checks run in priority order: the three special poses for the first active member,
            // then the acting slot's pose (slot 1 also draws a blinking arrow), then the two-image
            // idle loop.
            if(!attacking)
                if(GameCanvas.isTitleScreen && GameCanvas.defaultPartyOrder[GameCanvas.activeSlotOrder[0]] == 0 && GameCanvas.defaultPartyOrder[kind] == 0)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[0][2], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[0][2][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[0][2][1]));
                else
                if(GameCanvas.isTitleScreen && GameCanvas.defaultPartyOrder[GameCanvas.activeSlotOrder[0]] == 1 && GameCanvas.defaultPartyOrder[kind] == 1)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[1][2], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[1][2][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[1][2][1]));
                else
                if(GameCanvas.isTitleScreen && GameCanvas.defaultPartyOrder[GameCanvas.activeSlotOrder[0]] == 2 && GameCanvas.defaultPartyOrder[kind] == 2)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[2][2], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[2][2][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[2][2][1]));
                else
                if(GameCanvas.actingSlot == 2 && GameCanvas.defaultPartyOrder[kind] == 2)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[2][0], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[2][0][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[2][0][1]));
                else
                if(GameCanvas.actingSlot == 1 && GameCanvas.defaultPartyOrder[kind] == 1)
                {
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[1][2], anchorX + GameCanvas.partyFrameOffsets[1][2][0], anchorY + GameCanvas.partyFrameOffsets[1][2][1]);
                    if(GameCanvas.blinkTimer % 2 == 1)
                        GameCanvas.drawImage(graphics, GameCanvas.arrowImages[0], (baseX + viewX) + wobble, baseY + viewY);
                    else
                        GameCanvas.drawImage(graphics, GameCanvas.arrowImages[1], (baseX + viewX) + wobble, baseY + viewY);
                } else
                if(GameCanvas.actingSlot == 0 && GameCanvas.defaultPartyOrder[kind] == 0)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[0][0], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[0][0][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[0][0][1]));
                else
                {
                    // The idle loop indexes partyFrames by kind rather than by party slot.
                    graphics.drawImage(GameCanvas.partyFrames[kind][frame / 4], baseX + viewX + wobble + GameCanvas.partyFrameOffsets[kind][frame / 4][0], baseY + viewY + GameCanvas.partyFrameOffsets[kind][frame / 4][1], Graphics.TOP | Graphics.LEFT);
                    // Status icons rise above the first active member: y is 25 px below the base
                    // minus cursorIndex, and cursorIndex grows by 2 per draw until it reaches 15.
                    if(GameCanvas.bossFlag && GameCanvas.activeSlotOrder[0] >= 0 && kind == GameCanvas.activeSlotOrder[0] && GameCanvas.cursorIndex < 15)
                    {
                        // Counts active effects to place 10-pixel icons from heartImage. A single
                        // icon sits at the middle slot (+8 px); otherwise they go at -2, +8 and
                        // +18. For example, frames and loops only go at -2 and +18.
                        int iconCount = 0;
                        if(GameCanvas.animFrames[GameCanvas.activeSlotOrder[0]] > 0)
                            iconCount++;
                        if(GameCanvas.animDurations[GameCanvas.activeSlotOrder[0]] > 0)
                            iconCount++;
                        if(GameCanvas.animLoops[GameCanvas.activeSlotOrder[0]] > 0)
                            iconCount++;
                        if(GameCanvas.animFrames[GameCanvas.activeSlotOrder[0]] > 0)
                            if(iconCount == 1)
                                AlphaFill.drawRegion(graphics, GameCanvas.heartImage, 0, 0, 10, 13, 0, (((baseX + viewX) + wobble) - 2 + 10), ((baseY + viewY + 25) - GameCanvas.cursorIndex));
                            else
                                AlphaFill.drawRegion(graphics, GameCanvas.heartImage, 0, 0, 10, 13, 0, (((baseX + viewX) + wobble) - 2), ((baseY + viewY + 25) - GameCanvas.cursorIndex));
                        if(GameCanvas.animDurations[GameCanvas.activeSlotOrder[0]] > 0)
                            AlphaFill.drawRegion(graphics, GameCanvas.heartImage, 10, 0, 10, 13, 0, (((baseX + viewX) + wobble) - 2 + 10), ((baseY + viewY + 25) - GameCanvas.cursorIndex));
                        if(GameCanvas.animLoops[GameCanvas.activeSlotOrder[0]] > 0)
                            if(iconCount == 1)
                                AlphaFill.drawRegion(graphics, GameCanvas.heartImage, 20, 0, 10, 13, 0, (((baseX + viewX) + wobble) - 2 + 10), ((baseY + viewY + 25) - GameCanvas.cursorIndex));
                            else
                                AlphaFill.drawRegion(graphics, GameCanvas.heartImage, 20, 0, 10, 13, 0, (((baseX + viewX) + wobble) - 2 + 20), ((baseY + viewY + 25) - GameCanvas.cursorIndex));
                        GameCanvas.cursorIndex += 2;
                    }
                }
            // Attack pose while the timer is below the threshold, with a full-screen white flash
            // on odd blink ticks in battleMode.
            if(animTimer < animThreshold && attacking)
            {
                if(GameCanvas.battleMode && GameCanvas.blinkTimer % 2 == 1)
                {
                    graphics.setColor(GameCanvas.colorWhite);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                if(GameCanvas.defaultPartyOrder[kind] == 0)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[0][2], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[0][2][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[0][2][1]));
                else
                if(GameCanvas.defaultPartyOrder[kind] == 1)
                {
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[1][2], anchorX + GameCanvas.partyFrameOffsets[1][2][0], anchorY + GameCanvas.partyFrameOffsets[1][2][1]);
                    GameCanvas.drawImage(graphics, GameCanvas.arrowImages[1], (baseX + viewX) + wobble, baseY + viewY);
                } else
                if(GameCanvas.defaultPartyOrder[kind] == 2 && GameCanvas.partyFrames[2][2] != null)
                    GameCanvas.drawImage(graphics, GameCanvas.partyFrames[2][2], ((baseX + viewX) + wobble) + GameCanvas.partyFrameOffsets[2][2][0], ((baseY + viewY) + GameCanvas.partyFrameOffsets[2][2][1]));
            }
            // markerTimer wraps at 1000. The y bob 2 * (markerTimer / 2 % 3) cycles 0,0,2,2,4,4,
            // and the marker is centred in a 36-pixel-wide column.
            if(showMarker)
            {
                markerTimer++;
                if(markerTimer > 1000)
                    markerTimer = 0;
                if(!GameCanvas.isMenuScreen && !GameCanvas.isGameScreen && !GameCanvas.healMode && !GameCanvas.isOverScreen && !GameCanvas.buffMode)
                    GameCanvas.drawImage(graphics, GameCanvas.markerImage, baseX + viewX + wobble + (36 - GameCanvas.markerImage.getWidth()) / 2, ((baseY + viewY) - GameCanvas.markerImage.getHeight() + GameCanvas.partyFrameOffsets[kind][frame / 4][1] - 4) + 2 * (markerTimer / 2 % 3));
            }
        } else
        {
            if(GameCanvas.showGauge)
            {
                graphics.drawImage(GameCanvas.gaugeImage, enemyX + viewX + 4, enemyY + viewY - 6, Graphics.TOP | Graphics.LEFT);
                // The gauge is 18 px. barGap is the filled share; for example attackDelay 6 and
                // loopCount 18 give 6, so a dark 12-px bar covers the rest. loopCount must be
                // non-zero here.
                int barGap = (attackDelay * 18) / loopCount;
                graphics.fillRect(enemyX + viewX + 5 + barGap, enemyY + viewY - 5, 18 - barGap, 2);
            }
            // The shadow ellipse is three pixels wider than the current image and sits at its
            // bottom. fightImage2 is shifted down by the height difference so both images share
            // one baseline.
            graphics.fillArc(((enemyX + viewX) + wobble) - 2, ((enemyY + viewY) + (imageSet == 0 ? fightImage1.getHeight() : fightImage2.getHeight()) - 1) - jumpOffset + (imageSet == 0 ? 0 : fightImage1.getHeight() - fightImage2.getHeight()), imageSet == 0 ? fightImage1.getWidth() + 3 : fightImage2.getWidth() + 3, 7, 0, 360);
            if(!hidden)
            {
                // bobPhase flips between 0 and 1 every six calls, lifting the enemy one pixel.
                int bobPhase = (idleTimer / 6) % 2;
                int bobScale = Math.abs(GameCanvas.random.nextInt() % 1) + 1;
                // When isOverScreen holds and this is the kind in the first enemy slot,
                // fightImage2 is drawn unshifted and without bobbing.
                if(GameCanvas.isOverScreen && GameCanvas.allSlots[GameCanvas.enemySlots[0]].kind == kind)
                    AlphaFill.drawRegion(graphics, fightImage2, 0, 0, fightImage2.getWidth(), fightImage2.getHeight(), 0, enemyX + viewX + wobble, enemyY + viewY);
                else
                    AlphaFill.drawRegion(graphics, imageSet == 0 ? fightImage1 : fightImage2, 0, 0, imageSet == 0 ? fightImage1.getWidth() : fightImage2.getWidth(), imageSet == 0 ? fightImage1.getHeight() : fightImage2.getHeight(), 0, enemyX + viewX + wobble, (enemyY + viewY - bobPhase * bobScale) + (imageSet == 0 ? 0 : fightImage1.getHeight() - fightImage2.getHeight()));
            }
            if(showMarker)
            {
                markerTimer++;
                if(markerTimer > 1000)
                    markerTimer = 0;
                // Enemy marker bobs two pixels on alternate calls and is centred over
                // fightImage1's width.
                GameCanvas.drawImage(graphics, GameCanvas.markerImage, enemyX + viewX + (fightImage1.getWidth() - GameCanvas.markerImage.getWidth()) / 2, ((enemyY + viewY) - GameCanvas.markerImage.getHeight() - 2) + 2 * (markerTimer % 2));
            }
        }
        // Leaves wobble non-negative and one smaller, so the shake ends at 0.
        if(Math.abs(wobble) > 0)
        {
            wobble = Math.abs(wobble);
            wobble--;
        }
    }

    /**
     * Inclusive hitbox test in map coordinates. With posX 10, offset 4 and width 8, x from 14
     * through 22 hits. An untargetable character never hits.
     */
    public boolean containsPoint(int x, int y)
    {
        if(integrityKey11 != IntegrityTable.keys[11])
            return false;
        if(targetable)
        {
            if(x < posX + hitboxOffsetX)
                return false;
            if(y < posY + hitboxOffsetY)
                return false;
            if(x > posX + hitboxOffsetX + hitboxWidth)
                return false;
            if(y > posY + hitboxOffsetY + hitboxHeight)
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    /**
     * Starts a shake only when none is running, because wobble is 0 between shakes, so a knockback
     * during a shake is ignored.
     */
    public void applyKnockback(int amount)
    {
        if(integrityKey10 != IntegrityTable.keys[10])
            return;
        if(wobble <= 0)
            wobble = amount;
    }

    /**
     * Moves moveStep pixels: 1 up, 2 right, 3 down, 4 left. Other codes leave the position as it
     * is, but animTimer still advances.
     */
    public void moveOneStep(int dir)
    {
        if(integrityKey13 != IntegrityTable.keys[13])
            return;
        animTimer++;
        switch(dir)
        {
        case 1:
            posY -= moveStep;
            break;

        case 2:
            posX += moveStep;
            break;

        case 3:
            posY += moveStep;
            break;

        case 4:
            posX -= moveStep;
            break;
        }
    }

    /**
     * offsetX/offsetY track displacement since resetState. Each limit is checked before stepping,
     * so the offset can pass it by less than one step; for example offsetX 9, maxX 10 and moveStep
     * 4 give 13.
     */
    public void moveInBounds(int dir, int minX, int minY, int maxX, int maxY)
    {
        if(integrityKey10 != IntegrityTable.keys[10])
            return;
        switch(dir)
        {
        case 1:
            if(offsetY > minY)
            {
                offsetY -= moveStep;
                moveOneStep(dir);
            }
            break;

        case 2:
            if(offsetX < maxX)
            {
                offsetX += moveStep;
                moveOneStep(dir);
            }
            break;

        case 3:
            if(offsetY < maxY)
            {
                offsetY += moveStep;
                moveOneStep(dir);
            }
            break;

        case 4:
            if(offsetX > minX)
            {
                offsetX -= moveStep;
                moveOneStep(dir);
            }
            break;
        }
    }

    /**
     * Faces the opposite way from dir: 1 and 3 swap, and 2 and 4 swap.
     */
    public void turnRelative(int dir)
    {
        if(integrityKey11 != IntegrityTable.keys[11])
            return;
        switch(dir)
        {
        case 1:
            setDirection(3);
            break;

        case 2:
            setDirection(4);
            break;

        case 3:
            setDirection(1);
            break;

        case 4:
            setDirection(2);
            break;
        }
    }

    /**
     * Sets direction and stores the opposite code in facingDirection. Codes outside 1 to 4 change
     * nothing.
     */
    public void setDirection(int dir)
    {
        if(integrityKey13 != IntegrityTable.keys[13])
            return;
        switch(dir)
        {
        case 1:
            direction = 1;
            facingDirection = 3;
            break;

        case 2:
            direction = 2;
            facingDirection = 4;
            break;

        case 3:
            direction = 3;
            facingDirection = 1;
            break;

        case 4:
            direction = 4;
            facingDirection = 2;
            break;
        }
    }

    /**
     * Besides clearing this sprite's attack, it resets two shared GameCanvas fields, which affects
     * any other sprite relying on them.
     */
    public void endAttack()
    {
        if(integrityKey9 != IntegrityTable.keys[9])
            return;
        attacking = false;
        GameCanvas.hasSound = false;
        GameCanvas.actingSlot = -1;
    }

    /**
     * Only mode 0 arms the threshold and restarts the timer. Any other mode marks attacking but
     * keeps the previous threshold and timer, which may end the attack at once.
     */
    public void startAttack(int mode, int duration)
    {
        if(integrityKey11 != IntegrityTable.keys[11])
            return;
        switch(mode)
        {
        case 0:
            animThreshold = duration;
            animTimer = 0;
            break;
        }
        attacking = true;
    }

    /**
     * Resource paths built by the constructor.
     */
    public String walkPath;
    public String fight1Path;
    public String fight2Path;
    public String extraPath;
    public String altPath;
}
