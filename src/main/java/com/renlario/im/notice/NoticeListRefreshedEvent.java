package com.renlario.im.notice;

import java.util.List;

/**
 * Posted on the default EventBus when the unread notice list was fetched again; a null list
 * (logout) clears every mark.
 */
public class NoticeListRefreshedEvent {
    private List<NoticeVo> noticeList;

    public NoticeListRefreshedEvent(List<NoticeVo> noticeList) {
        this.noticeList = noticeList;
    }

    public List<NoticeVo> getNoticeList() {
        return noticeList;
    }
}

