/*
 * Screen for creating and publishing a tagged activity post with up to nine photos. On open it
 * loads the selectable tags from BusinessApi and fills in the current area. Photos come from a
 * multi-select picker or from the camera, and they are shown in the grid adapter. Publishing first
 * checks the form. It then uploads the photos one at a time through AlbumApi, joins the returned
 * URLs, and sends everything in one addActivityAction call. Shared fields link these steps:
 * typeId, loadcount, recvArea and returnRefresh.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.AreaAction;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DatePickerLisenerImpl;
import com.renlario.im.app.control.DialogDeletePhoto;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.app.ui.adpater.AddMultiplePhotoAdapter;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.AreaVo;
import com.renlario.im.vo.MarkVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.bitmap.core.BitmapDecoder;

/**
 * Fields marked with ViewInject are bound to the layout's views by id. Everything else is state
 * that is shared across callbacks, so all of it should be changed only on the UI thread.
 */
public class PlayAddActivity extends BaseActivity{
	public final static int PHOTO_LOCAL = 1;	//本地相册
	public final static int PHOTO_CAMERA = 2;	//本地相机
	public static final int CHANGEAREAREQUEST_CODE = 11;	// 改变地区
	
	@ViewInject(id = R.id.name)
	private EditText nameEditText;
	@ViewInject(id = R.id.edit_area)
	private EditText areaEditText;
	@ViewInject(id = R.id.edit_totals)
	private EditText totalsEditText;
	@ViewInject(id = R.id.edit_cost)
	private EditText costEditText;
	@ViewInject(id = R.id.edit_point)
	private EditText pointEditText;
	@ViewInject(id = R.id.edit_endtime)
	private EditText endtimeEditText;
	@ViewInject(id = R.id.description)
	private EditText descriptionEditText;
	@ViewInject(id = R.id.layout_time)
	private LinearLayout endtimeLayout;
	@ViewInject(id = R.id.gridview)
	private GridView gridview;
	@ViewInject(id = R.id.addimageView)  
    private ImageView addimageView; 
	@ViewInject(id = R.id.layout_type)
	private LinearLayout layouttype;
	
	@ViewInject(id = R.id.scrollview)
	private HorizontalScrollView scrollview;
	@ViewInject(id = R.id.gettypeid)
	private TextView gettypeid;
	
	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	/**
	 * Holds the last list returned by the photo picker. It has already been merged into
	 * gridAdapter.
	 */
	private List<PhotoInfo> addList;
	private AddMultiplePhotoAdapter gridAdapter;			// 多图片上传适配
	/**
	 * Stays null until a tag is tapped. Publishing is refused while it is empty.
	 */
	private String typeId;
	
	private AlbumApi albumApi = new AlbumApi();
	
	private File cameraDir;
	private File currCameraPhotoFile;
	private String photoNameString;		// 文件名
	private int outWidth = 640;			// 缩略图宽度
	private int outHeight = 853;		// 缩略图高度
	
	/**
	 * Index where the upload chain starts. After each successful upload it is set to that photo's
	 * index, and it is reset to 0 whenever photos are deleted.
	 */
	private int loadcount=0;
	/**
	 * True while an area request is in flight, so repeated taps on the area field do not start
	 * duplicate requests.
	 */
	private Boolean recvArea=false;
	
	private AreaAction areaAction;
	
	/**
	 * Once true, leaving the screen returns RESULT_OK. It is set after an area change or a
	 * successful publish.
	 */
	private Boolean returnRefresh = false;
	
