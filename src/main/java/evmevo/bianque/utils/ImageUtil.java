package evmevo.bianque.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具：reads image files scaled down to at most MAX_SIDE pixels a side.
 */
public class ImageUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * The image at path, or null when it is missing or not an image.
     */
    public static Bitmap readFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    /**
     * Power-of-two step that brings the longer side down to MAX_SIDE or less.
     */
    static int sampleSize(int w, int h) {
        int s = 1;
        while (Math.max(w, h) / s > MAX_SIDE) {
            s *= 2;
        }
        return s;
    }
}
