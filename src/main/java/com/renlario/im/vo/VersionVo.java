/*
 * Holds the version information reported for the app (a version number, a new version, an update
 * flag, notes and a URL) as string properties with plain getters and setters.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * The latest app version as the backend reports it. forceUpdate "1" means the update is required.
 */
public class VersionVo implements Serializable {
    /**
     * Every field, version numbers included, is a string, so comparing or ordering versions is
     * left to callers.
     */
    private String versionNo;
    private String newVersion;
    private String forceUpdate;
    private String memo;
    private String url;

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
