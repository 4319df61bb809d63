package com.solsario.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes or picks a photo, draws the caller's texts on it, and answers with the saved JPEG's path
 * (IMAGE_PATH) and its base64 data URL (IMAGE_URI).
 */
public class RCCCameraActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Cordova's picture sources: 0 photo library, 1 camera, 2 saved photo album.
            String sourceType = getIntent().getStringExtra("sourceType");
            startActivityForResult("0".equals(sourceType) || "2".equals(sourceType)
                ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                : new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = "已取消拍照";
        if (resultCode == RESULT_OK && data != null) {
            message = "图片读取或保存失败，请稍候重试！";
            try {
                Bitmap photo = data.getData() != null
                    ? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
                    : (Bitmap) data.getParcelableExtra("data");
                if (photo != null) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    drawText(photo).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "rcc-photo" + System.currentTimeMillis() + ".jpeg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        jpeg.writeTo(out);
                    }
                    setResult(RESULT_OK, new Intent().putExtra("IMAGE_PATH", file.getAbsolutePath()).putExtra(
                        "IMAGE_URI", "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
                    message = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (message != null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("message", message));
        }
        finish();
    }

    /** A mutable copy of the photo with each non-empty text as a line near its bottom-left. */
    private Bitmap drawText(Bitmap photo) {
        Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(Math.max(16, copy.getWidth() / 20f));
        float margin = paint.getTextSize() / 2;
        float y = copy.getHeight() - margin;
        for (String key : new String[] {"location", "datetime", "username"}) {
            String text = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(text)) {
                new Canvas(copy).drawText(text, margin, y, paint);
                y -= paint.getTextSize() * 1.2f;
            }
        }
        return copy;
    }
}
