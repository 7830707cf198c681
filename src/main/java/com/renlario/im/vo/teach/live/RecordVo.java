/*
 * Holds the same room counters as the login room data, plus a live state and a list of history
 * records, all through plain accessors. The living time is kept in a field whose name starts with
 * a capital letter. Its getter and setter still use the usual names, getLivingtime and
 * setLivingtime.
 */
package com.renlario.im.vo.teach.live;

import java.io.Serializable;
import java.util.List;

public class RecordVo implements Serializable
{
    private static final long serialVersionUID = -6783629111402618983L;

    private String usertotalnum;//房间内人数

    private String applausenum; // 粉丝数

    private String chatnum;

    private String liveState;

    private String Livingtime;
    private String messageid;

    /**
     * The history list is kept by reference and is null until setList is called, so callers should
     * check it before iterating.
     */
    private List<HisRecordVo> list;

    public String getLiveState() {
        return liveState;
    }

    public void setLiveState(String liveState) {
        this.liveState = liveState;
    }

    public String getUsertotalnum() {
        return usertotalnum;
    }

    public void setUsertotalnum(String usertotalnum) {
        this.usertotalnum = usertotalnum;
    }

    public String getApplausenum() {
        return applausenum;
    }

    public void setApplausenum(String applausenum) {
        this.applausenum = applausenum;
    }

    public String getChatnum() {
        return chatnum;
    }

    public void setChatnum(String chatnum) {
        this.chatnum = chatnum;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getLivingtime() {
        return Livingtime;
    }

    public void setLivingtime(String livingtime) {
        Livingtime = livingtime;
    }

    public List<HisRecordVo> getList() {
        return list;
    }

    public void setList(List<HisRecordVo> list) {
        this.list = list;
    }
}
