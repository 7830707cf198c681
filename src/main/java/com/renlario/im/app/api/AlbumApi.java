/*
 * Uploads to the file server through PanLvApi. The constructor sets the default upload URL. Each
 * method builds its params with the "upload" action, adds the picture or file as "userfile" and
 * posts with postPanLv. uploadBigBitmap posts to saveAnother_upload instead, with the given
 * filename.
 */
package com.renlario.im.app.api;

import android.graphics.Bitmap;

import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * 相册(文件服务器)上传: the answer's data is {"photoUrl": ...}.
 */
public class AlbumApi extends PanLvApi {
	private static final String FILE_SERVER = "http://www.fileserver.example:9999/FileServer";

	public AlbumApi() {
		super(FILE_SERVER + "/cellPhoneUploadFileFull_upload.jhtml");
	}

	/**
	 * 上传图片(JPEG)
	 */
	public void upload(String uid, String type, Bitmap bitmap, ClientAjaxCallback callBack) {
		AjaxParams params = getParams("upload", uid);
		params.put("type", type);
		params.put("userfile", jpeg(bitmap));
		postPanLv(params, callBack);
	}

	/**
	 * 上传文件
	 */
	public void upload(String uid, String type, File file, ClientAjaxCallback callBack) throws FileNotFoundException {
		AjaxParams params = getParams("upload", uid);
		params.put("type", type);
		params.put("userfile", file);
		postPanLv(params, callBack);
	}

	/**
	 * 按指定文件名(缩略图的地址)上传原图
	 */
	public void uploadBigBitmap(Bitmap bitmap, String fileName, ClientAjaxCallback callBack) {
		// This upload sends no uid, unlike the two upload methods.
		AjaxParams params = getParams("upload");
		params.put("filename", fileName);
		params.put("userfile", jpeg(bitmap));
		postPanLv(FILE_SERVER + "/saveAnother_upload.jhtml", params, callBack);
	}

	private static ByteArrayInputStream jpeg(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is compressed to JPEG at quality 73 on a 0 to 100 scale. The whole encoded
		// image is held in memory before it is sent.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 73, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
