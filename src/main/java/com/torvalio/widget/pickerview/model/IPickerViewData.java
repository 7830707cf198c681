package com.torvalio.widget.pickerview.model;

/**
 *
 * Picker options data source type
 *
 */
public interface IPickerViewData {

    /**
     *
     * 在这个方法填选择器中想要展示的文字
     */
    String getPickerViewText();
}
