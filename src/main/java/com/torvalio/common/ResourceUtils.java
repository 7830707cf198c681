package com.torvalio.common;

import android.content.Context;

/**
 * 资源读取
 */
public class ResourceUtils {

    /**
     * A dimension resource in whole pixels.
     */
    public static int getXmlDef(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
