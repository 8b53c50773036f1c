package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that also runs as a Runnable. Its static fields are shared by every instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static int cameraX2;
    public static int cameraY2;
    /**
     * After focusOn, keyCode holds the first visible tile column, prevTileStartY the first row,
     * and endTileX and endTileY the last ones.
     */
    private static int keyCode;
    private static int prevTileStartY;
    private static int endTileX;
    private static int endTileY;
    public static Image[] images;
    static String doubleDefenseText = "\u9632\u5fa1\u52a0\u500d";
    static String activateText = "\u6fc0\u6d3b\u6e38\u620f\uff0c\u9700\u82b1\u8d393.99\u5143\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u5f85\u7740\u4f60\uff01";
    static String reviveText = "\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u53ea\u9700\u82b1\u8d390.99\u5143";
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    public static int centerX2;
    public static final int halfScreenWidth;
    public static final int groundY;
    public int cursor;
    int subPhase;
    public int extraValue;
    public LoadingThread dialog;
    boolean altPlayer;
    public int focusY;
    public int followSpeedX;
    public int followSpeedY;
    public Actor focusActor;
    public byte cameraLock;
    public byte cameraMode;
    public boolean boundedCamera;
    public int cursorIndex;
    /**
     * Starts at -1; loadLevel sets it to 0 only for levels 35 to 42.
     */
    public int selectedIndex = -1;
    public ObjectList actorList;
    private int nextActorId;
    boolean altPlayerOn;
    public Object[] imageTable;
    Panel menuPanel;
    Panel infoPanel;
    Panel statePanel;
    Thread thread;

    private static int computeAnimFrame(MapData paramMapData, int paramInt1, int paramInt2)
    {
        // The column index is doubled, so only even entries of the row are read, and the mask
        // keeps the result in 0 to 255. paramInt2 = 3 reads entry 6.
        return paramMapData.collision[paramInt1][(paramInt2 << 1)] & 0xFF;
    }

    // Reads a big-endian 32-bit integer.
    private static int readInt(byte[] data, int offset)
    {
        // Masking each byte stops sign extension: bytes 00 00 01 FF give 511, not -1. The array
        // needs four bytes starting at offset.
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset+1] & 0xFF) << 16)
                | ((data[offset+2] & 0xFF) << 8)
                | (data[offset+3] & 0xFF);
    }

    private MapData createFrame(int[] paramArrayOfInt)
    {
        // Only the last element picks the table entry, and it is narrowed to short first. The
        // entry found there must be a MapData, or the cast throws ClassCastException.
        MapData localImage = (MapData)this.imageTable[((short)paramArrayOfInt[(paramArrayOfInt.length - 1)])];
        return localImage;
    }

    // Splits text into lines that fit the given width, also breaking at the separator char.
    private static ObjectList createLabel(String paramString, Font paramFont, int paramInt, char paramChar)
    {
        ObjectList localVector = new ObjectList();
        try
        {
            // The separator is appended so the last segment is always flushed by the separator
            // branch. An empty input therefore still yields one empty line.
            String str = paramString + paramChar;
            int j = 0;
            int k = 0;
            for (int m = 0; m < str.length(); m++)
            {
                char c = str.charAt(m);
                boolean bool = c == paramChar;
                if (((c == ' ') || (c == ',')) && isLatin(c))
                    k = m;
                else if ((bool) || (!isLatin(c)))
                    k = m;
                boolean bool2 = false;
                if (paramFont.stringWidth(str.substring(j, m + 1)) > paramInt)
                    bool2 = true;
                if ((bool2) || (bool))
                {
                    // On overflow the line ends before the current character, which then starts
                    // the next line. On the separator, the separator itself is dropped. With
                    // separator '|' and a wide enough font, "ab|cd" gives "ab" and "cd".
                    if (bool2)
                        k = m;
                    localVector.add(str.substring(j, k));
                    if (bool)
                        j = k + 1;
                    else
                        j = k;
                }
            }
        }
        catch (Exception localException)
        {
            // Any exception is logged, and the lines collected so far are returned.
            logError(localException, "subS");
        }
        return localVector;
    }

    /**
     * Builds an actor of type paramInt1, places it at paramInt2, paramInt3, adds it to actorList
     * and returns it. Each sprite array goes through processEach before createFrame reads it.
     */
    private Actor createActor(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString)
    {
        Actor localSpriteData = new Actor();
        int[] arrayOfInt1 = {17, 18};
        int[] arrayOfInt2 = {56, 57};
        processEach(arrayOfInt1);
        processEach(arrayOfInt2);
        // The type is stored as a byte, so type values above 127 wrap negative.
        localSpriteData.score = (byte)paramInt1;
        localSpriteData.scale = paramInt5;
        switch (paramInt1)
        {
            case 27:
            case 0:
                if(paramInt1 != 27){
                    localSpriteData.label = "\u73a9\u5bb6";
                }
                localSpriteData.extraCount = 3;
                localSpriteData.startFrame = 2400;
                // endFrame reads scaleY before scaleY is set to 1000 below, so it takes the value
                // a fresh Actor holds. Moving that assignment up would change the result.
                if (paramInt1 == 27)
                    localSpriteData.endFrame = 0;
                else if(!this.statePanel.isReady()){
                    localSpriteData.endFrame = 0;
                }else
                    localSpriteData.endFrame=localSpriteData.scaleY;
                localSpriteData.scaleY = 1000;
                localSpriteData.speed = 0;
                localSpriteData.delay = 0;
                localSpriteData.prevY = 40;
                localSpriteData.width = 51;
                localSpriteData.frameDelays = new int[] { 15, 16, 17, 4, 11, 31, 32, 33, 36 };
                if (isEnabled())
                    localSpriteData.frameOffsets = new int[] { 1010, 1010, 2010, 4000, 4000, 4000, 4000, 4000, 4000 };
                else
                    localSpriteData.frameOffsets = new int[] { 10, 20, 20, 30, 30, 20, 30, 30, 30 };
                // altPlayer is one-shot: creating type 27 clears it. Without it, types 0 and 27
                // always get opposite sprite sets, chosen by altPlayerOn.
                if (this.altPlayer)
                {
                    if (paramInt1 == 0)
                        localSpriteData.rawData = new int[] { 50, 51, 53, 14, 52 };
                    if (paramInt1 == 27)
                    {
                        localSpriteData.rawData = new int[] { 5, 6, 53, 8, 7 };
                        this.altPlayer = false;
                    }
                }
                else
                {
                    if (paramInt1 == 0)
                        if (!this.altPlayerOn)
                            localSpriteData.rawData = new int[] { 5, 6, 53, 8, 7 };
                        else
                            localSpriteData.rawData = new int[] { 50, 51, 53, 14, 52 };
                    if (paramInt1 == 27)
                        if (this.altPlayerOn)
                            localSpriteData.rawData = new int[] { 5, 6, 53, 8, 7 };
                        else
                            localSpriteData.rawData = new int[] { 50, 51, 53, 14, 52 };
                }
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                MapData localImage = createFrame(arrayOfInt2);
                // The owner is a separate actor built from the second array and flagged isChild.
                localSpriteData.owner = new Actor(arrayOfInt2, localImage);
                localSpriteData.owner.isChild = true;
                break;
            case 23:
                localSpriteData.rawData = new int[] { 46, 47 };
                break;
            case 4:
                localSpriteData.prevY = 24;
                localSpriteData.width = 50;
                localSpriteData.startFrame = 60;
                localSpriteData.rawData = new int[] { 12, 13 };
                // A negative scale swaps only the first sprite index; the second stays.
                if (localSpriteData.scale < 0)
                    localSpriteData.rawData[0] = 115;
                localSpriteData.frameDelays = new int[] { 2 };
                localSpriteData.frameOffsets = new int[] { 10 };
                // frameIds is set only when the result equals one of the listed values. Otherwise
                // it keeps what the Actor already held.
                if (maxValue(new int[] { 60, 2, 80 }) == 2)
                    localSpriteData.frameIds = new int[] { 32 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.lastFrame = 0;
                break;
            case 3:
                localSpriteData.startFrame = 60;
                localSpriteData.rawData = new int[] { 68, 40 };
                if (localSpriteData.scale < 0)
                    localSpriteData.rawData[0] = 116;
                localSpriteData.frameDelays = new int[] { 2 };
                localSpriteData.frameOffsets = new int[] { 10 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 28;
                localSpriteData.width = 48;
                localSpriteData.lastFrame = 3;
                // Same rule as above: a result of 80 leaves frameIds unchanged.
                int i5 = maxValue(new int[] { 1, 2, 50, 80 });
                if (i5 == 1)
                    localSpriteData.frameIds = new int[] { 31 };
                else if (i5 == 2)
                    localSpriteData.frameIds = new int[] { 30 };
                else if (i5 == 50)
                    localSpriteData.frameIds = new int[] { 32 };
                break;
            case 2:
                localSpriteData.startFrame = 50;
                localSpriteData.rawData = new int[] { 68, 69 };
                if (localSpriteData.scale < 0)
                    localSpriteData.rawData[0] = 116;
                localSpriteData.frameDelays = new int[] { 2 };
                localSpriteData.frameOffsets = new int[] { 10 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 28;
                localSpriteData.width = 48;
                localSpriteData.lastFrame = 4;
                int[] arrayOfInt5 = { 10, 17, 11 };
                processEach(arrayOfInt5);
                localSpriteData.createAltChild(arrayOfInt5, createFrame(arrayOfInt5));
                int i4 = maxValue(new int[] { 1, 2, 50, 80 });
                if (i4 == 1)
                    localSpriteData.frameIds = new int[] { 31 };
                else if (i4 == 2)
                    localSpriteData.frameIds = new int[] { 30 };
                else if (i4 == 50)
                    localSpriteData.frameIds = new int[] { 32 };
                break;
            case 6:
                localSpriteData.startFrame = 50;
                localSpriteData.rawData = new int[] { 44, 16 };
                if (localSpriteData.scale < 0)
                    localSpriteData.rawData[0] = 114;
                localSpriteData.frameDelays = new int[] { 2 };
                localSpriteData.frameOffsets = new int[] { 10 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 28;
                localSpriteData.width = 48;
                localSpriteData.lastFrame = 1;
                int i1 = maxValue(new int[] { 1, 2, 50, 80 });
                if (i1 == 1)
                    localSpriteData.frameIds = new int[] { 31 };
                else if (i1 == 2)
                    localSpriteData.frameIds = new int[] { 30 };
                else if (i1 == 50)
                    localSpriteData.frameIds = new int[] { 32 };
                break;
            case 13:
                localSpriteData.scaleX = 500;
                localSpriteData.startFrame = 500;
                localSpriteData.rawData = new int[] { 93, 94, 53, 95 };
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 34;
                localSpriteData.width = 72;
                int[] arrayOfInt3 = { 94, 96 };
                processEach(arrayOfInt3);
                localSpriteData.createAltChild(arrayOfInt3, createFrame(arrayOfInt3));
                localSpriteData.lastFrame = 10;
                break;
            case 12:
                localSpriteData.scaleX = 500;
                localSpriteData.startFrame = 500;
                localSpriteData.rawData = new int[] { 89, 90, 53, 91 };
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 34;
                localSpriteData.width = 72;
                localSpriteData.lastFrame = 11;
                break;
            case 11:
                localSpriteData.scaleX = 500;
                localSpriteData.startFrame = 500;
                localSpriteData.rawData = new int[] { 58, 59, 53, 60 };
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 34;
                localSpriteData.width = 72;
                int[] arrayOfInt8 = { 59, 61 };
                processEach(arrayOfInt8);
                localSpriteData.createAltChild(arrayOfInt8, createFrame(arrayOfInt8));
                localSpriteData.lastFrame = 10;
                break;
            case 14:
                localSpriteData.scaleX = 500;
                localSpriteData.startFrame = 500;
                localSpriteData.rawData = new int[] { 97, 98, 53, 99 };
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 34;
                localSpriteData.width = 72;
                int[] arrayOfInt4 = { 98, 100 };
                processEach(arrayOfInt4);
                localSpriteData.createAltChild(arrayOfInt4, createFrame(arrayOfInt4));
                localSpriteData.lastFrame = 10;
                break;
            case 15:
                localSpriteData.scaleX = 500;
                localSpriteData.startFrame = 500;
                localSpriteData.rawData = new int[] { 101, 102, 53, 103 };
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 34;
                localSpriteData.width = 72;
                int[] arrayOfInt6 = { 102, 104 };
                processEach(arrayOfInt6);
                localSpriteData.createAltChild(arrayOfInt6, createFrame(arrayOfInt6));
                localSpriteData.lastFrame = 10;
                break;
            case 16:
                localSpriteData.scaleX = 500;
                localSpriteData.startFrame = 500;
                localSpriteData.rawData = new int[] { 105, 106, 53, 107 };
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 34;
                localSpriteData.width = 72;
                int[] arrayOfInt7 = { 106, 108 };
                processEach(arrayOfInt7);
                localSpriteData.createAltChild(arrayOfInt7, createFrame(arrayOfInt7));
                localSpriteData.lastFrame = 10;
                break;
            case 20:
                localSpriteData.prevY = 16;
                localSpriteData.width = 34;
                localSpriteData.maxLives = 6;
                break;
            case 25:
                localSpriteData.prevY = 60;
                localSpriteData.width = 60;
                localSpriteData.maxLives = 1;
                localSpriteData.scaleX = 1;
                localSpriteData.startFrame = 1;
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.frameIds = new int[] { 31 };
                localSpriteData.values[1] = 0;
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.rawData = new int[] { 64, 112, 65 };
                break;
            case 24:
                localSpriteData.prevY = 46;
                localSpriteData.width = 70;
                localSpriteData.maxLives = 10;
                localSpriteData.scaleX = 100;
                localSpriteData.startFrame = 100;
                localSpriteData.frameIds = new int[] { 31 };
                localSpriteData.values[0] = 0;
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.rawData = new int[] { 62, 63 };
                break;
            case 30:
                localSpriteData.prevY = 25;
                localSpriteData.width = 30;
                localSpriteData.maxLives = 20;
                localSpriteData.startFrame = 300;
                localSpriteData.values[1] = 0;
                localSpriteData.rawData = new int[] { 21, 22 };
                break;
            case 31:
                localSpriteData.prevY = 25;
                localSpriteData.width = 30;
                localSpriteData.maxLives = 20;
                localSpriteData.startFrame = 150;
                localSpriteData.values[1] = 1;
                localSpriteData.rawData = new int[] { 21, 22 };
                break;
            case 32:
                localSpriteData.prevY = 25;
                localSpriteData.width = 30;
                localSpriteData.maxLives = 20;
                localSpriteData.startFrame = 50;
                localSpriteData.values[1] = 2;
                localSpriteData.rawData = new int[] { 21, 22 };
                break;
            case 44:
                localSpriteData.rawData = new int[] { 79, 80, 81 };
                break;
            case 45:
                localSpriteData.rawData = new int[] { 82, 83, 84 };
                break;
            case 46:
                localSpriteData.rawData = new int[] { 85, 86, 87, 88 };
                break;
            case 47:
                localSpriteData.rawData = new int[] { 38, 39 };
                break;
            case 43:
                localSpriteData.rawData = new int[] { 75, 76, 77, 78 };
                break;
            case 42:
                localSpriteData.rawData = new int[] { 71, 72, 73, 74 };
                break;
            case 48:
                localSpriteData.rawData = new int[] { 15, 31 };
                break;
            case 49:
                localSpriteData.rawData = new int[] { 109, 32, 92, 110 };
                break;
            case 1:
                localSpriteData.startFrame = 50;
                localSpriteData.rawData = new int[] { 66, 67 };
                if (localSpriteData.scale < 0)
                    localSpriteData.rawData[0] = 113;
                localSpriteData.frameDelays = new int[] { 3, 4, 5, 2 };
                localSpriteData.frameOffsets = new int[] { 10, 10, 20, 30 };
                localSpriteData.createMainChild(arrayOfInt1, createFrame(arrayOfInt1));
                localSpriteData.prevY = 30;
                localSpriteData.width = 53;
                localSpriteData.lastFrame = 2;
                break;
            default:
                localSpriteData.prevY = GameCanvas.tileWidth;
                localSpriteData.width = GameCanvas.tileHeight;
                break;
        }

        // rawData must be non-null and non-empty here, since createFrame reads its last element.
        processEach(localSpriteData.rawData);
        localSpriteData.model = createFrame(localSpriteData.rawData);
        // scaleX is reset to startFrame for every type, so the scaleX values set in the switch do
        // not survive. Types 11 to 16 start at 500 and type 4 at 60.
        localSpriteData.scaleX = localSpriteData.startFrame;
        // Ids are handed out in creation order, and the counter advances only after the actor is
        // in actorList.
        localSpriteData.target = this.nextActorId;
        setActorPosition(localSpriteData, paramInt2, paramInt3);
        localSpriteData.setAttributes(paramInt4);
        localSpriteData.label = paramString;
        // cursorIndex counts created actors whose type passes isValidIndex, leaving out types 0
        // and 27.
        if ((isValidIndex(localSpriteData.score)) && (localSpriteData.score != 0) && (localSpriteData.score != 27))
            this.cursorIndex += 1;
        this.actorList.add(localSpriteData);
        this.nextActorId += 1;
        return localSpriteData;
    }

    /**
     * Shorthand with attributes 2 and scale 1.
     */
    private Actor createActor(int paramInt1, int paramInt2, int paramInt3, String paramString)
    {
        Actor localSpriteData = createActor(paramInt1, paramInt2, paramInt3, 2, 1, paramString);
        return localSpriteData;
    }

    public static Image loadImage(String paramString)
    {
        Image localImage = null;
        try
        {
            // Names are resolved from the resource root. On failure the error is logged and null
            // is returned, so callers must handle null.
            localImage = Image.createImage("/" + paramString);
        }
        catch (Exception localException)
        {
            logError(localException, "fileName " + paramString);
        }
        return localImage;
    }

    /**
     * Detaches the camera from any actor and aims it at a fixed point with the given follow
     * speeds. When the flag is set, the camera jumps there at once and the visible tile range is
     * redrawn.
     */
    private void focusOn(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
    {
        this.focusActor = null;
        GameCanvas.centerX2 = paramInt1;
        this.focusY = paramInt2;
        this.followSpeedX = paramInt3;
        this.followSpeedY = paramInt4;
        this.cameraLock = 0;
        this.cameraMode = 0;
        if (paramBoolean)
        {
            GameCanvas.cameraX2 = (GameCanvas.centerX2 - GameCanvas.halfScreenWidth);
            GameCanvas.cameraY2 = (this.focusY - GameCanvas.groundY);
            // Bounds are switched off only for this snap and restored afterwards, so updateCamera
            // runs unbounded here. The checks below only clamp negative values to 0.
            boolean bool = this.boundedCamera;
            this.boundedCamera = false;
            updateCamera();
            if (GameCanvas.cameraX2 < 0)
                GameCanvas.cameraX2 = 0;
            if (GameCanvas.cameraY2 < 0)
                GameCanvas.cameraY2 = 0;
            // Tiles are 16 pixels, so a shift by 4 turns pixels into tile indices; cameraX2 = 100
            // gives column 6. keyCode holds that first visible column.
            GameCanvas.keyCode = (GameCanvas.cameraX2 >> 4);
            GameCanvas.prevTileStartY = (GameCanvas.cameraY2 >> 4);
            // Addition binds before the shift, so this is (cameraX2 + mapWidth) >> 4. With
            // cameraX2 = 100 and mapWidth = 240, the last tile column is 340 >> 4 = 21.
            GameCanvas.endTileX = (GameCanvas.cameraX2 + GameCanvas.mapWidth >> 4);
            GameCanvas.endTileY = (GameCanvas.cameraY2 + GameCanvas.mapHeight >> 4);
            drawBounds(GameCanvas.keyCode, GameCanvas.prevTileStartY, GameCanvas.endTileX, GameCanvas.endTileY);
            this.boundedCamera = bool;
        }
    }

    private void loadLevel(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        this.dialog = new LoadingThread(this, paramInt1, paramInt2, paramBoolean);
        initData();
        this.cursor = 0;
        // Levels 35 to 42 inclusive also reset subPhase and selectedIndex to 0; other levels keep
        // their previous values.
        if ((paramInt2 >= 35) && (paramInt2 <= 42))
        {
            this.subPhase = 0;
            this.selectedIndex = 0;
        }
        resetInput();
    }

    private static void drawTile(int paramInt1, Image paramImage, int paramInt2, int paramInt3, Graphics paramGraphics, int paramInt4, int paramInt5)
    {
        // -1 marks an empty cell and draws nothing.
        if (paramInt1 == -1)
            return;
        // Tiles sit row-major in the sheet. The column count uses integer division, so leftover
        // pixels at the right edge are ignored. A 64-pixel-wide sheet with 16-pixel tiles has 4
        // columns, and tile 9 is read from (16, 32). The tile width must be positive and no larger
        // than the sheet, or the modulo divides by zero.
        int i = paramImage.getWidth() / paramInt4;
        int j = paramInt1 % i;
        int k = paramInt1 / i;
        drawRegionSafe(paramGraphics, paramImage, j * paramInt4, k * paramInt5, paramInt4, paramInt5, 0, paramInt2, paramInt3, 0);
    }
}
