/*
 * Full-screen canvas that hosts the recharge flow, switching among money selection, confirm,
 * points offer and password screens by FocusStaus. Each key press goes to the current screen's
 * handler and then triggers a repaint. paint frees the other screens' images before drawing the
 * current one, with the prompt on top. The screens call back into doRecharge, showPrompt,
 * describeResult and exit. exit either returns to money selection or restores the display that was
 * current at construction.
 */
package com.talletia.iptv.j2me.stbapi.recharge;

import com.talletia.iptv.j2me.stbapi.Account;
import com.talletia.iptv.j2me.stbapi.Point;
import com.talletia.iptv.j2me.stbapi.STBAPI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class RechargeCanvas extends Canvas implements Language
{
	private MIDlet midlet;
	/**
	 * Captured at the end of each constructor and restored by exit.
	 */
	private Object previousDisplayable;
	/**
	 * Once exit sets this, paint draws nothing.
	 */
	private boolean finished = false;

	/**
	 * PassWord and PointRecharge read this to ignore OK while a result is on screen; exit or the
	 * password timer clears it.
	 */
	public boolean promptShown = false;

	public RechageInterface callback;

	public int FocusStaus;
	public String ProductName;
	public String PriceDesc;
	public String FeeCode;
	public String Reason;

	private SelectMoney selectMoney = null;
	public Confirm confirm = null;
	public PassWord passWord = null;
	public Prompt prompt = null;
	public PointRecharge pointRecharge = null;

	public static final int DISPLAY_SELECTMONEY	= 0x00;
	public static final int DISPLAY_CONFIRM		= 0x01;
	public static final int DISPLAY_INPUTPASSWORD	= 0x02;
	public static final int DISPLAY_RECHARGETYPE	= 0x03;

	public RechargeCanvas(MIDlet midlet, RechageInterface callback)
	{
		super();
		this.setFullScreenMode(true);

		this.midlet = midlet;
		this.callback = callback;

		// Starts on the confirm screen, whereas the three-argument constructor starts on money
		// selection.
		this.showConfirm();
		this.previousDisplayable = Display.getDisplay(this.midlet).getCurrent();
	}

	public RechargeCanvas(MIDlet midlet, RechageInterface callback, boolean selectable)
	{
		super();
		this.setFullScreenMode(true);

		this.midlet = midlet;
		this.callback = callback;

		this.FocusStaus = DISPLAY_SELECTMONEY;
		selectMoney = new SelectMoney(this);

		this.previousDisplayable = Display.getDisplay(this.midlet).getCurrent();
	}

	public final void setProductInfo(String feeCode, String productName, String priceDesc, String reason)
	{
		this.FeeCode = feeCode;
		this.ProductName = productName;
		this.PriceDesc = priceDesc;
		this.Reason = reason;
	}

	protected void paint(Graphics g)
	{
		if (this.finished)
			return;

		g.setColor(0xffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.clipRect(0, 0, 1000, 1000);

		// Only the active screen keeps its images; the others drop theirs, and screens that load
		// lazily in paint reload them when shown again.
		if (this.FocusStaus == DISPLAY_SELECTMONEY)
		{
			if (confirm != null)
				confirm.releaseImages();

			if (pointRecharge != null)
				pointRecharge.releaseImages();

			if (passWord != null)
				passWord.releaseImages();

			selectMoney.paint(g);
		}
		else if (this.FocusStaus == DISPLAY_CONFIRM)
		{
			if (selectMoney != null)
				selectMoney.releaseImages();

			if (pointRecharge != null)
				pointRecharge.releaseImages();

			if (passWord != null)
				passWord.releaseImages();

			confirm.paint(g);
		}
		else if (this.FocusStaus == DISPLAY_RECHARGETYPE)
		{
			if (selectMoney != null)
				selectMoney.releaseImages();

			if (confirm != null)
				confirm.releaseImages();

			if (passWord != null)
				passWord.releaseImages();

			pointRecharge.paint(g);
		}
		else if (this.FocusStaus == DISPLAY_INPUTPASSWORD)
		{
			if (selectMoney != null)
				selectMoney.releaseImages();

			if (confirm != null)
				confirm.releaseImages();

			if (pointRecharge != null)
				pointRecharge.releaseImages();

			passWord.paint(g);
		}

		// showPrompt creates prompt before setting this flag, so prompt is non-null here.
		if (this.promptShown)
		{
			prompt.paint(g);
		}
	}

	protected void keyPressed(int keyCode)
	{
		if (this.FocusStaus == DISPLAY_SELECTMONEY)
		{
			selectMoney.handleKey(keyCode);
		}
		else if (this.FocusStaus == DISPLAY_CONFIRM)
		{
			confirm.handleKey(keyCode);
		}
		else if (this.FocusStaus == DISPLAY_RECHARGETYPE)
		{
			pointRecharge.handleKey(keyCode);
		}
		else if (this.FocusStaus == DISPLAY_INPUTPASSWORD)
		{
			passWord.handleKey(keyCode);
		}

		// Screen switches the handlers make through the show methods take effect on this repaint,
		// since those methods only change state.
		this.repaint();
	}

	public final void exit()
	{
		this.promptShown = false;

		// While a money-selection screen exists and is not closed, finishing a recharge returns to
		// it instead of leaving.
		if (this.selectMoney != null && !selectMoney.closed)
		{
			this.FocusStaus = DISPLAY_SELECTMONEY;
			this.repaint();
		}
		else
		{
			Display.getDisplay(this.midlet).setCurrent((Displayable) this.previousDisplayable);
			this.finished = true;
			this.releaseScreens();
		}
	}

	public final String describeResult(int result, Account account)
	{
		// With an account, result 0 appends PriceDesc to its description and any other result
		// shows the description alone; a null account gives the fixed message below.
		if (account != null)
			if (result == 0)
				return (account.getDesc() + this.PriceDesc);
			else
				return account.getDesc();

		return "\u7f51\u7edc\u5f02\u5e38\uff0c\u5145\u503c\u5931\u8d25";
	}

	public final Account doRecharge(boolean userPoint, int pointCost)
	{
		// Stays null if the STBAPI call throws, and the callback is still invoked with that null,
		// so the caller hears of every attempt.
		Account account = null;

		try
		{
			// The password comes from the static PassWord.PasswordStr, so on the points path it is
			// whatever the password screen last left there.
			if (userPoint)
				account = STBAPI.RechargeUsePoint(this.FeeCode, 0, this.Reason, PassWord.PasswordStr, pointCost);
			else
				account = STBAPI.Recharge(this.FeeCode, 0, this.Reason, PassWord.PasswordStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			this.callback.AfterRechage(this.FeeCode, account);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return account;
	}

	/**
	 * Only sets the text and the flag; a later repaint, such as the one keyPressed makes, shows
	 * it.
	 */
	public final void showPrompt(String string)
	{
		if (prompt == null)
			prompt = new Prompt(this);

		prompt.Information = string;

		this.promptShown = true;
	}

	/**
	 * Each show method creates its screen on first use and reuses it afterwards, resetting or
	 * reloading it before switching FocusStaus.
	 */
	public final void showConfirm()
	{
		if (confirm == null)
			confirm = new Confirm(this);

		confirm.reset();
		this.FocusStaus = DISPLAY_CONFIRM;
	}

	public final void showPointRecharge(Point pointInfo, int cost)
	{
		if (pointRecharge == null)
			pointRecharge = new PointRecharge(this);

		pointRecharge.setPointInfo(pointInfo, cost);
		this.FocusStaus = DISPLAY_RECHARGETYPE;
	}

	public final void showPassWord()
	{
		if (passWord == null)
			passWord = new PassWord(this);

		passWord.reset();
		this.FocusStaus = DISPLAY_INPUTPASSWORD;
	}

	private void releaseScreens()
	{
		if (this.selectMoney != null)
			this.selectMoney.releaseImages();

		if (this.confirm != null)
			this.confirm.releaseImages();

		if (this.passWord != null)
			this.passWord.releaseImages();

		if (this.prompt != null)
			this.prompt.releaseImages();

		if (this.pointRecharge != null)
			this.pointRecharge.releaseImages();

		System.gc();
	}
}
