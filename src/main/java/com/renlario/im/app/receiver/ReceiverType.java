/*
 * Holds shared string and integer constants in a class with no methods or state, so code that sets
 * a value and code that checks it read the same field instead of repeating literals. Most strings
 * carry an "intent.action." prefix, and the integers are codes grouped by their leading hex
 * digits. A value changed here changes for every user at once, and two fields given the same value
 * cannot be told apart by code that compares them.
 */
package com.renlario.im.app.receiver;

public class ReceiverType {
	
	public static final String ACTION_RELOAD_FRIENDLIST="com.cn.reLoadFriendList";

	/**
	 * This field holds the same string as ACTION_RELOAD_FRIENDLIST, so any code matching on the
	 * value treats the two names as one.
	 */
	public static final String ACTION_REFRESH_FRIENDLIST="com.cn.reLoadFriendList";

	public static final String ACTION_REFRESH_FRIENDCRICLE="intent.action.ACTION_REFRESH_FRIENDCRICLE";


	public static final int FLAG_CONTACT_REQUEST_CDOE = 28673;
	
	
	/**消息Tab下标**/
    public static final String START_ACTIVITY_EXTRA_UNREAD="START_ACTIVITY_EXTRA_UNREAD";
    /**
     * The session, class, service and competition refresh flags take nearby values between 20481
     * and 20485, so one switch can tell them apart as long as each stays different.
     */
    public static final int FLAG_REFRESH_SESSION=20482;
	public static final int FLAG_REFRESH_COMPETITION=20485;
	/**新闻**/
	public static final int FLAG_REFRESH_MESSAGE=327713;
	/**育儿**/
	public static final int FLAG_REFRESH_SAFE=327714;
	/**班级**/
	public static final String EXTRA_REFRESH_INDEX="EXTRA_REFRESH_INDEX";
	public static final int FLAG_REFRESH_CLASS=20481;
	
	/**修改界面**/
	public static final String EXTRAL_GROUP_ADD="intent.action.EXTRAL_GROUP_ADD";
	/**
	 * GROUP_DEFAULT through GROUP_ADD are consecutive from 0x2000, so a new group mode belongs at
	 * the next unused value.
	 */
	public static final int GROUP_DEFAULT = 0x2000;
	public static final int GROUP_UPDATE = 0x2001;
	public static final int GROUP_DEL = 0x2002;
	public static final int GROUP_IMPROVE = 0x2003;
	public static final int GROUP_ADD = 0x2004;

	/**
	 * Only the exact key string matters to whoever writes and reads the extra, whatever the field
	 * is called, and these three keys differ in case and spelling style.
	 */
	public static final String EXTRA_GROUP = "extra_group_flag";
	public static final String EXTRA_GROUP_UPDATE = "extra_group_update";
	public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
	
	
	public final static String ACTION_REFRESH_SERVICE="intent.action.ACTION_REFRESH_SERVICE";
	
	public static final int FLAG_REFRESH_SERVICE=20483;
	

	public static final  String ACTION_CONNECT_LOGIN = "intent.action.ACTION_CONNECT_LOGIN";


	public static final  String ACTION_PARENT_WARN ="intent.action.ACTION_PARENT_WARN";

	public static final String 	ACTION_MESSAGE_WEIXINPAY="intent.action.ACTION_MESSAGE_WEIXINPAY";

	/**
	 * Request and return codes come in pairs that share their high digits and differ in the last,
	 * as 0x7001 and 0x7002 here and the pay codes from 0x6001 to 0x6004.
	 */
	public static final int FLAG_PARENT_WARN_DETAIL_CODE = 0x00007001;

	public static final int FLAG_PARENT_WARN_DETAIL_RETURN_CODE = 0x00007002;

	public static final String DATA_PARENT_WARN = "intent.action.DATA_PARENT_WARN";

	public static final String DATA_PARENT_WARN_DETAIL_UPDATE_TYPE = "DATA_PARENT_WARN_DETAIL_UPDATE_TYPE";

	public static final String DATA_PARENT_WARN_SEL_POS= "DATA_PARENT_WARN_SEL_POS";

