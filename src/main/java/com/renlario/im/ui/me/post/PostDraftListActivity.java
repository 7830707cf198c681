/*
 * Lists the current user's post drafts stored in the local xUtils database, 10 per page with the
 * highest draft_id first. Refresh reloads from offset 0, and load-more reads from the adapter's
 * current count. Tapping a draft stores its position in mClickPos and opens PostingActivity with
 * the draftId; onActivityResult then uses that position to remove or replace the row.
 * Long-pressing a draft asks for confirmation, then deletes it from the database and the adapter.
 */
package com.renlario.im.ui.me.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.common.EmojiUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.ui.circle.posting.PostingActivity;
import com.renlario.im.vo.circle.PostDraftVo;
import com.renlario.im.vo.circle.PostingVo;

import java.io.IOException;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 帖子草稿箱
 */
@ContentView(R.layout.activity_xlv)
public class PostDraftListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Key of the updated draft read from the result intent in onActivityResult.
	 */
	public static final String KEY_CUR_DRAFT = "curDraft";
	/**
	 * Request code for editing a draft; results with any other code are ignored.
	 */
	public static final int REQUEST_UPDATE = 0X03;

	@ViewInject(R.id.xlv)
	private XListView xListView;

	private DbManager dbManager;

	private DraftListAdapter mAdapter;

	/**
	 * Set when a row is tapped and read when the editor returns, so it identifies the row the
	 * result belongs to.
	 */
	private int mClickPos;

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		mContext = this;
		dbManager = getDB();
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mAdapter = new DraftListAdapter();
		xListView.setAdapter(mAdapter);
		// Starts the first page through the load-more path; the adapter is empty, so the offset is
		// 0.
		xListView.startLoadMore();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("帖子草稿");
	}

	@Override
	public void onRefresh() {
		getDraftList(true);
	}

	@Override
	public void onLoadMore() {
		getDraftList(false);
	}

	private void getDraftList(boolean isRefresh) {
		try {
			// Filters by the current user's id, sorts by draft_id descending (true means
			// descending in xUtils orderBy) and caps each page at 10.
			Selector selector = dbManager.selector(PostDraftVo.class)
					.where("user_id", "="
							, getUserInfoVo().getUserId())
					.orderBy("draft_id", true)
					.limit(10);

			if (isRefresh) {
				selector.offset(0);
			} else {
				// With 20 drafts shown, the next page reads from offset 20.
				selector.offset(mAdapter.getCount());
			}

			List<PostDraftVo> findAll = selector.findAll();
			xListView.setRefreshDateTime();
			if (isRefresh) {
				xListView.stopRefresh();
				// Unlike the server list, a refresh here always clears the adapter before adding,
				// even when the query finds nothing.
				mAdapter.removeAll();
			} else {
				xListView.stopLoadMore();
			}
			mAdapter.addList(findAll);
			// A null result or fewer than 10 rows means there is no further page.
			if (findAll == null || findAll.size() < 10) {
				xListView.setFooterLoadAll();
			}
		} catch (DbException e) {
			// A database error is only logged, and the adapter is left unchanged.
			Logger.w("xdyLog.Show", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == REQUEST_UPDATE) {
			// RESULT_OK without data drops the tapped row. With data, the row is replaced by the
			// returned draft.
			if (data == null) {
				mAdapter.removeObject(mClickPos);
			} else {
				PostDraftVo curDraft = (PostDraftVo) data.getSerializableExtra(KEY_CUR_DRAFT);
				mAdapter.setObject(mClickPos, curDraft);
			}
		}
	}

	private  class DraftListAdapter extends ObjectBaseAdapter<PostDraftVo> {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView , parent, R.layout.draft_list_item, position);
			View layout = holder.getConvertView();
			ImageView faceImg = (ImageView) holder.getView(R.id.faceUrl_img);
			TextView nickNameTv = (TextView) holder.getView(R.id.nickName_tv);
			final PostDraftVo curVo = getItem(position);
			List<PostingVo> contentList = curVo.getContentList();
			String filePath = null;
			// The thumbnail is the first content item that has a non-empty photo path. If none has
			// one, filePath stays null, and R.drawable.ic_launcher is passed as the default image.
			for (PostingVo postingVo : contentList) {
				String photoAbsPath = postingVo.getPhotoAbsPath();
				if (!TextUtils.isEmpty(photoAbsPath)) {
					filePath = photoAbsPath;
					break;
				}
			}
			XUtilsBitmapFactory.display(faceImg,
					filePath, R.drawable.ic_launcher, XUtilsBitmapFactory.getImageOptions(parent.getContext()));

			String title = curVo.getTitle();
			// An empty title falls back to the first non-empty content text, and then to 暂无内容.
			if (TextUtils.isEmpty(title)) {
				boolean flag = false;
				for (PostingVo postingVo : contentList) {
					String content = postingVo.getContent();
					if (!TextUtils.isEmpty(content)) {
						title = content;
						flag = true;
						break;
					}
				}

				if (!flag) {
					title = "暂无内容";
				}
			}

			try {
				// Renders emoji in the title, falling back to plain text if EmojiUtil throws
				// IOException.
				nickNameTv.setText(EmojiUtil.getEmojiText(title, mContext));
			} catch (IOException e) {
				nickNameTv.setText(title);
			}

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the position so onActivityResult knows which row to update.
					mClickPos = position;
					Intent intent = new Intent(v.getContext(), PostingActivity.class);
					intent.putExtra("draftId", curVo.getDraftId());
					startActivityForResult(intent, REQUEST_UPDATE);
				}
			});

			layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(mContext
							, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setMessage(getString(R.string.del_msg, "草稿"))
							.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The database row is deleted first, and the list item is
										// removed only if that succeeds. On failure the row stays
										// and a 删除 failure toast is shown.
										dbManager.deleteById(PostDraftVo.class, curVo.getDraftId());
										removeObject(curVo);
									} catch (DbException e) {
										e.printStackTrace();
										showToast(R.string.failed_msg, "删除");
									}
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.show();
					// Returning true consumes the long press, so the click listener does not also
					// open the editor.
					return true;
				}
			});

			return layout;
		}
	}

}
