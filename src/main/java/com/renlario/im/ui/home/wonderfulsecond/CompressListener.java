/*
 * Callbacks for a compression job: progress messages, output path on success, or error text.
 */
package com.renlario.im.ui.home.wonderfulsecond;

public interface CompressListener {
    /**
     * 压缩执行成功标识回调事件
     */
    void onExecSuccess(String outPath);

    /**
     * 压缩执行失败标识回调事件
     */
    void onExecFail(String error);

    /**
     * 压缩执行进度回调事件
     */
    void onExecProgress(String message);
}
