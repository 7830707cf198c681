/*
 * Lets the user pick files through the system file chooser, then drives a KGeAudioPlayOrRecord
 * instance with them and adjusts two volumes. Chooser results come back to onActivityResult, keyed
 * by request codes 1 to 4, and are stored in fields that start() passes to the player's
 * constructor. Files must therefore be chosen before the first start. The player is created on the
 * first start, resumed by later starts, and torn down by stop or onDestroy. A Handler receives
 * duration and position messages from the player.
 */
package com.ellevan.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.android.kgeplayer.KGeAudioPlayOrRecord;
import com.renlario.im.R;

public class KGeActivity extends Activity {
	private EditText etBan;
	private EditText etYuan;
	private EditText etSave;
	private EditText etAV;
	private EditText etKbps;
	private TextView tV;
	private String musicFile;
	private String aacFile;
	private String listenFile;
	private SeekBar seekMusic;
	private SeekBar seekSystem;
	private KGeAudioPlayOrRecord audioPlayAndRecord;
	private float vol = 1;//音乐音量 范围是0-1
    private int recordVol = 0;
    private long duration = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kegetest);

		etBan = (EditText)findViewById(R.id.etban);
		etYuan = (EditText)findViewById(R.id.etyuan);
		etSave = (EditText)findViewById(R.id.etoutput);
		etAV = (EditText)findViewById(R.id.etav);
		etKbps = (EditText)findViewById(R.id.etkbps);
		seekMusic = (SeekBar)findViewById(R.id.seekmusic);
		seekSystem = (SeekBar)findViewById(R.id.seekrecord);
		tV = (TextView)findViewById(R.id.tv);

		// The listener is attached only further down, so this initial 90 does not reach vol, which
		// stays 1 until the user moves the bar.
		seekMusic.setMax(100);
		seekMusic.setProgress(90);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The system bar spans the stream's own range, and both the bar and the real stream volume
		// start at half, so they begin in step.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(max);
		seekSystem.setProgress(max/2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max/2, 0);
		
		seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
	}
	
	@Override
	protected void onDestroy() {
		if(null != audioPlayAndRecord)
		{
			audioPlayAndRecord.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if(null != audioPlayAndRecord)
		{
			audioPlayAndRecord.pause();
		}
		super.onPause();
	}

	public void start(View view)
	{
		if(null == audioPlayAndRecord)
		{
			try
			{
				// Text outside 96..320 is clamped, e.g. 64 becomes 96 and 500 becomes 320.
				// Non-numeric text throws, the catch swallows it, no player is created and start
				// does nothing.
				int kbps = Integer.valueOf(etKbps.getText().toString());
				if(kbps < 96)
				{
					kbps = 96;
				}
				if(kbps > 320)
				{
					kbps = 320;
				}
				// The file fields are null here if the user has not chosen them yet.
				audioPlayAndRecord = new KGeAudioPlayOrRecord(KGeActivity.this, musicFile, listenFile, aacFile, kbps,playerCallBack);
				audioPlayAndRecord.start();
				// Only a newly created player gets this call; later starts on the same player keep
				// whatever selection was last made.
				audioPlayAndRecord.selectBanChang();
			}catch (Exception ex) {
                
            }
		}
		else
		{
			// An existing player is simply started again, so kbps and file changes are ignored
			// until stop discards it.
			audioPlayAndRecord.start();
		}
	}
	
	public void pause(View view)
	{
		if (null != audioPlayAndRecord)
		{
			audioPlayAndRecord.pause();
		}
	}
	
	public void stop(View view)
	{
		if (null != audioPlayAndRecord)
		{
			audioPlayAndRecord.destroy();
			// Clearing the reference makes the next start build a fresh player that rereads kbps
			// and the file fields.
			audioPlayAndRecord = null;
		}
	}
	
	public void exit(View view)
	{
		finish();
	}
	
	public void selectYuanChang(View view)
	{
		if (null != audioPlayAndRecord)
		{
			audioPlayAndRecord.selectYuanChang();
		}
	}
	
	public void selectBanChang(View view)
	{
		if (null != audioPlayAndRecord)
		{
			audioPlayAndRecord.selectBanChang();
		}
	}
	
	public void save(View view)
	{
		callExplorer(4);
	}
	
	public void openAV(View view)
	{
		callExplorer(3);
	}
	
	public void openYuanChang(View view)
	{
		callExplorer(2);
	}
	
	public void openBanChang(View view)
	{
		callExplorer(1);
	}
	
	/**
	 * The request code tells onActivityResult which field the chosen path fills: 1, 2, 3 or 4.
	 */
	private void callExplorer(int requestCode)
	{
		Intent chooseBanFile = new Intent(Intent.ACTION_GET_CONTENT);
		chooseBanFile.setType("*/*");
		chooseBanFile.addCategory(Intent.CATEGORY_OPENABLE);
		this.startActivityForResult(chooseBanFile, requestCode);
	}
	
	/**
	 * Resolves the returned content URI to a file path through the MediaStore DATA column. It
	 * returns "" for a null intent or any failure, such as a missing column or an empty cursor.
	 */
	private String getPath(Intent data) {
		String imagePath = "";
		if(data == null)
			return imagePath;
		try {
			Uri mImageCaptureUri = data.getData();
			String[] proj1 = {Media.DATA};
			Cursor actualimagecursor = managedQuery(mImageCaptureUri,proj1,null,null,null);
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(Media.DATA);
			actualimagecursor.moveToFirst();
			imagePath = actualimagecursor.getString(actual_image_column_index);
		} catch (Exception e) {
		}
		return imagePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String path = getPath(data);
			if(requestCode == 1 && (path != null) && !path.equals(""))
			{
				etBan.setText(path);
				// output file: the chosen file with its extension replaced by .aac, or .aac appended
				// when its name has no extension
				int index = path.lastIndexOf(".");
				// For example, /sdcard/a.mp3 gives /sdcard/a.aac. For /sdcard/x.v/song the last
				// dot lies before the last slash, so index becomes the length and the result is
				// /sdcard/x.v/song.aac.
				if (index <= path.lastIndexOf("/")) index = path.length();
				String temp = path.substring(0, index);
				temp = temp + ".aac";
				etSave.setText(temp);
				musicFile = path;
				aacFile = temp;
			}
			// Unlike code 1, an empty path is not rejected here, so cancelling the chooser, which
			// yields "", clears listenFile.
			if(requestCode == 2)
			{
				etYuan.setText(path);
				listenFile = path;
			}
			if(requestCode == 3 && path != null)
			{
				etAV.setText(path);
			}
			if(requestCode == 4 && path != null)
			{
				// This overrides the path derived under code 1. A cancelled chooser sets it to "".
				etSave.setText(path);
				aacFile = path;
			}
		} catch (Exception e) {
		}
		// resultCode is never checked; a cancelled chooser gives a null intent and therefore an
		// empty path.
		super.onActivityResult(requestCode, resultCode, data);
	}
	AudioManager audioManager;
    /**
     * Receives the player's messages on the thread that constructed the activity.
     */
    private Handler playerCallBack = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			
			Bundle b = null;
			switch(msg.what)
			{
				case KGeAudioPlayOrRecord.PLAYER_POST_CURRENT:
					b = msg.getData();

					if(null != b)
					{
						// The reported value is divided by 1000, e.g. 5000 becomes 5.
						long currentTime = b.getLong("current")/1000;
					}

					break;
				case KGeAudioPlayOrRecord.PLAYER_POST_DURATION:
					b = msg.getData();
					if(null != b)
					{
						// Unlike current, duration is stored exactly as received.
						duration = b.getLong("duration");
					}

					break;
			}
			super.handleMessage(msg);
		}
	};
    
    SeekBar.OnSeekBarChangeListener seekMusicChangel = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// The value is assigned first and divided afterwards as a float, avoiding integer
			// division: 90 becomes 0.9.
			vol = progress;
			vol /= 100;
			if(null != audioPlayAndRecord)
			{
				audioPlayAndRecord.setVolume(vol);
			}
			Log.v("ITAG", "vol="+ vol+"     progress=" + progress);
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			if(audioManager != null)
			{
				// progress already lies in 0 to the stream maximum because of setMax in onCreate.
				// Flag 0 shows no system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};
}
