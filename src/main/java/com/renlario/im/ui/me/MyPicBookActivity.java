/*
 * Shows the user's own picture books in a paged list and marks each as not downloaded, downloading
 * or downloaded. baseInit copies the locally stored MyPic rows with ismusic = 1 into userList,
 * then starts the first load. getMyPicBookList fetches pages of 10 and sets isDown to 2 on items
 * whose id matches a local row's data_id. Tapping a row acts on isDown: 0 starts an mp3 download,
 * 1 shows a wait toast, and any other value fetches the book detail and opens
 * PicBookDetailActivity with the local file path.
 */
package com.renlario.im.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.NetworkUtils;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.ui.teach.picbook.PicBookDetailActivity;
import com.renlario.im.ui.teach.picbook.UploadUtilsMyPicBook;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.MyPic;
import com.renlario.im.vo.teach.picbook.MyPicBookVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xlv)
public class MyPicBookActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.xlv)
	private XListView mXlv;
	@ViewInject(R.id.ll_root)
	private View mRoot;
	private Context mContext;
	private MyPicBookAdapter mAdapter;
	/**
	 * Local download records copied from MyPic rows; used only to mark server items as downloaded
	 * by matching data_id.
	 */
	private List<UserDown> userList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		mContext = this;
		mRoot.setBackgroundColor(Color.WHITE);
		
		mAdapter = new MyPicBookAdapter();
		mXlv.setDividerHeight(DensityUtil.dip2px(5f));
		mXlv.setAdapter(mAdapter);
		mXlv.setXListViewListener(this);
		mXlv.startLoadMore();

		try {
			// Reads every MyPic row whose ismusic column is "1" from the per-user database; any
			// exception is only printed, so userList stays empty and no item gets marked as
			// downloaded.
			List<MyPic> songList = XUtilsDbFactory.createFinalDb(MyPicBookActivity.this,getUserInfoVo())
					.selector(MyPic.class).where("ismusic", "=", "1").findAll();
			for(MyPic song :songList){
				UserDown down = new UserDown(); 
				down.setId(song.getId());
				down.setName(song.getName());
				down.setData_id(song.getData_id());
				down.setOriginal_path(song.getOriginal_path());
				down.setAccompany_path(song.getAccompany_path());
				down.setLyrics_path(song.getLyrics_path());
				down.setSonger(song.getSonger());
				down.setIsMusic(song.getIsMusic());
				down.setPoint(song.getPoint());
				userList.add(down);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleContent("我的绘本");
		setBtnBack();
	}

	@Override
	public void onRefresh() {
		getMyPicBookList(true);
	}

	@Override
	public void onLoadMore() {
		getMyPicBookList(false);
	}
	
	/**
	 * 获取我的绘本列表
	 */
	private void getMyPicBookList(final boolean isRefresh){
		if(!checkNetWork()){
			return;
		}
		
		// Paging offset: a refresh starts from 0, and a load-more continues from the number of
		// items already shown, e.g. 20 rows on screen requests items from offset 20 with page size
		// 10.
		int requestCount = 0;
		if(isRefresh){
			requestCount = 0;
		}else{
			requestCount = mAdapter.getCount();
		}
		
		PaintApi api = new PaintApi();
		api.GetOwnPaintListAction(mContext, getUserInfoVo().getUserId(), "0","",requestCount+"", "10", new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				// Header and footer animations are stopped before the error check, so the list
				// stops spinning even when the response is an error.
				mXlv.stopRefresh();
				mXlv.stopLoadMore();
				mXlv.setRefreshDateTime();
				if(ErrorCode.isError(mContext, t))return;
				
				String json = ErrorCode.getObjectData(t);
				List<MyPicBookVo> list = JSON.parseArray(json,MyPicBookVo.class);
				// A refresh replaces the current rows, while a load-more appends the new page
				// after them.
				if(isRefresh){
					mAdapter.removeAll();
				}
				mAdapter.addList(list);
				
				// A page shorter than the requested 10 means nothing is left, so the footer
				// switches to its all-loaded state.
				if(list.size()<10){
					mXlv.setFooterLoadAll();
				}
				
				// A match in userList sets isDown to 2, and a non-empty userList with no match
				// leaves it at 0. Items with id 0, or any item when userList is empty, keep the
				// isDown value parsed from JSON.
				for(int i=0;i<list.size();i++){
					String data_id = list.get(i).getId()+"";
					if(userList==null||userList.size()<=0||data_id.equals("0"))continue;
					
					for(int j=0;j<userList.size();j++){
						if(data_id.equals(userList.get(j).getData_id())){
							//在列表中就说明这本绘本已经下载了
							list.get(i).setIsDown(2);//2表示下载完毕
							break;
						}
						//如果一直找不到就说明没有下载
						list.get(i).setIsDown(0);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String errorMessage) {
				super.onFailure(t, errorMessage);
				mXlv.stopRefresh();
				mXlv.stopLoadMore();
				mXlv.setRefreshDateTime();
				
				showToast(errorMessage);
			}
		});
	}

	private class MyPicBookAdapter extends ObjectBaseAdapter<MyPicBookVo>{

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.album_story_item, position);
			TextView tvTime = holder.getView(R.id.story_time);
			TextView tvName = holder.getView(R.id.story_name);
			ImageView ivImg = holder.getView(R.id.story_cover_img);
			FrameLayout songItem_fram = holder.getView(R.id.songItem_fram);
			ProgressBar songItem_progress = holder.getView(R.id.songItem_progress);
			TextView songItem_point = holder.getView(R.id.songItem_point);
			
			tvTime.setVisibility(View.GONE);
			final View view = holder.getConvertView();
			
			final MyPicBookVo vo = getItem(position);
			tvName.setText(vo.getPaintName());
			
			// The cover is requested as a square a third of the screen width, e.g. 360x360 on a
			// 1080-pixel-wide screen.
			int width = getResources().getDisplayMetrics().widthPixels/3;
			int height = getResources().getDisplayMetrics().widthPixels/3;
			ImageOptions options = XUtilsBitmapFactory.getImageOptions(mContext);
			XUtilsBitmapFactory.display(ivImg,FormatUtil.compressPhoto(vo.getTopImgs(), width, height,true), options);
			
			//当下载进度时显示下载进度条
			if( vo.getIsDown()!=1){
				songItem_fram.setVisibility(View.GONE);
			}else{
				songItem_fram.setVisibility(View.VISIBLE);
				songItem_point.setText(vo.getDownpoint());
				songItem_progress.setProgress(vo.getProgressLength());
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!NetworkUtils.isnetWorkAvilable(mContext)){
						showToast(R.string.toast_network);
						return;
					}
					String videoUrl = vo.getVideoUrl();
					String local_path = getLocalPath(videoUrl);
					int isDown = vo.getIsDown();
					//检查文件是否存在
					if(isDown!=0&&isDown!=1&&!TextUtils.isEmpty(local_path)){
						File file = new File(local_path);
						if(!file.exists()){
							Logger.v("xdyLog.Error", "文件被删除,需重新下载");
							isDown = 0;
						}
					}
					
					Logger.v("xdyLog.KG", "点击了下载IsDown:"+vo.getIsDown());
					if(isDown==0){
						String urls[] = new String[1];
						// urls[0] stays null when the item has no usable video URL, either empty
						// or the literal "null".
						if(!TextUtils.isEmpty(videoUrl)&&!videoUrl.equals("null")){
							urls[0] = videoUrl;
						}
						
						//调用下载方法
						UploadUtilsMyPicBook down = new UploadUtilsMyPicBook(mContext,MyPicBookAdapter.this,lists,position,"mp3",urls,0,getUserInfoVo());
						//先显示下载进度条，更改数据列表
						vo.setIsDown(1);
						notifyDataSetChanged();
						
					}else if(isDown==1){
						Toast.makeText(mContext, "努力下载中,请稍等", Toast.LENGTH_LONG).show();
					}else{
						// 获取绘本详情内容，跳转
						getPaintDetail(vo.getId()+"",local_path);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Returns "<external storage>/youqusong/<place>/" and creates the folders if needed. It
	 * returns "" when storage isn't mounted (after a toast), and also when the canonical path
	 * throws, because sddir is assigned only after that call succeeds.
	 */
	protected String getPatch(String place) {
		String sddir = "";
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			Toast.makeText(mContext, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT)
					.show();
			return "";
		} else {
			try {
				sddir = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/youqusong/" + place + "/";
				File destDirFile = new File(sddir);
				if (!destDirFile.exists()) {
					destDirFile.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sddir;
	}

	/**
	 * The local file is the URL's last path segment inside the mp3 folder, e.g. ".../a/song.mp3"
	 * becomes "<mp3 folder>song.mp3". Returns null for an empty or "null" URL.
	 */
	public String getLocalPath(String ori_path){
		String local_path = null;
		if(!TextUtils.isEmpty(ori_path)&&!ori_path.equals("null")){
			String[] ids =ori_path.split("/");
			local_path = getPatch("mp3")+ids[ids.length-1];
		}
		return local_path;
	}
	/**
	 * 获取绘本详情
	 */
	public void getPaintDetail(String paintId,final String local_path){
		new PaintApi().getOwnerPaintDetail(mContext, getUserInfoVo().getUserId(), paintId, new PanLvApi.ClientAjaxCallback(){
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(ErrorCode.isError(mContext, t))return;
				
				String json = ErrorCode.getObjectData(t);
				PaintDetailVo vo = JSON.parseObject(json, PaintDetailVo.class);
				// An empty ImgListVo is appended to the image list before the detail is passed on
				// under "detailVo", with the local file path under "ori_path".
				vo.getImgList().add(new ImgListVo());
				Intent intent = new Intent(mContext,PicBookDetailActivity.class);
				intent.putExtra("detailVo", vo);
				intent.putExtra("ori_path", local_path);
				startActivity(intent);
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(strMsg);
			}
			
			@Override
			public void onFinished() {
				// Hides the loading dialog that onStart opened.
				super.onFinished();
				hideLoadingDialog();
			}
		});
	}
	
}
