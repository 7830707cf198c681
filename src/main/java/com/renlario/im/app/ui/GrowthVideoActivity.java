/*
 * Lists the albums of the user's class in a grid and routes album actions to other screens. The
 * list is fetched again on every onResume and replaces the adapter's contents. A tap stores the
 * album in albumVo and opens a dialog whose update button passes it to UpdateAlbumActivity. The
 * title's right button opens a prompt whose two buttons both open NewAlbumActivity with different
 * tag extras, and every route to another screen finishes this activity.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.adapter.AlbumAdapter;
import com.renlario.im.app.AlbumPromptDialog;
import com.renlario.im.app.control.DialogAlbum;
import com.renlario.im.vo.AlbumVo;
import com.renlario.im.vo.PhotoVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthVideoActivity extends BaseActivity{


	@ViewInject(id = R.id.album_list_gridview)
	private GridView albumGridView;

	@ViewInject(id = R.id.album_prompt)
	private View albumPrompt;

	private List<PhotoVo> photoList;

	private DialogAlbum dialogAlbum;

	private List<AlbumVo> albumList;
	private AlbumAdapter albumadapter;

	/**
	 * The album last tapped; the dialog's update button sends this one.
	 */
	private AlbumVo albumVo;
	private static final int REQUEST = 15;

	private UserInfoVo userInfoVo;

	@Override
	protected void initTitle(){
		super.setBtnBack();
		super.setTitleContent(getResources().getString(R.string.growth_record_growth_photo_tag));
		setTitleRightBackgound(R.drawable.title_more);

	}

	@Override
	protected void titleBtnRight(){
		super.titleBtnRight();
		final AlbumPromptDialog albumPromptDialog = new AlbumPromptDialog(this);
		albumPromptDialog.setConfirmText(getResources().getString(R.string.album_add));
		albumPromptDialog.setCannelText(getResources().getString(R.string.add_photo));
		albumPromptDialog.show();
		albumPromptDialog.addPhoto(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent(GrowthVideoActivity.this, NewAlbumActivity.class);
				// Tag "1" comes from the add-photo button and "0" below from the add-album one;
				// finish() ends this screen before the prompt is cancelled.
				intent.putExtra("tag", "1");
				startActivity(intent);
				finish();
				albumPromptDialog.cancel();
			}
		});
		albumPromptDialog.addAlbum(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent(GrowthVideoActivity.this, NewAlbumActivity.class);
				intent.putExtra("tag", "0");
				startActivity(intent);
				finish();
				albumPromptDialog.cancel();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.album);
		dialogAlbum = new DialogAlbum(this);
		photoList = new ArrayList<PhotoVo>();
		baseInit();
		albumadapter = new AlbumAdapter();
		albumGridView.setAdapter(albumadapter);
		// a tapped album offers its choices, 修改 opening it in UpdateAlbumActivity
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				albumVo = albumadapter.getItem(position);
				// New listeners are set on each tap; they read albumVo when clicked, so they act
				// on the last album tapped.
				dialogAlbum.getBtnUpdate().setOnClickListener(new dialogOnClick());
				dialogAlbum.getBtnDelete().setOnClickListener(new dialogOnClick());
				dialogAlbum.show();
			}
		});
	}

	@Override
	protected void baseInit(){
		super.baseInit();
		// Read here during onCreate, so onResume can use its user and class ids.
		userInfoVo = super.getUserInfoVo();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// the albums of the user's class, through the class albums' call
		new PaintApi().getClassShowList(this, userInfoVo.getUserId(), userInfoVo.getClsId(), "", "0", "100", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getObjectData(t);
				// An empty payload or "0" means no albums; otherwise the data is parsed as a JSON
				// array of AlbumVo.
				albumList = TextUtils.isEmpty(data) || "0".equals(data) ? new ArrayList<AlbumVo>() : JSON.parseArray(data, AlbumVo.class);
				// The adapter is cleared before refilling, so each resume replaces the grid
				// instead of adding to it.
				albumadapter.removeAll();
				albumadapter.addList(albumList);
			}
		});
	}

	class dialogOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v){

			if(v == dialogAlbum.getBtnUpdate()){
				Intent intent = new Intent(GrowthVideoActivity.this,
						UpdateAlbumActivity.class);
				intent.putExtra("albumVo", albumVo);
				startActivity(intent);
				finish();
			}else if(v == dialogAlbum.getBtnDelete()){
				// The delete button only closes the dialog.
				dialogAlbum.cancel();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

}
