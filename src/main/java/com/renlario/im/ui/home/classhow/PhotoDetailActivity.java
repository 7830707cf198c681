/*
 * Shows one class photo passed in through the Intent as a PhotoDetailVo: publisher, time, picture,
 * like and comment counts, and a comment list. Through PaintApi it sends like, unlike, comment,
 * reply, comment-delete and photo-delete requests. Each request's callback updates the shared
 * fields isPraise, praiseNum, commentNum and index and the matching views, so the counters are
 * kept locally rather than reloaded. Tapping a comment row offers to delete it when the current
 * user wrote it; otherwise its position goes into index, so the next send becomes a reply to it.
 * Leaving with back hands isPraise to the caller, while deleting the photo returns RESULT_OK.
 */
package com.renlario.im.ui.home.classhow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.classhow.CommentListVo;
import com.renlario.im.vo.home.classhow.PhotoDetailVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 照片详情
 */
@ContentView(R.layout.activity_classhow_detail)
public class PhotoDetailActivity extends BaseActivity {
    public static final String TAG = "PhotoDetailActivity";

    /**
     * Kept as a field so the anonymous listeners and callbacks below can reach the activity, where
     * a bare this would mean the inner object.
     */
    private Context mContext = this;
    private PaintApi api;
    private UserInfoVo userInfoVo;
    private PhotoDetailVo photoDetailVo;
    /**
     * Like state as a string: "0" not liked, "1" liked. It starts from the Intent extra and
     * changes only inside the like/unlike success callbacks; any other value, null included, makes
     * the like button do nothing.
     */
    private String isPraise;

