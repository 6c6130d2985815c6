/*
 * Loads an image view's picture in two steps. The placeholder is set at once on the caller's
 * thread. The download and decode run on ThreadManager's pool, and the decoded bitmap is posted
 * back to the main looper, where views may be touched.
 */
package sdk.lib.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the placeholder, then the image at the URL once it has loaded; a failed load leaves the
 * placeholder.
 */
public class ImageLoader {

    public static void load(Context context, final String url, int placeholderResId, final ImageView view) {
        view.setImageResource(placeholderResId);
        // With a null or empty URL, only the placeholder is shown and no work is queued.
        if (url == null || url.isEmpty()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data it cannot decode; that case, like a caught
                    // exception, leaves the placeholder in place.
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    com.sdk.ijzd.util.Logger.msg("image " + url + ": " + e);
                }
            }
        });
    }
}
