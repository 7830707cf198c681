/*
 * Lists the stories of one picture-book album and lets the user download each story's audio or
 * open its detail page. onCreateView binds the ListView, then initData reads the arguments,
 * attaches StoryAdapter, requests the album detail and loads locally saved PicBook records into
 * userList. The success callback of getStoryList appends the server's PaintVo items to the adapter
 * and marks each one as saved (isDown 2) or not (0) by matching its id against userList's data_id
 * values. Tapping a row starts a download through UploadUtilsStory, reports one already running,
 * or calls getPaintDetail, which opens PicBookDetailActivity.
 */
package com.renlario.im.ui.teach.picbook;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.TextdescTool;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ShapedImageView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.teach.picbook.AlbumDetailVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.PaintVo;
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * 专辑单曲的列表
 */
public class StoryListFragment extends Fragment {
    public static final String TAG = StoryListFragment.class.getSimpleName();
    private View view;
    private Context activity;
    private Context context;
    private PaintApi api;
    private ListView listView;
    private ImageOptions options;
    private MyApplication application;
    private StoryAdapter adapter;
    private String userId;
    private String paintAlbumId;
    /**
     * Holds the last list parsed from the server; the adapter keeps its own items, which are
     * appended from this list on each successful response.
     */
    private List<PaintVo> detailList = new ArrayList<>();
    /**
     * Locally saved songs (ismusic = 1) copied into UserDown objects; only their data_id is read
     * in this class, to mark which server items are already downloaded.
     */
    private List<UserDown> userList = new ArrayList<>();

    /**
     * Builds the fragment with userId and paintAlbumId stored in its arguments bundle, which is
     * the only place initData reads them from.
     */
    public static Fragment getFragment(String userId, String paintAlbumId) {
        Fragment fragment = new StoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("paintAlbumId", paintAlbumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.story_list_fragment, container, false);
        // context and activity both point at the hosting activity; the adapter, API calls and
        // toasts all use context.
        context = activity = getActivity();
        // bindView must run before initData, because initData attaches the adapter to listView.
        bindView();
        initData();
        addLisener();
        return view;
    }

    public void bindView() {
        listView = (ListView) view.findViewById(R.id.listView);
    }

