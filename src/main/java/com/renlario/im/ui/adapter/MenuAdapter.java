/*
 * Backs the home-screen grid of FuncInfoVo entries and handles clicks on it. getView maps each
 * entry's uppercased code to a FUNC_CODE for the title and default icon, and shows an unread badge
 * from the entry's unread number. refreshNoticeState rewrites those numbers from a notice list and
 * redraws. onItemClick casts the context to BaseActivity and branches on the function code and the
 * user's type string, either calling GetClassOrChildrenList or starting an activity or web page.
 * The QB entry instead animates the grid's height between one row and all rows, using an animator
 * that is built once from measured rows and reset by removeAll.
 */
package com.renlario.im.ui.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.Constants;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.GetClassOrChildrenList;
import com.renlario.im.notice.NoticeVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.home.contacts.ContactsActivity;
import com.renlario.im.ui.home.monitor.MonitorListActivity;
import com.renlario.im.ui.home.questionnaire.QuestionnaireListActivity;
import com.renlario.im.ui.home.teachplan.TeachPlanActivity;
import com.renlario.im.vo.FuncInfoVo;

import java.lang.reflect.Field;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 主页功能列表适配器
 */
public class MenuAdapter extends ObjectBaseAdapter<FuncInfoVo> implements AdapterView
        .OnItemClickListener {

    /**
     * This default is used when the column count cannot be read from the grid by reflection.
     */
    public static final int COLUMN_COUNT = 5;
    /**
     * Starts collapsed and flips at the end of each expand or reverse animation.
     */
    private boolean mIsExpand = false;
    private Context mContext;
    /**
     * Built lazily on the first QB click and set back to null in removeAll, so it is rebuilt for a
     * new item set.
     */
    private ValueAnimator mAnimator;

    public MenuAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void removeAll() {
        super.removeAll();
        mIsExpand = false;
        mAnimator = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout
                .item_home_menu, position);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvRedDot = (TextView) holder.getView(R.id.tv_red_dot);
        View view = holder.getConvertView();

        final FuncInfoVo entity = getItem(position);
        // The code is uppercased before lookup; a null code would throw NullPointerException.
        final String funcCode = entity.getCode().toUpperCase();
        final Constants.FUNC_CODE funcCodeZh = Constants.FUNC_CODE.getFuncCode(funcCode);
        switch (funcCodeZh) {
            case UNKNOWN:
                // An unrecognised code is shown as its uppercased text.
                tvTitle.setText(funcCode);
                break;
            default:
                tvTitle.setText(funcCodeZh.getFuncName());
                break;

        }
        // A festival logo, when present, replaces the icon tied to the function code.
        Drawable drawable = entity.getFestivalLogo();
        if ( drawable == null ){
            ivIcon.setImageResource(funcCodeZh.getDrawableId());
        }else {
            ivIcon.setImageDrawable(drawable);
        }

        int unreadNum = entity.getUnreadNum();
        // 0 hides the badge and a positive number shows the count. Any negative number shows a 12
        // dp dot with no text.
        if ( unreadNum == 0 ){
            tvRedDot.setVisibility(View.GONE);
        }else if ( unreadNum > 0 ) {
            tvRedDot.setVisibility(View.VISIBLE);
            tvRedDot.setText(""+unreadNum);

        }else {
            ViewGroup.LayoutParams layoutParams = tvRedDot.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(12);
            layoutParams.width = layoutParams.height;
            tvRedDot.setLayoutParams(layoutParams);
            tvRedDot.setVisibility(View.VISIBLE);
            tvRedDot.setText(null);
        }

        return view;
    }

    public void refreshNoticeState(List<NoticeVo> noticeList){
        // A null or empty list clears every badge.
        if ( noticeList == null || noticeList.isEmpty() ){
            for (FuncInfoVo menuCodeEntity : lists) {
                menuCodeEntity.setUnreadNum(0);
            }
            notifyDataSetChanged();
            return;
        }

        // Every count is reset first, so functions without a matching notice lose their old badge.
        for (FuncInfoVo menuCodeEntity : lists) {
            menuCodeEntity.setUnreadNum(0);
        }

        int noticeSize = noticeList.size();
        for (int i = 0; i < noticeSize; i++) {
            NoticeVo noticeVo = noticeList.get(i);

            int menuSize = lists.size();

            for (int j = 0; j < menuSize; j++) {
                FuncInfoVo menuCodeEntity = lists.get(j);
                // If several notices map to the same code, the last one overwrites the others. For
                // example, counts of 3 then 5 leave 5.
                if ( menuCodeEntity.getCode().equals(Constants.NoticeType.getFuncCode(noticeVo.getNoticeType())) ){
                    menuCodeEntity.setUnreadNum(noticeVo.getNum());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Constants.FUNC_CODE funcCode = Constants.FUNC_CODE.getFuncCode(getItem(position).getCode().toUpperCase());

        // The adapter's context must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity pActivity = (BaseActivity) mContext;

        // The user type string chooses between GetChildrenList, GetClassList, a screen, or no
        // action in the cases below.
        String type = pActivity.getUserInfoVo().getType();

        switch (funcCode) {

            case BJX:// 班级相册
                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 2, 0);
                } else {
                    GetClassOrChildrenList.GetClassList(pActivity, 2, 0);
                }
                break;
            case DZ:// 点赞
                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 6, 0);
                } else {
                    GetClassOrChildrenList.GetClassList(pActivity, 9, 0);
                }
                break;
            case DP:
                // Without login nothing happens. Types other than "1" and "2" also do nothing.
                if (!pActivity.isLogin()) {
                    break;
                }
                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 11, 0);
                } else if ("1".equals(type)) {
                    GetClassOrChildrenList.GetClassList(pActivity, 1, 0);
                }
                break;
            case SPJK:// 视频监控
                if (!pActivity.isLogin()) {
                    break;
                }

                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 15, 0);
                } else {
                    Intent intent = new Intent(pActivity, MonitorListActivity.class);
                    pActivity.startActivity(intent);
                }
                break;
            case WWZ:

                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 8, 0);
                } else {
                    GetClassOrChildrenList.GetClassList(pActivity, 11, 0);
                }
                break;
            case DM:// 点名
                // Only type "1" gets a response here.
                if ("1".equals(type)) {
                    GetClassOrChildrenList.GetClassList(pActivity, 5, 0);
                }
                break;
            case GZHB:

                // Types "1" and "11" load the class list and type "3" opens TeachPlanActivity;
                // other types do nothing.
                if ("1".equals(type) || "11".equals(type)) {
                    GetClassOrChildrenList.GetClassList(pActivity, 6, 0);
                } else if ("3".equals(type)) {
                    Intent intent = new Intent(pActivity, TeachPlanActivity.class);
                    pActivity.startActivity(intent);
                }
                break;

            case QB:// 全部
                // The animator is built on first use. Clicks while it is running are ignored, and
                // otherwise it expands or collapses based on mIsExpand.
                initAnimator(parent);
                if (!mAnimator.isRunning()) {
                    if (mIsExpand) {
                        mAnimator.reverse();
                    } else {
                        mAnimator.start();
                    }
                }
                break;
            case SP:// 视频
                if (!pActivity.isLogin()) {
                    break;
                }
                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 7, 0);
                } else if ("11".equals(type)) {
                    GetClassOrChildrenList.GetClassList(pActivity, 10, 0);
                } else if ("1".equals(type) || "3".equals(type)) {
                    GetClassOrChildrenList.GetClassList(pActivity, 10, 0);
                }
                break;
            case TZ:


                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 26, 0);
                } else {
                    GetClassOrChildrenList.GetClassList(pActivity, 26, 0);
                }
                break;
            case XC:// 校车
                // Types "2" and "0" take the children list and stop here. Every other type opens
                // the web page below.
                if ("2".equals(type) || "0".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 22, 0);
                    break;
                }
                //跳转h5页面
                String url = "https://www.campus-portal.example/SchoolPage/module/schoolBus" +
                        ".html#/?userId=" + pActivity.getUserInfoVo().getUserId() + "&schoolId="
                        + pActivity.getUserInfoVo().getSchoolId() + "&token=" + pActivity
                        .getToken();

                // TXWebView receives the address in the "url" extra.
                Intent schoolbusIntent = new Intent(pActivity, TXWebView.class);
                schoolbusIntent.putExtra("url", url);
                pActivity.startActivity(schoolbusIntent);
                break;
            case WJDC:// 问卷调查
                // No login or type check applies to this entry or to the contacts entry.
                Intent questionnaireIntent = new Intent(pActivity, QuestionnaireListActivity.class);
                pActivity.startActivity(questionnaireIntent);
                break;
            case TXL:// 通讯录
                Intent contactsIntent = new Intent(pActivity, ContactsActivity.class);
                pActivity.startActivity(contactsIntent);
                break;
            case ZUOYE:
                if (pActivity.isLogin()) {
                    if ("2".equals(type)) {
                        GetClassOrChildrenList.GetChildrenList(pActivity, 25, 0);
                    } else if ("1".equals(type) || "3".equals(type)) {
                        GetClassOrChildrenList.GetClassList(pActivity, 25, 0);
                    }
                }
                break;
            case KECB:// 课程表
                if (pActivity.isLogin()) {
                    if ("2".equals(type)) {
                        GetClassOrChildrenList.GetChildrenList(pActivity, 28, 0);
                    } else if ("1".equals(type) || "3".equals(type)) {
                        GetClassOrChildrenList.GetClassList(pActivity, 28, 0);
                    }
                }
                break;
            case KQ:// 考勤
                if (pActivity.isLogin()) {
                    if ("2".equals(type)) {
                        GetClassOrChildrenList.GetChildrenList(pActivity, 27, 0);
                    } else if ("1".equals(type) || "3".equals(type) || "11".equals(type)) {
                        GetClassOrChildrenList.GetClassList(pActivity, 27, 0);
                    }
                }
                break;
            case BJTB:
                if (pActivity.isLogin()) {
                    if ("2".equals(type)) {
                        GetClassOrChildrenList.GetChildrenList(pActivity, 29, 0);
                    } else if ("1".equals(type) || "3".equals(type) || "11".equals(type)) {
                        GetClassOrChildrenList.GetClassList(pActivity, 29, 0);
                    }
                }
                break;
            case JCSJ:
                if ("2".equals(type)) {
                    GetClassOrChildrenList.GetChildrenList(pActivity, 12, 0);
                } else {
                    GetClassOrChildrenList.GetClassList(pActivity, 12, 0);
                }
                break;
            case AQYJ:// 安全预警
                if (pActivity.isLogin()) {
                    if ("2".equals(type)) {
                        GetClassOrChildrenList.GetChildrenList(pActivity, 30, 0);
                    } else if ("1".equals(type)) {
                        GetClassOrChildrenList.GetClassList(pActivity, 30, 0);
                    } else if ("3".equals(type) || "11".equals(type)) {
                        String url_yj = "https://www.campus-portal.example/SchoolPage/module/alarmStatistic.html#" +
                                "/?userId=" + pActivity.getUserInfoVo().getUserId() + "&compInfoId=" + pActivity.getUserInfoVo().getSchoolId() +
                                "&userType=" + type + "&token=" + pActivity.getToken();
                        Intent yj = new Intent(pActivity, TXWebView.class);
                        yj.putExtra("url", url_yj);
                        pActivity.startActivity(yj);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化点击展开的所需要的解析和动画
     * @param parent gv所在父控件
     */
    private void initAnimator(final AdapterView<?> parent) {
        // This runs only once per item set, because removeAll clears mAnimator.
        if (mAnimator != null) {
            return;
        }

        Class<? extends AdapterView> aClass = parent.getClass();
        int mVerticalSpacing = DensityUtil.dip2px(10);
        int COLUMN_COUNT = MenuAdapter.COLUMN_COUNT;

        try {
            // getDeclaredField searches only the parent's exact runtime class. If either read
            // fails, the exception is printed and whatever has not been read keeps its default: 10
            // dp spacing and COLUMN_COUNT.
            Field field = aClass.getDeclaredField("mVerticalSpacing");
            field.setAccessible(true);
            mVerticalSpacing = (int) field.get(parent);

            Field columnCountField = aClass.getDeclaredField("mRequestedNumColumns");
            columnCountField.setAccessible(true);
            COLUMN_COUNT = (int) columnCountField.get(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int columnCount = COLUMN_COUNT; //列数通过反射获取，失败时使用默认值
        // This is ceiling division: 12 items in 5 columns gives 2 + 1 = 3 rows.
        int lineCount = getCount() / columnCount + (getCount() % columnCount == 0 ? 0 : 1);
        int allHeight = 0, firstRowHeight = 0;
        for (int i = 0; i < lineCount; i++) {//这里只需要获取行数就可以，和列数无关
            // Only the first cell of each row is inflated without recycling and measured. Its
            // height stands for the whole row.
            View view = getView(i * columnCount, null, parent);
            // measure(0, 0) passes UNSPECIFIED for both sizes, so each cell reports its natural
            // height.
            view.measure(0, 0);
            allHeight += view.getMeasuredHeight();
            // The first row's height is the collapsed height the animation starts from.
            if (firstRowHeight == 0) {
                firstRowHeight = view.getMeasuredHeight();
            }
        }

        // Spacing is added between rows only. For example, 3 rows of 80 px with 10 px spacing
        // gives 240 + 20 = 260.
        allHeight = allHeight + mVerticalSpacing * (lineCount - 1);
        mAnimator = ValueAnimator.ofInt(firstRowHeight, allHeight);

        Logger.d("xdyLog.Show", "from " + firstRowHeight + " to " + allHeight);
        mAnimator.setDuration(500);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag flips after both the forward run and the reverse run, so the next click
                // goes the other way. A cancel does not flip it.
                mIsExpand = !mIsExpand;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the grid's height to the animated value; the parent must be a
                // GridView for this cast to succeed.
                GridView v = (GridView) parent;
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                v.setLayoutParams(params);
            }
        });
    }
}
