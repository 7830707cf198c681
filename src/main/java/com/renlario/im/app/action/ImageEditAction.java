/*
 * Starts the image edit, mark and custom screens for a result and sends each matching result to
 * one IImageEditListener callback. startEditPreActivity first pads the photo into a white square
 * on a worker thread and saves it as a temp file. It then opens the edit screen with that path
 * under EDIT_REQUEST. onActivityResult tells results apart by request and result code, so the host
 * activity's results must be forwarded here, and pairs it does not match go to the superclass. A
 * listener has to be set beforehand, or matched results are dropped without notice.
 */
package com.renlario.im.app.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.app.ui.BaseActivity;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.ui.ImageEditActivity;
import com.renlario.im.app.ui.ImageEditPreActivity;
import com.renlario.im.app.ui.ImageMarkActivity;
import com.renlario.im.command.BitmapUtil;
import com.renlario.im.vo.SignResultVo;

import java.util.ArrayList;

public class ImageEditAction extends ImageInfoAction {

    private BaseActivity baseActivity;

    /**
     * Extra keys shared with the launched screens: DATA carries the image path on the way out and
     * the sign list on the way back for edit and mark results.
     */
    public static final String DATA = "image_data";
    public static final String POS = "image_pos";
    /**
     * Result command extra; any value other than EDIT_COMMOND_DELETE counts as a kept edit.
     */
    public static final String EDIT_COMMOND = "EDIT_COMMOND";
    public static final int EDIT_COMMOND_OTHER = 19;
    public static final int EDIT_COMMOND_DELETE = 18;
    public static final String EDIT_AFTER_IMAGE = "EDIT_AFTER_IMAGE";
    public static final String MARK_LIST_DATA = "MARK_LIST_DATA";
    public static final String EDIT_DATA = "EDIT_DATA";

    /**
     * Request and result codes are matched in pairs in onActivityResult; a result counts only when
     * both codes of a pair agree.
     */
    public static final int EDIT_REQUEST = 16;
    public static final int EDIT_RESULT = 17;
    public static final int EDIT_PRE_REQUEST = 48;
    public static final int EDIT_PRE_RESULT = 49;
    public static final int MARK_REQUEST = 33;
    public static final int MARK_RESULT = 34;
    public static final int OTHER_RESULT = 35;

    public interface IImageEditListener {
        public void onImageEditResult(int pos, String imageAfterUri, ArrayList<SignResultVo> signViews);
    }

    private IImageEditListener imageEditListener;
    private ImageEditPreActivity editPreActivity;

    /**
     * The activity goes to the superclass, which supplies the inherited activity used for
     * launching, and is also kept typed as BaseActivity for its wait dialog.
     */
    public ImageEditAction(BaseActivity activity){
        super(activity);
        baseActivity = activity;
    }
    
    public void setImageEditListener(IImageEditListener imageEditListener) {
        this.imageEditListener = imageEditListener;
    }

    public void startEditActivity(String pathAbs, int pos){
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.putExtra(DATA, pathAbs);
        intent.putExtra(POS, pos);
        activity.startActivityForResult(intent, EDIT_REQUEST);
    }

    public void startEditPreActivity(PhotoInfo info, int pos){
        // The decode and padding run on a worker thread; the edit screen opens only in
        // onPostExecute, with the same pos.
        new BuildAsync(baseActivity, pos).execute(info.getPath_absolute());
    }

    public void startMarkActivity(String path, ArrayList<SignResultVo> signResultVos){
        Intent intent = new Intent(activity, ImageMarkActivity.class);
        intent.putExtra(DATA, path);

        intent.putExtra(MARK_LIST_DATA, signResultVos);
        activity.startActivityForResult(intent, MARK_REQUEST);
    }
    
