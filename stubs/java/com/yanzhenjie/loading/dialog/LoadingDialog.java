// Stand-in for LoadingDialog of com.yanzhenjie:loading 1.0.2, which no registry serves, written from
// its callers (Album 2.0.2's MediaReadTask, PathConvertTask, ThumbnailBuildTask show and dismiss it
// while they work): a small untitled dialog with a spinning progress bar.
package com.yanzhenjie.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }
}
