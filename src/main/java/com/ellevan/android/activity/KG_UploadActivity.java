/*
 * Lists the song or story recordings saved in the local database and lets the user play, delete or
 * upload each one. onCreate binds the title views, reads the platform extra and the user profiles
 * held by the application, then loadData fills two lists kept in step by index: listItem, the maps
 * the adapter shows, and info_list, the upload state of each row. MySimpleAdapter builds every row
 * and wires its upload, delete and play actions by row position. UpLoad builds the form fields for
 * the chosen row, which depend on whether the user is a parent or a teacher, and hands them to
 * PostFile with the adapter, info_list and that position.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.db.DBManager;
import com.video.android.entity.UploadInfo;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.FileInfo;
import com.video.android.utils.PostFile;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.adapter.SchoolVoAdapter;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.SchoolVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KG_UploadActivity extends SystemBasicActivity 
{		
	protected String uid;
	/**
	 * A null or empty type blocks uploads entirely: the upload button only shows a toast.
	 */
	protected String type;//类型   2：家长  其他：老师
	protected ListView list;
	protected List<Map<String, Object>> listItem;
	protected SimpleAdapter listItemAdapter;
	protected MyApplication application;
	protected Context context;
    private String userId;
    /**
     * Platform 1 means songs (upload type "0"); any other value means stories (upload type "1").
     */
    protected int platform = 2;
    private UserInfoVo userInfoVo;
    private UserInfo2Vo userInfo2Vo;
    private CustomerVo customerVo;
    private StudentVo studentVo;
    private SchoolVoAdapter schoolVoAdapter;
	
	private TextView txtTitle;
	private ImageButton btnTitleBack;
	/**
	 * Must stay index-aligned with listItem: getView reads upload state by row position, and
	 * delete removes the same position from both lists.
	 */
	protected ArrayList<UploadInfo> info_list=new ArrayList<UploadInfo>();
	
	@Override
	protected void onCreate ( Bundle savedInstanceState)
	{
		 // BindView must run before initData, which sets the title views' visibility and text.
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.upload);
	     context=this;
	     BindView();
	     initData();
	     addLisener();
	}
	private void BindView(){
		list = (ListView) findViewById(R.id.recordlist_listView);
		btnTitleBack=(ImageButton) findViewById(R.id.title_back);
		txtTitle=(TextView) findViewById(R.id.title);
	}
	
	private void initData(){
		Bundle bundle = this.getIntent().getExtras();
		 // Falls back to 2, stories, when the extra is missing.
		 platform = bundle.getInt("platform", 2);
		btnTitleBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		if(platform == 1){
			txtTitle.setText("已录歌曲");
		}else{
			txtTitle.setText("已录故事");
		}
		application=(MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userInfo2Vo = application.getUserInfo2Vo();
		customerVo = application.getCustomerVo();
		type = userInfoVo.getType();
		uid = userInfoVo.getUid();
		SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Empty string when no userId was ever stored; it is sent as the userId upload field.
		userId = share.getString("userId", "");
		// Runs last because the query needs platform and application to be set.
		loadData();
	}
	private void addLisener(){
		btnTitleBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	/**
	 * 
	 * onDestroy:(Activity生命周期结束时，调用的方法)
	 * 
	 */
	@Override
	protected void onDestroy ()
	{
	    super.onDestroy();
	}

	@Override
	protected void onResume ()
	{  
	    super.onResume();
	}
	
	@Override
	public boolean isRegisterReceiver ()
	{  
	    // No broadcast events are handled here, matching the empty setReceiverData below.
	    return false;
	}

	@Override
	public void setReceiverData ( int eventId,
			ArrayList<ActivityContext> contexts )
	{
	}	
	
	protected void loadData() {
		
		try {
			
			DBManager db = new DBManager(context);	
			listItem = new ArrayList<Map<String, Object>>();
			db.openDB();	
			
			// The application-wide flag makes updateRecordLoad(platform, 1) run once per
			// application instance, not on every visit to this screen.
			if(!application.GetIsLoad()){
				db.updateRecordLoad(platform,1);
				application.SetIsLoad(true);
			}
			
			// An empty result returns before any adapter is set, so the list stays blank; the DB
			// is closed only when no exception is thrown before this point.
			List<UserRecord> temp = db.query(0,platform);
			db.closeDB();
			if (temp.size() > 0) {
				Iterator iterator = temp.iterator();
				while (iterator.hasNext()) {
					UserRecord ur = (UserRecord) iterator.next();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", ur.getName());
					// The display text gets a suffix; pointValue keeps the raw score for playback
					// and upload.
					map.put("point", ur.getPoint()+"分");
					// path and singpath hold the same file path: path is shown in the row,
					// singpath drives play and delete.
					map.put("path", ur.getSong_path());
					map.put("isUpload", ur.getIsLoad());
					map.put("singpath", ur.getSong_path());
					map.put("wordPath", ur.getWord_path());
					map.put("pointValue", ur.getPoint());
					map.put("id", ur.getId());
					listItem.add(map);
					
					UploadInfo ui = new UploadInfo();
					ui.setName(ur.getName());
					ui.setPath(ur.getSong_path());
					ui.setDataId(ur.getId());
					ui.setUpLoad(ur.getIsLoad());
					info_list.add(ui);
				}
			}else {
				return;
			}
			
			// from has five keys but to has three ids, and getView loops over to, so only name,
			// point and path are written into TextViews.
			listItemAdapter = new MySimpleAdapter(this, listItem, R.layout.upload_item, new String[] { "name",
					"point", "path","isUpload", "id" }, new int[] { R.id.sing_name,R.id.recordPoint, R.id.music_path });
			
			list.setAdapter(listItemAdapter);
			
			Utilities.setLvHeight(list);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Keeps its own references to data, resource, from and to because getView is replaced and
	 * builds each row itself.
	 */
	public class MySimpleAdapter extends SimpleAdapter
	{
	    private final Context		context;
	    private List<Map<String, Object>>	dataList;
	    private String[]			from;
	    private int[]				to;
	    private int					resource;
	    
	    public	MySimpleAdapter(Context context, List<Map<String, Object>> data,
	                          int resource, String[] from, int[] to)
	    {
	      super(context,data,resource, from, to);
	      this.context	= context;
	      this.dataList	= data; 
	      this.resource	= resource;
	      this.from		= from;
	      this.to		= to;
	    }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater	= ((Activity) context).getLayoutInflater();
			// convertView is ignored, so every call inflates a fresh row and binds new listeners
			// for the current position.
			final View rowView		= inflater.inflate(resource, null, true);
	        try {
				Map medMap = (Map) dataList.get(position); 
				TextView[] showTv = new TextView[from.length];
				 final int MyPosition = position;
				final int dataId = Integer.valueOf(medMap.get("id").toString());
				final String singpath = medMap.get("singpath").toString();
				final String tempname = medMap.get("name").toString();
				final String pointValue = medMap.get("pointValue").toString();
		         for (int i = 0, n = to.length; i < n; i++)
			        { 
			        	showTv[i] = (TextView) rowView.findViewById(to[i]); 
			            showTv[i].setText(medMap.get(from[i])+"");	
			        } 
		         Button btn

		         = (Button) rowView.findViewById(R.id.recordList_upload);
		         // Upload state 2 shows the uploaded drawable, 1 the upload drawable, anything
		         // else (3 is treated as uploading by delete) the uploading drawable.
		         if(info_list.get(position).getUpLoad()==2){
		        	 btn.setBackgroundResource(R.drawable.kg_uploaded_btn);
		         }else if (info_list.get(position).getUpLoad()==1) {
					btn.setBackgroundResource(R.drawable.kg_upload_btn);
		         }else {
		        	btn.setBackgroundResource(R.drawable.kg_uploading_btn);
				}

		         btn.setOnClickListener(new OnClickListener() {
					
					@SuppressLint("ShowToast")
					public void onClick(View v) {
						if(type !=null && !"".equals(type)){
							// Only state 1 opens the confirm dialog; tapping a row in any other
							// state does nothing.
							if(info_list.get(position).getUpLoad()==1){
								String tipString="上传后将分享到我要秀中，小伙伴们都可以欣赏";
								new AlertDialog.Builder(KG_UploadActivity.this).setMessage(tipString).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {

										// Name and path are read back from the row's TextViews,
										// which hold the map's name and path values bound above.
										String name = ((TextView) (rowView.findViewById(R.id.sing_name))).getText().toString();
										String path = ((TextView)(rowView.findViewById(R.id.music_path))).getText().toString();
										try {
											// Any exception thrown by the upload is swallowed with
											// no message.
											UpLoad(context, path, name, pointValue,MyPosition);
										} catch (Exception e) {
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).show();
							}
							
						}else {
							Toast.makeText(context, "亲，您尚未开通,暂时无法体验！", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
		         
		         Button delete = (Button) rowView.findViewById(R.id.songList_delete);
		         delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// Deletion is refused while any record, not just this row, is in state 3.
						for(UploadInfo uploadInfo : info_list){
							if(uploadInfo.getUpLoad()==3){
								Toast.makeText(context, "正在上传中,请稍候删除", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						new AlertDialog.Builder(KG_UploadActivity.this).setMessage("删除将无法还原,确定删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
									// Removes the database row, then the file, then the same
									// position from both lists so they stay aligned, and
									// refreshes; the refresh rebuilds rows so their captured
									// positions match again.
									DBManager db = new DBManager(context);	
									db.openDB();
									db.deleteUserRecord(dataId,platform);
									db.closeDB();
									File file = new File(singpath);
									if(file.exists()){
										file.delete();
									}
									
									listItem.remove(position);
									info_list.remove(position);
									listItemAdapter.notifyDataSetChanged();
							}					
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).show();
						
					}
				});
		         TextView playView = (TextView) rowView.findViewById(R.id.sing_name);
		         playView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The player screen is chosen by file extension alone.
							boolean isVidetype = isVideo(singpath);
							 Intent intent;
							 if(isVidetype){
								 intent = new Intent(context, KG_VideoSaveActivity.class);
							 }else{
								 intent=new Intent(context, KG_AudioSaveActivity.class);	
							 }
							
							 Bundle bundle = new Bundle();
							 bundle.putString("singname", tempname);
							 bundle.putString("recordFilepath",singpath);
							 bundle.putString("wordPath", "");
							 // pointValue must be integer text here, or parseInt throws and
							 // getView's catch does not cover this click.
							 bundle.putInt("point", Integer.parseInt(pointValue));
							 bundle.putInt("playtype", 1);
							 bundle.putInt("platform", platform);
							 intent.putExtras(bundle);
							 startActivity(intent);
						}
					});
		        } catch (Exception e) { 
				e.printStackTrace();
		        } 
			
		        
		    return rowView;
		}
		
		@Override
		public int getCount() {
			return super.getCount();
		}


		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Case-sensitive suffix check, so a path ending in ".MP4" counts as audio.
	 */
	protected boolean isVideo(String filePath){
		if(filePath.endsWith(".mp4")){
			return true;
		}else{
			return false;
		}
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * 
	 * @param context
	 * @param path	需要上传的文件路径
	 * @param name	上传后对应的显示文件名称
	 */
	private void UpLoad(Context context,String path,String name,String pointValue,int MyPosition){
		// Final so the child-picker dialog callback can fill and send the same map later.
		final HashMap<String, String> map = new HashMap();
		
		File f = new File(path);
		if(!f.exists()){
			// The missing-file case returns before any form field is built.
			Toast.makeText(context, "您指定的内容不存在", 5000).show();
			return;
		}else{
		// The file length is narrowed to int for FileInfo.
		final FileInfo fileInfo1 = new FileInfo(f, name, (int)f.length());

          map.put("userId", userId);
          map.put("name", name);
          map.put("point", pointValue);
          map.put("wordPath", "");
          
        if(platform == 1){
        	 map.put("type", "0"); //0歌曲
        }else{
        	 map.put("type", "1"); //1是故事
        }  
         
        // Any type other than "2", including empty, takes the teacher path, which uses the
        // teacher's own uid and profile.
        if(TextUtils.isEmpty(type) || !"2".equals(type)){ //type为2是家长，其他为老师
        	map.put("userType", "1");
        	map.put("uidOrStuId", userInfoVo.getUid());
        	// Falls back to the customer name when the second profile (fetched only by the find and
        	// activity screens) is not held or has no true name.
        	if(userInfo2Vo == null || TextUtils.isEmpty(userInfo2Vo.getTrueName())){
        		map.put("trueName", customerVo.getName());
        	}else{
        		map.put("trueName", userInfo2Vo.getTrueName());
        	}
        	// Only the first class's company name is sent; with no classes schoolName is left out.
        	if(userInfoVo.getClassList().size()>0){
        		map.put("schoolName", userInfoVo.getClassList().get(0).getCompName());
        	}
        	map.put("picUrl", customerVo.getHead());
        	Logger.v("xdyLog.S", "发送的数据:" +map);
            
        	// PostFile receives the adapter, info_list and row position along with the request.
        	PostFile ps = new PostFile(listItemAdapter,info_list,MyPosition,context);
  		    ps.post(context.getString(R.string.upload_ip), map, fileInfo1,platform);
        }else{ //家长上传录制的故事时候需要 选择一个小孩
        		// Parent path: one child uploads straight away, several open a picker, none (or a
        		// null list) shows a toast.
        		List<SchoolVo> schoolVos = new ArrayList<SchoolVo>();
        		List<StudentVo> studentVos = userInfoVo.getStudentList();
        		if(studentVos !=null && studentVos.size() == 1){
        			studentVo = studentVos.get(0);
		        	map.put("userType", "0");
		        	map.put("uidOrStuId", studentVo.getSid());
		        	map.put("trueName", studentVo.getStuName());
		        	map.put("schoolName", studentVo.getSchoolName());
		        	map.put("picUrl", studentVo.getPicUrl());
		        	Logger.v("xdyLog.S", "发送的数据:" +map);
		        	PostFile ps = new PostFile(listItemAdapter,info_list,MyPosition,context);
		  		    ps.post(context.getString(R.string.upload_ip), map, fileInfo1,platform);
        		}else if(studentVos !=null && studentVos.size() > 1){
        			 for (StudentVo studentVo : studentVos) {
        				 SchoolVo schoolVo = new SchoolVo();
        				 // The child's name goes into the schoolName slot so SchoolVoAdapter lists
        				 // children by name.
        				 schoolVo.setSchoolName(studentVo.getStuName());
        				 schoolVo.setStudentVo(studentVo);
        				 schoolVos.add(schoolVo);
					}
        			 schoolVoAdapter = new SchoolVoAdapter(this, schoolVos);
        			 //弹出选择小孩 的选择框
        			 new AlertDialog.Builder(this).setAdapter(schoolVoAdapter, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Overwrites the studentVo field with the picked child, then sends the
							// same fields as the single-child case.
							studentVo = schoolVoAdapter.getItem(which).getStudentVo();
				        	map.put("userType", "0");
				        	map.put("uidOrStuId", studentVo.getSid());
				        	map.put("trueName", studentVo.getStuName());
				        	map.put("schoolName", studentVo.getSchoolName());
				        	map.put("picUrl", studentVo.getPicUrl());
				        	Logger.v("xdyLog.S", "发送的数据:" +String.valueOf(map));
				        	PostFile ps = new PostFile(listItemAdapter,info_list,MyPosition,context);
				  		    ps.post(context.getString(R.string.upload_ip), map, fileInfo1,platform);
				  		    dialog.dismiss();
						}
					}).show();
        		}else{
        			// Reached when the student list is null or empty.
        			showToast("无小孩信息");
        		 }
        	}
	  }
	}
}
