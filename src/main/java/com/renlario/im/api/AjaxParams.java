/*
 * Keeps request parameters as KeyValue pairs in the order they are put. Null keys and null values
 * are dropped, duplicate keys are kept, and toString joins the pairs as key=value&key=value
 * without URL-encoding.
 */
package com.renlario.im.api;

import android.text.TextUtils;

import org.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口请求参数，按加入的顺序保存
 */
public class AjaxParams {
    private final List<KeyValue> paramsList = new ArrayList<KeyValue>();

    /**
     * 值为null的参数不加入
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            paramsList.add(new KeyValue(key, value));
        }
    }

    /**
     * @param keepEmpty false时空值的参数不加入
     */
    public void put(String key, String value, boolean keepEmpty) {
        // put("a", "", false) adds nothing, while put("a", "", true) adds a= with an empty value.
        // A null value is dropped either way by put.
        if (keepEmpty || !TextUtils.isEmpty(value)) {
            put(key, value);
        }
    }

    public List<KeyValue> getParamsList() {
        return paramsList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (KeyValue kv : paramsList) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // The values are not encoded, so a value containing '&' or '=' changes how the string
            // splits.
            sb.append(kv.key).append('=').append(kv.getValueStrOrEmpty());
        }
        return sb.toString();
    }
}
