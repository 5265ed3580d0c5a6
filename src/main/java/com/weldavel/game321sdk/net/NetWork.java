/*
 * Posts one form-encoded command to the game server on a new background thread and hands the
 * reply's code, msg and raw body to a callback on the main thread. The server base URL comes from
 * the manifest meta-data key game321_server, and the command name is appended to it. Any failure
 * becomes code 11111 with the exception message: no meta-data, a connection or HTTP error status,
 * or a body that is not JSON with an integer code.
 */
package com.weldavel.game321sdk.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetWork {

	/**
	 * Read only when the result is delivered on the main looper, so a main-thread caller can still
	 * set it right after asyncHttp.
	 */
	private NetCallBack mCallBack;

	public void setNetCallBack(NetCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Each call starts its own thread, but the instance holds a single callback, so two calls on
	 * one instance report to the same callback.
	 */
	public void asyncHttp(final Context context, final String cmd, final HashMap<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg, result;
				try {
					result = post(context, cmd, params);
					JSONObject json = new JSONObject(result);
					code = json.getInt("code");
					msg = json.optString("msg");
				} catch (Exception e) {
					// Failure code that callers check for to show a generic network message.
					code = 11111;
					msg = e.getMessage();
					result = null;
				}
				final int c = code;
				final String m = msg, r = result;
				// Delivered on the main looper, so callbacks may touch views and activities.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mCallBack != null) {
							mCallBack.onResult(c, m, r);
						}
					}
				});
			}
		}).start();
	}

	private static String post(Context context, String cmd, HashMap<String, String> params) throws Exception {
		// A missing meta-data bundle or key throws here and is reported as 11111. The server value
		// must end with its path separator, because cmd is appended directly.
		String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("game321_server");
		StringBuilder body = new StringBuilder();
		// Example: {"guestId": "a b"} becomes "guestId=a+b"; pairs follow HashMap order and are
		// joined by "&", and a null value is sent as an empty string.
		for (Map.Entry<String, String> e : params.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(server + cmd).openConnection();
		try {
			// Fifteen seconds each for connecting and for reading, so a stalled server ends as an
			// exception and 11111.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
			}
			return new String(reply.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Disconnects even when writing or reading throws.
			conn.disconnect();
		}
	}
}
