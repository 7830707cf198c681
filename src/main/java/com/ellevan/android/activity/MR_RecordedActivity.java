/*
 * Lists locally stored recordings for the platform given by the launching intent (1 or 2). Each
 * row has one button that opens a save screen and another that deletes the recording. initData
 * sets the title and calls loadData, which turns each UserRecord from DBManager.query(0, platform)
 * into a map and binds the maps through MySimpleAdapter. listItem is the same list object the
 * adapter holds, so a delete removes the entry from it and then notifies the adapter to redraw the
 * rows.
 */
package com.ellevan.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已录歌曲
 */
public class MR_RecordedActivity extends SystemBasicActivity {
    // -----------------------控件-------------------------------------
    private ListView list;
    private ImageButton btnTitleBack ;
    private TextView txtTitle ;

    // -------------------------变量-----------------------------------
    private Context context;
    /**
     * Row maps with keys name, point (text with the 分 suffix), singpath, wordPath, dataId and
     * pointValue.
     */
    private List<Map<String,Object>> listItem;
    private SimpleAdapter listItemAdapter;//listView适配器
    /**
     * Reassigned on each upload click to the video or audio save screen.
     */
    private Intent intent;
    //类型
    private int platform = 2; //1 歌友圈 ，2故事圈
    // ------------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recorded);
        context = this;
        BindView();
        initData();
        addLisener();
    }

    /**
     * 控件关联
     */
    private void BindView() {
        list = (ListView) findViewById(R.id.recordlist_listView);
        btnTitleBack = (ImageButton)findViewById(R.id.title_back);
        txtTitle = (TextView)findViewById(R.id.title);
    }

    /***
     * 数据初始化
     */
    private void initData() {
        // As with the other screens, extras must be present; a missing "platform" key falls back
        // to 2.
        platform = this.getIntent().getExtras().getInt("platform", 2);
        btnTitleBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        if (platform==1){
            txtTitle.setText("已录歌曲");
        }else{
            txtTitle.setText("已录故事");
        }
        loadData();


    }

    /**
     * 添加监听
     */
    private void addLisener() {
       btnTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 接收注册
     */
    @Override
    public boolean isRegisterReceiver() {
        return true;
    }


    /**
     * This screen sends no service requests, so there is nothing to handle here.
     */
    @Override
    public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

    }

    /**
     * 加载歌曲列表
     */
    private void loadData(){
    	try {
    		listItem = new ArrayList<Map<String,Object>>();
    		DBManager db=new DBManager(context);
    		db.openDB();
    		// An empty result sets no adapter and leaves the list blank; any exception is only
    		// printed.
    		List<UserRecord> temp=db.query(0,platform);
    		db.closeDB();
    		if(temp.size()>0){
    			for (UserRecord ur : temp) {
    				Map<String,Object> map=new HashMap<String,Object>();
    				map.put("name",ur.getName());
        			// The suffixed text is for display, while pointValue keeps the raw number so
        			// it can be parsed back to an int for the save screen.
        			map.put("point",ur.getPoint()+"分");
        			map.put("singpath", ur.getSong_path());
        			map.put("wordPath", ur.getWord_path());
        			map.put("dataId",ur.getId());
        			map.put("pointValue",ur.getPoint());
        			listItem.add(map);
				}
    			// The from and to arrays pair up by position, for example name with
    			// R.id.sing_name; getView relies on both having the same length.
    			listItemAdapter = new MySimpleAdapter(this,listItem,
                        R.layout.record_item,
                        new String[]{"name", "point","singpath", "wordPath"},
                        new int[]{R.id.sing_name, R.id.recordPoint,R.id.record_singPath,R.id.record_worPath}
                );
    			list.setAdapter(listItemAdapter);
                Utilities.setLvHeight(list);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    //按扩展名判断是否为视频文件
	private boolean isVideo(String filePath) {
		// Only a lower-case ".mp4" ending counts, so "a.MP4" is opened as audio.
		return (filePath.endsWith(".mp4"));
	}
	 @Override
	 public void onBackPressed() {
		 MR_RecordedActivity.this.finish();
	 } 
    /**
     * Builds every row itself from copies of the constructor arguments, adding the upload and
     * delete buttons.
     */
    public class MySimpleAdapter extends SimpleAdapter{
    	private final Context context;
    	private List<Map<String, Object>> data;
    	private int resource;
    	private String[] from;
    	private int[] to;
    	public MySimpleAdapter(Context context, List<Map<String, Object>> data,int resource, String[] from, int[] to) {
    		super(context, data, resource, from, to);
    		this.context=context;
    		this.data=data;
    		this.resource=resource;
    		this.from=from;
    		this.to=to;
    	}
    	
    	@Override
    	public int getCount() {
    		return super.getCount();
    	}
    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		// A new row is inflated on every call and convertView is not reused; context must be
    		// an Activity for this cast.
    		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    		final View rowView  = inflater.inflate(resource, null, true);
    		try {
    			final Map<String, Object> medMap = data.get(position);
        		// Non-numeric values make Integer.valueOf throw; the catch below prints the error
        		// and returns the row, partly bound or unbound.
        		final int dataId=Integer.valueOf(medMap.get("dataId").toString());
        		final int pointValue=Integer.valueOf(medMap.get("pointValue").toString());
        		TextView[] showTv =new TextView[from.length];
    			int size=from.length;
    			for (int i = 0; i < size; i++) {
    				showTv[i]=(TextView) rowView.findViewById(to[i]);
    				// Appending "" shows a null value as the text "null".
    				showTv[i].setText(medMap.get(from[i])+"");
    				
    			}

    			//重设button事件
    			Button btn=(Button) rowView.findViewById(R.id.recordList_upload);
    			Button delete=(Button) rowView.findViewById(R.id.songList_delete);
    			btn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					
    					// The click handler reads the name and paths back from the row's text
    					// views, so the values passed on are the ones displayed.
    					TextView tempname = (TextView) rowView.findViewById(R.id.sing_name);
    				    TextView record_singPath=(TextView) rowView.findViewById(R.id.record_singPath);
    				    TextView record_worPath=(TextView) rowView.findViewById(R.id.record_worPath);
    				    String singname = tempname.getText().toString();
    			        String singPath = record_singPath.getText().toString();
    			        String wordPath = record_worPath.getText().toString();
    			        
    			        int a = pointValue;
    			        boolean isVidetype = MR_RecordedActivity.this.isVideo(singPath);
    			        // "song.mp4" opens KG_VideoSaveActivity; any other ending, such as
    			        // "song.m4a", opens KG_AudioSaveActivity.
    			        if (isVidetype) {
    			            intent = new Intent(context, KG_VideoSaveActivity.class);
    			        } else{
    			            intent = new Intent(context, KG_AudioSaveActivity.class);
    			        }
    			        Bundle bundle = new Bundle();
    			        bundle.putString("singname", singname);
    			        bundle.putString("recordFilepath", singPath);
    			        bundle.putString("wordPath", wordPath);
    			        bundle.putInt("point", a);
    			        bundle.putInt("playtype", 1);
    			        bundle.putInt("platform", platform);
    			        intent.putExtras(bundle);
    			        startActivity(intent);
    					
    				}
    			});
    			delete.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					//删除数据库记录和录音文件,并从列表中移除
    					DBManager db=new DBManager(context);
    					db.openDB();
    					// The database record is removed by dataId and platform before the file at
    					// the displayed path is deleted.
    					db.deleteUserRecord(dataId,platform);
    					db.closeDB();

    					TextView record_singPath=(TextView) rowView.findViewById(R.id.record_singPath);
    					String singPath = record_singPath.getText().toString();
    					File file=new File(singPath);
    					if(file.exists())
    						file.delete();
    					// position is the index captured when this row was built; removing it
    					// shifts later entries up, and notifyDataSetChanged redraws the rows so
    					// their captured positions match again.
    					listItem.remove(position);
    					listItemAdapter.notifyDataSetChanged();
    					
    				}
    			});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView;
    	}
	}
}
