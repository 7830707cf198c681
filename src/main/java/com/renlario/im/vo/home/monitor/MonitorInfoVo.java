/*
 * Holds the state of one watched monitor as six text fields that are set and read one by one, with
 * no check or conversion of any value.
 */
package com.renlario.im.vo.home.monitor;

/**
 * A monitor being watched: its stream (hls), status, the seconds left to watch (leaveTime) and the
 * watch record (recId).
 */
public class MonitorInfoVo {
    private String monitorId;
    private String monitorName;
    /**
     * Status is text, and its values are not interpreted here.
     */
    private String monitorStatus;
    /**
     * The stream address is kept as given; this class does not build or check it.
     */
    private String hls;
    /**
     * The seconds left are text, so a countdown must parse them first, for example "90" to 90
     * seconds.
     */
    private String leaveTime;
    private String recId;

    public String getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getMonitorStatus() {
        return monitorStatus;
    }

    public void setMonitorStatus(String monitorStatus) {
        this.monitorStatus = monitorStatus;
    }

    public String getHls() {
        return hls;
    }

    public void setHls(String hls) {
        this.hls = hls;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }
}
