/*
 * Lists friend requests stored in the activity's FinalDb and lets the user accept, refuse or
 * delete them. Rows are loaded from the database at construction and by reloadData, and each shows
 * an avatar sized from the screen width, a name and a status. Tapping a row whose status is 添加
 * opens the activity's shared prompt dialog: refusing calls FriendApi.refuseFriend, while agreeing
 * calls beFriend and, on a response that carries data, marks the request 已添加 in memory and in the
 * database. Long-pressing opens a one-item delete menu; the pressed position is kept in a field
 * until the menu's listener removes that row.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.FriendApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.vo.FriendVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 新朋友列表
 */
public class NewFriendAdapter extends ObjectBaseAdapter<FriendVo> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private LayoutInflater inflater;
	private int width;
	private FinalBitmap finalBitmap;
	private BaseActivity activity;

	/**
	 * reloadData runs last because it reads the database through the activity field set just
	 * above.
	 */
	public NewFriendAdapter(BaseActivity activity) {
		super();
		this.inflater = LayoutInflater.from(activity);
		this.width = activity.getResources().getDisplayMetrics().widthPixels;
		this.finalBitmap = FinalFactory.createFinalAlbumBitmap(activity);
		this.activity = activity;
		reloadData();
	}

	/**
	 * A null or empty query result leaves the current rows untouched instead of clearing them.
	 */
	public void reloadData() {
		List<FriendVo> friendVos = activity.getFinalDb().findAll(
				FriendVo.class);
		if (friendVos != null && !friendVos.isEmpty()) {
			removeAll();
			addList(friendVos);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_newfriend, parent,
					false);
			hodler = new ViewHodler(convertView);
			convertView.setTag(hodler);

			// Sets the avatar once per inflated row as a square one sixth of the screen width; a
			// 1080-pixel-wide screen gives 180 by 180. Reused rows keep that size.
			ViewGroup.LayoutParams params = hodler.imgvw_avatar.getLayoutParams();
			params.width = width / 6;
			params.height = params.width;
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		bindView(hodler, position);
		return convertView;
	}

	private void bindView(ViewHodler hoder, int postion) {
		FriendVo friendVo = getItem(postion);
		// Clearing the image when there is no head URL stops a reused row from showing the
		// previous friend's avatar.
		if (friendVo != null) {
			// 显示头像
			if (!TextUtils.isEmpty(friendVo.getHead()))
				finalBitmap.display(hoder.imgvw_avatar, friendVo.getHead());
			else
				hoder.imgvw_avatar.setImageDrawable(null);
			hoder.txtvw_name.setText(friendVo.getName());
			hoder.txtvw_status.setText(friendVo.getStatus());
		}
	}

	/**
	 * Clears the rows without calling notifyDataSetChanged.
	 */
	public void removeAll() {
		this.lists.clear();
	}

	/**
	 * Removes from the in-memory list only; the caller deletes the database record and redraws.
	 */
	public FriendVo remove(int position) {
		return lists.remove(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FriendVo friendVo = getItem(position);
		// Only requests still pending, with status 添加, respond to a tap.
		if ("添加".equals(friendVo.getStatus())) {
			showAddFriend(friendVo);
		}

	}

	/**
	 * The prompt dialog is shared through the activity, so its button texts, message and listeners
	 * are all set again before each show.
	 */
	private void showAddFriend(final FriendVo friendVo) {
		activity.getPromptDialog().addCannel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getPromptDialog().cancel();
				// Refusing sends the request with no callback, so the row and its stored status
				// stay unchanged.
				if (activity.checkNetWork()) {
					new FriendApi().refuseFriend(activity.getUserInfoVo()
							.getUid(), friendVo.getUid(), null);
				}
			}
		});
		activity.getPromptDialog().setCannelText("拒绝");
		activity.getPromptDialog().setMessage(
				"是否同意与" + friendVo.getName() + "成为好友?\n验证信息："
						+ friendVo.getContent());
		activity.getPromptDialog().setConfirmText("同意");
		activity.getPromptDialog().addConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getPromptDialog().cancel();
				if (activity.checkNetWork()) {
					new FriendApi().beFriend(activity.getUserInfoVo().getUid(),
							friendVo.getUid(), new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onStart() {
									super.onStart();
									activity.getWaitDialog().setMessage("同意...");
									activity.getWaitDialog().show();
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									activity.getWaitDialog().cancel();
									String data = ErrorCode.getData(t);
									// A null data result leaves the status as it is. A value of
									// '1' is treated as a new friendship, and any other value as
									// already being friends; both mark the request accepted and
									// save it.
									if (data != null) {
										if ("1".equals(data)) {
											beFriendSuccess();
										} else {
											beFriended();
										}
										friendVo
												.setStatus("已添加");
										activity.getFinalDb().update(friendVo);
										notifyDataSetChanged();
									}
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
									activity.getWaitDialog().cancel();
									activity.showToast(strMsg);
								}

								// Broadcasts com.cn.reLoadFriendList so a friend list can reload,
								// then reuses the prompt dialog as a success notice without its
								// cancel button.
								void beFriendSuccess() {
									Intent intent = new Intent();
									intent.setAction("com.cn.reLoadFriendList");
									try {
										activity.sendBroadcast(intent); // 通知刷新好友列表
									} catch (Exception e) {
									}
									activity.getPromptDialog()
											.setMessage("添加成功,如果好友没有出现在列表中,你可用通过刷新好友列表得到!");
									activity.getPromptDialog().removeCannel();
									activity.getPromptDialog()
											.setConfirmText("确定");
									activity.getPromptDialog().addConfirm(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													activity.getPromptDialog()
															.cancel();
													activity.showToast("添加好友成功！");
												}
											});
									activity.getPromptDialog().show();
								}

								// Reuses the same dialog to say the two users are already friends;
								// its confirm button only closes it.
								void beFriended() {
									activity.getPromptDialog()
											.setMessage("已经是好友不用再添加!");
									activity.getPromptDialog().removeCannel();
									activity.getPromptDialog()
											.setConfirmText("确定");
									activity.getPromptDialog().addConfirm(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													activity.getPromptDialog()
															.cancel();
												}
											});
									activity.getPromptDialog().show();
								}
							});
				}
			}
		});
		activity.getPromptDialog().show();
	}

	// -------------------------- 长按删除朋友---------------------------------
	private static final String[] MENUS = { "删除" };
	private AlertDialog deleDialog; // 删除朋友
	/**
	 * -1 means no long-press is pending. The position is set before the menu shows and reset after
	 * a deletion.
	 */
	private int longPosition = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FriendVo friendVo = getItem(position);
		// Builds the dialog once and reuses it; later long-presses only change its title to the
		// pressed friend's name.
		if (deleDialog == null) {
			deleDialog = new AlertDialog.Builder(activity).setTitle(
					friendVo.getName()).setItems(MENUS, listener).create();
		} else {
			deleDialog.setTitle(friendVo.getName());
		}
		longPosition = position;
		deleDialog.show();
		return true;
	}

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any menu choice (only 删除 exists) removes the row saved at long-press time from both
			// the list and the database, then clears the saved position.
			if (longPosition != -1) {
				FriendVo friendVo = remove(longPosition);
				activity.getFinalDb().delete(friendVo);
				notifyDataSetChanged();
				longPosition = -1;
			}
		}
	};
	static class ViewHodler {
		ImageView imgvw_avatar; // 图像
		TextView txtvw_name; // 姓名
		TextView txtvw_status; // 状态

		public ViewHodler(View v) {
			imgvw_avatar = (ImageView) v.findViewById(R.id.imgvw_avatar);
			txtvw_name = (TextView) v.findViewById(R.id.txtvw_name);
			txtvw_status = (TextView) v.findViewById(R.id.txtvw_status);
		}
	}
}
