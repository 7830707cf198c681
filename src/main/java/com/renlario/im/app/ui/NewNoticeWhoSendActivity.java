/*
 * Shows the notices the current user has sent, paged from the server into a pull-to-refresh list.
 * WhoSendAdapter holds all the list logic. Its constructor registers it as the list's refresh,
 * load-more and item-click listener and starts the first refresh at once. A refresh clears the
 * list and requests the newest page up to the current time; load-more requests the next page,
 * passing the current item count. Both share one callback, which formats times, appends results,
 * sets the footer and clears whichever flag was set; the isRefresh and isLoadMore flags keep the
 * two requests from overlapping.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.NewNoticeVoUtil;
import com.renlario.im.vo.NoticeViewHodler;
import com.renlario.im.vo.NoticeWhoSend;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class NewNoticeWhoSendActivity extends BaseActivity {
    @ViewInject(id = R.id.lstvw_notice)
    private XListView lstvw_notice;
    private WhoSendAdapter adapter_notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticewhosend);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        setTitleContent("我发布的通知");
        setBtnBack();
        // The adapter's constructor already starts loading, so lstvw_notice must be bound before
        // this line.
        adapter_notice = new WhoSendAdapter(this, lstvw_notice);
        lstvw_notice.setAdapter(adapter_notice);
    }

    public static void go(BaseActivity activity) {
        Intent intent = new Intent(activity, NewNoticeWhoSendActivity.class);
        activity.startActivity(intent);
    }

    private class WhoSendAdapter extends ObjectBaseAdapter<NoticeWhoSend>
            implements XListView.IXListViewListener,
            AdapterView.OnItemClickListener {

        /**
         * Minimum gap in milliseconds between two refreshes, checked in onRefresh.
         */
        protected static final long MINUTES = 60000L;
        /**
         * Page size; a page shorter than this means there is no more history.
         */
        private static final int PAGECOUNT = 10;
        private int picWidth;
        private int statusWidth;
        private LayoutInflater inflater;
        private XListView lstvw;
        private UserInfoVo userInfoVo;
        private BaseActivity activity;
        private boolean isRefresh;
        private boolean isLoadMore;
        private BusinessApi businessApi;
        /**
         * endDate is set only on refresh, so load-more pages keep the same end time and move on by
         * item count.
         */
        private String endDate;// 每次取数据的时间,YYYYMMDDHHMMSS
        private ArrayAjaxCallback<NoticeWhoSend> callback;
        private FinalBitmap finalBitmap;

        public WhoSendAdapter(final BaseActivity context, final XListView lstvw) {
            this.lstvw = lstvw;
            // On a screen 1080 pixels wide, pictures get 270 pixels and status icons 108.
            picWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
            statusWidth = context.getResources().getDisplayMetrics().widthPixels / 10;
            inflater = LayoutInflater.from(context);
            userInfoVo = context.getUserInfoVo();
            activity = context;
            callback = new ArrayAjaxCallback<NoticeWhoSend>(context,
                    NoticeWhoSend.class, true) {
                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // A failure dismisses the wait dialog and ends whichever pull gesture was
                    // active, so the list can be pulled again.
                    NewNoticeWhoSendActivity.this.getWaitDialog().dismiss();
                    if (isRefresh) {
                        lstvw.stopRefresh();
                        isRefresh = false;
                    }
                    if (isLoadMore) {
                        lstvw.stopLoadMore();
                        isLoadMore = false;
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    NewNoticeWhoSendActivity.this.getWaitDialog().setMessage("正在获取数据");
                    // The dialog cannot be cancelled, so the user waits until onResult or
                    // onFailure dismisses it.
                    NewNoticeWhoSendActivity.this.getWaitDialog().setCancelable(false);
                    NewNoticeWhoSendActivity.this.getWaitDialog().show();
                }

                @Override
                public void onResult(List<NoticeWhoSend> t) {
                    super.onResult(t);
                    if (t != null && !t.isEmpty()) {
                        for (NoticeWhoSend noticeWhoSend : t) {
                            // creTime holds JSON whose "time" field is formatted as "yyyy-MM-dd
                            // HH:mm:ss" for display; a row whose JSON fails to parse gets no new
                            // time.
                            if (!TextUtils.isEmpty(noticeWhoSend.getCreTime())) {
                                try {
                                    noticeWhoSend.setTime(FormatUtil
                                            .longToDate(NewNoticeVoUtil
                                                    .getString(new JSONObject(
                                                                    noticeWhoSend
                                                                            .getCreTime()),
                                                            "time"),
                                                    "yyyy-MM-dd HH:mm:ss"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        WhoSendAdapter.this.addList(t);
                        // The label shows endDate, the moment the refresh started, and onRefresh
                        // reads it back to throttle refreshes; an empty page leaves the label
                        // unchanged.
                        lstvw.setRefreshTime(FormatUtil.getDate("yyyyMMddHHmmss",
                                "yyyy/MM/dd HH:mm:ss", endDate));
                        // A page of 7 items, fewer than 10, marks the end of history; a full page
                        // of 10 clears the footer text so another load can follow.
                        if (t.size() < PAGECOUNT) {
                            lstvw.setFooterNoHis();
                        } else {
                            lstvw.setFooterText(null);
                        }
                    } else {
                        lstvw.setFooterNoHis();
                    }
                    NewNoticeWhoSendActivity.this.getWaitDialog().dismiss();
                    if (isRefresh) {
                        lstvw.stopRefresh();
                        isRefresh = false;
                    }
                    if (isLoadMore) {
                        lstvw.stopLoadMore();
                        isLoadMore = false;
                    }
                }
            };
            lstvw.setPullLoadEnable(true);
            lstvw.setPullRefreshEnable(true);
            lstvw.setXListViewListener(this);
            lstvw.setOnItemClickListener(this);
            finalBitmap = FinalFactory.createFinalBitmap(context);
            onRefresh();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHodler viewHolder = null;
            // Rows are reused: a recycled view carries its holder in its tag, while a new one is
            // inflated and tagged.
            if (null != convertView) {
                viewHolder = (NoticeViewHodler) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.adapter_newnotice,
                        parent, false);
                viewHolder = new NoticeViewHodler(convertView, picWidth,
                        statusWidth);
                convertView.setTag(viewHolder);
            }
            final NoticeWhoSend noticeWhoSend = getItem(position);
            viewHolder.title.setText(noticeWhoSend.getTopic());
            viewHolder.titleTime.setText(noticeWhoSend.getTime());
            viewHolder.des.setText(noticeWhoSend.getTopic());
            // Info type 0 is labelled as an announcement; every other value is labelled as
            // teaching content, and onItemClick uses the same split for the web view title.
            if (noticeWhoSend.getInfoType() == 0) {
                viewHolder.type.setText("公告通知");
            } else {
                viewHolder.type.setText("教学内容");
            }
            // Only notices that ask for a reply show a status icon: "read" when a login name is
            // present and is not the text "null", "unread" otherwise.
            if (noticeWhoSend.getIsNeedReback() == 1) {
                viewHolder.status.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(noticeWhoSend.getLoginName())
                        && !"null".equals(noticeWhoSend.getLoginName())) {
                    viewHolder.status
                            .setImageResource(R.drawable.notice_status_read);
                } else {
                    viewHolder.status
                            .setImageResource(R.drawable.notice_status_unread);
                }
                viewHolder.total.setVisibility(View.VISIBLE);
            } else {
                viewHolder.status.setVisibility(View.INVISIBLE);
            }
            viewHolder.total.setVisibility(View.GONE);
            String coverurl = noticeWhoSend.getCoverurl();
            // Only URLs beginning with "http:" are loaded; anything else, including https, shows
            // the default cover.
            if (!TextUtils.isEmpty(coverurl) && coverurl.startsWith("http:")) {
                finalBitmap.display(viewHolder.image, coverurl);
            } else {
                viewHolder.image.setImageResource(R.drawable.noticedefaultcover);
            }
            return convertView;
        }

        @Override
        public void addList(List<NoticeWhoSend> lists) {
            // Appends without clearing, because onRefresh empties the list through removeAll
            // before it requests data.
            this.lists.addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            // An empty refresh label counts as time 0, so the first refresh always passes the
            // check.
            String time = lstvw.getRefreshTime();
            long updatTime;
            if (TextUtils.isEmpty(time)) {
                updatTime = 0;
            } else {
                updatTime = FormatUtil.getDate("yyyy/MM/dd HH:mm:ss", time);
            }
            // With a label of 10:00:00 and a current time of 10:00:45 the gap is 45,000 ms, not
            // over 60,000, so the refresh is refused and the user sees a toast.
            if (System.currentTimeMillis() - updatTime > MINUTES) {
                if (isLoadMore) {
                    ToastUtil.showLongTime(activity, "正在加载下一页，请稍候刷新！");
                } else {
                    endDate = FormatUtil.getDate("yyyyMMddHHmmss");
                    isRefresh = true;
                    // Clearing before the request makes a refresh replace the list instead of
                    // adding to it.
                    removeAll();
                    getNoticeDate();
                }
            } else {
                lstvw.stopRefresh();
                activity.showToast("太频繁同步数据，一分钟后重试！");
            }
        }

        @Override
        public void onLoadMore() {
            // Load-more does nothing once the list reports no more data, and it is refused while a
            // refresh is running.
            if (!lstvw.isNoMoreData()) {
                if (isRefresh) {
                    ToastUtil.showLongTime(activity, "正在刷新，请稍候加载下一页！");
                } else {
                    isLoadMore = true;
                    getNoticeDate();
                }
            }
        }

        @Override
        public void removeAll() {
            lists.clear();
            notifyDataSetChanged();
        }

        private void getNoticeDate() {
            if (businessApi == null) {
                businessApi = new BusinessApi();
            }
            // The request passes endDate, the current item count from getCount() and PAGECOUNT, so
            // each load-more asks for the rows after those already shown.
            businessApi.getNoticeHis(userInfoVo.getUid(), "1", null, "0,1",
                    userInfoVo.getType(), null, endDate, getCount(),
                    PAGECOUNT, callback);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // List positions include the header row, so one is subtracted to get the item index.
            NoticeWhoSend noticeWhoSend = getItem(position - 1);
            if (noticeWhoSend.getInfoType() == 0) {
                WebViewActivity.goWebView(activity, noticeWhoSend.getContents(), "公告通知", null, 1);
            } else {
                WebViewActivity.goWebView(activity, noticeWhoSend.getContents(), "教学内容",null,1);
            }
        }
    }
}
