/*
 * Lets the user pick a photo from the gallery or camera, uploads it, then uses the returned photo
 * URL in one of three ways chosen by the intent's "tag" extra. Tag "0" sets the user's profile
 * background, tag "5" posts a mood text with the image, and any other tag adds a growth-record
 * entry with a photo name. onCreate reads the user, customer and stored students to fill uid, sid
 * and schid, then opens the picker at once. The chosen image reaches selectPhoto(Bitmap) through
 * ImageInfoAction's listener. titleBtnRight validates the input and starts the upload, and
 * uploadRecoverSuccess dispatches by tag.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.api.UserInfoApi;
import com.renlario.im.app.control.DialogImageSelect;
import com.torvalio.image.BitmapUtils;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 上传照片：修改背景、发表说说或加入成长档案
 * 
 */
public class AddPhotoActivity extends BaseActivity {

	@ViewInject(id = R.id.txt_name)
	private TextView txtName;

	@ViewInject(id = R.id.album_edit_name)
	private EditText editName;

	@ViewInject(id = R.id.album_hliner)
	private ImageView hliner;

	@ViewInject(id = R.id.album_img_recover)
	private ImageView imgRecover;

	@ViewInject(id = R.id.album_check_privacy)
	private CheckBox checkPrivacy;

	@ViewInject(id=R.id.img_recover)
	private  TextView imgRecovertxt;
	/**
	 * Receives the decoded bitmap from imageInfoAction after a gallery or camera result and hands
	 * it to selectPhoto(Bitmap).
	 */
	private ImageInfoAction.OnBitmapListener imageBitmapListener;
	private ImageInfoAction imageInfoAction;

	private String uid;
	private Bitmap tempBitmap; // 缩略显示的Bitmap
	private Bitmap selectBitmap; // 加到服务器的Bitmap
	/**
	 * Mode switch from the launching intent: "0" means background, "5" means mood post, anything
	 * else means growth record.
	 */
	private String tag;
	private MyApplication application;
	private AlbumApi albumApi = new AlbumApi();