	//新好友提醒（头像红点+通知显示）
	public static final String ACTION_NEW_FRIEND = "intent.action.ACTION_NEW_FRIEND";
	public static final int FLAG_NEW_FRIEND_REQUESTCODE = 0x00004001;
	public static final int FLAG_NEW_FRIEND_RETURE_CODE = 0x00004002;
	
	//加好友二维码
	public static final String  ACTION_FRIENDED="com.intent.ACTION_FRIENDED";
	public static final int FLAG_ADD_FRIEND_RETURN_CODE = 0x00005001;
	
	public final static String ACTION_REFRESH_NOTICE="intent.action.ACTION_REFRESH_NOTICE";
	
	//政府官网
	public static final String ACTION_GOV="intent.action.ACTION_GOV";
	/**
	 * DATA_GOV uses the action-style prefix, though its name marks it as data rather than an
	 * action.
	 */
	public static final String DATA_GOV="intent.action.DATA_GOV";
	
	public final static String ACTION_REFRESH_SAFE="intent.action.ACTION_REFRESH_SAFE";
	public final static String ACTION_REFRESH_CLASS="intent.action.ACTION_REFRESH_CLASS";
	//新的数据刷新
	public final static String ACTION_REFRESH_CLASS_SHOW="intent.action.ACTION_REFRESH_CLASS_SHOW";
	/**
	 * The index variants differ from ACTION_REFRESH_CLASS and ACTION_REFRESH_SESSION by suffix, so
	 * matching on one never matches the other.
	 */
	public final static String ACTION_REFRESH_CLASS_INDEX="intent.action.ACTION_REFRESH_CLASS_INDEX"; 
	public final static String ACTION_REFRESH_SESSION_INDEX="intent.action.ACTION_REFRESH_SESSION_INDEX";
	public final static String ACTION_REFRESH_SESSION="intent.action.ACTION_REFRESH_SESSION";
	public final static String ACTION_REFRESH_COMPETITION="intent.action.ACTION_REFRESH_COMPETITION";
	
	public final static String ACTION_REFRESH_GROUP="intent.action.ACTION_REFRESH_GROUP";	
	
	public final static String ACTION_GROUP_ADD="intent.action.ACTION_GROUP_ADD";
	
	public final static String ACTION_PAY_MONEY="intent.action.ACTION_PAY_MONEY";
	//自动退出群聊
	public final static String ACTION_GROUP_LOGOUT="intent.action.ACTION_GROUP_LOGOUT";
	
	public final static String ACTION_REFRESH_TECH="intent.action.ACTION_REFRESH_TECH";
	/**
	 * 支付信息
	 */
	
	
	public static final int FLAG_PAY_INFO_CODE = 0x00006001;
	public static final int FLAG_PAY_INFO_RETURN_CODE = 0x00006002;
	/**
	 * CITY_SUCCEE sits among the pay codes but belongs to the 0x3000 series.
	 */
	public static final int CITY_SUCCEE = 0x00003001;
	
	public static final int FLAG_PAY_DETAIL_CODE = 0x00006003;
	public static final int FLAG_PAY_DETAIL_RETURN_CODE = 0x00006004;
	
	public final static String ACTION_REFRESH_COOK="intent.action.ACTION_REFRESH_COOK";
	
	//孕育点下载
	public final static String ACTION_DOWN_POINT="intent.action.ACTION_DOWN_POINT";
	//孕育点文章完成
	public final static String ACTION_DOWN_FINISH="intent.action.ACTION_DOWN_FINISH";
	//孕育点文章出错
	public final static String ACTION_DOWN_ERROR="intent.action.ACTION_DOWN_ERROR";

	public final static String ACTION_EXPERT_ANSWER="intent.action.ACTION_EXPERT_ANSWER";
	
	public final static String ACTION_NEWMESSAGE_FRIEND="intent.action.ACTION_NEWMESSAGE_FRIEND";
	
	public final static String ACTION_NEWCOMMENT_FRIEND="intent.action.ACTION_NEWCOMMENT_FRIEND";

	
	
	
}
