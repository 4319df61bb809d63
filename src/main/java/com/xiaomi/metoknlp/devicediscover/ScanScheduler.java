package com.xiaomi.metoknlp.devicediscover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.HashMap;

/** Scans Wi-Fi after a delay and sends the handler what 0: BSSID to "BSSID,SSID,level". */
class ScanScheduler {

    static void schedule(Context context, Handler handler, long delayMillis) {
        Context app = context.getApplicationContext();
        handler.postDelayed(() -> scan(app, handler), delayMillis);
    }

    private static void scan(Context context, Handler handler) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Schedulers.scheduleStart = System.currentTimeMillis();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                context.unregisterReceiver(this);
                Schedulers.scheduleEnd = System.currentTimeMillis();
                HashMap<String, String> results = new HashMap<String, String>();
                for (ScanResult result : wifi.getScanResults()) {
                    results.put(result.BSSID, result.BSSID + "," + result.SSID + "," + result.level);
                }
                handler.obtainMessage(0, results).sendToTarget();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan();
    }
}
