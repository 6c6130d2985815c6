/*
 * Draws the application's icon drawable onto a new ARGB_8888 bitmap of the drawable's intrinsic
 * size and returns that bitmap.
 */
package sdk.lib.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class AppIconUtil {

    /** 游戏图标 */
    public static Bitmap getAppIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Drawables with no intrinsic size report -1, so the clamp keeps createBitmap from getting
        // a size below 1.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
