/*
 * Creates the game canvas, makes it current, and sets up the purchase client with this activity as
 * its context. purchaseItem stores which of six items (index 0–5) was asked for and passes a
 * matching pay code to purchase.a. The result arrives in b: codes 102 and 104 grant that item by
 * changing canvas state, while any other code moves to a fallback screen. Both branches restart
 * music when sound is on. c passes a result text to IapHandler as message 10000.
 * startPurchaseThread stores two strings that a LooperStarter thread shows in an alert.
 */
package com.cylazo.game;

import android.os.Handler;
import android.os.Message;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

import mm.purchasesdk.a_2;
import mm.purchasesdk.b_2;

public class GameMidlet extends MIDlet implements a_2 {

    //应用实例
    public static GameMidlet instance;
    /**
     * Set in the constructor and shared statically with the rest of the game.
     */
    public static Display display;
    /**
     * Set to null by destroyApp.
     */
    public GameCanvas canvas;

    //计费框架调用变量
    public static b_2 purchase;
    /**
     * Written by the LooperStarter thread, and null again once that thread's loop ends.
     */
    Handler handler;
    /**
     * The last requested item. b reads it to pick what to grant, so each result is matched to the
     * most recent purchaseItem call.
     */
    int actionIndex;
    /**
     * appId and appKey are shown by PurchaseHandler as the alert's title and message.
     */
    String appId;
    String appKey;
    /**
     * IapHandler uses Handler's default constructor, so it is bound to the Looper of the thread
     * running this constructor. If creation throws, the exception is printed and this field stays
     * null.
     */
    private IapHandler iapHandler;

    /**
     * Relies on BriviroActivity.instance already being set by onCreate, since both purchase setup
     * calls pass it.
     */
    public GameMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        display.setCurrent(canvas);

