/*
 * Offers a per-group action menu and, after a yes/no confirmation, asks the server to drop the
 * group or to remove the current user from it, then updates local storage. show sets the title and
 * hands the group and list position to one shared click listener. Choosing item 0 opens the
 * confirmation, whose yes handler sends the GET request. The callback shows a wait dialog; on a
 * reply containing "1" it deletes the local GroupVo rows and notifies ChatService and the
 * registered listener. setItems must be called before show, since only setItems attaches the menu
 * entries.
 */
package com.torvalio.widget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.BaseDialog;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.ChatService;
import com.renlario.im.vo.GroupVo;

public class DissvlveGroupDialog {
	private String[] items;
	private BaseActivity activity;

	private DissvlveGroupListener dissvlveGroupListener;

	private AlertDialog.Builder dialog;
	/**
	 * One listener is reused across show calls, and each show overwrites its group and position.
	 */
	private ExitClickListener listener;

	public DissvlveGroupDialog(BaseActivity activity) {
		this.activity = activity;
		dialog = new AlertDialog.Builder(this.activity);
		this.listener = new ExitClickListener();
	}

	public void setItems(String[] items) {
		this.items = items;
		dialog.setItems(this.items, this.listener);
	}

	public DissvlveGroupDialog setOnDissvlveGroupListener(
			DissvlveGroupListener dissvlveGroupListener) {
		this.dissvlveGroupListener = dissvlveGroupListener;
		return this;
	}

	public void show(GroupVo groupVo, int position) {
		this.dialog.setTitle("操作-" + groupVo.getGroupname());
		this.listener.setGroupVo(groupVo);
		this.listener.setPosition(position);
		this.dialog.show();
	}

	private class ExitClickListener implements
			DialogInterface.OnClickListener {
		private GroupVo groupVo;
		private int position;

		public void setGroupVo(GroupVo groupVo) {
			this.groupVo = groupVo;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the first menu entry has an action; other indexes are ignored.
			switch (which) {
			case 0:
				// The confirmation copies the current group and position into GroupListener, so a
				// later show call cannot change which group is acted on.
				new BaseDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(String.format("确认%s ?", items[which]))
				.setYesListener(new GroupListener(this.groupVo, this.position))
				.setNoCancel(false)
				.show();
				break;
			}
		}
	}

	private class GroupListener implements BaseDialog.YesListener {
		private GroupVo cg;
		private int position;
		public GroupListener(GroupVo cg, int position) {
			this.cg = cg;
			this.position=position;
		}
		@Override
		public void doYes() {
			String url ;
			// Role "1" sends a roomname-only request. Any other role sends the room, user id and
			// nickname, each URL-encoded. getRole() must be non-null.
			if (this.cg.getRole().equals("1"))
				url = String.format("%sdelmygroup.php?roomname=%s",
						"http://chat-server.example:6091/xinochatting/group/", encodeParam(this.cg.getGroupname()));
			else
				url = String.format(
						"%sdelgroupuser.php?roomjid=%s&username=%s&nickname=%s",
						"http://chat-server.example:6091/xinochatting/group/", 
						encodeParam(this.cg.getGroupname()),
						encodeParam(activity.getUserInfoVo().getUid()), 
						encodeParam(TextdescTool.getCustomerNickName(activity.getMyCustomerVo())));
			activity.getFinalHttp().get(url, new DelRoomUserCallBack(this.cg,this.position));
		}

	}

	class DelRoomUserCallBack extends PanLvApi.ClientAjaxCallback {
		private GroupVo groupVo;
		private int position;
		public DelRoomUserCallBack(GroupVo groupVo,int position) {
			this.position=position;
			this.groupVo=groupVo;
		}

		@Override
		public void onStart() {
			super.onStart();
			activity.getWaitDialog().setMessage("操作中..");
			activity.getWaitDialog().show();
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			DelRoomSuccess(t, this.groupVo, this.position);
		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Failure closes the wait dialog opened in onStart; on success DelRoomSuccess closes
			// it.
			activity.getWaitDialog().cancel();
			Toast.makeText(activity, "操作失败!", Toast.LENGTH_SHORT).show();
		}
	}

	private String encodeParam(Object value)
	{
		// String.valueOf turns null into the text "null". The result is URL-encoded as UTF-8, so a
		// space becomes "+"; if UTF-8 were unsupported, the raw text is returned.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private void DelRoomSuccess(String t, GroupVo groupVo,int position)
	{
		activity.getWaitDialog().cancel();
		// Any reply containing the character 1 counts as success, so "1" succeeds and "0" only
		// shows the failure toast.
		if (t.contains("1"))
		{
			if (groupVo != null)
			{
				String groupname = groupVo.getGroupname();
				// 转义单引号，避免拼接的条件语句出错
				String escapedName = groupname == null ? null : groupname.replace("'", "''");
				// Doubling quotes turns a'b into a''b, so the where clause stays one quoted
				// literal; a null name yields groupname='null'.
				activity.getFinalDb().deleteByWhere(GroupVo.class,
						String.format("groupname='%s'", escapedName));
				// ChatService gets the original, unescaped name.
				ChatService.ActionRemoveGroup(activity, groupname);
			}
			if(dissvlveGroupListener!=null)
			{
				// The listener receives the position passed to show, so the caller can drop that
				// row.
				dissvlveGroupListener.onSuccee(position);
			}
			activity.showToast("操作成功!");
		}
		else
		{
			activity.showToast("操作失败!");
		}
	}

	public interface DissvlveGroupListener
	{
		public void onSuccee(int position);
	}
}
