/*
 * Builds and sends the app's requests to its server. Each public method fills a fresh AjaxParams
 * with form fields, appends an endpoint path to ACTION_URL, and hands URL, fields and callback to
 * postPanLv, inherited from PanLvApi. Callers reach the methods through the one shared instance
 * from getInstance. Most requests also carry the session token, which getToken reads from
 * MyApplication at call time, so a token replaced after login is picked up by the next call. A few
 * methods reshape input before sending it: escaping text, trimming a trailing comma, URL-encoding,
 * joining date parts, or encrypting pay-password fields.
 */
package com.renlario.im.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.DateUtil;
import com.torvalio.common.Md5Util;
import com.torvalio.common.RSAEncrypt;
import com.torvalio.widget.DatePickerDialogEx;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.me.points.addr.RegionVo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * The class keeps no per-request state in fields. The only fields are the base URL and the shared
 * instance, so each method builds its own AjaxParams and nothing carries over from one call to the
 * next.
 */
public class PaintApi extends PanLvApi {
    /**
     * Every endpoint URL is this base followed by a path that starts with '/'. The base must
     * therefore not end with '/', or each joined URL would contain '//'.
     */
    private static final String ACTION_URL = "https://api.example/siservices";
    /**
     * Stays null until the first getInstance call and is assigned only inside getInstance. After
     * that, every caller gets the same object.
     */
    private static PaintApi sInstance;

