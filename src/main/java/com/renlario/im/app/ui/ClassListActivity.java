/*
 * Picks one class of the signed-in user and routes to a screen chosen by the integer extra "data"
 * (held in ientrance). onCreate first uses the class list cached on the application's UserInfoVo.
 * Only when that list is null or empty does getClassInfo fetch it from the server. With exactly
 * one class, or for entrances 10 and 11, it forwards at once and finishes without showing the
 * grid. Otherwise MyAdapter fills the GridView, and tapping a cell's image runs the same
 * per-entrance dispatch for that cell's class.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.ui.home.remark.ClassStudentListActivity;
import com.renlario.im.ui.home.rollcall.RallcallListActivity;
import com.renlario.im.ui.home.teachplan.TeachPlanActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ClassListActivity extends BaseActivity implements XListView.IXListViewListener {
	GridView gridView;
	MyAdapter gridAdapter;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	/**
	 * Starts empty but is replaced in onCreate by the cached list, which may be null, or by the
	 * list parsed from the server reply.
	 */
	private List<ClassVo> classVoList=new ArrayList<ClassVo>();
	/**
	 * Selects the destination in every dispatch branch, e.g. 3 returns the class to the caller and
	 * 5 opens the roll-call list.
	 */
	private int ientrance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_gridview_layout);
		gridView=(GridView) findViewById(R.id.gridView);
		application = (MyApplication) getApplication();
		userInfoVo=application.getUserInfoVo();
		uid=userInfoVo.getUid();
		// getInt yields 0 when the "data" key is absent, and no branch handles 0.
		ientrance=getIntent().getExtras().getInt("data");
		Logger.v("xdyLog.Show", "当前uid:"+uid);
		// Must run before the dispatch below, because it creates gridAdapter, which the
		// multi-class path calls addList on.
		baseInit();
		classVoList=userInfoVo.getClassList();
		// A null or empty cached list falls through to the network fetch in the final else.
		if(classVoList!=null && classVoList.size()>0){
			// One class means there is nothing to choose, so the first entry is used directly and
			// this activity finishes.
			if(classVoList.size()==1){
				if(ientrance==1){
					Intent intent = new Intent(ClassListActivity.this,ClassStudentListActivity.class);
					intent.putExtra("classVo", classVoList.get(0));
					startActivity(intent);
					finish();
				}else if(ientrance==2){
					Intent intent = new Intent(ClassListActivity.this,ClassGrowthRecordActivity.class);
					intent.putExtra("classVo", classVoList.get(0));
					startActivity(intent);
					finish();
				}else if(ientrance==3){
					// Entrance 3 starts nothing: the chosen class is handed back through setResult
					// to the activity that started this one for a result.
					Intent intent = new Intent();
					intent.putExtra("classVo", classVoList.get(0));  
		            setResult(RESULT_OK, intent);  
		            finish();  
				}else if(ientrance==4){
					Intent intent = new Intent(ClassListActivity.this,ClassContactPrivacyActivity.class);
					// This destination receives the school id, class id and name as separate
					// extras instead of the whole ClassVo, plus from=1.
					intent.putExtra("schoolId", classVoList.get(0).getSchoolId());
					intent.putExtra("clsId", classVoList.get(0).getClsId());
					intent.putExtra("className", classVoList.get(0).getClsName());
					intent.putExtra("from", 1);
					startActivity(intent);
					finish();
				}else if(ientrance==5){
					Intent intent = new Intent(ClassListActivity.this,RallcallListActivity.class);
					intent.putExtra("classVo", classVoList.get(0));
					startActivity(intent);
					finish();
				}else if (ientrance == 6) {
					Intent intent = new Intent(ClassListActivity.this,TeachPlanActivity.class );
					intent.putExtra("classVo", classVoList.get(0));
					startActivity(intent);
					finish();
				}else if(ientrance ==7){
					Intent intent = new Intent(ClassListActivity.this,TeachingTaskActivity.class );
					intent.putExtra("classVo", classVoList.get(0));
					startActivity(intent);
					finish();
				}else if(ientrance ==8){
					Intent intent = new Intent(ClassListActivity.this,ClassShowActivity.class );
					intent.putExtra("classVo", classVoList.get(0));
					startActivity(intent);
					finish();
				}else if(ientrance ==9){
					ParentWarnActivity.go(this, null,classVoList.get(0).getClsId());
					finish();
				}else if(ientrance ==10){
					BabyWeekRecipe.go(this, classVoList.get(0).getSchoolId(),classVoList.get(0).getCompName());
					finish();
				}else if(ientrance ==11){
					Intent intent = new Intent(ClassListActivity.this,MyWebView.class );
					// The web page address is built by appending the first class's school id as a
					// query parameter.
					intent.putExtra("url", "http://www.school-portal.example/ddjy/wap_pages/xdiandian/kindergarten/index/index.html?schoolId="+classVoList.get(0).getSchoolId());
					intent.putExtra("title", classVoList.get(0).getCompName());
					startActivity(intent);
					finish();
				}
			}else{
				// Entrances 10 and 11 depend only on school data, so even with several classes the
				// first class's school and company name are used and no grid is shown.
				if(ientrance ==10){
					BabyWeekRecipe.go(this, classVoList.get(0).getSchoolId(),classVoList.get(0).getCompName());
					finish();
				}else if(ientrance ==11){
					Intent intent = new Intent(ClassListActivity.this,MyWebView.class );
					intent.putExtra("url", "http://www.school-portal.example/ddjy/wap_pages/xdiandian/kindergarten/index/index.html?schoolId="+classVoList.get(0).getSchoolId());
					intent.putExtra("title", classVoList.get(0).getCompName());
					startActivity(intent);
					finish();
				}else{
					// All other entrances show the grid and wait for a tap handled in
					// MyAdapter.getView.
					gridAdapter.addList(classVoList);
				}
			}
		}else{
			getClassInfo();
		}
	}


	/**
	 * 从服务器获取班级信息
	 */

	private void getClassInfo() {
		// Either failed network check dismisses the wait dialog and closes the activity, since
		// there is no list to show.
		if (!checkNetWork()) {
			getWaitDialog().dismiss();
			finish();
			return;
		} else if (!NetworkUtils.isConnected(ClassListActivity.this)) {
			showToast(getResources().getString(R.string.toast_network));
			getWaitDialog().dismiss();
			finish();
			return;
		}

		BusinessApi busA = new BusinessApi();
		// The reply arrives through the callback: onStart shows the wait dialog, then onSuccess or
		// onFailure dismisses it.
		busA.classListAction(uid,null,"1",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在获取班级信息......");
						getWaitDialog().show();
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						// ErrorCode.getData extracts the payload from the raw reply; an empty
						// result is treated as a busy server and closes the screen.
						String data = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
							showToast("服务器繁忙,请稍候再试!");
							finish();
						}else{
							String revString = null;
							// If decoding throws, revString stays null and the empty check below
							// routes it to the error toast.
							try {
								revString =  URLDecoder.decode(data,"utf-8") ;
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取班级信息"+revString);
							// A reply of "0" is treated as an error, the same as an empty one.
							if(!TextUtils.isEmpty(revString) && !revString.equals("0")){
								// "[]" is checked as a literal string before parsing, so an empty
								// array gives the "no class" toast without calling JSON.
								if(revString.equals("[]")){
									showToast("无班级信息");
									finish();
								}else{
									classVoList= JSON.parseArray(revString, ClassVo.class);
									// Caching the parsed list on the shared UserInfoVo lets the
									// next onCreate find it and skip this request.
									userInfoVo.setClassList(classVoList);
									if(classVoList!=null && classVoList.size()>0){
										// Repeats the dispatch from onCreate, passing
										// ClassListActivity.this because plain this here is the
										// anonymous callback.
										if(classVoList.size()==1){
											if(ientrance==1){
												Intent intent = new Intent(ClassListActivity.this,ClassStudentListActivity.class);
												intent.putExtra("classVo", classVoList.get(0));
												startActivity(intent);
												finish();
											}else if(ientrance==2){
												Intent intent = new Intent(ClassListActivity.this,ClassGrowthRecordActivity.class);
												intent.putExtra("classVo", classVoList.get(0));
												startActivity(intent);
												finish();
											}else if(ientrance==3){
												Intent intent = new Intent();
												intent.putExtra("classVo", classVoList.get(0));  
									            setResult(RESULT_OK, intent);  
									            finish();  
											}else if(ientrance==4){
												Intent intent = new Intent(ClassListActivity.this,ClassContactPrivacyActivity.class);
												intent.putExtra("schoolId", classVoList.get(0).getSchoolId());
												intent.putExtra("clsId", classVoList.get(0).getClsId());
												intent.putExtra("className", classVoList.get(0).getClsName());
												intent.putExtra("from", 1);
												startActivity(intent);
												finish();
											} else if(ientrance==5){
												Intent intent = new Intent(ClassListActivity.this,RallcallListActivity.class);
												intent.putExtra("classVo", classVoList.get(0));
												startActivity(intent);
												finish();
											} else if (ientrance == 6) {
												Intent intent = new Intent(ClassListActivity.this,TeachPlanActivity.class );
												intent.putExtra("classVo", classVoList.get(0));
												startActivity(intent);
												finish();
											} else if(ientrance ==7){
												Intent intent = new Intent(ClassListActivity.this,TeachingTaskActivity.class );
												intent.putExtra("classVo", classVoList.get(0));
												startActivity(intent);
												finish();
											} else if(ientrance ==8){
												Intent intent = new Intent(ClassListActivity.this,ClassShowActivity.class );
												intent.putExtra("classVo", classVoList.get(0));
												startActivity(intent);
												finish();
											}else if(ientrance ==9){
												ParentWarnActivity.go(ClassListActivity.this, null,classVoList.get(0).getClsId());
												finish();
											}else if(ientrance ==10){
												BabyWeekRecipe.go(ClassListActivity.this, classVoList.get(0).getSchoolId(),classVoList.get(0).getCompName());
												finish();
											}else if(ientrance ==11){
												Intent intent = new Intent(ClassListActivity.this,MyWebView.class );
												intent.putExtra("url", "http://www.school-portal.example/ddjy/wap_pages/xdiandian/kindergarten/index/index.html?schoolId="+classVoList.get(0).getSchoolId());
												intent.putExtra("title", classVoList.get(0).getCompName());
												startActivity(intent);
												finish();
											}
										}else{
											if(ientrance ==10){
												BabyWeekRecipe.go(ClassListActivity.this, classVoList.get(0).getSchoolId(),classVoList.get(0).getCompName());
												finish();
											}else if(ientrance ==11){
												Intent intent = new Intent(ClassListActivity.this,MyWebView.class );
												intent.putExtra("url", "http://www.school-portal.example/ddjy/wap_pages/xdiandian/kindergarten/index/index.html?schoolId="+classVoList.get(0).getSchoolId());
												intent.putExtra("title", classVoList.get(0).getCompName());
												startActivity(intent);
												finish();
											}else{
												gridAdapter.addList(classVoList);
											}
										}
									}else{
										// Reached when parsing yields null or an empty list
										// despite a non-"[]" reply.
										showToast("无班级信息");
										finish();
									}
								}

							}else{
								showToast("获取班级出错,请稍候再试");
								finish();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().dismiss();
						showToast("服务器繁忙,请稍候再试!");
						// On a transport failure the screen is left through titleBtnBack rather
						// than finish.
						titleBtnBack();
					}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void initTitle() {
		// Depends on ientrance, which onCreate assigns before it calls baseInit; entrances other
		// than 4 and 5 share the default title.
		if(ientrance==5){
			setTitleContent("点名册");
		}else if(ientrance==4){
			setTitleContent("家园联系册");
		}else{
			setTitleContent("我的班级");
		}
		setBtnBack();
	}



	@Override
	protected void baseInit() {
		super.baseInit();
		// Creates the adapter empty; rows appear only when addList is called with a list.
		gridAdapter=new MyAdapter();
		gridView.setAdapter(gridAdapter);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onRefresh() {

	}


	@Override
	public void onLoadMore() {
	}


	class MyAdapter extends ObjectBaseAdapter<ClassVo>{
		/**
		 * Appends rather than replaces, so calling it twice would show each class twice; a null
		 * list is ignored and makes no redraw.
		 */
		@Override
		public void addList(List<ClassVo> lists2) {
			if (lists2!=null) {
				getLists().addAll(lists2);
				notifyDataSetChanged();
			}
		}
		@Override
		public void addObject(ClassVo t) {
			// Unlike addList, this does not call notifyDataSetChanged, so the grid shows the new
			// item only after a later refresh.
			lists.add(t);		
		}
		@Override
		public ClassVo getItem(int position) {
			return super.getItem(position);
		}
		public List<ClassVo> getLists() {
			return lists;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// classVo is final so the click listener below captures the class for this position,
			// not whatever a recycled view held before.
			final ClassVo classVo=getItem(position);
			ViewHolder viewHolder;
			// Views are recycled: a reused view keeps its ViewHolder in the tag, so findViewById
			// runs only once per inflated cell.
			if (convertView!=null) {
				viewHolder=(ViewHolder) convertView.getTag();
			}else{
				convertView=LayoutInflater.from(getBaseContext()).inflate(R.layout.class_gridview_item, null);
				viewHolder=ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:"+position+"------------");
			String className=classVo.getClsName();
			Logger.v("xdyLog.Show", "班级名称:"+className);
			// Setting empty text explicitly clears a name left over from a recycled view.
			if (!TextUtils.isEmpty(className)) {
				viewHolder.className.setText(className);
			}else{
				viewHolder.className.setText("");
			}
			// Only the image is clickable, and a new listener replaces the old one on every bind,
			// which keeps the captured class in step with the position shown.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, with two classes and ientrance 1, tapping the second image
					// opens the student list for that class and finishes this screen.
					if(ientrance==1){
						Intent intent = new Intent(ClassListActivity.this,ClassStudentListActivity.class);
						intent.putExtra("classVo", classVo);
						startActivity(intent);
						finish();
					}
					else if(ientrance==2){
						Intent intent = new Intent(ClassListActivity.this,ClassGrowthRecordActivity.class);
						intent.putExtra("classVo", classVo);
						startActivity(intent);
						finish();
					}else if(ientrance==3){
						Intent intent = new Intent();
						intent.putExtra("classVo", classVo);  
			            setResult(RESULT_OK, intent);  
			            finish();  
					}else if(ientrance==4){
						// Entrance 4 does not call finish, so after the privacy screen the user
						// comes back to this grid and can pick another class.
						Intent intent = new Intent(ClassListActivity.this,ClassContactPrivacyActivity.class);
						intent.putExtra("schoolId", classVo.getSchoolId());
						intent.putExtra("clsId", classVo.getClsId());
						intent.putExtra("className", classVo.getClsName());
						intent.putExtra("from", 1);
						startActivity(intent);
					}else if(ientrance==5){
						Intent intent = new Intent(ClassListActivity.this,RallcallListActivity.class);
						intent.putExtra("classVo", classVo );
						startActivity(intent);
						finish();
					}else if (ientrance == 6) {
						Intent intent = new Intent(ClassListActivity.this,TeachPlanActivity.class );
						intent.putExtra("classVo", classVo);
						startActivity(intent);
						finish();
					}else if(ientrance ==7){
						Intent intent = new Intent(ClassListActivity.this,TeachingTaskActivity.class );
						intent.putExtra("classVo", classVo);
						startActivity(intent);
						finish();
					}else if(ientrance ==8){
						Intent intent = new Intent(ClassListActivity.this,ClassShowActivity.class );
						intent.putExtra("classVo", classVo);
						startActivity(intent);
						finish();
					}else if(ientrance ==9){
						// Entrances 10 and 11 have no branch here because those entrances never
						// reach the grid.
						ParentWarnActivity.go(ClassListActivity.this, null,classVo.getClsId());
						finish();
					}
				}
			});			
			return convertView;
		}

	}
	/**
	 * Caches the two child views of a grid cell so getView can bind them without new lookups.
	 */
	final static class ViewHolder{
		public ImageView imageView;
		public TextView className;
		/**
		 * Looks up the image and the text view by id in an inflated cell; getView stores the
		 * result as the view's tag.
		 */
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.imageView=(ImageView) view.findViewById(R.id.imageView);
			viewHolder.className=(TextView) view.findViewById(R.id.textView);
			return viewHolder;
		}
	}


}
