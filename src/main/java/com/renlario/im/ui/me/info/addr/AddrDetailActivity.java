/*
 * Edits one shipping address, or creates one when no address arrives in the intent. The province,
 * city and area are picked through three cascading pickers, and each picker's list is fetched from
 * the server with its parent region's id. onCreate fills the form and builds the pickers first,
 * then wires the picker listeners. Clicks on the form route through onClick: save validates the
 * fields and then adds or edits, delete confirms and then removes. Each successful server call
 * returns RESULT_OK and closes the screen.
 */
package com.renlario.im.ui.me.info.addr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.pickerview.OptionsPickerView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.points.addr.AddrDetailVo;
import com.renlario.im.vo.me.points.addr.RegionVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_addr_detail)
public class AddrDetailActivity extends BaseActivity {
	/**
	 * Kept as a field so the anonymous callbacks and dialogs below can use this activity as their
	 * Context.
	 */
	private Context mContext=this;
	private UserInfoVo mUserInfo;
	private AddrDetailVo mAddrDetail;
	private OptionsPickerView<RegionVo> mProOpv;
	private OptionsPickerView<RegionVo> mCityOpv;
	private OptionsPickerView<RegionVo> mAreaOpv;
	/**
	 * Province list is fetched once and reused, while city and area lists are reloaded each time
	 * their picker is opened.
	 */
	private List<RegionVo> mProList;
	private List<RegionVo> mCityList;
	private List<RegionVo> mAreaList;
	/**
	 * The current selections at each level; null means that level is still unchosen, and isValid
	 * refuses to save until all three are set.
	 */
	private RegionVo mProCur;
	private RegionVo mCityCur;
	private RegionVo mAreaCur;

