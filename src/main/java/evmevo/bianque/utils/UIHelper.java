/*
 * Reads the display metrics of the given context to report the screen width and to convert dp
 * values to pixels.
 */
package evmevo.bianque.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class UIHelper {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
