package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/** This device's identifiers and Wi-Fi addresses; null where the system gives none or refuses. */
class DeviceInfo {

    static String getImei(Context ctx) {
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephony == null ? null : telephony.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** type 1: this device's Wi-Fi address; 2: the Wi-Fi network's gateway. */
    static String getIp(Context ctx, int type) {
        WifiManager wifi = wifi(ctx);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        int ip = type == 1 && wifi != null ? wifi.getConnectionInfo().getIpAddress()
                : type == 2 && dhcp != null ? dhcp.gateway : 0;
        return ip == 0 ? null : Formatter.formatIpAddress(ip);
    }

    static String getBssid(Context ctx) {
        WifiManager wifi = wifi(ctx);
        return wifi == null ? null : wifi.getConnectionInfo().getBSSID();
    }

    static String getZid(Context ctx) {
        WifiManager wifi = wifi(ctx);
        return wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
    }

    private static WifiManager wifi(Context ctx) {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
