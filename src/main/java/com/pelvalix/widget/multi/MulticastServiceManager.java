package com.pelvalix.widget.multi;

import android.content.Context;

/**
 * 组播服务（TODO: issue 3 fills it in）
 */
public class MulticastServiceManager {

    public MulticastServiceManager(Context context) {
    }

    public void connectService(Runnable onConnected) {
    }

    public void send(String message) {
    }

    public void disconnectService() {
    }
}
