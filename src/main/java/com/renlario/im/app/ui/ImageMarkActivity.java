/*
 * Lets the user place text marks on an image and returns the resulting mark list to the caller.
 * The image path and the existing marks arrive as intent extras and are loaded into a
 * `MarkViewGroup`. Picking a mark type through `onItemClick` opens an input panel, and the confirm
 * button adds a mark of that type. The `type` field is shared state: it is set by the pick and
 * reset by `clearNotice`. The right title button starts `BuildAsyn`, which collects the marks,
 * sets `ImageEditAction.MARK_RESULT` with them as the result, and finishes the activity.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.widget.MarkViewGroup;
import com.renlario.im.R;
import com.renlario.im.app.action.ImageEditAction;
import com.renlario.im.command.BitmapUtil;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;

public class ImageMarkActivity extends BaseActivity  implements MarkSearchDialog.OnItemClick  {
	private MarkViewGroup mark_group;
    private TextView txtvw_notice_msg;
	private RelativeLayout rltvlyt_input;
	private EditText edtxt_content;
	private Button btn_edit_sure;
	
	/**
	 * -1 means no mark type is chosen; the confirm button ignores taps while `type` holds this
	 * value.
	 */
	private int type = -1;
	/**
	 * Stays non-null once a build has started, so later presses of the right title button never
	 * start a second task.
	 */
	private BuildAsyn buildAsyn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_mark);
		baseInit();
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleContent("文本");
		setTitleLeft("取消");
		setTitleRight("应用");

		String path = this.getIntent().getStringExtra("image_data");
		ArrayList<SignResultVo> signResultVos = (ArrayList<SignResultVo>)this.getIntent().getSerializableExtra("MARK_LIST_DATA");
		
		mark_group = (MarkViewGroup)findViewById(R.id.mark_group);
		// Index 0 matches the index later passed to `getSignResultVos` when building the result.
		mark_group.addSignResultVo(signResultVos, 0);
		mark_group.setItemClick(this);
		// square view as wide as the screen
		ViewGroup.LayoutParams  paramsForm = mark_group.getLayoutParams();
		paramsForm.width = getResources().getDisplayMetrics().widthPixels;
		paramsForm.height = paramsForm.width;
		mark_group.setImageUri(path);
		

		txtvw_notice_msg = (TextView)findViewById(R.id.txtvw_notice_msg);
		rltvlyt_input = (RelativeLayout)findViewById(R.id.rltvlyt_input);
		edtxt_content = (EditText)rltvlyt_input.findViewById(R.id.edtxt_content);
		btn_edit_sure = (Button)rltvlyt_input.findViewById(R.id.btn_edit_sure);
		btn_edit_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(type != -1){
					// With empty input, the hint is shown as the toast, so the hint set in
					// `onItemClick` doubles as the prompt.
					if(TextUtils.isEmpty(edtxt_content.getText().toString())){
						showToast(edtxt_content.getHint().toString());
					}else{
						mark_group.addMark(type, "0", edtxt_content.getText().toString());
						// After a mark is added, the panel hides and `type` returns to -1, so a
						// new pick is needed before the next mark.
						clearNotice();
					}
				}
			}
		});
	}
	@Override
	protected void titleBtnLeft() {
		finish();
	}
	@Override
	protected void titleBtnRight() {
		// With no marks placed, nothing is built and the activity stays open.
		if(mark_group.isEmpty()){
			showToast("请先进行设计标签");
			return;
		}
		// An `AsyncTask` can execute only once, so a repeat press just re-shows the wait dialog of
		// the running build.
		if(buildAsyn == null){
			Bitmap bitmap = BitmapUtil.viewToBitmap(mark_group);
			buildAsyn = new BuildAsyn();
			buildAsyn.execute(bitmap);
		}else{
			getWaitDialog().show();
		}
	}
	 private class BuildAsyn extends AsyncTask<Bitmap, Void, String> {
		 /**
		  * Filled in `doInBackground` and read in `onPostExecute` to build the result intent.
		  */
		 ArrayList<SignResultVo> resultVos;
		 public BuildAsyn(){
			 resultVos = new ArrayList<SignResultVo>();
		 }

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				getWaitDialog().setMessage("正在合成图片。。。");
				getWaitDialog().show();
			}

			@Override
			protected String doInBackground(Bitmap... params) {
				resultVos.addAll(mark_group.getSignResultVos(0,true));
				return null;
			}

			@Override
			protected void onPostExecute(String result) {

				Intent intent = new Intent();

				// The key "image_data" carries a path on input but the mark list on output.
				intent.putExtra("image_data", resultVos);
				ImageMarkActivity.this.setResult(ImageEditAction.MARK_RESULT, intent);
				ImageMarkActivity.this.finish();
			}
		}
	private void clearNotice(){
		type = -1;
		rltvlyt_input.setVisibility(View.GONE);
		txtvw_notice_msg.setVisibility(View.VISIBLE);

		mark_group.clearDot();
	}
	@Override
	public void onItemClick(int type, String content, String id) {
		
		this.type = type;
		// For example, type 1 shows the address hint and type 2 the person hint; any other value,
		// such as 3, runs `clearNotice`, so `type` ends as -1.
		switch (type) {
		case 1:
			rltvlyt_input.setVisibility(View.VISIBLE);
			txtvw_notice_msg.setVisibility(View.GONE);
			edtxt_content.setHint(R.string.image_edit_input_addr);
			// The field is cleared so that text from an earlier mark does not carry over into a
			// new one.
			edtxt_content.setText("");
			mark_group.displayDot();
			break;
		case 2:
			rltvlyt_input.setVisibility(View.VISIBLE);
			txtvw_notice_msg.setVisibility(View.GONE);
			edtxt_content.setHint(R.string.image_edit_input_person);
			edtxt_content.setText("");
			mark_group.displayDot();
			break;
		default:
			clearNotice();
			break;
		}
	}
	
}
