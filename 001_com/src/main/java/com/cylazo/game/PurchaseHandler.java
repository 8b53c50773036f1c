/*
 * Runs on the LooperStarter thread. Every message, whatever its what code, calls showAlert with
 * the midlet's appId and appKey.
 */
package com.cylazo.game;

import android.os.Handler;
import android.os.Message;

//收到消息后，用GameMidlet保存的标题和内容显示提示对话框
final class PurchaseHandler extends Handler {
    final LooperStarter looperTask;

    PurchaseHandler(LooperStarter task) {
        looperTask = task;
    }

    public final void handleMessage(Message msg) {//处理信息
        super.handleMessage(msg);

        BriviroActivity.instance.showAlert(GameMidlet.instance.appId, GameMidlet.instance.appKey);
    }
}
