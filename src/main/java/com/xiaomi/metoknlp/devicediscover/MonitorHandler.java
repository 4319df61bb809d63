package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs network monitor messages on the looper passed in.
 */
class MonitorHandler extends Handler {

    final NetworkMonitor monitor;

    public MonitorHandler(NetworkMonitor monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        // A what-2 message without a Boolean payload counts as false.
        boolean wifiConnected = false;
        switch (msg.what) {
            case 1:
                // what 1 only clears the monitor's running flag.
                monitor.setRunning(false);
                return;

            case 2:
                if (msg.obj != null) {
                    wifiConnected = (Boolean) msg.obj;
                }
                monitor.handleNetworkChange(wifiConnected);
                return;
        }
    }
}
