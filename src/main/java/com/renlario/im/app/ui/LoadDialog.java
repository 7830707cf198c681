/*
 * Dialog that shows one image and, when given a list of image resources, steps through them on
 * each tap before closing. initView must run first, because both setBackgroud overloads write to
 * the ImageView it looks up. Builder.create does this in the right order and then applies a single
 * image.
 */
package com.renlario.im.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlario.im.R;

import java.util.List;

public class LoadDialog  extends Dialog {
    private Context ctx;
    private ImageView imageView;
    /**
     * Resource id currently shown; getBackgroud returns it.
     */
    private int res=0;
    /**
     * Images still to show. The list passed to setBackgroud is stored by reference, so entries
     * removed here are also removed from the caller's list.
     */
    private List<Integer> resList;
    public LoadDialog(Context context) {
        super(context, R.style.dialog);
        this.ctx=context;

    }

    public LoadDialog(Context context, int theme) {
        super(context, theme);
        this.ctx=context;
    }
    protected LoadDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.ctx=context;
    }
    /**
     * 初始化Dialog的视图的方法
     *
     * @param inflater
     */
    public void initView(final LayoutInflater inflater) {
       setContentView(R.layout.dialog_load);
        imageView=(ImageView)findViewById(R.id.firstimage);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap shows and removes the next entry, and once none are left the tap
                // dismisses. For example, passing [a, b, c] to setBackgroud shows a; the next taps
                // show b, then c, and the third tap closes the dialog.
                if(resList!=null&&resList.size()>0){
                    res= resList.get(0);
                    resList.remove(0);
                    imageView.setBackgroundResource(res);
                }else{
                    dismiss();
                }



            }
        });
    }

    public  void setBackgroud (int imgRes){
        res=imgRes;
        imageView.setBackgroundResource(imgRes);
    }

    public  void setBackgroud (List<Integer> resList){
        // An empty list changes nothing, leaving the current image and any earlier list in place.
        if(resList.size()>=1){
            this.resList=resList;
            res=resList.get(0);
            resList.remove(0);
            imageView.setBackgroundResource(res);
        }

    }
    public  int getBackgroud(){
        return res;
    }

    /**
     *
     *Builder为构建者模式
     *
     */
    public static class Builder {
        private Context ctx;
        private int imgRes;
        public Builder(Context ctx) {
            this.ctx=ctx;
        }

        public Builder setImageResource(int imgRes){
            this.imgRes=imgRes;
            return this;
        }

        public LoadDialog create() {
            LoadDialog dialog=new LoadDialog(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialog.initView(inflater);
            // The single-image overload leaves resList null, so a dialog from create closes on its
            // first tap.
            dialog.setBackgroud(imgRes);
            dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
            return dialog;
        }
    }


}
