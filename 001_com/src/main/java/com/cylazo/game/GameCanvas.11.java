package com.cylazo.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   protected static byte stateFlag;
   public static int translatedKey;
   public static int currentKey;
   public static int keyHoldTime;
   static long idleStartTime;
   static long currentTime;
   static String infiniteRageName = "无限怒气";
   static String doubleDefenseName = "防御加倍";
   static String reviveOfferText = "立即原地复活，只需花费0.99元";
   static String infiniteRageOfferText = "获得本关卡无限怒气，只需花费1.99元。";
   public static int SCREEN_WIDTH;
   public static int SCREEN_HEIGHT;
   public static int centerX;
   public static Font font;
   public static final int charWidth;
   public static final int lineHeight;
   private static int lastKey;
   public String[] lines;
   public Image guideImage;
   public Image helpImage;
   public int menuIndex;
   public boolean inputBlocked;
   public Image arrowImage;
   byte frameCounter;
   public Actor player;
   public int counter;
   public boolean keysDisabled;
   /**
    * Zero means no tip has been chosen yet; the main menu sets it to 1 or 2.
    */
   int tipIndex;
   int tipCycle;
   boolean moveRequested;
   private int tutorialTimer;
   public int selectedIndex = -1;
   public int backTarget;
   public boolean showGuide;
   private int tutorialStep;
   boolean noSaveData;
   public int pageIndex;
   private String tutorialText;
   String subtitle;
   String title;
   boolean dialogShown;
   boolean dialogConfirmed;
   String message;
   Widget button;
   Widget label;
   Widget textBox;
   public int pendingState;
   Thread gameThread;

   // Reads sprite data whose collision boxes are stored as bytes (only for format 3).
   private static Sprite loadSprite(String fileName) {
      DataInputStream stream;
      Sprite sprite;
      try {
         sprite = new Sprite();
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
         sprite.animationLengths = new byte[animationCount];
         sprite.animations = new short[animationCount][];

         for(int i = 0; i < animationCount; ++i) {
            int length = stream.readUnsignedByte();
            // The length is an unsigned byte but is stored in a signed byte array, so a length of
            // 200 reads back as -56; mask with 255 when reading animationLengths. Each step holds
            // a signed short and then a signed byte.
            sprite.animationLengths[i] = (byte)length;
            sprite.animations[i] = new short[length * 2];

            for(int j = 0; j < length * 2; ++j) {
               if (j % 2 == 0) {
                  sprite.animations[i][j] = stream.readShort();
               } else {
                  sprite.animations[i][j] = stream.readByte();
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
      switch(this.tutorialStep) {
      case 0:
         // Keys are MIDP codes: 51 is KEY_NUM3, 42 KEY_STAR, 35 KEY_POUND, 53 KEY_NUM5, 55
         // KEY_NUM7 and 57 KEY_NUM9.
         if ((key == 51 || key == 42) && this.player.state == 0) {
            this.tutorialStep = 1;
            this.player.setMode(2);
            this.playAction(this.player, null, (short)256);
            // translateKey drops every key while inputBlocked is set, including the skip key. The
            // step therefore waits until the started action reaches its end and clears the flag.
            this.inputBlocked = true;
         }

         if (equal(currentKey, 7)) {
            changeScene(3, false);
            this.tutorialStep = 6;
            this.tutorialText = null;
         }
         break;
      case 1:
         if (this.player.action == 259 && this.player.state == 0) {
            this.inputBlocked = false;
         }

         if ((key == 53 || key == 5) && this.player.state == 0) {
            this.tutorialStep = 2;
            this.playAction(this.player, null, (short)512);
            this.inputBlocked = true;
         }

         if (equal(currentKey, 7)) {
            changeScene(3, false);
            this.tutorialStep = 6;
            this.tutorialText = null;
         }
         break;
      case 2:
         if (this.player.action == 512 && this.player.state == 0) {
            this.inputBlocked = false;
         }

         if ((key == 51 || key == 35) && this.player.state == 0) {
            this.player.setMode(2);
            this.playAction(this.player, null, (short)256);
         }

         // This step advances on the player's state, not on a key.
         if (this.player.state == 530) {
            this.tutorialStep = 3;
            this.tutorialTimer = 0;
         }

         if (equal(currentKey, 7)) {
            changeScene(3, false);
            this.tutorialStep = 6;
            this.tutorialText = null;
         }
         break;
      case 3:
         if ((this.player.state == 0 || this.player.state == 1) && this.moveRequested && this.player.state != 2) {
            this.player.setMode(1);
            this.playAction(this.player, null, (short)17);
         }

         // In this method only this step updates the player, so the move action can run to its end
         // and be seen back at state 0.
         this.updateActor(this.player);
         if (this.player.action == 17 && this.player.state == 0) {
            this.tutorialStep = 4;
         }

         if (equal(currentKey, 7)) {
            changeScene(3, false);
            this.tutorialStep = 6;
            this.tutorialText = null;
         }
         break;
      case 4:
         if (key == 55) {
            this.playAction(this.player, null, (short)520);
            this.tutorialStep = 5;
         }

         if (equal(currentKey, 7)) {
            changeScene(3, false);
            this.tutorialStep = 6;
            this.tutorialText = null;
         }
         break;
      case 5:
         if (key == 57 && this.player.state == 0) {
            this.playAction(this.player, null, (short)521);
            this.tutorialStep = 6;
            this.tutorialTimer = 0;
         }

         if (equal(currentKey, 7)) {
            changeScene(3, false);
            this.tutorialStep = 6;
            this.tutorialTimer = 0;
            this.tutorialText = null;
         }
         break;
      default:
         break;
      }

   }

   private void paintMainMenu(Graphics theGraphics) {
      int puCellWidth = panelWidth(9) - 0;
      int puCellHeight = panelHeight(9) / 8;
      // The shift binds after the subtraction, so this is (SCREEN_WIDTH - width) / 2; for 240 and
      // 200 it gives 20.
      int puTopLeftX = SCREEN_WIDTH - panelWidth(9) >> 1;
      int puTopLeftY = SCREEN_HEIGHT - puCellHeight - 10;
      int tipsWidth = font.stringWidth("请触摸菜单项左右两侧切换菜单,点击菜单名称确认");
      theGraphics.drawImage(getImage(34), SCREEN_WIDTH - getImage(34).getWidth() >> 1, SCREEN_HEIGHT - getImage(34).getHeight() >> 1, 0);
      // frameCounter is a byte and wraps from 127 to -128. After that, % 7 gives values down to -6
      // (for -128 it is -2), so the arrow offset briefly runs the other way.
      this.frameCounter++;
      drawTile(this.menuIndex, getImage(9), puTopLeftX, puTopLeftY - 12, theGraphics, puCellWidth, puCellHeight);
      // arrows on both sides of the menu bounce with the frame counter
      drawSprite(theGraphics, getImage(37), (SCREEN_WIDTH - puCellWidth) / 2 - 0 - 26 - (this.frameCounter % 7 + 0), puTopLeftY - 0 - 7, 0, 0);
      drawSprite(theGraphics, getImage(37), (SCREEN_WIDTH + puCellWidth) / 2 + 0 + 12 + this.frameCounter % 7, puTopLeftY - 0 - 7, 1, 0);
      theGraphics.setColor(16777215);
      // Zero means the idle timer is not running, and translateKey resets it on every key. After 5
      // seconds without a key, tipIndex alternates between 1 and 2 every fourth frame.
      if (idleStartTime == 0L) {
         idleStartTime = currentTime;
      } else if (currentTime - idleStartTime > 5000L) {
         int width = SCREEN_WIDTH;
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
         theGraphics.drawString("无存档，请选择开始进入游戏", centerX - charWidth * 13 / 2, SCREEN_HEIGHT - lineHeight - 2, 0);
      } else {
         theGraphics.drawString("请触摸菜单选项左右两侧切换菜单,点击菜单名称确认", centerX - tipsWidth / 2, SCREEN_HEIGHT - lineHeight - 2, 0);
      }

      handleMenuKey(currentKey, 7);
      // Entries 2 and 6 are never left selected. Moving onto one continues to the next entry in
      // the same direction within the same frame.
      if (this.menuIndex == 2) {
         if (isLeftKey(currentKey)) {
            this.menuIndex = 1;
         } else if (isRightKey(currentKey)) {
            this.menuIndex = 3;
         }
      }

      if (this.menuIndex == 6) {
         if (isLeftKey(currentKey)) {
            this.menuIndex = 5;
         } else if (isRightKey(currentKey)) {
            this.menuIndex = 7;
         }
      }

      if (isFireKey(currentKey)) {
         switch(this.menuIndex) {
         case 0:
            // The arrow image is loaded once and then kept.
            if (this.arrowImage == null) {
               this.arrowImage = loadImage("jiantou.png");
            }

            changeScene(22, false);
            break;
         case 1:
            if (hasSaveData()) {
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
            this.backTarget = 2;
            changeScene(5, true);
            break;
         case 5:
            this.backTarget = 2;
            this.guideImage = loadImage("yindao.png");
            this.showGuide = true;
            this.helpImage = loadImage("bz.png");
            changeScene(45, true);
            break;
         case 6:
            this.backTarget = 2;
            this.lines = TextWrapper.wrapText("应用名称：血煞陈真传 \n开发商：某游戏工作室 \n版本号：MM版本V1.0.0 ", SCREEN_WIDTH - 5, font, 'n');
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
         initData();
      }

   }

   private static boolean isStateFlagSet() {
      return stateFlag != 0;
   }

   private static boolean equal(int var0, int var1) {
      return var0 == var1;
   }

   // Reads sprite data whose collision boxes are stored as shorts.
   private static Sprite loadSpriteWideBoxes(String fileName) {
      DataInputStream stream;
      Sprite sprite;
      try {
         sprite = new Sprite();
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
         sprite.animationLengths = new byte[animationCount];
         sprite.animations = new short[animationCount][];

         for(int k = 0; k < animationCount; ++k) {
            int length = stream.readUnsignedByte();
            sprite.animationLengths[k] = (byte)length;
            sprite.animations[k] = new short[length * 2];

            for(int j = 0; j < length * 2; ++j) {
               if (j % 2 == 0) {
                  sprite.animations[k][j] = stream.readShort();
               } else {
                  sprite.animations[k][j] = stream.readByte();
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
   private void translateKey(int keyCode) {
      // Any key press restarts the main menu's idle timer and clears the hold time.
      idleStartTime = 0L;
      keyHoldTime = 0;
      // Negative key codes fold onto positive ones, so -6 and 6 give the same value.
      int absoluteCode = translatedKey = Math.abs(keyCode);

      try {
         // The MIDP game actions UP, LEFT, RIGHT and DOWN become 1, 3, 4 and 2. If getGameAction
         // throws for a code it does not accept, the absolute code is kept.
         switch(getGameAction(keyCode)) {
         case 1:
            translatedKey = 1;
            break;
         case 2:
            translatedKey = 3;
            break;
         case 5:
            translatedKey = 4;
            break;
         case 6:
            translatedKey = 2;
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }

      // Codes 20, 22 and 21 are merged with 5, 6 and 7.
      switch(translatedKey) {
      case 5:
      case 20:
         translatedKey = 5;
         break;
      case 6:
      case 22:
         translatedKey = 6;
         break;
      case 7:
      case 21:
         translatedKey = 7;
         break;
      default:
         break;
      }

      if (!this.inputBlocked && !this.keysDisabled) {
         // Digit keys 2, 4, 6 and 8 keep their own codes even when getGameAction maps them to a
         // direction.
         switch(absoluteCode) {
         case 50:
            translatedKey = 50;
            break;
         case 52:
            translatedKey = 52;
            break;
         case 54:
            translatedKey = 54;
            break;
         case 56:
            translatedKey = 56;
            break;
         default:
            break;
         }

         currentKey = translatedKey;
         lastKey = translatedKey;
      } else {
         // While input is blocked, the key becomes 0, and currentKey and lastKey keep their
         // previous values.
         translatedKey = 0;
      }

   }
}
