/*
 * Backs a list of editable post sections, each holding an optional photo and text, starting with
 * one empty PostingVo. getView shows the photo with a delete button and rebinds the recycled
 * EmojiEditText to its row's PostingVo, so typing writes straight back into that item.
 * mCurClickEetIdx remembers the last touched row, so that after notifyDataSetChanged redraws the
 * list that row gets focus and a cursor again. The remaining methods read the whole list for
 * upload: the next photo still to upload, whether all text is empty, whether any photo exists, and
 * a JSON string of every item.
 */
package com.renlario.im.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.torvalio.common.SoftKeyboardUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.emojikeyboard.EmojiKeyboard;
import com.torvalio.widget.emojikeyboard.widget.EmojiEditText;
import com.torvalio.widget.emojikeyboard.widget.LdFilter;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.vo.circle.PostingVo;

import java.util.List;

import org.xutils.image.ImageOptions;

public class PostAdapter extends ObjectBaseAdapter<PostingVo> {

    private EmojiKeyboard mEkb;

    /**
     * Position of the row whose editor was last touched; -1 means none, so no row regains focus on
     * redraw.
     */
    private int mCurClickEetIdx = -1;

    public PostAdapter(EmojiKeyboard ekb) {
        mEkb = ekb;
        // Seeds the list with one blank section, so the screen opens with one editor.
        lists.add(new PostingVo());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        ViewHolder holder = ViewHolder.get(ctx, convertView, parent, R.layout.item_edit_post, position);
        View view = holder.getConvertView();

        ImageView ivContent = holder.getView(R.id.iv_content);
        final ImageView ivDelPic = holder.getView(R.id.iv_posting_del_pic);
        final EmojiEditText eet = holder.getView(R.id.eet_text);

        final PostingVo curVo = getItem(position);
        String photoAbsPath = curVo.getPhotoAbsPath();
        // An empty path clears both images, so a recycled row shows no stale picture and no delete
        // button.
        if(TextUtils.isEmpty(photoAbsPath)) {
            ivContent.setImageDrawable(null);
            ivDelPic.setImageDrawable(null);
        } else {
            ImageOptions imageOptions = XUtilsBitmapFactory.getImageOptions(ctx);
            ivDelPic.setImageResource(R.drawable.btn_posting_del_pic);
            XUtilsBitmapFactory.display(ivContent, photoAbsPath, imageOptions);
        }

        // Must run on every bind, because the recycled view may still be wired to another
        // position's item and watcher.
        initEmojiEditText(eet, position, curVo);

        ivDelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = view.getContext();
                new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(ctx.getString(R.string.del_msg, "图片"))
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the path and redrawing makes getView take the
                                // empty-path branch, which hides the picture and its delete
                                // button.
                                curVo.setPhotoAbsPath(null);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            }
        });


        return view;
    }

    private void initEmojiEditText(final EmojiEditText eet, final int position, final PostingVo curVo) {
        // 先将过滤器添加进去
        LdFilter filter = new LdFilter();
        eet.addEmoticonFilter(filter);
        eet.setTag(R.id.key_tag_ld_filter, filter);

        // 再尝试清除TextWatcher
        Object oldTextWatcher = eet.getTag(R.id.key_tag_text_watcher);
        if(oldTextWatcher != null)
            eet.removeTextChangedListener((TextWatcher) oldTextWatcher);

        String content = curVo.getContent();
        eet.setText(content);
        // Rebinding after notifyDataSetChanged would otherwise drop focus. The touched row regains
        // focus with the cursor at the end of its text, and every other row loses focus and hides
        // its cursor.
        if(position == mCurClickEetIdx) {
            if(!eet.isFocused())
                eet.requestFocus();
            eet.setSelection(!TextUtils.isEmpty(content) ? content.length() : 0);
            eet.setCursorVisible(true);
        } else {
            if(eet.isFocused())
                eet.clearFocus();
            eet.setCursorVisible(false);
        }

        // 设置焦点回调
        eet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EmojiEditText e = (EmojiEditText) v;
                if(hasFocus) {
                    e.setCursorVisible(true);
                    e.setBackground(null);
                } else {
                    e.setCursorVisible(false);
                    e.setBackgroundResource(R.drawable.bg_posting_unfocus_et);
                }
            }
        });

        // 设置触摸回调，记录当前编辑框并打开软键盘
        eet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP records the row and opens the soft keyboard. Returning false lets
                // the EditText still handle the touch itself, for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCurClickEetIdx = position;
                    mEkb.setCurEditText(eet);
                    SoftKeyboardUtil.openSkb(eet);
                }
                return false;
            }
        });

        // 再增加TextWatcher
        PostTextWatcher textWatcher = new PostTextWatcher(position);
        eet.addTextChangedListener(textWatcher);
        eet.setTag(R.id.key_tag_text_watcher, textWatcher);
    }


    @Override
    public void addObject(PostingVo object) {
        // Null items and items already in the list, by equals, are ignored, so no section is
        // duplicated.
        if(object == null)
            return;

        if(lists.contains(object))
            return;

        lists.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void removeObject(PostingVo object) {
        super.removeObject(object);
        Logger.d("xdyLog.Show", "remove " + object);
    }

    /**
     * 返回当前需要执行上传动作的数据。状况：有图片本地路径，无网络上传地址
     */
    public PostingVo getCurUploadVo() {
        // Returns the first item with a local photo path but no uploaded URL, or null. Once the
        // caller sets an item's URL it no longer matches, so the next pending photo comes up.
        for(PostingVo vo : lists) {
            if(vo == null)
                continue;
            String localPath = vo.getPhotoAbsPath();
            String url = vo.getPhotoUrl();
            if(TextUtils.isEmpty(localPath) == false && TextUtils.isEmpty(url))
                return vo;
        }
        return null;
    }

    /**
     * True when every non-null item has empty content, including when the list holds only the
     * initial blank section.
     */
    public boolean isAllTxtEmpty() {
        for(PostingVo vo : lists) {
            if(vo==null)
                continue;
            String txt = vo.getContent();
            if(! TextUtils.isEmpty(txt))
                return false;
        }
        return true;
    }

    public String getJSONString() {
        // WriteNullStringAsEmpty writes null String fields as "" instead of null, so a section
        // with no photo still carries its path and URL keys.
        String jsonStr = JSON.toJSONString(lists, SerializerFeature.WriteNullStringAsEmpty);
        Logger.d("xdyLog.Show", "jsonStr: " + jsonStr);
        return jsonStr;
    }

    public List<PostingVo> getDataList() {
        return lists;
    }

    public boolean hasPics() {
        for(PostingVo vo : lists) {
            String absPath = vo.getPhotoAbsPath();
            if(!TextUtils.isEmpty(absPath))
                return true;
        }
        return false;
    }


    /**
     * Bound to a fixed position rather than to an item. It looks the item up on each change, so it
     * reflects whatever sits at that index when the user types.
     */
    private class PostTextWatcher implements TextWatcher {
        int mCurPosition;

        public PostTextWatcher(int curPosition) {
            mCurPosition = curPosition;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            PostingVo vo = getItem(mCurPosition);
            Logger.d("xdyLog.Show", "afterTextChanged " + s.toString() + " no." + mCurPosition + ": " + vo);
            // A position that no longer yields an item is skipped rather than written.
            if(vo == null)
                return;
            vo.setContent(s.toString());
        }


    }


}
