/*
 * Picks one of ten drawable backgrounds at random and returns its resource id. ScreenShotActivity
 * uses the id as its root view's background.
 */
package com.gallabex.android.boost.ads.internal.phone;

import com.gallabex.android.boost.R;

import java.util.Random;

public class BackgroundPicker {
    public static int randomBackground() {
        int bgId = R.drawable.bg_0;
        Random random = new Random();
        // nextInt(10) gives 0 to 9 with equal odds. A draw of 3 returns bg_3, while 0 matches no
        // case and falls to default, keeping the bg_0 set above.
        switch (random.nextInt(10)) {
            case 1:
                bgId = R.drawable.bg_1;
                break;
            case 2:
                bgId = R.drawable.bg_2;
                break;
            case 3:
                bgId = R.drawable.bg_3;
                break;
            case 4:
                bgId = R.drawable.bg_4;
                break;
            case 5:
                bgId = R.drawable.bg_5;
                break;
            case 6:
                bgId = R.drawable.bg_6;
                break;
            case 7:
                bgId = R.drawable.bg_7;
                break;
            case 8:
                bgId = R.drawable.bg_8;
                break;
            case 9:
                bgId = R.drawable.bg_9;
                break;
            default:
                break;
        }
        return bgId;
    }
}