        //设置计费应用信息
        purchase = b_2.a();
        try {
            purchase.a("YOUR_APP_ID", "YOUR_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
        	purchase.a(BriviroActivity.instance,this);
            iapHandler = new IapHandler(BriviroActivity.instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void exit() {
    	destroyApp(true);
    }

    /**
     * Indexes outside 0–5 only update actionIndex and start no request.
     */
    public final void purchaseItem(int index) {
        actionIndex = index;
        switch (index) {
            case 0:
                System.out.println("激活");
                purchase.a(BriviroActivity.instance, "YOUR_PAYCODE_01", instance);
                break;
            case 1:
                System.out.println("复活");
                purchase.a(BriviroActivity.instance, "YOUR_PAYCODE_02", instance);
                break;
            case 2:
                System.out.println("开启女主角");
                purchase.a(BriviroActivity.instance, "YOUR_PAYCODE_03", instance);
                break;
            case 3:
                System.out.println("无限怒气");
                purchase.a(BriviroActivity.instance, "YOUR_PAYCODE_04", instance);
                break;
            case 4:
                System.out.println("攻击加倍");
                purchase.a(BriviroActivity.instance, "YOUR_PAYCODE_05", instance);
                break;
            case 5:
                System.out.println("防御加倍");
                purchase.a(BriviroActivity.instance, "YOUR_PAYCODE_06", instance);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new thread for each call; the strings must be stored before the thread starts
     * because the handler reads them.
     */
    public final void startPurchaseThread(String idstr, String keystr) {
        appId = idstr;
        appKey = keystr;
        (new Thread(new LooperStarter(this))).start();
    }

    //计费框架结算完成后回调的方法
    @Override
    public final void b(final int responseCode) {
        // These three canvas flags are reset for every result, success or not.
        GameCanvas.debugMode2 = false;
        GameCanvas.exiting = false;
        GameCanvas.bonusGranted = false;
        
        // Only 102 and 104 count as success; every other code takes the fallback branch below.
        if (responseCode == 102 || responseCode == 104) {
            switch (actionIndex) {
                case 0:  //激活
                    // Each success case sets the item's count to 10 and refreshes it before
                    // switching the canvas screen state.
                    GameMidlet.instance.canvas.menuPanel.count = 10;
                    GameMidlet.instance.canvas.menuPanel.refresh();
                    GameMidlet.instance.canvas.purgeDelayedSteps();
                    GameMidlet.instance.canvas.screenState = 3;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 1:  //复活
                    GameMidlet.instance.canvas.animE.count = 10;
                    GameMidlet.instance.canvas.animE.refresh();
                    GameMidlet.instance.canvas.animE.reset();
                    GameMidlet.instance.canvas.screenState = 3;
                    // Reapplies effect 2816 to the hero after the animation is reset, as part of
                    // the revive grant.
                    GameMidlet.instance.canvas.applyEffect((GameMidlet.instance.canvas.hero), (short) 2816);
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 2:  //开启女主角
                    GameMidlet.instance.canvas.featureExtra.count = 10;
                    GameMidlet.instance.canvas.featureExtra.refresh();
                    GameMidlet.instance.canvas.cursor = 1;
                    GameMidlet.instance.canvas.screenState = 22;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 3:  //无限怒气
                    GameMidlet.instance.canvas.infiniteAngerItem.count = 10;
                    GameMidlet.instance.canvas.infiniteAngerItem.refresh();
                    // Cases 3 and 5 both refill the hero's anger to its maximum.
                    GameMidlet.instance.canvas.hero.anger = GameMidlet.instance.canvas.hero.maxAnger;
                    GameMidlet.instance.canvas.screenState = 43;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
					}
					break;
				case 4:  //攻击加倍
					GameMidlet.instance.canvas.animF.count = 10;
					GameMidlet.instance.canvas.animF.refresh();
					GameMidlet.instance.canvas.screenState = 43;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 5:  //防御加倍
                    GameMidlet.instance.canvas.bonusB.count = 10;
                    GameMidlet.instance.canvas.bonusB.refresh();
                    GameMidlet.instance.canvas.hero.anger = GameMidlet.instance.canvas.hero.maxAnger;
                    GameMidlet.instance.canvas.screenState = 43;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                default:
                    break;
			}
        } else {
        	// The fallback grants nothing. Index 0 returns to scene 2, index 1 to scene 18 with
        	// its animation reset, index 2 to screen 22 with the cursor on 1, and indexes 3–5 to
        	// screen 43.
        	switch (actionIndex) {
                case 0:    //激活
                	GameMidlet.instance.canvas.changeScene(2, false);
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 1:    //复活
                	GameMidlet.instance.canvas.changeScene(18, false);
                    GameMidlet.instance.canvas.resetAnimation();
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 2:   //开启女主角
                	GameMidlet.instance.canvas.cursor = 1;
                	GameMidlet.instance.canvas.screenState = 22;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 3:   //无限怒气
                	GameMidlet.instance.canvas.screenState = 43;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 4:   //攻击加倍
                	GameMidlet.instance.canvas.screenState = 43;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                case 5:   //防御加倍
                	GameMidlet.instance.canvas.screenState = 43;
                    if (BriviroActivity.soundEnabled) {
                        try {
                            GameMidlet.instance.canvas.music.start();
                        } catch (MediaException ex1) {
                        }
                    }
                    break;
                default:
                    break;
        	}
        }
    }

    //初始化结果回调，通过IapHandler提示结果
    @Override
    public final void c(final int errorCode) {
        // What code 10000 matches the only case IapHandler handles, which casts obj to String.
        Message message = iapHandler.obtainMessage(10000);
        message.obj = b_2.a(errorCode);
        message.sendToTarget();
    }

    /**
     * Drops the canvas reference before notifying the runtime that the MIDlet is destroyed.
     */
    public void destroyApp(boolean unconditional) {
        canvas = null;
        notifyDestroyed();
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    /**
     * Empty because all setup happens in the constructor.
     */
    public void startApp() {
    }
}
