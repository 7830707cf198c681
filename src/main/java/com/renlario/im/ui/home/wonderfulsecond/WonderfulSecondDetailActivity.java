/*
 * Shows the detail screen for one short-video work. onCreate reads the work id from the launching
 * Intent, wires the comment, praise, reward, download and play controls, and requests the detail
 * from PaintApi. Each successful response replaces wonderfulDetailVo, and initData redraws the
 * header, counters and the three adapters from it. Comment, praise, delete, edit and reward
 * actions go through PaintApi callbacks that either adjust local counters or request the detail
 * again. The field index holds the list position of the comment being replied to; the row click
 * handler, the send button and the publish callback all share it.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.HorizontalListView;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.teach.diy.RewardActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.wonderfulsecond.InitVo;
import com.renlario.im.vo.teach.wonderfulsecond.RewardGoodsVo;
import com.renlario.im.vo.teach.wonderfulsecond.WonderfulCommentVo;
import com.renlario.im.vo.teach.wonderfulsecond.WonderfulDetailVo;
import com.renlario.im.vo.teach.wonderfulsecond.WonderfulPraiseVo;
import com.renlario.im.vo.teach.wonderfulsecond.WonderfulRewardVo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 精彩一秒作品详情
 */
@ContentView(R.layout.video_play_detail)
public class WonderfulSecondDetailActivity extends BaseActivity {
	public static final String TAG = "WonderfulSecondDetailActivity";
	/**
	 * Praise state of the current user, as "0" or "1". initData copies it from the detail, and
	 * each successful praise request flips it. The like button click reads it to pick the icon. It
	 * stays null until initData sees a non-empty flag.
	 */
	private String isPraise;
	@ViewInject(R.id.civ_head)
	private TextView civ_head;
	@ViewInject(R.id.iv_switch_full_or_wrap)
	private ImageView iv_switch_full_or_wrap;
	@ViewInject(R.id.iv_play)
	private ImageView iv_play;
	@ViewInject(R.id.layout_content)
	private View layout_content;
	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;
	@ViewInject(R.id.tv_publisher)
	private TextView tv_publisher;
	@ViewInject(R.id.tv_create_time)
	private TextView tv_create_time;
	@ViewInject(R.id.tv_duration)
	private TextView tv_duration;
	@ViewInject(R.id.tv_like_num)
	private TextView tv_like_num;
	@ViewInject(R.id.tv_comment_num)
	private TextView tv_comment_num;
	// 评论
	@ViewInject(R.id.layout_comment_num)
	private LinearLayout layout_comment_num;
	// 赞
	@ViewInject(R.id.layout_like_num)
	private LinearLayout layout_like_num;
	// 下载
	@ViewInject(R.id.layout_download_num)
	private LinearLayout layout_download_num;

	@ViewInject(R.id.img_praise)
	private ImageView img_praise;
	@ViewInject(R.id.layout_reward_num)
	private LinearLayout layout_reward_num;
	@ViewInject(R.id.tv_reward_num)
	private TextView tv_reward_num;
	@ViewInject(R.id.comment_list)
	private NoScrollListView comment_list;
	@ViewInject(R.id.horizontalListview)
	private HorizontalListView horizontalListview;
	@ViewInject(R.id.praise_listview)
	private HorizontalListView praise_listview;
	@ViewInject(R.id.video_play)
	private ImageView video_play;
	@ViewInject(R.id.reward_tag)
	private TextView reward_tag;
	@ViewInject(R.id.praise_tag)
	private TextView praise_tag;
	@ViewInject(R.id.comment_tv)
	private TextView comment_tv;
	/**
	 * Latest detail from the server. It is null until the first successful detail response, and
	 * while it is null initData returns right after creating the adapters.
	 */
	private WonderfulDetailVo wonderfulDetailVo;
	/**
	 * Work id from the launching Intent's "id" extra. It is passed to every detail, praise,
	 * delete, edit and reward request.
	 */
	private String id;
	private MyApplication application;
	private PaintApi api;
	private UserInfoVo userInfoVo;

