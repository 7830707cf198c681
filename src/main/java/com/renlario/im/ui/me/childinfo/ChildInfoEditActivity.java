/*
 * Edit screen for a child's birthday and sex, opened with a StudentVo under "data". initTitle
 * reads the child, shows its name, birthday and sex, and builds the single-choice sex dialog;
 * initListener connects the birthday row to a date picker and the sex row to that dialog. The
 * right title button copies the shown birthday and sex back into the child and sends it with
 * editStudentInfo. On success the child is returned under "data" with RESULT_OK and the screen
 * finishes. Sex is stored as "0" or "1" and shown as 男 or 女, converted in initTitle and back in
 * editStudentInfo. The file also has a row list and an adapter whose EditTexts write each edit
 * back into the row's map.
 */
package com.renlario.im.ui.me.childinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.common.AppDatePicker;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.StudentVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑孩子信息
 */

@ContentView(R.layout.child_info_detail)
public class ChildInfoEditActivity extends BaseActivity {
    private Context mContext = this;

    @ViewInject(R.id.editdata_layout_birthday)
    private RelativeLayout editdata_layout_birthday;

    @ViewInject(R.id.editdata_info_name)
    private TextView editdata_info_name;

    @ViewInject(R.id.editdata_info_birthday)
    private TextView editdata_info_birthday;

    @ViewInject(R.id.editdata_layout_sex)
    private RelativeLayout mSexLayout;

    @ViewInject(R.id.editdata_info_sex)
    private TextView mTvSex;

    /**
     * Created once in initTitle and shown each time the sex row is tapped.
     */
    private AlertDialog mSelSexDialog;

    /**
     * 孩子信息实体
     */
    private StudentVo studentVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initListener();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        setTitleContent("编辑资料");
        setTitleLeftBackground(R.drawable.title_back);
        setTitleRight("提交");
        // The child is read here rather than in onCreate; every later step uses this same object.
        studentVo = (StudentVo) this.getIntent().getSerializableExtra("data");
        editdata_info_name.setText(studentVo.getStuName());
        String birthday = studentVo.getBirthday();
        editdata_info_birthday.setText(birthday);

