package com.xiaomi.metoknlp.devicediscover;

/** Restarts its owner's discovery run each time the network becomes connected Wi-Fi. */
class MonitorListener {

    private final DeviceDiscover owner;

    MonitorListener(DeviceDiscover owner) {
        this.owner = owner;
    }

    void onNetworkChanged(boolean wifiConnected) {
        if (wifiConnected) {
            owner.handler.sendEmptyMessage(1);
        }
    }
}
