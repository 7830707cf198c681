/*
 * Runs an editor for a photo story draft: an ordered list of photos, each with a description and
 * one marked as cover, plus a title, an introduction and an optional video. Content comes either
 * from a DraftVo intent extra or from a "list" extra of PhotoInfo, and is loaded into MyAdapter,
 * which is the single list that preview, cover selection and the exit dialog all read. Row buttons
 * start the camera, the multi-photo picker or the video recorder with request codes, and
 * onActivityResult merges each result back into the adapter. The fields addposition and
 * photoNameString are set just before an insert is launched and read when its result arrives, so
 * they link each launch to its result. The right title button opens a preview, and the back button
 * and back key both open an ExitDialog.
 */
package com.renlario.im.ui.teach.diy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.common.FileTool;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DraftContentVo;
import com.renlario.im.vo.teach.diy.DraftVo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout's ListView carries a header view with the title, introduction and video controls, and
 * each list row below it is one photo with its description and its add and delete buttons.
 */
@ContentView(R.layout.edit_view)
public class DiyEditActivity extends BaseActivity {

    private static final String TAG = "EditActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; PHOTO_LOCAL
     * appends a picked set and marks its first image as cover.
     */
    public static final int PHOTO_LOCAL = 1;

    public static final int SELECT_COVER = 2;

    public static final int HEAD_ADD = 3;

    public static final int FOOT_ADD = 4;

    public static final int PHOTO_VIDEO = 5;

    /**
     * This has the same value 5 as PHOTO_VIDEO, so any result with request code 5 goes to the
     * video branch of onActivityResult.
     */
    public static final int PHOTO_CAMERA = 5;

    /**
     * Request code for the preview screen; onActivityResult checks result code 1 without looking
     * at the request code and then finishes this activity.
     */
    public static final int PUBLISH = 6;

    /**
     * Camera result is inserted at addposition; FOOT_PHOTO_CAMERA appends the photo at the end
     * instead.
     */
    public static final int HEAD_PHOTO_CAMERA = 7;

    public static final int FOOT_PHOTO_CAMERA = 8;

    /**
     * Row index set in a row's add flow just before launching camera or picker; the HEAD_ADD and
     * HEAD_PHOTO_CAMERA results are inserted at this index.
     */
    private int addposition; // 插入图片的位置

    /**
     * Holds the ordered photo list being edited; the preview, cover and exit flows all receive
     * this adapter's list.
     */
    private MyAdapter adapter;

    @ViewInject(R.id.edit_listview)
    private ListView edit_listview;

    private LinearLayout add_video_btn;

    private EditText title_et;

    private EditText introduct_et;

    private RelativeLayout video_layout;

    private ImageView video_img;

    private ImageView video_delete;

    private TextView change_cover_btn;

    /**
     * One option set shared by every image shown here, both the row photos and the video preview.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    /**
     * Holds only the last list received from an intent or a result; the adapter copies its
     * elements into its own list with addAll, so later changes to the adapter do not replace this
     * reference.
     */
    private List<PhotoInfo> list = new ArrayList<>();

    private String title;

    private String introduct;

    /**
     * Set from the draft or from the recorder result; deleting the video clears only this field,
     * so videoPreview and videoUrlQiuNiu keep their last values and are still passed on.
     */
    private String videoUrl;

    private String videoPreview;

    private String videoUrlQiuNiu;

    private DraftVo draftVo;

    private UserInfoVo userInfoVo;

    private MyApplication application;

    private String faceUrl; // 封面

    /**
     * Comes only from a draft; when it is null or empty, the exit dialog is given "" instead.
     */
    private String goodsId;

    /**
     * 拍摄的照片文件
     */
    private File currCameraPhotoFile;

    /**
     * 拍摄照片目录
     */
    private File cameraDir;

