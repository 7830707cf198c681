/*
 * Holds one attendance event as string codes plus name, time and photo URL, and turns those codes
 * into yes/no checks used by the adapter. Each check puts the literal first in equals, so a null
 * field makes it false instead of throwing.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

import android.text.TextUtils;

public class AttendanceEventTeacherVo {

    private String name;
    private String attTime;
    private String type;
    private String attachUrl;
    private String opType;
    private String dataType;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttTime() {
        return attTime;
    }

    public void setAttTime(String attTime) {
        this.attTime = attTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    /**
     * type "0" to "4" each match exactly one of these five checks, so at most one is true; any
     * other type makes all five false.
     */
    public boolean isStatusNormal() {
        return "0".equals(getType());
    }

    public boolean isStatusAskOff() {
        return "1".equals(getType());
    }

    public boolean isStatusLate() {
        return "2".equals(getType());
    }

    public boolean isStatusLeaveEarly() {
        return "3".equals(getType());
    }

    public boolean isStatusMiss() {
        return "4".equals(getType());
    }

    /**
     * opType "0" or "1" selects card or repair; null, empty or any other value makes both false.
     */
    public boolean isCheckByCard() {
        return "0".equals(getOpType());
    }

    public boolean isCheckByRepair() {
        return "1".equals(getOpType());
    }

    /**
     * dataType "0" or "2" counts as check-in and "1" or "3" as check-out; other values are
     * neither.
     */
    public boolean isCheckIn() {
        return "0".equals(getDataType()) || "2".equals(getDataType());
    }

    public boolean isCheckOut() {
        return "1".equals(getDataType()) || "3".equals(getDataType());
    }

    /**
     * True only when type is "0" and opType is null or empty; the adapter leaves such rows out of
     * its list.
     */
    public boolean isNotCheckTime() {
        return "0".equals(getType()) && TextUtils.isEmpty(getOpType());
    }
}
