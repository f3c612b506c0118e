// Stand-in for the mobile framework's IPC client of a lite process: requests go to the main
// process's handler of the business, replies come to this side's handler. The app has one
// process, so both are handed over in it.
package com.alipay.mobile.liteprocess.ipc;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpcMsgClient {

    private static final Map<String, Handler> RSP_HANDLERS = new ConcurrentHashMap<>();

    public static void registerRspBizHandler(String biz, Handler handler) {
        RSP_HANDLERS.put(biz, handler);
    }

    public static void send(String biz, Message msg) {
        Handler rsp = RSP_HANDLERS.get(biz);
        msg.replyTo = rsp == null ? null : new Messenger(rsp);
        IpcMsgServer.REQ_HANDLERS.get(biz).sendMessage(msg);
    }
}
