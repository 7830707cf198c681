/*
 * Turns each incoming system message into an Android status-bar notification and in-app
 * broadcasts. `notifiy` runs two switches on the message type. The first switch picks the
 * notification text. The second switch picks the activity that a tap opens, adds that activity's
 * extras and sends the broadcasts that tell open screens to refresh. Government notices (type 52)
 * also read `infoType` and other fields from the JSON content. Then it sets launch flags, plays a
 * sound at most once per interval, and posts one notification under a fixed id. Messages that are
 * not `NotifiyVo` are ignored.
 */
package com.renlario.im.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.ui.BabyWeekRecipe;
import com.renlario.im.app.ui.ExpertChannelActivity;
import com.renlario.im.app.ui.GovCatActivity;
import com.renlario.im.app.ui.GovNoticeActivity;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.app.ui.InformationPushActivity;
import com.renlario.im.app.ui.NewClassMovingActivity;
import com.renlario.im.app.ui.NewFriendActivity;
import com.renlario.im.ui.me.NotifyActivity;
import com.renlario.im.app.ui.ParentWarnActivity;
import com.renlario.im.app.ui.PayActivity;
import com.renlario.im.app.ui.SafeSchoolActivity;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.command.RunUtil;
import com.renlario.im.command.SystemMusic;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.GovNoticeVo;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.SNSMessage;
import com.renlario.im.vo.StudentVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 * 
 */
public class SystemNotifiy extends AbstractNotifiy {

	/**
	 * Every notification is posted under this one id, so a new system message replaces the
	 * previous one instead of stacking.
	 */
	public static final int NOTION_ID = 10023;

	/**
	 * Time of the last sound played. It starts at 0, so the first message after the service starts
	 * always plays a sound.
	 */
	private long curTimeMillis = 0;
	/**
	 * Ten minutes, which is 600000 ms: the shortest gap allowed between two sounds.
	 */
	private static final long distanceTime = 10 * 60 * 1000;

	public SystemNotifiy(SnsService context) {
		super(context);
	}

