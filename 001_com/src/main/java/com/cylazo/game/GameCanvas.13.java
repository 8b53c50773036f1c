package com.cylazo.game;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int cameraX;
    public static int cameraY;
    public static int keyHoldTicks;
    public static int actionTimer;
    public static int cameraX2;
    public static int cameraY2;
    static boolean pauseRequested;
    /**
     * drawMap2 uses this as the previous frame's start tile column.
     */
    private static int keyCode;
    public static int parseIndex;
    private static int prevTileStartY;
    private static int endTileX;
    private static int endTileY;
    public static boolean running;
    public static Image[] images;
    static String cheatOptionA = "开启女主角";
    static String cheatOptionB = "无限怒气";
    static String bannerText = "防御加倍";
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;
    public static final int lineHeight;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    public static int bufferWidth;
    public static int bufferHeight;
    private static ObjectList currentScript2;
    private static Hashtable cache;
    public boolean busy;
    public int cursorX;
    public int cursorY;
    int anchorX;
    int anchorY;
    int lastBaseX;
    int lastBaseY;
    byte animFrame;
    public Actor hero;
    public byte phase;
    public Actor popupActor;
    public int moveStep;
    public int attackPhase;
    public byte phase2;
    /**
     * Card held after the first tap in handleCardTap; 0 means none.
     */
    public int pauseFlag;
    boolean showArrowTop;
    boolean downPressed;
    boolean canContinue;
    boolean showArrowRight;
    boolean skillActive4;
    boolean skillActive5;
    boolean downLeftPressed;
    boolean downRightPressed;
    public boolean dialogOpen2;
    public byte holdTicks;
    public boolean jumpHeld;
    public byte actorMode;
    public int originX;
    public int originY;
    public byte[][] tileMap;
    public Image[] hudImages;
    public int tileWidth2;
    public int tileHeight2;
    public int pageIndex;
    public ObjectList activeList;
    public ObjectList menu;
    public int selectedIndex = -1;
    public Image cursorImage = null;
    boolean touchActive;
    public int itemsPerPage;
    public ObjectList actorList;
    public byte attackDir;
    /**
     * -1 repeats the shake without end, a positive value counts cycles down, and 0 means no shake.
     */
    public byte jumpCount;
    /**
     * Height in pixels of each letterbox bar.
     */
    public short energy;
    /**
     * 1 and 2 open the bars to a quarter of the screen height; higher values open them to half.
     */
    public byte letterboxState;
    public int menuSelection2;
    boolean battleStarted;
    boolean autoMode;
    RecordCounter menuPanel;
    RecordCounter animE;
    RecordCounter animF;
    RecordCounter bonusB;
    public int screenState;
    Thread gameThread;
    Image frame3Image;

    // Shakes the view by offsetting the graphics origin for a number of frames.
    private void drawUnits(Graphics graphics) {
        if (jumpCount != 0) {
            byte[] offsets = new byte[]{-4, 4, -2, 2, -1, 1};
            byte offsetY;
            byte offsetX;
            switch (attackDir) {
                case -1:
                case 0:
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 1:
                    offsetX = offsets[holdTicks];
                    offsetY = 0;
                    break;
                case 2:
                    offsets = new byte[]{-4, 4, -2, 2, -1, 1};
                    offsetY = offsets[holdTicks];
                    offsetX = 0;
                    break;
                case 3:
                    offsets = new byte[]{1, -1, -1, 0, 0, 0};
                    offsetX = offsets[holdTicks];
                    offsetY = offsets[holdTicks];
                    break;
                // Cases 4 and 5 move originX or originY instead of translating, and their
                // two-entry arrays make holdTicks wrap after two frames.
                case 4:
                    offsets = new byte[]{1, -1};
                    originX = offsets[holdTicks];
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 5:
                    offsets = new byte[]{1, 0};
                    // No break: after setting originY this falls into default, so no translation
                    // is applied for this direction.
                    originY = offsets[holdTicks];
                default:
                    offsetY = 0;
                    offsetX = 0;
                    break;
            }
            graphics.translate(offsetX, offsetY);
            // Post-increment, so the test sees the index just used and the cycle wraps after the
            // last entry. With six offsets, frames use indices 0 to 5; at 5 the test 5 > 4 holds
            // and holdTicks goes back to 0.
            if (holdTicks++ > offsets.length - 2) {
                holdTicks = 0;
                // A jumpCount of -1 repeats the shake without end. A positive count drops by one
                // per full cycle, and jumpHeld becomes true only when it reaches 0, which also
                // ends the shake.
                if (jumpCount == -1) {
                    jumpHeld = false;
                } else {
                    --jumpCount;
                    jumpHeld = false;
                    if (jumpCount == 0) {
                        jumpCount = 0;
                        jumpHeld = true;
                    }
                }
                graphics.translate(0, 0);
            }
        }
    }

    private boolean hasMoves() {
        // Passes the pointer and the 30-by-30 square at the bottom-right corner to rectsOverlap.
        return rectsOverlap(cursorX, cursorY, screenWidth - 30, screenHeight - 30, 30, 30);
    }

    private int[] getTileRect(int tileX, int tileY) {
        // Tile to pixel centre. Example: tileX 3 with tileWidth2 16 gives 48 + 8 = 56.
        return new int[]{(tileX << 4) + (tileWidth2 >> 1), (tileY << 4) + (tileHeight2 >> 1)};
    }

    private int findUnitIndex(String name) {
        int result = 0;
        // "-1" and "-2" pass through as indices. "玩家" gives 0 without searching. An unknown label
        // also gives -1.
        if (name.equals("-1")) {
            result = -1;
        } else if (name.equals("-2")) {
            result = -2;
        } else if (!name.equals("玩家")) {
            while (result < actorList.size()) {
                if (name.equals(getActor(result).label)) {
                    return result;
                }
                ++result;
            }
            result = -1;
        }
        return result;
    }

    private void activateSkill(int skill) {
        // All flags are cleared first, so only the chosen one stays set.
        resetSkillFlags();
        switch (skill) {
            case 0:
                showArrowTop = true;
                // Key codes 50, 56, 52 and 54 are the MIDP codes for keys 2, 8, 4 and 6.
                onKeyPressed(50);
                break;
            case 1:
                downPressed = true;
                onKeyPressed(56);
                break;
            case 2:
                canContinue = true;
                // Keys for skills 2 and 3 are sent only in screen state 6.
                if (screenState == 6) {
                    onKeyPressed(52);
                }
                break;
            case 3:
                showArrowRight = true;
                if (screenState == 6) {
                    onKeyPressed(54);
                }
                break;
            case 4:
                skillActive4 = true;
                break;
            case 5:
                skillActive5 = true;
                break;
            case 6:
                downLeftPressed = true;
                break;
            case 7:
                downRightPressed = true;
                break;
            default:
                break;
        }
    }

    private void drawLetterbox(Graphics graphics) {
        if (letterboxState > 0) {
            energy += actorMode;
            if (actorMode > 0) {
                // energy is the bar height and actorMode its change per frame. Opening stops past
                // a quarter of the screen for states 1 and 2, and past half otherwise. Example:
                // screenHeight 320 in state 1 stops above 80.
                final int limit = letterboxState <= 2 ? screenHeight >> 2 : screenHeight >> 1;
                if (energy > limit) {
                    letterboxState = 0;
                    actorMode = 0;
                    purgeDelayedSteps();
                    busy = false;
                }
            } else if (energy < actorMode) {
                letterboxState = 0;
                actorMode = 0;
                purgeDelayedSteps();
                busy = false;
            }
        }
        if (energy > 0) {
            // The current colour is saved and restored so later drawing keeps its colour.
            final int color = graphics.getColor();
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, energy);
            graphics.fillRect(0, GameCanvas.screenHeight - this.energy, GameCanvas.screenWidth, this.energy);
            graphics.setColor(color);
        }
    }

    private boolean isPointerOnLeftButton() {
        // Same test against the 30-by-30 square at the bottom-left corner.
        return rectsOverlap(cursorX, cursorY, 0, screenHeight - 30, 30, 30);
    }

    private boolean tryAttackNearby(final Actor actor) {
        boolean attacked = false;
        // The type is bits 8 to 15 of tileX. 770 and 771 both have type 3, and the states 770,
        // 1280 and 1536 passed to updateState have types 3, 5 and 6.
        final byte ownType = (byte)(actor.tileX >> 8 & 0xFF);
        for (int i = 0; i < actorList.size(); ++i) {
            final Actor other = getActor(i);
            if (actor != other && collides(other, actor) && isValidIndex(other.score)
                    && (byte)(other.tileX >> 8 & 0xFF) == 6 && ownType != 2 && ownType != 6 && ownType != 15
                    && actor.tileX != 771 && actor.tileX != 770) {
                updateState(actor, other, (short)770);
                attacked = true;
                // Returns on the first matching neighbour, so the hero check below is skipped.
                return attacked;
            }
        }
        final int dx = hero.posX - (actor.posX + actor.hitX);
        final int dy = hero.posY - (actor.posY + actor.height);
        // Both tests are evaluated because & does not short-circuit; neither has side effects.
        if ((Math.abs(dx) <= hero.prevY >> 1) & Math.abs(dy) <= hero.maxLives) {
            if (!hero.dirty && hero.tileX == 1) {
                final byte heroType = (byte)(hero.tileX >> 8 & 0xFF);
                final byte actorType = (byte)(actor.tileX >> 8 & 0xFF);
                if (heroType != 5 && actorType == 0) {
                    updateState(hero, actor, (short)1280);
                    updateState(actor, hero, (short)1536);
                    popupActor = actor;
                    moveStep = 0;
                    phase = 0;
                    attacked = true;
                }
            }
        }
        return attacked;
    }

    private static int[] screenToTile(final int x, final int y) {
        // Adds half a tile before dividing by 16, so it rounds to the nearest tile. Example: x 24
        // with tileWidth 16 gives (24 + 8) >> 4 = 2.
        return new int[] { x + (GameCanvas.tileWidth >> 1) >> 4, y + (GameCanvas.tileHeight >> 1) >> 4 };
    }

    private int getTileIndex(final int x, final int y) {
        // Points left of or above the map give -1.
        if (x < 0 || y < 0 || x > this.tileMap[0].length * this.tileWidth2 || y > this.tileMap.length * this.tileHeight2) {
            return -1;
        }
        // Row-major index with 16-pixel tiles. Example: x 40 and y 20 on a 30-column map give 2 +
        // 1 * 30 = 32.
        return (x >> 4) + (y >> 4) * this.tileMap[0].length;
    }

    private static ObjectList getNamedItem(final String name) {
        ObjectList list = null;
        try {
            // Entries are stored under the name in square brackets. The result is null when the
            // entry is absent or the lookup throws.
            list = (ObjectList)GameCanvas.cache.get("[" + name + "]");
        }
        catch (Exception ex) {
            logError(ex, "");
        }
        return list;
    }

    private static void initData() {
        GameCanvas.keyHoldTicks = 0;
        GameCanvas.cameraY = 0;
        GameCanvas.actionTimer = 0;
        GameCanvas.cameraX = 0;
        GameCanvas.pauseRequested = false;
    }

    /**
     * The first tap stores the card in pauseFlag. A second tap on the same card while actionTimer
     * is 0 moves it into actionTimer. When both hold different cards, the state is reset. A card
     * of 0 cannot be stored, since 0 marks the empty slot.
     */
    private void handleCardTap(final int card) {
        int mismatch = 1;
        if (pauseFlag == 0) {
            pauseFlag = card;
            phase2 = 0;
        } else if ((((actionTimer == 0) ? 1 : 0) & ((pauseFlag == card) ? 1 : 0)) != 0) {
            pauseFlag = 0;
            actionTimer = card;
        } else if ((((actionTimer != 0) ? 1 : 0) & ((pauseFlag != 0) ? 1 : 0) & ((pauseFlag == actionTimer) ? 0 : mismatch)) != 0) {
            resetState();
        }
    }

    private void drawMap2(final Graphics graphics) {
        // In states 17, 21, and 35 before battleStarted, only the first HUD image is drawn,
        // centred, with no map.
        if (screenState == 17 || (screenState == 35 && !battleStarted) || screenState == 21) {
            graphics.drawImage(hudImages[0], (screenWidth - hudImages[0].getWidth()) >> 1, (screenHeight - hudImages[0].getHeight()) >> 1, 0);
            return;
        }
        // Only the lower bound of the camera is enforced here.
        if (cameraX2 <= 0) {
            cameraX2 = 0;
        }
        if (cameraY2 <= 0) {
            cameraY2 = 0;
        }
        final int startX = cameraX2 >> 4;
        final int startY = cameraY2 >> 4;
        final int endX = cameraX2 + mapWidth >> 4;
        final int endY = cameraY2 + mapHeight >> 4;
        // keyCode holds the previous frame's start tile column and endTileX its end column; only
        // newly exposed columns are drawn into the buffer. Example: cameraX2 moving from 0 to 16
        // with mapWidth 240 moves endX from 15 to 16, so only column 16 is drawn.
        if (startX != keyCode || endX != endTileX) {
            if (endX > endTileX) {
                drawBounds(endTileX + 1, startY, endX, endY);
            } else if (startX < keyCode) {
                drawBounds(startX, startY, keyCode - 1, endY);
            }
            keyCode = startX;
            endTileX = endX;
        }
        // Same as for columns: prevTileStartY and endTileY hold the previous row range, and only
        // new rows are drawn.
        if (startY != prevTileStartY || endY != endTileY) {
            if (endY > endTileY) {
                drawBounds(startX, endTileY + 1, endX, endY);
            } else if (startY < prevTileStartY) {
                drawBounds(startX, startY, endX, prevTileStartY - 1);
            }
            prevTileStartY = startY;
            endTileY = endY;
        }
        // The map buffer wraps around, so the visible area may be split into up to four parts.
        final int offX = cameraX2 % GameCanvas.bufferWidth;
        final int offY = cameraY2 % GameCanvas.bufferHeight;
        final int wrapX = (cameraX2 + GameCanvas.mapWidth) % GameCanvas.bufferWidth;
        final int wrapY = (cameraY2 + GameCanvas.mapHeight) % GameCanvas.bufferHeight;
        // An axis does not wrap when its start offset is below its end offset. Example:
        // bufferWidth 256, cameraX2 200 and mapWidth 240 give offX 200 and wrapX 184, so 56 pixels
        // come from the buffer's right end and 184 from its start, drawn at screen x 56.
        final int noWrapX = (offX < wrapX) ? 1 : 0;
        final int noWrapY = (offY < wrapY) ? 1 : 0;
        if (noWrapX != 0 && noWrapY != 0) {
            drawMapRegion(graphics, offX, offY, GameCanvas.mapWidth, GameCanvas.mapHeight, 0, 0);
        } else if (noWrapY != 0) {
            final int splitW = GameCanvas.bufferWidth - offX;
            drawMapRegion(graphics, offX, offY, splitW, GameCanvas.mapHeight, 0, 0);
            drawMapRegion(graphics, 0, offY, wrapX, GameCanvas.mapHeight, splitW, 0);
        }
        else if (noWrapX != 0) {
            final int splitH = GameCanvas.bufferHeight - offY;
            drawMapRegion(graphics, offX, offY, GameCanvas.mapWidth, splitH, 0, 0);
            drawMapRegion(graphics, offX, 0, GameCanvas.mapWidth, wrapY, 0, splitH);
        }
        else {
            final int splitW = GameCanvas.bufferWidth - offX;
            final int splitH = GameCanvas.bufferHeight - offY;
            drawMapRegion(graphics, offX, offY, splitW, splitH, 0, 0);
            drawMapRegion(graphics, 0, offY, wrapX, splitH, splitW, 0);
            drawMapRegion(graphics, offX, 0, splitW, wrapY, 0, splitH);
            drawMapRegion(graphics, 0, 0, wrapX, wrapY, splitW, splitH);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private boolean applyTerrainEffect(final Actor actor) {
        final int tileHit = findTileHit(actor);
        // findTileHit packs the side bits in the high 16 bits and the tile index in the low 16; a
        // negative side leaves the actor untouched.
        final short side = (short)(tileHit >> 16);
        final short tile = (short)(tileHit & 0xFFFF);
        if (side >= 0) {
            // Tile index to pixel corner. Example: with 20 columns, tile 45 is column 5, row 2, so
            // x is 80 and y is 32.
            final int x = tile % tileMap[0].length << 4;
            final int y = tile / tileMap[0].length << 4;
            // A tile of -1 keeps posX and prevX. Otherwise the actor goes one pixel past the right
            // or bottom edge, or two pixels before the left or top edge.
            final int rightX = (tile == -1) ? actor.posX : (this.tileWidth2 + x + 1);
            final int leftX = (tile == -1) ? actor.posX : (x - 2);
            final int belowY = (tile == -1) ? actor.prevX : (this.tileHeight2 + y + 1);
            final int aboveY = (tile == -1) ? actor.prevX : (y - 2);
            final int mapPixelWidth = this.tileMap[0].length * this.tileWidth2;
            // Side values are bit sums. 16 and 32 push along x past the tile, 64 and 128 along y,
            // 1 and 2 place the actor prevY >> 1 inside the map's left or right edge, and 4 and 8
            // do so against the screen only for score 0. Combined values such as 80 (64 + 16)
            // apply both; values not listed, such as 17, change nothing.
            switch (side) {
                case 64: {
                    actor.height = 0;
                    actor.posY = belowY;
                    break;
                }
                case 128: {
                    actor.height = 0;
                    actor.posY = aboveY;
                    break;
                }
                case 16: {
                    actor.hitX = 0;
                    actor.posX = rightX;
                    break;
                }
                case 32: {
                    actor.hitX = 0;
                    actor.posX = leftX;
                    break;
                }
                case 2: {
                    actor.hitX = 0;
                    actor.posX = mapPixelWidth - 2 - (actor.prevY >> 1);
                    break;
                }
                case 1: {
                    actor.posX = actor.prevY >> 1;
                    actor.hitX = 0;
                    break;
                }
                case 8: {
                    if (actor.score == 0) {
                        actor.hitX = 0;
                        actor.setPosX(GameCanvas.screenWidth - (actor.prevY >> 1));
                        break;
                    }
                    break;
                }
                case 4: {
                    if (actor.score == 0) {
                        actor.setPosX(actor.prevY >> 1);
                        actor.hitX = 0;
                        break;
                    }
                    break;
                }
                case 80: {
                    actor.hitX = 0;
                    actor.height = 0;
                    actor.posX = rightX;
                    actor.posY = belowY;
                    break;
                }
                case 65: {
                    actor.posX = actor.prevY >> 1;
                    actor.hitX = 0;
                    actor.height = 0;
                    break;
                }
                case 130: {
                    actor.hitX = 0;
                    actor.height = 0;
                    actor.posX = mapPixelWidth - 2 - (actor.prevY >> 1);
                    break;
                }
                case 96: {
                    actor.hitX = 0;
                    actor.height = 0;
                    actor.posX = leftX;
                    actor.posY = belowY;
                    break;
                }
                case 160: {
                    actor.hitX = 0;
                    actor.height = 0;
                    actor.posX = leftX;
                    actor.posY = aboveY;
                    break;
                }
                case 129: {
                    actor.posX = actor.prevY >> 1;
                    actor.hitX = 0;
                    actor.height = 0;
                    break;
                }
                case 66: {
                    actor.hitX = 0;
                    actor.height = 0;
                    actor.posX = mapPixelWidth - 2 - (actor.prevY >> 1);
                    break;
                }
                case 144: {
                    actor.hitX = 0;
                    actor.height = 0;
                    actor.posX = rightX;
                    actor.posY = aboveY;
                    break;
                }
            }
        }
        // The result is always false whatever was applied.
        return false;
    }

    private int getTerrainAt(final int x, final int y) {
        return this.terrainValue(this.getTileIndex(x, y));
    }

    private void clearSelection() {
        // Releases the four direction keys so none stays held after the pointer lifts.
        keyReleased(50);
        keyReleased(56);
        keyReleased(52);
        keyReleased(54);
        this.touchActive = false;
        this.lastBaseX = this.anchorX;
        this.lastBaseY = this.anchorY;
        this.resetSkillFlags();
    }

    private void highlightUnit(final Actor actor) {
        ++actor.frameIndex;
        // Any nearby attack replaces this frame's behaviour, but updateActor still runs in every
        // case.
        if (!tryAttackNearby(actor)) {
            if (!actor.hidden) {
                switch (actor.tileX) {
                    case 0: {
                        // A unit of type 0 acts only once frameIndex exceeds clampValue(2, 9).
                        if (actor.frameIndex > clampValue(2, 9)) {
                            if (actor.collidesWith(hero, 60, 20)) {
                                if (actor.collidesWith(hero, 30, 4)) {
                                    actor.animLength = clampValue(4, 16);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    if (actor.animLength < Math.abs(actor.scale) + 8) {
                                        actor.priority = 0;
                                        updateState(actor, null, (short)512);
                                        System.out.println("1 ");
                                        break;
                                    }
                                    updateState(actor, null, (short)1);
                                    actor.hitX *= -1;
                                    actor.height = 2;
                                    if (clampValue(0, 9) < 5) {
                                        actor.height *= -1;
                                    }
                                    break;
                                }
                                else if (actor.collidesWith(hero, GameCanvas.screenWidth >> 1, GameCanvas.tileHeight * 3)) {
                                    final int abs = Math.abs(hero.posX - actor.posX);
                                    final int abs2 = Math.abs(hero.posY - actor.posY);
                                    if (actor.posX < hero.posX) {
                                        actor.hitX = 8;
                                        actor.setAttributes(2);
                                        // Speed is 8 across and 4 down. animLength is dx / 8 minus
                                        // dy / 4, plus 2. Example: dx 80 and dy 20 give 10 - 5 + 2
                                        // = 7.
                                        actor.animLength = abs / actor.hitX;
                                    }
                                    else {
                                        actor.hitX = -8;
                                        actor.animLength = abs / Math.abs(actor.hitX);
                                        actor.setAttributes(1);
                                    }
                                    if (actor.posY < hero.posY) {
                                        actor.height = 4;
                                        actor.setAttributes(actor.getAttributes() | 0x8);
                                        actor.animLength -= abs2 / actor.height;
                                    }
                                    else {
                                        actor.height = -4;
                                        actor.animLength -= abs2 / Math.abs(actor.height);
                                        actor.setAttributes(actor.getAttributes() | 0x4);
                                    }
                                    // health and power keep the hero's position at this moment as
                                    // the target.
                                    actor.health = hero.posX;
                                    actor.power = hero.posY;
                                    actor.animLength += 2;
                                    if (Math.abs(actor.posX - hero.posX) < 10 && Math.abs(actor.posY - hero.posY) < 30) {
                                        updateState(actor, null, (short)1);
                                        actor.hitX *= -1;
                                        actor.height = 2;
                                        if (clampValue(0, 9) < 5) {
                                            actor.height *= -1;
                                        }
                                        System.out.println("3");
                                        break;
                                    }
                                    if (actor.tileX == 0) {
                                        updateState(actor, null, (short)531);
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    actor.animLength = clampValue(2, 15);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    if (actor.animLength < 3) {
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        updateState(actor, null, (short)1);
                                        actor.hitX *= -1;
                                        actor.hitX >>= 1;
                                        if (clampValue(0, 9) < 3) {
                                            actor.height = 0;
                                        }
                                    }
                                    else if (actor.animLength < 8) {
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        updateState(actor, null, (short)1);
                                    }
                                    else {
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        updateState(actor, null, (short)1);
                                        actor.height = 0;
                                    }
                                    System.out.println("4");
                                    break;
                                }
                            }
                            else {
                                if (actor.collidesWith(hero, GameCanvas.screenWidth >> 1, GameCanvas.tileHeight * 3)) {
                                    actor.animLength = clampValue(4, 10);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    updateState(actor, null, (short)2);
                                    break;
                                }
                                updateState(actor, null, (short)6);
                                break;
                            }
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // True when the facing bit and the sign of hitX disagree. Only then may
                        // the unit keep moving while it touches the hero.
                        final int movingAway = (((actor.getAttributes() & 0x1) != 0x0 && actor.hitX > 0) || ((actor.getAttributes() & 0x2) != 0x0 && actor.hitX < 0) ? 1 : 0);
                        if (actor.collidesWith(hero, 30, 4) && movingAway == 0) {
                            actor.animLength = 0;
                            updateState(actor, null, (short)0);
                            break;
                        }
                        // Post-decrement: the unit stops on the frame it is called with animLength
                        // already 0 or below.
                        if (actor.animLength-- <= 0) {
                            actor.animLength = 0;
                            updateState(actor, null, (short)0);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (actor.collidesWith(hero, 60, 20)) {
                            updateState(actor, null, (short)0);
                            break;
                        }
                        actor.setAttributes(chooseDirection(actor, hero));
                        break;
                    }
                }
            }
        }
        updateActor(actor);
    }

    // Runs script commands until the named value reaches the value after the operator.
    private void logMessage(final String condition) {
        if (evaluateCondition(condition)) {
            String name = null;
            int target = 0;
            // Takes the first operator in the order of this string, not the first by position. The
            // operand may name a script value or be a plain number.
            for (int i = 0; i < "=!<>[]".length(); ++i) {
                final int index = condition.indexOf("=!<>[]".charAt(i));
                if (index != -1) {
                    name = condition.substring(0, index);
                    final String operand = condition.substring(index + 1, condition.length());
                    if (findScriptIndex(operand) != -1) {
                        target = lookupValue(operand);
                        break;
                    }
                    target = parseIntSafe(operand);
                    break;
                }
            }
            int step = parseIndex + 1;
            // Runs the commands after parseIndex while the value is below the target, whatever the
            // operator was. The commands must raise the value before the script ends. On exit,
            // parseIndex points at the last command run.
            while (lookupValue(name) < target) {
                final ObjectList command = (ObjectList)currentScript2.get(step);
                final int opcode = command.getInt(0);
                runCommand(command);
                if (opcode == 13) {
                    // After opcode 13, execution resumes from parseIndex as the command left it.
                    step = parseIndex;
                    continue;
                }
                ++step;
            }
            parseIndex = step - 1;
        }
    }

    private void drawMenu(final Graphics graphics) {
        if (menu != null) {
            graphics.setFont(font);
            // Rows are spaced by the HUD image height plus 13 pixels.
            final int top = (screenHeight - menu.size() * lineHeight) >> 1;
            final int rowHeight = getHudImage(111).getHeight() + 3 + 10;
            for (int i = 0; i < menu.size(); ++i) {
                graphics.drawImage(getHudImage(111), 0, i * rowHeight + top, 0);
            }
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            for (int j = 0; j < menu.size(); ++j) {
                final int textX = (screenWidth - GameCanvas.font.stringWidth(menu.getString(j))) >> 1;
                drawCenteredText(graphics, menu.getString(j), textX, rowHeight * j + top + 2, 0);
                if (menuSelection2 == j) {
                    // The pointer sits 8 to 11 pixels left of the text and steps with animFrame %
                    // 4.
                    drawImageAt(graphics, getHudImage(37), textX - animFrame % 4 - 8, menuSelection2 * rowHeight + top + (rowHeight >> 1) - 7 - 5);
                }
            }
        }
    }

    private boolean advanceDialog(final int key) {
        // Returns true when no dialog is open or it was just closed, and false while pages remain.
        boolean finished = true;
        if (activeList != null) {
            if (key == 53 || key == 5 || pauseRequested) {
                int extraPage;
                // itemsPerPage must be nonzero here. The page count is rounded up.
                if (activeList.size() % itemsPerPage == 0) {
                    extraPage = 0;
                }
                else {
                    extraPage = 1;
                }
                // Example: 7 entries at 3 per page make 3 pages, so the dialog closes when the key
                // is pressed on pageIndex 2.
                if (pageIndex + 1 >= extraPage + activeList.size() / itemsPerPage) {
                    initData();
                    activeList = null;
                    dialogOpen2 = false;
                    purgeDelayedSteps();
                    return finished;
                }
                ++pageIndex;
                initData();
            }
            finished = false;
        }
        return finished;
    }

    private static int parseSideCode(final String side) {
        // Only "l", in any case, gives 1; every other value gives 2. A null side throws.
        return (side.toLowerCase().compareTo("l") == 0) ? 1 : 2;
    }

    private void resetSkillFlags() {
        showArrowTop = false;
        downPressed = false;
        canContinue = false;
        showArrowRight = false;
        skillActive4 = false;
        skillActive5 = false;
        downLeftPressed = false;
        downRightPressed = false;
    }
}
