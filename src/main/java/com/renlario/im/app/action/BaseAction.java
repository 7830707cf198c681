/*
 * Keeps the constructor's Context in a protected field for subclasses.
 */
package com.renlario.im.app.action;

import android.content.Context;

public abstract class BaseAction
{
    protected Context context;
    
    public BaseAction(Context context)
    {
        this.context = context;
    }
}
