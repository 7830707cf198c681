/*
 * Drives the home-page banner carousel. The constructor fills the pager with two bundled images
 * and sets it to a sixth of the screen height. If the user has a type, it then requests school
 * info. Each returned record is stored again in the local database, and its pic JSON becomes its
 * slides (bundled images when pic is empty). Records are kept in compMap, and the first one is
 * selected through switchSchool. switchSchool stops rotation and rebuilds the pages and indicator
 * dots, onResume starts a Timer that advances one page every five seconds on the UI thread, and
 * onPause cancels it.
 */
package com.torvalio.widget;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.vo.CompInfoVo;
import com.renlario.im.vo.CompVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class HomeAD {
    /**
     * Used both as the first delay and as the period, so the first page change comes 5000 ms after
     * onResume.
     */
    private static long DELAY = 5 * 1000;
    private View root;
    private BaseActivity activity;
    private LimitSpeedViewPager vwpager_ad;
    private MyPagerAdapter adapter_ad;
    private LinearLayout lnrlyt_sub;
    private String schoolName;
    private String schoolId;
    /**
     * Filled only from the server reply and keyed by comp info id; switchSchool looks schools up
     * here.
     */
    private Map<String, CompVo> compMap;
    private BusinessApi api;
    /**
     * Created only when the user type is non-empty; switchSchool and URL-backed slides depend on
     * it.
     */
    private FinalBitmap finalBitmap;
    /**
     * Non-null exactly while rotation is scheduled; onResume uses this to avoid a second timer.
     */
    private Timer timer;
    private TimerTask timerTask;

    public HomeAD(BaseActivity activity) {
        this.activity = activity;
        root = LayoutInflater.from(activity).inflate(R.layout.home_ad, null);
        lnrlyt_sub = (LinearLayout) root.findViewById(R.id.lnrlyt_sub);

        vwpager_ad = (LimitSpeedViewPager) root.findViewById(R.id.vwpager_ad);
        adapter_ad = new MyPagerAdapter(activity);

        compMap = new HashMap<String, CompVo>();
        // Default slides carry only a drawable id and no val1, so instantiateItem shows the
        // bundled images.
        List<CompInfoVo> icompVos = new ArrayList<CompInfoVo>(2);
        icompVos.add(new CompInfoVo(null, null, R.drawable.home_ad1));
        icompVos.add(new CompInfoVo(null, null, R.drawable.home_ad2));
        adapter_ad.addList(icompVos);
        vwpager_ad.setAdapter(adapter_ad);
        vwpager_ad.setOnPageChangeListener(adapter_ad);

        //设置滑动速度
        vwpager_ad.setScrollSpeed(1100);

        ViewGroup.LayoutParams params = vwpager_ad.getLayoutParams();
        // The existing params object is changed in place before layout; a 1920-pixel-tall display
        // gives a 320-pixel pager.
        params.height = activity.getResources().getDisplayMetrics().heightPixels / 6;

        lnrlyt_sub = (LinearLayout) root.findViewById(R.id.lnrlyt_sub);
        api = new BusinessApi();

        String type = activity.getUserInfoVo().getType();
        if (!TextUtils.isEmpty(type)) {
            finalBitmap = FinalFactory.createFinalBitmap(activity);
            api.getSchoolInfo(activity.getUserInfoVo().getUid(), type, new ArrayAjaxCallback<CompVo>(activity, CompVo.class, true) {

                @Override
                public void onFinish(String t) {
                    // A null body or an empty list both end in onResult(null), which changes
                    // nothing, so the default slides stay.
                    if (t != null) {
                        List<CompVo> compVos = JSON.parseArray(t, CompVo.class);
                        if (!compVos.isEmpty()) {
                            for (CompVo compVo : compVos) {
                                // Deleting before saving replaces any stored copy of the record
                                // with the fresh one.
                                activity.getFinalDb().delete(compVo);
                                activity.getFinalDb().save(compVo);
                                String pic = compVo.getPic();
                                // A missing pic or the literal "[]" gives the school the two
                                // bundled slides; continue skips JSON parsing.
                                if (TextUtils.isEmpty(pic) || "[]".equals(pic)) {
                                    List<CompInfoVo> icompVos = new ArrayList<CompInfoVo>(2);
                                    icompVos.add(new CompInfoVo(null, null, R.drawable.home_ad1));
                                    icompVos.add(new CompInfoVo(null, null, R.drawable.home_ad2));
                                    compVo.setCompInfoVos(icompVos);
                                    continue;
                                }
                                List<CompInfoVo> vos = JSON.parseArray(pic, CompInfoVo.class);
                                compVo.setCompInfoVos(vos);
                            }
                            onResult(compVos);
                            return;
                        }
                    }
                    onResult(null);
                }

                @Override
                public void onResult(List<CompVo> t) {
                    // The first record in the reply becomes the initial school. Its logo goes to
                    // the title icon when non-empty, and onResume restarts the rotation that
                    // switchSchool paused.
                    if (t != null) {
                        for (CompVo compVo : t) {
                            compMap.put(compVo.getCompInfoId(), compVo);
                        }
                        String curInfoId = t.get(0).getCompInfoId();
                        schoolName = t.get(0).getCompName();
                        String schoolId = t.get(0).getCompInfoId();
                        CompVo compVo = switchSchool(schoolId);
                        if (!TextUtils.isEmpty(compVo.getCompLogo())) {
                            finalBitmap.display(activity.getTitleIcon(), compVo.getCompLogo());
                        }
                        onResume();
                    }
                }
            });
        }
    }


    /**
     * Returns null and leaves the current slides untouched when the id is not in compMap;
     * appending "" turns a null id into the key "null".
     */
    public CompVo switchSchool(String schoolId) {
        CompVo compVo = compMap.get(schoolId + "");
        if (compVo != null) {
            // Rotation is paused here and not restarted, so callers must call onResume afterwards,
            // as onResult does.
            onPause();
            finalBitmap.clearMemoryCache();
            this.schoolName = compVo.getCompName();
            this.schoolId = compVo.getCompInfoId();
            // Detaching and reattaching the adapter around addList makes the pager drop its old
            // pages and build new ones from the replaced list.
            vwpager_ad.setAdapter(null);
            adapter_ad.addList(compVo.getCompInfoVos());
            vwpager_ad.setAdapter(adapter_ad);
        }
        return compVo;
    }


    /**
     * timer任务调度，已启动时不再重复启动,间隔5秒轮换一张图片
     */
    public void onResume() {
        // Rotation starts only for two or more slides, and only if no timer is already running.
        if (adapter_ad.getCount() > 1 && timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the pager is moved on
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int page = adapter_ad.getNextPage();
                            // Wrapping from the last page to 0 jumps without animation instead of
                            // scrolling back across every page; the animated call that follows
                            // targets the page already shown.
                            if (page == 0) {
                                vwpager_ad.setCurrentItem(page, false);
                            }
                            vwpager_ad.setCurrentItem(page, true);
                        }
                    });
                }
            };
            timer.scheduleAtFixedRate(timerTask, DELAY, DELAY);
        }
    }

    public void onPause() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared for
            // onResume to create a new one.
            timer.cancel();
        }
        timer = null;
    }

    public View getView() {
        return root;
    }

    public int getHeight() {
        // Zero specs mean MeasureSpec.UNSPECIFIED, so the height is what the content wants, not
        // the on-screen height.
        root.measure(0, 0);
        return root.getMeasuredHeight();
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    /**
     * Serves the slides and also listens for page changes to move the highlighted indicator dot.
     */
    public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private Context context;
        private List<ImageView> vwpager_content_vws;
        /**
         * Indicator dots in lnrlyt_sub, index-aligned with the slide views and compVos.
         */
        private List<ImageView> stubVws;
        private final int padding;
        /**
         * Index of the highlighted dot; getNextPage counts from it.
         */
        private int curPage;
        private List<CompInfoVo> compVos;


        public MyPagerAdapter(Context context) {
            this.context = context;
            this.vwpager_content_vws = new ArrayList<ImageView>();
            this.stubVws = new ArrayList<ImageView>();
            compVos = new ArrayList<CompInfoVo>();
            padding = HomeAD.this.activity.getResources().getDimensionPixelSize(R.dimen.circle_padding);
        }

        /**
         * Clears all three lists and the dot row first; null or empty input leaves zero pages.
         * Otherwise the first dot is white and curPage resets to 0.
         */
        public void addList(List<CompInfoVo> icompVos) {
            vwpager_content_vws.clear();
            stubVws.clear();
            compVos.clear();
            lnrlyt_sub.removeAllViews();
            if (icompVos == null || icompVos.isEmpty()) {
                return;
            }
            for (CompInfoVo compVo : icompVos) {
                ImageView view = new ImageView(this.context);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                vwpager_content_vws.add(view);

                ImageView v = new ImageView(activity);
                v.setImageResource(R.drawable.gray_circle);
                v.setPadding(padding, 0, padding, 0);
                stubVws.add(v);
                lnrlyt_sub.addView(v);
                compVos.add(compVo);
            }
            stubVws.get(0).setImageResource(R.drawable.white_cicle);
            curPage = 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return vwpager_content_vws.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 列表已被替换时防止越界
            if (position < vwpager_content_vws.size()) {
                ImageView v = vwpager_content_vws.get(position);
                ((ViewPager) container).removeView(v);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = ((ViewPager) container);
            ImageView v = vwpager_content_vws.get(position);
            CompInfoVo compInfoVo = compVos.get(position);
            String val1 = compInfoVo.getVal1();
            if (TextUtils.isEmpty(val1)) {
                v.setImageResource(compInfoVo.getResId());
            } else {
                finalBitmap.display(v, val1);
            }
            pager.addView(v);
            return vwpager_content_vws.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Grays the previous dot before whitening the new one, so only one dot is highlighted.
            stubVws.get(curPage).setImageResource(R.drawable.gray_circle);
            curPage = position;
            stubVws.get(curPage).setImageResource(R.drawable.white_cicle);
        }

        public int getNextPage() {
            // Wraps to the first slide: with three slides and curPage 2 this returns 0.
            return (curPage + 1) % getCount();
        }
    }

}
