/*
 * Reply shape for a monitor screenshot: BaseResponseVo's common fields plus a data object that
 * holds the picture as base64 text, which the caller has to decode.
 */
package com.renlario.im.ui.home.monitor;

import com.renlario.im.vo.BaseResponseVo;

/**
 * Answer of a monitor screenshot: data.base64Img, the picture as base64 text.
 */
public class MonitorScreenshotVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String base64Img;

        public String getBase64Img() {
            return base64Img;
        }

        public void setBase64Img(String base64Img) {
            this.base64Img = base64Img;
        }
    }
}
