/*
 * Offers to pay for the product with points, showing the balance, the cost and two buttons.
 * setPointInfo must run first, because it sets the focus and builds the three text lines from the
 * Point and canvas.PriceDesc. On OK the canvas recharges, using points only when focus is 1. The
 * flow then either hands over to the password screen or shows the result and exits after 3 s.
 */
package com.talletia.iptv.j2me.stbapi.recharge;

import com.talletia.iptv.j2me.stbapi.Account;
import com.talletia.iptv.j2me.stbapi.Point;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PointRecharge implements Language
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
	 * Static and shared across instances; setPointInfo sets it to 0.
	 */
	public static int FocusControl = -2;

	private int result = -1;
	private int points = 0;
	private int cost = 0;
	private String line1 = "";
	private String line2 = "";
	private String line3 = "";

	private Font font;
	private RechargeCanvas canvas;
	private Timer timer;

	public PointRecharge(RechargeCanvas canvas)
	{
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.canvas = canvas;
		this.timer = new Timer();
		this.images = new Image[imagePaths.length];

		for (int i = 0; i < imagePaths.length; i++)
		{
			this.images[i] = null;
		}
	}

	public final void setPointInfo(Point pointInfo, int cost)
	{
		FocusControl = 0;
		this.points = pointInfo.getPoint();
		this.cost = cost;

		this.line1 = "\u60a8\u53ef\u4ee5\u4f7f\u7528\u79ef\u5206\u8ba2\u8d2d\uff0c\u5f53\u524d";
		// The sentence continues from line2 into line3, which also carries canvas.PriceDesc; if
		// setProductInfo has not set that, string concatenation inserts "null".
		this.line2 = "\u5269\u4f59" + String.valueOf(this.points) + "\u79ef\u5206\uff0c\u672c\u6b21\u6d88\u8017" + String.valueOf(this.cost) + "\u79ef";
		this.line3 = "\u5206(" + this.canvas.PriceDesc + ")\uff0c\u4f7f\u7528\u79ef\u5206\u8ba2\u8d2d\u5417\uff1f ";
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
		// Dark panel behind the text; the three lines sit 32 pixels apart, from 77 above the
		// vertical centre down to 13 above it.
		g.fillRect(157, 157, 332, 200);
		g.setFont(this.font);
		g.setColor(255, 255, 255);
		g.drawString(this.line1, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 -  77, Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.line2, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 -  45, Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.line3, this.canvas.getWidth() / 2, this.canvas.getHeight() / 2 -  13, Graphics.TOP | Graphics.HCENTER);
		g.drawString("\u63d0\u793a\uff1a\u70b9\u51fb\u786e\u5b9a\u8fdb\u884c\u79ef\u5206\u8ba2\u8d2d\uff0c\u70b9\u51fb\u53d6\u6d88\u8fdb\u884c\u666e\u901a\u8ba2\u8d2d\u3002", this.canvas.getWidth() / 2 + 10, this.canvas.getHeight() - 120, Graphics.BOTTOM | Graphics.HCENTER);
		// With any focus other than 0 or 1, no buttons are drawn.
		if (FocusControl == 0)
		{
			g.drawImage(this.images[1], buttonPositions[0][0], buttonPositions[0][1], 0);
			g.drawImage(this.images[4], buttonPositions[1][0], buttonPositions[1][1], 0);
		}
		else if (FocusControl == 1)
		{
			g.drawImage(this.images[2], buttonPositions[0][0], buttonPositions[0][1], 0);
			g.drawImage(this.images[3], buttonPositions[1][0], buttonPositions[1][1], 0);
		}
	}

	public final void handleKey(int keyCode)
	{
		if (keyCode == -3 || keyCode == -4)
		{
			// -3 and -4 both toggle between the buttons; from any other value, focus lands on 1.
			FocusControl = (FocusControl == 1) ? 0 : 1;
		}
		else if (keyCode == -5 && !this.canvas.promptShown)
		{
			// While the result prompt is up, OK sends nothing more. cost is used only on the
			// points path. doRecharge ignores it otherwise.
			Account account = this.canvas.doRecharge(FocusControl == 1, this.cost);

			// A failed call that returns null counts as result 1.
			this.result = (account != null) ? account.getResult() : 1;

			if (this.result == 0x238f) /* WRONG_PASSWORD */
			{
				// A wrong password moves to the password screen, whose reset clears any earlier
				// entry; no prompt is shown and no exit is scheduled here.
				this.canvas.showPassWord();
			}
			else
			{
				this.canvas.showPrompt(this.canvas.describeResult(this.result, account));

				this.timer.schedule(new TimerTask()
				{
					public final void run()
					{
						canvas.exit();
					}
				}, 3000);
			}
		}
	}

	public final void releaseImages()
	{
		for (int i = 0; i < this.images.length; i++)
		{
			if (this.images[i] != null)
			{
				this.images[i] = null;
			}
		}
	}
}
