/*
 * Shows one week of recipes for a school. On open it reads the schoolId, stuId and name extras,
 * clears the recipe notification and the stored push records for that school, and sends a refresh
 * broadcast. It then fetches the newest week through PaintApi.newestAction and appends its day
 * entries to MyAdapter. The title buttons open the history list or the add screen for a result,
 * and onActivityResult either re-fetches or swaps in the chosen week. Each row shows up to five
 * meal slots picked by typeKey 1 to 5, and tapping a row opens that day's detail.
 */
package com.renlario.im.ui.home.recipes;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushRecipeVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.recipes.BabyWeekRecipeVo;
import com.renlario.im.vo.home.recipes.RecipeContentVo;
import com.renlario.im.vo.home.recipes.RecipeDataVo;
import com.renlario.im.vo.home.recipes.RecipeListVo;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.baby_week_recipe)
public class RecipeWeekListActivity extends BaseActivity {
    /**
     * Filled in initData; its user id goes with every fetch and its type decides which title
     * buttons appear and whether the add screen may open.
     */
    private UserInfoVo userInfoVo;
    /**
     * Shared display options passed to every image load in bindView.
     */
    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
    private Context mContext = this;
    private MyAdapter adapter;
    private PaintApi api;
    List<BabyWeekRecipeVo> listRecipeVo;

    /**
     * Request code for the add screen; onActivityResult matches it to clear the list and fetch
     * again.
     */
    public static final int REQUEST_ADD_RECIPE = 1;

    private String schoolId;
    private String stuId;
    private String type;
    private String name;

    @ViewInject(R.id.baby_week_list)
    private XListView listMsgView;
    @ViewInject(R.id.baby_week_time)
    private TextView weekTime;

