/*
 * Picks a default head avatar from the customer's sex field and either shows it directly or uses
 * it as the placeholder while a remote head image loads. finalDisplay takes the FinalBitmap route
 * with a Bitmap from getBitmap, and finalDisplayWithUIL takes the universal image loader route
 * with a resource id from getRes. When the default cannot be produced (null bitmap or id 0), the
 * ImageView is left untouched, even if a head URL exists.
 */
package com.renlario.im.app.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renlario.im.R;
import com.renlario.im.photo.util.CheckImageLoaderConfiguration;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.vo.CustomerVo;

import net.tsz.afinal.FinalBitmap;

public class FinalOnloadBitmap {
	
	
	/**
	 * 当没有图片地址时候用发送本地的
	 */
	public static void finalDisplay(Context context,
			CustomerVo customerVo, ImageView imageView, FinalBitmap finalBitmap){
		String url =customerVo.getHead();
		Bitmap bm=getBitmap(context,customerVo);
		// This unbraced if guards the whole if/else below, so a null default bitmap also skips
		// loading the remote URL.
		if(bm!=null)
		//现在实际数据还没有取出来图片
			if(TextUtils.isEmpty(url)){
				imageView.setImageBitmap(bm);
			}else{
			    // The same default bitmap is passed for both of FinalBitmap's extra bitmap slots.
			    finalBitmap.display(imageView,customerVo.getHead(),bm,bm);
			}
		
	}
	/**
	 * 按图片地址显示图片
	 */
	public static void finalDisplay(Context context,
			ImageView imageView, String photourl, FinalBitmap finalBitmap){
	    finalBitmap.display(imageView, photourl);
	}
	
	public static Bitmap getBitmap(Context context,CustomerVo customerVo){
		Bitmap bitmap=null;
		try {
			// The literal "1" is compared first, so a null sex falls to the head_woman branch. A
			// null customerVo throws inside the try, which is swallowed, and null is returned.
			if("1".equals(customerVo.getSex())){
				// If the drawable is not a BitmapDrawable, the cast throws ClassCastException; it
				// is caught and the method returns null.
				bitmap=	((BitmapDrawable)context.getResources().getDrawable(R.drawable.head_man)).getBitmap();
			}else{
				bitmap=	((BitmapDrawable)context.getResources().getDrawable(R.drawable.head_woman)).getBitmap();
			}
		} catch (Exception e) {
			
		}
		return bitmap;
	}
	public static int getRes(Context context,CustomerVo customerVo){
      	// 0 acts as the failure value, and finalDisplayWithUIL skips all display when it sees it.
      	int res=0;
      	try {
      		if("1".equals(customerVo.getSex())){
      			res=R.drawable.head_man;
      		}else{
      			res=R.drawable.head_woman;
      		}
	  	  }catch (Exception e) {
		  
	  	}
	  	return res;
	}

	/**
	 * 使用universalimageloader显示头像
	 */
	public static void finalDisplayWithUIL(Context context,
			CustomerVo customerVo, ImageView imageView, FinalBitmap finalBitmap) {
		String url =customerVo.getHead();
		int res=getRes(context,customerVo);
		if(res!=0)
			//现在实际数据还没有取出来图片
				if(TextUtils.isEmpty(url)){
					imageView.setImageResource(res);
				}else{
					// Checks the image loader configuration against the context before every
					// disPlay call.
					CheckImageLoaderConfiguration.checkImageLoaderConfiguration(context);
					// The URL and the default resource id are handed to the loader together, with
					// the view wrapped in an ImageViewAware.
					UniversalImageLoadTool.disPlay(url, new ImageViewAware(imageView), res);
				}
	}
}
