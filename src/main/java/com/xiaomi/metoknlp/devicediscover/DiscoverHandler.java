package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Applies discovery messages to DeviceDiscover while holding its lock, so state changes from
 * different messages never interleave.
 */
class DiscoverHandler extends Handler {

    final DeviceDiscover owner;

    DiscoverHandler(DeviceDiscover discover) {
        owner = discover;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (owner.lock) {
            switch (msg.what) {
                case 0:
                    // The scan result map is passed on, and state advances only if entries remain
                    // after filtering.
                    owner.handleResults((HashMap) msg.obj);
                    break;

                case 1:
                    // Restarts the run: resets to 0, cancels any pending IP task, then advances to
                    // state 1.
                    owner.state = 0;
                    if (owner.ipTask != null){
                        owner.ipTask.cancel(true);
                    }
                    owner.advanceState();
                    break;

                case 3:
                    if (msg.obj != null) {
                        String outIp = (String) msg.obj;
                        if (owner.reporter != null) {
                            owner.reporter.setOutIp(outIp);
                        }
                    }
                    // Advances whether or not an outside IP was received.
                    owner.advanceState();
                    break;
            }
        }
    }

}