	@ViewInject(R.id.et_shipping_name)
	private EditText mEtName;
	@ViewInject(R.id.et_shipping_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.tv_sel_province)
	private TextView mTvSelPro;
	@ViewInject(R.id.tv_sel_city)
	private TextView mTvSelCity;
	@ViewInject(R.id.tv_sel_area)
	private TextView mTvSelArea;
	@ViewInject(R.id.et_shipping_addr)
	private EditText mEtAddr;
	@ViewInject(R.id.et_zip_code)
	private EditText mEtZipCode;
	@ViewInject(R.id.btn_save_addr)
	private Button mBtnSave;
	@ViewInject(R.id.tv_del_addr)
	private TextView mTvDelAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData reads the injected views, so it relies on them already being bound when
		// super.onCreate returns; it must also run before addListener, which uses the pickers it
		// creates.
		initData();
		baseInit();
		addListener();
	}

	private void initData() {
		// A null extra means a new address is being added; that null decides the title, the delete
		// link's visibility and whether save adds or edits.
		mAddrDetail=(AddrDetailVo) getIntent().getSerializableExtra("addrDetailVo");
		mUserInfo=getUserInfoVo();
		if (mAddrDetail!=null) {
			mEtName.setText(mAddrDetail.getTrueName());
			mEtPhone.setText(mAddrDetail.getPhone());
			mEtAddr.setText(mAddrDetail.getAdressDetail());
			mEtZipCode.setText(mAddrDetail.getZipCode());
			String proName=mAddrDetail.getProName();
			int proId=mAddrDetail.getPro();
			mTvSelPro.setText(proName);
			// Rebuilds the saved selections from the stored ids and names so the address can be
			// saved again without reopening the pickers.
			mProCur=new RegionVo();
			mProCur.setAreaId(proId);
			mProCur.setAreaName(proName);
			String cityName=mAddrDetail.getCityName();
			int cityId=mAddrDetail.getCity();
			mTvSelCity.setText(cityName);
			mCityCur=new RegionVo();
			mCityCur.setAreaId(cityId);
			mCityCur.setAreaName(cityName);
			String areaName=mAddrDetail.getAreaName();
			int areaId=mAddrDetail.getArea();
			mTvSelArea.setText(areaName);
			mAreaCur=new RegionVo();
			mAreaCur.setAreaId(areaId);
			mAreaCur.setAreaName(areaName);
		}else {
			// The delete link is hidden for a new address, so the delete branch in onClick is only
			// reached with mAddrDetail set.
			mTvDelAddr.setVisibility(View.GONE);
		}
		mProOpv=new OptionsPickerView<>(mContext);
		mProOpv.setCancelable(true);
		mCityOpv=new OptionsPickerView<>(mContext);
		mCityOpv.setCancelable(true);
		mAreaOpv=new OptionsPickerView<>(mContext);
		mAreaOpv.setCancelable(true);
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		GradientDrawable drawable=(GradientDrawable)mBtnSave.getBackground();
		// mutate gives this button its own drawable state, so the colour and radius below do not
		// change other views that share the same background resource.
		drawable.mutate();
		drawable.setColor(getResources().getColor(R.color.my_orange));
		// The radius is in pixels; 200 is larger than half a normal button height, which rounds
		// the ends fully into a pill.
		drawable.setCornerRadius(200);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		// Reads mAddrDetail, so the edit title only appears if initData has run first.
		if (mAddrDetail==null) {
			setTitleContent("新增收货地址");
		}else {
			setTitleContent("修改收货地址");
		}
	}

	private void addListener() {
		mProOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				RegionVo regionVo=mProList.get(options1);
				// Picking a different province clears the city and area, because they belong to
				// the old province; picking the same id again keeps them.
				if (mProCur==null||mProCur.getAreaId()!=regionVo.getAreaId()) {
					mProCur=regionVo;
					mTvSelPro.setText(regionVo.getAreaName());
					mTvSelCity.setText("选择城市");
					mCityCur=null;
					mTvSelArea.setText("选择区域");
					mAreaCur=null;
				}
			}
		});
		mCityOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				RegionVo regionVo=mCityList.get(options1);
				// Same rule one level down: a new city clears only the area.
				if (mCityCur==null||mCityCur.getAreaId()!=regionVo.getAreaId()) {
					mCityCur=regionVo;
					mTvSelCity.setText(regionVo.getAreaName());
					mTvSelArea.setText("选择区域");
					mAreaCur=null;
				}
			}
		});
		mAreaOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				RegionVo regionVo=mAreaList.get(options1);
				if (mAreaCur==null||mAreaCur.getAreaId()!=regionVo.getAreaId()) {
					mAreaCur=regionVo;
					mTvSelArea.setText(regionVo.getAreaName());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever picker is open, and only leaves the screen when none is
		// showing.
		if (mProOpv.isShowing()) {
			mProOpv.dismiss();
		}else if (mCityOpv.isShowing()) {
			mCityOpv.dismiss();
		}else if (mAreaOpv.isShowing()) {
			mAreaOpv.dismiss();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_addr:
			String trueName=mEtName.getText().toString().trim();
			// Name and detail are trimmed but phone and zip code are not, so spaces count toward
			// their length checks.
			String phone=mEtPhone.getText().toString();
			String zipCode=mEtZipCode.getText().toString();
			String adressDetail=mEtAddr.getText().toString().trim();
			if (isValid(trueName, phone, zipCode, adressDetail)) {
				if (mAddrDetail==null) {
					addAddr(trueName, phone, zipCode, adressDetail);
				}else {
					editAddr(mAddrDetail.getId(), trueName, phone, zipCode, adressDetail);
				}
			}
			break;
		case R.id.tv_del_addr:
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setMessage(getString(R.string.del_msg,"地址")).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delAddr(mAddrDetail.getId());
				}
			}).setNegativeButton(R.string.cancel, null).show();
			break;
		
		// 选择省，市，区
		case R.id.tv_sel_province:
			// Provinces are cached, so only the first tap goes to the server; later taps show the
			// picker directly.
			if (mProList!=null) {
				hideSoftKeyboard();
				mProOpv.show();
			}else {
				getRegionList(null, v.getId());
			}
			break;
		case R.id.tv_sel_city:
			if (mProCur==null) {
				showToast("请先选择省份");
			}else {
				// Cities are always refetched with the current province id, so the list follows
				// any change of province.
				getRegionList(mProCur.getAreaId(), v.getId());
			}
			break;
		case R.id.tv_sel_area:
			if (mProCur==null) {
				showToast("请先选择省份");
			}else if (mCityCur==null) {
				showToast("请先选择城市");
			}else {
				getRegionList(mCityCur.getAreaId(), v.getId());
			}
			break;
		}
	}
	
	/**
	 * Checks run in form order and stop at the first failure with a toast. For example, phone
	 * 1380013800 has 10 characters and fails the 11-character check before any region is checked.
	 */
	private boolean isValid(String trueName,String phone,String zipCode,String adressDetail) {
		if (TextUtils.isEmpty(trueName)) {
			showToast("请输入收货人姓名");
			return false;
		}
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
			return false;
		}
		if (phone.length()!=11) {
			showToast("请输入11位手机号");
			return false;
		}
		if (mProCur==null) {
			showToast("请选择省份");
			return false;
		}
		if (mCityCur==null) {
			showToast("请选择城市");
			return false;
		}
		if (mAreaCur==null) {
			showToast("请选择地区");
			return false;
		}
		if (TextUtils.isEmpty(adressDetail)) {
			showToast("请输入详细地址");
			return false;
		}
		// The minimum is five characters, so a 4-character detail is rejected even though it is
		// not empty.
		if (adressDetail.length()<5) {
			showToast("详细地址最少5个字");
			return false;
		}
		if (TextUtils.isEmpty(zipCode)) {
			showToast("请输入邮政编码");
			return false;
		}
		if (zipCode.length()!=6) {
			showToast("请输入6位邮政编码");
			return false;
		}
		return true;
	}
	
	// 添加收货地址
	private void addAddr(String trueName,String phone,String zipCode,String adressDetail) {
		// Without a network nothing is sent and no message comes from this method.
		if (checkNetWork()==false) return;
		PaintApi paintApi=new PaintApi();
		paintApi.addAddress(mContext, mUserInfo.getUserId(), trueName, phone, mProCur, mCityCur, mAreaCur, zipCode, adressDetail, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("保存中，请稍候...");
				getLoadingDialog().show();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				// When isError reports an error the screen stays open with the form as entered, so
				// the user can retry.
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				// A server description is preferred; the fixed text is only used when that
				// description is empty.
				String desc=ErrorCode.getObjectDesc(t);
				if (TextUtils.isEmpty(desc)) {
					desc="保存成功";
				}
				showToast(desc);
				// RESULT_OK lets the calling screen know the address list changed.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	//修改收货地址
	private void editAddr(String addrId,String trueName,String phone,String zipCode,String adressDetail) {
		if (checkNetWork()==false) return;
		PaintApi paintApi=new PaintApi();
		// Same flow as addAddr, plus the stored address id so the server updates that record.
		paintApi.editAddress(mContext, mUserInfo.getUserId(), addrId, trueName, phone, mProCur, mCityCur, mAreaCur, zipCode, adressDetail, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("保存中，请稍候...");
				getLoadingDialog().show();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				String desc=ErrorCode.getObjectDesc(t);
				if (TextUtils.isEmpty(desc)) {
					desc="保存成功";
				}
				showToast(desc);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	// 获取省，市，区域
	private void getRegionList(Integer areaId,final int viewId) {
		if (checkNetWork()==false) return;
		PaintApi paintApi=new PaintApi();
		paintApi.getRegionList(mContext, areaId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("获取中，请稍候...");
				// The loading dialog is shown in onStart and dismissed in both onFailure and
				// onSuccess, so it never stays up after a reply.
				getLoadingDialog().show();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				String data=ErrorCode.getObjectData(t);
				// Empty data is treated as a failed fetch: the server description is shown, or a
				// default retry message when it is empty.
				if (!TextUtils.isEmpty(data)) {
					String areaListStr=ErrorCode.getObject(data, "areaList");
					List<RegionVo> rcvList=JSON.parseArray(areaListStr, RegionVo.class);
					Log.d("xdyLog.xRev", "收到"+rcvList.size()+"个地区："+rcvList.toString());
					// The result replaces the list for the tapped level, so picker indexes in the
					// listeners above match this list.
					switch (viewId) {
					case R.id.tv_sel_province:
						mProList=rcvList;
						setData(mProList,mProOpv);
						break;
					case R.id.tv_sel_city:
						mCityList=rcvList;
						setData(mCityList,mCityOpv);
						break;
					case R.id.tv_sel_area:
						mAreaList=rcvList;
						setData(mAreaList,mAreaOpv);
						break;
					}
				}else {
					String errDesc=ErrorCode.getObjectDesc(t);
					if (TextUtils.isEmpty(errDesc)) {
						errDesc="获取失败，请稍后重试";
					}
					showToast(errDesc);
				}
			}
			private void setData(List<RegionVo> rcvList, OptionsPickerView<RegionVo> opv) {
				// Hides the keyboard before showing the picker, so it does not cover the picker.
				hideSoftKeyboard();
				opv.setPicker((ArrayList<RegionVo>) rcvList);
				opv.setCyclic(false);
				opv.show();
			}
		});
	}
	
	// 删除收货地址
	private void delAddr(String id) {
		if (checkNetWork()==false) return;
		PaintApi paintApi=new PaintApi();
		// The delete confirmation in onClick calls this with the id of the address loaded in
		// initData.
		paintApi.delAddress(mContext, mUserInfo.getUserId(), id, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("删除中，请稍候...");
				getLoadingDialog().show();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				String desc=ErrorCode.getObjectDesc(t);
				if (TextUtils.isEmpty(desc)) {
					desc="删除成功";
				}
				showToast(desc);
				// Also returns RESULT_OK, so the caller refreshes its list after a delete just as
				// after a save.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