    /**
     * 拍摄保存照片路径和名称
     */
    private String photoNameString;
    /**
     * Restores the pending camera file path first, so that a HEAD_PHOTO_CAMERA or
     * FOOT_PHOTO_CAMERA result delivered to a recreated activity can still locate the photo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoNameString = savedInstanceState.getString("photoNameString");
        }
        StrictMode.VmPolicy.Builder builderRVP = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builderRVP.build());
        builderRVP.detectFileUriExposure(); // 拍照后的相片文件

        //获取共享数据
        application=(MyApplication)getApplication();
        userInfoVo=application.getUserInfoVo();
        // bindView must run before initData, since initData writes draft values into the header
        // fields and sets the list adapter, and addListener needs the bound views.
        super.baseInit();
        bindView();
        initData();
        addListener();
        // The camera directory is only read when a capture is started, so it can be set after the
        // listeners are attached.
        cameraDir = new File(FileTool.getExternalCacheDir(DiyEditActivity.this,
                "Camera"));//获取外部储存的拍照路径
    }


    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("编辑");
        setTitleRight("下一步");
    }

    /**
     * Reads the current header text so the exit dialog gets the latest title and introduction; the
     * two branches differ only in passing goodsId or "" as the goods id.
     */
    @Override
    protected void titleBtnBack() {
        title = title_et.getText().toString().trim();
        introduct = introduct_et.getText().toString().trim();
        if(!TextUtils.isEmpty(goodsId)){
            new ExitDialog(this,userInfoVo,title,goodsId,introduct,videoUrl,videoPreview,videoUrlQiuNiu,adapter,this).builder().setCancelable(false).setCanceledOnTouchOutside(false).show();
        }else{
            new ExitDialog(this,userInfoVo,title,"",introduct,videoUrl,videoPreview,videoUrlQiuNiu,adapter,this).builder().setCancelable(false).setCanceledOnTouchOutside(false).show();
        }
    }

