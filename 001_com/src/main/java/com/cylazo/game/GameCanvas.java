package com.cylazo.game;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Main MIDP canvas. It implements Runnable so a separate thread can drive it. Almost all shared
 * state is static, so it is set up once per class load, not once per instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static byte frameFlag;
    protected static byte comboLevel;

    public static int cameraX;
    public static int cameraY;
    public static int keyHoldTicks;
    public static int actionTimer;
    public static boolean exiting;
    public static int frameCount;
    public static int[] hitBoxes;
    public static int cameraX2;
    public static int cameraY2;

    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static Image bufferImage;
    public static Graphics bufferGraphics;

    static long startTime;
    static long currentTime;
    static boolean pauseRequested;
    private static int keyCode;
    public static int gameMode;
    public static int parseIndex;
    static boolean isLoading;
    private static int prevTileStartY;
    private static int endTileX;
    private static int endTileY;
    public static boolean running;

    public static Image[] images;

    static String hintOne = "\u6fc0\u6d3b\u6e38\u620f";
    static String hintTwo = "\u539f\u5730\u590d\u6d3b";
    static String cheatOptionA = "\u5f00\u542f\u5973\u4e3b\u89d2";
    static String cheatOptionB = "\u65e0\u9650\u6012\u6c14";
    static String attackTitle = "\u653b\u51fb\u52a0\u500d";
    static String bannerText = "\u9632\u5fa1\u52a0\u500d";
    static String activateNote = "\u6fc0\u6d3b\u6e38\u620f\uff0c\u9700\u82b1\u8d393.99\u5143\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u5f85\u7740\u4f60\uff01";
    static String hintTextC = "\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u53ea\u9700\u82b1\u8d390.99\u5143";
    static String heroBody = "\u5f00\u542f\u5973\u4e3b\u89d2\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    static String hintTextD = "\u83b7\u5f97\u672c\u5173\u5361\u65e0\u9650\u6012\u6c14\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    static String attackBody = "\u653b\u51fb\u6c38\u4e45\u52a0\u500d\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    static String defenseBody = "\u9632\u5fa1\u6c38\u4e45\u52a0\u500d\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";

    /**
     * Kept as raw bytes. Do not edit individual values without knowing how the sequence is
     * compared.
     */
    public static final byte[] passwordBytes = { 50, 56, 52, 54, 53, 49, 51, 48 };
    /**
     * inputHistory below takes its length from this array. Adding or removing entries resizes that
     * buffer too.
     */
    public static final int[] codeSequence = { 1, 1, 2, 2, 3, 3, 4, 4, 57 };
    public static int[] inputHistory = new int[codeSequence.length];

    /**
     * RGB colours packed as 0xRRGGBB; the 0 entry is black.
     */
    public static final int[] defaultColors = { 0x482221, 0x3D1B1A, 0, 0x632B29 };

    /**
     * Read by the static block at class initialisation, so centre, map and buffer sizes are all
     * derived from 480x320. Assigning a new value later does not recompute any of them.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 320;
    public static int centerX;
    public static int centerY;

    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;

    static StringBuffer logBuffer;
    private static int keyState;
    static boolean debugMode2;
    static boolean bonusGranted;

    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    public static int cellCols;
    public static int cellRows;
    public static int bufferWidth;
    public static int bufferHeight;

    public static int centerX2;
    public static final int halfScreenWidth;
    public static final int groundY;

    private static ItemList currentScript2;

    private static Hashtable cache;

    public static ItemList logList;
    static Random random;
    /**
     * Entries mix MIDI, MP3 and WAV files, so the format cannot be assumed from the list alone.
     */
    public static final String[] musicFiles = { "m_cg.mid", "m_title.mid", "m_sel.mid", "m_dock.mid", "m_depot.mid",
            "m_ustreet.mid", "m_cstreet.mid", "m_residential.mid", "m_factory.mid", "m_fitfree.mp3", "bomb.mp3",
            "m_dead.wav", "m_man_7.wav", "m_man_9.mp3", "m_women_7.wav", "m_women_9.wav", "m_hit.wav" };
    /**
     * The list holds more than images: .bin2, .ani and .pnc entries sit in the same array as the
     * .png files.
     */
    public static String[] imageNames = { "logo.png", "sign.png", "rim.png", "num.png", "dia_frame.png",
            "women.png", "women_skill.png", "women.bin2", "women_skill2.png", "c_menu.png", "eknife_tagger.png",
            "eknife_tagger.ani", "echinese.png", "echinese.ani", "kim_skill2.png", "rat.png", "emonkey.bin2",
            "sL.png", "sL.bin2", "hp_head_m.png", "num1.png", "goods.png", "goods.ani", "door.png", "door.bin2",
            "fire.png", "fire.ani", "hp.png", "hp_headback.png", "hp_e.png", "hp_back.png", "rat.bin2", "phead_m.png",
            "ehead.png", "title.png", "bossface_0.png", "c_fontback.png", "c_arr.png", "ggg.png", "ggg.ani",
            "ebeerman.ani", "eJin.ani", "bg.png", "over.png", "emonkey.png", "num_combo.png", "combo.png", "combo.ani",
            "hit.png", "top.png", "kim.png", "kim_skill.png", "kim.bin2", "light.png", "music_1.png", "music_2.png",
            "slash.png", "slash.bin2", "boss_a3.png", "boss_a3_skill.png", "boss_a3.bin2", "boss_a3_tagger.ani",
            "oil_stand.png", "oil_stand.ani", "oil_run.png", "oil_run.ani", "erush.png", "erush.ani", "eknife.png",
            "eknife.ani", "e.png", "cg1.png", "cg2.png", "cg3.png", "cg1.bin2", "cg4.png", "cg5.png", "cg6.png",
            "cg2.bin2", "cg7.png", "cg8.png", "cg3.bin2", "cg9.png", "cg10.png", "cg4.bin2", "cg11.png", "cg12.png",
            "cg13.png", "cg5.bin2", "boss_iori.png", "boss_iori_skill.png", "boss_iori.bin2", "phead_w.png",
            "boss_terry.png", "boss_terry_skill.png", "boss_terry.bin2", "boss_terry_tagger.ani", "boss_gis.png",
            "boss_gis_skill.png", "boss_gis.bin2", "boss_gis_tagger.ani", "boss_athean.png", "boss_athean_skill.png",
            "boss_athean.bin2", "boss_athean_tagger.ani", "boss_kyo.png", "boss_kyo_skill.png", "boss_kyo.bin2",
            "boss_kyo_tagger.ani", "sel_0.png", "sel.bin2", "t.png", "oil_run_1.png", "erush.pnc", "emonkey.pnc",
            "echinese.pnc", "eknife.pnc", "m_num.png", "m_name.png", "ehead1.png", "end.png" };

    int effectId;
    Image logoImage;
    public int animTick;
    public int scrollOffset;
    public String[] lines;

    public String[] linesAlt;
    public byte subState;
    public Image tutorialImage;
    public Image backgroundImage;
    public Image dialogImage;
    int introShown;

    public int cursor;
    public boolean busy;
    public boolean soundOn;
    public int cursorX;
    public int cursorY;
    int subPhase;
    int dialogAction;
    byte dialogResult;

    public Image[] heroImages;
    Image hudLeftImage;
    Image hudRightImage;
    int cooldown;
    public Image arrowImage;
    public Image soundOffImage;
    public Image soundOnImage;
    Actor currentActor;
    int anchorX;
    int anchorY;
    int lastBaseX;
    int lastBaseY;
    int halfImageHeight;
    float normY;
    float normX;
    float absDy;
    float absDx;
    float touchDistance;
    int touchDistanceInt;

    public String pendingText;
    byte animFrame;
    public int lastAction;
    public Actor hero;
    public byte actionCount;
    public boolean actionPending;
    public int actionTicks;
    public int cooldownTicks;
    public byte phase;
    public Actor popupActor;
    public int moveStep;
    public int attackPhase;
    public int idleCount;
    byte flickerTick;
    public int slideProgress;
    public boolean dialogOpen;
    public boolean introDone;
    public Button dialog;
    int blinkPhase;
    int blinkTick;
    Image backgroundImage2;
    Image[] shouImages;
    boolean animPaused;
    public int saveStep;

    public byte phase2;
    public int pauseFlag;
    boolean canContinue;
    boolean downPressed;
    boolean showArrowTop;
    boolean showArrowRight;
    boolean skillActive4;
    boolean skillActive5;
    boolean downLeftPressed;
    boolean downRightPressed;
    public int dragDx;
    public int dragDy;

    public boolean pauseRequested2;
    public int frameCount2;
    boolean inputLocked;
    public byte attackDir;
    public boolean jumpHeld;
    public byte actorMode;
    public boolean sceneReady;
    byte frame;
    Image[] dockImages;
    int layerCount;
    public int originX;
    public int originY;
    public ItemList layers;

    public byte[][] tileMap;
    public int cameraShake;
    public int cameraShakeTime;

    public Image[] hudImages;
    public int tileWidth2;
    public int tileHeight2;
    public int centerX3;
    public int focusY;
    public int followSpeedX;
    public Actor focusActor;
    public boolean autoFollow;
    public byte cameraLock;
    public byte cameraMode;
    public boolean boundedCamera;

    public int pageIndex;
    public String speakerName;
    public ItemList activeList;
    public boolean dialogOpen3;
    String dialogText;
    public int dialogTimer;
    public int dialogDuration;
    public boolean dialogVisible;
    public String[] creditLines;
    boolean playerActed;
    Actor comboActor;
    Actor ggActor;
    public int cursorIndex;
    boolean hidden;
    private int frameCounter;
    public int countdown;
    public boolean hasNewScene;
    public boolean fastForward;
    public ItemList menu;
    public String currentScript;
    public int triggerCount;
    public Player music;
    public VolumeControl volumeControl;
    int volumeLevelSlot;
    int volumeLevel;

    /**
     * -1 lies outside any valid index into keyLabels.
     */
    public int selectedKey = -1;
    public Image splashImage = null;
    /**
     * Seven entries, so a tip index must stay in 0..6.
     */
    String[] tips = { "\u201c\u6295\u6280\u201d\u4f7f\u7528\u5f97\u5f53\u80fd\u4f7f\u4f60\u5904\u4e8e\u975e\u5e38\u6709\u5229\u7684\u4f4d\u7f6e",
            "\u5728BOSS\u6218\u4e2d\uff0c\u591a\u4f7f\u7528\u7075\u6d3b\u7684\u8dd1\u4f4d",
            "\u5c0f\u5fc3\u6eda\u52a8\u7684\u6cb9\u6876\uff0c\u5f53\u7136\uff0c\u4f60\u53ef\u4ee5\u8bbe\u6cd5\u51fb\u788e\u5b83\u3002",
            "\u6280\u80fdA\u9700\u8981\u4ed8\u51faHP\u4f5c\u4e3a\u4ee3\u4ef7",
            "\u6280\u80fdB\u5927\u62db\u9700\u8981\u8017\u5c3d\u6240\u6709\u7cbe\u6c14\u3002",
            "\u5bf9\u4ed8\u51b2\u649e\u578b\u654c\u4eba\uff0c\u8bbe\u6cd5\u4ece\u80cc\u540e\u53bb\u653b\u51fb\u4ed6",
            "\u6240\u6709\u654c\u4eba\u90fd\u53ef\u4ee5\u88ab\u201c\u6295\u201d\uff0c\u6295\u63b7\u8fc7\u7a0b\u4e2d\u4e00\u6837\u53ef\u4ee5\u5bf9\u5176\u4ed6\u654c\u4eba\u9020\u6210\u610f\u5916\u7684\u4f24\u5bb3" };
    boolean keySetting = false;
    int lives = 2;
    /**
     * Held in a byte, so only values up to 127 fit.
     */
    public byte frameDelay = 60;
    public byte difficulty = 1;
    public String[] keyLabels = { "\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "\u653b\u51fb", "\u5de6\u8df3", "\u53f3\u8df3",
            "\u6280\u80fd", "\u9ed8\u8ba4" };
    /**
     * Blank final instance fields. Java requires every constructor to assign each of them exactly
     * once.
     */
    public final int keyCount;
    public int keyX;
    public int keyY;
    public final byte stateLogo;
    public final byte stateSplash;
    public final byte stateTitle;
    public final byte stateMenu;
    public final byte stateHelp;
    public final byte stateAbout;
    public final byte stateSound;
    public final byte stateLoading;
    public final byte stateGame;
    public final byte statePause;
    public final byte stateOver;
    public final byte stateWin;
    public final byte stateCg;
    public final byte stateSelect;
    public final byte stateShop;
    public final byte stateRank;
    public final byte stateName;
    public final byte stateKeys;
    public final byte stateConfirm;
    public final byte stateDialog;
    public final byte stateBuy;
    public final byte stateExit;
    public final byte stateEnd;
    public boolean keyWaiting;
    public boolean keyChanged;
    public int tipIndex;
    public String tipText;
    public int menuX;
    public int menuY;
    public int menuWidth;
    public int menuHeight;
    public int menuTop;
    public int menuRows;
    private int dialogStage;
    boolean touchDown;
    int touchX;
    int touchY;
    int touchTime;
    boolean dragging;
    int dragTicks;
    final byte dirUp;
    final byte dirDown;
    final byte dirLeft;
    final byte dirRight;
    final byte dirUpLeft;
    final byte dirUpRight;
    final byte dirDownLeft;
    final byte dirDownRight;
    public final float touchZoneLeft;
    public final float touchZoneRight;
    public final float touchZoneTop;
    public final float touchZoneBottom;

    public int[][] cellFlags;
    private short scanCursor;
    boolean menuChanged;
    public String loadStatus;
    final byte cursorMode;
    public int itemsPerPage;
    public int highlightColor;
    public int textBoxWidth;
    public ItemList actorList;
    private int rageTicks;
    boolean altPlayerOn;
    public byte[] levelLocks;
    public byte jumpCount;
    public byte jumpPhase;
    int saveSlot;
    public short energy;
    public byte letterboxState;
    ItemList effectQueue;
    public int currentLevel;
    public int menuSelection2;
    public ItemList triggerList;
    public int currentTrack;
    public int cursorCol;
    public int cursorRow;
    public int[] scores;
    public String[] rowNames;
    public char[] keyLetters;
    boolean nameEntering;

    public int score;
    private String inputText;
    public Object[] imageTable;

    public final int maxQueue;
    public int maxActive;
    public int cursorIndex2;
    public int lastTargetX;
    public int lastTargetY;
    public int maxActive2;
    public int lastTargetX2;
    public int lastTargetY2;
    String titleText;
    String subtitleText;
    boolean flagC;
    boolean flagD;
    int pendingState;
    String promptTitle;
    String promptBody;
    MenuCommand commandConfirm;
    MenuCommand commandCancel;
    MenuCommand commandYes;
    MenuCommand commandNo;
    MenuCommand commandBuy;
    MenuCommand commandExit;

    public int maxHp2;

    RecordStore recordStore;
    Thread gameThread;
    Image frame1Image;
    Image backBuffer;

    Image frame3Image;
    boolean hasRun;
    boolean runFlagSaved;

    static {
        // Runs after the field initialisers that appear earlier in the text, so screenWidth is
        // already 480 and this gives 240. centerY gives 160.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // MIDP constants: 64 is FACE_PROPORTIONAL, 0 is STYLE_PLAIN and 8 is SIZE_SMALL.
        font = Font.getFont(64, 0, 8);
        // Measures one CJK glyph, which gives a per-character width for the Chinese strings above.
        // charWidth and lineHeight are blank static finals, so they must be assigned here and only
        // here.
        charWidth = font.stringWidth("\u4e2d");
        lineHeight = font.getHeight();
        logBuffer = new StringBuffer();
        keyState = 0;
        debugMode2 = false;
        bonusGranted = false;
        tileWidth = 16;
        tileHeight = 16;
        mapWidth = screenWidth;
        // The bottom 48 pixels are excluded from the map area: 320 - 48 = 272.
        mapHeight = screenHeight - 48;
        // The >> 4 hard-codes a 16-pixel tile and does not read tileWidth. If the tile size
        // changes, this and cellRows must change with it. Columns: 480 / 16 + 2 = 32. Rows: 272 /
        // 16 + 2 = 19. The two extra tiles leave room for a view that is not tile-aligned.
        cellCols = (mapWidth >> 4) + 2;
        cellRows = (mapHeight >> 4) + 2;
        // 32 * 16 = 512 wide and 19 * 16 = 304 high, so the buffer is larger than the 480x272 map
        // view it backs.
        bufferWidth = cellCols * tileWidth;
        bufferHeight = cellRows * tileHeight;
        centerX2 = screenWidth >> 1;
        halfScreenWidth = screenWidth >> 1;
        // Two tiles above the bottom of the map area: 272 - 32 = 240.
        groundY = mapHeight - (tileHeight << 1);
        currentScript2 = new ItemList();
        cache = new Hashtable();
        logList = new ItemList();
        // Seeded from the clock, so the sequence differs from run to run and cannot be replayed.
        random = new Random(System.currentTimeMillis());
    }
}
