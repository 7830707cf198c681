/*
 * Carries the ID of the monitor for which a screenshot is requested.
 */
package com.renlario.im.ui.home.monitor;

/**
 * <p>Description: 请求截屏的事件</p>
 */
public class MonitorScreenshotRequestedEvent {

    private String  monitorId;

    public MonitorScreenshotRequestedEvent(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getMonitorId() {
        return monitorId;
    }
}
