package com.talletia.iptv.j2me.stbapi.recharge;

import com.talletia.iptv.j2me.stbapi.Point;
import com.talletia.iptv.j2me.stbapi.STBAPI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the product and price from RechargeCanvas. OK pays with points when they cover the price,
 * otherwise it asks for the password.
 */
public class Confirm implements Language
{
	private static String[] imagePaths = {
		"/res/form_passwd.jpg",
		"/res/button_ok1.png",
		"/res/button_ok2.png",
		"/res/button_cance1.png",
		"/res/button_cance2.png"
	};
	private static int[][] buttonPositions = {
		{189, 295},
		{343, 295},
	};
	private Image[] images = null;

	/**
	 * 1 is the OK button, 0 the Cancel button, as in PassWord and PointRecharge.
	 */
	private int focusControl = 1;

	private Font font;
	private RechargeCanvas canvas;

	public Confirm(RechargeCanvas canvas)
	{
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.canvas = canvas;
		this.images = new Image[imagePaths.length];
	}

	public final void reset()
	{
		this.focusControl = 1;
	}

	public final void paint(Graphics g)
	{
		if (this.images[0] == null)
		{
			try
			{
				for (int i = 0; i < imagePaths.length; i++)
				{
					this.images[i] = Image.createImage(imagePaths[i]);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		g.drawImage(this.images[0], 0, 0, 0);
		g.setColor(13, 27, 40);
		g.fillRect(157, 157, 332, 200);
		g.setFont(this.font);
		g.setColor(255, 255, 255);
		// Read at paint time: SelectMoney sets the product after showConfirm.
		g.drawString("您将订购：" + this.canvas.ProductName, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 - 77, Graphics.TOP | Graphics.HCENTER);
		g.drawString("价格：" + this.canvas.PriceDesc, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 - 45, Graphics.TOP | Graphics.HCENTER);
		g.drawString("提示：左右键选择，OK键确认，返回键退出", this.canvas.getWidth() / 2, this.canvas.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(this.images[this.focusControl == 1 ? 2 : 1], buttonPositions[0][0], buttonPositions[0][1], 0);
		g.drawImage(this.images[this.focusControl == 0 ? 4 : 3], buttonPositions[1][0], buttonPositions[1][1], 0);
	}

	public final void handleKey(int keyCode)
	{
		if (keyCode == -7)
		{
			this.canvas.exit();
		}
		else if (keyCode == -3)
		{
			this.focusControl = 1;
		}
		else if (keyCode == -4)
		{
			this.focusControl = 0;
		}
		else if (keyCode == -5)
		{
			if (this.focusControl == 0)
			{
				this.canvas.exit();
				return;
			}

			// PriceDesc starts with the price in yuan, such as "5元". One yuan costs 100 points.
			Point point = STBAPI.QueryPoint();
			int cost = Integer.parseInt(this.canvas.PriceDesc.substring(0, this.canvas.PriceDesc.indexOf('元'))) * 100;

			if (point.getPoint() >= cost)
				this.canvas.showPointRecharge(point, cost);
			else
				this.canvas.showPassWord();
		}
	}

	public final void releaseImages()
	{
		for (int i = 0; i < this.images.length; i++)
		{
			this.images[i] = null;
		}
	}
}
