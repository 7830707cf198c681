package com.renlario.im.app.ui;
public class OldScreensAccess { public static void login(String a, String b) { OldScreens.login(a, b); } }
