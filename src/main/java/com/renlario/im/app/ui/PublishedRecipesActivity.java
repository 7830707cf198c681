/*
 * Lets a user fill in a five-day, five-meal recipe grid, attach a photo to any of its 25 cells,
 * and publish it with a date range and a year/term/week code. Cells are addressed by a slot number
 * 0–24, computed as (day−1)×5 plus a position, where position 0 holds meal type 5 and positions
 * 1–4 hold types 1–4; the injected views, pathMap, urlMap, initJSon and initAdaperView all share
 * this numbering. Submitting first uploads each locally picked image one at a time through
 * UploadAction and records the returned names in urlMap. Only after the last upload does it send
 * the JSON from initJSon through BusinessApi. The second title button fetches an existing recipe
 * through NewBusinessApi and writes its texts, covers, dates and week code back into the same grid
 * and urlMap, so an unchanged cover is resubmitted with its existing address.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.action.ImageInfosAction;
import com.renlario.im.app.action.UploadAction;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.CustomDatePickerDialog;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.photo.imageaware.RotateImageViewAware;
import com.renlario.im.photo.util.ThumbnailsUtil;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.vo.BabyWeekRecipeVo;
import com.renlario.im.vo.WeekRecipeVo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发布每周食谱
 * 
 */
public class PublishedRecipesActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Add buttons for the grid: img_add1–img_add5 are day 1, and img_addD1–img_addD5 are day D for
	 * D = 2–5, with the last digit as the position within the day. For example, img_add34 is day
	 * 3, position 4, which is slot (3−1)×5+4 = 14. setClick pairs each button with the preview
	 * ImageView that has the same suffix.
	 */
	@ViewInject(id = R.id.img_add1)
	private ImageView img_add1;
	@ViewInject(id = R.id.img_add2)
	private ImageView img_add2;
	@ViewInject(id = R.id.img_add3)
	private ImageView img_add3;
	@ViewInject(id = R.id.img_add4)
	private ImageView img_add4;
	@ViewInject(id = R.id.img_add5)
	private ImageView img_add5;
	@ViewInject(id = R.id.img_add21)
	private ImageView img_add21;
	@ViewInject(id = R.id.img_add22)
	private ImageView img_add22;
	@ViewInject(id = R.id.img_add23)
	private ImageView img_add23;
	@ViewInject(id = R.id.img_add24)
	private ImageView img_add24;
	@ViewInject(id = R.id.img_add25)
	private ImageView img_add25;
	@ViewInject(id = R.id.img_add31)
	private ImageView img_add31;
	@ViewInject(id = R.id.img_add32)
	private ImageView img_add32;
	@ViewInject(id = R.id.img_add33)
	private ImageView img_add33;
	@ViewInject(id = R.id.img_add34)
	private ImageView img_add34;
	@ViewInject(id = R.id.img_add35)
	private ImageView img_add35;
	@ViewInject(id = R.id.img_add41)
	private ImageView img_add41;
	@ViewInject(id = R.id.img_add42)
	private ImageView img_add42;
	@ViewInject(id = R.id.img_add43)
	private ImageView img_add43;
	@ViewInject(id = R.id.img_add44)
	private ImageView img_add44;
	@ViewInject(id = R.id.img_add45)
	private ImageView img_add45;
	@ViewInject(id = R.id.img_add51)
	private ImageView img_add51;
	@ViewInject(id = R.id.img_add52)
	private ImageView img_add52;
	@ViewInject(id = R.id.img_add53)
	private ImageView img_add53;
	@ViewInject(id = R.id.img_add54)
	private ImageView img_add54;
	@ViewInject(id = R.id.img_add55)
	private ImageView img_add55;

	/**
	 * Preview images with the same suffix scheme as the add buttons; each shows either a freshly
	 * picked or captured bitmap, or a server cover loaded by initAdaperView.
	 */
	@ViewInject(id = R.id.img_1)
	private ImageView img_1;
	@ViewInject(id = R.id.img_2)
	private ImageView img_2;
	@ViewInject(id = R.id.img_3)
	private ImageView img_3;
	@ViewInject(id = R.id.img_4)
	private ImageView img_4;
	@ViewInject(id = R.id.img_5)
	private ImageView img_5;
	@ViewInject(id = R.id.img_21)
	private ImageView img_21;
	@ViewInject(id = R.id.img_22)
	private ImageView img_22;
	@ViewInject(id = R.id.img_23)
	private ImageView img_23;
	@ViewInject(id = R.id.img_24)
	private ImageView img_24;
	@ViewInject(id = R.id.img_25)
	private ImageView img_25;
	@ViewInject(id = R.id.img_31)
	private ImageView img_31;
	@ViewInject(id = R.id.img_32)
	private ImageView img_32;
	@ViewInject(id = R.id.img_33)
	private ImageView img_33;
	@ViewInject(id = R.id.img_34)
	private ImageView img_34;
	@ViewInject(id = R.id.img_35)
	private ImageView img_35;
	@ViewInject(id = R.id.img_41)
	private ImageView img_41;
	@ViewInject(id = R.id.img_42)
	private ImageView img_42;
	@ViewInject(id = R.id.img_43)
	private ImageView img_43;
	@ViewInject(id = R.id.img_44)
	private ImageView img_44;
	@ViewInject(id = R.id.img_45)
	private ImageView img_45;
	@ViewInject(id = R.id.img_51)
	private ImageView img_51;
	@ViewInject(id = R.id.img_52)
	private ImageView img_52;
	@ViewInject(id = R.id.img_53)
	private ImageView img_53;
	@ViewInject(id = R.id.img_54)
	private ImageView img_54;
	@ViewInject(id = R.id.img_55)
	private ImageView img_55;

	/**
	 * Text of each cell, with the same suffix scheme: initJSon reads edit1 as slot 0 and edit55 as
	 * slot 24, and titleBtnRight refuses to submit when all 25 are empty.
	 */
	@ViewInject(id = R.id.edit1)
	private EditText edit1;
	@ViewInject(id = R.id.edit2)
	private EditText edit2;
	@ViewInject(id = R.id.edit3)
	private EditText edit3;
	@ViewInject(id = R.id.edit4)
	private EditText edit4;
	@ViewInject(id = R.id.edit5)
	private EditText edit5;
	@ViewInject(id = R.id.edit21)
	private EditText edit21;
	@ViewInject(id = R.id.edit22)
	private EditText edit22;
	@ViewInject(id = R.id.edit23)
	private EditText edit23;
	@ViewInject(id = R.id.edit24)
	private EditText edit24;
	@ViewInject(id = R.id.edit25)
	private EditText edit25;
	@ViewInject(id = R.id.edit31)
	private EditText edit31;
	@ViewInject(id = R.id.edit32)
	private EditText edit32;
	@ViewInject(id = R.id.edit33)
	private EditText edit33;
	@ViewInject(id = R.id.edit34)
	private EditText edit34;
	@ViewInject(id = R.id.edit35)
	private EditText edit35;
	@ViewInject(id = R.id.edit41)
	private EditText edit41;
	@ViewInject(id = R.id.edit42)
	private EditText edit42;
	@ViewInject(id = R.id.edit43)
	private EditText edit43;
	@ViewInject(id = R.id.edit44)
	private EditText edit44;
	@ViewInject(id = R.id.edit45)
	private EditText edit45;
	@ViewInject(id = R.id.edit51)
	private EditText edit51;
	@ViewInject(id = R.id.edit52)
	private EditText edit52;
	@ViewInject(id = R.id.edit53)
	private EditText edit53;
	@ViewInject(id = R.id.edit54)
	private EditText edit54;
	@ViewInject(id = R.id.edit55)
	private EditText edit55;
	/**
	 * Both date labels hold text in the pattern yyyy/MM/dd, which the dismiss listener parses and
	 * initAdaperView writes; before sending, every "/" is stripped, so the request carries
	 * yyyyMMdd.
	 */
	@ViewInject(id = R.id.start_date)
	private TextView start_date;
	@ViewInject(id = R.id.end_date)
	private TextView end_date;
	/**
	 * One picker serves both date labels; its dismiss listener in baseInit corrects a range whose
	 * start is later than its end.
	 */
	private CustomDatePickerDialog datePickerDialog;
	/**
	 * The year and term labels feed getWeek, which turns the term "上" into "01" and any other term
	 * text into "02".
	 */
	@ViewInject(id = R.id.text_year)
	private TextView text_year;
	@ViewInject(id = R.id.text_term)
	private TextView text_term;
	/**
	 * Week number typed by the user; getWeek appends it unchanged, without padding.
	 */
	@ViewInject(id = R.id.week)
	private EditText editWeek;
	/**
	 * Uploads one image per call; the listener installed in baseInit either starts the next upload
	 * or, after the last one, sends the recipe.
	 */
	private UploadAction uploadAction;
	/**
	 * Slot → file name returned by an upload, or a cover URL loaded by initAdaperView; initJSon
	 * sends it as the cell's pic, or "" when the slot has no entry. Entries are only ever put,
	 * never removed, so a loaded cover stays attached to its slot until an upload for that slot
	 * replaces it.
	 */
	private Map<Integer, String> urlMap = new HashMap<Integer, String>();
	/**
	 * Slot → absolute path of a locally picked or captured image. The photo listeners in setClick
	 * fill it, and the upload chain walks it in ascending slot order; picking again for the same
	 * cell overwrites the path.
	 */
	private Map<Integer, String> pathMap = new HashMap<Integer, String>();
	/**
	 * Recreated on every add-button tap, so its two buttons always dismiss the dialog that is
	 * currently shown.
	 */
	private DialogImageSelect dialogImageSelect;
	/**
	 * A single ImageInfosAction serves all 25 add buttons. The cell a returned image belongs to is
	 * decided by id when the result is delivered, not by which setClick call installed the
	 * listener.
	 */
	private ImageInfosAction action;
	/**
	 * Slot currently being uploaded; it is −1 until titleBtnRight starts an upload, and after that
	 * titleBtnRight sets it to the first slot with a path and onUpload moves it forward.
	 */
	private int index = -1;
	/**
	 * Displays remote cover URLs in the preview images; it is used only by initAdaperView.
	 */
	private FinalBitmap finalBitmap;
	private String TAG =PublishedRecipesActivity.class.getSimpleName();
	/**
	 * View id of the add button tapped last. Both photo callbacks switch on it, so a result lands
	 * in the cell whose button was tapped most recently.
	 */
	private int id=0;
	/**
	 * Created on first use in initHttp and used only for the publish request.
	 */
	private BusinessApi api;
	/**
	 * Created on first use in initHttp and shared by every publish attempt from this screen.
	 */
	private BaseClientAjaxCallback callback;