    /**
     * The outer null check skips locking once the instance exists. The inner check runs while
     * holding the class lock, so two threads that both saw null cannot each create their own
     * instance.
     */
    public static PaintApi getInstance() {
        if (sInstance == null) {
            synchronized (PaintApi.class) {
                if (sInstance == null) {
                    sInstance = new PaintApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the token from the application object on every call instead of caching it, so requests
     * always use the current value. Any Context works because only its application context is
     * used. The cast throws ClassCastException if that context is not a MyApplication.
     */
    private String getToken(Context context) {
        return ((MyApplication) context.getApplicationContext()).getToken();
    }

    /**
     * Sends the fixed value "1" for both phoneType and type, next to the caller's version string.
     * userLogin, by contrast, sends phoneType "0".
     */
    public void GetVersionAction(Context context, String userId, String version, ClientAjaxCallback cb) {
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("version", version);
        params.put("phoneType", "1");
        params.put("type", "1");
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/common/newVersion";
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Adds fields to the caller's params and sends nothing itself. userLogin relies on it to
     * attach the OS release, app version name, device model, storage size, screen size and token
     * before posting, so it must run before that request is sent.
     */
    public void collectPhoneInfo(Context context, AjaxParams params) {
        String version = Build.VERSION.RELEASE;// 手机的版本
        PackageManager manager = context.getPackageManager();
        String versionName;
        // If the package lookup throws NameNotFoundException, the stack trace is printed and
        // appversion goes out as an empty string instead of aborting the request.
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        String model = Build.MODEL;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Total size of the data partition is block size times block count. For example, 4096-byte
        // blocks × 2,000,000 blocks = 8,192,000,000 bytes, which Formatter.formatFileSize turns
        // into a short readable size string. Both values are longs, so the product cannot overflow
        // an int.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        String ROMSpace = Formatter.formatFileSize(context, totalBlocks * blockSize);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Joins pixel width and height with '*'. A 1080 by 1920 display gives "1080*1920".
        String screenResolution = dm.widthPixels + "*" + dm.heightPixels;

        // Because the token is added here, userLogin still sends one even though it never calls
        // getToken itself.
        params.put("token", getToken(context));
        params.put("version", version);
        params.put("appversion", versionName);
        params.put("model", model);
        params.put("rom", ROMSpace);
        params.put("screenResolution", screenResolution);
    }

    /**
     * paintType is sent under the key type and pageNum under pageCount. startRecord and pageNum
     * are passed through as strings without any numeric check, so the caller must give valid
     * numbers as text.
     */
    public void GetPaintListAction(Context context, String userId, String paintType, String searchVal, String startRecord,
                                   String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/paintList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", paintType);
        params.put("searchVal", searchVal);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 热门作品列表
     *
     * @param context
     * @param userId
     * @param paintType
     * @param searchVal
     * @param startRecord
     * @param pageNum
     * @param cb
     */
    public void GetPaintHotListAction(Context context, String userId, String paintType, String searchVal,
        String startRecord, String pageNum, ClientAjaxCallback cb) {
        // Sends exactly the field set of GetPaintListAction, including the type and pageCount
        // renames; only the endpoint path differs.
        String actionUrl = ACTION_URL + "/paint/paintHotList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", paintType);
        params.put("searchVal", searchVal);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends thirteen caller values plus the token in one request. Every neighbouring parameter is
     * a String, so passing two of them in swapped order still compiles and sends each value under
     * the wrong key.
     */
    public void stepAssignTaskAction(Context context, String userId, String paintName, String paintType,
                                     String videoUrl, String videoType, String pureMusicUrl, String lyricsUrl,
                                     String imgs, String sourceId, String memo, String taskName,
                                     String taskClassId, String classId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/stepAssignTask";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintName", paintName);
        params.put("paintType", paintType);
        params.put("videoUrl", videoUrl);
        params.put("videoType", videoType);
        params.put("pureMusicUrl", pureMusicUrl);
        params.put("lyricsUrl", lyricsUrl);
        params.put("imgs", imgs);
        params.put("sourceId", sourceId);
        params.put("memo", memo);
        params.put("taskName", taskName);
        params.put("taskClassId", taskClassId);
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Unlike stepAssignTaskAction, it sends no media URLs. The work is named only by paintId
     * together with paintSource, and the task is described by taskType, taskName, memo and
     * classId.
     */
    public void assignTaskAction(Context context, String userId, String paintId, String paintSource, String taskType,
                                 String memo, String taskName, String classId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/assignTask";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("paintSource", paintSource);
        params.put("taskType", taskType);
        params.put("taskName", taskName);
        params.put("memo", memo);
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends paintName alongside paintId without looking anything up. The caller must pass the name
     * that belongs to that id, because this method never compares the two.
     */
    public void shareToClassProductAction(Context context, String userId, String paintId, String paintName,
                                          String classId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/shareToClassProduct";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("paintName", paintName);
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Shares the name, type, video, imgs and sourceId fields with stepAssignTaskAction but adds
     * stuId. It has no task, music, lyrics or memo fields.
     */
    public void updateMyProductAction(Context context, String userId, String paintName, String paintType,
                                      String videoUrl, String videoType, String imgs, String sourceId, String stuId,
                                      String classId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/updateMyProduct";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintName", paintName);
        params.put("paintType", paintType);
        params.put("videoUrl", videoUrl);
        params.put("videoType", videoType);
        params.put("imgs", imgs);
        params.put("sourceId", sourceId);
        params.put("stuId", stuId);
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Filters the list by classId and a free-text searchVal. The caller's pageNum goes out under
     * the key pageCount, the same convention the paint list calls use.
     */
    public void GetTaskListAction(Context context, String userId, String classId, String searchVal, String startRecord,
                                  String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/taskList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("searchVal", searchVal);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same shape as GetTaskListAction, except the filter is taskId instead of classId. pageNum is
     * again sent as pageCount.
     */
    public void GetHomeWorkListAction(Context context, String userId, String taskId, String searchVal, String startRecord,
                                      String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/homeWorkList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("taskId", taskId);
        params.put("searchVal", searchVal);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends the same five caller fields as GetTaskListAction, including classId, but to the
     * class-product list path.
     */
    public void GetClassProListAction(Context context, String userId, String classId, String searchVal, String startRecord,
                                      String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/classProList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("searchVal", searchVal);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Links a submitted video (videoUrl and videoType) to both a taskId and a stuId in one
     * request, along with the work's name and type.
     */
    public void answerTaskAction(Context context, String userId, String paintName, String paintType, String videoUrl,
                                 String videoType, String taskId, String stuId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/answerTask";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintName", paintName);
        params.put("paintType", paintType);
        params.put("videoUrl", videoUrl);
        params.put("videoType", videoType);
        params.put("taskId", taskId);
        params.put("stuId", stuId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Identifies the item by productId, whereas deleteProductAction identifies its item by
     * paintId.
     */
    public void DeleteClassProductAction(Context context, String userId, String productId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/deleteClassProduct";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("productId", productId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The path is spelled "comentList" with one m. Correcting the spelling would change the URL
     * that is requested.
     */
    public void GetCommentListAction(Context context, String userId, String paintId, String startRecord, String pageNum,
                                     ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/comentList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The parameter names do not match the server keys: isPraise travels under isApplause and
     * conent under content. answerUserId keeps its own name.
     */
    public void CommentProductAction(Context context, String userId, String paintId, String isPraise, String conent, String answerUserId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/commentProduct";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("isApplause", isPraise);
        params.put("content", conent);
        params.put("answerUserId", answerUserId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * paintType goes out under the key type, as in the paint list calls, so the same type value
     * can be passed here.
     */
    public void getHotKeyAction(Context context, String userId, String paintType, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/getHotKey";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", paintType);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Field set identical to GetPaintListAction, with type and pageCount carrying paintType and
     * pageNum. Only the path differs: it targets ownPaintList.
     */
    public void GetOwnPaintListAction(Context context, String userId, String paintType, String searchVal, String startRecord,
                                      String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/ownPaintList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", paintType);
        params.put("searchVal", searchVal);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Removes by paintId, unlike DeleteClassProductAction, which sends productId.
     */
    public void deleteProductAction(Context context, String userId, String paintId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/deleteProduct";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends type and the generic id unchanged. Which kind of object the id refers to depends
     * entirely on type, so the two must be passed as a matching pair.
     */
    public void getShareUrlAction(Context context, String userId, String type, String id, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/common/getShareUrl";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", type);
        params.put("id", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * stuId is sent under the key studentId, the same key bindingCard and several later calls use.
     */
    public void getRelationAction(Context context, String userId, String stuId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/relation";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("studentId", stuId);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Renames three values: type becomes userType, icon becomes url, and id is sent under the bare
     * key id instead of userId.
     */
    public void upImgUrlAction(Context context, String id, String type, String icon, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/upImgUrl";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("userType", type);
        params.put("url", icon);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * cardType and schoolId are ints turned into text by concatenation with an empty string, so 3
     * becomes "3" and -1 becomes "-1". The other values are sent as given, with stuId under
     * studentId.
     */
    public void bindingCard(Context context, String userId, String cardNo, int cardType, int schoolId, String objId, String stuId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/bindingCard";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("cardNo", cardNo);
        params.put("cardType", cardType + "");
        params.put("schoolId", schoolId + "");
        params.put("objId", objId);
        params.put("studentId", stuId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * trueName goes out under nickName and tel under phone. sex and birthday are sent in whatever
     * text form the caller supplies.
     */
    public void editMyUserInfoAction(Context context, String userId, String trueName, String sex, String birthday, String tel, String email, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/editMyUserInfo";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("nickName", trueName);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("phone", tel);
        params.put("email", email);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The picture URL is sent under picAddr. Only the address is posted; this method uploads no
     * image data.
     */
    public void editPicAddrAction(Context context, String userId, String picUrl, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/editPicAddr";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("picAddr", picUrl);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends the background URL under the key background, with userId and the token.
     */
    public void editBackgroundAction(Context context, String userId, String backgroundUrl, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/editBackground";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("background", backgroundUrl);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Escapes the content text before sending it, renames uid-based fields (status becomes type,
     * privstatu becomes privStatus, picurl becomes wkUrl), and posts the text as wkContent.
     */
    public void addDynamicAction(Context context, String uid, String status, String privstatu, String picurl, String text, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/pubDynamic";

        // 转义反斜杠和引号，换行替换为 <br>
        if (!TextUtils.isEmpty(text)) {
            // Backslashes must be doubled before quotes are escaped. Otherwise the backslash added
            // in front of each quote would itself be doubled. For example, a\b "x" becomes a\\b
            // \"x\", not a\\b \\"x\\".
            text = text.replace("\\", "\\\\");
            text = text.replace("\"", "\\\"");
            // "\r\n" is replaced before "\n", so a Windows line break becomes a single <br>. In
            // the other order it would become "\r<br>" and the carriage return would stay in the
            // text. Example: line1 CRLF line2 gives line1<br>line2.
            text = text.replace("\r\n", "<br>");
            text = text.replace("\n", "<br>");
        }
        AjaxParams params = new AjaxParams();
        params.put("uid", uid);
        params.put("type", status);
        params.put("privStatus", privstatu);
        params.put("wkUrl", picurl);
        params.put("wkContent", text);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Renames several values: onResId goes out as resId, goalId as showid, viewStatus as ptype and
     * pageNum as pageCount.
     */
    public void GetDynamicCircleListAction(Context context, String uid, String onResId, String goalId, String viewStatus, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/circleList";
        AjaxParams params = new AjaxParams();
        params.put("uid", uid);
        params.put("resId", onResId);
        params.put("showid", goalId);
        params.put("ptype", viewStatus);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Takes no Context, so getToken is never called and no token field is added. Only uid, showid
     * and ptype reach the server.
     */
    public void GetDynamicisExsistNewAction(String saveUid, String onClick, String viewStatus, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/isExsistNew";
        AjaxParams params = new AjaxParams();
        params.put("uid", saveUid);
        params.put("showid", onClick);
        params.put("ptype", viewStatus);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Applies the same four replacements, in the same order, as addDynamicAction, but to the
     * comment text useinfo, which is sent as comContent. addtime is sent unchanged as comTime.
     */
    public void AddComentDynamicAction(Context context, String saveUid, String onClick, String onReUid, String name, String onResId, String useinfo, String addtime, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/pubComentDynamic";

        // 转义反斜杠和引号，换行替换为 <br>
        if (!TextUtils.isEmpty(useinfo)) {
            // As in addDynamicAction, backslashes are doubled first so that the escapes added for
            // quotes are not doubled again.
            useinfo = useinfo.replace("\\", "\\\\");
            useinfo = useinfo.replace("\"", "\\\"");
            // CRLF is handled before a lone LF so each line break becomes exactly one <br>.
            useinfo = useinfo.replace("\r\n", "<br>");
            useinfo = useinfo.replace("\n", "<br>");
        }
        AjaxParams params = new AjaxParams();
        params.put("uid", saveUid);
        params.put("type", onClick);
        params.put("opuid", onReUid);
        params.put("opnickname", name);
        params.put("resId", onResId);
        params.put("comContent", useinfo);
        params.put("comTime", addtime);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The parameter onResId is sent under the key showid, not resId as in the circle list call.
     */
    public void getDynamicCommentListAction(Context context, String onResId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/commentList";
        AjaxParams params = new AjaxParams();
        params.put("showid", onResId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Deletes a post by showid, the key that getDynamicCommentListAction also uses for the same
     * post.
     */
    public void deleteDynamicAction(Context context, String showid, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/deleteDynamic";
        AjaxParams params = new AjaxParams();
        params.put("showid", showid);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The comment is identified by a bare id with no userId. Only the token ties the request to a
     * user.
     */
    public void deleteDynamicCommentAction(Context context, String id, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/dynamic/deleteComment";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Takes no Context, so no token is sent. The user id is sent under the key uid.
     */
    public void GetUserInfoAction(String id, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/getInfor";
        AjaxParams params = new AjaxParams();
        params.put("uid", id);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * userId goes out as uid and describe as contents. ruleCode is passed through unchanged.
     */
    public void addIntegralAction(Context context, String userId, String ruleCode, String describe, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/common/addIntegral";
        AjaxParams params = new AjaxParams();
        params.put("uid", userId);
        params.put("ruleCode", ruleCode);
        params.put("contents", describe);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Unlike most list calls here, pageCount is the third argument and startRecord the fourth.
     * Callers must keep that order, because both are Strings and a swap would still compile.
     */
    public void getschoolMsgListAction(Context context, String uid, String schoolId, String pageCount, String startRecord, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/schoolMsg/schoolMsgList";
        AjaxParams params = new AjaxParams();
        params.put("uid", uid);
        params.put("schoolId", schoolId);
        params.put("pageCount", pageCount);
        params.put("startRecord", startRecord);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * channel is always "0" here, while isReadAction lets its caller choose the channel. infoId is
     * sent under the bare key id.
     */
    public void readHostAction(Context context, String userId, String infoId, String articleType, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/schoolMsg/isRead";
        AjaxParams params = new AjaxParams();
        params.put("uid", userId);
        params.put("id", infoId);
        params.put("channel", "0");
        params.put("articleType", articleType);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends userId and location with the token. getBannerList, by contrast, posts to the
     * livingRoom path and sends compInfoId instead of location.
     */
    public void getbannerListAction(Context context, String uid, String userId, String location, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/banner/bannerList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("location", location);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The parameter uid is sent under the key userId, together with type and the token.
     */
    public void getstudyingInitAction(Context context, String uid, String type, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/paint/studyingInit";
        AjaxParams params = new AjaxParams();
        params.put("userId", uid);
        params.put("type", type);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Starts the SMS flow. The same phone number must later be sent back with the received code
     * through checkSmsCode or checkCodeAndRegistAction.
     */
    public void getCodeAction(Context context, String phone, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/common/sendSmsCode";
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The parameter Code is sent under the lowercase key code, next to the phone it was sent to.
     */
    public void checkSmsCode(Context context, String phone, String Code, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/common/checkSmsCode";
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("code", Code);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * pwd is produced by the same Md5Util.encode call that userLogin uses, so registration and
     * login send the password in the same encoded form under pwd.
     */
    public void checkCodeAndRegistAction(Context context, String phone, String pw, String Code, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/checkCodeAndRegist";
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("pwd", Md5Util.encode(pw));
        params.put("password", pw);
        params.put("code", Code);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Puts username, the encoded pwd and phoneType "0", then lets collectPhoneInfo add device
     * fields and the token. That call must stay before postPanLv, or none of those fields would be
     * in the request.
     */
    public void userLogin(Context context, String name, String pw, ClientAjaxCallback cb) {
        String client = "0"; //移动端类型
        String actionUrl = ACTION_URL + "/user/login";
        AjaxParams params = new AjaxParams();
        params.put("username", name);
        params.put("pwd", Md5Util.encode(pw));
        params.put("phoneType", client);

        collectPhoneInfo(context, params);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends only userId and the token. What comes back depends entirely on the server's redDotInfo
     * endpoint.
     */
    public void getNoticeReadStates(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/common/redDotInfo";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Loads one item by goodsId, the key the other diy calls also use for a work.
     */
    public void UnPubWorkDetailAction(Context context, String userId, String goodsId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/UnPubWorkDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The parameter order differs from workUploadAction. Here videoUrlQiuNiu comes before
     * videoImgUrl and faceUrlQiuNiu before faceUrl, while workUploadAction puts each of those
     * after, so call sites cannot be copied between the two unchanged.
     */
    public void workUpdateAction(Context context, String title, String goodsId, String desc, String videoUrlQiuNiu, String videoImgUrl,
                                 String videoUrl, String faceUrlQiuNiu, String faceUrl, String content, String status, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/workUpdate";
        AjaxParams params = new AjaxParams();
        params.put("title", title);
        params.put("goodsId", goodsId);
        params.put("desc", desc);
        params.put("videoUrlQiuNiu", videoUrlQiuNiu);
        params.put("videoImgUrl", videoImgUrl);
        params.put("videoUrl", videoUrl);
        params.put("faceUrlQiuNiu", faceUrlQiuNiu);
        params.put("faceUrl", faceUrl);
        params.put("content", content);
        params.put("status", status);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * type goes out as searchVal, num as pageCount and pageNum as startRecord. getDiyListAction
     * uses the reverse positions for the same two keys.
     */
    public void getMyUnPubList(Context context, String type, String userId, String num, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/myUnPubList";
        AjaxParams params = new AjaxParams();
        params.put("searchVal", type);
        params.put("userId", userId);
        params.put("pageCount", num);
        params.put("startRecord", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same mapping as getMyUnPubList: num becomes pageCount and pageNum becomes startRecord. Only
     * the path differs.
     */
    public void getMyCollectList(Context context, String type, String userId, String num, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/myCollectList";
        AjaxParams params = new AjaxParams();
        params.put("searchVal", type);
        params.put("userId", userId);
        params.put("pageCount", num);
        params.put("startRecord", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends the identical field set to getMyCollectList. getDiyListAction with listType "1"
     * reaches this same path but with the paging arguments in the other order.
     */
    public void getMyPubList(Context context, String type, String userId, String num, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/myPubList";
        AjaxParams params = new AjaxParams();
        params.put("searchVal", type);
        params.put("userId", userId);
        params.put("pageCount", num);
        params.put("startRecord", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * No goodsId is sent, whereas workUpdateAction sends one. Otherwise both carry the title,
     * desc, video, face, content, status and userId fields.
     */
    public void workUploadAction(Context context, String title, String desc, String videoUrl, String videoImgUrl, String videoUrlQiuNiu,
                                 String faceUrl, String faceUrlQiuNiu, String content, String status, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/workUpload";
        AjaxParams params = new AjaxParams();
        params.put("title", title);
        params.put("desc", desc);
        params.put("videoUrl", videoUrl);
        params.put("videoImgUrl", videoImgUrl);
        params.put("videoUrlQiuNiu", videoUrlQiuNiu);
        params.put("faceUrl", faceUrl);
        params.put("faceUrlQiuNiu", faceUrlQiuNiu);
        params.put("content", content);
        params.put("status", status);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Takes no Context, so no token is added. id goes out as articleId, num as pageCount and
     * pageNum as startRecord. The overload with a Context and five Strings targets a different
     * path.
     */
    public void getCommentList(String id, String num, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/commentList";
        AjaxParams params = new AjaxParams();
        params.put("articleId", id);
        params.put("pageCount", num);
        params.put("startRecord", pageNum);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * id is sent under goodsId, matching the key the other diy calls use. status is passed through
     * unchanged.
     */
    public void collectAction(Context context, String userId, String id, String status, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/collect";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", id);
        params.put("status", status);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends no token because there is no Context. The renames are: opUserId becomes commId,
     * usercode becomes openId, comUsercode becomes commOpenId, and name becomes content.
     */
    public void publishCommentAction(String articleId, String opUserId, String usercode, String comUsercode, String name, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/publishComment";
        AjaxParams params = new AjaxParams();
        params.put("articleId", articleId);
        params.put("commId", opUserId);
        params.put("openId", usercode);
        params.put("commOpenId", comUsercode);
        params.put("content", name);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Chooses the path from listType. "1" selects myPubList, "2" selects myCollectList, and any
     * other value selects workList, which is the only branch that also adds searchType. num goes
     * out as startRecord and next as pageCount.
     */
    public void getDiyListAction(Context context, String type, String userId, String num, String next, String listType, String searchType, ClientAjaxCallback cb) {
        String actionUrl;
        AjaxParams params = new AjaxParams();
        params.put("searchVal", type);
        params.put("userId", userId);
        params.put("startRecord", num);
        params.put("pageCount", next);
        params.put("token", getToken(context));
        // listType must be non-null, since equals is called on it directly; a null throws
        // NullPointerException before anything is sent.
        if (listType.equals("1")) {
            actionUrl = ACTION_URL + "/diy/myPubList";
            postPanLv(actionUrl, params, cb);
        } else if (listType.equals("2")) {
            actionUrl = ACTION_URL + "/diy/myCollectList";
            postPanLv(actionUrl, params, cb);
        } else {
            actionUrl = ACTION_URL + "/diy/workList";
            params.put("searchType", searchType);
            postPanLv(actionUrl, params, cb);
        }
    }

    /**
     * numId is sent as startRecord and pageNum as pageCount, so one request carries both the work
     * id and paging for its attached list.
     */
    public void getDiyDetailAction(Context context, String userId, String goodsId, String numId,
                                   String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/workDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("startRecord", numId);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Needs only userId and goodsId. Unlike getDiyDetailAction, it has no paging fields.
     */
    public void getDiyMemoAction(Context context, String userId, String goodsId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/workMemo";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * start goes out as startRecord and pageNum as pageCount. goodsId is sent with them, so the
     * hot list is requested relative to one work.
     */
    public void getHotWorkList(Context context, String userId, String goodsId, String start, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/hotWorkList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("startRecord", start);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * num goes out as pageCount and pageNum as startRecord, the same order getMyUnPubList uses.
     */
    public void getSysNoticeListAction(Context context, String userId, String num, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/sysNotice/list";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("pageCount", num);
        params.put("startRecord", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * role is sent as noticeType, start as startRecord and end as pageCount, so end is a page
     * size, not a last index.
     */
    public void getNoticeList(Context context, String userId, String role, String start, String end, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/noticeList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("noticeType", role);
        params.put("startRecord", start);
        params.put("pageCount", end);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends only userId and the token to the classStudentList path. Grouping the result by class
     * is left to the server.
     */
    public void getParentListSortByClass(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/classStudentList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same two fields as getParentListSortByClass, posted to departmentList instead.
     */
    public void getTeacherListSortByDepartment(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/departmentList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same two fields again, posted to the teacherList path under noticeNew.
     */
    public void getTeacherListSortByClass(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/teacherList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends exactly the fields of teacherSendAction; only the path differs. receiverList and
     * imgUrl are passed as single strings, so the caller must build them in whatever joined form
     * the server expects.
     */
    public void parentSendAction(Context context, String userId, String content, String isNeedBack, String receiverList, String imgUrl, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/parentSend";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("content", content);
        params.put("isNeedBack", isNeedBack);
        params.put("receiverList", receiverList);
        params.put("token", getToken(context));
        params.put("imgUrl", imgUrl);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Identical field set to parentSendAction, with isNeedBack passed through unchanged.
     */
    public void teacherSendAction(Context context, String userId, String content, String isNeedBack, String receiverList, String imgUrl, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/teacherSend";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("content", content);
        params.put("isNeedBack", isNeedBack);
        params.put("receiverList", receiverList);
        params.put("token", getToken(context));
        params.put("imgUrl", imgUrl);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends stuId with the two paging values. Note which argument feeds which key when calling:
     * start goes under pageCount and next under startRecord.
     */
    public void parentGetTeachCommentListAction(Context context, String userId, String stuId, String start, String next, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/teacherComment/parentGetTeachCommentList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("stuId", stuId);
        params.put("pageCount", start);
        params.put("startRecord", next);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The notice id is sent under infoId, not id.
     */
    public void getNoticeDetail(Context context, String userId, String id, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/noticeNew/noticeDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("infoId", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * userType travels with the paging pair so the same endpoint can serve different kinds of
     * user. Here startRecord is the earlier parameter.
     */
    public void GetSignInAction(Context context, String userId, String userType, String startRecord, String pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/attendance/attendanceList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("userType", userType);
        params.put("pageCount", pageCount);
        params.put("startRecord", startRecord);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * No userId is sent, only the paging pair and the token. id is used as startRecord and num as
     * pageCount.
     */
    public void getRewardGoodsList(Context context, String id, String num, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/rewardGoodsList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", id);
        params.put("pageCount", num);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 作品打赏
     *
     * @param context
     * @param userId
     * @param dsId
     * @param dsColdCoin
     * @param dsuserId
     * @param cb
     */
    public void diypayOrder(Context context, String userId, String dsId, String dsColdCoin, String dsuserId, ClientAjaxCallback cb) {
        // dsId goes out as goodsId, dsColdCoin as num and dsuserId as goodsIdRelation. payOrder
        // sends the same keys but to the wonderfulSecond path.
        String actionUrl = ACTION_URL + "/diy/payOrder";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", dsId);
        params.put("num", dsColdCoin);
        params.put("goodsIdRelation", dsuserId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * IP is sent as clientIp next to orderNo, so the caller must supply the device address string
     * itself.
     */
    public void payWx(Context context, String userId, String IP, String orderNo, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/wxPay/payWx";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("clientIp", IP);
        params.put("orderNo", orderNo);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends the same orderNo as payWx, with userId and the token, so an order's state can be
     * queried after payment.
     */
    public void orderQuery(Context context, String userId, String orderNo, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/wxPay/orderQuery";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("orderNo", orderNo);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * status goes out as orderStatus, start as startRecord and num as pageCount.
     */
    public void orderListAction(Context context, String userId, String status, String start, String num, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/order/orderList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("orderStatus", status);
        params.put("startRecord", start);
        params.put("pageCount", num);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The order is identified by orderId here, while the payment calls identify it by orderNo.
     */
    public void orderDetailAction(Context context, String userId, String orderId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/order/orderDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * schoolId is sent under compInfoId, as in the other livingRoom list calls.
     */
    public void getBannerList(Context context, String userId, String schoolId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/bannerList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("compInfoId", schoolId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * schoolId becomes compInfoId, num becomes startRecord and next becomes pageCount.
     */
    public void getLivingList(Context context, String userId, String schoolId, String num, String next, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/livingList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("compInfoId", schoolId);
        params.put("startRecord", num);
        params.put("pageCount", next);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same mapping as getLivingList (schoolId as compInfoId, num as startRecord), with pageNum as
     * pageCount.
     */
    public void getVodList(Context context, String userId, String schoolId, String num, String pageNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/vodList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("compInfoId", schoolId);
        params.put("startRecord", num);
        params.put("pageCount", pageNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * topicName is sent as liveSubject and phoneNumber as phone. description keeps its name.
     */
    public void applyAction(Context context, String userId, String topicName, String phoneNumber, String description, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/apply";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("liveSubject", topicName);
        params.put("phone", phoneNumber);
        params.put("description", description);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends only userId and the token. There are no paging fields, so the whole list comes back in
     * one response.
     */
    public void applyListAction(Context context, String userId, ClientAjaxCallback cb) {

        String actionUrl = ACTION_URL + "/livingRoom/applyList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * userId is sent under senderId, not userId, and liveId under livingRoomId.
     */
    public void applauseAction(Context context, String userId, String liveId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/applause";
        AjaxParams params = new AjaxParams();
        params.put("senderId", userId);
        params.put("livingRoomId", liveId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * liveId comes before userId in the parameter list, the reverse of most methods here. It is
     * sent under livingRoomId.
     */
    public void loginRoomAction(Context context, String liveId, String userId, ClientAjaxCallback cb) {

        String actionUrl = ACTION_URL + "/livingRoom/loginRoom";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("livingRoomId", liveId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same parameter order and keys as loginRoomAction; only the path differs.
     */
    public void loginOutRoomAction(Context context, String liveId, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/loginOutRoom";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("livingRoomId", liveId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * messageId is sent as a cursor next to pageCount (fed from next), and there is no startRecord
     * field.
     */
    public void hisRecordListAction(Context context, String liveId, String userId, String messageId, String next, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/hisRecordList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("livingRoomId", liveId);
        params.put("messageId", messageId);
        params.put("pageCount", next);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Adds ctype and platform to the messageId cursor and pageCount used by hisRecordListAction.
     */
    public void getRecordListAction(Context context, String liveId, String userId, String ctype, String messageId, String platform, String pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/getRecordList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("livingRoomId", liveId);
        params.put("ctype", ctype);
        params.put("messageId", messageId);
        params.put("platform", platform);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * userId goes out as senderId, liveUserId as livingRoomId, id as receiveId and msg as content.
     */
    public void publishChatAction(Context context, String userId, String liveUserId, String id, String msg, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/publishChat";
        AjaxParams params = new AjaxParams();
        params.put("senderId", userId);
        params.put("livingRoomId", liveUserId);
        params.put("receiveId", id);
        params.put("content", msg);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * All four share descriptors are sent unchanged next to userId. shareType and shareId together
     * identify what was shared.
     */
    public void shareRecordAction(Context context, String userId, String shareAddress, String shareType, String shareId, String shareWays, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/livingRoom/shareRecord";
        AjaxParams params = new AjaxParams();
        params.put("shareAddress", shareAddress);
        params.put("userId", userId);
        params.put("shareType", shareType);
        params.put("shareId", shareId);
        params.put("shareWays", shareWays);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * clsId is sent under classId, with the usual startRecord/pageCount pair.
     */
    public void getreportList(Context context, String userId, String clsId, String startRecord, String pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/workReport/reportList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", clsId);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Deletes a diy work by goodsId, the same key workUpdateAction sends.
     */
    public void workDeleteAction(Context context, String userId, String goodsId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/diy/workDelete";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 创建图集
     *
     * @param context
     * @param userId      `STR` 登录用户id
     * @param albumName   `STR` 图集名称
     * @param albumIntro  `STR` 图集简介
     * @param classId     `STR` 班级id（多个用,隔开）
     * @param publicState `STR` 发布状态
     * @param callBack
     */
    public void createGallery(Context context, String userId, String albumName, String albumIntro, String classId,
                              String publicState, ClientAjaxCallback callBack) {
        // Posts album name, intro, class ids and publish state. classId is first trimmed of one
        // trailing comma.
        String actionUrl = ACTION_URL + "/stuBlob/addAlbum";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("albumName", albumName);
        params.put("albumIntro", albumIntro);
        // Removes a single trailing comma left by joining ids, so "12,15," is sent as "12,15".
        // Only one comma is removed, so "12,," becomes "12,". A null or empty classId is left as
        // it is.
        if (!TextUtils.isEmpty(classId) && classId.endsWith(",")) {
            classId = classId.substring(0, classId.length() - 1);
        }
        params.put("classId", classId);
        params.put("publicState", publicState);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 班级秀列表
     *
     * @param context
     * @param userId
     * @param classId 班级id
     * @param sid     学生id
     */
    public void getClassShowList(Context context, String userId, String classId, String sid,
                                 String startRecord, String pageCount, ClientAjaxCallback callBack) {
        // sid is sent under studentId, together with classId and the paging pair.
        String actionUrl = ACTION_URL + "/stuBlob/classShowList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("studentId", sid);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 图集照片列表
     */
    public void getPhotoList(Context context, String userId, String albumId, String selectDate, String startRecord,
                             String pageCount, ClientAjaxCallback callBack) {
        // selectDate is added only when it is not empty, so an empty string sends no date filter
        // at all.
        String actionUrl = ACTION_URL + "/stuBlob/photoList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("albumId", albumId);
        // selectDate must be non-null, because isEmpty is called on it directly; a null throws
        // NullPointerException before the request is built.
        if (!selectDate.isEmpty()) {
            params.put("selectDate", selectDate);
        }
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 修改图集
     *
     * @param context
     * @param userId      登陆用户id
     * @param albumId     图集id
     * @param albumName   图集名称
     * @param albumIntro  图集简介; null leaves it as it is
     * @param publicState 发布状态
     * @param classId     班级id
     * @param callBack
     */
    public void commitGalleryInfo(Context context, String userId, String albumId, String albumName, String albumIntro,
                                  String publicState, String classId, ClientAjaxCallback callBack) {
        // Sends the same fields as createGallery plus albumId. classId gets the same
        // single-trailing-comma trim before it is added.
        String actionUrl = ACTION_URL + "/stuBlob/saveEditAlbum";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("albumId", albumId);
        params.put("albumName", albumName);
        params.put("albumIntro", albumIntro);
        params.put("publicState", publicState);
        // "3,8," becomes "3,8"; a null or empty classId is sent unchanged.
        if (!TextUtils.isEmpty(classId) && classId.endsWith(",")) {
            classId = classId.substring(0, classId.length() - 1);
        }
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 新增照片
     *
     * @param context
     * @param userId
     * @param albumId
     * @param photosUrl
     * @param callBack
     */
    public void commitAddedPhoto(Context context, String userId, String albumId, String photosUrl,
                                 ClientAjaxCallback callBack) {
        // photosUrl is URL-encoded as UTF-8 before it is added, so separators inside the URL list
        // are sent as escapes.
        String actionUrl = ACTION_URL + "/stuBlob/saveAddPhoto";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("albumId", albumId);
        // Encoding turns a space into "+" and a comma into "%2C", so "a b,c" is sent as "a+b%2Cc".
        // An empty or null value skips encoding. UTF-8 is always supported in Java, so the catch
        // branch, which would send the raw value, does not run in practice.
        if (!TextUtils.isEmpty(photosUrl)) {
            try {
                photosUrl = URLEncoder.encode(photosUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        params.put("photosUrl", photosUrl);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 批量删除照片
     *
     * @param context
     * @param userId
     * @param photoIds
     * @param callBack
     */
    public void batchDelPhoto(Context context, String userId, String photoIds, ClientAjaxCallback callBack) {
        // photoIds is sent under the key photosId as one string. The caller joins the ids before
        // calling.
        String actionUrl = ACTION_URL + "/stuBlob/batchDelPhoto";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("photosId", photoIds);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 点赞
     *
     * @param context
     * @param userId  `STR` 点赞用户id
     * @param photoId `STR` 照片id
     * @param cb
     */
    public void classhowPraise(Context context, String userId, String photoId, ClientAjaxCallback cb) {
        // Sends only userId, photoId and the token. removePraise sends the same three fields to
        // undo it.
        String actionUrl = ACTION_URL + "/stuBlob/praise";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("photoId", photoId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 取消点赞
     *
     * @param context
     * @param userId  `STR` 登录id
     * @param photoId `STR` 照片id
     * @param cb
     */
    public void removePraise(Context context, String userId, String photoId, ClientAjaxCallback cb) {
        // Mirrors classhowPraise field for field; only the path differs.
        String actionUrl = ACTION_URL + "/stuBlob/removePraise";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("photoId", photoId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 评论
     *
     * @param context
     * @param userId    登录用户id
     * @param photoId   照片id
     * @param id        评论id（父级）
     * @param comOpenId 评论用户id
     * @param content   评论内容
     * @param cb
     */
    public void classhowComment(Context context, String userId, String photoId, String id, String comOpenId, String content, ClientAjaxCallback cb) {
        // id is the parent comment and comOpenId the user being answered. Both are sent even for a
        // top-level comment, so the caller must pass whatever empty value the server accepts.
        String actionUrl = ACTION_URL + "/stuBlob/comment";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("photoId", photoId);
        params.put("id", id);
        params.put("comOpenId", comOpenId);
        params.put("content", content);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 照片详情
     */
    public void getPhotoDetail(Context context, String userId, String albumId, String photoId, ClientAjaxCallback callBack) {
        // Both albumId and photoId are sent, so the caller must know which album a photo belongs
        // to.
        String actionUrl = ACTION_URL + "/stuBlob/photoDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("albumId", albumId);
        params.put("photoId", photoId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 删除图集
     *
     * @param context
     * @param userId
     * @param albumId
     * @param callBack
     */
    public void deleteGallery(Context context, String userId, String albumId, ClientAjaxCallback callBack) {
        // Deletes by albumId. Photos are not removed one by one here; batchDelPhoto does that.
        String actionUrl = ACTION_URL + "/stuBlob/delAlbum";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("albumId", albumId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 删除评论
     *
     * @param context
     * @param userId
     * @param commentId
     * @param callBack
     */
    public void delComment(Context context, String userId, String commentId, ClientAjaxCallback callBack) {
        // The comment is identified by commentId, the same key wonderfulSecondDelComment uses.
        String actionUrl = ACTION_URL + "/stuBlob/delComment";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("commentId", commentId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 修改密码
     *
     * @param context
     * @param userId
     * @param oldPwd
     * @param newPwd
     * @param callBack
     */
    public void editPwd(Context context, String userId, String oldPwd, String newPwd, ClientAjaxCallback callBack) {
        // Sends oldPwd and newPwd exactly as passed in. Any encoding must be done by the caller
        // before calling.
        String actionUrl = ACTION_URL + "/user/editPwd";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 班级列表
     *
     * @param context
     * @param userId
     * @param type
     * @param callBack
     */
    public void classList(Context context, String userId, String type, ClientAjaxCallback callBack) {
        // type is passed through unchanged next to userId; the same endpoint serves every type
        // value.
        String actionUrl = ACTION_URL + "/hisClass/classList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", type);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 教师查询学生列表
     *
     * @param classId
     * @param callBack
     */
    public void getClsStuList(Context context, String userId, String classId, ClientAjaxCallback callBack) {
        // Sends userId and classId only, so all students of the class come back without paging.
        String actionUrl = ACTION_URL + "/teacherComment/studentList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 保存评语
     *
     * @param context
     * @param teacherId
     * @param stuId
     * @param commentMenu
     * @param commentAudioUrl
     * @param callBack
     */
    public void saveComment(Context context, String teacherId, String stuId, String commentMenu, String commentAudioUrl,
                            ClientAjaxCallback callBack) {
        // type is always "1". teacherId goes out as userId, stuId as studentId, commentMenu as
        // content and commentAudioUrl as voiceUrl.
        String actionUrl = ACTION_URL + "/teacherComment/saveComment";
        AjaxParams params = new AjaxParams();
        params.put("userId", teacherId);
        params.put("studentId", stuId);
        params.put("content", commentMenu);
        params.put("voiceUrl", commentAudioUrl);
        params.put("type", "1");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 评语模板列表
     *
     * @param context
     * @param userId
     * @param modelType
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void modelList(Context context, String userId, String modelType, String startRecord, String pageCount,
                          ClientAjaxCallback callBack) {
        // modelType selects the template kind and is sent unchanged with the paging pair.
        String actionUrl = ACTION_URL + "/teacherComment/modelList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("modelType", modelType);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 精彩秒列表
     *
     * @param context
     * @param teacherId
     * @param classId
     * @param stuId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void wonderfulSecondList(Context context, String teacherId, String classId, String stuId, String startRecord,
                                    String pageCount, ClientAjaxCallback callBack) {
        // teacherId is sent under userId and stuId under studentId, with classId and the paging
        // pair.
        String actionUrl = ACTION_URL + "/wonderfulSecond/dataList";
        AjaxParams params = new AjaxParams();
        params.put("userId", teacherId);
        params.put("classId", classId);
        params.put("studentId", stuId);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 精彩秒详情页
     *
     * @param context
     * @param userId
     * @param wonderVideoId
     * @param callBack
     */
    public void wonderfulSecondDetail(Context context, String userId, String wonderVideoId, ClientAjaxCallback callBack) {
        // wonderVideoId is sent under the bare key id.
        String actionUrl = ACTION_URL + "/wonderfulSecond/detail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", wonderVideoId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 精彩秒评论
     *
     * @param context
     * @param id
     * @param commId    评论id
     * @param openId    评论人id
     * @param comOpenId 被评论人id
     * @param content
     * @param callBack
     */
    public void wonderfulSecondPublishComment(Context context, String id, String commId, String openId, String comOpenId,
                                              String content, ClientAjaxCallback callBack) {
        // No userId field is sent. The author is openId, the replied-to user is comOpenId, and
        // commId is the parent comment.
        String actionUrl = ACTION_URL + "/wonderfulSecond/publishComment";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("commId", commId);
        params.put("openId", openId);
        params.put("comOpenId", comOpenId);
        params.put("content", content);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 精彩秒点赞
     *
     * @param context
     * @param wonderVideoId
     * @param userId
     * @param callBack
     */
    public void wonderfulSecondPraise(Context context, String wonderVideoId, String userId, ClientAjaxCallback callBack) {
        // wonderVideoId is sent under id. Here the parameter order is video id before userId.
        String actionUrl = ACTION_URL + "/wonderfulSecond/praise";
        AjaxParams params = new AjaxParams();
        params.put("id", wonderVideoId);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 删除评论
     *
     * @param context
     * @param userId
     * @param commentId
     * @param callBack
     */
    public void wonderfulSecondDelComment(Context context, String userId, String commentId, ClientAjaxCallback callBack) {
        // Same two keys as delComment, posted to the wonderfulSecond path.
        String actionUrl = ACTION_URL + "/wonderfulSecond/delComment";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("commentId", commentId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 上传作品
     *
     * @param context
     * @param userId
     * @param classIds
     * @param title
     * @param second
     * @param desc
     * @param faceUrl
     * @param videoUrl
     * @param callBack
     */
    public void wonderfulSecondUploadWork(Context context, String userId, String classIds, String title, String second,
                                          String desc, String faceUrl, String videoUrl, ClientAjaxCallback callBack) {
        // classIds is sent under the singular key classId, so several ids must already be joined
        // into one string. second is passed through as text.
        String actionUrl = ACTION_URL + "/wonderfulSecond/uploadWork";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classIds);
        params.put("title", title);
        params.put("second", second);
        params.put("desc", desc);
        params.put("faceUrl", faceUrl);
        params.put("videoUrl", videoUrl);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 编辑作品
     *
     * @param context
     * @param userId
     * @param id
     * @param classIds
     * @param second
     * @param title
     * @param desc
     * @param faceUrl
     * @param videoUrl
     * @param callBack
     */
    public void wonderfulSecondEditWork(Context context, String userId, String id, String classIds, String second, String title, String desc,
                                        String faceUrl, String videoUrl, ClientAjaxCallback callBack) {
        // Same fields as wonderfulSecondUploadWork plus id. Here second comes before title in the
        // parameter list, the reverse of the upload call.
        String actionUrl = ACTION_URL + "/wonderfulSecond/editWork";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", id);
        params.put("classId", classIds);
        params.put("second", second);
        params.put("title", title);
        params.put("desc", desc);
        params.put("faceUrl", faceUrl);
        params.put("videoUrl", videoUrl);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 删除作品
     *
     * @param context
     * @param userId
     * @param id
     * @param callBack
     */
    public void wonderfulSecondDeleteWork(Context context, String userId, String id, ClientAjaxCallback callBack) {
        // Removes a work by id, the same key wonderfulSecondInit uses to load one for editing.
        String actionUrl = ACTION_URL + "/wonderfulSecond/deleteWork";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 编辑初始化
     *
     * @param context
     * @param userId
     * @param id
     * @param callBack
     */
    public void wonderfulSecondInit(Context context, String userId, String id, ClientAjaxCallback callBack) {
        // Fetches an existing work by id so it can be edited; wonderfulSecondEditWork then sends
        // the changed fields with that same id.
        String actionUrl = ACTION_URL + "/wonderfulSecond/init";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 老师班级名单获取学生信息
     *
     * @param context
     * @param userId
     * @param classCode
     * @param callBack
     */
    public void getCallRoll(Context context, String userId, String classCode, ClientAjaxCallback callBack) {
        // classCode is sent under classId.
        String actionUrl = ACTION_URL + "/attendance/getCallRoll";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classCode);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 老师点名提交
     *
     * @param context
     * @param userId
     * @param jsonArray
     * @param callBack
     */
    public void callName(Context context, String userId, String jsonArray, ClientAjaxCallback callBack) {
        // jsonArray must already be a JSON array string; it is sent unchanged under studentInfos.
        String actionUrl = ACTION_URL + "/attendance/callName";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentInfos", jsonArray);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 老师获取考勤统计数据
     *
     * @param context
     * @param userId
     * @param classId
     * @param startTime
     * @param endTime
     * @param callBack
     */
    public void getMuster(Context context, String userId, String classId, String startTime, String endTime,
                          ClientAjaxCallback callBack) {
        // startTime goes out as startDate and endTime as endDate, passed through in whatever
        // format the caller uses.
        String actionUrl = ACTION_URL + "/attendance/getMuster";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("startDate", startTime);
        params.put("endDate", endTime);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 根据家长ID获取学生列表
     *
     * @param context
     * @param userId
     * @param callBack
     */
    public void getStuListByUserId(Context context, String userId, ClientAjaxCallback callBack) {
        // Sends just userId and the token; the student list is looked up on the server from the
        // user.
        String actionUrl = ACTION_URL + "/parentsStu/getStuListByUserId";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 家长通用提交
     *
     * @param context
     * @param userId
     * @param classId
     * @param studentId
     * @param title
     * @param start
     * @param over
     * @param photoUrls
     * @param rescue
     * @param callBack
     */
    public void addCharged(Context context, String userId, String classId, String studentId, String title, String start, String over,
                           String photoUrls, String rescue, ClientAjaxCallback callBack) {
        // title is sent as content, photoUrls as pic and rescue as type. The date strings get
        // fixed time suffixes so the range covers whole days.
        String actionUrl = ACTION_URL + "/charged/parentCharged";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("studentId", studentId);
        params.put("content", title);
        // The start day is extended to midnight and the end day to the last second, so start and
        // over equal to the same day cover that entire day. The caller must pass date text without
        // a time part.
        params.put("startTime", start + " 00:00:00");
        params.put("endTime", over + " 23:59:59");
        params.put("pic", photoUrls);
        params.put("type", rescue);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 通用申请列表
     *
     * @param context
     * @param userId
     * @param classId
     * @param studentId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void chargedList(Context context, String userId, String classId, String studentId, String startRecord, String pageCount,
                            ClientAjaxCallback callBack) {
        // pageCount is put before startRecord, but both come straight from the caller's parameters
        // of the same names.
        String actionUrl = ACTION_URL + "/charged/chargedList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("studentId", studentId);
        params.put("pageCount", pageCount);
        params.put("startRecord", startRecord);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 申请详情
     *
     * @param context
     * @param userId
     * @param chargedId
     * @param callBack
     */
    public void chargedDetail(Context context, String userId, String chargedId, ClientAjaxCallback callBack) {
        // Sends only userId and chargedId, the key rebackCharged also uses for the same request.
        String actionUrl = ACTION_URL + "/charged/chargedDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("chargedId", chargedId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 通用驳回
     *
     * @param context
     * @param userId
     * @param chargedId
     * @param content
     * @param callBack
     */
    public void rebackCharged(Context context, String userId, String chargedId, String content, ClientAjaxCallback callBack) {
        // content carries the reason for sending the request back, next to chargedId.
        String actionUrl = ACTION_URL + "/charged/rebackCharged";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("chargedId", chargedId);
        params.put("content", content);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 登录状态
     */
    public void GetLoginStatusAction(String saveId, String userId, String loginStatus, ClientAjaxCallback cb) {
        // Takes no Context, so getToken is not consulted. Only userId, res and token are put, and
        // the saveId parameter is not among them.
        String actionUrl = ACTION_URL + "/user/isLogin";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("res", loginStatus);
        params.put("token", loginStatus);
        postPanLv(actionUrl, params, cb);
    }

    /**
     * clientClose is sent under the key content.
     */
    public void backSave(Context context, String userId, String uid, String clientClose, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/backSave";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("uid", uid);
        params.put("content", clientClose);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Keep the keys as written: month is sent under the key tear and day under week. dayStart and
     * dayOver go out as begTime and endTime.
     */
    public void addRecipesAction(Context context, String userId, String year, String month, String day,
                                 String dayStart, String dayOver, String contents, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/cook/saveCook";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("year", year);
        params.put("tear", month);
        params.put("week", day);
        params.put("begTime", dayStart);
        params.put("endTime", dayOver);
        params.put("content", contents);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * studentId is added through the three-argument put with false, unlike the other fields here.
     * saveSchedule uses the same form for imgUrl.
     */
    public void newestAction(Context context, String userId, String compInfoId, String studentId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/cook/newest";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("compInfoId", compInfoId);
        params.put("studentId", studentId, false);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * startRecord and pageCount are ints turned into text, so 0 and 20 are sent as "0" and "20".
     * schoolId goes under compInfoId.
     */
    public void getRecipeList(Context context, String userId, String schoolId, int startRecord, int pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/cook/cookList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("compInfoId", schoolId);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * weekOfYear is sent under the all-lowercase key weekofyear as text, e.g. 12 becomes "12".
     */
    public void getRecipeDetail(Context context, String userId, String schoolId, int weekOfYear,
                                ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/cook/cookDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("compInfoId", schoolId);
        params.put("weekofyear", weekOfYear + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * If stuVo is null, nothing is sent and this method never passes cb on, so a caller waiting on
     * cb gets no callback.
     */
    public void editStudentInfo(Context context, String userId, StudentVo stuVo, ClientAjaxCallback cb) {
        if (stuVo != null) {
            String actionUrl = ACTION_URL + "/user/editStudentInfo";
            AjaxParams params = new AjaxParams();
            params.put("userId", userId);
            params.put("sId", stuVo.getSid());
            params.put("stuName", stuVo.getStuName());
            params.put("birthday", stuVo.getBirthday());
            params.put("sex", stuVo.getSex());
            params.put("token", getToken(context));
            postPanLv(actionUrl, params, cb);
        }
    }

    /**
     * sid goes out under sId with a capital I, the same key editStudentInfo uses, and url goes out
     * as picUrl.
     */
    public void editStudentPic(Context context, String userId, String sid, String url, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/editStudentPic";
        AjaxParams params = new AjaxParams();
        params.put("sId", sid);
        params.put("userId", userId);
        params.put("picUrl", url);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * type is sent as chargeStatus and role as doingStatus.
     */
    public void getChargeList(Context context, String userId, String type, String role, String startRecord, String pageCount,
                              ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/funcCharge/chargeList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("chargeStatus", type);
        params.put("doingStatus", role);
        params.put("pageCount", pageCount);
        params.put("startRecord", startRecord);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 获取其他收费列表
     *
     * @param context
     * @param userId
     * @param typeFlag
     * @param startRecord
     * @param pageCount
     * @param cb
     */
    public void getOtherChargeList(Context context, String userId, String typeFlag, String startRecord,
                                   String pageCount, ClientAjaxCallback cb) {
        // typeFlag is sent as doingStatus. There is no chargeStatus field, unlike getChargeList.
        String actionUrl = ACTION_URL + "/funcCharge/otherChargeList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("doingStatus", typeFlag);
        params.put("pageCount", pageCount);
        params.put("startRecord", startRecord);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The parameter ChargeId is sent under the bare key id.
     */
    public void chargeParentDetailAction(Context context, String userId, String ChargeId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/funcCharge/chargeParentDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", ChargeId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 收费下单
     *
     * @param context
     * @param userId
     * @param stuId
     * @param oId
     * @param cb
     */
    public void payOrderAction(Context context, String userId, String stuId, String oId, ClientAjaxCallback cb) {
        // oId is sent as goodsId and stuId as studentId.
        String actionUrl = ACTION_URL + "/funcCharge/payOrder";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", stuId);
        params.put("goodsId", oId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * type goes out under the key code, as in queryFunc.
     */
    public void getChargeDetailList(Context context, String userId, String stuId, String type, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/funcCharge/chargeDetailList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", stuId);
        params.put("code", type);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same three keys as getChargeDetailList (studentId, userId, and type as code), posted to
     * queryFunc.
     */
    public void queryFunc(Context context, String userId, String studentId, String type, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/funcCharge/queryFunc";
        AjaxParams params = new AjaxParams();
        params.put("studentId", studentId);
        params.put("userId", userId);
        params.put("code", type);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends only userId and the token to the parentsList path.
     */
    public void getFamilyList(Context context, String userId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/invite/parentsList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Names both sides of the link: the caller's userId and the other account under userId2.
     */
    public void unbind(Context context, String userId, String userId2, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/invite/unbinding";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("userId2", userId2);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * loginName identifies the invited account and speakName is sent unchanged next to it.
     */
    public void inviteFamily(Context context, String userId, String loginName, String speakName, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/invite/invite";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("loginName", loginName);
        params.put("speakName", speakName);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Targets ownerPaintDetail, whereas getPaintDetail sends the same two fields to
     * libPaintDetail2.
     */
    public void getOwnerPaintDetail(Context context, String userId, String paintId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/paint/ownerPaintDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Same fields as getOwnerPaintDetail; the path spelling libPaintDetail2 is kept as written.
     */
    public void getPaintDetail(Context context, String userId, String paintId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/paint/libPaintDetail2";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintId", paintId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * fileUrls is sent as audioUrl and imgsUrls as imgsList; each must already be a single joined
     * string.
     */
    public void updateMyPaints(Context context, String userId, String paintName,
                               String fileUrls, String imgsUrls, String stuId, String classId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/paint/updateMyPaints";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintName", paintName);
        params.put("audioUrl", fileUrls);
        params.put("imgsList", imgsUrls);
        params.put("stuId", stuId);
        params.put("classId", classId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * chargeId is sent as goodsId, coinCount as num and ownerId as goodsIdRelation, the same keys
     * diypayOrder uses for its path.
     */
    public void payOrder(Context context, String userId, String chargeId, String coinCount,
                         String ownerId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/wonderfulSecond/payOrder";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", chargeId);
        params.put("num", coinCount);
        params.put("goodsIdRelation", ownerId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * stuId is sent as studentId; there are no paging fields.
     */
    public void getMonitorList(Context context, String userId, String stuId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/monitorInfoList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", stuId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Adds monitorId to the studentId and userId that getMonitorList sends.
     */
    public void getMonitorInfoDetail(Context context, String userId, String stuId, String monitorId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/monitorInfoDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", stuId);
        params.put("monitorId", monitorId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Any leaveTime other than -1 is turned into an empty string, so 0 and 45 both go out as "".
     * -1 is the only number this method ever transmits for that field.
     */
    public void monitorInfoRecord(Context context, String userId, String stuId, String monitorId,
                                  String recId, int leaveTime, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/monitorInfoRecord";
        // 只上传 -1，其余值传空串
        String leaveTimeStr = leaveTime == -1 ? "-1" : "";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", stuId);
        params.put("monitorId", monitorId);
        params.put("recId", recId);
        params.put("leaveTime", leaveTimeStr);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * The time-of-day strings get second suffixes: starts get ":00" and ends get ":59". So "08:30"
     * and "11:30" become "08:30:00" and "11:30:59", and each window includes its last minute.
     * Inputs must be hour:minute text.
     */
    public void setMonitorTime(Context context, String userId, String monitorId, String startDay, String endDay,
                               String morningStart, String morningEnd, String afternoonStart, String afternoonEnd, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/timeSet";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("monitorId", monitorId);
        params.put("dateStart", startDay);
        params.put("dateEnd", endDay);
        params.put("timeStart", morningStart + ":00");
        params.put("timeEnd", morningEnd + ":59");
        params.put("timeStart2", afternoonStart + ":00");
        params.put("timeEnd2", afternoonEnd + ":59");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Sends userId and monitorId only; the screenshot comes back through the callback's response.
     */
    public void getMonitorScreenshot(Context context, String userId, String monitorId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/getScreenshot";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("monitorId", monitorId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Joins userId, verifyCode and payPwd with commas and passes the result to
     * RSAEncrypt.encryptData. A part that itself contains a comma yields extra fields in the
     * joined text.
     */
    public void validatePayPwd(Context context, String userId, String verifyCode, String payPwd, ClientAjaxCallback callBack) {
        String encryptString = userId + "," + verifyCode + "," + payPwd;
        String encryptData;
        try {
            // Any exception from encryption is printed and encryptData becomes null. The request
            // is still sent, and verifyCode also travels unencrypted as authCode.
            encryptData = RSAEncrypt.encryptData(context, encryptString);
        } catch (Exception e) {
            e.printStackTrace();
            encryptData = null;
        }
        AjaxParams params = new AjaxParams();
        String actionUrl = ACTION_URL + "/user/validatePayPwd";
        params.put("userId", userId);
        params.put("keycode", "1");
        params.put("authCode", verifyCode);
        params.put("encryptData", encryptData);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Same flow as validatePayPwd, but the joined text has four parts: userId, verifyCode,
     * oldPayPwd and payPwd, in that order.
     */
    public void changePayPwd(Context context, String userId, String verifyCode, String oldPayPwd,
                             String payPwd, ClientAjaxCallback callBack) {
        String encryptString = userId + "," + verifyCode + "," + oldPayPwd + "," + payPwd;
        String encryptData;
        try {
            // On failure encryptData is null and the request is posted anyway, exactly as in
            // validatePayPwd.
            encryptData = RSAEncrypt.encryptData(context, encryptString);
        } catch (Exception e) {
            e.printStackTrace();
            encryptData = null;
        }
        AjaxParams params = new AjaxParams();
        String actionUrl = ACTION_URL + "/user/changePayPwd";
        params.put("userId", userId);
        params.put("keycode", "1");
        params.put("authCode", verifyCode);
        params.put("encryptData", encryptData);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Encrypts the same three-part text as validatePayPwd and differs from it only in the path.
     */
    public void resetPayPwd(Context context, String userId, String verifyCode, String payPwd, ClientAjaxCallback callBack) {
        String encryptString = userId + "," + verifyCode + "," + payPwd;
        String encryptData;
        try {
            // A failed encryption leaves encryptData null without stopping the request.
            encryptData = RSAEncrypt.encryptData(context, encryptString);
        } catch (Exception e) {
            e.printStackTrace();
            encryptData = null;
        }
        AjaxParams params = new AjaxParams();
        String actionUrl = ACTION_URL + "/user/resetPayPwd";
        params.put("userId", userId);
        params.put("keycode", "1");
        params.put("authCode", verifyCode);
        params.put("encryptData", encryptData);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Lists the targets for one monitorId; saveTarget later sends the chosen ids back for the same
     * monitor.
     */
    public void getTargetList(Context context, String userId, String monitorId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/objectList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("monitorId", monitorId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Both id lists are serialised with fastjson's JSON.toJSONString, so a list holding "3" and
     * "7" is sent as ["3","7"].
     */
    public void saveTarget(Context context, String userId, String monitorId, List<String> stuIds, List<String> teachIds,
                           ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/monitorInfo/objectSave";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("monitorId", monitorId);
        params.put("stuIdList", JSON.toJSONString(stuIds));
        params.put("teaIdList", JSON.toJSONString(teachIds));
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Sends userId and the token only, to the point init path.
     */
    public void pointInit(Context context, String userId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/point/init";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Sends userId and the token only, before a transfer is started with transferAli.
     */
    public void transferInit(Context context, String userId, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/transferLog/transferInit";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * The account entry is identified by id and removed for userId.
     */
    public void deleteAliAccount(Context context, String userId, String id, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/transferLog/deleteAccount";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Encrypts only userId, code and payPwd, joined with commas. The amount, account name, real
     * name and aliCode (sent under phone) are sent as plain fields. On an encryption failure,
     * encryptData is null and the request still goes out.
     */
    public void transferAli(Context context, String userId, String value, String code, String aliName,
                            String aliTrueName, String aliCode, String payPwd, ClientAjaxCallback callBack) {
        String encryptString = userId + "," + code + "," + payPwd;
        String encryptData;
        try {
            encryptData = RSAEncrypt.encryptData(context, encryptString);
        } catch (Exception e) {
            e.printStackTrace();
            encryptData = null;
        }
        AjaxParams params = new AjaxParams();
        String actionUrl = ACTION_URL + "/transferLog/transferAli";
        params.put("userId", userId);
        params.put("moneyCredits", value);
        params.put("account", aliName);
        params.put("trueName", aliTrueName);
        params.put("phone", aliCode);
        params.put("keycode", "1");
        params.put("authCode", code);
        params.put("encryptData", encryptData);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Each date is optional: a null date sends an empty string. A non-null one is formatted by
     * DatePickerDialogEx.DateToString with the pattern "yyyy" for year and "yyyy-MM" for
     * yearMonth.
     */
    public void getRewardList(Context context, String userId, String type, Date yearDate, Date yearMonthDate,
                              int startRecord, int pageCount, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/reward/rewardList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("type", type);
        // The null check has to come first, because DateToString is given the Date directly and is
        // never called for a null.
        params.put("year", yearDate != null ? DatePickerDialogEx.DateToString(yearDate, "yyyy") : "");
        params.put("yearMonth", yearMonthDate != null ? DatePickerDialogEx.DateToString(yearMonthDate, "yyyy-MM") : "");
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * Fetches one reward by id for userId.
     */
    public void getRewardDetail(Context context, String userId, String id, ClientAjaxCallback callBack) {
        String actionUrl = ACTION_URL + "/reward/rewardDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", id);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * remoteLoginId is sent as userId and mOrderNumber as orderNo.
     */
    public void freeOrderAction(Context context, String remoteLoginId, String mOrderNumber, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/aliPay/dealWithFreeOrder";
        AjaxParams params = new AjaxParams();
        params.put("userId", remoteLoginId);
        params.put("orderNo", mOrderNumber);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends userId and orderNo, the same pair the payWx path receives, but to the aliPay path.
     */
    public void payAliPay(Context context, String userId, String orderNo, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/aliPay/payAliPay";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("orderNo", orderNo);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The int paging values are sent as text, e.g. 20 becomes "20".
     */
    public void getTransferList(Context context, String userId, int startRecord, int pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/transferLog/transferList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * transferId is sent under the bare key id.
     */
    public void getTransferDetail(Context context, String userId, String transferId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/transferLog/transferDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", transferId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Despite its name, this method posts to the creditsList path with only userId and the token.
     */
    public void getFilterList(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/creditsChange/creditsList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * begVal and endVal bound the credits range as begCreditsValue and endCreditsValue; both are
     * sent as given, so an empty value is sent as empty text.
     */
    public void getGoodsList(Context context, String userId, String begVal, String endVal, int startRecord,
                             int pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/creditsChange/goodsList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("begCreditsValue", begVal);
        params.put("endCreditsValue", endVal);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Fetches one goods item by goodsId.
     */
    public void getGoodsDetail(Context context, String userId, String goodsId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/creditsChange/goodsDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * oldPhoneCode goes out as preCode, oldPhoneNum as code and newPhoneNum as phone. The keys do
     * not follow the parameter names, so check them when calling.
     */
    public void modifyPhone(Context context, String userId, String oldPhoneCode, String oldPhoneNum, String
            newPhoneNum, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/user/editPhone";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("preCode", oldPhoneCode);
        params.put("code", oldPhoneNum);
        params.put("phone", newPhoneNum);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Paging ints are converted to text, e.g. 0 and 10 become "0" and "10".
     */
    public void getAddrList(Context context, String userId, int startRecord, int pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/userAddress/addressList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * addrId is sent under the bare key id, as in delAddress and setDefAddress.
     */
    public void getAddrDetail(Context context, String userId, String addrId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/userAddress/addressDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", addrId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * A null regionId leaves areaId out of the request entirely instead of sending the text
     * "null". A non-null value is sent as decimal text, e.g. 110000 becomes "110000".
     */
    public void getRegionList(Context context, Integer regionId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/addChilds/getAreaList";
        AjaxParams params = new AjaxParams();
        if (regionId != null) {
            params.put("areaId", regionId + "");
        }
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Asks for the default address from the creditsChange path, not the userAddress path.
     */
    public void getDefAddr(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/creditsChange/defaultAddress";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Posts to the same path as payGoods with the same four fields, except that no token is added
     * here. buyNum is sent as text, e.g. 2 becomes "2".
     */
    public void goodsPayOrder(Context context, String userId, String goodsId, String addrId, int buyNum,
                              ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/creditsChange/payOrder";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("addressId", addrId);
        params.put("num", buyNum + "");
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Province, city and area are each optional. A null RegionVo leaves out both its name and its
     * id, so a missing city sends neither cityName nor city. The key adressDetail keeps its
     * spelling.
     */
    public void addAddress(Context context, String userId, String name, String phone, RegionVo pro, RegionVo city,
                           RegionVo area, String zipCode, String detailAddr, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/userAddress/addressAdd";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("trueName", name);
        params.put("phone", phone);
        // getAreaId is turned into text by concatenation, so the province's id goes out as its
        // decimal string.
        if (pro != null) {
            params.put("proName", pro.getAreaName());
            params.put("pro", pro.getAreaId() + "");
        }
        if (city != null) {
            params.put("cityName", city.getAreaName());
            params.put("city", city.getAreaId() + "");
        }
        if (area != null) {
            params.put("areaName", area.getAreaName());
            params.put("area", area.getAreaId() + "");
        }
        params.put("zipCode", zipCode);
        params.put("adressDetail", detailAddr);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same optional-region handling as addAddress, plus the address id.
     */
    public void editAddress(Context context, String userId, String id, String name, String phone, RegionVo pro,
                            RegionVo city, RegionVo area, String zipCode, String detailAddr, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/userAddress/addressEdit";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", id);
        params.put("trueName", name);
        params.put("phone", phone);
        // Each level's name and id are added together or not at all, so the server never gets a
        // name without its id.
        if (pro != null) {
            params.put("proName", pro.getAreaName());
            params.put("pro", pro.getAreaId() + "");
        }
        if (city != null) {
            params.put("cityName", city.getAreaName());
            params.put("city", city.getAreaId() + "");
        }
        if (area != null) {
            params.put("areaName", area.getAreaName());
            params.put("area", area.getAreaId() + "");
        }
        params.put("zipCode", zipCode);
        params.put("adressDetail", detailAddr);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * addrId is sent under id.
     */
    public void delAddress(Context context, String userId, String addrId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/userAddress/addressDelete";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", addrId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The path is spelled addressDefualt; correcting it would change the URL requested.
     */
    public void setDefAddress(Context context, String userId, String addrId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/userAddress/addressDefualt";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("id", addrId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same path and fields as goodsPayOrder, with the token added.
     */
    public void payGoods(Context context, String userId, String goodsId, String addrId, int buyNum,
                         ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/creditsChange/payOrder";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        params.put("addressId", addrId);
        params.put("num", buyNum + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The paging pair comes first in the parameter list and userId last, the order the other
     * circle list calls also use.
     */
    public void getChosenList(Context context, String startRecord, String pageCount, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/chosenList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends userId and the token only, so each call returns whatever random selection the server
     * picks.
     */
    public void storyListRandomAction(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/story/storyListRandom";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 获取首页内容
     *
     * @param context
     * @param userId
     * @param cb
     */
    public void getTopContent(Context context, String userId, ClientAjaxCallback cb) {
        // Sends userId and the token to the getTopContent path under user.
        String actionUrl = ACTION_URL + "/user/getTopContent";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 获取我的圈子
     *
     * @param context
     * @param userId
     * @param cb
     */
    public void getMyCircle(Context context, String userId, ClientAjaxCallback cb) {
        // No paging is sent, unlike getOtherCircle, so the caller's circles come back in one
        // response.
        String actionUrl = ACTION_URL + "/circle/myCircle";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Takes startRecord and pageCount before userId.
     */
    public void getOtherCircle(Context context, String startRecord, String pageCount, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/otherCircle";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * id names the circle. joinCircleAction, quitCircleAction, topCircleAction and
     * circleInfoAction all send the same id/userId pair.
     */
    public void joinCircleAction(Context context, String id, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/joinCircle";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same id/userId pair as joinCircleAction, posted to quitCircle.
     */
    public void quitCircleAction(Context context, String id, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/quitCircle";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same id/userId pair, posted to topCircle.
     */
    public void topCircleAction(Context context, String id, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/topCircle";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same id/userId pair, posted to circleInfo.
     */
    public void circleInfoAction(Context context, String id, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/circleInfo";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * id names the circle whose newest articles are listed, after the paging pair.
     */
    public void getNewestArticleList(Context context, String startRecord, String pageCount, String id, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/newestArticleList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("id", id);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends articleId and userId only; commentPubLikeAction is the counterpart for comments.
     */
    public void articlePubLikeAction(Context context, String articleId, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/articlePubLike";
        AjaxParams params = new AjaxParams();
        params.put("articleId", articleId);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Uses commentId where articlePubLikeAction uses articleId.
     */
    public void commentPubLikeAction(Context context, String commentId, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/commentPubLike";
        AjaxParams params = new AjaxParams();
        params.put("commentId", commentId);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Same parameters as getNewestArticleList, posted to replyArticleList.
     */
    public void getReplyArticleList(Context context, String startRecord, String pageCount, String id, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/replyArticleList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("id", id);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Loads one article by articleId for userId.
     */
    public void articleDetailAction(Context context, String articleId, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/articleDetail";
        AjaxParams params = new AjaxParams();
        params.put("articleId", articleId);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Overloads the diy getCommentList. This version takes a Context and five Strings, sends the
     * token, and posts to the circle path; the three-String version posts to the diy path without
     * a token.
     */
    public void getCommentList(Context context, String startRecord, String pageCount, String articleId, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/commentList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("articleId", articleId);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * comUserId and commId identify the user and comment being answered. imgList must already be
     * one joined string.
     */
    public void pubCommentAction(Context context, String articleId, String userId, String content, String comUserId, String commId, String imgList, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/pubComment";
        AjaxParams params = new AjaxParams();
        params.put("articleId", articleId);
        params.put("userId", userId);
        params.put("content", content);
        params.put("comUserId", comUserId);
        params.put("commId", commId);
        params.put("imgList", imgList);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Deletes by commentId for userId.
     */
    public void deleteCommentAction(Context context, String commentId, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/deleteComment";
        AjaxParams params = new AjaxParams();
        params.put("commentId", commentId);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * The usual paging pair, with userId last in the parameter list.
     */
    public void getTopArticleList(Context context, String startRecord, String pageCount, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/topArticleList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends userId and the token only; reportAction then sends one of the returned reasons back.
     */
    public void reportReasonAction(Context context, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/reportReason";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * relationId names the reported item and reportType says what kind it is; reason and content
     * are free text.
     */
    public void reportAction(Context context, String userId, String relationId, String reportType, String reason,
                             String content, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/report";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("relationId", relationId);
        params.put("reportType", reportType);
        params.put("reason", reason);
        params.put("content", content);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Here userId comes before the paging pair, unlike getOtherCircle, although the keys sent are
     * the same.
     */
    public void getCircleList(Context context, String userId, String startRecord, String pageCount, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/circleList";
        AjaxParams params = new AjaxParams();
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * Sends searchVal unchanged; there are no paging fields.
     */
    public void circleSearchAction(Context context, String userId, String searchVal, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/search";
        AjaxParams params = new AjaxParams();
        params.put("searchVal", searchVal);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * lng and lat are passed as text, not numbers, so their formatting is up to the caller.
     * contentList must already be one serialised string.
     */
    public void pubArticleAction(Context context, String circleId, String title, String contentList, String lng, String lat,
                                 String address, String userId, ClientAjaxCallback cb) {
        String actionUrl = ACTION_URL + "/circle/pubArticle";
        AjaxParams params = new AjaxParams();
        params.put("circleId", circleId);
        params.put("title", title);
        params.put("contentList", contentList);
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("address", address);
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 故事页面是否阅读
     *
     * @param context
     * @param id
     * @param channel
     * @param articleType
     * @param userId
     * @param shareUserId
     * @param cb
     */
    public void isReadAction(Context context, String id, String channel, String articleType, String userId, String
            shareUserId, ClientAjaxCallback cb) {
        // Unlike readHostAction, the caller supplies channel, and shareUserId is sent as well.
        String actionUrl = ACTION_URL + "/story/isRead";
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("channel", channel);
        params.put("articleType", articleType);
        params.put("userId", userId);
        params.put("shareUserId", shareUserId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, cb);
    }

    /**
     * 我发布的文章
     *
     * @param context
     * @param userId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getPublishedPostList(Context context, String userId, int startRecord, int pageCount,
                                     ClientAjaxCallback callBack) {
        // The int paging values become text by concatenation.
        String actionUrl = ACTION_URL + "/circle/myArticleList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 板报首页列表
     *
     * @param context
     * @param userId
     * @param calllBack
     */
    public void getPaintHomeList(Context context, String userId, ClientAjaxCallback calllBack) {
        // Sends userId and the token only; the home list has no paging.
        String actionUrl = ACTION_URL + "/paint/paintHomeList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, calllBack);
    }

    /**
     * 板报
     *
     * @param context
     * @param userId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getPaintList(Context context, String userId, String startRecord, String pageCount,
                             ClientAjaxCallback callBack) {
        // Paging values are sent as the Strings given, with no conversion.
        String actionUrl = ACTION_URL + "/paint/getPaintList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    public void getPaintAlbumList(Context context, String userId, String startRecord, String pageCount,
                                  ClientAjaxCallback callBack) {
        // Same fields as getPaintList, posted to paintAlbumList.
        String actionUrl = ACTION_URL + "/paint/paintAlbumList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    public void paintAlbumDetailAction(Context context, String userId, String paintAlbumId,
                                       ClientAjaxCallback callBack) {
        // paintAlbumId is sent under its own name.
        String actionUrl = ACTION_URL + "/paint/paintAlbumDetail";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("paintAlbumId", paintAlbumId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取直播或回看详情
     *
     * @param live
     * @param context
     * @param userId
     * @param relatedId
     * @param callBack
     */
    public void getLiveOrVodDetail(boolean live, Context context, String userId, String relatedId,
                                   ClientAjaxCallback callBack) {
        // The flag picks both the path and the id key: true sends relatedId as livingId to
        // livingDetail, and false sends it as vodId to vodDetail. userId and the token are sent in
        // both cases.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        String actionUrl;
        if (live) {
            actionUrl = ACTION_URL + "/livingRoom/livingDetail";
            params.put("livingId", relatedId);
        } else {
            actionUrl = ACTION_URL + "/livingRoom/vodDetail";
            params.put("vodId", relatedId);
        }
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 绘本类型列表
     *
     * @param context
     * @param userId
     * @param callBack
     */
    public void getPaintTypeList(Context context, String userId, ClientAjaxCallback callBack) {
        // Sends userId and the token only.
        String actionUrl = ACTION_URL + "/paint/paintTypeList";
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 搜索绘本列表
     *
     * @param context
     * @param userId
     * @param searchType           标签类型
     * @param bigCategoryId        大分类ID
     * @param smallCategoryId      小分类ID
     * @param searchVal            关键词
     * @param title
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void searchPaintAlbum(Context context, String userId, int searchType, String bigCategoryId, String smallCategoryId, String
            searchVal, String title, int startRecord, int pageCount, ClientAjaxCallback callBack) {
        // searchType is an int sent as text, e.g. 2 becomes "2". bigCategoryId goes out as
        // paintType and smallCategoryId as paintSmallType.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("searchType", searchType + "");
        params.put("paintType", bigCategoryId);
        params.put("paintSmallType", smallCategoryId);
        params.put("searchVal", searchVal);
        params.put("title", title);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        String actionUrl = ACTION_URL + "/paint/searchPaintAlbum";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 教师联系人搜索
     *
     * @param context
     * @param userId
     * @param searchVal
     * @param callBack
     */
    public void searchContactsTeacherList(Context context, String userId, String searchVal, ClientAjaxCallback callBack) {
        // The path ends in teacherList_new and is kept as written.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("searchVal", searchVal);

        String actionUrl = ACTION_URL + "/contacts/teacherList_new";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 班级联系人 家长搜索
     *
     * @param callBack
     */
    public void searchContactsParentList(Context context, String userId, String searchVal, ClientAjaxCallback callBack) {
        // Same three fields as searchContactsTeacherList, posted to parentList.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("searchVal", searchVal);
        String actionUrl = ACTION_URL + "/contacts/parentList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 问卷列表
     * @param context
     * @param userId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getQuestionnaireList(Context context, String userId, int startRecord, int pageCount, ClientAjaxCallback callBack) {
        // String.valueOf turns the ints into text, the same result as concatenating them with "".
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", String.valueOf(startRecord));
        params.put("pageCount", String.valueOf(pageCount));
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/questionAlbum/albumList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取分类信息
     *
     * @param context
     * @param showObjType 显示对象类型
     * @param userId
     * @param callBack
     */
    public void getScienceTypeList(Context context, String showObjType, String userId, ClientAjaxCallback callBack) {
        // showObjType is sent under the key type.
        AjaxParams params = new AjaxParams();
        params.put("type", showObjType);
        params.put("userId", userId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/scienceCreate/categoryData";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取科教书籍列表
     *
     * @param context
     * @param showObjType       显示对象类型
     * @param userId
     * @param categoryId        分类ID
     * @param title             标签名称（选填）
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getScienceLibraryList(Context context, String showObjType, String userId, String categoryId,
                                      String title, int startRecord, int pageCount, ClientAjaxCallback
                                              callBack) {
        // showObjType must be non-null because equals is called on it. "2" selects
        // scienceLibraryList and any other value selects parentBookLibraryList. showObjType itself
        // is not sent.
        AjaxParams params = new AjaxParams();
        String path = showObjType.equals("2") ? "/scienceCreate/scienceLibraryList" : "/scienceCreate/parentBookLibraryList";
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("categoryId", categoryId);
        params.put("title", title);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        String actionUrl = ACTION_URL + path;
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 获取书籍图片列表
     *
     * @param context
     * @param showObjType          显示对象类型
     * @param userId
     * @param scienceLibraryId
     * @param callBack
     */
    public void getScienceList(Context context, String showObjType, String userId, String
            scienceLibraryId, ClientAjaxCallback callBack) {
        // Same "2" test as getScienceLibraryList: "2" selects scienceList, anything else
        // parentBookList. A null showObjType throws NullPointerException.
        AjaxParams params = new AjaxParams();
        String path = showObjType.equals("2") ? "/scienceCreate/scienceList" : "/scienceCreate/parentBookList";
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("scienceLibraryId", scienceLibraryId);
        String actionUrl = ACTION_URL + path;
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取教育视频
     * @param context
     * @param showObjType      显示对象类型
     * @param userId
     * @param scienceId 科教绘本ID
     * @param callBack
     */
    public void getScienceVideoDetail(Context context, String showObjType, String userId, String
            scienceId, ClientAjaxCallback callBack) {
        // "2" selects scienceDetail and anything else parentBookDetail. scienceId is the only item
        // field sent.
        AjaxParams params = new AjaxParams();
        String path = showObjType.equals("2") ? "/scienceCreate/scienceDetail" : "/scienceCreate/parentBookDetail";
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("scienceId", scienceId);
        String actionUrl = ACTION_URL + path;
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 评论列表
     *
     * @param context
     * @param showObjType      显示对象类型
     * @param userId
     * @param scienceId 科教绘本ID
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getScienceCommentList(Context context, String showObjType, String userId, String
            scienceId, int startRecord, int pageCount, ClientAjaxCallback callBack) {
        // Unlike the other science calls, showObjType is sent as type and does not change the
        // path. No token is added here.
        AjaxParams params = new AjaxParams();
        params.put("type", showObjType);
        params.put("userId", userId);
        params.put("scienceId", scienceId);
        params.put("startRecord", startRecord + "");
        params.put("pageCount", pageCount + "");
        String actionUrl = ACTION_URL + "/scienceCreate/commentList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 科教详情页面评论
     *
     * @param context
     * @param showObjType       显示对象类型
     * @param userId
     * @param scienceId  评论对象ID
     * @param content    评论内容
     * @param commentId      父级评论ID
     * @param replyUserId 被评论人ID
     * @param callBack
     */
    public void scienceDetailComment(Context context, String showObjType, String userId, String scienceId, String content,
                                     String commentId, String replyUserId, ClientAjaxCallback callBack) {
        // showObjType is sent as type, commentId as commId and replyUserId as commOpenId.
        AjaxParams params = new AjaxParams();
        params.put("type", showObjType);
        params.put("userId", userId);
        params.put("token", getToken(context));
        params.put("scienceId", scienceId);
        params.put("content", content);
        params.put("commId", commentId);
        params.put("commOpenId", replyUserId);
        String actionUrl = ACTION_URL + "/scienceCreate/comment";
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 获取作业列表
     *
     * @param context
     * @param userId
     * @param classId
     * @param studentId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getHomeworkList(Context context, String userId, String classId, String studentId, int startRecord, int pageCount,
                                ClientAjaxCallback callBack) {
        // Filters by both classId and studentId. The int paging values are converted with
        // String.valueOf.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("studentId", studentId);
        params.put("token", getToken(context));
        params.put("startRecord", String.valueOf(startRecord));
        params.put("pageCount", String.valueOf(pageCount));
        String actionUrl = ACTION_URL + "/work/getWorkList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 老师获取作业详情
     *
     * @param context
     * @param userId
     * @param workId
     * @param callBack
     */
    public void getHomeworkDetailTeacher(Context context, String userId, String workId, ClientAjaxCallback callBack) {
        // Sends workId only, with no studentId, for the class-wide view.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("workId", workId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/getWorkByTeacher";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 学生获取作业详情
     *
     * @param context
     * @param userId
     * @param workId
     * @param studentId
     * @param callBack
     */
    public void getHomeworkDetailParent(Context context, String userId, String workId, String studentId, ClientAjaxCallback callBack) {
        // Adds studentId to the fields of getHomeworkDetailTeacher, posted to getWorkByStudent.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("workId", workId);
        params.put("studentId", studentId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/getWorkByStudent";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 删除作业
     *
     * @param context
     * @param userId
     * @param workId
     * @param callBack
     */
    public void deleteHomework(Context context, String userId, String workId, ClientAjaxCallback callBack) {
        // Deletes by workId for userId.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("workId", workId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/deleteWork";
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 获取某学生某作业已上传作业
     *
     * @param context
     * @param userId
     * @param workId
     * @param studentId
     * @param callBack
     */
    public void getHomeworkDetailFinished(Context context, String userId, String workId, String studentId, ClientAjaxCallback
            callBack) {
        // Same three fields as getHomeworkDetailParent, posted to getAnswer.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("workId", workId);
        params.put("studentId", studentId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/getAnswer";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取某学生作业的评论列表
     *
     * @param context
     * @param userId
     * @param studentId
     * @param workId
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getHomeworkDetailFinishedCommentList(Context context, String userId, String studentId, String workId,
                                                     int startRecord, int pageCount, ClientAjaxCallback callBack) {
        // No token is added here even though a Context is passed. The paging ints are converted
        // with String.valueOf.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", studentId);
        params.put("workId", workId);
        params.put("startRecord", String.valueOf(startRecord));
        params.put("pageCount", String.valueOf(pageCount));
        String actionUrl = ACTION_URL + "/work/getCommentList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 批阅作业
     *
     * @param context
     * @param userId
     * @param answerId
     * @param commentContent
     * @param imgs
     * @param callBack
     */
    public void commentHomeworkDetailFinished(Context context, String userId, String answerId, String commentContent,
                                              String imgs, ClientAjaxCallback callBack) {
        // answerId names the submitted answer being reviewed. commentContent and imgs are sent
        // unchanged.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("answerId", answerId);
        params.put("commentContent", commentContent);
        params.put("imgs", imgs);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/saveComment";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 新建布置作业
     *
     * @param context
     * @param userId
     * @param classId
     * @param content
     * @param imgs
     * @param fileUrl
     * @param callBack
     */
    public void publishHomework(Context context, String userId, String classId, String content, String imgs,
                                String fileUrl, ClientAjaxCallback callBack) {
        // imgs and fileUrl must already be single strings, and classId must already be one string.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("content", content);
        params.put("imgs", imgs);
        params.put("fileUrl", fileUrl);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/saveWork";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 提交作业
     *
     * @param context
     * @param userId
     * @param workId
     * @param studentId
     * @param content
     * @param imgs
     * @param fileUrl
     * @param callBack
     */
    public void commitHomework(Context context, String userId, String workId, String studentId, String content,
                               String imgs, String fileUrl, ClientAjaxCallback callBack) {
        // Same content fields as publishHomework, plus workId and studentId in place of classId.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("workId", workId);
        params.put("studentId", studentId);
        params.put("content", content);
        params.put("imgs", imgs);
        params.put("fileUrl", fileUrl);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/saveAnswer";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 删除作业答案
     *
     * @param context
     * @param userId
     * @param answerId
     * @param callBack
     */
    public void deleteHomeworkComment(Context context, String userId, String answerId, ClientAjaxCallback callBack) {
        // Removes a submitted answer by answerId.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("answerId", answerId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/work/deleteAnswer";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 老师获取班级课程
     *
     * @param context
     * @param userId
     * @param classId
     * @param yearWeek
     * @param startRecord
     * @param callBack
     */
    public void getScheduleTeacher(Context context, String userId, String classId, String yearWeek,
                                   int startRecord, ClientAjaxCallback callBack) {
        // Sends startRecord but no pageCount. yearWeek is passed through as the caller formats it.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("yearWeek", yearWeek);
        params.put("startRecord", String.valueOf(startRecord));
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/course/getTeaCourseList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 家长获取班级课程
     * @param context
     * @param userId
     * @param classId   作为 studentId 上传
     * @param yearWeek
     * @param startRecord
     * @param callBack
     */
    public void getScheduleParent(Context context, String userId, String classId, String yearWeek,
                                  int startRecord, ClientAjaxCallback callBack) {
        // Same fields as getScheduleTeacher except the student key, posted to getParCourseList.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", classId);
        params.put("yearWeek", yearWeek);
        params.put("startRecord", String.valueOf(startRecord));
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/course/getParCourseList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取新增课程时间列表
     * @param context
     * @param userId
     * @param callBack
     */
    public void getScheduleAddInfo(Context context, String userId, ClientAjaxCallback callBack) {
        // Sends userId and the token only.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/course/infoData";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 保存课程
     * @param context
     * @param userId
     * @param classId
     * @param yearWeek
     * @param startDate
     * @param endDate
     * @param imgUrl
     * @param courseDetailList
     * @param callBack
     */
    public void saveSchedule(Context context, String userId, String classId, String yearWeek, String startDate,
                             String endDate, String imgUrl, String courseDetailList, ClientAjaxCallback callBack) {
        // courseDetailList must already be one serialised string. imgUrl uses the three-argument
        // put with false, as newestAction does for studentId.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("yearWeek", yearWeek);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("imgUrl", imgUrl, false);
        params.put("courseDetailList", courseDetailList);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/course/saveCourse";
        postPanLv(actionUrl, params, callBack);

    }


    /**
     * 绑定信鸽账号或设备名
     * @param context
     * @param userId            用户id
     * @param xgToken           信鸽accountToken
     * @param callBack
     */
    public void bindPushAccountToken(Context context,String userId, String xgToken, ClientAjaxCallback callBack){
        // xgToken and the session token are separate values, and both are sent.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("xgToken", xgToken);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/user/xgTokenLogin";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取月份考勤
     * @param context
     * @param userId
     * @param studentId
     * @param yearMonth
     * @param callBack
     */
    public void getAttendanceCalendarStudent(Context context,String userId, String studentId,
                                                String yearMonth,ClientAjaxCallback callBack){
        // yearMonth is passed through as text formatted by the caller.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", studentId);
        params.put("yearMonth", yearMonth);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/attendanceCalendarStu";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取当天考勤
     * @param context
     * @param userId
     * @param studentId
     * @param time
     * @param isToday
     * @param callBack
     */
    public void getAttendanceEventStudent(Context context,String userId, String studentId, String time,
                                             boolean isToday,ClientAjaxCallback callBack){
        // The boolean is sent as "1" for true and "0" for false.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("studentId", studentId);
        params.put("time", time);
        params.put("isToday", isToday?"1":"0");
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/attendanceDetailStu";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 班级考勤统计列表
     * @param context
     * @param userId
     * @param yyyyMMdd
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getAttendanceClassStatistic(Context context,String userId, String yyyyMMdd, int
            startRecord, int pageCount,ClientAjaxCallback callBack){
        // The day string yyyyMMdd is sent under time, and the paging ints are converted by
        // prefixing "".
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("time", yyyyMMdd);
        params.put("startRecord", "" + startRecord);
        params.put("pageCount", "" + pageCount);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/classAttendanceList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 教师查看某天学生考勤
     * @param context
     * @param userId
     * @param classId
     * @param time
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getAttendanceEventTeacherStudent(Context context,String userId, String classId, String
            time, int startRecord, int pageCount,ClientAjaxCallback callBack){
        // Adds classId to the time and paging fields of getAttendanceClassStatistic.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("time", time);
        params.put("startRecord", "" + startRecord);
        params.put("pageCount", "" + pageCount);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/stuAttListTea";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 自己月份考勤统计
     * @param context
     * @param month
     * @param callBack
     */
    public void getAttendanceCalendarTeacherSelf(Context context, String userId, int year,int month,
                                                 ClientAjaxCallback callBack){
        // Builds month text as the year, a '-', then whatever DateUtil.getDoubleDigits returns for
        // month.
        String monthStr = year  + "-" + DateUtil.getDoubleDigits(month);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("month",monthStr);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/attCalendarAndStatistic";
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 自己某天考勤统计列表
     * @param context
     * @param userId
     * @param year
     * @param month
     * @param day
     * @param callBack
     */
    public void getAttendanceEventTeacherSelf(Context context, String userId, int year, int month,
                                              int day, ClientAjaxCallback callBack){
        // Builds day text as year, '-', getDoubleDigits(month), '-', getDoubleDigits(day), the
        // same layout the other day-based calls here use.
        String dayStr = year + "-" + DateUtil.getDoubleDigits(month) + "-" + DateUtil.getDoubleDigits(day);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("day",dayStr);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/attInfoByDay";
        postPanLv(actionUrl, params, callBack);

    }

    /**
     * 查看其他老师月份考勤
     * @param context
     * @param userId
     * @param teacherUserId
     * @param year
     * @param month
     * @param callBack
     */
    public void getAttendanceCalendarTeacherOther(Context context, String userId, String
            teacherUserId, int year, int month, ClientAjaxCallback callBack){
        // Same month text as getAttendanceCalendarTeacherSelf, plus teacherUserId.
        String monthStr = year  + "-" + DateUtil.getDoubleDigits(month);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("teacherUserId", teacherUserId);
        params.put("month",monthStr);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/singleAttCalendarAndStatistic";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 查看其他老师某天考勤统计
     * @param context
     * @param userId
     * @param teacherUserId
     * @param year
     * @param month
     * @param day
     * @param callBack
     */
    public void getAttendanceEventTeacherOther(Context context, String userId, String
            teacherUserId, int year, int month, int day, ClientAjaxCallback callBack){
        // Same day text as getAttendanceEventTeacherSelf, plus teacherUserId.
        String dayStr = year + "-" + DateUtil.getDoubleDigits(month) + "-" + DateUtil.getDoubleDigits(day);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("teacherUserId", teacherUserId);
        params.put("day",dayStr);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/singleAttInfoByDay";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 获取月考勤列表
     * @param context
     * @param userId
     * @param classId
     * @param year
     * @param moth
     * @param callBack
     */
    public void getAttendanceRecordList(Context context, String userId, String classId, int year, int moth,
                                        ClientAjaxCallback callBack){
        // No '-' is inserted, unlike the other month strings here. This line compiles only because
        // getDoubleDigits yields a String, so the year and the month text are joined, not added.
        String time = year +  DateUtil.getDoubleDigits(moth);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("time", time);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/attendanceListStu";
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 老师初始化补签页面
     * @param context
     * @param year
     * @param month
     * @param day
     * @param dataType
     * @param callBack
     */
    public void AttendanceRepairInitTeacher(Context context, String userId, int year, int month,
                                            int day, String dataType, ClientAjaxCallback
            callBack){
        // The day text is built as in getAttendanceEventTeacherSelf. dataType is sent unchanged.
        String dayStr = year + "-" + DateUtil.getDoubleDigits(month) + "-" + DateUtil.getDoubleDigits(day);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("day", dayStr);
        params.put("dataType", dataType);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/initKQ";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 教师申请补签
     * @param context
     * @param userId
     * @param dataType
     * @param day
     * @param time
     * @param reason
     * @param imgUrl
     * @param callBack
     */
    public void attendanceRepairSaveTeacher(Context context, String userId, String dataType, String
            day, String time, String reason, String imgUrl, ClientAjaxCallback callBack){
        // day and time are sent as the caller formats them. Unlike AttendanceRepairInitTeacher, no
        // date text is built here.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("dataType", dataType);
        params.put("day", day);
        params.put("time", time);
        params.put("reason", reason);
        params.put("imgUrl", imgUrl);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/applyKQ";
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 老师考勤班级学生考勤数据
     * @param context
     * @param userId
     * @param classId
     * @param type
     * @param startRecord
     * @param pageCount
     * @param callBack
     */
    public void getAttendanceRollCallStudent(Context context, String userId, String classId, int type,
                                             int startRecord, int pageCount, ClientAjaxCallback callBack){
        // type is an int sent as text via String.valueOf, e.g. 1 becomes "1".
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("classId", classId);
        params.put("type", String.valueOf(type));
        params.put("startRecord", "" + startRecord);
        params.put("pageCount", "" + pageCount);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/callRollStuList";
        postPanLv(actionUrl, params, callBack);
    }


    /**
     * 点名操作
     * @param context
     * @param userId
     * @param stuIds
     * @param type
     * @param callBack
     */
    public void attendanceCheckIn(Context context, String userId, String stuIds,int type,
                                  ClientAjaxCallback callBack){
        // stuIds must already be one joined string; type is converted to text.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("stuIds", stuIds);
        params.put("type", String.valueOf(type));
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/attendanceNew/callRollOperating";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 点名考勤数统计
     *
     * @param context
     * @param userId
     * @param callBack
     */
    public void attendanceStatisticTeacher(Context context, String userId, ClientAjaxCallback callBack) {
        // Sends userId and the token only.
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/todayKqStatistics";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 主任老师查看本校考勤列表
     * @param context
     * @param userId
     * @param callBack
     */
    public void attendanceHeadMasterTeacherEvent(Context context, String userId, int startRecord, int
            pageCount, ClientAjaxCallback callBack){
        // The paging ints become text by prefixing "".
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("startRecord", "" + startRecord);
        params.put("pageCount", "" + pageCount);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/todayKqList";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 主任本校老师月统计
     * @param context
     * @param userId
     * @param year
     * @param moth
     * @param callBack
     */
    public void attendanceMonthStatisticTeacherList(Context context, String userId, int year, int moth,
                                                    ClientAjaxCallback callBack){
        // The month text is year, '-', and getDoubleDigits(moth).
        String monthStr = year  + "-" + DateUtil.getDoubleDigits(moth);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("month", monthStr);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/monthKqStatistics";
        postPanLv(actionUrl, params, callBack);
    }

    /**
     * 主任老师考勤月份统计excel
     * @param context
     * @param userId
     * @param year
     * @param moth
     * @param callBack
     */
    public void attendanceOutputMonthStatistic(Context context, String userId, int year, int moth,
                                               ClientAjaxCallback callBack){
        // Builds the same month text and fields as attendanceMonthStatisticTeacherList, posted to
        // monthKqExcel.
        String monthStr = year  + "-" + DateUtil.getDoubleDigits(moth);
        AjaxParams params = new AjaxParams();
        params.put("userId", userId);
        params.put("month", monthStr);
        params.put("token", getToken(context));
        String actionUrl = ACTION_URL + "/teacherAttNew/monthKqExcel";
        postPanLv(actionUrl, params, callBack);
    }

}
