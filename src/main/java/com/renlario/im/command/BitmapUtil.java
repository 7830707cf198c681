/*
 * Bitmap helpers for the chat UI: capturing a view, PNG encoding and decoding, freeing a view's
 * background bitmap, and writing images to storage. Both saveBitmap overloads put the image into a
 * chatImg folder beside the external cache dir. They then register it with the MediaStore gallery
 * and return both paths in a map keyed by PATH and FILE_PATH. saveEditTempBitmap and
 * deleteEditTempBitmap share one fixed file in the internal cache, so each save replaces the last.
 */
package com.renlario.im.command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;

import com.torvalio.image.ImageInfoAction;
import com.zaldatra.android.exception.StreamTool;
import com.renlario.im.app.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.bitmap.core.BitmapDecoder;
import net.tsz.afinal.utils.Utils;

public class BitmapUtil {
	public static final String PATH = "PATH";
	public static final String FILE_PATH = "FILE_PATH";
	
	/**
	 * The background must be a BitmapDrawable, or the cast throws. Its bitmap is recycled, so the
	 * view must not draw that background again until it is replaced.
	 */
	public static void destoryBackgroud(View vw){
		BitmapDrawable bitmapDrawable = (BitmapDrawable) vw.getBackground();
		if(null != bitmapDrawable){
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (!bitmap.isRecycled())
				bitmap.recycle();
		}
	}
	
	/**
	 * These decode options are used by byte2Bitmap. ARGB_8888 keeps four bytes per pixel. The
	 * purgeable and shareable flags let older platforms reclaim pixel memory and decode again from
	 * the input.
	 */
	public static BitmapFactory.Options getOptions(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return opts;
	}

	/**
	 * Renders the view through its drawing cache and returns an independent copy. It returns null
	 * when no cache could be built. Focus and pressed state are cleared first so they do not show
	 * in the capture.
	 */
	public static Bitmap viewToBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		// The caching flag and background colour are saved here and restored at the end, so the
		// view behaves as before.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-zero background colour is discarded, so the rebuild uses the
		// colour 0 just set.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}

		// Copies the cache bitmap, because the cache is destroyed right after.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Encodes losslessly as PNG; PNG ignores the quality value 100.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap byte2Bitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length, getOptions());
	}
	
	/**
	 * Asks the sampled decoder for a bitmap bounded by twice reqWidth in both directions, e.g. 300
	 * gives 600 by 600.
	 */
	public static Bitmap uri2Bitmap(String uri,int reqWidth){
		return BitmapDecoder.decodeSampledBitmapFromFile(uri,reqWidth * 2, reqWidth * 2);
	}

	/**
	 * Copies the file at srcPath into chatImg beside the external cache dir and adds it to the
	 * gallery. Returns PATH and FILE_PATH (the gallery's content URI, null when the gallery took
	 * nothing), or null when there is no card, no path, no directory, or any step throws.
	 */
	public static Map<String, String> saveBitmap(String srcPath,
			BaseActivity activity) {
		Map<String, String> map = null;
		if (!activity.checkSdcard()) {
			return map;
		}
		if (null != srcPath) {
			// The chatImg folder is placed in the parent directory of the external cache dir.
			File parentFile = Utils.getExternalCacheDir(activity)
					.getParentFile();
			File file = new File(parentFile, "chatImg");
			if (!file.exists()) {
				if (!file.mkdirs()) {
					activity.showToast("创建目录失败!");
					return null;
				}
			}
			File file2 = new File(file, ImageInfoAction.getPhotoFileName());
			try {
				FileInputStream inputStream = new FileInputStream(new File(srcPath));
				byte[] readStream;
				try {
					// The whole source file is read into one byte array before anything is
					// written.
					readStream = StreamTool.readStream(inputStream);
				} finally {
					inputStream.close();
				}
				FileOutputStream fos = new FileOutputStream(file2);
				try {
					fos.write(readStream);
				} finally {
					fos.close();
				}
				// 将图片存入系统库内
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date();
				String name = sdf.format(date);
				// The gallery entry is titled with the current time to the second. The URI
				// returned here is stored under FILE_PATH.
				String insertImage = MediaStore.Images.Media.insertImage(
						activity.getContentResolver(), file2.getAbsolutePath(),
						name, null);
				map = new HashMap<String, String>();
				map.put(PATH, file2.getAbsolutePath());
				map.put(FILE_PATH, insertImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Works like the path overload, but PNG-encodes the given bitmap into chatImg. If compress
	 * reports failure, nothing is registered and null is returned.
	 */
	public static Map<String, String> saveBitmap(Bitmap drawable,
			BaseActivity activity) {
		Map<String, String> map = null;
		if (!activity.checkSdcard()) {
			return map;
		}
		if (null != drawable) {
			File parentFile = Utils.getExternalCacheDir(activity)
					.getParentFile();
			File file = new File(parentFile, "chatImg");
			if (!file.exists()) {
				if (!file.mkdirs()) {
					activity.showToast("创建目录失败!");
					return null;
				}
			}
			File file2 = new File(file, ImageInfoAction.getPhotoFileName());
			try {
				FileOutputStream fos = new FileOutputStream(file2);
				boolean compress;
				try {
					compress = drawable.compress(Bitmap.CompressFormat.PNG,
							100, fos);
				} finally {
					fos.close();
				}
				if (compress) {
					// 将图片存入系统库内
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date();
					String name = sdf.format(date);
					String insertImage = MediaStore.Images.Media.insertImage(
							activity.getContentResolver(), file2.getAbsolutePath(), name,
							null);
					map = new HashMap<String, String>();
					map.put(PATH, file2.getAbsolutePath());
					map.put(FILE_PATH,insertImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * 保存图像到cache中，供编辑临时使用
	 */
	public static String saveEditTempBitmap(Bitmap bitmap,BaseActivity context){
		// Returns the temp PNG's absolute path. It returns null when the card check fails, the
		// bitmap is null, the cache dir cannot be made, encoding fails or a step throws.
		String path = null;
		if(!context.checkSdcard()){
			return path;
		}
		if (null != bitmap) {
			File parentFile = context.getCacheDir();
			
			if(!parentFile.exists()){
				if(!parentFile.mkdirs()){
					return null;
				}
			}
			
			// The name is fixed and any existing file is deleted first, so only one edit image
			// exists at a time.
			File file2 = new File(parentFile, "image_edit_temp");
			if(file2.exists()){
				file2.delete();
			}
			try {
				FileOutputStream fos = new FileOutputStream(file2);
				boolean compress;
				try {
					compress = bitmap.compress(Bitmap.CompressFormat.PNG,
							100, fos);
				} finally {
					fos.close();
				}
				if (compress) {
					path = file2.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	
	/**
	 * Removes the file written by saveEditTempBitmap. If the cache dir is missing it is created,
	 * and the method returns quietly if that fails.
	 */
	public static void deleteEditTempBitmap(BaseActivity context){
		File parentFile = context.getCacheDir();
		
		if(!parentFile.exists()){
			if(!parentFile.mkdirs()){
				return;
			}
		}
		
		File file2 = new File(parentFile, "image_edit_temp");
		if(file2.exists()){
			file2.delete();
		}
	}
}
