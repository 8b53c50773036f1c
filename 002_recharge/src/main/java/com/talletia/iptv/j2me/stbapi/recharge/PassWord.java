/*
 * Collects a numeric password for a recharge, draws the entry form and submits it through the
 * canvas. The input state is held in static fields, and RechargeCanvas.doRecharge reads
 * PasswordStr directly on both the plain and the points path. FocusControl decides where keys act:
 * -2 is the text field, and 0 and 1 are the two buttons. A background timer blinks the cursor
 * every 500 ms. After each submit, a one-shot task either returns to entry on a wrong password or
 * clears the input and exits.
 */
package com.talletia.iptv.j2me.stbapi.recharge;

import com.talletia.iptv.j2me.stbapi.Account;
import com.talletia.iptv.j2me.stbapi.STBAPI;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PassWord implements Language
{
	private static String[] imagePaths = {
		"/res/form_passwd.jpg",
		"/res/button_ok1.png",
		"/res/button_ok2.png",
		"/res/button_cance1.png",
		"/res/button_cance2.png"
	};
	private static int[][] buttonPositions = {
		{189, 289},
		{343, 289},
	};
	private Image[] images = null;

	/**
	 * Static, so every instance shares it: -2 means the field has focus, and 0 and 1 mean one of
	 * the two buttons.
	 */
	public static int FocusControl = -2;
	public static String PasswordStr = "";
	private static String maskedText = "";
	/**
	 * Cursor offset in pixels from x = 195, not a digit count. It grows by the mask character's
	 * width for each digit, so three digits with a 12-pixel mask put the cursor at 231.
	 */
	public static int passLoop = 0;

	private boolean cursorVisible = true;
	private boolean wrongPassword = false;

	private int result = -1;

	private Font font;
	private RechargeCanvas canvas;
	private Timer promptTimer;
	private Timer blinkTimer;

	public PassWord(RechargeCanvas canvas)
	{
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		this.canvas = canvas;
		this.promptTimer = new Timer();
		this.blinkTimer = new Timer();

		// Runs from construction onward. Each tick flips the cursor and repaints only the field
		// area, 270 by 44 from (195, 234).
		this.blinkTimer.schedule(new TimerTask()
		{
			public final void run()
			{
				cursorVisible = !cursorVisible;
				canvas.repaint(195, 234, 270, 44);
			}
		}, 0, 500);

		this.images = new Image[imagePaths.length];

		for (int i = 0; i < imagePaths.length; i++)
		{
			this.images[i] = null;
		}
	}

	public final void reset()
	{
		FocusControl = -2;
		PasswordStr = "";
		maskedText = "";
		passLoop = 0;
		this.cursorVisible = true;
		this.wrongPassword = false;
	}

	public final void paint(Graphics g)
	{
		// Images load lazily, so once releaseImages has nulled them, the next paint reloads all
		// five.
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
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString(maskedText, 195, 234, 0);
		g.setColor(255, 255, 255);
		g.drawString("\u6e29\u99a8\u63d0\u793a\uff1a\u60a8\u5df2\u7ecf\u8bbe\u7f6e\u7ae5\u9501\u5bc6\u7801\u3002\u5982\u9700\u4fee\u6539\u5bc6\u7801\uff0c", this.canvas.getWidth() / 2 + 10, this.canvas.getHeight() - 130, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("\u53ef\u5230\u9996\u9875\u7684\u5e2e\u52a9\u680f\u76ee\u3010\u7ae5\u9501\u8bbe\u7f6e\u3011\u677f\u5757\u8fdb\u884c\u4fee\u6539\u3002", this.canvas.getWidth() / 2 + 10, this.canvas.getHeight() - 95, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("\u82e5\u5fd8\u8bb0\u5bc6\u7801\uff0c\u53ef\u62e8\u625310000\u53f7\u627e\u56de\u3002                     ", this.canvas.getWidth() / 2 + 10, this.canvas.getHeight() - 60, Graphics.BOTTOM | Graphics.HCENTER);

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
		else
		{
			g.drawImage(this.images[1], buttonPositions[0][0], buttonPositions[0][1], 0);
			g.drawImage(this.images[3], buttonPositions[1][0], buttonPositions[1][1], 0);

			// Only the field-focused state draws the double highlight frame and the blinking
			// cursor.
			if (FocusControl == -2)
			{
				g.setColor(0xDDDD00);
				g.drawRect(185, 220, 274, 47);
				g.drawRect(186, 221, 272, 45);

				if (this.cursorVisible)
				{
					g.setColor(0);
					g.drawLine(195 + passLoop, 234, 195 + passLoop, 256);
				}
			}
		}
	}

	public final void handleKey(int keyCode)
	{
		// -7 leaves from any state, even while a prompt is up, after clearInput applies its
		// keep-or-wipe rule.
		if (keyCode == -7)
		{
			this.clearInput();
			this.canvas.exit();
		}
		else if (keyCode == -2 && FocusControl == -2)
		{
			// From the field, -2 moves focus to button 1; -1 from either button returns focus to
			// the field.
			FocusControl = 1;
		}
		else if (keyCode == -1 && FocusControl >= 0)
		{
			FocusControl = -2;
		}
		else if (keyCode == -3 && FocusControl == 0)
		{
			FocusControl = 1;
		}
		else if (keyCode == -4 && FocusControl == 1)
		{
			FocusControl = 0;
		}
		// digit keys '0'..'9'
		else if (keyCode >= 48 && keyCode <= 57 && FocusControl == -2)
		{
			// Input is capped at 20 digits, and further digits are dropped.
			if (PasswordStr.length() < 20)
			{
				PasswordStr += (char) keyCode;
				maskedText += (char) 0x25cf;
				passLoop += font.charWidth((char) 0x25cf);
			}
		}
		else if ((keyCode == -8 || keyCode == -3) && FocusControl == -2)
		{
			// Deleting on an empty field does nothing, so passLoop never goes below zero.
			if (PasswordStr.length() > 0)
			{
				PasswordStr = PasswordStr.substring(0, PasswordStr.length() -1);
				maskedText = maskedText.substring(0, maskedText.length() -1);
				passLoop -= font.charWidth((char) 0x25cf);
			}
		}
		// While a result prompt is up, OK sends nothing more.
		else if (keyCode == -5 && !this.canvas.promptShown)
		{
			if (FocusControl == 0)
			{
				FocusControl = 0;
				this.clearInput();
				this.canvas.exit();
			}
			else if (FocusControl == 1 || FocusControl == -2)
			{
				// OK on button 1 or on the field submits; on button 0 it leaves without charging.
				Account account = this.canvas.doRecharge(false, 0);

				// A null account from a failed call counts as result 1, so it takes the
				// non-wrong-password path and ends in exit.
				this.result = (account != null) ? account.getResult() : 1;

				if (this.result == 0x238f) /* WRONG_PASSWORD */
				{
					this.canvas.showPrompt("\u60a8\u8f93\u5165\u7684\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
					this.wrongPassword = true;
					FocusControl = -2;
				}
				else
				{
					this.canvas.showPrompt(this.canvas.describeResult(this.result, account));
					this.wrongPassword = false;
				}

				// After 2.5 s, a wrong password hides the prompt and entry resumes with focus on
				// the field; any other result clears the input and the canvas exits.
				this.promptTimer.schedule(new TimerTask()
				{
					public final void run()
					{
						if (wrongPassword)
						{
							canvas.promptShown = false;
							canvas.repaint();
						}
						else
						{
							clearInput();
							canvas.exit();
						}
					}
				}, 2500);
			}
		}
	}

	public final void clearInput()
	{
		// The typed password survives only when the last result was 0 and STBAPI.gRemberPwd is
		// "1"; every other case wipes the digits, the mask and the cursor offset.
		if (this.result != 0 || !"1".equals(STBAPI.gRemberPwd))
		{
			PasswordStr = "";
			maskedText = "";
			passLoop = 0;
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
