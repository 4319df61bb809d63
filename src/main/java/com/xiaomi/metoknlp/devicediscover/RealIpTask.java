package com.xiaomi.metoknlp.devicediscover;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * GETs the server's answer, this device's outside IP, off the main thread, and sends the owner's
 * handler what 3 with it, or with null on any failure.
 */
class RealIpTask extends AsyncTask<String, Void, String> {

    private final DeviceDiscover owner;

    RealIpTask(DeviceDiscover owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(String... urls) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(urls[0]).openStream(), "UTF-8"))) {
            String ip = in.readLine();
            return ip == null ? null : ip.trim();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String outIp) {
        owner.handler.obtainMessage(3, outIp).sendToTarget();
    }
}
