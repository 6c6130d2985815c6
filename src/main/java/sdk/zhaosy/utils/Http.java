/*
 * A blocking form POST helper, plus the callback type other code uses to receive the result text.
 * On Android, post must run off the main thread.
 */
package sdk.zhaosy.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class Http {

	public interface IHttp {
		void onHttp(String result);
	}

	/** POSTs the k=v&k=v text as a form and returns the answer ("" when the request fails). */
	public static String post(String url, String param) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read blocks until it gets at least one byte or returns -1 at end of stream, so the
			// test for a count above 0 stops only at the end.
			for (int n; (n = in.read(buffer)) > 0;) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (IOException e) {
			Log.e("Http", url + " : " + e);
			return "";
		}
	}
}
