/*
 * Response whose data field holds a list of NoticeVo entries.
 */
package com.renlario.im.notice;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class NoticeListResponseVo extends BaseResponseVo {
    private List<NoticeVo> data;

    public List<NoticeVo> getData() {
        return data;
    }

    public void setData(List<NoticeVo> data) {
        this.data = data;
    }
}
