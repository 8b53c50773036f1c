/*
 * Shows an amount-selection screen for the recharge canvas and turns the chosen row into fee, coin
 * and price values. paint draws a background image loaded on first use, a framed panel, a title, a
 * hint line and four amount rows, with the selected row highlighted. handleKey moves selectmoney
 * within 1 to 4, closes through canvas.exit, or on OK calls canvas.showConfirm and passes the
 * matching product to canvas.setProductInfo. selectmoney is the state that links paint, handleKey
 * and buildProduct, and releaseImages clears the images so the next paint loads them again.
 */
package com.talletia.iptv.j2me.stbapi.recharge;

import com.talletia.iptv.j2me.stbapi.STBAPI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectMoney implements Language {

	/**
	 * Only index 0 is drawn, and paint also uses it as the flag for whether loading has happened.
	 */
	private final static String[] imagePaths = new String[] { "/res/form_passwd.jpg" };

	private static String[] moneyLabels = new String[] { "1\u5143  = 10\u4e2a\u5143\u5b9d", "2\u5143  = 20\u4e2a\u5143\u5b9d", "5\u5143  = 50\u4e2a\u5143\u5b9d",
			"10\u5143  = 100\u4e2a\u5143\u5b9d" };

	/** Selected entry, 1 to 4. */
	public int selectmoney = 1;

	public boolean closed;

	public SelectMoney(RechargeCanvas p) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		closed = false;
		canvas = p;
		selectmoney = 1;
		// Slots start null so nothing is loaded until the first paint.
		images = new Image[imagePaths.length];
		for (int i = 0; i < imagePaths.length; i++) {
			images[i] = null;
		}
	}

	public final void paint(Graphics g) {
		// Images are loaded lazily on first paint
		if (images[0] == null) {
			// If createImage throws here, images[0] stays null and the next paint tries the load
			// again.
			try {
				for (int i = 0; i < imagePaths.length; i++) {
					images[i] = Image.createImage(imagePaths[i]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		g.drawImage(images[0], 0, 0, 0);

		g.setColor(255, 255, 0);
		g.drawRect(156, 155, 334, 200);
		g.setColor(49, 52, 49);
		g.fillRect(158, 157, 331, 45);
		g.setFont(font);
		g.setColor(255, 255, 255);
		g.drawString("\u8bf7\u9009\u62e9\u5145\u503c\u91d1\u989d", canvas.getWidth() / 2, canvas.getHeight() / 2 - 95, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u63d0\u793a\uff1a\u4e0a\u4e0b\u952e\u9009\u62e9\uff0cOK\u952e\u5145\u503c\uff0c\u8fd4\u56de\u952e\u62160\u952e\u9000\u51fa", canvas.getWidth() / 2,
				canvas.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);

		// Amount list: selected row highlighted, others in alternating grey
		for (int i = 0; i < 4; i++) {
			// selectmoney is 1-based, so row i matches selection i+1; selectmoney 3 highlights the
			// row at y 202+2*38=278.
			if (selectmoney == (i + 1)) {
				g.setColor(0, 128, 255);
			} else {
				if (i % 2 == 0) {
					g.setColor(82, 82, 82);
				} else {
					g.setColor(65, 65, 65);
				}
			}
			g.fillRect(158, 202 + i * 38, 331, 38);
			g.setColor(255, 255, 255);
			g.drawString(moneyLabels[i], 180, 210 + i * 38, 0);
		}

		g.setColor(0);
		g.drawLine(158, 201, 488, 201);
	}

	public final void handleKey(int keyCode) {
		// -7: back key, 48: '0' key
		if (keyCode == -7 || keyCode == 48) {
			closed = true;
			canvas.exit();

		} else if (keyCode == -1) {
			// up
			selectmoney--;

			// Up at 1 gives 0, which is reset to 1, so the value stays within 1 to 4.
			if (selectmoney < 1) {
				selectmoney = 1;
				return;
			}
		} else if (keyCode == -2) {
			// down
			selectmoney++;
			if (selectmoney > 4) {
				selectmoney = 4;
				return;
			}
		} else if (keyCode == -5) {
			// OK: start the recharge for the selected amount
			canvas.showConfirm();
			// Any selection outside 1 to 4 would leave all three product fields null.
			Product p = buildProduct(selectmoney);
			canvas.setProductInfo(p.fee, p.coins, p.price, "\u5145\u503c");
		}
	}

	private Product buildProduct(int selection) {
		Product p = new Product();

		// Selection 2, for example, yields Fee200 with the second coin and price strings.
		switch (selection) {
			case 1:
				p.fee = STBAPI.SysConfig.Fee100;
				p.coins = "10个元宝";
				p.price = "1元";
				break;

			case 2:
				p.fee = STBAPI.SysConfig.Fee200;
				p.coins = "20个元宝";
				p.price = "2元";
				break;

			case 3:
				p.fee = STBAPI.SysConfig.Fee500;
				p.coins = "50个元宝";
				p.price = "5元";
				break;

			case 4:
				p.fee = STBAPI.SysConfig.Fee1000;
				p.coins = "100个元宝";
				p.price = "10元";
				break;

			default:
				break;
		}

		return p;
	}

	private static class Product {
		public String fee, coins, price;
	}

	private RechargeCanvas canvas;

	private Image[] images;

	private Font font;

	public final void releaseImages() {
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				images[i] = null;
			}
		}
	}
}
