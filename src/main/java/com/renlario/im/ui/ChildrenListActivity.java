/*
 * Shows the logged-in user's children in a grid, each with a name, an avatar and an unread marker.
 * onCreate reads an entrance code from the launching intent and maps it to a notice type. The
 * adapter asks each StudentVo whether it has unread items of that type to decide on the marker.
 * Tapping a child's avatar hands the child, the entrance code and the grid position to
 * GetClassOrChildrenList.gotoStuFunc. baseInit has to run before the student list is added,
 * because it is what creates the adapter.
 */
package com.renlario.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.GetClassOrChildrenList;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.class_gridview_layout)
public class ChildrenListActivity extends BaseActivity {

    @ViewInject(R.id.gridView)
    GridView gridView;
    MyAdapter gridAdapter;

    private List<StudentVo> studentVoList = new ArrayList<StudentVo>();

    private UserInfoVo userInfoVo;
    private MyApplication application;

    /**
     * onCreate reads the extra with the literal "entrance", which is the same key as this
     * constant.
     */
    public static final String KEY_ENTRANCE = "entrance";
    // 3: 分享
    private int entrance = 0;

    /**
     * Image options for avatar loading, built once when the activity object is constructed.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    /**
     * Stays -1 when the entrance code matches none of the mapped codes, and getView then queries
     * unread state for -1.
     */
    private int noticeType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();

        // The launching intent is expected to carry extras; getInt gives 0 when the "entrance" key
        // is absent.
        Bundle m = getIntent().getExtras();
        entrance = m.getInt("entrance");

        // Must come before gridAdapter.addList below, since baseInit creates the adapter and binds
        // it to the grid.
        baseInit();

        studentVoList = userInfoVo.getStudentList();
        // The mapping depends only on entrance, so each pass sets the same value. With an empty
        // student list the loop never runs and noticeType stays -1, for example when entrance is
        // 6.
        for (int i = 0; i < studentVoList.size(); i++) {
            StudentVo studentVo = studentVoList.get(i);
            // 按入口取对应的未读类型
            if (entrance == 6) {
                noticeType = 51;
            } else if (entrance == 7) {
                noticeType = 21;
            } else if (entrance == 11) {
                noticeType = 23;
            } else if (entrance == 25) {
                noticeType = 206;
            } else if (entrance == 26) {
                noticeType = 201;
            } else if (entrance == 28) {
                noticeType = 207;
            } else if (entrance == 2) {
                noticeType = 203;
            } else if (entrance == 12) {
                noticeType = 204;
            }
        }

        // The adapter ignores a null list, so a user without a student list gets an empty grid.
        gridAdapter.addList(studentVoList);
    }

    @Override
    protected void initTitle() {
        if (entrance == 3) {
            setTitleContent("请选择分享的孩子");
        } else {
            setTitleContent("我的孩子");
        }
        setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        gridAdapter = new MyAdapter();
        gridView.setAdapter(gridAdapter);
    }

    class MyAdapter extends ObjectBaseAdapter<StudentVo> {

        @Override
        public void addObject(StudentVo t) {
            lists.add(t);
        }

        @Override
        public List<StudentVo> getLists() {
            return lists;
        }

        /**
         * A null argument is ignored. Otherwise the items are appended to the existing ones, not
         * swapped in, and the grid is refreshed.
         */
        @Override
        public void addList(List<StudentVo> lists) {
            if (lists == null) {
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public StudentVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StudentVo studentVo = getItem(position);
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder as its tag. A new row is inflated and
            // tagged once, so later binds skip the findViewById lookups.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.class_gridview_item, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }

            String stuName = studentVo.getStuName();
            Logger.v("xdyLog.Show", position + "：孩子姓名:" + stuName);
            if (!TextUtils.isEmpty(stuName)) {
                viewHolder.Name.setText(stuName);
            } else {
                viewHolder.Name.setText("");
            }

            String picUrl = studentVo.getPicUrl();
            // Without a picture URL the avatar falls back by sex: an empty value gives the generic
            // avatar, "0" the male one, and any other value the female one.
            if (TextUtils.isEmpty(picUrl)) {
                String sex = studentVo.getSex();
                if (TextUtils.isEmpty(sex)) {
                    viewHolder.imageView.setImageResource(R.drawable.default_avatar);
                } else {
                    if (sex.equals("0")) {
                        viewHolder.imageView.setImageResource(R.drawable.default_user_male);
                    } else {
                        viewHolder.imageView.setImageResource(R.drawable.default_user_female);
                    }
                }
            } else {
                XUtilsBitmapFactory.display(viewHolder.imageView, picUrl, options);
            }

            boolean unRead = studentVo.hasUnread(noticeType);

            // 206 与 215 的未读合并显示
            if (206 == noticeType || 215 == noticeType) {
                unRead = studentVo.hasUnread(206) || studentVo.hasUnread(215);
            }
            viewHolder.readtip_image.setVisibility(unRead ? View.VISIBLE : View.GONE);

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final copies of studentVo and position captured here are what the click
                    // uses, so a tap opens the child the row was last bound to.
                    GetClassOrChildrenList.gotoStuFunc(ChildrenListActivity.this, studentVo, entrance, true,
                            position);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the three child views of a grid item, so that each is looked up only once per inflated
     * row.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView Name;
        public ImageView readtip_image;

        public static ViewHolder getInstance(View viewRoot) {
            ViewHolder viewHodler = new ViewHolder();
            viewHodler.imageView = (ImageView) viewRoot.findViewById(R.id.imageView);
            viewHodler.Name = (TextView) viewRoot.findViewById(R.id.textView);
            viewHodler.readtip_image = (ImageView) viewRoot.findViewById(R.id.iv_unread_tip);
            return viewHodler;
        }
    }

}
