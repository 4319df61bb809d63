package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.DiscoverConfig;
import com.xiaomi.metoknlp.ResultSink;
import com.xiaomi.metoknlp.util.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Steps one discovery run through states 0 to 4: report and scan, wait for results, fetch the real
 * IP, and send the report.
 */
public class DeviceDiscover {

    private static DeviceDiscover instance = null;
    private static String baseUrl;
    DiscoverReporter reporter;
    Object lock;
    Handler handler;
    int state;
    RealIpTask ipTask;
    private Context context;
    private NetworkMonitor monitor;
    private MonitorListener listener;

    public DeviceDiscover() {
        lock = new Object();
        state = 0;
        reporter = new DiscoverReporter();
        handler = new DiscoverHandler(this);
    }

    public static DeviceDiscover getInstance() {
        if (instance == null) {
            instance = new DeviceDiscover();
        }
        return instance;
    }

    void handleResults(HashMap results) {
        if (results == null) {
            return;
        }

        String myzid = DeviceInfo.getZid(context);
        if (reporter != null && myzid != null) {
            reporter.setZid(myzid);
            if (results.containsKey(myzid)) {
                reporter.setZidResult((String) results.get(myzid));
            }
        }

        // The entry keyed by this device's BSSID is removed; if no entries are left, state does
        // not advance.
        String bssid = DeviceInfo.getBssid(context);
        if (bssid != null && results.containsKey(bssid)) {
            results.remove(bssid);
        }

        if (reporter != null && results.size() > 0) {
            reporter.setResults(new ArrayList<String>(results.values()));
            this.advanceState();
        }
    }

    // ------------------------------ private method —————————————— //
    private void requestScan() {
        ScanScheduler.schedule(context, handler, 0);
    }

    private void reportDevice() {
        String imei = DeviceInfo.getImei(context);
        String inIp = DeviceInfo.getIp(context, 2);
        String lanIp = DeviceInfo.getIp(context, 1);
        // Device fields are set only when the IMEI and both IPs are all available; otherwise none
        // of them is set.
        if (imei != null && inIp != null && lanIp != null && reporter != null) {
            reporter.setModel(Build.MODEL).setVersion(VersionInfo.getVersion())
                    .setImei(imei).setInIp(inIp).setLanIp(lanIp)
                    .setScheduleStart(Schedulers.getScheduleStart())
                    .setScheduleEnd(Schedulers.getScheduleEnd());
        }
    }

    private void resumeState() {
        this.advanceState();
    }

    private void sendResult() {
        // The report is sent only at state 4. The context passed to start must implement
        // ResultSink, or the cast throws.
        if (state == 4 && reporter != null) {
            String res = this.reporter.getReport().toJson().toString();
            ((ResultSink) context).deliverResult(res);
        }
    }

    private void fetchRealIp() {
        ipTask = new RealIpTask(this);
        baseUrl = DiscoverConfig.getInstance().getServerUrl();
        // Appends the real-IP endpoint path to the configured server URL.
        String realIpUrl = new StringBuffer(baseUrl).append("/api/v2/realip").toString();
        ipTask.execute(realIpUrl);
    }

    // ------------------------------ public method —————————————— //
    public void start(Context context) {
        this.context = context;
        listener = new MonitorListener(this);
        monitor = new NetworkMonitor(context);
        monitor.register();
        monitor.setListener(listener);

    }

    public void stop() {
        if (monitor != null) {
            monitor.unregister();
            monitor.release();
            monitor = null;
        }
        listener = null;
    }

    /**
     * Moves to the next step: report device and scan, resume, fetch real IP, send result.
     */
    void advanceState() {
        // While discovery is disabled, state stays unchanged and no step runs.
        if (!DiscoverConfig.getInstance().isDiscoverEnabled()) {
            return;
        }
        switch (state) {
            // State is set before each step runs, because steps re-enter this method. From 1,
            // resumeState moves straight on through 2 to 3 and starts the IP fetch.
            case 0:
                state = 1;
                this.reportDevice();
                if (reporter != null) {
                    this.requestScan();
                }
                break;
            case 1:
                state = 2;
                this.resumeState();
                break;
            case 2:
                state = 3;
                this.fetchRealIp();
                break;
            case 3:
                // The IP task is cancelled and cleared before the final report is sent.
                state = 4;
                ipTask.cancel(true);
                ipTask = null;
                sendResult();
                break;
        }
    }

    public void pause() {
        if (monitor != null) {
            monitor.pause();
        }
    }
}
