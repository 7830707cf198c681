/*
 * Contract for a pull-to-zoom view: it exposes its header, zoom and root views, reads styled
 * attributes, and reports its hide, parallax and zoom states.
 */
package com.renlario.im.ui.teach.live;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 此接口用来规范下拉放大的相关功能，可以通过实现此接口，来达到实现下拉放大的效果。
 */
public interface IPullToZoom<T extends View> {

    View getHeaderView();

    T getPullRootView();

    View getZoomView();

    void handleStyledAttributes(TypedArray typedArray);

    boolean isHideHeader();

    boolean isParallax();

    boolean isPullToZoomEnabled();

    boolean isZooming();
}
