/*
 * Application that creates, in onCreate, a list of live activities, a Handler and a static
 * reference to itself for BaseActivity and others to use.
 */
package cn.selbelor.hongtaiyang.framework;

import android.app.Activity;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本的Application类
 */
public class BaseApplication extends MultiDexApplication {
    public List<Activity> list_activities; // 管理当前应用程序中使用的Activity
    public static Handler handler;

    public static BaseApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();


        list_activities = new ArrayList<>();
        mApplication = this;



        handler = new Handler();

    }
}
