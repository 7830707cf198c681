/*
 * Builds configured image loaders and a database per user. The three public bitmap factories share
 * one disk cache directory and one placeholder drawable, and all pass through the private
 * configurator. The scroll helper ties a loader to a list so that loading pauses while the list
 * moves. The database factory names the file after the user's phone number and, on upgrade, drops
 * old tables and clears pull-time caches.
 */
package com.renlario.im.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renlario.im.R;
import com.renlario.im.command.PullTimeCache;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.utils.Utils;

public class FinalFactory {

	/**
	 * Applies the shared settings: 5 loader threads, a memory cache given both as 60 percent and
	 * as 1024*1024*50 = 52,428,800 bytes, the same drawable for loading and failure, and immediate
	 * recycling. Decoded images are capped at DefWidth by DefHeight pixels.
	 */
	private static FinalBitmap getFinalBitmap(Context ctx, String path,
			int defRes, int failRes, int DefWidth, int DefHeight) {
		Logger.v("xdyLog.KG","diskPath:"+path+" width:"+DefWidth+" height:"+DefHeight);
		FinalBitmap finalBitmap = FinalBitmap.create(ctx);
		finalBitmap.configDiskCachePath(path);
		finalBitmap.configMemoryCachePercent(0.6f);
		finalBitmap.configBitmapLoadThreadSize(5);
		finalBitmap.configMemoryCacheSize(1024 * 1024 * 50);
		finalBitmap.configLoadingImage(defRes);
		finalBitmap.configLoadfailImage(failRes);
		finalBitmap.configRecycleImmediately(true);
		finalBitmap.configBitmapMaxWidth(DefWidth);
		finalBitmap.configBitmapMaxHeight(DefHeight);
		
		return finalBitmap;
	}
	
	/**
	 * Replaces any scroll listener already set on the list. Touch scrolling and flinging both
	 * pause the loader. When the list goes idle, the loader resumes and notifyDataSetChanged
	 * rebinds the visible rows so they request their images again.
	 */
	public static void OnScrollListener(AbsListView lstvw,final BaseAdapter adapter,final FinalBitmap finalBitmap){
		lstvw.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Logger.i("FinalFactory","onResume");
					finalBitmap.onResume();
					adapter.notifyDataSetChanged();
					Logger.i("FinalFactory","ListAdapter:"+adapter.getClass().getName());
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.i("FinalFactory","onPause");
					finalBitmap.onPause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Logger.i("FinalFactory","onPause");
					finalBitmap.onPause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
	}

	/**
	 * Caps images at a quarter of the screen in each direction; for example, a 1080 by 1920
	 * display gives 270 by 480.
	 */
	public static FinalBitmap createFinalBitmap(Context context) {
		String path = Utils.getDiskCacheDir(context, "panlv/cache")
				.getAbsolutePath();
		// width 、height
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int DefWidth = dm.widthPixels / 4;
		int DefHeight = dm.heightPixels / 4;
		return getFinalBitmap(context, path, R.drawable.df_pic,
				R.drawable.df_pic, DefWidth, DefHeight);
	}
	
	/**
	 * Uses the same cache path, placeholder and quarter-screen limits as the createFinalBitmap
	 * that takes no size.
	 */
	public static FinalBitmap createFinalAlbumBitmap(Context context) {
		String path = Utils.getDiskCacheDir(context, "panlv/cache")
				.getAbsolutePath();
		// width 、height
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int DefWidth = dm.widthPixels / 4;
		int DefHeight = dm.heightPixels / 4;
		return getFinalBitmap(context, path, R.drawable.df_pic,
				R.drawable.df_pic, DefWidth, DefHeight);
	}
	/**
	 * Takes the size cap from the caller instead of the display.
	 */
	public static FinalBitmap createFinalBitmap(Context context,int DefWidth, int DefHeight) {
		String path = Utils.getDiskCacheDir(context, "panlv/cache")
				.getAbsolutePath();
		return getFinalBitmap(context, path, R.drawable.df_pic,
				R.drawable.df_pic, DefWidth, DefHeight);
	}
	
	/**
	 * Each account gets its own database file, named by its phone number; info is dereferenced, so
	 * it must not be null.
	 */
	public static FinalDb createFinalDb(final Context context,
			final UserInfoVo info) {
		int dbVersion = 23;
		FinalDb mFinalDb = FinalDb.create(context, info.getPhone(), false,
				dbVersion, new FinalDb.DbUpdateListener() {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						Logger.v("xdyLog.Show","newVersion:"+newVersion+" oldVersion:"+oldVersion);
						// The checks add up rather than exclude each other: upgrading from 20
						// drops tb_loginusers, tb_class, tb_student and tb_order, while upgrading
						// from 10 runs every block.
						if (oldVersion < 23) {
							db.execSQL("DROP TABLE IF EXISTS tb_loginusers;");
						}
						if (oldVersion < 22) {
							db.execSQL("DROP TABLE IF EXISTS tb_class;");
							db.execSQL("DROP TABLE IF EXISTS tb_student;");
						}
						if (oldVersion < 21) {
							db.execSQL("DROP TABLE IF EXISTS tb_order;");
						}
						// Also clears pull timestamps keyed by the phone number plus the class id,
						// then one per student id; a null student list skips that loop.
						if (oldVersion < 19) {
							db.execSQL("DROP TABLE IF EXISTS customer1;");
							// delete local time cache
							PullTimeCache ptc = new PullTimeCache(
									context,
									info.getPhone()
											+ "_parent_warn_"
											+ info.getClsId() + "_");
							ptc.clear();
							if (info.getStudentList() != null) {
								for (StudentVo sv : info.getStudentList()) {
									PullTimeCache ptcC = new PullTimeCache(
											context,
											info.getPhone()
													+ "_parent_warn_"
													+ sv.getSid() + "_");
									ptcC.clear();
								}
							}
						}
						if (oldVersion < 18) {
							db.execSQL("DROP TABLE IF EXISTS tb_parent_warn;");
						}
						if (oldVersion < 16) {
							db.execSQL("DROP TABLE IF EXISTS tb_newnotice;");
						}
						if (oldVersion < 12) {
							db.execSQL("DROP TABLE IF EXISTS tb_friends;");
						}
						if (oldVersion < 11) {
							db.execSQL("DROP TABLE IF EXISTS tb_infomation;");
						}
					}
				});

		return mFinalDb;
	}

}
