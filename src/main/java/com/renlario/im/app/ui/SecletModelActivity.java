/*
 * Loads a list of frame templates from the server into a grid and lets the user apply one to a
 * student. On a cell tap the code picks a student, taking the user info's student list first and
 * the local FinalDb table second, then asks for confirmation. After confirmation it sends
 * picModelSetAction with the template's modelId and that student's sid. onCreate must set uid,
 * userInfoVo, finalBitmap and the adapter before baseInit, because baseInit starts the request and
 * registers the grid click listener. The selected template position and student sid are kept in
 * fields because the confirm dialog is built only once and reused.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ModelVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class SecletModelActivity extends BaseActivity {
	@ViewInject(id = R.id.album_list_gridview)
	private GridView albumGridView;
	private String TAG = "SecletModelActivity";
	private String uid;
	private String sid;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	private MyAdapter myAdapter;
	private PromptDialog promptDialog;
	// the prompt dialog is reused, so the chosen template position is kept here
	private int selectPosition;
	@Override
	protected void initTitle() {
		setTitleContent("选择模板");
		setBtnBack();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_model_layout);
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// This intent value is only logged here; goChildInfo overwrites sid with the chosen
		// student's sid before any template is submitted.
		sid = (String) getIntent().getSerializableExtra("sid");
		Log.v("选择相框","sid="+sid);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		myAdapter = new MyAdapter();
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// Without a network, neither the template list is loaded nor the item click listener
		// registered, so the grid stays empty and inert.
		if (checkNetWork()) {
			getModelList();
			onClick();
		} else {
			showToast(getResources().getString(R.string.toast_network));
		}
	}

	private void getModelList() {
		NewBusinessApi busA = new NewBusinessApi();
		// The callback shows the wait dialog when the request starts and cancels it on both
		// success and failure.
		busA.modelListAction(uid, "6", "0", "1000",new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("获取相框模板中......");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				// Only a non-null payload is parsed; it is URL-decoded as UTF-8 first and then
				// mapped by fastjson into ModelVo objects.
				if (data!=null) {
					try {
						Log.v("相框模板", URLDecoder.decode(data,"utf-8"));
						List<ModelVo> list = JSONArray.parseArray(URLDecoder.decode(data,"utf-8"),ModelVo.class);
						showAlbum(list);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
			}
		});
	}
	/**
	 * A null list is ignored; otherwise items are appended, so loading twice would show every
	 * template twice.
	 */
	private void showAlbum(List<ModelVo> list) {
		if (list!=null) {
			myAdapter.addList(list);
			albumGridView.setAdapter(myAdapter);
		}
	}
	
	class MyAdapter extends ObjectBaseAdapter<ModelVo> {

		@Override
		public void addList(List<ModelVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ModelVo t) {
			// Unlike addList, this does not call notifyDataSetChanged, so the grid refreshes only
			// on a later notify.
			lists.add(t);
		}

		@Override
		public ModelVo getItem(int position) {
			return super.getItem(position);
		}

		public List<ModelVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled cells reuse the ViewHolder stored in their tag; new cells are inflated and
			// get a fresh holder attached.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.select_model_item_layout,null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position, View convertView) {
			ModelVo m = getItem(position);
			// The template's URL is handed to FinalBitmap, which loads the picture into the cell's
			// image.
			finalBitmap.display(viewHolder.img,m.getUrl());
		}
	}
	
	static class ViewHolder {
		public ImageView img;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.select_model_img);
			return viewHolder;
		}
	}
	
	/**
	 * Callers pass a non-empty list. With two or more students a name picker is shown and the
	 * tapped index selects the student; with exactly one, it goes straight to confirmation.
	 */
	private void goChildDialog(final List<StudentVo> studentVos,final int position) {
		final int len = studentVos.size();
		if(len>1) {
			String[] arr = new String[studentVos.size()];
			for (int i=0;i<len;i++) {
				StudentVo studentVo = studentVos.get(i);
				arr[i] = studentVo.getStuName(); 
			}
			new AlertDialog.Builder(this).setItems(arr, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Logger.v(TAG, "position"+position);
					goChildInfo(studentVos.get(which),position);
					dialog.dismiss();
				} 
			}).show();
		}else {
			goChildInfo(studentVos.get(0),position);
		}
	}
	private void goChildInfo(StudentVo studentVo,int select_position) {
		// These fields are read at click time by the confirm listener, which is created only on
		// the first call. Captured locals would freeze the first template and student.
		selectPosition = select_position;
		sid = studentVo.getSid();
		if (promptDialog == null) {
			promptDialog = new PromptDialog(this);
			promptDialog.setMessage("使用此相框模板？");
			promptDialog.addCannel();
			promptDialog.addConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.v(TAG,sid);
					NewBusinessApi busA = new NewBusinessApi();
					// The modelId comes from the adapter item at selectPosition, the grid position
					// tapped before the student was chosen.
					busA.picModelSetAction(uid,myAdapter.getItem(selectPosition).getModelId(),sid,new PanLvApi.ClientAjaxCallback(){
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							String data = ErrorCode.getData(getBaseContext(), t);
							getWaitDialog().cancel();
							if (data != null) {
								try {
									// A decoded payload equal to "1" counts as success; any other
									// value gives the failure toast. The prompt dialog is closed
									// in both cases.
									if (URLDecoder.decode(data, "utf-8").equals("1")) {
										showToast("提交成功");
										promptDialog.cancel();
									} else {
										showToast("提交失败");
										promptDialog.cancel();
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							Log.v("订阅资讯请求失败", strMsg);
						}
					});
				}
			});
		}
		promptDialog.show();
	}
	
	private void onClick() {
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The student list from the logged-in user info is tried first, then the locally
				// stored StudentVo rows. If both are empty the tap does nothing.
				List<StudentVo> studentVos = userInfoVo.getStudentList();
				if (studentVos != null && studentVos.size() > 0) {
					goChildDialog(studentVos,position);
				} else {
					studentVos = getFinalDb().findAll(StudentVo.class);
					if (studentVos != null && !studentVos.isEmpty()) {
						goChildDialog(studentVos,position);
					}
				}
			}
		});
	}
}
