/*
 * Shows a paged list of activity records, fetched from a business API for the user's area and a
 * request type, in a list that loads more rows on pull. The fragment arguments "tag" and
 * "activity" pick the request type and the mode. In "myActivity" mode each row's icon follows or
 * unfollows that activity. In "strategy" mode the icon selects one row, and the confirm button
 * passes that row's record to NewActivitiesActivity. Each response is parsed into two parallel
 * lists that back FragmentAdapter, and startRecord advances so the next request asks for the
 * following page.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.app.vo.ActivitiesVo;
import com.renlario.im.app.vo.picsVo;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PlayActivityFragment extends Fragment{
	private View view;
	private MyApplication application;
	private String areaCode,type,activityType,uid;
	/**
	 * Rows shown by the adapter; togetherPlayVoList holds the same response parsed as
	 * TogetherPlayVo, so both lists match index for index.
	 */
	private List<ActivitiesVo> list;
	private List<TogetherPlayVo> togetherPlayVoList;
	private BusinessApi businessApi;
	private ProgressDialog waitDialog;
	private FragmentAdapter adapter;
	private FinalBitmap bitmap;
	private XListView listView;
	/**
	 * Page size sent with each request. It stays 3 only for type "5"; InitData raises it to 6
	 * otherwise, and onSuccess uses the same thresholds to detect a short last page.
	 */
	private int pageCount=3;
	/**
	 * sunNum is the row count before the latest load, used to scroll to the first new row; tag is
	 * the selected row index in strategy mode, -1 meaning none selected.
	 */
	int sunNum = 0, tag = -1;
	boolean isSelete;
	boolean isAttention;
	/**
	 * Follow state per row position, written only after a successful follow or unfollow; positions
	 * without an entry fall back to the record's concern flag.
	 */
	private SparseBooleanArray attentionStates = new SparseBooleanArray();
	private LinearLayout confirm_layout;
	private Button confirm_btn;
	/**
	 * Filled by addDynamicView and read by MyAdapter at the same page position.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	public static final int ADDREQUEST_CODE = 11;
	private UserInfoVo userInfoVo;
	/**
	 * Offset of the next page; 0 for the first request, then the total row count after each load.
	 */
	private int startRecord;

	/**
	 * Both lists are created once per fragment instance; later loads only append to them.
	 */
	public PlayActivityFragment() {
		this.list = new ArrayList<ActivitiesVo>();
		this.togetherPlayVoList = new ArrayList<TogetherPlayVo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// BindView must run before InitData, because InitData hides and wires confirm_btn. The
		// application must already hold a user info object, since its uid goes into every request.
		view = inflater.inflate(R.layout.myactivity_fragment,container,false);
		application=((MyApplication)getActivity().getApplication());
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		BindView();
		InitData();
		return view;
	}

	/**
	 * Stores the two strings under the keys InitData reads. For example, getFragment("3",
	 * "strategy") makes a fragment that requests type "4".
	 */
	static Fragment getFragment(String tag, String activity) {
		Fragment myFragment = new PlayActivityFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("activity", activity);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	
	private void BindView(){
		listView = (XListView)view.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
		confirm_layout = (LinearLayout)view.findViewById(R.id.confirm_layout);
	}

	/**
	 * In strategy mode the tag is mapped: "2" gives type "5", "3" gives "4", and "4" gives "3";
	 * any other tag sets no type. In other modes the tag is used as the type unchanged.
	 */
	private void InitData() {
		bitmap = FinalBitmap.create(getActivity());
		areaCode = application.getAreaCode();
		activityType = getArguments().getString("activity");
		if(activityType.equals("strategy")){
			if(getArguments().getString("tag").equals("2")){
				type = "5";
			}else if(getArguments().getString("tag").equals("3")){
				type = "4";
			}else if(getArguments().getString("tag").equals("4")){
				type = "3";
			}
		}else{
			type = getArguments().getString("tag");
		}
		// For example, type "4" gives a page size of 6, while type "5" keeps 3.
		if(!type.equals("5")){
			pageCount = 6;
		}
		businessApi =new BusinessApi();
		if(activityType.equals("myActivity")){
			// My-activity mode has no row selection, so the confirm controls are hidden.
			confirm_btn.setVisibility(View.GONE);
			confirm_layout.setVisibility(View.GONE);
		}

		// 发起活动按钮
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A row index set by the strategy selection sends that row's ActivitiesVo to the
				// creation screen; with nothing selected only a toast is shown.
				if (tag != -1){
					Intent intent = new Intent(getActivity(), NewActivitiesActivity.class);
					intent.putExtra("activitiesVo", list.get(tag));
					startActivityForResult(intent, ADDREQUEST_CODE);
				}else {
					Toast.makeText(getActivity(), "请选择活动项目", Toast.LENGTH_SHORT).show();
				}
			}
		});

		getActivitiesInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode){
			switch (requestCode){
				case ADDREQUEST_CODE:
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					break;
			}
		}
	}

	//获取活动数据
	public void getActivitiesInfo(){
		// Sends startRecord as the offset and pageCount as the page size; the callback appends the
		// page and reinstalls the load-more listener.
		businessApi.ActivitiesListAction(uid,type,areaCode, null, null, startRecord+"", pageCount+"", null, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is created for each request and replaces the field, which onSuccess
				// and onFailure then dismiss.
				waitDialog = new ProgressDialog(getActivity());
				waitDialog.setMessage("加载中……");
				waitDialog.show();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// A response that arrives after the fragment is detached is dropped.
				if(getActivity() == null){
					return;
				}
				String data = ErrorCode.getData(null, response);
				if(TextUtils.isEmpty(data))
				{
					waitDialog.dismiss();
					return;
				}
				String json_data = null;
				try {
					// The payload is URL-encoded JSON; the dialog is dismissed here only when
					// decoding succeeds.
					json_data = URLDecoder.decode(data, "utf-8");
					Log.i("PlayActivityFragment",data);
					waitDialog.dismiss();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// An empty decoded payload means there are no more pages, so pull-to-load is
				// switched off.
				if(TextUtils.isEmpty(json_data)){
					listView.setPullLoadEnable(false);
					return;
				}
				// The server answers "0" for an error; it is logged and the list is left
				// unchanged.
				if(json_data.equals("0")){
					Logger.v("xdyLog.Rev", "获取活动错误");
					return;
				}
				Logger.v("xdyLog.Recv",json_data);
				List<ActivitiesVo> newActivitiesVo=new ArrayList<ActivitiesVo>();
				// The same JSON array is parsed twice, so element i of both lists describes the
				// same activity; the row image click depends on that alignment.
				newActivitiesVo= JSON.parseArray(json_data,ActivitiesVo.class);
				List<TogetherPlayVo> newTogetherPlayVo=new ArrayList<TogetherPlayVo>();
				newTogetherPlayVo= JSON.parseArray(json_data,TogetherPlayVo.class);
				// A page shorter than the page size ends paging. For example, type "4" returning 4
				// records is below 6, so load-more is disabled.
				if (type.equals("5")){
					if(newActivitiesVo.size() < 3){
						listView.setPullLoadEnable(false);
					}
				}else {
					if(newActivitiesVo.size() < 6){
						listView.setPullLoadEnable(false);
					}
				}

				for(ActivitiesVo vo:newActivitiesVo){
					list.add(vo);
				}

				for (TogetherPlayVo vo:newTogetherPlayVo){
					togetherPlayVoList.add(vo);
				}

				// A new adapter wraps the same growing lists each time. setSelection(sunNum)
				// scrolls to the first row of the new page: after a first page of 6 rows, the
				// second load scrolls to row 6.
				adapter = new FragmentAdapter(getActivity(),list,togetherPlayVoList,R.layout.addplaymyactivity_layout);
				listView.setAdapter(adapter);
				listView.setSelection(sunNum);
				adapter.notifyDataSetChanged();
				// The next offset is the total row count, e.g. 6 after the first page and 12 after
				// the second.
				startRecord=adapter.getCount();
				listView.setPullRefreshEnable(false);
				listView.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {  //下拉刷新

					}

					@Override
					public void onLoadMore() {
						// Starts the next page request and stops the loading indicator at once,
						// without waiting for the response.
						getActivitiesInfo();
						listView.stopLoadMore();
					}
				});

				sunNum = adapter.getCount();

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// The dialog is dismissed before the detach check, so it closes even when the
				// fragment is gone; otherwise the failure closes the host activity.
				waitDialog.dismiss();
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), "服务器繁忙,请稍候再试!", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		});
	}

	/**
	 * Binds rows from the fragment's shared lists and reads fragment state (type, activityType,
	 * tag, attentionStates, uid) while binding and in click handlers. getItem and getItemId return
	 * fixed values, so rows are reached only through the lists.
	 */
	public class FragmentAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private List<ActivitiesVo> list;
		private List<TogetherPlayVo> togetherList;  //活动列表
		private ActivitiesVo activitiesVo;
		private TogetherPlayVo togetherPlayVo;
		int layout;
		private List<picsVo> picsList = new ArrayList<picsVo>();
		private FinalBitmap finalBitmap;
		/**
		 * Separate from the fragment's own dialog; used only for the applicant-list request
		 * started by a row image tap.
		 */
		private ProgressDialog waitDialog;
		private String utype;

		public FragmentAdapter(Context context, List<ActivitiesVo> list, List<TogetherPlayVo> togetherList,int layout){
			this.togetherList = togetherList;
			this.context = context;
			this.list = list;
			this.layout = layout;
			// Used by addDynamicView; row binding uses the fragment's bitmap field instead.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout,null);
				viewHolder = ViewHolder.getInstance(convertView);   //viewHolder初始化和缓存
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			bindView(viewHolder, position);

			return convertView;
		}

		public void bindView(final ViewHolder viewHolder,final int position){
			// activitiesVo and picsList are adapter fields overwritten on every bind, so they
			// always hold the row bound most recently.
			activitiesVo = list.get(position);
			bitmap = FinalBitmap.create(context);
			// getPics holds a JSON array of pictures; a null parse result is replaced by an empty
			// list so the size checks below hold.
			picsList = JSON.parseArray(activitiesVo.getPics(),picsVo.class);  //解析图片列表
			if(picsList == null){
				picsList = new ArrayList<picsVo>();
			}
			if (type.equals("5")){
				viewHolder.tag_btn.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(activitiesVo.getCreateDate())){
				// Dates arrive with a time part and are reformatted to show only the day.
				viewHolder.initiate_time.setText(FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", activitiesVo.getCreateDate()));
			}

			if (!TextUtils.isEmpty(activitiesVo.getActivityDate())){
				viewHolder.activity_date.setText(FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", activitiesVo.getActivityDate()));
			}

			if(!TextUtils.isEmpty(activitiesVo.getEndDate())){
				viewHolder.tag_tv.setText("报名截止日期  "+FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", activitiesVo.getEndDate()));
			}else {
				viewHolder.tag_tv.setText("");
			}

			// Statuses "1" to "5" choose a background for the status button, and any other
			// non-empty status hides it. An empty status leaves the button as it was.
			if(!TextUtils.isEmpty(activitiesVo.getStatus())){
				viewHolder.tag_btn.setText(activitiesVo.getStatusName());
				if(activitiesVo.getStatus().equals("1")){
					viewHolder.tag_btn.setBackgroundResource(R.drawable.background_sign_up);
				}else if(activitiesVo.getStatus().equals("2")){
					viewHolder.tag_btn.setBackgroundResource(R.drawable.u1964);
				}else if(activitiesVo.getStatus().equals("3")){
					viewHolder.tag_btn.setBackgroundResource(R.drawable.u1964);
				}else if(activitiesVo.getStatus().equals("4")){
					viewHolder.tag_btn.setBackgroundResource(R.drawable.u1878);
				}else if(activitiesVo.getStatus().equals("5")){
					viewHolder.tag_btn.setBackgroundResource(R.drawable.u2115);
				}else {
					viewHolder.tag_btn.setVisibility(View.GONE);
				}
			}


			//发起人头像
			if(!TextUtils.isEmpty(activitiesVo.getHead())){
				bitmap.display(viewHolder.head_img, activitiesVo.getHead());
			}else {
				viewHolder.head_img.setImageResource(R.drawable.default_avatar);
			}

			if(!TextUtils.isEmpty(activitiesVo.getTrueName())){
				viewHolder.name.setText(activitiesVo.getTrueName());
			}

			if(!TextUtils.isEmpty(activitiesVo.getActivityName())){
				viewHolder.describe.setText(activitiesVo.getActivityName());
			}

			// && binds tighter than ||, so price mode applies to type "5" in strategy mode or type
			// "3" in my-activity mode. Those rows show a struck-through original price and a red
			// current price; all other rows show the per-person cost.
			if(type.equals("5") && activityType.equals("strategy") || type.equals("3") && activityType.equals("myActivity")){
				viewHolder.activity_date_tv.setText("活动日期");
				if(activitiesVo.getOriginalcost() != null && !activitiesVo.getOriginalcost().isEmpty()){
					viewHolder.original_price.setText("原价："+activitiesVo.getOriginalcost());
					viewHolder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}else {
					viewHolder.original_price.setText("原价：0");
				}
				if(activitiesVo.getCost() != null && !activitiesVo.getCost().isEmpty()){
					viewHolder.present_price.setText("现价："+activitiesVo.getCost());
				}else {
					viewHolder.present_price.setText("现价：0");
				}
				viewHolder.present_price.setTextColor(Color.RED);
			}else {
				viewHolder.activity_date_tv.setText("出行日期");
				viewHolder.original_price.setText("人均费用");
				if(activitiesVo.getCost() != null && !activitiesVo.getCost().isEmpty()){
					viewHolder.present_price.setText("¥ "+activitiesVo.getCost());
				}else {
					viewHolder.present_price.setText("¥ 0");
				}
			}


			// Missing counts are shown as 0 rather than left blank.
			if(activitiesVo.getTotals() != null && !activitiesVo.getTotals().isEmpty()){
				viewHolder.call_together.setText("召集"+ activitiesVo.getTotals()+"人");
			}else {
				viewHolder.call_together.setText("召集"+ "0人");
			}

			if(activitiesVo.getPartakeNum() != null && !activitiesVo.getPartakeNum().isEmpty()){
				viewHolder.has_been_registered.setText("已报名" + activitiesVo.getPartakeNum()+"人");
			}else {
				viewHolder.has_been_registered.setText("已报名" + "0"+"人");
			}

			// isAttention is one fragment-wide flag shared by all rows. It holds the concern flag
			// of whichever row was bound last. The icon comes from the row's own follow state,
			// which a successful follow request updates.
			if(activityType.equals("myActivity")){
   				// When no entry is stored for this position, the fallback is true unless the
   				// concern flag is exactly "false"; for example, a null flag shows the followed
   				// icon.
   				if(!attentionStates.get(position, !"false".equals(activitiesVo.getConcernFlag()))){
					viewHolder.attention_img.setImageResource(R.drawable.u1826);
					isAttention = false;
				}else {
					viewHolder.attention_img.setImageResource(R.drawable.u1828);
					isAttention = true;
				}
			}else if(activityType.equals("strategy")){
				// Every row other than the selected one is cleared, so a recycled view never keeps
				// an earlier selection.
				if(tag != position){
					viewHolder.attention_img.setSelected(false);
				}else {
					viewHolder.attention_img.setSelected(true);
				}
			}

			//活动类型标签
			String typeName = activitiesVo.getType();
			if(TextUtils.isEmpty(typeName)){
				viewHolder.activity_type.setText("其他");
			}else {
				viewHolder.activity_type.setText(typeName);
			}

			//活动内容背景图片
			if(picsList.size()==0||picsList.get(0).getFurl().isEmpty()){
				viewHolder.img.setImageResource(R.drawable.u2252);
			} else {
					bitmap.display(viewHolder.img,picsList.get(0).getFurl());
			}
			//点击活动
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusinessApi busA = new BusinessApi();
					// The id is read from the list when tapped, not at bind time.
					String activityId = list.get(position).getActivityId();
					Logger.v("xdyLog.Send","获取活动报名人员列表uid:"+ uid +"  activityId:"+activityId);
					busA.ApplyListActivityAction(uid, activityId, new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							waitDialog = new ProgressDialog(context);
							waitDialog.setMessage("获取中...");
							Logger.v("xdyLog.Send","获取活动报名人员列表...");
							waitDialog.setCanceledOnTouchOutside(false);
							waitDialog.show();
						}

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Logger.v("xdyLog.Rev","获取活动报名人员列表:"+response);
							// The result is used only while the dialog is still showing; cancel
							// comes first so the dialog closes before the detail screen opens.
							if (waitDialog.isShowing()){
								waitDialog.cancel();
								String data = ErrorCode.getData(context, response);
								if(TextUtils.isEmpty(data)){
									return;
								}
								String revString;
								try {
									revString = URLDecoder.decode(data,"utf-8");
								}catch (Exception e){
									e.printStackTrace();
									Toast.makeText(context,"数据异常!",Toast.LENGTH_SHORT).show();
									Logger.v("xdyLog.Error","获取活动报名人员异常");
									return;
								}
								Logger.v("xdyLog.Rev","data:"+revString);
								List<ApplyVo> applyVoList=new ArrayList<ApplyVo>();
								// An empty string, "[]" or "0" all mean no applicants and give an
								// empty list.
								if(TextUtils.isEmpty(revString)||revString.equals("[]")||revString.equals("0")){
									applyVoList = new ArrayList<>();
								}else {
									applyVoList = JSON.parseArray(revString,ApplyVo.class);
								}
								// Uses the TogetherPlayVo at the same position, relying on the two
								// lists being parsed from the same response.
								togetherPlayVo = togetherList.get(position);
								Intent intent=new Intent(context,TegetherPlayDetailActicity.class);
								intent.putExtra("data", togetherPlayVo);  //活动信息
								intent.putExtra("applyVoList",(Serializable)applyVoList); //参与的用户信息
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							waitDialog.cancel();
							Toast.makeText(context, "网络堵车，请稍后再试!", Toast.LENGTH_SHORT).show();
							Logger.v("xdyLog.Rev","获取活动报名人员列表失败");
						}
					});
				}
			});

			viewHolder.attention_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(activityType.equals("myActivity")){
						// The state is captured at tap time as a final value, so the callback
						// flips exactly the state the request was chosen from.
						final boolean rowAttention = attentionStates.get(position, !"false".equals(list.get(position).getConcernFlag()));
						if(rowAttention) {
							// utype "1" follows and "2" unfollows. The choice is made from the
							// tapped row's follow state.
							utype = "2";     //已关注，取消关注
						}else{
							utype = "1";     //未关注，进行关注
						}
						//关注活动
						businessApi.AttentionAction(uid,utype,list.get(position).getActivityId(), new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								String data = ErrorCode.getData(null, response);
								if(!TextUtils.isEmpty(data)){
									String json_data;
									try {
										json_data = URLDecoder.decode(data, "utf-8");
										// "0" means failure and "1" success; any other reply is
										// only logged, and the row keeps its state.
										if(json_data.equals("0")){
											Log.e("PlayActivitiesFragment","失败");
										}else if(json_data.equals("1")){
											Log.e("PlayActivitiesFragment","成功");
											isAttention=!rowAttention;
											// Storing the new state makes later binds of this
											// position show it, whatever the record's concern flag
											// says.
											attentionStates.put(position, isAttention);
											if(isAttention){
												viewHolder.attention_img.setImageResource(R.drawable.u1828);
												Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
											}else {
												viewHolder.attention_img.setImageResource(R.drawable.u1826);
												Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
											}
										}else {
											Log.e("PlayActivitiesFragment","获取数据失败");
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								Toast.makeText(getActivity(), "服务器繁忙,请稍候再试!", Toast.LENGTH_SHORT).show();
							}
						});
					}else if(activityType.equals("strategy")){
						//选择活动项目
						viewHolder.attention_img.setSelected(!viewHolder.attention_img.isSelected());
						if(viewHolder.attention_img.isSelected()){
							tag = position;
						}else tag = -1;
						adapter.notifyDataSetChanged();
					}

				}
			});
		}

		/**
		 * Appends one ImageView per picture to the fragment's imageViews, using a placeholder for
		 * an empty URL, or a single placeholder when the list is empty. For example, 3 pictures
		 * add 3 views; earlier views are not removed.
		 */
		private void addDynamicView(List<picsVo> adList) {
			if (adList.size() <= 0){
				ImageView imageView = new ImageView(context);
				//加载本地内容
				imageView.setImageResource(R.drawable.u2252);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
			}else {
				for (int i = 0; i < adList.size(); i++) {
					ImageView imageView = new ImageView(context);
					if (TextUtils.isEmpty(adList.get(i).getFurl())){
						imageView.setImageResource(R.drawable.u2252);
					}else {
						finalBitmap.display(imageView, adList.get(i).getFurl());
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews.add(imageView);
				}
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()){

			}

		}

	}

	static class ViewHolder {
		/**
		 * Filled once per inflated row by getInstance and reused whenever that view is recycled.
		 */
		private ImageView head_img,img,attention_img;
		private TextView name,initiate_time,describe,tag_tv,activity_date,original_price,present_price,has_been_registered,call_together,activity_type,activity_date_tv;
		private Button tag_btn;
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.head_img = (ImageView)view.findViewById(R.id.play_head_img);
			viewHolder.name = (TextView)view.findViewById(R.id.play_name);
			viewHolder.initiate_time = (TextView)view.findViewById(R.id.play_time);
			viewHolder.describe = (TextView)view.findViewById(R.id.play_describe);
			viewHolder.tag_tv = (TextView)view.findViewById(R.id.tag_tv);
			viewHolder.activity_date_tv = (TextView)view.findViewById(R.id.activity_date_tv);
			viewHolder.activity_date = (TextView)view.findViewById(R.id.activity_date);
			viewHolder.original_price = (TextView)view.findViewById(R.id.original_price);
			viewHolder.present_price = (TextView)view.findViewById(R.id.present_price);
			viewHolder.activity_type = (TextView)view.findViewById(R.id.activity_type);
			viewHolder.call_together = (TextView)view.findViewById(R.id.call_together);
			viewHolder.has_been_registered = (TextView)view.findViewById(R.id.has_been_registered);
			viewHolder.attention_img = (ImageView)view.findViewById(R.id.attention_img);
			viewHolder.img = (ImageView)view.findViewById(R.id.img);
			viewHolder.tag_btn = (Button)view.findViewById(R.id.tag_btn);
			return viewHolder;
		}
	}

	/**
	 * Pages through a picture list. Each page's view is taken from imageViews at the same
	 * position, so imageViews needs at least as many views as adList.
	 */
	private class MyAdapter extends PagerAdapter{
		private List<picsVo> adList;

		@Override
		public int getCount() {
			return adList.size();
		}

		public MyAdapter(List<picsVo> picsVos){
			this.adList = picsVos;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The ImageView itself is added to the pager and returned as the page key, which is
			// why isViewFromObject compares by identity.
			ImageView iv = imageViews.get(position);
			iv.setFocusable(false);
			((ViewPager)container).addView(iv);
			final picsVo vo = adList.get(position);
			iv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {

				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}


	/**
	 * Keeps the most recently selected page position in oldPosition; no other scroll events are
	 * handled.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		private int oldPosition = 0;  //记录上一次点的位置
		private List<picsVo> adList;

		public MyPageChangeListener(List<picsVo> picsVos){
			this.adList = picsVos;
		}

		@Override
		public void onPageSelected(int position) {
			picsVo vo = adList.get(position);
			oldPosition = position; // 替换旧位置
		}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	}

	/**
	 * Serves pages from a fixed list of fragments by position, with the page count equal to the
	 * list size.
	 */
	public class ImageViewPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> list;
		public ImageViewPagerAdapter(FragmentManager fm,List<Fragment> list){
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position){
			return list.get(position);
		}

		@Override
		public int getCount(){
			return list.size();
		}
	}
}