/**
 * Used only by getWeekRecipe to fetch a stored recipe.
 */
private NewBusinessApi busA;
/**
 * An 8-character code taken from the first fetched record; initAdaperView copies server dates into
 * the date labels only when it has exactly 8 characters.
 */
private String weekOfYear;//每周食谱当前某一周
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// baseInit attaches listeners to views from this layout, so it follows setContentView;
		// finalBitmap is first needed only when a fetched recipe arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_recipe_layout);
		busA=new NewBusinessApi();
		baseInit();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
	}

	@Override
	protected void baseInit() {
		// Wires up the year/term pickers, the date labels and all 25 add buttons, and installs the
		// upload listener that drives submission. termList and yearList are field initializers, so
		// the arrays already exist here even though they are declared further down.
		super.baseInit();
		text_year.setOnClickListener(this);
		text_term.setOnClickListener(this);
		 
		// These two strings are exactly what the term label can show, and getWeek compares against
		// the first one.
		termList[0] = "上";
		termList[1] = "下";
      // The year choices are the current year with one year on each side; the middle one is
      // preselected, and the term defaults to "下".
      Time t=new Time();
      t.setToNow(); // 取得系统时间。
      int year = t.year;
		yearList[0] = (year-1)+"";
		yearList[1] = year+"";
		yearList[2] = (year+1)+"";
		text_year.setText(yearList[1]);
		text_term.setText(termList[1]);
		datePickerDialog = new CustomDatePickerDialog(this);
		start_date.setOnClickListener(this);
		end_date.setOnClickListener(this);
		// end_date is copied from start_date after this call, so the two labels start out equal.
		datePickerDialog.showdate(start_date, false);
		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				long startDate=FormatUtil.getDate("yyyy/MM/dd", start_date.getText().toString());
				long endDate=FormatUtil.getDate("yyyy/MM/dd", end_date.getText().toString());
				if(startDate>endDate){
					end_date.setText(start_date.getText());
				}
			}
		});
		end_date.setText(start_date.getText().toString());
		// Each call wires one cell; the order of the calls does not matter because the cell is
		// identified later by the tapped view's id.
		setClick(img_add1, img_1);
		setClick(img_add2, img_2);
		setClick(img_add3, img_3);
		setClick(img_add4, img_4);
		setClick(img_add5, img_5);
		setClick(img_add21, img_21);
		setClick(img_add22, img_22);
		setClick(img_add23, img_23);
		setClick(img_add24, img_24);
		setClick(img_add25, img_25);
		setClick(img_add31, img_31);
		setClick(img_add32, img_32);
		setClick(img_add33, img_33);
		setClick(img_add34, img_34);
		setClick(img_add35, img_35);
		setClick(img_add41, img_41);
		setClick(img_add42, img_42);
		setClick(img_add43, img_43);
		setClick(img_add44, img_44);
		setClick(img_add45, img_45);
		setClick(img_add51, img_51);
		setClick(img_add52, img_52);
		setClick(img_add53, img_53);
		setClick(img_add54, img_54);
		setClick(img_add55, img_55);

	
		uploadAction = new UploadAction(this);
		uploadAction.setListener(new UploadAction.IUploadListener() {

			@Override
			public void onUpload(int index, String filename) {
				urlMap.put(index, filename);
				for(int i=PublishedRecipesActivity.this.index+1;i<25;i++){
					if(pathMap.get(i)!=null){
						PublishedRecipesActivity.this.index = i;
						break;
					}
				}
				
				
				// If the scan moved index, another image is waiting; if it did not, the slot that
				// just finished was the last one.
				if (index != PublishedRecipesActivity.this.index) {
					// The same 640 and 853 arguments are passed for every image, matching the
					// first upload started by titleBtnRight.
					uploadAction.uploadBitmap(PublishedRecipesActivity.this.index,
							pathMap.get(PublishedRecipesActivity.this.index), 640,853);
				} else {
					// initJSon runs only here, after every upload has returned, so urlMap already
					// holds the new name for each picked slot.
					getWaitDialog().dismiss();
					initHttp();
					api.addCookBookAction(getUserInfoVo().getUid(),
							start_date.getText().toString().replace("/", ""),
							end_date.getText().toString().replace("/", ""),
							getWeek(),
							initJSon(),callback);
				}
				
			}

			@Override
			public void onBigUpload(int index, String filename) {

			}
		});
	}

	/**
	 * Wires one cell's add button. The shared ImageInfosAction is created on the first call, and
	 * each call reinstalls the same two result listeners. The last call's listeners are the ones
	 * in effect, which works because every copy resolves the cell from id rather than from its own
	 * parameters.
	 */
	private void setClick(ImageView viewAdd, final ImageView imgView) {
		if (action == null) {
			action = new ImageInfosAction(PublishedRecipesActivity.this);
		}
		action.setBigPicture(false);
		viewAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remember the tapped button before the chooser opens; the chosen image comes back
				// later through the listeners below, which read this value.
				id=v.getId();
				dialogImageSelect = new DialogImageSelect(
						PublishedRecipesActivity.this);
				dialogImageSelect.show();
				dialogImageSelect.getBtnLocalImage().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogImageSelect.dismiss();
								// Opens the local photo chooser; the listener below uses only the
								// first photo it returns.
								action.getLocalPhotos(8);
							}
						});
				dialogImageSelect.getBtnCamera().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogImageSelect.dismiss();
								action.getCameraPhoto();
							}
						});

			}
		});
		action.setListener(new ImageInfosAction.IPhotoListener() {

			@Override
			public void onPhotos(List<PhotoInfo> photoInfos) {

             // Button id → slot: img_add1–img_add5 → 0–4, img_add21–img_add25 → 5–9, and so on up
             // to img_add51–img_add55 → 20–24; an unknown id changes nothing.
             switch (id) {
			case R.id.img_add1:
				img_1.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(0, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add2:
				img_2.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(1, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add3:
				img_3.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(2, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add4:
				img_4.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(3, photoInfos.get(0).getPath_absolute());
				break;
			
			case R.id.img_add5:
				img_5.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(4, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add21:
				img_21.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(5, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add22:
				img_22.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(6, photoInfos.get(0).getPath_absolute());
				break;
				
				
			case R.id.img_add23:
				img_23.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(7, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add24:
				img_24.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(8, photoInfos.get(0).getPath_absolute());
				break;
			case R.id.img_add25:
				img_25.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(9, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add31:
				img_31.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(10, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add32:
				img_32.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(11, photoInfos.get(0).getPath_absolute());
				break;
				
				
			case R.id.img_add33:
				img_33.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(12, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add34:
				img_34.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(13, photoInfos.get(0).getPath_absolute());
				break;
			case R.id.img_add35:
				img_35.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(14, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add41:
				img_41.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(15, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add42:
				img_42.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(16, photoInfos.get(0).getPath_absolute());
				break;
				
				
			case R.id.img_add43:
				img_43.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(17, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add44:
				img_44.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(18, photoInfos.get(0).getPath_absolute());
				break;
			case R.id.img_add45:
				img_45.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(19, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add51:
				img_51.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(20, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add52:
				img_52.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(21, photoInfos.get(0).getPath_absolute());
				break;
				
				
			case R.id.img_add53:
				img_53.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(22, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add54:
				img_54.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(23, photoInfos.get(0).getPath_absolute());
				break;
				
			case R.id.img_add55:
				img_55.setImageBitmap(photoInfos.get(0).getBitmap());
			    pathMap.put(24, photoInfos.get(0).getPath_absolute());
				break;
				

			default:
				break;
			}
			}
		});
		action.setOnBitmapListener(new ImageInfoAction.OnBitmapListener() {

			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				PhotoInfo info = new PhotoInfo();
				info.setBitmap(bm);
				File file = action.getCurrCameraPhotoFile();
				info.setPath_absolute(file.getAbsolutePath());
				// The file URI string is the source the image loader uses in the no-bitmap branch.
				Uri urlFile = Uri.fromFile(file);
				info.setPath_file(urlFile.toString());
				if (info.getBitmap() != null) {
					
		             // Same button-id → slot mapping as in onPhotos, so the gallery and the camera
		             // fill a cell identically.
		             switch (id) {
					case R.id.img_add1:
					    pathMap.put(0, info.getPath_absolute());
						img_1.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add2:
					    pathMap.put(1, info.getPath_absolute());
						img_2.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add3:
					    pathMap.put(2, info.getPath_absolute());
						img_3.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add4:
					    pathMap.put(3, info.getPath_absolute());
						img_4.setImageBitmap(info.getBitmap());
						break;
					
					case R.id.img_add5:
					    pathMap.put(4, info.getPath_absolute());
						img_5.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add21:
					    pathMap.put(5, info.getPath_absolute());
						img_21.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add22:
					    pathMap.put(6, info.getPath_absolute());
						img_22.setImageBitmap(info.getBitmap());
						break;
						
						
					case R.id.img_add23:
					    pathMap.put(7, info.getPath_absolute());
						img_23.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add24:
					    pathMap.put(8, info.getPath_absolute());
						img_24.setImageBitmap(info.getBitmap());
						break;
					case R.id.img_add25:
					    pathMap.put(9, info.getPath_absolute());
						img_25.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add31:
					    pathMap.put(10, info.getPath_absolute());
						img_31.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add32:
					    pathMap.put(11, info.getPath_absolute());
						img_32.setImageBitmap(info.getBitmap());
						break;
						
						
					case R.id.img_add33:
					    pathMap.put(12, info.getPath_absolute());
						img_33.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add34:
					    pathMap.put(13, info.getPath_absolute());
						img_34.setImageBitmap(info.getBitmap());
						break;
					case R.id.img_add35:
					    pathMap.put(14, info.getPath_absolute());
						img_35.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add41:
					    pathMap.put(15, info.getPath_absolute());
						img_41.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add42:
					    pathMap.put(16, info.getPath_absolute());
						img_42.setImageBitmap(info.getBitmap());
						break;
						
						
					case R.id.img_add43:
					    pathMap.put(17, info.getPath_absolute());
						img_43.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add44:
					    pathMap.put(18, info.getPath_absolute());
						img_44.setImageBitmap(info.getBitmap());
						break;
					case R.id.img_add45:
					    pathMap.put(19, info.getPath_absolute());
						img_45.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add51:
					    pathMap.put(20, info.getPath_absolute());
						img_51.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add52:
					    pathMap.put(21, info.getPath_absolute());
						img_52.setImageBitmap(info.getBitmap());
						break;
						
						
					case R.id.img_add53:
					    pathMap.put(22, info.getPath_absolute());
						img_53.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add54:
					    pathMap.put(23, info.getPath_absolute());
						img_54.setImageBitmap(info.getBitmap());
						break;
						
					case R.id.img_add55:
					    pathMap.put(24, info.getPath_absolute());
						img_55.setImageBitmap(info.getBitmap());
						break;
						

					default:
						break;
					}
				} else {
					// No bitmap: the cell is filled asynchronously from the captured file, yet its
					// path is recorded right away, so it is uploaded even if the preview has not
					// appeared.
					switch (id) {
					case R.id.img_add1:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_1, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(0, info.getPath_absolute());
						break;
						
					case R.id.img_add2:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_2, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(1, info.getPath_absolute());
						break;
						
					case R.id.img_add3:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_3, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(2, info.getPath_absolute());
						break;
						
					case R.id.img_add4:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_4, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(3, info.getPath_absolute());
						break;
					
					case R.id.img_add5:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_5, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(4, info.getPath_absolute());
						break;
						
					case R.id.img_add21:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_21, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(5, info.getPath_absolute());
						break;
						
					case R.id.img_add22:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_22, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(6, info.getPath_absolute());
						break;
						
						
					case R.id.img_add23:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_23, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(7, info.getPath_absolute());
						break;
						
					case R.id.img_add24:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_24, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(8, info.getPath_absolute());
						break;
					case R.id.img_add25:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_25, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(9, info.getPath_absolute());
						break;
						
					case R.id.img_add31:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_31, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(10, info.getPath_absolute());
						break;
						
					case R.id.img_add32:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_32, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(11, info.getPath_absolute());
						break;
						
						
					case R.id.img_add33:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_33, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(12, info.getPath_absolute());
						break;
						
					case R.id.img_add34:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_34, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(13, info.getPath_absolute());
						break;
					case R.id.img_add35:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_35, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(14, info.getPath_absolute());
						break;
						
					case R.id.img_add41:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_41, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(15, info.getPath_absolute());
						break;
						
					case R.id.img_add42:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_42, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(16, info.getPath_absolute());
						break;
						
						
					case R.id.img_add43:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_43, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(17, info.getPath_absolute());
						break;
						
					case R.id.img_add44:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_44, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(18, info.getPath_absolute());
						break;
					case R.id.img_add45:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_45, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(19, info.getPath_absolute());
						break;
						
					case R.id.img_add51:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_51, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(20, info.getPath_absolute());
						break;
						
					case R.id.img_add52:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_52, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(21, info.getPath_absolute());
						break;
						
						
					case R.id.img_add53:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_53, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(22, info.getPath_absolute());
						break;
						
					case R.id.img_add54:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_54, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(23, info.getPath_absolute());
						break;
						
					case R.id.img_add55:
						UniversalImageLoadTool.disPlay(
								ThumbnailsUtil.MapgetHashValue
								(info.getImage_id(), info.getPath_file()),
								new RotateImageViewAware(img_55, info
										.getPath_absolute()),
								R.drawable.ic_launcher);
						pathMap.put(24, info.getPath_absolute());
						break;
						

					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Sets the screen title and the labels of the two right-hand title buttons, then enables the
	 * back button.
	 */
	protected void initTitle() {
		setTitleContent("食谱");
		setTitleRight("提交");
		setTitleRight2("上一周");
		setBtnBack();
	}

	/**
	 * Filled in baseInit; the dialogs below list them, and the chosen string is copied into the
	 * label unchanged.
	 */
	private String[] termList = new String[2];
	private String[] yearList = new String[3];
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_year:

			// which is the tapped row, used directly as an index into yearList.
			new AlertDialog.Builder(this).setItems(yearList,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							text_year.setText(yearList[which]);
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.text_term:
			new AlertDialog.Builder(this).setItems(termList,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							text_term.setText(termList[which]);
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.start_date:
			// Each date is picked with the other label's current text and a flag, false for the
			// start and true for the end.
			datePickerDialog.show(start_date, end_date.getText().toString(), false);
			break;
		case R.id.end_date:
			datePickerDialog.show(end_date, start_date.getText().toString(), true);
			break;

		default:
			break;
		}
	}
	@Override
	protected void titleBtnRight2() {
		super.titleBtnRight2();
		getWeekRecipe(null);
	}
	/**
	 * Validates and publishes. A missing week number, or all 25 cell texts being empty, stops here
	 * with a toast; a cell with only a photo does not count as content. If any slot has a local
	 * image, the lowest one starts the upload chain and the request is sent from onUpload after
	 * the last upload; otherwise the request is sent at once.
	 */
	protected void titleBtnRight() {
		super.titleBtnRight();
		
		if (TextUtils.isEmpty(editWeek.getText().toString())) {
			showToast("周数不能为空");
		}  else {
			if (TextUtils.isEmpty(edit1.getText().toString())
					&& TextUtils.isEmpty(edit2.getText().toString())
					&& TextUtils.isEmpty(edit3.getText().toString())
					&& TextUtils.isEmpty(edit4.getText().toString())
					&& TextUtils.isEmpty(edit5.getText().toString())
					
					&& TextUtils.isEmpty(edit21.getText().toString())
					&& TextUtils.isEmpty(edit22.getText().toString())
					&& TextUtils.isEmpty(edit23.getText().toString())
					&& TextUtils.isEmpty(edit24.getText().toString())
					&& TextUtils.isEmpty(edit25.getText().toString())
					
					&& TextUtils.isEmpty(edit31.getText().toString())
					&& TextUtils.isEmpty(edit32.getText().toString())
					&& TextUtils.isEmpty(edit33.getText().toString())
					&& TextUtils.isEmpty(edit34.getText().toString())
					&& TextUtils.isEmpty(edit35.getText().toString())
					
					&& TextUtils.isEmpty(edit41.getText().toString())
					&& TextUtils.isEmpty(edit42.getText().toString())
					&& TextUtils.isEmpty(edit43.getText().toString())
					&& TextUtils.isEmpty(edit44.getText().toString())
					&& TextUtils.isEmpty(edit45.getText().toString())
					
					&& TextUtils.isEmpty(edit51.getText().toString())
					&& TextUtils.isEmpty(edit52.getText().toString())
					&& TextUtils.isEmpty(edit53.getText().toString())
					&& TextUtils.isEmpty(edit54.getText().toString())
					&& TextUtils.isEmpty(edit55.getText().toString())
					) {
				showToast("内容不能全为空！");
				return;
			}
		
			//对URI中的图片进行上传操作
			for(int i=0;i<25;i++){
				if(pathMap.get(i)!=null){
					index=i;
					break;
				}
			}
			if(index>=0)
			 uploadAction.uploadBitmap(index, pathMap.get(index), 640,853);
			else {
				// initHttp must come first so that api and callback exist; the pic values come
				// only from covers already held in urlMap.
				initHttp();
				//直接将JSON提交
				api.addCookBookAction(getUserInfoVo().getUid(),
						start_date.getText().toString().replace("/", ""),
						end_date.getText().toString().replace("/", ""),
						getWeek(),
						initJSon(),callback);
				
			}
		}
	}

	/**
	 * Builds the week code as year text + term code + week text. Example: a four-digit year, term
	 * "上" and week "07" give year+"01"+"07", 8 characters; typing "7" gives 7 characters, which
	 * getWeekRecipe's length-8 check would not unpack when the record is read back.
	 */
	private String getWeek() {
		return text_term.getText().toString().equals("上") ? text_year.getText()
				.toString()
				+ "01"
				+ editWeek.getText().toString()
				: text_year.getText().toString()
						+ "02"
						+ editWeek.getText().toString();
	}

	/**
	 * Reused buffer; initJSon clears it first, so repeated submits do not pile up entries.
	 */
	private List<WeekRecipeVo> recipeList = new ArrayList<WeekRecipeVo>();
	/**
	 * Builds 25 entries in slot order: days "1"–"5", and within each day types
	 * "5","1","2","3","4", the same position-0-is-type-5 layout initAdaperView reads back. Each
	 * entry takes its text from the cell's EditText and its pic from urlMap, or "" when the slot
	 * has no entry. Empty cells are still included, so the list always has 25 entries.
	 */
	private String initJSon(){
		recipeList.clear();
		WeekRecipeVo weekVo = new WeekRecipeVo();
		weekVo.setContent(edit1.getText().toString());
		weekVo.setDay("1");
		weekVo.setType("5");
		// Slot 0 is day 1, type 5; containsKey guards against the null that get would return for a
		// slot without an image.
		if(urlMap.containsKey(0)){
		weekVo.setPic(urlMap.get(0));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit2.getText().toString());
		weekVo.setDay("1");
		weekVo.setType("1");
		if(urlMap.containsKey(1)){
		weekVo.setPic(urlMap.get(1));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit3.getText().toString());
		weekVo.setDay("1");
		weekVo.setType("2");
		if(urlMap.containsKey(2)){
		weekVo.setPic(urlMap.get(2));
		} else {
			weekVo.setPic("");
		}
		
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit4.getText().toString());
		weekVo.setDay("1");
		weekVo.setType("3");
		if(urlMap.containsKey(3)){
		weekVo.setPic(urlMap.get(3));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit5.getText().toString());
		weekVo.setDay("1");
		weekVo.setType("4");
		if(urlMap.containsKey(4)){
		weekVo.setPic(urlMap.get(4));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		
		// Day 2 covers slots 5–9, again starting with type 5.
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit21.getText().toString());
		weekVo.setDay("2");
		weekVo.setType("5");
		if(urlMap.containsKey(5)){
		weekVo.setPic(urlMap.get(5));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit22.getText().toString());
		weekVo.setDay("2");
		weekVo.setType("1");
		if(urlMap.containsKey(6)){
		weekVo.setPic(urlMap.get(6));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit23.getText().toString());
		weekVo.setDay("2");
		weekVo.setType("2");
		if(urlMap.containsKey(7)){
		weekVo.setPic(urlMap.get(7));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit24.getText().toString());
		weekVo.setDay("2");
		weekVo.setType("3");
		if(urlMap.containsKey(8)){
		weekVo.setPic(urlMap.get(8));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit25.getText().toString());
		weekVo.setDay("2");
		weekVo.setType("4");
		if(urlMap.containsKey(9)){
		weekVo.setPic(urlMap.get(9));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		
		// Day 3 covers slots 10–14.
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit31.getText().toString());
		weekVo.setDay("3");
		weekVo.setType("5");
		if(urlMap.containsKey(10)){
		weekVo.setPic(urlMap.get(10));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit32.getText().toString());
		weekVo.setDay("3");
		weekVo.setType("1");
		if(urlMap.containsKey(11)){
		weekVo.setPic(urlMap.get(11));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit33.getText().toString());
		weekVo.setDay("3");
		weekVo.setType("2");
		if(urlMap.containsKey(12)){
		weekVo.setPic(urlMap.get(12));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit34.getText().toString());
		weekVo.setDay("3");
		weekVo.setType("3");
		if(urlMap.containsKey(13)){
		weekVo.setPic(urlMap.get(13));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit35.getText().toString());
		weekVo.setDay("3");
		weekVo.setType("4");
		if(urlMap.containsKey(14)){
		weekVo.setPic(urlMap.get(14));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		
		// Day 4 covers slots 15–19.
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit41.getText().toString());
		weekVo.setDay("4");
		weekVo.setType("5");
		if(urlMap.containsKey(15)){
		weekVo.setPic(urlMap.get(15));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit42.getText().toString());
		weekVo.setDay("4");
		weekVo.setType("1");
		if(urlMap.containsKey(16)){
		weekVo.setPic(urlMap.get(16));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit43.getText().toString());
		weekVo.setDay("4");
		weekVo.setType("2");
		if(urlMap.containsKey(17)){
		weekVo.setPic(urlMap.get(17));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit44.getText().toString());
		weekVo.setDay("4");
		weekVo.setType("3");
		if(urlMap.containsKey(18)){
		weekVo.setPic(urlMap.get(18));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit45.getText().toString());
		weekVo.setDay("4");
		weekVo.setType("4");
		if(urlMap.containsKey(19)){
		weekVo.setPic(urlMap.get(19));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		
		// Day 5 covers slots 20–24.
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit51.getText().toString());
		weekVo.setDay("5");
		weekVo.setType("5");
		if(urlMap.containsKey(20)){
		weekVo.setPic(urlMap.get(20));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit52.getText().toString());
		weekVo.setDay("5");
		weekVo.setType("1");
		if(urlMap.containsKey(21)){
		weekVo.setPic(urlMap.get(21));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit53.getText().toString());
		weekVo.setDay("5");
		weekVo.setType("2");
		if(urlMap.containsKey(22)){
		weekVo.setPic(urlMap.get(22));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit54.getText().toString());
		weekVo.setDay("5");
		weekVo.setType("3");
		if(urlMap.containsKey(23)){
		weekVo.setPic(urlMap.get(23));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		weekVo = new WeekRecipeVo();
		weekVo.setContent(edit55.getText().toString());
		weekVo.setDay("5");
		weekVo.setType("4");
		if(urlMap.containsKey(24)){
		weekVo.setPic(urlMap.get(24));
		} else {
			weekVo.setPic("");
		}
		recipeList.add(weekVo);
		
		return com.alibaba.fastjson.JSON.toJSONString(recipeList);
	}
	/**
	 * Creates the publish API and its callback on first use and reuses them for later submits from
	 * this screen.
	 */
	private void initHttp() {
		if (api == null) {
			api = new BusinessApi();
		}
		if(callback==null){
			// The true argument is passed to BaseClientAjaxCallback as it is.
			callback=new BaseClientAjaxCallback(this, true) {
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// Closes the wait dialog when a request fails, so the form can be edited and
					// resubmitted.
					getWaitDialog().dismiss();
				}
				
				@Override
				public void onStart() {
					// Reuses the activity's wait dialog, which the upload chain dismisses just
					// before this request starts.
					super.onStart();
					getWaitDialog().setMessage("正在发布食谱。。。");
					getWaitDialog().show();
				}
				
				@Override
				public void onFinish(String t) {
					// Any non-empty reply other than "0" counts as success: the activity finishes
					// and a success toast is shown. An empty reply or "0" keeps the form open with
					// a failure toast.
					getWaitDialog().dismiss();
					if(!TextUtils.isEmpty(t) && !"0".equals(t)){
						finish();
						showToast("发布食谱成功！");
						
					} else {
						showToast("发布食谱失败！");
					}
				}
			};
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		action.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取一周食谱
	 */
	private void getWeekRecipe(String schoolId) {
	
		busA.getCookBook(getUserInfoVo().getUid(), "1"+"","100"+"", schoolId,new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage( "获取食谱中......");
				getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The wait dialog is cancelled before parsing, so it closes whatever the payload
				// holds.
				String data=ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				try {
					if(!TextUtils.isEmpty(data)){
						String content=URLDecoder.decode(data, "utf-8");
						if(!TextUtils.isEmpty(content) && !"0".equals(content)){
							com.alibaba.fastjson.JSONArray jsonArr=com.alibaba.fastjson.JSON.parseArray(content);
							int len=jsonArr.size();
							if(len>0){
								JSONObject j=jsonArr.getJSONObject(0);
								weekOfYear=j.getString("weekOfYear");
								// weekOfYear is split as characters 0–3 year, 4–5 term code, 6–7
								// week. Example: a term part "02" with week part "12" sets the
								// term label to "下" and the week field to "12"; a term code other
								// than "01" or "02" leaves the term label as it was. Codes of any
								// other length skip this block, but the last record is still
								// loaded.
								if(!TextUtils.isEmpty(weekOfYear) && weekOfYear.length()==8){
									String year=weekOfYear.substring(0, 4);
									String week=weekOfYear.substring(6, 8);
									String strm=weekOfYear.substring(4, 6);
									if(!TextUtils.isEmpty(strm)){
										if(strm.equals("01")){
											text_term.setText("上");
										} else if(strm.equals("02")){
											text_term.setText("下");
										}
									}
									if(!TextUtils.isEmpty(year)){
										text_year.setText(year);
									}
									editWeek.setText(week);
								}
								// With a single-element array, the first and last elements are the
								// same record.
								JSONObject j1= (JSONObject)jsonArr.get(len-1);
								initAdaperView(j1.toJSONString());
							}
						
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
			}
		});
		
		
	}
	/**
	 * Fills the grid from the record's "cooks" array. Each cook has week (day 1–5) and cookType
	 * (1–5) and maps to slot (week−1)×5 + position, with cookType 5 at position 0 and types 1–4 at
	 * positions 1–4; e.g. week 3, cookType 2 → slot 12, shown in img_33 and edit33. A non-empty
	 * coverurl is displayed and stored in urlMap so it is resubmitted; an empty coverurl or text
	 * leaves that part of the cell as it was, and cells without a cook are not cleared.
	 */
	private void initAdaperView(String content){
		com.alibaba.fastjson.JSONArray jsonArray= com.alibaba.fastjson.JSON.parseObject(content).getJSONArray("cooks");
		int len =jsonArray.size();
		
		 BabyWeekRecipeVo babyWeekRecipeVos[]=new BabyWeekRecipeVo[25];//一周食谱
		
		for (int i = 0; i < len; i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			int cookType = jsonObj.getIntValue("cookType");
			int week = jsonObj.getIntValue("week");
			// The day is turned into a zero-based index here, and case labels below add the 1
			// back.
			week=week-1;
			String coverurl = jsonObj.getString("coverurl");
			String cookContent = jsonObj.getString("cookContent");
			String begTime=jsonObj.getString("beginTime");
			String endTime=jsonObj.getString("endTime");
			// Dates are copied only for a valid 8-character weekOfYear. beginTime and endTime are
			// JSON objects whose "time" field is formatted as yyyy/MM/dd; since this runs for
			// every cook, the last cook's dates end up in the labels.
			if(weekOfYear!=null && weekOfYear.length()==8){
			begTime=FormatUtil.longToDate(((JSONObject)JSON.parse(begTime)).getString("time"),"yyyy/MM/dd");
			endTime=FormatUtil.longToDate(((JSONObject)JSON.parse(endTime)).getString("time"),"yyyy/MM/dd");
			start_date.setText(begTime);
			end_date.setText(endTime);
			}
			if (babyWeekRecipeVos[week] == null) {
				babyWeekRecipeVos[week]=new BabyWeekRecipeVo();
			}
			babyWeekRecipeVos[week].setWeek((week + 1) + "");
			babyWeekRecipeVos[week].setCookType(cookType + "");

				// Days outside 1–5 match no case, so they change nothing on screen.
				switch (week + 1) {
				case 1:
					//显示礼拜一的信息
					switch (cookType) {
					case 1:
					
						if(!TextUtils.isEmpty(coverurl)){
							finalBitmap.display(img_2, coverurl);
							urlMap.put(1, coverurl);
						}
						if(!TextUtils.isEmpty(cookContent)){
							edit2.setText(cookContent);
						}
						
						break;
					case 2:
						
						if(!TextUtils.isEmpty(coverurl)){
							finalBitmap.display(img_3, coverurl);
							urlMap.put(2, coverurl);
						}
						if(!TextUtils.isEmpty(cookContent)){
							edit3.setText(cookContent);
						}
						break;
					case 3:
						
						if(!TextUtils.isEmpty(coverurl)){
							finalBitmap.display(img_4, coverurl);
							urlMap.put(3, coverurl);
						}
						if(!TextUtils.isEmpty(cookContent)){
							edit4.setText(cookContent);
						}
						break;
					case 4:
						
						if(!TextUtils.isEmpty(coverurl)){
							finalBitmap.display(img_5, coverurl);
							urlMap.put(4, coverurl);
						}
						if(!TextUtils.isEmpty(cookContent)){
							edit5.setText(cookContent);
						}
						break;
					case 5:
						
						if(!TextUtils.isEmpty(coverurl)){
							finalBitmap.display(img_1, coverurl);
							urlMap.put(0, coverurl);
						}
						if(!TextUtils.isEmpty(cookContent)){
							edit1.setText(cookContent);
						}
						break;
					}
					
					break;
					
					case 2:
						//显示礼拜二的信息
						switch (cookType) {
						case 1:
						
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_22, coverurl);
								urlMap.put(6, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit22.setText(cookContent);
							}
							
							break;
						case 2:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_23, coverurl);
								urlMap.put(7, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit23.setText(cookContent);
							}
							break;
						case 3:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_24, coverurl);
								urlMap.put(8, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit24.setText(cookContent);
							}
							break;
						case 4:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_25, coverurl);
								urlMap.put(9, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit25.setText(cookContent);
							}
							break;
						case 5:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_21, coverurl);
								urlMap.put(5, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit21.setText(cookContent);
							}
							break;
						}
						
						break;
						case 3:
						//显示礼拜三的信息
						switch (cookType) {
						case 1:
						
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_32, coverurl);
								urlMap.put(11, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit32.setText(cookContent);
							}
							
							break;
						case 2:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_33, coverurl);
								urlMap.put(12, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit33.setText(cookContent);
							}
							break;
						case 3:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_34, coverurl);
								urlMap.put(13, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit34.setText(cookContent);
							}
							break;
						case 4:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_35, coverurl);
								urlMap.put(14, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit35.setText(cookContent);
							}
							break;
						case 5:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_31, coverurl);
								urlMap.put(10, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit31.setText(cookContent);
							}
							break;
						}
						
						break;
						case 4:
						//显示礼拜四的信息
						switch (cookType) {
						case 1:
						
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_42, coverurl);
								urlMap.put(16, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit42.setText(cookContent);
							}
							
							break;
						case 2:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_43, coverurl);
								urlMap.put(17, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit43.setText(cookContent);
							}
							break;
						case 3:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_44, coverurl);
								urlMap.put(18, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit44.setText(cookContent);
							}
							break;
						case 4:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_45, coverurl);
								urlMap.put(19, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit45.setText(cookContent);
							}
							break;
						case 5:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_41, coverurl);
								urlMap.put(15, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit41.setText(cookContent);
							}
							break;
						}
						
						break;
						case 5:
							//显示礼拜五的信息
						switch (cookType) {
						case 1:
						
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_52, coverurl);
								urlMap.put(21, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit52.setText(cookContent);
							}
							
							break;
						case 2:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_53, coverurl);
								urlMap.put(22, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit53.setText(cookContent);
							}
							break;
						case 3:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_54, coverurl);
								urlMap.put(23, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit54.setText(cookContent);
							}
							break;
						case 4:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_55, coverurl);
								urlMap.put(24, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit55.setText(cookContent);
							}
							break;
						case 5:
							
							if(!TextUtils.isEmpty(coverurl)){
								finalBitmap.display(img_51, coverurl);
								urlMap.put(20, coverurl);
							}
							if(!TextUtils.isEmpty(cookContent)){
								edit51.setText(cookContent);
							}
							break;
						}
						
						break;
				}
				

		}
	}
}
