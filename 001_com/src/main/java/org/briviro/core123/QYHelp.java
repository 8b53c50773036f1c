/*
 * Draws a help screen of tabs with touch handling, laid out as a column (is_heng true) or a row.
 * Tabs below img_help.length show a background image plus an animated sequence of overlay images.
 * Later tabs show str_help text, which parseTxt wraps into lines and which scrolls by dragging,
 * with a scroll bar image that follows the offset. pointerPressed only stores the touch point; the
 * next drawHelp call runs pointerPressed2 first, so a tab change shows on that frame.
 */
package org.briviro.core123;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QYHelp {
	int jg = 8;

	int tempY = 54;

	int tempX = 13;

	/**
	 * Number of text lines that fit in the visible box; it sets the clip height and decides
	 * whether the text can scroll.
	 */
	int fontLength = 12;

	int imgX = 124;

	int imgY = 45;

	public int tiaoX = 457;

	/**
	 * Scroll bar y position, kept between tiaoY1 and tiaoY2 by pointerDragged.
	 */
	public int tiaoY;

	public int tiaoY1 = 68;

	public int tiaoY2 = 236;

	int WIDTH;

	int HEIGHT;

	boolean is_heng;
	String[] menu;

	int oldY;

	/**
	 * smsMove1 is the current text offset (0 or negative, which moves lines up); smsMove2 is its
	 * value when the drag began.
	 */
	int smsMove1;

	int smsMove2;

	boolean is_pointer, is_pointerPressed;

	int temp1X, temp1Y;

	static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	Image[] img_help;

	String[] str_help;

	Image[] img_helpStr;

	int index;
	// 当前显示第几个菜单

	int helpIndex;

	int[][] indexXY;

	int[] menuSize;
	// 每个菜单的帮助图片数量

	int timeJG;
	// 动画速度

	int add;

	Image[] img_kuang;

	Image img_tiao;

	public QYHelp(boolean is_heng, int WIDTH, int HEIGHT, String[] menu,
			Image[] img_help, String[] str_help, Image[] img_helpStr,
			int[][] indexXY, int[] menuSize, int timeJG) {
		this.WIDTH = WIDTH;
		this.HEIGHT = HEIGHT;
		this.is_heng = is_heng;
		this.menu = menu;
		this.img_help = img_help;
		this.str_help = str_help;
		this.img_helpStr = img_helpStr;
		this.indexXY = indexXY;
		this.menuSize = menuSize;
		this.timeJG = timeJG;
		// Load failures are swallowed and leave null entries; the portrait branch below needs
		// img_kuang[1] to have loaded.
		img_kuang = new Image[3];
		for (int i = 0; i < img_kuang.length; i++) {
			try {
				if (is_heng) {
					img_kuang[i] = Image.createImage("/kuang" + i + ".png");
				} else {
					img_kuang[i] = Image
							.createImage("/kuang" + i + "_shu.png");
				}
				img_tiao = Image.createImage("/tiao.png");
			} catch (Exception e) {
			}
		}
		if (is_heng) {
			fontLength = 12;
			tempX = 13;
			tempY = 60;

			imgX = 124;
			imgY = 51;
			tiaoX = 457;
			tiaoY1 = 68;
			tiaoY2 = 236;
		} else {
			// Centres the row of tabs: e.g. WIDTH 360, three 100-pixel tabs and gap 8 give (360 -
			// 300 - 16) >> 1 = 22.
			tempX = (WIDTH - menu.length * img_kuang[1].getWidth() - jg
					* (menu.length - 1)) >> 1;
			tempY = 13;

			imgX = 45;
			imgY = 124;
			fontLength = 19;
			tiaoX = 261;
			tiaoY1 = 148;
			tiaoY2 = 416;
		}

	}

	/**
	 * Splits data at each c and wraps each piece so a line fits width in font f; a separator at
	 * the current position gives an empty line. The first character of a line is taken even if it
	 * is wider than width. Example with '\n': "ab\ncd" gives "ab" (temp += ++tt also skips the
	 * separator), then "cd" as the remainder. Also resets the scroll offsets for the new text.
	 */
	private String[] parseTxt(String data, int width, Font f, char c) {
		smsMove1 = 0;
		smsMove2 = 0;
		Vector str = new Vector();

		int temp = 0;
		int len = data.length();
		boolean is_bo;
		for (; temp < len;) {
			if (data.charAt(temp) == c) {
				str.addElement("");
				temp++;
			} else {
				is_bo = false;
				int tt = 1;
				while (temp + tt < len) {
					if (data.charAt(temp + tt) == c) {
						str.addElement(data.substring(temp, temp + tt));
						temp += ++tt;
						is_bo = true;
						break;
					} else if (f.charsWidth(data.toCharArray(), temp, tt + 1) > width) {
						str.addElement(data.substring(temp, temp + tt));
						temp += tt;
						is_bo = true;
						break;
					}
					tt++;
				}
				if (!is_bo) {
					str.addElement(data.substring(temp));
					break;
				}
			}
		}
		String[] strtemp = new String[str.size()];
		for (int i = 0; i < strtemp.length; i++) {
			strtemp[i] = (String) str.elementAt(i);
		}
		str = null;
		return strtemp;
	}

	public void drawAbout(Graphics g, int x, int y, int h, String[] data) {
		// Clips to h lines so scrolled lines outside the box are hidden; the clip stays set, so
		// callers reset it afterwards.
		g.setClip(x, y, WIDTH, smallFont.getHeight() * h);
		for (int i = 0; i < data.length; i++) {
			g.drawString(data[i], x, y + smallFont.getHeight() * i + smsMove1,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	public void drawHelp(Graphics g) {

		if (is_pointerPressed) {
			pointerPressed2(temp1X, temp1Y);
			is_pointerPressed = false;
		}

		if (is_heng) {
			drawHelpHeng(g);
		} else {
			drawHelpShu(g);
		}

	}

	public void drawHelpHeng(Graphics g) {

		g.drawImage(img_kuang[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setFont(bigFont);
		g.setColor(0xffffffff);
		for (int i = 0; i < menu.length; i++) {
			if (index == i) {
				g.drawImage(img_kuang[2], tempX, tempY
						+ (img_kuang[1].getHeight() + jg) * i,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(img_kuang[1], tempX, tempY
						+ (img_kuang[1].getHeight() + jg) * i,
						Graphics.LEFT | Graphics.TOP);
			}
			g.drawString(menu[i], tempX + 4, tempY
					+ (img_kuang[1].getHeight() + jg) * i + 4,
					Graphics.LEFT | Graphics.TOP);

		}

		if (index < img_help.length) {
			g.drawImage(img_help[index], imgX, imgY, Graphics.LEFT
					| Graphics.TOP);

			// img_helpStr and indexXY are flat across tabs: e.g. menuSize {3, 2} with index 1
			// gives base 3, so entries 3 and 4 are used.
			g.drawImage(img_helpStr[helpIndex + getMenuSize()],
					imgX + indexXY[helpIndex + getMenuSize()][0], imgY
							+ indexXY[helpIndex + getMenuSize()][1],
					Graphics.LEFT | Graphics.TOP);
			add++;
			// Steps to the next overlay once every timeJG draws and wraps to 0 after the tab's
			// last one; timeJG must not be zero.
			if (add % timeJG == 0) {
				helpIndex++;
				if (helpIndex > menuSize[index] - 1) {
					helpIndex = 0;
				}
			}
		} else {
			g.setFont(smallFont);
			drawAbout(g, imgX + 4, imgY + 5, fontLength, lst_string);
			g.setClip(0, 0, WIDTH, HEIGHT);
			if (lst_string.length > fontLength) {
				g.drawImage(img_tiao, tiaoX, tiaoY,
						Graphics.LEFT | Graphics.TOP);
			}
		}

	}

	public void drawHelpShu(Graphics g) {

		g.drawImage(img_kuang[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setFont(bigFont);
		g.setColor(0xffffffff);
		for (int i = 0; i < menu.length; i++) {
			if (index == i) {
				g.drawImage(img_kuang[2], tempX
						+ (img_kuang[1].getWidth() + jg) * i, tempY,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(img_kuang[1], tempX
						+ (img_kuang[1].getWidth() + jg) * i, tempY,
						Graphics.LEFT | Graphics.TOP);
			}
			// Each label character goes on its own row, so the label reads top to bottom.
			for (int j = 0; j < menu[i].length(); j++) {
				g
						.drawString("" + menu[i].charAt(j), tempX + 6
								+ (img_kuang[1].getWidth() + jg) * i, tempY + 4
								+ bigFont.getHeight() * j, Graphics.LEFT
								| Graphics.TOP);
			}
		}

		if (index < img_help.length) {
			g.drawImage(img_help[index], imgX, imgY, Graphics.LEFT
					| Graphics.TOP);

			g
					.drawImage(img_helpStr[helpIndex + getMenuSize()], imgX
							+ indexXY[helpIndex + getMenuSize()][0], imgY
							+ indexXY[helpIndex + getMenuSize()][1],
							Graphics.LEFT | Graphics.TOP);
			add++;
			if (add % timeJG == 0) {
				helpIndex++;
				if (helpIndex > menuSize[index] - 1) {
					helpIndex = 0;
				}
			}
		} else {
			g.setFont(smallFont);
			drawAbout(g, imgX + 4, imgY + 5, fontLength, lst_string);
			g.setClip(0, 0, WIDTH, HEIGHT);
			if (lst_string.length > fontLength) {
				g.drawImage(img_tiao, tiaoX, tiaoY,
						Graphics.LEFT | Graphics.TOP);
			}
		}

	}

	/**
	 * Sum of menuSize over the tabs before index, which is the current tab's first position in
	 * img_helpStr and indexXY.
	 */
	public int getMenuSize() {
		int temp = 0;
		for (int i = 0; i < index; i++) {
			temp += menuSize[i];
		}
		return temp;
	}

	public boolean getPointer(int x, int y, int px, int py, int w, int h) {
		// Edges count as inside, so the hit area is w+1 by h+1 pixels.
		if (x >= px && x <= px + w && y >= py && y <= py + h) {
			return true;
		} else {
			return false;
		}
	}

	String[] lst_string;

	boolean tempB;

	public void pointerDragged(int x, int y) {
		if (is_pointer) {

			// The new offset is the press-time offset minus how far the pointer moved up. It is
			// clamped to 0 at the top and to -(lines - fontLength) * line height at the bottom.
			smsMove1 = smsMove2 - (oldY - y);
			if (smsMove1 > 0) {
				smsMove1 = 0;
			} else if (-smsMove1 > (lst_string.length - fontLength)
					* smallFont.getHeight()) {
				smsMove1 = -(lst_string.length - fontLength)
						* smallFont.getHeight();
				tempB = true;
			}
			float temp = (float) (lst_string.length - fontLength)
					* smallFont.getHeight();

			// Maps the offset linearly onto the bar's range: with 30 lines, fontLength 12 and
			// 20-pixel lines the range is 360, so an offset of -180 gives 68 + 168 / 360 * 180 =
			// 152. tempB pins the bar to tiaoY2 when the offset was clamped.
			tiaoY = (int) ((float) (tiaoY2 - tiaoY1) / temp * Math
					.abs(smsMove1))
					+ tiaoY1;
			if (tempB) {
				tiaoY = tiaoY2;
			}
			tempB = false;
		}

	}

	public void pointerPressed(int x, int y) {
		is_pointerPressed = true;
		temp1X = x;
		temp1Y = y;

	}

	public void pointerPressed2(int x, int y) {

		for (int i = 0; i < menu.length; i++) {
			if (is_heng) {
				if (getPointer(x, y, tempX, tempY + (img_kuang[1].getHeight())
						* i + jg * i, img_kuang[1].getWidth(), img_kuang[1]
						.getHeight())) {
					// Pressing the selected tab changes nothing. Switching tabs resets the overlay
					// animation; a text tab also rewraps its text and moves the bar to the top.
					if (i != index) {
						if (i >= img_help.length) {
							lst_string = parseTxt(str_help[i - img_help.length],
									312 + 13, smallFont, '\n');
							tiaoY = tiaoY1;
						}
						add = 0;
						helpIndex = 0;
						index = i;
					}
					return;
				}
			} else {
				if (getPointer(x, y, tempX
						+ (img_kuang[1].getWidth() + jg) * i, tempY,
						img_kuang[1].getWidth(), img_kuang[1].getHeight())) {
					if (i != index) {
						if (i >= img_help.length) {
							if (is_heng) {
								lst_string = parseTxt(
										str_help[i - img_help.length],
										312 + 13, smallFont, '\n');
							} else {
								lst_string = parseTxt(
										str_help[i - img_help.length],
										210, smallFont, '\n');
							}

							tiaoY = tiaoY1;
						}
						add = 0;
						helpIndex = 0;
						index = i;
					}
					return;
				}
			}
		}
		// When the text overflows, a press inside the content box (sized from img_help[0]) starts
		// a drag from the current offset.
		if (lst_string != null && lst_string.length > fontLength) {
			if (lst_string != null) {
				if (getPointer(x, y, imgX, imgY, img_help[0].getWidth(),
						img_help[0].getHeight())) {
					is_pointer = true;
					oldY = y;
					smsMove2 = smsMove1;
				}
			}
		}
	}

	public void pointerReleased(int x, int y) {
		// Ends the drag; the text keeps the offset it was left at.
		is_pointer = false;
	}

}
