package com.solsario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RccCameraTest {

    private CordovaInterfaceImpl cordova;
    private CordovaWebViewImpl webView;
    private RccCamera plugin;
    /** What JS gets: the first final result, as Cordova passes on only that one. */
    private PluginResult answer;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
        CordovaPreferences preferences = new CordovaPreferences();
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences));
        webView.init(cordova, Collections.singletonList(
                new PluginEntry("RccCamera", RccCamera.class.getName(), false)), preferences);
        cordova.onCordovaInit(webView.getPluginManager());
        plugin = (RccCamera) webView.getPluginManager().getPlugin("RccCamera");
    }

    @Test
    public void startCameraAnswersWithStampedPhotoOrCancel() throws Exception {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        startCamera(Activity.RESULT_OK, new Intent().putExtra("data", photo));
        JSONObject result = new JSONObject(answer.getMessage());
        assertTrue(new File(result.getString("image_path")).length() > 0);
        byte[] jpeg = Base64.decode(result.getString("image_uri").replace("data:image/jpeg;base64,", ""), 0);
        Bitmap stamped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int light = 0;
        for (int x = 0; x < 320; x++) {
            light += Color.red(stamped.getPixel(x, 230)) > 128 ? 1 : 0;
        }
        assertTrue(light > 5); // the location is drawn

        startCamera(Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("已取消拍照", answer.getStrMessage());
    }

    @Test
    public void saveAlbumSavesJpegIntoPicturesOrRejectsWhatIsNoImage() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        execute("saveAlbum", new JSONObject().put("base64",
                "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        File[] saved = pictures.listFiles((dir, name) -> name.matches("rcc-image\\d+\\.jpeg"));
        assertTrue(saved[0].length() > 0);

        execute("saveAlbum", new JSONObject().put("base64", Base64.encodeToString("no image".getBytes(), Base64.NO_WRAP)));
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("图片格式错误，请稍候重试！", answer.getStrMessage());

        assertThrows(JSONException.class, () -> plugin.execute("saveAlbum", new JSONArray(), null));
    }

    /** Calls startCamera from JS; RCCCameraActivity's camera app answers as given. */
    private void startCamera(int cameraResult, Intent cameraData) throws Exception {
        execute("startCamera", new JSONObject("{username:'tom',datetime:'2026-12-17 10:00',location:'Beijing',sourceType:1}"));
        ShadowActivity.IntentForResult started = shadowOf(cordova.getActivity()).getNextStartedActivityForResult();
        assertEquals(RCCCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("tom", started.intent.getStringExtra("username"));

        ShadowActivity camera = shadowOf(Robolectric.buildActivity(RCCCameraActivity.class, started.intent).setup().get());
        camera.receiveResult(camera.getNextStartedActivityForResult().intent, cameraResult, cameraData);
        cordova.onActivityResult(started.requestCode, camera.getResultCode(), camera.getResultIntent());
    }

    private void execute(String action, JSONObject options) throws Exception {
        assertTrue(plugin.execute(action, new JSONArray().put(options), new CallbackContext(action, webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                if (!isFinished() && !pluginResult.getKeepCallback()) {
                    answer = pluginResult;
                }
                super.sendPluginResult(pluginResult);
            }
        }));
    }
}
