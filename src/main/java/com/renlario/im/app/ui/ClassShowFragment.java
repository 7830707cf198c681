/*
 * Pages a class's showcase works from the server into a pull-up XListView, marks works already
 * downloaded on this device, and lets the user download, play or delete each one. onCreateView
 * runs BindView, then initData, then addLisener. initData reads the local download records and
 * calls startLoadMore; onLoadMore fetches the next page with getShowList(adapter.getCount()). Each
 * reply is matched by id against those records to set isDown before the rows are appended. The
 * adapter's status icon drives a per-row state: 0 starts a download, 1 shows progress, and any
 * other value opens PlayMediaActivity; a long press deletes the work on the server, in the
 * database and on disk.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.utils.ClassShowUploadUtilsPicBook;
import com.video.android.utils.TimerTaskHelper;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassShowVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 *班级展示
 */
public class ClassShowFragment extends Fragment implements XListView.IXListViewListener{

	private View view;
	private PaintApi api;
	private ClassProAdapter adapter;
	private XListView task_listview;
	/**
	 * Holds only the most recently parsed page; it is replaced on each successful reply, while the
	 * adapter keeps the accumulated rows.
	 */
	private List<ClassShowVo> list = new ArrayList<ClassShowVo>(); //作品展列表
	private FinalBitmap finalBitmap;
	private RelativeLayout nav_title;
    private String searchVal;
    private String userId;
    private String clsId;  //班级Id
    private String workType; //作品类型
    /**
     * Rows requested per page; a reply shorter than this turns off pull-up loading.
     */
    private int pageSize = 6;
    /**
     * Records returned by queryDownLoadClass(1, 0), matched by data_id against works of paint type
     * "0"; songList holds queryDownLoadClass(1, 1) for type "1".
     */
    private List<UserDown> userList = new ArrayList<UserDown>();
    private List<UserDown> songList = new ArrayList<UserDown>();
	/**
	 * Puts null for clsId and searchVal, so list requests made by this instance send only userId
	 * as a real filter.
	 */
	public static Fragment getFragment(String userId){
		ClassShowFragment myFragment = new ClassShowFragment();
		Bundle bundle = new Bundle();
		bundle.putString("clsId", null);
		bundle.putString("searchVal", null);
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// BindView must run before initData, because initData uses nav_title and task_listview;
		// addLisener runs last, after the adapter exists.
		view = inflater.inflate(R.layout.task_listview, container, false);
	   BindView();
	   initData();
	   addLisener();
		return view;
	}

