/*
 * Composes a notice made of text limited to 1000 characters, optional pictures and a list of
 * recipients, then sends it to the server. Recipients come from a category grid: whole-school
 * categories are added to the gallery directly, while the other categories first open a
 * school/class picker and then either a checkbox dialog or a direct add. Fetched user lists are
 * cached in two maps keyed by school or class id, so a repeated choice skips the request. The
 * right title button checks the input, then either sends at once or starts a one-at-a-time picture
 * upload chain whose last callback sends. The user type string picks both the category set and the
 * call: "3", "11" and "1" use publishNotice, and any other type uses addGrow.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.torvalio.widget.NoScrollGridView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.adapter.PhotoInfoAdapter;
import com.renlario.im.app.action.UploadAction;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.api.SendObjCallback;
import com.renlario.im.photo.bean.PhotoInfo;
import com.torvalio.common.ToastUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.SchoolVo;
import com.renlario.im.vo.SendObjVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description 发通知
 */
public class NewWriteLogActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Maximum content length in characters, used for both the counter text and the trimming in
     * ContentTextWatcher. The category labels below are compared with equals against the tapped
     * grid item, so the grid text and these constants must stay identical.
     */
    private static final int num = 1000;
    /**
     * 全园家长
     **/
    private static final String ALL_PARENT = "全园家长";
    /**
     * 全园教师
     **/
    private static final String ALL_TEACHER = "全园教师";
    /**
     * 指定教师
     **/
    private static final String POINT_TEACHER = "指定教师";
    /**
     * 指定家长
     **/
    private static final String POINT_PARENT = "指定家长";
    /**
     * 全班家长
     **/
    private static final String ALL_CLASS_PARENT = "全班家长";

    private static final String TAG = "WriteLogActivity";
    /**
     * 发表结果标识值
     **/
    public static final int WRIGHT_LOG_RESULT_CODE = 12;

    /**
     * 图片上传Action
     **/
    private UploadAction uploadAction;

    /**
     * 上传目录，年月
     **/
    private String uploadDirection;

    /**
     * 上传的图片计数器
     **/
    private int count = 0;
    /**
     * 通知类型，0标准通知，1教师通知，默认为标准通知
     **/
    private int noticeType = 0;

    /**
     * 是否需要回复,0不需要，1需要
     **/
    private int rebackType = 0;

    /** 用户类型 **/
    private String type;

    /**
     * Current user's id from getUserInfoVo; every server request made here sends it as its first
     * argument.
     */
    private String uid;

    /**
     * Filled from the locally stored students in onCreate and read only by addGrow.
     */
    private String sid;

    private FinalDb stDB;

    /**
     * Supplies uid, the type string and the user's own school id used by several requests.
     */
    private UserInfoVo userInfoVo;

    /**
     * Hidden for types "3" and "11" and shown for all others, so only other users can switch
     * between the two notice types.
     */
    @ViewInject(id = R.id.lnrlyt_type)
    private LinearLayout lnrlyt_type;

    // 通知类型：标准通知和教师通知
    @ViewInject(id = R.id.rdgrp_type)
    private RadioGroup rdgrp_type;

    // 是否需要回复
    @ViewInject(id = R.id.rdgrp_needreback)
    private RadioGroup rdgrp_needreback;

    /**
     * Shows the remaining characters as "remaining/1000"; onCreate sets it to "0/1000" and the
     * watcher updates it after each edit.
     */
    @ViewInject(id = R.id.limit_number)
    private TextView limitNuber;

    /** 内容 **/
    @ViewInject(id = R.id.edit_talk_content)
    private EditText editTextContent;

    /** 添加的图片 **/
    @ViewInject(id = R.id.grdvw_talk_pics)
    private NoScrollGridView grdvw_talk_pics;

    /**
     * Picture grid adapter; items whose resId is 0 are picked pictures to upload, and any other
     * item is skipped both by the upload chain and by the image tag building.
     */
    private PhotoInfoAdapter adapter_talk_pics;

    /** 类型 **/
    @ViewInject(id = R.id.grdvw_send_cat)
    private NoScrollGridView grdvw_send_cat;

    /**
     * Backed by data_send_cat; the overridden getView hides any cell whose label is empty.
     */
    private ArrayAdapter<String> adapter_send_cat;

    private List<String> data_send_cat;

    /** 发送对象列表 **/
    @ViewInject(id = R.id.gallery_send_lst)
    private Gallery gallery_send_lst;

    /**
     * Recipient entries shown in the gallery; publishNotice reads the user ids and class ids from
     * it at send time.
     */
    private SendLstAdapter adapter_send_lst;

    /** 自定义复选框对话框 **/
    private SendObjDialog sendObjDialog;

    /** 当前选择的发送对象类别 **/
    private String sendObjCatType;

    /** key=学校或班级id,value=老师 **/
    private Map<String, List<SendObjVo>> allTeacherMap;

    /** key=学校或班级id,value=家长 **/
    private Map<String, List<SendObjVo>> allParentMap;

    /**
     * Single instance used for every user lookup and send request on this screen.
     */
    private BusinessApi busA = new BusinessApi();

    /**
     * Set by the picker's item click before handleSendObj runs; it keys the class-parents cache
     * and is sent by addGrow.
     */
    private String clsId;

    /** 选择学校和班级dialog **/
    private SendObjSelectDialog sendObjSelectDialog;

    /**
     * 适配发送对象列表的Gallery
     */
    private class SendLstAdapter extends ObjectBaseAdapter<SendObjVo> implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater;

        public SendLstAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * Appends each incoming entry not already present, judged by contains and so by
         * SendObjVo.equals, then refreshes once; a repeat inside the incoming list is dropped as
         * well, because its first copy is already added.
         */
        @Override
        public void addList(List<SendObjVo> lists) {
            for (SendObjVo sendObjVo : lists) {
                if (!this.lists.contains(sendObjVo))
                    this.lists.add(sendObjVo);
            }
            notifyDataSetChanged();
        }

        /**
         * Refreshes only when the entry was actually added, so an entry equal to one already
         * listed leaves the gallery unchanged.
         */
        @Override
        public void addObject(SendObjVo t) {
            if (!this.lists.contains(t)) {
                this.lists.add(t);
                notifyDataSetChanged();
            }
        }

        /**
         * Does not call notifyDataSetChanged; callers must follow with addList or a refresh, as
         * onSelectedList does.
         */
        @Override
        public void removeAll() {
            this.lists.clear();
        }

        /**
         * 获取所有用户的ID组装成1个字符串
         *
         * @return
         */
        public String getUserIds() {
            // Builds the comma-separated id string sent to publishNotice. Group entries are
            // expanded into their members and every user is kept once, so a group holding users 7
            // and 9 plus a single entry for user 9 gives "7,9".
            StringBuilder ids = new StringBuilder();
            List<SendObjVo> sendObjVos = new ArrayList<SendObjVo>();
            for (SendObjVo sendObjVo : lists) {
                // A group entry is one with a null id and a nested list, as the category handlers
                // create; its members are added instead of the group itself.
                if (sendObjVo.getId() == null && sendObjVo.getSendObjVos() != null) {
                    for (SendObjVo vo : sendObjVo.getSendObjVos()) {
                        if (!sendObjVos.contains(vo))
                            sendObjVos.add(vo);
                    }
                } else {
                    if (!sendObjVos.contains(sendObjVo))
                        sendObjVos.add(sendObjVo);
                }
            }
            for (SendObjVo sendObjVo : sendObjVos)
                ids.append(sendObjVo.getId()).append(",");

            // Drops the trailing comma; with no recipients the result is the empty string.
            if (ids.length() > 0)
                ids.deleteCharAt(ids.length() - 1);
            return ids.toString();
        }

        /**
         * Joins every non-empty teacherClass value with commas in list order and returns null when
         * there is none; in the shown code only class-parent groups set this value, to the class
         * id.
         */
        public String getTeacherClass() {
            String teacherClass = null;
            for (int i = 0; i < lists.size(); i++) {
                if (!TextUtils.isEmpty(lists.get(i).getTeacherClass()))
                    if (TextUtils.isEmpty(teacherClass)) {
                        teacherClass = lists.get(i).getTeacherClass();
                    } else {
                        teacherClass += "," + lists.get(i).getTeacherClass();
                    }
            }
            return teacherClass;
        }

        /**
         * Uses the view-holder pattern: the TextView is stored as the row's tag so recycled rows
         * skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_send_lst, parent, false);
                tv = (TextView) convertView.findViewById(R.id.txtvw_send_lst);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            SendObjVo vo = getItem(position);
            tv.setText(vo.getName());
            return convertView;
        }

        /**
         * Returns the adapter's own list, so btn_send_more changes the check flags on the same
         * objects the gallery shows.
         */
        public List<SendObjVo> getList() {
            return lists;
        }

        /**
         * Tapping an entry in the gallery removes it from the recipients.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            lists.remove(position);
            notifyDataSetChanged();
        }

    }

    @Override
    protected void initTitle() {
        setTitleContent("发通知");
        setBtnBack();
        setTitleRight("发布");
    }

    /**
     * Order matters: user fields must be read before baseInit, because baseInit uses type to
     * choose the categories, and the radio listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_writelog);

        userInfoVo = getUserInfoVo();
        uid = userInfoVo.getUid();
        type = userInfoVo.getType();
        stDB = getFinalDb();
        // The loop leaves sid holding the last stored student's sid; with no stored students it
        // stays null.
        List<StudentVo> students = stDB.findAll(StudentVo.class);
        for (int i = 0; i < students.size(); i++) {
            sid = students.get(i).getSid();
        }

        limitNuber.setText("0/" + num);
        // 输入限制
        editTextContent.addTextChangedListener(new ContentTextWatcher());

        // Builds the adapters, dialogs and the upload listener that the rest of the screen depends
        // on.
        baseInit();

        // One listener serves both radio groups; onCheckedChanged tells them apart by the checked
        // button's id.
        rdgrp_type.setOnCheckedChangeListener(this);
        rdgrp_needreback.setOnCheckedChangeListener(this);
    }

    @Override
    protected void baseInit() {
        super.baseInit();

        // Builds a year-plus-month string; Calendar.MONTH counts from 0, and values up to 9 get a
        // leading zero, so month 3 gives the year followed by "03" and month 11 the year followed
        // by "11".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (month > 9)
            uploadDirection = year + "" + month;
        else
            uploadDirection = year + "" + "0" + month;

        Resources r = getResources();
        // Fits four picture cells in a row: screen width minus both side margins minus three gaps,
        // divided by four. For width 1080, margin 30 and gap 10 that is (1080 - 60 - 30) / 4 = 247
        // after integer division.
        int itemWidth = (r.getDisplayMetrics().widthPixels
                - r.getDimensionPixelOffset(R.dimen.notice_write_margin_left) * 2
                - r.getDimensionPixelOffset(R.dimen.notice_write_pics_spaces) * 3) / 4;
        adapter_talk_pics = new PhotoInfoAdapter(this, itemWidth);
        // At most 8 pictures can be picked.
        adapter_talk_pics.setMaxNum(8);
        adapter_talk_pics.setVisualDel(false);
        grdvw_talk_pics.setAdapter(adapter_talk_pics);
        grdvw_talk_pics.setOnItemClickListener(adapter_talk_pics);

        uploadAction = new UploadAction(this);
        // Uploads run one at a time: each finished upload starts the next, and only after the last
        // one is the notice published (or, for other types, the growth entry added).
        uploadAction.setListener(new UploadAction.IUploadListener() {
            @Override
            public void onUpload(int pos, String filename) {
                // Stores the server filename on the picture just uploaded so the final content can
                // reference it, then looks at the next grid item.
                PhotoInfo info = adapter_talk_pics.getItem(pos);
                info.setPhotoUrl(filename);
                // 上传下一张图片
                info = adapter_talk_pics.getItem(pos + 1);
                // The chain continues only while a next item exists and is a picked picture; count
                // records its index.
                if (info != null && info.getResId() == 0) {
                    count = pos + 1;
                    uploadAction.uploadBitmap(count, info.getPath_absolute(), 640, 853);
                } else {
                    // Chain finished: the wait dialog is closed and the content is built and sent.
                    getWaitDialog().dismiss();

                    // Content is the text followed by one image tag per uploaded picture, e.g.
                    // text "hi" with files a and b gives hi<br/><img src="a" alt="" /><br/><img
                    // src="b" alt="" />; the plain text is sent separately as tips.
                    StringBuilder pic = new StringBuilder();
                    pic.append(editTextContent.getText().toString());
                    int len = adapter_talk_pics.getCount();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            PhotoInfo photoInfo = adapter_talk_pics.getItem(i);
                            if (photoInfo.getResId() == 0) {
                                pic.append(String.format("<br/><img src=\"%s\" alt=\"\" />", photoInfo.getPhotoUrl()));
                            }
                        }
                    }
                    // Types "3"/"11" send to the school chosen in the selection dialog with
                    // sendType "0". Type "1" uses its own school with sendType "2". Other types
                    // go to addGrow, as on the direct path in titleBtnRight.
                    if (type.equals("3") || type.equals("11")) {
                            // The picker may not have a chosen school yet, in which case schoolId
                            // is sent as null.
                            String schoolId = null;
                            if (sendObjSelectDialog.getSchoolVo() != null)
                                schoolId = sendObjSelectDialog.getSchoolVo().getSchoolId();
                            publishNotice(noticeType + "", schoolId, null, pic.toString(),
                                    editTextContent.getText().toString(), "0", rebackType);

                    } else if (type.equals("1")) {
                        publishNotice(noticeType + "", userInfoVo.getSchoolId(), null, pic.toString(),
                                editTextContent.getText().toString(), "2", rebackType);
                    } else {
                        addGrow(pic.toString());
                    }

                }

            }

            @Override
            public void onBigUpload(int pos, String filename) {

            }

        });

        // Types "3" and "11" get whole-school parents; all other types get whole-class parents
        // instead, with the same teacher and specified categories.
        data_send_cat = new ArrayList<>();
        if (type.equals("3") || type.equals("11")) {
            lnrlyt_type.setVisibility(View.GONE);
            rdgrp_needreback.setVisibility(View.VISIBLE);
            data_send_cat.add(ALL_TEACHER);
            data_send_cat.add(ALL_PARENT);
            data_send_cat.add(POINT_TEACHER);
            data_send_cat.add(POINT_PARENT);
        } else {
            lnrlyt_type.setVisibility(View.VISIBLE);
            rdgrp_needreback.setVisibility(View.VISIBLE);
            data_send_cat.add(ALL_TEACHER);
            data_send_cat.add(ALL_CLASS_PARENT);
            data_send_cat.add(POINT_TEACHER);
            data_send_cat.add(POINT_PARENT);
        }
        // Each map mixes school-id keys from the whole-school categories and class-id keys from
        // the picker categories.
        allParentMap = new HashMap<>();
        allTeacherMap = new HashMap<>();
        adapter_send_cat = new ArrayAdapter<String>(this, R.layout.adapter_send_cat, R.id.txtvw_send, data_send_cat) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String data = data_send_cat.get(position);
                View v = super.getView(position, convertView, parent);
                if (TextUtils.isEmpty(data)) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
                return v;
            }
        };
        grdvw_send_cat.setAdapter(adapter_send_cat);
        grdvw_send_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the tapped label; handleSendObj and the dialog title read it later.
                sendObjCatType = adapter_send_cat.getItem(position);
                // 全园教师
                if (ALL_TEACHER.equals(sendObjCatType)) {
                    // Whole-school categories need a school already chosen in the picker; without
                    // one the tap does nothing. The request uses the user's own school id, while
                    // the cache key is the picked school's id.
                    final SchoolVo schoolVo = sendObjSelectDialog.getSchoolVo();
                    if (schoolVo != null) {
                        List<SendObjVo> sendObjVos = allTeacherMap.get(schoolVo.getSchoolId());
                        // An empty cached list counts as missing and triggers a fresh request.
                        if (sendObjVos == null || sendObjVos.isEmpty()) {
                            busA.getUserByCSId(uid, userInfoVo.getSchoolId(), null, "1", null, null, null, null,
                                    new SendObjCallback(NewWriteLogActivity.this, 1) {

                                        @Override
                                        public void onResult(List<SendObjVo> t) {
                                            // A null result means the request failed. An existing
                                            // cached list is cleared and refilled rather than
                                            // replaced, so groups already in the gallery that
                                            // share that list see the new members.
                                            if (t != null) {
                                                List<SendObjVo> sendObjVos = allTeacherMap
                                                        .get(schoolVo.getSchoolId());
                                                if (sendObjVos == null) {
                                                    sendObjVos = new ArrayList<>();
                                                } else
                                                    sendObjVos.clear();
                                                sendObjVos.addAll(t);
                                                allTeacherMap.put(schoolVo.getSchoolId(), sendObjVos);
                                                // A group entry: its name is the category label and
                                                // its null id makes getUserIds expand its members.
                                                SendObjVo vo = new SendObjVo(sendObjCatType, null);
                                                vo.setSendObjVos(sendObjVos);
                                                adapter_send_lst.addObject(vo);
                                            } else {
                                                ToastUtil.showLongTime(NewWriteLogActivity.this, "服务器忙，稍候重试 ！");
                                            }
                                            getWaitDialog().dismiss();
                                        }

                                    });
                        } else {
                            // Cache hit: the group is added without a request.
                            SendObjVo vo = new SendObjVo(sendObjCatType, null);
                            vo.setSendObjVos(sendObjVos);
                            adapter_send_lst.addObject(vo);
                        }
                    }

                } else if (ALL_PARENT.equals(sendObjCatType)) {
                    // 全园家长
                    final SchoolVo schoolVo = sendObjSelectDialog.getSchoolVo();
                    if (schoolVo != null) {
                        List<SendObjVo> sendObjVos = allParentMap.get(schoolVo.getSchoolId());
                        if (sendObjVos == null || sendObjVos.isEmpty()) {
                            // Unlike the whole-school teachers case, this request uses the picked
                            // school's id.
                            busA.getUserByCSId(uid, schoolVo.getSchoolId(), null, "2", null, null, null, null,
                                    new SendObjCallback(NewWriteLogActivity.this, 2) {
                                        @Override
                                        public void onResult(List<SendObjVo> t) {
                                            // Here the wait dialog is closed before the result is
                                            // checked; the teacher branch closes it after.
                                            getWaitDialog().dismiss();
                                            if (t == null) {
                                                ToastUtil.showLongTime(NewWriteLogActivity.this, "服务器忙，稍候重试 ！");
                                            } else {
                                                // 给list赋值
                                                List<SendObjVo> sendObjVos = allParentMap.get(schoolVo.getSchoolId());
                                                if (sendObjVos == null) {
                                                    sendObjVos = new ArrayList<>();
                                                } else
                                                    sendObjVos.clear();
                                                sendObjVos.addAll(t);
                                                allParentMap.put(schoolVo.getSchoolId(), sendObjVos);
                                                SendObjVo vo = new SendObjVo(sendObjCatType, null);
                                                vo.setSendObjVos(sendObjVos);
                                                adapter_send_lst.addObject(vo);
                                            }
                                        }
                                    });
                        } else {
                            SendObjVo vo = new SendObjVo(sendObjCatType, null);
                            vo.setSendObjVos(sendObjVos);
                            adapter_send_lst.addObject(vo);
                        }


                    }
                } else {
                    // Every other category opens the school/class picker; its item click continues
                    // in handleSendObj.
                    sendObjSelectDialog.show();
                }
            }
        });

        sendObjDialog = new SendObjDialog(this);
        sendObjDialog.setOnSendObjListener(new SendObjDialog.OnSendObjListener() {
            @Override
            public void onSelectedList(List<SendObjVo> vos, boolean replace) {
                // Replace mode comes from btn_send_more and clears the gallery before the dialog's
                // selection is added back.
                if (replace)
                    adapter_send_lst.removeAll();

                // With nothing selected the list is only refreshed, which shows the clearing done
                // just above.
                if (vos != null && !vos.isEmpty())
                    adapter_send_lst.addList(vos);
                else
                    adapter_send_lst.notifyDataSetChanged();
            }
        });

        adapter_send_lst = new SendLstAdapter(this);
        gallery_send_lst.setAdapter(adapter_send_lst);
        gallery_send_lst.setOnItemClickListener(adapter_send_lst);


        sendObjSelectDialog = new SendObjSelectDialog(this);
        sendObjSelectDialog.setItemClickListener(new SendObjSelectDialog.ItemClickListener() {
            @Override
            public void onItemClick(SchoolVo schoolVo) {
                // clsId must be set first, because the class-parents branch of handleSendObj keys
                // its cache by it.
                clsId = schoolVo.getClsId();
                handleSendObj(schoolVo);
            }
        });
        sendObjSelectDialog.setLeftBitton("取消");

        // Marks every current recipient as checked and opens the dialog in replace mode, so the
        // dialog's result becomes the whole recipient list; with no recipients the tap does
        // nothing.
        btn_send_more = (ImageButton) findViewById(R.id.btn_send_more);
        btn_send_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<SendObjVo> sendObjVos = adapter_send_lst.getList();
                if (sendObjVos != null && !sendObjVos.isEmpty()) {
                    for (SendObjVo sendObjVo : sendObjVos) {
                        sendObjVo.setCheck(true);
                    }
                    sendObjDialog.addList(sendObjVos);
                    sendObjDialog.setReplace(true);
                    sendObjDialog.show();
                }

            }
        });
    }

    /**
     * Shows a "提交成功" prompt; confirming it returns the content under the "data" extra with result
     * code 12 and finishes the screen.
     */
    protected void submitSuccess(String con) {
        String content = con;
        getPromptDialog().addCannel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPromptDialog().cancel();

                Intent intent = new Intent();
                intent.putExtra("data", content);
                setResult(WRIGHT_LOG_RESULT_CODE, intent);

                finish();
            }
        });
        getPromptDialog().setCannelText("确定");
        getPromptDialog().setMessage("提交成功");
        getPromptDialog().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the picture adapter, which handles the pictures picked on the
        // screen it launched.
        adapter_talk_pics.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void titleBtnBack() {
        super.titleBtnBack();
    }

    /**
     * Sends the notice after two checks, non-empty text and at least one recipient, each of which
     * shows a toast and stops on failure.
     */
    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();

        String content = editTextContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空!");
            return;
        }

        if (adapter_send_lst.getCount() == 0) {
            showToast("请先选择发送对象!");
            return;
        }

        // 发通知
        hideSoftKeyboard();

        // With fewer than two items in the picture grid the text is published at once. Otherwise
        // publishing waits for the upload chain in onUpload. Types other than "3", "11" and "1" go
        // to addGrow on both paths.
        if (adapter_talk_pics.getCount() < 2) {
            // 发通知
            if (type.equals("3") || type.equals("11")) {
                publishNotice(noticeType + "", userInfoVo.getSchoolId(), null, content, editTextContent.getText()
                        .toString(), "0", rebackType);
            } else if (type.equals("1")) {
                publishNotice(noticeType + "", userInfoVo.getSchoolId(), null, content, editTextContent.getText()
                        .toString(), "2", rebackType);
            } else {
                addGrow(content);
            }
        } else {
            // 上传图片
            PhotoInfo info = adapter_talk_pics.getItem(count);
            // Starts the upload chain at index count, scaling each picture to 640 by 853; onUpload
            // carries it on from there.
            uploadAction.uploadBitmap(count, info.getPath_absolute(), 640, 853);
        }

    }

    /**
     * Sends the content through addGrowAction and reports the outcome; it is reached for user
     * types other than "3", "11" and "1".
     */
    public void addGrow(String content) {
        String ctype = "0";
        // ctype is "1" only for user type "1"; every other type sends "0".
        if (type.equals("1")) {
            ctype = "1";
        }
        busA.addGrowAction(uid, sid, "9", "0", ctype, clsId, null, null, content, null,
                new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getWaitDialog().setMessage("发表中......");
                getWaitDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Success is a URL-decoded data value of exactly "1"; the server's description is
                // shown when present, otherwise a default message.
                String data = ErrorCode.getData(NewWriteLogActivity.this.getBaseContext(), t);
                String desc = ErrorCode.getDesc(t);
                getWaitDialog().cancel();

                try {
                    if (data != null) {
                        System.out.println("加入成长档案=" + URLDecoder.decode(data, "utf-8"));
                        if ("1".equals(URLDecoder.decode(data, "utf-8"))) {
                            //加入成长档案
                            if (TextUtils.isEmpty(desc))
                                showToast("发布成功!");
                            else
                                showToast(desc);
                            // RESULT_OK tells the caller that something was published.
                            setResult(RESULT_OK);
                            titleBtnBack();
                        } else
                            showToast("提交失败!");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // On failure the dialog is closed and the message logged; no toast is shown.
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getWaitDialog().cancel();
                Log.v("加入成长档案请求失败", strMsg);
            }
        });

    }

    /**
     * Sends a notice to the current recipients. content carries the text with image tags and tips
     * carries the plain text; both shown callers pass null for clsId, so class ids travel only
     * through getTeacherClass.
     */
    public void publishNotice(String infoType, String schoolId, String clsId, String content, String tips,
                              String sendType, int isNeedReback) {
        Logger.v(TAG, "schoolId=" + schoolId);
        Logger.v(TAG, "clsId=" + clsId);
        // User ids and class ids are read from the gallery now, so recipients changed during the
        // upload chain are the ones sent.
        busA.phonePushAction(uid, schoolId, clsId, adapter_send_lst.getTeacherClass(), adapter_send_lst.getUserIds(),
                sendType, infoType, content, tips, isNeedReback, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getWaitDialog().setMessage("正在发布中......");
                        getWaitDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        String data = ErrorCode.getData(NewWriteLogActivity.this.getBaseContext(), t);
                        String desc = ErrorCode.getDesc(t);
                        getWaitDialog().cancel();
                        try {
                            if (data != null) {
                                // data is URL-decoded once here; the comparisons below decode that
                                // result again.
                                data = URLDecoder.decode(data, "utf-8");
                                Logger.v(TAG, data + URLDecoder.decode(data, "utf-8"));
                                // Success requires the decoded value to be exactly "1"; any other
                                // value shows the failure toast.
                                if ("1".equals(URLDecoder.decode(data, "utf-8"))
                                        && !URLDecoder.decode(data, "utf-8").equals("[]")) {
                                    if (TextUtils.isEmpty(desc))
                                        showToast("发布成功!");
                                    else
                                        showToast(desc);
                                    setResult(RESULT_OK);
                                    titleBtnBack();
                                } else
                                    showToast("发布失败!");
                            } else {
                                // A response without data only logs; the wait dialog is already
                                // closed and nothing is shown to the user.
                                Logger.v(TAG, "data为空");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getWaitDialog().cancel();
                        Log.v("发布 通知请求失败", strMsg);
                    }
                });

    }


    private ImageButton btn_send_more;

    /**
     * Continues a category tap after a school/class is picked: specified teachers or parents are
     * fetched for the class and offered in the checkbox dialog, while class parents are added as
     * one group entry.
     */
    private void handleSendObj(final SchoolVo schoolVo) {
        // 1 指定教师 ------------------------------------------------------------------------
        if (POINT_TEACHER.equals(sendObjCatType)) {
            // Keyed by class id, so each class's teacher list is fetched once while it stays
            // non-empty.
            List<SendObjVo> sendObjVos = allTeacherMap.get(schoolVo.getClsId());
            if (sendObjVos == null || sendObjVos.isEmpty()) {
                // Maps the user type to the lookup type: "3" and "11" ask with "1", "1" asks with
                // "3", and any other type sends an empty string.
                String mytype = "";
                if (type.equals("3") || type.equals("11")) {
                    // 请求的type为“1”
                    mytype = "1";
                } else if (type.equals("1")) {
                    // 请求的type为“3”
                    mytype = "3";
                }
                busA.getUserByCSId(uid, userInfoVo.getSchoolId(), schoolVo.getClsId(), mytype, null, null, null, null,
                        new SendObjCallback(this, 1) {
                            @Override
                            public void onResult(List<SendObjVo> t) {
                                if (t != null) {
                                    List<SendObjVo> sendObjVos = allTeacherMap.get(schoolVo.getClsId());
                                    if (sendObjVos == null) {
                                        sendObjVos = new ArrayList<>();
                                    } else
                                        sendObjVos.clear();
                                    sendObjVos.addAll(t);
                                    allTeacherMap.put(schoolVo.getClsId(), sendObjVos);
                                    // Not replace mode, so the dialog's selection is added to the
                                    // recipients already in the gallery.
                                    sendObjDialog.addList(sendObjVos);
                                    sendObjDialog.setTitle(sendObjCatType);
                                    sendObjDialog.setReplace(false);
                                    sendObjDialog.show();
                                } else {
                                    ToastUtil.showLongTime(NewWriteLogActivity.this, "服务器忙，稍候重试 ！");
                                }
                                getWaitDialog().dismiss();
                            }
                        });
            } else {
                sendObjDialog.addList(sendObjVos);
                sendObjDialog.setTitle(sendObjCatType);
                sendObjDialog.setReplace(false);
                sendObjDialog.show();
            }
        } else if (POINT_PARENT.equals(sendObjCatType)) {
            // 2 指定家长 -----------------------------------------------------------------------

            List<SendObjVo> sendObjVos = allParentMap.get(schoolVo.getClsId());
            // Parents for the picked class; the lookup type is always "2" here.
            if (sendObjVos == null || sendObjVos.isEmpty()) {

                busA.getUserByCSId(uid, userInfoVo.getSchoolId(), schoolVo.getClsId(), "2", null, null, null, null,
                        new SendObjCallback(this, 2) {

                            @Override
                            public void onResult(List<SendObjVo> t) {
                                if (t != null) {
                                    List<SendObjVo> sendObjVos = allParentMap.get(schoolVo.getClsId());
                                    if (sendObjVos == null) {
                                        sendObjVos = new ArrayList<>();
                                    } else
                                        sendObjVos.clear();
                                    sendObjVos.addAll(t);
                                    allParentMap.put(schoolVo.getClsId(), sendObjVos);
                                    sendObjDialog.addList(sendObjVos);
                                    sendObjDialog.setTitle(sendObjCatType);
                                    sendObjDialog.setReplace(false);
                                    sendObjDialog.show();
                                } else {
                                    ToastUtil.showLongTime(NewWriteLogActivity.this, "服务器忙，稍候重试 ！");
                                }
                                getWaitDialog().dismiss();
                            }
                        });
            } else {
                sendObjDialog.addList(sendObjVos);
                sendObjDialog.setReplace(false);
                sendObjDialog.setTitle(sendObjCatType);
                sendObjDialog.show();
            }

        } else if (ALL_CLASS_PARENT.equals(sendObjCatType)) {
            // 3 班级家长
            List<SendObjVo> sendObjVos = allParentMap.get(clsId);
            // Only a null entry triggers a request here; a cached empty list is reused as is.
            if (sendObjVos != null) {
                // The group is named after the picked school, or the category label when that name
                // is null.
                String schoolName = schoolVo.getSchoolName();
                if (schoolName == null)
                    schoolName = sendObjCatType;

                SendObjVo vo = new SendObjVo(schoolName, null);
                vo.setSendObjVos(sendObjVos);
                // Recording the class id lets getTeacherClass send it with the notice.
                vo.setTeacherClass(schoolVo.getClsId());
                adapter_send_lst.addObject(vo);
            } else {
                busA.getUserByCSId(uid, userInfoVo.getSchoolId(), schoolVo.getClsId(), "2", null, null, null, null,
                        new SendObjCallback(this, 2) {
                            @Override
                            public void onResult(List<SendObjVo> t) {
                                // Only this callback calls super.onResult before handling the
                                // result.
                                super.onResult(t);
                                if (t != null) {

                                    List<SendObjVo> sendObjVos = allParentMap.get(clsId);
                                    if (sendObjVos == null) {
                                        sendObjVos = new ArrayList<>();
                                    } else
                                        sendObjVos.clear();
                                    sendObjVos.addAll(t);
                                    allParentMap.put(clsId, sendObjVos);

                                    String schoolName = schoolVo.getSchoolName();
                                    if (schoolName == null)
                                        schoolName = sendObjCatType;

                                    SendObjVo vo = new SendObjVo(schoolName, null);
                                    vo.setSendObjVos(sendObjVos);
                                    vo.setTeacherClass(schoolVo.getClsId());
                                    adapter_send_lst.addObject(vo);
                                } else {
                                    ToastUtil.showLongTime(NewWriteLogActivity.this, "服务器忙，稍候重试 ！");
                                }
                                getWaitDialog().dismiss();
                            }
                        });

            }
        }
    }

    /**
     * 通知类型和是否需要回复监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Notice type takes 0 for a standard and 1 for a teacher notice; reply flag takes 1 when a
        // reply is needed and 0 otherwise. Both are read when sending.
        switch (checkedId) {
            case R.id.rdbtn_type_notice:
                noticeType = 0;
                break;
            case R.id.rdbtn_type_tech:
                noticeType = 1;
                break;
            case R.id.rdbtn_needreback:
                rebackType = 1;
                break;
            case R.id.rdbtn_not_needreback:
                rebackType = 0;
                break;

            default:
                break;
        }
    }

    /**
     * 1000字限制输入文本字监听
     */
    class ContentTextWatcher implements TextWatcher {
        /**
         * The full text after the latest change, checked against the limit in afterTextChanged.
         */
        private CharSequence temp;// 变化后的文本

        private int selectionStart;

        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter is updated before trimming, so for a moment it can go negative, e.g.
            // "-1/1000" at 1001 characters.
            int number = num - s.length();

            limitNuber.setText(number + "/" + num);

            selectionStart = editTextContent.getSelectionStart();
            selectionEnd = editTextContent.getSelectionEnd();
            // Over the limit, the character before the cursor is deleted (or the selection, if
            // any) and the text is set again. setText fires this watcher once more, so the
            // trimming repeats one character at a time until the text fits; the cursor is then put
            // back at the former selection end.
            if (temp.length() > num) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                editTextContent.setText(s);
                editTextContent.setSelection(tempSelection);
            }
        }
    }

}