    /**
     * Packs the three extras under the same keys that initData reads. With start false the intent
     * is only returned, so the caller can launch it another way.
     */
    public static Intent getStartIntent(Context mCtx, boolean start, String schoolId, String name, String stuId) {
        Intent intent = new Intent(mCtx, RecipeWeekListActivity.class);
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("stuId", stuId);
        intent.putExtra("name", name);
        if (start) {
            mCtx.startActivity(intent);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before baseInit so that name and type are already set; initTitle reads both fields.
        initData();
        super.baseInit();
    }

    private void initData() {
        userInfoVo = super.getUserInfoVo();
        type = userInfoVo.getType();
        Intent intent = getIntent();
        schoolId = intent.getStringExtra("schoolId");
        stuId = intent.getStringExtra("stuId");
        name = intent.getStringExtra("name");
        // Cancels the recipe notification when this screen opens. A failure is only logged so
        // setup continues.
        try {
            NotificationManager notificationManager = (NotificationManager)
                    this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(SystemNotify.RECIPE_ID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes every stored PushRecipeVo row whose schoolId matches this screen's school. A
        // DbException is printed and setup continues.
        try {
            getDB().delete(PushRecipeVo.class, WhereBuilder.b("schoolId", "=", schoolId));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // Sent from finally, so the refresh action goes out whether or not the delete
            // succeeded; receivers must register this exact action string.
            Intent intent1 = new Intent("intent.action.ACTION_REFRESH_COOK");
            sendBroadcast(intent1);
        }

        api = new PaintApi();
        adapter = new MyAdapter();
        //上拉刷新不可用
        listMsgView.setPullLoadEnable(false);
        // With both pull directions off, the list changes only through newest() and
        // onActivityResult.
        listMsgView.setPullRefreshEnable(false);
        listMsgView.setAdapter(adapter);
        newest();
    }

    @Override
    protected void initTitle() {
        // Falls back to the fixed label when the name extra is null or empty.
        if (!TextUtils.isEmpty(name)) {
            setTitleContent(name);
        } else {
            setTitleContent("宝宝食谱");
        }
        // Type "11" or "3" gets both the history and new buttons, "2" or "1" gets only history,
        // and any other type gets neither.
        if (("11".equals(type) || "3".equals(type))) {
            setTitleRight("历史");
            this.setTitleRight2("新建");
        } else if ("2".equals(type) || "1".equals(type)) {
            setTitleRight("历史");
        }
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // Passes only schoolId, so the history list is scoped to the same school as this screen.
        Intent intent = new Intent(mContext, RecipeTitleListActivity.class);
        intent.putExtra("schoolId", schoolId);
        // REQUEST_RECIPE is matched in onActivityResult to take the chosen week back from the
        // history list.
        startActivityForResult(intent, RecipeTitleListActivity.REQUEST_RECIPE);
    }

    @Override
    protected void titleBtnRight2() {
        super.titleBtnRight2();
        // Repeats the type check from initTitle, so the add screen opens only for the types that
        // were given the button.
        if ("11".equals(type) || "3".equals(type)) {
            Intent intent = new Intent(this, AddRecipesActivity.class);
            startActivityForResult(intent, REQUEST_ADD_RECIPE);
        }
    }

    /**
     * Shows the loading dialog in onStart and cancels it on both success and failure. Results are
     * appended, not replaced, so a caller that reloads must call adapter.removeAll first, as
     * onActivityResult does.
     */
    public void newest() {
        api.newestAction(this, userInfoVo.getUserId(), schoolId, stuId, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("获取食谱中......");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().cancel();
                // On an error reply it returns after closing the dialog, leaving the list and week
                // title unchanged.
                if (ErrorCode.isError(null, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // An empty payload or the literal "[]" leaves the current rows and title
                // untouched; anything else is parsed as one RecipeListVo holding the week title
                // and its day entries.
                if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                    RecipeListVo recipeListVo = JSON.parseObject(data, RecipeListVo.class);
                    List<RecipeContentVo> list = recipeListVo.getContent();
                    adapter.addList(list);
                    // An empty title clears the text, so a label from an earlier week does not
                    // remain.
                    if (!TextUtils.isEmpty(recipeListVo.getTitle())) {
                        weekTime.setText(recipeListVo.getTitle());
                    } else {
                        weekTime.setText("");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().cancel();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled child screen leaves the current week on display.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_ADD_RECIPE) {
                // Clears first because newest() appends; without it the week fetched on open would
                // be listed twice next to the reloaded one.
                adapter.removeAll();
                newest();
            } else if (requestCode == RecipeTitleListActivity.REQUEST_RECIPE) {
                // The history screen returns the whole week as a serializable extra, so it is
                // shown directly with no network request.
                RecipeListVo recipeListVo = (RecipeListVo) data.getSerializableExtra("recipeListVo");
                adapter.removeAll();
                adapter.addList(recipeListVo.getContent());
                weekTime.setText(recipeListVo.getTitle());

            }
        }
    }

    /**
     * Backs the list with the inherited lists field; each item is one day's RecipeContentVo.
     */
    class MyAdapter extends ObjectBaseAdapter<RecipeContentVo> {
        @Override
        public void addList(List<RecipeContentVo> list) {
            if (list == null) {
                return;
            }
            getLists().addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecipeContentVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<RecipeContentVo> getLists() {
            return lists;
        }

        /**
         * Adds without calling notifyDataSetChanged, so the caller has to notify once it has
         * finished adding.
         */
        @Override
        public void addObject(RecipeContentVo obj) {
            lists.add(obj);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, so the view lookups run
            // only once per inflated row.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflated with a null parent; the list view attaches and sizes the returned row
                // itself.
                convertView = LayoutInflater.from(RecipeWeekListActivity.this.getBaseContext())
                        .inflate(R.layout.baby_week_recipe_layout, null);
                viewHolder = ViewHolder.getInstance(convertView);
                convertView.setTag(viewHolder);
            }
            bindView(viewHolder, position);
            return convertView;
        }

        private void bindView(ViewHolder viewHolder, final int position) {
            // Hides all five slots first because a recycled row may still show slots from another
            // day. For example, a row that showed keys 1 and 3, reused for a day with only key 2,
            // would otherwise keep slots 1 and 3 visible next to slot 2.
            refreshView(viewHolder);
            final RecipeContentVo contentVo = getItem(position);
            if (!TextUtils.isEmpty(contentVo.getDate())) {
                viewHolder.txtDate.setText(contentVo.getDate());
            } else {
                viewHolder.txtDate.setText("");
            }
            // Each entry's typeKey picks one slot: 1 fills the breakfast1 views, 2 the breakfast
            // views, 3 lunch, 4 lunch2 and 5 dinner. Keys outside 1 to 5 are skipped. If two
            // entries share a key, the later one overwrites the earlier text and image.
            for (RecipeDataVo vo : contentVo.getData()) {
                switch (vo.getTypeKey()) {
                    case 1:
                        viewHolder.layout1.setVisibility(View.VISIBLE);
                        viewHolder.txtBreakfast1.setText(vo.getCookContent());
                        // default_avatar is the placeholder passed to the loader for this slot's
                        // cover image.
                        XUtilsBitmapFactory.display(viewHolder.imgBreakfast1, vo.getCoverurl(),
                                R.drawable.default_avatar, options);
                        break;
                    case 2:
                        viewHolder.layout2.setVisibility(View.VISIBLE);
                        viewHolder.txtBreakfast.setText(vo.getCookContent());
                        XUtilsBitmapFactory.display(viewHolder.imgBreakfast, vo.getCoverurl(),
                                R.drawable.default_avatar, options);
                        break;
                    case 3:
                        viewHolder.layout3.setVisibility(View.VISIBLE);
                        viewHolder.txtLunch.setText(vo.getCookContent());
                        XUtilsBitmapFactory.display(viewHolder.imgLunch, vo.getCoverurl(),
                                R.drawable.default_avatar, options);
                        break;
                    case 4:
                        viewHolder.layout4.setVisibility(View.VISIBLE);
                        viewHolder.txtLunch2.setText(vo.getCookContent());
                        XUtilsBitmapFactory.display(viewHolder.imgLunch2, vo.getCoverurl(),
                                R.drawable.default_avatar, options);
                        break;
                    case 5:
                        viewHolder.layout5.setVisibility(View.VISIBLE);
                        viewHolder.txtDinner.setText(vo.getCookContent());
                        XUtilsBitmapFactory.display(viewHolder.imgDinner, vo.getCoverurl(),
                                R.drawable.default_avatar, options);
                        break;

                }
            }
            // The listener is set again on every bind, replacing the one from a previous use of
            // the row, so a tap always opens the day currently bound. The whole day object is
            // passed as the "data" extra.
            viewHolder.recipe_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeWeekListActivity.this, RecipeDayDetailActivity.class);
                    intent.putExtra("data", contentVo);
                    startActivity(intent);
                }
            });
        }

        /**
         * Resets the five meal slots to GONE; bindView relies on this before it turns on only the
         * slots present in the day's data.
         */
        public void refreshView(ViewHolder viewHolder) {
            viewHolder.layout1.setVisibility(View.GONE);
            viewHolder.layout2.setVisibility(View.GONE);
            viewHolder.layout3.setVisibility(View.GONE);
            viewHolder.layout4.setVisibility(View.GONE);
            viewHolder.layout5.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the view references found once in getInstance, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    static class ViewHolder {
        TextView txtWeek;
        TextView txtDate;
        TextView txtTime;
        TextView txtBreakfast;
        TextView txtBreakfast1;
        TextView txtLunch;
        TextView txtLunch2;
        TextView txtDinner;
        ImageView imgBreakfast;
        ImageView imgBreakfast1;
        ImageView imgLunch;
        ImageView imgLunch2;
        ImageView imgDinner;
        LinearLayout backGround;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        LinearLayout layout4;
        LinearLayout layout5;
        LinearLayout recipe_layout;

        public static ViewHolder getInstance(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtWeek = (TextView) view.findViewById(R.id.week);
            viewHolder.txtDate = (TextView) view.findViewById(R.id.data);
            viewHolder.txtTime = (TextView) view.findViewById(R.id.time);
            viewHolder.txtBreakfast = (TextView) view.findViewById(R.id.breakfast);
            viewHolder.txtBreakfast1 = (TextView) view.findViewById(R.id.breakfast1);
            viewHolder.txtLunch = (TextView) view.findViewById(R.id.lunch);
            viewHolder.txtLunch2 = (TextView) view.findViewById(R.id.lunch2);
            viewHolder.txtDinner = (TextView) view.findViewById(R.id.dinner);
            viewHolder.imgBreakfast = (ImageView) view.findViewById(R.id.img_breakfast);
            viewHolder.imgBreakfast1 = (ImageView) view.findViewById(R.id.img_breakfast1);
            viewHolder.imgLunch = (ImageView) view.findViewById(R.id.img_lunch);
            viewHolder.imgLunch2 = (ImageView) view.findViewById(R.id.img_lunch2);
            viewHolder.imgDinner = (ImageView) view.findViewById(R.id.img_dinner);
            viewHolder.backGround = (LinearLayout) view.findViewById(R.id.baby_week_recipe_back);
            // Sets the row background's alpha to 100 out of 255, about 39 percent opaque. This
            // runs once per inflated row, not on each bind.
            viewHolder.backGround.getBackground().setAlpha(100);
            viewHolder.layout1 = (LinearLayout) view.findViewById(R.id.recipe_layout1);
            viewHolder.layout2 = (LinearLayout) view.findViewById(R.id.recipe_layout2);
            viewHolder.layout3 = (LinearLayout) view.findViewById(R.id.recipe_layout3);
            viewHolder.layout4 = (LinearLayout) view.findViewById(R.id.recipe_layout4);
            viewHolder.layout5 = (LinearLayout) view.findViewById(R.id.recipe_layout5);
            viewHolder.recipe_layout = (LinearLayout) view.findViewById(R.id.recipe_layout);
            return viewHolder;
        }
    }

}
