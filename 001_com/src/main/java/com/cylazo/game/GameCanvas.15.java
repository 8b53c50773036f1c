package com.cylazo.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.briviro.core123.DeviceManager;

/**
 * Runs the game loop on its own thread. Script state, variables and the camera position are
 * static, so only one canvas may drive them at a time.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int actionTimer;
    public static int cameraX;
    public static int cameraY;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int gameMode;
    public static int parseIndex;
    static boolean autoConfirm;
    public static Image[] images;

    static String reviveNote = "原地复活";

    static String CheatOptionANote = "开启女主角";
    static String CheatOptionBNote = "无限怒气";
    static String InappNote = "防御加倍";
    static String hintTextA = "激活游戏，需花费3.99元，更多精彩等待着你！";
    static String hintTextC = "立即原地复活，只需花费0.99元";
    static String CheatOptionANoteDetail = "开启女主角，只需花费1.99元。";
    static String hintTextD = "获得本关卡无限怒气，只需花费1.99元。";
    static String InappNoteDetail = "攻击永久加倍，只需花费1.99元。";
    static String CheatOptionBNoteDetail = "防御永久加倍，只需花费1.99元。";
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX2;
    public static final int halfScreenWidth;
    public static final int groundY;
    private static ObjectList scriptList;
    private static Hashtable scriptTable;
    public static ObjectList variables;
    public static final String[] musicFiles;
    public static String[] resourceNames;

    int currentIndex;
    public boolean busy;
    byte animFrame;
    public int lastAction;
    public Actor hero;
    public byte phase2;
    public int pauseFlag;
    public byte holdTicks;
    public boolean jumpHeld;
    public byte actorMode;
    byte frame;
    public int focusY;
    public int followSpeedX;
    public int followSpeedY;
    public Actor focusActor;
    public boolean autoFollow;
    public byte cameraLock;
    public byte cameraMode;
    public boolean boundedCamera;
    String dialogText;
    public int dialogTimer;
    public int dialogDuration;
    public boolean dialogVisible;
    Actor comboActor;
    Actor ggActor;
    public int cursorIndex;
    public int countdown;
    public boolean hasNewScene;
    public ObjectList menu;
    public String currentScript;
    public int triggerCount;
    public Player music;
    public VolumeControl volumeControl;
    int cursorCol;
    int cursorRow;
    public int selectedIndex = -1;
    public Image cursorImage = null;
    public int currentScene;
    public String activeScene;
    public String loadStatus;
    public ObjectList actorList;
    private int nextActorId;
    public byte attackDir;
    public byte jumpCount;
    public short energy;
    public byte letterboxState;
    public int menuSelection;
    public ObjectList triggerList;
    public int menuMode;
    public int currentTrack;
    public int[] scores;
    public String[] rowNames;
    public char[] keyLetters;
    boolean nameEntering;
    public int score;
    public Object[] resources;
    public int maxActive;
    public int cameraMinTile;
    public int cameraMaxTile;
    String infoText;
    String tipText;
    String noteText;
    Button confirmButton;
    Button cancelButton;
    Button dialogButton;
    Button menuButton;
    public int targetScene;
    Thread thread;

    /**
     * Matches case-insensitively and returns the first hit, or -1 when no variable has that name.
     */
    private static int findVariable(String str) {
        for (int i = 0; i < variables.size(); i++) {
            if (((String[]) variables.get(i))[0].toLowerCase().equals(str.toLowerCase())) {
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
     * States 1 and 3 set actorMode 6; states 2 and 4 set -6. For 1 or 3 with energy left in
     * gameMode 4, the state is cancelled at once and the script resumes; otherwise busy stays
     * true.
     */
    private void setLetterbox(int i) {
        this.letterboxState = (byte) i;
        this.busy = true;
        if (this.letterboxState == 1 || this.letterboxState == 3) {
            this.actorMode = (byte) 6;
            if (this.energy <= 0 || gameMode != 4) {
                return;
            }
            this.letterboxState = (byte) 0;
            this.actorMode = (byte) 0;
            resumeScript();
            this.busy = false;
        } else if (this.letterboxState == 2 || this.letterboxState == 4) {
            this.actorMode = (byte) -6;
        }
    }

    // Evaluates a script line of the form "name = a op b" and stores the result in name.
    private static void evalAssignment(String str) {
        int index = findVariable(createPanel(str, "=").getString(0).trim());
        String[] strArr = (String[]) variables.get(index);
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
                int left = getVariableValue(leftText);
                if (left == 0) {
                    left = parseIntSafe(leftText);
                }
                int right = getVariableValue(rightText);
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
                        // A zero divisor is treated as 1, so "x = 7 / 0" stores 7.
                        result = left / (right == 0 ? 1 : right);
                        break;
                    case 4:
                        result = left % right;
                        break;
                    default:
                        result = 0;
                        break;
                }
                new StringBuffer(String.valueOf(strArr[0])).append("=").append(result).toString();
                setVariable(strArr[0], result);
                break;
            }
        }
    }

    /**
     * Case-insensitive lookup with an optional leading '$'. An unknown name gives 0, and so does a
     * value that does not parse.
     */
    private static int getVariableValue(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.charAt(0) == '$') {
            lowerCase = lowerCase.substring(1);
        }
        for (int i = 0; i < variables.size(); i++) {
            String[] strArr = (String[]) variables.get(i);
            if (strArr[0].toLowerCase().compareTo(lowerCase) == 0) {
                return parseIntSafe(strArr[1]);
            }
        }
        return 0;
    }

    public final void resetPanel() {
        this.maxActive = 6;
        if (this.dialogButton != null) {
            this.dialogButton.reset();
        }
    }

    public final void enterScene(int i) {
        this.animFrame = (byte) 0;
        this.targetScene = i;
        resetInputState();
        initData();
    }

    public final void startLevel(int i, boolean z) {
        this.animFrame = (byte) 0;
        loadLevel(i, i, z);
    }

    public final void setActorState(Actor actor, short s) {
        updateState(actor, null, s);
    }

    /**
     * -1 removes every actor except index 0 and restarts ids at 1. -2 removes all actors and the
     * combo and gg references, and restarts ids at 0. Any other value removes that one index.
     */
    private void removeActor(int i) {
        this.currentScene = -1;
        int size;
        if (i == -1) {
            size = this.actorList.size() - 1;
            while (size > 0) {
                this.actorList.removeAt(size);
                size--;
            }
            this.nextActorId = 1;
        } else if (i == -2) {
            this.ggActor = null;
            this.comboActor = null;
            this.actorList.clear();
            this.nextActorId = 0;
        } else {
            // Checked before removal because the actor is still needed here. This keeps
            // cursorIndex, the person count that type-5 triggers compare against, in step.
            if (isValidIndex(getActor(i).score)) {
                size = this.cursorIndex - 1;
                this.cursorIndex = size;
                new StringBuffer("----------scene_personNums").append(size).toString();
            }
            this.actorList.removeAt(i);
        }
    }

    /**
     * 1/50 moves up and 2/56 moves down (50 and 56 are the MIDP keypad codes for 2 and 8). 5, 53
     * and 6 confirm.
     */
    private void handleMenuKey(int i) {
        if (this.menu != null) {
            // With autoConfirm set, the next call confirms the current choice whatever key was
            // pressed.
            if (autoConfirm) {
                autoConfirm = false;
                // The choice is written only when currentScript names an existing variable. The
                // menu still closes and the script resumes either way.
                if (findVariable(this.currentScript) >= 0) {
                    setVariable(this.currentScript, this.menuSelection);
                }
                new StringBuffer("select=").append(this.menuSelection).toString();
                this.menu = null;
                resumeScript();
            } else if (i == 1 || i == 50) {
                this.menuSelection = wrapIndex(this.menuSelection, this.menu.size() - 1, -1);
            } else if (i == 2 || i == 56) {
                this.menuSelection = wrapIndex(this.menuSelection, this.menu.size() - 1, 1);
            } else if (i == 5 || i == 53 || i == 6) {
                if (findVariable(this.currentScript) >= 0) {
                    setVariable(this.currentScript, this.menuSelection);
                }
                new StringBuffer("select=").append(this.menuSelection).toString();
                this.menu = null;
                resumeScript();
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
        if (this.pauseFlag != 0 & this.phase2++ >= 4) {
            resetPause();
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
                    new StringBuffer("delTrig=").append(size).toString();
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
    private static StringBuffer readBinText(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            System.out.println(new StringBuffer("binFileName").append(str).toString());
            DataInputStream openResource = openResource(str);
            new StringBuffer("/").append(str).toString();
            short readShort = openResource.readShort();
            for (int i = 0; i < readShort; i++) {
                stringBuffer.append((char) openResource.readShort());
            }
            openResource.close();
            String.valueOf(stringBuffer);
            return stringBuffer;
        } catch (Exception e) {
            logError(e, "");
            stringBuffer = null;
        }
        return stringBuffer;
    }

    private void resetPause() {
        this.pauseFlag = 0;
        this.phase2 = (byte) 0;
        actionTimer = 0;
    }

    private void loadMusic(int i) {
        this.music = null;
        try {
            // MIME type is picked by extension: wav and mp3 are recognised, and everything else is
            // treated as MIDI.
            DataInputStream openResource = openResource(new StringBuffer("/").append(musicFiles[i]).toString());
            String str = "audio/midi";
            if (musicFiles[i].toLowerCase().endsWith("wav")) {
                str = "audio/x-wav";
            } else if (musicFiles[i].toLowerCase().endsWith("mp3")) {
                str = "audio/mpeg";
            }
            this.music = Manager.createPlayer(openResource, str);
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
            centerX2 = this.focusActor.x;
            this.focusY = this.focusActor.y;
            if (this.followSpeedY == 0) {
                this.followSpeedY = 2;
            }
            if (this.followSpeedX == 0) {
                this.followSpeedX = 4;
            }
        }
        boolean doneX;
        // The target is the camera position that puts the focus at halfScreenWidth. Each frame
        // moves followSpeedX + cameraLock. cameraLock grows by 2 while the camera is more than 20
        // px off, so long pans speed up. Example: with speed 4 and a target 100 px away, steps go
        // 4, 6, 8…
        if (cameraX < centerX2 - (halfScreenWidth + this.followSpeedX + this.cameraLock)) {
            cameraX += this.followSpeedX + this.cameraLock;
            if (Math.abs(cameraX - (centerX2 - (halfScreenWidth + this.followSpeedX + this.cameraLock))) > 20) {
                this.cameraLock += 2;
            }
            doneX = false;
        } else if (cameraX <= centerX2 - halfScreenWidth) {
            this.cameraLock = 0;
            doneX = true;
        } else {
            cameraX -= this.followSpeedX + this.cameraLock;
            if (Math.abs(cameraX - (centerX2 - halfScreenWidth)) > 20) {
                this.cameraLock += 2;
            }
            doneX = false;
        }
        boolean doneY;
        if (cameraY < this.focusY - (groundY + this.followSpeedY + this.cameraMode)) {
            cameraY += this.followSpeedY + this.cameraMode;
            if (Math.abs(cameraY - (this.focusY - (groundY + this.followSpeedY + this.cameraMode))) > 20) {
                this.cameraMode += 2;
            }
            doneY = false;
        } else if (cameraY <= this.focusY - groundY) {
            this.cameraMode = 0;
            doneY = true;
        } else {
            cameraY -= this.followSpeedY + this.cameraMode;
            if (Math.abs(cameraY - (this.focusY - groundY)) > 20) {
                this.cameraMode += 2;
            }
            doneY = false;
        }
        int maxX = mapPixelWidth - screenWidth;
        int maxY = mapPixelHeight - screenHeight;
        int minX;
        if (this.boundedCamera) {
            // Tiles are 16 px, so tile bounds 2..22 allow cameraX from 32 to 352 - screenWidth.
            minX = this.cameraMinTile << 4;
            maxX = (this.cameraMaxTile << 4) - screenWidth;
        } else {
            minX = 0;
        }
        if (cameraX <= minX) {
            cameraX = minX;
            this.cameraLock = 0;
            doneX = true;
        }
        // The max clamp runs after the min clamp, so on a map narrower than the screen the camera
        // ends at maxX, which can be negative.
        if (cameraX >= maxX) {
            cameraX = maxX;
            this.cameraLock = 0;
            doneX = true;
        }
        if (cameraY <= 0) {
            cameraY = 0;
            this.cameraMode = 0;
            doneY = true;
        }
        if (cameraY >= maxY) {
            cameraY = maxY;
            this.cameraMode = 0;
            doneY = true;
        }
        // The waiting script resumes only once both axes have settled.
        if (doneX && doneY && this.autoFollow) {
            resumeScript();
            this.autoFollow = false;
        }
    }

    private void playMusic(int i) {
        // menuMode 0 plays nothing. Mode 1 reloads only when there is no player or the track
        // changes. Other nonzero modes restart the current player.
        if (this.menuMode != 0) {
            if (this.menuMode == 1) {
                if (this.music == null) {
                    stopMusic();
                    loadMusic(i);
                } else if (this.currentTrack != i) {
                    stopMusic();
                    loadMusic(i);
                }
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

    private static byte[] readResourceBytes(String str) {
        try {
            DataInputStream openResource = openResource(str);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // Copies the stream one byte at a time. Returns null if anything fails.
                int read = openResource.read();
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
            openResource.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            logError(e, "");
            logError(e, new StringBuffer("no").append(str).toString());
            return null;
        }
    }

    /**
     * Errors while opening are swallowed, so a missing resource shows up as a read failure in the
     * caller's try block.
     */
    private static DataInputStream openResource(String str) {
        new StringBuffer("openStream ").append(str).toString();
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(DeviceManager.device.getResourceAsStream(str));
        } catch (Exception e) {
        }
        return dataInputStream;
    }

    private void resetInputState() {
        this.jumpCount = (byte) 0;
        this.holdTicks = (byte) 0;
        this.jumpHeld = false;
        this.attackDir = (byte) -1;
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
                    saveScores();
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

    private static void resetScript() {
        gameMode = 5;
        scriptList.clear();
        scriptTable.clear();
        parseIndex = 0;
    }

    private void showWarning(int i) {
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
        for (int i = 0; i < resourceNames.length; i++) {
            if (resourceNames[i].compareTo(str) == 0) {
                selectItem(i);
                return;
            }
        }
    }

    private void saveHeroPosition() {
        setVariable("px", this.hero.x);
        setVariable("pz", this.hero.z);
    }

    private void unloadResource(String str) {
        for (int i = 0; i < resourceNames.length; i++) {
            // The stored name is lowercased but the argument is not, so callers must pass it in
            // lowercase. loadResource, by contrast, matches exactly.
            if (resourceNames[i].toLowerCase().compareTo(str) == 0) {
                this.resources[i] = null;
                System.gc();
                return;
            }
        }
    }

    private static boolean isFireKey(int i) {
        return isEqual(i, 5) || isEqual(i, 53);
    }

    private void updateCountdown() {
        // Post-decrement: a countdown of N resumes the script on call N+1.
        if (this.hasNewScene && this.countdown-- <= 0) {
            resumeScript();
            this.hasNewScene = false;
        }
    }

    private static boolean isRightSoftKey(int i) {
        return isEqual(i, 7);
    }

    /**
     * Skips a 2-byte header, then reads big-endian 16-bit chars. The loop ends when readChar
     * throws at end of stream, which the catch absorbs. A missing resource yields an empty array.
     */
    private static String[] readLines(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        ObjectList objectList = new ObjectList();
        DataInputStream openResource = openResource(str);
        try {
            openResource.skip(2L);
            while (true) {
                char readChar = openResource.readChar();
                if (readChar == -1) {
                    break;
                } else if (readChar == '\n') {
                    // drop the '\r' that precedes each line break
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    objectList.add(stringBuffer.toString());
                    stringBuffer.delete(0, stringBuffer.length());
                } else {
                    stringBuffer.append(readChar);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                openResource.close();
            } catch (Exception e) {
            }
        }
        // Keeps a final line that has no trailing line break.
        if (stringBuffer.length() > 0) {
            objectList.add(stringBuffer.toString());
        }
        String[] strArr = new String[objectList.size()];
        objectList.copyTo(strArr);
        return strArr;
    }

    // Checks the script triggers: 0 fires at once, 1 an actor's column, 2 the camera's tile,
    // 4 an actor's state, 5 the number of persons in the scene.
    private boolean checkTriggers() {
        // Returns true when a trigger leading to "break scan" fires. Otherwise it returns whether
        // any type-0 trigger fired. Trigger records are [0] name, [1] type, [3] '|'-separated
        // params.
        boolean result = true;
        int tile = getTileIndex(this.hero.x, this.hero.y);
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
                ObjectList params = createPanel(trigger[3], "|");
                switch (type) {
                    // Type 0 does not stop the scan, so every type-0 trigger loads and resumes its
                    // script in turn.
                    case 0:
                        this.activeScene = name;
                        parseIndex = 0;
                        setState(4);
                        loadScript(this.activeScene);
                        resumeScript();
                        triggered = true;
                        break;
                    case 1: {
                        Actor actor = getActor(findUnitIndex(params.getString(0)));
                        int[] tileCoords = toTileCoords(actor.x, actor.y);
                        int column = params.getInt(1);
                        params.getInt(2);
                        if (tileCoords[0] == column) {
                            this.activeScene = name;
                            parseIndex = 0;
                            loadScript(this.activeScene);
                            initData();
                            break scan;
                        }
                        break;
                    }
                    case 2: {
                        int[] tileCoords = toTileCoords(cameraX, cameraY);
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
                            initData();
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
                            if ((byte) (value >> 8 & ~0) == 15) {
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
                            initData();
                            break scan;
                        }
                        break;
                    }
                    case 5:
                        if (this.cursorIndex == params.getInt(0) && this.activeScene != name) {
                            this.activeScene = name;
                            parseIndex = 0;
                            loadScript(this.activeScene);
                            initData();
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

    private static boolean isLeftSoftKey(int i) {
        return isEqual(i, 6);
    }

    /**
     * Frames 0..5 give limits 3..8 (frame + 3). Any other frame gives 0.
     */
    private int getFrameLimit() {
        int limit = 0;
        switch (this.frame) {
            case 0:
                limit = 3;
                break;
            case 1:
                limit = 4;
                break;
            case 2:
                limit = 5;
                break;
            case 3:
                limit = 6;
                break;
            case 4:
                limit = 7;
                break;
            case 5:
                limit = 8;
                break;
            default:
                break;
        }
        return limit;
    }

    private static boolean isUpKey(int i) {
        return isEqual(i, 1) || isEqual(i, 50);
    }

    private void stopMusic() {
        try {
            this.music.close();
            System.out.println("ok");
        } catch (Exception e) {
            System.out.println("Music close error!");
        }
    }

    private static boolean isDownKey(int i) {
        return isEqual(i, 2) || isEqual(i, 56);
    }

    private void loadHighScores() {
        this.cursorRow = -1;
        try {
            // The store is created if absent, but record 1 may not exist. In that case the arrays
            // keep their previous contents. Layout: all scores as ints, then all names as UTF.
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(new StringBuffer("chenz").append("Top").toString(), true).getRecord(1)));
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

    private static boolean isLeftKey(int i) {
        return isEqual(i, 3) || isEqual(i, 52);
    }
}
