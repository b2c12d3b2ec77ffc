/*
 * Full-screen activity that ScreenShotHelper opens with the path of a new screenshot. It shows the
 * path text, a random background, the image scaled to the display and turned by its EXIF
 * orientation, and ad content. onCreate preloads ad ids 44 and 45 and logs an analytics event with
 * the country. Id 44 fills the ad container on each resume and is released in onDestroy. onDestroy
 * also shows 45 when its remote switch is on, then releases and preloads it again once cached.
 */
package com.gallabex.android.boost.ads.internal.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.DebugLog;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.phone.BackgroundPicker;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

public class ScreenShotActivity extends BaseActivity {
    private ViewGroup adContainer;

    /**
     * Runs from onDestroy with the application context. The callback releases id 45 and preloads
     * it, so a fresh copy waits for the next screenshot.
     */
    private void preloadScreenShotAd() {
        boolean isScreenshotAdOpen = AdPreferences.isRemoteScreenShotAdOpen(getApplicationContext());
        DebugLog.logError("ScreenShotActivity", " remote_ScreenShot_ad " + (isScreenshotAdOpen ? "open" : "close"));
        if (isScreenshotAdOpen) {
            AdCacheService.showAd(45, getApplicationContext(), new AdManager.CacheCallback() {
                @Override
                public void onCached() {
                    AdCacheService.release(45);
                    AdCacheService.preload(45);
                }
            });
        }
    }

    /**
     * Decodes in two passes. The first uses inJustDecodeBounds to read only the size. The second
     * does a real decode with inSampleSize. The image's longer side (width if landscape, else
     * height) is compared with the same side of the display. Example on a 1920-high display: a
     * 4000-high portrait image gets scale 2 (4000/1920 rounded down), and a 2160-high one stays at
     * 1. The result is rotated if needed and set on the ImageView.
     */
    private void decodeImageInto(String path, ImageView target) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int scale = 1;
        if (width > height) {
            if (width > screenWidth) {
                // Integer division, so an image less than twice the screen's size keeps scale 1.
                scale = width / screenWidth;
            }
        } else {
            if (height > screenHeight) {
                scale = height / screenHeight;
            }
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // Any exception from here down, such as from an unreadable file, reaches the try in
        // onCreate.
        bitmap = BitmapFactory.decodeFile(path, options);
        // Orientation is read from the file's EXIF data separately from the pixel decode.
        int degree = getExifRotation(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            // Filtering smooths the turned pixels. The rotated copy replaces the decoded bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        DebugLog.logError("CameraActivity", "degree : " + degree);
        target.setImageBitmap(bitmap);
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value returns 0 and
     * leaves the image unturned, including a missing tag, a mirrored orientation, or a file
     * ExifInterface cannot open (whose IOException is only printed).
     */
    public int getExifRotation(String path) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        }
        return degree;
    }

    public void close(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);
        // Both ids are preloaded at creation: 44 is shown in onResume, and 45 is shown on destroy.
        AdCacheService.preload(44);
        AdCacheService.preload(45);
        ImageView imageView = (ImageView) findViewById(R.id.iv_pic);
        String path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_path)).setText(path);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        View first = findViewById(R.id.root);
        // The null check lets a layout without a root id skip the background.
        if (first != null) {
            first.setBackgroundResource(BackgroundPicker.randomBackground());
        }
        // A failed decode is only logged, so the screen still opens with the path text and ads but
        // no image.
        try {
            decodeImageInto(path, imageView);
        } catch (Exception e) {
            DebugLog.logError("Exception", e.getMessage());
        }
        LocationInfoBean locationInfoBean = new LocationInfoBean(this);
        HashMap<String, String> property = new HashMap<>();
        property.put("country", locationInfoBean.getCountryOrDefault());
        MobclickAgent.onEvent(this, "enter_" + getClass().getSimpleName() + "_activity_count", property);
    }

    @Override
    protected void onDestroy() {
        // Runs before release(44) and super.onDestroy.
        preloadScreenShotAd();
        AdCacheService.release(44);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume so the container is refilled each time the screen returns to the front.
        AdCacheService.showAdInto(44, adContainer);
    }
}