	private void BindView(){
		nav_title = (RelativeLayout) view.findViewById(R.id.nav_title);
		task_listview = (XListView) view.findViewById(R.id.task_listview);
		task_listview.setXListViewListener(this);
		// Only pull-up paging is active; pull-down refresh is off, which is why onRefresh is
		// empty.
		task_listview.setPullLoadEnable(true);
		task_listview.setPullRefreshEnable(false);
	}
	@SuppressLint("NewApi")
	private void initData(){
		api = new PaintApi();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		nav_title.setVisibility(View.GONE);//隐藏标题
		// Arguments are read without a null check, so the fragment has to be created through
		// getFragment or be given a Bundle.
		Bundle argument = getArguments();
		searchVal = argument.getString("searchVal"); //搜索
		userId = argument.getString("userId", null);
		clsId = argument.getString("clsId", null);
		// If the database read throws, the record lists keep whatever they held before, and fewer
		// works are marked as downloaded.
		try {
			DBManager db = new DBManager(getActivity());
			db.openDB();
			userList = db.queryDownLoadClass(1, 0);
			songList = db.queryDownLoadClass(1, 1);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//设置adapter
		adapter = new ClassProAdapter();
		task_listview.setAdapter(adapter);
		// Called after setAdapter, so the first request starts at record 0.
		task_listview.startLoadMore();
	}
	
	//班级资源列表
	public void getShowList(int startRecord) {
		// startRecord and pageSize are sent as strings; after two full pages the adapter holds 12
		// rows, so the next request starts at "12".
		api.GetClassProListAction(getActivity(),userId,clsId,searchVal,startRecord+"",pageSize+"",new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The footer is reset before the error check, so it stops spinning on any reply.
				task_listview.stopLoadMore();
				if(!ErrorCode.isError(getActivity(), t)){
					// An empty data field leaves both the page list and the adapter unchanged.
					String data = ErrorCode.getData(null, t);
					if(!TextUtils.isEmpty(data)){
						list = JSON.parseArray(data, ClassShowVo.class);
						
						//如果请求的数据长度小于每页的条数----停止加载更多
							if(list.size()<pageSize){
								task_listview.setPullLoadEnable(false);
							}
						// For each work, the id is compared with the data_id of the records for
						// its paint type. A match sets isDown to 2 and stops the search, and each
						// earlier mismatch sets it to 0. An empty record list or an id of "0"
						// leaves isDown as parsed.
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).getPaintType().equals("0")){
								String idString = list.get(i).getId()+"";
								if(null != userList && userList.size()>0){
									if(!"0".equals(idString)){
										for (int j = 0; j < userList.size(); j++) {
											if(idString.equals(userList.get(j).getData_id())){
												list.get(i).setIsDown(2);
												break;
											}else{
												list.get(i).setIsDown(0);
											}
										}
									}
								}
							}else if(list.get(i).getPaintType().equals("1")){
								String idString = list.get(i).getId()+"";
								if(null != songList && songList.size()>0){
									if(!"0".equals(idString)){
										for (int j = 0; j < songList.size(); j++) {
											if(idString.equals(songList.get(j).getData_id())){
												list.get(i).setIsDown(2);
												break;
											}else{
												list.get(i).setIsDown(0);
											}
										}
									}
								}
								
							}
						}
						adapter.addList(list);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				task_listview.stopLoadMore();
			}
			
			
		});
	}


	//删除作品展
	public void deleteClassPro(String productId){
		// Sends the delete request and shows a toast when the reply is not an error; the list row
		// is removed separately by the long-press handler.
		api.DeleteClassProductAction(getActivity(),userId, productId,new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
					if(!ErrorCode.isError(getActivity(), t)){
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	private void addLisener(){
		// A long press asks for confirmation before deleting the work.
		task_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				new AlertDialog.Builder(getActivity()).setMessage("删除将无法还原,确定删除?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        String path = "";
						DBManager db = new DBManager(getActivity());
						db.openDB();
						// Records are re-queried at confirm time, so downloads that finished after
						// initData are found too.
						userList = db.queryDownLoadClass(1, 0);
						songList = db.queryDownLoadClass(1, 1);
						// The list view position is offset by one from the adapter index, so
						// position - 1 selects the pressed row.
						ClassShowVo classShowVo = adapter.getItem(position-1); //获取到点击item
						// The server delete runs independently of the local cleanup below; the
						// row, the record and the file are removed whatever the server answers.
						deleteClassPro(classShowVo.getProductId());
						
						if(classShowVo.getPaintType().equals("0")){
							String idString = classShowVo.getId()+"";
							if(null != userList && userList.size()>0){
                                if(!"0".equals(idString)) {
                                    for (int j = 0; j < userList.size(); j++) {
                                        if (idString.equals(userList.get(j).getData_id())) {
                                            path = userList.get(j).getOriginal_path();
                                            break;
                                        }
                                    }
                                }
							}
						}else if(classShowVo.getPaintType().equals("1")){
							String idString = classShowVo.getId()+"";
							if(null != songList && songList.size()>0){
                                if(!"0".equals(idString)) {
                                    for (int j = 0; j < songList.size(); j++) {
                                        if (idString.equals(songList.get(j).getData_id())) {
                                            path = songList.get(j).getOriginal_path();
                                            break;
                                        }
                                    }
                                }
							}
						}
						// The id and paint type must parse as integers, or parseInt throws here.
						db.deleteClassDown(Integer.parseInt(classShowVo.getId()),Integer.parseInt(classShowVo.getPaintType()));//删除下载的记录
						db.closeDB();
						
						// When no record matched, path is still "", so no existing file is found
						// and nothing is deleted.
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						// Removes the row from the adapter's backing list directly, so it
						// disappears before the server replies.
						adapter.getLists().remove(position-1);
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
	}
	
	/**
	 * 获取SD卡下的下载目录，没有SD卡时返回空字符串
	 */
	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		// Builds "<sd root>/youqusong/<localPath>/" and creates it if missing; "mp3" gives
		// ".../youqusong/mp3/". It returns "" when no card is mounted or getCanonicalFile throws.
		String path = "";
		// 判断是否存在sd卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			 try {
				File sdDir = Environment.getExternalStorageDirectory().getCanonicalFile();
				path = sdDir + "/youqusong/" + localPath + "/"; //下载文件存放目录
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "SD卡不存在，请插入SD卡", 5000).show();
		}
		return path;
	}
	//作品列表
	class ClassProAdapter extends ObjectBaseAdapter<ClassShowVo>{

		@Override
		public void addList(List<ClassShowVo> lists) {
			// A null page is ignored; otherwise rows are appended and the view refreshed.
			if(lists!=null){
				this.getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ClassShowVo t) {
			lists.add(t);
		}

		@Override
		public ClassShowVo getItem(int position) {
			return super.getItem(position);
		}

		public List<ClassShowVo> getLists() {
			return lists;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses its tagged holder; a new row is inflated and tagged once.
            if(convertView != null){
                viewHolder = (ViewHolder) convertView.getTag();
            }else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.teach_listview_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            // A binding exception is only printed, so that row is returned partly filled.
            try {
                bindView(viewHolder, position, convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
		}

        private void bindView(ViewHolder viewHolder, final int position, View convertView) {

            final ClassShowVo classShowVo = lists.get(position);

            viewHolder.content.setVisibility(View.GONE);
            String paintName = "";
            if(!TextUtils.isEmpty(classShowVo.getPaintName())){
                paintName = classShowVo.getPaintName();
            }
            String paintType = "";
            if(!TextUtils.isEmpty(classShowVo.getPaintType())){
                // workType ends up holding the type of the last bound row; updateCount logs it, so
                // the logged value may differ from the clicked work.
                workType = classShowVo.getPaintType();

                if(classShowVo.getPaintType().equals("0")){
                    paintType = " (绘本)";
                }else if(classShowVo.getPaintType().equals("1")){
                    paintType = " (歌曲)";
                }
            }
            // A work named "Spring" with type "1" shows "Spring (歌曲)"; other types get no suffix.
            viewHolder.name_song.setText(paintName +paintType);

            if(!TextUtils.isEmpty(classShowVo.getCoverUrl())){
                finalBitmap.display(viewHolder.img_head, classShowVo.getCoverUrl());
            }else{
                viewHolder.img_head.setImageResource(R.drawable.default_avatar);
            }

			//老师名字
            if(!TextUtils.isEmpty(classShowVo.getStuName())){
                viewHolder.name_teacher.setText(classShowVo.getStuName());
            }else if(!TextUtils.isEmpty(classShowVo.getTureName())){
                viewHolder.name_teacher.setText(classShowVo.getTureName());
            }else{
                viewHolder.name_teacher.setText("");
            }

            if(!TextUtils.isEmpty(classShowVo.getCommentNum())){
                viewHolder.tv_comment.setText(classShowVo.getCommentNum());
            }else{
                viewHolder.tv_comment.setText("0");
            }
            if(!TextUtils.isEmpty(classShowVo.getApplauseNum())){
                viewHolder.tv_praise.setText(classShowVo.getApplauseNum());
            }else{
                viewHolder.tv_praise.setText("0");
            }
            if(!TextUtils.isEmpty(classShowVo.getShareNum())){
                viewHolder.tv_share.setText(classShowVo.getShareNum());
            }else{
                viewHolder.tv_share.setText("0");
            }
            if(!TextUtils.isEmpty(classShowVo.getTime())){
                viewHolder.time.setText(classShowVo.getTime());
            }else{
                viewHolder.time.setText("0");
            }

            //下载状态，isDown默认为0（可以下载），1（下载中），2(下载完成)
            if (classShowVo.getIsDown() == 0) { //状态为未下载
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setBackgroundResource(R.drawable.btn_download);
            } else if(classShowVo.getIsDown() == 1){ //下载中
                viewHolder.pbBar.setProgress(classShowVo.getProgressLength());
                viewHolder.point.setText(classShowVo.getDownpoint());
                viewHolder.fl.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.GONE);
            }else{ //下载完成

                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.fl.setVisibility(View.GONE);
                viewHolder.progress.setBackgroundResource(R.drawable.pic_book_play);
            }

            //状态图标的点击事件
            viewHolder.progress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads isDown at click time, so the action follows the row's current state
                    // rather than its state when bound.
                    String ori_path = classShowVo.getVideoUrl(); //原始视频路径
                    Logger.v("xdyLog.KG", "点击了下载IsDown:"+classShowVo.getIsDown());
                    if (classShowVo.getIsDown() == 0) { //开始下载
                        // An empty URL or the text "null" is passed to the download helper as a
                        // null entry. The row is set to state 1 and redrawn at once, and the
                        // download count is reported.
                        new ClassShowUploadUtilsPicBook(getActivity(), adapter, adapter.getLists(), position, "mp3", new String[]{!TextUtils.isEmpty(ori_path)&&!ori_path.equals("null")?ori_path:null}, Integer.parseInt(classShowVo.getPaintType()));
                        classShowVo.setIsDown(1);
                        adapter.notifyDataSetChanged();
                        updateCount(classShowVo.getId()+"");
                    }else if(classShowVo.getIsDown() == 1){
                        Toast.makeText(getActivity(), "努力下载中,请稍等", Toast.LENGTH_SHORT).show();
                    }else{
                        // Maps the remote URL to its local copy by its last path segment:
                        // ".../x/song.mp3" becomes getPatch("mp3") + "song.mp3". An empty URL is
                        // passed through unchanged.
                        if(!TextUtils.isEmpty(ori_path)&&!ori_path.equals("null")){
                            String []temp = ori_path.split("/");
                            ori_path = getPatch("mp3")+temp[temp.length-1];
                        }
                        // Re-reads the row from the adapter list at this position, shadowing the
                        // captured item.
                        ClassShowVo classShowVo = lists.get(position);
                        Intent intent = new Intent(getActivity(), PlayMediaActivity.class);
                        intent.putExtra("vo", classShowVo);
                        intent.putExtra("paintId", classShowVo.getId());
                        intent.putExtra("stuName", classShowVo.getStuName());
                        intent.putExtra("coverUrl", classShowVo.getCoverUrl());
                        intent.putExtra("paintName", classShowVo.getPaintName());
                        intent.putExtra("videoUrl", classShowVo.getVideoUrl());
                        intent.putExtra("videoType", classShowVo.getVideoType());
                        intent.putExtra("recordFilepath", ori_path);
                        intent.putExtra("workType", classShowVo.getPaintType());
                        intent.putExtra("type","1");
                        intent.putExtra("H5", classShowVo.getImgUrl());
                        ClassShowFragment.this.startActivityForResult(intent, 1);
                    }
                }
            });
        }
    }

	/**
	 * Caches one row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		private TextView name_teacher; //老师姓名
		private TextView time; //时间
		private TextView content; //内容
		private TextView name_song;
		private TextView tv_praise,tv_comment,tv_share; //点赞 评论 分享
		private ImageView img_head; //头像
		private ImageView progress;
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;

        public static ViewHolder getInstance(View view){
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name_teacher = (TextView) view.findViewById(R.id.name_teacher);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.name_song = (TextView) view.findViewById(R.id.name_song);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            viewHolder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
            viewHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            viewHolder.tv_share = (TextView) view.findViewById(R.id.tv_share);
            viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
            viewHolder.progress = (ImageView) view.findViewById(R.id.progress);
            viewHolder.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
            viewHolder.point= (TextView) view.findViewById(R.id.songItem_point);
            viewHolder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
            return viewHolder;
        }
	}

	/**
	 * Reports one download of dataId in the background. The result handler ignores the response
	 * and always returns true.
	 */
	private void updateCount(final String dataId){
		TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {
			@Override
			public boolean HandleResult(HashMap<String, Object> map) {
				return true;
			}
		});

		SharedPreferences pref = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The local userId from preferences shadows the field, so the count uses the stored login
		// id, with "" when it is absent.
		String userId = pref.getString("userId", "");
		
		Logger.v("xdyLog.Send","新增下载次数"+"platform:"+workType+"  userId:"+userId+"  dataId:"+dataId);
		
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("data_id", dataId);
		hm.put("userId", userId);
		tt.startTaskImmediatly("updateCount", hm);
	}

	@Override
	public void onRefresh() {}
	@Override
	public void onLoadMore() {
		// The adapter's row count is the next start offset, so each page continues where the
		// previous one ended.
		getShowList(adapter.getCount());
	}
}
