/*
 * Lets the user name a finished audio recording, stores it in the local database and uploads it.
 * saveDialog sets isSave, shows the wait dialog and writes a UserRecord through DBManager before
 * any network work. It then calls post when the file at recordFilePath exists. post sends a
 * multipart POST on a background thread and starts SystemDataService with request 14 for each line
 * of the response. setReceiverData cancels the wait dialog and finishes only on state "1". The
 * reset button stops playback, deletes the recording and opens a recording screen chosen by
 * platform. Back press asks for confirmation while nothing has been saved.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ellevan.android.activity.KG_MusicAudioActivity;
import com.ellevan.android.activity.MR_AudioSaveActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.FileInfo;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存或重唱
 * 
 * 文件上传完成以后,调用service
 */

public class Comtetition_SaveActivity extends MR_AudioSaveActivity {
	private static final String CHARSET = "utf-8"; // 设置编码 
	private static final int UPLOAD = 1;
	private static final String MUTIPART_FORMDATA = "multipart/form-data";
	private static final String CONTENTTYPE = "application/octet-stream";
	/**
	 * The header, each part and the closing line all use this one delimiter.
	 */
	private static final String BOUNDARY = "****************fD4fH3gL0hK7aI6"; // 分隔符
	private static final String PREFIX = "--";
	private static final String LINEND = "\r\n";
	/**
	 * Read from the "resId" extra; sent as singId and passed on to RePlayActivity on reset.
	 */
	private String resId;