	/**
	 * Comment count parsed from the detail. After each successful publish or delete it is adjusted
	 * by one, so the two counter labels change without a reload.
	 */
	private int commentNum;
	/**
	 * Comment input bar, which the comment counter click switches between VISIBLE and GONE.
	 */
	private View commentInput;
	private EditText editInput;
	private Button btnSend;
	/**
	 * Position, as a decimal string, of the comment being replied to; empty or null means a
	 * top-level comment. A row click sets it. Pressing delete on an empty input clears it, and so
	 * does every non-error publish response.
	 */
	private String index;
	private MyAdapter adapter;
	private RewardAdapter rewardAdapter;
	private PraiseAdapter praiseAdapter;
	/**
	 * Request codes matched in onActivityResult. An edit result patches the title and description
	 * locally, while a reward result requests the detail again.
	 */
	public static final int REQUEST_EDIT_WORK = 11;
	public static final int REQUEST_REWARD = 12;
	/**
	 * Image options shared by the cover image and by every avatar in the praise and reward rows.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	/**
	 * Set after a successful edit. The title back button and the back key then report RESULT_OK to
	 * the caller.
	 */
	private boolean isEdit;

	/**
	 * Builds an Intent carrying the work id under "id", the key onCreate reads back. When start is
	 * true it also launches it. The Intent is returned either way, so a caller can pass it to
	 * startActivityForResult instead.
	 */
	public static Intent getStartIntent(Context context, boolean start, String id) {
		Intent intent = new Intent(context, WonderfulSecondDetailActivity.class);
		intent.putExtra("id", id);
		if (start) {
			context.startActivity(intent);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters here. bindView finds the input widgets that addListener hooks up, and
		// initData creates the adapters that the detail callback later fills. Only then is the
		// detail requested. wonderfulDetailVo is still null at this point, so this first initData
		// call stops after creating the adapters.
		bindView();
		id = getIntent().getStringExtra("id");
		initData();
		baseInit();
		addListener();
		wonderfulSecondDetail(id);
	}

	protected void initTitle() {
		setBtnBack();
	}
	/**
	 * Returns the external-storage folder ddvedio/<url>/ as a canonical path ending in a slash,
	 * creating the folder when it is missing. With no mounted storage it shows a toast and returns
	 * an empty string. If getCanonicalFile throws, the trace is printed and path keeps its empty
	 * initial value.
	 */
	protected String getPatch(String url) {
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile() + "/ddvedio/" + url + "/";
				File file = new File(path);
				if (file.exists()) {
				} else {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getBaseContext(), "SD卡不存在，请插入SD卡",
					Toast.LENGTH_SHORT).show();
			return "";
		}
		return path;
	}

