/*
 * Shows a paged list of songs or stories, either a plain or new-items list or a rank list, as
 * chosen by the Intent extras. onCreate binds the views, then initData sets the title, picks one
 * of two adapters, loads locally recorded downloads and asks SystemDataService for page one
 * through setRequest. Each reply arrives in setReceiverData, which turns the rows into
 * MR_ListDownloadVo items, marks downloaded rows and letter-header rows, appends them to the
 * adapter and advances pageNum. The scroll listener asks for the next page when the last row is
 * visible and scrolling has stopped, and isLoad and isLast block repeated or extra requests.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.data.MR_ListDownloadVo;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.item.KG_ListAdapter;
import com.video.android.item.KG_RankListAdapter;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌曲列表
 * 
 */
public class KG_ListActivity extends SystemBasicActivity {

	private Context context;
	private ListView listView;
	private KG_ListAdapter adapter;
	private KG_RankListAdapter randAdapter;
	private TextView lastindexText;
	/**
	 * Letter whose header had the largest index in the previous page's selector; the next page
	 * compares its own selector with it to find a letter group that continues across the page
	 * break.
	 */
	private String lastindexStr = "AB";

	/**
	 * pageNum is the next page to request; it starts at 1 and only advances when a reply with
	 * state "1" arrives.
	 */
	private int pageSize = 7;
	private int pageNum = 1;
	/**
	 * Position just past the last visible row, refreshed by onScroll and compared with the adapter
	 * count in onScrollStateChanged.
	 */
	private int lastItem;
	/**
	 * isLoad is true from a scroll-triggered request until its reply; isLast becomes true once the
	 * server marks a page as the last, and it is never reset.
	 */
	private boolean isLoad = false;
	private boolean isLast = false;
	private boolean isReving = false;

