/*
 * Shows a dialog with a title, a tip line and a QR code image encoded from the given string. The
 * layout is set before the views are looked up, and the bitmap is built once, in the constructor.
 */
package com.torvalio.qrcode.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.torvalio.qrcode.encoding.EncodingHandler;
import com.renlario.im.R;

public class QrcodeEnDialog extends Dialog {
    private TextView title, tip;
    private ImageView imageView;

    public QrcodeEnDialog(final Context context, final String eventTitle,
                          final String imageurl, final String tipString) {
        super(context,R.style.DialogPrompt);
        this.setContentView(R.layout.qrdodeendialog_layout);
        this.imageView = (ImageView) this.findViewById(R.id.image);
        this.title = (TextView) this.findViewById(R.id.courseId);
        this.tip = (TextView) this.findViewById(R.id.tip);
        title.setText(eventTitle);
        tip.setText(tipString);

        try {
            // If encoding throws, the stack trace is printed and the dialog is still built, with
            // only the title and tip filled in and the image view left empty.
            Bitmap bmp = EncodingHandler.createQRCode(imageurl, 350);
            imageView.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

}
