/*
 * Groups the app's fixed values into nested holders: server settings copied from BuildConfig, web
 * page URLs built on the services base URL, push-notice type codes, local download folders, small
 * code sets and an enum that ties each function code to a menu drawable. NoticeType is the one
 * part with logic: it checks a code against per-tab arrays and maps a code to a FUNC_CODE name,
 * which FUNC_CODE.getFuncCode turns back into an enum constant. ApiUrl and H5 values are
 * compile-time constants, while LocalFilePath calls into Environment and is computed when that
 * class first loads.
 */
package com.renlario.im;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Constants {

    // 微信相关
    // 公众号ID
    public static final String APP_ID = "";
    // 公众号支付ID
    public static final String MCH_ID = "";
    // API秘钥值
    public static final String API_KEY = "";

    /**
     * Mirrors BuildConfig so callers read server settings from one place; each field is a
     * compile-time constant, so its value is copied into callers at build time and a change in
     * BuildConfig needs those callers rebuilt as well.
     */
    public static final class ApiUrl {
        public static final String FILESERVER = BuildConfig.FILESERVER;
        public static final int XMPP_PORT = BuildConfig.XMPP_PORT;
        //xmpp服务器地址
        public static final String XMPP_HOST = BuildConfig.XMPP_HOST;
        //提供服务的服务器地址
        public static final String SISERVICES = BuildConfig.SISERVICES;
        // webview用的url
        public static final String SISERVICES_URL = BuildConfig.SISERVICES_URL;
    }

    /**
     * Each URL joins SISERVICES_URL, one of the two path prefixes below and a page name; most end
     * in "#/" so the page opens at its root hash route, while the agreement and
     * borrower-management pages carry no hash.
     */
    public static final class H5 {

        /**
         * The leading slash joins this prefix to SISERVICES_URL, which has no trailing slash of
         * its own.
         */
        private static final String HEADER_MODULE = "/SchoolPage/module/";
        /**
         * Used only by URL_BORROWER_MANAGE, which points at a page inside its own sub-folder.
         */
        private static final String HEADER_PAGES = "/SchoolPage/pages/";

        //家长相关
        //照片墙
        public static final String URL_STUDENT_FORM = ApiUrl.SISERVICES_URL + HEADER_MODULE + "stuClassFormAlbum.html#/";
        /**
         * Differs from URL_STUDENT_FORM only in the page name.
         */
        public static final String URL_TEACHER_FORM = ApiUrl.SISERVICES_URL + HEADER_MODULE + "teaClassFormAlbum.html#/";

        /**
         * 家长信息修改
         */
        public static final String URL_HOUSE_HOLDER = ApiUrl.SISERVICES_URL + HEADER_MODULE + "householder.html#/";

        /**
         * 监督机制-老师端-老师考勤
         */
        public static final String URL_TEACHER_ATT = ApiUrl.SISERVICES_URL + HEADER_MODULE + "teacher.html#/";
        /**
         * 监督机制-老师端-老师-学生考勤
         */
        public static final String URL_STUDENT_ATT = ApiUrl.SISERVICES_URL + HEADER_MODULE + "student.html#/";

        /**
         * 监督机制-老师端-面板老师考勤历史记录
         */
        public static final String URL_TEACHER_HIS_ATT = ApiUrl.SISERVICES_URL + HEADER_MODULE + "teacherHisAtt.html#/";

        /**
         * 监督机制-老师端-面板老师考勤-学生考勤审批
         */
        public static final String URL_ATTENDANCE_APPROVAL = ApiUrl.SISERVICES_URL + HEADER_MODULE + "reCheckList.html#/";

        /**
         * 监督机制-老师端-面板老师考勤报警
         */
        public static final String URL_TEACHER_ALARM_NOMITOR = ApiUrl.SISERVICES_URL + HEADER_MODULE + "alarmStatistic.html#/";

        /**
         * 监督机制-老师端-面板学生考勤报警
         */
        public static final String URL_STUDENT_ALARM_NOMITOR = ApiUrl.SISERVICES_URL + HEADER_MODULE + "childrenHealth.html#/";

        /**
         * 监督机制-老师端-面板教师健康
         */
        public static final String URL_HEAD_ALARM_NOMITOR = ApiUrl.SISERVICES_URL + HEADER_MODULE + "alarmStatistic.html#/";

        //绘本相关
        /**
         * 绘本介绍
         */
        public static final String URL_BOOK_STORY = ApiUrl.SISERVICES_URL + HEADER_MODULE + "bookStory.html#/";

        /**
         * 借阅人管理
         */
        public static final String URL_BORROWER_MANAGE = ApiUrl.SISERVICES_URL + HEADER_PAGES + "borrowerManage/borrowerManage.html";

        //关于我们
        /**
         * 关于我们
         */
        public static final String URL_ABOUT = ApiUrl.SISERVICES_URL + HEADER_MODULE + "about.html#/";

        /**
         * 使用协议
         */
        public static final String URL_USERPROTOCOL = ApiUrl.SISERVICES_URL + HEADER_MODULE + "useProtocol.html#/";

        /**
         * 隐私协议
         */
        public static final String URL_SECRETPROTOCOL = ApiUrl.SISERVICES_URL + HEADER_MODULE + "secretProtocol.html#/";
        /**
         * 安全协议
         */
        public static final String URL_AGREEMENT = ApiUrl.SISERVICES_URL + HEADER_MODULE + "agreement.html";

        /**
         * 微官网
         */
        public static final String URL_MINI_WEBSITE = ApiUrl.SISERVICES_URL + HEADER_MODULE + "miniWebsite.html#/";

        /**
         * 校车
         */
        public static final String URL_SCHOOL_BUS = ApiUrl.SISERVICES_URL + HEADER_MODULE + "schoolBus.html#/";

        /**
         * 投诉建议
         */
        public static final String URL_CONTENT_REPORT = ApiUrl.SISERVICES_URL + HEADER_MODULE + "contentReport.html#/";

        /**
         * 忘记密码
         */
        public static final String URL_FIND_PWD = ApiUrl.SISERVICES_URL + HEADER_MODULE + "findPwd.html#/";
    }


    /**
     * Codes are scattered rather than in one range (small values, the 40s, 102 and the 200s), so
     * the helpers below match by equality and table lookup, never by range.
     */
    public static final class NoticeType {
        /**
         * Matches no code listed here, so every isIn check returns false and getFuncCode returns
         * null for it.
         */
        public static final int NONE = -123; // Not defined.
        /**
         * Has no entry in the func-code table, so getFuncCode returns null for it.
         */
        public static final int NOTICE_TYPE_TSCH = 1; //家信

        /**
         * 应用通知
         */
        //消息盒子
        public static final int NOTICE_TYPE_DZ = 51; //点赞
        public static final int NOTICE_TYPE_DP = 23; //代评
        public static final int NOTICE_TYPE_SP = 21; //审批
        /**
         * Maps to FUNC_CODE.TZ through the table below.
         */
        public static final int NOTICE_TYPE_TZ = 201; //通知
        /**
         * Missing from the func-code table, so getFuncCode returns null for it.
         */
        public static final int NOTICE_TYPE_JF = 202; //缴费

        public static final int NOTICE_TYPE_BJX = 203; //班级信
        public static final int NOTICE_TYPE_JCSJ = 204; //基础数据更新
        /**
         * The only code in the circle tab array.
         */
        public static final int NOTICE_TYPE_TIE_ZI = 205; //班级圈贴子通知
        /**
         * Shares FUNC_CODE.ZUOYE with NOTICE_TYPE_ZUOYE_FINISHED, so a func code cannot be turned
         * back into a single notice type.
         */
        public static final int NOTICE_TYPE_ZUOYE_PUBLISH = 206; //作业发布通知
        public static final int NOTICE_TYPE_KECB = 207; //课程表通知
        public static final int NOTICE_TYPE_WJDC = 208; //推送-问卷调查
        public static final int NOTICE_TYPE_GSH = 209;  // 推送-公示化
        /**
         * HB, DIY, DDKC, JZBD and HBZJ together make up the teach tab.
         */
        public static final int NOTICE_TYPE_HB = 210;  // 推送-红包
        public static final int NOTICE_TYPE_DIY = 211;  // 推送-DIY模式
        /**
         * In the teach tab but absent from the func-code table, so getFuncCode returns null.
         */
        public static final int NOTICE_TYPE_DDKC = 212;   // 推送-点点科曹
        /**
         * Like DDKC: in the teach tab, with no func-code entry.
         */
        public static final int NOTICE_TYPE_JZBD = 213;   // 推送-晋中版、极校版
        public static final int NOTICE_TYPE_HBZJ = 214;   // 推送-红包助教版
        public static final int NOTICE_TYPE_ZUOYE_FINISHED = 215; // 作业完成通知
        /**
         * 216, 28, 218 and 219 all map to FUNC_CODE.KQ.
         */
        public static final int NOTICE_TYPE_KQ = 216;   //Punch date
        /**
         * Far from 216 in value, yet it maps to the same func code.
         */
        public static final int NOTICE_TYPE_KQ_PARENT = 28;   //Punch date(parent)
        /**
         * In no tab array and with no func-code entry, so every helper below returns false or null
         * for it.
         */
        public static final int NOTICE_TYPE_FORCE_LOGOUT = 217;   //Force logout
        public static final int NOTICE_TYPE_KQ_REPAIR = 218;   //Repair Punch date
        public static final int NOTICE_TYPE_KQ_REPAIR_RESULT = 219;   //Repair Punch result

        /**
         * This and the next two codes are in no tab array and have no func-code entry.
         */
        public static final int NOTICE_TYPE_SHJG = 44; //审核结果
        public static final int NOTICE_TYPE_SHCL = 46; //审核处理中
        public static final int NOTICE_TYPE_WTZ = 42; //委托赠人变更

        /**
         * Maps to FUNC_CODE.GZHB.
         */
        public static final int NOTICE_TYPE_GZHB = 102; //工作汇报
        /**
         * 不同的导航显示的消息类型
         **/
        private static final int[] NOTICE_TYPES_TAB_SCHOOL = {
        };

        /**
         * The trailing comma adds no element; the array holds one code.
         */
        private static final int[] NOTICE_TYPES_TAB_CIRCLE = {NOTICE_TYPE_TIE_ZI,};

        /**
         * Order does not matter, since isInNoticeTypes scans until the first match.
         */
        private static final int[] NOTICE_TYPES_TAB_TEACH = {NOTICE_TYPE_HB, NOTICE_TYPE_DIY, NOTICE_TYPE_DDKC, NOTICE_TYPE_JZBD, NOTICE_TYPE_HBZJ,};

        /**
         * Empty, so isInNoticeTypesTabMe returns false for every code while it stays empty.
         */
        private static final int[] NOTICE_TYPES_TAB_ME = {};

        /**
         * Empty, so isInNoticeTypesSystem is false for every code.
         */
        private static final int[] NOTICE_TYPES_SYSTEM = {};

        //需要检查模块权限的通知类型
        public static final int[] NOTICE_TYPES_NEED_PERMISSION = {};

        /**
         * Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser
         * runs the puts once, when NoticeType loads; the int keys are autoboxed.
         */
        private static final Map<Integer, String> FUNC_CODES_OF_NOTICE_TYPES = new HashMap<Integer, String>() {
            {
                // Values are enum constant names, which FUNC_CODE.getFuncCode reverses through
                // valueOf.
                put(NOTICE_TYPE_DZ, FUNC_CODE.DZ.name());
                put(NOTICE_TYPE_DP, FUNC_CODE.DP.name());
                put(NOTICE_TYPE_SP, FUNC_CODE.SP.name());
                put(NOTICE_TYPE_TZ, FUNC_CODE.TZ.name());
                put(NOTICE_TYPE_BJX, FUNC_CODE.BJX.name());
                put(NOTICE_TYPE_JCSJ, FUNC_CODE.JCSJ.name());
                put(NOTICE_TYPE_GZHB, FUNC_CODE.GZHB.name());
                put(NOTICE_TYPE_ZUOYE_PUBLISH, FUNC_CODE.ZUOYE.name());
                put(NOTICE_TYPE_ZUOYE_FINISHED, FUNC_CODE.ZUOYE.name());
                put(NOTICE_TYPE_KECB, FUNC_CODE.KECB.name());
                put(NOTICE_TYPE_WJDC, FUNC_CODE.WJDC.name());
                // All four attendance codes resolve to the same func code.
                put(NOTICE_TYPE_KQ, FUNC_CODE.KQ.name());
                put(NOTICE_TYPE_KQ_PARENT, FUNC_CODE.KQ.name());
                put(NOTICE_TYPE_KQ_REPAIR, FUNC_CODE.KQ.name());
                put(NOTICE_TYPE_KQ_REPAIR_RESULT, FUNC_CODE.KQ.name());

                // These four map to a string that is not a constant name, so getFuncCode is
                // non-null for them, but passing the result to FUNC_CODE.getFuncCode yields
                // UNKNOWN.
                put(NOTICE_TYPE_HB, "");
                put(NOTICE_TYPE_HBZJ, "");

                put(NOTICE_TYPE_GSH, "");
                put(NOTICE_TYPE_DIY, "");
            }
        };

        /**
         * 是否属于家信通知
         */
        public static boolean isInNoticeTypesTabSchool(int noticeType) {
            // The school array is empty, so this returns false for every code.
            return isInNoticeTypes(NOTICE_TYPES_TAB_SCHOOL, noticeType);
        }

        /**
         * 是否属于消息界面中的通知
         */
        public static boolean isInNoticeTypesTabCircle(int noticeType) {
            // True only for NOTICE_TYPE_TIE_ZI (205).
            return isInNoticeTypes(NOTICE_TYPES_TAB_CIRCLE, noticeType);
        }

        /**
         * 是否属于工作中的通知
         * 红包、Diy、点点科曹
         */
        public static boolean isInNoticeTypesTabTeach(int noticeType) {
            // E.g. 210 gives true and 205 gives false.
            return isInNoticeTypes(NOTICE_TYPES_TAB_TEACH, noticeType);
        }

        /**
         * 是否属于我中的通知
         */
        public static boolean isInNoticeTypesTabMe(int noticeType) {
            // Always false while NOTICE_TYPES_TAB_ME is empty.
            return isInNoticeTypes(NOTICE_TYPES_TAB_ME, noticeType);
        }

        /**
         * 是否属于系统通知
         */
        public static boolean isInNoticeTypesSystem(int noticeType) {
            return isInNoticeTypes(NOTICE_TYPES_SYSTEM, noticeType);
        }

        //需要检查模块权限的通知类型
        public static boolean isInNoticeTypesNeedPermission(int noticeType) {
            // NOTICE_TYPES_NEED_PERMISSION is empty, so no code is reported as needing a
            // permission check.
            return isInNoticeTypes(NOTICE_TYPES_NEED_PERMISSION, noticeType);
        }

        /**
         * NoticeType to FuncCode
         */
        public static String getFuncCode(int noticeType) {
            // Uses HashMap.get on the autoboxed code, so a code with no entry, such as
            // NOTICE_TYPE_JF, returns null and callers must check before use.
            return FUNC_CODES_OF_NOTICE_TYPES.get(noticeType);
        }

        /**
         * Check that type is included in typeArray
         *
         * @param typeArray Checking of the type array
         * @param noticeType
         * @return true if noticeType is in an array of typeArray
         */
        private static boolean isInNoticeTypes(int[] typeArray, int noticeType) {
            // Linear scan over at most five codes; an empty array skips the loop entirely.
            for (int type : typeArray) {
                if (type == noticeType) {
                    // Returns on the first match, so duplicates in an array would not change the
                    // result.
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Not a compile-time constant, because it calls Environment.getExternalStorageDirectory; the
     * paths are fixed when LocalFilePath first loads and are not refreshed afterwards.
     */
    public static final class LocalFilePath {
        private static final String APP_NAME = "";
        /**
         * Every path here ends with File.separator, so a sub-folder or file name can be appended
         * directly, as the two fields below do.
         */
        public static final String DIR_APP_DOWNLOAD = Environment.getExternalStorageDirectory() + File.separator + APP_NAME + File.separator;

        public static final String DIR_DOWNLOAD_HOMEWORK_ATTACHMENT = DIR_APP_DOWNLOAD + "homework" + File.separator;
        public static final String DIR_DOWNLOAD_ATTENDANCE = DIR_APP_DOWNLOAD + "attendance" + File.separator;
    }

    /**
     * BANNER_* and TYPE_* are separate code sets: "3" means KC as a banner but BD as a type, so
     * compare each value only within its own set.
     */
    public static final class ScienceConstants {

        public static final String BANNER_BD = "4";
        public static final String BANNER_KC = "3";
        public static final String TYPE_BD = "3";
        public static final String TYPE_KC = "2";
        /**
         * The value equals the constant's name.
         */
        public static final String KEY_EXTRA_TYPE = "KEY_EXTRA_TYPE";

    }

    /**
     * 默认头像
     */
    public static final class DefaultPic {
        // 默认图片
        public static final int REGISTRATION = 2131230977;
        // 默认加载
        public static final int LOADING = 2131230976;
        // 默认错误
        public static final int LOAD_ERROR = 2131230976;
        // 默认头像
        public static final int AVATAR_DEFAULT = 2131230966;
        // 默认头像-女
        public static final int AVATAR_DEFAULT_FEMALE = 2131230967;
        // 默认头像-男
        public static final int AVATAR_DEFAULT_MALE = 2131230968;

        /**
         * 默认占位图,一般只用在宽度固定,高度根据宽度缩放的图
         */
        public static final int DEFAULT_PLACEHOLDER = 2131231060;

    }

    /**
     * 功能ID对应的Drawable,与排序无关
     */
    public static enum FUNC_CODE {

        // 消息盒子
        TZ("", R.drawable.btn_menu_tz), //通知
        /**
         * getFuncCode looks constants up by exact name, so a renamed constant no longer matches a
         * code string built with the old name; declaration order sets the ordinal that toString
         * prints.
         */
        KQ("", R.drawable.btn_menu_kq),//考勤
        BJX("", R.drawable.btn_menu_bjx),//班级信
        JCSJ("", R.drawable.btn_menu_jcsj),//基础数据更新
        /**
         * QB and UNKNOWN share the same drawable.
         */
        QB("", R.drawable.btn_menu_all), //全部
        DZ("", R.drawable.btn_menu_dz), //点赞
        DP("", R.drawable.btn_menu_dp), //代评
        SP("", R.drawable.btn_menu_sp), //审批

        // 班级圈
        WWZ("", R.drawable.btn_menu_wwz),
        SPJK("", R.drawable.btn_menu_spjk),
        DM("", R.drawable.btn_menu_dm),

        // 工作
        GZHB("", R.drawable.btn_menu_gzhb), // 工作汇报
        XC("", R.drawable.school_bus), //校车

        // 问卷调查
        WJDC("", R.drawable.ic_menu_questionnaire),
        // 通讯录
        TXL("", R.drawable.ic_menu_contacts),
        /**
         * ZUOYE receives notice types 206 and 215, and KECB receives 207, through NoticeType's
         * table.
         */
        ZUOYE("", R.drawable.ic_menu_homework),
        KECB("", R.drawable.ic_menu_schedule),

        // 巡检
        BJTB("", R.drawable.btn_menu_bjtb),

        // 安全预警
        AQYJ("", R.drawable.btn_menu_alarm_monitor),

        /**
         * Fallback for any code string that matches no constant, and the only constant whose
         * funcName differs from the rest.
         */
        UNKNOWN("unknown", R.drawable.btn_menu_all);

        /**
         * Set only in the constructor; nothing shown reassigns it.
         */
        private int mDrawableId;
        private String mFuncName;

        /**
         * Enum constructors are implicitly private; the arguments come from each constant's
         * declaration above.
         */
        private FUNC_CODE(String funcName, int drawableId) {
            mDrawableId = drawableId;
            mFuncName = funcName;
        }

        public int getDrawableId() {
            return mDrawableId;
        }

        /**
         * Returns the same value for every constant except UNKNOWN, so it cannot tell those
         * constants apart.
         */
        public String getFuncName() {
            return mFuncName;
        }

        /**
         * valueOf needs the exact, case-sensitive name, so "tz" or " TZ" gives UNKNOWN; only
         * IllegalArgumentException is caught, so a null code still throws NullPointerException.
         */
        public static FUNC_CODE getFuncCode(String code) {
            FUNC_CODE funcCode;
            try {
                funcCode = FUNC_CODE.valueOf(code);
            } catch (IllegalArgumentException e) {
                funcCode = FUNC_CODE.UNKNOWN;
            }
            return funcCode;
        }

        @Override
        public String toString() {
            // E.g. TZ prints "TZ: 0, drawableId: " followed by its resource ID; the number changes
            // if constants are reordered.
            return name() + ": " + ordinal() + ", drawableId: " + mDrawableId;
        }
    }
}
