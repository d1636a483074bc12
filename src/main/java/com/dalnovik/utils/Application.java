/*
 * Application subclass whose onCreate, after the framework's own setup, uses reflection on
 * android.app.ActivityThread to set the mHiddenApiWarningShown field of the current thread object
 * to true. attachBaseContext only forwards to the superclass.
 */
package com.dalnovik.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Application extends android.app.Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        closeAndroidPDialog();
    }

    /** 关闭 Android P 对非 SDK 接口调用的警告弹窗 */
    private void closeAndroidPDialog() {
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver; its result
            // is the object whose field is then set. Any reflection failure is caught and printed,
            // and startup continues.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
