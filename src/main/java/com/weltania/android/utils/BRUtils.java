/*
 * Collects SDK helpers: GET and form POST calls queued on one shared OkHttpClient, a main-thread
 * runner whose tasks only log their errors, null and number checks, screen lookups through the
 * application context, and manifest meta-data reads. It also has a reader that walks back from the
 * zip end record to find a JSON channel entry inside the APK signing block.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.weltania.android.core.AppContextHolder;
import com.weltania.android.event.BRHttpListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class BRUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 在主线程(或View.post)中执行的任务,异常只记录
     */
    public abstract static class Worker implements Runnable {
        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }

    /**
     * Each value goes through String.valueOf, so a null value is sent as "null". The call runs in
     * the background, and the listener gets OkHttp's callback off the main thread.
     */
    public static void httpGet(String url, BRHashMap params, BRHttpListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(listener);
    }

    public static void httpPost(String url, BRHashMap params, BRHttpListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(listener);
    }

    public static void mainThread(Worker worker) {
        // Always queues the task, even when called from the main thread, so it runs after the
        // current work.
        new Handler(Looper.getMainLooper()).post(worker);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * This is only a null check: for a non-Map argument, an empty string or list still counts as
     * not empty.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static boolean isNotEmpty(Object object) {
        return object != null;
    }

    /**
     * Any text that is not a plain int, including null, "" and "12a", gives 0; "12" gives 12.
     */
    public static int fmtInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static DisplayMetrics metrics() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static boolean isPortrait() {
        return AppContextHolder.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Any meta-data type is turned into text, so an integer entry comes back as its
            // digits.
            return metaData != null && metaData.containsKey(key) ? String.valueOf(metaData.get(key)) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * walle写在APK签名块(id 0x71777777)里的渠道信息(JSON)中key的值,没有时为""
     */
    public static String getWalleChannel(Context context, String key) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // zip的结束记录(没有注释) -> 中央目录的位置 -> 它前面的签名块
            ByteBuffer end = read(apk, apk.length() - 22, 22);
            // Bytes 16-19 of the end record hold the central directory offset as an unsigned
            // 32-bit value. The mask keeps offsets of 2^31 and above from turning negative.
            long centralDir = end.getInt(16) & 0xffffffffL;
            // The signing block ends with its 8-byte size and then a 16-byte magic, directly
            // before the central directory.
            ByteBuffer footer = read(apk, centralDir - 24, 24);
            // If the end record's leading int or the block's magic doesn't match, there is no
            // signing block to read, so there is no channel.
            if (end.getInt(0) != 0x06054b50 || !"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return "";
            }
            // This size covers the whole block except its leading size field. The pairs therefore
            // start at centralDir - size and span size - 24 bytes; for example, centralDir 1000
            // and size 424 read 400 bytes starting at 576.
            long size = footer.getLong(0);
            ByteBuffer pairs = read(apk, centralDir - size, (int) size - 24);
            // Each pair is an 8-byte length, a 4-byte id, then length - 4 bytes of value, so a
            // header needs at least 12 bytes. next is computed before the id is read, so the loop
            // can skip the whole value.
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int next = pairs.position() + (int) length;
                if (pairs.getInt() == 0x71777777) {
                    return new JSONObject(new String(pairs.array(), pairs.position(), (int) length - 4, StandardCharsets.UTF_8)).optString(key);
                }
                pairs.position(next);
            }
        } catch (Exception e) {
            // A short read, malformed JSON or a bad length all end here, and the method returns
            // "".
            BRLogger.w(e, "no walle channel");
        }
        return "";
    }

    /**
     * readFully throws if fewer than length bytes remain. Little-endian order matches the zip and
     * signing block fields.
     */
    private static ByteBuffer read(RandomAccessFile file, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
