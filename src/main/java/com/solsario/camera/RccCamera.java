package com.solsario.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that opens RCCCameraActivity for a photo and saves base64 images into the shared
 * Pictures directory.
 */
public class RccCamera extends CordovaPlugin {

    private final static String ACTION_START_CAMERA = "startCamera";
    private final static String ACTION_SAVE_ALBUM = "saveAlbum";
    private static final int ACTIVITY_CODE_START_CAMERA = 8297;
    private final static String TAG = "RccCamera";
    private CallbackContext callbackContext = null;
    private Context mContext;

    @Override public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.mContext = cordova.getActivity().getApplicationContext();
        super.initialize(cordova, webView);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 执行 带参数的实例方法
     *
     * @param action          js层 方法名称 {@link #ACTION_START_CAMERA}
     * @param data            js层 方法入参
     * @param callbackContext js层 方法回调接口
     * @return 是否处理了该 action
     * @throws JSONException
     */
    @Override public boolean execute(String action, JSONArray data, final CallbackContext callbackContext)
        throws JSONException {
        // Only the most recent callback is kept, and onActivityResult and the save helpers answer
        // through it.
        this.callbackContext = callbackContext;
        // Without an object first argument this throws, and Cordova sends JS a JSON error.
        JSONObject optionJson = data.getJSONObject(0);
        if (ACTION_START_CAMERA.equals(action)) {
            this.startCamera(optionJson);
            // NO_RESULT with keepCallback holds the JS callback open, so the photo can be
            // delivered later from onActivityResult.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (ACTION_SAVE_ALBUM.equals(action)) {
            String imgBase64 = optionJson.getString("base64");
            this.saveImageToGallery(imgBase64);
            callbackContext.success();
            return true;
        }
        return false;
    }

    /**
     * js中执行 摄像头
     *
     * @param optionJson js层参数
     */
    private void startCamera(final JSONObject optionJson) {
        Intent intent = new Intent(cordova.getActivity().getApplicationContext(), RCCCameraActivity.class);
        // getString throws on the first missing key, so later extras are skipped, but the activity
        // still starts.
        try {
            intent.putExtra("username", optionJson.getString("username"));
            intent.putExtra("datetime", optionJson.getString("datetime"));
            intent.putExtra("location", optionJson.getString("location"));
            intent.putExtra("sourceType", optionJson.getString("sourceType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passing this plugin routes the result back to this instance's onActivityResult, matched
        // by ACTIVITY_CODE_START_CAMERA.
        cordova.startActivityForResult(this, intent, ACTIVITY_CODE_START_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // call super
        super.onActivityResult(requestCode, resultCode, intent);

        // camera
        if (ACTIVITY_CODE_START_CAMERA == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String imgPath = intent.getStringExtra("IMAGE_PATH");
                String imgBase64Url = intent.getStringExtra("IMAGE_URI");
                JSONObject result = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so an absent extra shows
                    // up in JS as a missing field.
                    result.put("image_path", imgPath);
                    result.put("image_uri", imgBase64Url);
                } catch (JSONException e) {
                    Log.d(TAG, "This should never happen");
                }
                this.callbackContext.success(result);
            } else if (Activity.RESULT_CANCELED==resultCode) {
                String errorMsg = "Error";
                // A cancel can arrive without an intent, so the message extra is read only when
                // present; otherwise "Error" is sent.
                if (intent != null && intent.hasExtra("message")) {
                    errorMsg = intent.getStringExtra("message");
                }
                this.callbackContext.error(errorMsg);
            }
        }
    }

    /**
     * 保存图片至相册中
     *
     * @param imgBase64 图片base64数据
     */
    public void saveImageToGallery(String imgBase64) {
        try {
            // Strips a data-URL prefix: "data:image/jpeg;base64,AAAA" keeps only "AAAA". Plain
            // base64 without a comma is decoded as is.
            if (!TextUtils.isEmpty(imgBase64) && imgBase64.contains(",")) {
                imgBase64 = imgBase64.split(",")[1];
            }
            // The millisecond timestamp gives each save a distinct name of the form
            // rcc-image<millis>.jpeg.
            String imgName = "rcc-image" + System.currentTimeMillis() + ".jpeg";
            byte[] imgData = Base64.decode(imgBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            if (bitmap == null) {
                throw new IllegalArgumentException();
            }
            this.saveBitmapToGallery(bitmap, imgName);
        } catch (Exception e) {
            this.callbackContext.error("图片格式错误，请稍候重试！");
            e.printStackTrace();
        }
    }

    private void saveBitmapToGallery(Bitmap bitmap, String imgName) {
        // The shared public Pictures directory makes the file visible to other gallery apps.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File file = new File(filePath, imgName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The decoded bitmap is re-encoded at maximum JPEG quality, so the original bytes are
            // not written out as they are.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            //通知媒体库有新图片，刷新媒体库
            MediaStore.Images.Media.insertImage(this.mContext.getContentResolver(), file.getAbsolutePath(), imgName,
                null);
        } catch (IOException e) {
            this.callbackContext.error("保存相册失败，请稍候重试！");
            e.printStackTrace();
        }
    }
}
