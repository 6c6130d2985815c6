package sdk.lib.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The game box's login file: Base64 of the JSON text.
 */
public class CryptoUtil {

    public static String decrypt(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
