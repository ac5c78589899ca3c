package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Java side of the BI log upload: sends the slots kept in MsgOperation to the BI server on a
 * background thread, falling back to the fixed IP address when the server address fails.
 */
public class UploadLog {
	private final static String TAG = UploadLog.class.getSimpleName();
	private static final String BI_VERSION = "1.0.0";
	static final String PREFERENCES_NAME = "bilog_upload";
	private static final int TIMEOUT_MS = 10000;

	private static final UploadLog instance = new UploadLog();

	private Context context = null;
	Thread sender = null;

	public static UploadLog getInstance() {
		return instance;
	}

	public static String getBiVersion() {
		return BI_VERSION;
	}

	public synchronized void init(Context ctx, final String gameId, final String urlAddress,
			final String fixedIpAddress) {
		// Only the application context is kept, so neither the thread nor getMacAddress holds an
		// activity.
		context = ctx.getApplicationContext();
		final MsgOperation operation = new MsgOperation(
				context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
		// Stored slots are loaded before the thread starts, so slots left by earlier runs are sent
		// too.
		operation.loadData();

		// Each init starts a new thread with its own MsgOperation; the field keeps only the latest
		// one, which the tests join.
		sender = new Thread(new Runnable() {
			@Override
			public void run() {
				sendAll(operation, gameId, urlAddress, fixedIpAddress);
			}
		}, "UploadLog");
		sender.start();
	}

	/**
	 * Sends the oldest slot until none is left, and stops at the first slot that neither address
	 * takes, so that it stays stored for a later start.
	 */
	private static void sendAll(MsgOperation operation, String gameId, String urlAddress, String fixedIpAddress) {
		MsgInfo info;
		while ((info = operation.getMsgInfo()) != null) {
			// Short-circuit: the fixed address is tried only after the server address fails, so a
			// slot reaches at most one server.
			if (!post(urlAddress, gameId, info.getMsgVal()) && !post(fixedIpAddress, gameId, info.getMsgVal())) {
				return;
			}
			// A slot is deleted only after a 2xx answer, so a crash between post and delete sends
			// it again on the next start.
			operation.deleteSendedMsg(info);
		}
	}

	/**
	 * POSTs the game ID and the slot's text form-encoded; true when the server answers 2xx.
	 */
	private static boolean post(String address, String gameId, String text) {
		if (address == null || address.isEmpty()) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			// Both values are URL-encoded, so the CR LF separators and any '&' in the text survive
			// the form body.
			byte[] body = ("gameId=" + URLEncoder.encode(gameId, "UTF-8")
					+ "&log=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length is body.length in bytes, not characters, and the body streams without
			// buffering.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Only 200-299 count; a 503 leaves the slot stored.
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			Log.w(TAG, "upload to " + address + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, so the connection is always released.
				conn.disconnect();
			}
		}
	}

	/**
	 * The Wi-Fi MAC address as the system reports it, from the context given to init.
	 */
	public String getMacAddress() {
		// init must have run first: context is null until then.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
