/*
 * Shows the user's saved search history and a server-fetched list of hot keywords as tag clouds,
 * and turns a typed, history or hot-keyword search into a launch of one of several result screens.
 * Extras from the caller set platform, tag, type and the context objects: tag picks the result
 * screen, and type picks the edit hint and the hot-key query. The history tags come from the list
 * UserInfoVo returned; each typed search appends to it, writes it back with setHotKeyList and
 * refreshes the cloud. Every search path ends in searchForResult, which starts the target and
 * finishes this screen.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.common.Logger;
import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.teach.MyPicBookListActivity;
import com.renlario.im.app.ui.teach.PicBookListActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.HotKeyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TaskVo;
import com.renlario.im.vo.UserInfoVo;
import com.torvalio.widget.flowlayout.FlowLayout;
import com.torvalio.widget.flowlayout.TagAdapter;
import com.torvalio.widget.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_search)
    private EditText editSearch;

    @ViewInject(id = R.id.id_flowlayout)
    private TagFlowLayout mFlowLayout;

    /**
     * Filled only after a successful hot-key response; the history cloud is mFlowLayout.
     */
    @ViewInject(id = R.id.hotkey_flowlayout)
    private TagFlowLayout hotKeyFlowLayout;

    @ViewInject(id = R.id.clear_history)
    private TextView clearHis;

    @ViewInject(id = R.id.title_right)
    private TextView btnCancle;

    private UserInfoVo userInfoVo;

    /**
     * History entries backing tagAdapter; a clicked tag's position indexes into this list.
     */
    private List<HotKeyVo> searchHis;

    /**
     * Last parsed hot keywords; the hot-key click listener reads positions from this field, so it
     * must be set before that listener fires.
     */
    private List<HotKeyVo> hotKeyList;

    private TagAdapter<HotKeyVo> tagAdapter;

    /**
     * Assigned in addListener; the getView of both adapters inflates R.layout.tv with it, so no
     * tag may be drawn before that assignment.
     */
    private LayoutInflater mInflater;

    private MyApplication application;

    private String[] mVals = {"Hello", "Android", "Weclome Hi ", "Button",
            "TextView", "Hello", "Android", "Weclome", "Button ImageView",
            "TextView", "Helloworld", "Android", "Weclome Hello", "Button Text",
            "TextView"
    };

    private String userId;

    private String TAG = "SearchActivity";

    private int platform = 1;

    /**
     * Chooses the result screen in searchForResult: 1 MyPicBookListActivity, 2
     * TeachingTaskActivity, 3 HomeWorkActivity, 4 ClassShowActivity, any other value
     * PicBookListActivity.
     */
    private int tag = 1;

    /**
     * Content filter read from extras, where a missing value yields 2 rather than this field's 0;
     * it also drives the hint, the hot-key query and the extras of the picture-book lists.
     */
    private int type = 0;

    private StudentVo studentVo;

    private ClassVo classVo;

    private String stuId;

    private TaskVo taskVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sercher_layout);
        initData();
        addListener();
    }

    private void initData() {
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        userId = userInfoVo.getEcode();
        searchHis = userInfoVo.getHotKeyList();
        // Created here but attached only in addListener, after mInflater exists, because getView
        // dereferences mInflater.
        tagAdapter = new TagAdapter<HotKeyVo>(searchHis) {

            @Override
            public View getView(FlowLayout parent, int position,
                                HotKeyVo hotKey) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                        mFlowLayout, false);
                tv.setText(hotKey.getHotKey());
                return tv;
            }
        };
        // getExtras() returns null when the intent has no extras, so callers must always pass a
        // bundle or the next line fails.
        Bundle bundle = getIntent().getExtras();
        platform = bundle.getInt("platform", 1);
        tag = bundle.getInt("tag", 1);
        type = bundle.getInt("type", 2);
        studentVo = (StudentVo) bundle.getSerializable("studentVo");
        classVo = (ClassVo) bundle.getSerializable("classVo");
        stuId = bundle.getString("stuId");
        taskVo = (TaskVo) bundle.getSerializable("taskVo");
        // 0 gets the picture-book hint, 2 the picture-book-and-song hint, and every other value
        // the song hint.
        if (type == 0) {
            editSearch.setHint("绘本");
        } else if (type == 2) {
            editSearch.setHint("绘本、歌曲");
        } else {
            editSearch.setHint("歌曲");
        }
        // Runs after type is read, since the hot-key query is derived from type.
        getHotKey();
    }

    private void addListener() {
        // Must precede setAdapter below, which can make the adapter build tag views.
        mInflater = LayoutInflater.from(this);
        mFlowLayout.setSelected(false);
        mFlowLayout.setAdapter(tagAdapter);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                searchForResult(searchHis.get(position).getHotKey());
                // Returning false leaves the tag's selection handling to TagFlowLayout; the search
                // itself has already been launched.
                return false;
            }
        });

        // 选中
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
        clearHis.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action triggers a search; other editor actions fall
                // through to the default handling via the false return.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = v.getText().toString();
                    // No duplicate or empty check: searching the same text twice adds two tags,
                    // and an empty field adds an empty tag.
                    searchHis.add(new HotKeyVo(search, 1));
                    userInfoVo.setHotKeyList(searchHis);
                    // Redraws the history cloud from searchHis before this screen is finished by
                    // searchForResult.
                    tagAdapter.notifyDataChanged();
                    searchForResult(search);
                }
                return false;
            }
        });
    }

    /**
     * 搜索
     */
    private void searchForResult(String searchVal) {
        // Example: tag 3 with search "abc" starts HomeWorkActivity with searchVal "abc", stuId and
        // taskVo; only the picture-book branches forward platform and type.
        if (tag == 1) {
            Intent intent = new Intent(this, MyPicBookListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("platform", platform);
            bundle.putString("searchVal", searchVal);
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (tag == 2) {
            // Tags 2 and 4 forward the same extras (studentVo, classVo) and differ only in the
            // target screen.
            Intent intent = new Intent(this, TeachingTaskActivity.class);
            intent.putExtra("searchVal", searchVal);
            intent.putExtra("studentVo", studentVo);
            intent.putExtra("classVo", classVo);
            startActivity(intent);
        } else if (tag == 3) {
            Intent intent = new Intent(this, HomeWorkActivity.class);
            intent.putExtra("searchVal", searchVal);
            intent.putExtra("stuId", stuId);
            intent.putExtra("taskVo", taskVo);
            startActivity(intent);
        } else if (tag == 4) {
            Intent intent = new Intent(this, ClassShowActivity.class);
            intent.putExtra("searchVal", searchVal);
            intent.putExtra("studentVo", studentVo);
            intent.putExtra("classVo", classVo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PicBookListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("platform", platform);
            bundle.putInt("type", type);
            bundle.putString("searchVal", searchVal);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Finishing after every branch keeps the search screen out of the back stack, so Back from
        // the results skips it.
        finish();
    }

    /**
     * 得到搜索的关键字
     */
    public void getHotKey() {
        // Checks run in this order and stop at the first failure with its own toast, sending no
        // request: network, then storage mounted, then storage available.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getResources().getString(R.string.toast_network));
            return;
        }
        if (!FileTool.isMounted()) {
            showToast(getResources().getString(R.string.toast_sdcard_mounted));
            return;
        }
        if (!FileTool.isSDCardAvailable()) {
            showToast(getResources().getString(R.string.toast_sdcard_available));
            return;
        }
        PaintApi busA = new PaintApi();
        // type 2 sends an empty string; any other type sends its decimal text, e.g. 0 becomes "0".
        String hotType = type == 2 ? "" : type + "";
        busA.getHotKeyAction(this, userId, hotType,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Proceeds only if ErrorCode.getData returns a non-empty string; otherwise
                        // the hot-key cloud stays without an adapter.
                        String data = ErrorCode.getData(SearchActivity.this.getBaseContext(), t);
                        Logger.logE(SearchActivity.this.TAG, data);
                        if (!TextUtils.isEmpty(data)) {
                            // Stored in the field before the listener is installed, so tag
                            // positions clicked later map to this parsed list.
                            hotKeyList = JSON.parseArray(data, HotKeyVo.class);
                            hotKeyFlowLayout.setSelected(false);
                            hotKeyFlowLayout.setAdapter(new TagAdapter<HotKeyVo>(hotKeyList) {

                                @Override
                                public View getView(FlowLayout parent, int position,
                                                    HotKeyVo hotKey) {
                                    TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                                            hotKeyFlowLayout, false);
                                    tv.setText(hotKey.getHotKey());
                                    return tv;
                                }
                            });
                            hotKeyFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

                                @Override
                                public boolean onTagClick(View view, int position, FlowLayout parent) {
                                    searchForResult(hotKeyList.get(position).getHotKey());
                                    return false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                finish();
                break;
            case R.id.clear_history:
                // Drops the history on the user object and empties the visible cloud; the next
                // typed search appends to searchHis again.
                userInfoVo.setHotKeyList(null);
                tagAdapter.removeAll();
                break;
        }
    }
}