	/**
	 * Every inflated tag view, kept so that selecting one tag can clear the highlight on all the
	 * others.
	 */
	private List<View> typeViewList = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playadd_layout);	
		// Restores the camera output path, because this activity can be recreated while the camera
		// app is in front.
		if(savedInstanceState!=null){
			photoNameString = savedInstanceState.getString("photoNameString");
		}

		BindView();
		initData();
		addLisener();
		GetActivityType();
		super.baseInit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path string is saved. currCameraPhotoFile is lost on recreation, which is why
		// onActivityResult rebuilds the file from photoNameString.
		outState.putString("photoNameString", photoNameString);
	}
	
	/**
	 * Requests the tags for the current user. The tag strip is shown and the retry text hidden
	 * until the reply arrives. Each successful reply appends one view per tag to layouttype and to
	 * typeViewList.
	 */
	private void GetActivityType(){
		BusinessApi api = new BusinessApi();
		scrollview.setVisibility(View.VISIBLE);
		gettypeid.setVisibility(View.GONE);
		api.getActivityType(MyApplication.getInstance().getUserInfoVo().getUid(), 0, "1000", new ArrayAjaxCallback<MarkVo>(getBaseContext(), MarkVo.class, true) {
			@Override
			public void onResult(final List<MarkVo> t) {
				super.onResult(t);
				// An empty or missing list falls back to the retry text. Tapping that text calls
				// this method again.
				if(t==null || t.isEmpty()){
					gettypeid.setVisibility(View.VISIBLE);
					scrollview.setVisibility(View.GONE);
					Logger.v("xdyLog.Rev", "无标签");
					return ;
				}
				for(int i=0;i<t.size();i++){
					final MarkVo markVo = t.get(i);
					// Each tag row shows the name and id, with null or empty values replaced by
					// "". The click handler captures markVo and view per iteration.
					final View view = LayoutInflater.from(PlayAddActivity.this).inflate(R.layout.activitytype_item, null);
					typeViewList.add(view);
					TextView markName = (TextView)view.findViewById(R.id.markName);
					TextView markId = (TextView)view.findViewById(R.id.markId);
					Logger.v("xdyLog.Rev", "添加标签:"+markVo.getName()+"("+markVo.getId()+")");
					if(!TextUtils.isEmpty(markVo.getName())){
						markName.setText(markVo.getName());
					}else
						markName.setText("");
					if(!TextUtils.isEmpty(markVo.getId())){
						markId.setText(markVo.getId());
					}else
						markId.setText("");
					layouttype.addView(view);
					// Single selection: a tap stores that tag's id, clears every tag background,
					// then paints only this one blue.
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							typeId = markVo.getId();
							for(View v1 : typeViewList){
								v1.setBackgroundColor(Color.TRANSPARENT);
							}
							view.setBackgroundColor(Color.BLUE);
							Logger.v("xdyLog.Click", "typeId:"+typeId);
						}
					});
				}
			}
			// A failed request shows the same retry text as an empty reply.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				gettypeid.setVisibility(View.VISIBLE);
				scrollview.setVisibility(View.GONE);
				Logger.v("xdyLog.Rev", "请求获取标签失败");
			}
		});
	}
	
	private void BindView(){
		// Fills MyApplication's shared DisplayMetrics object with this window's display metrics
		// before the photo adapter is created.
		this.getWindowManager().getDefaultDisplay().getMetrics(MyApplication.getDisplayMetrics());  

		gridAdapter = new AddMultiplePhotoAdapter(this);
		gridview.setAdapter(gridAdapter);
	}
	
	private void initData(){
		areaAction = new AreaAction(this);
		
		application = (MyApplication)this.getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		Logger.v("xdyLog.Show", "当前uid:"+uid);
		
		areaEditText.setText(application.getAreaName());
		
		//----------------------------拍照功能-------------------------------
		//创建系统相机中照片存放的目录
		cameraDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + getPackageName() + "/Camera");
		Logger.v("xdyLog.Show", "拍照保存路径:"+cameraDir);
		// The camera folder is created only when external storage is mounted. If mkdirs fails, a
		// toast is shown, but the screen carries on.
		if (FileTool.isMounted() && !cameraDir.exists()) {
			if (!cameraDir.mkdirs()) {
                Toast.makeText(this, getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
	private void addLisener(){		
		// Retry path shown after an empty or failed tag load.
		gettypeid.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GetActivityType();
			}
		});
		
		areaEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The area picker opens only when area data is already stored. Otherwise the user
				// is told to wait, and one refresh is started unless one is already running.
				if(areaAction.IsExistArea()){
					Intent intent = new Intent(PlayAddActivity.this, AreaInfoActivity.class);
					startActivityForResult(intent, CHANGEAREAREQUEST_CODE);
				}else{
					showToast("更新地区中,请稍候再试");
					if(!recvArea){
						GetAreaInfo();
					}
				}
			}
		});
		
		endtimeEditText.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//报名截止日期
				DatePickerLisenerImpl lisenerImpl = new DatePickerLisenerImpl(PlayAddActivity.this, endtimeEditText,1);
				lisenerImpl.show();
			}
		});
		
		gridview.setOnItemClickListener(new ItemClickListener());
		
		//------------------------------------本地图片和拍照------------------------------------------------
		addimageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// 选择弹出框
				final DialogImageSelect dialogImageSelect = new DialogImageSelect(PlayAddActivity.this);  
				dialogImageSelect.show();
				
				// 本地图片
				dialogImageSelect.getBtnLocalImage().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();						
						Intent intent = new Intent();
						// Passes the current photo count, presumably so the picker can limit how
						// many more may be chosen.
						intent.putExtra("count", gridAdapter.getCount());
						intent.setClass(PlayAddActivity.this, SelectMultiplePhotoActivity.class);			
						startActivityForResult(intent, PHOTO_LOCAL);	
					}
				});
				
				// 拍照
				dialogImageSelect.getBtnCamera().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogImageSelect.dismiss();

			            //设置照片文件名
			            String fileNameString = getPhotoFileName();
			            
			            //创建照片文件
			            currCameraPhotoFile = new File(cameraDir, fileNameString);
			            // Keeps the full path as a string so it survives onSaveInstanceState. The
			            // camera writes to currCameraPhotoFile through EXTRA_OUTPUT.
			            photoNameString = cameraDir + "/" + fileNameString;
			            //开启相机进行拍照
			            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currCameraPhotoFile));//设置照片输出位置
			            startActivityForResult(intent, PHOTO_CAMERA);
					}
				});
			}
		});	
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();		
		setTitleContent("新建攻略");
		setTitleRight("发布");
	}
	
	@Override
	protected void titleBtnBack() {
		// Tells the caller to refresh only when the area changed or a post was published.
		if(returnRefresh){
			setResult(RESULT_OK);
		}
		super.titleBtnBack();
		this.hideSoftKeyboard();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies the same result rule when the hardware back key is pressed.
		if(KeyEvent.KEYCODE_BACK == keyCode && returnRefresh){
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Checks run in order and stop at the first failure, each with its own toast: tag, name,
		// content, area, head count, deadline.
		if(TextUtils.isEmpty(typeId)){
			showToast("请选择标签");
			return;
		}
		if(TextUtils.isEmpty(nameEditText.getText().toString())){
			showToast("活动名称不能为空");
			return;
		}
		if(TextUtils.isEmpty(descriptionEditText.getText().toString())){
			showToast("活动内容不能为空");
			return;
		}
		if(TextUtils.isEmpty(areaEditText.getText().toString())){
			showToast("请选择活动区域");
			return;
		}
		String totalString = totalsEditText.getText().toString();
		if(TextUtils.isEmpty(totalString)){
			showToast("人数限制不能为空");
			return;
		}else{
			// Head count must be 1 to 500 inclusive. For example, 0 and 501 are rejected, while 1
			// and 500 pass.
			int totals = Integer.parseInt(totalString);
			if(!(1<=totals && totals<=500)){
				showToast("人数限制范围为1~500");
				return;
			}
		}
		if(TextUtils.isEmpty(endtimeEditText.getText().toString())){
			showToast("请选择报名截止日期");
			return;
		}		
		
		commitAlbum();
	}	
	
	// 提交相册
	private void commitAlbum(){
		if(!NetworkUtils.haveInternet(PlayAddActivity.this)) {
			 Toast.makeText(PlayAddActivity.this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		 }else{
			// With no photos the post is sent at once with an empty photo string. Otherwise the
			// upload chain starts, and it calls addPlay after the last photo.
			if(gridAdapter.getCount()<1){
				addPlay("");
			}else{
				// Starts at loadcount rather than 0. After a partial failure, a retry begins at
				// the last index that succeeded.
				uploadBitmap(loadcount);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode) {
			if (requestCode == PHOTO_LOCAL) {
			    //获取返回数据
				addList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
				gridAdapter.addList(addList);
				
				// 图片极数 大于 9, 则隐藏添加图片按钮
				if(gridAdapter.getCount()>=9){
					addimageView.setVisibility(View.INVISIBLE);
				}
			}
			else if (requestCode == PHOTO_CAMERA) {	// 照相
				// 获取缩小的bitmap 节省内存
				Uri uri = Uri.fromFile(new File(photoNameString));  
				// Builds a small preview from the file the camera wrote, rather than keeping a
				// full-size bitmap in memory.
				Bitmap scaleBitmap = null;
				try {  
					BitmapFactory.Options options = new BitmapFactory.Options();  
					options.inJustDecodeBounds = false;  
					// The decoder rounds the sample size down to a power of two, so 10 acts as 8.
					// For example, a 4000x3000 photo decodes to about 500x375.
					options.inSampleSize = 10;   
					scaleBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);  
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
					// If the camera produced no file, the photo is silently not added.
					return;
				}
				
				// 照片旋转角度
				int degree = getBitmapDegree(photoNameString);
				// Turns the preview upright using the photo's EXIF orientation.
				if(degree!=0)
					scaleBitmap = rotateBitmapByDegree(scaleBitmap, degree);
				
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPath_absolute(photoNameString);
				// Stores both the plain path, used later for uploading, and a file URI form of the
				// same path.
				photoInfo.setPath_file("file://" + photoNameString);
				photoInfo.setBitmap(scaleBitmap);
				
				gridAdapter.addObject(photoInfo);
				
				// 图片极数 大于 9, 则隐藏添加图片按钮
				if(gridAdapter.getCount()>=9){
					addimageView.setVisibility(View.INVISIBLE);
				}
			}else if(requestCode == CHANGEAREAREQUEST_CODE){
				Logger.v("xdyLog.Show", "当前地区:"+application.getAreaName()+"("+application.getAreaCode()+")");
				// The area picker stores its choice in MyApplication, so the field simply re-reads
				// it from there.
				areaEditText.setText(application.getAreaName());
				
				returnRefresh = true;
			}
		}
	}  
	
    /** 
     * 使用当前系统时间作为上传图片的名称
     */  
    public static String getPhotoFileName(){   
    	// Names are "IMG_" plus the date and time to the second, plus ".jpg". Two shots within the
    	// same second would get the same name.
    	@SuppressLint("SimpleDateFormat")      
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
        Date date = new Date(System.currentTimeMillis());   
        return dateFormat.format(date) + ".jpg";  
    }
   
    /**
     * Maps EXIF orientation to clockwise degrees. Normal, any other orientation value, or a read
     * error all yield 0.
     */
    private int getBitmapDegree(String path) { 
    	int degree = 0; 
    	try { 
    		// 从指定路径下读取图片，并获取其EXIF信息 
    		ExifInterface exifInterface = new ExifInterface(path); 
    		// 获取图片的旋转信息 
    		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
    		// Only the three pure rotations are handled. Mirrored orientations fall through and
    		// keep degree at 0.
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
     * 将图片按照指定的角度进行旋转  
     * @param bm 需要旋转的图片  
     * @param degree 指定的旋转角度  
     * @return 旋转后的图片  
     */   
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {  
        // Returns a rotated copy and recycles the input, so callers must use only the returned
        // bitmap. If memory runs out, the input is returned unrotated.
        Bitmap returnBm = null;  
        // 根据旋转角度，生成旋转矩阵  
        Matrix matrix = new Matrix();  
        matrix.postRotate(degree);  
        try {  
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片  
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);  
        } catch (OutOfMemoryError e) {  
        }  
        // A null result only happens after OutOfMemoryError. In that case the original is kept.
        if (null == returnBm) {  
            returnBm = bm;  
        }  
        // createBitmap can return the same instance, so the input is recycled only when a new
        // bitmap was made.
        if (bm != returnBm) {  
            bm.recycle();  
        }  
        return returnBm;  
    }
    
                
    /**
     * Uploads one photo and, on success, calls itself for the next index. This way uploads run
     * strictly one after another. After the last one, the joined URLs go to addPlay.
     */
    private void uploadBitmap(final int index){
    	Logger.v("xdyLog.Send", "index:"+index);
    	String imgPath = gridAdapter.getItem(index).getPath_absolute();
    	int degree = getBitmapDegree(imgPath);
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imgPath, outWidth, outHeight);
        // An unreadable file ends the chain. The wait dialog is closed so the user can try again.
        if(bitmap==null){
        	Toast.makeText(PlayAddActivity.this, "相片不存在", Toast.LENGTH_SHORT).show();
        	if(getWaitDialog().isShowing()){
				getWaitDialog().dismiss();
			}
        	return;
        }
        
        // Rotation is read from the original file before decoding, because the sampled bitmap
        // carries no EXIF data.
        if(degree!=0)
			bitmap = rotateBitmapByDegree(bitmap, degree);
        
        // Each photo is sent as its own request, with type "2", for the current user.
        albumApi.upload(uid, "2", bitmap,
	        new PanLvApi.ClientAjaxCallback() {
	        	@Override
				public void onStart() {
					super.onStart();
					// Only the first upload in the chain shows the dialog. Later uploads find it
					// already showing.
					if(!getWaitDialog().isShowing()){
						getWaitDialog().setMessage("正在上传相片...");
						getWaitDialog().show();
					}
				}
	        	
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					// An empty data part is treated as a timeout, and the chain stops.
					if(TextUtils.isEmpty(data)){
						Logger.v("xdyLog.Rev", "data为空");
						getWaitDialog().dismiss();
						Toast.makeText(PlayAddActivity.this, "网络超时,请稍候再试",Toast.LENGTH_LONG).show();
					}else{
						JSONObject jsonObject = JSON.parseObject(data);
						String photoUrl = jsonObject.getString("photoUrl");
						Logger.v("xdyLog.Rev", "获取url["+index+"]:"+photoUrl);
						gridAdapter.getItem(index).setPhotoUrl(photoUrl);
						
						// Records this index as done, so a retry after a failure resumes here.
						loadcount = index;
						// Example with three photos: the success for index 2 meets 2 >= 3-1, so
						// the URLs are joined and published.
						if(loadcount>=gridAdapter.getCount()-1){
							// 多图片
							String allphotoUrl=null;
							// Joins the non-empty URLs with "#". For example, "a", "" and "b"
							// become "a#b". If every URL is empty, null is sent.
							for(int i=0;i<gridAdapter.getCount();i++){
								String urlString = gridAdapter.getItem(i).getPhotoUrl();
								if(!TextUtils.isEmpty(urlString)){
									if(TextUtils.isEmpty(allphotoUrl)){
										allphotoUrl = urlString;
									}else{
										allphotoUrl = allphotoUrl+"#"+urlString;
									}
								}
							}
							addPlay(allphotoUrl);
						}else{
							// The next upload runs only while the dialog is still showing, so
							// dismissing it stops the chain.
							if(getWaitDialog().isShowing()){
								uploadBitmap(loadcount+1);
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// On failure the chain stops, and loadcount keeps the last successful index.
					getWaitDialog().dismiss();
					Toast.makeText(PlayAddActivity.this, "服务器响应错误:"+strMsg,Toast.LENGTH_LONG).show();
				}
			});
	}
    
    
    /**
     * Sends the form fields, the tag and the joined photo URLs as one post. The start time is the
     * current moment, and the area code is the one held in MyApplication.
     */
    @SuppressLint("SimpleDateFormat")
    public void addPlay(String photoUrl){
    	BusinessApi busA = new BusinessApi();
		
		String name = nameEditText.getText().toString();
		String totals = totalsEditText.getText().toString();
		String endtime = endtimeEditText.getText().toString();

		String description = descriptionEditText.getText().toString();
		// The deadline text is parsed by TextdescTool. Only the day is kept.
		Calendar mCalendar = TextdescTool.getCalendar(endtime);
		Date date = mCalendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		// The deadline becomes yyyyMMdd followed by 235959, which is the last second of the chosen
		// day.
		endtime = simpleDateFormat.format(date) + "235959";

		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Start time is the current time, formatted as yyyyMMddHHmmss.
		String begintime = format.format(curDate);
		
		String areaCode = application.getAreaCode();
		
		Logger.v("xdyLog.Send", "发布一起玩"+
				"uid:"+uid+
				" name:"+name+
				" areaCode:"+areaCode+
				" totals:"+totals+
				" begintime:"+begintime+
				" endtime:"+endtime+
				" description:"+description+
				" typeId:"+typeId+
				" photoUrl:"+photoUrl);
		
		// The same area code and description text fill several parameters of the request.
		busA.addActivityAction(uid, name, "0", "不限",areaCode, totals, description, 
				areaCode, "1","1", begintime, endtime, description, description,typeId,photoUrl, 
				new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在发布...");
				Logger.v("xdyLog.Send", "正在发布...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The dialog is closed before the reply is examined, whatever the outcome.
				getWaitDialog().cancel();
				Logger.v("xdyLog.Rev", "发布结果:"+t);
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				if(TextUtils.isEmpty(data)){
					Logger.v("xdyLog.Rev", "data为空");
				}else{
					String revString = null;
					try {
						// The data part is URL-decoded. If decoding fails, revString stays null,
						// which is then handled as the timeout case.
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Logger.v("xdyLog.Rev", "发布结果data:"+revString+"  desc:"+desc);
					// An empty or "[]" result is reported as a timeout rather than as a failure.
					if(!(TextUtils.isEmpty(revString) || revString.equals("[]"))){
						// Only "1" means the post was created. Any other value shows a failure
						// toast and keeps the form.
						if(revString.equals("1")){
							if(TextUtils.isEmpty(desc)){
								showToast("发布成功!");
								Logger.v("xdyLog.Rev", "发布成功");
							}else{
								showToast(desc);
								Logger.v("xdyLog.Rev", "desc:"+desc);
							}
							
							// Marks the caller for refresh, then leaves through the back path so
							// that RESULT_OK is set.
							returnRefresh = true;
							titleBtnBack();
						}else{
							showToast("发布失败!");
							Logger.v("xdyLog.Rev", "发布失败!");
						}
					}else{
						Toast.makeText(PlayAddActivity.this, "网络超时,请稍候再试",Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				
				getWaitDialog().cancel();
				Toast.makeText(PlayAddActivity.this, "网络超时,请稍候再试",Toast.LENGTH_LONG).show();
				Logger.v("xdyLog.Rev", "发布请求失败"+strMsg);
			}
		});
    }
    
    
    /**
	 * 获取地区内容
	 */
    public void GetAreaInfo(){
		// Fetches area data and stores it through areaAction. It does nothing when checkNetWork
		// reports no network.
		if(checkNetWork()){			
			final BusinessApi busA = new BusinessApi();
			// Set before the request so the area field will not start another one. Every outcome
			// below resets it.
			recvArea = true;
			busA.getAreaInfo(uid, new PanLvApi.ClientAjaxCallback(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try{
						String data = ErrorCode.getData(getBaseContext(), t);
						if(TextUtils.isEmpty(data)){
							recvArea = false;
							showToast("更新地区失败");
						} else{
							//解码
							String revString = null;
							try {
								revString = URLDecoder.decode(data,"utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取地区内容data:"+revString);
							// The decoded text is parsed as a JSON array of AreaVo. A parse error
							// is caught by the outer handler.
							List<AreaVo> list = JSON.parseArray(revString, AreaVo.class);			
							
							// Only a non-empty list replaces the stored areas. An empty list
							// leaves the old ones in place.
							if(list!=null && list.size()>0){
								areaAction.saveAreaList(list);
							}
							recvArea = false;
						}						
					}catch(Exception e){
						// Any decoding or parsing error counts as a failed update, and the flag is
						// cleared so the user can retry.
						e.printStackTrace();
						Logger.v("xdyLog.Error", "解析data错误");
						recvArea = false;
						showToast("更新地区失败");
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					Logger.v("xdyLog.Rev", "获取地区内容失败");
					recvArea = false;
					showToast("更新地区失败");
				}
			});			
		}
	}
	
    //--------------------------------------内部类------------------------------------------
    @SuppressWarnings("rawtypes")
	private class ItemClickListener implements AdapterView.OnItemClickListener  
    {  
        /**
         * Tapping any grid photo opens a dialog that offers to delete that photo or all of them.
         */
        @Override  
        public void onItemClick(AdapterView<?> arg0,View view, final int position, long arg3)  
        {  
        	// 点击图片弹出框
        	final DialogDeletePhoto dialogDeletePhoto = new DialogDeletePhoto(PlayAddActivity.this);
        	dialogDeletePhoto.show();
        	
    		// 按钮-删除全部
    		dialogDeletePhoto.getBtnDeleteAll().setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dialogDeletePhoto.dismiss();	
    				// Clearing every photo resets the upload start point and shows the add button
    				// again, since the count is now under nine.
    				gridAdapter.removeAll();	// 清空适配器
    				// Indexes shift after a removal, so the next upload chain must start from the
    				// first photo.
    				loadcount = 0;
    				addimageView.setVisibility(View.VISIBLE);
                }
    		});
    		
    		// 按钮-删除
    		dialogDeletePhoto.getBtnDeleteOne().setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dialogDeletePhoto.dismiss();
    				// Checks that the position is still within the list before removing the photo.
    				if(position>=0 && position<gridAdapter.getCount()){
    					gridAdapter.removeObject(gridAdapter.getItem(position));	// 删除图片
    					loadcount = 0;
    				}
    				// One fewer photo means the count is below nine, so the add button is shown
    				// again.
    				addimageView.setVisibility(View.VISIBLE);
                }
    		});
        }  
    }
    
}
