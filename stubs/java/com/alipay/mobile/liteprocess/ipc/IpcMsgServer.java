// Stand-in for the mobile framework's IPC server of the main process: a business's request
// handler, and replies to the messenger a request came with. The app has one process, so
// requests (IpcMsgClient) are handed over in it.
package com.alipay.mobile.liteprocess.ipc;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpcMsgServer {

    static final Map<String, Handler> REQ_HANDLERS = new ConcurrentHashMap<>();

    public static void registerReqBizHandler(String biz, Handler handler) {
        REQ_HANDLERS.put(biz, handler);
    }

    public static void reply(Messenger replyTo, String biz, Message msg) {
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(biz + ": reply not delivered", e);
        }
    }
}
