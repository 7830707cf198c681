/*
 * Shows a class activity feed in a list whose rows come in two layouts, chosen by whether an item
 * has an image URL. onCreate binds the list to an inner adapter that holds the activity's own item
 * list. The title bar's right button opens a popup, and any click on a popup item closes it again.
 * Each row's add button asks for confirmation through one prompt dialog kept on the activity,
 * created on first use and reused for every later row. Two holder classes cache each layout's
 * child views, so recycled rows skip repeated view lookups.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.vo.TestVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 班级动态Activity
 */

public class ClassMovingActivity extends BaseActivity {
	private ListView listView;
	ArrayList<String> listString;
	MyAdapter listAdapter;
	int currentScrollState;

	SendNoticeAndHomeworkPopupWindow sendWindow;// 发布通知和预留作业
	/**
	 * The same list instance is handed to the adapter, so this list is exactly what the rows
	 * display.
	 */
	private List<TestVo> testList;

	/**
	 * Created lazily by the adapter's addGrowth and shared by every row, so at most one dialog
	 * instance exists.
	 */
	private PromptDialog promptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		listView = (ListView) findViewById(R.id.list);

		testList = new ArrayList<TestVo>();
		listAdapter = new MyAdapter(testList, ClassMovingActivity.this);
		listView.setAdapter(listAdapter);

		baseInit();

	}

	/**
	 * Any popup item click closes the popup; it depends on sendWindow having been set by
	 * titleBtnRight, which is the only place the popup is created.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			sendWindow.dismiss();
			switch (v.getId()) {

			default:
				break;
			}

		}

	};

	/**
	 * 题目初始化和右上角按钮
	 */

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(R.string.myclass_class_moving_tag));
		setTitleRightBackgound(R.drawable.title_more);

	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		//显示窗口
		sendWindow = new SendNoticeAndHomeworkPopupWindow(ClassMovingActivity.this, itemsOnClick);
		sendWindow.showAtLocation((View) this.findViewById(R.id.class_moving_layout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Must match the number of distinct values getItemViewType returns, because ListView keeps
		 * a separate recycle pool per type and types must lie in 0 to this count minus one.
		 */
		final int VIEW_TYPE = 2;

		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		private List<TestVo> testList;
		Context mContext;
		LayoutInflater inflater;
		private FinalBitmap finalBitmap;

		LinearLayout linearLayout = null;
		TextView tex;

		public MyAdapter(List<TestVo> testList, Context context) {
			this.testList = testList;
			mContext = context;
			this.inflater = LayoutInflater.from(mContext);
			finalBitmap =FinalFactory.createFinalAlbumBitmap(context); 

		}

		@Override
		public int getCount() {
			return testList.size();
		}

		@Override
		public int getItemViewType(int position) {
			// For example, an item with a URL gets type 0 and the image layout, while one whose
			// URL is null gets type 1 and the layout without an image.
			if (testList.get(position).getUrl() != null) {
				return TYPE_1;
			}
			else {
				return TYPE_2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public Object getItem(int position) {
			return testList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			viewHolder1 holder1 = null;
			viewHolder2 holder2 = null;
			int type = getItemViewType(position);
			TestVo test = testList.get(position);
			// A null view means a fresh row is inflated and its holder stored as the tag;
			// otherwise ListView hands back a view from the same type's pool, so casting the tag
			// to that type's holder class matches.
			if (converView == null) {
				switch (type) {
				case TYPE_1:
					converView = inflater.inflate(R.layout.home_interactive_new, parent, false);
					holder1 = new viewHolder1();
					holder1.titleTime = (TextView) converView.findViewById(R.id.home_interctive_title_time);
					holder1.title = (TextView) converView.findViewById(R.id.home_interctive_title);
					holder1.time = (TextView) converView.findViewById(R.id.home_interctive_time);
					holder1.decContent = (TextView) converView.findViewById(R.id.home_content);
					holder1.image = (ImageView) converView.findViewById(R.id.home_image);
					// Tagging before addGrowrh is found still works, since the tag refers to the
					// same holder object that is filled in next.
					converView.setTag(holder1);
					holder1.addGrowrh = (ImageButton) converView.findViewById(R.id.add_to_growth);
					break;

				case TYPE_2:
					converView = inflater.inflate(R.layout.home_interactive_new2, parent, false);
					holder2 = new viewHolder2();
					holder2.titleTime2 = (TextView) converView.findViewById(R.id.home_interctive_title_time2);
					holder2.title2 = (TextView) converView.findViewById(R.id.home_interctive_title2);
					holder2.time2 = (TextView) converView.findViewById(R.id.home_interctive_time2);
					holder2.decContent2 = (TextView) converView.findViewById(R.id.home_content2);
					holder2.addGrowrh2 = (ImageButton) converView.findViewById(R.id.add_to_growth);
					converView.setTag(holder2);

					break;
				}
			}

			else {
				switch (type) {
				case TYPE_1:
					holder1 = (viewHolder1) converView.getTag();
					break;
				case TYPE_2:
					holder2 = (viewHolder2) converView.getTag();
					break;
				}
			}

			// Binding runs for both new and recycled rows, because a recycled row still shows the
			// previous item's text and click handler until overwritten here.
			switch (type) {
			case TYPE_1:
				holder1.titleTime.setText(test.getTitleTime());
				holder1.title.setText(test.getTitle());
				holder1.time.setText(test.getTime());
				finalBitmap.display(holder1.image, testList.get(position).getUrl());
				holder1.addGrowrh.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addGrowth();

					}
				});
				holder1.decContent.setText(test.getContent());
				break;
			case TYPE_2:
				holder2.titleTime2.setText(test.getTitleTime());
				holder2.title2.setText(test.getTitle());
				holder2.time2.setText(test.getTime());
				holder2.decContent2.setText(test.getContent());
				holder2.addGrowrh2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addGrowth();

					}
				});
				break;
			}
			return converView;

		}

		void addGrowth() {
			// The dialog and its buttons are set up only on the first call; later calls just show
			// the existing one.
			if (promptDialog == null) {
				promptDialog = new PromptDialog(ClassMovingActivity.this);
				promptDialog.setMessage("确定加入成长档案？");
				promptDialog.addCannel();
				promptDialog.addConfirm(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(ClassMovingActivity.this, "加入成功", Toast.LENGTH_LONG).show();
						// cancel closes the dialog but keeps the instance, so the next addGrowth
						// call shows the same dialog again.
						promptDialog.cancel();
					}
				});
			}
			promptDialog.show();
		}

	}

	// 第一种ListView项
	class viewHolder1 {
		/**
		 * Fields for the image layout, filled once when the row is inflated and reused while it is
		 * recycled.
		 */
		TextView titleTime;
		TextView title;
		TextView time;
		TextView decContent;
		ImageButton addGrowrh;
		ImageView image;
	}

	// 第二种ListView项
	class viewHolder2 {
		/**
		 * Fields for the text-only layout; the button shares its view id with the image layout.
		 */
		TextView titleTime2;
		TextView title2;
		TextView time2;
		TextView decContent2;
		ImageButton addGrowrh2;
	}

}
