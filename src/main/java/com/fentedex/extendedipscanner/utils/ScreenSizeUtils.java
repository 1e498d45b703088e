package com.fentedex.extendedipscanner.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measures for screens opened before MainActivity computed its scale unit.
 */
public class ScreenSizeUtils {

    /**
     * @return a quarter of the shorter screen side in pixels, as MainActivity.scaleUnit
     */
    public static int getScaleUnit(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return Math.min(point.x, point.y) / 4;
    }
}
