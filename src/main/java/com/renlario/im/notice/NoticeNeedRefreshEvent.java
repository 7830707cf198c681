/*
 * Carries no data; its arrival on the default EventBus is the whole signal.
 */
package com.renlario.im.notice;

public class NoticeNeedRefreshEvent {
}
