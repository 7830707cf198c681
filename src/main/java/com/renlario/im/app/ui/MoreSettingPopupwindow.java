/*
 * Builds and runs a drop-down settings menu for a BaseActivity. The constructor fills a fixed
 * seven-entry list of label, icon and unread-count maps and wraps it in a SimpleAdapter, then
 * inflates the popup and sizes it from that list, so iniData must run before iniPopupWindow. A tap
 * on a row is dispatched by its position to one of the action methods, which start other
 * activities, open a web page or run the logout task, and the popup is then dismissed. Callers use
 * show and dismiss to toggle it against an anchor view.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.me.info.ModifyPasswordActivity;
import com.renlario.im.ui.me.set.MeSetActivity;
import com.renlario.im.ui.LoginActivity;
import com.torvalio.common.LocalAuth;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.service.ChatService;
import com.renlario.im.service.Logger;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreSettingPopupwindow{
	private final static String TAG = "MoreSettingPopupwindow";
	private PopupWindow pwMyPopWindow;
	private ListView lvPopupList;
	private SimpleAdapter lvPopupAdapter;
	private BaseActivity activity;
	/**
	 * Row count used to size the popup; it is set from moreList.size() in the constructor, so it
	 * is 7 with the current list.
	 */
	private final int NUM_OF_VISIBLE_LIST_ROWS ;
	List<Map<String, Object>> moreList;


	public MoreSettingPopupwindow(BaseActivity activity){
 
		this.activity=activity;
		iniData();
		// Must follow iniData, since moreList is null before it, and must precede iniPopupWindow,
		// which reads this count for the height.
		this.NUM_OF_VISIBLE_LIST_ROWS=moreList.size();
		iniPopupWindow();
	}
	
	/**
	 * The order of entries here is the position contract for the click switch in iniPopupWindow,
	 * so inserting or moving an item shifts which action each row runs. Every entry must also
	 * carry an Integer under unread_key, because getView casts it.
	 */
	private void iniData(){
		moreList = new ArrayList<Map<String,Object>>();
		Map<String, Object> item = new HashMap<String,Object>();
		item.put("share_key", "个人信息");
		item.put("img_key", R.drawable.title_gr);
		item.put("unread_key", 0);
		moreList.add(item);

		item = new HashMap<String,Object>();
		item.put("share_key", "孩子信息");
		item.put("img_key", R.drawable.title_child);
		item.put("unread_key", 0);
		moreList.add(item);

		item = new HashMap<String,Object>();
		item.put("img_key", R.drawable.title_system_setting);
		item.put("share_key", "系统设置");
		item.put("unread_key", 0);
		moreList.add(item);

		item = new HashMap<String,Object>();
		item.put("img_key",R.drawable.title_modify_password);
		item.put("share_key", "修改密码");
		item.put("unread_key", 0);
		moreList.add(item);

		item = new HashMap<String,Object>();
		item.put("img_key", R.drawable.title_system_setting);
		item.put("share_key", "密保设置");
		item.put("unread_key", 0);
		moreList.add(item);
		
		item = new HashMap<String,Object>();
		item.put("img_key", R.drawable.title_gd);
		item.put("share_key", "更多");
		item.put("unread_key", 0);
		moreList.add(item);
		
		item = new HashMap<String,Object>();
		item.put("img_key", R.drawable.title_zx);
		item.put("share_key", "注销");
		item.put("unread_key", 0);
		moreList.add(item);
		

		// SimpleAdapter binds the three keys to the three view ids in matching order: label text,
		// icon resource and unread text.
		lvPopupAdapter=new SimpleAdapter(activity,moreList,
				R.layout.list_item_popupwindow,new String[]{"share_key","img_key","unread_key"},
				new int[]{R.id.tv_list_item,R.id.img_list_item,R.id.txtvw_unread}){

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						moreList.get(position);
						View vw = super.getView(position, convertView, parent);
						Map<String, Object> data = moreList.get(position);
						TextView tvw = (TextView) vw.findViewById(R.id.txtvw_unread);
						// The badge is shown only for a count above zero; INVISIBLE rather than
						// GONE keeps the row layout the same either way. With every entry set to 0
						// here, the badge stays hidden.
						int unread_count = (Integer)data.get("unread_key");
						Logger.i(TAG, data.get("share_key") + ":" + unread_count);
						if(unread_count > 0)
							tvw.setVisibility(View.VISIBLE);
						else
							tvw.setVisibility(View.INVISIBLE);

						return vw;
					}
		
		};
	}
	
	
	private void iniPopupWindow(){
		
		LayoutInflater layoutInflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View popupWindow_view=layoutInflater.inflate(R.layout.task_detail_popupwindow, null);
		lvPopupList=(ListView) popupWindow_view.findViewById(R.id.lv_popup_list);
		pwMyPopWindow=new PopupWindow(popupWindow_view);
		// Focusable, together with the background drawable and outside-touchable set below, lets a
		// tap outside the popup or the back key close it.
		pwMyPopWindow.setFocusable(true);

		lvPopupList.setAdapter(lvPopupAdapter);
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				switch (position){
				case 0:
					infoAction();
					break;
				case 1:
					// Only type "2" goes on to the child lookup; an empty type and any other type
					// each get a toast instead.
					UserInfoVo userInfoVo = activity.getUserInfoVo();
					String type = userInfoVo.getType();
					if(TextUtils.isEmpty(type)){
						activity.showToast("亲,您还未加入班级,暂时无法体验!");
					}else{
						if (type.equals("2")) {
							List<StudentVo> studentVos = userInfoVo.getStudentList();
							if(studentVos != null && studentVos.size() > 0){
								goChildDialog(studentVos);
							}else{
								// Falls back to locally stored students when the user info has
								// none; if that is empty too, nothing is shown.
								studentVos = activity.getFinalDb().findAll(StudentVo.class);
								if(studentVos != null && !studentVos.isEmpty()){
									goChildDialog(studentVos);
								}
							}
							
						} else {
							activity.showToast("亲,此功能只有家长才能使用!");
						}
					}
					break;
				case 2:
					privaccyAction();
					break;
				case 3:
					modifyPasswordAction();
					break;
				case 4:
					secretSecurityAction();
					break;
				case 5:
					moreAction();
					break;
				case 6:
					loginAction();
					break;
				}
				
				// Runs after every branch, including the toast-only ones, so the menu closes on
				// any tap.
				if(pwMyPopWindow.isShowing()){
					pwMyPopWindow.dismiss();
				}
			}});
		
		// Measured with no constraints; the resulting height is used as one row's height below.
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);


		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		
		// Height is the row count times that measured height, plus a 1dp gap between adjacent
		// rows: with 7 rows that is 7 × rowHeight + 6 × dip2px(1).
		pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight()*NUM_OF_VISIBLE_LIST_ROWS+DensityUtil.dip2px(activity, 1)*(NUM_OF_VISIBLE_LIST_ROWS-1));
		pwMyPopWindow.setBackgroundDrawable(new BitmapDrawable());
		pwMyPopWindow.setOutsideTouchable(true);
	}
	
	  
	void infoAction(){
		 CustomerVo customerVo=activity.getMyCustomerVo();
		 Intent intent=new Intent(activity,MyChattingActivity.class);
		 intent.putExtra("data", customerVo);
		 activity.startActivity(intent);
	}
	
	void secretSecurityAction(){
		// Builds the web page address by appending the current user's uid, then hands it to
		// WebViewActivity along with a title and a prompt string.
		String url="http://www.edu-portal.example/KMS/toKeyPage_phone.jhtml?uid="+activity.getUserInfoVo().getUid(); 
		WebViewActivity.goWebView(activity, url,"密保设置","是否退出密保设置？",2);
	}

	void privaccyAction(){
		Intent intent=new Intent(activity,PrivacySettingsActivity.class);
		activity.startActivity(intent);
	}
	  
	void modifyPasswordAction(){
		Intent intent=new Intent(activity,ModifyPasswordActivity.class);
		// Request code 100 routes the result back to the host activity's onActivityResult.
		activity.startActivityForResult(intent,100);
	}
	  
	void moreAction(){
		Intent intent=new Intent(activity,MeSetActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Logout runs in three phases. First the UI thread broadcasts the logout action and shows the
	 * wait dialog. A background thread then stops the chat and SNS services, calls LocalAuth and
	 * waits. Finally the UI thread clears notifications, closes the dialog, opens LoginActivity
	 * and finishes the host activity.
	 */
	void loginAction() {		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
				activity.getWaitDialog().setMessage("注销");
				activity.getWaitDialog().show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// 注销
				ChatService.ActionStopService(activity);
				SnsService.actionStopService(activity);
				LocalAuth localAuth = new LocalAuth(activity);
				localAuth.logined();
				try {
					// The fixed pause keeps the wait dialog up for at least 1.5 s before the
					// screen switches.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				activity.getNotificationManager().cancelAll();
				activity.getWaitDialog().cancel();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}.execute();
	}

	public void show(View v) {
		// The guard stops a second call from re-showing an already visible popup; the popup drops
		// below the anchor view v.
		if (!pwMyPopWindow.isShowing()) {
			pwMyPopWindow.showAsDropDown(v);
		}
	}
	  
	public void dismiss() {
		pwMyPopWindow.dismiss();
	}
	
	private void goChildInfo(StudentVo studentVo){
		Intent intent = new Intent(activity, ChildInfoActivity.class);
		intent.putExtra("data", studentVo);
		activity.startActivity(intent);
	}
	
	/**
	 * Precondition: studentVos must be non-empty, because get(0) is read for a single entry; both
	 * callers check this. With two or more students a list dialog of names appears, and the tapped
	 * index selects the matching StudentVo, since arr and the list share order.
	 */
	private void goChildDialog(final List<StudentVo> studentVos){
		int len = studentVos.size();
		if(len > 1){
			String[] arr = new String[studentVos.size()];
			for(int i=0;i<len;i++){
				StudentVo studentVo = studentVos.get(i);
				arr[i] = studentVo.getStuName();
			}
			new AlertDialog.Builder(activity)
			.setItems(arr ,new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	goChildInfo(studentVos.get(which));
		            dialog.dismiss();
		        }
		    }).show();
		    
		}else{
			StudentVo studentVo = studentVos.get(0);
			goChildInfo(studentVo);
		}
	}
	
}
