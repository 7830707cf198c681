/*
 * Shows a paged list of work reports fetched from BusinessApi, with pull-down refresh and pull-up
 * load-more. initData reads the user's uid and type and binds MyAdapter to the list view. The list
 * view's refresh and load-more callbacks call GetTeachPlayList. Each response is appended to the
 * adapter, and the first page pins endTime so later pages page against a fixed cutoff. isReving
 * blocks overlapping requests. Refresh, and any return from the web pages opened here, clear the
 * list and reset endTime.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.TeachPlanVo;
import com.renlario.im.vo.UserInfoVo;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * description 工作汇报
 **/
public class TeachPlanActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Bound from the layout set in onCreate; initData uses it straight after setContentView.
	 */
	@ViewInject(id = R.id.class_moving_list)
	private XListView listView;
	
	/**
	 * Both the add page and the detail pages are started with this code, so returning from either
	 * reloads the list.
	 */
	public static final int REQUEST_CODE = 11;//返回请求码
	private MyAdapter listAdapter;
	private FinalBitmap finalBitmap;
	private MyApplication application;
	
	private String uid ;
	private String type;
	private ClassVo classVo;
	private String clsId;
	/**
	 * The sentinel means no cutoff is pinned yet. After the first non-empty page it becomes the
	 * first item's creTime plus one second, so a creTime ending in 125959 gives an endTime ending
	 * in 130000.
	 */
	private String endTime = "20520101000000"; //获取列表的日期截止位，每次获取到数据后，取列表第一条的创建时间加一秒作为endTime结束值
	/**
	 * Set just before a request. It is cleared on every completion path, including no network,
	 * empty data, decode failure and network failure.
	 */
	private boolean isReving = false;			//标记是否正在获取数据
	/**
	 * Recomputed from the adapter count before each request, so after two full pages the next
	 * offset is 8.
	 */
	private int startRecord = 0; 				//初始位置，每次上滑以onAdapter的count为新的位置以开始获取
	/**
	 * A page shorter than this turns off pull-up loading.
	 */
	private int pageSize = 4; 					//每次获取的条目个数
	private UserInfoVo userInfoVo;
	/**
	 * Only set for types "1" and "11"; for other types it stays null when passed to the API.
	 */
	private String teacherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		initData();
		baseInit();//初始化标题栏
	}
	/**初始化数据信息**/
	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		// Types "1" and "11" need a serializable "classVo" extra, because its class id is read at
		// once. Other types keep clsId null.
		if(!TextUtils.isEmpty(type)){
			if(type.equals("1")||type.equals("11")){
				classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
				clsId = classVo.getClsId();
				teacherId = uid;
			}
		}
			
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		// Must be set before any row is inflated, because the static ViewHolder sizes its images
		// from this value.
		imgWidth =getResources().getDisplayMetrics().widthPixels;
		Logger.v("xdyLog.Show", "屏幕宽度:"+imgWidth);
		listAdapter= new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.setXListViewListener(this);//设置上滑或下拉加载监听器
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Pull-up loading is enabled first, so the load-more state is active when the first fetch
		// runs.
		listView.startLoadMore();
		listView.setRefreshDateTime();
	}
	
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("工作汇报");
		// Only types "1" and "11" get the add button; titleBtnRight checks the same types again.
		if(!TextUtils.isEmpty(type)){
			if(type.equals("1")||type.equals("11")){
				setTitleRightBackgound(R.drawable.title_edit);//设置添加工作汇报按钮
			}
		}		
	}
	/**跳转到工作汇报添加页**/
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		if(!TextUtils.isEmpty(type)){
			if(type.equals("1")||type.equals("11")){
				final String url = "http://www.school-portal.example/KMS"+"/toAddPage_teachPlan.jhtml?classId="+clsId+"&uid="+uid;
				String title = "工作汇报";
				Intent intent = new Intent(TeachPlanActivity.this, MyWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				startActivityForResult(intent,REQUEST_CODE);
			}
		}
	}
	/*************************************下啦刷新、上啦加载******************************************/
	
	@Override
	public void onRefresh() {//下啦刷新时刷新页面
		// Resetting endTime to the sentinel and emptying the adapter makes the next request start
		// at offset 0 and pin a new cutoff.
		if(!isReving){
			listView.setRefreshDateTime();
			finalBitmap.flushCache();
			endTime = "20520101000000";
			listAdapter.removeAll();//清空
			listView.setPullLoadEnable(true);//设置上滑加载有效
			//获取数据
			GetTeachPlayList();
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}	
	}

	@Override
	public void onLoadMore() {//上滑加载刷新时不刷新页面
		if(!isReving){
			// endTime is kept, so offsets stay aligned with the pinned cutoff even if newer
			// reports arrive meanwhile.
			finalBitmap.flushCache();
			//获取数据
			GetTeachPlayList();
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}
	/**
	 * 停止加载数据的动画，初始化listView
	 */
	private void stopLoad(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	/*************************************获取数据******************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. It resets like onRefresh, then starts the load-more
		// animation instead of calling the fetch directly.
		if(requestCode == TeachPlanActivity.REQUEST_CODE){
			finalBitmap.flushCache();
			endTime = "20520101000000";
			listAdapter.removeAll();//清空
			listView.setPullLoadEnable(true);//设置上滑加载有效
			listView.startLoadMore();
		}		
	}
	/**获取工作汇报列表**/
	public void GetTeachPlayList(){
		// Without a network no request is sent; animations stop and the busy flag is cleared so a
		// later pull can retry.
		if(!checkNetWork()){//无网络则停止刷新列表、取消动画
			stopLoad();
			isReving = false;
		}else{
			BusinessApi busA = new BusinessApi();
			isReving = true;
			startRecord  = listAdapter.getCount();
			// Queries reports between a fixed lower bound and endTime, starting at startRecord and
			// taking at most pageSize items.
			busA.GetTeachPlayListAction(uid,clsId,"20120101000000",endTime,startRecord+"",pageSize+"",teacherId,new PanLvApi.ClientAjaxCallback(){
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					stopLoad();//停止动画
					// An empty result leaves the list and the load-more state unchanged.
					String data = ErrorCode.getData(getBaseContext(),t);
					if(TextUtils.isEmpty(data)){
						isReving=false;
					}else{
						String revString = null;
						try {
							revString = URLDecoder.decode(data, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
							isReving = false;
							showToast("数据异常!");
							Logger.v("xdyLog.Error", "获取工作汇报异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:"+revString);
						// An empty or "[]" payload ends paging, while "0" only logs an error and
						// leaves paging enabled.
						if(!TextUtils.isEmpty(revString)&&!revString.equals("[]")){
							if(!revString.equals("0")){//获取工作汇报成功
								List<TeachPlanVo> addTeachPlanVosList = new ArrayList<TeachPlanVo>();
								try {
									// If parsing throws, the list stays the empty one created
									// above. It is then appended as nothing and, being shorter
									// than pageSize, disables load-more.
									addTeachPlanVosList = JSON.parseArray(revString, TeachPlanVo.class);
								} catch (Exception e) {
									e.printStackTrace();
									isReving=false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取工作汇报异常!");
								}
								//保存数据
								listAdapter.addList(addTeachPlanVosList);
								//对endTime赋值
								if(endTime.equals("20520101000000")&&listAdapter.getCount()>0){
									String timeString = listAdapter.getItem(0).getCreTime();
									if(!TextUtils.isEmpty(timeString)){
										int itime = 0;
										try {
											// Converts to whole seconds, adds one, and multiplies
											// back by 1000L to get milliseconds for the Date.
											itime = (int) (new SimpleDateFormat("yyyyMMddHHmmss").parse(timeString).getTime()/1000+1);//第一条的时间(秒)加一秒
											Date curDate = new Date(itime*1000L);
											endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
										} catch (ParseException e) {
											e.printStackTrace();
											// Keeping the sentinel lets the next successful page
											// try pinning again.
											endTime= "20520101000000";
										}
									}
								}
								
								if(addTeachPlanVosList.size()<pageSize){//数据不足,无需再获取
									listView.setPullLoadEnable(false);//设置上滑动加载无效
								}
							}else{
								Logger.v("xdyLog.Rev", "获取工作汇报错误");
							}
						}else{
							listView.setPullLoadEnable(false);//设置上滑动加载无效
						}
						isReving = false;
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					stopLoad();//停止动画
					// Rows already shown and the pinned endTime are kept, so the user can retry
					// from the same offset.
					isReving = false;
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取工作汇报失败");
				}
				
			});
		}
		
	}
	/**
	 * 适配listViw
	 */
	 class MyAdapter extends ObjectBaseAdapter<TeachPlanVo>{

		/**
		 * Null lists are ignored; unlike addObject, this method also notifies the list view.
		 */
		@Override
		public void addList(List<TeachPlanVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
			
		}
		
		@Override
		public void addObject(TeachPlanVo t) {
			lists.add(t);
		}
		
		public TeachPlanVo getItem(int position) {
			return (TeachPlanVo) super.getItem(position);
		};
		
		public List<TeachPlanVo> getLists() {
			return lists;
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag. ViewHolderInit then blanks them
			// so values from an earlier item do not stay.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(getBaseContext()).inflate(R.layout.teachplan_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			ViewHolderInit(holder);
			// 数据绑定
			try {
				// A binding error is only printed, leaving the partly cleared row on screen
				// instead of ending the list.
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder holder, int position, View view) {
			TeachPlanVo teachPlanVo = getItem(position);
			final String id  = teachPlanVo.getId();
			String clsName = teachPlanVo.getClsName();//班级名称
			String tempString = teachPlanVo.getCreName();//作者姓名
			if(!TextUtils.isEmpty(clsName)){
				if(!TextUtils.isEmpty(tempString)){//班级和作者
					// Class name and author are joined with no separator.
					holder.name.setText(new StringBuilder(clsName).append(tempString));
				}else{//仅班级
					holder.name.setText(clsName);
				}
			}else{
				if(!TextUtils.isEmpty(tempString)){//仅作者
					holder.name.setText(tempString);
				}
			}
			tempString=teachPlanVo.getCreTime();//发送时间
			if(!TextUtils.isEmpty(tempString)){
				Date tempDate = null;
				try {
					// Rewrites yyyyMMddHHmmss as yyyy-MM-dd HH:mm:ss. On a parse error the time
					// stays blank.
					tempDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(tempString);
					tempString =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tempDate);
					holder.time.setText(tempString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			tempString = teachPlanVo.getType();//点评状态
			// "1" shows the not-reviewed icon and "2" the reviewed icon. Any other value leaves
			// the icon hidden by ViewHolderInit.
			if(!TextUtils.isEmpty(tempString)&&tempString.equals("1")){
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.notnotation);//未点评
			}else if(!TextUtils.isEmpty(tempString)&&tempString.equals("2")){
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.notation);//已点评
			}
			tempString = teachPlanVo.getTitle();//标题
			if(!TextUtils.isEmpty(tempString)){
				holder.title.setText(tempString);
			}
			String content = "";
			tempString = teachPlanVo.getWeeks();//周次
			if(!TextUtils.isEmpty(tempString)){
				// Builds text such as 第3周(begin~end). The range is added only when both begin and
				// end are present.
				content = new StringBuilder(content).append("第").append(tempString).append("周").toString();
			}
			if(!TextUtils.isEmpty(teachPlanVo.getBegin())&&!TextUtils.isEmpty(teachPlanVo.getEnd())){
				content = new StringBuilder(content).append("(")
						           .append(teachPlanVo.getBegin()).append("~").append(teachPlanVo.getEnd()).append(")").toString();
			}
			holder.content.setText(content);
			
			//是否已查看
			if("1".equals(type)||"11".equals(type)){
				tempString = teachPlanVo.getIsView();
				if(!TextUtils.isEmpty(tempString)&&tempString.equals("1")){
					holder.relayout.setBackgroundColor(getResources().getColor(R.color.oranger_yellow));
				}else{
					holder.relayout.setBackgroundResource(R.drawable.notice_unread);
				}
			}
			//设置点击事件
			holder.relayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.school-portal.example/KMS";
					// Type "3" opens the back page; every other type opens the detail page. The
					// return leads to onActivityResult, which reloads the list.
					if("3".equals(type)){
						url += "/toBackPage_teachPlan.jhtml?id="+id;
					}else{
						url+= "/toDetailPage_teachPlan.jhtml?id="+id;//详情页
					}
					String title = "工作汇报详情";
					Intent intent = new Intent(TeachPlanActivity.this, MyWebView.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					startActivityForResult(intent,REQUEST_CODE);
				}
			});
		}
	 }
	 
	
	/**
	 * Screen width in pixels, kept static so the static ViewHolder can read it.
	 */
	private static int  imgWidth;
	
	/**初始化holder**/
	public static void ViewHolderInit(ViewHolder holder){
		holder.name.setText("");
		holder.time.setText("");
		holder.status.setVisibility(View.GONE);
		holder.title.setText("");
		holder.content.setText("");
	}
	
	/**
	 * 一个item的holder
	 */
	static class ViewHolder {
		public RelativeLayout relayout;//总布局
		public TextView name;//发布名称
		public TextView time;//发布时间
		public ImageView image;//图片
		public ImageView status;//状态
		public TextView title;//标题
		public TextView content;//内容
		
		/**
		 * Looks up the row's views. It sizes the image to a square a quarter of the screen width
		 * and the status icon to a square a tenth of it, so 1080 px gives 270 and 108.
		 */
		public static ViewHolder getInstance(View view){
			ViewHolder holder = new ViewHolder();
			holder.relayout = (RelativeLayout) view.findViewById(R.id.relayout);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.status = (ImageView) view.findViewById(R.id.status);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			//初始化imageView宽高
			ViewGroup.LayoutParams mlParams = holder.image.getLayoutParams();
			mlParams.width = imgWidth/4;
			mlParams.height = mlParams.width;
			mlParams = holder.status.getLayoutParams();
			mlParams.width = imgWidth/10;
			mlParams.height = mlParams.width;
			return holder;
		}
		
	}
}
