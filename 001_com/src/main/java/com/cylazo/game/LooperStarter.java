package com.cylazo.game;

import android.os.Looper;

//在新线程中启动消息循环，并发送消息以显示提示对话框
final class LooperStarter implements Runnable {
    final GameMidlet Ainest;

    LooperStarter(GameMidlet instance) {
        Ainest = instance;
    }

    public final void run() {//实现run方法
        Looper.prepare();
        Ainest.handler = new PurchaseHandler(this);
        Ainest.handler.sendEmptyMessage(0);
        Looper.loop();
        Ainest.handler.getLooper().quit();
        Ainest.handler = null;
        synchronized (this) {
            notifyAll();
        }
    }
}
