/*
 * Karaoke test screen that plays an accompaniment or original vocal track and records to an AAC
 * file through KGeAudioPlayOrRecord. The user picks files with the system content picker, and
 * request codes 1 to 4 route each result to the accompaniment, original, video or output field.
 * Start builds the player from the chosen paths, a bitrate clamped to 96–320 kbps and a Handler
 * that receives position and duration messages. One seek bar sets the player volume from 0.0 to
 * 1.0, and the other sets the system music stream volume. Pausing or destroying the activity
 * pauses or destroys the player.
 */
package com.video.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.android.kgeplayer.KGeAudioPlayOrRecord;
import com.renlario.im.R;

public class KGeActivity extends Activity {
	/**
	 * Null until the first start and again after stop, so the next start builds a new player from
	 * the current paths.
	 */
	private KGeAudioPlayOrRecord audioPlayAndRecord;
	private String listenFile;
	private String musicFile;
	private String aacFile;
	private EditText etAV,etBan,etYuan,etSave,etKbps;
	private SeekBar seekMusic,seekSystem;
	/**
	 * Player volume from 0.0 to 1.0, derived from seekMusic's 0–100 range.
	 */
	private float vol=1.0f;
	private int recordVol=0;
	/**
	 * Track length as last reported by the player through PLAYER_POST_DURATION.
	 */
	private long duration=0;
	private TextView tV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kegetest);
		etBan=(EditText)findViewById(R.id.etban);
		etYuan=(EditText)findViewById(R.id.etyuan);
		etSave=(EditText)findViewById(R.id.etoutput);
		etAV=(EditText)findViewById(R.id.etav);
		etKbps=(EditText)findViewById(R.id.etkbps);
                       
		seekMusic=(SeekBar)findViewById(R.id.seekmusic);	
		seekSystem=(SeekBar)findViewById(R.id.seekrecord);	
		
		tV=(TextView)findViewById(R.id.tv);
		
 
		seekMusic.setMax(100);
		// The listener is attached after this call, so the initial 90 does not reach the player,
		// and vol stays 1.0 until the user moves the bar.
		seekMusic.setProgress(90);
		
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
		
		seekSystem.setMax(maxVolume-0);
		seekSystem.setProgress(maxVolume/2);
		// Starts the music stream at half its maximum by integer division, matching the bar's
		// initial position.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, 0);

		seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		
		
	}

	@Override
	protected void onDestroy() {
		// The player is freed before the superclass teardown.
		if(audioPlayAndRecord != null) audioPlayAndRecord.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(audioPlayAndRecord != null) audioPlayAndRecord.pause();
		super.onPause();
	}

	/**
	 * The first press creates, starts and switches to the accompaniment; later presses only
	 * resume. For example, 64 kbps becomes 96 and 400 becomes 320, while non-numeric text throws,
	 * is swallowed, and leaves the player null.
	 */
	public void start(View v){
		if(audioPlayAndRecord == null){
			try {
				int kbps=Integer.valueOf(etKbps.getText().toString());
				if (kbps<96) kbps=96;
				if(kbps>320) kbps=320;
				audioPlayAndRecord = new KGeAudioPlayOrRecord(this,musicFile,listenFile,aacFile,kbps,playerCallBack);
				audioPlayAndRecord.start();
				audioPlayAndRecord.selectBanChang();
			} catch(Exception e) { 
			}
		}else{
			audioPlayAndRecord.start();
		}
	}

	public void pause(View v){	
		if(audioPlayAndRecord != null) audioPlayAndRecord.pause();
	}

	/**
	 * After destroy the reference is cleared, so start builds a new player instead of resuming a
	 * destroyed one.
	 */
	public void stop(View v){
		if(audioPlayAndRecord != null) audioPlayAndRecord.destroy();
		audioPlayAndRecord = null;
	}

	public void exit(View v) { 
		finish();
	}
	
	public void selectYuanChang(View v){
		if(audioPlayAndRecord != null)  audioPlayAndRecord.selectYuanChang();
	}
	
	public void selectBanChang(View v){
		if(audioPlayAndRecord != null)  audioPlayAndRecord.selectBanChang();
	}
	
	public void save(View v){
		callExplorer(4);
	}

	public void openAV(View v){
		callExplorer(3);
	}

	
	public void openYuanChang(View v){
		callExplorer(2);
	}
	
	public void openBanChang(View v){
		callExplorer(1);
	}
	
	
	/**
	 * Opens the system picker for any openable file type, and the request code identifies which
	 * field gets the result.
	 */
	private void callExplorer(int id){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent,id);
	}
	
	private Handler playerCallBack = new Handler(){
				
		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			// PLAYER_POST_CURRENT carries the "current" position and PLAYER_POST_DURATION the
			// "duration", both read from the data bundle.
			switch(msg.what){
			case KGeAudioPlayOrRecord.PLAYER_POST_CURRENT :
				b=msg.getData();
				if(b!=null){
					long l=b.getLong("current")/1000;
				}
				break;
				
			case KGeAudioPlayOrRecord.PLAYER_POST_DURATION :
				b=msg.getData();
				if(b!=null){
					// Stores the reported length in duration.
					duration=b.getLong("duration");
				}
				break;
			}
			super.handleMessage(msg);
		}				
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	try {
		// getPath returns an empty string when there is no data or the lookup fails.
		String path=getPath(data);

		
		// The accompaniment is accepted only with a non-empty path, and it also suggests an output
		// file name.
		if(requestCode == 1 && path != null && !path.equals("")){
			etBan.setText(path);
			// The output name replaces the file's extension, or appends one when there is none:
			// "/sdcard/song.mp3" gives "/sdcard/song.aac" and "/sdcard/a.b/song" gives
			// "/sdcard/a.b/song.aac".
			int dot = path.lastIndexOf(".");
			if (dot <= path.lastIndexOf("/")) dot = path.length();
			String p = path.substring(0,dot) + ".aac";
			etSave.setText(p);
			musicFile=path;
			aacFile=p;
		}
			// The original-vocal path is taken as returned, even when it is empty.
			if(requestCode == 2){ 
				etYuan.setText(path);
				listenFile=path;
			}	
		
		if(requestCode == 3 && path != null){
			etAV.setText(path);
		} 
		
		if(requestCode == 4 && path != null){
			etSave.setText(path);
			aacFile=path;
		} 
		
		
		
	}
	catch(Exception e) { 
	}	
	
	super.onActivityResult(requestCode, resultCode, data);	
	}
	
	
	/**
	 * Resolves the picked Uri to a file path by querying its DATA column and reading the first
	 * row; any exception is swallowed and the result stays empty.
	 */
	private String getPath(Intent data){
	String path = ""; 
	if(data==null){
		return path;
	}	
	try{	
	Uri uri = data.getData();
	String[] proj = { MediaStore.Images.Media.DATA };
	Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
	int actual_image_column_index = actualimagecursor
	.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	actualimagecursor.moveToFirst();
	path = actualimagecursor.getString(actual_image_column_index);
	}

	catch(Exception e) 
	{}
	return path;
	}
	
	/**
	 * Set in onCreate; the system-volume listener checks it for null before use.
	 */
	AudioManager audioManager;
	
	
	/** 音乐播放控制 */
	SeekBar.OnSeekBarChangeListener seekMusicChangel=new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// vol is a float, so the division keeps fractions; for example, progress 45 gives
			// 0.45.
			vol=progress;
			vol=vol/100;
			if(audioPlayAndRecord != null){
				audioPlayAndRecord.setVolume(vol);
			}
			Log.v("ITAG", "vol=" + vol + "     progress=" + progress);
		}
	};
	
	
	SeekBar.OnSeekBarChangeListener seekSystemChangel=new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(audioManager != null){ 
				// Sets the music stream volume index directly to the bar position, with no flags.
				audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0 );
			}
		}
	};
	
}
