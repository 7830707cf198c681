/*
 * Shows a class's parent contacts in a list sorted by pinyin, with a side letter bar for jumping
 * to an initial. Depending on the "from" extra, the user can call parents, open a chat, edit a
 * contact, or flip per-contact privacy switches. onResume builds a fresh adapter, starts the
 * privacy fetch that fills privacyList, and posts HANDLER_START so the handler runs getContacts.
 * getContacts downloads the parents, drops the signed-in user, tags each contact with an initial,
 * records where each initial first appears in alaphIndex, and posts HANDLER_SUCCESS to fill the
 * adapter. bindView reads privacyList and ecode to decide whether a phone is shown or a switch is
 * on, so rows bound while privacyList is still null use the defaults.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.SideBar;
import com.torvalio.widget.SwitchView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.PingYinUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassContactPrivacyVo;
import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClassContactPrivacyActivity extends BaseActivity {
    /**
     * Handler message codes: HANDLER_START starts the contact download and HANDLER_SUCCESS
     * delivers the sorted list; HANDLER_INIT only logs, and any other code falls to the default
     * branch.
     */
    public static final int HANDLER_INIT = 200, HANDLER_START = 201,
            HANDLER_SUCCESS = 202, HANDLER_ERR = 203, HANDLER_UPDATE = 204;
    public String[] mNicks;
    public Map<String, String> p2s = new HashMap<String, String>();
    @ViewInject(id = R.id.friend_list)
    private ListView mListView;
    private MyAdapter adapter;
    private PinyinComparator pinyinComparator;
    private String TAG = "ClassContactPrivacyActivity";
    protected Map<String, ContactVo> list;
    @ViewInject(id = R.id.friend_alaph)
    private SideBar friend_alaph;
    @ViewInject(id = R.id.txtvw_alaph)
    private TextView txtvw_alaph;
    private FinalDb stDB;
    private String data;
    private MyApplication application;
    private UserInfoVo userInfoVo;
    private String uid, loginName;
    private String schoolId;
    private String clsId;
    private String ecode;
    private String type;
    /**
     * Maps a pinyin initial to the list position of the first contact with that initial;
     * getContacts fills it and getAlaphIndex reads it for the side bar.
     */
    private HashMap<String, Integer> alaphIndex;
    private BusinessApi businessApi;
    Map<String, ContactVo> map;
    private int from;
    private String className;
    /**
     * Null until the first privacy response arrives; each later fetch replaces the whole list.
     */
    private List<ClassContactPrivacyVo> privacyList;
    /**
     * Overwritten with the label of whichever row was bound or clicked last.
     */
    private String userName;
    /**
     * Built while the activity is constructed, so its messages run on the UI thread even when they
     * are posted from the background task.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_INIT:
                    Logger.v("班级信息", "执行init方法");
                    break;
                case HANDLER_START:
                    getContacts();
                    break;
                case HANDLER_SUCCESS:
                    // The object is the contact list that getContacts attached to the
                    // HANDLER_SUCCESS message.
                    List<ContactVo> customerVos = (List<ContactVo>) msg.obj;
                    if (customerVos != null) {
                        // The list arrives already sorted with the same comparator; addList then
                        // replaces the adapter's rows instead of appending to them.
                        Collections.sort(customerVos, pinyinComparator);
                        adapter.addList(customerVos);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        alaphIndex = new HashMap<String, Integer>();
        stDB = getFinalDb();
        businessApi = new BusinessApi();
        // Students saved in the local database give the fallback school and class ids.
        List<StudentVo> students = stDB.findAll(StudentVo.class);
        pinyinComparator = new PinyinComparator();

        // Each pass overwrites the ids, so the last stored student's values remain.
        for (int i = 0; i < students.size(); i++) {
            schoolId = students.get(i).getSchoolId();
            clsId = students.get(i).getClsId();
        }
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        ecode = userInfoVo.getEcode();
        type = userInfoVo.getType();
        loginName = userInfoVo.getLoginname();
        // Type "1" takes the ids from the user profile and type "2" takes them from the last
        // stored student.
        if (type.equals("1")) {
            schoolId = userInfoVo.getSchoolId();
            clsId = userInfoVo.getClsId();
        } else if (type.equals("2")) {
            for (int i = 0; i < students.size(); i++) {
                schoolId = students.get(i).getSchoolId();
                clsId = students.get(i).getClsId();
            }
        }

        // These extras replace whatever ids were chosen above, so the caller must pass schoolId
        // and clsId or the request will go out with nulls.
        schoolId = (String) getIntent().getSerializableExtra("schoolId");
        clsId = (String) getIntent().getSerializableExtra("clsId");
        className = (String) getIntent().getSerializableExtra("className");
        // The caller must supply "from" as an Integer extra, because unboxing a missing extra into
        // an int throws.
        from = (Integer) getIntent().getSerializableExtra("from");
        // With from == 1, tapping a row opens the contact editor; with from == 3, onResume makes
        // the adapter the click listener; any other value leaves rows without a click action.
        if (from == 1) {
            mListView.setOnItemClickListener(new NotifiyOnClick());
        }
        list = new HashMap<String, ContactVo>();
        System.out.println("list" + list);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        // The side bar shows the letter being touched in txtvw_alaph.
        friend_alaph.setTextDialog(txtvw_alaph);
        friend_alaph.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first contact with the touched initial; the result is -1 when no
                // contact has it or the data has not loaded yet, and the list then stays where it
                // is.
                int index = getAlaphIndex(s);
                if (index != -1) {
                    mListView.setSelection(index);
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        // Type "1" appends the contacts title resource to the class name, type "2" appends a
        // parent-members label, and any other type leaves the title unset.
        if (type.equals("1")) {
            setTitleContent(className + getResources().getString(R.string.contacts_titile));
        } else if (type.equals("2")) {
            setTitleContent(className + "家长成员列表");
        }

        setBtnBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is created on every resume, so both requests are sent again and the list
        // is rebuilt each time the screen comes back.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        if (from == 3) {
            mListView.setOnItemClickListener(adapter);
        }
        // The privacy fetch and the contact fetch run concurrently, so either one may finish
        // first.
        getContactsPrivacy();
        initAdapterView();
    }

    /**
     * The background task only posts HANDLER_START and returns null; the network request itself is
     * started from the handler on the UI thread.
     */
    void initAdapterView() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                handler.sendEmptyMessage(HANDLER_START);
                return null;
            }

        }.execute();
    }

    private void getContacts() {
        // Without a connection, a toast is shown and nothing is loaded.
        if (!NetworkUtils.haveInternet(this)) {
            Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
        } else {
            BusinessApi busA = new BusinessApi();
            busA.parentListAction(uid, schoolId, clsId, "0", "1000000", new PanLvApi.ClientAjaxCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("正在获取班级通讯录......");
                    getWaitDialog().show();
                }

                @SuppressLint("NewApi")
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // ErrorCode.getData extracts the payload; when it returns null, the dialog
                    // closes and nothing else happens.
                    String data = ErrorCode.getData(getBaseContext(), t);
                    getWaitDialog().cancel();
                    try {
                        if (data != null) {
                            String data1;
                            // The payload is URL-encoded UTF-8 text, decoded here before any
                            // checks.
                            data1 = URLDecoder.decode(data, "utf-8");
                            Logger.v(TAG, "获得到的班级通讯录信息" + data1);
                            // "[]" means the class has no contacts, while an empty string or "0"
                            // is treated as a failure; anything else is parsed as a JSON array of
                            // ContactVo.
                            if (data1.equals("[]")) {
                                showToast("班级通讯录为空!");
                            } else if (data1.isEmpty() || data1.equals("0")) {
                                showToast("获取班级通讯录失败,请稍候再试!");
                                Logger.v("xdyLog.Rev", "获取班级通讯录失败");
                            } else {

                                List<ContactVo> list = JSON.parseArray(data1, ContactVo.class);
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        ContactVo vo = list.get(i);
                                        // Removes the signed-in user, matched by login name, so
                                        // they do not appear in their own class list.
                                        if (loginName.equals(vo.getLoginName())) {
                                            list.remove(vo);
                                            // the next entry has moved into slot i
                                            i--;
                                            continue;
                                        }
                                        String name = vo.getTrueName();

                                        String nickName = null;
                                        if (!TextUtils.isEmpty(name)) {
                                            // Strips line breaks and spaces before taking the
                                            // first character, so a true name of " Li Lei" yields
                                            // "L" rather than a blank; a blank name leaves
                                            // nickName null.
                                            String tempString = name.replace("\n", "").replace("\r\n", "").replace(" ",
                                                    "");
                                            if (!TextUtils.isEmpty(tempString))
                                                nickName = tempString.substring(0, 1);
                                        }

                                        // The first-letter spelling of that character becomes the
                                        // contact's pinyin key, which is used both for the
                                        // side-bar index and for the sort.
                                        String catalog = PingYinUtil.converterToFirstSpell(nickName);

                                        vo.setPingyin(catalog);
                                    }
                                }

                                Message message = new Message();
                                message.what = HANDLER_SUCCESS;

                                // Sorting happens before indexing so that the positions stored in
                                // alaphIndex match the rows the adapter will show; for example,
                                // sorted initials A, A, B give A→0 and B→2.
                                Collections.sort(list, pinyinComparator);
                                if (list != null) {
                                    for (int i = 0, len = list.size(); i < len; i++) {
                                        ContactVo vo = list.get(i);
                                        // Only the first position of each initial is stored, so
                                        // the side bar lands on the top of each group.
                                        if (!alaphIndex.containsKey(vo.getPingyin())) {
                                            alaphIndex.put(vo.getPingyin(), i);
                                        }
                                    }
                                }

                                message.obj = list;
                                // Handing the list over by message keeps the sort and the adapter
                                // update on the handler's queue.
                                handler.sendMessage(message);

                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // A decoding failure is only printed; no toast is shown and the list is
                        // not updated.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().cancel();
                    showToast("获取班级通讯录失败,请稍候再试!");
                    Logger.v("xdyLog.Error", "获取班级通讯录失败");
                }
            });
        }
    }

    /**
     * Downloads the privacy records into privacyList; the adapter is not refreshed here, so only
     * rows bound afterwards reflect the new records.
     */
    private void getContactsPrivacy() {
        if (!NetworkUtils.haveInternet(this)) {
            Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
        } else {
            NewBusinessApi busA = new NewBusinessApi();
            busA.phonePrivacyAction(uid, "1", new PanLvApi.ClientAjaxCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("正在获取班级通讯录隐私设置......");
                    getWaitDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    String data = ErrorCode.getData(getBaseContext(), t);
                    ErrorCode.getError(t);
                    getWaitDialog().cancel();
                    if (data != null) {
                        String data1;
                        try {
                            data1 = URLDecoder.decode(data, "utf-8");
                            Logger.v("通讯录隐私", data1);
                            // Replaces privacyList with the parsed records, to be read by
                            // bindView.
                            privacyList = JSON.parseArray(data1, ClassContactPrivacyVo.class);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().cancel();
                    Logger.v("获取班级通讯录失败", strMsg);
                }
            });
        }
    }

    /**
     * Sends one privacy change: opuid is the contact's user id, the userName parameter shadows the
     * field and receives the contact's login name, and open is "2" when the switch is on and "1"
     * when it is off.
     */
    private void SetContactsPrivacy(String opuid, String userName, String open) {
        if (!NetworkUtils.haveInternet(this)) {
            Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
        } else {
            NewBusinessApi busA = new NewBusinessApi();
            busA.privacySetAction(uid, "2", "2", opuid, userName, open, new PanLvApi.ClientAjaxCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    getWaitDialog().setMessage("正在获取班级通讯录隐私设置......");
                    getWaitDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    String data = ErrorCode.getData(getBaseContext(), t);
                    ErrorCode.getError(t);
                    getWaitDialog().cancel();
                    if (data != null) {
                        String data1;
                        try {
                            data1 = URLDecoder.decode(data, "utf-8");
                            Logger.v("通讯录隐私", data1);
                            // Only a decoded answer of "1" counts as success; any other value
                            // shows the retry toast.
                            if (data1.equals("1")) {
                                showToast("设置成功");
                            } else {
                                showToast("设置失败，请重新尝试！");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getWaitDialog().cancel();
                    Logger.v("获取班级通讯录失败", strMsg);
                }
            });
        }
    }

    /**
     * Call button handler; the button's tag holds the ContactVo that bindView attached to it.
     */
    private View.OnClickListener playPhoneCall = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ContactVo contactVo = (ContactVo) v.getTag();
            if (contactVo != null) {
                // call phone
                getPromptDialog().addCannel();
                getPromptDialog().setMessage("拨打此电话？");
                getPromptDialog().setConfirmText("确定");
                // Dialing happens only after the user confirms in the prompt dialog.
                getPromptDialog().addConfirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String telNum = contactVo.getPhone();
                        if (telNum != null && !telNum.trim().equals("")) {
                            // A phone field may hold several numbers separated by ';', and only
                            // the first is dialed; for example, "111;222" dials "111".
                            String[] phoneNumbers = telNum.split(";");
                            telNum = phoneNumbers[0];
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // which Android allows only with the CALL_PHONE permission.
                            Intent telI = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + telNum));
                            startActivity(telI);
                        } else {
                            Toast.makeText(ClassContactPrivacyActivity.this, "电话号为空",
                                    Toast.LENGTH_SHORT).show();

                        }
                        // The prompt closes whether or not a call was started.
                        getPromptDialog().cancel();

                    }
                });
                getPromptDialog().show();
            }
        }
    };

    /**
     * 返回某个字母对应的联系人的index
     */
    private int getAlaphIndex(String key) {
        // Returns -1 both for letters with no contact and before alaphIndex has been filled.
        if (alaphIndex != null && alaphIndex.containsKey(key)) {
            return alaphIndex.get(key);
        }

        return -1;
    }

    /**
     * Adapter for the ContactVo rows; it also acts as the row click listener when from == 3.
     */
    class MyAdapter extends ObjectBaseAdapter<ContactVo> implements AdapterView.OnItemClickListener {
        private FinalBitmap finalBitmap;

        @Override
        public void addList(List<ContactVo> lists) {
            // Clears the existing rows first, so each delivery replaces the list rather than
            // growing it.
            super.removeAll();
            super.addList(lists);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public ContactVo getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; no code here reads the ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The avatar loader is fetched from FinalFactory on every getView call, before the row
            // is bound.
            finalBitmap = FinalFactory.createFinalAlbumBitmap(ClassContactPrivacyActivity.this);
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.contact_item1, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            bindView(viewHolder, position);

            return convertView;
        }

        private void bindView(ViewHolder viewHolder, int position) {
            ContactVo contactVo = getItem(position);
            // cVo is the final copy captured by this row's switch listener.
            final ContactVo cVo = getItem(position);
            Boolean isCheck = true;
            Boolean isPrivacy = true;

            String stuName = contactVo.getStuName();
            String speak = contactVo.getSpeakname();
            String name = contactVo.getTrueName();
            String tempName;
            String text;
            // An empty speakname, or the literal "null", gives a "<student>'s parent" label;
            // otherwise the relation is spelled out. For example, name "Wang", student "Li" and
            // speakname "mother" give text "Wang(Li的mother)" and tempName "Li的mother".
            if (TextUtils.isEmpty(speak) || speak.equals("null")) {
                tempName = stuName + "的家长";
                text = name + "(" + stuName + "的家长)";
                userName = text;
            } else {
                tempName = stuName + "的" + speak;
                text = name + "(" + stuName + "的" + speak + ")";
                userName = text;
            }

            String nickName = null;
            // The initial here comes from the raw first character, with no whitespace stripping as
            // in getContacts.
            if (!TextUtils.isEmpty(name))
                nickName = name.substring(0, 1);

            String catalog = PingYinUtil.converterToFirstSpell(nickName);
            // The catalog header appears on the first row and wherever the initial differs from
            // the previous row's; initials A, A, B show headers on rows 0 and 2 only.
            if (position == 0) {
                viewHolder.txtCatalog.setVisibility(View.VISIBLE);
                viewHolder.txtCatalog.setText(catalog);
            } else {
                String tempNickName = null;
                String tempString = getItem(position - 1).getTrueName();
                if (!TextUtils.isEmpty(tempString))
                    tempNickName = tempString.substring(0, 1);

                String lastCatalog = PingYinUtil.converterToFirstSpell(tempNickName);
                if (catalog.equals(lastCatalog)) {
                    viewHolder.txtCatalog.setVisibility(View.GONE);
                } else {
                    viewHolder.txtCatalog.setVisibility(View.VISIBLE);
                    viewHolder.txtCatalog.setText(catalog);
                }

            }

            String sex = contactVo.getSex();
            // Only URLs starting with "http:" are loaded remotely; otherwise sex "1" gets the
            // woman avatar and any other value the man avatar.
            if (!TextUtils.isEmpty(contactVo.getPicUrl())
                    && contactVo.getPicUrl().startsWith("http:")) {
                finalBitmap.display(viewHolder.ivAvatar, contactVo.getPicUrl());
            } else {
                if (!TextUtils.isEmpty(sex) && sex.equals("1"))
                    viewHolder.ivAvatar.setImageResource(R.drawable.head_woman);
                else
                    viewHolder.ivAvatar.setImageResource(R.drawable.head_man);
            }

            // With from == 1, a record whose opid equals ecode and whose userId equals this
            // contact's id hides the phone when pritype is "1"; when several records match, the
            // last one wins.
            if (from == 1) {
                if (privacyList != null) {
                    for (int i = 0; i < privacyList.size(); i++) {
                        if (privacyList.get(i).getOpid().equals(ecode) && privacyList.get(i).getUserId().equals(contactVo.getUserId())) {
                            if (privacyList.get(i).getPritype().equals("1")) {
                                isPrivacy = false;
                            } else {
                                isPrivacy = true;
                            }
                        }
                    }
                }

                // An empty phone hides the number and the call button regardless of privacy.
                if (TextUtils.isEmpty(contactVo.getPhone())) {
                    viewHolder.numbers.setVisibility(View.GONE);
                    viewHolder.call.setVisibility(View.GONE);
                } else {
                    viewHolder.numbers.setText(contactVo.getPhone());
                    viewHolder.numbers.setVisibility(View.VISIBLE);
                    viewHolder.call.setVisibility(View.VISIBLE);
                    if (!isPrivacy) {
                        viewHolder.call.setVisibility(View.GONE);
                        viewHolder.numbers.setVisibility(View.GONE);
                    }
                }

                // The tag gives playPhoneCall the contact for this row.
                viewHolder.call.setTag(contactVo);
                viewHolder.call.setOnClickListener(playPhoneCall);
                viewHolder.parents.setText(text);
            } else {
                // For every from value other than 1, the phone and call button are hidden; from ==
                // 3 shows the full label without a switch, and other values show tempName with the
                // switch.
                viewHolder.numbers.setVisibility(View.GONE);
                viewHolder.call.setVisibility(View.GONE);
                if (from == 3) {
                    viewHolder.parents.setText(text);
                    viewHolder.btnSwitch.setVisibility(View.GONE);
                } else {
                    viewHolder.parents.setText(tempName);
                    viewHolder.ivAvatar.setOnClickListener(null);
                    viewHolder.btnSwitch.setVisibility(View.VISIBLE);
                }

                // Here the match runs the other way from the from == 1 branch: userId must equal
                // ecode and opid must equal the contact's id. Pritype "1" turns the switch off,
                // and with no matching record it stays on.
                if (privacyList != null) {
                    for (int i = 0; i < privacyList.size(); i++) {
                        Logger.v("通讯录隐私", "ecode" + ecode);
                        Logger.v("通讯录隐私", "contactVo.getUserId()=" + contactVo.getUserId());
                        if (privacyList.get(i).getUserId().equals(ecode)) {
                            Logger.v("通讯录隐私", "进入getUserId(()");
                            if (privacyList.get(i).getOpid().equals(contactVo.getUserId())) {
                                Logger.v("通讯录隐私", "进入getOpid()");
                                if (privacyList.get(i).getPritype().equals("1")) {
                                    Logger.v("通讯录隐私",
                                            "privacyList.get(i).getPritype()" + privacyList.get(i).getPritype());
                                    isCheck = false;
                                } else {
                                    Logger.v("通讯录隐私",
                                            "privacyList.get(i).getPritype()2" + privacyList.get(i).getPritype());
                                    isCheck = true;
                                }
                            }
                        }
                    }
                }

                // The status is set before this row's own listener is attached below.
                if (isCheck) {
                    viewHolder.btnSwitch.setSwitchStatus(true);
                } else {
                    viewHolder.btnSwitch.setSwitchStatus(false);
                }

                // Turning a switch on sends "2" and turning it off sends "1", then the privacy
                // records are fetched again; the two requests run concurrently, and rows already
                // on screen are not rebound.
                viewHolder.btnSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

                    @Override
                    public void onSwitchChanged(boolean open) {
                        if (open) {
                            SetContactsPrivacy(cVo.getUserId(), cVo.getLoginName(), "2");
                        } else {
                            SetContactsPrivacy(cVo.getUserId(), cVo.getLoginName(), "1");
                        }
                        getContactsPrivacy();
                    }

                });
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up a stored friend record with this contact's uid; doubling single quotes
            // keeps the uid a single SQL string literal, so "a'b" becomes 'a''b'.
            ContactVo contactVo = getItem(position);
            FinalDb finalDb = getFinalDb();

            List<CustomerVo> customerVos = finalDb.findAllByWhere(CustomerVo.class,
                    "uid='" + String.valueOf(contactVo.getUid()).replace("'", "''") + "' and friend = '1'");

            Logger.v(TAG, "userId=" + contactVo.getUserId());
            Logger.v(TAG, "getUid=" + contactVo.getUid());
            Logger.v(TAG, "uid=" + uid);
            Logger.v(TAG, "customerVos=" + customerVos.toString());

            // A known friend opens FriendChattingActivity with the stored record; otherwise a
            // CustomerVo is built from the contact, using the same label as bindView, and
            // StrangerChattingActivity is opened.
            if (customerVos != null && customerVos.size() > 0) {
                CustomerVo customerVo = customerVos.get(0);
                Intent intent = new Intent(ClassContactPrivacyActivity.this,
                        FriendChattingActivity.class);
                intent.putExtra("data", customerVo);
                startActivity(intent);
            } else {
                CustomerVo customerVo = new CustomerVo();
                customerVo.setUid(contactVo.getUid());

                String stuName1 = contactVo.getStuName();
                String speak1 = contactVo.getSpeakname();
                String name1 = contactVo.getTrueName();
                String tempName1;
                String name11;
                if (TextUtils.isEmpty(speak1) || speak1.equals("null")) {
                    tempName1 = stuName1 + "的家长";
                    name11 = name1 + "(" + stuName1 + "的家长)";
                    userName = name11;
                } else {
                    tempName1 = stuName1 + "的" + speak1;
                    name11 = name1 + "(" + stuName1 + "的" + speak1 + ")";
                    userName = name11;
                }
                customerVo.setName(name11);

                customerVo.setHead(contactVo.getPicUrl());
                String sex1 = contactVo.getSex();
                customerVo.setSex(contactVo.getSex());
                Logger.v(TAG, contactVo.getSex());

                Intent intent = new Intent(ClassContactPrivacyActivity.this,
                        StrangerChattingActivity.class);
                intent.putExtra("data", customerVo);
                startActivity(intent);
            }
        }
    }

    class IndividualCenterOnClick implements SwitchView.OnSwitchChangeListener {
        @Override
        public void onSwitchChanged(boolean open) {
        }
    }

    /**
     * Used only when from == 1: passes the tapped ContactVo to EditContactActivity.
     */
    class NotifiyOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.v("点击了==", position + "");
            ContactVo contactVo = adapter.getItem(position);
            Intent intent = new Intent(ClassContactPrivacyActivity.this, EditContactActivity.class);
            intent.putExtra("data", contactVo);
            startActivity(intent);

        }

    }

    /**
     * 拼音比较器
     */
    public class PinyinComparator implements Comparator<ContactVo> {
        @Override
        public int compare(ContactVo cv1, ContactVo cv2) {
            String o1 = cv1.getTrueName();
            String o2 = cv2.getTrueName();
            // Empty true names compare as "#" so that getPingYin always receives a non-empty
            // string.
            if (TextUtils.isEmpty(o1))
                o1 = "#";

            if (TextUtils.isEmpty(o2))
                o2 = "#";

            String pinyin1 = PingYinUtil.getPingYin(o1);
            String pinyin2 = PingYinUtil.getPingYin(o2);
            // String.compareTo compares character codes, so the ordering is case-sensitive on the
            // pinyin strings.
            return pinyin1.compareTo(pinyin2);
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {

        ImageView ivAvatar;

        TextView txtCatalog;

        TextView parents;

        TextView parentsName;
        TextView numbers;

        ImageButton call;

        SwitchView btnSwitch;

        public static ViewHolder getInstance(View convertView) {
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.txtCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
            viewHolder.ivAvatar = (ImageView) convertView
                    .findViewById(R.id.contactitem_avatar_iv);
            viewHolder.parents = (TextView) convertView
                    .findViewById(R.id.parents);
            viewHolder.parentsName = (TextView) convertView.findViewById(R.id.parents_name);
            viewHolder.numbers = (TextView) convertView.findViewById(R.id.phone_number);
            viewHolder.call = (ImageButton) convertView.findViewById(R.id.contactitem_call);
            viewHolder.btnSwitch = (SwitchView) convertView.findViewById(R.id.contact_privacy_setting);
            // New holders start with the switch on, which matches bindView's default when no
            // privacy record matches.
            viewHolder.btnSwitch.setSwitchStatus(true);

            return viewHolder;
        }
    }
}