    @ViewInject(R.id.tv_publisher)
    private TextView tv_publisher;//名称
    @ViewInject(R.id.tv_create_time)
    private TextView tv_create_time;//发布时间
    @ViewInject(R.id.iv_img)
    private DynamicHeightImageView iv_img;//图片
    @ViewInject(R.id.img_praise)
    private ImageView img_praise;//点赞图标
    @ViewInject(R.id.tv_like_num)
    private TextView tv_like_num;//点赞数量
    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;//评论数量
    @ViewInject(R.id.comment_list)
    private NoScrollListView comment_list;//评论列表
    @ViewInject(R.id.civ_head)
    private ShapedImageView civ_head;//头像
    /**
     * One set of image options shared by the avatar and photo loads in initData.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
    private View commentInput;
    private EditText editInput;
    private Button btnSend;
    @ViewInject(R.id.class_show_delete)
    private ImageView class_show_delete;
    @ViewInject(R.id.layout_like_num)
    private LinearLayout layout_like_num;
    @ViewInject(R.id.layout_comment_num)
    private LinearLayout layout_comment_num;
    private MyAdapter adapter;
    /**
     * Local counters parsed from the Intent strings in initData. They stay 0 when those strings
     * are empty, and the click and callback handlers adjust them by one and write them back to the
     * count TextViews.
     */
    private int praiseNum, commentNum;
    /**
     * Adapter position, as a string, of the comment being replied to. Null or empty means the next
     * send is a top-level comment. It is set by a row tap and cleared by the delete key on empty
     * input or by a successful send.
     */
    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindView must run before initData, because initData can call showInput, which uses
        // commentInput; addListener also needs editInput and btnSend.
        bindView();
        initData();
        baseInit();
        addListener();
    }

    @Override
    protected void titleBtnBack() {
        Intent intent = new Intent();
        intent.putExtra("isPraise", isPraise);
        setResult(RESULT_CANCELED, intent);
        super.titleBtnBack();
    }

    private void bindView() {
        commentInput = findViewById(R.id.comment_input_tv);
        editInput = (EditText) findViewById(R.id.album_comment_content_et);
        btnSend = (Button) findViewById(R.id.album_comment_send_btn);
    }

    private void addListener() {
        // The count and icon change at once, before the server answers. isPraise flips only in the
        // success callback, so until that reply arrives a second tap takes the same branch again.
        layout_like_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 0：未点赞
                 1：已点赞
                 */
                if ("0".equals(isPraise)) {
                    praiseNum = praiseNum + 1;
                    tv_like_num.setText(praiseNum + "");
                    img_praise.setBackgroundResource(R.drawable.ic_detail_praised);
                    classhowPraise();
                } else if ("1".equals(isPraise)) {
                    praiseNum = praiseNum - 1;
                    tv_like_num.setText(praiseNum + "");
                    img_praise.setBackgroundResource(R.drawable.ic_detail_praise);
                    removePraise();
                }
            }
        });
        layout_comment_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the comment input bar; the input keeps any text and reply target it
                // already had.
                if (commentInput.getVisibility() == View.VISIBLE) {
                    commentInput.setVisibility(View.GONE);
                } else {
                    commentInput.setVisibility(View.VISIBLE);
                }
            }
        });
        class_show_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                // Deleting the photo asks for confirmation first; only the positive button sends
                // the request, and the negative button just closes the dialog.
                builder.setMessage(getString(R.string.del_pic_msg, ""))
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which)
                            {
                                batchDelPhoto();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).create().show();
            }
        });
        editInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing delete on an already empty box cancels reply mode: index and the
                // "回复name:" hint are cleared, so the next send is a top-level comment. Returning
                // false lets the key event go on to the EditText as usual.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && editInput.getText().toString().length() == 0) {
                    index = "";
                    editInput.setHint("");
                }
                return false;
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = "";
                String comId = "";
                // Input is trimmed, so whitespace-only text counts as empty and is rejected with a
                // toast before any request.
                final String content = editInput.getText().toString().trim();

                if (TextUtils.isEmpty(content)) {
                    editInput.setText("");
                    Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    editInput.setHint("");
                    editInput.setText("");
                }
                // In reply mode both values come from the row at index. The target comment's id is
                // passed as commId, and its author's openId as beReplyId, in that order in
                // classhowComment. Index itself is kept here and read again in the success
                // callback.
                if (!TextUtils.isEmpty(index)) {
                    comId = adapter.getItem(Integer.parseInt(index)).getOpenId();
                    s = adapter.getItem(Integer.parseInt(index)).getId();
                }
                classhowComment(s, comId, content);
                // The keyboard is hidden right after the request is queued, without waiting for
                // the reply.
                InputMethodManager imm = (InputMethodManager) editInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
            }
        });
    }

    private void initData() {
        api = new PaintApi();
        userInfoVo = getUserInfoVo();
        // The photo is passed as a serializable extra. Every line below dereferences its
        // getInfo(), so the caller must always supply it.
        photoDetailVo = (PhotoDetailVo) getIntent().getSerializableExtra("photoDetailVo");
        isPraise = getIntent().getStringExtra("isPraise"); //0:未点赞 1：已点赞
        // -1 when the extra is missing; only 1 opens the comment input and keyboard on arrival.
        int isShow = getIntent().getIntExtra("isShow", -1); //1：显示评论输入框

        if (!TextUtils.isEmpty(isPraise)) {
            if (isPraise.equals("0")) {
                img_praise.setBackgroundResource(R.drawable.ic_detail_praise);
            } else if (isPraise.equals("1")) {
                img_praise.setBackgroundResource(R.drawable.ic_detail_praised);
            }
        }
        if (!TextUtils.isEmpty(photoDetailVo.getInfo().getCreater())) {
            tv_publisher.setText(photoDetailVo.getInfo().getCreater());
        } else {
            tv_publisher.setText("");
        }
        if (!TextUtils.isEmpty(photoDetailVo.getInfo().getCreTime())) {
            tv_create_time.setText(photoDetailVo.getInfo().getCreTime());
        } else {
            tv_create_time.setText("");
        }
        if (!TextUtils.isEmpty(photoDetailVo.getInfo().getPraiseCount())) {
            tv_like_num.setText(photoDetailVo.getInfo().getPraiseCount());
            // The count string must be a plain integer, since Integer.parseInt throws on anything
            // else; an empty string leaves praiseNum at 0 and the label blank.
            praiseNum = Integer.parseInt(photoDetailVo.getInfo().getPraiseCount());
        } else {
            tv_like_num.setText("");
        }
        if (!TextUtils.isEmpty(photoDetailVo.getInfo().getCommentCount())) {
            tv_comment_num.setText(photoDetailVo.getInfo().getCommentCount());
            commentNum = Integer.parseInt(photoDetailVo.getInfo().getCommentCount());
        } else {
            tv_comment_num.setText("");
        }
        // Only "1" shows the photo delete icon and only "0" hides it; any other value leaves the
        // layout's own visibility.
        if (!TextUtils.isEmpty(photoDetailVo.getInfo().getShowDelBtn())) {
            if (photoDetailVo.getInfo().getShowDelBtn().equals("0")) {
                class_show_delete.setVisibility(View.GONE);
            } else if (photoDetailVo.getInfo().getShowDelBtn().equals("1")) {
                class_show_delete.setVisibility(View.VISIBLE);
            }
        }
        if (isShow == 1) {
            showInput();
        }
        // The height ratio is set before the image loads, so the view is sized from the URL's
        // width and height values, not from the downloaded bitmap.
        iv_img.setHeightRatio(getRatio(photoDetailVo.getInfo().getPhotoUrl()));
        XUtilsBitmapFactory.display(civ_head, photoDetailVo.getInfo().getHeadPic(), R.drawable.default_avatar, options);
        XUtilsBitmapFactory.display(iv_img, photoDetailVo.getInfo().getPhotoUrl(), R.drawable.ic_classhow_def, options);
        adapter = new MyAdapter();
        comment_list.setAdapter(adapter);
        // Comments from the Intent fill the list; later sends and deletes change this same adapter
        // list in place instead of reloading it.
        adapter.addList(photoDetailVo.getCommentList());

    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("详情");
    }

    /**
     * Posts the keyboard request 100 ms later on a Handler created on the calling thread, here the
     * UI thread from a row click, so the EditText's focus from requestFocus has taken effect
     * first.
     */
    private void popupInputMethodWindow(final EditText et) {
        Handler popHandler = new Handler();
        popHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, 0);
            }

        }, 100);
    }

    /*********************************************
     * 做点赞
     *********************************************/
    public void classhowPraise() {
        // The request carries the current user id and the photo id. On success isPraise becomes
        // "1" and any server description is shown as a toast, while an error reply returns early
        // and leaves isPraise unchanged.
        api.classhowPraise(mContext, userInfoVo.getUserId(), photoDetailVo.getInfo().getPhotoId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                isPraise = "1";
                String desc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(desc))
                    showToast(desc);
            }


            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }


    /*********************************************
     * 取消点赞
     *********************************************/
    public void removePraise() {
        // Mirror of classhowPraise: only a non-error reply sets isPraise back to "0"; the counter
        // was already lowered by the click handler.
        api.removePraise(mContext, userInfoVo.getUserId(), photoDetailVo.getInfo().getPhotoId(), new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                isPraise = "0";
                String desc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(desc))
                    showToast(desc);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

    /************************************************
     * 作品评论
     *************************************************/
    public void classhowComment(String commId, String beReplyId, String content) {
        // commId and beReplyId are empty strings for a top-level comment, and the target comment's
        // id and author openId for a reply.
        api.classhowComment(mContext, userInfoVo.getUserId(), photoDetailVo.getInfo().getPhotoId(), commId, beReplyId, content, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                showToast("发送成功");
                try {
                    // The data part of the reply is the new comment as JSON. An empty string or
                    // "[]" adds no row, and a parse failure is swallowed, but the counter below
                    // still grows by one in both cases.
                    String content = ErrorCode.getObjectData(t);
                    if (!TextUtils.isEmpty(content) && !content.equals("[]")) {
                        CommentListVo commentListVo = JSON.parseObject(content, CommentListVo.class);
                        // A reply is inserted directly below the comment it answers, at index + 1.
                        if (!TextUtils.isEmpty(index))
                            adapter.addObject(commentListVo, Integer.parseInt(index) + 1);
                        else
                            adapter.addObject(commentListVo);
                    }
                } catch (Exception e) {
                }
                // The reply target is cleared on every non-error response, with or without a
                // returned comment.
                index = "";
                // The counter rises on each non-error reply, e.g. 4 shown becomes 5, whether or
                // not a row was added.
                commentNum = commentNum + 1;
                tv_comment_num.setText(commentNum + "");
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

    /************************************************
     * 删除评论
     *************************************************/
    public void delComment(String commId, final int poistion) {
        // poistion is the adapter position captured when the row was bound; on success the item at
        // that position is removed and the counter drops by one.
        api.delComment(mContext, userInfoVo.getUserId(), commId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                adapter.removeObject(adapter.getItem(poistion));
                showToast("删除成功");
                commentNum = commentNum - 1;
                tv_comment_num.setText(commentNum + "");
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

    /*********************************************
     * 删除照片
     *********************************************/
    public void batchDelPhoto() {
        // On success the screen closes with RESULT_OK and no isPraise extra, unlike the back
        // paths, which send RESULT_CANCELED with it.
        api.batchDelPhoto(mContext, userInfoVo.getUserId(), photoDetailVo.getInfo().getPhotoId(), new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast(strMsg);
            }
        });
    }

    /*********************************************
     * 获取宽高比
     *
     *********************************************/
    public float getRatio(String url) {
        // Returns height divided by width, read as query values named width and height from the
        // photo URL; it falls back to 1 when the URL or either value is empty. Example: width=400
        // and height=300 give 300 / 400 = 0.75. A non-numeric value makes Float.parseFloat throw.
        float ratio = 1;

        if (TextUtils.isEmpty(url))
            return ratio;

        String width = FormatUtil.getValueByName(url, "width");
        String height = FormatUtil.getValueByName(url, "height");

        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height))
            ratio = Float.parseFloat(height) / Float.parseFloat(width);

        return ratio;
    }

    /**
     * Used when the caller passed isShow 1. It shows and focuses the input bar, then a one-shot
     * Timer asks for the soft keyboard 1000 ms later on the Timer's own thread.
     */
    public void showInput() {
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();//请求获得焦点
        commentInput.setVisibility(View.VISIBLE);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, 0);
            }

        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result before super handles back, so the caller receives isPraise when the
        // activity finishes this way too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isPraise", isPraise);
            setResult(RESULT_CANCELED, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Comment list adapter. It works on the lists field from ObjectBaseAdapter and builds each
     * row's coloured "name reply name: content" text, with the tap behaviour described above.
     */
    class MyAdapter extends ObjectBaseAdapter<CommentListVo> {


        @Override
        public List<CommentListVo> getLists() {

            return lists;
        }

        @Override
        public void addList(List<CommentListVo> list) {

            // A null list from the Intent is ignored, so the list stays empty instead of failing
            // on addAll.
            if (list == null) {
                return;
            }

            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only once
            // per inflated row.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_detail_comment_item, null);
                viewHolder = ViewHolder.getInstance(view);
                view.setTag(viewHolder);
            }

            // A failure while binding one row is printed and the row is still returned, keeping
            // whatever text a recycled view already had.
            try {
                bindView(viewHolder, position, view);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        private void bindView(final ViewHolder viewHolder, final int poistion, View view) {

            // Builds one styled line. A reply reads "name回复target: content"; a plain comment reads
            // "name: content". An empty nickname is shown as "*".
            final CommentListVo vo = getItem(poistion);
            SpannableStringBuilder builder;
            String pos1 = "";
            String name = vo.getNickName();
            int start = 0;
            // 各段文字长度：昵称、"回复"/内容、被回复昵称、内容
            int lengArry[] = {0, 0, 0, 0};

            String comNickName = vo.getComNickName();
            String conment = vo.getContent();
            // For a reply the four slots are the name, "回复", the target plus ": ", and the
            // content. Example: name "Ann", target "Bo", content "hi" give "Ann回复Bo: hi" with
            // lengths {3, 2, 4, 2}, so the spans cover 0–3, 3–5, 5–9 and 9–11.
            if (!TextUtils.isEmpty(comNickName)) {
                if (TextUtils.isEmpty(name)) {
                    name = "*";
                    pos1 = name + "回复";
                    lengArry[0] = 1;
                    lengArry[1] = 2;
                } else {
                    pos1 = name + "回复";
                    lengArry[0] = name.length();
                    lengArry[1] = 2;
                }

                pos1 = pos1 + comNickName + ": ";
                lengArry[2] = comNickName.length() + 2;
                if (!TextUtils.isEmpty(conment)) {
                    pos1 = pos1 + conment;
                    lengArry[3] = conment.length();
                }
            } else {
                // For a plain comment slot 0 covers the name with its ": ", and slot 1 the
                // content; the 3 for an empty name is the length of "*: ".
                if (TextUtils.isEmpty(name)) {
                    name = "*";
                    pos1 = name + ": ";
                    lengArry[0] = 3;
                } else {
                    pos1 = name + ": ";
                    lengArry[0] = name.length() + 2;
                }
                if (!TextUtils.isEmpty(conment)) {
                    pos1 = pos1 + conment;
                    lengArry[1] = conment.length();
                }
            }

            builder = new SpannableStringBuilder(
                    pos1);
            // Spans are laid end to end: start moves past each non-empty slot, so a zero-length
            // slot adds no span and does not shift the later ones. Slots 0 and 2 use the name
            // colour, slots 1 and 3 light gray.
            if (lengArry[0] != 0) {
                builder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.class_show_name)),
                        0,
                        0 + lengArry[0],
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = 0 + lengArry[0];
            }
            if (lengArry[1] != 0) {
                builder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.light_gray)),
                        start,
                        start + lengArry[1],
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = start + lengArry[1];
            }
            // Slots 2 and 3 are filled only for replies, so this guard just skips two empty checks
            // for plain comments.
            if (!TextUtils.isEmpty(comNickName)) {
                if (lengArry[2] != 0) {
                    builder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(
                                    R.color.class_show_name)),
                            start,
                            start + lengArry[2],
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    start = start + lengArry[2];
                }
                if (lengArry[3] != 0) {
                    builder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(
                                    R.color.light_gray)),
                            start,
                            start + lengArry[3],
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    start = start + lengArry[3];
                }
            }

            viewHolder.username_tv.setText(builder);

            viewHolder.comment_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's author openId is compared with the current user's id: the user's
                    // own comments open a delete confirmation, and anyone else's switch the input
                    // into reply mode for this row.
                    if (userInfoVo.getUserId().equals(adapter.getItem(poistion).getOpenId())) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder2.setMessage(getString(R.string.del_msg, "评论"))
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        delComment(vo.getId(), poistion);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null).show();
                    } else {
                        // Reply mode clears any typed text, shows "回复name:" as the hint and stores
                        // the row position in index, which the send button and classhowComment
                        // read later.
                        commentInput.setVisibility(View.VISIBLE);
                        String name = adapter.getItem(poistion).getNickName();
                        editInput.setText("");
                        if (TextUtils.isEmpty(name))
                            editInput.setHint("回复*:");
                        else
                            editInput.setHint("回复" + name + ":");
                        index = poistion + "";
                        editInput.requestFocus();
                        editInput.setFocusable(true);
                        editInput.setFocusableInTouchMode(true);
                        popupInputMethodWindow(editInput);
                    }
                }
            });
        }

    }

    /**
     * Holds the two views a comment row needs so that getView can skip findViewById on recycled
     * rows.
     */
    static class ViewHolder {
        private LinearLayout comment_item;
        private TextView username_tv;

        /**
         * Looks up both child views once from an inflated photo_detail_comment_item row; getView
         * keeps the result in that row's tag.
         */
        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.username_tv = (TextView) view.findViewById(R.id.username_tv);
            viewHolder.comment_item = (LinearLayout) view.findViewById(R.id.comment_item);

            return viewHolder;
        }
    }

}