	private int platform = 2;// 平台 1：歌曲，2：故事
	private int isnew = 0;// 是否新推荐 1：是，0：否
	private int isranklist = 0;// 是否排行榜 1：是，0：否
	private String reserchtext;
	private ProgressBar pb;
	private TextView txtTitle;
	private ImageButton btnTitleBack;
	private List<UserDown> userList;
	/**
	 * Maps each header letter to its absolute row position across all loaded pages, built from the
	 * per-page selector indices plus the adapter count at the time.
	 */
	private HashMap<String,Integer> allselector = new HashMap<String,Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_list_layout);
		context = this;
		// BindView must run first because initData writes to the title views and sets the adapter
		// on listView.
		BindView();
		initData();
		addLisener();
	}

	private void BindView() {
		listView = (ListView) findViewById(R.id.singlist_listView);
		pb = (ProgressBar) findViewById(R.id.singList_pg);
		txtTitle = (TextView) findViewById(R.id.title);
		btnTitleBack = (ImageButton) findViewById(R.id.title_back);

	}

	private String[] indexStr = { "★", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	
	private boolean flag = false;

	private int height;// 单个textview的高度

	public void getInteentView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);

		for (int i = 0; i < indexStr.length; i++) {
			TextView txtindex = new TextView(this);
		}
	}

	private void initData() {
		// getExtras() is dereferenced directly, so the launching Intent must carry extras; missing
		// keys fall back to story platform, not new, not rank list.
		Bundle bundle = getIntent().getExtras();
		platform = bundle.getInt("platform", 2);
		isnew = bundle.getInt("isnew", 0);
		isranklist = bundle.getInt("isranklist", 0);
		reserchtext = bundle.getString("reserchtext");
		TextView iv = (TextView) findViewById(R.id.singlist_tv);
		iv.setVisibility(View.GONE);
		btnTitleBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		if (platform == 1) {
			if (isranklist == 1) {
				txtTitle.setText("歌曲点唱榜");
			} else if (isnew == 1) { 
				txtTitle.setText("新歌推荐");
			} else {
				txtTitle.setText("歌曲列表");
			}
		} else {
			if (isranklist == 1) {
				txtTitle.setText("排行榜");
			} else if (isnew == 1) {
				txtTitle.setText("新故事推荐");
			} else {
				txtTitle.setText("故事列表");
			}
		}
		// Only the adapter that matches isranklist is ever created, so every later use tests
		// isranklist before touching either one.
		if (isranklist == 1) {  // 排行榜
			randAdapter = new KG_RankListAdapter(this, platform);
			listView.setAdapter(randAdapter);
		} else {
			adapter = new KG_ListAdapter(this, platform);
			listView.setAdapter(adapter);
		}
		// A database failure is only printed; userList then stays null and no row gets a download
		// mark.
		try {
			DBManager db = new DBManager(context);
			db.openDB();
			userList = db.queryDownLoad(1, platform);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setRequest(pageNum, pageSize);
	}

	private void addLisener() {
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KG_ListActivity.this.finish();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count;
				if (isranklist == 1) {
					count = randAdapter.getCount();
				} else {
					count = adapter.getCount();
				}
				// Example: with 3 rows scrolled off and 4 visible, lastItem is 7; if the adapter
				// holds 7 rows and scrolling is idle, the next page is requested.
				if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!isLast && !isLoad) {
						if (pb.getVisibility() == View.GONE) {
							pb.setVisibility(View.VISIBLE);
						}
						setRequest(pageNum, pageSize);
						isLoad = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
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

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@SuppressLint("ShowToast")
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
			// A null list is treated as a network failure, and a non-"1" state as a server error;
			// both clear the loading flags, hide the progress bar and keep pageNum unchanged.
			if (dataList != null) {
				HashMap<String, Object> map = dataList.get(0).getMap();
				if ("1".equals(map.get("state").toString())) {
					HashMap<String,Integer> selector = new  HashMap<String,Integer>();;
					// Rank-list replies carry no selector, so the empty map is kept and all
					// letter-header handling below is skipped.
					if(isranklist!=1){
						selector = (HashMap<String, Integer>) map.get("selector");
						Logger.v("xdyLog.Show", "selector:"+selector);
					}
					List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) map
							.get("data");
					Logger.v("xdyLog.Show", "data:"+data);
					ArrayList<MR_ListDownloadVo> info_list = new ArrayList<MR_ListDownloadVo>();
					for (HashMap<String, Object> mm : data) {
						MR_ListDownloadVo mrVo = new MR_ListDownloadVo();
						String idString = mm.get("id").toString();
						mrVo.setId(idString);
						mrVo.setPinYinName(mm.get("pinYinName").toString());
						mrVo.setName(mm.get("name").toString());
						mrVo.setIsNew(mm.get("isNew").toString());
						mrVo.setUploader(mm.get("uploader").toString());
						mrVo.setUploadDate(mm.get("uploadDate").toString());
						mrVo.setDownloadTimes(mm.get("downloadTimes").toString());
						mrVo.setLyricsName(mm.get("lyricsName").toString());
						mrVo.setLyricsPath(mm.get("lyricsPath").toString());
						mrVo.setOriginalName(mm.get("originalName").toString());
						mrVo.setOriginalPath(mm.get("originalPath").toString());
						mrVo.setAccompanyName(mm.get("accompanyName").toString());
						mrVo.setAccompanyPath(mm.get("accompanyPath").toString());
						mrVo.setSinger(mm.get("singer").toString());
						mrVo.setType(mm.get("type").toString());
						mrVo.setCategory(mm.get("category").toString());
						mrVo.setIsLetter(0);
						// A row is set to 2 when its id matches any stored download and to 0
						// otherwise; with no stored downloads or id "0" the flag is left unset.
						if (userList != null && userList.size() > 0
								&& !"0".equals(idString)) {
							int size = userList.size();
							for (int i = 0; i < size; i++) {
								if (idString.equals(userList.get(i).getData_id())) {
									mrVo.setIsDown(2);
									break;
								} else {
									mrVo.setIsDown(0);
								}
							}
						}
						info_list.add(mrVo);
					}
					if(isranklist!=1){
						boolean remove = false;
						// Any exception in this block, such as a reply without a selector, is
						// printed and the page is still added without header positions.
						try {
							// If this page's selector repeats the letter that ended the previous
							// page, that group continues across the break, so its key is dropped
							// and the first row is removed below.
							if(selector.get(lastindexStr)!=null){
								selector.remove(lastindexStr);
								remove=true;
							}
							Integer maxval = -1;
							int size;
							if (isranklist == 1) {
								size = randAdapter.getCount();
							}else{
								size = adapter.getCount();
							}
							// Example: the adapter holds 14 rows and the selector is {C:0, D:4}
							// with lastindexStr "C"; C is removed and D is stored as 4 + 14 - 1 =
							// 17, allowing for the dropped row.
							for (Map.Entry entry : selector.entrySet()) {
								String keyString = entry.getKey().toString();
								String letter_indexString = entry.getValue().toString(); 
								Integer letter_index = Integer.parseInt(letter_indexString);
								if(info_list.size()>letter_index){
									info_list.get(letter_index).setIsLetter(1);
								}
								if(remove){
									allselector.put(keyString,letter_index+size - 1);
								}else{
									allselector.put(keyString,letter_index+size);
								}
								 
								// Tracks the letter with the largest page index so the next reply
								// can detect a group that spans pages.
								if(letter_index>maxval){
									lastindexStr = keyString;
									maxval = letter_index;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.v("xdyLog.Show", "allselector:"+allselector);
						// When no group continues, the first row of the page starts a new letter
						// group and is marked as a header.
						if(info_list.size()>0){
							if(remove){
								info_list.remove(0);
							}else{
								info_list.get(0).setIsLetter(1);
							}
						}
					} 
					if(info_list.size()==0){
						Toast.makeText(context, "未查询到相关记录", 10000).show();
					}else{
						if (isranklist == 1) { 
							randAdapter.addList(info_list);
						} else {
							adapter.addList(info_list);
						}
					}
					
					// pageNum advances even when the page was empty, so the next scroll asks for
					// the following page.
					pageNum++;
					isLoad = false;
					// Only the presence of "isLast" matters, not its value; the progress bar is
					// hidden in both branches.
					if (map.get("isLast") != null) {
						isLast = true;
						if(pb.getVisibility() == View.VISIBLE){
							pb.setVisibility(View.GONE);
						}
					}else{
						if (pb.getVisibility() == View.VISIBLE) {
							pb.setVisibility(View.GONE);
						}
					}
				} else {
					isReving = false;
					isLoad = false;
					pb.setVisibility(View.GONE);
					Toast.makeText(context,"数据服务器异常,请您稍后再试或者联系开发人员处理",5000).show();
					return;
				}
			} else {
				isReving = false;
				isLoad = false;
				pb.setVisibility(View.GONE);
				Toast.makeText(context, "网络连接异常,请您稍后再尝试", 5000).show();
				return;
			}
			// Cleared only on success here; the failure branches clear it before returning.
			isReving = false;
		}
		private void setRequest(int pageNum, int pageSize) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Search text and the new-items filter are sent only for plain lists; rank lists send
			// just the paging values.
			isReving = true;
			if(isranklist != 1){
				if (!TextUtils.isEmpty(reserchtext)) {
					map.put("reserchtext", reserchtext);
				}
				if (isnew == 1) {  
					map.put("isnew", "1");
				}
			}
			map.put("pageSize", pageSize);
			map.put("pageNum", pageNum);

			ActivityContext request = new ActivityContext();
			request.setMap(map);
			Intent requestIntent = new Intent(context, SystemDataService.class);
			Bundle dataBundle = new Bundle();
			// Request id by case: rank songs 3, rank stories 9, song list 2, story list 8.
			if (isranklist == 1) {
				if (platform == 1) {
					dataBundle.putInt("requestID", 3);
				} else {
					dataBundle.putInt("requestID", 9);
				}
			} else {
				if (platform == 1) {
					dataBundle.putInt("requestID", 2);
				} else {
					dataBundle.putInt("requestID", 8);
				}
			}
			dataBundle.putString("action", getIntentAction());
			dataBundle.putParcelable("request", request);
			requestIntent.putExtras(dataBundle);
			startService(requestIntent);
		}

}
