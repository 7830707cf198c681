/*
 * Holds a file's URL and name for a homework upload; the JSONField annotations fix the serialized
 * keys as otherUrl and fileName.
 */
package com.renlario.im.module.homework;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 作业上报对象
 */
public class HomeworkUploadVo {

    @JSONField(name = "otherUrl")
    private String otherUrl;
    @JSONField(name = "fileName")
    private String fileName;

    public HomeworkUploadVo(String otherUrl, String fileName) {
        this.otherUrl = otherUrl;
        this.fileName = fileName;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
