/*
 * A test screen for karaoke playback and recording. The user picks accompaniment, original vocal
 * and output files through the system content picker, then starts a KGeAudioPlayOrRecord that
 * writes AAC output at the bitrate typed in the form. The player reports position, duration and
 * state through the playerCallBack handler, which updates the status text. Two seek bars set the
 * player's volume from 0 to 1 and the system music stream volume. The player is created on the
 * first start, paused in onPause, and destroyed in stop and onDestroy.
 */
package com.video.android.kgeplayer;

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

import com.renlario.im.R;

public class KGeActivity extends Activity {
	private KGeAudioPlayOrRecord audioPlayAndRecord;
	private String musicFile,listenFile,aacFile;
	private EditText etBan,etYuan,etSave,etKbps,etAV;
	private SeekBar seekMusic,seekSystem;
	private TextView tV;
	AudioManager audioManager;
	/**
	 * The player volume as a fraction from 0 to 1, taken from the 0–100 music seek bar.
	 */
	private float vol=1;
	private int recordVol=0;
	/**
	 * The track length in milliseconds, saved from PLAYER_POST_DURATION and used as the total in
	 * the position text.
	 */
	private long duration=0;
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
        seekMusic.setMax(100);
        // The listener is attached after this call, so the starting value of 90 does not reach
        // vol, which stays 1 until the bar is moved.
        seekMusic.setProgress(90);
        
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekSystem.setMax(maxVolume);
        // The bar spans the stream's volume steps and starts at half, and the stream is set to the
        // same value so the two agree; a maximum of 15 gives 7.
        seekSystem.setProgress(maxVolume/2);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, 0);
        
        seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
        seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
    }
    
    @Override
    protected void onDestroy() {
    	if(audioPlayAndRecord != null)
    		this.audioPlayAndRecord.destroy();
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	
    	if(audioPlayAndRecord != null)
    		this.audioPlayAndRecord.pause();
    	
    	super.onPause();
    }
    
    public void start(View v){
    	// The first press builds the player from the picked files and the bitrate; later presses
    	// resume the existing player.
    	if(audioPlayAndRecord == null){
    		try{
    			// The bitrate is clamped to 96–320 kbps, so 64 becomes 96 and 500 becomes 320. A
    			// non-numeric entry, or a failure while building, is swallowed and leaves the
    			// player null, so the next press tries again.
    			int kbps = Integer.valueOf(etKbps.getText().toString());
    			if(kbps < 96)
    				kbps = 96;
    			if(kbps > 320)
    				kbps = 320;
    			audioPlayAndRecord = new KGeAudioPlayOrRecord(this , musicFile , listenFile , aacFile  , kbps , playerCallBack);
                audioPlayAndRecord.start();
                audioPlayAndRecord.selectBanChang();
    		}catch(Exception e){
    			
    		}
    	}else{
    		audioPlayAndRecord.start();
    	}
    }
    
    public void pause(View v){
    	if(this.audioPlayAndRecord != null)
    		audioPlayAndRecord.pause();
    }
    
    public void stop(View v){
    	if(this.audioPlayAndRecord != null){
    		// Clearing the reference makes the next start build a new player from the current file
    		// fields.
    		audioPlayAndRecord.destroy();
    		audioPlayAndRecord = null;
    	}
    }
    
    public void exit(View v){
    	this.finish();
    }
    
    public void selectYuanChang(View v){
    	if(this.audioPlayAndRecord != null)
    		audioPlayAndRecord.selectYuanChang();
    }
    
    public void selectBanChang(View v){
    	
    	if(this.audioPlayAndRecord != null)
    		audioPlayAndRecord.selectBanChang();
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
     * Opens the picker for any openable content. Request codes are 1 for accompaniment, 2 for
     * original, 3 for the AV field and 4 for the output file, and onActivityResult routes the path
     * by that code.
     */
    private void callExplorer(int requestCode){
    	
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType("*/*");//无类型限制
    	
    	intent.addCategory(Intent.CATEGORY_OPENABLE);
    	startActivityForResult(intent, requestCode);
    }
    
    private Handler playerCallBack = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			Bundle b;
			switch(msg.what){
				// current arrives in milliseconds and is shown in whole seconds against the
				// duration in seconds; 65400 and 180000 show as 65/180.
				case KGeAudioPlayOrRecord.PLAYER_POST_CURRENT:
					b = msg.getData();
					long current = 0;
					if(b != null){
						current = b.getLong("current")/1000;
					}
					tV.setText("\ufffd\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd:" + (current) + "/" + (duration/1000));
					
					break;
				case KGeAudioPlayOrRecord.PLAYER_POST_DURATION:
					b = msg.getData();
					if(b != null){
						duration = b.getLong("duration");
					}
					tV.setText( "" + (duration)/1000 + "\ufffd\ufffd");
					
					break;
				case KGeAudioPlayOrRecord.PLAYER_INVALID_MEDIA:
					tV.setText("");
					break;
				case KGeAudioPlayOrRecord.PLAYER_FILE_NOT_FOUND:
					tV.setText("");
					break;
				case KGeAudioPlayOrRecord.PLAYER_PAUSED:
					tV.setText("");
					break;
				case KGeAudioPlayOrRecord.PLAYER_STOPED:
					tV.setText("");
					break;
				case KGeAudioPlayOrRecord.PLAYER_UNKNOWN_ERROR:
					tV.setText("");
					break;
				case KGeAudioPlayOrRecord.MIX_FINISHED:
					tV.setText("");
					break;
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
    	
    };
    
    /**
     * Resolves the picked content URI to a file path through the media DATA column. A null intent
     * returns "", and any failure in the query or cursor also leaves "" because exceptions are
     * swallowed.
     */
    private String getPath(Intent data){
    	if(data == null)
    		return "";
    	String path = "";
		try{
	    	 Uri uri = data.getData();  
	         String[] proj = {MediaStore.Images.Media.DATA};  
	         Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);  
	         int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	         actualimagecursor.moveToFirst();
	         path = actualimagecursor.getString(actual_image_column_index);
		}catch(Exception e){}
		
		return path;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	try
    	{
	    	String path = getPath(data);
	    	// A cancelled pick gives a null intent, so getPath returns "" and this branch leaves
	    	// the accompaniment and output fields as they were.
	    	if(requestCode == 1 && path != null && !path.equals("")){
		    	etBan.setText(path);
		    	// The take is named after the accompaniment without its extension; a name without one
		    	// gets ".aac", so the take never overwrites the accompaniment.
		    	int dot = path.lastIndexOf(".");
		    	path = dot > path.lastIndexOf("/") ? path.substring(0, dot) + "" : path + ".aac";
		    	etSave.setText(path);
		    	// Both paths are read back from the fields, so the player receives exactly what
		    	// the form shows.
		    	musicFile = etBan.getText().toString();
		    	aacFile = etSave.getText().toString();
	    	}
	    	if(requestCode == 2){
	    		etYuan.setText(path);
	    		listenFile = path;
	    	}
	    	if(requestCode == 3){
	    		if(path != null)
	    		etAV.setText(path);
	    	}
	    	
	    	if(requestCode == 4){
	    		if(path != null){
	    		etSave.setText(path);
	    		aacFile = path;
	    		}
	    	}
    	}catch(Exception e){}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    SeekBar.OnSeekBarChangeListener seekMusicChangel = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// The progress is stored in a float before dividing, so 45 gives 0.45 instead of the
			// integer result 0.
			vol = progress;
			vol = vol / 100;
			
			if(audioPlayAndRecord != null)
				audioPlayAndRecord.setVolume(vol);
			
			
			Log.v("ITAG", "" + vol + "     progress=" + progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    	
    };
    
    SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// The progress is used directly as a stream volume step, with no flags, so the system
			// shows no volume panel.
			if(audioManager != null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    	
    };

}
