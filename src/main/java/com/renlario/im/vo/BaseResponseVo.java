package com.renlario.im.vo;

/**
 * Common envelope of the backend's answers: error "0" means success, desc carries the message.
 * Response classes add their own data field.
 */
public class BaseResponseVo {
    private String error;
    private String desc;

    public boolean isOk() {
        return "0".equals(error);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
