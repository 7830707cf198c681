/*
 * Holds the intent action names as string constants. Each value is the constant's own name with
 * "intent.action." in front, so any sender and receiver that refer to these fields agree on the
 * action string.
 */
package com.renlario.im.receiver;

public class ReceiverType {
    public final static String ACTION_REFRESH_COOK = "intent.action.ACTION_REFRESH_COOK";
    public final static String ACTION_REFRESH_SAFE = "intent.action.ACTION_REFRESH_SAFE";
    public final static String ACTION_REFRESH_CLASS = "intent.action.ACTION_REFRESH_CLASS";
    public final static String ACTION_REFRESH_SERVICE = "intent.action.ACTION_REFRESH_SERVICE";
    public final static String ACTION_REFRESH_NOTICE = "intent.action.ACTION_REFRESH_NOTICE";
    public final static String ACTION_REFRESH_TEACHCOMMENT = "intent.action.ACTION_REFRESH_TEACHCOMMENT";

    public final static String ACTION_MESSAGE_WEIXINPAY = "intent.action.ACTION_MESSAGE_WEIXINPAY";
    public final static String ACTION_PAY_MONEY = "intent.action.ACTION_PAY_MONEY";
    public final static String ACTION_PARENT_WARN = "intent.action.ACTION_PARENT_WARN";

}