        String sexStr = studentVo.getSex();
        // -1 leaves no item checked in the dialog when the sex is empty or an unknown code; "0"
        // checks index 0 and "1" index 1.
        int selIndex = -1;
        if (!TextUtils.isEmpty(sexStr)) {
            if (sexStr.equals("0")) {
                sexStr = "男";
                selIndex = 0;
            } else if (sexStr.equals("1")) {
                sexStr = "女";
                selIndex = 1;
            }
        }
        // An unknown code is shown as it is, and editStudentInfo then leaves it unchanged.
        mTvSex.setText(sexStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.editdata_sex)
                .setSingleChoiceItems(R.array.sex, selIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen label becomes the sex text, which editStudentInfo later turns
                        // back into a code.
                        String[] arr = getResources().getStringArray(R.array.sex);
                        mTvSex.setText(arr[which]);
                        dialog.dismiss();
                    }
                });
        mSelSexDialog = builder.create();
    }

    private void initListener() {
        editdata_layout_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker writes the chosen date into the birthday text view, which is what
                // gets submitted.
                AppDatePicker.pickDate(getActivity(), editdata_info_birthday, 2);
            }
        });


        mSexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mSelSexDialog.show();
            }
        });
    }

    private final String TAG = "ChildInfoDetailActvity";

    /**
     * Copies the shown values into studentVo, sends it to the server, and returns it to the caller
     * only on success.
     */
    private void editStudentInfo() {

        Log.d(TAG, mTvSex.getText() + ",TAG:" + mTvSex.getTag());

        // Without a network nothing is copied into the child and no request is sent.
        if (!checkNetWork())
            return;

        // The birthday is taken exactly as the text view shows it.
        studentVo.setBirthday(editdata_info_birthday.getText().toString());

        String sexStr = mTvSex.getText().toString();

        // Only 男 and 女 are converted; any other text keeps the child's existing sex code.
        if (sexStr.equals("男")) {
            studentVo.setSex("0");
        } else if (sexStr.equals("女")) {
            studentVo.setSex("1");
        }

        PaintApi api = new PaintApi();

        // studentVo is already changed before the request; if it fails, those changes stay on this
        // screen's copy but are not returned.
        api.editStudentInfo(mContext, getUserInfoVo().getUserId(), studentVo, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("提交中...");
                getLoadingDialog().setCanceledOnTouchOutside(false);
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(mContext, t)) {
                    return;//提示错误原因.
                }
                showToast(ErrorCode.getObjectDesc(t));
                Intent intent = new Intent();
                // ChildInfoActivity reads this extra in onActivityResult and copies it into the
                // user's child list.
                intent.putExtra("data", studentVo);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast("修改失败,请稍候重试");
            }
        });
    }

    @Override
    protected void titleBtnLeft() {
        super.titleBtnLeft();
        finish();
    }

    @Override
    protected void titleBtnRight() {
        // Submitting is the right title button's only action.
        editStudentInfo();
    }

    private List<Map<String, Object>> child_info_data;

    private void init() {
        // Each row gives a title, the current value, an input type, a parameter name, an empty
        // hint and a maximum length; for example, height allows a signed decimal of up to 4
        // characters.
        addMap("身高：", studentVo.getHeight(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, "sheight", "", 4);
        addMap("体重：", studentVo.getWeight(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, "sweight", "", 2);
        addMap("兴趣爱好：", studentVo.getInterests(), InputType.TYPE_CLASS_TEXT, "interests", "", 30);
        addMap("QQ：", studentVo.getQq(), InputType.TYPE_CLASS_NUMBER, "sqq", "", 11);
        addMap("联系方式：", studentVo.getPhone(), InputType.TYPE_CLASS_PHONE, "sphone", "", 11);
        addMap("家庭地址：", studentVo.getAddr(), InputType.TYPE_CLASS_TEXT, "saddr", "", 30);
    }

    private static final String TITLE = "TITLE";
    private static final String CONTENT = "CONTENT";
    private static final String INPUTTYPE = "INPUTTYPE";
    private static final String PARAM = "PARAM";
    private static final String HINT = "HINT";
    private static final String LEN = "LEN";

    /**
     * 方法功能：填充界面所需要的字段
     *
     * @param title     左侧标题
     * @param content   右侧内容
     * @param inputType 输入类型，数字输入，非文本输入等
     * @param param     对应的参数名
     * @param hint      提示语，如果有的话
     * @param len       字符长度，最大输入的长度
     */
    private void addMap(String title, String content, int inputType, String param, String hint, int len) {
        // Stores each argument under the constant keys that MyAdapter reads back; INPUTTYPE and
        // LEN go in as Integer and are cast to int in getView.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(TITLE, title);
        map.put(CONTENT, content);
        map.put(INPUTTYPE, inputType);
        map.put(PARAM, param);
        map.put(HINT, hint);
        map.put(LEN, len);
        child_info_data.add(map);
    }

    /**
     * 方法功能：编辑孩子信息的适配器
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> data;

        public MyAdapter(Context ctx, List<Map<String, Object>> data) {
            this.inflater = LayoutInflater.from(ctx);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            ViewHoder hoder;
            // A recycled row reuses the holder kept in its tag instead of looking up its views
            // again.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.child_info_detail_item, parent, false);
                hoder = new ViewHoder();
                hoder.txtvw_title = (TextView) itemView.findViewById(R.id.txtvw_title);
                hoder.edtxt_content = (EditText) itemView.findViewById(R.id.edtxt_content);
                itemView.setTag(hoder);
            } else {
                hoder = (ViewHoder) itemView.getTag();
            }
            // The row position is stored on the EditText so its watcher can find the right row map
            // when the text changes.
            hoder.edtxt_content.setTag(position);
            Map<String, Object> dataItem = getItem(position);
            int inputType = (int) dataItem.get(INPUTTYPE);
            String title = (String) dataItem.get(TITLE);
            String content = (String) dataItem.get(CONTENT);
            String hint = (String) dataItem.get(HINT);
            int len = (int) dataItem.get(LEN);
            // A length limit is set only when len is positive.
            if (len > 0) {
                InputFilter[] lengthFilters = {new InputFilter.LengthFilter(len)};
                hoder.edtxt_content.setFilters(lengthFilters);
            }
            // An empty hint string skips setHint.
            if (!"".equals(hint)) {
                hoder.edtxt_content.setHint(hint);
            }
            hoder.edtxt_content.setInputType(inputType);
            hoder.txtvw_title.setText(title);
            hoder.edtxt_content.setText(content);
            // Each bind adds one more watcher to the EditText.
            hoder.edtxt_content.addTextChangedListener(new ContentTextWatcher(hoder.edtxt_content));
            return itemView;
        }

        class ViewHoder {
            public EditText edtxt_content;
            public TextView txtvw_title;
        }

        class ContentTextWatcher implements TextWatcher {
            private EditText edtxt;

            public ContentTextWatcher(EditText edtxt) {
                super();
                this.edtxt = edtxt;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the position tag when the text changes and stores the new text as that
                // row's CONTENT; a missing or out-of-range position is ignored.
                Integer position = (Integer) edtxt.getTag();
                int count = getCount();
                if (position != null && position > -1 && position < count) {
                    getItem(position).put(CONTENT, s.toString());
                }
            }
        }

    }
}
