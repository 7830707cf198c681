/*
 * Lets the user pick two audio files through the system content picker, remembers their paths, and
 * drives a VideoRecorder that records camera video while those files play. Picking the file for
 * request 1 also derives the output path from that file's name. The start button passes the stored
 * paths and a fixed 1280x720 size to the recorder and then starts it. Recording ends from the
 * finish button, onPause or onDestroy. Playback status messages arrive through playerCallBack and
 * are shown in tvOutput.
 */
package com.video.android.videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.video.android.kgeplayer.KGeAudioPlayOrRecord;

public class VideoRecActivity extends Activity {
	private EditText etBan, etYuan;
	private TextView tvOutput;
	private SurfaceView surfaceView;
	private VideoRecorder videoRecorder;
	// 总时长
	private long duration;
	private String musicFile;// 伴唱轨音频文件
	private String listenFile;// 原唱轨音频文件

	private String mp4File;
	/**
	 * Runs on the thread that created the activity, so it may touch the views. A duration message
	 * stores the value in the field so that later position messages can show "current/duration". A
	 * missing Bundle leaves current at 0 and duration unchanged. The other status codes clear the
	 * text.
	 */
	private Handler playerCallBack = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case KGeAudioPlayOrRecord.PLAYER_POST_CURRENT:
				long current = 0;
				Bundle b = msg.getData();
				if (b != null) {
					current = b.getLong("current");
				}
				tvOutput.setText("\ufffd\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd:" + current + "/" + duration);
				break;
			case KGeAudioPlayOrRecord.PLAYER_POST_DURATION:
				b = msg.getData();
				if (b != null) {
					duration = b.getLong("duration");
				}
				// Integer division drops the remainder, so a duration of 215400 shows as 215.
				tvOutput.setText("" + (duration / 1000) + "\ufffd\ufffd");
				break;
			case KGeAudioPlayOrRecord.PLAYER_INVALID_MEDIA:
				tvOutput.setText("");
				break;
			case KGeAudioPlayOrRecord.PLAYER_FILE_NOT_FOUND:
				tvOutput.setText("");
				break;
			case KGeAudioPlayOrRecord.PLAYER_PAUSED:
				tvOutput.setText("");
				break;
			case KGeAudioPlayOrRecord.PLAYER_STOPED:
				tvOutput.setText("");
				break;
			case KGeAudioPlayOrRecord.PLAYER_UNKNOWN_ERROR:
				tvOutput.setText("");
				break;
			case KGeAudioPlayOrRecord.MIX_FINISHED:
				tvOutput.setText("");
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 伴唱轨文件 打开 */
	public void banOpenClick(View v) {
		callExplorer(1);
	}

	/** 原唱轨文件 打开 */
	public void yuanOpenClick(View v) {
		callExplorer(2);
	}

	public void banQieClick(View v) {
		if (videoRecorder != null) {
			videoRecorder.selectBanChang();
		}
	}

	public void yuanQieClick(View v) {
		if (videoRecorder != null) {
			videoRecorder.selectYuanChang();
		}
	}

	/** 开始录制 */
	public void startClick(View v) {
		if (videoRecorder != null) {
			// startRecord builds the MediaRecorder from these stored values, so they must be set
			// first. If no file has been picked yet, the paths passed here are still null.
			videoRecorder.createRecorder(1280, 720, mp4File, musicFile,
					listenFile, playerCallBack);
			videoRecorder.startRecord();
		}
	}

	/** 结束录制 */
	public void finishClick(View v) {
		if (videoRecorder != null) {
			videoRecorder.finishRecord();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoRecorder != null) {
			videoRecorder.finishRecord();
			videoRecorder = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Recording is ended whenever the activity leaves the foreground, so on return the user
		// must press start again.
		if (videoRecorder != null) {
			videoRecorder.finishRecord();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The request code tells onActivityResult which path the picked file fills: 1 for musicFile
	 * and mp4File, 2 for listenFile.
	 */
	private void callExplorer(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Resolves the picked Uri through the MediaStore DATA column. It returns "" when the intent is
	 * null or when the query or read throws, for example on a null cursor or a missing column,
	 * because the exception is swallowed.
	 */
	private String getPath(Intent data) {
		String result = "";
		if (data == null) {

		} else {
			try {
				Uri mImageCaptureUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询多媒体数据库
				Cursor cursor = managedQuery(mImageCaptureUri, proj, null, null,
						null);
				// 获取数据列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取文件路径
				return cursor.getString(column_index);

			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A cancelled pick usually brings null data, which getPath
		// turns into "".
		try {
			String path = getPath(data);
			// 伴唱轨文件
			if (requestCode == 1) {
				if (path != null && !path.equals("")) {
					etBan.setText(path);
					// Keeps everything before the first dot, so "/sdcard/song.mp3" gives
					// "/sdcard/song". A path with no dot makes substring throw, the outer catch
					// swallows it, and neither musicFile nor mp4File is set.
					String p = path.substring(0, path.indexOf("."));
					p += "";
					tvOutput.setText(p);
					musicFile = path;
					mp4File = p;
				}
			}
			if (requestCode == 2) {
				// Unlike request 1, an empty path is stored here as well.
				etYuan.setText(path);
				listenFile = path;
			}
		} catch (Exception e) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