    /**
     * Shares MARK_REQUEST with startMarkActivity, so the launched class tells the two flows apart
     * only by answering with OTHER_RESULT instead of MARK_RESULT.
     */
    public void startOtherActivity(String path, ArrayList<SignResultVo> signResultVos, Class<?> cls){
        Intent intent = new Intent(activity, cls);
        intent.putExtra(DATA, path);

        intent.putExtra(MARK_LIST_DATA, signResultVos);
        activity.startActivityForResult(intent, MARK_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((EDIT_PRE_REQUEST == requestCode && resultCode == EDIT_PRE_RESULT)
                || (EDIT_REQUEST == requestCode && resultCode == EDIT_RESULT)) {
            // A missing command extra defaults to delete, so a result without EDIT_COMMOND is
            // reported as a removal: the listener gets pos with a null URI and a null list.
            int commond = data.getIntExtra(EDIT_COMMOND, EDIT_COMMOND_DELETE);
            if (commond != EDIT_COMMOND_DELETE) {
                String editAfterBitmapUri = data.getStringExtra(EDIT_AFTER_IMAGE);
                ArrayList<SignResultVo> signViews = (ArrayList<SignResultVo>) data.getSerializableExtra(DATA);

                // -1 marks a result that carried no position.
                int pos = data.getIntExtra(POS, -1);
                if (imageEditListener != null) {
                    imageEditListener.onImageEditResult(pos, editAfterBitmapUri, signViews);
                }
            } else {
                int pos = data.getIntExtra(POS, -1);
                if (imageEditListener != null) {
                    imageEditListener.onImageEditResult(pos, null, null);
                }
            }
        } else if (MARK_REQUEST == requestCode && MARK_RESULT == resultCode) {
            // Mark results always report position 0 and read the sign list from DATA and the
            // edited path from EDIT_DATA.
            if (imageEditListener != null) {
                ArrayList<SignResultVo> signViews = (ArrayList<SignResultVo>) data.getSerializableExtra(DATA);
                String path = data.getStringExtra(EDIT_DATA);
                imageEditListener.onImageEditResult(0, path, signViews);
            }
        } else if (MARK_REQUEST == requestCode && OTHER_RESULT == resultCode) {
            // Unlike the mark branch, the sign list comes back under MARK_LIST_DATA, the same key
            // used when launching.
            if (imageEditListener != null) {
                String path = data.getStringExtra(EDIT_DATA);
                ArrayList<SignResultVo> signResultVos = (ArrayList<SignResultVo>) data
                        .getSerializableExtra(MARK_LIST_DATA);
                imageEditListener.onImageEditResult(0, path, signResultVos);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Shows the non-cancelable wait dialog, builds the padded square off the UI thread and returns
     * the saved file path to onPostExecute.
     */
    private class BuildAsync extends AsyncTask<String, Integer, String> {

        private BaseActivity activity;
        private int pos;
        
         public BuildAsync(BaseActivity activity, int pos){
         this.activity = activity;
         this.pos = pos;
         }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.getWaitDialog().setMessage("正在处理中。。。");
            activity.getWaitDialog().setCancelable(false);
            activity.getWaitDialog().show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The screen width in pixels is the size hint passed to the decoder.
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = BitmapUtil.uri2Bitmap(params[0], w);
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            // The square's side is the longer edge. For an 800x600 bitmap, max is 800, left is 0
            // and top is (800-600)/2 = 100, so the image sits centred with white bands above and
            // below.
            int max = Math.max(bmWidth, bmHeight);

            Bitmap newb = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            Paint paint = new Paint();
            paint.setAntiAlias(true);// 防止边缘的锯齿
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // 创建白底正方形图片，原图居中绘制
            float left = (max - bmWidth) / 2.0f;
            float top = (max - bmHeight) / 2.0f;
            // The white fill must come before the bitmap is drawn, or the padding would stay
            // transparent in the ARGB_8888 result.
            cv.drawColor(activity.getResources().getColor(android.R.color.white));
            cv.drawBitmap(bitmap, left, top, paint);

            cv.save(Canvas.ALL_SAVE_FLAG);// 保存
            cv.restore();

            return BitmapUtil.saveEditTempBitmap(newb, activity);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: closes the wait dialog, then opens the edit screen under
            // EDIT_REQUEST, so its result returns through the EDIT_REQUEST branch, not
            // EDIT_PRE_REQUEST.
            activity.getWaitDialog().dismiss();
            startEditActivity(result, pos);
        }
    }
}