    public void initData() {
        api = new PaintApi();
        application = (MyApplication) this.getActivity().getApplication();
        options = XUtilsBitmapFactory.getImageOptions(context);
        userId = getArguments().getString("userId");
        paintAlbumId = getArguments().getString("paintAlbumId");
        adapter = new StoryAdapter();
        listView.setAdapter(adapter);
        // The album request is issued before userList is filled below; the download marking in its
        // callback reads userList at whatever point the response is handled.
        getStoryList();
        try {
            // Reads saved PicBook rows with ismusic equal to 1 from the database built for the
            // current user info; any failure is only printed, and userList keeps the entries
            // copied so far.
            List<PicBook> list = XUtilsDbFactory.createFinalDb(context, application.getUserInfoVo()).selector(PicBook.class).where("ismusic", "=", "1").findAll();
            for (PicBook song : list) {
                UserDown userdown = new UserDown();
                userdown.setId(song.getId());
                userdown.setName(song.getName());
                userdown.setData_id(song.getData_id());
                userdown.setOriginal_path(song.getOriginal_path());
                userdown.setAccompany_path(song.getAccompany_path());
                userdown.setLyrics_path(song.getLyrics_path());
                userdown.setSonger(song.getSonger());
                userdown.setIsMusic(song.getIsMusic());
                userdown.setPoint(song.getPoint());
                userList.add(userdown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the album detail for userId and paintAlbumId; an error response is handled by
     * ErrorCode.isError, and a failed request does nothing beyond the base callback.
     */
    public void getStoryList() {
        int count = adapter.getCount();
        api.paintAlbumDetailAction(context, userId, paintAlbumId,
                new PanLvApi.ClientAjaxCallback() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        boolean isError = ErrorCode.isError(context, t);
                        if (isError) {
                            return;
                        }
                        // Only a non-empty payload that is not an empty JSON array is parsed;
                        // otherwise the list is left as it was.
                        String objectData = ErrorCode.getObjectData(t);
                        if (!TextUtils.isEmpty(objectData)
                                && !objectData.equals("[]")) {
                            AlbumDetailVo vo = JSON.parseObject(objectData,
                                    AlbumDetailVo.class);
                            detailList = vo.getPaintList();
                            // Items are appended, not replaced, so a second successful call would
                            // add the album's stories again after the first ones.
                            adapter.addList(detailList);
                            // For each row the inner loop sets isDown to 0 on every non-matching
                            // entry and to 2 on the first match, then stops, so a row ends at 2 if
                            // any saved data_id equals its id and at 0 otherwise. Example: id 15
                            // with saved data_ids "9", "15" gives 0, then 2. Rows whose id is 0,
                            // and all rows when userList is empty, keep the isDown they already
                            // had.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                String id = adapter.getItem(i).getId() + "";
                                if (userList != null && userList.size() > 0 && !"0".equals(id)) {
                                    for (int j = 0; j < userList.size(); j++) {
                                        if (id.equals(userList.get(j).getData_id())) {
                                            adapter.getItem(i).setIsDown(2);
                                            break;
                                        }
                                        adapter.getItem(i).setIsDown(0);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                    }
                });
    }

    /**
     * Fetches one story's detail and opens PicBookDetailActivity with it; local_path is the
     * expected local audio file, or an empty string when the story has no audio URL. A failed
     * request shows the error message as a toast; an error response or empty payload opens
     * nothing.
     */
    public void getPaintDetail(String id, final String local_path) {
        api.getPaintDetail(context, userId, id, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                boolean isError = ErrorCode.isError(context, t);
                if (isError) {
                    return;
                }
                String objectData = ErrorCode.getObjectData(t);
                if (!TextUtils.isEmpty(objectData)
                        && !objectData.equals("[]")) {
                    PaintDetailVo vo = JSON.parseObject(objectData, PaintDetailVo.class);
                    List<ImgListVo> imgList = vo.getImgList();
                    // A blank ImgListVo is appended to the parsed image list before the detail
                    // object is passed on, so the activity receives one entry more than the server
                    // sent.
                    imgList.add(new ImgListVo());
                    Intent intent = new Intent(context, PicBookDetailActivity.class);
                    intent.putExtra("detailVo", vo);
                    intent.putExtra("ori_path", local_path);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void addLisener() {
    }


    /**
     * Adapter over PaintVo items kept in the inherited lists field; both addList variants ignore
     * null and refresh at once, while addObject adds without refreshing.
     */
    class StoryAdapter extends ObjectBaseAdapter<PaintVo> {
        public List<PaintVo> getLists() {
            return lists;
        }

        @Override
        public void addList(List<PaintVo> datas) {
            if (datas == null) {
                return;
            }
            getLists().addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public void addList(List<PaintVo> datas, int position) {
            if (datas == null) {
                return;
            }
            getLists().addAll(position, datas);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(PaintVo vo) {
            lists.add(vo);
        }

        @Override
        public PaintVo getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Reuses a recycled row and its tagged ViewHolder when one is given; each bind first hides
         * the progress frame and then fills the row, and an exception during binding is printed
         * while the row is still returned.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.album_story_item, null);
                holder = ViewHolder.getInstance(v);
                v.setTag(holder);
            }
            try {
                ViewHolderInit(holder);
                bindView(holder, position, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        private void bindView(final ViewHolder viewHolder,
                              final int position, View v) {
            // isDown is the download state read throughout this adapter: 0 not downloaded, 1
            // downloading, 2 saved locally.
            final PaintVo albumstoryvo = lists.get(position);

            // Only rows with a running download show the progress frame, bar value and downpoint
            // text; ViewHolderInit has already hidden the frame, so a recycled row does not keep
            // another item's progress.
            if (albumstoryvo.getIsDown() == 1) {
                viewHolder.pbBar.setProgress(albumstoryvo.getProgressLength());
                viewHolder.point.setText(albumstoryvo.getDownpoint());
                viewHolder.fl.setVisibility(View.VISIBLE);
            }

            XUtilsBitmapFactory.display(viewHolder.story_cover_img, albumstoryvo.getFaceUrl(), R.drawable.df_pic, options);
            viewHolder.story_name.setText(albumstoryvo.getPaintName());
            // audioLen is formatted as a duration in milliseconds.
            String timeText = TextdescTool.formatMilliseconds(albumstoryvo.getAudioLen());
            viewHolder.story_time.setText(timeText);
            viewHolder.story_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap needs a network connection, including opening an already
                    // downloaded story, since getPaintDetail requests the server.
                    boolean avilable = NetworkUtils.isnetWorkAvilable(context);
                    if (!avilable) {
                        Toast.makeText(context, context.getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int isDown = albumstoryvo.getIsDown();
                    String local_path;
                    String ori_path = albumstoryvo.getAudioUrl();
                    if (!TextUtils.isEmpty(ori_path)) {
                        local_path = getLocalPath(ori_path);
                        // A row marked 2 falls back to 0 when its expected file is missing, so the
                        // next branch downloads it again; this check is skipped when local_path is
                        // null.
                        if (isDown != 0 && isDown != 1) {//如果文件被删掉,则isDown为2,需要重新下载
                            if (!TextUtils.isEmpty(local_path)) {
                                File lrcFile2 = new File(local_path);
                                if (!lrcFile2.exists()) {
                                    Logger.v("xdyLog.Error", "文件被删除,需重新下载");
                                    isDown = 0;
                                }
                            }
                        }

                        // Starts the download for this row through UploadUtilsStory with the "mp3"
                        // folder flag, and marks the row 1 at once so a second tap during the
                        // download only shows the waiting toast.
                        if (isDown == 0) {
                            new UploadUtilsStory(context, adapter, getLists(), position, "mp3", ori_path, application.getUserInfoVo());
                            albumstoryvo.setIsDown(1);
                            adapter.notifyDataSetChanged();
                        } else if (isDown == 1) {
                            Toast.makeText(context, "努力下载中,请稍等", 5000).show();
                        } else {
                            // The file is present locally, so the detail opens with its local
                            // path.
                            getPaintDetail(albumstoryvo.getId(), local_path);
                        }
                    } else {
                        // Stories without an audio URL open the detail directly with an empty
                        // path.
                        getPaintDetail(albumstoryvo.getId(), "");
                    }
                }
            });
        }


        public void ViewHolderInit(ViewHolder vh) {
            vh.fl.setVisibility(View.INVISIBLE);
        }


        /**
         * Takes the last segment of the URL after splitting on "/" and places it in the mp3
         * download directory. Example: a URL ending in /audio/s12.mp3 gives <external
         * storage>/youqusong/mp3/s12.mp3. Returns null for an empty or "null" path; when storage
         * is not mounted, getPatch returns "" and the result is the bare file name.
         */
        public String getLocalPath(String ori_path) {
            String local_path = null;
            if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
                String[] split = ori_path.split("/");
                local_path = getPatch("mp3") + split[split.length - 1];
            }
            return local_path;
        }

        /**
         * Returns the folder youqusong/<flag>/ under the canonical external storage root, creating
         * it if absent, with a trailing slash so a file name can be appended directly. It returns
         * "" after a toast when storage is not mounted, and dir also stays "" if resolving the
         * canonical path throws.
         */
        protected String getPatch(String flag) {
            String dir = "";
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "SD卡不存在，请插入SD卡",
                        5000).show();
                return "";
            }

            try {
                dir = Environment.getExternalStorageDirectory()
                        .getCanonicalFile()
                        + "/youqusong/"
                        + flag + "/";
                File fileDir = new File(dir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return dir;
        }
    }

    /**
     * Caches a row's views so they are looked up once per inflated row; the progress bar,
     * percentage text and their frame are used only for rows that are downloading.
     */
    static class ViewHolder {
        public ShapedImageView story_cover_img;
        public TextView story_name;
        public TextView story_time;
        public RelativeLayout story_layout;

        private ProgressBar pbBar;
        private TextView point;
        private FrameLayout fl;


        public static ViewHolder getInstance(View view) {
            ViewHolder hoder = new ViewHolder();
            hoder.story_cover_img = (ShapedImageView) view.findViewById(R.id.story_cover_img);
            hoder.story_name = (TextView) view.findViewById(R.id.story_name);
            hoder.story_time = (TextView) view.findViewById(R.id.story_time);
            hoder.story_layout = (RelativeLayout) view.findViewById(R.id.story_layout);
            hoder.pbBar = (ProgressBar) view.findViewById(R.id.songItem_progress);
            hoder.point = (TextView) view.findViewById(R.id.songItem_point);
            hoder.fl = (FrameLayout) view.findViewById(R.id.songItem_fram);
            return hoder;
        }
    }
}
