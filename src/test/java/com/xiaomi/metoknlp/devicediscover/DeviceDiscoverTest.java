package com.xiaomi.metoknlp.devicediscover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.metoknlp.DiscoverConfig;
import com.xiaomi.metoknlp.ResultSink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.RealIpServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoverTest {

    public static class SinkActivity extends Activity implements ResultSink {
        String report;

        @Override
        public void deliverResult(String result) {
            report = result;
        }
    }

    private static final ScanResult CONNECTED = ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "", -40, 2412);

    private SinkActivity ctx;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        ctx = Robolectric.buildActivity(SinkActivity.class).setup().get();
        wifi = ctx.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(CONNECTED.BSSID);
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101a8c0; // 192.168.1.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        DiscoverConfig.getInstance().setDiscoverEnabled(true);
    }

    @Test
    public void wifiConnectionDeliversReport() throws Exception {
        ScanResult neighbour = ShadowScanResult.newInstance("Neighbour", "aa:bb:cc:00:00:02", "", -70, 2437);
        shadowOf(wifi).setScanResults(Arrays.asList(CONNECTED, neighbour));
        HttpServer server = RealIpServer.start(0);
        DiscoverConfig.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        DeviceDiscover discover = DeviceDiscover.getInstance();
        discover.start(ctx);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the scan's answer follows
        idleUntil(() -> ctx.report != null);
        discover.stop();
        server.stop(0);

        JSONObject report = new JSONObject(ctx.report);
        report.remove("scheduleStart");
        report.remove("scheduleEnd");
        assertEquals("{'model':'" + Build.MODEL + "','version':'1.0.0','imei':'861234567890123','inIp':'192.168.1.1',"
                + "'lanIp':'192.168.1.5','zid':'02:11:22:33:44:55','results':['aa:bb:cc:00:00:02,Neighbour,-70'],"
                + "'outIp':'127.0.0.1'}", report.toString().replace('"', '\''));
    }

    @Test
    public void noReportWhenOnlyConnectedApIsScannedOrWhenPausedStoppedOrDisabled() throws Exception {
        shadowOf(wifi).setScanResults(Arrays.asList(CONNECTED));
        DeviceDiscover scanned = new DeviceDiscover();
        DeviceDiscover paused = new DeviceDiscover();
        DeviceDiscover stopped = new DeviceDiscover();
        for (DeviceDiscover discover : Arrays.asList(scanned, paused, stopped)) {
            discover.start(ctx);
        }
        paused.pause();
        stopped.stop();
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> scanned.state > 1 || paused.state + stopped.state != 0);
        scanned.stop();
        paused.stop();
        assertEquals(1, scanned.state);
        assertEquals(0, paused.state + stopped.state);

        DiscoverConfig.getInstance().setDiscoverEnabled(false);
        DeviceDiscover disabled = new DeviceDiscover();
        disabled.start(ctx);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> disabled.state != 0);
        disabled.stop();
        assertEquals(0, disabled.state);
        assertEquals(null, ctx.report);
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
