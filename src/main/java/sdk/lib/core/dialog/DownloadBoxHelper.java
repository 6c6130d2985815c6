package sdk.lib.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 下载盒子: the box app's sections (金额/游戏/交易/活动) live in the box, so each opens its download
 * page in the browser; nothing happens when no page is known or nothing can open it.
 */
public class DownloadBoxHelper {

    public static void download(Context context, String section, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            com.sdk.ijzd.util.Logger.msg("下载盒子 " + section + ": " + e);
        }
    }
}
