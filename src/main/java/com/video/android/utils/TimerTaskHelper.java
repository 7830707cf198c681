/*
 * Sends a JSON request to a server address built from a string resource and a request name, either
 * once right away or on a timer. The timer path retries with growing delays until the
 * HandleResponse callback accepts the result. processPackage does the POST, reads the reply and
 * cleans it into a map, returning null on any failure. The connection, its streams and the
 * connected flag live in fields shared by every call on the instance. startTask counts attempts in
 * waiting, which waiting() turns into the next delay.
 */
package com.video.android.utils;

import com.renlario.im.R;
import com.renlario.im.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskHelper {
	public interface HandleResponse {
		/**
		 * 处理服务器响应。返回 true 表示该请求已完成；返回 false 表示该请求还未完成，
		 * 等待一段时间后会重新发送请求。
		 * 
		 * @param response
		 *            服务器端返回的数据，请求失败时为 null
		 */
		public boolean HandleResult(HashMap<String, Object> response);
	}

	/**
	 * Attempt counter: it starts at 1 and goes up after each rejected result; waiting() maps it to
	 * a delay in seconds.
	 */
	private int waiting;
	/**
	 * Daemon timer, so a pending retry does not keep the process alive; it is replaced after each
	 * cancel because a cancelled Timer cannot schedule again.
	 */
	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask;
	private HttpURLConnection hc;
	private boolean connected = false;
	private InputStream is;
	private OutputStream os;
	private int code;
	private HandleResponse handleResponse;

	public TimerTaskHelper(HandleResponse handleResponse) {
		waiting = 1;
		this.handleResponse = handleResponse;
	}
	boolean connectError=false;
	/**
	 * 方法名：startTask 功能：延时发送请求并处理响应，请求未完成时按 waiting() 给出的等待时间
	 * （10s、60s、300s、600s）重新发送。
	 */
	public void startTask(final String reqName, final HashMap<String, Object> map) {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				HashMap<String, Object> ret = processPackage(reqName, map);
				stopTask();
				if (!handleResponse.HandleResult(ret)) {
					waiting++;
					// 已取消的 Timer 不能再调度，需重新创建
					mTimer = new Timer(true);
					startTask(reqName, map);
				}
			}
		};
		// The 100 ms period never repeats, because run cancels this timer right after its first
		// request; each retry schedules a fresh single run with the next delay.
		mTimer.schedule(mTimerTask, waiting() * 1000, 100);
	}
	/**
	 * Runs one request on a new thread with no delay and no retry, whatever HandleResult returns;
	 * waiting is left unchanged.
	 */
	public void startTaskImmediatly(final String reqName, final HashMap<String, Object> map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object>response= null;
				response = processPackage(reqName, map);
				if (handleResponse.HandleResult(response)) {
					
				} else {
					
				}
			}
		}).start();
	}

	public void stopTask() {
		mTimer.cancel();
	}
	
	private HashMap<String, Object> processPackage( String reqName, HashMap<String, Object> map) {
		try {
			// connected is false again after every completed call, so each call opens a new
			// connection; disconnect first clears any streams left by a failed call.
			if (!connected) {
				disconnect();
				StringBuffer url = new StringBuffer();
				url.append(MyApplication.getContext().getString(R.string.internet_ip));
				url.append(reqName);
				try {
					URL urlpath = new URL(url.toString());
					hc = (HttpURLConnection) urlpath.openConnection();
					hc.setConnectTimeout(3000);
					if (hc == null) {
						connectError = true;
						throw new IOException();
					}
					hc.setDoOutput(true);
					hc.setDoInput(true);
					hc.setUseCaches(false);
					hc.setRequestMethod("POST");
					hc.setInstanceFollowRedirects(true);
					hc.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					hc.setRequestProperty("Connection", "Keep-Alive");
					hc.connect();
					String json = JsonUtils.mapTojson(map);
					byte[] requestData = json.getBytes();
					os = hc.getOutputStream();
					os.write(requestData);
					os.flush();
					os.close();
					code = hc.getResponseCode();
					// A non-200 code throws into the silent catch below, which leaves connected
					// false, so the call sleeps 200 ms and returns null.
					if (HttpURLConnection.HTTP_OK != code) {
						connectError = true;
						throw new IOException();
					}
					String contentType = hc.getHeaderField("Content-Type");
					if (contentType == null) {
					} else {
						// A content type containing wml, in any case, sends the whole request
						// again through a recursive call that opens a new connection.
						if (contentType.toLowerCase().indexOf("wml") != -1) {
							return processPackage(reqName, map);
						}
					}
					is = hc.getInputStream();
					if (is == null) {
						connectError = true;
					}
					hc.setReadTimeout(3000);
					connected = true;
				} catch (Exception e) {
				}
				if (connected) {
					try {
						// the buffer used for reading
						StringBuffer sb = new StringBuffer();
						byte[] b = new byte[1024];
						while(true){
							// Reads at most 200 bytes per call into the 1024-byte buffer until end
							// of stream.
							int len = is.read(b, 0, 200);
							if (-1 == len){
								break;
							}
							String tmp = new String(b, 0, len, "UTF-8");
							sb.append(tmp);						
						}						
						// The reply is URL-decoded, then \" becomes " and every double quote is
						// removed, so a body {\"a\":\"1\"} reaches JsonUtils.mapToMap as {a:1}.
						String responseData = URLDecoder.decode(sb.toString(), "utf-8")
								.replace("\\\"", "\"").replace("\"", "");
						// Reset so the next call reconnects.
						connected = false;
						return JsonUtils.mapToMap(responseData);
					} catch (Exception e) {
						disconnect();
					}
				}
			}
		} catch (Exception e) {
			disconnect();
		}
		// Every failed path ends here with a 200 ms pause and then null, which HandleResult
		// receives as a failed request.
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Closes whatever is open and nulls all three fields, even if a close throws.
	 */
	private void disconnect() {
		try {
			if (os != null)
				os.close();
			if (is != null)
				is.close();
			if (hc != null)
				hc.disconnect();
		} catch (Exception e) {

		} finally {
			os = null;
			is = null;
			hc = null;
		}
		connected = false;
	}

	/**
	 * Maps the attempt count to seconds: 1 to 7 give 10, 8 to 13 give 60, 14 to 20 give 300, and
	 * 21 or more give 600.
	 */
	private int waiting() {
		if (waiting > 20) {
			return 600;
		} else
			if (waiting > 13) {
			return 300;
		} else if (waiting > 7) {
			return 60;
		} else {
			return 10;
		}
	}
}
