/*
 * Shows a ranking list fetched for the current user's uid and a tag taken from the fragment
 * arguments, with the user's own entry pulled out into a header above the list. onCreateView looks
 * up the views, starts the request and wires the header clicks. The request callback decodes the
 * JSON, fills the header from the entry flagged as self, and hands the rest of the list to
 * PopularityFragmentAdapter. Rows and header both open PopularityPerson, ShareActivity or
 * OnLinePlayActivity, passing RankingVo fields as intent extras, and the adapter shares the
 * fragment's list object and its FinalBitmap loader.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvalio.widget.XListView;
import com.ellevan.android.activity.OnLinePlayActivity;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.RankingVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class RankingFragment extends Fragment implements View.OnClickListener{
	private View view;
	private XListView listView;
	/**
	 * Replaced as a whole by the parsed response in initdata; the adapter then keeps a reference
	 * to that same list object.
	 */
	private List<RankingVo> popularitylist = new ArrayList<RankingVo>();
	private PopularityFragmentAdapter adapter;
	private FinalBitmap bitmap;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private ImageView picUrl,share;
	private TextView sort,songName,schoolName,trueName,praiseNum,discussNum;
	private String type;
	/**
	 * Starts as an empty RankingVo, so header clicks that come before the response still have a
	 * non-null object to read.
	 */
	private RankingVo selfRankingVo = new RankingVo();//自己的排行信息
	private ProgressDialog waitDialog;
	public static final int PLAYQUEST_CODE = 11;
	/**
	 * Set only when the response holds an entry flagged as self; it decides whether that entry is
	 * checked for and put back into the list.
	 */
	private boolean isSelf;//是否是自己
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment, container,false);
		// The application's user info supplies the uid sent with the ranking request.
		application = (MyApplication)getActivity().getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// Order matters: bindView must run first, because initdata and addLisener both use the
		// views it looks up.
		bindView();
		initdata();
		addLisener();
		return view;
	}
	public void bindView(){
		listView = (XListView) view.findViewById(R.id.listView);
		picUrl = (ImageView) view.findViewById(R.id.my_head);
		sort = (TextView) view.findViewById(R.id.my_sort);
		songName = (TextView) view.findViewById(R.id.my_music);
		schoolName = (TextView) view.findViewById(R.id.my_school);
		trueName = (TextView) view.findViewById(R.id.my_name);
		praiseNum = (TextView) view.findViewById(R.id.my_love);
		discussNum = (TextView) view.findViewById(R.id.my_comment);
		share = (ImageView) view.findViewById(R.id.my_share);
	}
	private void addLisener(){
		picUrl.setOnClickListener(this);
		share.setOnClickListener(this);
		songName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the user's own song from the header, building the same player payload as a
				// row: counts become strings and the name goes through TranscodingUtil.encodeData.
				MR_FanCricleDownloadVo downloadVo = new MR_FanCricleDownloadVo();
				downloadVo.setId(selfRankingVo.getResId());
				downloadVo.setPraisecount(selfRankingVo.getPraiseNum()+"");
				downloadVo.setCommentscount(selfRankingVo.getDiscussNum()+"");
				downloadVo.setName(TranscodingUtil.encodeData(selfRankingVo.getSongName()));
				downloadVo.setPath(selfRankingVo.getSongUrl());
				Intent intent = new Intent(getActivity(),OnLinePlayActivity.class);
				intent.putExtra("downloadVo", downloadVo);
				startActivityForResult(intent, PLAYQUEST_CODE);
			}
		});
	}
	public void initdata(){
		// Needs the "tag" argument stored by getFragment; it is sent to the server as the ranking
		// type.
		type=getArguments().getString("tag");
		bitmap = FinalFactory.createFinalAlbumBitmap(getActivity());
		NewBusinessApi businessApi = new NewBusinessApi();
		businessApi.rankingListAction(uid, type, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog created here is the one onSuccess dismisses.
				waitDialog = new ProgressDialog(getActivity());
				waitDialog.setMessage("加载中……");
				waitDialog.show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty payload only closes the dialog and leaves the list and header
				// unchanged.
				String data = ErrorCode.getData(null, t);
				if (TextUtils.isEmpty(data)) {
					waitDialog.dismiss();
				} else {
					String json_data = null;
					try {
						// The payload arrives URL-encoded, so it is decoded as UTF-8 before JSON
						// parsing.
						json_data = URLDecoder.decode(data, "utf-8");
						Log.i("RankingFragment",data);
						waitDialog.dismiss();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Logger.v("xdyLog.Recv", json_data);
					if (!TextUtils.isEmpty(json_data)) {
						// Parses a JSON array of RankingVo objects into a new list that replaces
						// the earlier one.
						popularitylist = JSON.parseArray(json_data,RankingVo.class);
						if (popularitylist!=null) {
							// 从排行榜列表中提取出自己的排行信息
							for (RankingVo vo : popularitylist) {
								// Only the first entry whose isSelf equals "1" is used. The break
								// right after remove stops the for-each iterator before its next
								// step, which would otherwise throw
								// ConcurrentModificationException.
								if ("1".equals(vo.getIsSelf())) {
									selfRankingVo = vo;
									popularitylist.remove(vo);
									songName.setText(vo.getSongName());
									trueName.setText(vo.getTrueName());
									schoolName.setText(vo.getSchoolName());
									praiseNum.setText(vo.getPraiseNum()+"");
									discussNum.setText(vo.getDiscussNum()+"");
									sort.setText(vo.getSort()+"");
									// An empty picture URL falls back to the bundled default
									// avatar.
									if (!TextUtils.isEmpty(vo.getPicUrl())) {
										bitmap.display(picUrl, vo.getPicUrl());
									}else {
										picUrl.setImageResource(R.drawable.default_avatar);
									}
									isSelf=true;
									break;
								}
							}
						}
						if (popularitylist!=null) {
							if (isSelf) {
								// Looks for another entry with the same userId, and if none exists
								// the own entry is appended at the end. Example: five entries with
								// self at index 2 leave four after removal; no match is found, so
								// self is added back at index 4, the last row.
								int i = 0;
								for (; i < popularitylist.size(); i++) {
									if (popularitylist.get(i).getUserId().equals(selfRankingVo.getUserId())) {
										break;
									}
								}
								if (i==popularitylist.size()) {
									popularitylist.add(selfRankingVo);
								}
							}
						}
						// The list is shown as a single page: pull-to-load and pull-to-refresh are
						// disabled and the dividers are removed.
						adapter = new PopularityFragmentAdapter(getActivity(), popularitylist,R.layout.popularity_list_item);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						listView.setPullRefreshEnable(false);
						listView.setDividerHeight(0);
						listView.setDivider(null);
					} else {
						Toast.makeText(getActivity(), "获取数据出错，请稍后再试",Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Toast.makeText(getActivity(), "服务器繁忙,请稍候再试!",
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	@SuppressLint("NewApi")
	static Fragment getFragment(String tag){
		RankingFragment myFragment = new RankingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	/**
	 * Renders one RankingVo per row from the list it is given; head images are loaded through the
	 * fragment's FinalBitmap.
	 */
	public class PopularityFragmentAdapter extends BaseAdapter{
		
		private Context context;
		private List<RankingVo> list;
		private int layout;
		private String name, school, head_pic, music;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		
		public PopularityFragmentAdapter(Context context,
				List<RankingVo> list, int layout) {
			super();
			this.context = context;
			this.list = list;
			this.layout = layout;
			imageLoader = ImageLoader.getInstance();
			// Initializes the global ImageLoader singleton with a default configuration built from
			// the application, and does so each time an adapter is constructed.
			imageLoader.init(ImageLoaderConfiguration.createDefault(application));
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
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
			ViewHolder viewHolder = null;
			// Rows are recycled: a new row is inflated and its ViewHolder stored as the tag,
			// otherwise the stored holder is reused, so bindView must overwrite every field it
			// shows.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder, final int position) {
			// The play listener uses this captured rankingVo, while the other listeners read
			// list.get(position) again when clicked.
			final RankingVo rankingVo = list.get(position);
			name = list.get(position).getTrueName();
			music = list.get(position).getSongName();
			school = list.get(position).getSchoolName();
			head_pic = list.get(position).getPicUrl();
			viewHolder.name.setText(name);
			viewHolder.music.setText(music);
			// An empty school clears any text left by a recycled row; otherwise the name is
			// wrapped in parentheses, so a school A shows as "(A)".
			if(TextUtils.isEmpty(school)){
				viewHolder.school.setText("");
			}else{
				viewHolder.school.setText("("+school+")");
			}
			viewHolder.love.setText(list.get(position).getPraiseNum()+"");
			viewHolder.comment.setText(list.get(position).getDiscussNum()+"");
			// 顺序设置
			if (list.get(position).getSort() == 1) {
				viewHolder.sort.setVisibility(View.GONE);
				viewHolder.num_img.setVisibility(View.VISIBLE);
				viewHolder.num_img.setImageResource(R.drawable.u603);
			} else if (list.get(position).getSort() == 2) {
				viewHolder.sort.setVisibility(View.GONE);
				viewHolder.num_img.setVisibility(View.VISIBLE);
				viewHolder.num_img.setImageResource(R.drawable.u605);
			} else if (list.get(position).getSort() == 3) {
				viewHolder.sort.setVisibility(View.GONE);
				viewHolder.num_img.setVisibility(View.VISIBLE);
				viewHolder.num_img.setImageResource(R.drawable.u607);
			} else {
				viewHolder.num_img.setVisibility(View.GONE);
				viewHolder.sort.setVisibility(View.VISIBLE);
				viewHolder.sort.setText(list.get(position).getSort()+"");
			}
			
			// 加载网络图片
			if (!TextUtils.isEmpty(head_pic)) {
				bitmap.display(viewHolder.head_image,head_pic);
			}else {
				// Setting the default avatar also replaces an image left by a recycled row.
				viewHolder.head_image.setImageResource(R.drawable.default_avatar);
			}
			// 点击头像进入个人空间
			viewHolder.head_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PopularityPerson.class);
					intent.putExtra("loginName",
							list.get(position).getLoginName());
					intent.putExtra("userId",
							list.get(position).getUserId());
					intent.putExtra("school",
							list.get(position).getSchoolName());
					intent.putExtra("head_pic",
							list.get(position).getPicUrl());
					intent.putExtra("name",
							list.get(position).getTrueName());
					intent.putExtra("userType",
							list.get(position).getUserType());
					intent.putExtra("uidOrStuId",
							list.get(position).getUidOrStuId());
					startActivity(intent);
				}
			});
			// 点击分享
			viewHolder.share_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ShareActivity.class);
					intent.putExtra("data", list.get(position));
					startActivity(intent);
				}
			});
			// Plays the row's song. A path that is empty or the literal text "null" shows a toast
			// instead of opening the player.
			viewHolder.playlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					//跳转至播放
					
					MR_FanCricleDownloadVo downloadVo = new MR_FanCricleDownloadVo();
					downloadVo.setId(rankingVo.getResId());
					downloadVo.setPraisecount(rankingVo.getPraiseNum()+"");
					downloadVo.setCommentscount(rankingVo.getDiscussNum()+"");
					downloadVo.setName(TranscodingUtil.encodeData(rankingVo.getSongName()));
					downloadVo.setPath(rankingVo.getSongUrl());
					String path = downloadVo.getPath();
					if(!TextUtils.isEmpty(path) && !path.equals("null")){
						Intent intent = new Intent(context,OnLinePlayActivity.class);
						intent.putExtra("downloadVo", downloadVo);
						startActivityForResult(intent, PLAYQUEST_CODE);
					} else {
						Toast.makeText(getActivity(), "播放地址为空!",
								Toast.LENGTH_SHORT).show();
					}
					
				}
				
			});
		}

	}
	
	/**
	 * Holds a row's child views, found once for each inflated row by getInstance.
	 */
	static class ViewHolder {
		ImageView head_image;
		ImageView num_img;
		TextView school, name, music, love, comment;
		ImageView share_img;
		LinearLayout playlayout;
		TextView sort;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.head_image = (ImageView) view
					.findViewById(R.id.head_img);

			viewHolder.num_img = (ImageView) view
					.findViewById(R.id.num_img);

			viewHolder.school = (TextView) view.findViewById(R.id.pop_school);

			viewHolder.name = (TextView) view.findViewById(R.id.pop_name);
			
			viewHolder.playlayout = (LinearLayout) view.findViewById(R.id.playlayout);

			viewHolder.music = (TextView) view.findViewById(R.id.pop_music);

			viewHolder.love = (TextView) view.findViewById(R.id.pop_love);

			viewHolder.sort = (TextView) view.findViewById(R.id.num_tv);
			
			viewHolder.comment = (TextView) view.findViewById(R.id.pop_comment);

			viewHolder.share_img = (ImageView) view.findViewById(R.id.pop_share);
			return viewHolder;
		}
	}

	@Override
	public void onClick(View v) {
		// Header clicks use selfRankingVo: the avatar opens PopularityPerson with isSelf set to 1,
		// and share opens ShareActivity with the own entry.
		switch (v.getId()) {
		case R.id.my_head:
			Intent intent = new Intent(getActivity(), PopularityPerson.class);
			intent.putExtra("loginName", selfRankingVo.getLoginName());
			intent.putExtra("userId", selfRankingVo.getUserId());
			intent.putExtra("school", selfRankingVo.getSchoolName());
			intent.putExtra("head_pic", selfRankingVo.getPicUrl());
			intent.putExtra("name", selfRankingVo.getTrueName());
			intent.putExtra("isSelf", 1);
			startActivity(intent);
			break;
		case R.id.my_share:
			if (selfRankingVo!=null) {
				Intent intent1 = new Intent(getActivity(),ShareActivity.class);
				intent1.putExtra("data", selfRankingVo);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}
}
