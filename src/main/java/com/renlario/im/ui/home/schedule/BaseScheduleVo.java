/*
 * Static checks decide whether a weekly schedule has content: text counts when any entry has a
 * non-empty morning or afternoon field, and an image counts when its URL is non-empty. hasSchedule
 * is true if either holds.
 */
package com.renlario.im.ui.home.schedule;

import android.text.TextUtils;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * 周程表基本对象
 */
public class BaseScheduleVo extends BaseResponseVo {

    public static boolean hasSchedule(List<ScheduleListVo> scheduleListVos,
                                      String imgUrl) {
        return hasScheduleText(scheduleListVos) || hasScheduleImage(imgUrl);
    }

    public static boolean hasScheduleImage(String imgUrl) {
        return !TextUtils.isEmpty(imgUrl);
    }

    public static boolean hasScheduleText(List<ScheduleListVo> scheduleListVos) {
        // A null or empty list counts as having no text, and the scan stops at the first non-empty
        // entry.
        if (scheduleListVos == null || scheduleListVos.isEmpty())
            return false;
        int count = scheduleListVos.size();
        for (int i = 0; i < count; i++) {
            ScheduleListVo listVo = scheduleListVos.get(i);
            if (!TextUtils.isEmpty(listVo.getMorningContent())
                    || !TextUtils.isEmpty(listVo.getAfternoonContent())) {
                return true;
            }
        }
        return false;
    }

}
