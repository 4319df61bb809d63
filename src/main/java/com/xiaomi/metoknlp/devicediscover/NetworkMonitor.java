package com.xiaomi.metoknlp.devicediscover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;

/** While running, tells its listener, on its own thread, whether Wi-Fi is connected. */
class NetworkMonitor extends BroadcastReceiver {

    private final Context context;
    private HandlerThread thread;
    private MonitorHandler handler;
    private MonitorListener listener;
    private volatile boolean running;

    NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean wifi = network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
        handler.obtainMessage(2, wifi).sendToTarget();
    }

    void register() {
        thread = new HandlerThread("NetworkMonitor");
        thread.start();
        handler = new MonitorHandler(this, thread.getLooper());
        running = true;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void setListener(MonitorListener listener) {
        this.listener = listener;
    }

    void handleNetworkChange(boolean wifiConnected) {
        if (running && listener != null) {
            listener.onNetworkChanged(wifiConnected);
        }
    }

    void pause() {
        handler.sendEmptyMessage(1);
    }

    void unregister() {
        context.unregisterReceiver(this);
    }

    void release() {
        thread.quit();
    }
}
