/*
 * Gives its thread a Looper, installs a PurchaseHandler as midlet.handler, and queues message 0 so
 * the alert is handled on this thread.
 */
package com.cylazo.game;

import android.os.Looper;

//在新线程中启动消息循环，并发送消息以显示提示对话框
final class LooperStarter implements Runnable {
    final GameMidlet midlet;

    LooperStarter(GameMidlet instance) {
        midlet = instance;
    }

    public final void run() {//实现run方法
        Looper.prepare();
        midlet.handler = new PurchaseHandler(this);
        midlet.handler.sendEmptyMessage(0);
        // Blocks until the looper quits; only then is the handler cleared and any thread waiting
        // on this object woken.
        Looper.loop();
        midlet.handler.getLooper().quit();
        midlet.handler = null;
        synchronized (this) {
            notifyAll();
        }
    }
}