	/**
	 * Holds the id of the last stored student after onCreate's loops; it stays null when no
	 * students are stored.
	 */
	String sid;
	private CustomerVo customerVo;
	/**
	 * Working copy that gets edited and sent. customerVo is replaced only after the server accepts
	 * a change.
	 */
	private CustomerVo customerVoClone;
	private FinalDb stDB;
	private String type;
	private String schid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_album_layout);

		application = (MyApplication) getApplication();
		UserInfoVo userinfo = application.getUserInfoVo();
		uid = userinfo.getUid();
		// The launching intent must carry extras with a string "tag"; later tag.equals calls
		// assume it is non-null.
		tag=this.getIntent().getExtras().getString("tag");
		customerVo = application.getCustomerVo();
		type=userinfo.getType();
		baseInit();
		// Cloned only after baseInit, from the customer held by the application.
		customerVoClone = customerVo.clone();
		
		// Background mode needs no name, so the whole name row is hidden; mood mode keeps the
		// field but reuses it for the mood text.
		if ("0".equals(tag)) {
			txtName.setText("相片名:");
			txtName.setVisibility(View.GONE);
			editName.setVisibility(View.GONE);
			hliner.setVisibility(View.GONE);
			imgRecovertxt.setText("照片:");
		}else if(tag.equals("5")){
			txtName.setVisibility(View.GONE);
			editName.setHint("您此刻的心情！");
			imgRecovertxt.setText("照片:");
		}
		stDB=getFinalDb();
		List<StudentVo> students=stDB.findAll(StudentVo.class);
		int i=0;
		// Each pass overwrites sid, so with students A and B stored, sid ends as B's id.
		for (i = 0; i < students.size(); i++) {
			 sid=	students.get(i).getSid();
			 System.out.println("sid------"+sid);
		}
		// Type "1" users take the school id from their own info. Others take it from the last
		// stored student, so with A (school S1) and B (school S2), schid becomes S2.
		if (type.equals("1")) {
			 schid=userinfo.getSchoolId();
		}else {
			
			List<StudentVo> students1=stDB.findAll(StudentVo.class);
			for (i = 0; i < students1.size(); i++) {
				sid=	students1.get(i).getSid();
				schid=students1.get(i).getSchoolId();
				 System.out.println("sid------"+sid);
			}
		}
		
		
		initParam();
		onClick();
		// Simulates a tap on the image so the source-selection dialog appears as soon as the
		// screen opens.
		imgRecover.performClick();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// The privacy option is hidden and forced off in every mode.
		checkPrivacy.setVisibility(View.GONE);
		checkPrivacy.setChecked(false);
	}

	private void onClick() {
		imgRecover.setOnClickListener(new selectClick());
	}

	private void initParam() {
		imageBitmapListener = new ImageInfoAction.OnBitmapListener() {

			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				selectPhoto(bm);

			}
		};
		imageInfoAction = new ImageInfoAction(this);
		imageInfoAction.setOnBitmapListener(imageBitmapListener);
		// Requests a 240x320 output from ImageInfoAction.
		imageInfoAction.setOutHeight(320);
		imageInfoAction.setOutWidth(240);
	}

	// ==========================select photo===========================

	void selectPhoto() {
		// Opens the gallery. The result returns through onActivityResult, then imageInfoAction,
		// then the listener, then selectPhoto(Bitmap).
		imageInfoAction.getLocolPhoto();
	}

	/**
	 * A null bitmap leaves the current choice untouched. Otherwise both old bitmaps are recycled
	 * first, so only one 150x150 preview and one full-size upload bitmap are held.
	 */
	void selectPhoto(Bitmap bitmap) {
		if (bitmap != null) {
			if (tempBitmap != null) {
				tempBitmap.recycle();
			}
			tempBitmap = BitmapUtils.resizeImage(bitmap, 150, 150);
			imgRecover.setImageBitmap(tempBitmap);
			if (selectBitmap != null) {
				selectBitmap.recycle();
			}
			selectBitmap = bitmap;
		}
	}

	// ==========================select photo===========================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is required; without it ImageInfoAction never delivers the picked or captured
		// bitmap.
		imageInfoAction.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(R.string.new_album));
		setTitleRightBackgound(R.drawable.confirm);
	}

	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports RESULT_OK even when nothing was uploaded.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Tags "0" and "5" only need a photo; other tags also require a non-empty name, which is
		// checked before the photo.
		if(tag.equals("0")){
			if (selectBitmap == null) {
				showToast(getResources().getString(R.string.toast_photobitmap));
			} else {
				commitAlbum();
			}
		}else if(tag.equals("5")){
			if (selectBitmap == null) {
				showToast(getResources().getString(R.string.toast_photobitmap));
			} else {
				commitAlbum();
			}
		}else{
			if (editName.getText().toString().equals("")) {
				showToast(getResources().getString(R.string.toast_album));
			} else if (selectBitmap == null) {
				showToast(getResources().getString(R.string.toast_photobitmap));
			} else {
				commitAlbum();
			}
		}
		
	}

	private void commitAlbum() {
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
		} else {
			uploadBitmap();

		}
	}

	private void uploadBitmap() {

		// The full selectBitmap is sent, not the preview. A non-null reply is read as JSON, and
		// its "photoUrl" drives the follow-up step.
		albumApi.upload(uid, "2", selectBitmap,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在上传......");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						String data = ErrorCode.getData(getBaseContext(), t);
						if (data != null) {
							String photoUrl = JSON.parseObject(data).getString(
									"photoUrl");
							Logger.v("xdyLog.Rev", "photoUrl:" + photoUrl);
							uploadRecoverSuccess(photoUrl);

							getWaitDialog().setMessage("封面上传成功......");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().dismiss();
						Toast.makeText(AddPhotoActivity.this,
								"服务器响应错误:" + strMsg, Toast.LENGTH_LONG).show();
					}
				});
	}

	// 上传封面成功后
	protected void uploadRecoverSuccess(String photourl) {
		String albumname = editName.getText().toString();
		if ("0".equals(tag)) {//修改背景
			updateCustomer(photourl);
		} else if("5".equals(tag)) {//说说
			addFriendsCircles(albumname, photourl);
		}else{//成长档案
			addGrow(albumname,photourl);
		}

	}

	// 启动照相机
	void cameraPhoto() {
		imageInfoAction.getCameraPhoto();
	}

	/**
	 * Handles only the image view. It checks that storage is mounted, then that it is available,
	 * and only then offers gallery or camera; each button dismisses the dialog before starting.
	 */
	class selectClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.album_img_recover:
				if (!FileTool.isMounted()) {
					Toast.makeText(
							AddPhotoActivity.this,
							getResources().getString(R.string.toast_sdcard_mounted),
							Toast.LENGTH_SHORT).show();
				} else if (!FileTool.isSDCardAvailable()) {
					Toast.makeText(
							AddPhotoActivity.this,
							getResources().getString(R.string.toast_sdcard_available),
							Toast.LENGTH_SHORT).show();
				} else {
					final DialogImageSelect dialogImageSelect = new DialogImageSelect(
							AddPhotoActivity.this);
					dialogImageSelect.show();
					dialogImageSelect.getBtnLocalImage().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogImageSelect.dismiss();
									selectPhoto();
								}
							});

					dialogImageSelect.getBtnCamera().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogImageSelect.dismiss();
									cameraPhoto();
								}
							});
				}
				break;
			}
		}
	}

	
	public void addGrow(String photoName,String photoUrl) {
		BusinessApi busA = new BusinessApi();
		// Sends the uid, the last student's sid, the uploaded photo URL and the typed name as the
		// photo name; the remaining arguments are fixed literals, an empty string or null.
		busA.addGrowAction(uid,sid, "0", "0", "0", "", photoUrl, photoName, null, null, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在上传......");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String strData = ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				if (strData != null) {
					try {
						System.out.println("加入成长档案=" + URLDecoder.decode(strData, "utf-8"));
						// Success means the URL-decoded reply equals "1". On success the screen
						// reports RESULT_OK and leaves through the back-button handler.
						if ("1".equals(URLDecoder.decode(strData, "utf-8"))) {
							showToast("发表成功!");
							System.out.println("发表成长档案信息成功");
							setResult(RESULT_OK);
							titleBtnBack();
						} else {
							showToast("提交失败!");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("提交失败!");
				Log.v("加入成长档案请求失败", strMsg);
			}
		});

	}
	
	
	/**
	 * Sends the whole profile with only the background changed, so the other fields must first be
	 * refreshed from customerVo.
	 */
	private void updateCustomer(String background) {
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			if (!getCustomerinfo()) {
				return;
			}
			customerVoClone.setBackground(background);

			// The clone is flattened into a field map, and the full map is posted through
			// editInfo.
			Map<String, String> customermap = TextdescTool
					.objectToMap(customerVoClone);
			UserInfoApi uia = new UserInfoApi();

			Logger.v("xdyLog.Send",
					"uid:" + customerVoClone.getUid() + "  customermap:"
							+ customermap);

			uia.editInfo(customerVoClone.getUid(),
					customermap, new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在提交......");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								String Data = ErrorCode
										.getData(getBaseContext(), t);
								// The raw reply, not decoded, must be "1". Then the change is
								// saved to FinalDb and to the application, and a fresh clone is
								// taken so later edits start from the saved state.
								if (Data != null && "1".equals(Data)) {
									stDB.update(customerVoClone);
									application
											.setCustomerVo(customerVoClone);
									customerVo = application.getCustomerVo();
									customerVoClone = customerVo.clone();
									getWaitDialog().dismiss();
									Logger.v("xdyLog.Rev", "修改背景图片成功data:"+ Data);
									showToast("修改背景图片成功！");
									setResult(RESULT_OK);
									titleBtnBack();
								} else {
									getWaitDialog().dismiss();
									showToast("修改背景失败！");
									// On rejection the screen still leaves, without RESULT_OK.
									titleBtnBack();

								}

							} catch (Exception e) {
								showToast("错误(0,1)");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().setMessage("提交失败！");
							getWaitDialog().dismiss();
							titleBtnBack();
						}
					});

		}

	}

	// 获取个人资料
	private boolean getCustomerinfo() {
		customerVoClone.setName(customerVo.getName());
		customerVoClone.setBirthday(customerVo.getBirthday());
		customerVoClone.setSign(customerVo.getSign());
		customerVoClone.setHeight(customerVo.getHeight());
		customerVoClone.setWeight(customerVo.getWeight());
		customerVoClone.setProfession(customerVo.getProfession());
		customerVoClone.setPhone(customerVo.getPhone());
		customerVoClone.setSalary(customerVo.getSalary());
		customerVoClone.setInterest(customerVo.getInterest());
		customerVoClone.setQq(customerVo.getQq());
		return true;
	}

	
	// 加入朋友圈
		public void addFriendsCircles(String contentString,String url) {
			BusinessApi busA = new BusinessApi();
			Logger.v("xdyLog.Send",
					"contentString:"+contentString+"  url:"+url);
		
			// 获取时间
			Date date = new Date();
			// 发送信息处理
			String tempString=contentString.replace("\"","\\\"").replace("/","\\/");
			tempString="<p>"+tempString+"</p>";
			String img=url.replace("\"","\\\"").replace("/","\\/");
			img="<img src=\\\""+img+"\\\"\\/>";
			String content=tempString+img;
			Logger.v("xdyLog.Send", "content:"+content);
			Calendar calendar = Calendar.getInstance();
			Date curDate = calendar.getTime();
			// The post time goes out as a 14-digit local timestamp in the pattern yyyyMMddHHmmss.
			String curString = new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
			Logger.v("xdyLog.Send:", "uid:"+uid+"   schid:"+schid+"   time:"+curString);
			
			// Posts with the resolved schid, a null third field and the literal "5".
			busA.addFriendsCirclesAction(uid, schid, null, "5", curString, content, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("发表中.....");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String strData = ErrorCode.getData(getBaseContext(), t);
					getWaitDialog().cancel();
					if (strData != null) {
						try {
							System.out.println("发表宝宝圈信息="
									+ URLDecoder.decode(strData, "utf-8"));
							// As in addGrow, only a decoded reply of "1" counts as success; a null
							// reply leaves the screen open with no toast.
							if ("1".equals(URLDecoder.decode(strData, "utf-8"))) {
								showToast("发表成功!");
								System.out.println("分享到宝宝圈成功");
								setResult(RESULT_OK);
								titleBtnBack();
							} else {
								showToast("发表失败!");
								System.out.println("发表宝宝圈信息失败");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					showToast("发表失败!");
					Log.v("发表失败", strMsg);
					System.out.println("请求发表宝宝圈信息失败");
				}
			});
		}
	  
	
	
}
