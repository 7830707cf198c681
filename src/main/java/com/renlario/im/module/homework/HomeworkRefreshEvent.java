package com.renlario.im.module.homework;

/**
 * 作业刷新事件
 */
public class HomeworkRefreshEvent {
}