	@Override
	public void notifiy(SNSMessage message) {
		Intent intent = new Intent();
		if (message instanceof NotifiyVo) {
			NotifiyVo notify = (NotifiyVo) message;
			String msg = "";
			// The value 3 survives only if the content is not valid JSON. Parsed content without
			// the key gives 0, which sends type 52 to the generic `GovCatActivity` branch.
			int infoType = 3;
			int isNeedReback = 0;
			try {
				JSONObject json = new JSONObject(notify.getContent());
				infoType = json.optInt("infoType", 0);// 3=政务信息,4=政策公告
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Chooses the notification text. Types not listed leave `msg` empty, so the
			// notification shows no body text.
			switch (notify.getType()) {
			case 1:
				msg = "系统消息";
				break;
			case 2:
				msg = "好友申请";
				break;
			case 3:
				msg = "查看资料";
				break;
			case 4:
				msg = "被评论";
				break;
			case 5:
				msg = "申请查看个人资料";
				break;
			case 6:
				msg = "被好友删除";
				break;
			case 7:
				msg = "添加好友成功!";
				break;
			case 8:
				msg = "好友请求被拒绝";
				break;

			case 25:
				msg = "资讯推送";
				break;

			case 21:
				msg = "宝宝食谱";
				break;

			case 22:
				msg = "晨检信息";
				break;

			case 30:
				msg = "宝宝点评";
				break;

			case 23:
				msg = "教师点评";
				break;
			case 24:
				msg = "投票信息";
				break;

            case 49:
                msg = "成员退出群";
                break;

            case 51:
                msg = "家长叮嘱";
                break;

			case 45:
				msg = "评论";
				break;
			case 46:
				msg = "审核通知";
				break;
			case 28:
				msg = "考勤接送";
				break;
			case 29:
				msg = "专家回答";
				break;
			case 31:
				msg = "群邀请";
				break;
			case 42:
				msg = "微通知";
				break;
			case 43:
				msg = "解散群";
				break;
			case 26:
				msg = "教学信息";
				break;
			case 27:
				msg = "教师通知";
				break;
			case 50:
				msg = "缴费通知";
				break;
			case 52:
				if(infoType==3){
					msg = "政务通知";
				}else if(infoType==4){
					msg = "政策公告";
				}else{
					msg = "政务信息";
				}
				break;
			}
			// Chooses the tap target and the refresh broadcasts. Types not listed leave the intent
			// with no target class.
			switch (notify.getType()) {
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:// 好友删除
			case 8: // 拒绝添加好友
			case 42:
			case 43:
			case 31:// 群邀请
            case 45:
            case 49:
				intent.setClass(getService(), NotifyActivity.class);
				getService().sendBroadcast(new Intent("intent.action.ACTION_REFRESH_SERVICE"));
				break;

			case 2:
			case 7:
				intent.setClass(getService(), NewFriendActivity.class);
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_NEW_FRIEND"));
				break;
			case 21:// 宝宝食谱
				intent.setClass(getService(),
                        BabyWeekRecipe.class);
				// A null `typeId` also passes this check, because `"".equals(null)` is false.
				if(!"".equals(notify.getTypeId())) {
					intent.putExtra("name", "");
					intent.putExtra("id", notify.getTypeId());
				}
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_REFRESH_COOK"));
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_REFRESH_CLASS"));
				break;

			case 22: // 晨检信息
			case 28:
				intent.setClass(getService(),
						SafeSchoolActivity.class);
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_REFRESH_SAFE"));
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_REFRESH_CLASS"));
				break;
			case 29:// 专家问答
				intent.setClass(getService(),
						ExpertChannelActivity.class);
				getService()
						.sendBroadcast(new Intent("intent.action.ACTION_REFRESH_SERVICE"));
				getService()
						.sendBroadcast(
								new Intent(
										"intent.action.ACTION_EXPERT_ANSWER"));
				break;
			case 25:// 资讯推送
				intent.setClass(getService(),
						InformationPushActivity.class);
				// The information screen always receives the same fixed category object here,
				// whatever the message content holds.
				InfomationInfoVo infoVo = new InfomationInfoVo();
				infoVo.setTypeId("11");// 11=点点日报
				infoVo.setTypeName("点点日报");
				infoVo.setTypeDesc("");
				infoVo.setTypeUrl("");
				intent.putExtra("data", infoVo);
				getService()
						.sendBroadcast(new Intent("intent.action.ACTION_REFRESH_SERVICE"));
				break;
			case 51:
				intent.setClass(getService(), ParentWarnActivity.class);
				// Throws if the content is not parseable into `ParentWarnVo`. The activity gets
				// only the class and student ids through `StudentVo`, while the full `warnVo`
				// travels in the broadcast.
				ParentWarnVo warnVo =  JSON.parseObject(notify.getContent(),
                        ParentWarnVo.class);
				StringBuilder builder = new StringBuilder();
				builder.append(warnVo.getStuName()).append("家长的叮嘱");
				StudentVo vo = new StudentVo();
				vo.setClsId(warnVo.getClassId());
				vo.setSid(warnVo.getStudentId());
				warnVo.setTitle(builder.toString());
				// Rewrites `creTime` from the compact twelve-digit form to a dashed,
				// colon-separated form before it is broadcast.
				warnVo.setCreTime(FormatUtil.getDate("yyyyMMddHHmm",
						"yyyy-MM-dd HH:mm", warnVo.getCreTime()));
				intent.putExtra("ParentWarnActivity", vo);
				Intent homeIntent = new Intent("intent.action.ACTION_PARENT_WARN");
				homeIntent.putExtra("intent.action.DATA_PARENT_WARN", warnVo);
				getService().sendBroadcast(homeIntent);
				getService().sendBroadcast(new Intent("intent.action.ACTION_REFRESH_CLASS"));
				break;
            case 30:// 宝宝点评
                intent.setClass(getService(),
                        IndexTabActivity.class);
                getService().sendBroadcast(new Intent("intent.action.ACTION_REFRESH_CLASS"));
                break;

			case 50:
				intent.setClass(getService(),
						PayActivity.class);
				getService().sendBroadcast(new Intent(
						"intent.action.ACTION_PAY_MONEY"));
				break;
			case 23:// 教师点评
			case 24:// 投票信息
			case 46:// 审核通知
			case 26:// 教学信息
			case 27:// 教师通知
				intent.setClass(getService(),
						NewClassMovingActivity.class);
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_REFRESH_NOTICE"));
				getService().sendBroadcast(
						new Intent("intent.action.ACTION_REFRESH_CLASS"));
				break;

			case 52:// 政务通知
				// `infoType` 3 and 4 both open `GovNoticeActivity` and differ only in the title
				// and type extras. Any other value opens the category list.
				if(infoType==3){
					intent.setClass(getService(),GovNoticeActivity.class);
					intent.putExtra("GovTitle", "政务信息");
					intent.putExtra("GovType", "3");
				}else if(infoType==4){
					intent.setClass(getService(),GovNoticeActivity.class);
					intent.putExtra("GovTitle", "政策公告");
					intent.putExtra("GovType", "4");
				}else{
					intent.setClass(getService(),GovCatActivity.class);
				}
				// If the JSON fails to parse, the `ACTION_GOV` broadcast is skipped, but the class
				// refresh below is still sent.
				try {
					GovNoticeVo govVo=new GovNoticeVo();
					govVo.setStatus("UNREAD");
					JSONObject json = new JSONObject(notify.getContent());
					isNeedReback = json.optInt("isNeedReback", 0);
					govVo.setIsNeedReback(isNeedReback);
					govVo.setInfoId(json.optString("id"));
					govVo.setTopic(json.optString("topic"));
					govVo.setContents(json.optString("content"));
					govVo.setCoverurl(json.optString("coverurl"));
					govVo.setTips(json.optString("tips"));
					// The default here is 3, not the 0 used at the top of the method, so both
					// parse steps can disagree when the key is absent.
					govVo.setInfoType(json.optInt("infoType", 3));
					// Falls back to the current epoch milliseconds as a string, which `longToDate`
					// then formats as a day.
					govVo.setCreTime(json.optString("createTime", System.currentTimeMillis()+""));
					govVo.setTime(FormatUtil.longToDate(govVo.getCreTime(), "yyyy-MM-dd"));
					govVo.setCreater(json.optString("creater"));
					Intent govIntent=new Intent("intent.action.ACTION_GOV");
					govIntent.putExtra("intent.action.DATA_GOV", govVo);
					getService()
						.sendBroadcast(govIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getService().sendBroadcast(new Intent("intent.action.ACTION_REFRESH_CLASS"));
				break;
			}
			// When the app is already in front, the opened screen is kept off the back stack. From
			// the background, the screen needs a new task to launch from a service context.
			if (RunUtil.isRunningForeground(getService())) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Example: a sound at time t, a second message at t+5 min gets no sound, and a message
			// at t+11 min plays again. Vibration is not throttled.
			long cur = System.currentTimeMillis();
			if (cur - curTimeMillis > distanceTime) {
				curTimeMillis = cur;
				SystemMusic.playSystemMusic(getService());
			}
			// This object only collects the icon, defaults and time, which the builder below
			// copies into the notification actually posted.
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notification.when = System.currentTimeMillis();
			// Request code 0 together with `FLAG_UPDATE_CURRENT` makes all system notifications
			// share one pending intent, whose extras are overwritten by the latest message.
			PendingIntent contentIntent = PendingIntent.getActivity(
					getService(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification = new Notification.Builder(getService()).setSmallIcon(notification.icon)
					.setDefaults(notification.defaults).setAutoCancel(true).setOnlyAlertOnce(true).setWhen(notification.when)
					.setContentTitle("有新通告!").setContentText(msg).setContentIntent(contentIntent).build();
			getNotificationManager().notify(NOTION_ID, notification);
		}
	}
}
