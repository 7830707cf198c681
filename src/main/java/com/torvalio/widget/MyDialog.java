/*
 * Shows a centred, screen-wide message dialog that the user cannot cancel, with up to three
 * buttons. The constructor sets the layout before initWidget looks up the views, and the message
 * text is set once from the string given there. Each addOnClick method makes its button visible
 * and attaches the caller's listener; the dialog does not dismiss itself on a click, so a listener
 * has to call dismiss.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.im.R;

public class MyDialog extends Dialog {
    private String messageString;
    private Context context;
    private TextView txtMessage;

    private Button btnLeft, btnCenter, btnRight;

    public MyDialog(Context context, String messString) {
        super(context, R.style.DialogPrompt);
        // Must come before initWidget, whose findViewById calls need the inflated layout.
        setContentView(R.layout.my_dialog);

        this.context = context;
        this.messageString = messString;
        initWidget();
    }

    private void initWidget() {
        txtMessage = (TextView) findViewById(R.id.my_message);
        btnLeft = (Button) findViewById(R.id.my_left);
        btnCenter = (Button) findViewById(R.id.my_center);
        btnRight = (Button) findViewById(R.id.my_right);
        // Neither back nor an outside tap closes it, leaving a button listener as the way to
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        txtMessage.setText(messageString);

        //设置window属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Centres the window at full width; clearing the decor view's padding lets the content
        // reach the screen edges.
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);


    }

    /**
     * Each call replaces the button's text and listener.
     */
    public void addOnClickLeft(String leftString, android.view.View.OnClickListener l) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(leftString);
        btnLeft.setOnClickListener(l);
    }

    public void addOnClickCenter(String centerString, android.view.View.OnClickListener l) {
        btnCenter.setVisibility(View.VISIBLE);
        btnCenter.setText(centerString);
        btnCenter.setOnClickListener(l);
    }

    public void addOnClickRight(String rightString, android.view.View.OnClickListener l) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(rightString);
        btnRight.setOnClickListener(l);
    }
}
