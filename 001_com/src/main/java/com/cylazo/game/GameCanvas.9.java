package com.cylazo.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	protected static byte comboLevel;// 连击第几次
	public static boolean running;
	public static byte frameFlag;

	public static final int[] codeSequence = new int[] { 1, 1, 2, 2, 3, 3, 4,
			4, 57 };
	public static int[] inputHistory = new int[codeSequence.length];// 输入历史记录
	public static int screenWidth;// 屏幕宽度
	public static int screenHeight;// 屏幕高度
	public static Font font;

	Image[] dockImages;// 框子图片

	public int scrollOffset;// 滚动
	public String lines[];// 文字分割1
	public String linesAlt[];// 文字分割（2）

	public Fighter hero;
	public boolean actionPending;// 攻击
	public int cooldownTicks;
	public byte phase;
	public byte holdTicks;
	public boolean jumpHeld;
	public byte[][] tileMap;// 地图
	public int tileWidth2;// 地图各个砖块宽度
	public int tileHeight2;// 地图各个砖块高度
	public int dialogTimer;// 屏幕左下提示框在此显示
	public int dialogDuration;// 提示框显示时间

	public int selectedIndex = -1;

	private int dialogStage;

	public byte attackDir;

	public byte jumpCount;

	private String pendingText2;

	Button menuPanel;

	Button animE;
	Button animF;
	public int screenState;

	Thread gameThread;

	Image backBuffer;
	private int frameCounter;
	static String cheatOptionB = "无限怒气";
	static String bannerText = "防御加倍";
	Button infiniteAngerItem;

	private static ItemList createPanel(String s1, String s2) {
		int index = 0;
		int sepIndex = 0;
		int lastSepIndex = 0;
		String buffer = new StringBuffer(String.valueOf(s1)).append(s2)
				.toString();
		ItemList panel = new ItemList();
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
				if (item.charAt(0) == "\"".charAt(0)) {
					int closeQuote = buffer.indexOf("\"", lastSepIndex + 1);
					item = buffer.substring(lastSepIndex + 1, closeQuote);
					sepIndex = closeQuote + 1;
				}
				// An item starting with '$' is replaced by the value looked up under the rest of
				// its name.
				if (item.charAt(0) == '$') {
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

	private void placeEffect(Fighter fighter) {
		fighter.altChild.isChild = false;
		// The effect's offset depends on score. Scores 2, 13 to 15, and 16 override the default of
		// 120 behind. Its horizontal position and speed of 15 follow the facing: left-facing
		// values (1, 5, 9) go negative.
		fighter.altChild.prevX = fighter.prevX - 120;
		if (fighter.score == 2) {
			fighter.altChild.prevX = fighter.prevX - 40;
		} else if (fighter.score == 13 || fighter.score == 14
				|| fighter.score == 15) {
			fighter.altChild.prevX = fighter.prevX - 45;
		} else if (fighter.score == 16) {
			fighter.altChild.prevX = fighter.prevX;
		}
		fighter.altChild.posY = fighter.posY;
		fighter.altChild.posX = fighter.posX
				+ (fighter.getAttributes() == 1 || fighter.getAttributes() == 9
						|| fighter.getAttributes() == 5 ? -fighter.prevY
						: fighter.prevY);
		fighter.altChild.hitX = (fighter.getAttributes() == 1
				|| fighter.getAttributes() == 9 || fighter.getAttributes() == 5) ? -15
				: 15;
		setActorAnimation(fighter.altChild, 0, fighter.getAttributes(), true);
	}

	private void resolveCollision(Fighter attacker, Fighter defender) {
		// Pushback only applies when the two fighters are less than 30 pixels apart horizontally.
		// The push goes the way the attacker faces.
		if (Math.abs(attacker.posX - defender.posX) < 30) {
			if ((attacker.getAttributes() & 2) != 0) {
				defender.hitX = 4;
			} else if ((attacker.getAttributes() & 1) != 0) {
				defender.hitX = -4;
			}
			// If the pushed position is blocked, all movement stops instead of being resolved
			// against the tiles.
			if (isBlocked(findFreeCell(defender.posX, defender.posX
					+ defender.hitX, defender.posY, defender.posY
					+ defender.height))) {
				defender.height = 0;
				defender.hitX = 0;
			} else {
				int code = getCollisionCode(defender);
				// high half: collision flags, low half: tile index (-1 when none)
				short tileType = (short) (code >> 16);
				short tileIndex = (short) (code & 0xFFFF);
				if (tileType >= 0) {
					int column = tileIndex % tileMap[0].length << 4;
					int row = tileIndex / tileMap[0].length << 4;
					int rightEdge = tileIndex == -1 ? defender.posX : column
							+ tileWidth2 + 1;
					int leftEdge = tileIndex == -1 ? defender.posX : column - 2;
					int bottomEdge = tileIndex == -1 ? defender.prevX : row
							+ tileHeight2 + 1;
					int topEdge = tileIndex == -1 ? defender.prevX : row - 2;

					int mapWidth = tileMap[0].length * tileWidth2;
					// Only these exact flag values are handled. 65, 66, 129 and 130 add a left or
					// right map edge (1 or 2) to a vertical bit, and 80, 96, 144 and 160 combine a
					// side bit (16 or 32) with a vertical bit (64 or 128). Any other combination
					// leaves the defender where it is.
					switch (tileType) {
					case 1: // '\001'
						defender.posX = defender.prevY >> 1;
						defender.hitX = 0;
						break;

					case 2: // '\002'
						defender.hitX = 0;
						defender.posX = mapWidth - 2 - (defender.prevY >> 1);
						break;

					case 4: // '\004'
						defender.setPosX(defender.prevY >> 1);
						defender.hitX = 0;
						break;

					case 8: // '\b'
						defender.hitX = 0;
						defender.setPosX(screenWidth - (defender.prevY >> 1));
						break;

					case 16: // '\020'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = rightEdge;
						break;

					case 32: // ' '
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = leftEdge;
						break;

					case 64: // '@'
						defender.hitX = 0;
						defender.height = 0;
						defender.posY = bottomEdge;
						break;

					case 65: // 'A'
						defender.posX = defender.prevY >> 1;
						defender.hitX = 0;
						defender.height = 0;
						break;

					case 66: // 'B'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = mapWidth - 2 - (defender.prevY >> 1);
						break;

					case 80: // 'P'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = rightEdge;
						defender.posY = bottomEdge;
						break;

					case 96: // '`'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = leftEdge;
						defender.posY = bottomEdge;
						break;

					case 128: // '\200'
						defender.hitX = 0;
						defender.height = 0;
						defender.posY = topEdge;
						break;

					case 129: // '\201'
						defender.posX = defender.prevY >> 1;
						defender.hitX = 0;
						defender.height = 0;
						break;

					case 130: // '\202'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = mapWidth - 2 - (defender.prevY >> 1);
						break;

					case 144: // '\220'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = rightEdge;
						defender.posY = topEdge;
						break;

					case 160: // '\240'
						defender.hitX = 0;
						defender.height = 0;
						defender.posX = leftEdge;
						defender.posY = topEdge;
						break;
					}
				}
				updateActorPhysics(defender);
			}
		}
	}

	private void applyAction(Fighter attacker, Fighter defender, int actionCode) {
		switch (actionCode) {
		case 0:// 站起
			attacker.hitX = 0;
			attacker.stepCount = 0;
			attacker.hitY = 0;
			attacker.height = 0;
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
				setActorSpeed(attacker, 0, 2, 0, 0);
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
			if (attacker.health > attacker.posX) {
				attacker.setAttributes(2);
				attacker.hitX = 4;
			} else {
				attacker.setAttributes(1);
				attacker.hitX = -4;
			}
			if (attacker.power > attacker.posY) {
				attacker.setAttributes(attacker.getAttributes() | 8);
				attacker.height = 2;
			} else {
				attacker.setAttributes(attacker.getAttributes() | 4);
				attacker.height = -2;
			}
			// State 5 doubles the horizontal speed.
			if (attacker.tileX == 5) {
				attacker.hitX <<= 1;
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
				placeUnit(attacker, true);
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
			attacker.health = rect[0];
			attacker.power = rect[1];
			attacker.hitX = -12;
			attacker.setAttributes(1);
			setActorAnimation(attacker, 2, attacker.getAttributes(), true);
			setStick(2, 1);
			break;
		case 534:// 反扑
			attacker.setAttributes(1);
			attacker.height = 0;
			attacker.stepCount = 3;
			attacker.posY = getTileRect(attacker.posX, 15)[1];
			attacker.hitY = -13;
			attacker.hitX = -9;
			setActorAnimation(attacker, 1, 1, true);
			break;

		case 768:// 横扫千军
			if (defender.score == 0 && (defender.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
			} else {
				attacker.setAttributes(2);
			}
			if (!applyDamage(attacker, defender)) {
				resolveCollision(defender, attacker);
				setActorAnimation(attacker, 7, attacker.getAttributes(), true);
				placeUnit(attacker, false);
			}
			break;
		case 769:// 横扫千军后滚
			if (defender.score == 0 && (defender.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
			} else {
				attacker.setAttributes(2);
			}
			if (!applyDamage(attacker, defender)) {
				resolveCollision(defender, attacker);
				updateActorPhysics(attacker);
				setActorAnimation(attacker, 6, attacker.getAttributes(), true);
				placeUnit(attacker, true);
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
				placeUnit(attacker, false);
			} else {
				// With no defender, the facing bits are inverted. The check below then sets a
				// facing and pushes hitX against it, so the fighter flips backward.
				attacker.setAttributes(~attacker.getAttributes());
			}
			attacker.height = 0;
			attacker.stepCount = 3;
			attacker.hitY = -13;
			if ((attacker.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
				attacker.hitX = 8;
			} else if ((attacker.getAttributes() & 1) != 0) {
				attacker.setAttributes(2);
				attacker.hitX = -8;
			}
			// Horizontal motion is cancelled if either the path or the current cell is blocked.
			// Vertical motion continues.
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.hitX, attacker.posY, attacker.posY
					+ attacker.height))
					|| isBlocked(getTerrainAt(attacker.posX, attacker.posY))) {
				attacker.hitX = 0;
			}
			if (actionCode == 771) {
				setActorAnimation(attacker, 9, attacker.getAttributes(), true);
			} else {
				setActorAnimation(attacker, 8, attacker.getAttributes(), true);
			}
			break;

		case 772:// 后滚死亡？
			attacker.stepCount = 3;
			attacker.hitY = -6;
			if (attacker.hitX > 0) {
				attacker.hitX = 4;
			} else {
				attacker.hitX = -4;
			}
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.hitX, attacker.posY, attacker.posY
					+ attacker.height))) {
				attacker.hitX = 0;
			}
			setActorAnimation(attacker, 15, attacker.getAttributes(), true);
			break;
		case 1536:// 蓄力前突
			attacker.hitX = 0;
			attacker.height = 0;
			// The attacker is placed on the far side of the hero at half its width away, facing
			// the hero.
			attacker.prevX = hero.prevX - 6;
			attacker.posY = hero.posY;
			if ((hero.getAttributes() & 2) != 0) {
				attacker.setAttributes(1);
				attacker.posX = hero.posX + (attacker.prevY >> 1);
			} else {
				attacker.setAttributes(2);
				attacker.posX = hero.posX - (attacker.prevY >> 1);
			}
			setActorAnimation(attacker, 10, attacker.getAttributes(), true);
			break;
		case 1537:// 必杀突刺动作、
			if ((hero.getAttributes() & 2) != 0) {
				attacker.setAttributes(2);
				attacker.hitX = 4;
			} else {
				attacker.setAttributes(1);
				attacker.hitX = -4;
			}
			attacker.posX = hero.posX;
			attacker.prevX -= 12;
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.hitX, attacker.posY, attacker.posY
					+ attacker.height))) {
				attacker.hitX = 0;
			}
			setActorAnimation(attacker, 12, attacker.getAttributes(), true);
			break;
		case 1538:// 必杀突刺下
			attacker.stepCount = 6;
			attacker.hitY = -10;
			if ((hero.getAttributes() & 2) != 0)
				attacker.hitX = 14;
			else {
				attacker.hitX = -14;
			}
			if (!applyDamage(attacker, defender)) {
				setActorAnimation(attacker, 13, attacker.getAttributes(), true);
			}
			break;
		case 1539:// 必杀突刺上
			setStick(5, 1);
			attacker.stepCount = 3;
			attacker.hitY = -6;
			if ((attacker.getAttributes() & 2) != 0) {
				attacker.hitX = 4;
			} else {
				attacker.hitX = -4;
			}
			if (isBlocked(findFreeCell(attacker.posX, attacker.posX
					+ attacker.hitX, attacker.posY, attacker.posY
					+ attacker.height))) {
				attacker.hitX = 0;
			}
			setActorAnimation(attacker, 15, attacker.getAttributes(), true);
			break;

		case 1542:// 必杀最终突刺
			setActorAnimation(attacker, 11, attacker.getAttributes(), true);
			placeUnit(attacker, false);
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

	private void showText(String text, int duration) {
		// The literal text "null" hides the hint box and clears pending text instead of showing
		// it.
		if (text.compareTo("null") == 0) {
			pendingText2 = null;
			dialogStage = -1;
			purgeDelayedSteps();
			return;
		}
		// In screen state 17, a hidden tutorial starts again at stage 0.
		if (screenState == 17 && dialogStage == -1) {
			dialogStage = 0;
		}
		pendingText2 = text;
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
					frameCounter % 3 == 0 ? dockImages[23] : dockImages[24],
					102, 70, Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 2) {
			g.drawString("跳跃，腾空时按攻击键：跳跃攻击",
					imageX[5] - 50, imageY[5] - 40,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(
					dockImages[frameCounter % 3 == 0 ? 21
							: 22], imageX[5],
					imageY[5], Graphics.TOP | Graphics.LEFT);

			g.drawImage(
					dockImages[frameCounter % 3 == 0 ? 23
							: 24], imageX[5] + 50,
					imageY[5], Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 0) {
			g.drawString("请点击跳跃键:跳跃", imageX[5] - 40,
					imageY[5] - 40, Graphics.TOP | Graphics.LEFT);
			g.drawImage(
					dockImages[frameCounter % 3 == 0 ? 21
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
					dockImages[frameCounter % 3 == 0 ? 17
							: 18], imageX[5],
					imageY[5], Graphics.TOP | Graphics.LEFT);
		}
		if (dialogStage == 5) {
			g.drawString("请点击技能：必杀-亢龙有悔", imageX[5] - 70,
					imageY[5] - 40, Graphics.TOP | Graphics.LEFT);
			g.drawImage(
					dockImages[frameCounter % 3 == 0 ? 19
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
				g.drawImage(dockImages[1], standX[dialogStage],
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(dockImages[2], standX[dialogStage],
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			}
		}

		// The jump-attack hint draws two buttons, so its figure is shifted 25 pixels right.
		if (dialogStage == 2) {
			if (frameCounter % 3 == 0) {
				g.drawImage(dockImages[1], standX[dialogStage] + 25,
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(dockImages[2], standX[dialogStage] + 25,
						standY[dialogStage], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private int getMoveMask(Fighter fighter) {
		// This returns the tile index at the position after this frame's motion.
		return getTileIndex(fighter.posX + fighter.hitX, fighter.posY
				+ fighter.height);
	}

	private static int textWidth(String text) {
		return font.stringWidth(text);
	}

	private static int countOccurrences(String string, String charAt) {
		// The string must be non-empty. A trailing separator is added if missing, so the count
		// equals the number of items. For example, "a,b" counts 2.
		int pos = 0;
		if (!string.substring(string.length() - 1).equals(charAt)) {
			string = new StringBuffer(String.valueOf(string)).append(charAt)
					.toString();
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
		if (isEnabled()) {
			return;
		}
		byte idx = 0;
		inputHistory[frameFlag++] = key;
		// This counts the positions that already match the code, including slots not yet typed.
		for (byte i = 0; i < inputHistory.length; i++) {
			if (inputHistory[i] == codeSequence[i]) {
				idx++;
			}
		}
		// A full match gives level 2, and 7 or more matching slots out of 9 give level 1. The
		// comboLevel checks stop a level from firing again while it is still current.
		if (idx > inputHistory.length - 1 && comboLevel != 2) {
			comboLevel = 2;
			actionPending = true;
			cooldownTicks = 50;
		} else {
			if (idx > inputHistory.length - 3 && comboLevel != 1) {
				comboLevel = 1;
				actionPending = true;
				cooldownTicks = 50;
			} else {
				comboLevel = 0;
			}
		}
		// The reset comes after the check so the last slot still counts. Key 48 (the 0 key) also
		// clears the history early.
		if (frameFlag + 1 > inputHistory.length || key == 48) {
			frameFlag = 0;
			inputHistory = new int[codeSequence.length];
		}
	}

	private void setStick(int dir, int jump) {
		// Values below -1 are ignored. Any accepted change restarts the hold timer and releases
		// the jump.
		if (jump < -1) {
			return;
		}
		byte oldDir = attackDir;
		attackDir = (byte) dir;
		jumpCount = (byte) jump;
		holdTicks = 0;
		jumpHeld = false;
	}
}