    /**
     * Refuses to continue without a title, then passes every edited field and the adapter's own
     * list to the preview and waits for its result under PUBLISH.
     */
    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        title = title_et.getText().toString().trim();
        introduct = introduct_et.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            showToast("标题不能为空");
            return;
        }
        Intent previewIntent = new Intent(DiyEditActivity.this,PreviewEditActivity.class);
        previewIntent.putExtra("title",title);
        previewIntent.putExtra("introduct",introduct);
        previewIntent.putExtra("videoUrl",videoUrl);
        previewIntent.putExtra("goodsId",goodsId);
        previewIntent.putExtra("videoUrlQiuNiu",videoUrlQiuNiu);
        previewIntent.putExtra("videoPreview",videoPreview);
        // The cast requires the adapter's list object to be Serializable at run time, because it
        // is put into the intent as a Serializable extra.
        previewIntent.putExtra("list", (Serializable) adapter.getLists());
        startActivityForResult(previewIntent,PUBLISH);
    }

    /**
     * 绑定组件
     */
    public void bindView() {
        // The inflated header holds the title, introduction and video views that are looked up
        // just below.
        View viewHead = LayoutInflater.from(DiyEditActivity.this).inflate(R.layout.head_edit_view,null);
        edit_listview.addHeaderView(viewHead);
        title_et = (EditText) findViewById(R.id.title_et);
        introduct_et = (EditText) findViewById(R.id.introduct_et);
        add_video_btn = (LinearLayout) findViewById(R.id.add_video_btn);
        change_cover_btn = (TextView) findViewById(R.id.change_cover_btn);
        video_layout = (RelativeLayout) findViewById(R.id.video_layout);
        video_delete = (ImageView) findViewById(R.id.video_delete);
        video_img = (ImageView) findViewById(R.id.video_img);
    }

    /**
     * Fills the editor from one of two sources: an existing draft, or a fresh photo list passed in
     * the "list" extra when there is no draft.
     */
    public void initData(){
        Intent intent = getIntent();
        draftVo = (DraftVo) intent.getSerializableExtra("draftVo");
        // The adapter is attached before any data is added, so each addList call notifies a list
        // view that is already bound.
        MyAdapter myAdapter = new MyAdapter();
        adapter=myAdapter;
        edit_listview.setAdapter(myAdapter);
        if(draftVo != null){
            goodsId = draftVo.getGoodsId();
            title_et.setText(draftVo.getTitle());
            introduct_et.setText(draftVo.getDesc());
            videoUrl = draftVo.getVideoUrl();
            videoPreview = draftVo.getVideoImgUrl();
            // The video block is shown only when the draft has a video URL; the preview image is
            // loaded only if a preview URL also exists.
            if(!TextUtils.isEmpty(videoUrl)){
                video_layout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(videoPreview)){
                    // 视频预览图
                    XUtilsBitmapFactory.display(video_img, videoPreview,
                            R.drawable.common_defalt_bg,
                            options);
                }
            }else{
                video_layout.setVisibility(View.GONE);
            }
            // Each draft entry becomes one row, with val1 as the image path and val2 as its
            // description.
            List<DraftContentVo> lists = draftVo.getContent();
            if(lists != null){
                List<PhotoInfo> images = new ArrayList<>();
                for(DraftContentVo content:lists){
                    PhotoInfo imagef = new PhotoInfo();
                    imagef.setPath_absolute(content.getVal1());
                    imagef.setDesc(content.getVal2());
                    // The cover is found by comparing paths: with faceUrl "a.jpg" and entries
                    // a.jpg and b.jpg, only the first gets choose true. Every entry with an equal
                    // path is marked, and none is marked when faceUrl is null.
                    if(draftVo.getFaceUrl() != null && draftVo.getFaceUrl().equals(content.getVal1())){
                        imagef.setChoose(true);
                    }else{
                        imagef.setChoose(false);
                    }
                    images.add(imagef);
                }
                this.adapter.addList(images);
            }
        }else{
            Intent intent2 = getIntent();
            List<PhotoInfo> datas = (List<PhotoInfo>) intent2.getSerializableExtra("list");
            // Without a draft, the choose flags of the passed list are kept as they are; a missing
            // extra leaves the adapter empty.
            list  = datas;
            if(list != null){
                this.adapter.addList(list);
            }
        }

    }

    /**
     * 添加监听器
     */
    private void addListener() {
        // 播放视频预览图
        video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays whatever videoUrl holds at click time, so a newly recorded video replaces
                // the draft's.
                VideoPlayActivity.start(DiyEditActivity.this,videoUrl,"","");
            }
        });

        //添加动态视频
        add_video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动录制视频
                Intent intent = new Intent(DiyEditActivity.this, RecordVideoActivity.class);
                // The recorder returns "url", "otherUrl" and "videoPreview" extras, which
                // onActivityResult reads under PHOTO_VIDEO.
                startActivityForResult(intent, PHOTO_VIDEO);
            }
        });

        // 修改封面
        change_cover_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover screen gets the whole list and returns the whole list, which then
                // fully replaces the adapter's content under SELECT_COVER.
                Intent intent = new Intent(DiyEditActivity.this,CoverSetActivity.class);
                intent.putExtra("list", (Serializable) adapter.getLists());
                startActivityForResult(intent,SELECT_COVER);
            }
        });
        // 删除视频
        video_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DiyEditActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(getString(R.string.del_msg,"视频"))
                        .setPositiveButton(R.string.sure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hiding the layout and blanking the URL together make the
                                        // video count as removed for preview and exit.
                                        videoUrl = "";
                                        video_layout.setVisibility(View.GONE);
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    /**
     * Only the camera file path is kept across recreation; it is the value the camera branches of
     * onActivityResult read.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoNameString", photoNameString);
    }

    /**
     * Results other than RESULT_OK are ignored, except result code 1, which is passed on to this
     * activity's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == PHOTO_LOCAL){ // 从本地相册选择返回来的图片集合
                list = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                // Picked images are appended, with the first of the new set marked as cover and
                // the rest unmarked: picking three gives flags true, false, false. Flags on rows
                // already in the list are not changed.
                for(int i = 0;i<list.size();i++){
                    if(i == 0){
                        list.get(i).setChoose(true);
                    }else{
                        list.get(i).setChoose(false);
                    }
                }
                this.adapter.addList(list);
            }else if(requestCode == SELECT_COVER){ // 修改封面返回来的图片集合
                // The cover screen returns the complete list with the new flags, so the old rows
                // are cleared before it is added.
                list = (List<PhotoInfo>) data.getSerializableExtra("list");
                this.adapter.removeAll();
                this.adapter.addList(list);
            }else if(requestCode == HEAD_ADD){ // 从本地选取图片插入某个位置
                // Inserted images are never covers. addAll at addposition places them before the
                // row whose add button was tapped: rows A, B, C with add tapped on B (position 1)
                // and X, Y picked give A, X, Y, B, C.
                list = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                for(PhotoInfo image:list){
                    image.setChoose(false);
                }
                this.adapter.addList(list,addposition);
            }else if(requestCode == FOOT_ADD){ // 从本地选取图片追加到末尾
                list = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
                for(PhotoInfo image:list){
                    image.setChoose(false);
                }
                this.adapter.addList(list);
            }else if(requestCode == PHOTO_VIDEO){ // 拍摄视屏生成录制视频的Url
                // An empty "url" hides the video block, even though the preview and other URL are
                // still stored.
                videoUrl = data.getStringExtra("url");
                videoUrlQiuNiu = data.getStringExtra("otherUrl");
                videoPreview = data.getStringExtra("videoPreview");
                if(!TextUtils.isEmpty(videoUrl)){
                    video_layout.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(videoPreview)){
                        // 视频预览图
                        XUtilsBitmapFactory.display(video_img, videoPreview,
                                R.drawable.common_defalt_bg,
                                options);
                    }
                }else{
                    video_layout.setVisibility(View.GONE);
                }
            }else if(requestCode == HEAD_PHOTO_CAMERA){ // 拍照返回，插入某个位置
                // The camera wrote its image to photoNameString, the EXTRA_OUTPUT path set before
                // launch, so the result intent's data is not used. The broadcast asks the media
                // scanner to index the new file.
                File f = new File(photoNameString);
                Uri contentUri = Uri.fromFile(f);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                PhotoInfo image = new PhotoInfo();
                image.setPath_absolute(photoNameString);
                image.setPath_file("file://" + photoNameString);
                this.adapter.addObject(image,addposition);
            }else if(requestCode == FOOT_PHOTO_CAMERA){ // 拍照返回，追加到末尾
                File f = new File(photoNameString);
                Uri contentUri = Uri.fromFile(f);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                PhotoInfo image = new PhotoInfo();
                image.setPath_absolute(photoNameString);
                image.setPath_file("file://" + photoNameString);
                this.adapter.addObject(image);
            }
        }else if(1 == resultCode){ // 发布返回
            setResult(1);
            finish();
        }
    }

    /**
     * 读取图片的旋转角度
     * */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息 获取图片翻转角度
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 图片旋转
     * */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // createBitmap can hand back the source object itself, for example when nothing changes;
        // the identity check keeps that returned bitmap from being recycled.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * Adapter over the PhotoInfo rows, using the lists field of ObjectBaseAdapter; every add
     * method calls notifyDataSetChanged so the ListView redraws.
     */
    class MyAdapter extends ObjectBaseAdapter<PhotoInfo> {

        @Override
        public void addList(List<PhotoInfo> t) {
            // A null list is ignored, which covers results or extras that carry no list.
            if (t == null) {
                return;
            }
            this.getLists().addAll(t);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<PhotoInfo> t,int position) {
            if (t == null) {
                return;
            }
            // position must be between 0 and the current size; here it is always a row index
            // recorded from a tapped row.
            this.getLists().addAll(position,t);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(PhotoInfo t) {
            lists.add(t);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(PhotoInfo t,int position) {
            lists.add(position,t);
            notifyDataSetChanged();
        }

        @Override
        public PhotoInfo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<PhotoInfo> getLists() {
            return lists;
        }

        /**
         * A new row is inflated on every call and convertView is ignored. Each row therefore gets
         * fresh listeners, and text watchers never pile up on a reused EditText. A binding
         * exception is printed and the partly bound row is still returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getBaseContext());
            View view = inflater.inflate(R.layout.edit_item_view, null);
            ViewHolder viewHolder = ViewHolder
                    .getInstance(view);
            view.setTag(viewHolder);
            try {
            	bindView(viewHolder, position, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return view;
        }

        /**
         * 绑定组件并且填充数据
         * @param viewHolder
         * @param position
         * @param convertView
         */
        private void bindView(final ViewHolder viewHolder, final int position,
                              View convertView) {
        	Log.e(TAG, "1111111111111111");
            PhotoInfo info = lists.get(position);
            if (info != null) {
                if (info.isChoose()) {
                    viewHolder.cover_mark.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.cover_mark.setVisibility(View.GONE);
                }
                String filePath = info.getPath_absolute();
                Logger.d(TAG, "No." + position + ":" + filePath);
                XUtilsBitmapFactory.display(viewHolder.img, filePath,R.drawable.common_defalt_bg,
                        options);

                if(!TextUtils.isEmpty(info.getDesc())){
                    // The text is set before the watcher below is attached, so filling the row
                    // does not write back into the item.
                    viewHolder.add_description_et.setText(info.getDesc());
                }else{
                    viewHolder.add_description_et.setText("");
                }
            }
            // Only the last row shows the append button: with 3 photos, only position 2 shows it.
            if(position == adapter.getCount()-1){
                viewHolder.last_add_img.setVisibility(View.VISIBLE);
            }else{
                viewHolder.last_add_img.setVisibility(View.GONE);
            }

            // 删除图片
            viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list must keep at least one photo, so deleting the only row is refused
                    // before any dialog is shown.
                    if(adapter.getCount() == 1){
                        showToast("至少保留一张图片");
                        return;
                    }
                    new AlertDialog.Builder(DiyEditActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(getString(R.string.del_msg,"图片"))
                            .setPositiveButton(R.string.sure,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger.e(TAG,"删除"+position);
                                            // If the removed photo was the cover, the new first
                                            // row becomes the cover: deleting cover A from A, B, C
                                            // leaves B as cover in B, C.
                                            adapter.removeObject(info);
                                            if(info.isChoose()){
                                                adapter.getItem(0).setChoose(true);
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();

                }
            });

            // 插入图片
            viewHolder.add_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //限制图片数目在9张
                    if(adapter.getCount()==9){
                    	showToast("已到图片数上限");
                        return;
                    }
                    Logger.e(TAG,"插入"+position);
                    ActionSheetDialog dialog = new ActionSheetDialog(DiyEditActivity.this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.addSheetItem("从相机拍摄", "", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    PermissionUtils.checkPermission(getActivity(),
                                            new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult(){

                                                @Override
                                                public void success() {
                                                    // Recording the row before launch is what lets
                                                    // onActivityResult insert the photo in front of this
                                                    // row.
                                                    addposition = position;
                                                    String fileName = FileTool.createFileName("IMG_", ".jpg");

                                                    currCameraPhotoFile = new File(cameraDir, fileName);
                                                    // This is the path onActivityResult and
                                                    // onSaveInstanceState read; it joins cameraDir and
                                                    // the generated name with "/".
                                                    photoNameString = cameraDir + "/" + fileName;

                                                    Logger.d(TAG, "照片保存路径：" + photoNameString);

                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // The camera app writes the full image to this file
                                                    // URI, which works because of the VM policy set in
                                                    // onCreate.
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currCameraPhotoFile));
                                                    startActivityForResult(intent,
                                                            HEAD_PHOTO_CAMERA);
                                                }

                                                @Override
                                                public void fail(String errorTip) {
                                                    ToastUtil.showShortTime(getActivity(),errorTip);
                                                }
                                            });

                                }
                            });
                    dialog.addSheetItem("从相册选取", "", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    PermissionUtils.checkPermission(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult(){

                                                @Override
                                                public void success() {
                                                    // The picker result under HEAD_ADD is inserted at
                                                    // this recorded row, after every returned image is
                                                    // set to not cover.
                                                    addposition = position;
                                                    Intent intent=new Intent();
                                                    intent.putExtra("count",adapter.getCount());
                                                    intent.setClass(DiyEditActivity.this, SelectMultiplePhotoActivity.class);
                                                    startActivityForResult(intent,
                                                            HEAD_ADD);
                                                }

                                                @Override
                                                public void fail(String errorTip) {
                                                    ToastUtil.showShortTime(getActivity(),errorTip);
                                                }
                                            });
                                }
                            });
                    dialog.show();
                }
            });

            // 在末尾追加图片
            viewHolder.last_add_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //限制图片数目在9张
                    if(adapter.getCount()==9){
                    	showToast("已到图片数上限");
                        return;
                    }
                    Logger.e(TAG,"插入"+position);
                    ActionSheetDialog dialog = new ActionSheetDialog(DiyEditActivity.this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.addSheetItem("从相机拍摄", "", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    PermissionUtils.checkPermission(getActivity(),
                                            new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult(){

                                                @Override
                                                public void success() {
                                                    // The append flows also record the row, but their
                                                    // FOOT_ results are always added at the end of the
                                                    // list.
                                                    addposition = position;
                                                    String fileName = FileTool.createFileName("IMG_", ".jpg");

                                                    currCameraPhotoFile = new File(cameraDir, fileName);
                                                    photoNameString = cameraDir + "/" + fileName;

                                                    Logger.d(TAG, "照片保存路径：" + photoNameString);

                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currCameraPhotoFile));
                                                    startActivityForResult(intent,
                                                            FOOT_PHOTO_CAMERA);
                                                }

                                                @Override
                                                public void fail(String errorTip) {
                                                    ToastUtil.showShortTime(getActivity(),errorTip);
                                                }
                                            });

                                }
                            });
                    dialog.addSheetItem("从相册选取", "", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    PermissionUtils.checkPermission(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult(){

                                                @Override
                                                public void success() {
                                                    addposition = position;
                                                    Intent intent=new Intent();
                                                    intent.putExtra("count",adapter.getCount());
                                                    intent.setClass(DiyEditActivity.this, SelectMultiplePhotoActivity.class);
                                                    startActivityForResult(intent,
                                                            FOOT_ADD);
                                                }

                                                @Override
                                                public void fail(String errorTip) {
                                                    ToastUtil.showShortTime(getActivity(),errorTip);
                                                }
                                            });
                                }
                            });
                    dialog.show();
                }
            });

            // The watcher writes back into the item at the position captured when the row was
            // bound, so a typed description is kept in the adapter's list and reaches preview and
            // exit.
            viewHolder.add_description_et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The current text, even when empty, is written into the item's description.
                    if (!TextUtils.isEmpty(s.toString())) {
                        adapter.getItem(position).setDesc(s.toString());
                    } else {
                        adapter.getItem(position).setDesc("");
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one row; getInstance looks each one up in the inflated row layout.
     */
    static class ViewHolder {
        private ImageView img;
        private ImageView cover_mark;
        private EditText add_description_et;
        private ImageView delete_img;
        private ImageView add_img;
        private ImageView last_add_img;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.cover_mark = (ImageView) view.findViewById(R.id.cover_mark);
            viewHolder.add_description_et = (EditText) view
                    .findViewById(R.id.add_description_et);
            viewHolder.delete_img = (ImageView) view.findViewById(R.id.delete_img);
            viewHolder.add_img = (ImageView) view.findViewById(R.id.add_img);
            viewHolder.last_add_img = (ImageView) view.findViewById(R.id.last_add_img);
            return viewHolder;
        }

    }

	/**
	 * Handles the hardware back key the same way as titleBtnBack; any other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves the current title and introduction and shows the exit dialog. The key
		// event is then consumed and not passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			title = title_et.getText().toString().trim();
			introduct = introduct_et.getText().toString().trim();
			if(!TextUtils.isEmpty(goodsId)){
            	new ExitDialog(this,userInfoVo,title,goodsId,introduct,videoUrl,videoPreview,videoUrlQiuNiu,adapter,this).builder().setCancelable(false).setCanceledOnTouchOutside(false).show();
            }else{
            	new ExitDialog(this,userInfoVo,title,"",introduct,videoUrl,videoPreview,videoUrlQiuNiu,adapter,this).builder().setCancelable(false).setCanceledOnTouchOutside(false).show();
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
