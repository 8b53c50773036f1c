package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static Image bufferImage;
    public static Image[] images;
    static String defenseDoubleText = "\u9632\u5fa1\u52a0\u500d";
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    static StringBuffer logBuffer;
    public static Font font;
    public static final int lineHeight;
    public Image[] heroImages;
    byte animFrame;
    public int stateCounter;
    byte flickerTick;
    public int slideProgress;
    public boolean dialogOpen;
    public boolean introDone;
    boolean animPaused;
    boolean showArrowTop;
    boolean downPressed;
    boolean canContinue;
    boolean showArrowRight;
    public boolean dialogOpen2;
    public int frameCount2;
    public int viewOffsetX;
    public int viewOffsetY;
    public int pageIndex;
    public String speakerName;
    public ObjectList activeList;
    public String[] creditLines;
    Actor comboActor;
    int cursorCol;
    int cursorRow;

    public Image cursorImage = null;
    public int itemsPerPage;
    public int highlightColor;
    public ObjectList actorList;
    public ObjectList triggerList;
    public int[] scores;
    public String[] rowNames;
    public char[] keyLetters;
    public Object[] imageTable;
    String statusText;
    boolean stateFlag;
    boolean waitFlag;
    RecordCounter menuPanel;
    RecordCounter infiniteAngerItem;
    Thread gameThread;

    // 显示角色身上附带的效果，flag 为 true 时放在头顶
    private void showAttachedEffect(Actor actor, boolean flag) {
        actor.effectActor.isChild = false;
        if (flag) {
            // When flag is true the effect sits at the top of the body. Otherwise it sits 30
            // pixels above mid-body.
            actor.effectActor.posY = actor.posY - actor.bodyHeight;
        } else {
            actor.effectActor.posY = actor.posY - (actor.bodyHeight >> 1) - 30;
        }
        setActorAnimation(actor.effectActor, 1, actor.getAttributes(), true);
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
        deleteTriggerAt(i);
    }

    private void drawIntro(Graphics graphics) {
        if (dialogOpen) {
            // progress is clamped before the increment, so it stays at 121 at most. The clip
            // height is height × progress / 120; for example, 60 reveals the top half of
            // heroImages[1].
            if (slideProgress > 120) {
                slideProgress = 120;
            }
            slideProgress++;
        }
        if (!introDone) {
            clearScreen(graphics, 0);
            graphics.drawImage(heroImages[0], centerX, centerY, 3);
            graphics.setClip(0, (screenHeight - heroImages[0].getHeight()) / 2, screenWidth,
                    heroImages[0].getHeight() * slideProgress / 120);
            graphics.drawImage(heroImages[1], centerX, centerY, 3);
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
        if (dialogOpen2) {
            frameCount2++;
            graphics.setFont(font);
            if (speakerName != null) {
                // Image 33 is a strip of 5 portraits, one for each heroId from 0 to 4. Names that
                // do not match anything fall back to portrait 0.
                int i1 = getImageWidth(33) / 5;
                int j1 = getImageHeight(33);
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

            if (activeList != null) {
                graphics.drawImage((getImage(4)), (screenWidth -
                        getImage(4).getWidth()) >>
                                1, screenHeight - getImage(4).getHeight(),
                        0);
                int c1 = activeList.size();
                for (int i2 = 0; i2 < itemsPerPage; i2++) {
                    // Items are paged. For example, with itemsPerPage 4 and pageIndex 2, items 8
                    // to 11 are shown, and slots past the end of the list stay blank.
                    int j2 = pageIndex * itemsPerPage + i2;
                    if (j2 < c1) {
                        graphics.setColor(highlightColor);
                        drawCenteredText(graphics, "" + activeList.get(j2), 2,
                                ((lineHeight + 1) * i2) + i + lineHeight, 0);
                    }
                }
            }

            // 对话框右下角那个小图标
            graphics.drawImage(frameCount2 % 3 == 0 ? images[8] : images[9], screenWidth - 2,
                    screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM);
            // Resetting the counter at 200 keeps it bounded while the icon still blinks every
            // third frame.
            if (frameCount2 == 200) {
                frameCount2 = 0;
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
    private void drawMapTile(Graphics graphics, int i, int j, int k, int l, int i1, int j1) {
        if (graphics != null) {
            int x = viewOffsetX + i1;
            int y = viewOffsetY + j1;
            graphics.setColor(0);
            // Clipping to the destination and offsetting the whole image makes the region starting
            // at (i, j) in bufferImage appear at (x, y).
            graphics.setClip(x, y, k, l);
            graphics.drawImage(bufferImage, x - i, y - j, 20);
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
        if (actor.score == 0) {
            graphics.drawImage(getImage(28), 15, 18, 0);
            graphics.drawImage(getImage(19), 28, 0, 0);
            // Bars are 70 pixels wide at full value. For example, startFrame 50 with scaleX 100
            // clips the bar to 35 pixels. scaleX and scaleY must not be zero.
            graphics.setClip(33, 58, actor.startFrame * 70 / actor.scaleX, 4);
            graphics.drawImage(getImage(27), 33, 58, 0);
            // While infiniteAngerItem's threshold check passes, the second bar is drawn at full
            // width and flickers.
            if (infiniteAngerItem.checkThreshold()) {
                graphics.setClip(39, 67, screenWidth, 4);
                if (++flickerTick % 3 != 0) {
                    graphics.drawImage(getImage(27), 33, 58, 0);
                }
            } else {
                graphics.setClip(39, 67, actor.endFrame * 70 / actor.scaleY, 4);
                // A bar that is not full is always drawn. A full bar is drawn on two frames out of
                // three, so it flickers.
                if (actor.endFrame < actor.scaleY || ++flickerTick % 3 != 0) {
                    graphics.drawImage(getImage(27), 33, 58, 0);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);

            // 正中间显示combo击的次数和连
            if (actor.kind >= 3) {
                int k = 2;
                if (actor.kind >= 10) {
                    k += getImage(45).getWidth() / 10;
                } else {
                    k = 2;
                }

                if (comboActor.flipped) {
                    comboActor.isChild = false;
                    setActorAnimation(comboActor, 0, comboActor.getAttributes(), true);
                }
                drawDigitString(graphics, "" + actor.kind, getImage(45), 202, 90);
                Image image = getImage(48);
                k += 35;
                graphics.drawImage(image, k + 200, 90, 0);
            }
        } else if (isValidIndex(actor.score)) {
            graphics.drawImage(getImage(30), i + 15 - 10, j, 0);
            graphics.setClip(i + 8 + 15 - 10, j + 3, actor.startFrame * 62 / actor.scaleX, 3);
            graphics.drawImage(getImage(29), i + 8 + 15 - 10, j + 3, 0);
        }
    }

    private void drawAnimatedUnit(Graphics graphics, Actor actor, int i, int j, boolean flag,
                                  boolean flag1) {
        if (actor.isChild) {
            return;
        }
        int[] ai = actor.rawData;
        int k = actor.lastTarget != -1 ? actor.lastTarget : actor.values[0];
        MapData mapData = createFrame(ai);
        short[] ai3 = mapData.map[k];
        short[] ai4 = mapData.indexes;
        int l = ai3.length;
        for (int i2 = 0; i2 < l; i2 += 4) {
            // Each map entry is 4 shorts (part index, flags, dx, dy). Each part in indexes is 5
            // values: an image slot in rawData, then source x, y, width and height.
            int j2 = (ai3[i2] & 0xffff) * 5;
            int k2 = ai3[i2 + 1] & 0xff;
            int l2 = ai[ai4[j2]];
            int i3 = ai4[j2 + 1];
            int j3 = ai4[j2 + 2];
            int k3 = ai4[j2 + 3];
            int l3 = ai4[j2 + 4];
            // Bit 0 of a part's flags mirrors it horizontally. It is XORed with flag1, so a
            // flipped actor mirrors every part once more.
            boolean flag2 = (k2 & 1) != 0 ^ flag1;
            boolean flag3 = ((k2 & 2) != 0) ^ false;
            // When the actor is flipped, the x offset is mirrored around the anchor i.
            int i4 = flag1 ? i - ai3[i2 + 2] : ai3[i2 + 2] + i;
            int j4 = j + ai3[i2 + 3];
            // A mirrored part is shifted by its own width or height so that it still covers the
            // same area.
            int k4 = i4 - (flag2 ? k3 : 0);
            int l4 = j4 - (flag3 ? l3 : 0);
            // 0 means no flip, 1 horizontal, 2 vertical and 3 both. drawRegionSafe turns these
            // into Sprite transforms.
            int i5 = !flag2 && !flag3 ? 0 : flag2 && !flag3 ? 1 : !flag2 && flag3 ? 2 : 3;
            drawRegionSafe(graphics, (Image) imageTable[l2], i3, j3, k3, l3, i5, k4, l4, 0);
        }

        // 推进动画帧，播完一轮时标记
        if (!animPaused && !flag && actor.lastTarget == -1 && !actor.shown) {
            boolean finished = false;
            MapData mapData1 = createFrame(actor.rawData);
            actor.values[3]++;
            // collision[anim][frame*2+1] is how many ticks the current frame lasts.
            if (actor.values[3] < mapData1.collision[actor.values[1]][(actor.values[2] << 1) + 1]) {
                finished = false;
            } else {
                actor.values[2]++;
                // flags[anim] is the frame count. Past the last frame, playback wraps to
                // initialValue, or to 0 when initialValue is -1.
                if (actor.values[2] > mapData1.flags[actor.values[1]] - 1) {
                    actor.values[2] = actor.initialValue != -1 ? actor.initialValue : 0;
                    finished = true;
                }
                actor.values[0] =
                        computeAnimFrame(mapData1, actor.values[1], actor.values[2]);
                actor.values[3] = 0;
            }
            // flipped is true only on the tick a cycle ends. drawHealthBar checks it to restart
            // the combo animation.
            actor.flipped = finished;
        }
    }

    /**
     * The text is drawn at eight 1-pixel offsets in black, then in white on top, giving it an
     * outline. Anchor 17 is TOP|HCENTER.
     */
    private static void drawOutlinedText(Graphics graphics, String s, int i, int j) {
        graphics.setColor(0);
        graphics.drawString(s, i + 1, j + 1, 17);
        graphics.drawString(s, i - 1, j - 1, 17);
        graphics.drawString(s, i + 1, j - 1, 17);
        graphics.drawString(s, i - 1, j + 1, 17);
        graphics.drawString(s, i, j - 1, 17);
        graphics.drawString(s, i, j + 1, 17);
        graphics.drawString(s, i - 1, j, 17);
        graphics.drawString(s, i + 1, j, 17);
        graphics.setColor(0xffffff);
        graphics.drawString(s, i, j, 17);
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

    private static void drawImageBottom(Graphics graphics, Image image) {
        drawSideImages(graphics, 1, image, screenHeight);
    }

    private static void drawImageAt(Graphics graphics, Image image, int i, int j) {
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

    private void drawRankingTable(Graphics graphics, Image image, Image image1, Image image2) {
        byte byte0 = 24;
        byte byte1 = 4;
        graphics.setFont(font);
        graphics.setColor(0xff0000);
        if (image != null) {
            drawSprite(graphics, image, screenWidth / 2, image.getHeight(), 0, 3);
        } else {
            drawCenteredText(graphics, "排行榜", screenWidth / 2, byte1 + 0, 17);
        }
        int i = screenWidth / 4 - font.charWidth('A') * keyLetters.length;
        // The row pitch is the height left after the 40-pixel margins, divided by the number of
        // rows, minus 20, and rows start at y = 70. rowNames must not be empty.
        int j = (screenHeight - byte0 - 16) / rowNames.length - 20;
        int k = (screenWidth / 4) * 3 - (font.charWidth('0') * 6) / 2 - 40;
        for (byte byte2 = 0; byte2 < rowNames.length; byte2++) {
            if (byte2 == cursorRow) {
                for (byte byte3 = 0; byte3 < rowNames[byte2].length(); byte3++) {
                    if (image1 != null) {
                        // image1 is a strip of 26 letter cells, and image2 is a strip of 10 digit
                        // cells.
                        int i1 = image1.getWidth() / 26;
                        int k1 = image1.getHeight();
                        int i2 = i + byte3 * i1;
                        int k2 = j * byte2 + 70;
                        // Because of short-circuiting, animFrame only advances for the letter
                        // under the cursor. That letter is hidden one frame in three, so it
                        // blinks.
                        if (cursorCol != byte3 || animFrame++ % 3 != 0) {
                            drawGlyphs(image1, "" + keyLetters[byte3], i2, k2, graphics, i1, k1, 1);
                        }
                    } else if (cursorCol != byte3 || animFrame++ % 3 != 0) {
                        graphics.drawChar(keyLetters[byte3], i + font.charWidth('A') * byte3 * 2,
                                j * byte2 + 70, 20);
                    }
                }
                int textX = 25;
                int textY = screenHeight - 80;
                // 绘制上方提示
                graphics.drawImage(images[10], textX, textY, 20);

                // 绘制提示使用的箭头
                if (showArrowTop) {
                    graphics.drawImage(images[13], 48, 238, 0);
                }
                if (downPressed) {
                    graphics.drawImage(images[14], 50, 279, 0);
                }
                if (canContinue) {
                    graphics.drawImage(images[15], 20, 267, 0);
                }
                if (showArrowRight) {
                    graphics.drawImage(images[16], 63, 267, 0);
                }

                graphics.setColor(0xffffff);
                graphics.drawString("上下选择不同的字母", screenWidth >> 1,
                        screenHeight - lineHeight * 2 - 5, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("左右选择不同的位置", screenWidth >> 1,
                        screenHeight - lineHeight * 1 - 3, Graphics.TOP | Graphics.HCENTER);
            } else {
                for (byte byte4 = 0; byte4 < rowNames[byte2].length(); byte4++)
                    if (image1 != null) {
                        int i2 = image1.getWidth() / 26;
                        int l1 = image1.getHeight();
                        drawGlyphs(image1, "" + rowNames[byte2].charAt(byte4), i + l1 * byte4,
                                j * byte2 + 70, graphics, i2, l1, 2);
                    } else {
                        graphics
                                .drawChar(rowNames[byte2].charAt(byte4),
                                        i + font.charWidth('A') * byte4 * 2, j * byte2 + 70, 20);
                    }
            }
            if (image2 != null) {
                int j2 = image2.getWidth() / 10;
                int i3 = image2.getHeight();
                drawGlyphs(image2, "" + scores[byte2], k, j * byte2 + 70, graphics, j2, i3, 1);
            } else {
                drawCenteredText(graphics, "" + scores[byte2], k, j * byte2 + 70, 20);
            }
        }
    }

    // 用字模图绘制数字和字母，k 为单个字模宽度，i1 为字间距
    private static void drawGlyphs(Image image, String s, int i, int j, Graphics graphics, int k,
                                   int l, int i1) {
        // Each glyph advances by the cell width plus the spacing i1.
        int step = k + i1;
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(s);
        if (stringbuffer.length() < -1) {
            for (int j1 = stringbuffer.length(); j1 < -1; j1++) {
                stringbuffer.insert(0, "0");
            }
        }
        int ai[] = offsetFor(0, stringbuffer.length() * step, l);
        if (image == null) {
            graphics.setColor(0xff0000);
            drawCenteredText(graphics, s, ai[0] + i, ai[1] + j, 0);
        } else {
            for (int k1 = 0; k1 < stringbuffer.length(); k1++) {
                int l1 = stringbuffer.charAt(k1);
                // Digits use cells 0-9 and letters use cells 0-25, with no difference between
                // cases. '/' uses cell 10, ':' cell 11 and '.' cell 36. Any other character is
                // skipped but still takes up its step.
                if (l1 < 58 & l1 > 47) {
                    l1 -= 48;
                    drawRegionSafe(graphics, image, k * l1, 0, k, l, 0, k1 * step + i + ai[0], j +
                            ai[1], 0);
                } else {
                    if (l1 < 123 & l1 > 96 | l1 > 64 & l1 < 91) {
                        if (l1 < 123 & l1 > 96) {
                            l1 -= 97;
                        } else {
                            l1 -= 65;
                        }
                        drawRegionSafe(graphics, image, k * l1, 0, k, l, 0, k1 * step + i + ai[0], j +
                                ai[1], 0);
                    }
                    if (l1 == 46) {
                        drawRegionSafe(graphics, image, k * 36, 0, k, l, 0, k1 * step + i + ai[0], j +
                                ai[1], 0);
                        l1 = 36;
                    }
                    if (l1 == 58) {
                        drawRegionSafe(graphics, image, k * 11, 0, k, l, 0, k1 * step + i + ai[0], j +
                                ai[1], 0);
                        l1 = 11;
                    }
                    if (l1 == 47) {
                        drawRegionSafe(graphics, image, k * 10, 0, k, l, 0, k1 * step + i + ai[0], j +
                                ai[1], 0);
                    }
                }
            }

        }
    }

    private void setUnitFlags(boolean flag) {
        if (flag) {
            // Index 0 is never changed here. Only actors whose score passes isValidIndex are
            // affected.
            for (int i = 1; i < actorList.size(); i++) {
                if (isValidIndex(getActor(i).score)) {
                    getActor(i).shown = true;
                }
            }

        } else {
            for (int j = 1; j < actorList.size(); j++) {
                if (isValidIndex(getActor(j).score)) {
                    getActor(j).shown = false;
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

    private static void swapEntries(int keys[], int k1, int k2) {
        int swap = keys[k1];
        keys[k1] = keys[k2];
        keys[k2] = swap;
    }

}
