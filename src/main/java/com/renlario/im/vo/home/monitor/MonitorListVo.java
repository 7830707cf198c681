/*
 * Describes one monitor for a list as eleven text fields that are set and read one by one. It is
 * Serializable, so it can be written whole. The raw date and time fields are separate from the
 * display texts dateStr and timeStr: setting one never updates the other. A caller that changes a
 * range must therefore also set the matching display text.
 */
package com.renlario.im.vo.home.monitor;

import java.io.Serializable;

/**
 * A monitor (camera) of the school: its name, cover picture (base64), and the dates and two time
 * ranges of the day it is open (HH:mm), with the same as display text (dateStr, timeStr).
 */
public class MonitorListVo implements Serializable {
    private String monitorId;
    private String monitorName;
    /**
     * The picture is base64 text and has to be decoded into bytes before it can be shown.
     */
    private String imageByteArrBase64;
    private String dateStart;
    private String dateEnd;
    /**
     * Zero-padded HH:mm text sorts in time order, so a plain string comparison can test a time,
     * for example "08:00" before "11:30". An unpadded "8:00" would sort after "11:30".
     */
    private String timeStart;
    private String timeEnd;
    /**
     * The second range is held in its own pair of fields, which are read and written apart from
     * the first pair.
     */
    private String timeStart2;
    private String timeEnd2;
    private String dateStr;
    private String timeStr;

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

    public String getImageByteArrBase64() {
        return imageByteArrBase64;
    }

    public void setImageByteArrBase64(String imageByteArrBase64) {
        this.imageByteArrBase64 = imageByteArrBase64;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getTimeStart2() {
        return timeStart2;
    }

    public void setTimeStart2(String timeStart2) {
        this.timeStart2 = timeStart2;
    }

    public String getTimeEnd2() {
        return timeEnd2;
    }

    public void setTimeEnd2(String timeEnd2) {
        this.timeEnd2 = timeEnd2;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }
}
