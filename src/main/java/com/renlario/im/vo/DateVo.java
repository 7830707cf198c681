/*
 * Wraps a single date label so it can be serialized and listed as a picker option;
 * getPickerViewText returns the label, or "" when it was never set.
 */
package com.renlario.im.vo;

import com.torvalio.widget.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * 日期的VO
 */
public class DateVo implements Serializable, IPickerViewData {
    private static final long serialVersionUID = -1L;
    private String dateName; //日期名

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    @Override
    public String getPickerViewText() {
        return dateName == null ? "" : dateName;
    }

    @Override
    public String toString() {
        return "DateVo{" +
                "dateName='" + dateName +
                '}';
    }
}
