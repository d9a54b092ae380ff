/*
 * On a connectivity-change broadcast it stores the new state in ZybApplication.mNetWorkState and
 * then calls onNetChange on every handler in mListeners. The list is public and static, so all
 * instances share one list. removeHandler takes out a handler matched by identity.
 */
package com.evlerio.zyb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.net.NetUtil;

import java.util.ArrayList;

/**DESC:
 * 网络变化的广播接收器
 */

public class NetBroadcastReceiver extends BroadcastReceiver {
    public static ArrayList<NetEventHandler> mListeners = new ArrayList<NetEventHandler>();
    private static String  NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果相等的话就说明网络状态发生了变化
        if (intent.getAction().equals(NET_CHANGE_ACTION)) {
            int netWorkState = NetUtil.getNetworkState(context);
            // The state is stored before the listeners run, so they can read the new value there;
            // onNetChange itself passes no arguments.
            ZybApplication.mNetWorkState=netWorkState;
            if (mListeners.size() > 0)
                for (NetEventHandler handler : mListeners) {
                    handler.onNetChange();
                }
        }
    }

    public interface NetEventHandler {
        void onNetChange();
    }

    public void removeHandler(NetEventHandler handler){
        if (mListeners != null && mListeners.size() > 0) {
            for (NetEventHandler netEventHandler : mListeners) {
                // This compares identity, not equals, so only that same object is removed.
                if(netEventHandler==handler){
                    mListeners.remove(handler);
                    // 删除后立即退出，避免继续遍历已修改的列表
                    break;
                }
            }
        }
    }
}
