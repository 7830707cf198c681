/*
 * Routes a logged-in user from an entry point, identified by an int `entrance`, to the matching
 * feature screen, fetching the class or child list from the server when the user info holds none.
 * GetClassList and GetChildrenList read the user info cached on the activity. When the list is
 * present, they open a chooser or dispatch directly. Otherwise they fetch the list through
 * PaintApi, store it back on the user info, and then dispatch. Most features go through
 * queryFuncFromServer, which asks the server whether a feature code is usable and then shows a
 * notice, shows a paid-feature dialog, or calls gotoFuncAfterAccessConfirmed to start the screen.
 * The static fields carry the user info and child list between these calls, so userInfoVo must
 * already have been set by one of the two list methods before queryFuncFromServer or
 * gotoFuncAfterAccessConfirmed reads it.
 */
package com.renlario.im.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.module.homework.HomeworkActivity;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ChildrenListActivity;
import com.renlario.im.ui.ClassListActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.home.HostListActivity;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceStudentActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherHomeActivity;
import com.renlario.im.ui.home.classhow.ClasshowListActivity;
import com.renlario.im.ui.home.monitor.MonitorListActivity;
import com.renlario.im.ui.home.notification.NotificationActivity;
import com.renlario.im.ui.home.parentwarn.ParentWarnListActivity;
import com.renlario.im.ui.home.recipes.RecipeWeekListActivity;
import com.renlario.im.ui.home.remark.RemarkListActivity;
import com.renlario.im.ui.home.schedule.ScheduleParentActivity;
import com.renlario.im.ui.home.wonderfulsecond.WdfSecListActivity;
import com.renlario.im.ui.me.MePhotoActivity;
import com.renlario.im.ui.me.charge.ChargeActivity;
import com.renlario.im.ui.me.childinfo.ChildInfoActivity;
import com.renlario.im.ui.me.invitefamily.FamilyListActivity;
import com.renlario.im.ui.teach.diy.DiyListActivity;
import com.renlario.im.ui.teach.live.LiveActivity;
import com.renlario.im.ui.teach.picbook.PicStoryActivity;
import com.renlario.im.ui.teach.picbook.PictureMuseumActivity;
import com.renlario.im.ui.teach.song.SongActivitys;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.FuncInfoVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static state and static methods, so every caller shares the same cached user and
 * child list.
 */
public class GetClassOrChildrenList {
    /**
     * Class list last read from the user info or parsed from the server; GetClassList replaces it
     * on each call.
     */
    private static List<ClassVo> classVoList=new ArrayList<ClassVo>();
    /**
     * Child list shared by all methods here. TSGL reads index 0 and KQ/KECB read index
     * positionStu, so the list must hold those indexes when those codes are launched.
     */
    private static List<StudentVo> studentVoList=new ArrayList<StudentVo>();
    /**
     * User info copied from the activity at the start of GetClassList and GetChildrenList.
     * queryFuncFromServer and the GSH/TSGL branches read it without setting it.
     */
    private static UserInfoVo userInfoVo;
    /**
     * Set to true only in the HB branch of gotoFuncAfterAccessConfirmed, when isFinish is true and
     * no album id other than "0" is given. Nothing here resets it to false.
     */
    public static boolean isUsed;

