/*
 * Integer push-type codes carried in NotifyVo.getType(). NotifySystemMessage and SystemNotify
 * switch on them to choose storage and tray entry, and codes without a case there get neither.
 */
package com.renlario.im.op.service.receiver;

public class NotifyType {
    public final static int COOK_BOOKERS = 21;// 食谱
    public final static int TEACH_MESSAGE = 26; // 教师发布的宝贝成长信息
    public final static int TEACHER_NOTIFY = 27; // 教师通知的信息
    public final static int COMMENT_INFO = 23; // 评论信息
    public final static int PICK_UP_INFO = 28; // 接送信息
    public final static int CHECK_NOTICE = 46;//审批通知
    public final static int PARENT_WARN = 51;//家长提醒
    public final static int FRIEND_COMMENT = 45;//好友评论
    public final static int CLASS_COMMENT = 101;//班级评论
    public final static int AD_NOTICE = 42;//广告

    public final static int PUSH_NOTIFY = 201;//推送通知

    public final static int PUSH_CHARGE = 202;//推送收费信息

    public final static int PUSH_CLASS_SHOW = 203;//推送班级展示

    public final static int PUSH_WDF_SEC = 204;// 推送通知

}
