/*
 * Describes one credits range choice for a picker: begin and end values kept as strings, plus a
 * display label. The picker reads the label through getPickerViewText.
 */
package com.renlario.im.vo.me.points.exchange;

import android.text.TextUtils;

import com.torvalio.widget.pickerview.model.IPickerViewData;

import java.io.Serializable;

public class PointFilterVo implements Serializable, IPickerViewData {
    private static final long serialVersionUID = 1L;

    /**
     * Both bounds start as empty strings, so a filter with no range set reads as empty text rather
     * than null.
     */
    private String begCreditsValue = "";

    private String endCreditsValue = "";

    private String text;

    public String getBegCreditsValue() {
        return begCreditsValue;
    }

    public void setBegCreditsValue(String begCreditsValue) {
        this.begCreditsValue = begCreditsValue;
    }

    public String getEndCreditsValue() {
        return endCreditsValue;
    }

    public void setEndCreditsValue(String endCreditsValue) {
        this.endCreditsValue = endCreditsValue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        // TextUtils.isEmpty treats both null and "" as empty, so an entry without a label shows
        // the fixed "all" text instead of a blank row.
        if (TextUtils.isEmpty(text)) {
            return "全部";
        }
        return text;
    }
}
