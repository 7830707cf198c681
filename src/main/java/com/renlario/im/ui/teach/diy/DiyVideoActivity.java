/*
 * Shows the detail screen for one DIY video: its cover image, title, description and play count,
 * buttons to collect, reward and share, and a staggered grid of related items. initData reads a
 * DiyDetailVo and other extras from the launching Intent, fills the views and loads the grid, and
 * addListener then wires the buttons. The cover comes from the "videoImgUrl" extra when present;
 * otherwise getThumbnail pulls a frame from the video on a background thread. Tapping the cover
 * checks connectivity before handing the decoded URL to VideoPlayActivity. Collect and reward go
 * through PaintApi callbacks, and showToast is the single message path for both the UI thread and
 * worker threads.
 */
package com.renlario.im.ui.teach.diy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.TextdescTool;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.torvalio.widget.grid.StaggeredGridView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.photo.util.BitmapUtil;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.KG_SharePopupWindow;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DiyDetailVo;
import com.renlario.im.vo.teach.diy.DiyInfoVo;
import com.renlario.im.vo.teach.wonderfulsecond.RewardGoodsVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.diy_video_layout)
public class DiyVideoActivity extends ShareBaseActivity {
	@ViewInject(R.id.video_img)
	private ImageView video_img;
	@ViewInject(R.id.play_num)
	private TextView play_num;// 播放次数
	@ViewInject(R.id.title_tv)
	private TextView title_tv;// 标题
	@ViewInject(R.id.base_layout)
	private LinearLayout mBottomLayout;
	@ViewInject(R.id.like_layout)
	private RelativeLayout mLikeLayout;
	@ViewInject(R.id.content_tv)
	private TextView content_tv;// 简介
	@ViewInject(R.id.btn_collection)
	private ImageView btn_collection;
	@ViewInject(R.id.btn_reward)
	private ImageView btn_reward;
	@ViewInject(R.id.btn_share)
	private ImageView btn_share;
	@ViewInject(R.id.listView)
	private StaggeredGridView listView;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.info_layout)
	private LinearLayout mInfoLayout;

	/**
	 * Created in initData, so CollectionAction and getRewardGoodsList can only be used after that
	 * method has run.
	 */
	private PaintApi api;
	private static final String TAG = "DiyVideoActivity";
	private Context mContext = this;
	private DiyDetailVo detailVo;
	private String title;
	private String introduct;
	private String faceUrl;
	private String videoUrl;
	private int videoWidth;
	private int videoHeight;
	private String readNum;
	private MediaPlayer mPlayer;
	private String shareUrl;
	private Timer mControllerTimer;
	/**
	 * Written by the thumbnail thread when extraction starts and read later on the UI thread, only
	 * to log how long the thumbnail took to appear.
	 */
	private long mStartTime;
	private List<DiyInfoVo> hotList = new ArrayList<DiyInfoVo>();
	private String goodsId;
	private Toast mToast;
	private String isCollect;
	private UserInfoVo userInfoVo;
	private MyAdapter listAdapter;
	private MyApplication application;
	private String videoImage;
	private KG_SharePopupWindow menuWindow;
	/**
	 * Built once when the field is initialised and shared by the cover image and every grid cell.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is set before super.onCreate, so the window is already fullscreen
		// when its content is laid out.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);	
		application = (MyApplication) getApplication();
		// Cached for CollectionAction, which sends this user's id with each collect request.
		userInfoVo = application.getUserInfoVo();		
		initData();
		addListener();
	}

	/**
	 * 弹出流量提示dialog
	 */
	private void showFlowPromptDialog() {
		// Positive button goes straight to playVideo; negative only dismisses, so the user stays
		// on this screen.
		new AlertDialog.Builder(mContext).setTitle("当前正在使用3G/4G网络，继续播放将产生流量费").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("播放", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				playVideo();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 获取视频缩略图
	 */
	private void getThumbnail() {
		// MediaMetadataRetriever can block while it fetches remote data, so extraction runs on a
		// plain thread and only the setImageURI call is posted back to the view's UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mStartTime = System.currentTimeMillis();
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					// An empty header map is passed, so the request carries no extra HTTP headers.
					retriever.setDataSource(videoUrl, new HashMap<String, String>());
					// getFrameAtTime with no argument returns a representative frame. It is
					// written to a temp file and shown by URI rather than passed on as a Bitmap.
					String path = BitmapUtil.saveEditTempBitmap(retriever.getFrameAtTime(), (BaseActivity)mContext);
					if (path != null) {
						video_img.post(new Runnable() {

							@Override
							public void run() {
								video_img.setImageURI(Uri.parse(path));
								Logger.d(TAG, "显示缩略图花了" + TextdescTool.formatMilliseconds((System.currentTimeMillis() - mStartTime)) + "秒");
							}
						});

					}
				} catch (IllegalArgumentException ex) {
					// Called from the worker thread; showToast switches to the UI thread itself.
					showToast("缩略图获取失败，无效的URI");
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					showToast("缩略图获取失败，无效的URI");
				} finally {
					// Runs whether extraction succeeded or failed, so the retriever's native
					// resources are freed on every path.
					try { retriever.release(); } catch (java.io.IOException e) { }
				}
			}
		}).start();
	}

	class ThumbnailTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
	}

	public void initData() {
		api = new PaintApi();
		detailVo = (DiyDetailVo) getIntent().getSerializableExtra("detailVo");
		title = detailVo.getTitle();
		introduct = detailVo.getDesc();
		videoUrl = detailVo.getVideoUrl();
		try {
			// The URL arrives percent-encoded in the extra. If decoding fails, the raw value is
			// kept and still used for thumbnails and playback.
			videoUrl = URLDecoder.decode(videoUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast(videoUrl + "不支持的编码格式");
			e.printStackTrace();
		}
		Logger.d(TAG, "videoUrl: " + videoUrl);
		readNum = detailVo.getReadNum();
		faceUrl = detailVo.getFaceUrl();

		videoImage = getIntent().getStringExtra("videoImgUrl");
		Logger.d(TAG, "首帧地址: " + videoImage);
		// A non-empty first-frame URL is loaded through the image library. Only when it is empty
		// or missing does the app extract a frame from the video itself.
		if(TextUtils.isEmpty(videoImage)){
			getThumbnail();
		}else{
			XUtilsBitmapFactory.display(video_img, videoImage, options);
		}

		goodsId = detailVo.getGoodsId();
		shareUrl = detailVo.getShareUrl();
		isCollect = getIntent().getStringExtra("isCollect");
		hotList = (List<DiyInfoVo>) getIntent().getSerializableExtra("hotList");

		title_tv.setText(title);
		content_tv.setText(introduct);

		// An empty or null read count shows as "0次播放", so the label never reads "null次播放".
		if (!TextUtils.isEmpty(readNum)) {
			play_num.setText(readNum + "次播放");
		} else {
			play_num.setText("0次播放");
		}
		// Only the exact string "1" marks the item as collected. Any other value leaves the button
		// unselected.
		if (isCollect.equals("1")) {
			btn_collection.setSelected(true);
		} else {
			btn_collection.setSelected(false);
		}

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// addList ignores a null list, so a missing "hotList" extra just leaves the grid empty.
		listAdapter.addList(hotList);

	}

	private void addListener() {
		btn_reward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getRewardGoodsList();
			}
		});
		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap from the share URL, title and description
				// captured in initData.
				menuWindow = new KG_SharePopupWindow(DiyVideoActivity.this, shareUrl, title, introduct);
				menuWindow.showAtLocation((View) findViewById(R.id.btn_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		btn_collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's current selected state picks the opt code: selected sends "1",
				// unselected sends "0". The state itself changes only in the success callback.
				if (btn_collection.isSelected()) {
					CollectionAction("1");
				} else {
					CollectionAction("0");
				}

			}
		});
		video_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断网络
				if (NetworkUtils.isnetWorkAvilable(mContext)) {
					if (NetworkUtils.isWiFiActive(mContext)) {
						playVideo();
					} else {
						// 非WiFi网络则提示流量费用
						showFlowPromptDialog();
					}
				} else {
					showToast(getResources().getString(R.string.toast_network));
				}
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void playVideo() {
		// videoImage may be empty when the cover was extracted locally, because the extracted
		// frame's path is never stored in this field.
		VideoPlayActivity.start(DiyVideoActivity.this, videoUrl, title, videoImage);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null unless the timer has been assigned, so the check prevents a cancel call on a
		// missing timer.
		if (mControllerTimer != null) {
			Logger.d(TAG, "隐藏控制器定时器取消");
			mControllerTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the adapter's list and refreshes the grid as the activity is torn down.
		listAdapter.removeAll();
	}

	@Override
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Cancelling the previous toast means rapid messages replace each other instead of
				// queuing up for long display times.
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(DiyVideoActivity.this, msg, Toast.LENGTH_LONG);
				mToast.show();
			}
		});
	}

	public void CollectionAction(String opt) {
		api.collectAction(this, userInfoVo.getUserId(), goodsId, opt, new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// On an error response the collect state stays as it was, so button and server do
				// not drift apart on a rejected request.
				if (ErrorCode.isError(DiyVideoActivity.this, t)) {
					return;
				}
				// Flips the local state only after the server accepts, keeping the next click's
				// opt code in step.
				btn_collection.setSelected(!btn_collection.isSelected());
				String desc = ErrorCode.getObjectDesc(t);
				if (!TextUtils.isEmpty(desc)) {
					showToast(desc);
				}
			}

			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
			}
		});
	}

	/**
	 * DIY详情
	 */
	private void getDiyDetail(String goodsId) {
		// Receives the goodsId of the grid item that was tapped in bindView.
		DiyDetailActivity.getStartIntent(getActivity(), true, goodsId, "");
	}

	/**
	 * 获取打赏商品列表
	 */
	public void getRewardGoodsList() {
		// The loading dialog opened in onStart is dismissed in both onSuccess and onFailure, so it
		// does not stay on screen after either outcome.
		api.getRewardGoodsList(this, "0", "100", new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中,请稍候...");
				getLoadingDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				// A null context is passed here, unlike in CollectionAction.
				if (ErrorCode.isError(null,t)) {
					return;
				}
				String rewardGoodsList = ErrorCode.getObjectData(t);
				// An empty body or the literal "[]" means nothing is available to reward with, so
				// RewardActivity is not opened and no message is shown.
				if (!TextUtils.isEmpty(rewardGoodsList) && !rewardGoodsList.equals("[]")) {
					List<RewardGoodsVo> list = JSON.parseArray(rewardGoodsList, RewardGoodsVo.class);
					Intent intent = new Intent(DiyVideoActivity.this, RewardActivity.class);
					// The parsed list is passed as Serializable together with this video's
					// goodsId, so RewardActivity knows which item the reward is for.
					intent.putExtra("rewardGoodsVo", (Serializable)list);
					intent.putExtra("goodsIdRelation", goodsId);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				getLoadingDialog().dismiss();
				showToast("服务器繁忙,请稍候再试!");
			}
		});
	}

	/**
	 * Holds the six child views of one diy_item row. They are looked up once per inflated row and
	 * kept as the row's tag for reuse.
	 */
	static class ViewHolder {
		public LinearLayout detaillayout;
		public DynamicHeightImageView imgUrl;
		public TextView title;
		public ShapedImageView headimg;
		public TextView name;
		public TextView readNum;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.detaillayout = (LinearLayout) view.findViewById(R.id.detaillayout);
			holder.imgUrl = (DynamicHeightImageView) view.findViewById(R.id.imgUrl);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.headimg = (ShapedImageView) view.findViewById(R.id.headimg);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.readNum = (TextView) view.findViewById(R.id.readNum);
			return holder;
		}
	}

	/**
	 * Backs the related-items grid with the DiyInfoVo list inherited from ObjectBaseAdapter.
	 */
	class MyAdapter extends ObjectBaseAdapter<DiyInfoVo> {

		@Override
		public void addList(List<DiyInfoVo> items) {
			// New items are appended to whatever is already in the list rather than replacing it.
			if (items == null) {
				return;
			}
			getLists().addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public void removeAll() {
			lists.clear();
			notifyDataSetChanged();
		}

		@Override
		public void addObject(DiyInfoVo t) {
			// Unlike addList and removeAll, this does not call notifyDataSetChanged, so callers
			// must refresh the grid themselves.
			lists.add(t);
		}

		@Override
		public DiyInfoVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<DiyInfoVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view already carries its ViewHolder in its tag. Only a fresh inflation
			// builds a new holder.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.diy_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			// Any exception while binding is printed and the view is still returned, so one bad
			// item does not stop the grid from rendering.
			try {
				bindView(viewHolder, position,convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}

		private void bindView(final ViewHolder viewHolder, int position,View convertView) {
			final DiyInfoVo diyInfoVo = getItem(position);
			String imgUrl = diyInfoVo.getFaceUrl();
			// The height ratio is set before the image loads, so the cell takes its final height
			// from the URL's size parameters and does not jump when the bitmap arrives.
			viewHolder.imgUrl.setHeightRatio(calculateHeightRatio(imgUrl));
			XUtilsBitmapFactory.display(viewHolder.imgUrl, imgUrl, R.drawable.df_pic, options);

			String title = diyInfoVo.getTitle();
			if (!TextUtils.isEmpty(title)) {
				viewHolder.title.setText(title);
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				// Clearing the text as well as hiding the view keeps a recycled row from holding
				// an earlier item's text.
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}

			String headImgUrl = diyInfoVo.getHeadUrl();
			XUtilsBitmapFactory.display(viewHolder.headimg, headImgUrl, R.drawable.default_avatar, options);

			String name = diyInfoVo.getNickName();
			if (!TextUtils.isEmpty(name)) {
				viewHolder.name.setText(name);
				viewHolder.name.setVisibility(View.VISIBLE);
			} else {
				viewHolder.name.setText("");
				viewHolder.name.setVisibility(View.GONE);
			}

			String readNum = diyInfoVo.getReadNum();
			if (!TextUtils.isEmpty(readNum)) {
				viewHolder.readNum.setText(readNum);
			} else {
				viewHolder.readNum.setText("0");
			}
			
			// A listener is set on every bind, so a recycled row always opens the item it
			// currently shows.
			viewHolder.detaillayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getDiyDetail(diyInfoVo.getGoodsId());
				}
				
			});
		}

		/**
		 * 获取图片的真实的高度比
		 * 
		 * @param originalImageUrl
		 *            带w、h参数的图片地址，如 "...jpg?w=360&h=270"
		 * @return 真实的高度比
		 */
		private double calculateHeightRatio(String originalImageUrl) {
			// Defaults to 1, giving a square cell when the URL is empty or lacks a '/' or either
			// marker.
			double ratio = 1;
			if (!TextUtils.isEmpty(originalImageUrl)) {
				// The width is read between the first '=' and the first '&', and the height after
				// the last '='. For example, "a/b.jpg?w=360&h=270" gives width "360" and height
				// "270", so the ratio is 270/360 = 0.75.
				int w1 = originalImageUrl.indexOf('=') + 1;
				int h1 = originalImageUrl.indexOf('&');
				int h2 = originalImageUrl.lastIndexOf('=') + 1;

				if (originalImageUrl.contains("/") && w1 - 1 != -1 && h1 != -1 && h2 - 1 != -1) {
					String weight = originalImageUrl.substring(w1, h1);
					String height = originalImageUrl.substring(h2);
					// Parsing assumes both values are numeric. A NumberFormatException here
					// propagates out to the try block in getView.
					double widthValue = Double.valueOf(weight);
					ratio = Double.valueOf(height) / widthValue;
				}
			}
			return ratio;
		}
	}
}
