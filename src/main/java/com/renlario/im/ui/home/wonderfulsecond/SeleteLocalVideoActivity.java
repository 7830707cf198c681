/*
 * Shows a grid of local videos passed in through the launching intent, each cell with a square
 * thumbnail, a mm:ss duration and a check mark. Tapping a cell marks it as the chosen video and
 * opens VideoUploadOrModifyActivity for it with its path, whole seconds, class id and size.
 * Thumbnails are set by AsyncTasks that read each item's stored bitmap off the main thread, with
 * an AsyncDrawable holding a weak link to its task so that a recycled cell only takes the bitmap
 * of its latest task. The old_positon field carries the last tap across clicks, and an OK result
 * from the upload screen closes this screen with OK as well.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.teach.wonderfulsecond.VideoInfoVo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.local_video_select)
public class SeleteLocalVideoActivity extends BaseActivity {
    public static final String TAG=SeleteLocalVideoActivity.class.getSimpleName();
    /**
     * Request code for the upload screen; onActivityResult matches on it before passing OK back.
     */
    private static final int UPLOAD_VIDEO=14;
    @ViewInject(R.id.gridview)
    private GridView gridview;
    private List<VideoInfoVo> videoList;//获取的list
    private VideoAdapter mAdapter;
    /**
     * Grid position of the item last tapped, -1 until the first tap; the click handler uses it to
     * clear the previous item's flag and repaint its cell.
     */
    private int old_positon=-1;
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        addListener();
        super.baseInit();


    }

    private void initData(){
        // The list arrives as a Serializable extra; when it is missing, addList gets null and
        // returns without adding anything, leaving the grid empty.
        this.videoList=(List<VideoInfoVo>)getIntent().getSerializableExtra("videoList");
        this.classId=getIntent().getStringExtra("classId");
        mAdapter=new VideoAdapter();
        mAdapter.addList(videoList);
        gridview.setAdapter(mAdapter);
    }
    @Override
    protected void initTitle() {
        this.setTitleContent("本地视频");
        this.setBtnBack();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload screen's request (UPLOAD_VIDEO) is handled.
        if(Activity.RESULT_OK==resultCode&&requestCode==UPLOAD_VIDEO){
            // Reports OK to this screen's own caller before closing, so the caller sees the same
            // outcome as the upload screen.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Adapter over the inherited lists field; besides normal binding it repaints the check marks
     * of visible cells in place through refreshView instead of rebinding the whole grid.
     */
    class VideoAdapter extends ObjectBaseAdapter<VideoInfoVo> {

        @Override
        public List<VideoInfoVo> getLists() {

            return lists;
        }

        /**
         * Appends the given items and redraws the grid; a null list is ignored.
         */
        public void addList(List<VideoInfoVo> lists){
            if(lists == null){
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(VideoInfoVo object) {
            this.lists.add(object);
        }

        @Override
        public VideoInfoVo getItem(int position) {
            return super.getItem(position);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A recycled cell already carries its ViewHolder as its tag; a new cell is inflated
            // and its holder stored as the tag, which refreshView also relies on.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.item_select_video, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);

            }
            // An exception while binding one cell is printed and swallowed, so the grid still gets
            // a view back for that position.
            try {
                bindView(viewHolder,position,convertView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private void bindView(final ViewHolder viewHolder,final int position,View v){
            final VideoInfoVo videoVo=lists.get(position);
            // The mark is set from the item's own flag on every bind, so a recycled cell does not
            // keep the mark of the item it showed before.
            if(videoVo.isChoose()){
                viewHolder.selectImage.setImageResource(R.drawable.gou_selected);
            }else{
                viewHolder.selectImage.setImageResource(R.drawable.gou_normal);
            }
            if(videoVo!=null){
                // The duration is formatted as milliseconds since the epoch in GMT, so no zone
                // offset is added: 83500 ms prints 01:23. Only minutes and seconds are shown, so
                // 3723000 ms prints 02:03.
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                String videoTime = formatter.format(new Date(videoVo.getDuration()));
                viewHolder.time_tv.setText(videoTime);

                viewHolder.image.setHeightRatio(1);//1:1

                // The placeholder comes from BitmapList.list at the same position when that list
                // holds one; otherwise no placeholder is shown. The task gets the position, not a resource id.
                loadBitmap(position, viewHolder.image,
                        position < BitmapList.list.size() ? BitmapList.list.get(position) : null);

                //给控件添加事件
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an unchosen item clears the previous item's flag, sets this one
                        // and repaints both cells; tapping the item that is already chosen skips
                        // this and goes straight to the upload screen.
                        if(!videoVo.isChoose()){
                            if(old_positon!=-1){
                                mAdapter.getItem(old_positon).setChoose(false);
                            }
                            videoVo.setChoose(true);
                            mAdapter.refreshView(position,old_positon);
                        }
                        // Set even when the item was already chosen, so the next tap knows which
                        // flag to clear.
                        old_positon=position;

                        Intent in=new Intent(SeleteLocalVideoActivity.this, VideoUploadOrModifyActivity.class);
                        in.putExtra("data", videoVo.getPath());
                        // Whole seconds as a string, truncated: 83500 ms becomes "83".
                        in.putExtra("second",String.valueOf(videoVo.getDuration()/1000));
                        in.putExtra("classId",classId);
                        in.putExtra("size",videoVo.getSize());
                        startActivityForResult(in,UPLOAD_VIDEO);

                    }
                });

            }


        }

        /**
         * Turns adapter positions into child indexes by subtracting the first visible position
         * (with visiblePos 6, index 8 is child 2), so index must be on screen, as the just-tapped
         * cell is. The old position is repainted only when it lies between the first and last
         * visible positions; otherwise its cell gets the right mark from bindView when it is next
         * shown.
         */
        public void refreshView(int index,int old_index){
            int visiblePos = gridview.getFirstVisiblePosition();
            int lastPos=gridview.getLastVisiblePosition();
            Log.e(TAG,"index:"+index+"old_index："+old_index+"visiblePos:"+visiblePos);
            View view=gridview.getChildAt(index-visiblePos);
            ViewHolder viewHolder=(ViewHolder)view.getTag();
            if(lists.get(index).isChoose()){
                viewHolder.selectImage.setImageResource(R.drawable.gou_selected);
            }else{
                viewHolder.selectImage.setImageResource(R.drawable.gou_normal);
            }
            if(old_index!=-1){
                //如果上一次选取的能在当前界面进行选择
                if(old_index>=visiblePos&&old_index<=lastPos) {
                    View oldv=gridview.getChildAt(old_index - visiblePos);
                    ViewHolder viewHolder2 = (ViewHolder) oldv.getTag();
                    if(lists.get(old_index).isChoose()){
                        viewHolder2.selectImage.setImageResource(R.drawable.gou_selected);
                    }else{
                        viewHolder2.selectImage.setImageResource(R.drawable.gou_normal);
                    }
                }
            }
        }


    }

    /**
     * The placeholder drawable is put on the view before the task starts, so the view already
     * names its new task when that task finishes; the task gets the grid position as its argument.
     */
    public void loadBitmap(int resId, ImageView imageView ,Bitmap mPlaceHolderBitmap) {
        final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), mPlaceHolderBitmap, task);
        imageView.setImageDrawable(asyncDrawable);
        task.execute(resId);
    }

    /**
     * Shows the placeholder bitmap while naming the task that loads the real one; the reference is
     * weak, so the drawable does not keep the task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns false when the view's current task is already loading the same position, so no new
     * work is needed; otherwise it cancels that task and returns true. A task whose data is still
     * 0 is always cancelled, so a running task for position 0 is never kept.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            if (bitmapData == 0 || bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled.
        return true;
    }

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Position being loaded; stays 0 until doInBackground sets it, and cancelPotentialWork
         * reads it.
         */
        private int data = 0;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference =new WeakReference<ImageView>(imageView);
        }

        // Fetch the item's bitmap in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
            data = params[0];
            // Runs off the main thread, but only reads the bitmap already stored on the adapter's
            // item at that position; nothing is decoded here.
            return mAdapter.getItem(data).getBm();

        }
        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference !=null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // The bitmap is set only if the view still exists and its drawable still names
                // this task; if the cell was rebound meanwhile, its AsyncDrawable names a newer
                // task and this result is dropped.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
    /**
     * Returns null when the view is null, shows any drawable other than an AsyncDrawable (such as
     * a bitmap a finished task already set), or its task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }


    /**
     * Built once per inflated cell and kept in its tag, so findViewById runs only on inflation.
     */
    static class ViewHolder {
        public DynamicHeightImageView image;
        public ImageView selectImage;
        public TextView time_tv;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (DynamicHeightImageView) view
                    .findViewById(R.id.imageView);
            viewHolder.selectImage=(ImageView)view.findViewById(R.id.selectImage);
            viewHolder.time_tv= (TextView) view.findViewById(R.id.time_tv);

            return viewHolder;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is reached through the class rather than an instance, so it outlives this
        // screen and is emptied when the screen is destroyed.
        BitmapList.list.clear();
    }

    private void addListener(){

    }

}
