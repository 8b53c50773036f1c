package com.cylazo.game;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.briviro.core123.DeviceManager;

/**
 * Main MIDP canvas. It implements Runnable so a separate thread can drive it. Almost all shared
 * state is static, so it is set up once per class load, not once per instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static byte historyIndex;
    protected static byte codeMatchLevel;

    public static int heldKey;
    public static int pressedKey;
    public static int releasedKey;
    public static int actionTimer;
    public static boolean exiting;
    public static int frameCount;
    public static int[] tilesetColumns;
    public static int viewX;
    public static int viewY;

    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static Image bufferImage;
    public static Graphics bufferGraphics;

    static long startTime;
    static long currentTime;
    static boolean talkTapped;
    private static int startTileX;
    public static int gameMode;
    public static int parseIndex;
    static boolean menuRowTapped;
    private static int startTileY;
    private static int endTileX;
    private static int endTileY;
    public static boolean quitRequested;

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

    public static int focusX;
    public static final int halfScreenWidth;
    public static final int groundY;

    private static ObjectList scriptCommands;

    private static Hashtable scriptSections;

    public static ObjectList scriptVariables;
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
    public Image helpImage;
    public Image dialogImage;

  public boolean introShown = false;

    public int cursor;
    public boolean busy;
    public boolean soundOn;
    public int cursorX;
    public int cursorY;
    int subPhase;
    int dialogAction;
    byte dialogResult;

    public Image[] loadingImages;
    Image hudLeftImage;
    Image hudRightImage;
    int cooldown;
    public Image arrowImage;
    public Image soundOffImage;
    public Image soundOnImage;
    Actor currentActor;
    int anchorX;
    int anchorY;
    int knobX;
    int knobY;
    int stickRadius;
    float normY;
    float normX;
    float absDy;
    float absDx;
    float touchDistance;
    int touchDistanceInt;

    public String checkpointScript;
    byte animFrame;
    public int lastAction;
    public Actor hero;
    public byte actionCount;
    public boolean heroBlinking;
    public int actionTicks;
    public int invincibleTicks;
    public byte phase;
    public Actor popupActor;
    public int popupTicks;
    public int attackPhase;
    public int idleCount;
    byte flickerTick;
    public int slideProgress;
    public boolean sceneLoading;
    public boolean introDone;
    public LoadingThread loadingThread;
    int blinkPhase;
    int blinkTick;
    Image backgroundImage2;
    Image[] shouImages;
    boolean animPaused;
    public int saveStep;

    public byte tapTicks;
    public int pauseFlag;
    boolean stickLeft;
    boolean stickDown;
    boolean stickUp;
    boolean stickRight;
    boolean stickUpLeft;
    boolean stickUpRight;
    boolean stickDownLeft;
    boolean stickDownRight;
    public int dragDx;
    public int dragDy;

    public boolean pauseRequested2;
    public int talkBlinkTicks;
    boolean inputLocked;
  public byte shakeMode = -1;
    public boolean shakeDone;
    public byte letterboxSpeed;
    public boolean sceneReady;
    byte levelIndex;
    Image[] sceneImages;
    int layerCount;
    public int originX;
    public int originY;
    public ObjectList layers;

    public byte[][] tileMap;
    public int cameraShake;
    public int cameraShakeTime;

    public Image[] tilesetImages;
    public int collisionCellWidth;
    public int collisionCellHeight;
    public int centerX3;
    public int focusY;
    public int followSpeedX;
    public Actor focusActor;
    public boolean autoFollow;
    public byte panBoostX;
    public byte panBoostY;
    public boolean boundedCamera;

    public int pageIndex;
    public String speakerName;
    public ObjectList talkLines;
    public boolean dialogOpen3;
    String dialogText;
    public int dialogTimer;
    public int dialogDuration;
    public boolean dialogVisible;
    public String[] creditLines;
    boolean playerActed;
    Actor comboActor;
    Actor ggActor;
    public int personCount;
    boolean hidden;
    private int frameCounter;
    public int countdown;
    public boolean scriptWaiting;
    public boolean fastForward;
    public ObjectList menu;
    public String menuVariable;
    public int triggerCount;
    public Player music;
    public VolumeControl volumeControl;
    int volumeLevelSlot;
  public int volumeLevel = 0;

    /**
     * -1 lies outside any valid index into keyLabels.
     */
    public int selectedKey = -1;
    public Image splashImage = null;
    /**
     * Seven entries, so a tip index must stay in 0..6.
     */
    String[] introTexts = { "\u201c\u6295\u6280\u201d\u4f7f\u7528\u5f97\u5f53\u80fd\u4f7f\u4f60\u5904\u4e8e\u975e\u5e38\u6709\u5229\u7684\u4f4d\u7f6e",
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
     * Instance fields that no code reads or writes.
     */
    public int keyCount;
    public int keyX;
    public int keyY;
    public byte stateLogo;
    public byte stateSplash;
    public byte stateTitle;
    public byte stateMenu;
    public byte stateHelp;
    public byte stateAbout;
    public byte stateSound;
    public byte stateLoading;
    public byte stateGame;
    public byte statePause;
    public byte stateOver;
    public byte stateWin;
    public byte stateCg;
    public byte stateSelect;
    public byte stateShop;
    public byte stateRank;
    public byte stateName;
    public byte stateKeys;
    public byte stateConfirm;
    public byte stateDialog;
    public byte stateBuy;
    public byte stateExit;
    public byte stateEnd;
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
    byte dirUp;
    byte dirDown;
    byte dirLeft;
    byte dirRight;
    byte dirUpLeft;
    byte dirUpRight;
    byte dirDownLeft;
    byte dirDownRight;
    public float touchZoneLeft;
    public float touchZoneRight;
    public float touchZoneTop;
    public float touchZoneBottom;
  public int[][] touchSamples  = new int[3][2];
    private short touchSampleCount;

  boolean menuChanged = false;
  public String loadStatus  = "";
    byte cursorMode;

  public int itemsPerPage = 2;

  public int highlightColor = 0x00FFFFFF; // 白色
  public int textBoxWidth    = screenWidth;
  public ObjectList actorList  = new ObjectList();
    private int rageTicks;
  boolean altPlayerOn = true;
    public byte[] levelLocks;
  public byte shakeCycles = 0;
    public byte jumpPhase;
    int saveSlot;
  public short letterboxHeight = 0;
  public byte letterboxState = 0;
  ObjectList effectQueue = new ObjectList();
  public int currentLevel = -1;
  public int scriptMenuIndex = 0;
  public ObjectList triggerList = new ObjectList();
  public int currentTrack = -1;
    public int cursorCol;
    public int cursorRow;
  /**
   * Kept in descending order and parallel to rowNames, which must have the same length.
   */
  public int[] scores   = {1000, 800, 600, 400, 200}; // 默认排行榜分数
  public String[] rowNames = {"AAA", "AAA", "AAA", "AAA", "AAA"};
  public char[] keyLetters  = {'A', 'A', 'A'};
  boolean nameEntering = false;
  public int score = 0; // 当前玩家累计得分
    private String inputText;
  /**
   * imageTable is sized from the static imageNames while the object is being built, so imageNames
   * must be assigned before any GameCanvas is constructed. Each slot caches the resource for the
   * name at the same index.
   */
  public Object[] imageTable = new Object[imageNames.length]; // 按 imageNames 下标缓存已加载的资源

    public int maxQueue;
    public int maxActive;
    public int cursorIndex2;
    public int boundLeftTile;
    public int boundRightTile;
    public int maxActive2;
    public int lastTargetX2;
    public int lastTargetY2;
    String titleText;
    String subtitleText;
    boolean flagC;
    boolean flagD;
   public int pendingState;
    String promptTitle;
    String promptBody;
    RecordCounter commandConfirm;
    RecordCounter commandCancel;
    RecordCounter commandYes;
    RecordCounter commandNo;
    RecordCounter commandBuy;
    RecordCounter commandExit;

    public int maxHp2;

    RecordStore recordStore;
    Thread gameThread;
    Image netLogo;
    Image spLogo;

    Image cpLogo;
    boolean hasRun;
    boolean runFlagSaved;
  static String infiniteAngerText = "无限怒气";
  static String doubleDefenseText = "防御加倍";
  static String activateText = "激活游戏，需花费3.99元，更多精彩等待着你！";
  static String heroineText = "开启女主角，只需花费1.99元。";
  static String doubleAttackText = "攻击永久加倍，只需花费1.99元。";
    /**
     * Starts at -1; loadLevel sets it to 0 only for levels 35 to 42.
     */
    public int selectedIndex = -1;
  boolean debugMode = false;
  public byte frameLimit = 60;
  public int screenState;
  public final int maxHp  = 1964513380;
  /**
   * Field initializers run top to bottom, so this copies screenState while it still holds its
   * default of 0.
   */
  public int currentHp    = screenState;
  public int currentEnergy = -1;
  public final byte code0   = 0;
  public final byte code1   = 1;
  public final byte code2   = 2;
  public final byte code3   = 3;
  public final byte code4   = 4;
  public final byte code5   = 5;
  public final byte code6   = 6;
  public final byte code7   = 7;
  public final byte code8   = 8;
  public final byte code9   = 9;
  public final byte code10  = 10;
  public final byte code11  = 11;
  public final byte code12  = 12;
  public final byte code13  = 13;
  public final byte code15  = 15;
  public final byte code16  = 16;
  public final byte code17  = 17;
  public final byte code18  = 18;
  public final byte code19  = 19;
  public final byte code20  = 20;
  public final byte code21  = 21;
  public final byte code22  = 22;
  public final byte code23  = 23;
  public boolean introAltFlag = false;
  public int currentScene    = -1;
  public String activeScene  = null;
  public int pauseTimer      = 0;
  public int lastCommand     = 0;
  public int phaseIndex      = 1;
  public int phaseCount      = 1;
  public int savedScreen     = -1;
  public int pendingScene    = -1;
  private int pendingSelection = -1;
  boolean tapped   = false;
  int hudY         = 80;
  /**
   * Uses the static screenWidth as it stands when the object is created. If the width is set
   * later, this stays at -26.
   */
  int hudBottom    = screenWidth - 26;
  int hudOffset    = 30;
  boolean touchActive = false;
  int dragSlop     = 40;
  final byte val0  = 0;
  final byte val1  = 1;
  final byte val2  = 2;
  final byte val3  = 3;
  final byte val4  = 4;
  final byte val5  = 5;
  final byte val6  = 6;
  final byte val7  = 7;
  // 0°、22.5°、67.5°、90° 的正弦近似值
  public final float ratio0 = 0.0f, ratio1 = 0.3826f, ratio2 = 0.9238f, ratio3 = 1.0f;
  private short eventCode = 0;
  final byte hitLimit = 4;
  private int nextActorId = 0;

  /**
   * Pairs of opposite steps, getting smaller from pair to pair.
   */
  public byte[]  moveOffsets = {-4, 4, -2, 2, -1, 1};
  int recordId = 0; // 存档记录 ID
  public int musicMode = 1;
  private String messageText = null;
  public final int maxStep = 6;
  public int step = 6;
  public int offsetX = 0;
  public int offsetY = 0;
  /**
   * Reads the static screen size at construction time, so it must be set beforehand. For example,
   * a width of 240 gives 240 >> 8 = 0, and 480 gives 1.
   */
  public int gridWidth = screenWidth >> 8;
  public int gridHeight = screenHeight >> 8;
  public int gridIndex = 0;
  String helpText;
  String aboutText;
  boolean isTrial;
  boolean moreGamesShown;
  int platformMode;
  String moreGamesUrl;
  String moreGamesLabel;
  RecordCounter menuPanel;
    RecordCounter animE;
  RecordCounter featureExtra;
  RecordCounter infiniteAngerItem;
  RecordCounter animF;
  RecordCounter bonusB;
    static String reviveText = "\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u53ea\u9700\u82b1\u8d390.99\u5143";
    public int extraValue;
    boolean altPlayer;
    public int followSpeedY;
    RecordCounter infoPanel;
    Thread thread;
    public int stepCounter;
    public boolean talkOpen;
    public int comboCounter;
    public Image cursorImage = null;
    int flagK = 2;
    public int activeIndex;
    int menuSelection;
    RecordCounter auxCounter;
	public static boolean globalFlag;
	static String defenseDoubleText="\u9632\u5fa1\u52a0\u500d";
	public Image screenImage=null;
	RecordCounter firstSheet;
	RecordCounter secondSheet;
	RecordCounter thirdSheet;

    public Image image = null;
    public int stateCounter;
    String statusText;
    boolean stateFlag;
    boolean waitFlag;
    static String activateGameText = "\u6fc0\u6d3b\u6e38\u620f";
    static String unlockHeroineText = "\u5f00\u542f\u5973\u4e3b\u89d2";
    public static int logoY;
    int counter;
    public Image cachedImage = null;
    boolean logoAlternate;
    public int damageDealt;
    boolean repaintPending;
    String captionText;
    RecordCounter lifeBuff;
    RecordCounter speedBuff;
    Image screenBuffer;
	public byte shakeStep;
    public static boolean active;
    static String rageOfferText = "\u83b7\u5f97\u672c\u5173\u5361\u65e0\u9650\u6012\u6c14\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    public int stage;
    public int hitCountTimer;
    boolean hitLanded;
    RecordCounter hudEffect;
    RecordCounter menuEffect;
    RecordCounter dialogEffect;
    RecordCounter stageEffect;
   static String infiniteRageName = "无限怒气";
   static String doubleDefenseName = "防御加倍";
   static String reviveOfferText = "立即原地复活，只需花费0.99元";
   static String infiniteRageOfferText = "获得本关卡无限怒气，只需花费1.99元。";
   private static int lastKey;
   public boolean inputBlocked;
   public boolean keysDisabled;
   int tipCycle;
   boolean moveRequested;
   private int tutorialTimer;
   boolean noSaveData;
   String subtitle;
   String title;
   boolean dialogShown;
   boolean dialogConfirmed;
   String message;
   RecordCounter button;
   RecordCounter label;
   RecordCounter textBox;

    public byte idleFrames;

    /**
     * Counts fire presses in state 1280. Above 2, state 532 returns the hero to 0.
     */
    public byte comboCount;

    public Actor lockedTarget;

    /**
     * Reset to 0 whenever a new lockedTarget is chosen.
     */
    public int lockTimer;

    /**
     * Ticks since the last combo step while hero.comboStep is non-zero. Past 10, the step falls
     * back to 0.
     */
    public int comboResetTimer;

    boolean gameActivated = false;

    boolean attackLocked;

    RecordCounter menuButton;
    RecordCounter okButton;
    RecordCounter cancelButton;
    RecordCounter helpButton;
    boolean battleStarted;
    boolean autoMode;

    static String reviveNote = "原地复活";

    static String CheatOptionANote = "开启女主角";
    static String CheatOptionBNote = "无限怒气";
    static String InappNote = "防御加倍";
    static String hintTextA = "激活游戏，需花费3.99元，更多精彩等待着你！";
    static String CheatOptionANoteDetail = "开启女主角，只需花费1.99元。";
    static String InappNoteDetail = "攻击永久加倍，只需花费1.99元。";
    static String CheatOptionBNoteDetail = "防御永久加倍，只需花费1.99元。";

    int currentIndex;
    String infoText;
    String noteText;
    RecordCounter confirmButton;
    static String heroineUnlockTitle = "\u5f00\u542f\u5973\u4e3b\u89d2";
    static String doubleDefenseTitle = "\u9632\u5fa1\u52a0\u500d";
    static String activatePrompt = "\u6fc0\u6d3b\u6e38\u620f\uff0c\u9700\u82b1\u8d393.99\u5143\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u5f85\u7740\u4f60\uff01";
    static String heroineUnlockPrompt = "\u5f00\u542f\u5973\u4e3b\u89d2\uff0c\u53ea\u9700\u82b1\u8d391.99\u5143\u3002";
    int scrollY;
    String hintText;
    String logText;
    RecordCounter popupPanel;

    public static byte modeFlag;
    protected static byte levelFlag;
    static String reviveName = "原地复活";
    static String defenseDoubleName = "防御加倍";
    static String revivePrompt = "立即原地复活，只需花费0.99元";
    static String heroinePrompt = "开启女主角，只需花费1.99元。";
    static String infiniteRagePrompt = "获得本关卡无限怒气，只需花费1.99元。";
    static String attackDoublePrompt = "攻击永久加倍，只需花费1.99元。";
    static String defenseDoublePrompt = "防御永久加倍，只需花费1.99元。";
    /**
     * In the logo sequence, side 0 or 2 picks a coloured background for the matching logo; other
     * values use white.
     */
    int side;
    Image exitLogo;
    public int timer;
    public Image hintImage;
    public boolean purchasing;
    int pendingPurchase;
    byte payStep;
    boolean gameStarted;
    public ObjectList choiceList;
    boolean hasLeftMove;
    public int selection = -1;
    /**
     * Exit logo is loaded and drawn only for modes 0 and 1, so the default 2 shows credits alone.
     */
    int exitLogoMode = 2;
    public boolean tutorialSeen;
    boolean toggled;
    String caption;
    String hint;
    private static int pointerState;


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
        focusX = screenWidth >> 1;
        halfScreenWidth = screenWidth >> 1;
        // Two tiles above the bottom of the map area: 272 - 32 = 240.
        groundY = mapHeight - (tileHeight << 1);
        scriptCommands = new ObjectList();
        scriptSections = new Hashtable();
        scriptVariables = new ObjectList();
        // Seeded from the clock, so the sequence differs from run to run and cannot be replayed.
        random = new Random(System.currentTimeMillis());
    }

  /**
   * The cast throws ClassCastException if the index names a non-image entry, such as a txt
   * resource stored as String[].
   */
  private int imageWidth(int index) { return ((Image) (loadElement(index))).getWidth(); }

  private void resetScreen() {
    // 清空全部已加载资源缓存以释放内存
    for (int i = 0; i < imageTable.length; i++)
      imageTable[i] = null;
    // Run after dropping every reference so the images can be reclaimed. Later accesses reload
    // from the resources.
    System.gc();
  }

  private int imageHeight(int index) { return ((Image) loadElement(index)).getHeight(); }

  private Image getImage(int index) {
    return (Image) loadElement(index);
  }

  private Object loadElement(int index) {
    String name = imageNames[index];
    // Loads on first use only, choosing the loader by the lower-cased file suffix. For pak and
    // unknown suffixes the slot stays null, so every call retries and returns null.
    if (imageTable[index] == null) {
      if (name.toLowerCase().endsWith("png")) {
        imageTable[index] = loadImage(name);
      } else if (name.toLowerCase().endsWith("ani")) {
        imageTable[index] = loadSpriteWideBoxes(name);
      } else if (name.toLowerCase().endsWith("bin2")) {
        imageTable[index] = loadSprite(name);
      } else if (name.toLowerCase().endsWith("pnc")) {
        String[] parts = readLines("/" + name);
        // pnc 文件：前几行为十六进制颜色值，最后一行为源 png 文件名，按这些颜色处理图片数据后再创建图片
        String srcImgName = parts[parts.length - 1];
        int[] rgb = new int[parts.length - 1]; // 每行一个十六进制数
        for (int i = 0; i < rgb.length; i++) {
          // Each line is parsed as base-16 after trimming. A line holding anything other than hex
          // digits throws NumberFormatException and nothing is cached.
          rgb[i] = Integer.parseInt(parts[i].trim(), 16);
        }
        byte[] data = readResourceBytes("/" + srcImgName);
        recolorPng(data, rgb);
        imageTable[index] = Image.createImage(data, 0, data.length);
      } else if (name.toLowerCase().endsWith("txt")) {
        imageTable[index] = readLines("/" + name);
      }
    }

    return imageTable[index];
  }

  // 预先把资源加载到缓存
  private void preload(int id) {
    loadElement(id);
  }

  private static boolean isBlocked(int tileFlag) {
    // True only when tileFlag is exactly 1.
    return tileFlag == 1;
  }

  private static byte highByte(short v) {
    // Returns the high byte of v. For example, 0x0102 gives 1. handleAction reads the high byte
    // of state the same way.
    return (byte) (v >> 8);
  }

  private byte getCellValue(int offset) {
    byte rc = -1;
    try {
      int s = tileMap[0].length;
      // Treats offset as a row-major index into tileMap. With a row width of 10, offset 23 reads
      // row 2, column 3. Any out-of-range offset is caught and returns -1.
      rc = tileMap[offset / s][offset % s];
    } catch (Exception e) {
    }
    return rc;
  }

  private static boolean isRightKey(int key) {
    return isEqual(key, 4) || isEqual(key, 54);
  }

  public static int randomInRange(int l, int r) {
    // r 不大于 0 时返回 0，否则返回 [l, r) 内的随机数
    if (r <= 0)
      return 0;
    // The unsigned shift drops the sign bit so the modulo is never negative. For example, l = 2
    // and r = 5 gives 0..2 + 2, that is 2, 3 or 4.
    return (random.nextInt() >>> 1) % (r - l) + l;
  }

  private void handleAction(int k) {
    if (soundOn)
      return;
    Actor actor = this.hero;
    // Precedence groups this as (state not 0, 1 or 2) OR hidden; either condition alone ignores
    // the input.
    if ((actor.state != 0) && (actor.state != 1) && (actor.state != 2) || actor.hidden)
      return;
    // These flags are tested before the key codes, and the first set one wins. While any flag is
    // set, the keys below are never reached.
    if (this.stickUpLeft) {
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0002);
    } else if (this.stickUpRight) {
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0002);
    } else if (this.stickDownLeft) {
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0002);
    } else if (this.stickDownRight) {
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0002);
    } else if (this.stickLeft) {
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0002);
    } else if (this.stickRight) {
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0002);
    } else if (k == 55) {
      // 技能A：消耗五分之一的数值
      if (actor.hp > actor.maxHp / 5) {
        actor.hp -= actor.maxHp / 5;
        updateState(actor, null, (short) 520);
      } else if (this.dialogTimer == 0) {
        showDialog(1);
      }
    } else if (k == 57) {
      // 技能B：消耗全部精力
      if (infiniteAngerItem != null) {
        // When the item's threshold check passes, skill B fires without needing a full anger
        // and without resetting it.
        if (infiniteAngerItem.checkThreshold()) {
          updateState(actor, null, (short) 521);
        } else if (actor.anger >= actor.maxAnger) {
          updateState(actor, null, (short) 521);
          actor.anger = 0;
        } else if (this.dialogTimer == 0) {
          showDialog(0);
        }
      } else if (actor.anger >= actor.maxAnger) {
        updateState(actor, null, (short) 521);
        actor.anger = 0;
      } else if (this.dialogTimer == 0) {
        showDialog(0);
      }
    } else if (k == 48) {
    } else if (this.stickUp) {
      // Sets bit 4 and clears bit 8; the down branch does the reverse, so the two bits are never
      // both set here.
      actor.setAttributes((actor.getAttributes() & ~8) | 4);
      updateState(actor, null, (short) 0x0002);
    } else if (this.stickDown) {
      actor.setAttributes((actor.getAttributes() & ~4) | 8);
      updateState(actor, null, (short) 0x0002);
    } else if ((k == 49) || (k == 42)) {
      byte ts = (byte) (actor.state >> 8);
      if (ts == 1) return;
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0100);
    } else if ((k == 51) || (k == 35)) {
      byte ts = (byte) (actor.state >> 8);
      if (ts == 1) return;
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0100);
    } else if ((k == 53) || (k == 5)) {
      // 攻击键：拾取物品或攻击
      Actor monster = this.findBlocker(actor, 0, -10);
      if (monster != null) {
        int monsterGroup = monster.type;
        // 30~39 号物品可拾取
        if ((monsterGroup >= 30) && (monsterGroup <= 39)) {
          int monsterSpawnType = (byte) (monster.state >> 8);
          if (monsterSpawnType == 0) {
            int ts = (byte) (actor.state >> 8);
            if (ts == 4) return;
            updateState(actor, null, (short) 0x0400);
            updateState(monster, null, (short) 0x0400);
            switch (monster.type) {
              case 30:
              case 31:
                {
                  // 数值已满时加分（30 号 3000 分，31 号 1500 分），否则按物品数值补充
                  if (actor.hp == actor.maxHp) {
                    this.score += (monster.type == 30) ? 3000 : 1500;
                  } else {
                    actor.hp += monster.hp;
                    // The refill is capped at maxHp. With maxHp 100, hp 90 and an item
                    // value of 30, the result is 100.
                    if (actor.hp > actor.maxHp)
                      actor.hp = actor.maxHp;
                  }
                  break;
                }
              default:
                this.score += 1000;
                break;
            }
            return;
          }
        }
      }
      // Before six actions, an attack is suppressed while prevState is 2 unless state is 2.
      if ((this.actionCount < 6) && (actor.prevState == 2) && (actor.state != 2)) return;
      byte st = (byte) (actor.state >> 8);
      if (st == 2) return;
      // A priority of 3 or more switches the attack to state 0x0201.
      if (this.hero.comboStep < 3) {
        updateState(actor, null, (short) 0x0200);
      } else {
        updateState(actor, null, (short) 0x0201);
      }
    }
  }

  public GameCanvas() {
    setFullScreenMode(true);
    defineVariable("ACT_BAOQI", "8");
    defineVariable("ACT_冲撞普攻", "512");
    defineVariable("ACT_华工受伤", "769");
    defineVariable("ACT_华工飞出", "770");
    defineVariable("拉奥大招2", "521");
    defineVariable("特殊撞击", "533");
    defineVariable("ACT_扔飞刀", "517");
    defineVariable("ACT_连击", "513");
    defineVariable("大招1", "520");
    defineVariable("抓人", "1280");
    defineVariable("被抓", "1536");
    defineVariable("甩人", "531");
    defineVariable("被甩", "1537");
    defineVariable("跪下", "9");
    defineVariable("跳出屏幕", "18");
    defineVariable("挑衅", "19");
    defineVariable("敌人玩家", "27");
    defineVariable("冲撞", "1");
    defineVariable("飞刀兵", "2");
    defineVariable("啤酒兵", "3");
    defineVariable("华工", "4");
    defineVariable("猴子", "6");
    defineVariable("连击", "23");
    defineVariable("拉奥", "11");
    defineVariable("佛拉朗哥", "12");
    defineVariable("吉姆", "13");
    defineVariable("藤田武", "14");
    defineVariable("伊萨贝拉", "15");
    defineVariable("皮埃尔", "16");
    defineVariable("站立油桶", "24");
    defineVariable("滚动油桶", "25");
    defineVariable("老鼠", "48");
    defineVariable("GAME_SAVE", "20");
    defineVariable("GAME_END", "19");
    defineVariable("sms_start", "35");
    // Stored as the text "true" or "false".
    defineVariable("男人", String.valueOf(altPlayerOn));
    defineVariable("自动触发", "0");
    defineVariable("坐标触发", "1");
    defineVariable("行列触发", "2");
    defineVariable("时间触发", "3");
    defineVariable("精灵触发", "4");
    defineVariable("人数触发", "5");
    defineVariable("DEAD", "3840");
    defineVariable("STAND", "0");
    // pauseTimer is still 0 at this point, so the label maps to "0".
    defineVariable("ALL_DEAD", String.valueOf(pauseTimer));
    helpText = "菜单中，触摸该选项进入选项功能，触摸右下角的返回按钮实现返回功能。\n游戏中，触摸右上角菜单按钮可调出系统菜单。\n音乐设置中，触摸两侧箭头可以调节音乐大小。\n操纵主角时：屏幕下方虚拟键盘可以控制人物的移动和跳跃攻击。\n[虚拟键盘说明]\n上键：向上移动\n左键：向左移动\n右键：向右移动\n下键：向下移动\n技能A：技能横扫千军/柔云斩(需消耗生命值)\n技能B：技能亢龙有悔/火凤燎原(需消耗所有精力)\n跳跃键：跳跃\n攻击键：普通攻击/连击/跳跃中攻击/拣东西\n";
    aboutText = "应用名称：血煞陈真传 \n开发商：示例游戏工作室 \n版本号：MM版本V1.0.0 ";
    isTrial = true;
    debugMode = false;
    moreGamesShown = false;
    platformMode = 2;
    moreGamesUrl = "http://wapgame.189.cn";
    moreGamesLabel = "更多精彩";
    defineVariable("isTry", String.valueOf(isTrial ? 1 : 0));
    if (!debugMode) {
      // Wrapping uses the static screenWidth and font, which must both be set before construction.
      menuPanel = new RecordCounter("cz_start", (byte) 35, TextWrapper.wrapText("激活", screenWidth - 10, font, 'n'));
      animE = new RecordCounter("cz_relive", (byte) 40, TextWrapper.wrapText("复活", screenWidth - 10, font, 'n'));
      featureExtra = new RecordCounter("cz_women", (byte) 37, TextWrapper.wrapText("女主角", screenWidth - 10, font, 'n'));
      infiniteAngerItem = new RecordCounter("cz_anger", (byte) 39, TextWrapper.wrapText("怒气", screenWidth - 10, font, 'n'));
      animF = new RecordCounter("cz_attack", (byte) 36, TextWrapper.wrapText("攻击", screenWidth - 10, font, 'n'));
      bonusB = new RecordCounter("cz_defend", (byte) 38, TextWrapper.wrapText("防御", screenWidth - 10, font, 'n'));
      menuPanel.loadCount();
      animE.loadCount();
      featureExtra.loadCount();
      animF.loadCount();
      bonusB.loadCount();
    }

    // platformMode was fixed to 2 just above, so the branch that loads net.png and sp.png is the
    // one that runs. A missing image is ignored and leaves its field null.
    if (this.platformMode == 0) {
      this.frameLimit = 0;
      loadElement(42);
      this.screenState = 12;
    } else if (this.platformMode == 1) {
      this.frameLimit = 35;
      try {
        this.netLogo = Image.createImage("/net.png");
      } catch (Exception ee) {
      }
    } else if (this.platformMode == 2) {
      try {
        this.netLogo = Image.createImage("/net.png");
        this.spLogo  = Image.createImage("/sp.png");
      } catch (Exception e) {
      }
      this.frameLimit = 70;
    } else if (this.platformMode == 3) {
      this.frameLimit = 105;
      try {
        this.netLogo = Image.createImage("/net.png");
        this.spLogo  = Image.createImage("/sp.png");
        this.cpLogo = Image.createImage("/cp.png");
      } catch (Exception imageEx) {
      }
    }
    // A single failed load skips every image after it in this block, leaving those slots null.
    images = new Image[18];
    try {
      images[0] = Image.createImage("/ajA.png");
      images[1] = Image.createImage("/ajB.png");
      images[2] = Image.createImage("/ajC.png");
      images[3] = Image.createImage("/ajD.png");
      images[4] = Image.createImage("/ajA0.png");
      images[5] = Image.createImage("/ajB0.png");
      images[6] = Image.createImage("/ajC0.png");
      images[7] = Image.createImage("/ajD0.png");
      images[8] = Image.createImage("/teach_sbutdown.png");
      images[9] = Image.createImage("/teach_sbutup.png");
      images[10] = Image.createImage("/key0.png");
      images[11] = Image.createImage("/key0.png");
      images[12] = Image.createImage("/key0.png");
      images[13] = Image.createImage("/up.png");
      images[14] = Image.createImage("/down.png");
      images[15] = Image.createImage("/left.png");
      images[16] = Image.createImage("/right.png");
      images[17] = Image.createImage("/dia.png");
    } catch (Exception e) {
      e.printStackTrace();
    }

    byte[] emptyRecord = new byte[4];
    for (int i = 0; i < 4; i++) {
      emptyRecord[i] = 0;
    }

    try {
      System.out.println("1");
      recordStore = RecordStore.openRecordStore("ChenZenSave1", true);
      System.out.println("2");
      // Takes the next ID minus one as the ID of the newest record. The store's first record gets
      // ID 1.
      recordId = recordStore.getNextRecordID();
      System.out.println("reID=" + recordId);
      if (recordId > 0) recordId--;
      System.out.println("rs.getNumRecords= " + this.recordStore.getNumRecords());

      if (recordStore.getNumRecords() == 0) {
        // The four-byte record is long enough for the two booleans read back on a later start.
        recordId = recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
        System.out.println("4");
      } else {
        byte[] record = recordStore.getRecord(recordId);
        if (record == null) System.out.println("abyte1=null");
        System.out.println("5");
        ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
        System.out.println("6");
        DataInputStream dataStream = new DataInputStream(byteStream);
        System.out.println("7");
        // Only the first two bytes of the record are read.
        hasRun = dataStream.readBoolean();
        runFlagSaved = dataStream.readBoolean();
        System.out.println("isHasRun = LOAD" + runFlagSaved);
        dataStream.close();
        byteStream.close();
      }
      recordStore.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
      // recordStore is null if opening failed; the NullPointerException from close is swallowed
      // here.
      try {
        recordStore.closeRecordStore();
      } catch (Exception closeEx) {
      }
      System.out.println("DataLoad() exception");
    }
    quitRequested = false;
    // The thread is started before changeScene, so run() may execute before the first scene is
    // set.
    gameThread = new Thread(this);
    gameThread.start();
    this.debugMode = false;
    changeScene(0, true);
  }

  /**
   * Writes the top-five high scores and names to the "chenzTop" record store.
   *
   * <p>Record format: five ints for the scores followed by five UTF-encoded
   * name strings. If a record already exists, record 1 is overwritten.
   */
  private void saveTopScores() {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DataOutputStream dout = new DataOutputStream(bout);
    try {
      // Any exception is swallowed, and the store is not closed if the failure comes after it was
      // opened.
      RecordStore store = RecordStore.openRecordStore("chenzTop", true);
      for (int i = 0; i < scores.length; i++)
        dout.writeInt(scores[i]);
      for (int i = 0; i < rowNames.length; i++)
        dout.writeUTF(rowNames[i]);
      // ID 1 is the record this method adds when the store is empty. The scores and rowNames
      // arrays must keep the lengths the loader expects.
      if (store.getNumRecords() > 0) {
        store.setRecord(1, bout.toByteArray(), 0, bout.toByteArray().length);
      } else {
        store.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

    private static int computeAnimFrame(MapData sprite, int animation, int step)
    {
        // The column index is doubled, so only even entries of the row are read, and the mask
        // keeps the result in 0 to 255. step = 3 reads entry 6.
        return sprite.animFrames[animation][(step << 1)] & 0xFF;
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

    private MapData getSpriteData(int[] ids)
    {
        // Only the last element picks the table entry, and it is narrowed to short first. The
        // entry found there must be a MapData, or the cast throws ClassCastException.
        return (MapData)this.imageTable[((short)ids[(ids.length - 1)])];
    }

    // Splits text into lines that fit the given width, also breaking at the separator char.
    private static ObjectList wrapLines(String text, Font textFont, int width, char separator)
    {
        ObjectList lines = new ObjectList();
        try
        {
            // The separator is appended so the last segment is always flushed by the separator
            // branch. An empty input therefore still yields one empty line.
            String str = text + separator;
            int lineStart = 0;
            int breakAt = 0;
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                boolean atSeparator = c == separator;
                if (((c == ' ') || (c == ',')) && isLatin(c))
                    breakAt = i;
                else if ((atSeparator) || (!isLatin(c)))
                    breakAt = i;
                boolean overflow = false;
                if (textFont.stringWidth(str.substring(lineStart, i + 1)) > width)
                    overflow = true;
                if ((overflow) || (atSeparator))
                {
                    // On overflow the line ends before the current character, which then starts
                    // the next line. On the separator, the separator itself is dropped. With
                    // separator '|' and a wide enough font, "ab|cd" gives "ab" and "cd".
                    if (overflow)
                        breakAt = i;
                    lines.add(str.substring(lineStart, breakAt));
                    if (atSeparator)
                        lineStart = breakAt + 1;
                    else
                        lineStart = breakAt;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is logged, and the lines collected so far are returned.
            logError(e, "subS");
        }
        return lines;
    }

    /**
     * Builds an actor of the given type, places it at x, y, adds it to actorList
     * and returns it. Each sprite array goes through preloadAll before getSpriteData reads it.
     */
    private Actor createActor(int type, int x, int y, int attributes, int scale, String label)
    {
        Actor actor = new Actor();
        int[] effectIds = {17, 18};
        int[] slashIds = {56, 57};
        preloadAll(effectIds);
        preloadAll(slashIds);
        // The type is stored as a byte, so type values above 127 wrap negative.
        actor.type = (byte)type;
        actor.scale = scale;
        switch (type)
        {
            case 27:
            case 0:
                if(type != 27){
                    actor.label = "\u73a9\u5bb6";
                }
                actor.lives = 3;
                actor.hp = 2400;
                // anger reads maxAnger before maxAnger is set to 1000 below, so it takes the value
                // a fresh Actor holds. Moving that assignment up would change the result.
                if (type == 27)
                    actor.anger = 0;
                else if(!this.infiniteAngerItem.checkThreshold()){
                    actor.anger = 0;
                }else
                    actor.anger=actor.maxAnger;
                actor.maxAnger = 1000;
                actor.speed = 0;
                actor.delay = 0;
                actor.bodyWidth = 40;
                actor.bodyHeight = 51;
                actor.frameDelays = new int[] { 15, 16, 17, 4, 11, 31, 32, 33, 36 };
                if (isStateFlagSet())
                    actor.comboDamage = new int[] { 1010, 1010, 2010, 4000, 4000, 4000, 4000, 4000, 4000 };
                else
                    actor.comboDamage = new int[] { 10, 20, 20, 30, 30, 20, 30, 30, 30 };
                // altPlayer is one-shot: creating type 27 clears it. Without it, types 0 and 27
                // always get opposite sprite sets, chosen by altPlayerOn.
                if (this.altPlayer)
                {
                    if (type == 0)
                        actor.rawData = new int[] { 50, 51, 53, 14, 52 };
                    if (type == 27)
                    {
                        actor.rawData = new int[] { 5, 6, 53, 8, 7 };
                        this.altPlayer = false;
                    }
                }
                else
                {
                    if (type == 0)
                        if (!this.altPlayerOn)
                            actor.rawData = new int[] { 5, 6, 53, 8, 7 };
                        else
                            actor.rawData = new int[] { 50, 51, 53, 14, 52 };
                    if (type == 27)
                        if (this.altPlayerOn)
                            actor.rawData = new int[] { 5, 6, 53, 8, 7 };
                        else
                            actor.rawData = new int[] { 50, 51, 53, 14, 52 };
                }
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                MapData slashSprite = getSpriteData(slashIds);
                // The owner is a separate actor built from the second array and flagged isChild.
                actor.owner = new Actor(slashIds, slashSprite);
                actor.owner.isChild = true;
                break;
            case 23:
                actor.rawData = new int[] { 46, 47 };
                break;
            case 4:
                actor.bodyWidth = 24;
                actor.bodyHeight = 50;
                actor.hp = 60;
                actor.rawData = new int[] { 12, 13 };
                // A negative scale swaps only the first sprite index; the second stays.
                if (actor.scale < 0)
                    actor.rawData[0] = 115;
                actor.frameDelays = new int[] { 2 };
                actor.comboDamage = new int[] { 10 };
                // frameIds is set only when the result equals one of the listed values. Otherwise
                // it keeps what the Actor already held.
                if (pickWeighted(new int[] { 60, 2, 80 }) == 2)
                    actor.frameIds = new int[] { 32 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.lastFrame = 0;
                break;
            case 3:
                actor.hp = 60;
                actor.rawData = new int[] { 68, 40 };
                if (actor.scale < 0)
                    actor.rawData[0] = 116;
                actor.frameDelays = new int[] { 2 };
                actor.comboDamage = new int[] { 10 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 28;
                actor.bodyHeight = 48;
                actor.lastFrame = 3;
                // Same rule as above: a result of 80 leaves frameIds unchanged.
                int i5 = pickWeighted(new int[] { 1, 2, 50, 80 });
                if (i5 == 1)
                    actor.frameIds = new int[] { 31 };
                else if (i5 == 2)
                    actor.frameIds = new int[] { 30 };
                else if (i5 == 50)
                    actor.frameIds = new int[] { 32 };
                break;
            case 2:
                actor.hp = 50;
                actor.rawData = new int[] { 68, 69 };
                if (actor.scale < 0)
                    actor.rawData[0] = 116;
                actor.frameDelays = new int[] { 2 };
                actor.comboDamage = new int[] { 10 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 28;
                actor.bodyHeight = 48;
                actor.lastFrame = 4;
                int[] knifeTaggerIds = { 10, 17, 11 };
                preloadAll(knifeTaggerIds);
                actor.createAltChild(knifeTaggerIds, getSpriteData(knifeTaggerIds));
                int i4 = pickWeighted(new int[] { 1, 2, 50, 80 });
                if (i4 == 1)
                    actor.frameIds = new int[] { 31 };
                else if (i4 == 2)
                    actor.frameIds = new int[] { 30 };
                else if (i4 == 50)
                    actor.frameIds = new int[] { 32 };
                break;
            case 6:
                actor.hp = 50;
                actor.rawData = new int[] { 44, 16 };
                if (actor.scale < 0)
                    actor.rawData[0] = 114;
                actor.frameDelays = new int[] { 2 };
                actor.comboDamage = new int[] { 10 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 28;
                actor.bodyHeight = 48;
                actor.lastFrame = 1;
                int i1 = pickWeighted(new int[] { 1, 2, 50, 80 });
                if (i1 == 1)
                    actor.frameIds = new int[] { 31 };
                else if (i1 == 2)
                    actor.frameIds = new int[] { 30 };
                else if (i1 == 50)
                    actor.frameIds = new int[] { 32 };
                break;
            case 13:
                actor.maxHp = 500;
                actor.hp = 500;
                actor.rawData = new int[] { 93, 94, 53, 95 };
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 34;
                actor.bodyHeight = 72;
                int[] terrySkillIds = { 94, 96 };
                preloadAll(terrySkillIds);
                actor.createAltChild(terrySkillIds, getSpriteData(terrySkillIds));
                actor.lastFrame = 10;
                break;
            case 12:
                actor.maxHp = 500;
                actor.hp = 500;
                actor.rawData = new int[] { 89, 90, 53, 91 };
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 34;
                actor.bodyHeight = 72;
                actor.lastFrame = 11;
                break;
            case 11:
                actor.maxHp = 500;
                actor.hp = 500;
                actor.rawData = new int[] { 58, 59, 53, 60 };
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 34;
                actor.bodyHeight = 72;
                int[] a3SkillIds = { 59, 61 };
                preloadAll(a3SkillIds);
                actor.createAltChild(a3SkillIds, getSpriteData(a3SkillIds));
                actor.lastFrame = 10;
                break;
            case 14:
                actor.maxHp = 500;
                actor.hp = 500;
                actor.rawData = new int[] { 97, 98, 53, 99 };
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 34;
                actor.bodyHeight = 72;
                int[] gisSkillIds = { 98, 100 };
                preloadAll(gisSkillIds);
                actor.createAltChild(gisSkillIds, getSpriteData(gisSkillIds));
                actor.lastFrame = 10;
                break;
            case 15:
                actor.maxHp = 500;
                actor.hp = 500;
                actor.rawData = new int[] { 101, 102, 53, 103 };
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 34;
                actor.bodyHeight = 72;
                int[] atheanSkillIds = { 102, 104 };
                preloadAll(atheanSkillIds);
                actor.createAltChild(atheanSkillIds, getSpriteData(atheanSkillIds));
                actor.lastFrame = 10;
                break;
            case 16:
                actor.maxHp = 500;
                actor.hp = 500;
                actor.rawData = new int[] { 105, 106, 53, 107 };
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 34;
                actor.bodyHeight = 72;
                int[] kyoSkillIds = { 106, 108 };
                preloadAll(kyoSkillIds);
                actor.createAltChild(kyoSkillIds, getSpriteData(kyoSkillIds));
                actor.lastFrame = 10;
                break;
            case 20:
                actor.bodyWidth = 16;
                actor.bodyHeight = 34;
                actor.depth = 6;
                break;
            case 25:
                actor.bodyWidth = 60;
                actor.bodyHeight = 60;
                actor.depth = 1;
                actor.maxHp = 1;
                actor.hp = 1;
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.frameIds = new int[] { 31 };
                actor.values[1] = 0;
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.rawData = new int[] { 64, 112, 65 };
                break;
            case 24:
                actor.bodyWidth = 46;
                actor.bodyHeight = 70;
                actor.depth = 10;
                actor.maxHp = 100;
                actor.hp = 100;
                actor.frameIds = new int[] { 31 };
                actor.values[0] = 0;
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.rawData = new int[] { 62, 63 };
                break;
            case 30:
                actor.bodyWidth = 25;
                actor.bodyHeight = 30;
                actor.depth = 20;
                actor.hp = 300;
                actor.values[1] = 0;
                actor.rawData = new int[] { 21, 22 };
                break;
            case 31:
                actor.bodyWidth = 25;
                actor.bodyHeight = 30;
                actor.depth = 20;
                actor.hp = 150;
                actor.values[1] = 1;
                actor.rawData = new int[] { 21, 22 };
                break;
            case 32:
                actor.bodyWidth = 25;
                actor.bodyHeight = 30;
                actor.depth = 20;
                actor.hp = 50;
                actor.values[1] = 2;
                actor.rawData = new int[] { 21, 22 };
                break;
            case 44:
                actor.rawData = new int[] { 79, 80, 81 };
                break;
            case 45:
                actor.rawData = new int[] { 82, 83, 84 };
                break;
            case 46:
                actor.rawData = new int[] { 85, 86, 87, 88 };
                break;
            case 47:
                actor.rawData = new int[] { 38, 39 };
                break;
            case 43:
                actor.rawData = new int[] { 75, 76, 77, 78 };
                break;
            case 42:
                actor.rawData = new int[] { 71, 72, 73, 74 };
                break;
            case 48:
                actor.rawData = new int[] { 15, 31 };
                break;
            case 49:
                actor.rawData = new int[] { 109, 32, 92, 110 };
                break;
            case 1:
                actor.hp = 50;
                actor.rawData = new int[] { 66, 67 };
                if (actor.scale < 0)
                    actor.rawData[0] = 113;
                actor.frameDelays = new int[] { 3, 4, 5, 2 };
                actor.comboDamage = new int[] { 10, 10, 20, 30 };
                actor.createMainChild(effectIds, getSpriteData(effectIds));
                actor.bodyWidth = 30;
                actor.bodyHeight = 53;
                actor.lastFrame = 2;
                break;
            default:
                actor.bodyWidth = GameCanvas.tileWidth;
                actor.bodyHeight = GameCanvas.tileHeight;
                break;
        }

        // rawData must be non-null and non-empty here, since getSpriteData reads its last element.
        preloadAll(actor.rawData);
        actor.model = getSpriteData(actor.rawData);
        // maxHp is reset to hp for every type, so the maxHp values set in the switch do
        // not survive. Types 11 to 16 start at 500 and type 4 at 60.
        actor.maxHp = actor.hp;
        // Ids are handed out in creation order, and the counter advances only after the actor is
        // in actorList.
        actor.id = this.nextActorId;
        setActorPosition(actor, x, y);
        actor.setAttributes(attributes);
        actor.label = label;
        // personCount counts created actors whose type passes isValidIndex, leaving out types 0
        // and 27.
        if ((isValidIndex(actor.type)) && (actor.type != 0) && (actor.type != 27))
            this.personCount += 1;
        this.actorList.add(actor);
        this.nextActorId += 1;
        return actor;
    }

    /**
     * Shorthand with attributes 2 and scale 1.
     */
    private Actor createActor(int type, int x, int y, String label)
    {
        return createActor(type, x, y, 2, 1, label);
    }

    public static Image loadImage(String name)
    {
        Image image = null;
        try
        {
            // Names are resolved from the resource root. On failure the error is logged and null
            // is returned, so callers must handle null.
            image = Image.createImage("/" + name);
        }
        catch (Exception e)
        {
            logError(e, "fileName " + name);
        }
        return image;
    }

    /**
     * Detaches the camera from any actor and aims it at a fixed point with the given follow
     * speeds. When the flag is set, the camera jumps there at once and the visible tile range is
     * redrawn.
     */
    private void focusOn(int x, int y, int speedX, int speedY, boolean snap)
    {
        this.focusActor = null;
        GameCanvas.focusX = x;
        this.focusY = y;
        this.followSpeedX = speedX;
        this.followSpeedY = speedY;
        this.panBoostX = 0;
        this.panBoostY = 0;
        if (snap)
        {
            GameCanvas.viewX = (GameCanvas.focusX - GameCanvas.halfScreenWidth);
            GameCanvas.viewY = (this.focusY - GameCanvas.groundY);
            // Bounds are switched off only for this snap and restored afterwards, so updateCamera
            // runs unbounded here. The checks below only clamp negative values to 0.
            boolean wasBounded = this.boundedCamera;
            this.boundedCamera = false;
            updateCamera();
            if (GameCanvas.viewX < 0)
                GameCanvas.viewX = 0;
            if (GameCanvas.viewY < 0)
                GameCanvas.viewY = 0;
            // Tiles are 16 pixels, so a shift by 4 turns pixels into tile indices; viewX = 100
            // gives column 6. startTileX holds that first visible column.
            GameCanvas.startTileX = (GameCanvas.viewX >> 4);
            GameCanvas.startTileY = (GameCanvas.viewY >> 4);
            // Addition binds before the shift, so this is (viewX + mapWidth) >> 4. With
            // viewX = 100 and mapWidth = 240, the last tile column is 340 >> 4 = 21.
            GameCanvas.endTileX = (GameCanvas.viewX + GameCanvas.mapWidth >> 4);
            GameCanvas.endTileY = (GameCanvas.viewY + GameCanvas.mapHeight >> 4);
            drawBounds(GameCanvas.startTileX, GameCanvas.startTileY, GameCanvas.endTileX, GameCanvas.endTileY);
            this.boundedCamera = wasBounded;
        }
    }

    private void loadLevel(int target, int savedScreen, boolean introDone)
    {
        this.loadingThread = new LoadingThread(this, target, savedScreen, introDone);
        clearKeyState();
        this.cursor = 0;
        // Levels 35 to 42 inclusive also reset subPhase and selectedIndex to 0; other levels keep
        // their previous values.
        if ((savedScreen >= 35) && (savedScreen <= 42))
        {
            this.subPhase = 0;
            this.selectedIndex = 0;
        }
        resetInputState();
    }

    private static void drawTile(int tile, Image sheet, int x, int y, Graphics graphics, int tileWidth, int tileHeight)
    {
        // -1 marks an empty cell and draws nothing.
        if (tile == -1)
            return;
        // Tiles sit row-major in the sheet. The column count uses integer division, so leftover
        // pixels at the right edge are ignored. A 64-pixel-wide sheet with 16-pixel tiles has 4
        // columns, and tile 9 is read from (16, 32). The tile width must be positive and no larger
        // than the sheet, or the modulo divides by zero.
        int columns = sheet.getWidth() / tileWidth;
        int column = tile % columns;
        int row = tile / columns;
        drawRegionSafe(graphics, sheet, column * tileWidth, row * tileHeight, tileWidth, tileHeight, 0, x, y, 0);
    }

    // Runs one script command: the first value is the opcode, the rest are its arguments.
    private void runCommand(ObjectList command) {
        int code = command.getInt(0);
        if (code == 13 || code == 9) {
            return;
        }
        switch (code) {
            case 0: {
                String name = command.getString(1);
                command.getBoolean(2);
                boolean flag = command.getBoolean(3);
                // Argument 2 is read but unused. The scene index is set to -1 and the active scene
                // cleared before the loader is created.
                this.currentScene = -1;
                this.activeScene = null;
                this.loadingThread = new LoadingThread(this, name, flag);
                break;
            }
            case 2: {
                this.screenState = 3;
                this.sceneLoading = false;
                break;
            }
            case 3: {
                parseIndex = -1;
                this.jumpToLabel(command.getString(1));
                break;
            }
            case 11: {
                gameMode = 5;
                // Moves the parse position to the size of scriptCommands, one past the last
                // command.
                parseIndex = scriptCommands.size();
                break;
            }
            case 8: {
                String op1 = command.getString(1);
                String op2 = command.getString(2);
                if (this.checkCondition(op1, op2)) return;
                break;
            }
            case 6: {
                // A name not found in scriptVariables is ignored.
                int index = findVariable(command.getString(1));
                if (index >= 0) {
                    scriptVariables.removeAt(index);
                }
                break;
            }
            case 12: {
                logMessage(command.getString(1));
                break;
            }
            case 14: {
                this.setState(4);
                this.countdown = command.getInt(1);
                this.scriptWaiting = true;
                break;
            }
            case 15: {
                // Trigger entry layout: name, argument 2, the count of '|' in argument 3, argument
                // 3 itself, and a sequence number taken from triggerCount.
                String[] entry = new String[5];
                entry[0] = command.getString(1);
                entry[1] = command.getString(2);
                entry[2] = String.valueOf(countOccurrences(command.getString(3), "|"));
                entry[3] = command.getString(3);
                entry[4] = String.valueOf(this.triggerCount);
                ++this.triggerCount;
                String s = "add Trigger=" + entry[0];
                this.triggerList.add((Object) entry);
                break;
            }
            case 16: {
                deleteTriggerByName(command.getString(1), command.getInt(2));
                break;
            }
            // The default label sits mid-switch, but label order does not matter in Java: unknown
            // opcodes fall here and do nothing, and the cases below are still reached by their own
            // codes.
            default: {
                break;
            }
            case 4: {
                this.defineVariable(command.getString(1), command.getString(2));
                break;
            }
            case 7: {
                this.evalAssignment(command.getString(1));
                break;
            }
            case 17: {
                String sceneName = command.getString(1);
                String imagePrefix = command.getString(2);
                // Scene load. Old buffers, images, layers and camera state are dropped before
                // System.gc so their memory can be reclaimed before the new scene's images are
                // loaded.
                this.resetScreen();
                this.removeTrigger(-1);
                this.popupActor = null;
                this.popupTicks = 0;
                this.phase = 0;
                this.stepCounter = 0;
                this.selectedIndex = 0;
                this.removeEntry(-2);
                this.shakeCycles = 0;
                this.shakeMode = 0;
                this.boundedCamera = false;
                GameCanvas.bufferImage = null;
                GameCanvas.bufferGraphics = null;
                this.tilesetImages = null;
                this.tileMap = null;
                if (this.layers != null) {
                    this.layers.clear();
                }
                this.layers = null;
                this.focusActor = null;
                focusX = 0;
                this.focusY = 0;
                this.followSpeedX = 0;
                this.followSpeedY = 0;
                this.panBoostX = 0;
                this.panBoostY = 0;
                GameCanvas.viewX = 0;
                GameCanvas.viewY = 0;
                GameCanvas.endTileY = 0;
                GameCanvas.endTileX = 0;
                GameCanvas.startTileY = 0;
                GameCanvas.startTileX = 0;
                this.autoFollow = false;
                this.activeScene = null;
                this.lastCommand = 0;
                this.activeIndex = -1;
                pauseTimer = 0;
                this.clearKeyState();
                this.resetState();
                this.resetInputState();
                this.letterboxHeight = 0;
                this.letterboxState = 0;
                this.letterboxSpeed = 0;
                this.busy = false;
                System.gc();
                this.hudLeftImage = this.loadImage("game_menu.png");
                this.hudRightImage = this.loadImage("game_sms.png");
                this.initLayout();
                // The hero is spawned before the scene file is read. Its position is published as
                // labels after loading.
                this.hero = this.createActor(0, 1, 10, "\u73a9\u5bb6");
                // Scene file: layer count, map size, tile size, tile layers, then the collision grid.
                try {
                    DataInputStream in = GameCanvas.openResource("/" + sceneName + ".dat");
                    this.layerCount = in.readUnsignedByte();
                    int rowVal = in.readUnsignedShort();
                    int colVal = in.readUnsignedShort();
                    System.out.println("rowVal = " + rowVal + "  colVal = " + colVal);
                    tileWidth = in.readUnsignedByte();
                    tileHeight = in.readUnsignedByte();
                    // Pixel size is tile size times count, e.g. 40 columns of 16-pixel tiles give
                    // a mapPixelWidth of 640.
                    mapPixelWidth = tileWidth * colVal;
                    mapPixelHeight = tileHeight * rowVal;
                    System.out.println("rowVal " + rowVal + " map_tileH " + tileHeight);
                    this.layers = new ObjectList(this.layerCount - 1);
                    for (int i = 0; i < this.layerCount - 1; ++i) {
                        this.layers.add((Object) new short[rowVal][colVal]);
                    }
                    for (int i2 = 0; i2 < rowVal; ++i2) {
                        for (int col = 0; col < colVal; ++col) {
                            ((short[][]) this.layers.get(0))[i2][col] = in.readShort();
                        }
                    }
                    // Layer 0 has no header of its own. Each later layer starts with two shorts
                    // and two bytes that are read and discarded, then rowVal * colVal shorts.
                    for (int i = 1; i < this.layerCount - 1; ++i) {
                        in.readUnsignedShort();
                        in.readUnsignedShort();
                        in.readUnsignedByte();
                        in.readUnsignedByte();
                        for (int row = 0; row < rowVal; ++row) {
                            for (int col = 0; col < colVal; ++col) {
                                ((short[][]) this.layers.get(i))[row][col] = in.readShort();
                            }
                        }
                    }
                    // Collision grid: rows, columns, cell width and height, then one byte per cell
                    // in row order.
                    int collisionRows = in.readUnsignedShort();
                    if (collisionRows != 0xFFFF) {
                        int collisionCols = in.readUnsignedShort();
                        this.collisionCellWidth = in.readUnsignedByte();
                        this.collisionCellHeight = in.readUnsignedByte();
                        this.tileMap = new byte[collisionRows][collisionCols];
                        for (int i3 = 0; i3 < collisionRows; ++i3) {
                            for (int c = 0; c < collisionCols; ++c) {
                                this.tileMap[i3][c] = in.readByte();
                            }
                        }
                    }
                    // A failure to close is ignored because every value has already been read.
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // Any read error is only logged, and loading carries on with whatever layers
                    // were filled before the failure.
                    logError(e, "Lscene");
                }
                // The scene name prefix picks the frame index, the decoration images and the boss
                // image names in slots 41 and 35. The residential and factory branches size
                // sceneImages but leave every entry null.
                if (sceneName.startsWith("dock")) {
                    this.sceneImages = new Image[10];
                    for (int i4 = 0; i4 < this.sceneImages.length; ++i4) {
                        this.sceneImages[i4] = this.loadImage("dock_add" + i4 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_0.png";
                    GameCanvas.imageNames[35] = "bossface_0.png";
                    this.levelIndex = 0;
                } else if (sceneName.startsWith("depot")) {
                    this.levelIndex = 1;
                    this.sceneImages = new Image[2];
                    for (int i5 = 0; i5 < this.sceneImages.length; ++i5) {
                        this.sceneImages[i5] = this.loadImage("depot_add" + i5 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_1.png";
                    GameCanvas.imageNames[35] = "bossface_1.png";
                } else if (sceneName.startsWith("ustreet")) {
                    this.levelIndex = 2;
                    this.sceneImages = new Image[2];
                    for (int i6 = 0; i6 < this.sceneImages.length; ++i6) {
                        this.sceneImages[i6] = this.loadImage("ustreet_add" + i6 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_2.png";
                    GameCanvas.imageNames[35] = "bossface_2.png";
                } else if (sceneName.startsWith("cstreet")) {
                    this.levelIndex = 3;
                    this.sceneImages = new Image[4];
                    for (int i7 = 0; i7 < this.sceneImages.length; ++i7) {
                        this.sceneImages[i7] = this.loadImage("cstreet_add" + i7 + ".png");
                    }
                    GameCanvas.imageNames[41] = "bosshead_3.png";
                    GameCanvas.imageNames[35] = "bossface_3.png";
                } else if (sceneName.startsWith("residential")) {
                    this.levelIndex = 4;
                    this.sceneImages = new Image[4];
                    GameCanvas.imageNames[41] = "bosshead_4.png";
                    GameCanvas.imageNames[35] = "bossface_4.png";
                } else if (sceneName.startsWith("factory")) {
                    this.levelIndex = 5;
                    this.sceneImages = new Image[1];
                    GameCanvas.imageNames[41] = "bosshead_5.png";
                    GameCanvas.imageNames[35] = "bossface_5.png";
                }
                // One image and one tilesetColumns entry per tile layer. tilesetColumns is the image width in
                // 16-pixel units, e.g. 320 pixels give 20. The teach branch writes slot 0, so such
                // scenes need a layerCount of at least 2.
                this.tilesetImages = new Image[this.layerCount - 1];
                tilesetColumns = new int[this.layerCount - 1];
                if (!sceneName.startsWith("teach")) {
                    for (int i8 = 0; i8 < this.layerCount - 1; ++i8) {
                        this.tilesetImages[i8] = this.loadImage(String.valueOf(imagePrefix) + "_" + i8 + ".png");
                        GameCanvas.tilesetColumns[i8] = this.tilesetImages[i8].getWidth() >> 4;
                    }
                    if (!sceneName.startsWith("teach")) {
                        this.preloadAll(new int[]{66, 67, 113, 12, 13, 115, 44, 16, 114, 68, 69, 116, 40, 64, 112, 65});
                    }
                    this.playMusic(this.getLevelTrack());
                } else {
                    this.tilesetImages[0] = this.loadImage("teach_bg.png");
                    GameCanvas.tilesetColumns[0] = this.tilesetImages[0].getWidth() >> 4;
                    this.levelIndex = -1;
                }
                // The back buffer is rebuilt here because it was nulled at the start of the load.
                GameCanvas.bufferImage = Image.createImage(GameCanvas.bufferWidth, GameCanvas.bufferHeight);
                GameCanvas.bufferGraphics = GameCanvas.bufferImage.getGraphics();
                // Scripts read the hero position and camera through the px, pz, mx and mz labels.
                this.defineVariable("px", String.valueOf(this.hero.posX));
                this.defineVariable("pz", String.valueOf(this.hero.groundLine));
                this.defineVariable("mx", String.valueOf(GameCanvas.viewX));
                this.defineVariable("mz", String.valueOf(GameCanvas.viewY));
                // Image slots 19 and 32 switch to the _w files unless altPlayerOn is set or the
                // scene is a teach scene.
                if (!this.altPlayerOn && !sceneName.startsWith("teach")) {
                    GameCanvas.imageNames[19] = "hp_head_w.png";
                    GameCanvas.imageNames[32] = "phead_w.png";
                }
                this.preloadAll(new int[]{27, 28, 19, 3, 20, 32, 33, 119, 117, 118});
                this.comboActor = this.createActor(23, 4, 7, 0, 1, "\u8fde\u51fb");
                this.comboActor.isChild = true;
                this.comboActor.animFinished = true;
                // ggActor is created only once and survives later scene loads. comboActor is
                // recreated on every load.
                if (this.ggActor == null) {
                    this.ggActor = this.createActor(47, 4, 7, 0, 1, "ggg");
                }
                this.comboCounter = 0;
                this.focusOn(0, 0, 0, 0, true);
                break;
            }
            case 18: {
                String manuScript = command.getString(1);
                String title = command.getString(2);
                this.setState(4);
                this.defineVariable(title, "0");
                this.menuVariable = title;
                this.scriptMenuIndex = 0;
                // The menu title's label starts at "0", and the menu is built from the script text
                // split on '|'.
                this.menu = splitFields(manuScript, "|");
                break;
            }
            case 5: {
                String label = command.getString(1);
                String value = command.getString(2);
                this.defineVariable(label, value);
                // A value naming a scriptVariables entry is resolved through lookupValue. Any other value
                // is parsed as an integer.
                if (findVariable(value) >= 0) {
                    this.setVariable(label, lookupValue(value));
                    break;
                }
                this.setVariable(label, parseIntSafe(value));
                break;
            }
            case 21: {
                int actorIdx = command.getInt(1);
                int col = command.getInt(2);
                int row = command.getInt(3);
                int side = GameCanvas.parseSideCode(command.getString(4));
                int type = command.getInt(5);
                String actorName = command.getString(6);
                this.createActor(actorIdx, col, row, side, type, actorName);
                break;
            }
            case 24:
            case 23: {
                this.setState(4);
                Actor mover = this.getActor(this.findUnitIndex(command.getString(1)));
                // The target tile is converted through getTileRect, and its two coordinates are
                // stored in health and power. Code 24 uses state 5 and code 23 uses state 4.
                int[] target = this.getTileRect(command.getInt(2), command.getInt(3));
                mover.targetX = target[0];
                mover.targetY = target[1];
                if (code == 24) {
                    this.updateState(mover, null, (short) 5);
                    break;
                }
                this.updateState(mover, null, (short) 4);
                break;
            }
            case 44: {
                this.loadResource(command.getString(1));
                break;
            }
            case 10: {
                jumpToLabel(command.getString(1));
                break;
            }
            case 28: {
                String flagIdx = command.getString(1);
                int updateIdx = findUnitIndex(flagIdx);
                // An unknown name (-1) hides every actor from index 1 up. Index 0 is never touched
                // by the loops in this switch.
                if (updateIdx != -1) {
                    Actor actor = getActor(updateIdx);
                    actor.hidden = true;
                    actor.frameIndex = 0;
                    updateState(actor, null, (short) 32512);
                    break;
                }
                for (int val4 = 1; val4 < actorList.size(); val4++)
                    getActor(val4).hidden = true;
                break;
            }
            case 49: {
                for (int idx2 = 1; idx2 < actorList.size(); idx2++) {
                    Actor actor = getActor(idx2);
                    // Only actors whose kind passes isValidIndex get hp -1 and then
                    // applyDamage.
                    if (isValidIndex(actor.type)) {
                        actor.hp = -1;
                        applyDamage(actor, null);
                    }
                }
                break;
            }
            case 25: {
                String unitName = command.getString(1);
                int colIdx = command.getInt(2);
                int sideIdx = command.getInt(3);
                int unitIdx = findUnitIndex(unitName);
                Actor actor2 = getActor(unitIdx);
                setActorPosition(actor2, colIdx, sideIdx);
                break;
            }
            case 33: {
                this.timer = 50;
                break;
            }
            case 31: {
                int trapIdx = command.getInt(1);
                boolean hide = command.getBoolean(2);
                // A trapIdx of -1 applies the flag to every actor from index 1.
                if (trapIdx == -1) {
                    for (int idx3 = 1; idx3 < this.actorList.size(); ++idx3) {
                        this.getActor(idx3).solid = hide;
                    }
                    break;
                }
                this.getActor(trapIdx).solid = hide;
                break;
            }
            case 36: {
                this.setState(4);
                this.autoFollow = true;
                int unitIdx = this.findUnitIndex(command.getString(1));
                boolean snap = command.getBoolean(2);
                this.focusActor = this.getActor(unitIdx);
                if (snap) {
                    GameCanvas.viewX = this.focusActor.posX - GameCanvas.halfScreenWidth;
                    GameCanvas.viewY = this.focusActor.posY - GameCanvas.groundY;
                    this.followSpeedX = 4;
                    this.followSpeedY = 4;
                    // boundedCamera is cleared only for this one updateCamera call and restored
                    // right after.
                    boolean wasBounded = this.boundedCamera;
                    this.boundedCamera = false;
                    this.updateCamera();
                    this.boundedCamera = wasBounded;
                }
                if (GameCanvas.viewX < 0) {
                    GameCanvas.viewX = 0;
                }
                if (GameCanvas.viewY < 0) {
                    GameCanvas.viewY = 0;
                }
                // Tile bounds use 16-pixel tiles. Since + binds tighter than >>, the end tile is
                // (camera + size) >> 4, e.g. viewX 100 with mapWidth 240 gives tiles 6 to 21.
                // keyCode here holds the start tile column.
                GameCanvas.startTileX = GameCanvas.viewX >> 4;
                GameCanvas.startTileY = GameCanvas.viewY >> 4;
                GameCanvas.endTileX = GameCanvas.viewX + GameCanvas.mapWidth >> 4;
                GameCanvas.endTileY = GameCanvas.viewY + GameCanvas.mapHeight >> 4;
                this.drawBounds(GameCanvas.startTileX, GameCanvas.startTileY, GameCanvas.endTileX, GameCanvas.endTileY);
                break;
            }
            case 32: {
                Actor actor = this.getActor(this.findUnitIndex(command.getString(1)));
                this.updateState(actor, null, (short) command.getInt(2));
                String animation = command.getString(3);
                if (!animation.equals("")) {
                    this.setActorAnimation(actor, parseIntSafe(animation), actor.getAttributes(), true);
                }
                break;
            }
            case 30: {
                int unitIdx = this.findUnitIndex(command.getString(1));
                boolean child = command.getBoolean(2);
                if (unitIdx == -1) {
                    for (int idx = 1; idx < this.actorList.size(); idx++) {
                        this.getActor(idx).isChild = child;
                    }
                    break;
                }
                this.getActor(unitIdx).isChild = child;
                break;
            }
            case 51: {
                Actor healed = this.getActor(this.findUnitIndex(command.getString(1)));
                healed.hp = healed.maxHp;
                break;
            }
            case 35: {
                this.autoFollow = true;
                this.setState(4);
                this.focusOn(command.getInt(1), command.getInt(2), command.getInt(3), command.getInt(4), command.getBoolean(5));
                break;
            }
            case 27: {
                String unitName = command.getString(1);
                int scaleIdx = this.findUnitIndex(unitName);
                String scaleStr = command.getString(2);
                String startStr = command.getString(3);
                String endStr = command.getString(4);
                String textStr = command.getString(5);
                Actor scaleActor = this.getActor(scaleIdx);
                // "cur" keeps the current value and "max" takes maxHp or maxAnger; both are matched
                // without regard to case. Any other text is parsed as a number.
                scaleActor.scale = scaleStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.scale : parseIntSafe(scaleStr);
                int type = startStr.toLowerCase().compareTo("max") == 0 ? scaleActor.maxHp : (startStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.hp : parseIntSafe(startStr));
                scaleActor.hp = type;
                int type2 = endStr.toLowerCase().compareTo("max") == 0 ? scaleActor.maxAnger : (endStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.anger : parseIntSafe(endStr));
                scaleActor.anger = type2;
                scaleActor.name = textStr.toLowerCase().compareTo("cur") == 0 ? scaleActor.name : textStr;
                break;
            }
            case 39:
            case 40: {
                this.setState(4);
                this.setLetterbox(command.getInt(1));
                break;
            }
            case 41: {
                int unitIdx = this.findUnitIndex(command.getString(1));
                // Only an exact, case-sensitive "R" gives 2. Anything else gives 1.
                this.getActor(unitIdx).setAttributes(command.getString(2).compareTo("R") == 0 ? 2 : 1);
                break;
            }
            case 22: {
                String flagIdx = command.getString(1);
                this.removeEntry(findUnitIndex(flagIdx));
                break;
            }
            case 37: {
                this.setState(4);
                String scriptName = command.getString(1);
                int idx = command.getInt(2);
                this.showMessage(scriptName, idx);
                break;
            }
            case 38: {
                this.setState(4);
                String textS = command.getString(1);
                String scriptName = command.getString(2);
                // Dialog state is reset and then reopened with the speaker. Text is wrapped to
                // textBoxWidth minus 60 pixels, with '^' passed to wrapLines as the separator.
                int width = this.textBoxWidth - 60;
                this.talkLines = null;
                this.dialogTimer = 0;
                this.talkOpen = false;
                this.dialogOpen3 = false;
                this.speakerName = null;
                this.dialogTimer = 0;
                this.talkOpen = true;
                this.dialogOpen3 = false;
                this.speakerName = textS;
                this.talkLines = GameCanvas.wrapLines(scriptName, font, width, '^');
                break;
            }
            case 46: {
                this.unloadResource(command.getString(1));
                break;
            }
            case 29: {
                String unitName = command.getString(1);
                int unitIdx = findUnitIndex(unitName);
                if (unitIdx != -1) {
                    this.getActor(unitIdx).hidden = false;
                    break;
                }
                for (int i9 = 1; i9 < this.actorList.size(); ++i9) {
                    this.getActor(i9).hidden = false;
                }
                break;
            }
            case 48: {
                int stage = command.getInt(1);
                String progress = command.getString(2);
                System.out.println("s2 = " + progress);
                // Stage 20 stores the text and enters the scene directly. Otherwise non-empty text
                // sends other stages to changeScene, while stage 35 only proceeds when debug is
                // off and menuPanel exists and is not completed.
                if (stage == 20) {
                    this.checkpointScript = progress;
                    this.enterScene(stage);
                    this.setState(4);
                    break;
                }
                if (!progress.equals("")) {
                    System.out.println("In...");
                    if (stage != 35) {
                        this.changeScene(stage, command.getBoolean(2));
                        break;
                    }
                    if (this.debugMode || this.menuPanel == null || this.menuPanel.checkThreshold()) {
                        break;
                    }
                    System.out.println("Exe...");
                    this.currentHp = this.screenState;
                    this.setState(4);
                }
                this.enterScene(stage);
                break;
            }
            case 52: {
                this.resetAnimation();
                break;
            }
            case 26: {
                this.getActor(this.findUnitIndex(command.getString(1))).setAttributes(GameCanvas.parseSideCode(command.getString(2)));
                break;
            }
            case 47: {
                int id3 = command.getInt(1);
                int cooldown = command.getInt(2);
                int minZ = command.getInt(3);
                // Toggle. The first call turns bounded mode on, with maxActive defaulting to 6 for
                // -1 and the target kept unless minZ is -1. The next call turns it off and applies
                // action 0 to the hero.
                if (!this.boundedCamera) {
                    if (minZ != -1) {
                        this.boundRightTile = minZ;
                        this.boundLeftTile = cooldown;
                    }
                    this.boundedCamera = true;
                    this.maxActive = id3;
                    if (id3 == -1) {
                        this.maxActive = 6;
                    }
                    break;
                }
                this.boundedCamera = false;
                this.applyActionCode(this.hero, this.hero, 0);
                break;
            }
            case 50: {
                // Only an argument of exactly 1 turns fast-forward on.
                this.fastForward = command.getInt(1) == 1 && 1 != 0;
                break;
            }
            case 53: {
                this.soundOn = command.getBoolean(1);
                break;
            }
        }
    }

    // Moves an actor by its speeds; the height is clamped to the ground line.
    private void updateActorPhysics(Actor fighter) {
        // Gravity changes velY before positions move. groundLine is the ground track and posY also
        // carries height, so posY above groundLine is clamped: groundLine 100, posY 90, velY 15 gives 105,
        // clamped to 100.
        fighter.velY += fighter.gravity;
        fighter.posX += fighter.velX;
        fighter.posY += fighter.velY + fighter.velZ;
        fighter.groundLine += fighter.velZ;
        if (fighter.posY > fighter.groundLine) {
            fighter.posY = fighter.groundLine;
        }
        if (this.focusActor != null && fighter == this.focusActor) {
            // The byte cast wraps magnitudes above 127 into negative values.
            this.followSpeedX = (byte) Math.abs(fighter.velX);
            this.followSpeedY = (byte) Math.abs(fighter.velY);
        }
    }

    private void launchActor(Actor fighter, int kind) {
        // createActor is expected to append, so the new actor is the last entry of actorList.
        this.createActor(kind, 0, 0, null);
        Actor spawned = this.getActor(this.actorList.size() - 1);
        spawned.posX = fighter.posX;
        spawned.posY = fighter.posY;
        spawned.groundLine = fighter.groundLine;
        if (spawned.posX - GameCanvas.viewX <= spawned.bodyWidth >> 1) {
            spawned.setPosX(spawned.bodyWidth >> 1);
        } else if (spawned.posX - GameCanvas.viewX >= GameCanvas.screenWidth) {
            spawned.setPosX(GameCanvas.screenWidth - (spawned.bodyWidth >> 1));
        }
        this.updateState(spawned, null, (short) 257);
    }

    private void setActorPosition(Actor fighter, int col, int row) {
        // 999 keeps that coordinate unchanged. groundLine is then set to posY, putting the actor on the
        // ground.
        if (col != 999) {
            fighter.posX = this.getTileRect(col, row)[0];
        }
        if (row != 999) {
            fighter.posY = this.getTileRect(col, row)[1];
        }
        fighter.groundLine = fighter.posY;
    }

    private static void setActorSpeed(Actor fighter, int speedX, int height, int speedY, int accel) {
        // With Actor.enabled every speed is halved by an arithmetic shift, which rounds down: 7
        // becomes 3 and -5 becomes -3.
        if (Actor.enabled) {
            speedX >>= 1;
            height >>= 1;
            speedY >>= 1;
            accel >>= 1;
        }
        // The third parameter goes to velY and the second, height, goes to velZ.
        fighter.velX = speedX;
        fighter.velZ = height;
        fighter.velY = speedY;
        fighter.gravity = accel;
    }

    // Restarts the actor's animation when the action changes or a reset is forced.
    private void setActorAnimation(Actor fighter, int value, int attributes, boolean reset) {
        MapData sprite = this.getSpriteData(fighter.rawData);
        // The non-short-circuit | evaluates both sides. A changed action or a forced reset
        // restarts from frame 0 with counters values[2] and [3] zeroed.
        if (value != fighter.values[1] | reset) {
            fighter.values[1] = value;
            fighter.values[2] = 0;
            fighter.values[3] = 0;
            fighter.values[0] = GameCanvas.computeAnimFrame(sprite, fighter.values[1], fighter.values[2]);
            fighter.animFinished = false;
            fighter.fixedFrame = -1;
            // loopFrame holds the new action only while setAttributes runs, then returns to -1.
            fighter.loopFrame = fighter.values[1];
            fighter.setAttributes(attributes);
            fighter.loopFrame = -1;
        }
        boolean wasFlipped = fighter.animFinished;
    }

    
    // Direction bits in the actor attributes: 1 left, 2 right, 4 up, 8 down.
    private void applyActionCode(final Actor actor, final Actor attacker, final int n) {
        switch (n) {
            case 0: {
                actor.velX = 0;
                actor.gravity = 0;
                actor.velY = 0;
                actor.velZ = 0;
                // Keeps only the horizontal facing and drops the up and down bits. Any value
                // without bit 2, including 0, becomes left.
                if ((actor.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(2);
                }
                else {
                    actor.setAttributes(1);
                }
                this.setActorAnimation(actor, 0, actor.getAttributes(), true);
                break;
            }
            case 1:
            case 2: {
                // Only these eight exact values set a speed. Values such as 0, 3 or 12 keep
                // whatever speed the actor already had. Horizontal speed is twice vertical, so 9
                // moves by (-4, 2).
                switch (actor.getAttributes()) {
                    case 1: {
                        this.setActorSpeed(actor, -4, 0, 0, 0);
                        break;
                    }
                    case 2: {
                        this.setActorSpeed(actor, 4, 0, 0, 0);
                        break;
                    }
                    case 4: {
                        this.setActorSpeed(actor, 0, -2, 0, 0);
                        break;
                    }
                    case 5: {
                        this.setActorSpeed(actor, -4, -2, 0, 0);
                        break;
                    }
                    case 6: {
                        this.setActorSpeed(actor, 4, -2, 0, 0);
                        break;
                    }
                    case 8: {
                        this.setActorSpeed(actor, 0, 2, 0, 0);
                        break;
                    }
                    case 9: {
                        this.setActorSpeed(actor, -4, 2, 0, 0);
                        break;
                    }
                    case 10: {
                        this.setActorSpeed(actor, 4, 2, 0, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.setActorAnimation(actor, 1, actor.getAttributes(), false);
                break;
            }
            case 4:
            case 5: {
                // Here health and power act as a target point, the one case 533 fills in. An actor
                // standing exactly on the target x or y faces left or up.
                if (actor.targetX > actor.posX) {
                    actor.setAttributes(2);
                    actor.velX = 4;
                }
                else {
                    actor.setAttributes(1);
                    actor.velX = -4;
                }
                if (actor.targetY > actor.posY) {
                    actor.setAttributes(actor.getAttributes() | 0x8);
                    actor.velZ = 2;
                }
                else {
                    actor.setAttributes(actor.getAttributes() | 0x4);
                    actor.velZ = -2;
                }
                // state 5 doubles the horizontal step, so -4 becomes -8 and 4 becomes 8. The
                // vertical step stays at 2.
                if (actor.state == 5) {
                    actor.velX <<= 1;
                    this.setActorAnimation(actor, 1, actor.getAttributes(), true);
                    break;
                }
                this.setActorAnimation(actor, 1, actor.getAttributes(), true);
                break;
            }
            case 6: {
                this.setActorAnimation(actor, 1, actor.getAttributes(), true);
                break;
            }
            case 512: {
                // Does nothing, so the current animation and speed carry on.
                break;
            }
            case 531: {
                this.setActorAnimation(actor, 2, actor.getAttributes(), true);
                break;
            }
            case 533: {
                final int[] tileRect;
                // Stores the first two entries of the rect for tile (38, 8) as the target point
                // that codes 4 and 5 steer toward.
                actor.targetX = (tileRect = this.getTileRect(38, 8))[0];
                actor.targetY = tileRect[1];
                actor.velX = -12;
                actor.setAttributes(1);
                this.setActorAnimation(actor, 2, actor.getAttributes(), true);
                this.setShake(2, 1);
                break;
            }
            case 534: {
                actor.setAttributes(1);
                actor.velZ = 0;
                actor.gravity = 3;
                // Replaces posY with the second entry of getTileRect(posX, 15). Animation 17 is
                // always played facing left.
                actor.posY = this.getTileRect(actor.posX, 15)[1];
                actor.velY = -13;
                actor.velX = -9;
                this.setActorAnimation(actor, 17, 1, true);
                break;
            }
            case 768: {
                // The actor faces left only when the attacker faces right and has score 0. With
                // any other score it always faces right.
                if (attacker.type == 0 && (attacker.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                }
                else {
                    actor.setAttributes(2);
                }
                // When applyDamage returns true, the collision, animation and placement below are
                // skipped.
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                this.resolveCollision(attacker, actor);
                this.setActorAnimation(actor, 7, actor.getAttributes(), true);
                this.showAttachedEffect(actor, false);
                break;
            }
            case 769: {
                if (attacker.type == 0 && (attacker.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                }
                else {
                    actor.setAttributes(2);
                }
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                this.resolveCollision(attacker, actor);
                this.updateActorPhysics(actor);
                this.setActorAnimation(actor, 6, actor.getAttributes(), true);
                this.showAttachedEffect(actor, true);
                break;
            }
            case 770:
            case 771: {
                // Starts from the attacker's facing, then turns to face it and is pushed 8 its
                // way. If the attacker has neither horizontal bit, the copied bits stay and velX
                // keeps its old value.
                actor.setAttributes(attacker.getAttributes());
                actor.velZ = 0;
                actor.gravity = 3;
                actor.velY = -13;
                if ((actor.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                    actor.velX = 8;
                }
                else if ((actor.getAttributes() & 0x1) != 0x0) {
                    actor.setAttributes(2);
                    actor.velX = -8;
                }
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                // A blocked cell cancels only the horizontal push. The vertical values set above
                // still apply.
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                if (n == 771) {
                    this.setActorAnimation(actor, 9, actor.getAttributes(), true);
                }
                else {
                    this.setActorAnimation(actor, 8, actor.getAttributes(), true);
                }
                this.showAttachedEffect(actor, false);
                break;
            }
            case 772: {
                actor.gravity = 3;
                actor.velY = -6;
                // Keeps the sign of the current push but sets it to 4. A velX of 0 counts as
                // leftward.
                if (actor.velX > 0) {
                    actor.velX = 4;
                }
                else {
                    actor.velX = -4;
                }
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                this.setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            }
            case 1536: {
                actor.velX = 0;
                actor.velZ = 0;
                // Puts the actor 6 below the hero's groundLine and half of its own bodyWidth in front of
                // the hero, facing back at it. For example, bodyWidth 20 places it 10 from the hero's
                // posX.
                actor.groundLine = this.hero.groundLine - 6;
                actor.posY = this.hero.posY;
                if ((this.hero.getAttributes() & 0x2) != 0x0) {
                    actor.setAttributes(1);
                    actor.posX = this.hero.posX + (actor.bodyWidth >> 1);
                }
                else {
                    actor.setAttributes(2);
                    actor.posX = this.hero.posX - (actor.bodyWidth >> 1);
                }
                this.setActorAnimation(actor, 10, actor.getAttributes(), true);
                break;
            }
            case 1537: {
                if ((this.hero.getAttributes() & 0x2) != 0x0) {
                    // Unlike 1536, the actor takes the hero's own facing and moves 4 that way from
                    // the hero's posX.
                    actor.setAttributes(2);
                    actor.velX = 4;
                }
                else {
                    actor.setAttributes(1);
                    actor.velX = -4;
                }
                actor.posX = this.hero.posX;
                actor.groundLine -= 12;
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                this.setActorAnimation(actor, 12, actor.getAttributes(), true);
                break;
            }
            case 1538: {
                actor.gravity = 6;
                actor.velY = -10;
                if ((this.hero.getAttributes() & 0x2) != 0x0) {
                    // The push follows the hero's facing, not the actor's.
                    actor.velX = 14;
                }
                else {
                    actor.velX = -14;
                }
                if (this.applyDamage(actor, attacker)) {
                    break;
                }
                this.setActorAnimation(actor, 13, actor.getAttributes(), true);
                break;
            }
            case 1539: {
                this.setShake(5, 1);
                actor.gravity = 3;
                actor.velY = -6;
                if ((actor.getAttributes() & 0x2) != 0x0) {
                    actor.velX = 4;
                }
                else {
                    actor.velX = -4;
                }
                if (isBlocked(this.findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                this.setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            }
            case 1542: {
                this.setActorAnimation(actor, 11, actor.getAttributes(), true);
                this.showAttachedEffect(actor, false);
                // Damage comes after the animation and placement, is only applied while phase is
                // below 3, and its result is ignored.
                if (this.phase < 3) {
                    this.applyDamage(actor, attacker);
                }
                break;
            }
            case 1792: {
                this.setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            }
            case 2048: {
                this.setActorAnimation(actor, 15, actor.getAttributes(), true);
                break;
            }
            case 3840: {
                // Applies every entry of frameIds in order. A null array skips straight to
                // animation 16.
                if (actor.frameIds != null) {
                    for (int i = 0; i < actor.frameIds.length; ++i) {
                        this.launchActor(actor, actor.frameIds[i]);
                    }
                }
                this.setActorAnimation(actor, 16, actor.getAttributes(), true);
                break;
            }
            default: {
                this.setActorAnimation(actor, 0, actor.getAttributes(), true);
                break;
            }
        }
    }

	// Switches an actor into a new state; runs again only when the state changes or for states that re-trigger.
	private void updateState(Actor actor, Actor other, short action) {
      // The test reads the state before it is overwritten. An actor already in state 2, or
      // grounded in state 16, re-enters even when the same action is requested again. Any other
      // repeat of the current state does nothing, not even a reset of frameIndex.
      while (actor.state != action || (actor.state == 2) || (actor.state == 16 && actor.grounded)) {
         // Save previous state
         actor.prevState = actor.state;
         actor.state = action;
         actor.frameIndex = 0;

         // The behaviour depends on actor type. Types not listed here only get the state,
         // prevState and frameIndex updates.
         switch (actor.type) {
            case 0:
            case 27:
               // Any state change of a type 0 or 27 actor clears actionCount.
               actionCount = 0;
               switch (action) {
                  case 0:
                     actor.velX = 0;
                     actor.gravity = 0;
                     actor.velY = 0;
                     actor.velZ = 0;
                     setActorAnimation(actor, 0, actor.getAttributes(), true);
                     break;

                  case 1:
                     // This uses exact equality for 1 and 2. A diagonal direction such as 6 (2|4)
                     // fails both and falls through to the bit tests, so it gets vy -2 and keeps
                     // its old vx.
                     if (actor.getAttributes() == 2) actor.velX = 4;
                     else if (actor.getAttributes() == 1) actor.velX = -4;
                     else if ((actor.getAttributes() & 4) != 0) actor.velZ = -2;
                     else if ((actor.getAttributes() & 8) != 0) actor.velZ = 2;
                     setActorAnimation(actor, 2, actor.getAttributes(), false);
                     break;

                  case 2:
                     // The flags are checked in this order and the first match wins. For example,
                     // stickUpLeft overrides a held down-left. With no flag set and a direction
                     // other than exactly 1 or 2, vx and vy keep whatever the previous state left.
                     if (stickUpLeft) {
                        actor.velX = -6;
                        actor.velZ = -2;
                     } else if (stickUpRight) {
                        actor.velX = 6;
                        actor.velZ = -2;
                     } else if (stickDownLeft) {
                        actor.velX = -6;
                        actor.velZ = 2;
                     } else if (stickDownRight) {
                        actor.velX = 6;
                        actor.velZ = 2;
                     } else if (stickUp) {
                        actor.velZ = -4;
                     } else if (stickDown) {
                        actor.velZ = 4;
                     } else if (actor.getAttributes() == 2) {
                        actor.velX = 8;
                        actor.velZ = 0;
                     } else if (actor.getAttributes() == 1) {
                        actor.velX = -8;
                        actor.velZ = 0;
                     }
                     setActorAnimation(actor, 3, actor.getAttributes(), false);
                     break;

                  case 4:
                  case 5:
                     // A target exactly level with the actor counts as left or up. Horizontal and
                     // vertical bits are then combined, e.g. target right and below gives
                     // direction 2|8 = 10.
                     if (actor.targetX > actor.posX) {
                        actor.setAttributes(2);
                        actor.velX = 4;
                     } else {
                        actor.setAttributes(1);
                        actor.velX = -4;
                     }
                     if (actor.targetY > actor.posY) {
                        actor.setAttributes(actor.getAttributes() | 8);
                        actor.velZ = 2;
                     } else {
                        actor.setAttributes(actor.getAttributes() | 4);
                        actor.velZ = -2;
                     }
                     // state already equals action here, so this tests for action 5. Only vx is
                     // doubled (4 becomes 8, -4 becomes -8). vy stays at ±2.
                     if (actor.state == 5) {
                        actor.velX <<= 1;
                        setActorAnimation(actor, 3, actor.getAttributes(), true); // Run Animation
                     } else {
                        setActorAnimation(actor, 2, actor.getAttributes(), true); // Walk Animation
                     }
                     break;

                  case 7:
                     // Only the pure directions 1 and 2 set a dash speed. Diagonal facings keep
                     // their previous vx.
                     if (actor.getAttributes() == 2) actor.velX = 14;
                     else if (actor.getAttributes() == 1) actor.velX = -14;
                     setActorAnimation(actor, 5, actor.getAttributes(), false);
                     break;

                  case 9:
                     setActorAnimation(actor, 27, actor.getAttributes(), true);
                     System.out.println("**SPT_FREE_KNEEL-----------------------------------------------");
                     break;

                  case 17:
                     if (actor.getAttributes() == 2) {
                        actor.velX = 8;
                        actor.velZ = 0;
                     } else if (actor.getAttributes() == 1) {
                        actor.velX = -8;
                        actor.velZ = 0;
                     }
                     setActorAnimation(actor, 36, actor.getAttributes(), false);
                     break;

                  case 18:
                     setActorAnimation(actor, 41, actor.getAttributes(), true);
                     break;

                  case 256:
                     setActorAnimation(actor, 6, actor.getAttributes(), true);
                     break;

                  case 257:
                     // Only directions 1 and 2 set speed here. Any other facing leaves the speed
                     // from the previous state.
                     switch (actor.getAttributes()) {
                        case 1:
                           setActorSpeed(actor, -8, 0, -20, 3);
                           break;
                        case 2:
                           setActorSpeed(actor, 8, 0, -20, 3);
                           break;
                     }
                     setActorAnimation(actor, 7, actor.getAttributes(), true);
                     break;

                  case 258:
                     actor.gravity = 3;
                     setActorAnimation(actor, 8, actor.getAttributes(), true);
                     break;

                  case 259:
                     actor.velX = 0;
                     actor.gravity = 0;
                     actor.velY = 0;
                     actor.velZ = 0;
                     if (actor.riding) {
                        // release the actor that is linked to the hero
                        Actor other2 = null;
                        // The search starts at index 1, stops at the first actor linked to hero,
                        // and clears only that one link.
                        for (int i = 1; i < this.actorList.size(); i++) {
                           Actor candidate = getActor(i);
                           if (candidate.parent == hero) {
                              other2 = candidate;
                              break;
                           }
                        }
                        other2.parent = null;
                        actor.riding = false;
                        actor.mounted = false;
                     }
                     setActorAnimation(actor, 10, actor.getAttributes(), true);
                     break;

                  case 512:
                     setActorAnimation(actor, 15, actor.getAttributes(), true);
                     break;

                  case 513:
                     setActorAnimation(actor, 16, actor.getAttributes(), true);
                     break;

                  case 514:
                     setActorAnimation(actor, 17, actor.getAttributes(), true);
                     break;

                  case 515:
                     setActorAnimation(actor, 18, actor.getAttributes(), true);
                     break;

                  case 516:
                     setActorAnimation(actor, 19, actor.getAttributes(), true);
                     break;

                  case 517:
                     setShake(1, 5);
                     setEnemiesFrozen(false);
                     setActorAnimation(actor, 31, actor.getAttributes(), true);
                     break;

                  case 518:
                     // With altPlayerOn, this state gives no horizontal push, and vx keeps its
                     // previous value.
                     if (!altPlayerOn) {
                        actor.velX = (actor.getAttributes() & 2) != 0 ? 5 : -5;
                     }
                     setShake(2, 5);
                     setEnemiesFrozen(false);
                     setActorAnimation(actor, 32, actor.getAttributes(), true);
                     break;

                  case 520:
                     resetSprite(actor);
                     setEnemiesFrozen(true);
                     setActorAnimation(actor, 35, actor.getAttributes(), true);
                     break;

                  case 521:
                     resetSprite(actor);
                     setEnemiesFrozen(true);
                     setActorAnimation(actor, 35, actor.getAttributes(), true);
                     break;

                  case 529:
                     // These reset hero fields, not fields of the actor passed in, so any actor of
                     // type 0 or 27 entering 529 or 530 clears the hero's counters.
                     hero.comboHits = 0;
                     attackPhase = 0;
                     actor.velY = -12;
                     actor.gravity = 4;
                     // The jump always goes toward the facing side, e.g. facing 6 gives +10. If
                     // the cells swept by that step are blocked, vx becomes 0 but the upward vz
                     // -12 remains.
                     actor.velX = (actor.getAttributes() & 2) != 0 ? 10 : -10;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) actor.velX = 0;
                     setActorAnimation(actor, 4, actor.getAttributes(), true);
                     break;

                  case 530:
                     hero.comboHits = 0;
                     attackPhase = 0;
                     setActorAnimation(actor, 11, actor.getAttributes(), true);
                     break;

                  case 531:
                     setActorAnimation(actor, 13, actor.getAttributes(), true);
                     break;

                  case 532:
                     setActorAnimation(actor, 14, actor.getAttributes(), true);
                     break;

                  case 546:
                     actor.velX = (actor.getAttributes() & 2) != 0 ? 10 : -10;
                     actor.velY = 0;
                     setActorAnimation(actor, 33, actor.getAttributes(), true);
                     break;

                  case 551:
                     actor.velX = (actor.getAttributes() & 2) != 0 ? 5 : -5;
                     actor.velY = 0;
                     setActorAnimation(actor, 36, actor.getAttributes(), true);
                     break;

                  case 768:
                  case 769:
                     // The actor turns to face the attacker: an attacker facing with bit 2 set
                     // makes the actor face 1, and any other attacker makes it face 2.
                     if ((other.getAttributes() & 2) != 0) actor.setAttributes(1);
                     else actor.setAttributes(2);
                     // When applyDamage returns true, collision, placement and the hit animation
                     // are all skipped.
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        if (other.type != 6 && (other.type == 2 || other.type == 3)) {
                           showAttachedEffect(actor, true);
                        } else {
                           showAttachedEffect(actor, true);
                        }
                        setActorAnimation(actor, 22, actor.getAttributes(), true);
                     }
                     break;

                  case 770:
                  case 771:
                     // The attacker's facing is copied and then flipped, while vx keeps the
                     // attacker's sign. Against an attacker facing 2, the actor faces 1 but moves
                     // at +8, so it flies away while facing back toward the attacker. An actor
                     // whose direction has neither bit 1 nor bit 2 keeps its old vx.
                     actor.setAttributes(other.getAttributes());
                     actor.velZ = 0;
                     actor.gravity = 3;
                     actor.velY = -13;
                     if ((actor.getAttributes() & 2) != 0) {
                        actor.setAttributes(1);
                        actor.velX = 8;
                     } else if ((actor.getAttributes() & 1) != 0) {
                        actor.setAttributes(2);
                        actor.velX = -8;
                     }
                     if (!applyDamage(actor, other)) {
                        // A blocked path or blocked current tile cancels only the horizontal push.
                        // The vertical launch (vz -13, gravity 3) still happens.
                        if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ)) || isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                           actor.velX = 0;
                        }
                        setActorAnimation(actor, 24, actor.getAttributes(), true);
                        if (other.type == 3 || other.type == 2) {
                           showAttachedEffect(actor, true);
                        } else {
                           showAttachedEffect(actor, true);
                        }
                     }
                     break;

                  case 772:
                     actor.gravity = 3;
                     actor.velY = -6;
                     // This keeps only the sign of the current vx. A zero or negative vx becomes
                     // -4, and a positive one becomes 4.
                     if (actor.velX > 0) actor.velX = 4;
                     else actor.velX = -4;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ)) || isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 25, actor.getAttributes(), true);
                     break;

                  case 773:
                     actor.setAttributes(other.getAttributes());
                     actor.velZ = 0;
                     actor.gravity = 4;
                     // y is snapped from the tile rectangle before the launch. This launch is
                     // stronger than 770/771: vz -15 with gravity 4, against -13 with gravity 3.
                     actor.posY = getTileRect(actor.posX, 15)[1];
                     actor.velY = -15;
                     if ((actor.getAttributes() & 2) != 0) {
                        actor.setAttributes(1);
                        actor.velX = 8;
                     } else if ((actor.getAttributes() & 1) != 0) {
                        actor.setAttributes(2);
                        actor.velX = -8;
                     }
                     setActorAnimation(actor, 24, actor.getAttributes(), true);
                     if (other.type == 3 || other.type == 2) {
                        showAttachedEffect(actor, true);
                     } else {
                        showAttachedEffect(actor, true);
                     }
                     break;

                  case 1024:
                     setActorAnimation(actor, 28, actor.getAttributes(), true);
                     break;

                  case 1280:
                     setActorAnimation(actor, 12, actor.getAttributes(), true);
                     break;

                  case 2048:
                     setActorAnimation(actor, 27, actor.getAttributes(), true);
                     break;

                  case 2816:
                     // Respawn: one life is spent, hp is refilled to maxHp, and the actor is put
                     // at viewY height. invincibleTicks 50 and heroBlinking are set before the
                     // state chain into 258.
                     invincibleTicks = 50;
                     heroBlinking = true;
                     actor.lives--;
                     actor.hp = actor.maxHp;
                     actor.groundLine = viewY;
                     // This nested call is allowed because the state is 2816 at this point, not
                     // 258. It sets gravity 3 and animation 8, and leaves state 258 with prevState
                     // 2816. vx is cleared only after it returns, so any horizontal speed left
                     // from before the respawn is dropped.
                     updateState(actor, null, (short) 258);
                     actor.velX = 0;
                     break;

                  case 3840:
                     setActorAnimation(actor, 29, actor.getAttributes(), true);
                     break;
               }
               break;

            case 1:
               applyAction(actor, other, action);
               break;

            case 2:
               switch (action) {
                  case 0:
                     actor.velX = 0;
                     actor.gravity = 0;
                     actor.velY = 0;
                     actor.velZ = 0;
                     // This collapses a diagonal facing to pure left or right: 10 becomes 2, 9
                     // becomes 1, and 4 or 8 (no horizontal bit) become 1.
                     if ((actor.getAttributes() & 2) != 0) actor.setAttributes(2);
                     else actor.setAttributes(1);
                     setActorAnimation(actor, 0, actor.getAttributes(), true);
                     break;

                  case 1:
                     // Only the eight compass values are mapped, at speed 4 horizontally and 2
                     // vertically, e.g. 6 gives (4, -2). Values like 0 or 3 leave the speed
                     // unchanged.
                     switch (actor.getAttributes()) {
                        case 1:
                           setActorSpeed(actor, -4, 0, 0, 0);
                           break;
                        case 2:
                           setActorSpeed(actor, 4, 0, 0, 0);
                           break;
                        case 4:
                           setActorSpeed(actor, 0, -2, 0, 0);
                           break;
                        case 5:
                           setActorSpeed(actor, -4, -2, 0, 0);
                           break;
                        case 6:
                           setActorSpeed(actor, 4, -2, 0, 0);
                           break;
                        case 8:
                           setActorSpeed(actor, 0, 2, 0, 0);
                           break;
                        case 9:
                           setActorSpeed(actor, -4, 2, 0, 0);
                           break;
                        case 10:
                           setActorSpeed(actor, 4, 2, 0, 0);
                           break;
                     }
                     setActorAnimation(actor, 1, actor.getAttributes(), false);
                     break;

                  case 2:
                     // Unlike the hero's dash, this uses bit tests, so diagonals get both
                     // components: 6 gives vx 6 and vy -3. An axis with no bit set keeps its
                     // previous speed.
                     if ((actor.getAttributes() & 2) != 0) actor.velX = 6;
                     else if ((actor.getAttributes() & 1) != 0) actor.velX = -6;

                     if ((actor.getAttributes() & 4) != 0) actor.velZ = -3;
                     else if ((actor.getAttributes() & 8) != 0) actor.velZ = 3;

                     setActorAnimation(actor, 1, actor.getAttributes(), false);
                     break;

                  case 4:
                  case 5:
                     if (actor.targetX > actor.posX) {
                        actor.setAttributes(2);
                        actor.velX = 4;
                     } else {
                        actor.setAttributes(1);
                        actor.velX = -4;
                     }
                     if (actor.targetY > actor.posY) {
                        actor.setAttributes(actor.getAttributes() | 8);
                        actor.velZ = 2;
                     } else {
                        actor.setAttributes(actor.getAttributes() | 4);
                        actor.velZ = -2;
                     }
                     // As in the hero branch, state 5 doubles only vx. The animation is the same
                     // either way.
                     if (actor.state == 5) {
                        actor.velX <<= 1;
                        setActorAnimation(actor, 1, actor.getAttributes(), true);
                     } else {
                        setActorAnimation(actor, 1, actor.getAttributes(), true);
                     }
                     break;

                  case 6:
                     setActorAnimation(actor, 1, actor.getAttributes(), true);
                     break;

                  case 16:
                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 14, actor.getAttributes(), true);
                        showAttachedEffect(actor, true);
                     }
                     break;

                  case 512:
                     break;

                  case 517:
                     setActorAnimation(actor, 15, actor.getAttributes(), true);
                     break;

                  case 533: {
                     // The walk target comes from tile (38, 8), and the actor heads left at 8. The
                     // other enemy types use 12 for the same action.
                     int[] start = getTileRect(38, 8);
                     actor.targetX = start[0];
                     actor.targetY = start[1];
                     actor.velX = -8;
                     actor.setAttributes(1);
                     setActorAnimation(actor, 2, actor.getAttributes(), true);
                     break;
                  }

                  case 545:
                     setActorAnimation(actor, 16, actor.getAttributes(), true);
                     break;

                  case 768:
                     // Only a type-0 attacker facing with bit 2 set turns this actor to 1. Every
                     // other attacker, including type 27, leaves it facing 2.
                     if (other.type == 0 && (other.getAttributes() & 2) != 0) actor.setAttributes(1);
                     else actor.setAttributes(2);
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        setActorAnimation(actor, 4, actor.getAttributes(), true);
                        showAttachedEffect(actor, false);
                     }
                     break;

                  case 769:
                     if (other.type == 0 && (other.getAttributes() & 2) != 0) actor.setAttributes(1);
                     else actor.setAttributes(2);
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        updateActorPhysics(actor);
                        setActorAnimation(actor, 3, actor.getAttributes(), true);
                        showAttachedEffect(actor, true);
                     }
                     break;

                  case 770:
                  case 771:
                     // With no attacker, the direction is bitwise inverted and then tested bit by
                     // bit. If the direction was 2, the inverted value has bit 1 set and bit 2
                     // clear, so the actor keeps facing 2 and gets vx -8. If it was 1, the actor
                     // keeps facing 1 and gets vx 8. Either way it is thrown backward.
                     if (other != null) {
                        actor.setAttributes(other.getAttributes());
                        // A true result from applyDamage leaves through break before any launch
                        // speed is set, so the actor gets no knockback. When other is null, no
                        // damage is applied at all.
                        if (applyDamage(actor, other)) {
                           break;
                        }
                        showAttachedEffect(actor, false);
                     } else {
                        actor.setAttributes(~actor.getAttributes());
                     }
                     actor.velZ = 0;
                     actor.gravity = 3;
                     actor.velY = -13;
                     if ((actor.getAttributes() & 2) != 0) {
                        actor.setAttributes(1);
                        actor.velX = 8;
                     } else if ((actor.getAttributes() & 1) != 0) {
                        actor.setAttributes(2);
                        actor.velX = -8;
                     }
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ)) || isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                        actor.velX = 0;
                     }

                     // 770 and 771 differ only in the animation chosen.
                     if (action == 771) {
                        setActorAnimation(actor, 6, actor.getAttributes(), true);
                     } else {
                        setActorAnimation(actor, 5, actor.getAttributes(), true);
                     }
                     break;

                  case 772:
                     actor.gravity = 3;
                     actor.velY = -6;
                     if (actor.velX > 0) actor.velX = 4;
                     else actor.velX = -4;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 11, actor.getAttributes(), true);
                     break;

                  case 1536:
                     actor.velX = 0;
                     actor.velZ = 0;
                     // The held actor is put beside the hero, shifted by half its own width toward
                     // the hero's facing side, and turned back toward the hero. With width 40 and
                     // the hero facing 2, x is hero.posX + 20.
                     actor.groundLine = hero.groundLine - 6;
                     actor.posY = hero.posY;
                     if ((hero.getAttributes() & 2) != 0) {
                        actor.setAttributes(1);
                        actor.posX = hero.posX + (actor.bodyWidth >> 1);
                     } else {
                        actor.setAttributes(2);
                        actor.posX = hero.posX - (actor.bodyWidth >> 1);
                     }
                     setActorAnimation(actor, 7, actor.getAttributes(), true);
                     break;

                  case 1537:
                     // The release direction follows the hero's facing, not the actor's own. x
                     // snaps to hero.posX, and z is reduced by 12 before the path check.
                     if ((hero.getAttributes() & 2) != 0) {
                        actor.setAttributes(2);
                        actor.velX = 4;
                     } else {
                        actor.setAttributes(1);
                        actor.velX = -4;
                     }
                     actor.posX = hero.posX;
                     actor.groundLine -= 12;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 9, actor.getAttributes(), true);
                     break;

                  case 1538:
                     actor.gravity = 6;
                     actor.velY = -10;
                     // The throw speed also follows the hero's facing. A true return from
                     // applyDamage only skips the animation; the launch speed is already set.
                     if ((hero.getAttributes() & 2) != 0) actor.velX = 14;
                     else actor.velX = -14;

                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 10, actor.getAttributes(), true);
                     }
                     break;

                  case 1539:
                     setShake(5, 1);
                     actor.gravity = 3;
                     actor.velY = -6;
                     if ((actor.getAttributes() & 2) != 0) actor.velX = 4;
                     else actor.velX = -4;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 11, actor.getAttributes(), true);
                     break;

                  case 1542:
                     setActorAnimation(actor, 8, actor.getAttributes(), true);
                     showAttachedEffect(actor, false);
                     // Damage is applied only while phase is below 3, and its result is ignored.
                     // The animation and placement happen regardless.
                     if (phase < 3) {
                        applyDamage(actor, other);
                     }
                     break;

                  case 1792:
                     setActorAnimation(actor, 11, actor.getAttributes(), true);
                     break;

                  case 2048:
                     setActorAnimation(actor, 12, actor.getAttributes(), true);
                     break;

                  case 3840:
                     // Drops are launched in array order before the death animation. A null or
                     // empty drops array launches nothing.
                     if (actor.frameIds != null) {
                        for (int i = 0; i < actor.frameIds.length; i++) {
                           launchActor(actor, actor.frameIds[i]);
                        }
                     }

                     setActorAnimation(actor, 13, actor.getAttributes(), true);
                     break;

                  default:
                     setActorAnimation(actor, 0, actor.getAttributes(), true);
                     break;
               }
               break;

            case 3:
            case 6:
               applyStep(actor, other, action);
               break;

            case 4:
            case 5:
               applyStep(actor, other, action);
               break;

            case 8:
               changeState(actor, other, action);
               break;

            case 9:
               applyAction(actor, other, action);
               break;

            case 10:
               applyActionCode(actor, other, action);
               break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
               switch (action) {
                  case 0:
                     actor.velX = 0;
                     actor.gravity = 0;
                     actor.velY = 0;
                     actor.velZ = 0;
                     if ((actor.getAttributes() & 2) != 0) actor.setAttributes(2);
                     else actor.setAttributes(1);
                     setActorAnimation(actor, 0, actor.getAttributes(), true);
                     break;

                  case 1:
                  case 2:
                     switch (actor.getAttributes()) {
                        case 1:
                           setActorSpeed(actor, -4, 0, 0, 0);
                           break;
                        case 2:
                           setActorSpeed(actor, 4, 0, 0, 0);
                           break;
                        case 4:
                           setActorSpeed(actor, 0, -2, 0, 0);
                           break;
                        case 5:
                           setActorSpeed(actor, -4, -2, 0, 0);
                           break;
                        case 6:
                           setActorSpeed(actor, 4, -2, 0, 0);
                           break;
                        case 8:
                           setActorSpeed(actor, 0, 2, 0, 0);
                           break;
                        case 9:
                           setActorSpeed(actor, -4, 2, 0, 0);
                           break;
                        case 10:
                           setActorSpeed(actor, 4, 2, 0, 0);
                           break;
                     }
                     setActorAnimation(actor, 1, actor.getAttributes(), false);
                     break;

                  case 4:
                  case 5:
                     if (actor.targetX > actor.posX) {
                        actor.setAttributes(2);
                        actor.velX = 4;
                     } else {
                        actor.setAttributes(1);
                        actor.velX = -4;
                     }
                     if (actor.targetY > actor.posY) {
                        actor.setAttributes(actor.getAttributes() | 8);
                        actor.velZ = 2;
                     } else {
                        actor.setAttributes(actor.getAttributes() | 4);
                        actor.velZ = -2;
                     }
                     if (actor.state == 5) {
                        actor.velX <<= 1;
                        setActorAnimation(actor, 1, actor.getAttributes(), true);
                     } else {
                        setActorAnimation(actor, 1, actor.getAttributes(), true);
                     }
                     break;

                  case 6:
                     setActorAnimation(actor, 1, actor.getAttributes(), true);
                     break;

                  case 8:
                     setActorAnimation(actor, 26, actor.getAttributes(), true);
                     break;

                  case 9:
                     setActorAnimation(actor, 27, actor.getAttributes(), true);
                     break;

                  case 16:
                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 14, actor.getAttributes(), true);
                        showAttachedEffect(actor, true);
                     }
                     break;

                  case 18:
                     setActorAnimation(actor, 31, actor.getAttributes(), true);
                     break;

                  case 19:
                     setActorAnimation(actor, 30, actor.getAttributes(), true);
                     break;

                  case 512:
                     setActorAnimation(actor, 4, actor.getAttributes(), true);
                     break;

                  case 517:
                     setActorAnimation(actor, 19, actor.getAttributes(), true);
                     break;

                  case 518:
                     // Types 11, 13, 15 and 16 take animation 22, and the rest (12 and 14) take
                     // 20. Only type 13 gets a push: +10 for facing 2, 6 or 10, and -10 for any
                     // other value, including 0.
                     if (actor.type != 11 && actor.type != 13 && actor.type != 15 && actor.type != 16) {
                        setActorAnimation(actor, 20, actor.getAttributes(), true);
                     } else {
                        setActorAnimation(actor, 22, actor.getAttributes(), true);
                        if (actor.type == 13) {
                           if (actor.getAttributes() == 2 || actor.getAttributes() == 6 || actor.getAttributes() == 10) {
                              actor.velX = 10;
                           } else {
                              actor.velX = -10;
                           }
                        }
                     }
                     break;

                  case 519:
                     setActorAnimation(actor, 24, actor.getAttributes(), true);
                     if (actor.type == 12) {
                        if (actor.getAttributes() == 2 || actor.getAttributes() == 6 || actor.getAttributes() == 10) {
                           actor.velX = 10;
                        } else {
                           actor.velX = -10;
                        }
                     }
                     break;

                  case 520:
                     setActorAnimation(actor, 18, actor.getAttributes(), true);
                     break;

                  case 521:
                     // This list also includes 14, so only type 12 uses animation 19 here.
                     if (actor.type != 11 && actor.type != 13 && actor.type != 14 && actor.type != 15 && actor.type != 16) {
                        setActorAnimation(actor, 19, actor.getAttributes(), true);
                     } else {
                        setActorAnimation(actor, 21, actor.getAttributes(), true);
                     }
                     break;

                  case 528:
                     setActorAnimation(actor, 25, actor.getAttributes(), true);
                     break;

                  case 531:
                     setActorAnimation(actor, 2, actor.getAttributes(), true);
                     break;

                  case 533: {
                     int[] start = getTileRect(38, 8);
                     actor.targetX = start[0];
                     actor.targetY = start[1];
                     actor.velX = -12;
                     actor.setAttributes(1);
                     setActorAnimation(actor, 2, actor.getAttributes(), true);
                     setShake(2, 1);
                     break;
                  }

                  case 534:
                     // The direction is forced to 1 and the animation is started with a literal 1,
                     // so any earlier facing is discarded.
                     actor.setAttributes(1);
                     actor.velZ = 0;
                     actor.gravity = 3;
                     actor.posY = getTileRect(actor.posX, 15)[1];
                     actor.velY = -13;
                     actor.velX = -9;
                     setActorAnimation(actor, 1, 1, true);
                     break;

                  case 545:
                     actor.velX = 0;
                     setShake(2, 2);
                     setActorAnimation(actor, 20, actor.getAttributes(), true);
                     break;

                  case 546:
                     // Types 11 and 16 lunge at ±10 by facing. Type 13 is stopped in place. Types
                     // 12, 14 and 15 keep their current speed.
                     if (actor.type == 11 || actor.type == 16) {
                        if (actor.getAttributes() == 2 || actor.getAttributes() == 6 || actor.getAttributes() == 10) {
                           actor.velX = 10;
                        } else {
                           actor.velX = -10;
                        }
                        setActorSpeed(actor, actor.velX, 0, 0, 0);
                        setShake(2, 1);
                     } else if (actor.type == 13) {
                        actor.velY = 0;
                        actor.velX = 0;
                        setActorSpeed(actor, actor.velX, 0, 0, 0);
                     }
                     setActorAnimation(actor, 23, actor.getAttributes(), true);
                     break;

                  case 768:
                     if (other.type == 0 && (other.getAttributes() & 2) != 0) actor.setAttributes(1);
                     else actor.setAttributes(2);
                     if (!applyDamage(actor, other)) {
                        resolveCollision(other, actor);
                        setActorAnimation(actor, 7, actor.getAttributes(), true);
                        showAttachedEffect(actor, false);
                     }
                     break;

                  case 769:
                     // This action ignores other and uses hero for facing, damage and collision.
                     if ((hero.getAttributes() & 2) != 0) actor.setAttributes(1);
                     else actor.setAttributes(2);
                     if (!applyDamage(actor, hero)) {
                        resolveCollision(hero, actor);
                        updateActorPhysics(actor);
                        setActorAnimation(actor, 6, actor.getAttributes(), true);
                        showAttachedEffect(actor, true);
                     }
                     break;

                  case 770:
                  case 771:
                     if (other != null) {
                        actor.setAttributes(other.getAttributes());
                        if (applyDamage(actor, other)) {
                           break;
                        }
                        showAttachedEffect(actor, false);
                     } else {
                        actor.setAttributes(~actor.getAttributes());
                     }
                     actor.velZ = 0;
                     actor.gravity = 3;
                     actor.velY = -13;
                     if ((actor.getAttributes() & 2) != 0) {
                        actor.setAttributes(1);
                        actor.velX = 8;
                     } else if ((actor.getAttributes() & 1) != 0) {
                        actor.setAttributes(2);
                        actor.velX = -8;
                     }
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ)) || isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                        actor.velX = 0;
                     }
                     if (action == 771) {
                        setActorAnimation(actor, 9, actor.getAttributes(), true);
                     } else {
                        setActorAnimation(actor, 8, actor.getAttributes(), true);
                     }
                     break;

                  case 772:
                     actor.gravity = 3;
                     actor.velY = -6;
                     if (actor.velX > 0) actor.velX = 4;
                     else actor.velX = -4;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 15, actor.getAttributes(), true);
                     break;

                  case 1536:
                     actor.velX = 0;
                     actor.velZ = 0;
                     actor.groundLine = hero.groundLine - 6;
                     actor.posY = hero.posY;
                     if ((hero.getAttributes() & 2) != 0) {
                        actor.setAttributes(1);
                        actor.posX = hero.posX + (actor.bodyWidth >> 1);
                     } else {
                        actor.setAttributes(2);
                        actor.posX = hero.posX - (actor.bodyWidth >> 1);
                     }
                     setActorAnimation(actor, 10, actor.getAttributes(), true);
                     break;

                  case 1537:
                     if ((hero.getAttributes() & 2) != 0) {
                        actor.setAttributes(2);
                        actor.velX = 4;
                     } else {
                        actor.setAttributes(1);
                        actor.velX = -4;
                     }
                     actor.posX = hero.posX;
                     actor.groundLine -= 12;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 12, actor.getAttributes(), true);
                     break;

                  case 1538:
                     actor.gravity = 6;
                     actor.velY = -10;
                     if ((hero.getAttributes() & 2) != 0) actor.velX = 14;
                     else actor.velX = -14;

                     if (!applyDamage(actor, other)) {
                        setActorAnimation(actor, 13, actor.getAttributes(), true);
                     }
                     break;

                  case 1539:
                     setShake(5, 1);
                     actor.gravity = 3;
                     actor.velY = -6;
                     if ((actor.getAttributes() & 2) != 0) actor.velX = 4;
                     else actor.velX = -4;
                     if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                     }
                     setActorAnimation(actor, 15, actor.getAttributes(), true);
                     break;

                  case 1542:
                     setActorAnimation(actor, 11, actor.getAttributes(), true);
                     showAttachedEffect(actor, false);
                     if (phase < 3) {
                        applyDamage(actor, other);
                     }
                     break;

                  case 1792:
                     setActorAnimation(actor, 15, actor.getAttributes(), true);
                     break;

                  case 2048:
                     setActorAnimation(actor, 16, actor.getAttributes(), true);
                     break;

                  case 3840:
                     if (actor.frameIds != null) {
                        for (int i = 0; i < actor.frameIds.length; i++) {
                           launchActor(actor, actor.frameIds[i]);
                        }
                     }
                     setActorAnimation(actor, 17, actor.getAttributes(), true);
                     break;
               }
               break;

            case 20:
            case 24:
               switch (action) {
                  case 1:
                     setActorAnimation(actor, 1, actor.getAttributes(), true);
                     showAttachedEffect(actor, true);
                     // 20 hp is taken only while hp is positive, and the result can go below zero:
                     // 10 becomes -10.
                     if (actor.hp > 0) {
                        actor.hp -= 20;
                     }
                     break;

                  case 3840:
                     setActorAnimation(actor, 2, actor.getAttributes(), true);
                     break;
               }
               break;

            case 25:
               switch (action) {
                  case 256:
                     // The y shift is applied after the speed is set and before the animation. It
                     // is always at least 32 more than the randomInRange term.
                     setActorSpeed(actor, -8, 0, -randomInRange(5, 8), 3);
                     actor.posY += randomInRange(2, 8) + 32;
                     setActorAnimation(actor, 1, actor.getAttributes(), true);
                     // chain straight into the hurt state
                     updateState(actor, null, (short) 258);
                     break;

                  case 529:
                     actor.velX = 0;
                     actor.gravity = 0;
                     actor.velY = 0;
                     actor.velZ = 0;
                     setActorAnimation(actor, 0, actor.getAttributes(), true);
                     break;

                  case 258:
                     // The ground check happens only on entry to 258. An actor that lands later
                     // has to get 258 or 529 requested again to stop.
                     if (actor.grounded) {
                        updateState(actor, null, (short) 529);
                     }
                     break;

                  case 259:
                     setActorAnimation(actor, 2, actor.getAttributes(), true);
                     break;

                  case 3840:
                     setActorAnimation(actor, 3, actor.getAttributes(), true);
                     break;
               }
               break;

            case 30:
            case 31:
            case 32:
               switch (action) {
                  case 257:
                     actor.velY = -15;
                     actor.gravity = 3;
                     break;
                  case 258:
                     actor.gravity = 3;
                     break;
                  case 259:
                     actor.velX = 0;
                     actor.gravity = 0;
                     actor.velY = 0;
                     actor.velZ = 0;
                     break;
                  case 1024:
                     break;
                  // Unlisted actions return before the animation is set. The state change and the
                  // frameIndex reset above still stick, so the actor carries the new state with
                  // its old animation.
                  default:
                     return;
               }
               // Every handled action for these types shows animations[1], whatever the action
               // was.
               setActorAnimation(actor, actor.values[1], actor.getAttributes(), true);
               break;

            case 48:
               // For this type the action number is used directly as the animation index for 0 to
               // 4. Other actions only change the state fields.
               switch (action) {
                  case 0:
                     setActorAnimation(actor, 0, actor.getAttributes(), true);
                     break;
                  case 1:
                     setActorAnimation(actor, 1, actor.getAttributes(), true);
                     break;
                  case 2:
                     setActorAnimation(actor, 2, actor.getAttributes(), true);
                     break;
                  case 3:
                     setActorAnimation(actor, 3, actor.getAttributes(), true);
                     break;
                  case 4:
                     setActorAnimation(actor, 4, actor.getAttributes(), true);
                     break;
               }
               break;
         }
         // Every path through the loop body ends here or at an earlier return, so the while acts
         // as an if. The body runs at most once per call, and a re-trigger only happens through a
         // fresh call, such as the nested calls for 258 and 529.
         return;
      }
   }

    // 显示角色身上附带的效果，flag 为 true 时放在头顶
    private void showAttachedEffect(Actor actor, boolean flag) {
        actor.mainChild.isChild = false;
        if (flag) {
            // When flag is true the effect sits at the top of the body. Otherwise it sits 30
            // pixels above mid-body.
            actor.mainChild.posY = actor.posY - actor.bodyHeight;
        } else {
            actor.mainChild.posY = actor.posY - (actor.bodyHeight >> 1) - 30;
        }
        setActorAnimation(actor.mainChild, 1, actor.getAttributes(), true);
    }

    private static void logError(Exception exception, String string) {
        exception.printStackTrace();
        System.out.println("!-------------\n" + string);
        System.out.println(string);
        System.out.println("--------------");
        // Entries are appended to logBuffer as [message]^exception^. logBuffer must already exist
        // when this runs.
        logBuffer.append("[" + string + "]^" + exception.toString() + "^");
    }

    // 按名字删除触发器，名字为空时按序号删除
    private void deleteTriggerByName(String s, int i) {
        // A null or empty name means delete by index i instead.
        if (s != null && s.length() != 0) {
            for (int j = triggerList.size() - 1; j >= 0; j--) {
                // Trigger entries are String arrays with the name at index 0. The scan runs
                // backwards, so only the last entry with that name is removed.
                if (((String[]) triggerList.get(j))[0].equals(s)) {
                    triggerList.removeAt(j);
                    String s2 = "delTrig=" + s;
                    return;
                }
            }
            return;
        }
        removeTrigger(i);
    }

    private void drawIntro(Graphics graphics) {
        if (sceneLoading) {
            // progress is clamped before the increment, so it stays at 121 at most. The clip
            // height is height × progress / 120; for example, 60 reveals the top half of
            // loadingImages[1].
            if (slideProgress > 120) {
                slideProgress = 120;
            }
            slideProgress++;
        }
        if (!introDone) {
            clearScreen(graphics, 0);
            graphics.drawImage(loadingImages[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setClip(0, (screenHeight - loadingImages[0].getHeight()) / 2, screenWidth,
                    loadingImages[0].getHeight() * slideProgress / 120);
            graphics.drawImage(loadingImages[1], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            for (int i = 0; i < creditLines.length; i++) {
                graphics.drawString(creditLines[i], screenWidth >> 1,
                        screenHeight - lineHeight * 3 + lineHeight * i + 7, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private void drawDialog(Graphics graphics, int i) {
        if (talkOpen) {
            talkBlinkTicks++;
            graphics.setFont(font);
            if (speakerName != null) {
                // Image 33 is a strip of 5 portraits, one for each heroId from 0 to 4. Names that
                // do not match anything fall back to portrait 0.
                int i1 = imageWidth(33) / 5;
                int j1 = imageHeight(33);
                int k1 = screenWidth - i1;
                if (speakerName.compareTo("玩家") == 0) {
                    graphics.drawImage(getImage(32), 0, screenHeight - 88 -
                            getImage(32).getHeight(), 0);
                } else {
                    int heroId = 0;
                    if (speakerName.startsWith("华工")) {
                        heroId = 0;
                    } else if (speakerName.startsWith("猴子")) {
                        heroId = 1;
                    } else if (speakerName.startsWith("冲撞")) {
                        heroId = 2;
                    } else if (speakerName.startsWith("啤酒兵")) {
                        heroId = 3;
                    } else if (speakerName.startsWith("飞刀兵")) {
                        heroId = 4;
                    } else if (speakerName.compareTo("拉奥") == 0) {
                        heroId = 10;
                    } else if (speakerName.compareTo("佛拉朗哥") == 0) {
                        heroId = 11;
                    } else if (speakerName.compareTo("吉姆") == 0) {
                        heroId = 12;
                    } else if (speakerName.compareTo("藤田武") == 0) {
                        heroId = 13;
                    } else if (speakerName.compareTo("伊萨贝拉") == 0) {
                        heroId = 14;
                    } else if (speakerName.compareTo("皮埃尔") == 0) {
                        heroId = 15;
                    } else if (speakerName.compareTo("敌人玩家") == 0) {
                        heroId = 21;
                    }
                    // Ids 10-19 share image 35, and ids from 20 up use image 92 with anchor 24
                    // (RIGHT|TOP).
                    if (heroId >= 10 && heroId < 20) {
                        graphics.drawImage(getImage(35), screenWidth - getImage(35).getWidth(),
                                screenHeight - 88 - getImage(35).getHeight(), 0);
                    } else if (heroId >= 20) {
                        graphics.drawImage(getImage(92), screenWidth,
                                screenHeight - 88 - getImage(92).getHeight(),
                                24);
                    } else {
                        drawTile(heroId, getImage(33), k1, screenHeight - 88 - j1, graphics, i1, j1);
                    }
                }
            }

            if (talkLines != null) {
                graphics.drawImage((getImage(4)), (screenWidth -
                        getImage(4).getWidth()) >>
                                1, screenHeight - getImage(4).getHeight(),
                        0);
                int c1 = talkLines.size();
                for (int i2 = 0; i2 < itemsPerPage; i2++) {
                    // Items are paged. For example, with itemsPerPage 4 and pageIndex 2, items 8
                    // to 11 are shown, and slots past the end of the list stay blank.
                    int j2 = pageIndex * itemsPerPage + i2;
                    if (j2 < c1) {
                        graphics.setColor(highlightColor);
                        drawCenteredText(graphics, "" + talkLines.get(j2), 2,
                                ((lineHeight + 1) * i2) + i + lineHeight, 0);
                    }
                }
            }

            // 对话框右下角那个小图标
            graphics.drawImage(talkBlinkTicks % 3 == 0 ? images[8] : images[9], screenWidth - 2,
                    screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM);
            // Resetting the counter at 200 keeps it bounded while the icon still blinks every
            // third frame.
            if (talkBlinkTicks == 200) {
                talkBlinkTicks = 0;
            }
        }
    }

    private static void drawBox(Graphics graphics, int i, int i3, int j) {
        // The clip is reset first because earlier helpers leave a narrowed clip behind.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x313131);
        graphics.fillRect(0, i, i3, j);
        graphics.setColor(0xcc6633);
        graphics.fillRect(1, i + 1, i3 - 2, j - 2);
        graphics.setColor(0x312822);
        graphics.fillRect(2, i + 2, i3 - 4, j - 4);
        graphics.setColor(0x313131);
        graphics.drawRect(0, i, i3, j);
    }

    // 从地图图块图中截取一块画到视口偏移处
    private void drawMapRegion(Graphics graphics, int i, int j, int k, int l, int i1, int j1) {
        if (graphics != null) {
            int x = originX + i1;
            int y = originY + j1;
            graphics.setColor(0);
            // Clipping to the destination and offsetting the whole image makes the region starting
            // at (i, j) in bufferImage appear at (x, y).
            graphics.setClip(x, y, k, l);
            graphics.drawImage(bufferImage, x - i, y - j, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * image holds two frames side by side, frame 0 for the left edge and frame 1 for the right
     * edge. Modes 0, 1 and 4 draw the left frame, 2 and 8 the right, and 3, 9 and 12 both. Any
     * other mode draws nothing.
     */
    private static void drawSideImages(Graphics graphics, int i, Image image, int i2) {
        int i3 = image.getWidth() / 2;
        int j = image.getHeight();
        int k = screenWidth - i3 - 1;
        // The frames sit 2 pixels above the baseline i2.
        int l = i2 - j - 2;
        switch (i) {
            case 0: // '\0'
            case 1: // '\001'
                drawTile(0, image, 1, l, graphics, i3, j);
                break;

            case 2: // '\002'
                drawTile(1, image, k, l, graphics, i3, j);
                break;

            case 4: // '\004'
                drawTile(0, image, 1, l, graphics, i3, j);
                break;

            case 8: // '\b'
                drawTile(1, image, k, l, graphics, i3, j);
                break;

            case 9: // '\t'
                drawTile(0, image, 1, l, graphics, i3, j);
                drawTile(1, image, k, l, graphics, i3, j);
                break;

            case 12: // '\f'
                drawTile(0, image, 1, l, graphics, i3, j);
                drawTile(1, image, k, l, graphics, i3, j);
                break;

            case 3: // '\003'
                drawTile(0, image, 1, l, graphics, i3, j);
                drawTile(1, image, k, l, graphics, i3, j);
                break;
        }
    }

    private void drawHealthBar(Graphics graphics, Actor actor, int i, int j) {
        if (actor.type == 0) {
            graphics.drawImage(getImage(28), 15, 18, 0);
            graphics.drawImage(getImage(19), 28, 0, 0);
            // Bars are 70 pixels wide at full value. For example, hp 50 with maxHp 100
            // clips the bar to 35 pixels. maxHp and maxAnger must not be zero.
            graphics.setClip(33, 58, actor.hp * 70 / actor.maxHp, 4);
            graphics.drawImage(getImage(27), 33, 58, 0);
            // While infiniteAngerItem's threshold check passes, the second bar is drawn at full
            // width and flickers.
            if (infiniteAngerItem.checkThreshold()) {
                graphics.setClip(39, 67, screenWidth, 4);
                if (++flickerTick % 3 != 0) {
                    graphics.drawImage(getImage(27), 33, 58, 0);
                }
            } else {
                graphics.setClip(39, 67, actor.anger * 70 / actor.maxAnger, 4);
                // A bar that is not full is always drawn. A full bar is drawn on two frames out of
                // three, so it flickers.
                if (actor.anger < actor.maxAnger || ++flickerTick % 3 != 0) {
                    graphics.drawImage(getImage(27), 33, 58, 0);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);

            // 正中间显示combo击的次数和连
            if (actor.comboHits >= 3) {
                int k = 2;
                if (actor.comboHits >= 10) {
                    k += getImage(45).getWidth() / 10;
                } else {
                    k = 2;
                }

                if (comboActor.animFinished) {
                    comboActor.isChild = false;
                    setActorAnimation(comboActor, 0, comboActor.getAttributes(), true);
                }
                drawDigitString(graphics, "" + actor.comboHits, getImage(45), 202, 90);
                Image image = getImage(48);
                k += 35;
                graphics.drawImage(image, k + 200, 90, 0);
            }
        } else if (isValidIndex(actor.type)) {
            graphics.drawImage(getImage(30), i + 15 - 10, j, 0);
            graphics.setClip(i + 8 + 15 - 10, j + 3, actor.hp * 62 / actor.maxHp, 3);
            graphics.drawImage(getImage(29), i + 8 + 15 - 10, j + 3, 0);
        }
    }

    private void drawAnimatedUnit(Graphics graphics, Actor actor, int x, int y, boolean holdFrame,
                                  boolean flipped) {
        if (actor.isChild) {
            return;
        }
        int[] ids = actor.rawData;
        int frame = actor.fixedFrame != -1 ? actor.fixedFrame : actor.values[0];
        MapData mapData = getSpriteData(ids);
        short[] parts = mapData.frames[frame];
        short[] modules = mapData.modules;
        int partsLength = parts.length;
        for (int p = 0; p < partsLength; p += 4) {
            // Each frame entry is 4 shorts (part index, flags, dx, dy). Each part in modules is 5
            // values: an image slot in rawData, then source x, y, width and height.
            int module = (parts[p] & 0xffff) * 5;
            int partFlags = parts[p + 1] & 0xff;
            int imageSlot = ids[modules[module]];
            int srcX = modules[module + 1];
            int srcY = modules[module + 2];
            int width = modules[module + 3];
            int height = modules[module + 4];
            // Bit 0 of a part's flags mirrors it horizontally. It is XORed with flipped, so a
            // flipped actor mirrors every part once more.
            boolean mirrorX = (partFlags & 1) != 0 ^ flipped;
            boolean mirrorY = ((partFlags & 2) != 0);
            // When the actor is flipped, the x offset is mirrored around the anchor x.
            int partX = flipped ? x - parts[p + 2] : parts[p + 2] + x;
            int partY = y + parts[p + 3];
            // A mirrored part is shifted by its own width or height so that it still covers the
            // same area.
            int drawX = partX - (mirrorX ? width : 0);
            int drawY = partY - (mirrorY ? height : 0);
            // 0 means no flip, 1 horizontal, 2 vertical and 3 both. drawRegionSafe turns these
            // into Sprite transforms.
            int transform = !mirrorX && !mirrorY ? 0 : mirrorX && !mirrorY ? 1 : !mirrorX && mirrorY ? 2 : 3;
            drawRegionSafe(graphics, (Image) imageTable[imageSlot], srcX, srcY, width, height, transform, drawX, drawY, 0);
        }

        // 推进动画帧，播完一轮时标记
        if (!animPaused && !holdFrame && actor.fixedFrame == -1 && !actor.frozen) {
            boolean finished = false;
            MapData mapData1 = getSpriteData(actor.rawData);
            actor.values[3]++;
            // animFrames[anim][frame*2+1] is how many ticks the current frame lasts.
            if (actor.values[3] < mapData1.animFrames[actor.values[1]][(actor.values[2] << 1) + 1]) {
                finished = false;
            } else {
                actor.values[2]++;
                // animLengths[anim] is the frame count. Past the last frame, playback wraps to
                // loopFrame, or to 0 when loopFrame is -1.
                if (actor.values[2] > mapData1.animLengths[actor.values[1]] - 1) {
                    actor.values[2] = actor.loopFrame != -1 ? actor.loopFrame : 0;
                    finished = true;
                }
                actor.values[0] =
                        computeAnimFrame(mapData1, actor.values[1], actor.values[2]);
                actor.values[3] = 0;
            }
            // animFinished is true only on the tick a cycle ends. drawHealthBar checks it to restart
            // the combo animation.
            actor.animFinished = finished;
        }
    }

    /**
     * The text is drawn at eight 1-pixel offsets in black, then in white on top, giving it an
     * outline.
     */
    private static void drawOutlinedText(Graphics graphics, String s, int i, int j) {
        graphics.setColor(0);
        graphics.drawString(s, i + 1, j + 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i - 1, j - 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i + 1, j - 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i - 1, j + 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i, j - 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i, j + 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i - 1, j, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(s, i + 1, j, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        graphics.drawString(s, i, j, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawCenteredText(Graphics graphics, String s, int i, int j, int k) {
        int[] ai = offsetFor(k, font.stringWidth(s), lineHeight);
        graphics.drawString(s, ai[0] + i, ai[1] + j, 0);
    }

    private static void drawDigitString(Graphics graphics, String s, Image image, int i, int j) {
        int k = image.getHeight();
        int l = image.getWidth() / 10;
        for (int i1 = 0; i1 < s.length(); i1++) {
            // image is a strip of 10 digit cells. Each glyph is clipped to one cell and the image
            // is shifted left by digit × cell width. For example, digit 7 with 8-pixel cells at
            // position 0 is drawn at i-56. Only the characters '0' to '9' are valid here.
            int j1 = s.charAt(i1) - 48;
            graphics.setClip(i1 * l + i, j, l, k);
            graphics.drawImage(image, (i1 - j1) * l + i, j, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawBackIcon(Graphics graphics, Image image) {
        drawSideImages(graphics, 1, image, screenHeight);
    }

    private static void drawMirrored(Graphics graphics, Image image, int i, int j) {
        // Transform 2 is TRANS_MIRROR, so the image is drawn flipped horizontally.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, i, j, 0);
    }

    private static void drawSprite(Graphics graphics, Image image, int i, int j, int k, int l) {
        drawRegionSafe(graphics, image, 0, 0, image.getWidth(), image.getHeight(), k, i, j, l);
    }

    private static void drawRegionSafe(Graphics graphics, Image image, int i, int j, int k, int l,
                                       int i2, int j2, int k2, int l2) {
        // This swaps 1 and 2 so that a horizontal flip becomes TRANS_MIRROR (2) and a vertical
        // flip becomes TRANS_MIRROR_ROT180 (1). Values 0 and 3 pass through unchanged.
        int i3 = i2 != 2 ? i2 != 1 ? i2 : 2 : 1;
        try {
            graphics.drawRegion(image, i, j, k, l, i3, j2, k2, l2);
        } catch (Exception e) {
        }
    }

    private void drawRankingTable(Graphics graphics, Image titleImage, Image letterImage, Image digitImage) {
        byte margin = 24;
        byte titleY = 4;
        graphics.setFont(font);
        graphics.setColor(0xff0000);
        if (titleImage != null) {
            drawSprite(graphics, titleImage, screenWidth / 2, titleImage.getHeight(), 0, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            drawCenteredText(graphics, "排行榜", screenWidth / 2, titleY, Graphics.HCENTER | Graphics.TOP);
        }
        int lettersX = screenWidth / 4 - font.charWidth('A') * keyLetters.length;
        // The row pitch is the height left after the 40-pixel margins, divided by the number of
        // rows, minus 20, and rows start at y = 70. rowNames must not be empty.
        int rowPitch = (screenHeight - margin - 16) / rowNames.length - 20;
        int scoresX = (screenWidth / 4) * 3 - (font.charWidth('0') * 6) / 2 - 40;
        for (byte row = 0; row < rowNames.length; row++) {
            if (row == cursorRow) {
                for (byte col = 0; col < rowNames[row].length(); col++) {
                    if (letterImage != null) {
                        // letterImage is a strip of 26 letter cells, and digitImage is a strip of 10
                        // digit cells.
                        int cellWidth = letterImage.getWidth() / 26;
                        int cellHeight = letterImage.getHeight();
                        int glyphX = lettersX + col * cellWidth;
                        int glyphY = rowPitch * row + 70;
                        // Because of short-circuiting, animFrame only advances for the letter
                        // under the cursor. That letter is hidden one frame in three, so it
                        // blinks.
                        if (cursorCol != col || animFrame++ % 3 != 0) {
                            drawGlyphs(letterImage, "" + keyLetters[col], glyphX, glyphY, graphics, cellWidth, cellHeight, 1);
                        }
                    } else if (cursorCol != col || animFrame++ % 3 != 0) {
                        graphics.drawChar(keyLetters[col], lettersX + font.charWidth('A') * col * 2,
                                rowPitch * row + 70, Graphics.TOP | Graphics.LEFT);
                    }
                }
                int textX = 25;
                int textY = screenHeight - 80;
                // 绘制上方提示
                graphics.drawImage(images[10], textX, textY, Graphics.TOP | Graphics.LEFT);

                // 绘制提示使用的箭头
                if (stickUp) {
                    graphics.drawImage(images[13], 48, 238, 0);
                }
                if (stickDown) {
                    graphics.drawImage(images[14], 50, 279, 0);
                }
                if (stickLeft) {
                    graphics.drawImage(images[15], 20, 267, 0);
                }
                if (stickRight) {
                    graphics.drawImage(images[16], 63, 267, 0);
                }

                graphics.setColor(0xffffff);
                graphics.drawString("上下选择不同的字母", screenWidth >> 1,
                        screenHeight - lineHeight * 2 - 5, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("左右选择不同的位置", screenWidth >> 1,
                        screenHeight - lineHeight * 1 - 3, Graphics.TOP | Graphics.HCENTER);
            } else {
                for (byte col = 0; col < rowNames[row].length(); col++)
                    if (letterImage != null) {
                        int cellWidth = letterImage.getWidth() / 26;
                        int cellHeight = letterImage.getHeight();
                        drawGlyphs(letterImage, "" + rowNames[row].charAt(col), lettersX + cellWidth * col,
                                rowPitch * row + 70, graphics, cellWidth, cellHeight, 2);
                    } else {
                        graphics
                                .drawChar(rowNames[row].charAt(col),
                                        lettersX + font.charWidth('A') * col * 2, rowPitch * row + 70, Graphics.TOP | Graphics.LEFT);
                    }
            }
            if (digitImage != null) {
                int digitWidth = digitImage.getWidth() / 10;
                int digitHeight = digitImage.getHeight();
                drawGlyphs(digitImage, "" + scores[row], scoresX, rowPitch * row + 70, graphics, digitWidth, digitHeight, 1);
            } else {
                drawCenteredText(graphics, "" + scores[row], scoresX, rowPitch * row + 70, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // 用字模图绘制数字和字母，cellWidth 为单个字模宽度，spacing 为字间距
    private static void drawGlyphs(Image image, String text, int x, int y, Graphics graphics, int cellWidth,
                                   int cellHeight, int spacing) {
        // Each glyph advances by the cell width plus the spacing.
        int step = cellWidth + spacing;
        StringBuffer chars = new StringBuffer();
        chars.append(text);
        if (chars.length() < -1) {
            for (int n = chars.length(); n < -1; n++) {
                chars.insert(0, "0");
            }
        }
        int offset[] = offsetFor(0, chars.length() * step, cellHeight);
        if (image == null) {
            graphics.setColor(0xff0000);
            drawCenteredText(graphics, text, offset[0] + x, offset[1] + y, 0);
        } else {
            for (int n = 0; n < chars.length(); n++) {
                int c = chars.charAt(n);
                // Digits use cells 0-9 and letters use cells 0-25, with no difference between
                // cases. '/' uses cell 10, ':' cell 11 and '.' cell 36. Any other character is
                // skipped but still takes up its step.
                if (c < 58 & c > 47) {
                    c -= 48;
                    drawRegionSafe(graphics, image, cellWidth * c, 0, cellWidth, cellHeight, 0, n * step + x + offset[0], y +
                            offset[1], 0);
                } else {
                    if (c < 123 & c > 96 | c > 64 & c < 91) {
                        if (c < 123 & c > 96) {
                            c -= 97;
                        } else {
                            c -= 65;
                        }
                        drawRegionSafe(graphics, image, cellWidth * c, 0, cellWidth, cellHeight, 0, n * step + x + offset[0], y +
                                offset[1], 0);
                    }
                    if (c == 46) {
                        drawRegionSafe(graphics, image, cellWidth * 36, 0, cellWidth, cellHeight, 0, n * step + x + offset[0], y +
                                offset[1], 0);
                        c = 36;
                    }
                    if (c == 58) {
                        drawRegionSafe(graphics, image, cellWidth * 11, 0, cellWidth, cellHeight, 0, n * step + x + offset[0], y +
                                offset[1], 0);
                        c = 11;
                    }
                    if (c == 47) {
                        drawRegionSafe(graphics, image, cellWidth * 10, 0, cellWidth, cellHeight, 0, n * step + x + offset[0], y +
                                offset[1], 0);
                    }
                }
            }

        }
    }

    private void setEnemiesFrozen(boolean flag) {
        if (flag) {
            // Index 0 is never changed here. Only actors whose score passes isValidIndex are
            // affected.
            for (int i = 1; i < actorList.size(); i++) {
                if (isValidIndex(getActor(i).type)) {
                    getActor(i).frozen = true;
                }
            }

        } else {
            for (int j = 1; j < actorList.size(); j++) {
                if (isValidIndex(getActor(j).type)) {
                    getActor(j).frozen = false;
                }
            }

        }
    }

    // 替换 PNG 调色板（PLTE 块）中的颜色，并重算该块的 CRC
    private static void recolorPng(byte palette[], int colorPairs[]) {
        if (palette == null || colorPairs == null) {
            return;
        }
        // A PNG file starts with an 8-byte signature, so the first chunk begins at offset 8. The
        // palette array must hold a PLTE chunk, because this scan stops only when it finds one.
        int index = 8;
        do {
            if (palette[index + 4] != 'P' || palette[index + 5] != 'L'
                    || palette[index + 6] != 'T' || palette[index + 7] != 'E') {
                // A chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the
                // next chunk starts length + 12 bytes further on.
                index += readInt(palette, index) + 8 + 4;
            } else {
                break;
            }
        } while (true);
        int chunkLength = readInt(palette, index);
        // Each palette entry is 3 bytes of RGB. For example, a length of 48 gives 16 entries.
        int paletteEntries = chunkLength / 3;
        int pos = index + 8;
        index += 8;
        int limit = index + chunkLength;
        int pixelLoopCounter = pos;
        int pos2 = 0;
        do {
            if (pos2 >= paletteEntries) {
                break;
            }
            // colorPairs holds (from, to) pairs as 0xRRGGBB. An odd trailing element is ignored,
            // and the first matching pair wins for each entry.
            for (int pos3 = 0; pos3 < colorPairs.length >> 1; pos3++) {
                int cp = pos3 << 1;
                byte r = (byte) (colorPairs[cp] >> 16 & 0xff);
                byte g = (byte) (colorPairs[cp] >> 8 & 0xff);
                byte b = (byte) (colorPairs[cp] & 0xff);
                byte r1 = palette[pixelLoopCounter];
                byte g1 = palette[pixelLoopCounter + 1];
                byte b1 = palette[pixelLoopCounter + 2];

                if (r == r1 && g == g1 && b == b1) {
                    palette[pixelLoopCounter] = (byte) (colorPairs[cp + 1] >> 16 & 0xff);
                    palette[pixelLoopCounter + 1] = (byte) (colorPairs[cp + 1] >> 8 & 0xff);
                    palette[pixelLoopCounter + 2] = (byte) (colorPairs[cp + 1] & 0xff);
                    break;
                }
            }
            pos2++;
            pixelLoopCounter += 3;
        } while (true);
        // The CRC covers the chunk type as well as the data, so it starts 4 bytes before the data
        // and runs over data + 4 bytes.
        index = pos - 4;
        chunkLength = paletteEntries * 3 + 4;
        // This builds the CRC-32 lookup table used by PNG, with the reflected polynomial
        // 0xedb88320.
        int crcTable[] = new int[256];
        int crcValue;
        for (pixelLoopCounter = 0; pixelLoopCounter < crcTable.length; pixelLoopCounter++) {
            crcValue = pixelLoopCounter;
            for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
                if ((crcValue & 1) == 1) {
                    crcValue = (crcValue >>> 1) ^ 0xedb88320;
                    continue;
                }
                crcValue >>>= 1;
            }

            crcTable[pixelLoopCounter] = crcValue;
        }
        crcValue = 0xffffffff;
        for (pixelLoopCounter = index; pixelLoopCounter < index + chunkLength; pixelLoopCounter++) {
            crcValue = (crcValue >>> 8) ^
                    crcTable[(palette[pixelLoopCounter] ^ crcValue) & 0xff];
        }

        chunkLength = crcValue ^ 0xffffffff;
        // The new CRC is written big-endian right after the palette data, replacing the old one.
        palette[limit] = (byte) (chunkLength >> 24 & 0xff);
        palette[limit + 1] = (byte) (chunkLength >> 16 & 0xff);
        palette[limit + 2] = (byte) (chunkLength >> 8 & 0xff);
        palette[limit + 3] = (byte) (chunkLength & 0xff);
    }

    private static void swap(int keys[], int k1, int k2) {
        int swap = keys[k1];
        keys[k1] = keys[k2];
        keys[k2] = swap;
    }

    // Sorts keys ascending and moves the values along with them.
    private void sortParallel(int[] keys, int[] values) {
        quickSort(keys, values, 0, keys.length - 1);
    }

    /**
     * The middle element becomes the pivot at high. The left part recurses and the right part is
     * handled by looping, which keeps recursion to one side. Every key swap is mirrored on values,
     * so values must be at least as long as keys.
     */
    private void quickSort(int[] keys, int[] values, int low, int high) {
        while (true) {
            int middle = (low + high) / 2;
            swap(keys, middle, high);
            swap(values, middle, high);
            int pivot = keys[high];
            int left = low - 1;
            int right = high;
            while (true) {
                left++;
                if (keys[left] >= pivot) {
                    // right stops at 0 so the scan never runs below the array.
                    while (right != 0) {
                        right--;
                        if (keys[right] <= pivot) {
                            break;
                        }
                    }
                    swap(keys, left, right);
                    swap(values, left, right);
                    // Once the pointers cross, the last swap is undone and the pivot moves into
                    // its final slot at left.
                    if (left >= right) {
                        swap(values, left, right);
                        swap(keys, left, right);
                        swap(keys, left, high);
                        swap(values, left, high);
                        // Parts with fewer than two elements are already sorted.
                        if (left - low > 1) {
                            quickSort(keys, values, low, left - 1);
                        }
                        if (high - left > 1) {
                            low = left + 1;
                            break;
                        }
                        return;
                    }
                }
            }
        }
    }

    private static boolean isLatin(char c) {
        return (short) c < 255;
    }

    private static boolean inRange(int x, int y, int top) {
        // A row is 28 pixels tall (top to top+27) and spans x 0..480, both ends inclusive.
        return x >= 0 && x <= 480 && y >= top && y <= top + 27;
    }

    private boolean pointerInRect(int x, int y, int width, int height) {
        return containsPoint(cursorX, cursorY, x, y, width, height);
    }

    private static boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
        // Edges are inclusive: rect (10,10,5,5) contains (15,15) but not (16,15).
        return ((rx > px ? 1 : 0) | ((ry + rh < py ? 1 : 0) | (ry > py ? 1 : 0) | (rx + rw < px ? 1 : 0))) == 0;
    }

    // Checks whether the attacker's attack box touches the target's body box.
    private static boolean intersects(Actor attacker, Actor target) {
        boolean result;
        if (!attacker.isChild && !target.isChild && attacker.hitBoxes != null && target.bodyBoxes != null && !attacker.solid && !attacker.solid) {
            // This sets the allowed Y (depth) gap. It defaults to the target's depth and is 20 for
            // target kinds 24 and 25. It is 14 for attacker kinds 11 and up in states 517..528. A
            // kind-0 attacker in state 518 uses 30 over all of these.
            int range = target.depth;
            if (target.type != 25 && target.type != 24) {
                if (attacker.type >= 11 && attacker.state >= 517 && attacker.state <= 528) {
                    range = 14;
                }
            } else {
                range = 20;
            }
            if (Math.abs(attacker.posY - target.posY) <= (attacker.type == 0 && attacker.state == 518 ? 30 : range)) {
                // Boxes are offsets from posX and groundLine, so the hit test runs in the X/Z plane and
                // Y is only checked by the depth gap above.
                int attackLeft = attacker.getAltTile(0) + attacker.posX;
                int attackTop = attacker.getAltTile(1) + attacker.groundLine;
                int attackRight = attacker.getAltTile(2) + attacker.posX;
                int attackBottom = attacker.getAltTile(3) + attacker.groundLine;
                int bodyLeft = target.getMainTile(0) + target.posX;
                int bodyTop = target.getMainTile(1) + target.groundLine;
                int bodyRight = target.getMainTile(2) + target.posX;
                int bodyBottom = target.getMainTile(3) + target.groundLine;
                // Each box edge is pulled in by one pixel, so the boxes must overlap by at least 2
                // pixels on both axes. For example, a body left edge of 9 needs an attack right
                // edge of 11 or more. A box whose two corners coincide never hits.
                if ((bodyLeft + 1 > attackRight - 1 ? 0
                        : attackLeft + 1 > bodyRight - 1 ? 0
                        : bodyTop + 1 > attackBottom - 1 ? 0
                        : attackTop + 1 > bodyBottom - 1 ? 0 : attackLeft == attackRight && attackTop == attackBottom ? 0 : bodyLeft == bodyRight && bodyTop == bodyBottom ? 0 : 1) != 0) {
                    return true;
                }
            }
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    private static boolean defineVariable(String name, String value) {
        boolean added = true;
        if (findVariable(name) == -1) {
            // Entries are {name, value} pairs. A duplicate name is rejected and keeps its old
            // value, and a null value is stored as the text "null".
            String[] entry = {name, String.valueOf(value)};
            scriptVariables.add((Object) entry);
        } else {
            added = false;
        }
        return added;
    }

    // Returns the actor that would block the given actor after moving by (dx, dy), or null.
    private Actor findBlocker(Actor actor, int dx, int dy) {
        // The actor is moved only for the overlap test and is put back before every return. Only
        // the first blocker in list order is reported, tested with half of that blocker's width
        // and depth.
        actor.posX += dx;
        actor.posY += dy;
        Actor other;
        for (int index = 0; index < actorList.size(); index++) {
            other = getActor(index);
            if (other != actor && other.collidesWith(actor, other.bodyWidth >> 1, other.depth >> 1)) {
                actor.posX -= dx;
                actor.posY -= dy;
                return other;
            }
        }
        actor.posX -= dx;
        actor.posY -= dy;
        other = null;
        return other;
    }

    // Parses a script file into sections and returns the name of the first section.
    public static String loadScriptFile(String name) {
        String firstSection = null;
        // All earlier script state and sections are discarded before parsing.
        gameMode = 5;
        scriptCommands.clear();
        scriptSections.clear();
        parseIndex = 0;
        String text = readBinText(name).toString();
        ObjectList commands = new ObjectList();
        String sectionName = null;
        int start = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            // A section header "[name]" ends at ']' and parsing resumes at the next newline. A
            // header must therefore end with a newline, and ']' may only appear in header lines.
            if (text.charAt(pos) == ']') {
                String trimmed = text.substring(start, pos + 1).trim();
                sectionName = new String(trimmed);
                start = pos + 1;
                pos = text.indexOf(10, pos);
            }
            // A command line is only taken when its newline is reached. Its first character is a
            // digit giving the type, e.g. '3' becomes "3", stored as the first element ahead of
            // the comma-separated arguments.
            if (text.charAt(pos) == '\n') {
                String line = text.substring(start, pos).trim();
                if (line.trim().length() > 0) {
                    ObjectList command = splitFields(line.substring(1), ",");
                    String type = String.valueOf(line.charAt(0) - 48);
                    command.insertFirst(type);
                    commands.add(command);
                }
                start = pos;
            }
            // A section is stored when the next '[' or the last character is reached. The map key
            // keeps the brackets, but the returned first name has them stripped. The file must
            // start with a header so that sectionName is set here.
            if (text.charAt(pos) == '[' && pos > 0 || pos == text.length() - 1) {
                if (firstSection == null) {
                    firstSection = sectionName.substring(1, sectionName.length() - 1);
                }
                // A copy is stored because the same list is cleared and reused for the next
                // section.
                scriptSections.put(sectionName, commands.copy());
                commands.clear();
            }
        }
        return firstSection;
    }

    private void handleKey(int keyCode, int count) {
        if (isUpKey(keyCode)) {
            // Layout 2 is browsed with left and right, and every other layout with up and down.
            // Left and right still clear the lock in any layout.
            if (screenState != 2) {
                cursor = wrap(cursor, count, -1);
            }
        } else if (isDownKey(keyCode)) {
            if (screenState != 2) {
                cursor = wrap(cursor, count, 1);
            }
        } else if (isLeftKey(keyCode)) {
            if (screenState == 2) {
                cursor = wrap(cursor, count, -1);
            }
            menuChanged = false;
        } else if (isRightKey(keyCode)) {
            if (screenState == 2) {
                cursor = wrap(cursor, count, 1);
            }
            menuChanged = false;
        }
    }

    private void drawBounds(int left, int top, int right, int bottom) {
        bufferGraphics.setColor(0);
        // Every layer except the last is drawn here, each clipped to its own row and column count.
        for (int layer = 0; layer < layerCount - 1; layer++) {
            for (int row = top; row <= bottom && row < ((short[][]) layers.get(layer)).length; row++) {
                for (int col = left; col <= right && col < ((short[][]) layers.get(layer))[0].length; col++) {
                    short tile = ((short[][]) layers.get(layer))[row][col];
                    // Destinations wrap around cellCols by cellRows cells of 16 pixels. For
                    // example, column 21 with 20 buffer columns lands at x 16.
                    int destX = col % cellCols << 4;
                    int destY = row % cellRows << 4;
                    // The low 8 bits are the tile index, and the bits from 12 up are the
                    // drawRegion transform. Bits 8..11 are not used. Index 37 in a 10-column
                    // tileset reads from (112, 48).
                    int tileIndex = tile & 0xff;
                    int transform = tile >> 12 & 0xff;
                    int srcX = tileIndex % tilesetColumns[layer] << 4;
                    int srcY = tileIndex / tilesetColumns[layer] << 4;
                    Graphics target = bufferGraphics;
                    Image image = tilesetImages[layer];
                    int width = tileWidth;
                    int height = tileHeight;
                    try {
                        target.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, 0);
                    } catch (Exception e) {}
                }
            }
        }
    }

    private void resetSprite(Actor actor) {
        actor.owner.isChild = false;
        // The pending action is parked in groupId, and the child restarts at the origin with
        // its idle animation.
        actor.groupId = actor.step;
        actor.step = 0;
        actor.owner.groundLine = 0;
        actor.owner.posX = 0;
        setActorAnimation(actor.owner, 0, actor.getAttributes(), true);
    }

    private void changeState(Actor actor, Actor other, int newState) {
        int index = 0;
        switch (newState) {
            case 0:
                actor.velX = 0;
                actor.gravity = 0;
                actor.velY = 0;
                actor.velZ = 0;
                // Direction is a bit set: 1 and 2 are the horizontal facings, while 8 means
                // increasing Y and 4 decreasing Y. They combine for diagonals, e.g. 10 = 2|8.
                if ((actor.getAttributes() & 2) != 0) {
                    actor.setAttributes(2);
                } else {
                    actor.setAttributes(1);
                }
                setActorAnimation(actor, 0, actor.getAttributes(), true);
                break;
            case 1:
            case 2:
                switch (actor.getAttributes()) {
                    case 1:
                        setActorSpeed(actor, -4, 0, 0, 0);
                        break;
                    case 2:
                        setActorSpeed(actor, 4, 0, 0, 0);
                        break;
                    case 4:
                        setActorSpeed(actor, 0, 2, 0, 0);
                        break;
                    case 5:
                        setActorSpeed(actor, -4, -2, 0, 0);
                        break;
                    case 6:
                        setActorSpeed(actor, 4, -2, 0, 0);
                        break;
                    case 8:
                        setActorSpeed(actor, 0, 2, 0, 0);
                        break;
                    case 9:
                        setActorSpeed(actor, -4, 2, 0, 0);
                        break;
                    case 10:
                        setActorSpeed(actor, 4, 2, 0, 0);
                        break;
                    default:
                        break;
                }
                setActorAnimation(actor, 1, actor.getAttributes(), false);
                break;
            case 4:
            case 5:
                if (actor.targetX > actor.posX) {
                    actor.setAttributes(2);
                    actor.velX = 4;
                } else {
                    actor.setAttributes(1);
                    actor.velX = -4;
                }
                if (actor.targetY > actor.posY) {
                    actor.setAttributes(actor.getAttributes() | 8);
                    actor.velZ = 2;
                } else {
                    actor.setAttributes(actor.getAttributes() | 4);
                    actor.velZ = -2;
                }
                // This checks the actor's current state, not newState. State 5 doubles the
                // horizontal speed from 4 to 8.
                if (actor.state == 5) {
                    actor.velX <<= 1;
                    setActorAnimation(actor, 1, actor.getAttributes(), true);
                    break;
                }
                setActorAnimation(actor, 1, actor.getAttributes(), true);
                break;
            case 6:
                setActorAnimation(actor, 1, actor.getAttributes(), true);
                break;
            case 512:
                break;
            case 531:
                setActorAnimation(actor, 2, actor.getAttributes(), true);
                break;
            case 533:
                {
                    int[] position = getTileRect(38, 8);
                    actor.targetX = position[0];
                    actor.targetY = position[1];
                    actor.velX = -8;
                    actor.setAttributes(1);
                    setActorAnimation(actor, 2, actor.getAttributes(), true);
                    break;
                }
            case 768:
                // The actor turns to face a kind-0 attacker. Against any other kind of attacker it
                // always faces 2.
                if (other.type == 0 && (other.getAttributes() & 2) != 0) {
                    actor.setAttributes(1);
                } else {
                    actor.setAttributes(2);
                }
                // The hit reaction plays only when the blow did not knock the actor out, since
                // applyDamage already requests state 770 on a knockout.
                if (!applyDamage(actor, other)) {
                    resolveCollision(other, actor);
                    setActorAnimation(actor, 5, actor.getAttributes(), true);
                    showAttachedEffect(actor, false);
                }
                break;
            case 769:
                if (other.type == 0 && (other.getAttributes() & 2) != 0) {
                    actor.setAttributes(1);
                } else {
                    actor.setAttributes(2);
                }
                if (!applyDamage(actor, other)) {
                    resolveCollision(other, actor);
                    updateActorPhysics(actor);
                    setActorAnimation(actor, 4, actor.getAttributes(), true);
                    showAttachedEffect(actor, true);
                }
                break;
            case 770:
            case 771:
                actor.setAttributes(other.getAttributes());
                actor.velZ = 0;
                actor.gravity = 3;
                actor.velY = -13;
                // The actor turns opposite to the attacker's facing and is pushed with speed 8.
                // Horizontal speed is dropped when the path crosses a blocked tile.
                if ((actor.getAttributes() & 2) != 0) {
                    actor.setAttributes(1);
                    actor.velX = 8;
                } else if ((actor.getAttributes() & 1) != 0) {
                    actor.setAttributes(2);
                    actor.velX = -8;
                }
                if (!applyDamage(actor, other)) {
                    if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                        actor.velX = 0;
                    }
                    if (newState == 771) {
                        setActorAnimation(actor, 7, actor.getAttributes(), true);
                    } else {
                        setActorAnimation(actor, 6, actor.getAttributes(), true);
                    }
                    showAttachedEffect(actor, false);
                }
                break;
            case 772:
                actor.gravity = 3;
                actor.velY = -6;
                if (actor.velX > 0) {
                    actor.velX = 4;
                } else {
                    actor.velX = -4;
                }
                if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                setActorAnimation(actor, 12, actor.getAttributes(), true);
                break;
            case 1536:
                actor.velX = 0;
                actor.velZ = 0;
                // The held actor sits 6 above the player, half its own width in front, facing back
                // toward the player.
                actor.groundLine = hero.groundLine - 6;
                actor.posY = hero.posY;
                if ((hero.getAttributes() & 2) != 0) {
                    actor.setAttributes(1);
                    actor.posX = hero.posX + (actor.bodyWidth >> 1);
                } else {
                    actor.setAttributes(2);
                    actor.posX = hero.posX - (actor.bodyWidth >> 1);
                }
                setActorAnimation(actor, 8, actor.getAttributes(), true);
                break;
            case 1537:
                if ((hero.getAttributes() & 2) != 0) {
                    actor.setAttributes(2);
                    actor.velX = 4;
                } else {
                    actor.setAttributes(1);
                    actor.velX = -4;
                }
                actor.posX = hero.posX;
                actor.groundLine -= 12;
                if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                setActorAnimation(actor, 10, actor.getAttributes(), true);
                break;
            case 1538:
                actor.gravity = 6;
                actor.velY = -10;
                if ((hero.getAttributes() & 2) != 0) {
                    actor.velX = 14;
                } else {
                    actor.velX = -14;
                }
                if (!applyDamage(actor, other)) {
                    setActorAnimation(actor, 11, actor.getAttributes(), true);
                }
                break;
            case 1539:
                setShake(5, 1);
                actor.gravity = 3;
                actor.velY = -6;
                if ((actor.getAttributes() & 2) != 0) {
                    actor.velX = 4;
                } else {
                    actor.velX = -4;
                }
                if (isBlocked(findFreeCell(actor.posX, actor.posX + actor.velX, actor.posY, actor.posY + actor.velZ))) {
                    actor.velX = 0;
                }
                setActorAnimation(actor, 12, actor.getAttributes(), true);
                break;
            case 1542:
                setActorAnimation(actor, 9, actor.getAttributes(), true);
                showAttachedEffect(actor, false);
                // Only difficulty below 3 takes damage here.
                if (phase < 3) {
                    applyDamage(actor, other);
                }
                break;
            case 1792:
                setActorAnimation(actor, 12, actor.getAttributes(), true);
                break;
            case 2048:
                setActorAnimation(actor, 13, actor.getAttributes(), true);
                break;
            case 3840:
                if (actor.frameIds != null) {
                    // All modifiers are applied before animation 14 starts.
                    for (; index < actor.frameIds.length; index++) {
                        launchActor(actor, actor.frameIds[index]);
                    }
                }
                setActorAnimation(actor, 14, actor.getAttributes(), true);
                break;
            default:
                setActorAnimation(actor, 0, actor.getAttributes(), true);
                break;
        }
    }

    /**
     * The name must already be registered with defineVariable. The value is stored as decimal text.
     */
    private static void setVariable(String name, int value) {
        ((Object[]) scriptVariables.get(findVariable(name)))[1] = String.valueOf(value);
    }

    private void drawLogo(Graphics graphics) {
        int top = logoY;
        int[] firstOffsets = {40, 70, 40, 60, 40, 70};
        int[] secondOffsets = {40, 10, 40, 20, 40, 10};
        // Image 117 is six frames stacked vertically. Clipping to one frame height and shifting up
        // by frame * frameHeight shows a single frame, so frame must stay in 0..5. The clip is
        // left set when this returns.
        int frameHeight = getImage(117).getHeight() / 6;
        if (logoAlternate) {
            graphics.setClip(0, top, screenWidth, frameHeight);
            graphics.drawImage(getImage(117), firstOffsets[levelIndex] + 15 + 80, top - levelIndex * frameHeight, 0);
            Image image = getImage(118);
            int secondX = getImage(117).getWidth() + 25;
            graphics.drawImage(image, secondOffsets[levelIndex] + secondX + 80, top - frameHeight * levelIndex, 0);
        } else {
            // The first image plays frames in the order 3,2,1,0,4,5, while the second follows
            // frame directly. With a frame height of 20, frame 1 shifts the first image up
            // 40 and the second up 20.
            int[] frameOrder = new int[6];
            frameOrder[0] = 3;
            frameOrder[1] = 2;
            frameOrder[2] = 1;
            frameOrder[4] = 4;
            frameOrder[5] = 5;
            graphics.setClip(0, top, screenWidth, frameHeight);
            graphics.drawImage(getImage(117), firstOffsets[levelIndex] + 15 + 80, top - frameOrder[levelIndex] * frameHeight, 0);
            Image image = getImage(118);
            int secondX = getImage(117).getWidth() + 25;
            graphics.drawImage(image, secondOffsets[levelIndex] + secondX + 80, top - frameHeight * levelIndex, 0);
        }
    }

    private static void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight + 20);
    }

    private void preloadAll(int[] ids) {
        for (int index = 0; index < ids.length; index++) {
            preload(ids[index]);
        }
    }

    private static boolean rectContains(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    // Subtracts the attacker's damage from the target; returns true when the target is knocked out.
    private boolean applyDamage(Actor target, Actor attacker) {
        // A kind-0 attacker deals 20 by default. State 531 and skills 4 and 11 keep 20, and state
        // 1542 deals 15. Any other skill looks up damages at the index of its entry in frameDelays,
        // falling back to damages[0] when the skill is absent.
        int damage = 20;
        boolean knockedOut = false;
        if (target.hp > 0) {
            if (attacker != null && attacker.type == 0) {
                if (attacker.state != 531) {
                    if (attacker.state == 1542) {
                        damage = 15;
                    } else if (attacker.values[1] != 4 && attacker.values[1] != 11) {
                        int[] damages = attacker.comboDamage;
                        int skill = attacker.values[1];
                        int index = 0;
                        while (true) {
                            if (index >= attacker.frameDelays.length) {
                                index = 0;
                            } else if (skill != attacker.frameDelays[index]) {
                                index++;
                                continue;
                            }
                            damage = damages[index];
                            break;
                        }
                    }
                }
                target.hp -= damage;
                // The attack buff takes the hp off twice, but damageDealt and power count it once.
                // For example, damage 20 removes 40 hp and adds 80 power, capped at maxAnger.
                if (animF != null && animF.checkThreshold()) {
                    target.hp -= damage;
                }
                damageDealt += damage;
                attacker.anger = damage * 4 + attacker.anger;
                if (attacker.anger > attacker.maxAnger) {
                    attacker.anger = attacker.maxAnger;
                }
            } else if (attacker != null) {
                target.hp -= attacker.comboDamage[attacker.comboStep];
                if (bonusB != null && bonusB.checkThreshold()) {
                    // The defense buff gives back half, rounded down: a hit of 15 returns 7, so
                    // the net loss is 8.
                    target.hp += attacker.comboDamage[attacker.comboStep] >> 1;
                }
            } else {
                target.hp -= 10;
                if (bonusB != null && bonusB.checkThreshold()) {
                    target.hp += 5;
                }
            }
        }
        // This check also runs when hp was already at or below zero. It returns true and requests
        // state 770 whenever the target is not already in state 1538 or 770.
        if (target.hp <= 0 && target.state != 1538 && target.state != 770) {
            updateState(target, attacker, (short) 770);
            target.hp = 0;
            knockedOut = true;
        }
        return knockedOut;
    }

    // Evaluates a script condition; when it fails, jumps to the label or skips to the next block end.
    private static boolean checkCondition(String condition, String label) {
        // Only the first "&&" or "||" splits the condition, and "&&" wins when both appear. The
        // left side ends one character before the operator, so "a == 1 && b == 2" gives "a == 1"
        // and "b == 2". An operator at position 0 is not recognised. When the condition holds, the
        // script jumps to the label and this returns false. When it fails with an empty label,
        // parseIndex moves to the next type-9 command and this returns true, or returns false if
        // there is none. When it fails with a label, this returns true without moving.
        boolean result = true;
        int andIndex = condition.indexOf("&&");
        int orIndex = condition.indexOf("||");
        String left = "";
        String right = "";
        if (andIndex > 0 || orIndex > 0) {
            int operatorIndex = andIndex > 0 ? andIndex : orIndex;
            left = condition.substring(0, operatorIndex - 1).trim();
            right = condition.substring(operatorIndex + 2, condition.length()).trim();
        }
        if (andIndex > 0 ? !evaluateCondition(left) || !evaluateCondition(right) : orIndex > 0 ? !evaluateCondition(left) && !evaluateCondition(right) : !evaluateCondition(condition)) {
            if (label.length() <= 0) {
                for (int command = parseIndex; command < scriptCommands.size(); command++) {
                    if (((ObjectList) scriptCommands.get(command)).getInt(0) == 9) {
                        return result;
                    }
                    parseIndex++;
                }
                return false;
            }
            return result;
        }
        jumpToLabel(label);
        return false;
    }

    private static int[] offsetFor(int anchor, int width, int height) {
        // The anchor follows the MIDP Graphics bit constants (HCENTER 1, VCENTER 2, LEFT 4, RIGHT
        // 8, TOP 16, BOTTOM 32). The result is added to the position to get the top-left corner.
        // For example, anchor 3 on a 40x20 box gives (-20, -10). Any unlisted anchor, TOP|LEFT
        // included, gives (0, 0).
        switch (anchor) {
            case 3:
                width >>= 1;
                height >>= 1;
                break;
            case 6:
                height >>= 1;
                width = 0;
                break;
            case 10:
                height >>= 1;
                break;
            case 17:
                width >>= 1;
                height = 0;
                break;
            case 24:
                height = 0;
                break;
            case 33:
                width >>= 1;
                break;
            case 36:
                width = 0;
                break;
            case 40:
                break;
            default:
                height = 0;
                width = 0;
                break;
        }
        return new int[]{-width, -height};
    }

    private static int absDiff(int first, int second) {
        return Math.abs(first - second);
    }

    // Steps an index by the given amount, wrapping around between 0 and max.
    private static int wrap(int current, int max, int step) {
        // max is the highest valid index, inclusive. Stepping past either end jumps to the other
        // end instead of taking a modulo: with max 4, index 4 steps to 0 and index 0 steps back to
        // 4.
        int next = current + step;
        if (step < 0) {
            if (next < 0) {
                return max;
            }
        } else if (next > max) {
            max = 0;
            return max;
        }
        max = next;
        return max;
    }

    // Returns the first tile along the path that differs from the starting tile.
    private int findFreeCell(int fromX, int toX, int fromY, int toY) {
        int tile;
        if (Math.abs(fromX + toX) >= 16 || Math.abs(fromY + toY) >= 16) {
            tile = getTerrainAt(fromX, fromY);
            int step;
            if (fromX <= toX && fromY <= toY) {
                step = 1;
            } else {
                step = -1;
            }
            for (; step == 1 ? fromY <= toY : fromY >= toY; fromY += step) {
                for (int x = fromX; step == 1 ? x <= toX : x >= toX; x += step) {
                    int current = getTerrainAt(x, fromY);
                    if (tile != current) {
                        return current;
                    }
                }
            }
            // If every tile along the path matches the starting tile, that tile is returned.
            return tile;
        }
        tile = getTerrainAt(toX, toY);
        return tile;
    }

    /**
     * The diagonal codes are 10 for +x+y, 9 for -x+y, 6 for +x-y and 5 for -x-y. A purely vertical
     * offset keeps the current direction, and a zero offset gives 1.
     */
    private static int directionTo(Actor actor, int x, int y) {
        int dx = x - actor.posX;
        int dy = y - actor.posY;
        int direction = actor.getAttributes();
        if (dy > 0) {
            if (dx > 0) {
                direction = 10;
            } else if (dx < 0) {
                direction = 9;
            }
        } else if (dy < 0) {
            if (dx > 0) {
                direction = 6;
            } else if (dx < 0) {
                direction = 5;
            }
        } else {
            direction = dx > 0 ? 2 : 1;
        }
        return direction;
    }

    /**
     * This sorts the caller's array ascending in place, so {5,1,3} is left as {1,3,5}. It returns
     * one of the weight values, not its position.
     */
    private static int pickWeighted(int[] weights) {
        for (int i = 0; i < weights.length - 1; i++) {
            int min = weights[i];
            int minIndex = i;
            for (int j = i + 1; j < weights.length; j++) {
                if (weights[j] < min) {
                    min = weights[j];
                    minIndex = j;
                }
            }
            weights[minIndex] = weights[i];
            weights[i] = min;
        }
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }
        int roll = randomInRange(0, total);
        int smallest = weights[0];
        int sum = 0;
        for (int i = 0; i < weights.length - 1; i++) {
            sum += weights[i];
            if (roll >= 0 && roll < weights[0]) {
                return sum;
            }
            if (roll >= sum && roll < weights[i + 1] + sum) {
                i++;
                sum = weights[i];
                return sum;
            }
            if (roll < weights[i + 1] + sum) {
                i++;
                sum = weights[i];
                return sum;
            }
        }
        sum = smallest;
        return sum;
    }

	private static ObjectList splitFields(String s1, String s2) {
		int index = 0;
		int sepIndex = 0;
		int lastSepIndex = 0;
		String buffer = s1 + s2;
		ObjectList panel = new ObjectList();
		// If s1 and s2 together are shorter than 2 characters, the list gets a single empty item.
		if (buffer.length() >= 2) {
			// The separator was appended to the buffer, so the last item also ends on a separator.
			// For example, "a,b" with "," becomes "a,b," and yields "a" and "b".
			while (index < buffer.length()) {
				sepIndex = buffer.indexOf(s2, lastSepIndex);
				if (sepIndex < 0) {
					break;
				}
				String item = buffer.substring(lastSepIndex, sepIndex);
				// A quoted item runs to the next quote, so separators inside quotes stay in the
				// text. The search then resumes one character past the closing quote.
				if (item.startsWith("\"")) {
					int closeQuote = buffer.indexOf("\"", lastSepIndex + 1);
					item = buffer.substring(lastSepIndex + 1, closeQuote);
					sepIndex = closeQuote + 1;
				}
				// An item starting with '$' is replaced by the value looked up under the rest of
				// its name.
				if (item.startsWith("$")) {
					item = String.valueOf(lookupValue(item.substring(1)));
				}
				panel.add(item);
				lastSepIndex = sepIndex + 1;
				index++;
			}

		} else {
			panel.add("");
		}
		return panel;
	}

	private void placeEffect(Actor fighter) {
		fighter.altChild.isChild = false;
		// The effect's offset depends on score. Scores 2, 13 to 15, and 16 override the default of
		// 120 behind. Its horizontal position and speed of 15 follow the facing: left-facing
		// values (1, 5, 9) go negative.
		fighter.altChild.groundLine = fighter.groundLine - 120;
		if (fighter.type == 2) {
			fighter.altChild.groundLine = fighter.groundLine - 40;
		} else if (fighter.type == 13 || fighter.type == 14
				|| fighter.type == 15) {
			fighter.altChild.groundLine = fighter.groundLine - 45;
		} else if (fighter.type == 16) {
			fighter.altChild.groundLine = fighter.groundLine;
		}
		fighter.altChild.posY = fighter.posY;
		fighter.altChild.posX = fighter.posX
				+ (fighter.getAttributes() == 1 || fighter.getAttributes() == 9
						|| fighter.getAttributes() == 5 ? -fighter.bodyWidth
						: fighter.bodyWidth);
		fighter.altChild.velX = (fighter.getAttributes() == 1
				|| fighter.getAttributes() == 9 || fighter.getAttributes() == 5) ? -15
				: 15;
		setActorAnimation(fighter.altChild, 0, fighter.getAttributes(), true);
	}

	private void resolveCollision(Actor attacker, Actor defender) {
		// Pushback only applies when the two fighters are less than 30 pixels apart horizontally.
		// The push goes the way the attacker faces.
		if (Math.abs(attacker.posX - defender.posX) < 30) {
			if ((attacker.getAttributes() & 2) != 0) {
				defender.velX = 4;
			} else if ((attacker.getAttributes() & 1) != 0) {
				defender.velX = -4;
			}
			// If the pushed position is blocked, all movement stops instead of being resolved
			// against the tiles.
			if (isBlocked(findFreeCell(defender.posX, defender.posX
					+ defender.velX, defender.posY, defender.posY
					+ defender.velZ))) {
				defender.velZ = 0;
				defender.velX = 0;
			} else {
				int code = getTileCode(defender);
				// high half: collision flags, low half: tile index (-1 when none)
				short tileType = (short) (code >> 16);
				short tileIndex = (short) (code & 0xFFFF);
				if (tileType >= 0) {
					int column = tileIndex % tileMap[0].length << 4;
					int row = tileIndex / tileMap[0].length << 4;
					int rightEdge = tileIndex == -1 ? defender.posX : column
							+ collisionCellWidth + 1;
					int leftEdge = tileIndex == -1 ? defender.posX : column - 2;
					int bottomEdge = tileIndex == -1 ? defender.groundLine : row
							+ collisionCellHeight + 1;
					int topEdge = tileIndex == -1 ? defender.groundLine : row - 2;

					int mapWidth = tileMap[0].length * collisionCellWidth;
					// Only these exact flag values are handled. 65, 66, 129 and 130 add a left or
					// right map edge (1 or 2) to a vertical bit, and 80, 96, 144 and 160 combine a
					// side bit (16 or 32) with a vertical bit (64 or 128). Any other combination
					// leaves the defender where it is.
					switch (tileType) {
					case 1: // '\001'
						defender.posX = defender.bodyWidth >> 1;
						defender.velX = 0;
						break;

					case 2: // '\002'
						defender.velX = 0;
						defender.posX = mapWidth - 2 - (defender.bodyWidth >> 1);
						break;

					case 4: // '\004'
						defender.setPosX(defender.bodyWidth >> 1);
						defender.velX = 0;
						break;

					case 8: // '\b'
						defender.velX = 0;
						defender.setPosX(screenWidth - (defender.bodyWidth >> 1));
						break;

					case 16: // '\020'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = rightEdge;
						break;

					case 32: // ' '
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = leftEdge;
						break;

					case 64: // '@'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posY = bottomEdge;
						break;

					case 65: // 'A'
						defender.posX = defender.bodyWidth >> 1;
						defender.velX = 0;
						defender.velZ = 0;
						break;

					case 66: // 'B'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = mapWidth - 2 - (defender.bodyWidth >> 1);
						break;

					case 80: // 'P'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = rightEdge;
						defender.posY = bottomEdge;
						break;

					case 96: // '`'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = leftEdge;
						defender.posY = bottomEdge;
						break;

					case 128: // '\200'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posY = topEdge;
						break;

					case 129: // '\201'
						defender.posX = defender.bodyWidth >> 1;
						defender.velX = 0;
						defender.velZ = 0;
						break;

					case 130: // '\202'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = mapWidth - 2 - (defender.bodyWidth >> 1);
						break;

					case 144: // '\220'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = rightEdge;
						defender.posY = topEdge;
						break;

					case 160: // '\240'
						defender.velX = 0;
						defender.velZ = 0;
						defender.posX = leftEdge;
						defender.posY = topEdge;
						break;
					}
				}
				updateActorPhysics(defender);
			}
		}
	}

	private void applyAction(Actor attacker, Actor defender, int actionCode) {
		switch (actionCode) {
		case 0:// 站起
			attacker.velX = 0;
			attacker.gravity = 0;
			attacker.velY = 0;
			attacker.velZ = 0;
			if ((attacker.getAttributes() & 2) != 0) {
				attacker.setAttributes(2);
			} else {
				attacker.setAttributes(1);
			}
			setActorAnimation(attacker, 0, attacker.getAttributes(), true);
			break;

		case 1:
		case 2:// 走
			// Attribute bits 1 and 2 are left and right, and 4 and 8 are the vertical direction.
			// 5, 6, 9 and 10 are the diagonal combinations.
			switch (attacker.getAttributes()) {
			case 1: // '\001'
				setActorSpeed(attacker, -4, 0, 0, 0);
				break;

			case 2: // '\002'
				setActorSpeed(attacker, 4, 0, 0, 0);
				break;

			case 4: // '\004'
				setActorSpeed(attacker, 0, -2, 0, 0);
				break;

			case 5: // '\005'
				setActorSpeed(attacker, -4, -2, 0, 0);
				break;

			case 6: // '\006'
				setActorSpeed(attacker, 4, -2, 0, 0);
				break;

			case 8: // '\b'
				setActorSpeed(attacker, 0, 2, 0, 0);
				break;

			case 9: // '\t'
				setActorSpeed(attacker, -4, 2, 0, 0);
				break;

			case 10: // '\n'
				setActorSpeed(attacker, 4, 2, 0, 0);
				break;

			case 3: // '\003'
			case 7: // '\007'
			default:
				break;
			}
			setActorAnimation(attacker, 1, attacker.getAttributes(), false);
			break;

		case 3:
		default:
			setActorAnimation(attacker, 0, attacker.getAttributes(), true);
			break;

		case 4:
		case 5:// 跳跃
			// Here health and power act as target coordinates, as case 533 fills them from
			// getTileRect. The fighter turns and moves toward the target on both axes.
			if (attacker.targetX > attacker.posX) {
				attacker.setAttributes(2);
				attacker.velX = 4;
			} else {
				attacker.setAttributes(1);
				attacker.velX = -4;
			}
			if (attacker.targetY > attacker.posY) {
				attacker.setAttributes(attacker.getAttributes() | 8);
				attacker.velZ = 2;
			} else {
				attacker.setAttributes(attacker.getAttributes() | 4);
				attacker.velZ = -2;
			}
			// State 5 doubles the horizontal speed.
			if (attacker.state == 5) {
				attacker.velX <<= 1;
				setActorAnimation(attacker, 1, attacker.getAttributes(), true);
			} else {
				setActorAnimation(attacker, 1, attacker.getAttributes(), true);
			}
			break;

		case 6:// 跳跃起身
			setActorAnimation(attacker, 1, attacker.getAttributes(), true);
			break;
		case 16:// 直拳
			if (!applyDamage(attacker, defender)) {
				setActorAnimation(attacker, 14, attacker.getAttributes(), true);
				showAttachedEffect(attacker, true);
			}
			break;
		case 512:// 后滚
			setActorAnimation(attacker, 5, attacker.getAttributes(), true);
			break;
		case 531:// 俯卧撑
			setActorAnimation(attacker, 2, attacker.getAttributes(), true);
			break;
		case 533:// 反扑-准备
			int[] rect = getTileRect(17, 18);
			attacker.targetX = rect[0];
			attacker.targetY = rect[1];
			attacker.velX = -12;
			attacker.setAttributes(1);
			setActorAnimation(attacker, 2, attacker.getAttributes(), true);
			setShake(2, 1);
			break;
		case 534:// 反扑
			attacker.setAttributes(1);
			attacker.velZ = 0;
			attacker.gravity = 3;
			attacker.posY = getTileRect(attacker.posX, 15)[1];
			attacker.velY = -13;
			attacker.velX = -9;
			setActorAnimation(attacker, 1, 1, true);
			break;

		case 768:// 横扫千军
			if (defender.type == 0 && (defender.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
			} else {
				attacker.setAttributes(2);
			}
			if (!applyDamage(attacker, defender)) {
				resolveCollision(defender, attacker);
				setActorAnimation(attacker, 7, attacker.getAttributes(), true);
				showAttachedEffect(attacker, false);
			}
			break;
		case 769:// 横扫千军后滚
			if (defender.type == 0 && (defender.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
			} else {
				attacker.setAttributes(2);
			}
			if (!applyDamage(attacker, defender)) {
				resolveCollision(defender, attacker);
				updateActorPhysics(attacker);
				setActorAnimation(attacker, 6, attacker.getAttributes(), true);
				showAttachedEffect(attacker, true);
			}
			break;
		case 770:// 后空翻
		case 771:
			if (defender != null) {
				attacker.setAttributes(defender.getAttributes());
				// When applyDamage returns true, the rest of the action is skipped.
				if (applyDamage(attacker, defender)) {
					break;
				}
				showAttachedEffect(attacker, false);
			} else {
				// With no defender, the facing bits are inverted. The check below then sets a
				// facing and pushes velX against it, so the fighter flips backward.
				attacker.setAttributes(~attacker.getAttributes());
			}
			attacker.velZ = 0;
			attacker.gravity = 3;
			attacker.velY = -13;
			if ((attacker.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
				attacker.velX = 8;
			} else if ((attacker.getAttributes() & 1) != 0) {
				attacker.setAttributes(2);
				attacker.velX = -8;
			}
			// Horizontal motion is cancelled if either the path or the current cell is blocked.
			// Vertical motion continues.
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.velX, attacker.posY, attacker.posY
					+ attacker.velZ))
					|| isBlocked(getTerrainAt(attacker.posX, attacker.posY))) {
				attacker.velX = 0;
			}
			if (actionCode == 771) {
				setActorAnimation(attacker, 9, attacker.getAttributes(), true);
			} else {
				setActorAnimation(attacker, 8, attacker.getAttributes(), true);
			}
			break;

		case 772:// 后滚死亡？
			attacker.gravity = 3;
			attacker.velY = -6;
			if (attacker.velX > 0) {
				attacker.velX = 4;
			} else {
				attacker.velX = -4;
			}
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.velX, attacker.posY, attacker.posY
					+ attacker.velZ))) {
				attacker.velX = 0;
			}
			setActorAnimation(attacker, 15, attacker.getAttributes(), true);
			break;
		case 1536:// 蓄力前突
			attacker.velX = 0;
			attacker.velZ = 0;
			// The attacker is placed on the far side of the hero at half its width away, facing
			// the hero.
			attacker.groundLine = hero.groundLine - 6;
			attacker.posY = hero.posY;
			if ((hero.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
				attacker.posX = hero.posX + (attacker.bodyWidth >> 1);
			} else {
				attacker.setAttributes(2);
				attacker.posX = hero.posX - (attacker.bodyWidth >> 1);
			}
			setActorAnimation(attacker, 10, attacker.getAttributes(), true);
			break;
		case 1537:// 必杀突刺动作、
			if ((hero.getAttributes() & 2) != 0) {
				attacker.setAttributes(2);
				attacker.velX = 4;
			} else {
				attacker.setAttributes(1);
				attacker.velX = -4;
			}
			attacker.posX = hero.posX;
			attacker.groundLine -= 12;
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.velX, attacker.posY, attacker.posY
					+ attacker.velZ))) {
				attacker.velX = 0;
			}
			setActorAnimation(attacker, 12, attacker.getAttributes(), true);
			break;
		case 1538:// 必杀突刺下
			attacker.gravity = 6;
			attacker.velY = -10;
			if ((hero.getAttributes() & 2) != 0)
				attacker.velX = 14;
			else {
				attacker.velX = -14;
			}
			if (!applyDamage(attacker, defender)) {
				setActorAnimation(attacker, 13, attacker.getAttributes(), true);
			}
			break;
		case 1539:// 必杀突刺上
			setShake(5, 1);
			attacker.gravity = 3;
			attacker.velY = -6;
			if ((attacker.getAttributes() & 2) != 0) {
				attacker.velX = 4;
			} else {
				attacker.velX = -4;
			}
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.velX, attacker.posY, attacker.posY
					+ attacker.velZ))) {
				attacker.velX = 0;
			}
			setActorAnimation(attacker, 15, attacker.getAttributes(), true);
			break;

		case 1542:// 必杀最终突刺
			setActorAnimation(attacker, 11, attacker.getAttributes(), true);
			showAttachedEffect(attacker, false);
			// The final thrust only deals damage while phase is below 3.
			if (phase < 3) {
				applyDamage(attacker, defender);
			}
			break;

		case 1792:// 受到击打
			setActorAnimation(attacker, 15, attacker.getAttributes(), true);
			break;

		case 2048:// 睡觉
			setActorAnimation(attacker, 16, attacker.getAttributes(), true);
			break;
		case 3840:// 游戏结束？
			// A null frameIds array launches nothing.
			for (int idx = 0; idx < (attacker.frameIds != null ? attacker.frameIds.length
					: 0); idx++) {
				launchActor(attacker, attacker.frameIds[idx]);
			}

			setActorAnimation(attacker, 17, attacker.getAttributes(), true);
			break;
		}
	}

	private void showMessage(String text, int duration) {
		// The literal text "null" hides the hint box and clears pending text instead of showing
		// it.
		if (text.compareTo("null") == 0) {
			messageText = null;
			dialogStage = -1;
			purgeDelayedSteps();
			return;
		}
		// In screen state 17, a hidden tutorial starts again at stage 0.
		if (screenState == 17 && dialogStage == -1) {
			dialogStage = 0;
		}
		messageText = text;
		dialogTimer = 0;
		dialogDuration = duration;
		// A duration of 0 means the default of 40.
		if (dialogDuration == 0) {
			dialogDuration = 40;
		}
		purgeDelayedSteps();
	}

	private void drawHints(Graphics g) {
		// Stage -1 means no hint. Otherwise dialogStage indexes standX and standY, so it must stay
		// within 0..7.
		if (dialogStage == -1) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		frameCounter++;
		int[] imageX = new int[] { 107, 107, 192, 152, 102, 217 };
		int[] imageY = new int[] { 47, 100, 67, 72, 70, 70 };
		int[] standImageX = new int[] { 119, 119, 73, 163, 113, 232 };
		int[] standImageY = new int[] { 49, 102, 74, 74, 74, 70 };
		int[] animX = new int[] { 1, 5, 3, 5, 7, 9 };
		// White text.
		g.setColor(16777215);
		if (dialogStage == 1) {
			g.drawString("请点击攻击键:普通攻击", 57, 30, Graphics.TOP
					| Graphics.LEFT);
			// One frame in three shows the alternate image, which makes the icon blink.
			g.drawImage(
					frameCounter % 3 == 0 ? sceneImages[23] : sceneImages[24],
					102, 70, Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 2) {
			g.drawString("跳跃，腾空时按攻击键：跳跃攻击",
					imageX[5] - 50, imageY[5] - 40,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(
					sceneImages[frameCounter % 3 == 0 ? 21
							: 22], imageX[5],
					imageY[5], Graphics.TOP | Graphics.LEFT);

			g.drawImage(
					sceneImages[frameCounter % 3 == 0 ? 23
							: 24], imageX[5] + 50,
					imageY[5], Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 0) {
			g.drawString("请点击跳跃键:跳跃", imageX[5] - 40,
					imageY[5] - 40, Graphics.TOP | Graphics.LEFT);
			g.drawImage(
					sceneImages[frameCounter % 3 == 0 ? 21
							: 22], imageX[5] - 2,
					imageY[5], Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 3) {
			g.drawString("触摸方向盘，控制人物走动，触摸左方向键：左走",
					imageX[5] - 115, imageY[5] - 40,
					Graphics.TOP | Graphics.LEFT);

			// While the walk hint shows, the hero cannot move left of -70.
			if (hero.posX <= -70) {
				hero.posX = -70;
			}
		}
		if (dialogStage == 4) {
			g.drawString("请点击技能：必杀-横扫千军", imageX[5] - 70,
					imageY[5] - 40, Graphics.TOP | Graphics.LEFT);
			g.drawImage(
					sceneImages[frameCounter % 3 == 0 ? 17
							: 18], imageX[5],
					imageY[5], Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 5) {
			g.drawString("请点击技能：必杀-亢龙有悔", imageX[5] - 70,
					imageY[5] - 40, Graphics.TOP | Graphics.LEFT);
			g.drawImage(
					sceneImages[frameCounter % 3 == 0 ? 19
							: 20], imageX[5],
					imageY[5], Graphics.TOP | Graphics.LEFT);
		}

		int[] standX = new int[] { imageX[5] + 7, 110, imageX[5] + 8,
				imageX[2] + 3, imageX[5] + 8, imageX[5] + 8, imageX[5] + 8, 110 };
		int[] standY = new int[] { imageY[5] - 23, 49, imageY[5] - 21,
				imageY[2] - 23, imageY[5] - 21, imageY[5] - 21, imageY[5] - 21,
				49 };

		if (dialogStage != 3 && dialogStage != 2) {
			if (frameCounter % 3 == 0) {
				g.drawImage(sceneImages[1], standX[dialogStage],
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(sceneImages[2], standX[dialogStage],
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			}
		}

		// The jump-attack hint draws two buttons, so its figure is shifted 25 pixels right.
		if (dialogStage == 2) {
			if (frameCounter % 3 == 0) {
				g.drawImage(sceneImages[1], standX[dialogStage] + 25,
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(sceneImages[2], standX[dialogStage] + 25,
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private int getNextTileIndex(Actor fighter) {
		// This returns the tile index at the position after this frame's motion.
		return getTileIndex(fighter.posX + fighter.velX, fighter.posY
				+ fighter.velZ);
	}

	private static int textWidth(String text) {
		return font.stringWidth(text);
	}

	private static int countOccurrences(String string, String charAt) {
		// The string must be non-empty. A trailing separator is added if missing, so the count
		// equals the number of items. For example, "a,b" counts 2.
		int pos = 0;
		if (!string.substring(string.length() - 1).equals(charAt)) {
			string = string + charAt;
		}
		int count = 0;
		while (pos != -1) {
			// The first search starts at index 1, so a separator at index 0 is never counted.
			pos = string.indexOf(charAt, ++pos);
			if (pos != -1) {
				count++;
			}
		}
		return count;
	}

	private void clearLines() {
		lines = null;
		linesAlt = null;
		scrollOffset = 0;
	}

	private void recordKey(int key) {
		if (key == 0) {
			return;
		}
		if (isStateFlagSet()) {
			return;
		}
		byte idx = 0;
		inputHistory[historyIndex++] = key;
		// This counts the positions that already match the code, including slots not yet typed.
		for (byte i = 0; i < inputHistory.length; i++) {
			if (inputHistory[i] == codeSequence[i]) {
				idx++;
			}
		}
		// A full match gives level 2, and 7 or more matching slots out of 9 give level 1. The
		// codeMatchLevel checks stop a level from firing again while it is still current.
		if (idx > inputHistory.length - 1 && codeMatchLevel != 2) {
			codeMatchLevel = 2;
			heroBlinking = true;
			invincibleTicks = 50;
		} else {
			if (idx > inputHistory.length - 3 && codeMatchLevel != 1) {
				codeMatchLevel = 1;
				heroBlinking = true;
				invincibleTicks = 50;
			} else {
				codeMatchLevel = 0;
			}
		}
		// The reset comes after the check so the last slot still counts. Key 48 (the 0 key) also
		// clears the history early.
		if (historyIndex + 1 > inputHistory.length || key == 48) {
			historyIndex = 0;
			inputHistory = new int[codeSequence.length];
		}
	}

	private void setShake(int dir, int jump) {
		// Values below -1 are ignored. Any accepted change restarts the hold timer and releases
		// the jump.
		if (jump < -1) {
			return;
		}
		byte oldDir = shakeMode;
		shakeMode = (byte) dir;
		shakeCycles = (byte) jump;
		shakeStep = 0;
		shakeDone = false;
	}

    // Switches an actor into the given action and sets up its motion and animation.
    private void applyStep(Actor p1, Actor p2, int action) {
        int index = 0;
        switch (action) {
            case 0:
                p1.velX = 0;
                p1.gravity = 0;
                p1.velY = 0;
                p1.velZ = 0;
                // Direction is a bit set: 1 left, 2 right, 4 up, 8 down, with diagonals as sums
                // such as 5 or 10. Idle keeps only the facing, so 10 becomes 2.
                if ((p1.getAttributes() & 2) != 0) {
                    p1.setAttributes(2);
                } else {
                    p1.setAttributes(1);
                }
                setActorAnimation(p1, 0, p1.getAttributes(), true);
                break;
            case 1:
                switch (p1.getAttributes()) {
                    case 1:
                        setActorSpeed(p1, -4, 0, 0, 0);
                        break;
                    case 2:
                        setActorSpeed(p1, 4, 0, 0, 0);
                        break;
                    case 4:
                        setActorSpeed(p1, 0, 2, 0, 0);
                        break;
                    case 5:
                        setActorSpeed(p1, -4, -2, 0, 0);
                        break;
                    case 6:
                        setActorSpeed(p1, 4, -2, 0, 0);
                        break;
                    case 8:
                        setActorSpeed(p1, 0, 2, 0, 0);
                        break;
                    case 9:
                        setActorSpeed(p1, -4, 2, 0, 0);
                        break;
                    case 10:
                        setActorSpeed(p1, 4, 2, 0, 0);
                        break;
                    default:
                        break;
                }
                setActorAnimation(p1, 1, p1.getAttributes(), false);
                break;
            case 2:
                if ((p1.getAttributes() & 2) != 0) {
                    p1.velX = 6;
                } else if ((p1.getAttributes() & 1) != 0) {
                    p1.velX = -6;
                }
                if ((p1.getAttributes() & 4) != 0) {
                    p1.velZ = -3;
                } else if ((p1.getAttributes() & 8) != 0) {
                    p1.velZ = 3;
                }
                setActorAnimation(p1, 1, p1.getAttributes(), false);
                break;
            case 4:
            case 5:
                if (p1.targetX > p1.posX) {
                    p1.setAttributes(2);
                    p1.velX = 4;
                } else {
                    p1.setAttributes(1);
                    p1.velX = -4;
                }
                if (p1.targetY > p1.posY) {
                    p1.setAttributes(p1.getAttributes() | 8);
                    p1.velZ = 2;
                } else {
                    p1.setAttributes(p1.getAttributes() | 4);
                    p1.velZ = -2;
                }
                // Action 5 doubles the horizontal speed of action 4, giving 8 instead of 4.
                // Vertical speed stays 2.
                if (p1.state == 5) {
                    p1.velX <<= 1;
                    setActorAnimation(p1, 1, p1.getAttributes(), true);
                    break;
                }
                setActorAnimation(p1, 1, p1.getAttributes(), true);
                break;
            case 6:
                setActorAnimation(p1, 1, p1.getAttributes(), true);
                break;
            case 16:
                if (!applyDamage(p1, p2)) {
                    setActorAnimation(p1, 14, p1.getAttributes(), true);
                    showAttachedEffect(p1, true);
                }
                break;
            case 512:
                break;
            case 533:
                {
                    // Action 533 takes tile (38, 8) as its target and runs left at 8.
                    int[] rect = getTileRect(38, 8);
                    p1.targetX = rect[0];
                    p1.targetY = rect[1];
                    p1.velX = -8;
                    p1.setAttributes(1);
                    setActorAnimation(p1, 2, p1.getAttributes(), true);
                    break;
                }
            case 768:
                if (p2 != null) {
                    // The victim turns to face a hero attacker. Hits from anything else always
                    // leave it facing right.
                    if (p2.type == 0 && (p2.getAttributes() & 2) != 0) {
                        p1.setAttributes(1);
                    } else {
                        p1.setAttributes(2);
                    }
                    // When the special hit handles the contact, the normal reaction is skipped
                    // entirely.
                    if (applyDamage(p1, p2)) {
                        break;
                    }
                    resolveCollision(p2, p1);
                }
                setActorAnimation(p1, 4, p1.getAttributes(), true);
                showAttachedEffect(p1, false);
                break;
            case 769:
                if (p2 != null) {
                    if (p2.type == 0 && (p2.getAttributes() & 2) != 0) {
                        p1.setAttributes(1);
                    } else {
                        p1.setAttributes(2);
                    }
                    if (applyDamage(p1, p2)) {
                        break;
                    }
                    resolveCollision(p2, p1);
                }
                updateActorPhysics(p1);
                setActorAnimation(p1, 3, p1.getAttributes(), true);
                showAttachedEffect(p1, true);
                break;
            case 770:
            case 771:
                if (p2 != null) {
                    // The victim copies the attacker's facing, then the lines below flip it. So it
                    // ends up facing the attacker and is pushed away at 8.
                    p1.setAttributes(p2.getAttributes());
                    if (applyDamage(p1, p2)) {
                        break;
                    }
                } else {
                    // With no attacker the bits are inverted. Facing 2 becomes ~2, which has bit 1
                    // set and bit 2 clear, so the actor ends up facing right while moving at -8.
                    p1.setAttributes(~p1.getAttributes());
                }
                p1.velZ = 0;
                p1.gravity = 3;
                // Launch upward at -13 with gravity 3.
                p1.velY = -13;
                if ((p1.getAttributes() & 2) != 0) {
                    p1.setAttributes(1);
                    p1.velX = 8;
                } else if ((p1.getAttributes() & 1) != 0) {
                    p1.setAttributes(2);
                    p1.velX = -8;
                }
                // Knockback loses its horizontal part if the next cell or the current terrain is
                // blocked, so the actor is never pushed into a wall.
                if (isBlocked(findFreeCell(p1.posX, p1.posX + p1.velX, p1.posY, p1.posY + p1.velZ)) || isBlocked(getTerrainAt(p1.posX, p1.posY))) {
                    p1.velX = 0;
                }
                // Actions 770 and 771 differ only in the animation shown.
                if (action == 771) {
                    setActorAnimation(p1, 6, p1.getAttributes(), true);
                } else {
                    setActorAnimation(p1, 5, p1.getAttributes(), true);
                }
                showAttachedEffect(p1, false);
                break;
            case 772:
                p1.gravity = 3;
                p1.velY = -6;
                if (p1.velX > 0) {
                    p1.velX = 4;
                } else {
                    p1.velX = -4;
                }
                if (isBlocked(findFreeCell(p1.posX, p1.posX + p1.velX, p1.posY, p1.posY + p1.velZ))) {
                    p1.velX = 0;
                }
                setActorAnimation(p1, 11, p1.getAttributes(), true);
                break;
            case 1536:
                p1.velX = 0;
                p1.velZ = 0;
                // The grabbed actor is placed half its width in front of the hero at the same y,
                // facing the hero, with z six below the hero's.
                p1.groundLine = hero.groundLine - 6;
                p1.posY = hero.posY;
                if ((hero.getAttributes() & 2) != 0) {
                    p1.setAttributes(1);
                    p1.posX = hero.posX + (p1.bodyWidth >> 1);
                } else {
                    p1.setAttributes(2);
                    p1.posX = hero.posX - (p1.bodyWidth >> 1);
                }
                setActorAnimation(p1, 7, p1.getAttributes(), true);
                break;
            case 1537:
                if ((hero.getAttributes() & 2) != 0) {
                    p1.setAttributes(2);
                    p1.velX = 4;
                } else {
                    p1.setAttributes(1);
                    p1.velX = -4;
                }
                p1.posX = hero.posX;
                p1.groundLine -= 12;
                if (isBlocked(findFreeCell(p1.posX, p1.posX + p1.velX, p1.posY, p1.posY + p1.velZ))) {
                    p1.velX = 0;
                }
                setActorAnimation(p1, 9, p1.getAttributes(), true);
                break;
            case 1538:
                p1.gravity = 6;
                p1.velY = -10;
                if ((hero.getAttributes() & 2) != 0) {
                    // The throw goes at 14 in the hero's facing direction, not the actor's own.
                    p1.velX = 14;
                } else {
                    p1.velX = -14;
                }
                if (!applyDamage(p1, p2)) {
                    setActorAnimation(p1, 10, p1.getAttributes(), true);
                }
                break;
            case 1539:
                setShake(5, 1);
                p1.gravity = 3;
                p1.velY = -6;
                if ((p1.getAttributes() & 2) != 0) {
                    p1.velX = 4;
                } else {
                    p1.velX = -4;
                }
                if (isBlocked(findFreeCell(p1.posX, p1.posX + p1.velX, p1.posY, p1.posY + p1.velZ))) {
                    p1.velX = 0;
                }
                setActorAnimation(p1, 11, p1.getAttributes(), true);
                break;
            case 1542:
                setActorAnimation(p1, 8, p1.getAttributes(), true);
                showAttachedEffect(p1, false);
                // The special hit is tried for this action only in stages 0 to 2.
                if (phase < 3) {
                    applyDamage(p1, p2);
                }
                break;
            case 1792:
                setActorAnimation(p1, 11, p1.getAttributes(), true);
                break;
            case 2048:
                setActorAnimation(p1, 12, p1.getAttributes(), true);
                break;
            case 3840:
                if (p1.frameIds != null) {
                    // Every drop is released before the final animation. A null drops array
                    // releases nothing.
                    for (; index < p1.frameIds.length; index++) {
                        launchActor(p1, p1.frameIds[index]);
                    }
                }
                setActorAnimation(p1, 13, p1.getAttributes(), true);
                break;
            default:
                setActorAnimation(p1, 0, p1.getAttributes(), true);
                break;
        }
    }

    // Draws the on-screen control pad and buttons, highlighting the pressed ones.
    private void drawControls(Graphics graphics) {
        graphics.drawImage(images[17], 0, screenHeight - 88, 0);
        graphics.drawImage(images[2], screenWidth / 2 + 90, screenHeight - 51, 0);
        graphics.drawImage(images[3], screenWidth - 70, screenHeight - 51, 0);
        graphics.drawImage(images[0], screenWidth / 2 - 90, screenHeight - 51, 0);
        graphics.drawImage(images[1], screenWidth / 2 + 5, screenHeight - 51, 0);
        // Key codes 49, 51, 55 and 57 are the MIDP keypad keys 1, 3, 7 and 9, and keys 1 and 3
        // share one button. Pressed images are drawn over the normal ones at the same spot, so the
        // normal set must come first.
        if (isEqual(pressedKey, 51) || isEqual(pressedKey, 49)) {
            graphics.drawImage(images[6], screenWidth / 2 + 90, screenHeight - 51, 0);
        }
        if (isFireKey(pressedKey)) {
            graphics.drawImage(images[7], screenWidth - 70, screenHeight - 51, 0);
        }
        if (isEqual(pressedKey, 55)) {
            graphics.drawImage(images[4], screenWidth / 2 - 90, screenHeight - 51, 0);
        }
        if (isEqual(pressedKey, 57)) {
            graphics.drawImage(images[5], screenWidth / 2 + 5, screenHeight - 51, 0);
        }
        // The direction pad highlights use fixed coordinates, while the buttons follow the screen
        // size.
        if (stickUp) {
            graphics.drawImage(images[13], 48, 238, 0);
        }
        if (stickDown) {
            graphics.drawImage(images[14], 50, 279, 0);
        }
        if (stickLeft) {
            graphics.drawImage(images[15], 20, 267, 0);
        }
        if (stickRight) {
            graphics.drawImage(images[16], 63, 267, 0);
        }
    }

    // Checks whether attacker p1 (or its projectile) hits p2 and applies the resulting action.
    private boolean checkHit(Actor p1, Actor p2) {
        boolean hit = false;
        if (p1 != p2) {
            // Bits above the low byte of action give its group. Group 3
            // covers actions 768 to 1023, e.g. 770 >> 8 = 3, so an actor already reacting to a hit
            // can't be hit again until it leaves that group.
            if (intersects(p1, p2) && (byte) (p2.state >> 8) != 3) {
                switch (p2.type) {
                    case 0:
                        // While invincibleTicks is nonzero the hero ignores every contact except
                        // action 533, and the method reports no hit.
                        if (invincibleTicks != 0 && p1.state != 533) {
                            return hit;
                        }
                        p2.hitTimer = 0;
                        // An airborne hero, with velY nonzero, always takes the 770 reaction,
                        // whatever the attacker is doing.
                        if (p2.velY != 0) {
                            hit = true;
                        }
                        if (hit) {
                            updateState(p2, p1, (short) 770);
                            break;
                        }
                        if (p1.type == 25) {
                            updateState(p2, p1, (short) 770);
                            // Touching a type 25 actor knocks the hero back and starts 80 ticks of
                            // invincibility.
                            invincibleTicks = 80;
                            heroBlinking = true;
                            break;
                        }
                        switch (p1.state) {
                            case 512:
                                if (p1.type == 8) {
                                    updateState(p2, p1, (short) 770);
                                    break;
                                }
                                updateState(p2, p1, (short) 769);
                                break;
                            case 517:
                            case 518:
                            case 519:
                            case 531:
                            case 545:
                            case 546:
                                updateState(p2, p1, (short) 770);
                                break;
                            case 533:
                                updateState(p2, p1, (short) 773);
                                break;
                            default:
                                updateState(p2, p1, (short) 769);
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 27:
                        if (p1.type == 0) {
                            hitLanded = true;
                            // The hero's current animation picks the enemy's reaction. Every
                            // reaction that lands counts toward kind and restarts hitCountTimer.
                            switch (p1.values[1]) {
                                case 4:
                                case 11:
                                case 21:
                                    updateState(p2, p1, (short) 770);
                                    hero.comboHits++;
                                    hitCountTimer = 0;
                                    break;
                                case 15:
                                    // An enemy caught in action 531 knocks the hero back as well,
                                    // before its own reaction is applied.
                                    if (p2.state == 531) {
                                        updateState(p1, p2, (short) 770);
                                    }
                                    updateState(p2, p1, (short) 769);
                                    hero.comboHits++;
                                    hitCountTimer = 0;
                                    break;
                                case 16:
                                case 17:
                                case 18:
                                    if (p2.state == 531) {
                                        updateState(p1, p2, (short) 770);
                                    }
                                    updateState(p2, p1, (short) 768);
                                    hero.comboHits++;
                                    hitCountTimer = 0;
                                    break;
                                case 19:
                                    updateState(p2, p1, (short) 770);
                                    hero.comboHits++;
                                    hitCountTimer = 0;
                                    break;
                                case 20:
                                case 36:
                                    updateState(p2, p1, (short) 771);
                                    hero.comboHits++;
                                    hitCountTimer = 0;
                                    break;
                                case 31:
                                case 32:
                                case 33:
                                    updateState(p2, p1, (short) 16);
                                    hero.comboHits++;
                                    hitCountTimer = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 24:
                        updateState(p2, p1, (short) 1);
                        break;
                    case 25:
                        updateState(p2, p1, (short) 3840);
                        break;
                    default:
                        break;
                }
                // Any overlap counts as a hit here, even when the switch applied no reaction, e.g.
                // between two enemies.
                hit = true;
            } else if (p1.altChild != null && !p1.altChild.hidden && intersects(p1.altChild, p2) && (byte) (p2.state >> 8) != 3
                    && (p2.type != 0 || invincibleTicks == 0)) {
                setActorAnimation(p1.altChild, 1, p1.altChild.getAttributes(), true);
                switch (p2.type) {
                    case 0:
                        updateState(p2, p1, (short) 770);
                        break;
                    default:
                        break;
                }
                hit = true;
            }
        }
        return hit;
    }

    // Tests the actor's next step against the map and screen edges.
    // The upper bits report where the move is blocked, the lower 16 bits carry the move mask; -1 means free.
    private int getTileCode(Actor p1) {
        int dx = p1.velX;
        int dy = p1.velZ;
        int x = p1.posX;
        int y = p1.posY;
        int nextX = x + dx;
        int nextY = y + dy;
        int result;
        if (dx != 0 && dy != 0) {
            getTerrainAt(x, y);
            int right;
            if (dx > 0) {
                right = 1;
            } else {
                right = 0;
            }
            int down;
            if (dy > 0) {
                down = 1;
            } else {
                down = 0;
            }
            int cellX = findFreeCell(x, nextX, y, y);
            int cellY = findFreeCell(x, x, y, nextY);
            int tileX = getTileIndex(nextX, y);
            int tileY = getTileIndex(x, nextY);
            int mask = getNextTileIndex(p1);
            int flags = 0;
            // The centre may not come within half a width of the map's left edge. With width 40,
            // any nextX at or below 20 stops the move.
            if (nextX <= p1.bodyWidth >> 1 && dx < 0) {
                if (cellY == -1) {
                    p1.velZ = 0;
                }
                result = 0x10000 | 0xffff & mask;
            } else if (nextX >= tileMap[0].length * collisionCellWidth - (p1.bodyWidth >> 1) && dx > 0) {
                if (cellY == -1) {
                    p1.velZ = 0;
                }
                result = 0x20000 | 0xffff & mask;
            } else {
                if (cellX == -1) {
                    if (right != 0) {
                        flags = 32;
                    } else {
                        flags = 16;
                    }
                }
                // Stepping below the last row, past tileMap.length * tileHeight, counts as blocked
                // vertically.
                if (cellY == -1 || tileY == -1 || nextY > tileMap.length * collisionCellHeight) {
                    if (down != 0) {
                        flags |= 0x80;
                    } else {
                        flags |= 0x40;
                    }
                }
                if (isBlocked(cellX) && isBlocked(cellY) || tileX == -1 && tileY == -1) {
                    int sideFlags;
                    if (right != 0) {
                        sideFlags = 32;
                    } else {
                        sideFlags = 16;
                    }
                    if (down != 0) {
                        flags = sideFlags | 0x80;
                    } else {
                        flags = sideFlags | 0x40;
                    }
                } else if (isBlocked(cellX) && (!isBlocked(cellY) || cellY != -1)) {
                    if (right != 0) {
                        flags = 32;
                    } else {
                        flags = 16;
                    }
                } else if (isBlocked(cellX) && cellX == -1 || !isBlocked(cellY)) {
                    // Screen edges are taken relative to viewX, so an actor can't leave the
                    // visible area even where the map goes on.
                    if (nextX - viewX <= p1.bodyWidth >> 1) {
                        if (cellY == -1) {
                            p1.velZ = 0;
                        }
                        return 0x40000 | 0xffff & mask;
                    }
                    if (nextX - viewX >= screenWidth - (p1.bodyWidth >> 1)) {
                        if (cellY == -1) {
                            p1.velZ = 0;
                        }
                        return 0x80000 | 0xffff & mask;
                    }
                } else if (down != 0) {
                    flags |= 0x80;
                } else {
                    flags |= 0x40;
                }
                // The flags 16, 32, 0x40 and 0x80 land on the same block bits once shifted, e.g.
                // blocked right and down gives (32 | 0x80) << 16 = 0xA00000. With no flags the
                // result is just the mask, not -1.
                result = flags << 16 | 0xffff & mask;
            }
        } else {
            if (dx != 0) {
                int terrain = getTerrainAt(x, y);
                int right = dx > 0 ? 1 : 0;
                int cell = findFreeCell(x, nextX, y, nextY);
                int mask = getNextTileIndex(p1);
                if (nextX <= p1.bodyWidth >> 1 && !isBlocked(cell) && dx < 0) {
                    return 0x10000 | 0xffff & mask;
                }
                if (nextX >= tileMap[0].length * collisionCellWidth - (p1.bodyWidth >> 1) && !isBlocked(cell) && dx > 0) {
                    return 0x20000 | 0xffff & mask;
                }
                // A horizontal move is blocked only when the target cell is blocked and higher
                // than the current terrain value. Equal or lower blocked cells let the actor pass.
                if (isBlocked(cell) && terrain < cell && cell >= 0) {
                    return right != 0 ? 0x200000 | 0xffff & mask : 0x100000 | 0xffff & mask;
                }
                if (nextX - viewX <= p1.bodyWidth >> 1 && !isBlocked(cell)) {
                    return 0x40000 | 0xffff & mask;
                }
                if (nextX - viewX >= screenWidth - (p1.bodyWidth >> 1) && !isBlocked(cell)) {
                    return 0x80000 | 0xffff & mask;
                }
            } else if (dy != 0) {
                int down = dy > 0 ? 1 : 0;
                int terrain = getTerrainAt(nextX, nextY);
                int mask = getNextTileIndex(p1);
                if (terrain == -1 || isBlocked(terrain)) {
                    // Only a downward block clears height. An upward block leaves it for the
                    // caller to handle.
                    if (down != 0) {
                        p1.velZ = 0;
                        return 0x800000 | 0xffff & mask;
                    }
                    return 0x400000 | 0xffff & mask;
                }
            }
            result = -1;
        }
        return result;
    }

    // Steers the actor toward the target and returns the chosen direction.
    private static int followTarget(Actor p1, Actor p2) {
        int direction;
        // An actor approaching itself keeps its direction and speed unchanged.
        if (p1 == p2) {
            direction = p1.getAttributes();
        } else {
            int targetX = p2.posX;
            int targetY = p2.posY;
            int targetWidth = p2.bodyWidth;
            int targetDepth = p2.depth;
            int offsetX = targetX - p1.posX;
            int offsetY = targetY - p1.posY;
            direction = directionTo(p1, targetX, targetY);
            // Each named axis moves at 2. An axis the direction doesn't name keeps its previous
            // speed unless the range check below clears it.
            switch (direction) {
                case 1:
                    p1.velX = -2;
                    break;
                case 2:
                    p1.velX = 2;
                    break;
                case 4:
                    p1.velZ = -2;
                    break;
                case 5:
                    p1.velX = -2;
                    p1.velZ = -2;
                    break;
                case 6:
                    p1.velX = 2;
                    p1.velZ = -2;
                    break;
                case 8:
                    p1.velZ = 2;
                    break;
                case 9:
                    p1.velX = -2;
                    p1.velZ = 2;
                    break;
                case 10:
                    p1.velX = 2;
                    p1.velZ = 2;
                    break;
                default:
                    break;
            }
            // An axis stops once the actor is within the target's width or depth, e.g. an x offset
            // of 10 against width 24 gives velX 0.
            if (Math.abs(offsetX) <= targetWidth) {
                p1.velX = 0;
            }
            if (Math.abs(offsetY) <= targetDepth) {
                p1.velZ = 0;
            }
        }
        return direction;
    }

   // Reads sprite data whose collision boxes are stored as bytes (only for format 3).
   private static MapData loadSprite(String fileName) {
      DataInputStream stream;
      MapData sprite;
      try {
         sprite = new MapData();
         stream = openResource("/" + fileName);
         // The header is a format byte followed by one byte that is skipped.
         byte format = stream.readByte();
         stream.readByte();
         int moduleCount = stream.readUnsignedShort();
         sprite.modules = new short[moduleCount * 5];

         for(int i = 0; i < moduleCount; ++i) {
            // Each module is five entries: three unsigned shorts and two unsigned bytes. The cast
            // to short keeps the low 16 bits, so a value above 32767 reads back negative (40000 is
            // stored as -25536), and readers must mask it with 0xFFFF.
            sprite.modules[i * 5 + 0] = (short)(stream.readUnsignedShort() & '\uffff');
            sprite.modules[i * 5 + 1] = (short)(stream.readUnsignedShort() & '\uffff');
            sprite.modules[i * 5 + 2] = (short)(stream.readUnsignedShort() & '\uffff');
            sprite.modules[i * 5 + 3] = (short)(stream.readUnsignedByte() & 255);
            sprite.modules[i * 5 + 4] = (short)(stream.readUnsignedByte() & 255);
         }

         int frameCount = stream.readUnsignedShort();
         sprite.frames = new short[frameCount][];
         byte[][] bodyBytes = new byte[frameCount][];
         byte[][] hitBytes = new byte[frameCount][];
         byte[][] bodyFlippedBytes = new byte[frameCount][];
         byte[][] hitFlippedBytes = new byte[frameCount][];
         switch(format) {
         case 1:
            sprite.bodyBoxes = new short[frameCount][];
            sprite.bodyBoxesFlipped = new short[frameCount][];
            bodyBytes = new byte[frameCount][];
            bodyFlippedBytes = new byte[frameCount][];
            break;
         case 2:
            sprite.hitBoxes = new short[frameCount][];
            sprite.hitBoxesFlipped = new short[frameCount][];
            hitBytes = new byte[frameCount][];
            hitFlippedBytes = new byte[frameCount][];
            break;
         case 3:
            sprite.bodyBoxes = new short[frameCount][];
            sprite.hitBoxes = new short[frameCount][];
            sprite.bodyBoxesFlipped = new short[frameCount][];
            sprite.hitBoxesFlipped = new short[frameCount][];
            bodyBytes = new byte[frameCount][];
            hitBytes = new byte[frameCount][];
            bodyFlippedBytes = new byte[frameCount][];
            hitFlippedBytes = new byte[frameCount][];
            break;
         default:
            break;
         }

         // Only format 3 reads per-frame boxes, and they come before that frame's part list in the
         // stream. For formats 1 and 2, the box arrays keep null entries.
         for(int i = 0; i < frameCount; ++i) {
            switch(format) {
            case 3:
               sprite.bodyBoxes[i] = new short[4];
               sprite.bodyBoxesFlipped[i] = new short[4];
               bodyBytes[i] = new byte[4];
               bodyFlippedBytes[i] = new byte[4];
               stream.read(bodyBytes[i], 0, 4);
               sprite.hitBoxes[i] = new short[4];
               sprite.hitBoxesFlipped[i] = new short[4];
               hitBytes[i] = new byte[4];
               hitFlippedBytes[i] = new byte[4];
               stream.read(hitBytes[i], 0, 4);
               break;
            default:
               break;
            }

            int partCount = stream.readUnsignedByte();
            sprite.frames[i] = new short[partCount * 4];

            for(int j = 0; j < partCount * 4; ++j) {
               if (j % 4 == 0) {
                  // The first of a part's four values is a signed short; the other three are
                  // signed bytes.
                  sprite.frames[i][j] = stream.readShort();
               } else {
                  sprite.frames[i][j] = stream.readByte();
               }
            }
         }

         if (format == 3) {
            // Bytes are sign-extended into the short boxes, so 0xF6 becomes -10. Only row 0's
            // length is used for every row. All rows are 4 long, and with no frames the outer loop
            // never runs, so row 0 is never read.
            for(int i = 0; i < bodyBytes.length; ++i) {
               for(int j = 0; j < bodyBytes[0].length; ++j) {
                  sprite.bodyBoxes[i][j] = bodyBytes[i][j];
               }
            }

            for(int i = 0; i < bodyFlippedBytes.length; ++i) {
               for(int j = 0; j < bodyFlippedBytes[0].length; ++j) {
                  sprite.bodyBoxesFlipped[i][j] = bodyFlippedBytes[i][j];
               }
            }

            for(int i = 0; i < hitBytes.length; ++i) {
               for(int j = 0; j < hitBytes[0].length; ++j) {
                  sprite.hitBoxes[i][j] = hitBytes[i][j];
               }
            }

            for(int i = 0; i < hitFlippedBytes.length; ++i) {
               for(int j = 0; j < hitFlippedBytes[0].length; ++j) {
                  sprite.hitBoxesFlipped[i][j] = hitFlippedBytes[i][j];
               }
            }

            // mirror the boxes horizontally for the opposite facing
            for(int i = 0; i < bodyBytes.length; ++i) {
               // Mirroring negates and swaps the two horizontal edges and keeps the other two, so
               // a box of (-10, a, 20, b) becomes (-20, a, 10, b). The byte cast keeps the result
               // in byte range: -128 negates to 128, which wraps back to -128.
               sprite.bodyBoxesFlipped[i][0] = (byte)(-sprite.bodyBoxes[i][2]);
               sprite.bodyBoxesFlipped[i][2] = (byte)(-sprite.bodyBoxes[i][0]);
               sprite.bodyBoxesFlipped[i][1] = sprite.bodyBoxes[i][1];
               sprite.bodyBoxesFlipped[i][3] = sprite.bodyBoxes[i][3];
               sprite.hitBoxesFlipped[i][0] = (byte)(-sprite.hitBoxes[i][2]);
               sprite.hitBoxesFlipped[i][2] = (byte)(-sprite.hitBoxes[i][0]);
               sprite.hitBoxesFlipped[i][1] = sprite.hitBoxes[i][1];
               sprite.hitBoxesFlipped[i][3] = sprite.hitBoxes[i][3];
            }
         }

         int animationCount = stream.readUnsignedShort();
         sprite.animLengths = new byte[animationCount];
         sprite.animFrames = new short[animationCount][];

         for(int i = 0; i < animationCount; ++i) {
            int length = stream.readUnsignedByte();
            // The length is an unsigned byte but is stored in a signed byte array, so a length of
            // 200 reads back as -56; mask with 255 when reading flags. Each step holds
            // a signed short and then a signed byte.
            sprite.animLengths[i] = (byte)length;
            sprite.animFrames[i] = new short[length * 2];

            for(int j = 0; j < length * 2; ++j) {
               if (j % 2 == 0) {
                  sprite.animFrames[i][j] = stream.readShort();
               } else {
                  sprite.animFrames[i][j] = stream.readByte();
               }
            }
         }
      } catch (Exception e) {
         String errorText = "err--- " + fileName;
         logError(e, "fileNameFailed = " + fileName);
         return null;
      }

      // Errors on close are ignored because the sprite is already fully read.
      try {
         stream.close();
      } catch (Exception e) {
      }

      return sprite;
   }

   // Steps of the guided tutorial; each step waits for a key and the player's action.
   private void updateTutorial(int key) {
      // Key 7 in any step skips the tutorial. The scene changes, and step 6, which no case
      // handles, leaves the tutorial idle.
      switch(this.dialogStage) {
      case 0:
         // Keys are MIDP codes: 51 is KEY_NUM3, 42 KEY_STAR, 35 KEY_POUND, 53 KEY_NUM5, 55
         // KEY_NUM7 and 57 KEY_NUM9.
         if ((key == 51 || key == 42) && this.hero.state == 0) {
            this.dialogStage = 1;
            this.hero.setAttributes(2);
            this.updateState(this.hero, null, (short)256);
            // onKeyPressed drops every key while inputBlocked is set, including the skip key. The
            // step therefore waits until the started action reaches its end and clears the flag.
            this.inputBlocked = true;
         }

         if (isEqual(pressedKey, 7)) {
            changeScene(3, false);
            this.dialogStage = 6;
            this.messageText = null;
         }
         break;
      case 1:
         if (this.hero.prevState == 259 && this.hero.state == 0) {
            this.inputBlocked = false;
         }

         if ((key == 53 || key == 5) && this.hero.state == 0) {
            this.dialogStage = 2;
            this.updateState(this.hero, null, (short)512);
            this.inputBlocked = true;
         }

         if (isEqual(pressedKey, 7)) {
            changeScene(3, false);
            this.dialogStage = 6;
            this.messageText = null;
         }
         break;
      case 2:
         if (this.hero.prevState == 512 && this.hero.state == 0) {
            this.inputBlocked = false;
         }

         if ((key == 51 || key == 35) && this.hero.state == 0) {
            this.hero.setAttributes(2);
            this.updateState(this.hero, null, (short)256);
         }

         // This step advances on the player's state, not on a key.
         if (this.hero.state == 530) {
            this.dialogStage = 3;
            this.tutorialTimer = 0;
         }

         if (isEqual(pressedKey, 7)) {
            changeScene(3, false);
            this.dialogStage = 6;
            this.messageText = null;
         }
         break;
      case 3:
         if ((this.hero.state == 0 || this.hero.state == 1) && this.stickLeft && this.hero.state != 2) {
            this.hero.setAttributes(1);
            this.updateState(this.hero, null, (short)17);
         }

         // In this method only this step updates the player, so the move action can run to its end
         // and be seen back at state 0.
         this.updateActor(this.hero);
         if (this.hero.prevState == 17 && this.hero.state == 0) {
            this.dialogStage = 4;
         }

         if (isEqual(pressedKey, 7)) {
            changeScene(3, false);
            this.dialogStage = 6;
            this.messageText = null;
         }
         break;
      case 4:
         if (key == 55) {
            this.updateState(this.hero, null, (short)520);
            this.dialogStage = 5;
         }

         if (isEqual(pressedKey, 7)) {
            changeScene(3, false);
            this.dialogStage = 6;
            this.messageText = null;
         }
         break;
      case 5:
         if (key == 57 && this.hero.state == 0) {
            this.updateState(this.hero, null, (short)521);
            this.dialogStage = 6;
            this.tutorialTimer = 0;
         }

         if (isEqual(pressedKey, 7)) {
            changeScene(3, false);
            this.dialogStage = 6;
            this.tutorialTimer = 0;
            this.messageText = null;
         }
         break;
      default:
         break;
      }

   }

   private void paintMainMenu(Graphics graphics) {
      int puCellWidth = imageWidth(9);
      int puCellHeight = imageHeight(9) / 8;
      // The shift binds after the subtraction, so this is (screenWidth - width) / 2; for 240 and
      // 200 it gives 20.
      int puTopLeftX = screenWidth - imageWidth(9) >> 1;
      int puTopLeftY = screenHeight - puCellHeight - 10;
      int tipsWidth = font.stringWidth("请触摸菜单项左右两侧切换菜单,点击菜单名称确认");
      graphics.drawImage(getImage(34), screenWidth - getImage(34).getWidth() >> 1, screenHeight - getImage(34).getHeight() >> 1, 0);
      // frameCounter is a byte and wraps from 127 to -128. After that, % 7 gives values down to -6
      // (for -128 it is -2), so the arrow offset briefly runs the other way.
      this.frameCounter++;
      drawTile(this.cursor, getImage(9), puTopLeftX, puTopLeftY - 12, graphics, puCellWidth, puCellHeight);
      // arrows on both sides of the menu bounce with the frame counter
      drawSprite(graphics, getImage(37), (screenWidth - puCellWidth) / 2 - 26 - (this.frameCounter % 7), puTopLeftY - 7, 0, 0);
      drawSprite(graphics, getImage(37), (screenWidth + puCellWidth) / 2 + 12 + this.frameCounter % 7, puTopLeftY - 7, 1, 0);
      graphics.setColor(16777215);
      // Zero means the idle timer is not running, and onKeyPressed resets it on every key. After 5
      // seconds without a key, tipIndex alternates between 1 and 2 every fourth frame.
      if (startTime == 0L) {
         startTime = currentTime;
      } else if (currentTime - startTime > 5000L) {
         int width = screenWidth;
         if (++this.tipCycle > 3) {
            if (this.tipIndex == 2) {
               this.tipIndex = 1;
            } else {
               this.tipIndex = 2;
            }

            this.tipCycle = 0;
         }

         if (this.tipIndex <= 0) {
            this.tipIndex = 1;
         }
      }

      if (this.noSaveData) {
         // charWidth * 13 / 2 is half the width of this 13-character message.
         graphics.drawString("无存档，请选择开始进入游戏", centerX - charWidth * 13 / 2, screenHeight - lineHeight - 2, 0);
      } else {
         graphics.drawString("请触摸菜单选项左右两侧切换菜单,点击菜单名称确认", centerX - tipsWidth / 2, screenHeight - lineHeight - 2, 0);
      }

      handleKey(pressedKey, 7);
      // Entries 2 and 6 are never left selected. Moving onto one continues to the next entry in
      // the same direction within the same frame.
      if (this.cursor == 2) {
         if (isLeftKey(pressedKey)) {
            this.cursor = 1;
         } else if (isRightKey(pressedKey)) {
            this.cursor = 3;
         }
      }

      if (this.cursor == 6) {
         if (isLeftKey(pressedKey)) {
            this.cursor = 5;
         } else if (isRightKey(pressedKey)) {
            this.cursor = 7;
         }
      }

      if (isFireKey(pressedKey)) {
         switch(this.cursor) {
         case 0:
            // The arrow image is loaded once and then kept.
            if (this.arrowImage == null) {
               this.arrowImage = loadImage("jiantou.png");
            }

            changeScene(22, false);
            break;
         case 1:
            if (hasSave()) {
               loadLevel(4, 3, false);
            } else {
               // Without a save, the hint line switches to the no-save message.
               this.noSaveData = true;
            }
            break;
         case 3:
            this.pageIndex = 0;
            changeScene(6, true);
            break;
         case 4:
            this.currentHp = 2;
            changeScene(5, true);
            break;
         case 5:
            this.currentHp = 2;
            this.tutorialImage = loadImage("yindao.png");
            this.introAltFlag = true;
            this.helpImage = loadImage("bz.png");
            changeScene(45, true);
            break;
         case 6:
            this.currentHp = 2;
            this.lines = TextWrapper.wrapText("应用名称：血煞陈真传 \n开发商：某游戏工作室 \n版本号：MM版本V1.0.0 ", screenWidth - 5, font, 'n');
            changeScene(8, true);
            break;
         case 7:
            // This only records the next state; this method does not switch to it.
            this.pendingState = 16;
            break;
         default:
            break;
         }

         // This runs after every fire press, whatever entry is selected.
         clearKeyState();
      }

   }

   private static boolean isStateFlagSet() {
      return codeMatchLevel != 0;
   }

   private static boolean isEqual(int var0, int var1) {
      return var0 == var1;
   }

   // Reads sprite data whose collision boxes are stored as shorts.
   private static MapData loadSpriteWideBoxes(String fileName) {
      DataInputStream stream;
      MapData sprite;
      try {
         sprite = new MapData();
         stream = openResource("/" + fileName);
         // This format has no header bytes; it starts directly at the module count.
         int moduleCount = stream.readUnsignedShort();
         sprite.modules = new short[moduleCount * 5];

         for(int i = 0; i < moduleCount; ++i) {
            sprite.modules[i * 5 + 0] = (short)(stream.readUnsignedShort() & '\uffff');
            sprite.modules[i * 5 + 1] = (short)(stream.readUnsignedShort() & '\uffff');
            sprite.modules[i * 5 + 2] = (short)(stream.readUnsignedShort() & '\uffff');
            sprite.modules[i * 5 + 3] = (short)(stream.readUnsignedByte() & 255);
            sprite.modules[i * 5 + 4] = (short)(stream.readUnsignedByte() & 255);
         }

         int frameCount = stream.readUnsignedShort();
         sprite.frames = new short[frameCount][];
         sprite.bodyBoxes = new short[frameCount][];
         sprite.hitBoxes = new short[frameCount][];
         sprite.bodyBoxesFlipped = new short[frameCount][];
         sprite.hitBoxesFlipped = new short[frameCount][];

         int i;
         for(i = 0; i < frameCount; ++i) {
            sprite.bodyBoxes[i] = new short[4];
            sprite.bodyBoxesFlipped[i] = new short[4];
            sprite.hitBoxes[i] = new short[4];
            sprite.hitBoxesFlipped[i] = new short[4];
         }

         // The boxes for all frames come before any frame's part list. Each frame has eight signed
         // shorts: the body box, then the hit box.
         for(i = 0; i < frameCount; ++i) {
            sprite.bodyBoxes[i][0] = stream.readShort();
            sprite.bodyBoxes[i][1] = stream.readShort();
            sprite.bodyBoxes[i][2] = stream.readShort();
            sprite.bodyBoxes[i][3] = stream.readShort();
            sprite.hitBoxes[i][0] = stream.readShort();
            sprite.hitBoxes[i][1] = stream.readShort();
            sprite.hitBoxes[i][2] = stream.readShort();
            sprite.hitBoxes[i][3] = stream.readShort();
         }

         // mirror the boxes horizontally for the opposite facing
         for(i = 0; i < sprite.bodyBoxes.length; ++i) {
            // This is the same mirroring in short range; -32768 stays -32768 after the cast.
            sprite.bodyBoxesFlipped[i][0] = (short)(-sprite.bodyBoxes[i][2]);
            sprite.bodyBoxesFlipped[i][2] = (short)(-sprite.bodyBoxes[i][0]);
            sprite.bodyBoxesFlipped[i][1] = sprite.bodyBoxes[i][1];
            sprite.bodyBoxesFlipped[i][3] = sprite.bodyBoxes[i][3];
            sprite.hitBoxesFlipped[i][0] = (short)(-sprite.hitBoxes[i][2]);
            sprite.hitBoxesFlipped[i][2] = (short)(-sprite.hitBoxes[i][0]);
            sprite.hitBoxesFlipped[i][1] = sprite.hitBoxes[i][1];
            sprite.hitBoxesFlipped[i][3] = sprite.hitBoxes[i][3];
         }

         for(i = 0; i < frameCount; ++i) {
            // The part count is a signed byte, so a frame holds at most 127 parts. A count of 128
            // or more reads negative, the allocation throws, and the method returns null. Here all
            // four values of a part are shorts.
            byte partCount = stream.readByte();
            sprite.frames[i] = new short[partCount * 4];

            for(int j = 0; j < partCount * 4; ++j) {
               sprite.frames[i][j] = stream.readShort();
            }
         }

         int animationCount = stream.readUnsignedShort();
         sprite.animLengths = new byte[animationCount];
         sprite.animFrames = new short[animationCount][];

         for(int k = 0; k < animationCount; ++k) {
            int length = stream.readUnsignedByte();
            sprite.animLengths[k] = (byte)length;
            sprite.animFrames[k] = new short[length * 2];

            for(int j = 0; j < length * 2; ++j) {
               if (j % 2 == 0) {
                  sprite.animFrames[k][j] = stream.readShort();
               } else {
                  sprite.animFrames[k][j] = stream.readByte();
               }
            }
         }
      } catch (Exception e) {
         // Failures return null without logging.
         return null;
      }

      try {
         stream.close();
      } catch (Exception e) {
      }

      return sprite;
   }

   // Maps a raw key code to the game's key value; ignored while input is blocked.
   private void onKeyPressed(int keyCode) {
      // Any key press restarts the main menu's idle timer and clears the hold time.
      startTime = 0L;
      releasedKey = 0;
      // Negative key codes fold onto positive ones, so -6 and 6 give the same value.
      int absoluteCode = heldKey = Math.abs(keyCode);

      try {
         // The MIDP game actions UP, LEFT, RIGHT and DOWN become 1, 3, 4 and 2. If getGameAction
         // throws for a code it does not accept, the absolute code is kept.
         switch(getGameAction(keyCode)) {
         case 1:
            heldKey = 1;
            break;
         case 2:
            heldKey = 3;
            break;
         case 5:
            heldKey = 4;
            break;
         case 6:
            heldKey = 2;
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }

      // Codes 20, 22 and 21 are merged with 5, 6 and 7.
      switch(heldKey) {
      case 5:
      case 20:
         heldKey = 5;
         break;
      case 6:
      case 22:
         heldKey = 6;
         break;
      case 7:
      case 21:
         heldKey = 7;
         break;
      default:
         break;
      }

      if (!this.inputBlocked && !this.keysDisabled) {
         // Digit keys 2, 4, 6 and 8 keep their own codes even when getGameAction maps them to a
         // direction.
         switch(absoluteCode) {
         case 50:
            heldKey = 50;
            break;
         case 52:
            heldKey = 52;
            break;
         case 54:
            heldKey = 54;
            break;
         case 56:
            heldKey = 56;
            break;
         default:
            break;
         }

         pressedKey = heldKey;
         lastKey = heldKey;
      } else {
         // While input is blocked, the key becomes 0, and pressedKey and lastKey keep their
         // previous values.
         heldKey = 0;
      }

   }


    /**
     * Advances one actor by one tick. A frozen actor is skipped entirely, hero timers included.
     * For types 11..16, attack states leave through the dispatch label and so skip updateActor.
     */
    private void animateUnit(Actor actor) {
        if (actor.frozen) {
            return;
        }
        dispatch:
        switch (actor.type) {
            case 0:
            case 27:
                // the hero's combo step falls back after a pause
                if (hero.comboStep != 0) {
                    // The test is > 10, so a step survives 10 idle ticks and clears on the 11th.
                    comboResetTimer++;
                    if (comboResetTimer > 10) {
                        hero.comboStep = 0;
                        comboResetTimer = 0;
                    }
                }
                hitCountTimer++;
                if (hitCountTimer > 10) {
                    hitCountTimer = 0;
                    hero.comboHits = 0;
                }
                // delayed strike on every active enemy
                if (actor.main > 0) {
                    // State 521 starts main at 1. It counts up, the strike lands on the tick it
                    // passes 10, and it returns to 0 so the strike fires once.
                    actor.main++;
                    if (actor.main > 10) {
                        int hits = 0;
                        // The loop starts at 1, so the entry at index 0 is never struck. Enemies
                        // past the first maxActive are skipped.
                        for (int i = 1; i < actorList.size(); i++) {
                            Actor target = getActor(i);
                            if (isValidIndex(target.type) && hits < maxActive) {
                                // Enemy types below 11 die outright with hp -1. Higher types lose
                                // a fifth of maxHp, e.g. 50 from a maxHp of 250.
                                if (target.type < 11) {
                                    target.hp = -1;
                                } else {
                                    target.hp -= target.maxHp / 5;
                                }
                                // Each struck enemy enters hit state 770 with the hero as source.
                                // Every hit feeds hero.comboHits and restarts its timer.
                                updateState(target, hero, (short) 770);
                                hero.comboHits++;
                                hitCountTimer = 0;
                                hits++;
                            }
                        }
                        actor.main = 0;
                    }
                }
                // the high byte of the state is its group
                switch ((byte) (actor.state >> 8)) {
                    case 0:
                        // groundLine follows y while the actor is grounded, so the landing tests in
                        // groups 1..3 compare against the last ground y. Flying actors keep their
                        // old groundLine.
                        if (!actor.flying) {
                            actor.groundLine = actor.posY;
                        }
                        idleFrames++;
                        switch (actor.state) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7: {
                                // moving towards a target tile
                                if (actor.state == 4 || actor.state == 5) {
                                    // States 4 and 5 steer by tile and break out before the map
                                    // and blocker checks. Each axis stops once its tile coordinate
                                    // matches.
                                    int[] tile = screenToTile(actor.posX, actor.posY);
                                    int[] targetTile = screenToTile(actor.targetX, actor.targetY);
                                    boolean sameColumn = tile[0] == targetTile[0];
                                    boolean sameRow = tile[1] == targetTile[1];
                                    if (sameColumn) {
                                        actor.velX = 0;
                                    }
                                    if (sameRow) {
                                        actor.velZ = 0;
                                    }
                                    if (sameColumn && sameRow) {
                                        // Matching on both axes ends the automatic move and
                                        // returns to state 0.
                                        purgeDelayedSteps();
                                        updateState(actor, null, (short) 0);
                                        break;
                                    }
                                    updateActorPhysics(actor);
                                    break;
                                }
                                // high half: side of the hit, low half: tile index (-1 for none)
                                int collision = getTileCode(actor);
                                // Both halves are cast to short. A low half of 0xffff therefore
                                // reads as -1, and a negative high half skips all correction.
                                short side = (short) (collision >> 16);
                                short tileIndex = (short) (collision & 0xffff);
                                if (side >= 0) {
                                    // % and / bind before <<, so this is (index mod columns) * 16.
                                    // Index 37 on a 20-column map gives tileLeft 272 and tileTop
                                    // 16.
                                    int tileLeft = tileIndex % tileMap[0].length << 4;
                                    int tileTop = tileIndex / tileMap[0].length << 4;
                                    int rightX;
                                    // Index -1 means no tile, so each edge falls back to the
                                    // current x or groundLine.
                                    if (tileIndex == -1) {
                                        rightX = actor.posX;
                                    } else {
                                        // One pixel past the tile's right edge. leftX sits two
                                        // pixels before its left edge.
                                        rightX = collisionCellWidth + tileLeft + 1;
                                    }
                                    int leftX;
                                    if (tileIndex == -1) {
                                        leftX = actor.posX;
                                    } else {
                                        leftX = tileLeft - 2;
                                    }
                                    int belowY;
                                    if (tileIndex == -1) {
                                        belowY = actor.groundLine;
                                    } else {
                                        belowY = collisionCellHeight + tileTop + 1;
                                    }
                                    int aboveY;
                                    if (tileIndex == -1) {
                                        aboveY = actor.groundLine;
                                    } else {
                                        aboveY = tileTop - 2;
                                    }
                                    int mapWidth = tileMap[0].length * collisionCellWidth;
                                    // side is a bit set. 1 and 2 are the map's left and right
                                    // ends, and 4 and 8 the y limits. 16 and 32 are a tile hit
                                    // that moves x to rightX or leftX, and 64 and 128 a tile hit
                                    // that moves y to belowY or aboveY. Sums such as 65, 96 or 160
                                    // join one x hit with one y hit. Any combination not listed is
                                    // left uncorrected.
                                    switch (side) {
                                        case 1:
                                            // Keeps the actor's half-width inside x = 0.
                                            actor.posX = actor.bodyWidth >> 1;
                                            actor.velX = 0;
                                            break;
                                        case 2:
                                            actor.velX = 0;
                                            // 40 columns with collisionCellWidth 16 give mapWidth 640, so
                                            // an actor 24 wide stops at x 626.
                                            actor.posX = mapWidth - 2 - (actor.bodyWidth >> 1);
                                            break;
                                        case 4:
                                            // Sides 4 and 8 hold y between width/2 and screenWidth
                                            // - width/2 through setPosX.
                                            actor.setPosX(actor.bodyWidth >> 1);
                                            actor.velX = 0;
                                            break;
                                        case 8:
                                            actor.velX = 0;
                                            actor.setPosX(screenWidth - (actor.bodyWidth >> 1));
                                            break;
                                        case 16:
                                            actor.velX = 0;
                                            actor.posX = rightX;
                                            break;
                                        case 32:
                                            actor.velX = 0;
                                            actor.posX = leftX;
                                            break;
                                        case 64:
                                            actor.velZ = 0;
                                            actor.posY = belowY;
                                            break;
                                        case 65:
                                            actor.posX = actor.bodyWidth >> 1;
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            break;
                                        case 66:
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            actor.posX = mapWidth - 2 - (actor.bodyWidth >> 1);
                                            break;
                                        case 80:
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            actor.posX = rightX;
                                            actor.posY = belowY;
                                            break;
                                        case 96:
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            actor.posX = leftX;
                                            actor.posY = belowY;
                                            break;
                                        case 128:
                                            actor.velZ = 0;
                                            actor.posY = aboveY;
                                            break;
                                        case 129:
                                            actor.posX = actor.bodyWidth >> 1;
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            break;
                                        case 130:
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            actor.posX = mapWidth - 2 - (actor.bodyWidth >> 1);
                                            break;
                                        case 144:
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            actor.posX = rightX;
                                            actor.posY = aboveY;
                                            break;
                                        case 160:
                                            actor.velX = 0;
                                            actor.velZ = 0;
                                            actor.posX = leftX;
                                            actor.posY = aboveY;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // obstacles (types 20..29) stop a walking actor at their edge
                                Actor blocker = findBlocker(actor, actor.velX, actor.velZ);
                                if (blocker != null) {
                                    int blockerType = blocker.type;
                                    if (blockerType >= 20 && blockerType <= 29 && !actor.flying) {
                                        // Only one axis is corrected, x before y, so a diagonal
                                        // move into an obstacle is pushed out along x only. Both
                                        // speeds are cleared either way. A blocker at x 100, width
                                        // 20, met while moving right leaves the actor at x 89.
                                        if (actor.velX > 0) {
                                            actor.posX = blocker.posX - (blocker.bodyWidth >> 1) - 1;
                                        } else if (actor.velX < 0) {
                                            actor.posX = (blocker.bodyWidth >> 1) + blocker.posX + 1;
                                        } else if (actor.velZ > 0) {
                                            actor.posY = blocker.posY - (blocker.depth >> 1) - 1;
                                        } else if (actor.velZ < 0) {
                                            actor.posY = (blocker.depth >> 1) + blocker.posY + 1;
                                        }
                                        actor.velZ = 0;
                                        actor.velX = 0;
                                    }
                                }
                                updateActorPhysics(actor);
                                break;
                            }
                            case 17:
                                // State 17 ends when its animation ends or as soon as the hero is
                                // within 30 of viewX. Both blocks can run in the same tick.
                                if (actor.animFinished) {
                                    updateState(actor, null, (short) 0);
                                    hero.setAttributes(2);
                                }
                                if (hero.posX - viewX < 30) {
                                    actor.velX = 0;
                                    actor.animFinished = true;
                                    updateState(actor, null, (short) 0);
                                    hero.setAttributes(2);
                                }
                                break;
                            case 18:
                                if (actor.animFinished) {
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (actor.state) {
                            case 256:
                                if (actor.animFinished) {
                                    updateState(actor, null, (short) 257);
                                }
                                break;
                            case 257:
                            case 258: {
                                // Fire starts air attack 530 only while vz is non-zero, and never
                                // when the previous state was 2816, 529 or 530.
                                if ((pressedKey == 53 || pressedKey == 5) && actor.velY != 0 && actor.prevState != 2816
                                        && actor.prevState != 529 && actor.prevState != 530 && actor.state != 530) {
                                    updateState(actor, null, (short) 530);
                                }
                                if (actor.velY >= 0 && actor.animFinished) {
                                    // The fall animation steps 7 to 8 to 9 once vz is no longer
                                    // negative. Other animations are left alone.
                                    if (actor.values[1] == 7) {
                                        setActorAnimation(actor, 8, actor.getAttributes(), false);
                                    } else if (actor.values[1] == 8) {
                                        setActorAnimation(actor, 9, actor.getAttributes(), false);
                                    }
                                }
                                applyTerrainEffect(actor);
                                // The landing test is vz > 0 with y back down at groundLine, the
                                // last grounded y.
                                if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                                    updateState(actor, null, (short) 259);
                                }
                                updateActorPhysics(actor);
                                break;
                            }
                            case 259:
                                if (actor.animFinished) {
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2: {
                        // The breaks below leave the group switch at once, so no targets are
                        // collected on the tick 520 or 521 ends.
                        if (actor.state == 520) {
                            if (actor.animFinished) {
                                updateState(actor, null, (short) 517);
                                break;
                            }
                        } else if (actor.state == 521) {
                            if (actor.animFinished) {
                                // Starts the delayed strike counted in hero.main above.
                                actor.main = 1;
                                updateState(actor, null, (short) 518);
                                break;
                            }
                        } else if (actor.state == 518 && (!attackLocked && screenState != 17 || actor.type == 27)) {
                            if (actor.animFinished) {
                                updateState(actor, null, (short) 546);
                            }
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                        } else if (actor.state == 546 && (!attackLocked || actor.type == 27)) {
                            if (actor.animFinished) {
                                updateState(actor, null, (short) 551);
                            }
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                        } else if (actor.state == 551) {
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                        }
                        // collect the actors the hero can hit
                        ObjectList targets = new ObjectList();
                        int enemyCount = 0;
                        for (int i = 1; i < actorList.size(); i++) {
                            Actor other = getActor(i);
                            if (isValidIndex(other.type)) {
                                if (enemyCount < maxActive) {
                                    targets.add(other);
                                    enemyCount++;
                                }
                            } else if (other.type == 24 || other.type == 25) {
                                targets.add(other);
                            }
                        }
                        int targetCount = targets.size();
                        for (int i = 0; i < targetCount; i++) {
                            Actor other = (Actor) targets.get(i);
                            // checkHit runs first, so every collected target is tested, types 24
                            // and 25 included. Only an enemy that is hit becomes lockedTarget.
                            // Swapping the operands would skip checkHit for non-enemies.
                            if (checkHit(hero, other) && isValidIndex(other.type)) {
                                lockedTarget = other;
                                lockTimer = 0;
                            }
                        }
                        // Air attacks 529 and 530 go on to the landing code below. Ground combo
                        // steps 513..515 take the queued-step path.
                        if (actor.state != 530 && actor.state != 529) {
                            if (actor.state != 513 && actor.state != 514 && actor.state != 515) {
                                if (actor.animFinished) {
                                    if (lockedTarget != null) {
                                        // A step that ended with a locked target advances
                                        // priority, wrapping 3 back to 0, and restarts the
                                        // fall-back timer.
                                        hero.comboStep++;
                                        if (hero.comboStep > 3) {
                                            hero.comboStep = 0;
                                        }
                                        comboResetTimer = 0;
                                    }
                                    // Here the state is none of 513..515, so both paths clear any
                                    // queued step and end in state 0.
                                    if (actor.comboQueued > 0) {
                                        actor.comboQueued = 0;
                                        if (actor.state == 513) {
                                            updateState(actor, null, (short) 514);
                                        } else if (actor.state == 514) {
                                            System.out.println("SPT_ATT_COMBO3");
                                            updateState(actor, null, (short) 515);
                                        } else if (actor.state == 515) {
                                            System.out.println("SPT_ATT_COMBO4");
                                            updateState(actor, null, (short) 516);
                                        } else {
                                            updateState(actor, null, (short) 0);
                                        }
                                    } else {
                                        updateState(actor, null, (short) 0);
                                    }
                                }
                                break;
                            }
                            // a fire key near the end of a combo step queues the next one
                            if (pressedKey == 53 || pressedKey == 5) {
                                if (actor.state == 513) {
                                    // values[2] is compared with the last frame index. 513
                                    // accepts the press in its last 5 frames, 514 in its last 4
                                    // and 515 in its last 2. With 12 frames, 513 takes frames
                                    // 7..11.
                                    if (actor.values[2] > getSpriteData(actor.rawData).animLengths[actor.values[1]] - 1 - 5) {
                                        // Later code only tests > 0. The values 1, 2 and 3 record
                                        // which step queued the press.
                                        actor.comboQueued = 1;
                                    }
                                } else if (actor.state == 514) {
                                    if (actor.values[2] > getSpriteData(actor.rawData).animLengths[actor.values[1]] - 1 - 4) {
                                        actor.comboQueued = 2;
                                    }
                                } else if (actor.state == 515
                                        && actor.values[2] > getSpriteData(actor.rawData).animLengths[actor.values[1]] - 1 - 2) {
                                    actor.comboQueued = 3;
                                }
                            }
                            if (actor.animFinished) {
                                // A queued press moves 513 to 514, 514 to 515 and 515 to 516.
                                // Without one, the chain ends in state 0.
                                if (actor.comboQueued > 0) {
                                    actor.comboQueued = 0;
                                    if (actor.state == 513) {
                                        updateState(actor, null, (short) 514);
                                    } else if (actor.state == 514) {
                                        System.out.println("SPT_ATT_COMBO3");
                                        updateState(actor, null, (short) 515);
                                    } else if (actor.state == 515) {
                                        System.out.println("SPT_ATT_COMBO4");
                                        updateState(actor, null, (short) 516);
                                    } else {
                                        updateState(actor, null, (short) 0);
                                    }
                                } else {
                                    updateState(actor, null, (short) 0);
                                }
                            }
                            break;
                        }
                        if (actor.animFinished) {
                            // 530 drops to fall state 258 while vz is still non-zero. 529 does so
                            // once vz is no longer negative and also starts fall animation 9.
                            if (actor.state == 530 && actor.velY != 0) {
                                updateState(actor, null, (short) 258);
                            } else if (actor.state == 529 && actor.velY >= 0) {
                                updateState(actor, null, (short) 258);
                                setActorAnimation(actor, 9, actor.getAttributes(), true);
                            }
                        }
                        applyTerrainEffect(actor);
                        // Landing from an air attack clears both speeds and ends in state 0.
                        if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                            actor.velZ = 0;
                            actor.velX = 0;
                            updateState(actor, null, (short) 0);
                        }
                        updateActorPhysics(actor);
                        break;
                    }
                    case 3:
                        switch (actor.state) {
                            case 768:
                            case 769:
                                if (actor.animFinished) {
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            case 770:
                            case 771:
                            case 772: {
                                applyTerrainEffect(actor);
                                if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                                    // On landing, animation 24 moves to 772 and 25 switches to
                                    // animation 26 in place. Anything else goes to 1792.
                                    if (actor.values[1] == 24) {
                                        updateState(actor, null, (short) 772);
                                    } else if (actor.values[1] == 25) {
                                        setActorAnimation(actor, 26, actor.getAttributes(), true);
                                    } else {
                                        updateState(actor, null, (short) 1792);
                                    }
                                }
                                updateActorPhysics(actor);
                                break;
                            }
                            case 773:
                                // 773 applies no terrain effect here and never moves to 772
                                // itself.
                                if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                                    if (actor.values[1] == 24) {
                                        setActorAnimation(actor, 26, actor.getAttributes(), true);
                                    } else {
                                        updateState(actor, null, (short) 1792);
                                    }
                                }
                                updateActorPhysics(actor);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        if (actor.animFinished) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    case 5:
                        switch (actor.state) {
                            case 531:
                                if (actor.animFinished) {
                                    comboCount = 0;
                                    hero.comboStep = 0;
                                    comboResetTimer = 0;
                                    updateState(actor, null, (short) 0);
                                }
                                break;
                            case 532:
                                if (actor.animFinished) {
                                    if (comboCount > 2) {
                                        comboCount = 0;
                                        hero.comboStep = 0;
                                        comboResetTimer = 0;
                                        updateState(actor, null, (short) 0);
                                    } else {
                                        updateState(actor, null, (short) 1280);
                                    }
                                }
                                break;
                            case 1280:
                                // KEY_NUM4 or 3 faces 1 and KEY_NUM6 or 4 faces 2, both through
                                // 531. Fire goes to 532 and adds to comboCount.
                                if (pressedKey == 3 || pressedKey == 52) {
                                    actor.setAttributes(1);
                                    updateState(actor, null, (short) 531);
                                } else if (pressedKey == 4 || pressedKey == 54) {
                                    actor.setAttributes(2);
                                    updateState(actor, null, (short) 531);
                                } else if (pressedKey == 5 || pressedKey == 53) {
                                    updateState(actor, null, (short) 532);
                                    comboCount++;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        // Death is checked before the group's own states. Any group-7 state with
                        // hp at or below 0 goes straight to 3840.
                        if (actor.hp <= 0) {
                            updateState(actor, null, (short) 3840);
                            break;
                        }
                        switch (actor.state) {
                            case 1792:
                                // After 773, the actor stays in 1792 instead of moving on to 2048.
                                if (actor.prevState != 773 && actor.animFinished) {
                                    updateState(actor, null, (short) 2048);
                                }
                                break;
                            case 1793:
                                if (actor.animFinished) {
                                    updateState(actor, null, (short) 2049);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        if (actor.animFinished) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    case 15:
                        if (actor.animFinished) {
                            // The first death without activation, while an animE
                            // exists, saves screenState and switches to state 40. After that,
                            // bonusGranted blocks this branch, so later deaths in the same case
                            // change nothing here. With activation, or with no button, the scene
                            // switches to 18.
                            if (!gameActivated && this.animE != null) {
                                if (!bonusGranted) {
                                    bonusGranted = true;
                                    currentHp = screenState;
                                    screenState = 40;
                                }
                            } else {
                                changeScene(18, true);
                            }
                        }
                        break;
                    case 127:
                        // Clears all motion and re-grounds the actor at its current y before state
                        // 0.
                        if (actor.state != 0) {
                            actor.gravity = 0;
                            actor.velY = 0;
                            actor.velZ = 0;
                            actor.velX = 0;
                            actor.groundLine = actor.posY;
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 1:
                highlightUnit(actor);
                break;

            case 2:
                actor.frameIndex++;
                // counter 7 marks a cooldown set when this type starts 517. main counts it, and
                // both are cleared on the tick main passes 50.
                if (actor.comboHits == 7) {
                    actor.main++;
                    if (actor.main > 50) {
                        actor.main = 0;
                        actor.comboHits = 0;
                    }
                }
                // The state machine runs only when tryAttackNearby returns false and the actor is
                // not busy. updateActor still runs every tick.
                if (!tryAttackNearby(actor) && !actor.hidden) {
                    switch (actor.state) {
                        case 0:
                            // Acts only once frameIndex exceeds randomInRange(2, 8).
                            if (actor.frameIndex > randomInRange(2, 8)) {
                                // Inside a screenWidth by tileHeight box around the hero, the
                                // actor charges at speeds 6 and 3. animLength is dx/6 - dy/3 + 2
                                // with integer division, so dx 60 and dy 9 give 9. A large dy can
                                // make it negative, which ends the move on its first tick in
                                // states 1 and 2.
                                if (actor.collidesWith(hero, screenWidth, tileHeight)) {
                                    int dxToHero = Math.abs(hero.posX - actor.posX);
                                    int dyToHero = Math.abs(hero.posY - actor.posY);

                                    // Attribute bits: 2 when heading to larger x, 1 to smaller x.
                                    // 8 is ORed in for positive vy, 4 for negative vy.
                                    if (actor.posX < hero.posX) {
                                        actor.velX = 6;
                                        actor.setAttributes(2);
                                        actor.animLength = dxToHero / actor.velX;
                                    } else {
                                        actor.velX = -6;
                                        actor.animLength = dxToHero / Math.abs(actor.velX);
                                        actor.setAttributes(1);
                                    }
                                    if (actor.posY < hero.posY) {
                                        actor.velZ = 3;
                                        actor.setAttributes(actor.getAttributes() | 8);
                                        actor.animLength -= dyToHero / actor.velZ;
                                    } else {
                                        actor.velZ = -3;
                                        actor.animLength -= dyToHero / Math.abs(actor.velZ);
                                        actor.setAttributes(actor.getAttributes() | 4);
                                    }
                                    actor.targetX = hero.posX;
                                    actor.targetY = hero.posY;
                                    actor.animLength += 2;

                                    // Attack 517 needs randomInRange(0, 10) below 7, a ready
                                    // altChild and main at 0. If those hold but the hero is in
                                    // hit group 3, nothing changes this tick. Otherwise the actor
                                    // waits in state 6.
                                    if ((randomInRange(0, 10) < 7) && actor.altChild.isChild && actor.main == 0) {
                                        if ((byte) (hero.state >> 8) != 3) {
                                            actor.comboHits = 7;
                                            updateState(actor, null, (short) 517);
                                        }
                                    } else {
                                        applyEffect(actor, (short) 6);
                                    }
                                } else if (actor.collidesWith(hero, 80, 20)) {
                                    // Close range: animLength comes from randomInRange(4, aggression +
                                    // 16). Below aggression + 8 the actor attacks with a chosen
                                    // frameDelays entry. Otherwise it backs off with vx reversed
                                    // and vy 2, negated when randomInRange(0, 9) is below 5.
                                    if (actor.collidesWith(hero, 40, 6)) {
                                        actor.animLength = randomInRange(4, actor.scale + 16);
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        if (actor.animLength < actor.scale + 8) {
                                            actor.comboStep = randomInRange(0, actor.frameDelays.length - 1);
                                            setActorAnimation(actor, actor.frameDelays[actor.comboStep], actor.getAttributes(), true);
                                            applyEffect(actor, (short) 512);
                                        } else {
                                            applyEffect(actor, (short) 1);
                                            actor.velX *= -1;
                                            actor.velZ = 2;
                                            if (randomInRange(0, 9) < 5) {
                                                actor.velZ *= -1;
                                            }
                                        }
                                    } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)
                                            && randomInRange(4, 16) < actor.scale + 8) {
                                        int dxToHero = absDiff(hero.posX, actor.posX);
                                        int dyToHero = absDiff(hero.posY, actor.posY);

                                        if (actor.posX < hero.posX) {
                                            actor.velX = 6;
                                            actor.setAttributes(2);
                                            actor.animLength = dxToHero / actor.velX;
                                        } else {
                                            actor.velX = -6;
                                            actor.animLength = dxToHero / Math.abs(actor.velX);
                                            actor.setAttributes(1);
                                        }
                                        if (actor.posY < hero.posY) {
                                            actor.velZ = 3;
                                            actor.setAttributes(actor.getAttributes() | 8);
                                            actor.animLength -= dyToHero / actor.velZ;
                                        } else {
                                            actor.velZ = -3;
                                            actor.animLength -= dyToHero / Math.abs(actor.velZ);
                                            actor.setAttributes(actor.getAttributes() | 4);
                                        }
                                        actor.targetX = hero.posX;
                                        actor.targetY = hero.posY;
                                        actor.animLength += 2;
                                        if ((actor.type != 1) && (actor.type != 8)) {
                                            applyEffect(actor, (short) 1);
                                        } else {
                                            applyEffect(actor, (short) 531);
                                        }
                                    } else {
                                        actor.animLength = randomInRange(2, 15);
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        if (actor.animLength < 3) {
                                            actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                            actor.velX = -(actor.velX);
                                            actor.velX >>= 1;
                                            if (randomInRange(0, 9) < 3) {
                                                actor.velZ = 0;
                                            }
                                            applyEffect(actor, (short) 1);
                                        } else if (actor.animLength < 8) {
                                            actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                            applyEffect(actor, (short) 1);
                                        } else {
                                            actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                            applyEffect(actor, (short) 1);
                                            actor.velZ = 0;
                                        }
                                    }
                                } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                                    actor.animLength = randomInRange(4, 10);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    applyEffect(actor, (short) 2);
                                } else {
                                    applyEffect(actor, (short) 6);
                                }
                            }
                            break;

                        case 1:
                        case 2: {
                            // moving against the way it faces
                            boolean retreating = ((actor.getAttributes() & 1) != 0 && actor.velX > 0)
                                    || ((actor.getAttributes() & 2) != 0 && actor.velX < 0);
                            // A close hero stops a forward move at once. A retreating actor keeps
                            // going until animLength runs out. The post-decrement tests the old
                            // value, so a timer of 3 stops on the fourth tick.
                            if (actor.collidesWith(hero, 30, 4) && !retreating) {
                                actor.animLength = 0;
                                applyEffect(actor, (short) 0);
                            } else if (actor.animLength-- <= 0) {
                                actor.animLength = 0;
                                applyEffect(actor, (short) 0);
                            }
                            break;
                        }

                        case 6:
                            // Waiting state 6 ends once the hero is inside the 60 by 20 box. Until
                            // then the actor only turns.
                            if (actor.collidesWith(hero, 60, 20)) {
                                applyEffect(actor, (short) 0);
                            } else {
                                actor.setAttributes(followTarget(actor, hero));
                            }
                            break;

                        case 517:
                            // After 517, this type places an effect and moves to 545.
                            if (actor.animFinished) {
                                placeEffect(actor);
                                updateState(actor, null, (short) 545);
                            }
                            break;

                        default:
                            break;
                    }
                }
                updateActor(actor);
                break;

            case 3:
            case 6:
                updateAi(actor);
                break;

            case 4:
                updateAi(actor);
                break;

            case 5:
                updateAi(actor);
                break;

            case 8:
                updateAi(actor);
                break;

            case 9:
                highlightUnit(actor);
                break;

            case 10:
                highlightUnit(actor);
                break;

            // Types 11..16 use speeds 8 and 4, so animLength is dx/8 - dy/4 + 2. dx 80 and dy 8
            // give 10.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                actor.frameIndex++;
                if (!tryAttackNearby(actor) && !actor.hidden) {
                    switch (actor.state) {
                        case 0:
                            if (actor.frameIndex > (randomInRange(2, 9))) {
                                if (actor.collidesWith(hero, 60, 20)) {
                                    if (actor.collidesWith(hero, 30, 4)) {
                                        actor.animLength = randomInRange(4, 16);
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));

                                        if (actor.animLength < 14) {
                                            actor.comboStep = 0;
                                            setActorAnimation(actor, actor.frameDelays[actor.comboStep], actor.getAttributes(), true);
                                            applyEffect(actor, (short) 0x200);
                                        } else {
                                            applyEffect(actor, (short) 0x01);
                                            actor.velX *= -1;
                                            actor.velZ = 0x02;
                                            if (randomInRange(0, 9) < 5) {
                                                actor.velZ *= -1;
                                            }
                                        }
                                    } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                                        int dxToHero = absDiff(hero.posX, actor.posX);
                                        int dyToHero = absDiff(hero.posY, actor.posY);

                                        if (actor.posX < hero.posX) {
                                            actor.velX = 8;
                                            actor.setAttributes(2);
                                            actor.animLength = dxToHero / actor.velX;
                                        } else {
                                            actor.velX = -8;
                                            actor.animLength = dxToHero / Math.abs(actor.velX);
                                            actor.setAttributes(1);
                                        }

                                        if (actor.posY < hero.posY) {
                                            actor.velZ = 4;
                                            actor.setAttributes(actor.getAttributes() | 8);
                                            actor.animLength -= dyToHero / actor.velZ;
                                        } else {
                                            actor.velZ = -4;
                                            actor.animLength -= dyToHero / Math.abs(actor.velZ);
                                            actor.setAttributes(actor.getAttributes() | 4);
                                        }
                                        actor.targetX = hero.posX;
                                        actor.targetY = hero.posY;
                                        actor.animLength += 2;

                                        // Values below 4 pick 531, 4..6 pick 517, and 7 and up
                                        // pick 521.
                                        int roll = randomInRange(0, 10);
                                        if (roll < 4) {
                                            applyEffect(actor, (short) 531);
                                        } else if (roll < 7) {
                                            applyEffect(actor, (short) 517);
                                        } else {
                                            applyEffect(actor, (short) 521);
                                        }
                                    }
                                } else if (actor.collidesWith(hero, screenWidth - 20, tileHeight)) {
                                    int dxToHero = absDiff(hero.posX, actor.posX);
                                    int dyToHero = absDiff(hero.posY, actor.posY);
                                    if (actor.posX < hero.posX) {
                                        actor.velX = 8;
                                        actor.setAttributes(2);
                                        actor.animLength = dxToHero / actor.velX;
                                    } else {
                                        actor.velX = -8;
                                        actor.animLength = dxToHero / Math.abs(actor.velX);
                                        actor.setAttributes(1);
                                    }
                                    if (actor.posY < hero.posY) {
                                        actor.velZ = 4;
                                        actor.setAttributes(actor.getAttributes() | 8);
                                        actor.animLength -= dyToHero / actor.velZ;
                                    } else {
                                        actor.velZ = -4;
                                        actor.animLength -= dyToHero / Math.abs(actor.velZ);
                                        actor.setAttributes(actor.getAttributes() | 4);
                                    }
                                    actor.targetX = hero.posX;
                                    actor.targetY = hero.posY;
                                    actor.animLength += 2;
                                    if (randomInRange(0, 10) < 5) {
                                        applyEffect(actor, (short) 519);
                                    } else {
                                        applyEffect(actor, (short) 6);
                                    }
                                } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                                    actor.animLength = randomInRange(4, 10);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    applyEffect(actor, (short) 2);
                                } else {
                                    applyEffect(actor, (short) 6);
                                }
                            }
                            break;

                        case 1:
                        case 2: {
                            // moving against the way it faces
                            boolean retreating = ((actor.getAttributes() & 1) != 0 && actor.velX > 0)
                                    || ((actor.getAttributes() & 2) != 0 && actor.velX < 0);
                            if (actor.collidesWith(hero, 30, 4) && !retreating) {
                                actor.animLength = 0;
                                applyEffect(actor, (short) 0);
                            } else if (actor.animLength-- <= 0) {
                                actor.animLength = 0;
                                applyEffect(actor, (short) 0);
                            }
                            break;
                        }

                        case 6:
                            if (actor.collidesWith(hero, 60, 20)) {
                                applyEffect(actor, (short) 0);
                            } else {
                                actor.setAttributes(followTarget(actor, hero));
                            }
                            break;

                        case 8:
                        case 18:
                        case 19:
                            if (actor.animFinished) {
                                applyEffect(actor, (short) 0);
                            }
                            break;

                        // the attack states below skip the regular actor update
                        case 517:
                            if (actor.animFinished) {
                                if (actor.type == 11) {
                                    applyEffect(actor, (short) 545);
                                } else {
                                    applyEffect(actor, (short) 0);
                                }
                            }
                            // The attack states that leave through dispatch skip updateActor. 517,
                            // 518 and 545 test the hero each tick. 519 uses a plain break and
                            // still gets updateActor.
                            checkHit(actor, hero);
                            break dispatch;

                        case 518:
                            if (actor.animFinished) {
                                // Types 11, 13 and 16 follow 518 with 546. Other types return to
                                // 0.
                                if ((actor.type != 11) && (actor.type != 13) && (actor.type != 16)) {
                                    applyEffect(actor, (short) 0);
                                } else {
                                    applyEffect(actor, (short) 546);
                                }
                            }
                            checkHit(actor, hero);
                            break dispatch;

                        case 519:
                            if (actor.animFinished) {
                                // After 519, types 11 and 13..16 place an effect and move to 528.
                                // Other types return to 0.
                                if ((actor.type != 11) && (actor.type != 13) && (actor.type != 14) && (actor.type != 15) && (actor.type != 16)) {
                                    applyEffect(actor, (short) 0);
                                } else {
                                    placeEffect(actor);
                                    applyEffect(actor, (short) 528);
                                }
                            }
                            break;

                        case 520:
                            if (actor.animFinished) {
                                applyEffect(actor, (short) 517);
                            }
                            break dispatch;

                        case 521:
                            if (actor.animFinished) {
                                applyEffect(actor, (short) 518);
                            }
                            break dispatch;

                        case 545:
                            if (actor.animFinished) {
                                applyEffect(actor, (short) 0);
                            }
                            checkHit(actor, hero);
                            break dispatch;

                        case 546:
                            if (actor.animFinished) {
                                applyEffect(actor, (short) 0);
                            }
                            applyTerrainEffect(actor);
                            updateActorPhysics(actor);
                            checkHit(actor, hero);
                            break dispatch;

                        default:
                            break;
                    }
                }
                updateActor(actor);
                break;

            case 20:
            case 24:
                switch (actor.state) {
                    case 1:
                        // Types 20 and 24 launch their drops as soon as hp reaches 0, before the
                        // 3840 animation. Type 25 launches them when 3840 ends.
                        if (actor.hp <= 0) {
                            applyEffect(actor, (short) 3840);

                            if (actor.frameIds != null) {
                                for (int i = 0; i < actor.frameIds.length; i++) {
                                    launchActor(actor, actor.frameIds[i]);
                                }
                            }
                        } else {
                            applyEffect(actor, (short) 0);
                        }
                        break;

                    case 3840:
                        if (actor.animFinished) {
                            // Removal looks the actor up by id rather than using a loop index.
                            removeEntry(findActorIndex(actor.id));
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 23:
                if (actor.animFinished) {
                    actor.isChild = true;
                }
                break;

            case 25:
                switch (actor.state) {
                    case 0:
                        applyEffect(actor, (short) 256);
                        break;

                    case 258:
                        // Type 25 lands with vz >= 0. The hero's landing test needs vz > 0.
                        if (actor.velY >= 0 && actor.posY >= actor.groundLine) {
                            applyEffect(actor, (short) 259);
                        }
                        updateActorPhysics(actor);
                        break;

                    case 259:
                        if (actor.animFinished) {
                            applyEffect(actor, (short) 529);
                        }
                        updateActorPhysics(actor);
                        break;

                    case 529:
                        // Moves 3 toward smaller x each tick and tests the hero only while hp is
                        // above 0.
                        actor.posX -= 3;
                        if (actor.hp > 0) {
                            checkHit(actor, hero);
                        }
                        break;

                    case 3840:
                        if (actor.animFinished) {
                            if (actor.frameIds != null) {
                                for (int i = 0; i < actor.frameIds.length; i++) {
                                    launchActor(actor, actor.frameIds[i]);
                                }
                            }
                            removeEntry(findActorIndex(actor.id));
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 30:
            case 31:
            case 32:
                updateIdle(actor);
                break;

            case 48:
                switch (actor.state) {
                    case 0:
                        boolean ended = actor.animFinished;
                        break;

                    case 1:
                        boolean finished = actor.animFinished;
                        break;

                    case 2:
                        if (actor.animFinished) {
                            actor.isChild = true;
                        }
                        // Counts every tick in state 2. After 221 ticks, ready is cleared and the
                        // count restarts.
                        actor.animLength++;

                        if (actor.animLength > 220) {
                            actor.isChild = false;
                            actor.animLength = 0;
                        }
                        break;

                    case 3:
                        // Fires only on frame 0 or 1, while animLength is 0, and once hero.posX passes
                        // 1968. Setting animLength to 2 keeps this test from passing again until
                        // animLength is cleared.
                        if (((levelIndex == 0) || (levelIndex == 1)) && (actor.animLength == 0)) {
                            if (hero.posX > 1968) {
                                actor.isChild = false;
                                applyEffect(actor, (short) 4);
                                actor.animLength = 2;
                            }
                        }
                        break;

                    case 4:
                        if (actor.animFinished) {
                            actor.isChild = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    // Shakes the view by offsetting the graphics origin for a number of frames.
    private void drawUnits(Graphics graphics) {
        if (shakeCycles != 0) {
            byte[] offsets = new byte[]{-4, 4, -2, 2, -1, 1};
            byte offsetY;
            byte offsetX;
            switch (shakeMode) {
                case -1:
                case 0:
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 1:
                    offsetX = offsets[shakeStep];
                    offsetY = 0;
                    break;
                case 2:
                    offsets = new byte[]{-4, 4, -2, 2, -1, 1};
                    offsetY = offsets[shakeStep];
                    offsetX = 0;
                    break;
                case 3:
                    offsets = new byte[]{1, -1, -1, 0, 0, 0};
                    offsetX = offsets[shakeStep];
                    offsetY = offsets[shakeStep];
                    break;
                // Cases 4 and 5 move originX or originY instead of translating, and their
                // two-entry arrays make shakeStep wrap after two frames.
                case 4:
                    offsets = new byte[]{1, -1};
                    originX = offsets[shakeStep];
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 5:
                    offsets = new byte[]{1, 0};
                    // No break: after setting originY this falls into default, so no translation
                    // is applied for this direction.
                    originY = offsets[shakeStep];
                default:
                    offsetY = 0;
                    offsetX = 0;
                    break;
            }
            graphics.translate(offsetX, offsetY);
            // Post-increment, so the test sees the index just used and the cycle wraps after the
            // last entry. With six offsets, frames use indices 0 to 5; at 5 the test 5 > 4 holds
            // and shakeStep goes back to 0.
            if (shakeStep++ > offsets.length - 2) {
                shakeStep = 0;
                // A shakeCycles of -1 repeats the shake without end. A positive count drops by one
                // per full cycle, and shakeDone becomes true only when it reaches 0, which also
                // ends the shake.
                if (shakeCycles == -1) {
                    shakeDone = false;
                } else {
                    --shakeCycles;
                    shakeDone = false;
                    if (shakeCycles == 0) {
                        shakeCycles = 0;
                        shakeDone = true;
                    }
                }
                graphics.translate(0, 0);
            }
        }
    }

    private boolean isPointerOnRightButton() {
        // Passes the pointer and the 30-by-30 square at the bottom-right corner to containsPoint.
        return containsPoint(cursorX, cursorY, screenWidth - 30, screenHeight - 30, 30, 30);
    }

    private int[] getTileRect(int tileX, int tileY) {
        // Tile to pixel centre. Example: tileX 3 with collisionCellWidth 16 gives 48 + 8 = 56.
        return new int[]{(tileX << 4) + (collisionCellWidth >> 1), (tileY << 4) + (collisionCellHeight >> 1)};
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
                stickUp = true;
                // Key codes 50, 56, 52 and 54 are the MIDP codes for keys 2, 8, 4 and 6.
                onKeyPressed(50);
                break;
            case 1:
                stickDown = true;
                onKeyPressed(56);
                break;
            case 2:
                stickLeft = true;
                // Keys for skills 2 and 3 are sent only in screen state 6.
                if (screenState == 6) {
                    onKeyPressed(52);
                }
                break;
            case 3:
                stickRight = true;
                if (screenState == 6) {
                    onKeyPressed(54);
                }
                break;
            case 4:
                stickUpLeft = true;
                break;
            case 5:
                stickUpRight = true;
                break;
            case 6:
                stickDownLeft = true;
                break;
            case 7:
                stickDownRight = true;
                break;
            default:
                break;
        }
    }

    private void drawLetterbox(Graphics graphics) {
        if (letterboxState > 0) {
            letterboxHeight += letterboxSpeed;
            if (letterboxSpeed > 0) {
                // letterboxHeight is the bar height and letterboxSpeed its change per frame. Opening stops past
                // a quarter of the screen for states 1 and 2, and past half otherwise. Example:
                // screenHeight 320 in state 1 stops above 80.
                final int limit = letterboxState <= 2 ? screenHeight >> 2 : screenHeight >> 1;
                if (letterboxHeight > limit) {
                    letterboxState = 0;
                    letterboxSpeed = 0;
                    purgeDelayedSteps();
                    busy = false;
                }
            } else if (letterboxHeight < letterboxSpeed) {
                letterboxState = 0;
                letterboxSpeed = 0;
                purgeDelayedSteps();
                busy = false;
            }
        }
        if (letterboxHeight > 0) {
            // The current colour is saved and restored so later drawing keeps its colour.
            final int color = graphics.getColor();
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, letterboxHeight);
            graphics.fillRect(0, GameCanvas.screenHeight - this.letterboxHeight, GameCanvas.screenWidth, this.letterboxHeight);
            graphics.setColor(color);
        }
    }

    private boolean isPointerOnLeftButton() {
        // Same test against the 30-by-30 square at the bottom-left corner.
        return containsPoint(cursorX, cursorY, 0, screenHeight - 30, 30, 30);
    }

    private boolean tryAttackNearby(final Actor actor) {
        boolean attacked = false;
        // The type is bits 8 to 15 of state. 770 and 771 both have type 3, and the states 770,
        // 1280 and 1536 passed to updateState have types 3, 5 and 6.
        final byte ownType = (byte)(actor.state >> 8 & 0xFF);
        for (int i = 0; i < actorList.size(); ++i) {
            final Actor other = getActor(i);
            if (actor != other && intersects(other, actor) && isValidIndex(other.type)
                    && (byte)(other.state >> 8 & 0xFF) == 6 && ownType != 2 && ownType != 6 && ownType != 15
                    && actor.state != 771 && actor.state != 770) {
                updateState(actor, other, (short)770);
                attacked = true;
                // Returns on the first matching neighbour, so the hero check below is skipped.
                return attacked;
            }
        }
        final int dx = hero.posX - (actor.posX + actor.velX);
        final int dy = hero.posY - (actor.posY + actor.velZ);
        // Both tests are evaluated because & does not short-circuit; neither has side effects.
        if ((Math.abs(dx) <= hero.bodyWidth >> 1) & Math.abs(dy) <= hero.depth) {
            if (!hero.dirty && hero.state == 1) {
                final byte heroType = (byte)(hero.state >> 8 & 0xFF);
                final byte actorType = (byte)(actor.state >> 8 & 0xFF);
                if (heroType != 5 && actorType == 0) {
                    updateState(hero, actor, (short)1280);
                    updateState(actor, hero, (short)1536);
                    popupActor = actor;
                    popupTicks = 0;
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
        // Points outside the map give -1.
        if (x < 0 || y < 0 || x >= this.tileMap[0].length * this.collisionCellWidth || y >= this.tileMap.length * this.collisionCellHeight) {
            return -1;
        }
        // Row-major index with 16-pixel tiles. Example: x 40 and y 20 on a 30-column map give 2 +
        // 1 * 30 = 32.
        return (x >> 4) + (y >> 4) * this.tileMap[0].length;
    }

    private static ObjectList getScriptSection(final String name) {
        ObjectList list = null;
        try {
            // Entries are stored under the name in square brackets. The result is null when the
            // entry is absent or the lookup throws.
            list = (ObjectList)GameCanvas.scriptSections.get("[" + name + "]");
        }
        catch (Exception ex) {
            logError(ex, "");
        }
        return list;
    }

    private static void clearKeyState() {
        GameCanvas.releasedKey = 0;
        GameCanvas.pressedKey = 0;
        GameCanvas.actionTimer = 0;
        GameCanvas.heldKey = 0;
        GameCanvas.talkTapped = false;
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
            tapTicks = 0;
        } else if ((((actionTimer == 0) ? 1 : 0) & ((pauseFlag == card) ? 1 : 0)) != 0) {
            pauseFlag = 0;
            actionTimer = card;
        } else if ((((actionTimer != 0) ? 1 : 0) & ((pauseFlag != 0) ? 1 : 0) & ((pauseFlag == actionTimer) ? 0 : mismatch)) != 0) {
            resetState();
        }
    }

    private void drawMap(final Graphics graphics) {
        // In states 17, 21, and 35 before battleStarted, only the first HUD image is drawn,
        // centred, with no map.
        if (screenState == 17 || (screenState == 35 && !battleStarted) || screenState == 21) {
            graphics.drawImage(tilesetImages[0], (screenWidth - tilesetImages[0].getWidth()) >> 1, (screenHeight - tilesetImages[0].getHeight()) >> 1, 0);
            return;
        }
        // Only the lower bound of the camera is enforced here.
        if (viewX <= 0) {
            viewX = 0;
        }
        if (viewY <= 0) {
            viewY = 0;
        }
        final int startX = viewX >> 4;
        final int startY = viewY >> 4;
        final int endX = viewX + mapWidth >> 4;
        final int endY = viewY + mapHeight >> 4;
        // startTileX holds the previous frame's start tile column and endTileX its end column; only
        // newly exposed columns are drawn into the buffer. Example: viewX moving from 0 to 16
        // with mapWidth 240 moves endX from 15 to 16, so only column 16 is drawn.
        if (startX != startTileX || endX != endTileX) {
            if (endX > endTileX) {
                drawBounds(endTileX + 1, startY, endX, endY);
            } else if (startX < startTileX) {
                drawBounds(startX, startY, startTileX - 1, endY);
            }
            startTileX = startX;
            endTileX = endX;
        }
        // Same as for columns: startTileY and endTileY hold the previous row range, and only
        // new rows are drawn.
        if (startY != startTileY || endY != endTileY) {
            if (endY > endTileY) {
                drawBounds(startX, endTileY + 1, endX, endY);
            } else if (startY < startTileY) {
                drawBounds(startX, startY, endX, startTileY - 1);
            }
            startTileY = startY;
            endTileY = endY;
        }
        // The map buffer wraps around, so the visible area may be split into up to four parts.
        final int offX = viewX % GameCanvas.bufferWidth;
        final int offY = viewY % GameCanvas.bufferHeight;
        final int wrapX = (viewX + GameCanvas.mapWidth) % GameCanvas.bufferWidth;
        final int wrapY = (viewY + GameCanvas.mapHeight) % GameCanvas.bufferHeight;
        // An axis does not wrap when its start offset is below its end offset. Example:
        // bufferWidth 256, viewX 200 and mapWidth 240 give offX 200 and wrapX 184, so 56 pixels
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
        final int tileHit = getTileCode(actor);
        // getTileCode packs the side bits in the high 16 bits and the tile index in the low 16; a
        // negative side leaves the actor untouched.
        final short side = (short)(tileHit >> 16);
        final short tile = (short)(tileHit & 0xFFFF);
        if (side >= 0) {
            // Tile index to pixel corner. Example: with 20 columns, tile 45 is column 5, row 2, so
            // x is 80 and y is 32.
            final int x = tile % tileMap[0].length << 4;
            final int y = tile / tileMap[0].length << 4;
            // A tile of -1 keeps posX and groundLine. Otherwise the actor goes one pixel past the right
            // or bottom edge, or two pixels before the left or top edge.
            final int rightX = (tile == -1) ? actor.posX : (this.collisionCellWidth + x + 1);
            final int leftX = (tile == -1) ? actor.posX : (x - 2);
            final int belowY = (tile == -1) ? actor.groundLine : (this.collisionCellHeight + y + 1);
            final int aboveY = (tile == -1) ? actor.groundLine : (y - 2);
            final int mapPixelWidth = this.tileMap[0].length * this.collisionCellWidth;
            // Side values are bit sums. 16 and 32 push along x past the tile, 64 and 128 along y,
            // 1 and 2 place the actor bodyWidth >> 1 inside the map's left or right edge, and 4 and 8
            // do so against the screen only for score 0. Combined values such as 80 (64 + 16)
            // apply both; values not listed, such as 17, change nothing.
            switch (side) {
                case 64: {
                    actor.velZ = 0;
                    actor.posY = belowY;
                    break;
                }
                case 128: {
                    actor.velZ = 0;
                    actor.posY = aboveY;
                    break;
                }
                case 16: {
                    actor.velX = 0;
                    actor.posX = rightX;
                    break;
                }
                case 32: {
                    actor.velX = 0;
                    actor.posX = leftX;
                    break;
                }
                case 2: {
                    actor.velX = 0;
                    actor.posX = mapPixelWidth - 2 - (actor.bodyWidth >> 1);
                    break;
                }
                case 1: {
                    actor.posX = actor.bodyWidth >> 1;
                    actor.velX = 0;
                    break;
                }
                case 8: {
                    if (actor.type == 0) {
                        actor.velX = 0;
                        actor.setPosX(GameCanvas.screenWidth - (actor.bodyWidth >> 1));
                        break;
                    }
                    break;
                }
                case 4: {
                    if (actor.type == 0) {
                        actor.setPosX(actor.bodyWidth >> 1);
                        actor.velX = 0;
                        break;
                    }
                    break;
                }
                case 80: {
                    actor.velX = 0;
                    actor.velZ = 0;
                    actor.posX = rightX;
                    actor.posY = belowY;
                    break;
                }
                case 65: {
                    actor.posX = actor.bodyWidth >> 1;
                    actor.velX = 0;
                    actor.velZ = 0;
                    break;
                }
                case 130: {
                    actor.velX = 0;
                    actor.velZ = 0;
                    actor.posX = mapPixelWidth - 2 - (actor.bodyWidth >> 1);
                    break;
                }
                case 96: {
                    actor.velX = 0;
                    actor.velZ = 0;
                    actor.posX = leftX;
                    actor.posY = belowY;
                    break;
                }
                case 160: {
                    actor.velX = 0;
                    actor.velZ = 0;
                    actor.posX = leftX;
                    actor.posY = aboveY;
                    break;
                }
                case 129: {
                    actor.posX = actor.bodyWidth >> 1;
                    actor.velX = 0;
                    actor.velZ = 0;
                    break;
                }
                case 66: {
                    actor.velX = 0;
                    actor.velZ = 0;
                    actor.posX = mapPixelWidth - 2 - (actor.bodyWidth >> 1);
                    break;
                }
                case 144: {
                    actor.velX = 0;
                    actor.velZ = 0;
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
        return this.getCellValue(this.getTileIndex(x, y));
    }

    private void clearSelection() {
        // Releases the four direction keys so none stays held after the pointer lifts.
        keyReleased(50);
        keyReleased(56);
        keyReleased(52);
        keyReleased(54);
        this.touchActive = false;
        this.knobX = this.anchorX;
        this.knobY = this.anchorY;
        this.resetSkillFlags();
    }

    private void highlightUnit(final Actor actor) {
        ++actor.frameIndex;
        // Any nearby attack replaces this frame's behaviour, but updateActor still runs in every
        // case.
        if (!tryAttackNearby(actor)) {
            if (!actor.hidden) {
                switch (actor.state) {
                    case 0: {
                        // A unit of type 0 acts only once frameIndex exceeds randomInRange(2, 9).
                        if (actor.frameIndex > randomInRange(2, 9)) {
                            if (actor.collidesWith(hero, 60, 20)) {
                                if (actor.collidesWith(hero, 30, 4)) {
                                    actor.animLength = randomInRange(4, 16);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    if (actor.animLength < Math.abs(actor.scale) + 8) {
                                        actor.comboStep = 0;
                                        updateState(actor, null, (short)512);
                                        System.out.println("1 ");
                                        break;
                                    }
                                    updateState(actor, null, (short)1);
                                    actor.velX *= -1;
                                    actor.velZ = 2;
                                    if (randomInRange(0, 9) < 5) {
                                        actor.velZ *= -1;
                                    }
                                    break;
                                }
                                else if (actor.collidesWith(hero, GameCanvas.screenWidth >> 1, GameCanvas.tileHeight * 3)) {
                                    final int abs = Math.abs(hero.posX - actor.posX);
                                    final int abs2 = Math.abs(hero.posY - actor.posY);
                                    if (actor.posX < hero.posX) {
                                        actor.velX = 8;
                                        actor.setAttributes(2);
                                        // Speed is 8 across and 4 down. animLength is dx / 8 minus
                                        // dy / 4, plus 2. Example: dx 80 and dy 20 give 10 - 5 + 2
                                        // = 7.
                                        actor.animLength = abs / actor.velX;
                                    }
                                    else {
                                        actor.velX = -8;
                                        actor.animLength = abs / Math.abs(actor.velX);
                                        actor.setAttributes(1);
                                    }
                                    if (actor.posY < hero.posY) {
                                        actor.velZ = 4;
                                        actor.setAttributes(actor.getAttributes() | 0x8);
                                        actor.animLength -= abs2 / actor.velZ;
                                    }
                                    else {
                                        actor.velZ = -4;
                                        actor.animLength -= abs2 / Math.abs(actor.velZ);
                                        actor.setAttributes(actor.getAttributes() | 0x4);
                                    }
                                    // health and power keep the hero's position at this moment as
                                    // the target.
                                    actor.targetX = hero.posX;
                                    actor.targetY = hero.posY;
                                    actor.animLength += 2;
                                    if (Math.abs(actor.posX - hero.posX) < 10 && Math.abs(actor.posY - hero.posY) < 30) {
                                        updateState(actor, null, (short)1);
                                        actor.velX *= -1;
                                        actor.velZ = 2;
                                        if (randomInRange(0, 9) < 5) {
                                            actor.velZ *= -1;
                                        }
                                        System.out.println("3");
                                        break;
                                    }
                                    if (actor.state == 0) {
                                        updateState(actor, null, (short)531);
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    actor.animLength = randomInRange(2, 15);
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    if (actor.animLength < 3) {
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        updateState(actor, null, (short)1);
                                        actor.velX *= -1;
                                        actor.velX >>= 1;
                                        if (randomInRange(0, 9) < 3) {
                                            actor.velZ = 0;
                                        }
                                    }
                                    else if (actor.animLength < 8) {
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        updateState(actor, null, (short)1);
                                    }
                                    else {
                                        actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                        updateState(actor, null, (short)1);
                                        actor.velZ = 0;
                                    }
                                    System.out.println("4");
                                    break;
                                }
                            }
                            else {
                                if (actor.collidesWith(hero, GameCanvas.screenWidth >> 1, GameCanvas.tileHeight * 3)) {
                                    actor.animLength = randomInRange(4, 10);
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
                        // True when the facing bit and the sign of velX disagree. Only then may
                        // the unit keep moving while it touches the hero.
                        final int movingAway = (((actor.getAttributes() & 0x1) != 0x0 && actor.velX > 0) || ((actor.getAttributes() & 0x2) != 0x0 && actor.velX < 0) ? 1 : 0);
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
                        actor.setAttributes(followTarget(actor, hero));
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
                    if (findVariable(operand) != -1) {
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
                final ObjectList command = (ObjectList)scriptCommands.get(step);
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
            final int rowHeight = getImage(111).getHeight() + 3 + 10;
            for (int i = 0; i < menu.size(); ++i) {
                graphics.drawImage(getImage(111), 0, i * rowHeight + top, 0);
            }
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            for (int j = 0; j < menu.size(); ++j) {
                final int textX = (screenWidth - GameCanvas.font.stringWidth(menu.getString(j))) >> 1;
                drawCenteredText(graphics, menu.getString(j), textX, rowHeight * j + top + 2, 0);
                if (scriptMenuIndex == j) {
                    // The pointer sits 8 to 11 pixels left of the text and steps with animFrame %
                    // 4.
                    drawMirrored(graphics, getImage(37), textX - animFrame % 4 - 8, scriptMenuIndex * rowHeight + top + (rowHeight >> 1) - 7 - 5);
                }
            }
        }
    }

    private boolean advanceDialog(final int key) {
        // Returns true when no dialog is open or it was just closed, and false while pages remain.
        boolean finished = true;
        if (talkLines != null) {
            if (key == 53 || key == 5 || talkTapped) {
                int extraPage;
                // itemsPerPage must be nonzero here. The page count is rounded up.
                if (talkLines.size() % itemsPerPage == 0) {
                    extraPage = 0;
                }
                else {
                    extraPage = 1;
                }
                // Example: 7 entries at 3 per page make 3 pages, so the dialog closes when the key
                // is pressed on pageIndex 2.
                if (pageIndex + 1 >= extraPage + talkLines.size() / itemsPerPage) {
                    clearKeyState();
                    talkLines = null;
                    talkOpen = false;
                    purgeDelayedSteps();
                    return finished;
                }
                ++pageIndex;
                clearKeyState();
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
        stickUp = false;
        stickDown = false;
        stickLeft = false;
        stickRight = false;
        stickUpLeft = false;
        stickUpRight = false;
        stickDownLeft = false;
        stickDownRight = false;
    }

    /**
     * tryAttackNearby runs first. When it reports true, or the actor is hidden, the state logic is
     * skipped and only updateActor runs.
     */
    private void updateAi(Actor actor) {
        int blocked = 1;
        actor.frameIndex++;
        if (!tryAttackNearby(actor) && !actor.hidden) {
            switch (actor.state) {
                case 0:
                    // The actor stays passive until frameIndex exceeds the value from randomInRange(2,
                    // 8).
                    if (actor.frameIndex > randomInRange(2, 8)) {
                        if (actor.collidesWith(hero, 80, 20)) {
                            if (actor.collidesWith(hero, 40, 6)) {
                                actor.animLength = randomInRange(4, Math.abs(actor.scale) + 16);
                                actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                // A short roll picks an attack from frameDelays and goes to 512. A
                                // longer one backs off in state 1 with velX reversed.
                                if (actor.animLength < Math.abs(actor.scale) + 8) {
                                    actor.comboStep = randomInRange(0, actor.frameDelays.length - 1);
                                    setActorAnimation(actor, actor.frameDelays[actor.comboStep], actor.getAttributes(), true);
                                    updateState(actor, null, (short) 512);
                                    break;
                                } else {
                                    updateState(actor, null, (short) 1);
                                    actor.velX *= -1;
                                    actor.velZ = 2;
                                    if (randomInRange(0, 9) < 5) {
                                        actor.velZ *= -1;
                                        break;
                                    }
                                }
                            } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3) && randomInRange(4, 16) < Math.abs(actor.scale) + 8) {
                                // Pick a heading toward the hero. The run length is dx / 6 - dy /
                                // 3 + 2; for dx = 60 and dy = 30 that is 10 - 10 + 2 = 2.
                                int dx = Math.abs(hero.posX - actor.posX);
                                int dy = Math.abs(hero.posY - actor.posY);
                                if (actor.posX < hero.posX) {
                                    actor.velX = 6;
                                    actor.setAttributes(2);
                                    actor.animLength = dx / actor.velX;
                                } else {
                                    actor.velX = -6;
                                    actor.animLength = dx / Math.abs(actor.velX);
                                    actor.setAttributes(1);
                                }
                                if (actor.posY < hero.posY) {
                                    actor.velZ = 3;
                                    actor.setAttributes(actor.getAttributes() | 8);
                                    actor.animLength -= dy / actor.velZ;
                                } else {
                                    actor.velZ = -3;
                                    actor.animLength -= dy / Math.abs(actor.velZ);
                                    actor.setAttributes(actor.getAttributes() | 4);
                                }
                                // health and power are reused here to hold the target point. The
                                // state-4/5 and 531 handlers stop the run once posX/posY reaches
                                // the same tile as this point.
                                actor.targetX = hero.posX;
                                actor.targetY = hero.posY;
                                actor.animLength += 2;
                                if (actor.type != 1 && actor.type != 8) {
                                    updateState(actor, null, (short) 1);
                                    break;
                                }
                                updateState(actor, null, (short) 531);
                                break;
                            } else {
                                actor.animLength = randomInRange(2, 15);
                                actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                if (actor.animLength < 3) {
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    actor.velX *= -1;
                                    // Reverse and halve the horizontal speed; for example, velX 6
                                    // becomes -3.
                                    actor.velX >>= 1;
                                    if (randomInRange(0, 9) < 3) {
                                        actor.velZ = 0;
                                    }
                                    updateState(actor, null, (short) 1);
                                } else if (actor.animLength < 8) {
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    updateState(actor, null, (short) 1);
                                } else {
                                    actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                                    updateState(actor, null, (short) 1);
                                    actor.velZ = 0;
                                }
                                break;
                            }
                        } else if (actor.collidesWith(hero, screenWidth >> 1, tileHeight * 3)) {
                            actor.animLength = randomInRange(4, 10);
                            actor.setAttributes(directionTo(actor, hero.posX, hero.posY));
                            updateState(actor, null, (short) 2);
                            break;
                        } else {
                            updateState(actor, null, (short) 6);
                        }
                    }
                    break;
                case 1:
                case 2:
                    // turnBlock is 1 when a facing bit disagrees with the sign of velX: bit 1 set
                    // while velX > 0, or bit 2 set while velX < 0. In that case closeness to the
                    // hero does not stop the move, and only the animLength countdown does.
                    int turnBlock = ((actor.getAttributes() & 1) == 0 || actor.velX <= 0) && ((actor.getAttributes() & 2) == 0 || actor.velX >= 0) ? 0 : blocked;
                    if (actor.collidesWith(hero, 30, 4) && turnBlock == 0) {
                        actor.animLength = 0;
                        updateState(actor, null, (short) 0);
                    } else if (actor.animLength-- <= 0) {
                        actor.animLength = 0;
                        updateState(actor, null, (short) 0);
                    }
                    break;
                case 6:
                    if (actor.collidesWith(hero, 60, 20)) {
                        updateState(actor, null, (short) 0);
                        break;
                    }
                    // State 6 only turns the actor toward the hero until it comes within the 60 by
                    // 20 range.
                    actor.setAttributes(followTarget(actor, hero));
                    break;
            }
        }
        updateActor(actor);
    }

    private static void jumpToLabel(String name) {
        // Keys are compared case-insensitively against name + ":". The first match wins. If
        // nothing matches, parseIndex keeps its old value.
        for (int index = 0; index < scriptCommands.size(); index++) {
            String key = ((ObjectList) scriptCommands.get(index)).getString(0).toLowerCase();
            name = name.toLowerCase();
            if (key.equals(name + ":")) {
                parseIndex = index;
                break;
            }
        }
    }

    private void updateActor(Actor actor) {
        // ySame starts at 1 on each call and is only ever cleared, so each branch that uses it
        // begins from "same row".
        int ySame = 1;
        // the high byte of the state selects its group
        switch ((byte) (actor.state >> 8)) {
            case 0:
                // While in group 0, groundLine follows posY every tick. States in other groups compare
                // posY against the value it held when the actor left group 0.
                actor.groundLine = actor.posY;
                switch (actor.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Only states 4 and 5 go through the tile-compare stop check; states 1–3
                        // and 6 take the tile-code collision path below.
                        if (((actor.state == 4 ? 1 : 0) | (actor.state == 5 ? 1 : 0)) != 0) {
                            int[] cell = screenToTile(actor.posX, actor.posY);
                            int[] other = screenToTile(actor.targetX, actor.targetY);
                            int xSame;
                            if (cell[0] == other[0]) {
                                xSame = 1;
                            } else {
                                xSame = 0;
                            }
                            if (cell[1] != other[1]) {
                                ySame = 0;
                            }
                            if (xSame != 0) {
                                actor.velX = 0;
                            }
                            if (ySame != 0) {
                                actor.velZ = 0;
                            }
                            // Both axes match, so the target tile has been reached: drop queued
                            // steps and return to state 0.
                            if ((xSame & ySame) != 0) {
                                purgeDelayedSteps();
                                updateState(actor, null, (short) 0);
                            } else if (actor.state == 4 || actor.state == 5) {
                                updateActorPhysics(actor);
                            } else {
                                resolveCollision(hero, actor);
                            }
                        } else {
                            int code = getTileCode(actor);
                            short high = (short) (code >> 16);
                            short low = (short) (code & 0xffff);
                            // A negative high half skips every edge correction, but physics still
                            // runs below.
                            if (high >= 0) {
                                // The low half of the tile code is a flat tile index. Because %
                                // binds tighter than <<, this is (index % columns) * 16. With 20
                                // columns and index 45 this gives column 5 and row 2, so baseX =
                                // 80 and baseY = 32. tileMap must have at least one row.
                                int baseX = low % this.tileMap[0].length << 4;
                                int baseY = low / this.tileMap[0].length << 4;
                                int rightX;
                                // A low half of -1 means there is no tile index. Every edge then
                                // falls back to the actor's own posX or groundLine, so the flags clear
                                // speed without moving it to a tile edge.
                                if (low == -1) {
                                    rightX = actor.posX;
                                } else {
                                    rightX = this.collisionCellWidth + baseX + 1;
                                }
                                int leftX;
                                if (low == -1) {
                                    leftX = actor.posX;
                                } else {
                                    leftX = baseX - 2;
                                }
                                int downY;
                                if (low == -1) {
                                    downY = actor.groundLine;
                                } else {
                                    downY = collisionCellHeight + baseY + 1;
                                }
                                int upY;
                                if (low == -1) {
                                    upY = actor.groundLine;
                                } else {
                                    upY = baseY - 2;
                                }
                                int mapWidth = this.tileMap[0].length * this.collisionCellWidth;
                                // The high half is a set of flag bits: 16 puts the actor just
                                // right of the tile, 32 just left, 64 to downY and 128 to upY. 1
                                // and 2 place posX from bodyWidth. The other cases are sums such as 80
                                // = 64 + 16 and 130 = 128 + 2, so each applies both moves.
                                switch (high) {
                                    case 1:
                                        actor.posX = actor.bodyWidth >> 1;
                                        actor.velX = 0;
                                        break;
                                    case 2:
                                        actor.velX = 0;
                                        actor.posX = mapWidth - 2 - (actor.bodyWidth >> 1);
                                        break;
                                    case 16:
                                        actor.velX = 0;
                                        actor.posX = rightX;
                                        break;
                                    case 32:
                                        actor.velX = 0;
                                        actor.posX = leftX;
                                        break;
                                    case 64:
                                        actor.velZ = 0;
                                        // posY is moved only when there is a real tile. With -1,
                                        // downY would be groundLine, and the actor would snap to it.
                                        if (low != -1) {
                                            actor.posY = downY;
                                        }
                                        break;
                                    case 65:
                                        actor.posX = actor.bodyWidth >> 1;
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        break;
                                    case 66:
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        actor.posX = mapWidth - 2 - (actor.bodyWidth >> 1);
                                        break;
                                    case 80:
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        actor.posX = rightX;
                                        if (low != -1) {
                                            actor.posY = downY;
                                        }
                                        break;
                                    case 96:
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        actor.posX = leftX;
                                        if (low != -1) {
                                            actor.posY = downY;
                                        }
                                        break;
                                    case 128:
                                        actor.velZ = 0;
                                        if (low != -1) {
                                            actor.posY = upY;
                                        }
                                        break;
                                    case 129:
                                        actor.posX = actor.bodyWidth >> 1;
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        break;
                                    case 130:
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        actor.posX = mapWidth - 2 - (actor.bodyWidth >> 1);
                                        break;
                                    case 144:
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        actor.posX = rightX;
                                        if (low != -1) {
                                            actor.posY = upY;
                                        }
                                        break;
                                    case 160:
                                        actor.velX = 0;
                                        actor.velZ = 0;
                                        actor.posX = leftX;
                                        if (low != -1) {
                                            actor.posY = upY;
                                        }
                                        break;
                                }
                            }
                            updateActorPhysics(actor);
                        }
                        break;
                    case 16:
                        if (actor.animFinished) {
                            if (hero.values[1] != 31 && hero.values[1] != 32) {
                                updateState(actor, null, (short) 771);
                            } else {
                                updateState(actor, null, (short) 16);
                            }
                        }
                        break;
                }
                break;
            // Group 2 holds states 512–767; 531 is 0x213 and 533 is 0x215.
            case 2:
                checkHit(actor, hero);
                switch (actor.state) {
                    case 531: {
                        int[] cell = screenToTile(actor.posX, actor.posY);
                        int[] other = screenToTile(actor.targetX, actor.targetY);
                        int xSame;
                        if (cell[0] == other[0]) {
                            xSame = 1;
                        } else {
                            xSame = 0;
                        }
                        if (cell[1] != other[1]) {
                            ySame = 0;
                        }
                        if (xSame != 0) {
                            actor.velX = 0;
                        }
                        if (ySame != 0) {
                            actor.velZ = 0;
                        }
                        // The move ends when the target tile is reached or, through the
                        // post-decrement, when animLength was 0 at this check.
                        if ((xSame & ySame) != 0 || actor.animLength-- == 0) {
                            updateState(actor, null, (short) 0);
                            actor.velZ = 0;
                            actor.velX = 0;
                        }
                        followTarget(actor, hero);
                        int code = getTileCode(actor);
                        short high = (short) (code >> 16);
                        short low = (short) (code & 0xffff);
                        int baseX;
                        int baseY;
                        if (high >= 0) {
                            baseX = low % this.tileMap[0].length << 4;
                            baseY = low / this.tileMap[0].length << 4;
                            int rightX;
                            if (low == -1) {
                                rightX = actor.posX;
                            } else {
                                rightX = this.collisionCellWidth + baseX + 1;
                            }
                            int leftX;
                            if (low == -1) {
                                leftX = actor.posX;
                            } else {
                                leftX = baseX - 2;
                            }
                            int downY;
                            if (low == -1) {
                                downY = actor.groundLine;
                            } else {
                                downY = collisionCellHeight + baseY + 1;
                            }
                            int upY;
                            if (low == -1) {
                                upY = actor.groundLine;
                            } else {
                                upY = baseY - 2;
                            }
                            byte[][] map = this.tileMap;
                            int tileW = this.collisionCellWidth;
                            switch (high) {
                                case 16:
                                    actor.velX = 0;
                                    actor.posX = rightX;
                                    break;
                                case 32:
                                    actor.velX = 0;
                                    actor.posX = leftX;
                                    break;
                                case 64:
                                    actor.velZ = 0;
                                    actor.posY = downY;
                                    break;
                                case 80:
                                    actor.velX = 0;
                                    actor.velZ = 0;
                                    actor.posX = rightX;
                                    actor.posY = downY;
                                    break;
                                case 96:
                                    actor.velX = 0;
                                    actor.velZ = 0;
                                    actor.posX = leftX;
                                    actor.posY = downY;
                                    break;
                                case 128:
                                    actor.velZ = 0;
                                    actor.posY = upY;
                                    break;
                                case 144:
                                    actor.velX = 0;
                                    actor.velZ = 0;
                                    actor.posX = rightX;
                                    actor.posY = upY;
                                    break;
                                case 160:
                                    actor.velX = 0;
                                    actor.velZ = 0;
                                    actor.posX = leftX;
                                    actor.posY = upY;
                                    break;
                            }
                        }
                        updateActorPhysics(actor);
                        if (actor.animFinished) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    }
                    case 533: {
                        followTarget(actor, hero);
                        int[] cell = screenToTile(actor.posX, actor.posY);
                        int[] other = screenToTile(actor.targetX, actor.targetY);
                        int xSame;
                        if (cell[0] == other[0]) {
                            xSame = 1;
                        } else {
                            xSame = 0;
                        }
                        if (cell[1] != other[1]) {
                            ySame = 0;
                        }
                        if (xSame != 0) {
                            actor.velX = 0;
                        }
                        if (ySame != 0) {
                            actor.velZ = 0;
                        }
                        if ((xSame & ySame) != 0) {
                            updateState(actor, null, (short) 0);
                            actor.velZ = 0;
                            actor.velX = 0;
                        }
                        updateActorPhysics(actor);
                        break;
                    }
                    case 534:
                        // Reacts only while velY is positive and posY has not gone past groundLine.
                        if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                            if (actor.values[1] == 1) {
                                setActorAnimation(actor, 14, actor.getAttributes(), true);
                                hero.setAttributes(1);
                                updateState(hero, null, (short) 7);
                                actor.velX = 0;
                                actor.velZ = 0;
                                actor.velY = 0;
                            } else if (actor.animFinished) {
                                updateState(actor, null, (short) 0);
                            }
                        }
                        updateActorPhysics(actor);
                        break;
                    default: {
                        followTarget(actor, hero);
                        if (actor.animFinished) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    }
                }
                break;
            case 3:
                switch (actor.state) {
                    case 768:
                    case 769:
                        if (actor.animFinished) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                    case 770:
                    case 771:
                    case 772:
                        applyTerrainEffect(actor);
                        if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                            if (actor.state != 770 && actor.state != 771) {
                                updateState(actor, null, (short) 1792);
                            } else {
                                updateState(actor, null, (short) 772);
                            }
                        }
                        updateActorPhysics(actor);
                        break;
                }
                break;
            case 6:
                switch (actor.state) {
                    case 1536:
                        if (actor.animFinished) {
                            updateState(hero, null, (short) 0);
                            updateState(actor, null, (short) 0);
                            actor.groundLine = actor.posY;
                            // If the actor ended up on blocked terrain, it is moved onto the
                            // hero's x position.
                            if (isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                                // Same blocked-terrain snap as above, used when the hero is in
                                // none of the linked states.
                                actor.posX = hero.posX;
                            }
                        } else if (hero.state == 531) {
                            updateState(actor, hero, (short) 1537);
                        } else if (hero.state == 532) {
                            updateState(actor, hero, (short) 1542);
                        } else if (hero.state != 1280) {
                            updateState(actor, null, (short) 0);
                            actor.groundLine = actor.posY;
                            if (isBlocked(getTerrainAt(actor.posX, actor.posY))) {
                                actor.posX = hero.posX;
                            }
                        }
                        break;
                    case 1537:
                        if (hero.values[3] > 0) {
                            // Lowering groundLine by 3 shifts the line that the 1538/1539 check
                            // compares posY against.
                            actor.groundLine -= 3;
                            updateState(actor, hero, (short) 1538);
                        }
                        break;
                    case 1538:
                    case 1539:
                        applyTerrainEffect(actor);
                        if (actor.velY > 0 && actor.posY >= actor.groundLine) {
                            if (actor.state == 1538) {
                                updateState(actor, hero, (short) 1539);
                            } else {
                                updateState(actor, hero, (short) 1792);
                            }
                        }
                        updateActorPhysics(actor);
                        break;
                    case 1541:
                        if (actor.posY >= actor.groundLine) {
                            updateState(actor, hero, (short) 0);
                        }
                        updateActorPhysics(actor);
                        break;
                    case 1542:
                        if (actor.animFinished) {
                            // From phase 3 on, this state ends in 770 instead of linking the actor
                            // and hero back into 1536/1280.
                            if (phase >= 3) {
                                updateState(actor, hero, (short) 770);
                            } else {
                                updateState(actor, hero, (short) 1536);
                                updateState(hero, actor, (short) 1280);
                            }
                        }
                        break;
                }
                break;
            case 7:
                // An actor in group 7 with hp at 0 or below goes straight to 3840, which
                // is group 15.
                if (actor.hp <= 0) {
                    updateState(actor, null, (short) 3840);
                } else {
                    switch (actor.state) {
                        case 1792:
                            if (actor.animFinished) {
                                updateState(actor, null, (short) 2048);
                            }
                            break;
                        case 1793:
                            if (actor.animFinished) {
                                updateState(actor, null, (short) 2049);
                            }
                            break;
                    }
                }
                break;
            case 8:
                if (actor.animFinished) {
                    updateState(actor, null, (short) 0);
                }
                break;
            case 10:
                if (actor.animFinished) {
                    updateState(actor, null, (short) 0);
                }
                updateActorPhysics(actor);
                break;
            case 15:
                if (actor.animFinished) {
                    // These score values go back to state 9. Any other actor is removed from the
                    // list when its group-15 state finishes.
                    if (actor.type == 11 || actor.type == 13 || actor.type == 14 || actor.type == 15 || actor.type == 16) {
                        updateState(actor, null, (short) 9);
                    } else {
                        removeEntry(findActorIndex(actor.id));
                    }
                }
                break;
            // Group 127 clears all motion fields and restarts the actor in state 0.
            case 127:
                if (actor.state != 0) {
                    actor.gravity = 0;
                    actor.velY = 0;
                    actor.velZ = 0;
                    actor.velX = 0;
                    actor.groundLine = actor.posY;
                    updateState(actor, null, (short) 0);
                }
                break;
        }
    }

    private void drawTextBox(Graphics graphics) {
        if (messageText != null) {
            graphics.setFont(font);
            ObjectList label = wrapLines(messageText, font, screenWidth, '^');
            // The box is one line taller than the wrapped text and sits on the bottom edge of the
            // screen.
            drawBox(graphics, screenHeight - lineHeight - label.size() * lineHeight, screenWidth, label.size() * lineHeight + lineHeight);
            // 65280 is 0x00FF00, pure green.
            graphics.setColor(65280);
            for (int idx = 0; idx < label.size(); idx++) {
                // Multi-line text is shifted down 5 pixels. Each line is drawn centred at centerX.
                drawCenteredText(graphics, label.get(idx).toString(), centerX, (label.size() > 1 ? 5 : 0) + (screenHeight - label.size() * lineHeight) + lineHeight * idx, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Text closes by timer only in screenState 3 or 43, once dialogTimer has passed
            // dialogDuration. In any other state it stays until messageText is cleared elsewhere.
            if (screenState != 3 && screenState != 43 || dialogTimer++ <= dialogDuration) {
                return;
            }
            messageText = null;
            dialogTimer = 0;
            dialogVisible = false;
        }
    }

    private static boolean isValidIndex(int value) {
        // Accepts 0 to 19 inclusive.
        return value >= 0 && value <= 19;
    }

    private Actor getActor(int index) {
        return (Actor) actorList.get(index);
    }

    private void initLayout() {
        anchorX = 63;
        anchorY = 281;
        knobX = anchorX;
        knobY = anchorY;
        // images[10] must already be loaded before this runs.
        stickRadius = images[10].getHeight() / 2;
    }

    private void updateIdle(Actor actor) {
        switch ((byte) (actor.state >> 8)) {
            case 0:
                actor.groundLine = actor.posY;
                actor.animLength++;
                // Group 0 counts ticks in animLength. At 350 the animation changes to values[1] +
                // 3, and at 450 the actor moves to 3840, whose group-15 branch removes it on the
                // next call.
                if (actor.animLength == 350) {
                    setActorAnimation(actor, actor.values[1] + 3, actor.getAttributes(), true);
                } else if (actor.animLength == 450) {
                    updateState(actor, null, (short) 3840);
                }
                break;
            case 1:
                switch (actor.state) {
                    case 256:
                    case 257:
                    case 258:
                        // States 256–258 move to 259 once velY is not negative and posY is back
                        // down at groundLine. 259 returns to 0 when animFinished is set.
                        if (actor.velY >= 0 && actor.posY >= actor.groundLine) {
                            updateState(actor, null, (short) 259);
                        }
                        break;
                    case 259:
                        if (actor.animFinished) {
                            updateState(actor, null, (short) 0);
                        }
                        break;
                }
                updateActorPhysics(actor);
                break;
            case 4:
                // A group-4 state lasts only while the hero is also in group 4.
                if ((byte) (hero.state >> 8) != 4) {
                    updateState(actor, null, (short) 3840);
                }
                break;
            case 15:
                removeEntry(findActorIndex(actor.id));
                break;
        }
    }

    // operators: '=' equal, '!' not equal, '<' less, '>' greater, '[' at most, ']' at least
    private static boolean evaluateCondition(String expr) {
        boolean result = true;
        int op = 0;
        while (op < 6) {
            int pos = expr.indexOf("=!<>[]".charAt(op));
            if (pos == -1) {
                op++;
                continue;
            }
            // Left of the operator is a name resolved through lookupValue; right of it is a
            // literal number.
            int left = lookupValue(expr.substring(0, pos));
            pos++;
            int right = parseIntSafe(expr.substring(pos, expr.length()));
            switch (op) {
                case 0:
                    if (left != right) {
                        result = false;
                    }
                    break;
                case 1:
                    if (left == right) {
                        result = false;
                    }
                    break;
                case 2:
                    if (left >= right) {
                        result = false;
                    }
                    break;
                case 3:
                    if (left <= right) {
                        result = false;
                    }
                    break;
                case 4:
                    if (left > right) {
                        result = false;
                    }
                    break;
                case 5:
                    if (left < right) {
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
        // An expression with none of the six operator characters is false.
        result = false;
        return result;
    }

    private int findActorIndex(int target) {
        int index;
        // Matches on target, not identity, and returns the first actor with that target. Returns
        // -1 when none has it.
        for (index = 0; index < actorList.size(); index++) {
            if (((Actor) actorList.get(index)).id == target) {
                return index;
            }
        }
        index = -1;
        return index;
    }

    private void resetCells() {
        // Only the first two entries of each row are cleared. touchSampleCount restarts at 0 so a scan
        // begins from the first cell.
        for (int i = 0; i < touchSamples.length; i++) {
            int[] cell = touchSamples[i];
            touchSamples[i][1] = 0;
            cell[0] = 0;
        }
        touchSampleCount = 0;
    }

    private void saveRecord() {
        try {
            loadStatus = "保存中";
            RecordStore store = RecordStore.openRecordStore("chenz", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // Record layout is UTF text, int score, int lives, then boolean. A reader must
            // use the same order and types. A null checkpointScript makes writeUTF throw and ends in
            // the failure status.
            dataOut.writeUTF(checkpointScript);
            dataOut.writeInt(score);
            dataOut.writeInt(hero.lives);
            dataOut.writeBoolean(altPlayerOn);
            byte[] data = byteOut.toByteArray();
            // A store with records is assumed to hold its data at id 1, the first id a new
            // RecordStore hands out. Otherwise the first record is added.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            loadStatus = "保存成功";
        } catch (Exception e) {
            loadStatus = "保存失败";
        }
    }

    /**
     * Matches case-insensitively and returns the first hit, or -1 when no variable has that name.
     */
    private static int findVariable(String str) {
        for (int i = 0; i < scriptVariables.size(); i++) {
            if (((String[]) scriptVariables.get(i))[0].toLowerCase().equals(str.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Save record 1 is read in this order: a UTF string, two ints, then a boolean. All four are
     * returned as strings. Any failure, including a missing store (it is opened without being
     * created), returns null.
     */
    private ObjectList loadGame() {
        ObjectList objectList;
        try {
            objectList = new ObjectList();
            this.loadStatus = "读取中";
            RecordStore recordStore = RecordStore.openRecordStore("chenz", false);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            objectList.add(dataInputStream.readUTF());
            objectList.add(String.valueOf(dataInputStream.readInt()));
            objectList.add(String.valueOf(dataInputStream.readInt()));
            objectList.add(String.valueOf(dataInputStream.readBoolean()));
            recordStore.closeRecordStore();
            dataInputStream.close();
            this.loadStatus = "读取完成";
        } catch (Exception e) {
            this.loadStatus = "读取失败";
            logError(e, "lod");
            objectList = null;
        }
        return objectList;
    }

    /**
     * States 1 and 3 set letterboxSpeed 6; states 2 and 4 set -6. For 1 or 3 with letterboxHeight left in
     * gameMode 4, the state is cancelled at once and the script resumes; otherwise busy stays
     * true.
     */
    private void setLetterbox(int i) {
        this.letterboxState = (byte) i;
        this.busy = true;
        if (this.letterboxState == 1 || this.letterboxState == 3) {
            this.letterboxSpeed = (byte) 6;
            if (this.letterboxHeight <= 0 || gameMode != 4) {
                return;
            }
            this.letterboxState = (byte) 0;
            this.letterboxSpeed = (byte) 0;
            purgeDelayedSteps();
            this.busy = false;
        } else if (this.letterboxState == 2 || this.letterboxState == 4) {
            this.letterboxSpeed = (byte) -6;
        }
    }

    // Evaluates a script line of the form "name = a op b" and stores the result in name.
    private static void evalAssignment(String str) {
        int index = findVariable(splitFields(str, "=").getString(0).trim());
        String[] strArr = (String[]) scriptVariables.get(index);
        // Operators are tried in the order + - * / %, not by their position in the line. The first
        // one present is used, and only one operation is done. Example: with hp = 5, "hp = hp * 2"
        // stores 10. A line with no operator stores nothing.
        int i = 0;
        while (i < 5) {
            int indexOf = str.indexOf("+-*/%".charAt(i));
            if (indexOf < 0) {
                i++;
            } else {
                String leftText = str.substring(str.indexOf(61) + 1, indexOf).trim();
                String rightText = str.substring(indexOf + 1, str.length()).trim();
                // A variable that holds 0 is read the same as an unknown name, so the text is then
                // parsed as a literal. Text that is not a number becomes 0.
                int left = lookupValue(leftText);
                if (left == 0) {
                    left = parseIntSafe(leftText);
                }
                int right = lookupValue(rightText);
                if (right == 0) {
                    right = parseIntSafe(rightText);
                }
                int result;
                switch (i) {
                    case 0:
                        result = left + right;
                        break;
                    case 1:
                        result = left - right;
                        break;
                    case 2:
                        result = left * right;
                        break;
                    case 3:
                        // A zero divisor is treated as 1, so "x = 7 / 0" stores 7 and "x = 7 % 0"
                        // stores 0.
                        result = left / (right == 0 ? 1 : right);
                        break;
                    case 4:
                        result = left % (right == 0 ? 1 : right);
                        break;
                    default:
                        result = 0;
                        break;
                }
                setVariable(strArr[0], result);
                break;
            }
        }
    }

    /**
     * Case-insensitive lookup with an optional leading '$'. An unknown name gives 0, and so does a
     * value that does not parse.
     */
    private static int lookupValue(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.charAt(0) == '$') {
            lowerCase = lowerCase.substring(1);
        }
        for (int i = 0; i < scriptVariables.size(); i++) {
            String[] strArr = (String[]) scriptVariables.get(i);
            if (strArr[0].toLowerCase().compareTo(lowerCase) == 0) {
                return parseIntSafe(strArr[1]);
            }
        }
        return 0;
    }

    public final void resetAnimation() {
        this.maxActive = 6;
        if (this.infiniteAngerItem != null) {
            this.infiniteAngerItem.reset();
        }
    }

    public final void enterScene(int state) {
        this.animFrame = (byte) 0;
        this.screenState = state;
        resetInputState();
        clearKeyState();
    }

    public final void changeScene(int scene, boolean introDone) {
        this.animFrame = (byte) 0;
        loadLevel(scene, scene, introDone);
    }

    public final void applyEffect(Actor actor, short state) {
        updateState(actor, null, state);
    }

    /**
     * -1 removes every actor except index 0 and restarts ids at 1. -2 removes all actors and the
     * combo and gg references, and restarts ids at 0. Any other value removes that one index.
     */
    private void removeEntry(int index) {
        this.currentScene = -1;
        int size;
        if (index == -1) {
            size = this.actorList.size() - 1;
            while (size > 0) {
                this.actorList.removeAt(size);
                size--;
            }
            this.nextActorId = 1;
        } else if (index == -2) {
            this.ggActor = null;
            this.comboActor = null;
            this.actorList.clear();
            this.nextActorId = 0;
        } else {
            // Checked before removal because the actor is still needed here. This keeps
            // personCount, the person count that type-5 triggers compare against, in step.
            if (isValidIndex(getActor(index).type)) {
                size = this.personCount - 1;
                this.personCount = size;
            }
            this.actorList.removeAt(index);
        }
    }

    /**
     * 1/50 moves up and 2/56 moves down (50 and 56 are the MIDP keypad codes for 2 and 8). 5, 53
     * and 6 confirm.
     */
    private void handleMenuKey(int i) {
        if (this.menu != null) {
            // With menuRowTapped set, the next call confirms the current choice whatever key was
            // pressed.
            if (menuRowTapped) {
                menuRowTapped = false;
                // The choice is written only when menuVariable names an existing variable. The
                // menu still closes and the script resumes either way.
                if (findVariable(this.menuVariable) >= 0) {
                    setVariable(this.menuVariable, this.scriptMenuIndex);
                }
                this.menu = null;
                purgeDelayedSteps();
            } else if (i == 1 || i == 50) {
                this.scriptMenuIndex = wrap(this.scriptMenuIndex, this.menu.size() - 1, -1);
            } else if (i == 2 || i == 56) {
                this.scriptMenuIndex = wrap(this.scriptMenuIndex, this.menu.size() - 1, 1);
            } else if (i == 5 || i == 53 || i == 6) {
                if (findVariable(this.menuVariable) >= 0) {
                    setVariable(this.menuVariable, this.scriptMenuIndex);
                }
                this.menu = null;
                purgeDelayedSteps();
            }
        }
    }

    /**
     * Opens without creating, so a device with no store, or any error, reports false.
     */
    private static boolean hasSave() {
        boolean z = false;
        try {
            return RecordStore.openRecordStore("chenz", false).getNumRecords() > 0;
        } catch (Exception e) {
            return z;
        }
    }

    /**
     * Returns 0 on any failure, so "0" and unparsable text cannot be told apart.
     */
    private static int parseIntSafe(String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return i;
    }

    private void updatePause() {
        // Non-short-circuit "&": the tick counter advances on every call.
        if (this.pauseFlag != 0 & this.tapTicks++ >= 4) {
            resetState();
        }
    }

    /**
     * -1 or -2 clears every trigger and the count. Any other value removes only the last trigger
     * whose field 4 equals it.
     */
    private void removeTrigger(int i) {
        if (!(i == -1 || i == -2)) {
            for (int size = this.triggerList.size() - 1; size >= 0; size--) {
                if (parseIntSafe(((String[]) this.triggerList.get(size))[4]) == i) {
                    this.triggerList.removeAt(size);
                    break;
                }
            }
            return;
        }
        this.triggerList.clear();
        this.triggerCount = 0;
    }

    /**
     * Layout: a big-endian short count followed by that many 16-bit chars. Returns null on
     * failure.
     */
    private static StringBuffer readBinText(String name) {
        StringBuffer text = new StringBuffer();
        try {
            System.out.println("binFileName" + name);
            DataInputStream in = openResource(name);
            short length = in.readShort();
            for (int i = 0; i < length; i++) {
                text.append((char) in.readShort());
            }
            in.close();
            return text;
        } catch (Exception e) {
            logError(e, "");
            text = null;
        }
        return text;
    }

    private void resetState() {
        this.pauseFlag = 0;
        this.tapTicks = (byte) 0;
        actionTimer = 0;
    }

    private void loadMusic(int track) {
        this.music = null;
        try {
            // MIME type is picked by extension: wav and mp3 are recognised, and everything else is
            // treated as MIDI.
            DataInputStream in = openResource("/" + musicFiles[track]);
            String mimeType = "audio/midi";
            if (musicFiles[track].toLowerCase().endsWith("wav")) {
                mimeType = "audio/x-wav";
            } else if (musicFiles[track].toLowerCase().endsWith("mp3")) {
                mimeType = "audio/mpeg";
            }
            this.music = Manager.createPlayer(in, mimeType);
            this.music.realize();
        } catch (Exception e) {
        }
        // Kept in its own try so a player that failed to load does not stop the caller. -1 loops
        // the track forever.
        try {
            this.music.setLoopCount(-1);
        } catch (Exception e2) {
        }
    }

    // Moves the camera towards the focus point, speeding up while it is far away.
    private void updateCamera() {
        if (this.focusActor != null) {
            focusX = this.focusActor.posX;
            this.focusY = this.focusActor.posY;
            if (this.followSpeedY == 0) {
                this.followSpeedY = 2;
            }
            if (this.followSpeedX == 0) {
                this.followSpeedX = 4;
            }
        }
        boolean doneX;
        // The target is the camera position that puts the focus at halfScreenWidth. Each frame
        // moves followSpeedX + panBoostX. panBoostX grows by 2 while the camera is more than 20
        // px off, so long pans speed up. Example: with speed 4 and a target 100 px away, steps go
        // 4, 6, 8…
        if (viewX < focusX - (halfScreenWidth + this.followSpeedX + this.panBoostX)) {
            viewX += this.followSpeedX + this.panBoostX;
            if (Math.abs(viewX - (focusX - (halfScreenWidth + this.followSpeedX + this.panBoostX))) > 20) {
                this.panBoostX += 2;
            }
            doneX = false;
        } else if (viewX <= focusX - halfScreenWidth) {
            this.panBoostX = 0;
            doneX = true;
        } else {
            viewX -= this.followSpeedX + this.panBoostX;
            if (Math.abs(viewX - (focusX - halfScreenWidth)) > 20) {
                this.panBoostX += 2;
            }
            doneX = false;
        }
        boolean doneY;
        if (viewY < this.focusY - (groundY + this.followSpeedY + this.panBoostY)) {
            viewY += this.followSpeedY + this.panBoostY;
            if (Math.abs(viewY - (this.focusY - (groundY + this.followSpeedY + this.panBoostY))) > 20) {
                this.panBoostY += 2;
            }
            doneY = false;
        } else if (viewY <= this.focusY - groundY) {
            this.panBoostY = 0;
            doneY = true;
        } else {
            viewY -= this.followSpeedY + this.panBoostY;
            if (Math.abs(viewY - (this.focusY - groundY)) > 20) {
                this.panBoostY += 2;
            }
            doneY = false;
        }
        int maxX = mapPixelWidth - screenWidth;
        int maxY = mapPixelHeight - screenHeight;
        int minX;
        if (this.boundedCamera) {
            // Tiles are 16 px, so tile bounds 2..22 allow viewX from 32 to 352 - screenWidth.
            minX = this.boundLeftTile << 4;
            maxX = (this.boundRightTile << 4) - screenWidth;
        } else {
            minX = 0;
        }
        if (viewX <= minX) {
            viewX = minX;
            this.panBoostX = 0;
            doneX = true;
        }
        // The max clamp runs after the min clamp, so on a map narrower than the screen the camera
        // ends at maxX, which can be negative.
        if (viewX >= maxX) {
            viewX = maxX;
            this.panBoostX = 0;
            doneX = true;
        }
        if (viewY <= 0) {
            viewY = 0;
            this.panBoostY = 0;
            doneY = true;
        }
        if (viewY >= maxY) {
            viewY = maxY;
            this.panBoostY = 0;
            doneY = true;
        }
        // The waiting script resumes only once both axes have settled.
        if (doneX && doneY && this.autoFollow) {
            purgeDelayedSteps();
            this.autoFollow = false;
        }
    }

    private void playMusic(int i) {
        // musicMode 0 plays nothing. Mode 1 reloads only when there is no player or the track
        // changes. Other nonzero modes restart the current player.
        if (this.musicMode != 0) {
            if (this.musicMode == 1) {
                if (this.music == null) {
                    stopMusic();
                    loadMusic(i);
                } else if (this.currentTrack != i) {
                    stopMusic();
                    loadMusic(i);
                }
            }
            // A track that failed to load leaves no player, and then nothing is played.
            if (this.music == null) {
                return;
            }
            System.out.println("1");
            this.volumeControl = (VolumeControl) this.music.getControl("VolumeControl");
            System.out.println("2");
            System.out.println("3");
            if (BriviroActivity.soundEnabled) {
                try {
                    this.music.start();
                } catch (Exception e) {
                    System.out.println("Music start Error!");
                }
            }
            System.out.println("4");
            this.currentTrack = i;
        }
    }

    private static byte[] readResourceBytes(String name) {
        try {
            DataInputStream in = openResource(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                // Copies the stream one byte at a time. Returns null if anything fails.
                int b = in.read();
                if (b == -1) {
                    break;
                }
                out.write(b);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            logError(e, "");
            logError(e, "no" + name);
            return null;
        }
    }

    /**
     * Errors while opening are swallowed, so a missing resource shows up as a read failure in the
     * caller's try block.
     */
    private static DataInputStream openResource(String name) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(DeviceManager.device.getResourceAsStream(name));
        } catch (Exception e) {
        }
        return in;
    }

    private void resetInputState() {
        this.shakeCycles = (byte) 0;
        this.shakeStep = (byte) 0;
        this.shakeDone = false;
        this.shakeMode = (byte) -1;
    }

    private void handleNameEntryKey(int i) {
        switch (i) {
            case 1:
            case 50:
                // Letters wrap A↔Z. The cursor column clamps at both ends.
                if (this.keyLetters[this.cursorCol] == 'A') {
                    this.keyLetters[this.cursorCol] = 'Z';
                    return;
                } else {
                    char[] letters = this.keyLetters;
                    int col = this.cursorCol;
                    letters[col] = (char) (letters[col] - 1);
                    return;
                }
            case 2:
            case 56:
                if (this.keyLetters[this.cursorCol] == 'Z') {
                    this.keyLetters[this.cursorCol] = 'A';
                    return;
                } else {
                    char[] letters = this.keyLetters;
                    int col = this.cursorCol;
                    letters[col] = (char) (letters[col] + 1);
                    return;
                }
            case 3:
            case 52:
                if (this.cursorCol > 0) {
                    this.cursorCol--;
                    return;
                }
                return;
            case 4:
            case 54:
                if (this.cursorCol < this.keyLetters.length - 1) {
                    this.cursorCol++;
                    return;
                }
                return;
            // Right soft key: saves the entered name and score into the reserved row. Either way
            // the score is cleared and scene 2 opens.
            case 7:
                if (this.nameEntering) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int j = 0; j < this.keyLetters.length; j++) {
                        stringBuffer.append(this.keyLetters[j]);
                    }
                    this.rowNames[this.cursorRow] = new String(stringBuffer);
                    this.scores[this.cursorRow] = this.score;
                    this.score = 0;
                    saveTopScores();
                    this.nameEntering = false;
                } else {
                    this.nameEntering = false;
                    this.score = 0;
                }
                enterScene(2);
                return;
            default:
                return;
        }
    }

    private static void resetGame() {
        gameMode = 5;
        scriptCommands.clear();
        scriptSections.clear();
        parseIndex = 0;
    }

    private void showDialog(int i) {
        String str = null;
        switch (i) {
            case 0:
                str = "怒气不足";
                break;
            case 1:
                str = "生命值不足";
                break;
        }
        this.dialogText = str;
        this.dialogTimer = 0;
        this.dialogVisible = true;
        this.dialogDuration = 40;
        // Duration is 40 ticks. Values other than 0 and 1 show null text.
        if (this.dialogDuration == 0) {
            this.dialogDuration = 40;
        }
    }

    private void loadResource(String str) {
        for (int i = 0; i < imageNames.length; i++) {
            if (imageNames[i].compareTo(str) == 0) {
                preload(i);
                return;
            }
        }
    }

    private void saveHeroPosition() {
        setVariable("px", this.hero.posX);
        setVariable("pz", this.hero.groundLine);
    }

    private void unloadResource(String str) {
        for (int i = 0; i < imageNames.length; i++) {
            // The stored name is lowercased but the argument is not, so callers must pass it in
            // lowercase. loadResource, by contrast, matches exactly.
            if (imageNames[i].toLowerCase().compareTo(str) == 0) {
                this.imageTable[i] = null;
                System.gc();
                return;
            }
        }
    }

    private static boolean isFireKey(int key) {
        return isEqual(key, 5) || isEqual(key, 53);
    }

    private void updateCountdown() {
        // Post-decrement: a countdown of N resumes the script on call N+1.
        if (this.scriptWaiting && this.countdown-- <= 0) {
            purgeDelayedSteps();
            this.scriptWaiting = false;
        }
    }

    private static boolean isMenuKey(int key) {
        return isEqual(key, 7);
    }

    /**
     * Skips a 2-byte header, then reads big-endian 16-bit chars. The loop ends when readChar
     * throws at end of stream, which the catch absorbs. A missing resource yields an empty array.
     */
    private static String[] readLines(String name) {
        StringBuffer line = new StringBuffer();
        ObjectList lines = new ObjectList();
        DataInputStream in = openResource(name);
        try {
            in.skip(2L);
            while (true) {
                char c = in.readChar();
                if (c == -1) {
                    break;
                } else if (c == '\n') {
                    // drop the '\r' that precedes each line break
                    line.deleteCharAt(line.length() - 1);
                    lines.add(line.toString());
                    line.delete(0, line.length());
                } else {
                    line.append(c);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        // Keeps a final line that has no trailing line break.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyTo(result);
        return result;
    }

    // Checks the script triggers: 0 fires at once, 1 an actor's column, 2 the camera's tile,
    // 4 an actor's state, 5 the number of persons in the scene.
    private boolean checkTriggers() {
        // Returns true when a trigger leading to "break scan" fires. Otherwise it returns whether
        // any type-0 trigger fired. Trigger records are [0] name, [1] type, [3] '|'-separated
        // params.
        boolean result = true;
        int tile = getTileIndex(this.hero.posX, this.hero.posY);
        if (gameMode == 5) {
            int i = 0;
            boolean triggered = false;
            scan:
            while (true) {
                if (i >= this.triggerList.size()) {
                    result = triggered;
                    break;
                }
                String[] trigger = (String[]) this.triggerList.get(i);
                String name = trigger[0];
                int type = Integer.parseInt(trigger[1]);
                ObjectList params = splitFields(trigger[3], "|");
                switch (type) {
                    // Type 0 does not stop the scan, so every type-0 trigger loads and resumes its
                    // script in turn.
                    case 0:
                        this.activeScene = name;
                        parseIndex = 0;
                        setState(4);
                        loadScript(this.activeScene);
                        purgeDelayedSteps();
                        triggered = true;
                        break;
                    case 1: {
                        Actor actor = getActor(findUnitIndex(params.getString(0)));
                        // An actor that is not (or no longer) in the scene never fires it.
                        if (actor == null) {
                            break;
                        }
                        int[] tileCoords = screenToTile(actor.posX, actor.posY);
                        int column = params.getInt(1);
                        params.getInt(2);
                        if (tileCoords[0] == column) {
                            this.activeScene = name;
                            parseIndex = 0;
                            loadScript(this.activeScene);
                            clearKeyState();
                            break scan;
                        }
                        break;
                    }
                    case 2: {
                        int[] tileCoords = screenToTile(viewX, viewY);
                        int column = params.getInt(0);
                        int row = params.getInt(1);
                        boolean reached;
                        // Row -1 tests the column only. Otherwise the column must be -1 and the
                        // row must match.
                        if (row == -1) {
                            reached = tileCoords[0] == column;
                        } else {
                            reached = column == -1 && tileCoords[1] == row;
                        }
                        if (reached) {
                            this.activeScene = name;
                            parseIndex = 0;
                            loadScript(this.activeScene);
                            clearKeyState();
                            break scan;
                        }
                        break;
                    }
                    case 4: {
                        Actor actor = getActor(findUnitIndex(params.getString(0)));
                        boolean matched;
                        if (actor != null) {
                            short value = (short) params.getInt(1);
                            // A high byte of 15 means "actor is dead" (hp <= 0) rather than an
                            // exact state value.
                            if ((byte) (value >> 8) == 15) {
                                matched = actor.hp <= 0;
                            } else {
                                matched = value == actor.state;
                            }
                        } else {
                            matched = false;
                        }
                        // Names are compared by reference. This stops the trigger that set
                        // activeScene from reloading it every frame.
                        if (matched && this.activeScene != name) {
                            this.activeScene = name;
                            parseIndex = 0;
                            loadScript(this.activeScene);
                            clearKeyState();
                            break scan;
                        }
                        break;
                    }
                    case 5:
                        if (this.personCount == params.getInt(0) && this.activeScene != name) {
                            this.activeScene = name;
                            parseIndex = 0;
                            loadScript(this.activeScene);
                            clearKeyState();
                            break scan;
                        }
                        break;
                    default:
                        break;
                }
                i++;
            }
        } else {
            result = false;
        }
        this.lastAction = tile;
        return result;
    }

    private static boolean isFunctionKey(int key) {
        return isEqual(key, 6);
    }

    /**
     * Levels 0..5 give music tracks 3..8 (level + 3). Any other level gives 0.
     */
    private int getLevelTrack() {
        int track = 0;
        switch (this.levelIndex) {
            case 0:
                track = 3;
                break;
            case 1:
                track = 4;
                break;
            case 2:
                track = 5;
                break;
            case 3:
                track = 6;
                break;
            case 4:
                track = 7;
                break;
            case 5:
                track = 8;
                break;
            default:
                break;
        }
        return track;
    }

    private static boolean isUpKey(int key) {
        return isEqual(key, 1) || isEqual(key, 50);
    }

    private void stopMusic() {
        try {
            this.music.close();
            System.out.println("ok");
        } catch (Exception e) {
            System.out.println("Music close error!");
        }
    }

    private static boolean isDownKey(int key) {
        return isEqual(key, 2) || isEqual(key, 56);
    }

    private void finishGame() {
        this.cursorRow = -1;
        try {
            // The store is created if absent, but record 1 may not exist. In that case the arrays
            // keep their previous contents. Layout: all scores as ints, then all names as UTF.
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("chenzTop", true).getRecord(1)));
            for (int i = 0; i < this.scores.length; i++) {
                this.scores[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < this.rowNames.length; i++) {
                this.rowNames[i] = dataInputStream.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picks the first row the new score beats.
        for (int i = 0; i < this.scores.length; i++) {
            if (this.score > this.scores[i]) {
                this.nameEntering = true;
                this.cursorRow = i;
                break;
            }
        }
        if (this.nameEntering) {
            this.cursorCol = 0;
            // Shifts the lower rows down and drops the last. Example: [90,70,50] with score 80
            // gives [90,80,70]. The reserved row keeps the old last name until entry finishes.
            for (int i = this.scores.length - 1; i > this.cursorRow; i--) {
                int swap = this.scores[i];
                this.scores[i] = this.scores[i - 1];
                this.scores[i - 1] = swap;
                String name = this.rowNames[i];
                this.rowNames[i] = this.rowNames[i - 1];
                this.rowNames[i - 1] = name;
            }
            this.scores[this.cursorRow] = this.score;
        }
        initLayout();
        enterScene(6);
    }

    private static boolean isLeftKey(int key) {
        return isEqual(key, 3) || isEqual(key, 52);
    }

    // Removes all queued state-4 entries; switches to script mode when none remain
    public final void purgeDelayedSteps() {
        // Walks backwards so that removeAt never shifts an entry that has not been checked yet. A
        // forward loop would skip the element after each removal.
        for (int i = effectQueue.size() - 1; i >= 0; i--) {
            if (((Integer) effectQueue.get(i)).intValue() == 4) {
                effectQueue.removeAt(i);
            }
        }
        // If entries other than 4 remain, gameMode keeps its current value.
        if (effectQueue.isEmpty()) {
            gameMode = 3;
        }
    }

    public final void loadScene(int i) {
        int i2 = 1;
        switch (i) {
            case 2: // 进入选择页面
                currentActor = null;
                sceneReady = true;
                hero = null;
                resetScreen();
                removeEntry(-2);
                playMusic(1);
                personCount = 0;
                maxActive = 6;
                resetGame();
                preload(34);
                preload(37);
                // Images are loaded on the first visit only and reused when this scene is entered
                // again.
                if (backgroundImage2 == null && shouImages == null) {
                    backgroundImage2 = loadImage("xz.png");
                    shouImages = new Image[3];
                    for (int i3 = 0; i3 < 3; i3++) {
                        shouImages[i3] = loadImage("shou" + i3 + ".png");
                    }
                }
                cursor = 0;
                break;
            case 3:
                altPlayer = false;
                resetScreen();
                removeEntry(-2);
                maxActive = 6;
                sceneReady = true;
                score = 0;
                loadScript(altPlayerOn ? loadScriptFile("/dock.s") : loadScriptFile("/cstreetW.s"));
                setState(3);
                // Runs the whole script within this call. Commands executed here must leave
                // gameMode at 3 or 5, because only mode 3 advances and only mode 5 ends the loop.
                while (gameMode != 5) {
                    runScriptStep();
                }
                break;
            case 4: { // 记录读取
                resetGame();
                resetScreen();
                // Save slots used here: 0 is the script path, 1 is the score, 2 is the hero's
                // lastFrame, and 3 is the altPlayerOn flag.
                ObjectList list = loadGame();
                checkpointScript = list.getString(0);
                score = list.getInt(1);
                altPlayerOn = list.getBoolean(3);
                loadScript(loadScriptFile(checkpointScript));
                setState(3);
                while (gameMode != 5) {
                    runScriptStep();
                }
                // Runs after the script, because the script is what leaves hero assigned; the
                // saved frame then overrides the one the script set.
                hero.lastFrame = list.getInt(2);
                checkpointScript = null;
                break;
            }
            case 6:
                initLayout();
                resetScreen();
                preload(49);
                resetState();
                break;
            case 7: {
                // Wraps 10 pixels narrower than the screen. For example, a 240-pixel screen wraps
                // at 230.
                ObjectList list = wrapLines(helpText, font, screenWidth - 10, '\n');
                lines = new String[list.size()];
                list.copyTo(lines);
                scrollOffset = 0;
                break;
            }
            case 8: {
                ObjectList list = wrapLines(aboutText, font, screenWidth - 10, '\n');
                linesAlt = new String[list.size()];
                list.copyTo(linesAlt);
                scrollOffset = 0;
                break;
            }
            case 10:
                cursor = 0;
                break;
            case 11:
                resetScreen();
                createActor(42, 0, 0, 0, 1, "C");
                createActor(43, 0, 0, 0, 1, "C");
                createActor(44, 0, 0, 0, 1, "C");
                createActor(45, 0, 0, 0, 1, "C");
                createActor(46, 0, 0, 0, 1, "C");
                currentActor = getActor(0);
                break;
            case 13: // 开场白
                scrollOffset = 0;
                // Here 'n' is the line-break marker, not '\n'. Any plain letter n in this text
                // would also break the line.
                creditLines = TextWrapper.wrapText("20\u4e16\u7eaa\u521d\u7684\u4e2d\u56fd\uff0c\u6b63\u662f\u65f6\u4ee3\u4e0e\u5236\u5ea6\u5927\u53d8\u9769\u7684\u65f6\u671f\uff0c\u4e5f\u662f\u5404\u56fd\u52bf\u529b\u8f83\u529b\u7684\u821e\u53f0\uff0c\u4f5c\u4e3a\u4e3b\u4eba\u7684\u4e2d\u56fd\u4eba\uff0c\u5374\u88ab\u51a0\u4ee5\u201c\u4e1c\u4e9a\u75c5\u592b\u201d\u7684\u79f0\u53f7\uff0c\u9971\u53d7\u6b3a\u538b\u6beb\u65e0\u5c0a\u4e25\u53ef\u8a00\u3002\u7cbe\u6b66\u95e8\u5f1f\u5b50\u9648\u771f\u4f9d\u9760\u81ea\u5e08\u5085\u4f20\u627f\u4e0b\u6765\u7684\u81ea\u5f3a\u4e0d\u606f\u7684\u6c11\u65cf\u6c14\u8282\u548c\u7cbe\u6e5b\u9ad8\u6df1\u7684\u6b66\u827a\uff0c\u6bc5\u7136\u9762\u5bf9\u5404\u56fd\u5217\u5f3a\u3002\u540e\u9648\u771f\u56e0\u62a5\u5e08\u4ec7\u3001\u96ea\u56fd\u803b\uff0c\u8d64\u624b\u7a7a\u62f3\u6253\u6b7b\u65e5\u672c\u519b\u5b98\u85e4\u7530\u521a\uff0c\u4e0d\u5f97\u4e0d\u6d41\u4ea1\u6d77\u5916\uff0c\u4e09\u5e74\u540e\uff0c\u6709\u4eba\u5728\u6cd5\u56fd\u89c1\u5230\u4e86\u9648\u771f\u548c\u7cbe\u6b66\u638c\u95e8\u4e4b\u5973\u970d\u4e1c\u5a77\u3002", screenWidth - 10, font, 'n');
                break;
            case 17: { // 游戏教学
                resetScreen();
                sceneImages = null;
                dialogStage = -1;
                String[] ss = {"teach_bg.png", "teach_push0.png", "teach_push1.png", "teach_left.png", "teach_up.png", "teach_ok.png", "teach_bbutup.png", "teach_bbutdown.png", "teach_sbutup.png", "teach_sbutdown.png", "teach_a.png", "teach_b.png", "teach_c.png", "teach_d.png", "ys00.png", "ys02.png", "ys01.png", "ajA.png", "ajA0.png", "ajB.png", "ajB0.png", "ajC.png", "ajC0.png", "ajD.png", "ajD0.png"};
                sceneImages = new Image[ss.length];
                while (i2 < sceneImages.length) {
                    sceneImages[i2] = loadImage(ss[i2]);
                    i2++;
                }
                preload(92);
                loadScript(loadScriptFile("/teach.s"));
                setState(3);
                while (gameMode != 5) {
                    runScriptStep();
                }
                break;
            }
            case 18:
                resetScreen();
                resetAnimation();
                break;
            case 19: // 结局，保存记录
                resetScreen();
                removeEntry(-2);
                scrollY = 0;
                preload(120);
                // Set before writing so that the stored record reflects the run that just
                // finished.
                hasRun = true;
                try {
                    // Deleting first means the store is recreated empty. A missing store throws,
                    // and that is caught and only logged.
                    RecordStore.deleteRecordStore("ChenZenSave1");
                } catch (Exception e) {
                    System.out.println("delete RMS ChenZenSave failure");
                }
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The record is two bytes: hasRun first, then runFlagSaved. Readers must use
                    // the same order.
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeBoolean(hasRun);
                    dataOutputStream.writeBoolean(runFlagSaved);
                    System.out.println("isHasRun Write= " + runFlagSaved);
                    recordStore = RecordStore.openRecordStore("ChenZenSave1", true);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    // After the delete this count is normally 0, so addRecord assigns recordId.
                    // setRecord only runs when the delete failed, and then reuses the recordId
                    // held from earlier.
                    if (recordStore.getNumRecords() == 0) {
                        recordId = recordStore.addRecord(data, 0, data.length);
                    } else {
                        recordStore.setRecord(recordId, data, 0, data.length);
                    }
                    recordStore.closeRecordStore();
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (Exception e2) {
                    }
                    System.out.println("DataSave() exception");
                }
                lines = TextWrapper.wrapText("\u9648\u771f\u548c\u970d\u4e1c\u5a77\u867d\u7136\u5c06\u76ae\u57c3\u5c14\u4e00\u4f19\u4e00\u7f51\u6253\u5c3d\uff0c\u5e76\u5c06\u76ae\u57c3\u5c14\u7684\u7f6a\u884c\u63ed\u53d1\uff0c\u4e0d\u8fc7\u7531\u4e8e\u76ae\u57c3\u5c14\u7684\u751f\u610f\u7275\u626f\u7684\u8303\u56f4\u548c\u4eba\u7269\u4f17\u591a\uff0c\u4ed6\u7684\u8986\u706d\u5f71\u54cd\u4e86\u5f88\u591a\u4eba\u7684\u5229\u76ca\uff0c\u6240\u4ee5\u8b66\u5bdf\u548c\u9ed1\u9053\u90fd\u5f00\u59cb\u8ffd\u6740\u4e8c\u4eba\u3002\u5728\u7d27\u6025\u65f6\u523b\uff0c\u9648\u771f\u548c\u970d\u4e1c\u5a77\u5728\u85e4\u7530\u6b66\u548c\u5f53\u5730\u534e\u4eba\u7684\u5e2e\u52a9\u4e0b\uff0c\u4ece\u4e00\u6761\u79d8\u5bc6\u7684\u6797\u95f4\u5c0f\u9053\u9003\u5f80\u6d77\u8fb9\uff0c\u91cd\u65b0\u8fc7\u4e0a\u4e86\u6d41\u4ea1\u7684\u751f\u6d3b\u3002n\u4f46\u5728\u9648\u771f\u548c\u970d\u4e1c\u5a77\u7684\u632f\u594b\u4e0b\uff0c\u8eab\u5904\u6cd5\u56fd\u7684\u534e\u4eba\u7ee7\u627f\u4e86\u4ed6\u4eec\u7684\u7cbe\u6b66\u4e4b\u9b42\uff0c\u4e0d\u65ad\u5f3a\u5927\u81ea\u5df1\uff0c\u5e76\u56e2\u7ed3\u5728\u4e00\u8d77\u3002\u4f7f\u4e2d\u56fd\u4eba\u5728\u5168\u4e16\u754c\u4eba\u7684\u773c\u4e2d\u6446\u8131\u4e86\u4e1c\u4e9a\u75c5\u592b\u7684\u5e3d\u5b50\u3002", screenWidth - 10, font, 'n');
                break;
            case 20:
                resetAnimation();
                break;
            case 22: // 角色选择
                resetScreen();
                removeEntry(-2);
                currentActor = null;
                cursor = 0;
                // This text wraps 5 pixels narrower than the screen, unlike the 10-pixel margin
                // used elsewhere.
                linesAlt = TextWrapper.wrapText("\u9648\u771f\uff1a\u7cbe\u6b66\u95e8\u638c\u95e8\u4eba\u6700\u5f97\u610f\u7684\u5f1f\u5b50\u3002\u56e0\u8d64\u624b\u7a7a\u62f3\u6253\u6b7b\u65e5\u672c\u7a7a\u624b\u9053\u9ad8\u624b\u85e4\u7530\u521a\uff0c\u88ab\u65e5\u519b\u901a\u7f09\u8f97\u8f6c\u6d41\u4ea1\u81f3\u6cd5\u56fd\u3002\u7edd\u6280\uff1a\u6a2a\u626b\u5343\u519b\uff0c\u4ea2\u9f99\u6709\u6094\u3002", screenWidth - 5, font, 'n');
                lines = TextWrapper.wrapText("\u970d\u4e1c\u5a77\uff1a\u9648\u771f\u7684\u5e08\u5085\u552f\u4e00\u7684\u5973\u513f\u3002\u5e7c\u5e74\u65f6\u65e0\u610f\u4e2d\u5077\u5b66\u4e86\u7236\u4eb2\u7684\u7edd\u4e16\u6b66\u529f\u2014\u2014\u8ff7\u8e2a\u62f3\u3002\u540e\u6d41\u4ea1\u81f3\u6cd5\u56fd\u4ee5\u9648\u771f\u592a\u592a\u7684\u540d\u4e49\u9690\u5c45\u3002\u7edd\u6280\uff1a\u67d4\u4e91\u65a9\uff0c\u706b\u51e4\u71ce\u539f\u3002", screenWidth - 5, font, 'n');
                // imageNames is static, so these replacements stay in effect for every later scene
                // until overwritten.
                imageNames[32] = "phead_m.png";
                imageNames[19] = "hp_head_m.png";
                playMusic(2);
                preload(42);
                createActor(49, 0, 0, 0, 1, "SEL");
                currentActor = getActor(0);
                break;
            case 25:
                creditLines = TextWrapper.wrapText(logText, screenWidth - 10, font, '\n');
                break;
        }
    }

    public final void runScriptStep() {
        // Steps run only in mode 3. Any other mode, including 4 while a delayed step is queued,
        // makes this call do nothing.
        if (gameMode == 3) {
            if (parseIndex < scriptCommands.size()) {
                runCommand((ObjectList) scriptCommands.get(parseIndex));
                parseIndex++;
            } else {
                // Mode 5 marks the end of the script. The callers' synchronous loops wait for
                // exactly this value.
                gameMode = 5;
                if (!scriptCommands.isEmpty()) {
                    // Clearing the finished script means later calls keep landing here and leave
                    // gameMode at 5.
                    scriptCommands.clear();
                }
            }
        }
    }

    public final void setState(int mode) {
        // Only mode 4 is queued. purgeDelayedSteps later drains these entries and returns to mode
        // 3.
        if (mode == 4) {
            effectQueue.add(new Integer(mode));
        }
        gameMode = mode;
    }

    // Replaces the current script with the one found under the given path
    public final void loadScript(String path) {
        try {
            ObjectList src = getScriptSection(path);
            if (src != null) {
                // Every load restarts at the first command of the new script.
                if (parseIndex > 0) parseIndex = 0;
                scriptCommands.clear();
                effectQueue.clear();
                scriptCommands = src.copy();
                // The queue was just cleared, so this always finds it empty and sets gameMode to
                // 3, which arms runScriptStep.
                purgeDelayedSteps();
                String tag = "call[" + path;
            }
        } catch (Exception ex) {
            // On failure the script is emptied, but gameMode is left as it was.
            scriptCommands.clear();
            parseIndex = 0;
        }
    }

    @Override
    protected final void hideNotify() {
        // Recorded before the early return, so it is set even while debugging or exiting.
        hidden = true;
        // While exiting, the exit screen itself can hide this canvas. Returning here avoids
        // sending a key press or dropping music in that case.
        if (debugMode2 || exiting) {
            return;
        }
        if (BriviroActivity.soundEnabled) {
            stopMusic();
        }
        if (screenState == 3) {
            // While screenState is 3, hiding the canvas acts as if key -6 had been pressed.
            onKeyPressed(-6);
        }
        if (screenState == 12) {
            // In screenState 12 only the reference is dropped; the player is not stopped here.
            music = null;
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            // RIGHT SOFT KEY
            exiting = true;
            if (music != null) {
                try {
                    music.stop();
                } catch (MediaException ex) {
                }
            }
            BriviroActivity.instance.showExit();
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case 53:
                pressedKey = 0;
                break;
        }
        // Keeps the last heldKey value in releasedKey before it is reset to 0 for the next press.
        releasedKey = heldKey;
        heldKey = 0;
        if (actionTimer != 0) {
            resetState();
        }
        switch (screenState) {
            case 3:
                // Only hero kinds 1 and 2 are sent back to state 0 when a key is released.
                if (hero != null && (hero.state == 1 || hero.state == 2)) {
                    updateState(hero, null, (short) 0);
                    break;
                }
                break;
        }
    }

    /**
     * Draws and updates one frame. The key in pressedKey is cleared at the end of most frames, as
     * noted below.
     */
    @Override
    public final void paint(Graphics graphics) {
        graphics.setFont(GameCanvas.font);

        // Both counters stand still while a cutscene dialog is open. animFrame is a byte: past 127
        // it wraps to -128, and "animFrame % 4" then gives -3..0. Example: -5 % 4 = -1 moves the
        // cursor arrow one pixel right.
        if (!sceneLoading) {
            this.animFrame++;
            this.updatePause();
        }

        this.drawUnits(graphics);

        // break frame 保留按键；break screen 跳出后按键清零
        frame: {
            screen: switch (this.screenState) {
                case 0: {

                    // Music is created only once and only when not hidden. With sound off, it is
                    // started and then stopped at level 60 so the player exists for a later
                    // toggle; a failure is ignored.
                    if (music == null) {
                        if (!hidden) {
                            loadMusic(currentTrack);
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    music.stop();
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                    if (platformMode == 1) {
                        // Integer halves of frameLimit. With 60, the first 30 frames show the
                        // logo; in the last 30 nothing is drawn here when platformMode is 1.
                        if (timer < frameLimit / 2) {
                            if (side == 0) {
                                clearScreen(graphics, 10079232);
                            } else {
                                clearScreen(graphics, 16777215);
                            }
                            // With the TOP anchor, (screenHeight − image height) / 2 centres the
                            // image vertically.
                            graphics.drawImage(this.netLogo, centerX, (screenHeight - this.netLogo.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else if (platformMode == 2) {
                        if (timer < frameLimit / 2) {
                            if (side == 2) {
                                clearScreen(graphics, 16748544);
                            } else {
                                clearScreen(graphics, 16777215);
                            }
                            graphics.drawImage(this.spLogo, centerX, (screenHeight - this.spLogo.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            clearScreen(graphics, -1);
                            graphics.drawImage(this.netLogo, centerX, (screenHeight - this.netLogo.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else if (platformMode == 3) {
                        // Three equal slots. With frameLimit 60 each image stays 20 frames; 60 / 3
                        // * 2 = 40 starts the last one.
                        if (timer < frameLimit / 3) {
                            clearScreen(graphics, 16777215);
                            graphics.drawImage(this.netLogo, centerX, (screenHeight - this.netLogo.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        } else if (timer < (frameLimit / 3) * 2) {
                            clearScreen(graphics, 16777215);
                            graphics.drawImage(this.spLogo, centerX, (screenHeight - this.spLogo.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            clearScreen(graphics, 0);
                            graphics.drawImage(this.cpLogo, centerX, (screenHeight - this.cpLogo.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    this.timer++;
                    // After frameLimit frames the sequence ends and moves to state 12. The three
                    // logo images are dropped so they can be collected; this state must not be
                    // entered again without reloading them.
                    if (this.timer >= this.frameLimit) {
                        this.timer = 0;
                        this.changeScene(12, true);
                        this.netLogo = null;
                        this.spLogo = null;
                        this.cpLogo = null;
                    }

                }
                break frame;

                case 2: {
                    clearScreen(graphics, 0);
                    this.paintMainMenu(graphics);
                    if (this.pendingState != 0) {
                        this.screenState = this.pendingState;
                        this.pendingState = 0;
                    }
                    // Lazy load. If the first image fails, soundOnImage stays null and loading is
                    // tried again next frame.
                    if (this.soundOnImage == null) {
                        try {
                            this.soundOnImage = Image.createImage("/img_yyg.png");
                            this.soundOffImage = Image.createImage("/img_yyk.png");
                        } catch (Exception e) {
                        }
                    }
                    if (BriviroActivity.soundEnabled) {
                        graphics.drawImage(this.soundOffImage, 410, 250, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(this.soundOnImage, 410, 250, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break frame;

                case 3:
                case 17:
                case 35:
                case 40: {
                    if (this.isMenuKey(pressedKey)) {
                        this.quitRequested = false;
                        this.stopMusic();
                        loadMusic(this.currentTrack);
                        this.playMusic(this.currentTrack);
                        // A plain break leaves the switch labelled "screen", so the key is cleared
                        // at the end of the frame.
                        break;
                    }
                    this.runScriptStep();
                    this.checkTriggers();
                    this.saveHeroPosition();
                    this.updateCountdown();

                    this.animateUnit(this.hero);

                    int count = 0;
                    ObjectList lists = new ObjectList();
                    lists.add(this.hero);
                    // Index 0 is skipped because the hero was already animated and added above.
                    // Units that pass isValidIndex are capped at maxActive per frame; any beyond
                    // the cap are neither animated nor drawn this frame. All other units always
                    // run.
                    for (int i = 1; i < this.actorList.size(); i++) {
                        Actor unit = getActor(i);
                        if (this.isValidIndex(unit.type)) {
                            if (count < this.maxActive) {
                                this.animateUnit(unit);
                                lists.add(unit);
                                count++;
                            }
                        } else {
                            this.animateUnit(unit);
                            lists.add(unit);
                        }
                    }

                    this.hasLeftMove = false;
                    this.updateCamera();
                    drawMap(graphics);

                    // 按纵坐标排序后绘制
                    int listSize = lists.size();
                    int[] jz = new int[listSize];
                    int[] sx = new int[listSize];
                    for (int i = 0; i < listSize; i++) {
                        Actor unit = (Actor) lists.get(i);
                        // The sort key is the depth shifted left by the unit's step, so a larger
                        // step ranks a unit further along at the same posY. Example: posY 50 with
                        // step 1 gives 100.
                        jz[i] = unit.posY << unit.step;
                        // sx starts as the identity permutation, and sortParallel reorders it with jz, so
                        // lists.get(sx[i]) walks the units in depth order.
                        sx[i] = i;
                    }
                    // Raising entry 0, the hero, by one makes its key differ from any unit with
                    // the same shifted depth, so the sort does not decide their order by chance.
                    // Example: hero and enemy both at posY 100 with step 0 give keys 101 and 100.
                    jz[0]++;
                    sortParallel(jz, sx);

                    for (int i = 0; i < listSize; i++) {
                        Actor unit = (Actor) lists.get(sx[i]);
                        if (!unit.isChild) {
                            if ((unit.owner != null)) {
                                if (!unit.owner.isChild) {
                                    // The owner's mode counts draws, not frames. Each unit sharing
                                    // this owner adds one, so two such units move the flash twice
                                    // as fast.
                                    unit.owner.mode++;
                                    // Flash sequence by mode: 1–2 first colour, 3–4 second, 5–6
                                    // third. From 7 on, the screen goes black and the owner is
                                    // drawn at a fixed spot.
                                    if ((unit.owner.mode < 3)) {
                                        graphics.setColor(16308424);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if ((unit.owner.mode < 5)) {
                                        graphics.setColor(15755360);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if ((unit.owner.mode < 7)) {
                                        graphics.setColor(14163992);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else {
                                        graphics.setColor(0x000000);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        drawAnimatedUnit(graphics, unit.owner, 215, 150, false, (unit.getAttributes() & 1) != 0);
                                    }
                                }
                                // Once the owner's flipped flag is set, it is marked isChild so it
                                // is no longer drawn. The unit takes groupId as its new step, and
                                // the owner's frame index is reset.
                                if ((unit.owner.animFinished) && (!unit.owner.isChild)) {
                                    unit.owner.isChild = true;
                                    unit.step = unit.groupId;
                                    unit.owner.frameIndex = 0;
                                }
                            }
                            if ((unit.altChild != null) && (!unit.altChild.isChild)) {
                                drawAnimatedUnit(graphics, unit.altChild, unit.altChild.posX - viewX, unit.altChild.groundLine + (unit.depth >> 1) - viewY, false, (unit.getAttributes() & 1) != 0);
                                unit.altChild.posX += unit.altChild.velX;
                                unit.altChild.posY += unit.altChild.velZ;
                                // groundLine is pulled down to posY whenever it is larger, so it never
                                // stays above posY after this step.
                                if (unit.altChild.groundLine > unit.altChild.posY) {
                                    unit.altChild.groundLine = unit.altChild.posY;
                                }
                                // The child is retired once it is more than two tiles past either
                                // map edge, or its second value is 1 with flipped set. Example:
                                // with tileWidth 24 that means posX < -48 or posX > mapPixelWidth
                                // + 48.
                                if (unit.altChild.posX < tileWidth * -2 || (unit.altChild.posX > mapPixelWidth + tileWidth * 2) || (unit.altChild.getSecondValue() == 1 && unit.altChild.animFinished)) {
                                    unit.altChild.isChild = true;
                                }
                            }
                            switch (unit.type) {
                                case 0:
                                case 27:
                                    if (!unit.dirty) {
                                        graphics.setColor(3026478);
                                        graphics.fillRoundRect(unit.posX - (unit.bodyWidth >> 1) - viewX, unit.posY - (unit.depth >> 1) - viewY, unit.bodyWidth, unit.depth, 8, 8);
                                    }
                                    // Post-decrement: the test uses the value before it drops.
                                    // Example: invincibleTicks 6 tests 6 % 3 == 0, so the unit is
                                    // skipped, and it becomes 5. One frame in three is skipped,
                                    // which gives a blink, and every unit of score 0 or 27
                                    // decrements the counter.
                                    if (heroBlinking && invincibleTicks-- % 3 == 0) {
                                        // The blink ends only when isStateFlagSet() is false and the
                                        // counter has run out. Negative values keep blinking too,
                                        // since -3 % 3 == 0.
                                        if (!this.isStateFlagSet() && invincibleTicks <= 0) {
                                            heroBlinking = !heroBlinking;
                                            invincibleTicks = 0;
                                        }
                                    } else {
                                        this.drawAnimatedUnit(graphics, unit, unit.posX - viewX, unit.groundLine + (unit.depth >> 1) - viewY, false, (unit.getAttributes() & 1) != 0);
                                    }
                                    if ((unit.mainChild != null)) {
                                        this.drawAnimatedUnit(graphics, unit.mainChild, unit.posX - viewX, unit.mainChild.groundLine + 15 - viewY, false, (unit.getAttributes() & 1) != 0);
                                        if ((unit.mainChild.animFinished) && !unit.mainChild.isChild) {
                                            unit.mainChild.isChild = true;
                                        }
                                    }
                                    break;
                                case 23: {
                                    this.drawAnimatedUnit(graphics, unit, 225, 115, false, (unit.getAttributes() & 1) != 0);

                                }
                                break;
                                case 24:
                                    this.drawAnimatedUnit(graphics, unit, unit.posX - viewX, unit.groundLine + (unit.depth >> 1) - viewY, false, (unit.getAttributes() & 1) != 0);
                                    if ((unit.mainChild != null)) {
                                        this.drawAnimatedUnit(graphics, unit.mainChild, unit.posX - viewX, unit.mainChild.groundLine + 25 - viewY, false, (unit.getAttributes() & 1) != 0);
                                        if ((unit.mainChild.animFinished) && !unit.mainChild.isChild) {
                                            unit.mainChild.isChild = true;
                                        }
                                    }

                                    break;
                                case 30:
                                case 31:
                                case 32: {
                                    this.drawAnimatedUnit(graphics, unit, unit.posX - viewX, unit.groundLine + (unit.depth >> 1) - viewY, false, (unit.getAttributes() & 1) != 0);
                                }
                                break;

                                case 47:
                                    break;
                                default: {
                                    if (unit != null) {
                                        if (!unit.dirty) {
                                            graphics.setColor(3026478);
                                            graphics.fillRoundRect(unit.posX - (unit.bodyWidth >> 1) - viewX, unit.posY - (unit.depth >> 1) - viewY, unit.bodyWidth, unit.depth, 8, 8);
                                        }
                                        this.drawAnimatedUnit(graphics, unit, unit.posX - viewX, unit.groundLine + (unit.depth >> 1) - viewY, false, (unit.getAttributes() & 1) != 0);
                                        if ((unit.mainChild != null)) {
                                            // The child is nudged 10 px toward the side given by
                                            // attribute bit 0, the same bit passed as the facing
                                            // flag.
                                            this.drawAnimatedUnit(graphics, unit.mainChild, unit.posX - viewX + ((unit.getAttributes() & 1) != 0 ? -10 : 10), unit.mainChild.groundLine + 15 - viewY, false, (unit.getAttributes() & 1) != 0);
                                            if ((unit.mainChild.animFinished) && !unit.mainChild.isChild) {
                                                unit.mainChild.isChild = true;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // HUD, score and ggActor are drawn only in state 3, not in the other play
                    // states sharing this case.
                    if (this.screenState == 3) {
                        this.drawHealthBar(graphics, this.hero, 40, 40);
                        this.drawDigitString(graphics, "" + this.score, getImage(3), 10, 80);
                        if (this.personCount == 0) {
                            this.drawAnimatedUnit(graphics, this.ggActor, screenWidth - 50, centerY + 100, false, false);
                        }
                    }
                    if ((this.popupActor != null)) {
                        // One fifth of image 33's width is used as the tile width when slicing it
                        // in drawTile.
                        int widthx = this.imageWidth(33) / 5;
                        int vheight = this.imageHeight(33);
                        int x = screenWidth - 100;

                        // The popup is hidden on every third popupTicks while the actor's tile
                        // action is 15, which makes it blink.
                        if (!(this.highByte(this.popupActor.state) == 15 && this.popupTicks % 3 == 0)) {
                            if ((this.popupActor.lastFrame < 10)) {
                                this.drawTile(this.popupActor.lastFrame, this.getImage(this.popupActor.scale >= 0 ? 33 : 119), x, 5, graphics, widthx, vheight);
                            } else {
                                vheight = this.imageHeight(41);
                                graphics.drawImage(getImage(41), x, 5, 0);
                            }
                            this.drawHealthBar(graphics, this.popupActor, x - 12, vheight + 5);
                        }
                        // Post-increment: the check passes when popupTicks is 31, so the popup stays
                        // for 32 frames and then resets.
                        if (popupTicks++ > 30) {
                            this.popupActor = null;
                            popupTicks = 0;
                        }
                    }

                    this.drawTextBox(graphics);
                    this.drawLetterbox(graphics);
                    // The full-screen clip is restored after each overlay so the HUD drawn next is
                    // not cut by a clip left behind.
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    this.drawControls(graphics);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (this.screenState == 3) {
                        graphics.drawImage(this.hudLeftImage, 1, 1, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(this.hudRightImage, screenWidth - 1, 1, Graphics.RIGHT | Graphics.TOP);
                    }
                    drawDialog(graphics, screenHeight - 88);
                    this.drawMenu(graphics);
                    if (this.screenState == 3) {
                        if (this.timer > 0) {
                            this.timer--;
                            this.drawLogo(graphics);
                        }
                        if (this.dialogVisible) {
                            if ((this.dialogText != null)) {
                                graphics.drawImage(getImage(111), 0, screenHeight, 0);
                                graphics.setColor(-1);
                                graphics.setFont(GameCanvas.font);
                                graphics.drawString(this.dialogText, centerX, 88, Graphics.HCENTER | Graphics.TOP);
                            }
                            // The text is drawn before this check, so it stays up for
                            // dialogDuration + 2 frames. Example: a duration of 40 shows it for 42
                            // frames.
                            if (this.dialogTimer++ > this.dialogDuration) {
                                this.dialogText = null;
                                this.dialogTimer = 0;
                                this.dialogVisible = false;
                            }
                        }
                        this.handleCardTap(heldKey);

                        // Input priority: an open dialog takes the key first, then a menu, and
                        // only then hero controls.
                        if (this.talkOpen) {
                            this.dialogOpen3 = this.advanceDialog(pressedKey);
                        } else if (this.menu != null) {
                            this.handleMenuKey(pressedKey);
                        } else if (this.hero != null) {
                            if ((this.isFunctionKey(pressedKey))) {
                                this.cursor = 0;
                                this.enterScene(10);
                            } else if ((this.isMenuKey(pressedKey))) {
                                System.out.println(1111);
                                if (this.debugMode) {
                                    this.quitRequested = true;
                                    this.stopMusic();
                                    this.currentEnergy = 3;
                                    pressedKey = 0;
                                    // Returning here also skips the end-of-frame cleanup below, so
                                    // releasedKey and talkTapped keep their values for one
                                    // more frame.
                                    return;
                                }
                                this.cursor = 0;
                                this.enterScene(43);
                            }
                            // Runs even on the frame a pause or shop screen was entered, so the
                            // same key also reaches hero input.
                            this.handleAction(pressedKey);
                        }
                        break frame;
                    }
                    // State 17 shows hints and accepts the skip key instead of hero controls.
                    if (this.screenState == 17) {
                        this.drawHints(graphics);
                        this.handleCardTap(heldKey);
                        if (this.talkOpen) {
                            this.dialogOpen3 = this.advanceDialog(pressedKey);
                        } else if (this.menu != null) {
                            this.handleMenuKey(pressedKey);
                        }
                        this.updateTutorial(pressedKey);
                        break frame;
                    }
                    if (this.screenState != 40) {
                    }
                }
                break frame;

                case 5: {
                    if (cursorImage == null) {
                        cursorImage = loadImage("down1.png");
                    }
                    // Input is accepted only when cooldown is 0 and then rearmed to 3, so holding
                    // a direction changes the volume once every few frames, not every frame.
                    if (cooldown > 0) {
                        cooldown--;
                    }
                    recordKey(pressedKey);
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    drawSideImages(graphics, 2, getImage(1), screenHeight);
                    graphics.setColor(-1);
                    graphics.drawString("请触摸箭头调节音量大小", centerX, 168, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(getImage(54), 208, 118, 0);

                    // The fill image is clipped to 6 px per 10 volume points. Example: volume 50
                    // shows 30 px; 100 shows 60 px.
                    graphics.setClip(211, 118, (volumeLevel / 10) * 6, 27);
                    if (volumeLevel != 0) {
                        graphics.drawImage(getImage(55), 211, 118, 0);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawSprite(graphics, cursorImage, centerX / 2 + centerX, centerY, 0, Graphics.LEFT | Graphics.BOTTOM);
                    drawSprite(graphics, cursorImage, centerX / 2, centerY, 1, Graphics.RIGHT | Graphics.BOTTOM);

                    this.musicMode = 1;
                    // Key 7, or any pending move, leaves the screen and returns to the state saved
                    // in currentHp.
                    if (pressedKey != 7 && !this.isPointerOnRightButton()) {
                        if (this.isLeftKey(pressedKey) && cooldown == 0) {
                            cooldown = 3;
                            // Volume moves in steps of 10. It goes down only while above 0 and up
                            // only while below 99, so starting from multiples of 10 it stays in
                            // 0..100.
                            if (volumeLevel > 0) {
                                if (volumeLevel > 0) {
                                    volumeLevel -= 10;
                                }
                                System.out.println("left" + volumeLevel + "  keycode=" + pressedKey);
                                if (currentHp == 2) {
                                    this.playMusic(1);
                                } else {
                                    this.playMusic(this.getLevelTrack());
                                }
                            }
                        } else if (this.isRightKey(pressedKey) && cooldown == 0) {
                            cooldown = 3;
                            if (volumeLevel < 99) {
                                volumeLevel += 10;
                            }
                            if (currentHp == 2) {
                                this.playMusic(1);
                            } else {
                                this.playMusic(this.getLevelTrack());
                            }
                        }
                    } else {
                        this.subState = 0;
                        this.cursor = 0;
                        this.enterScene(this.currentHp);
                    }
                }
                break frame;

                case 6:
                    graphics.setFont(font);
                    this.handleNameEntryKey(pressedKey);
                    clearScreen(graphics, 1464650);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >>
                            1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    this.drawRankingTable(graphics, getImage(49), getImage(70), getImage(3));
                    this.drawSideImages(graphics, 2, getImage(1), screenHeight);
                    break frame;

                case 7:
                case 8: {
                    graphics.setFont(font);
                    String[] textLines = this.lines;
                    if (this.screenState == 8) {
                        textLines = this.linesAlt;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    int viewHeight = (screenHeight - 1);
                    // One extra line of height leaves a blank row after the text.
                    int totalHeight = (textLines.length + 1) * lineHeight;
                    // The bar length is proportional to the visible share. Example: screenHeight
                    // 320, lineHeight 20, 30 lines give viewHeight 319, totalHeight 620 and
                    // barHeight 320 * 319 / 620 = 164.
                    int barHeight = (screenHeight * viewHeight) / totalHeight;
                    int scrollStep = lineHeight;

                    clearScreen(graphics, 0);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    graphics.setColor(16777215);

                    for (int row = 0; row < textLines.length; row++) {
                        drawOutlinedText(graphics, textLines[row], screenWidth >> 1, this.scrollOffset + lineHeight * row);
                    }
                    // 滚动条
                    if (textLines.length * lineHeight > viewHeight) {
                        graphics.setColor(16711680);
                        graphics.fillRect(screenWidth - 2, 0, 1, viewHeight + 1);
                        graphics.setColor(255);
                        graphics.fillRect(screenWidth - 2, -this.scrollOffset * viewHeight / totalHeight + (barHeight >> 1), 1, barHeight);
                        graphics.setColor(16776960);
                        graphics.fillRect(screenWidth - 2, -this.scrollOffset * viewHeight / totalHeight, 1, barHeight);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight + 20);
                    this.drawSideImages(graphics, 2, getImage(1), screenHeight);
                    // A pending move is treated as key 7, which closes the text screen.
                    if (this.isPointerOnRightButton()) {
                        pressedKey = 7;
                    }
                    // scrollOffset is never positive. Key 1 scrolls up and is undone past 0; key 2
                    // scrolls down and is undone once the offset passes totalHeight − viewHeight
                    // (301 in the example above).
                    switch (pressedKey) {
                        case 1:
                            this.scrollOffset += scrollStep;
                            if (this.scrollOffset > 0) {
                                this.scrollOffset -= scrollStep;
                            }
                            break;

                        case 2:
                            this.scrollOffset -= scrollStep;
                            if (Math.abs(this.scrollOffset) > totalHeight - viewHeight) {
                                this.scrollOffset += scrollStep;
                            }
                            break;
                        case 7:
                            this.clearLines();
                            this.enterScene(this.currentHp);
                            break;
                        default:
                            break;
                    }
                }
                break frame;

                case 9:
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, screenHeight - 100, screenWidth, 100);
                    graphics.setColor(-1);
                    drawCenteredText(graphics, "游戏暂停，触摸右下角返回。", centerX, screenHeight - 100 + 20, Graphics.HCENTER | Graphics.TOP);
                    this.drawSideImages(graphics, 2, getImage(1), screenHeight);
                    // This state tests heldKey rather than pressedKey for the resume key, then
                    // restarts music and goes back to currentEnergy.
                    if ((this.isMenuKey(GameCanvas.heldKey))) {
                        this.musicMode = 1;
                        loadMusic(this.currentTrack);
                        this.playMusic(this.currentTrack);
                        this.enterScene(this.currentEnergy);
                    }
                    break frame;

                case 10: {
                    String pauseMenuLabels[];
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);

                    // The label shows the current sound setting, so it is rebuilt every frame.
                    if (BriviroActivity.soundEnabled) {
                        pauseMenuLabels = new String[]{"返回游戏", "音乐   开", "游戏帮助", "返回主菜单"};
                    } else {
                        pauseMenuLabels = new String[]{"返回游戏", "音乐   关", "游戏帮助", "返回主菜单"};
                    }
                    int pauseMenuOriginY = (screenHeight - pauseMenuLabels.length * lineHeight) >> 1;
                    for (int menuRow = 0; menuRow < pauseMenuLabels.length; menuRow++) {
                        graphics.drawImage(getImage(111), 0, (getImage(111).getHeight() + 3) * menuRow + pauseMenuOriginY, 0);
                    }
                    int pauseMenuItemHeight = getImage(111).getHeight() + 3;
                    graphics.setColor(16777215);
                    for (int menuRow = 0; menuRow < pauseMenuLabels.length; menuRow++) {
                        int pauseMenuRowX = (screenWidth - textWidth(pauseMenuLabels[menuRow])) >> 1;
                        drawCenteredText(graphics, pauseMenuLabels[menuRow], pauseMenuRowX, pauseMenuItemHeight * menuRow + pauseMenuOriginY + 1, 0);
                        if ((this.cursor == menuRow)) {
                            drawMirrored(graphics, getImage(37), pauseMenuRowX - (this.animFrame % 4) - 8, this.cursor * pauseMenuItemHeight + pauseMenuOriginY + (pauseMenuItemHeight >> 1) - 7);
                        }
                    }
                    this.drawSideImages(graphics, 1, getImage(1), screenHeight);
                    graphics.drawString("请触摸屏幕选择游戏功能", centerX, screenHeight - 3 - 10 - pauseMenuItemHeight, Graphics.HCENTER | Graphics.TOP);
                    // Moves the cursor within 0..length − 1 for the four rows.
                    this.handleKey(pressedKey, pauseMenuLabels.length - 1);
                    if ((this.isMenuKey(pressedKey))) {
                        this.screenState = 3;
                    } else if ((this.isFunctionKey(pressedKey))) {
                        switch (this.cursor) {
                            case 0:
                                this.screenState = 3;
                                break;

                            case 1:
                                boolean isStop;
                                // isStop ends up as the new soundEnabled value, the inverse of the
                                // old one: true starts the player, false stops it.
                                if (BriviroActivity.soundEnabled) {
                                    isStop = false;
                                } else {
                                    isStop = true;
                                }
                                BriviroActivity.soundEnabled = isStop;
                                if (isStop) {
                                    try {
                                        music.start();
                                    } catch (Exception e) {
                                        // A failed start or stop only leaves the inner switch; the
                                        // key is still cleared below.
                                        break;
                                    }
                                } else {
                                    try {
                                        music.stop();
                                    } catch (Exception ex2) {
                                        break;
                                    }
                                }
                                break;

                            case 2:
                                // currentHp is set to this menu's state, 10. The help image is
                                // shown over the tutorial background (introAltFlag true).
                                this.currentHp = 10;
                                this.introAltFlag = true;
                                this.helpImage = loadImage("bz.png");
                                this.tutorialImage = loadImage("yindao.png");
                                this.changeScene(45, true);
                                break;

                            case 3:
                                this.screenState = 15;
                                break;
                            default:
                                break;
                        }
                        pressedKey = 0;
                    }
                }
                break frame;

                case 11: {
                    graphics.setFont(font);
                    // Steps through a fixed chain of actors (0, 1, 0, 1, 0, 2, 3, 4). animLength
                    // counts the step, and each step waits for the current actor's flipped flag
                    // before switching.
                    this.currentActor.frameIndex++;
                    graphics.setColor(0x000000);
                    graphics.fillRect(120, 60, screenWidth, screenHeight);
                    switch (this.currentActor.animLength) {
                        case 0: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(1);
                                this.currentActor.animLength = 1;
                            }
                        }
                        break;
                        case 1: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(0);
                                // values[1] is set before actor 0 is reused, so the repeated
                                // actors are not replayed unchanged.
                                this.currentActor.values[1] = 1;
                                this.currentActor.animLength = 2;
                            }
                        }
                        break;
                        case 2: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(1);
                                this.currentActor.values[1] = 1;
                                this.currentActor.animLength = 3;
                            }
                        }
                        break;
                        case 3: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(0);
                                this.currentActor.values[1] = 2;
                                this.currentActor.animLength = 4;
                            }
                        }
                        break;
                        case 4: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(2);
                                this.currentActor.animLength = 5;
                            }
                        }
                        break;
                        case 5: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(3);
                                this.currentActor.animLength = 6;
                            }
                        }
                        break;
                        case 6: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                this.currentActor = this.getActor(4);
                                this.currentActor.animLength = 7;
                            }
                        }
                        break;
                        case 7: {
                            drawAnimatedUnit(graphics, this.currentActor, centerX, centerY, (this.currentActor.getAttributes() & 1) != 0, false);
                            if (this.currentActor.animFinished) {
                                // Last step: wrap up the intro and go to the credits (state 13).
                                resetScreen();
                                this.changeScene(13, true);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                    graphics.setColor(0x000000);
                    // A black frame of 60 px above and below and 120 px on each side hides
                    // anything drawn outside the intro window.
                    graphics.fillRect(0, 0, screenWidth, 60);
                    graphics.fillRect(0, screenHeight - 60, screenWidth, 60);
                    graphics.fillRect(0, 0, 120, screenHeight);
                    graphics.fillRect(screenWidth - 120, 0, 120, screenHeight);
                }
                break frame;

                case 12: {
                    graphics.setFont(font);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(-1);
                    graphics.drawString("是否观看精彩动画", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("否", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    if (this.music == null) {
                        if (!hidden) {
                            loadMusic(this.currentTrack);
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    music.stop();
                                } catch (Exception ex2) {
                                }
                            }
                        }
                    }
                    // "是" (left) or fire plays the intro (state 11); "否", the menu key or a
                    // pending move go to state 2. Music is restarted first only when musicMode is
                    // 1.
                    if (isFireKey(pressedKey) || isPointerOnLeftButton()) {
                        if (this.musicMode == 1) {
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    music.stop();
                                } catch (Exception e) {
                                }
                            }
                        }
                        changeScene(11, false);
                    } else if (this.isMenuKey(pressedKey) || this.isPointerOnRightButton()) {
                        if (this.musicMode == 1) {
                            playMusic(0);
                            if (!BriviroActivity.soundEnabled) {
                                try {
                                    volumeControl.setLevel(60);
                                    music.stop();
                                } catch (Exception e) {
                                }
                            }
                        }
                        changeScene(2, false);
                    }
                }
                break frame;

                case 13:
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.setColor(-1);
                    graphics.setClip(0, 0, screenWidth, screenHeight - 23);
                    for (int row = 0; row < creditLines.length; row++) {
                        // Lines start 20 px above the bottom edge and rise by one pixel each
                        // frame, five more while up or down is held.
                        graphics.drawString(creditLines[row], screenWidth >> 1, lineHeight * row + screenHeight + scrollOffset - 20, Graphics.HCENTER | Graphics.TOP);
                    }
                    scrollOffset--;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawBackIcon(graphics, getImage(1));
                    if (isFunctionKey(pressedKey)) {
                        changeScene(2, true);
                        scrollOffset = 0;
                    } else if (isDownKey(pressedKey)) {
                        scrollOffset -= 5;
                    } else if (isUpKey(pressedKey)) {
                        scrollOffset += 5;
                    }
                    // The credits end once every line has left the top. Example: 10 lines of 20 px
                    // on a 320 px screen end at scrollOffset < -520.
                    if (scrollOffset < -(lineHeight * creditLines.length + screenHeight)) {
                        changeScene(2, true);
                    }
                    break frame;

                case 15:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    graphics.drawString("确定返回主菜单？", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("否", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    // Key 6 confirms: the game is reset and state 2 is shown. Key 7 returns to the
                    // pause menu.
                    if (pressedKey == 6) {
                        resetGame();
                        changeScene(2, false);
                    } else if (pressedKey == 7) {
                        screenState = 10;
                    }
                    break frame;

                case 16:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    graphics.drawString("确定退出？", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    // Labels are mirrored from the other confirm screens: key 6 ("否", left)
                    // cancels and key 7 ("是", right) quits.
                    graphics.drawString("否", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("是", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    if (pressedKey == 6) {
                        screenState = 2;
                    } else if (pressedKey == 7) {
                        // Without an exit logo, the run loop is told to quit. Otherwise the logo
                        // screen (25) is shown, and the image is loaded only for modes 0 and 1.
                        if (!moreGamesShown) {
                            stopMusic();
                            quitRequested = true;
                        } else {
                            if ((exitLogoMode == 0 || exitLogoMode == 1) && exitLogo == null) {
                                try {
                                    exitLogo = Image.createImage("/logo/last.png");
                                } catch (Exception e) {
                                }
                            }
                            changeScene(25, true);
                        }
                    }
                    break frame;

                case 18:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    drawSprite(graphics, getImage(43), centerX, centerY, 0, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(16777215);
                    drawCenteredText(graphics, "触摸屏幕返回主菜单", centerX, screenHeight - 50, Graphics.HCENTER | Graphics.TOP);
                    if (cursorX != 0) {
                        // scores must not be empty. Reaching its last entry finishes the
                        // game; any lower score goes back to state 2.
                        if (score < scores[scores.length - 1]) {
                            changeScene(2, false);
                        } else {
                            finishGame();
                        }
                    }
                    break frame;

                case 19:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    for (int row = 0; row < lines.length; row++) {
                        graphics.drawString(lines[row], centerX, lineHeight * row + screenHeight + scrollY, Graphics.HCENTER | Graphics.TOP);
                    }
                    // scrollY ≤ 0 means the text is still scrolling. Setting it to 100 ends the
                    // scroll and switches to showing image 120 while waiting for the function key.
                    if (scrollY <= 0) {
                        scrollY--;
                    } else {
                        graphics.drawImage(getImage(120), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    }
                    drawBackIcon(graphics, getImage(1));
                    if (scrollY <= 0) {
                        if (isFunctionKey(pressedKey)) {
                            scrollY = 100;
                        }
                        if (scrollY < -(lineHeight * lines.length + screenHeight)) {
                            scrollY = 100;
                        }
                        break frame;
                    }
                    if (isFunctionKey(pressedKey)) {
                        scrollY = 100;
                        if (score < scores[scores.length - 1]) {
                            changeScene(2, false);
                        } else {
                            finishGame();
                        }
                    }
                    break frame;

                case 20:
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    // saveRecord runs on the third frame, so the "保存中" status has been drawn before
                    // the save starts. The screen stays until saveStep passes 30.
                    if (saveStep == 0) {
                        loadStatus = "保存中";
                    } else if (saveStep == 2) {
                        saveRecord();
                    } else if (saveStep > 30) {
                        clearScreen(graphics, 0);
                        saveStep = 0;
                        enterScene(3);
                        purgeDelayedSteps();
                    }
                    saveStep++;
                    graphics.setColor(16777215);
                    drawCenteredText(graphics, loadStatus, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    break frame;

                case 21:
                    // Frames are loaded on first entry only. When sceneLoading drops, the state
                    // advances to savedScreen and the cutscene references are released.
                    if (loadingThread.thread == null) {
                        loadingThread.start();
                    }
                    drawIntro(graphics);
                    if (!sceneLoading) {
                        enterScene(savedScreen);
                        loadingThread = null;
                        loadingImages = null;
                    }
                    break frame;

                case 22:
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    graphics.drawImage(getImage(111), centerX, 10, Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(1896179);
                    drawAnimatedUnit(graphics, currentActor, centerX - 10, centerY + 56, (currentActor.getAttributes() & 1) != 0, false);
                    drawBox(graphics, screenHeight - 125, screenWidth, 125);
                    drawSideImages(graphics, 3, getImage(1), screenHeight);
                    if (screenState == 22) {
                        if (cursor == 0) {
                            graphics.setColor(16768512);
                            graphics.drawString("请触摸屏幕左侧或右侧选择角色", centerX, 11, Graphics.HCENTER | Graphics.TOP);
                            for (int row = 0; row < linesAlt.length; row++) {
                                graphics.drawString(linesAlt[row], 3, screenHeight - 125 + lineHeight * row + 4, 0);
                            }
                        } else if (cursor == 1) {
                            graphics.setColor(1896179);
                            graphics.drawString("请触摸屏幕左侧或右侧选择角色", centerX, 11, Graphics.HCENTER | Graphics.TOP);
                            if (dialogTimer++ < dialogDuration) {
                                drawTextBox(graphics);
                            } else {
                                for (int row = 0; row < lines.length; row++) {
                                    graphics.drawString(lines[row], 3, screenHeight - 125 + lineHeight * row + 4, 0);
                                }
                            }
                        }
                        drawSprite(graphics, arrowImage, centerX / 2 + centerX, centerY, 0, Graphics.LEFT | Graphics.BOTTOM);
                        drawSprite(graphics, arrowImage, centerX / 2, centerY, 1, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                    // After a switch pose finishes, the actor settles: pose 1 goes to 2 and pose 3
                    // goes to 0.
                    if (currentActor.getSecondValue() == 1 && currentActor.animFinished) {
                        setActorAnimation(currentActor, 2, currentActor.getAttributes(), true);
                    } else if (currentActor.getSecondValue() == 3 && currentActor.animFinished) {
                        setActorAnimation(currentActor, 0, currentActor.getAttributes(), true);
                    }
                    if (screenState == 22) {
                        if (!isFireKey(pressedKey) && !isPointerOnLeftButton()) {
                            if (!isMenuKey(pressedKey) && !isPointerOnRightButton()) {
                                if (isLeftKey(pressedKey)) {
                                    // Switching is accepted only once the current pose is finished
                                    // (flipped). The cursor toggles between 0 and 1, and
                                    // dialogDuration 0 ends any running text box.
                                    if (currentActor.animFinished) {
                                        dialogDuration = 0;
                                        cursor = 1 - cursor;
                                        if (currentActor.getSecondValue() == 0) {
                                            setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                                        } else if (currentActor.getSecondValue() == 2) {
                                            setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                                        }
                                    }
                                } else if (isRightKey(pressedKey) && currentActor.animFinished) {
                                    dialogDuration = 0;
                                    cursor = 1 - cursor;
                                    if (currentActor.getSecondValue() == 0) {
                                        setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                                    } else if (currentActor.getSecondValue() == 2) {
                                        setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                                    }
                                }
                            } else {
                                arrowImage = null;
                                changeScene(2, false);
                            }
                        } else {
                            choiceList = null;
                            talkOpen = false;
                            if (cursor == 0) {
                                altPlayerOn = true;
                            } else {
                                altPlayerOn = false;
                            }
                            // The choice is stored as 1 for cursor 0 and 0 for cursor 1.
                            setVariable("男人", altPlayerOn ? 1 : 0);
                            // Purchase checks are skipped in debug mode or when no heroine record
                            // exists. Otherwise cursor 1 needs activation, and if activated but
                            // not bought it goes to the purchase screen (37) with 22 saved as the
                            // return state.
                            if (!debugMode && featureExtra != null) {
                                if (menuPanel.checkThreshold() && !featureExtra.checkThreshold() && cursor == 1) {
                                    currentHp = screenState;
                                    screenState = 37;
                                } else if (!menuPanel.checkThreshold() && cursor == 1) {
                                    showMessage("游戏未激活，功能尚未开启。请先激活游戏再尝试使用。", 40);
                                } else {
                                    score = 0;
                                    showMessage("null", 40);
                                    gameStarted = true;
                                    maxActive = 6;
                                    arrowImage = null;
                                    // First start shows the tutorial (state 45) once; afterwards
                                    // the game starts directly in state 17.
                                    if (tutorialSeen) {
                                        changeScene(17, false);
                                    } else {
                                        hintImage = loadImage("jx.png");
                                        tutorialImage = loadImage("yindao.png");
                                        tutorialSeen = true;
                                        introAltFlag = false;
                                        changeScene(45, true);
                                    }
                                }
                            } else {
                                showMessage("null", 40);
                                gameStarted = true;
                                maxActive = 6;
                                arrowImage = null;
                                if (tutorialSeen) {
                                    score = 0;
                                    changeScene(17, false);
                                } else {
                                    tutorialImage = loadImage("yindao.png");
                                    tutorialSeen = true;
                                    introAltFlag = false;
                                    hintImage = loadImage("jx.png");
                                    changeScene(45, true);
                                }
                            }
                            pressedKey = 0;
                        }
                    }
                    break frame;

                case 24:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.setColor(-1);
                    graphics.drawString("是否联网", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("并退出游戏？", centerX, centerY + 23, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是", 0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("否", screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    if (pressedKey != 6 && pressedKey == 7) {
                        screenState = 2;
                    }
                    break frame;

                case 25:
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    if (exitLogoMode == 0 || exitLogoMode == 1) {
                        graphics.drawImage(exitLogo, centerX, centerY - exitLogo.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                    graphics.setColor(16777215);
                    for (int row = 0; row < creditLines.length; row++) {
                        graphics.drawString(creditLines[row], screenWidth >> 1, centerY - lineHeight + lineHeight * row, Graphics.HCENTER | Graphics.TOP);
                    }
                    // Fire, key 6 or key 7 all stop music and exit; any other key leaves the
                    // screen up.
                    if (!isFireKey(pressedKey) && pressedKey != 6) {
                        if (pressedKey == 7) {
                            stopMusic();
                            GameMidlet.instance.exit();
                        }
                    } else {
                        stopMusic();
                        GameMidlet.instance.exit();
                    }
                    if (exitLogoMode != 0 && exitLogoMode != 1) {
                        drawSideImages(graphics, 3, getImage(1), screenHeight);
                        break frame;
                    }
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("确认", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.setColor(-1);
                    graphics.drawString("退出", screenWidth - 2, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
                    break frame;

                case 41:
                    // Cleared every frame the result screen is shown.
                    purchasing = false;
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.setColor(-1);
                    graphics.drawString("操作失败。", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("确定", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    if (!isFireKey(pressedKey) && pressedKey != 6) {
                        break frame;
                    }
                    payStep = 0;
                    // pendingPurchase names the purchase screen that failed. Screens 36, 38 and 39
                    // go back to the shop (43), 37 returns to character select on the heroine, and
                    // 40 goes to the state-18 screen.
                    switch (pendingPurchase) {
                        case 36:
                            screenState = 43;
                            break;
                        case 37:
                            cursor = 1;
                            screenState = 22;
                            break;
                        case 38:
                            screenState = 43;
                            break;
                        case 39:
                            screenState = 43;
                            break;
                        case 40:
                            changeScene(18, false);
                            break;
                        default:
                            break;
                    }
                    break frame;

                case 42:
                    purchasing = false;
                    clearScreen(graphics, 0);
                    graphics.setFont(font);
                    graphics.setColor(-1);
                    graphics.drawString("操作成功！", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("已保存数据。", centerX, centerY + lineHeight + 2, Graphics.HCENTER | Graphics.TOP);
                    payStep = 0;
                    graphics.drawString("确定", 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    if (!isFireKey(pressedKey) && pressedKey != 6) {
                        break frame;
                    }
                    // Success applies the purchase: 39 refills anger to the maximum, and 40 uses
                    // up a revive, resumes gameplay and sets the hero's action.
                    switch (pendingPurchase) {
                        case 36:
                            screenState = 43;
                            break;
                        case 37:
                            cursor = 1;
                            screenState = 22;
                            break;
                        case 38:
                            screenState = 43;
                            break;
                        case 39:
                            hero.anger = hero.maxAnger;
                            screenState = 43;
                            break;
                        case 40:
                            this.animE.reset();
                            screenState = 3;
                            applyEffect(hero, (short) 2816);
                            break;
                        default:
                            break;
                    }
                    break frame;

                case 43: {
                    graphics.setFont(font);
                    clearScreen(graphics, 0);
                    graphics.drawImage(getImage(42), (screenWidth - getImage(42).getWidth()) >> 1, (screenHeight - getImage(42).getHeight()) >> 1, 0);
                    drawTextBox(graphics);
                    String[] shopLabels = {"本关卡无限怒气", "攻击永久加倍", "防御永久加倍"};
                    int shopOriginY = (screenHeight - shopLabels.length * lineHeight) >> 1;
                    for (int row = 0; row < shopLabels.length; row++) {
                        graphics.drawImage(getImage(111), 0, (getImage(111).getHeight() + 3) * row + shopOriginY, 0);
                    }
                    int shopItemHeight = getImage(111).getHeight() + 3;
                    graphics.setColor(16777215);
                    for (int row = 0; row < shopLabels.length; row++) {
                        int rowX = (screenWidth - textWidth(shopLabels[row])) >> 1;
                        int rowY = shopItemHeight * row + shopOriginY + 1;
                        drawCenteredText(graphics, shopLabels[row], rowX, rowY, 0);
                        pointerInRect(rowX, rowY, screenWidth, shopItemHeight);
                        if (row == cursor) {
                            drawMirrored(graphics, getImage(37), rowX - animFrame % 4 - 8, cursor * shopItemHeight + shopOriginY + (shopItemHeight >> 1) - 7);
                        }
                    }
                    drawSideImages(graphics, 2, getImage(1), screenHeight);
                    handleKey(pressedKey, shopLabels.length - 1);
                    // The menu key and option 3 both fall through to resume gameplay (state 3).
                    // Only fire reaches the options.
                    if (!isMenuKey(pressedKey)) {
                        if (!isFireKey(pressedKey)) {
                            break frame;
                        }
                        pressedKey = 0;
                        switch (cursor) {
                            case 0:
                                // Each item needs an activated game and must not already be owned.
                                // The shop state is saved in currentHp so the purchase screen can
                                // return to it.
                                if (!menuPanel.checkThreshold()) {
                                    showMessage("未激活游戏，功能暂未开启", 40);
                                    // "break screen" leaves the shop open and clears the key at
                                    // the end of the frame.
                                    break screen;
                                }
                                if (infiniteAngerItem.checkThreshold()) {
                                    showMessage("已获得当前关卡无限怒气", 40);
                                    break screen;
                                }
                                // After bonusGranted is set, this item no longer opens the purchase
                                // screen until the purchase's answer clears the flag.
                                if (!bonusGranted) {
                                    bonusGranted = true;
                                    currentHp = screenState;
                                    screenState = 39;
                                }
                                break screen;
                            case 1:
                                if (!menuPanel.checkThreshold()) {
                                    showMessage("未激活游戏，功能暂未开启", 40);
                                    break screen;
                                }
                                if (animF.checkThreshold()) {
                                    showMessage("已获得攻击永久加倍", 40);
                                    break screen;
                                }
                                currentHp = screenState;
                                screenState = 36;
                                break screen;
                            case 2:
                                if (!menuPanel.checkThreshold()) {
                                    showMessage("未激活游戏，功能暂未开启", 40);
                                    break screen;
                                }
                                if (bonusB.checkThreshold()) {
                                    showMessage("已获得防御永久加倍", 40);
                                    break screen;
                                }
                                currentHp = screenState;
                                screenState = 38;
                                break screen;
                            case 3:
                                break;
                            default:
                                break screen;
                        }
                    }
                    screenState = 3;
                }
                break;

                case 45:
                    // The tutorial is drawn with the help background when opened from the pause
                    // menu, or the hint image when starting a game; both are centred on top of it.
                    graphics.drawImage(tutorialImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    if (introAltFlag) {
                        graphics.drawImage(helpImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(hintImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break frame;

                default:
                    break frame;
            }
            // Reached only when a case leaves with a plain break or "break screen" (the menu key
            // in gameplay, any exit from the shop screen), so those exits drop the key; every
            // "break frame" jumps past this line.
            pressedKey = 0;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Cleanup for every state. The key is kept only if it is code 53, or gameplay (state 3) is
        // running, or a dialog or menu is open, because those paths read pressedKey again on later
        // frames.
        if (pressedKey != 53 && this.screenState != 3 && !this.talkOpen && this.menu == null) {
            pressedKey = 0;
        }
        // Per-frame flags are reset on every normal frame exit.
        GameCanvas.releasedKey = 0;
        talkTapped = false;
        // The "跳过" label is shown in state 17 only while stage is 0..5.
        if (this.screenState == 17 && ((dialogStage == 0) || (dialogStage == 1) || (dialogStage == 2) || (dialogStage == 3) || (dialogStage == 4) || (dialogStage == 5))) {
            graphics.drawString("跳过", GameCanvas.screenWidth - 2, 5, Graphics.RIGHT | Graphics.TOP);
        }
    }

        
    @Override       //拖动
    protected final void pointerDragged(int x, int y) {
        // In the list screens 7 and 8, each drag event stores its x, y in the next row of
        // touchSamples, counted by touchSampleCount.
        if (screenState == 8 || screenState == 7) {
            if (touchSampleCount >= 3) {
                resetCells();
            }
            // Only the third sample triggers scrolling. The delta is measured from sample 0 to
            // sample 2, across two drag events.
            int wasThird = touchSampleCount == 2 ? 1 : 0;
            touchSamples[touchSampleCount][0] = x;
            touchSamples[touchSampleCount][1] = y;
            ++touchSampleCount;
            
            if (wasThird != 0) {
                int x0 = touchSamples[0][0];
                int y0 = touchSamples[0][1];
                int x2 = touchSamples[2][0];
                int y2 = touchSamples[2][1];
                dragDx = x2 - x0;
                this.dragDy = y2 - y0;
                
                if (screenState == 8 || screenState == 7) {
                    String[] rows = lines;
                    String[] activeRows = screenState == 8 ? linesAlt : rows;
                    int half = screenHeight / 2;
                    // Upward scrolling is undone past maxScroll - half. With 10 rows, lineHeight
                    // 20 and screen height 320, that limit is 220 - 160 = 60. Downward scrolling
                    // is undone above 100.
                    int maxScroll = (activeRows.length + 1) * lineHeight;
                    
                    // A drag down of more than 2 px or up of more than 3 px scrolls. Movement in
                    // between leaves the list as it is.
                    if (this.dragDy > 2) {
                        scrollOffset += this.dragDy;
                        
                        if (scrollOffset > 100) {
                            scrollOffset -= this.dragDy;
                        }
                    } else if (this.dragDy < 0 && -this.dragDy > 3) {
                        scrollOffset += this.dragDy;
                        
                        if (Math.abs(scrollOffset) > maxScroll - half) {
                            scrollOffset -= this.dragDy;
                        }
                    } else if ((dragDx <= 2 || -this.dragDy >= 2 || this.dragDy >= 2) && dragDx < 0) {
                        int dy = this.dragDy;
                    }
                }
            }
        }

        touchActive = true;
        this.knobX = x;
        this.knobY = y;
        
        touchDistanceInt = (int)Math.sqrt((anchorX - this.knobX) * (anchorX - this.knobX) + (anchorY - this.knobY) * (anchorY - this.knobY));
        int dir = 0;
        // Joystick bands. Beyond the radius plus dragSlop, the selection is cleared. Between
        // radius and radius plus dragSlop, a direction is chosen and the knob is pulled back onto
        // the radius. Inside the radius, a direction is chosen without moving the knob.
        if (touchDistanceInt > stickRadius + dragSlop) {
            clearSelection();
            return;
        }
        
        // 0.3826 and 0.9238 are sin 22.5° and sin 67.5°: they split each quadrant into three of eight directions
        if (touchDistanceInt > stickRadius) {
            if (anchorX != this.knobX && anchorY != this.knobY) {
                absDy = Math.abs(anchorY - this.knobY);
                absDx = Math.abs(this.knobX - anchorX);
                touchDistance = touchDistanceInt;
                // normY is the sine of the angle from horizontal. A touch 30 right and 40 up gives
                // distance 50 and normY 0.8, which selects 5. Truncating the distance can push
                // normY slightly above 1; that still lands in the last branch.
                normY = absDy / touchDistance;
                normX = absDx / touchDistance;
                
                // Direction codes in screen coordinates, where y grows downward: 0 up, 1 down, 2
                // left, 3 right, 4 up-left, 5 up-right, 6 down-left, 7 down-right.
                if (this.knobX > anchorX && this.knobY < anchorY) {
                    dir = 5;
                    if (normY <= 0.3826F) {
                        activateSkill(3);
                    } else if (normY <= 0.9238F) {
                        activateSkill(5);
                    } else {
                        activateSkill(0);
                    }
                } else if (this.knobX > anchorX && this.knobY > anchorY) {
                    dir = 7;
                    if (normY <= 0.3826F) {
                        activateSkill(3);
                    } else if (normY <= 0.9238F) {
                        activateSkill(7);
                    } else {
                        activateSkill(1);
                    }
                } else if (this.knobX < anchorX && this.knobY < anchorY) {
                    dir = 4;
                    if (normY <= 0.3826F) {
                        activateSkill(2);
                    } else if (normY <= 0.9238F) {
                        activateSkill(4);
                    } else {
                        activateSkill(0);
                    }
                } else if (this.knobX < anchorX && this.knobY > anchorY) {
                    dir = 6;
                    if (normY <= 0.3826F) {
                        activateSkill(2);
                    } else if (normY <= 0.9238F) {
                        activateSkill(6);
                    } else {
                        activateSkill(1);
                    }
                }

                // Rescales the offset to the radius. With radius 40, normX 0.6 and normY 0.8, the
                // knob sits 24 right and 32 up of the anchor for code 5.
                touchDistance = stickRadius;
                absDy = normY * touchDistance;
                absDx = normX * touchDistance;
                
                if (dir == 5) {
                    this.knobX = anchorX + (int)absDx;
                    this.knobY = anchorY - (int)absDy;
                } else if (dir == 7) {
                    this.knobX = anchorX + (int)absDx;
                    this.knobY = anchorY + (int)absDy;
                } else if (dir == 4) {
                    this.knobX = anchorX - (int)absDx;
                    this.knobY = anchorY - (int)absDy;
                } else if (dir == 6) {
                    this.knobX = anchorX - (int)absDx;
                    this.knobY = anchorY + (int)absDy;
                }
            } else {
                // A touch exactly on the anchor's row or column skips the ratio math. The knob is
                // placed on the radius along that axis.
                if (anchorX == this.knobX) {
                    if (this.knobY > anchorY) {
                        this.knobY = anchorY + stickRadius;
                        activateSkill(1);
                    } else {
                        this.knobY = anchorY - stickRadius;
                        activateSkill(0);
                    }
                }

                if (anchorY == this.knobY) {
                    if (this.knobX > anchorX) {
                        this.knobX = anchorX + stickRadius;
                        activateSkill(3);
                    } else {
                        this.knobX = anchorX - stickRadius;
                        activateSkill(2);
                    }
                }
            }
        } else {
            absDy = Math.abs(anchorY - this.knobY);
            absDx = Math.abs(this.knobX - anchorX);
            touchDistance = touchDistanceInt;
            // A touch on the anchor itself, at distance 0, picks no direction.
            if (touchDistance < 1.0F) {
                return;
            }

            normY = absDy / touchDistance;
            normX = absDx / touchDistance;
            // The comparisons are inclusive, so axis-aligned touches fall into the first matching
            // quadrant. Straight up gives normY 1, so 0. Straight left reaches the third test with
            // normY 0, so 2.
            if (this.knobX >= anchorX && this.knobY <= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(3);
                } else if (normY <= 0.9238F) {
                    activateSkill(5);
                } else {
                    activateSkill(0);
                }
            } else if (this.knobX >= anchorX && this.knobY >= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(3);
                } else if (normY <= 0.9238F) {
                    activateSkill(7);
                } else {
                    activateSkill(1);
                }
            } else if (this.knobX <= anchorX && this.knobY <= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(2);
                } else if (normY <= 0.9238F) {
                    activateSkill(4);
                } else {
                    activateSkill(0);
                }
            } else if (this.knobX <= anchorX && this.knobY >= anchorY) {
                if (normY <= 0.3826F) {
                    activateSkill(2);
                } else if (normY <= 0.9238F) {
                    activateSkill(6);
                } else {
                    activateSkill(1);
                }
            }
        }
    }

    @Override      //按下
    public final void pointerPressed(int px, int py) {
        this.cursorX = px;
        this.cursorY = py;
        if (screenState == 10) {
            // State 10 uses fixed coordinates laid out for a 480 px width. Rows sit 27 px apart.
            // The first tap on a row moves cursor to it, and a second tap acts on it.
            if (rectContains(px, py, 430, 270, 50, 50)) {
                screenState = 3;
            } else if (rectContains(px, py, 0, 124, 480, 23)) {
                if (cursor == 0) {
                    screenState = 3;
                } else {
                    cursor = 0;
                }
            } else if (rectContains(px, py, 0, 151, 480, 23)) {
                if (cursor == 1) {
                    // The sound flag flips even when starting or stopping the player throws.
                    boolean soundOn;
                    if (BriviroActivity.soundEnabled) {
                        soundOn = false;
                    } else {
                        soundOn = true;
                    }

                    BriviroActivity.soundEnabled = soundOn;
                    if (soundOn) {
                        try {
                            music.start();
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            music.stop();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    cursor = 1;
                }
            } else if (rectContains(px, py, 0, 178, 480, 23)) {
                if (cursor == 2) {
                    // Goes to scene 45 with introAltFlag set, so the next tap there leads on to
                    // scene 7.
                    currentHp = 10;
                    introAltFlag = true;
                    helpImage = loadImage("bz.png");
                    tutorialImage = loadImage("yindao.png");
                    changeScene(45, true);
                } else {
                    cursor = 2;
                }
            } else if (rectContains(px, py, 0, 205, 480, 23)) {
                if (cursor == 3) {
                    screenState = 15;
                } else {
                    cursor = 3;
                }
            }
        }
        
        // This chain sees screenState as already changed by the state 10 block. A tap that
        // switched to 3 there is also tested against state 3's buttons in the same call.
        if (screenState == 9 && this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight) {
            musicMode = 1;
            loadMusic(currentTrack);
            playMusic(currentTrack);
            enterScene(currentEnergy);
        } else if (screenState == 45) {
            // A press reported at -1, -1 does not leave the intro. Either exit path drops the
            // image references that scene used.
            if (px != -1 || py != -1) {
                if (introAltFlag) {
                    tutorialImage = null;
                    helpImage = null;
                    changeScene(7, true);
                } else {
                    tutorialImage = null;
                    hintImage = null;
                    changeScene(17, false);
                }
            }
        } else if (screenState == 8 || screenState == 7) {
            // A fresh press starts a new set of scroll samples.
            resetCells();
        } else if (screenState == 22) {
            if (this.cursorX >= 0 && this.cursorX <= centerX - 100 && this.cursorY >= centerY - 120 && this.cursorY <= centerY + 35) {
                // In the left zone, a non-flipped actor ends the whole handler. The right zone
                // only skips its action.
                if (!currentActor.animFinished) {
                   return;
                }
                
                // Each accepted tap toggles cursor between 0 and 1 and restarts dialogDuration.
                dialogDuration = 0;
                cursor = 1 - cursor;
                if (currentActor.values[1] == 0) {
                    setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                } else if (currentActor.values[1] == 2) {
                    setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                }
            }

            if (this.cursorX >= centerX + 100 && this.cursorX <= screenWidth && this.cursorY >= centerY - 120 && this.cursorY <= centerY + 35 && currentActor.animFinished) {
                dialogDuration = 0;
                cursor = 1 - cursor;
                if (currentActor.values[1] == 0) {
                    setActorAnimation(currentActor, 1, currentActor.getAttributes(), true);
                } else if (currentActor.values[1] == 2) {
                    setActorAnimation(currentActor, 3, currentActor.getAttributes(), true);
                }
            }
        } else if (screenState == 2) {
            if (rectContains(px, py, 408, 248, 52, 52)) {
                boolean soundOn;
                if (BriviroActivity.soundEnabled) {
                    soundOn = false;
                } else {
                    soundOn = true;
                }

                BriviroActivity.soundEnabled = soundOn;
                if (soundOn) {
                    try {
                        music.start();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        music.stop();
                    } catch (Exception e) {
                    }
                }
            }

            // On-screen buttons are sent as key codes, so onKeyPressed handles taps and keys the
            // same way.
            if (rectContains(px, py, centerX - 50, screenHeight - 50, 100, 40)) {
                onKeyPressed(53);
            }

            // entry 2 is skipped when stepping through the menu
            if (this.cursorX >= centerX - 140 && this.cursorX <= centerX - 50 && this.cursorY >= screenHeight - 60 && this.cursorY <= screenHeight) {
                // From 3, a step back lands on 2 and becomes 1.
                cursor = wrap(cursor, 7, -1);
                if (cursor == 2) {
                    cursor = 1;
                }
                menuChanged = false;
            }

            if (this.cursorX >= centerX + 50 && this.cursorX <= centerX + 140 && this.cursorY >= screenHeight - 60 && this.cursorY <= screenHeight) {
                cursor = wrap(cursor, 7, 1);
                if (cursor == 2) {
                    cursor = 3;
                }
                menuChanged = false;
            }
        } else {
            if (screenState == 43) {
                if (this.cursorX >= 0 && this.cursorX <= 50 && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight) {
                    onKeyPressed(-6);
                } else if (this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight) {
                    onKeyPressed(-7);
                }

                // Rows are 27 px apart, like the state 10 menu. pressedKey is set while a row is held
                // and reset to 0 on release.
                if (inRange(px, py, 132)) {
                    cursor = 0;
                    pressedKey = 5;
                }

                if (inRange(px, py, 159)) {
                    cursor = 1;
                    pressedKey = 5;
                }

                if (inRange(px, py, 186)) {
                    cursor = 2;
                    pressedKey = 5;
                }
            } else if (talkOpen && rectContains(px, py, 0, 0, screenWidth, screenHeight)) {
                talkTapped = true;
            } else if (menu != null) {
                // The shift binds looser than the subtraction, so this is (screenHeight - size *
                // lineHeight) / 2. With height 320, 4 entries and lineHeight 20, rowStart is 120.
                int rowStart = screenHeight - menu.size() * lineHeight >> 1;
                // Rows are spaced by image 111's height plus 13. Each hit box starts 5 above its
                // row and is 5 shorter. With a 30 px image, row 1 is hit from y 158 to 196. The
                // first matching row wins.
                int rowHeight = getImage(111).getHeight() + 3 + 10;
                for (int rowIndex = 0; rowIndex < menu.size(); rowIndex++) {
                    if (rectContains(px, py, 0, rowStart - 5 + rowIndex * rowHeight, screenWidth, rowHeight - 5)) {
                        scriptMenuIndex = rowIndex;
                        menuRowTapped = true;
                        break;
                    }
                }
            } else {
                // Skip button, active while dialogStage is 0 to 5. Setting it to 6 stops it from
                // firing again, and the pending text is dropped.
                if (screenState == 17 && this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth
                        && this.cursorY >= 0 && this.cursorY <= 30
                        && (dialogStage == 0 || dialogStage == 1 || dialogStage == 2 || dialogStage == 3 || dialogStage == 4 || dialogStage == 5)) {
                    changeScene(3, false);
                    dialogStage = 6;
                    messageText = null;
                } else {
                    // In state 3 the soft-key zones move to the top corners, and the top-right one
                    // opens scene 43 with cursor 0. States 3 and 17 get no bottom-right -7 zone.
                    // That zone here is 40 by 30, not 50 by 40.
                    if (this.cursorX >= 0 && this.cursorX <= 50 && this.cursorY >= screenHeight - 40 && this.cursorY <= screenHeight && screenState != 3) {
                        onKeyPressed(-6);
                    } else if (this.cursorX >= 0 && this.cursorX <= 50 && this.cursorY >= 0 && this.cursorY <= 30 
                    		&& screenState == 3) {
                        onKeyPressed(-6);
                    } else if (this.cursorX >= screenWidth - 50 && this.cursorX <= screenWidth && this.cursorY >= 0 && this.cursorY <= 30 
                    		&& screenState == 3) {
                        cursor = 0;
                        enterScene(43);
                    } else if (this.cursorX >= screenWidth - 40 && this.cursorX <= screenWidth && this.cursorY >= screenHeight - 30 && this.cursorY <= screenHeight
                            && screenState != 3 && screenState != 17) {
                        onKeyPressed(-7);
                    }

                    if (screenState == 17 || screenState == 3) {
                        if (rectContains(px, py, screenWidth / 2 - 90 - 5, screenHeight - 51, 50, 50)) {
                            onKeyPressed(55);
                        } else if (rectContains(px, py, screenWidth / 2, screenHeight - 51, 50, 50)) {
                            onKeyPressed(57);
                        } else if (rectContains(px, py, screenWidth - 75, screenHeight - 55, 60, 55)) {
                            onKeyPressed(53);
                            System.out.println("进入1111");
                        } else if (rectContains(px, py, screenWidth / 2 + 90 - 5, screenHeight - 51, 50, 50)) {
                            // The fourth button always sends 51 in state 17. In state 3 it depends
                            // on the hero: bit 2 sends 51, otherwise bit 1 sends 49. It does
                            // nothing with neither bit or no hero.
                            if (screenState == 17) {
                                onKeyPressed(51);
                            }

                            if (screenState == 3 && hero != null) {
                                if ((hero.getAttributes() & 2) == 2) {
                                    onKeyPressed(51);
                                } else if ((hero.getAttributes() & 1) == 1) {
                                    onKeyPressed(49);
                                }
                            }
                        }
                    }

                    // In states 1 and 5, the left box sends 52 and the right box sends 54.
                    if (screenState == 1 || screenState == 5) {
                        if (this.cursorX >= centerX - 200 && this.cursorX <= centerX - 50 && this.cursorY >= centerY - 90 && this.cursorY <= centerY + 30) {
                            onKeyPressed(52);
                        }

                        if (this.cursorX >= centerX + 50 && this.cursorX <= centerX + 200 && this.cursorY >= centerY - 90 && this.cursorY <= centerY + 30) {
                            onKeyPressed(54);
                        }
                    }        
 
                    // same eight-direction joystick handling as in pointerDragged
                    if (screenState == 17 || screenState == 3 || screenState == 6) {
                        touchActive = true;
                        knobX = px;
                        knobY = py;
                        touchDistanceInt = (int)Math.sqrt((anchorX - knobX) * (anchorX - knobX) + (anchorY - knobY) * (anchorY - knobY));
                        int dir = 0;
                        // Here clearSelection does not return, but nothing follows the chain. The
                        // early return for a touch on the anchor leaves pointerPressed.
                        if (touchDistanceInt > stickRadius + dragSlop) {
                            clearSelection();
                        } else if (touchDistanceInt > stickRadius) {
                            if (anchorX != knobX && anchorY != knobY) {
                                absDy = Math.abs(anchorY - knobY);
                                absDx = Math.abs(knobX - anchorX);
                                touchDistance = touchDistanceInt;
                                normY = absDy / touchDistance;
                                normX = absDx / touchDistance;

                                if (knobX > anchorX && knobY < anchorY) {
                                    dir = 5;
                                    if (normY <= 0.3826F) {
                                        activateSkill(3);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(5);
                                    } else {
                                        activateSkill(0);
                                    }
                                } else if (knobX > anchorX && knobY > anchorY) {
                                    dir = 7;
                                    if (normY <= 0.3826F) {
                                        activateSkill(3);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(7);
                                    } else {
                                        activateSkill(1);
                                    }
                                } else if (knobX < anchorX && knobY < anchorY) {
                                    dir = 4;
                                    if (normY <= 0.3826F) {
                                        activateSkill(2);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(4);
                                    } else {
                                        activateSkill(0);
                                    }
                                } else if (knobX < anchorX && knobY > anchorY) {
                                    dir = 6;
                                    if (normY <= 0.3826F) {
                                        activateSkill(2);
                                    } else if (normY <= 0.9238F) {
                                        activateSkill(6);
                                    } else {
                                        activateSkill(1);
                                    }
                                }

                                touchDistance = (float)stickRadius;
                                absDy = normY * touchDistance;
                                absDx = normX * touchDistance;
                                if (dir == 5) {
                                    knobX = anchorX + (int)absDx;
                                    knobY = anchorY - (int)absDy;
                                } else if (dir == 7) {
                                    knobX = anchorX + (int)absDx;
                                    knobY = anchorY + (int)absDy;
                                } else if (dir == 4) {
                                    knobX = anchorX - (int)absDx;
                                    knobY = anchorY - (int)absDy;
                                } else if (dir == 6) {
                                    knobX = anchorX - (int)absDx;
                                    knobY = anchorY + (int)absDy;
                                }
                            } else {
                                if (anchorX == knobX) {
                                    if (knobY > anchorY) {
                                        knobY = anchorY + stickRadius;
                                        activateSkill(1);
                                    } else {
                                        knobY = anchorY - stickRadius;
                                        activateSkill(0);
                                    }
                                }

                                if (anchorY == knobY) {
                                    if (knobX > anchorX) {
                                        knobX = anchorX + stickRadius;
                                        activateSkill(3);
                                    } else {
                                        knobX = anchorX - stickRadius;
                                        activateSkill(2);
                                    }
                                }
                            }
                        } else {
                            absDy = Math.abs(anchorY - knobY);
                            absDx = Math.abs(knobX - anchorX);
                            touchDistance = touchDistanceInt;
                            if (touchDistance < 1.0F) {
                                return;
                            }

                            normY = absDy / touchDistance;
                            normX = absDx / touchDistance;
                            if (knobX >= anchorX && knobY <= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(3);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(5);
                                } else {
                                    activateSkill(0);
                                }
                            } else if (knobX >= anchorX && knobY >= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(3);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(7);
                                } else {
                                    activateSkill(1);
                                }
                            } else if (knobX <= anchorX && knobY <= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(2);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(4);
                                } else {
                                    activateSkill(0);
                                }
                            } else if (knobX <= anchorX && knobY >= anchorY) {
                                if (normY <= 0.3826F) {
                                    activateSkill(2);
                                } else if (normY <= 0.9238F) {
                                    activateSkill(6);
                                } else {
                                    activateSkill(1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

        @Override//放开
        public final void pointerReleased(int x, int y) {
            // Releases every key a tap may have sent through the bottom buttons and corners, then
            // resets the joystick.
            cursorX = 0;
            cursorY = 0;
            keyReleased(-7);
            keyReleased(-6);
            keyReleased(50);
            keyReleased(56);
            keyReleased(55);
            keyReleased(57);
            keyReleased(53);
            pointerState = 0;
            pressedKey = 0;
            clearSelection();
        }

        
    @Override
    public final void run() {

                // The loop runs while quitRequested is false. Setting quitRequested to true ends it, and the
                // application then exits. An exception in one frame is swallowed and the next
                // frame starts.
                while(!quitRequested) {
                    try {
                        long startMillis = System.currentTimeMillis();
                        currentTime = System.currentTimeMillis();
                        // Each purchase case below sets debugMode2, so a purchase is dispatched
                        // once. Later frames only repaint until showNotify clears the flag.
                        if(!debugMode2) {
                            switch(screenState) {
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 34:
                                case 41:
                                case 42:
                                default:
                                    break;
                                case 35:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    // selectedIndex and frameCount always get the same number.
                                    // States 35, 40, 37, 39, 36 and 38 map to 0 to 5 in that
                                    // order.
                                    selectedIndex = 0;
                                    // screenState takes the value held in currentHp. This leaves
                                    // the purchase state, so the same case cannot fire again.
                                    // currentHp is set to 10 by the third row of the state 10
                                    // menu.
                                    screenState = this.currentHp;
                                    frameCount = 0;
                                    GameMidlet.instance.startPurchaseThread(hintOne, activateNote);
                                    break;
                                case 36:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 4;
                                    screenState = this.currentHp;
                                    frameCount = 4;
                                    GameMidlet.instance.startPurchaseThread(attackTitle, attackBody);
                                    break;
                                case 37:
                                    exiting = true;
                                    debugMode2 = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 2;
                                    screenState = this.currentHp;
                                    frameCount = 2;
                                    GameMidlet.instance.startPurchaseThread(cheatOptionA, heroBody);
                                    break;
                                case 38:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 5;
                                    screenState = this.currentHp;
                                    frameCount = 5;
                                    GameMidlet.instance.startPurchaseThread(bannerText, defenseBody);
                                    break;
                                case 39:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 3;
                                    screenState = this.currentHp;
                                    frameCount = 3;
                                    GameMidlet.instance.startPurchaseThread(cheatOptionB, hintTextD);
                                    break;
                                case 40:
                                    debugMode2 = true;
                                    exiting = true;
                                    if(BriviroActivity.soundEnabled) {
                                        try {
                                            this.music.stop();
                                        } catch (MediaException e) {
								        }
                                    }

                                    selectedIndex = 1;
                                    screenState = this.currentHp;
                                    frameCount = 1;
                                    GameMidlet.instance.startPurchaseThread(hintTwo, hintTextC);
                            }
                        }

                        // serviceRepaints waits for the paint to finish, so painting counts toward
                        // the 50 ms budget.
                        this.repaint();
                        this.serviceRepaints();
                        long endMillis = System.currentTimeMillis();
                        // Frames are paced to 50 ms. If a frame took 20 ms, the thread sleeps 30
                        // ms, or 60 ms with fastForward. A frame that took 50 ms or more does not
                        // sleep.
                        if(endMillis - startMillis < 50L) {
                            long sleepMs = 50L - (endMillis - startMillis);
                            if(this.fastForward) {
                                sleepMs <<= 1;
                            }

                            Thread.sleep(sleepMs);
                        }
         }catch (Exception e) {
         } 
        }

        // Reached only after quitRequested becomes true.
        GameMidlet.instance.exit();
    }

    @Override
    protected final void showNotify() 
    {
    	// Clearing debugMode2 lets the frame loop dispatch purchase states again once the canvas
    	// is visible. Music restarts unless the screen is 12 or sound is off.
    	debugMode2 = false;
       hidden = false; 
       if (screenState != 12 && BriviroActivity.soundEnabled) {
            try {
                musicMode = 1;
                loadMusic(currentTrack);
                playMusic(currentTrack);
            } catch (Exception ex) {
        }
    }
    }
}
