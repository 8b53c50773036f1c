package com.cylazo.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  public static boolean running;
  public static Image[] images;
  static String infiniteAngerText = "无限怒气";
  static String doubleDefenseText = "防御加倍";
  static String activateText = "激活游戏，需花费3.99元，更多精彩等待着你！";
  static String heroineText = "开启女主角，只需花费1.99元。";
  static String doubleAttackText = "攻击永久加倍，只需花费1.99元。";
  public static int screenWidth;
  public static int screenHeight;
  public static Font font;
  static Random random;
  public static String[] imageNames;
  int frameCounter;
  public boolean soundOn;
  public Actor hero;
  public byte actionCount;
  public int selectedIndex;
  boolean showArrowTop;
  boolean downPressed;
  boolean canContinue;
  boolean showArrowRight;
  boolean skillActive4;
  boolean skillActive5;
  boolean downLeftPressed;
  boolean downRightPressed;
  public byte[][] tileMap;
  public int dialogTimer;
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

  public boolean introShown = false;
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
  public int[][] cellFlags  = new int[3][2];
  private short eventCode = 0;

  boolean menuChanged = false;
  public String loadStatus  = "";
  final byte hitLimit = 4;

  public int itemsPerPage = 2;

  public int highlightColor = 0x00FFFFFF; // 白色
  public int textBoxWidth    = screenWidth;
  public ObjectList actorList  = new ObjectList();
  private int nextActorId = 0;
  boolean altPlayerOn = true;

  /**
   * Pairs of opposite steps, getting smaller from pair to pair.
   */
  public byte[]  moveOffsets = {-4, 4, -2, 2, -1, 1};
  public byte attackDir = -1;
  public byte jumpCount = 0;
  int recordId = 0; // 存档记录 ID
  public short energy = 0;
  public byte letterboxState = 0;
  ObjectList effectQueue = new ObjectList();
  public int currentLevel = -1;
  public int menuSelection2 = 0;
  public ObjectList triggerList = new ObjectList();
  public int menuMode = 1;
  public int volumeLevel = 0;
  public int currentTrack = -1;
  /**
   * Kept in descending order and parallel to rowNames, which must have the same length.
   */
  public int[] scores   = {1000, 800, 600, 400, 200}; // 默认排行榜分数
  public String[] rowNames = {"AAA", "AAA", "AAA", "AAA", "AAA"};
  public char[] keyLetters  = {'A', 'A', 'A'};
  boolean nameEntering = false;
  public int score = 0; // 当前玩家累计得分
  private String pendingText2 = null;
  /**
   * imageTable is sized from the static imageNames while the object is being built, so imageNames
   * must be assigned before any GameCanvas is constructed. Each slot caches the resource for the
   * name at the same index.
   */
  public Object[] imageTable = new Object[imageNames.length]; // 按 imageNames 下标缓存已加载的资源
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
  PaymentItem activateItem;
  PaymentItem reliveItem;
  PaymentItem heroineItem;
  PaymentItem infiniteAngerItem;
  PaymentItem attackItem;
  PaymentItem defendItem;
  RecordStore recordStore;
  Thread gameThread;
  Image frame1Image;
  Image backBuffer;
  Image frame3Image;
  boolean hasRun;
  boolean runFlagSaved;

  /**
   * The cast throws ClassCastException if the index names a non-image entry, such as a txt
   * resource stored as String[].
   */
  private int imageWidth(int index) { return ((Image) (loadElement(index))).getWidth(); }

  private void clearImageCache() {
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
        imageTable[index] = loadFrames(name);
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
        byte[] data = readFileBytes("/" + srcImgName);
        recolorPng(data, rgb);
        imageTable[index] = Image.createImage(data, 0, data.length);
      } else if (name.toLowerCase().endsWith("txt")) {
        String[] tmpTxt = readLines("/" + name);
        imageTable[index] = tmpTxt;
      } else {
        name.toLowerCase().endsWith("pak");
      }
    }

    return imageTable[index];
  }

  // 预先把资源加载到缓存
  private void preloadImage(int id) {
    loadElement(id);
  }

  private static boolean isBlocked(int tileFlag) {
    // True only when tileFlag is exactly 1.
    return !(tileFlag != 1);
  }

  private static byte toSignedByte(short v) {
    // Returns the high byte of v; "& ~0" masks with all ones and changes nothing. For example,
    // 0x0102 gives 1. handleAction reads the high byte of tileX the same way.
    return (byte) (v >> 8 & ~0);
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

  private static boolean isSpecialKey(int k) {
    return !(isEqual(k, 4) == false && isEqual(k, 54) == false);
  }

  public static int clampValue(int l, int r) {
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
    // Precedence groups this as (tileX not 0, 1 or 2) OR hidden; either condition alone ignores
    // the input.
    if ((actor.tileX != 0) && (actor.tileX != 1) && (actor.tileX != 2) || actor.hidden)
      return;
    // These flags are tested before the key codes, and the first set one wins. While any flag is
    // set, the keys below are never reached.
    if (this.skillActive4) {
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0002);
    } else if (this.skillActive5) {
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0002);
    } else if (this.downLeftPressed) {
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0002);
    } else if (this.downRightPressed) {
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0002);
    } else if (this.canContinue) {
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0002);
    } else if (this.showArrowRight) {
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0002);
    } else if (k == 55) {
      // 技能A：消耗五分之一的数值
      if (actor.startFrame > actor.scaleX / 5) {
        actor.startFrame -= actor.scaleX / 5;
        updateState(actor, null, (short) 520);
      } else if (this.dialogTimer == 0) {
        showDialog(1);
      }
    } else if (k == 57) {
      // 技能B：消耗全部精力
      if (infiniteAngerItem != null) {
        // When the item's threshold check passes, skill B fires without needing a full endFrame
        // and without resetting it.
        if (infiniteAngerItem.checkThreshold()) {
          updateState(actor, null, (short) 521);
        } else if (actor.endFrame >= actor.scaleY) {
          updateState(actor, null, (short) 521);
          actor.endFrame = 0;
        } else if (this.dialogTimer == 0) {
          showDialog(0);
        }
      } else if (actor.endFrame >= actor.scaleY) {
        updateState(actor, null, (short) 521);
        actor.endFrame = 0;
      } else if (this.dialogTimer == 0) {
        showDialog(0);
      }
    } else if (k == 48) {
    } else if (this.showArrowTop) {
      // Sets bit 4 and clears bit 8; the down branch does the reverse, so the two bits are never
      // both set here.
      actor.setAttributes((actor.getAttributes() & ~8) | 4);
      updateState(actor, null, (short) 0x0002);
    } else if (this.downPressed) {
      actor.setAttributes((actor.getAttributes() & ~4) | 8);
      updateState(actor, null, (short) 0x0002);
    } else if ((k == 49) || (k == 42)) {
      byte ts = (byte) (actor.tileX >> 8 & ~0);
      if (ts == 1) return;
      actor.setAttributes(1);
      updateState(actor, null, (short) 0x0100);
    } else if ((k == 51) || (k == 35)) {
      byte ts = (byte) (actor.tileX >> 8 & ~0);
      if (ts == 1) return;
      actor.setAttributes(2);
      updateState(actor, null, (short) 0x0100);
    } else if ((k == 53) || (k == 5)) {
      // 攻击键：拾取物品或攻击
      Actor monster = this.findUnitAt(actor, 0, -10);
      if (monster != null) {
        int monsterGroup = monster.score;
        // 30~39 号物品可拾取
        if ((monsterGroup >= 30) && (monsterGroup <= 39)) {
          int monsterSpawnType = (byte) (monster.tileX >> 8 & ~0);
          if (monsterSpawnType == 0) {
            int ts = (byte) (actor.tileX >> 8 & ~0);
            if (ts == 4) return;
            updateState(actor, null, (short) 0x0400);
            updateState(monster, null, (short) 0x0400);
            switch (monster.score) {
              case 30:
              case 31:
                {
                  // 数值已满时加分（30 号 3000 分，31 号 1500 分），否则按物品数值补充
                  if (actor.startFrame == actor.scaleX) {
                    this.score += (monster.score == 30) ? 3000 : 1500;
                  } else {
                    actor.startFrame += monster.startFrame;
                    // The refill is capped at scaleX. With scaleX 100, startFrame 90 and an item
                    // value of 30, the result is 100.
                    if (actor.startFrame > actor.scaleX)
                      actor.startFrame = actor.scaleX;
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
      // Before six actions, an attack is suppressed while tileY is 2 unless tileX is 2.
      if ((this.actionCount < 6) && (actor.tileY == 2) && (actor.tileX != 2)) return;
      byte st = (byte) (actor.tileX >> 8 & ~0);
      if (st == 2) return;
      // A priority of 3 or more switches the attack to state 0x0201.
      if (this.hero.priority < 3) {
        updateState(actor, null, (short) 0x0200);
      } else {
        updateState(actor, null, (short) 0x0201);
      }
    }
  }

  public GameCanvas() {
    setFullScreenMode(true);
    putLabel("ACT_BAOQI", "8");
    putLabel("ACT_冲撞普攻", "512");
    putLabel("ACT_华工受伤", "769");
    putLabel("ACT_华工飞出", "770");
    putLabel("拉奥大招2", "521");
    putLabel("特殊撞击", "533");
    putLabel("ACT_扔飞刀", "517");
    putLabel("ACT_连击", "513");
    putLabel("大招1", "520");
    putLabel("抓人", "1280");
    putLabel("被抓", "1536");
    putLabel("甩人", "531");
    putLabel("被甩", "1537");
    putLabel("跪下", "9");
    putLabel("跳出屏幕", "18");
    putLabel("挑衅", "19");
    putLabel("敌人玩家", "27");
    putLabel("冲撞", "1");
    putLabel("飞刀兵", "2");
    putLabel("啤酒兵", "3");
    putLabel("华工", "4");
    putLabel("猴子", "6");
    putLabel("连击", "23");
    putLabel("拉奥", "11");
    putLabel("佛拉朗哥", "12");
    putLabel("吉姆", "13");
    putLabel("藤田武", "14");
    putLabel("伊萨贝拉", "15");
    putLabel("皮埃尔", "16");
    putLabel("站立油桶", "24");
    putLabel("滚动油桶", "25");
    putLabel("老鼠", "48");
    putLabel("GAME_SAVE", "20");
    putLabel("GAME_END", "19");
    putLabel("sms_start", "35");
    // Stored as the text "true" or "false".
    putLabel("男人", String.valueOf(altPlayerOn));
    putLabel("自动触发", "0");
    putLabel("坐标触发", "1");
    putLabel("行列触发", "2");
    putLabel("时间触发", "3");
    putLabel("精灵触发", "4");
    putLabel("人数触发", "5");
    putLabel("DEAD", "3840");
    putLabel("STAND", "0");
    // pauseTimer is still 0 at this point, so the label maps to "0".
    putLabel("ALL_DEAD", String.valueOf(pauseTimer));
    helpText = "菜单中，触摸该选项进入选项功能，触摸右下角的返回按钮实现返回功能。\n游戏中，触摸右上角菜单按钮可调出系统菜单。\n音乐设置中，触摸两侧箭头可以调节音乐大小。\n操纵主角时：屏幕下方虚拟键盘可以控制人物的移动和跳跃攻击。\n[虚拟键盘说明]\n上键：向上移动\n左键：向左移动\n右键：向右移动\n下键：向下移动\n技能A：技能横扫千军/柔云斩(需消耗生命值)\n技能B：技能亢龙有悔/火凤燎原(需消耗所有精力)\n跳跃键：跳跃\n攻击键：普通攻击/连击/跳跃中攻击/拣东西\n";
    aboutText = "应用名称：血煞陈真传 \n开发商：示例游戏工作室 \n版本号：MM版本V1.0.0 ";
    isTrial = true;
    debugMode = false;
    moreGamesShown = false;
    platformMode = 2;
    moreGamesUrl = "http://wapgame.189.cn";
    moreGamesLabel = "更多精彩";
    putLabel("isTry", String.valueOf(isTrial ? 1 : 0));
    if (!debugMode) {
      // Wrapping uses the static screenWidth and font, which must both be set before construction.
      activateItem = new PaymentItem("cz_start", (byte) 35, TextUtil.wrapText("激活", screenWidth - 10, font, 'n'));
      reliveItem = new PaymentItem("cz_relive", (byte) 40, TextUtil.wrapText("复活", screenWidth - 10, font, 'n'));
      heroineItem = new PaymentItem("cz_women", (byte) 37, TextUtil.wrapText("女主角", screenWidth - 10, font, 'n'));
      infiniteAngerItem = new PaymentItem("cz_anger", (byte) 39, TextUtil.wrapText("怒气", screenWidth - 10, font, 'n'));
      attackItem = new PaymentItem("cz_attack", (byte) 36, TextUtil.wrapText("攻击", screenWidth - 10, font, 'n'));
      defendItem = new PaymentItem("cz_defend", (byte) 38, TextUtil.wrapText("防御", screenWidth - 10, font, 'n'));
      activateItem.loadState();
      reliveItem.loadState();
      heroineItem.loadState();
      attackItem.loadState();
      defendItem.loadState();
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
        this.frame1Image = Image.createImage("/net.png");
      } catch (Exception ee) {
      }
    } else if (this.platformMode == 2) {
      try {
        this.frame1Image = Image.createImage("/net.png");
        this.backBuffer  = Image.createImage("/sp.png");
      } catch (Exception e) {
      }
      this.frameLimit = 70;
    } else if (this.platformMode == 3) {
      this.frameLimit = 105;
      try {
        this.frame1Image = Image.createImage("/net.png");
        this.backBuffer  = Image.createImage("/sp.png");
        this.frame3Image = Image.createImage("/cp.png");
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
    running = false;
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
      RecordStore store = RecordStore.openRecordStore("chenz" + "Top", true);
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

}
