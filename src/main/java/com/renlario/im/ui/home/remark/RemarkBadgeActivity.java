/*
 * Shows the current user's badge templates as a grid of images and returns the tapped one to the
 * caller. onCreate attaches the adapter before requesting the templates, so each item added from
 * the response is drawn at once. Only templates with a non-empty url are kept. Tapping an image
 * sets RESULT_OK with the ModelVo under "ModelVo" and then calls titleBtnBack; being offline, or
 * getting an empty, "[]" or unparsable response, also calls titleBtnBack, after a toast where one
 * applies.
 */
package com.renlario.im.ui.home.remark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.home.remark.ModelVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;

/**
 * 点评模板
 */
@ContentView(R.layout.gridview_layout)
public class RemarkBadgeActivity extends BaseActivity implements XListView.IXListViewListener
{
	private GridView gridView;
	
	MyAdapter listAdapter;
	
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gridView = (GridView) findViewById(R.id.gridView);
		// The adapter exists before the request is sent, because the success callback adds items
		// to it directly.
		listAdapter = new MyAdapter();
		gridView.setAdapter(listAdapter);
		getRemarkBadge();
		baseInit();
	}
	
	/*
	 * 标签列表
	 */
	private void getRemarkBadge()
	{
		if (!checkNetWork())
		{
			titleBtnBack();
			return;
		}
		
		new PaintApi().modelList(RemarkBadgeActivity.this, getUserInfoVo().getUserId(), "2", "0", "1000", new PanLvApi.ClientAjaxCallback()
		{
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				if (ErrorCode.isError(RemarkBadgeActivity.this, t))
				{
					return;
				}

				String data = ErrorCode.getObjectData(t);

				// An empty payload or "0" counts as a server problem: the user sees a toast and
				// the screen exits through titleBtnBack.
				if (TextUtils.isEmpty(data) || data.equals("0"))
				{
					Logger.v("xdyLog.Rev", "data为空");
					showToast("服务器繁忙,请稍候再试!");
					titleBtnBack();
					return;
				}

				if (data.equals("[]"))
				{
					Logger.v("xdyLog.Rev", "data为空");
					showToast("无徽章!");
					titleBtnBack();
					return;
				}
				
				try
				{
					List<ModelVo> lists = JSON.parseArray(data, ModelVo.class);
					// Templates without an image url are dropped, since a grid cell shows nothing
					// but that image; every kept item triggers its own redraw through addObject.
					for(ModelVo v : lists)
					{
						if(!TextUtils.isEmpty(v.getUrl()))
						{
							listAdapter.addObject(v);
						}
					}

				}

				catch (Exception e)
				{
					// A parse failure takes the same toast-and-exit path as an empty payload.
					showToast("服务器繁忙,请稍候再试!");
					titleBtnBack();
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				// A network failure only toasts and logs; unlike the other error paths, it does
				// not call titleBtnBack, so the grid stays open.
				showToast("发生错误,请稍候再试!");
				Logger.v("xdyLog.Rev", "获取点评模板信息请求失败");
			}
			});
		}

	static class ViewHolder
	{
		public ImageView imageView;

		public static ViewHolder getInstance(View view)
		{
			ViewHolder holder = new ViewHolder();

			holder.imageView = (ImageView) view.findViewById(R.id.imageView);

			return holder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<ModelVo>
	{

		@Override
		public void addList(List<ModelVo> lists)
		{
			if (lists == null)
			{
				return;
			}
			getLists().addAll(lists);
			this.notifyDataSetChanged();
		}

		@Override
		public void addObject(ModelVo object)
		{
			this.lists.add(object);
			// Redraws after every single add, which is what makes items appear one by one as the
			// response loop runs.
			this.notifyDataSetChanged();
		}

		@Override
		public ModelVo getItem(int position)
		{
			return super.getItem(position);
		}

		@Override
		public List<ModelVo> getLists()
		{
			return lists;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			final ModelVo modelVo = getItem(position);
			
			ViewHolder holder;

			if (view != null)
			{
				holder = (ViewHolder) view.getTag();
			}
			else
			{
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.gridview_item, null);
				holder = ViewHolder.getInstance(view);

				view.setTag(holder);
			}
			
			String picUrl = modelVo.getUrl();

			// ic_launcher is the placeholder resource passed for each cell.
			XUtilsBitmapFactory.display(holder.imageView, picUrl, R.drawable.ic_launcher, options);
			
			holder.imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The chosen template is set as the result before titleBtnBack is called, the
					// same call the other exit paths use.
					Intent intent = new Intent();  
			        intent.putExtra("ModelVo", modelVo);  
			        setResult(RESULT_OK, intent);
					titleBtnBack();
				}
			});

			return view;
		}
	}

	@Override
	protected void initTitle()
	{
		setTitleContent("徽章");
		setBtnBack();
	}

	@Override
	protected void baseInit()
	{
		super.baseInit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back calls titleBtnBack and still passes the key on to the default handling.
			titleBtnBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The grid has no refresh or paging; these exist only to satisfy XListView.IXListViewListener.
	 */
	@Override
	public void onRefresh()
	{

	}

	@Override
	public void onLoadMore()
	{

	}
	
	
}
