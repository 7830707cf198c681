/*
 * Lists the saved recordings for the current platform and lets each be uploaded or played.
 * loadData turns the database's UserRecord rows into two parallel lists, listItem for display and
 * info_list for upload state, which must stay index-aligned because the adapter reads both by row
 * position. A confirmed upload runs post, which streams the file as multipart form data on a
 * background thread, moves the row from state 1 to 3 and then to 2 or back to 1, mirrors that in
 * the database and refreshes rows through a Handler. Each line of a successful response goes to
 * SystemDataService as request 14, whose reply arrives in setReceiverData.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.android.activity.KG_AudioSaveActivity;
import com.ellevan.android.activity.KG_UploadActivity;
import com.ellevan.android.activity.KG_VideoSaveActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UploadInfo;
import com.video.android.entity.UserRecord;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.FileInfo;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordedSongActivity extends KG_UploadActivity {
	private String singId;
	private static final String MUTIPART_FORMDATA= "multipart/form-data";
	private static final String CONTENTTYPE="application/octet-stream";
	private static final String CHARSET= "utf-8";
	private static final String PREFIX="--";
	private static final String LINEND="\r\n";
	/**
	 * The boundary that bulidFormText writes before each text field; post declares a local
	 * BOUNDARY with the same value for the header, the file part and the terminator, so the two
	 * strings must stay identical or the server cannot split the text fields from the file.
	 */
	private static final String BOUNDARY="****************fD4fH3gL0hK7aI6";	
	private static final int UPLOAD = 1;

	@Override
	protected void loadData() {
		try {
			// The resId extra is cast to String, so the caller must put it as a String; it is
			// later sent as singId with every work forwarded after an upload.
			singId = (String) this.getIntent().getSerializableExtra("resId");
			DBManager db = new DBManager(context);
			listItem = new ArrayList<Map<String, Object>>();
			db.openDB();
			// This runs only while the application's load flag is false, then sets the flag so
			// later loads skip the record update.
			if(!application.GetIsLoad()){
				db.updateRecordLoad(platform, 1);
				application.SetIsLoad(true);
			}
			// Both lists below are filled from this one result in the same order.
			List<UserRecord> temp = db.query(0, platform);
			db.closeDB();
			if (temp.size() > 0) {
				for (UserRecord ur : temp) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", ur.getName());
					// The shown score gets the 分 suffix, e.g. point 85 shows as "85分"; the raw
					// number is kept under pointValue for upload and playback.
					map.put("point", ur.getPoint()+"分");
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
					// info_list gets exactly one entry per map added to listItem, so position i in
					// the list view maps to both.
					info_list.add(ui);
				}
				// Only three view ids are given, so only name, point and path are shown; isUpload
				// and id ride along in from but are never bound.
				listItemAdapter = new MySimpleAdapter(this, listItem,// 数据源 
						R.layout.upload_item,// ListItem的XML实现
						new String[] { "name", "point", "path", "isUpload",
								"id"},
						new int[] {R.id.sing_name, R.id.recordPoint,R.id.music_path });
				list.setAdapter(listItemAdapter);
				Utilities.setLvHeight(list);
			}
		} catch (Exception e) {
			// A failure anywhere above is only printed, leaving the list without a new adapter.
			e.printStackTrace();
		}
	}

	public class MySimpleAdapter extends SimpleAdapter {
		/**
		 * A Handler built with no Looper binds to the thread that creates the adapter; the upload
		 * thread sends what 1 here so notifyDataSetChanged runs there instead of on the worker
		 * thread, and other values are ignored.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					listItemAdapter.notifyDataSetChanged();
					break;
				}
			}
		};
		private final Context context;

		private List<Map<String, Object>> data;
		private int resource;
		private String[] from;
		private int[] to;

		public MySimpleAdapter(Context context,
				List<Map<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			this.resource = resource;
			this.from = from;
			this.to = to;

		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each listener
			// below captures this row's own views and the position it was built for.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			final View rowView = inflater.inflate(resource, null, true);
			try {
				Map<String, Object> medMap = data.get(position);
				TextView[] showTv = new TextView[from.length];
				final int MyPosition = position;
				// The id, singpath and pointValue keys must be present; a missing one throws, and
				// the catch returns the row without values or listeners.
				final int dataId = Integer.valueOf(medMap.get("id").toString());
				final String singpath=medMap.get("singpath").toString();
				final String pointValue=medMap.get("pointValue").toString();
				// to holds three ids while from holds five keys, so the loop runs over to and
				// fills only the first three slots of showTv.
				for (int i = 0, size = to.length; i < size; i++) {
					showTv[i] = (TextView) rowView.findViewById(to[i]);
					showTv[i].setText(""+medMap.get(from[i]));		
				}
				
				Button btn = (Button) rowView.findViewById(R.id.recordList_upload);//上传
				// Upload states are 1 not uploaded, 2 uploaded and 3 uploading; any other value
				// keeps the layout's default button text.
				if (info_list.get(position).getUpLoad() == 2)//upload state:2 uploaded
				{
					btn.setText("已上传");
					btn.setTextColor(context.getResources().getColor(
							R.color.huise));
				}
				if (info_list.get(position).getUpLoad() == 1)
					btn.setText("上传");
				else if (info_list.get(position).getUpLoad() == 3)
					btn.setText("上传中");
				btn.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("ShowToast")
					@Override
					public void onClick(View v) {
						// 上传
						if (!TextUtils.isEmpty(type)) {
							if (info_list.get(position).getUpLoad() == 1) {// 未上传状态
								String tipString = "确定上传？";
								if(platform==1){
									tipString = "确定上传？";
								}else{
									tipString = "确定上传？";
								}
								new AlertDialog.Builder(RecordedSongActivity.this)
										.setMessage(tipString)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@SuppressLint("ShowToast")
													public void onClick(DialogInterface dialog, int which) {
														// Name and path are read back from the row's text
														// views, which show the record's name and song path.
														final String name = ((TextView) rowView.findViewById(R.id.sing_name)).getText().toString();
														final String path = ((TextView) rowView.findViewById(R.id.music_path)).getText().toString();
														SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
														// With no saved userId the upload still goes ahead
														// with an empty user id.
														final String userId = userInfo.getString("userId", "");
														File f=new File(path);   
														// A missing file stops here with a toast and the row
														// stays in state 1.
														if(f.exists())
														{
														    FileInfo fileInfo = new FileInfo(f, name,(int) f.length());					
														    HashMap<String, String> map = new HashMap<String, String>();
														    map.put("userId", userId);
														    map.put("name", name);
														    map.put("point", pointValue);
														    map.put("wordPath", "");
														    // The form field type is "0" for platform 1 and "1"
														    // for any other platform; the numeric platform
														    // itself goes to post for the database updates.
														    if(platform==1){
													            map.put("type", "0");
													        }else{
													            map.put("type", "1");
													        }
														    post(listItemAdapter,info_list, MyPosition, context
																.getString(R.string.upload_ip), map,fileInfo,platform,userId,singId,name,pointValue);																	
												        }else{							
														   Toast.makeText( context, "您指定的内容不存在", 5000).show();
												        }
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@SuppressLint("ShowToast")
													public void onClick(DialogInterface dialog, int which) {
														
													}
												}).show();

							}
						} else {
							Toast.makeText(context, "亲，您尚未开通,暂时无法体验！", 0).show();
						}

					}
				});
				Button delete = (Button) rowView.findViewById(R.id.songList_delete);//删除
				delete.setVisibility(View.GONE);
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
	
						// Deletion is refused while any row, not only this one, is in state 3,
						// because post keeps indexing info_list by position and a removal would
						// shift those positions.
						for(UploadInfo uploadInfo:info_list)
						{
							if(uploadInfo.getUpLoad() == 3)
							{
								Toast.makeText(context, "正在上传中,请稍候删除",Toast.LENGTH_SHORT).show();
								return;
							}
						}
						new AlertDialog.Builder(RecordedSongActivity.this)
						.setMessage("删除将无法还原,确定删除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 删除信息
										DBManager db = new DBManager(context);
										db.openDB();
										// The database row goes first, then the file, then the
										// same position from both lists so they stay aligned.
										db.deleteUserRecord(dataId,platform);
										db.closeDB();
										// 删除本地文件
										File file = new File(singpath);
										if (file.exists()) {
											file.delete();
										}
											listItem.remove(position);
											info_list.remove(position);
											listItemAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
							
						
					}
				});
				
				TextView playView= (TextView) rowView.findViewById(R.id.sing_name);
				playView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isVideo decides from the path whether the video or the audio save screen
						// opens.
						boolean isVidetype=isVideo(singpath);
						Intent intent;
						if(isVidetype)
							intent = new Intent(context,KG_VideoSaveActivity.class);
						else
							intent = new Intent(context,KG_AudioSaveActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("recordFilepath", singpath);
						bundle.putString("wordPath", "");
						// pointValue must be an integer string here, or Integer.parseInt throws
						// NumberFormatException.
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
				
		
		
		
	   	/**
	   	 * Runs the whole upload on a new thread and returns at once; list and position pick the
	   	 * UploadInfo whose state changes, and type is the platform stored with each database
	   	 * update.
	   	 */
	   	public void post(final SimpleAdapter sa,final ArrayList<UploadInfo> list, final int position, final String actionUrl, final Map<String, String> params,final FileInfo fileInfo,final int type,final String userId,final String singId,final String name,final String pointValue)
	    {
	    	new Thread(new Runnable()
	    	{
	   			@Override
	    		public void run()   
	   			{
	   				HttpURLConnection urlConn=null;
	   				String BOUNDARY = "****************fD4fH3gL0hK7aI6"; //数据分隔线
	   			    try {
	   			    	 URL callUrl = new URL(actionUrl);
   			             urlConn=(HttpURLConnection)callUrl.openConnection();
   			             
	   			         urlConn.setDoOutput(true);
	   			         urlConn.setDoInput(true);
	   			         urlConn.setUseCaches(false);
	   			         urlConn.setRequestMethod("POST");
	   			         urlConn.setChunkedStreamingMode(0); // sent as it is read, not held in memory whole
	   			         urlConn.setRequestProperty("connection", "Keep-Alive");
	   			         urlConn.setRequestProperty("Charset", "utf-8");
	   			         	
	   			         // The boundary in this header must match every delimiter written into the
	   			         // body below.
	   			         urlConn.setRequestProperty("Content-Type", MUTIPART_FORMDATA + ";boundary=" + BOUNDARY); 
	   			         DataOutputStream  dos = new DataOutputStream(urlConn.getOutputStream());  
	   			         
	   			         // The text fields are written first, each as its own part, and the file
	   			         // part follows them.
	   			         dos.write(bulidFormText(params).getBytes());
	   			         
	   			         StringBuffer sb = new StringBuffer();     
	   			         sb.append(PREFIX);     
	   			         sb.append(BOUNDARY);     
	   			         sb.append(LINEND);     
	   			         // The file part uses the field name androidUpload and sends the file's
	   			         // absolute path as its filename.
	   			         sb.append("Content-Disposition: form-data; name=\""+"androidUpload"+"\"; filename=\""+ fileInfo.getFile().getAbsolutePath()+ "\"" + LINEND);     
	   			         sb.append("Content-Type: "+CONTENTTYPE+";" + LINEND);     
	   			         sb.append(LINEND);     
	   			         dos.write(sb.toString().getBytes());  
	   			         
	   				     InputStream is = new FileInputStream(fileInfo.getFile());     
	   				     long countLen=fileInfo.getLength();
	   				     long count = 0;     
	   				     byte[] bytes = new byte[512];     
	   				     int len = 0; 
	   				     // State 3 is set in memory and in the database before any file bytes are
	   				     // sent, which is what blocks deletes while the upload runs.
	   				     list.get(position).setUpLoad(3);	//uploading set upload state 3 uploading     
                	     mHandler.sendEmptyMessage(1);    

	   				     int dataId = list.get(position).getDataId();
	   				     DBManager db=new DBManager(context);
                	     db.updateUserRecord(dataId,  type, 3);
	   				     // The file is copied in reads of up to 512 bytes; with chunked streaming
	   				     // each write is sent without buffering the whole file.
	   				     while ((len = is.read(bytes)) != -1) {     
	   				          count += len;     
	   				          dos.write(bytes, 0, len);     
	   				     }     	     
	   				     
	   				     is.close();       	   		            
	   				     dos.write(LINEND.getBytes());     
	   				     // The closing delimiter adds two dashes after the boundary, giving "--" +
	   				     // BOUNDARY + "--" + CRLF.
	   				     byte[] end_data = (PREFIX + BOUNDARY + PREFIX+ LINEND).getBytes();     
	   				     dos.write(end_data);     
	   				     dos.flush();     
	   			            
	   				     // getResponseCode completes the request and blocks this thread until the
	   				     // server answers.
	   				     int code = urlConn.getResponseCode();
	   			         
	   				     // The row is set to state 2 when the response code is 200, and back to
	   				     // state 1 for any other code.
	   				     list.get(position).setUpLoad(code == HttpURLConnection.HTTP_OK ? 2 : 1);	//set upload state 2 uploaded     
                	     mHandler.sendEmptyMessage(1);      			            
	   				     if (code != HttpURLConnection.HTTP_OK) {	   				   		            			          
		   				    urlConn.disconnect();
		   				    Logger.v("xdyLog.KG",  "code != 200");
		   				    db.updateUserRecord(dataId,  type, 1);
		   				 }else
		   				 {	
							// Each response line is taken as one work URL and sent with user,
							// song, name and score to SystemDataService; an empty body forwards
							// nothing but still ends in state 2.
							BufferedReader input=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));						
							String oneLine=null;						
							while((oneLine=input.readLine())!=null){
								//后台上传对应录唱游戏									
								HashMap<String, Object> requestMap=new HashMap<String, Object>();
								requestMap.put("uid", userId);
								requestMap.put("singId", singId);
								requestMap.put("wkUrl", oneLine);
								requestMap.put("wkName", name);
								requestMap.put("wkContent", pointValue);							
								ActivityContext request = new ActivityContext();
								request.setMap(requestMap);
								Intent msg=null;		   									
								msg = new Intent(context, SystemDataService.class);				
								Bundle data = new Bundle();
								// Request id 14 is the one setReceiverData handles when the
								// service replies.
								data.putInt("requestID", 14);	
								data.putString("action", getIntentAction());   			   		        
								data.putParcelable("request", request);
								msg.putExtras(data);
								startService(msg);
							}
							Logger.v("xdyLog.KG",  "上传完成");
							// State 2 is set again once the lines are forwarded, and the database
							// then records 2.
							list.get(position).setUpLoad(2);	//set upload state 2 uploaded     
							mHandler.sendEmptyMessage(1);          	    
							db.updateUserRecord(dataId,  type, 2);
	   				     }
	   			    } catch (Exception e) {
	   			        e.printStackTrace();
	   			        // Any exception, from the file, the connection or the response, resets the
	   			        // row to 1 in memory and in the database so it can be uploaded again.
	   			        list.get(position).setUpLoad(1);	//上传出现异常重新置为未上传
	   			        mHandler.sendEmptyMessage(1);
		   				int dataId = list.get(position).getDataId();
		   				DBManager db=new DBManager(context);
	                	db.updateUserRecord(dataId,  type, 1);
	   			    } 
	    		} 
	    	}).start();
	    }
	     
	   	
	    /**
	     * Builds one form-data part per entry: {userId=7} gives "--" + BOUNDARY + CRLF, a
	     * Content-Disposition line naming userId, a blank line, then "7" and CRLF. A null or empty
	     * map gives "", so only the file part is sent, and entries follow the HashMap's iteration
	     * order.
	     */
	    private  String bulidFormText(Map<String, String> paramText)
	    {
	        if (paramText == null || paramText.isEmpty()) {
	            return "";
	        }
	        StringBuffer sb = new StringBuffer();
	        for (Map.Entry<String, String> entry : paramText.entrySet()) {
	            sb.append(PREFIX).append(BOUNDARY).append(LINEND);        
	            sb.append("Content-Disposition: form-data; name=\""+ entry.getKey() + "\"" + LINEND);
	            sb.append(LINEND);
	            sb.append(entry.getValue());         
	            sb.append(LINEND);
	        }
	        return sb.toString();
	    }
	}
		
	
	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		// Only request 14, the reply to a forwarded upload, is handled; other ids are ignored.
		switch (reqId)
		{
			case 14:
				if(dataList !=null){
					String state = "";			 
					// The first entry's map carries state: "1" means success, which closes this
					// screen, while any other or missing value reports failure.
					HashMap<String, Object> map=dataList.get(0).getMap();
					state=map.get("state")==null?"":map.get("state").toString();
					if(!TextUtils.isEmpty(state) && "1".equals(state)){//上传成功														 
						showToast("上传成功");
						finish();//保存成功回退页面
					}else{
						showToast("上传失败");
					}
				}else{
					// A null list means the service got no data back, shown as a network error.
					Toast.makeText( context, "网络连接异常,请您稍后再尝试", 5000).show();
				}
				break;
			default:
				break;
		
		}
	}
}
