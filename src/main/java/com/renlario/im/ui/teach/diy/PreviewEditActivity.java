/*
 * Shows a preview of a draft work, built from the title, introduction, video and photo list passed
 * in the launching Intent together with the current user's avatar and nickname, and publishes it
 * when the release button is tapped. Publishing walks the photo rows through uploadBitmap one at a
 * time, with loadcount as the shared cursor. Rows that already have a photo URL, or that cannot be
 * decoded, are skipped. The others are downsampled, turned upright using their EXIF orientation
 * and uploaded, and the returned URLs are written back into their PhotoInfo. Once the cursor
 * passes the last row, Release encodes everything through getUrlAndContent and submits it as an
 * update if goodsId is set, or as a new work otherwise.
 */
package com.renlario.im.ui.teach.diy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.BitmapDecoder;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DraftContentVo;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.priview_edit_view)
public class PreviewEditActivity extends BaseActivity{
	
	private static final String TAG = "PreviewEditActivity";
	private TextView title_tv;
	private ImageView vedio_img;
	private ShapedImageView head_img;
	private TextView nickname_tv;
	private TextView content_tv;
	@ViewInject(R.id.preview_edit_listview)
	private ListView preview_edit_listview;
	private PaintApi api;
	@ViewInject(R.id.release_tv)
	private TextView release_tv;
	private ImageOptions options;
	private List<PhotoInfo> list = new ArrayList<>();
	private String title;
	private String introduct;
	private String videoUrl;
	private String videoUrlQiuNiu;
	private String videoPreview;
	private String content;
	private UserInfoVo userInfoVo;
	private MyApplication application;
	private LinearLayout video_layout;
	private MyAdapter adapter;
	private ProgressDialog waitDialog; 
	/**
	 * Index of the next row for the upload chain. It is reset to 0 only when the chain reaches the
	 * end, so tapping release after an error resumes from where the chain stopped.
	 */
	private int loadcount=0;
	/**
	 * One-based count shown in the progress message. It is incremented after each successful
	 * upload and is never reset in this class.
	 */
	private int updateNum=1;
	private String faceUrl;
	private String faceUrlQiuNiu;
	/**
	 * Target bounds handed to the sampled decoder, so large photos are reduced before they are
	 * uploaded.
	 */
	public static final int outWidth = 640 ;
	public static final int outHeight = 853;
	private String goodsId;
	/**
	 * Written by getRatio. It is true when the path gave no decodable height, and in that case the
	 * raw path is used as the cover instead of an uploaded URL.
	 */
	private boolean isWebImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		// userInfoVo must be read before initData, because initData shows its nickname and avatar.
		// bindView must also run before initData, because initData writes into the header views.
		super.baseInit();
		bindView();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("预览");
	}

	/**
	 * The header and footer are attached first because the header views below are found through
	 * the ListView, which also searches its header and footer views when findViewById walks the
	 * hierarchy.
	 */
	public void bindView(){
		View headView = LayoutInflater.from(this).inflate(R.layout.head_preview_edit_view, null);
		View footView = LayoutInflater.from(this).inflate(R.layout.foot_preview_edit_view, null);
		preview_edit_listview.addHeaderView(headView);
		preview_edit_listview.addFooterView(footView);
		title_tv = (TextView)findViewById(R.id.title_tv);
		vedio_img = (ImageView)findViewById(R.id.vedio_img);
		head_img = (ShapedImageView)findViewById(R.id.head_img);
		nickname_tv = (TextView)findViewById(R.id.nickname_tv);
		content_tv = (TextView)findViewById(R.id.content_tv);
		video_layout = (LinearLayout)findViewById(R.id.video_layout);
	}
	
	
	public void initData(){
		api = new PaintApi();
		options = XUtilsBitmapFactory.getImageOptions(this, 0);
		// The unchecked cast replaces the initial empty list, and it may be null if the extra is
		// absent.
		list = (List<PhotoInfo>)getIntent().getSerializableExtra("list");
		title = getIntent().getStringExtra("title");
		introduct = getIntent().getStringExtra("introduct");
		videoUrl = getIntent().getStringExtra("videoUrl");
		videoUrlQiuNiu = getIntent().getStringExtra("videoUrlQiuNiu");
		videoPreview = getIntent().getStringExtra("videoPreview");
		goodsId = getIntent().getStringExtra("goodsId");
		waitDialog=new ProgressDialog(this);
		title_tv.setText(title);
		content_tv.setText(introduct);
		nickname_tv.setText(userInfoVo.getNickName());
		// With no video URL, both the thumbnail and the clickable video row are hidden, so the
		// play listener cannot fire.
		if(TextUtils.isEmpty(videoUrl)){
			vedio_img.setVisibility(View.GONE);
			video_layout.setVisibility(View.GONE);
		}else{
			vedio_img.setVisibility(View.VISIBLE);
			video_layout.setVisibility(View.VISIBLE);
		}
		XUtilsBitmapFactory.display(head_img, userInfoVo.getPicAddr(), options);
		adapter = new MyAdapter();
		preview_edit_listview.setAdapter(adapter);
		
		if(list != null){
			adapter.addList(list);
		}
	}
	
	private void addListener(){
		// Each tap restarts the chain at loadcount. Rows uploaded earlier are skipped because they
		// now carry a photo URL.
		release_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadBitmap(loadcount);
			}
		});
		video_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayActivity.start(PreviewEditActivity.this, videoUrl, "", "");
			}
		});
	}

	/**
	 * Holds the PhotoInfo rows shown between the header and the footer. Both addList overloads
	 * ignore null and refresh the list; addObject does not refresh.
	 */
	class MyAdapter extends ObjectBaseAdapter<PhotoInfo>{
		/**
		 * A single ratio shared by all rows; each pre-draw listener uses its own copy taken at
		 * bind time.
		 */
		private float localRatio;

		@Override
		public void addList(List<PhotoInfo> lists) {
			if(lists == null){
				return;
			}
			this.getLists().addAll(lists);
			this.notifyDataSetChanged();
		}

		@Override
		public void addList(List<PhotoInfo> lists, int pos) {
			if(lists == null){
				return;
			}
			// pos must lie between 0 and the current size, or List.addAll throws.
			this.getLists().addAll(pos, lists);
			this.notifyDataSetChanged();
		}

		@Override
		public void addObject(PhotoInfo t) {
			// The caller has to call notifyDataSetChanged for the new row to appear.
			this.lists.add(t);
		}

		@Override
		public PhotoInfo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<PhotoInfo> getLists() {
			return this.lists;
		}

		/**
		 * Standard holder recycling. Any exception while binding is only printed, and the row is
		 * returned as it is, possibly still showing recycled content.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if(convertView != null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.preview_edit_item_view, null);
				holder = ViewHolder.getInstance(convertView);
				
				convertView.setTag(holder);
			}
			try {
				this.bindView(holder, position,convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Reads only the image bounds (no pixels are decoded) to get width over height. For
		 * example, a 3000x4000 photo gives 0.75. A zero height means the path is not a decodable
		 * local file, and FormatUtil.getRatio supplies the ratio instead.
		 */
		private void bindView(final ViewHolder viewHolder, final int position, View convertView) {
			Log.e(TAG, "1111111111111111");
			final PhotoInfo photoInfo = this.lists.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoInfo.getPath_absolute(),options);
			Log.e(TAG, "options.outHeight:"+options.outHeight+"options.outWidth"+options.outWidth);
			if(options.outHeight != 0){
				localRatio = (float)options.outWidth/options.outHeight;
			}else{
				localRatio = FormatUtil.getRatio(photoInfo.getPath_absolute(),true);
			}
			// By draw time the shared field holds the ratio of whichever row was bound last, so
			// the listener must capture this row's value now.
			final float rowRatio = localRatio;
			
			// A one-shot pre-draw listener waits until the list has a measured width, then makes
			// the image full-width with its height set to width/ratio. For example, a width of
			// 1080 with a ratio of 0.75 gives a height of 1440. The listener removes itself before
			// loading the bitmap, and returning true lets the frame draw.
			ViewTreeObserver vto2 = preview_edit_listview.getViewTreeObserver();   
            vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {    
                @Override    
                public boolean onPreDraw() {  
               	 int width = preview_edit_listview.getWidth();  
               	 ViewGroup.LayoutParams layoutParams = viewHolder.preview_img.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = (int)(width/rowRatio);
                preview_edit_listview.getViewTreeObserver().removeOnPreDrawListener(this);
                XUtilsBitmapFactory.display(viewHolder.preview_img,photoInfo.getPath_absolute(), PreviewEditActivity.this.options);
               return true; 
                }    
            });   
			
			// Clearing the text is needed so that a recycled row does not keep the previous item's
			// description.
			if(!TextUtils.isEmpty(photoInfo.getDesc())){
				viewHolder.desc.setText(photoInfo.getDesc());
			}else{
				viewHolder.desc.setText("");
			}

			// Opens the full-screen viewer with every row's path in adapter order, starting at
			// this row.
			viewHolder.preview_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> list = new ArrayList<>();
					for(int i=0;i<adapter.getCount();i++){
						list.add(adapter.getItem(i).getPath_absolute());
					}
					Intent intent = new Intent(PreviewEditActivity.this,ImageDisplayActivity.class);
					intent.putExtra("list", (Serializable)list);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			});
		}

	}
	/**
	 * Caches the two child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		private ImageView preview_img;
		private TextView desc;
		
		public static ViewHolder getInstance(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.preview_img = (ImageView)convertView.findViewById(R.id.preview_img);
			holder.desc = (TextView)convertView.findViewById(R.id.desc);
			return holder;
		}
	}

	/**
	 * Maps EXIF orientation to a clockwise angle. Any other value, including the mirrored
	 * orientations, and any read failure give 0.
	 */
	private int getBitmapDegree(String path) {
	       int degree = 0;
	       try {
	           // 从指定路径下读取图片，并获取其EXIF信息
	           ExifInterface exifInterface = new ExifInterface(path);
	           // 获取图片的旋转信息
	           int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	                   ExifInterface.ORIENTATION_NORMAL);
	           switch (orientation) {
	           case ExifInterface.ORIENTATION_ROTATE_90:
	               degree = 90;
	               break;
	           case ExifInterface.ORIENTATION_ROTATE_180:
	               degree = 180;
	               break;
	           case ExifInterface.ORIENTATION_ROTATE_270:
	               degree = 270;
	               break;
	           }
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
	       return degree;
	   }

	    /**
	     * Returns a rotated, filtered copy. If memory runs out, the original is returned
	     * unchanged. When a new bitmap is produced, the input is recycled, so callers must use
	     * only the returned bitmap.
	     */
	    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
	        Bitmap returnBm = null;

	        // 根据旋转角度，生成旋转矩阵
	        Matrix matrix = new Matrix();
	        matrix.postRotate(degree);
	        try {
	            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
	            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	        } catch (OutOfMemoryError e) {
	        }
	        if (returnBm == null) {
	            returnBm = bm;
	        }
	        // createBitmap can hand back the same instance (for example for a 0 degree matrix),
	        // and that instance must not be recycled.
	        if (bm != returnBm) {
	            bm.recycle();
	        }
	        return returnBm;
	    }
	    
	private void uploadBitmap(final int p){
		// Finishing resets the cursor and hands off to Release.
		if(loadcount >=adapter.getCount()){//当循环到最后时 执行下一步
			loadcount = 0;
			waitDialog.dismiss();
			Release();
			return;
		}
		// Rows with a photo URL are already uploaded and are skipped. Both the skip path and the
		// undecodable path either advance the cursor or finish the chain.
		if(!TextUtils.isEmpty(adapter.getItem(p).getPhotoUrl())){
			if(loadcount<adapter.getCount()-1){
				uploadBitmap(++loadcount);
			}else{
				loadcount=0;
				waitDialog.dismiss();
				Release();
			}
			return;
		}
		
		final String imgPath=adapter.getItem(p).getPath_absolute();
		Logger.v("xdyLog.Send", "["+p+"]本地图片:"+imgPath);
		// Returns null for a missing file or a path that is not local. Such a row keeps an empty
		// photo URL, and getUrlAndContent later falls back to its path.
		Bitmap bmp = BitmapDecoder.decodeSampledBitmapFromFile(imgPath, outWidth, outHeight);
		
		if(null==bmp){//若文件不存在，则不进行上传
			if(loadcount<adapter.getCount()-1){
				uploadBitmap(++loadcount);
			}else{
				loadcount=0;
				waitDialog.dismiss();
				Release();
			}
			return;
		}
		
		//旋转 图片
		int degree = getBitmapDegree(imgPath);  
		Bitmap bitmap = null;
			if (degree != 0) {  
			   // 旋转图片 动作  
			   bitmap = rotateBitmapByDegree(bmp, degree);  
			}else{
				bitmap = bmp;
			}
			FileServerApi api1 = new FileServerApi();
			api1.newUpload(userInfoVo.getUid(), bitmap,
					new PanLvApi.ClientAjaxCallback(){
						@Override
						public void onStart() {
							super.onStart();
							// Shows a blocking dialog reading "uploading photo N". The chain only
							// continues while this dialog is showing.
							String msg="正在上传第"+updateNum+"张照片...";
							waitDialog.setMessage(msg);
							waitDialog.setCanceledOnTouchOutside(false);
							waitDialog.setCancelable(false);
							waitDialog.show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							String data = ErrorCode.getObjectData(t);
							// An empty data payload stops the chain with a timeout toast.
							// loadcount is left unchanged, so the next tap retries from there.
							if(TextUtils.isEmpty(data)){
								Logger.v("xdyLog.Rev", "data为空");
								waitDialog.dismiss();
								Toast.makeText(PreviewEditActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
								return;
							}
							updateNum++;
							String cover = JSON.parseObject(data).getString("photoUrl");
							// Both returned URLs are passed through FormatUtil.appendWh together
							// with the local path before being stored on the row.
							cover = FormatUtil.appendWh(imgPath, cover);
							String otherUrl = JSON.parseObject(data).getString("otherUrl");
							if(!TextUtils.isEmpty(otherUrl)){
								otherUrl = FormatUtil.appendWh(imgPath,otherUrl);
							}
							
							Logger.v("xdyLog.Rev", "["+p+"]返回URL:"+cover);
							adapter.getItem(p).setPhotoUrl(cover);
							adapter.getItem(p).setOtherUrl(otherUrl);
							 // Moves the cursor to the row just stored. The next row is then
							 // requested explicitly as p + 1.
							 loadcount = p; 
							if(loadcount<adapter.getCount()-1){
								if(waitDialog.isShowing()){
								uploadBitmap(loadcount + 1);
								}
							}else{
								loadcount = 0;
								waitDialog.dismiss();
								Release();
							}
						}
						
						@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								waitDialog.dismiss();
									Toast.makeText(PreviewEditActivity.this, "服务器响应错误:"+strMsg, Toast.LENGTH_LONG).show();
							}
					});
	}
	
	/**
	 * Runs once per release: videoUrl, videoUrlQiuNiu, faceUrl and faceUrlQiuNiu are reset from
	 * their sources, then overwritten with their URL-encoded form. Each item's fields
	 * are encoded, then the whole JSON list is encoded once more.
	 */
	public String getUrlAndContent(){
		// Re-reading the extras and clearing the cover fields ensures that a second release does
		// not encode values that a previous run already encoded.
		videoUrl = getIntent().getStringExtra("videoUrl");
		videoUrlQiuNiu = getIntent().getStringExtra("videoUrlQiuNiu");
		faceUrl = null;
		faceUrlQiuNiu = null;
		List<DraftContentVo> contentVo = new ArrayList<>();
		for(int i=0;i<adapter.getCount();i++){
		DraftContentVo vo = new DraftContentVo();
		 // A chosen row becomes the cover; if several rows are chosen, the last one wins. getRatio
		 // is called here only for its isWebImage side effect.
		 if(adapter.getItem(i).isChoose()){
			 getRatio(adapter.getItem(i).getPath_absolute());
			  if(isWebImage){
		    		 faceUrl = adapter.getItem(i).getPath_absolute();
		    	 }else{
		    		 faceUrl = adapter.getItem(i).getPhotoUrl();
		    	 }
			 faceUrlQiuNiu = adapter.getItem(i).getOtherUrl();
		 }
		 // val1 prefers the uploaded URL and falls back to the local path for rows that were never
		 // uploaded. val2 holds the description unencoded, and sortFlag is one-based.
		 if(!TextUtils.isEmpty(adapter.getItem(i).getPhotoUrl())){
			 try {
				vo.setVal1(URLEncoder.encode(adapter.getItem(i).getPhotoUrl(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		 }else if(!TextUtils.isEmpty(adapter.getItem(i).getPath_absolute())){
			 try {
				vo.setVal1(URLEncoder.encode(adapter.getItem(i).getPath_absolute(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		 }else{
			 vo.setVal1("");
		 }
		 if(!TextUtils.isEmpty(adapter.getItem(i).getOtherUrl())){
			 try {
				vo.setVal3(URLEncoder.encode(adapter.getItem(i).getOtherUrl(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		 }else{
			 vo.setVal3("");
		 }
			vo.setVal2(adapter.getItem(i).getDesc());
			vo.setSortFlag(""+(i+1));
			contentVo.add(vo);
		}
		
		if(!TextUtils.isEmpty(faceUrl)){
			try {
				faceUrl = URLEncoder.encode(faceUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{//没有选封面 默认取第一张
			if(adapter.getCount() == 0){
				faceUrl = "";
			}else if(isWebImage){
				faceUrl = adapter.getItem(0).getPath_absolute();
			}else{
				faceUrl = adapter.getItem(0).getPhotoUrl();
			}
			try {
				if(!TextUtils.isEmpty(faceUrl)){
					faceUrl = URLEncoder.encode(faceUrl, "UTF-8");
				}else{
					faceUrl = "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(faceUrlQiuNiu)){
			try {
				faceUrlQiuNiu = URLEncoder.encode(faceUrlQiuNiu, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			faceUrlQiuNiu = "";
		}
		if(!TextUtils.isEmpty(videoUrl)){
			try {
				videoUrl = URLEncoder.encode(videoUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			videoUrl = "";
		}
		if(!TextUtils.isEmpty(videoUrlQiuNiu)){
			try {
				videoUrlQiuNiu = URLEncoder.encode(videoUrlQiuNiu, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			videoUrlQiuNiu = "";
		}
		
			Logger.v("", JSON.toJSONString(contentVo));
			String str=null;
			try {
				// Encoding the JSON again leaves the item URLs encoded twice. If encoding fails,
				// null is returned as the content.
				str = URLEncoder.encode(JSON.toJSONString(contentVo), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return str;
		}
	
	/**
	 * With a zero height, the float division gives infinity or NaN rather than throwing. The zero
	 * height is also what marks the path as a web image.
	 */
	public float getRatio(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,options);
		Log.e(TAG, "options.outHeight:"+options.outHeight+"options.outWidth"+options.outWidth);
		float localRatio = 0;
			localRatio = (float)options.outWidth/options.outHeight;
			if(options.outHeight==0){
				isWebImage=true;
			}else{
				isWebImage=false;
			}
			return localRatio;
	}
	
	
	public void Release(){
		// The content must be built first, because getUrlAndContent also fills the encoded video
		// and cover fields that both submit calls send.
		content = getUrlAndContent();
		if(!TextUtils.isEmpty(goodsId)){
			workUpdate();
		}else{
			workUpload();
		}
	}
	
	public void workUpload(){
		// On success, any server error reported by ErrorCode.isError keeps the screen open.
		// Otherwise the screen shows a toast and finishes with result code 1. A network failure
		// gets only the superclass handling.
		api.workUploadAction(this, title, introduct,
				videoUrl, videoPreview,videoUrlQiuNiu, faceUrl,faceUrlQiuNiu, content,"1",userInfoVo.getUserId(), 
				new PanLvApi.ClientAjaxCallback(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(ErrorCode.isError(PreviewEditActivity.this,t)){
							return;
						}
						showToast("作品提交成功");
						setResult(1);
						finish();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						}
				});
	}
	
	public void workUpdate(){
		// The argument order here differs from workUpload, so each call has to follow its own API
		// method's parameter list.
		api.workUpdateAction(this, title,goodsId,introduct, videoUrlQiuNiu, videoPreview,
				videoUrl,faceUrlQiuNiu, faceUrl,content,"1",userInfoVo.getUserId(), 
				new PanLvApi.ClientAjaxCallback(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if(ErrorCode.isError(PreviewEditActivity.this,t)){
							return;
						}
						showToast("作品提交成功");
						setResult(1);
						finish();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}
}
