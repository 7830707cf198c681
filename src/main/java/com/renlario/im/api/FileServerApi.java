/*
 * Uploads files and images to a fixed file server as multipart POST requests through the xUtils
 * http client, passing the caller's callback straight to it. Bitmap variants compress the image to
 * JPEG in memory and send the bytes as a stream. The image parts are declared image/jpeg named
 * upload.jpg. Endpoints differ: one takes a type field, the New endpoint takes fileType (2 for the
 * image uploads, 4 for video), and saveAnother takes a filename. It extends PanLvApi but builds
 * its own requests instead of using postPanLv.
 */
package com.renlario.im.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlario.im.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文件上传的api
 */
public class FileServerApi extends PanLvApi {

    // 通用文件上传请求URL
    private String actionUrl = "http://www.fileserver.example:9999/FileServer";


    /**
     *
     * @param uid
     * @param type
     * @param filename
     * @param callBack
     */
    public void upload(String uid, String type, File filename, ClientAjaxCallback callBack){
        // The part is declared image/jpeg named upload.jpg whatever the file holds. The read
        // timeout is 180000 ms, three minutes.
        RequestParams rp = new RequestParams(actionUrl + "/cellPhoneUploadFileFull_upload.jhtml");
        rp.addBodyParameter("type", type);
        rp.addBodyParameter("action", "upload");
        rp.addBodyParameter("uid", uid);
        rp.setMultipart(true);
        rp.addBodyParameter("userfile", filename, "image/jpeg", "upload.jpg");
        rp.setReadTimeout(180000);
        Logger.e("http","上传文件请求:"+rp.toString());
        x.http().post(rp, callBack);
    }




    /**
     * 图片上传
     */

    public void upload(String uid, Bitmap bitmap, ClientAjaxCallback callBack) {
        //将bitmap 压缩成JPEG输入流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 73 on the 0 to 100 JPEG scale; the whole encoded image is held in memory before
        // sending.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        RequestParams rp = new RequestParams(actionUrl + "/cellPhoneUploadFileFull_upload.jhtml");
        rp.addBodyParameter("type", "2");
        rp.addBodyParameter("action", "upload");
        rp.addBodyParameter("uid", uid);
        rp.setMultipart(true);

        // 这里注意 ByteArrayInputStream 不要进行资源关闭，否则下面就错了
        rp.addBodyParameter("userfile", bais, "image/jpeg", "upload.jpg");
        Logger.e("http","上传文件请求:"+rp.toString());
        x.http().post(rp, callBack);
    }

    public void newUpload(String uid, Bitmap bitmap, ClientAjaxCallback callBack) {
        //将bitmap 压缩成JPEG输入流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // Same as the bitmap upload above, but posts to the New endpoint, which takes fileType
        // instead of type.
        RequestParams rp = new RequestParams(actionUrl + "/cellPhoneUploadFileFullNew_upload.jhtml");
        rp.addBodyParameter("fileType", "2");
        rp.addBodyParameter("action", "upload");
        rp.addBodyParameter("uid", uid);
        rp.setMultipart(true);

        // 这里注意 ByteArrayInputStream 不要进行资源关闭，否则下面就错了
        rp.addBodyParameter("userfile", bais, "image/jpeg", "upload.jpg");
        Logger.e("http","上传文件请求:"+rp.toString());
        x.http().post(rp, callBack);
    }



    /**
     * 班级相册图片上传，带水印
     *
     * @param uid
     * @param filePath
     * @param logoText
     * @param callBack
     */
    public void classhowPicUpload(final String uid, final String filePath, final String logoText, final ClientAjaxCallback callBack) {
        // Decoding and compression run on the io scheduler, then the request is built and posted
        // on the main thread. The method returns before either happens.
        final String url = actionUrl + "/cellPhoneUploadFileFullNew_upload.jhtml";
        Observable.just(filePath).map(new Function<String, ByteArrayInputStream>() {
            @Override
            public ByteArrayInputStream apply(String s) throws Exception {

                // RGB_565 uses 2 bytes per pixel instead of 4, and inSampleSize asks the decoder
                // for a subsampled, smaller bitmap.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inSampleSize = 3;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                return new ByteArrayInputStream(baos.toByteArray());

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ByteArrayInputStream>() {
            @Override
            public void accept(ByteArrayInputStream bais) throws Exception {

                final RequestParams rp = new RequestParams(url);
                rp.setMultipart(true);
                rp.addBodyParameter("uid", uid);
                rp.addBodyParameter("userfile", bais, "image/jpeg", "upload.jpg");
                // Unlike the other image uploads, no action field is sent here.
                rp.addBodyParameter("logoText", logoText);
                rp.addBodyParameter("fileType", "2");
                x.http().post(rp, callBack);

            }
        });
    }


    /**
     * 按指定文件名上传图片
     */

    public void uploadBigBitmap(Bitmap bitmap, String urlString, ClientAjaxCallback callBack) {
        //将bitmap 压缩成JPEG输入流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // No uid is sent; the filename field carries urlString.
        RequestParams rp = new RequestParams(actionUrl + "/saveAnother_upload.jhtml");
        rp.addBodyParameter("filename", urlString);
        rp.addBodyParameter("action", "upload");
        rp.setMultipart(true);
        //这里注意 ByteArrayInputStream 不要进行资源关闭，否则下面就错了
        rp.addBodyParameter("userfile", bais, "image/jpeg", "upload.jpg");
        Logger.e("http","上传文件请求:"+rp.toString());
        x.http().post(rp, callBack);
    }



    /**
     * 上传视频
     * @param uid 用户id
     * @param videoFile 文件
     * @param callback  进度回调
     */
    public void uploadVideo(String uid, File videoFile, Callback.ProgressCallback<String> callback){
        RequestParams rp = new RequestParams(actionUrl + "/cellPhoneUploadFileFullNew_upload.jhtml");
        rp.addBodyParameter("uid", uid);
        rp.addBodyParameter("fileType", "4");
        rp.setMultipart(true);
        // Progress updates use a 1000 ms span, and the read timeout is 300000 ms, five minutes.
        // The file part gets no explicit content type or filename.
        rp.setLoadingUpdateMaxTimeSpan(1000);
        rp.addBodyParameter("userfile", videoFile);
        rp.setReadTimeout(300000);
        Logger.e("http", "上传文件请求:" + rp.toString());
        x.http().post(rp, callback);
    }
}