	/**
	 * Maps a remote URL to a file in the mp4 folder by its last path segment. For example,
	 * ".../videos/clip.mp4" gives "<storage>/ddvedio/mp4/clip.mp4". Empty input or the literal
	 * text "null" returns null. Without storage the result is the bare file name, because getPatch
	 * returns an empty string.
	 */
	public String getLocalPath(String ori_path) {
		String locPath = null;
		if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
			String[] split = ori_path.split("/");
			String filename = split[split.length - 1];
			// 本地路径
			locPath = getPatch("mp4") + filename;
		}
		return locPath;
	}
	@Override
	protected void titleBtnBack() {
		if(isEdit){
			this.setResult(RESULT_OK);
		}
		super.titleBtnBack();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setMessage(getString(R.string.del_msg,"视频"))
				.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								wonderfulSecondDeleteWork(id);
							}
						})
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void titleBtnRight2() {
		super.titleBtnRight2();
		wonderfulSecondInit(id);
	}

	/**
	 * These three views are found by id rather than injected. They must exist before addListener
	 * attaches their handlers.
	 */
	private void bindView() {
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);
	}

	/**
	 * Called once from onCreate and again after each detail response. The first call is recognized
	 * by application still being null: it creates the API client, reads the user and attaches the
	 * three adapters. Later calls skip that block and only redraw.
	 */
	private void initData() {
		if (application == null) {
			api = new PaintApi();
			application = (MyApplication) getApplication();
			userInfoVo = application.getUserInfoVo();
			adapter = new MyAdapter();
			comment_list.setAdapter(adapter);
			rewardAdapter = new RewardAdapter();
			horizontalListview.setAdapter(rewardAdapter);
			praiseAdapter = new PraiseAdapter();
			praise_listview.setAdapter(praiseAdapter);
		}
		// Nothing is drawn until the first detail arrives; the content layout stays as the layout
		// defines it.
		if (wonderfulDetailVo == null)
			return;
		layout_content.setVisibility(View.VISIBLE);
		
		if (!TextUtils.isEmpty(wonderfulDetailVo.getTitle()))
			setTitleContent(wonderfulDetailVo.getTitle());
		else
			setTitleContent("");
		// A delete or edit flag of "1" adds the matching title button; any other value leaves that
		// button off.
		if(wonderfulDetailVo.getDeleteFlag().equals("1")){
			setTitleRight("删除");
		}
		if(wonderfulDetailVo.getEditFlag().equals("1")){
			setTitleRight2("编辑");
		}

		// An empty praise flag leaves isPraise and the icon unchanged. Values other than "0" and
		// "1" still set isPraise but do not change the icon.
		if (!TextUtils.isEmpty(wonderfulDetailVo.getIsPairse())) {
			isPraise = wonderfulDetailVo.getIsPairse();
			if (isPraise.equals("0")) {
				img_praise.setBackgroundResource(R.drawable.ic_detail_praise);
			} else if (isPraise.equals("1")) {
				img_praise.setBackgroundResource(R.drawable.ic_detail_praised);
			}
		}

		if (!TextUtils.isEmpty(wonderfulDetailVo.getTitle()))
			civ_head.setText(wonderfulDetailVo.getTitle());
		else
			civ_head.setText("");

		if (!TextUtils.isEmpty(wonderfulDetailVo.getDesc()))
			tv_desc.setText(wonderfulDetailVo.getDesc());
		else
			tv_desc.setText("");

		if (!TextUtils.isEmpty(wonderfulDetailVo.getPubName()))
			tv_publisher.setText(wonderfulDetailVo.getPubName());
		else
			tv_publisher.setText("");

		if (!TextUtils.isEmpty(wonderfulDetailVo.getPubTime()))
			tv_create_time.setText(wonderfulDetailVo.getPubTime());
		else
			tv_create_time.setText("");

		// The duration text is built from the seconds string; for example, "3" becomes 时长3秒.
		if (!TextUtils.isEmpty(wonderfulDetailVo.getSecond()))
			tv_duration.setText("时长" + wonderfulDetailVo.getSecond() + "秒");
		else
			tv_duration.setText("");

		// A praise count of exactly "0" hides the praise header and avatar row. A missing count
		// shows 0 and hides them too.
		if (!TextUtils.isEmpty(wonderfulDetailVo.getPairseNum())) {
			tv_like_num.setText(wonderfulDetailVo.getPairseNum());
			if (wonderfulDetailVo.getPairseNum().equals("0")) {
				praise_tag.setVisibility(View.GONE);
				praise_listview.setVisibility(View.GONE);
			} else {
				praise_tag.setVisibility(View.VISIBLE);
				praise_listview.setVisibility(View.VISIBLE);
			}
		} else {
			tv_like_num.setText("0");
			praise_tag.setVisibility(View.GONE);
			praise_listview.setVisibility(View.GONE);
		}

		// Integer.parseInt throws NumberFormatException on text that is not a plain integer, so
		// the count must be numeric. When the text is empty, the label is cleared but commentNum
		// keeps its previous value.
		if (!TextUtils.isEmpty(wonderfulDetailVo.getCommentNum())) {
			tv_comment_num.setText(wonderfulDetailVo.getCommentNum());
			commentNum = Integer.parseInt(wonderfulDetailVo.getCommentNum());
		} else
			tv_comment_num.setText("");
		// The comment header uses the size of the returned list, which need not equal the count
		// shown in the counter label.
		if (wonderfulDetailVo.getCommentList() != null) {
			comment_tv.setText("评论 "
					+ wonderfulDetailVo.getCommentList().size());
		}

		// Same visibility rule as for praise, but based on the reward list size: an empty or
		// missing list hides the reward header and avatar row.
		if (wonderfulDetailVo.getRewardList() != null) {
			tv_reward_num.setText("" + wonderfulDetailVo.getRewardList().size());
			if (wonderfulDetailVo.getRewardList().size() == 0) {
				reward_tag.setVisibility(View.GONE);
				horizontalListview.setVisibility(View.GONE);
			} else {
				reward_tag.setVisibility(View.VISIBLE);
				horizontalListview.setVisibility(View.VISIBLE);
			}
		} else {
			tv_reward_num.setText("0");
			reward_tag.setVisibility(View.GONE);
			horizontalListview.setVisibility(View.GONE);
		}
		XUtilsBitmapFactory.display(video_play, wonderfulDetailVo.getFaceUrl(),
				R.drawable.df_pic, options);
		
		// Each adapter's addList appends and ignores a null list.
		adapter.addList(wonderfulDetailVo.getCommentList());
		rewardAdapter.addList(wonderfulDetailVo.getRewardList());
		praiseAdapter.addList(wonderfulDetailVo.getPairseList());
		
	}

	private void addListener() {
		layout_like_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon switches immediately, before the server answers. isPraise itself flips
				// only in the success callback, and the detail request that follows redraws the
				// icon from the server's flag. The same praise request is sent in both states.
				if (isPraise.equals("0")) {
					img_praise.setBackgroundResource(R.drawable.ic_detail_praised);
					wonderfulSecondPraise(id);
				} else if (isPraise.equals("1")) {
					img_praise.setBackgroundResource(R.drawable.ic_detail_praise);
					wonderfulSecondPraise(id);
				}
			}
		});
		layout_comment_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only the input bar's visibility; the text and the reply target are kept.
				if (commentInput.getVisibility() == View.VISIBLE) {
					commentInput.setVisibility(View.GONE);
				} else {
					commentInput.setVisibility(View.VISIBLE);
				}
			}
		});

		layout_reward_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRewardGoodsList();
			}
		});

		// Pressing delete on an empty input cancels the reply target. index is cleared so the next
		// send carries no comment ids, and the hint is removed. Returning false lets the key still
		// reach the EditText.
		editInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (editInput.getText().toString().length() == 0) {
						index = "";
						editInput.setHint("");
					}
				}
				return false;
			}
		});
		
		layout_download_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A download needs a network connection; without one, only a toast is shown.
				boolean isnetWorkAvilable = NetworkUtils.isnetWorkAvilable(getBaseContext());
				if (!isnetWorkAvilable) {
					Toast.makeText(getBaseContext(),getBaseContext().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
					return;       
				}
				// getIsDown is used as a state. 0 builds a download helper, and 1 only shows the
				// in-progress toast. Any other value is checked against the local file; for
				// example, state 2 with the file gone is reset to 0 and downloads again.
				int play_url_state = wonderfulDetailVo.getIsDown();
				String nlp_play_url = wonderfulDetailVo.getVideoUrl();
				if(!TextUtils.isEmpty(nlp_play_url)){
					String file_path = getLocalPath(nlp_play_url);
					boolean ret = true;
					if (play_url_state != 0 && play_url_state != 1
							&& !TextUtils.isEmpty(file_path)) {
						File file = new File(file_path);
						ret = file.exists();
						if (!ret) {
							Logger.v("xdyLog.Error", "文件被删除,需重新下载");
							play_url_state = 0;
						}
					}
					// The helper is constructed with the detail and the URL. Setting the state to
					// 1 right after makes later taps on this screen show the in-progress toast
					// instead of building another helper.
					if (play_url_state == 0) {
						UploadUtilsVedio upd = new UploadUtilsVedio(
								getBaseContext(), wonderfulDetailVo,
								nlp_play_url);
						wonderfulDetailVo.setIsDown(1);
					} else if (play_url_state == 1) {
						Toast.makeText(getBaseContext(), "努力下载中,请稍等", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		editInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (editInput.getText().toString().length() == 0) {
						index = "";
						editInput.setHint("");
					}
				}
				return false;
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected and the field is cleared. Otherwise the field
				// and hint are cleared before the request is sent, so the typed text is not kept
				// if the request fails.
				String content = editInput.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					editInput.setText("");
					Toast.makeText(WonderfulSecondDetailActivity.this,"输入内容不能为空",Toast.LENGTH_LONG).show();
					return;
				} else {
					editInput.setHint("");
					editInput.setText("");
				}
				String commId = "";
				String comOpenId = "";
				// With a reply target, the target comment's author id and comment id are read from
				// the adapter at that position. Without one, both are sent as empty strings.
				if (!TextUtils.isEmpty(index)) {
					comOpenId = adapter.getItem(Integer.parseInt(index))
							.getOpenId();
					commId = adapter.getItem(Integer.parseInt(index))
							.getId();
				}

				wonderfulSecondPublishComment(id, commId,
						userInfoVo.getUserId(), comOpenId, content);

				// Hides the soft keyboard after sending, using the input's window token.
				InputMethodManager imm = (InputMethodManager) editInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
			}
		});

		// Tapping the cover image opens the player with the work's video URL and two empty extra
		// arguments.
		video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayActivity.start(WonderfulSecondDetailActivity.this,
						wonderfulDetailVo.getVideoUrl(), "", "");
			}
		});
	}

	/**
	 * 键盘显示
	 * 
	 * @param et
	 */
	private void popupInputMethodWindow(final EditText et) {
		// Posts showSoftInput with a 100 ms delay on a Handler bound to the calling thread's
		// looper. It therefore runs after the row click handler that requested focus has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
			}
		}, 100);
	}

	/**
	 * 精彩一秒作品评论发表接口
	 */
	public void wonderfulSecondPublishComment(String id, String commId,
			String openId, String comOpenId, String content) {
		// Parameter order matters. id is the work, openId is the current user's id, and commId and
		// comOpenId identify the comment being answered; both are empty for a top-level comment.
		api.wonderfulSecondPublishComment(this, id, commId, openId, comOpenId,
				content, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if (ErrorCode.isError(WonderfulSecondDetailActivity.this,s))
							return;
						String desc = ErrorCode.getObjectDesc(s);
						if (TextUtils.isEmpty(desc)) {
							showToast("发送成功");
						} else {
							showToast(desc);
						}
						try {
							String result = ErrorCode.getObjectData(s);
							// A non-empty data field other than "[]" is parsed as the new comment.
							// A reply is passed the position right after the comment it answers;
							// for example, replying to position 2 uses position 3. A top-level
							// comment is appended. Parse or insert errors are swallowed, and the
							// counters below still change.
							if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
								WonderfulCommentVo wonderfulCommentVo = JSON.parseObject(result,
										WonderfulCommentVo.class);
								if (!TextUtils.isEmpty(index)) {
									adapter.addObject(wonderfulCommentVo,Integer.parseInt(index) + 1);
								} else {
									adapter.addObject(wonderfulCommentVo);
								}
							}
						} catch (Exception e) {
						}
						// The reply target is cleared on every non-error response, with or
						// without a returned comment.
						index="";

						// The count rises by one on every non-error response, even when no comment
						// object came back, and both the counter and the header text are rewritten
						// from it.
						commentNum += 1;
						tv_comment_num.setText("" + commentNum);
						comment_tv.setText("评论 " + commentNum);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast("服务器繁忙,请稍候再试!");
					}
				});
	}

	/**
	 * 精彩一秒作品点赞接口
	 */
	public void wonderfulSecondPraise(final String id) {
		// On success, isPraise flips and any server message is shown. Then the whole detail is
		// requested again, so the counts, avatars and icon match the server.
		api.wonderfulSecondPraise(this, id, userInfoVo.getUserId(),
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if (ErrorCode.isError(WonderfulSecondDetailActivity.this,s))
							return;
						if (isPraise.equals("0")) {
							isPraise = "1";
						} else if (isPraise.equals("1")) {
							isPraise = "0";
						}
						String desc = ErrorCode.getObjectDesc(s);
						if (!TextUtils.isEmpty(desc))
							showToast(desc);
						wonderfulSecondDetail(id);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast("服务器繁忙,请稍候再试!");
					}
				});
	}

	/**
	 * 精彩一秒作品评论删除接口
	 * 
	 * @param commentId
	 *            评论Id
	 * @param position
	 *            当前删除评论所处的索引位置
	 */
	public void wonderfulSecondDelComment(String commentId, final int position) {
		// position is the row captured when the row was drawn. On success, that row is removed
		// from the adapter and both counters drop by one. Error responses and failures leave the
		// list unchanged.
		api.wonderfulSecondDelComment(this, userInfoVo.getUserId(), commentId,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if (ErrorCode.isError(WonderfulSecondDetailActivity.this,s))
							return;
						adapter.removeObject(adapter.getItem(position));
						String desc = ErrorCode.getObjectDesc(s);
						if (TextUtils.isEmpty(desc)) {
							showToast("删除成功");
						} else {
							showToast(desc);
						}
						commentNum -= 1;
						tv_comment_num.setText("" + commentNum);
						comment_tv.setText("评论 " + commentNum);

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast("服务器繁忙,请稍候再试!");
					}
				});
	}
	
	/**
	 * 精彩一秒作品删除
	 * 
	 * @param id
	 */
	public void wonderfulSecondDeleteWork(String id) {
		// On success the screen closes with RESULT_OK. Error responses and failures leave it open,
		// and a failure shows a busy toast.
		api.wonderfulSecondDeleteWork(this, userInfoVo.getUserId(), id,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if (ErrorCode.isError(WonderfulSecondDetailActivity.this,s))
							return;
						String desc = ErrorCode.getObjectDesc(s);
						if (TextUtils.isEmpty(desc)) {
							showToast("删除成功");
						} else {
							showToast(desc);
						}
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast("服务器繁忙,请稍候再试!");
					}
				});
	}

	/**
	 * 修改精彩一秒视频获取当前信息
	 * @param id
	 */
	public void wonderfulSecondInit(String id) {
		// Without a network, checkNetWork returns false and no request is sent. The loading dialog
		// opens in onStart and closes in both success and failure. Only a non-empty data field
		// other than "[]" opens the edit screen, and parse errors are ignored.
		if (!checkNetWork()) {
			return;
		}
		api.wonderfulSecondInit(this, userInfoVo.getUserId(), id,new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("处理中,请稍候...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(WonderfulSecondDetailActivity.this, s))
				return;
				try {
					String result = ErrorCode.getObjectData(s);
					if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
						InitVo initVo = JSON.parseObject(result, InitVo.class);
						Intent intent = new Intent(WonderfulSecondDetailActivity.this,VideoUploadOrModifyActivity.class);
						intent.putExtra("initVo", initVo);
						startActivityForResult(intent, REQUEST_EDIT_WORK);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("服务器繁忙,请稍候再试!");
			}
		});
	}

	/**
	 * 打赏礼物列表接口(result取List<RewardGoodsVo>)
	 */
	public void getRewardGoodsList() {
		// Requests the gift list with the arguments "0" and "100", and passes ErrorCode.isError a
		// null context, unlike the other callbacks here. The parsed list goes to the reward screen
		// as a Serializable extra, together with the work id. The reward screen's OK result
		// triggers a detail reload in onActivityResult.
		api.getRewardGoodsList(this, "0", "100", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中,请稍候...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(null, s))
					return;
				String result = ErrorCode.getObjectData(s);
				if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
					List<RewardGoodsVo> rewardGoodsVo = JSON.parseArray(result,
							RewardGoodsVo.class);
					Intent intent = new Intent(WonderfulSecondDetailActivity.this,RewardActivity.class);
					intent.putExtra("rewardGoodsVo",(Serializable) rewardGoodsVo);
					intent.putExtra("wonderfulSecondGoodsId", id);
					startActivityForResult(intent,REQUEST_REWARD);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("服务器繁忙,请稍候再试!");
			}
		});
	}

	/**
	 * 精彩一秒作品详情接口(result取WonderfulDetailVo）
	 */
	public void wonderfulSecondDetail(String id) {
		// A failure, an error response, or an empty, "[]" or unparsable result leaves the previous
		// data on screen. The loading dialog is hidden in every case.
		api.wonderfulSecondDetail(this, userInfoVo.getUserId(), id,new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				hideLoadingDialog();
				if (ErrorCode.isError(WonderfulSecondDetailActivity.this,s))
					return;
				String result = ErrorCode.getObjectData(s);
				if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
					WonderfulDetailVo vo = JSON.parseObject(result,WonderfulDetailVo.class);
					if (vo == null)
						return;
					wonderfulDetailVo = vo;
					// initData appends the lists. Clearing the comment list before it, and clearing
					// and re-adding the reward and praise lists after it, leaves each adapter with
					// exactly one copy of the latest data.
					adapter.removeAll();
					initData();
					// These counters are set after initData from list sizes. The praise counter
					// therefore ends up showing the number of praise entries rather than the count
					// text that initData wrote.
					if (vo.getRewardList() != null) {
						rewardAdapter.removeAll();
						rewardAdapter.addList(vo.getRewardList());
						tv_reward_num.setText("" + vo.getRewardList().size());
						if (vo.getRewardList().size() == 0) {
							reward_tag.setVisibility(View.GONE);
							horizontalListview.setVisibility(View.GONE);
						} else {
							reward_tag.setVisibility(View.VISIBLE);
							horizontalListview.setVisibility(View.VISIBLE);
						}
					} else {
						tv_reward_num.setText("0");
						reward_tag.setVisibility(View.GONE);
						horizontalListview.setVisibility(View.GONE);
					}
					if (vo.getPairseList() != null) {
						praiseAdapter.removeAll();
						praiseAdapter.addList(vo.getPairseList());
						tv_like_num.setText("" + vo.getPairseList().size());
						if (vo.getPairseList().size() == 0) {
							praise_tag.setVisibility(View.GONE);
							praise_listview.setVisibility(View.GONE);
						} else {
							praise_tag.setVisibility(View.VISIBLE);
							praise_listview.setVisibility(View.VISIBLE);
						}
					} else {
						tv_like_num.setText("0");
						praise_tag.setVisibility(View.GONE);
						praise_listview.setVisibility(View.GONE);
					}

				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				hideLoadingDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && isEdit){
			setResult(RESULT_OK);
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. An edit result patches the title and description in
		// place without a reload and sets isEdit; empty values keep the old text. A reward result
		// requests the detail again.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_EDIT_WORK) {
				String title = data.getStringExtra("title");
				String desc = data.getStringExtra("desc");
				isEdit = true;
				if (!TextUtils.isEmpty(title)) {
					civ_head.setText(title);
					setTitleContent(title);
				}
				if (!TextUtils.isEmpty(desc))
					tv_desc.setText(desc);
			}else if(requestCode == REQUEST_REWARD){
				wonderfulSecondDetail(id);
			}
		}
	}
	
	/**
	 * Comment list adapter. Its positions are the same values that are stored in index and passed
	 * to the comment delete request.
	 */
	class MyAdapter extends ObjectBaseAdapter<WonderfulCommentVo> {

		@Override
		public void addList(List<WonderfulCommentVo> lists) {
			// A null list is ignored; otherwise the items are appended, so wonderfulSecondDetail
			// clears the adapter first when it needs a replacement.
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		
		@Override
		public void addObject(WonderfulCommentVo t) {
			super.addObject(t);
		}
		

		@Override
		public WonderfulCommentVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<WonderfulCommentVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.photo_detail_comment_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Builds one line of styled text, records each segment's length in lastIndex, then colors
		 * the segments in order starting from offset 0.
		 */
		private void bindView(final ViewHolder viewHolder,final int position, View convertView) {
			final WonderfulCommentVo vo = getItem(position);
			// Whatever the local names suggest, openId holds the author's nickname, comOpenId
			// holds the reply target's nickname, and comOpenIdNickName holds the reply target's
			// open id.
			String  openId = vo.getNickName();
			String  comOpenId = vo.getComNickName();
			String  comOpenIdNickName = vo.getComOpenId();
			String content = vo.getContent();
			String commentContent = null;
			int[] lastIndex = new int[] { 0, 0, 0, 0 };
			// There are three layouts. A named reply target gives "<name>回复<target>: <content>". A
			// target id without a name shows the target as ***. No target gives "<name>:
			// <content>". An empty author name becomes *. Example: Ann replying to Bo with "hi"
			// gives "Ann回复Bo: hi" and lastIndex {3, 2, 4, 2}.
			if (!TextUtils.isEmpty(comOpenId)) {
				if (TextUtils.isEmpty(openId)) {
					commentContent = "*";
					lastIndex[0] = 1;
				} else {
					commentContent = openId;
					lastIndex[0] = commentContent.length();
				}
				commentContent += "回复";
				lastIndex[1] = 2;
				commentContent += comOpenId + ": ";
				// The target segment length counts the colon and space, hence the plus 2.
				lastIndex[2] = comOpenId.length() + 2;
				if (!TextUtils.isEmpty(content)) {
					commentContent += content;
					lastIndex[3] = content.length();
				}
			} else if (TextUtils.isEmpty(comOpenId) && !TextUtils.isEmpty(comOpenIdNickName)) {
				if (TextUtils.isEmpty(openId)) {
					commentContent = "*";
					lastIndex[0] = 1;
				} else {
					commentContent = openId;
					lastIndex[0] = commentContent.length();
				}
				commentContent += "回复";
				lastIndex[1] = 2;
				commentContent += "***: ";
				// "***: " is five characters long.
				lastIndex[2] = 5;
				if (!TextUtils.isEmpty(content)) {
					commentContent += content;
					lastIndex[3] = content.length();
				}
			} else {
				// In this layout lastIndex[0] already includes ": " (three characters for "*: "),
				// lastIndex[1] holds the content length, and slots 2 and 3 stay 0.
				if (TextUtils.isEmpty(openId)) {
					commentContent = "*: ";
					lastIndex[0] = 3;
				} else {
					commentContent = openId + ": ";
					lastIndex[0] = commentContent.length();
				}
				if (!TextUtils.isEmpty(content)) {
					commentContent += content;
					lastIndex[1] = content.length();
				}
			}
			// Spans are laid end to end from start. For {3, 2, 4, 2} they cover 0–3 in the name
			// color, 3–5 in the content color, 5–9 in the name color and 9–11 in the content
			// color. The last two apply only when the comment carries a target open id.
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder(commentContent);
			int start = 0;
			if (lastIndex[0] != 0) {
				ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.class_show_name));
				ssBuilder.setSpan(fcs, start, start + lastIndex[0],Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start += lastIndex[0];
			}
			if (lastIndex[1] != 0) {
				ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.class_show_content));
				ssBuilder.setSpan(fcs, start, start + lastIndex[1],Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start += lastIndex[1];
			}
			if (!TextUtils.isEmpty(comOpenIdNickName)) {
				if (lastIndex[2] != 0) {
					ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.class_show_name));
					ssBuilder.setSpan(fcs, start, start + lastIndex[2],Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					start += lastIndex[2];
				}
				if (lastIndex[3] != 0) {
					ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.class_show_content));
					ssBuilder.setSpan(fcs, start, start + lastIndex[3],Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			viewHolder.username_tv.setText(ssBuilder);

			// Ownership is decided by comparing the current user id with the comment's open id.
			// For someone else's comment, the input is cleared, the hint names the author, index
			// stores this position, and the keyboard is shown after the focus request.
			viewHolder.comment_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果是自己则删除
					if (userInfoVo.getUserId().equals(adapter.getItem(position).getOpenId())) {
						new AlertDialog.Builder(WonderfulSecondDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
								.setMessage(getString(R.string.del_msg, "评论"))
								.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												wonderfulSecondDelComment(vo.getId(),position);
											}
										})
								.setNegativeButton(R.string.cancel, null).show();
					} else {
						String openId = adapter.getItem(position).getNickName();
						editInput.setText("");
						if (TextUtils.isEmpty(openId)) {
							editInput.setHint("回复*:");
						} else {
							editInput.setHint("回复" + openId + ":");
						}
						index = position + "";
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);
						popupInputMethodWindow(editInput);
					}

				}
			});
		}

	}
	
	/**
	 * Holder used by all three adapters. It is created once per inflated row and kept in the row's
	 * tag. The comment adapter uses the text and item fields; the praise and reward adapters use
	 * only an image field.
	 */
	static class ViewHolder {
		private TextView username_tv;
		private LinearLayout comment_item;
		private ShapedImageView headcircleimage,praise_img;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.username_tv = (TextView) view.findViewById(R.id.username_tv);
			holder.comment_item = (LinearLayout) view.findViewById(R.id.comment_item);
			holder.headcircleimage = (ShapedImageView) view.findViewById(R.id.dhiv);
			holder.praise_img = (ShapedImageView) view.findViewById(R.id.dhiv);

			return holder;
		}
	}
	
	/**
	 * Praise avatar row. addObject only adds to the list without notifying, so a later addList or
	 * notifyDataSetChanged is needed before the new entry appears.
	 */
	class PraiseAdapter extends ObjectBaseAdapter<WonderfulPraiseVo> {

		@Override
		public void addList(List<WonderfulPraiseVo> lists) {
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<WonderfulPraiseVo> lists, int position) {
			if (lists == null)
				return;
			// Inserting at position requires 0 <= position <= size; otherwise List.addAll throws
			// IndexOutOfBoundsException.
			getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(WonderfulPraiseVo t) {
			lists.add(t);
		}

		@Override
		public WonderfulPraiseVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<WonderfulPraiseVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.wonderful_imagelayout, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder,final int position, View convertView) {
			final WonderfulPraiseVo vo = getItem(position);
			String headPic = vo.getHeadPic();
			// Draws the praiser's head picture into praise_img, passing default_avatar as the
			// fallback image.
			XUtilsBitmapFactory.display(viewHolder.praise_img, headPic,
					R.drawable.default_avatar, options);
		}
	}
	
	/**
	 * Reward avatar row. It keeps the same list rules as PraiseAdapter but draws each rewarder's
	 * head picture into headcircleimage.
	 */
	class RewardAdapter extends ObjectBaseAdapter<WonderfulRewardVo> {
		@Override
		public void addList(List<WonderfulRewardVo> lists) {
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<WonderfulRewardVo> lists, int position) {
			if (lists == null)
				return;
			getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(WonderfulRewardVo t) {
			lists.add(t);
		}

		@Override
		public WonderfulRewardVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<WonderfulRewardVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.wonderful_imagelayout, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder,final int position, View convertView) {
			final WonderfulRewardVo vo = getItem(position);
			String headPic = vo.getHeadPic();
			XUtilsBitmapFactory.display(viewHolder.headcircleimage, headPic,R.drawable.default_avatar, options);
		}
	}

}