	@Override
	protected void saveDialog() {
		resId = (String) getIntent().getSerializableExtra("resId");
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.setname_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		// 为对话框设置内容显示
		if (platform == 3) {
			EditText text = (EditText) layout.findViewById(R.id.dialog_name);
			text.setText(singname);
		}

		new AlertDialog.Builder(this)
				.setView(layout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressLint("ShowToast")
							public void onClick(DialogInterface dialog,
									int which) {
								name = ((EditText) layout
										.findViewById(R.id.dialog_name))
										.getText().toString();
								// Only an exactly empty name is refused; whitespace passes.
								if ("".equals(name)) {
									dialog.dismiss();

									Toast.makeText(Comtetition_SaveActivity.this,
											"保存失败,名称不能为空", 5000).show();
								} else {
									// Set before the upload starts, so onBackPressed stops asking
									// for confirmation even if the upload later fails.
									isSave = true;
									// The wait dialog is cancelled in post on a failure, or in
									// setReceiverData when an answer arrives.
									getWaitDialog().setMessage("上传中。。。");
									getWaitDialog().show();
									// The local record is written before the upload and whatever
									// its outcome. Platform 3 gives type 2 and add(ur, 1);
									// platform 1 gives type 1 and add(ur, 1); any other platform
									// gives type 1 and add(ur, 2).
									DBManager db = new DBManager(context);

									UserRecord ur = new UserRecord();
									ur.setIsLoad(1);
									ur.setIsShare(1);
									ur.setName(name);
									if (platform == 3) {
										ur.setType(2);
									} else {
										ur.setType(1);
									}
									ur.setPoint(point + "");
									ur.setSong_path(recordFilePath);
									ur.setUser("");
									ur.setWord_path("");
									if (platform == 1 || platform == 3) {
										db.add(ur, 1);
									} else {
										db.add(ur, 2);

									}
									// The database is closed right after the single add.
									db.closeDB();

									// 获取用户id
									String userId = getSharedPreferences(
											"userInfo", 0).getString("userId",
											"");

									// 检查sdk卡保存唱歌录制的文件
									File f = new File(recordFilePath);
									// A missing file means nothing is uploaded. The local record
									// stays written, and nothing on this path cancels the wait
									// dialog.
									if (f.exists()) {
										FileInfo fileInfo1 = new FileInfo(f,
												name, (int) f.length());

										// 保存文件到服务器
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("userId", userId);
										map.put("name", name);
										map.put("point", point + "");

										map.put("wordPath", "");
										// Platform 1 sends type "0"; all others send "1".
										if (platform == 1) {
											map.put("type", "0");
										} else {

											map.put("type", "1");
										}

										post(getString(R.string.upload_ip), map,
												fileInfo1, platform, userId,
												resId, name, point + "");
									}
								}
							}
						}).setNegativeButton("取消", null).show();

	}

	@Override
	protected void resetButtonLisener() {
		// 重唱按钮
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The resId is read again at click time, so the current intent's extra is
				// forwarded.
				resId = (String) getIntent().getSerializableExtra("resId");
				// Playback is released before the file is deleted, but only when isplay is set and
				// the player is really playing.
				if(isplay){
					if(mMediaPlayer.isPlaying()){
						releaseMedia();
					}
				}
				// 重置删除在sdk上保存的文件
				if (checkSDcard()) {
					File file = new File(recordFilePath);
					if (file.exists()) {
						file.delete();
					}
				}
				// Platform 3 goes to KG_MusicAudioActivity with the three file paths. Others go to
				// RePlayActivity with platform and resId. finish closes this screen in both cases.
				if(platform == 3){
					Intent intent = new Intent(Comtetition_SaveActivity.this,
							KG_MusicAudioActivity.class);
						Bundle bundle = new Bundle();
	    			bundle.putString("musicFile", musicFile);
	    			bundle.putString("listenFile", listenFile);
	    			bundle.putString("wordFile", wordFile);
	    			intent.putExtras(bundle);
	    			startActivity(intent);
	    			finish();
				}else {
					// 跳转到对应的平台
					Intent intent = new Intent(Comtetition_SaveActivity.this,
							RePlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("platform", platform);
					bundle.putString("resId", resId);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}

			}
		});
	}

	/**
	 * 向服务器发送录制的文件
	 */
	public void post(final String actionUrl, Map<String, String> params,
			final FileInfo fileInfo, int type, final String userId,
			final String singId, final String name, final String pointValue) {
		// The upload runs on its own thread so network and file I/O stay off the main thread. A
		// failed upload closes the wait dialog there; the entry's result comes back through
		// setReceiverData.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					URL uri = new URL(actionUrl);
					HttpURLConnection conn = (HttpURLConnection) uri
							.openConnection();
					conn.setDoOutput(true);// 允许输出
					conn.setDoInput(true);
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST");
					conn.setChunkedStreamingMode(0); // sent as it is read, not held in memory whole
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "utf-8");
					// This boundary must equal the one written between parts.
					conn.setRequestProperty("Content-Type", MUTIPART_FORMDATA
							+ ";boundary=" + BOUNDARY);
					// 获得HTTP输出流
					DataOutputStream dos = new DataOutputStream(
							conn.getOutputStream());

					// 发送请求参数
					String params_s = bulidFormText(params);
					// Form fields are written before the file part, encoded with the platform's
					// default charset.
					dos.write(params_s.getBytes());

					// 发送文件头
					StringBuffer sb = new StringBuffer();
					// The file part is named "androidUpload", with the absolute path as its
					// filename.
					sb.append(PREFIX).append(BOUNDARY).append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ "androidUpload" + "\"; " + "filename=\""
							+ fileInfo.getFile().getAbsolutePath() + "\""
							+ LINEND);
					sb.append("Content-Type: " + CONTENTTYPE + ";" + LINEND);
					sb.append(LINEND);
					dos.write(sb.toString().getBytes());

					// 读取文件内容并写给服务器
					InputStream is = new FileInputStream(fileInfo.getFile());
					fileInfo.getLength();
					int len = 0;
					int count = 0;
					// 设置每次发送的数据包的大小为512字节
					byte[] newbuffer = new byte[512];
					// Streams the file in 512-byte reads; a 1300-byte file takes writes of 512,
					// 512 and 276.
					while ((len = is.read(newbuffer)) != -1) {
						count += len;
						dos.write(newbuffer, 0, len);

					}
					is.close();
					// A CRLF ends the file data before the "--" + BOUNDARY + "--" terminator.
					dos.write(LINEND.getBytes());

					// 结束请求
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
							.getBytes(); // 添加结束符
					dos.write(end_data);
					dos.flush();

					// 根据返回码结果响应,200表示正常
					int res = conn.getResponseCode();
					// On any status other than 200 no request reaches the service; the wait dialog
					// closes and the failure is shown.
					if (res != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						Logger.v("xdyLog.KG", "code != 200");
						getWaitDialog().cancel();
						showToast("上传失败");
						return; // 上传失败
					}
					BufferedReader input = null;
					input = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));

					String oneLine = null;
					// Every response line is taken as the stored file's URL and starts its own
					// service request. An empty body starts none, so the wait dialog stays up
					// until another answer arrives.
					while ((oneLine = input.readLine()) != null) {
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("uid", userId);
						map.put("singId", singId);
						map.put("wkUrl", oneLine);
						map.put("wkName", name);
						map.put("wkContent", pointValue);

						ActivityContext request = new ActivityContext();
						request.setMap(map);
						Bundle data = null;
						Intent intent = null;
						data = new Bundle();
						intent = new Intent(Comtetition_SaveActivity.this,
								SystemDataService.class);
						// This 14 is the id setReceiverData switches on.
						data.putInt("requestID", 14);
						data.putString("action", getIntentAction());
						data.putParcelable("request", request);
						intent.putExtras(data);
						startService(intent);

					}
					Logger.v("xdyLog.KG", "上传完成");

				} catch (Exception e) {
					e.printStackTrace();
					getWaitDialog().cancel();
					showToast("上传失败");
				}

			}
		}).start();

	}

	/**
	 * Builds one part per entry: delimiter line, Content-Disposition with the key, blank line,
	 * value, CRLF. Entries follow HashMap iteration order. A null or empty map yields "".
	 */
	private String bulidFormText(Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> text : params.entrySet()) {
			sb.append(PREFIX).append(BOUNDARY).append(LINEND);
			sb.append("Content-Disposition: form-data; name=\""
					+ text.getKey() + "\"" + LINEND);
			sb.append(LINEND);
			sb.append(text.getValue());
			sb.append(LINEND);
		}
		return sb.toString();
	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void setReceiverData(int requestID,
			ArrayList<ActivityContext> dataList) {
		// Any other request id is ignored and leaves the wait dialog showing.
		switch (requestID) {
		case 0: // the service's failure broadcast: the entry got no answer
		case 14:
			// Every answer, success or failure, ends the upload's wait.
			getWaitDialog().cancel();
			if (dataList != null) {
				// Only the first element is read, so a non-null list is expected to be non-empty.
				HashMap<String, Object> map = dataList.get(0).getMap();
				String state = "";

				if (map.get("state") == null) {
					state = "";
				} else {
					state = map.get("state").toString();
				}
				// Only a state whose string form is "1" counts as success and closes the screen.
				// Anything else, or a missing state, shows failure and leaves the screen open.
				if (!TextUtils.isEmpty(state) && "1".equals(state)) {
					showToast("上传成功");
					finish();
				} else {
					showToast("上传失败");
				}

			} else {
				// A null list means no data came back; the screen stays open so the user can
				// retry.
				Toast.makeText(Comtetition_SaveActivity.this, "网络连接异常,请您稍后再尝试",
						5000).show();
			}
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Confirmation is asked only when playtype is 0 and no save has been started. Once
		// saveDialog has set isSave, back simply finishes.
		if (playtype == 0 && !isSave) {
			close_Dialog("您还未保存,确认要关闭吗？");
		} else {
			finish();

		}
	}
}
