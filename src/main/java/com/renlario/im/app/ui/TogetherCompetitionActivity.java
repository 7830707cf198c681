/*
 * Screen with two text buttons that carry the resId extra onward: one opens RePlayActivity to
 * record again, the other opens RecordedSongActivity to play back the recording.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class TogetherCompetitionActivity extends BaseActivity {
	
	@ViewInject(id = R.id.re_recording)
	private TextView Rerecording;//继续录制
	
	@ViewInject(id = R.id.song_recorded)
	private TextView SongRecorded;//作品试听
	
	private Intent intent;
	
	private String resId;
	
	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(
				R.string.together_competition));
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_competition);
		// resId is read with getSerializableExtra and cast to String, so the caller must put a
		// String under "resId".
		resId=(String)getIntent().getSerializableExtra("resId");
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// One listener instance serves both views and branches on the view id.
		MroeOnclickListener listener=new MroeOnclickListener();
		Rerecording.setOnClickListener(listener);
		SongRecorded.setOnClickListener(listener);
	}
	
	class MroeOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_recording:
				reRecording();
				break;

			case R.id.song_recorded:
				songRecorded();
				break;
			default:
				break;
			}
		}
	}
	
	void reRecording(){
		intent = new Intent(TogetherCompetitionActivity.this,RePlayActivity.class);
		Bundle bundle=new Bundle();
		// Sends platform 1 and from 1 together with resId. songRecorded sends platform and resId
		// but no "from" key.
		bundle.putInt("platform",1);
		bundle.putInt("from",1);
		bundle.putString("resId",resId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	void songRecorded(){
		intent = new Intent(TogetherCompetitionActivity.this,RecordedSongActivity.class);
		Bundle bundle2=new Bundle();
		bundle2.putInt("platform",1);
		bundle2.putString("resId",resId);
		intent.putExtras(bundle2);
		startActivity(intent);
	}
}