    /**
     * Opens ClassListActivity for a result, with `entrance` under the "data" extra and the given
     * requestCode. It uses the cached class list when it is non-empty; otherwise it fetches the
     * list first. It does nothing when the user is not logged in.
     */
    public static void GetClassList(final  BaseActivity activity, final int entrance, final int requestCode){
        if(!activity.isLogin())
            return;
        userInfoVo=activity.getUserInfoVo();
        classVoList=userInfoVo.getClassList();
        // A non-empty cached list skips the network entirely, so a class list stored by an earlier
        // fetch is reused until the user info changes.
        if (classVoList!=null&& classVoList.size()>0){
            Intent ClassIntent=new Intent(activity,ClassListActivity.class);
            ClassIntent.putExtra("data",entrance);
            activity.startActivityForResult(ClassIntent,requestCode);
        }else {
            // Without network the method stops before any request, so no loading dialog is shown.
            if(!activity.checkNetWork()){
                return;
            }
            PaintApi paintApi=new PaintApi();
            // onStart shows the shared loading dialog, and both onSuccess and onFailure dismiss it
            // before anything else, so every outcome hides it.
            paintApi.classList(activity, userInfoVo.getUserId(), "1", new PanLvApi.ClientAjaxCallback(){
                @Override
                public void onStart() {
                    super.onStart();
                    activity.getLoadingDialog().setMessage("正在获取班级信息...");
                    activity.getLoadingDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    activity.getLoadingDialog().dismiss();
                    List<ClassVo> list;
                    //1.判断返回
                    if(ErrorCode.isError(activity,t)) {
                        return;
                    }
                    //得到json字段,代表0条记录,发生异常
                    String json=ErrorCode.getObjectData(t);
                    // An empty data field or the literal "0" is treated as a failed fetch rather
                    // than as an empty list.
                    if(TextUtils.isEmpty(json)||json.equals("0")){
                        activity.showToast("获取班级出错,请稍候再试");
                        return;
                    }
                    // A literal "[]" means the user has no classes. Entrance 27 then opens the
                    // teacher attendance home with an empty string instead of showing the no-class
                    // toast.
                    if(json.equals("[]")){
                        if (entrance==27){
                            AttendanceTeacherHomeActivity.start(activity,"");
                           return;
                        }
                        activity.showToast("无班级信息");
                        return;
                    }else{
                        list= JSON.parseArray(json, ClassVo.class);
                    }
                    // The static list is replaced even when parsing yields null or an empty list.
                    classVoList = list;

                    // Storing the list on the user info and pushing it back to the activity lets
                    // the next call take the cached path without a request.
                    if(list!=null&&list.size()>0) {
                        userInfoVo.setClassList(classVoList);
                        activity.setUserInfoVo(userInfoVo);
                        Intent ClassIntent=new Intent(activity,ClassListActivity.class);
                        ClassIntent.putExtra("data",entrance);
                        activity.startActivityForResult(ClassIntent,requestCode);

                    }else{
                        // Same fallback as the "[]" case, for a response that parsed to null or an
                        // empty list.
                        if (entrance==27){
                            AttendanceTeacherHomeActivity.start(activity,"");
                            return;
                        }
                        activity.showToast("无班级信息");
                        return;
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    activity.getLoadingDialog().dismiss();
                    activity.showToast("服务器繁忙,请稍候再试!");
                }
            });

        }
    }

    /**
     * Dispatches an entrance that needs the user's children. Entrances that need no particular
     * child go straight to a feature check. Entrances that need a child use the cached list or
     * fetch it, and then either pick the only child or open ChildrenListActivity for a result.
     */
    public static void GetChildrenList(final BaseActivity activity, final int entrance, final int requestCode) {
        if(!activity.isLogin())
            return;
        userInfoVo=activity.getUserInfoVo();
        studentVoList=userInfoVo.getStudentList();
        // Entrances 1, 4, 16, 19, 20, 21 and 26 are checked before the child list is looked at,
        // with no student and positionStu -1, so the server receives every cached child id or "0".
        // For 20 and 21, isFinish is true and requestCode travels as the picture-book album id;
        // for example, requestCode 7 becomes "7".
        if (entrance==1){
            queryFuncFromServer(activity,null, -1, "GSH",false);
            return;
        } else if(entrance==4){
            queryFuncFromServer(activity,null,-1,"GEQU",false);
            return;
        } else if(entrance==16){
            queryFuncFromServer(activity,null,-1,"HB",false);
            return;
        }else if(entrance==20){
            queryFuncFromServer(activity,null,-1,"HB",true,requestCode + "");
            return;
        }else if(entrance==21){
            queryFuncFromServer(activity,null,-1,"HB",true,requestCode + "");
            return;
        }else if(entrance==19){
            queryFuncFromServer(activity,null, -1, "DIY",false);
            return;
        }else if(entrance==26){ //消息通知
            queryFuncFromServer(activity,null, -1, "TZ",false);
            return;
        }

        // A non-empty cached list is used as is. Entrances 5, 17, 18 and 24 still need a feature
        // check, while entrance 13 opens the family list with no check at all.
        if (studentVoList!=null &&studentVoList.size()>0){
            if(entrance == 5) {//如果是点点日报
                queryFuncFromServer(activity,null, -1, "DDRB",false);
                return;
            }else if(entrance == 17) {//如果是安全教育
                queryFuncFromServer(activity,null, -1, "AQJY",false);
                return;
            }else if(entrance == 18) {//如果是家庭教育
                queryFuncFromServer(activity,null, -1, "JTJY",false);
                return;
            }else if(entrance == 13){ //亲情助手
                Intent intent = new Intent(activity, FamilyListActivity.class);
                activity.startActivity(intent);
                return;
            }else if (entrance==24){//图书管理 需要验证功能是否已经开启
                queryFuncFromServer(activity,null, -1, "TSGL",false);
                return;
            }
            //如果只有一个孩子，直接进入对应功能
            if(studentVoList.size()==1){
                // With exactly one child there is nothing to choose, so its student is dispatched
                // at index 0 with isFinish false, which keeps the current activity open.
                gotoStuFunc(activity,studentVoList.get(0),entrance,false,0);
            }else{
                //转入选择孩子界面
                Intent studentIntent=new Intent(activity,ChildrenListActivity.class);
                studentIntent.putExtra("entrance",entrance);
                activity.startActivityForResult(studentIntent,requestCode);
            }




        }else{
            // No cached children, so the list is fetched. The dispatch that follows repeats the
            // cached-path rules once the response is stored.
            if(!activity.checkNetWork()){
                return;
            }
            PaintApi paintApi=new PaintApi();
            paintApi.getStuListByUserId(activity, userInfoVo.getUserId(), new PanLvApi.ClientAjaxCallback(){
                @Override
                public void onStart() {
                    super.onStart();
                    activity.getLoadingDialog().setMessage("正在获取孩子信息...");
                    activity.getLoadingDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    activity.getLoadingDialog().dismiss();
                    //1.判断返回
                    if(ErrorCode.isError(activity,t)) {
                        return;
                    }
                    //得到json字段,代表记录,发生异常
                    String json=ErrorCode.getObjectData(t);
                    // An empty data field or "0" counts as a failed fetch and shows an error
                    // toast.
                    if(TextUtils.isEmpty(json)||json.equals("0")){
                        activity.showToast("获取孩子信息出错,请稍候再试");
                        return;
                    }
                    // A literal "[]" means the user has no children. Entrance 9 still opens the
                    // host list with an empty school id. Every entrance other than 1, 4, 16, 19
                    // and 20 opens a web page for adding a child, with the user id and token in
                    // the query.
                    if(json.equals("[]")){
                        Logger.v("xdyLog.Show", "无孩子信息");
                        if (entrance==9){
                            Intent intent = new Intent(activity, HostListActivity.class);
                            intent.putExtra("schId","");
                            activity.startActivity(intent);
                            //添加孩子，webview
                        }else if(entrance!=1&&entrance!=4&&entrance!=16&&entrance!=19&&entrance!=20){
                            String token=activity.getToken();
                            String userId=userInfoVo.getUserId();
                            String data="https://www.school-portal.example/SchoolPage/module/householder.html#/?userId="+userId+"&isCheck=1&token="+token;
                            Intent intent = new Intent(activity, TXWebView.class);
                            intent.putExtra("url",data);
                            intent.putExtra("title", "添加孩子");
                            activity.startActivity(intent);
                        }


                    }else{
                        // A parsed but empty list is handled like "[]" for every entrance, opening
                        // the add-child page and returning.
                        studentVoList= JSON.parseArray(json, StudentVo.class);
                        Log.d("ChildInfoActivity", "获取的孩子列表："+studentVoList);
                        if (studentVoList.isEmpty()){
                            Logger.v("xdyLog.Show", "无孩子信息");
                            String token=activity.getToken();
                            String userId=userInfoVo.getUserId();
                            String data="https://www.school-portal.example/SchoolPage/module/householder.html#/?userId="+userId+"&isCheck=1&token="+token;
                            Intent intent = new Intent(activity, TXWebView.class);
                            intent.putExtra("url",data);
                            intent.putExtra("title", "添加孩子");
                            activity.startActivity(intent);
                            return;
                        }else{
                            // Storing the fetched list on the user info lets later calls take the
                            // cached path. The dispatch below mirrors the cached path, except that
                            // entrance 20 is checked here without an album id.
                            userInfoVo.setStudentList(studentVoList);
                            activity.setUserInfoVo(userInfoVo);
                            if (entrance==1){
                                queryFuncFromServer(activity, null, -1, "GSH",false);
                                return;
                            } else if(entrance==4){
                                queryFuncFromServer(activity,null,-1,"GEQU",false);
                                return;
                            }else if(entrance == 5) {//如果是点点日报
                                queryFuncFromServer(activity,null, -1, "DDRB",false);
                                return;
                            }else if(entrance == 17) {//如果是安全教育
                                queryFuncFromServer(activity,null, -1, "AQJY",false);
                                return;
                            }else if(entrance == 18) {//如果是家庭教育
                                queryFuncFromServer(activity,null, -1, "JTJY",false);
                                return;
                            }else if(entrance == 16) {//如果是绘本
                                queryFuncFromServer(activity,null, -1, "HB",false);
                                return;
                            }else if(entrance == 20) {
                                queryFuncFromServer(activity,null, -1, "HB",true);
                                return;
                            }else if(entrance == 19) {//如果是DIY
                                queryFuncFromServer(activity,null, -1, "DIY",false);
                                return;
                            }else if(entrance == 13){ //亲情助手
                                Intent intent = new Intent(activity, FamilyListActivity.class);
                                activity.startActivity(intent);
                                return;
                            }else if (entrance==24){//图书管理 需要验证功能是否已经开启
                                queryFuncFromServer(activity,null, -1, "TSGL",false);
                                return;
                            }
                            //如果只有一个孩子，直接进入对应功能
                            if(studentVoList.size()==1){
                                // Single child: dispatch directly, as on the cached path.
                                gotoStuFunc(activity,studentVoList.get(0),entrance,false,0);
                            }else{
                                //转入选择孩子界面
                                Intent studentIntent=new Intent(activity,ChildrenListActivity.class);
                                studentIntent.putExtra("entrance",entrance);
                                activity.startActivityForResult(studentIntent,requestCode);
                            }

                        }

                    }


                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    activity.getLoadingDialog().dismiss();
                    // On failure the server-supplied message is shown as is, not a fixed text.
                    activity.showToast(strMsg);
                }
            });
        }

    }




    /**
     * Asks the server whether feature `code` may be used, then acts on the answer. studentVo and
     * positionStu identify the child when one was chosen. isFinish decides whether the calling
     * activity closes after launch. picbookAlbumId is forwarded only on the normal-use path.
     */
    public static void queryFuncFromServer(final BaseActivity activity,final StudentVo studentVo,final int positionStu, final String code
            , final Boolean isFinish, final String... picbookAlbumId){
        String stuId;
        if(!activity.checkNetWork()){
            return;
        }
        // The student id sent is the chosen child's sid. With no chosen child it is "0" when no
        // children are known, or all sids joined by commas; for example, sids "11" and "23" give
        // "11,23".
        if(studentVo!=null){
            stuId=studentVo.getSid();
        }else if(studentVoList==null||studentVoList.isEmpty()){
            stuId="0";
        }else{
            stuId="";
            for(StudentVo student:studentVoList){
                if(TextUtils.isEmpty(stuId)){
                    stuId=student.getSid();
                }else{
                    stuId=stuId+","+student.getSid();
                }
            }
        }
        PaintApi paintApi = new PaintApi();
        // Reads the static userInfoVo, so one of the list methods must have filled it first.
        paintApi.queryFunc(activity,userInfoVo.getUserId(), stuId, code, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                activity.getLoadingDialog().setMessage("处理中,请稍候...");
                activity.getLoadingDialog().show();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                activity.getLoadingDialog().dismiss();
                FuncInfoVo funcInfoVo;
                //1.判断返回
                if(ErrorCode.isError(activity,t)) {
                    return;
                }
                // The data field carries the feature info, and the description is a server message
                // reused in the notices below.
                String data = ErrorCode.getObjectData(t);
                String s = ErrorCode.getObjectDesc(t);
                funcInfoVo = JSON.toJavaObject(JSON.parseObject(data), FuncInfoVo.class);
                // Outcomes by isUse: empty or "1" shows a not-open notice; "2" launches the
                // feature; "4" shows an alert; any other value shows the paid-feature dialog.
                String isUse = funcInfoVo.getIsUse();
                if (TextUtils.isEmpty(isUse) || isUse.equals("1")) { // 该功能未启用
                    // The server description takes priority over the default not-open toast.
                    if (!TextUtils.isEmpty(s))
                        activity.showToast(s);
                    else
                        activity.showToast("该功能暂未开放");
                } else if (isUse.equals("2")) { // 可正常使用
                    gotoFuncAfterAccessConfirmed(activity, studentVo, positionStu, code, isFinish, picbookAlbumId);
                } else if (isUse.equals("4")) { // 套餐未生效
                    // The dialog shows the server description, or a default text when it is empty.
                    if (TextUtils.isEmpty(s)) {
                        s = "套餐还未生效";
                    }
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(s).setPositiveButton(R.string.sure, null).show();
                } else {// 未开启
                    // The code is copied to a final local so the dialog listeners can use it after
                    // this callback returns.
                    final String orderType = code;
                    boolean isCanFree = false;
                    // Only SPJK can offer a free trial, and only when freeVal parses to a positive
                    // int. For example, "3" gives 3 and enables the trial, while "abc" or "0"
                    // gives 0 and hides it.
                    if (orderType.equals("SPJK")) {
                        int freeTime = 0;
                        String t1 = funcInfoVo.getFreeVal();
                        if (!TextUtils.isEmpty(t1)) {
                            try {
                                freeTime = Integer.parseInt(t1);
                            } catch (Exception ex) {
                                freeTime = 0;
                            }
                        }
                        isCanFree = freeTime > 0;
                    }

                    // The dialog cannot be dismissed by tapping outside it. The positive button
                    // rebuilds the student id the same way as above, except that only a null list
                    // yields "0", and then opens ChargeActivity with that id and the feature code.
                    AlertDialog.Builder tsDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setCancelable(false)
                            .setMessage("此功能为收费功能，需开通后方可使用")
                            .setPositiveButton("前往开通", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String stuId;
                                    if (studentVo != null) {
                                        stuId = studentVo.getSid();
                                    } else if (studentVoList == null) {
                                        stuId = "0";
                                    } else {
                                        stuId = "";
                                        for (StudentVo student : studentVoList) {
                                            if (TextUtils.isEmpty(stuId)) {
                                                stuId = student.getSid();
                                            } else {
                                                stuId = stuId + "," + student.getSid();
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(activity, ChargeActivity.class);
                                    intent.putExtra("stuId", stuId);
                                    intent.putExtra("code", orderType);
                                    activity.startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    if (isCanFree) {
                        // The trial button launches the feature directly, passing no album id.
                        tsDialog.setNeutralButton("免费试用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                gotoFuncAfterAccessConfirmed(activity, studentVo, positionStu, orderType, isFinish);
                            }
                        });
                    }
                    tsDialog.show();
                }
            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                activity.getLoadingDialog().dismiss();
                activity.showToast(strMsg);
            }
        });
    }

    /**
     * Maps a child-scoped entrance to its action. Entrances needing a server check call
     * queryFuncFromServer and return, so their closing is decided later by
     * gotoFuncAfterAccessConfirmed. Direct launches fall through to the isFinish check at the end.
     * Entrances not listed here only reach that check.
     */
    public static void gotoStuFunc(final BaseActivity activity,final StudentVo studentVo, final int entrance, Boolean isFinish, int positionStu) {
        if (entrance==2){//班级秀

            queryFuncFromServer(activity, studentVo, positionStu, "BJX" , isFinish);
            return;
        }else if(entrance==3){//返回所选孩子
            Intent intent = new Intent();
            intent.putExtra("studentVo", studentVo);
            activity.setResult(Activity.RESULT_OK, intent);
        }else if(entrance ==6) {//电子围栏，需要验证功能已经开启
            queryFuncFromServer(activity,studentVo, positionStu, "DZ" ,isFinish);
            return;
        }else if(entrance==7){//本周食谱
            RecipeWeekListActivity.getStartIntent(activity,true,
                    studentVo.getSchoolId(), studentVo.getSchoolName(), studentVo.getSid());
        }else if(entrance==8) { //本园风采


            // The web page receives the user id, school id and token in the URL, with sharing
            // enabled through "isShare" "1".
            String schoolId = studentVo.getSchoolId();
            String token = activity.getToken();
            String userId = activity.getUserInfoVo().getUserId();
            String data = "https://www.school-portal.example/SchoolPage/module/miniWebsite.html#/?userId=" + userId + "&compInfoId=" + schoolId + "&token=" + token;
            Intent intent = new Intent(activity, TXWebView.class);
            intent.putExtra("isShare", "1");
            intent.putExtra("url", data);
            intent.putExtra("title", studentVo.getSchoolName());
            activity.startActivity(intent);
        }else if(entrance == 9){ //云主持
            // The host list gets both the class id and the school id of the child.
            Intent intent = new Intent(activity, HostListActivity.class);
            intent.putExtra("clsId", studentVo.getClsId());
            intent.putExtra("schId", studentVo.getSchoolId());
            activity.startActivity(intent);
        } else if(entrance == 10){ //孩子信息
            Intent intent = new Intent(activity, ChildInfoActivity.class);
            intent.putExtra("data", studentVo);
            activity.startActivity(intent);
        }else if(entrance == 11){ //点评
            queryFuncFromServer(activity, studentVo, positionStu, "DP", isFinish);
            return;

        }else if(entrance == 12) { //精彩瞬间
            queryFuncFromServer(activity,studentVo,positionStu,"JCSJ",isFinish);
            return;

        }else if(entrance == 14) { //直播课堂
            queryFuncFromServer(activity,studentVo,positionStu,"ZBKT",isFinish);
            return;
        }else if(entrance == 15) { //视频监控,需要验证功能已经开启
            queryFuncFromServer(activity,studentVo,positionStu,"SPJK",isFinish);
            return;
        } else if(entrance == 22){ //校车
            // The school bus page is keyed by user id, student id and token, and no title extra is
            // set.
            String userId = activity.getUserInfoVo().getUserId();
            String token = activity.getToken();
            String studentId = studentVo.getSid();
            String url = "https://www.school-portal.example/SchoolPage/module/schoolBus.html#/?userId=" +userId+ "&studentId=" + studentId + "&token=" + token;
            Intent intent = new Intent(activity, TXWebView.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }else if (entrance==23){
            // Returns before the isFinish check, so this entrance never closes the current
            // activity.
            MePhotoActivity.start(activity,studentVo.getSid());
            return;
        }else if (entrance==25){//数字化作业
            queryFuncFromServer(activity, studentVo, positionStu, "ZUOYE", isFinish);
            return;
        }
        // A separate if-chain. Entrances handled above that did not return also pass through here,
        // but none of them match 26 to 30.
        if (entrance==26){ //消息通知
            queryFuncFromServer(activity, studentVo, positionStu, "TZ", isFinish);
            return;
        }else if (entrance==27){ //在园考勤
            // KQ and KECB later read studentVoList at positionStu rather than this student, so
            // positionStu must index the same child in that list.
            queryFuncFromServer(activity, studentVo, positionStu, "KQ", isFinish);
            return;
        }else if (entrance==28){ //课程表
            queryFuncFromServer(activity, studentVo, positionStu, "KECB", isFinish);
            return;
        }else if (entrance==29){ //我的班级云相册

            // The class album and health report pages both take the child's class name as title,
            // with sharing off through "isShare" "0".
            String userId=activity.getUserInfoVo().getUserId();
            String token=activity.getToken();
            String data="https://www.school-portal.example/SchoolPage/module/stuClassFormAlbum.html#/?userId="+userId+"&studentId="+studentVo.getSid()+"&token="+token;
            Intent intent = new Intent(activity, TXWebView.class);
            intent.putExtra("isShare","0");
            intent.putExtra("url", data);
            intent.putExtra("title",studentVo.getClsName());
            activity.startActivity(intent);
        }else if (entrance==30){ //孩子健康报告
            String userId=activity.getUserInfoVo().getUserId();
            String token=activity.getToken();
            String data="https://www.school-portal.example/SchoolPage/module/childrenHealth.html#/?userId="+userId+"&studentId="+studentVo.getSid()+"&token="+token;
            Intent intent = new Intent(activity, TXWebView.class);
            intent.putExtra("isShare","0");
            intent.putExtra("url", data);
            intent.putExtra("title",studentVo.getClsName());
            activity.startActivity(intent);
        }
        // Reached by direct launches and by entrances with no branch. Finishing returns to the
        // caller any result set above.
        if (isFinish){
            activity.finish();
        }
    }


    /**
     * Starts the screen for a feature the server has cleared, selected by code. The later codes
     * compare ignoring case, while the earlier ones need an exact match. Unknown codes start
     * nothing but still honour isFinish at the end.
     */
    public static void gotoFuncAfterAccessConfirmed(final BaseActivity activity, final StudentVo studentVo,int positionStu, final String code,Boolean isFinish, String... picBookAlbumId){
        if(code.equals("BJX")){
            Intent intent = new Intent(activity, ClasshowListActivity.class);
            intent.putExtra("studentVo", studentVo);
            activity.startActivity(intent);
        }else if(code.equals("JCSJ")) {
            Intent intent = new Intent(activity, WdfSecListActivity.class);
            intent.putExtra("studentVo", studentVo);
            activity.startActivity(intent);
        }else if(code.equals("HB")){
            // HB with no album id, or with id "0", starts the picture-book museum only when
            // isFinish is false. When isFinish is true it starts nothing, marks isUsed, and clears
            // isFinish if the id was "0" so the activity stays open. For example, entrance 20 with
            // requestCode 0 gives id "0", so isUsed becomes true and nothing is finished.
            if(picBookAlbumId==null||picBookAlbumId.length==0||picBookAlbumId[0].equals("0")) {
                if(!isFinish)
                    activity.startActivity(new Intent(activity, PictureMuseumActivity.class));
                else{
                    if(picBookAlbumId != null && picBookAlbumId.length != 0 && picBookAlbumId[0].equals("0"))
                        isFinish = false;
                    isUsed = true;
                }

            }else{
                // A real album id opens that album's story screen and returns, so the caller is
                // never finished on this path.
                PicStoryActivity.getStartIntent(activity, true, picBookAlbumId[0]);
                return;
            }

        }else if(code.equals("DIY")){
            Intent intent = new Intent(activity, DiyListActivity.class);
            intent.putExtra("tag", "0");
            activity.startActivity(intent);
        }else if(code.equals("ZBKT")){
            Intent intent = new Intent(activity, LiveActivity.class);
            intent.putExtra("studentVo", studentVo);
            activity.startActivity(intent);
        }else if(code.equals("SPJK")){
            Intent intent = new Intent(activity, MonitorListActivity.class);
            intent.putExtra("studentVo", studentVo);
            activity.startActivity(intent);
        }else if(code.equals("GSH")) { //故事汇
            // Reads the static userInfoVo, which the list methods set, and puts the user id and
            // nickname in the URL.
            String userId = userInfoVo.getUserId();
            String nickname = userInfoVo.getNickName();
            String data = "https://www.school-portal.example/SchoolPage/module/bookStory.html#/?userId=" + userId + "&nickName=" + nickname;
            Intent intent = new Intent(activity, TXWebView.class);
            intent.putExtra("url", data);
            intent.putExtra("title", "故事汇");
            intent.putExtra("isShare", "1");
            activity.startActivity(intent);
        } else if(code.equals("GEQU")) { //歌曲
            activity.startActivity(new Intent(activity, SongActivitys.class));
        }else if ("TSGL".equals(code)){//图书管理
            Intent intent=new Intent(activity,TXWebView.class);
            // The school id comes from the first cached child, so studentVoList must be non-empty
            // here. The URL also carries the user id, token and user type.
            String schoolId=studentVoList.get(0).getSchoolId();
            String userId=userInfoVo.getUserId();
            String userType=userInfoVo.getType();
            intent.putExtra("url","https://www.school-portal.example/SchoolPage/pages/borrowerManage/borrowerManage.html?userId="+userId+"&schoolId="+schoolId+"&token="+activity.getToken()+"&userType="+userType);
            activity.startActivity(intent);
        }else if ("ZUOYE".equalsIgnoreCase(code)){//数字化作业
            // Homework needs both the class id and the student id of the chosen child, so
            // studentVo must not be null.
            HomeworkActivity.start(activity, studentVo.getClsId(), studentVo.getSid());
        }else if ("DZ".equalsIgnoreCase(code)){//电子围栏
            Intent intent = new Intent(activity, ParentWarnListActivity.class);
            intent.putExtra("clsId", studentVo.getClsId());
            intent.putExtra("stuId", studentVo.getSid());
            activity.startActivity(intent);
        }
        else if ("DP".equalsIgnoreCase(code)){//点评
            Intent intent = new Intent(activity, RemarkListActivity.class);
            intent.putExtra("sid",studentVo.getSid());
            intent.putExtra("stuName",studentVo.getStuName());
            activity.startActivity(intent);
        }
        else if ("TZ".equalsIgnoreCase(code)){//消息通知
            activity.startActivity(new Intent(activity, NotificationActivity.class));
        }
        else if ("KQ".equalsIgnoreCase(code)){//考勤
            // The child comes from studentVoList at positionStu, not from the studentVo argument.
            StudentVo student = studentVoList.get(positionStu);
            AttendanceStudentActivity.start(activity, student.getSid(), student.getStuName());
        }
        else if ("KECB".equalsIgnoreCase(code)){//课程表
            StudentVo student = studentVoList.get(positionStu);
            ScheduleParentActivity.start(activity, student.getSid());
        }
        // Closes the calling activity last, after any screen above has been started.
        if(isFinish){
            activity.finish();
        }
    }
}
