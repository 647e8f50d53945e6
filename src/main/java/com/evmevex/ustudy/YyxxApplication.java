/*
 * Application object that sets up process-wide services in onCreate: the download library, a
 * static image cache, stored service path segments, the image loader on a background thread, the
 * files directory on an RxJava IO worker, and the ExoPlayer user agent. Activities register
 * themselves in two lists so that exit and exitMainActivity can finish them in bulk. Casting and
 * playback state is shared as public fields. Local broadcasts announce each switch between
 * foreground and background.
 */
package com.evmevex.ustudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.arialyy.aria.core.Aria;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evmevex.ustudy.global.AppFrontBackHelper;
import com.evmevex.ustudy.ui.login.activtity.SetTeacherClassActivity;
import com.evmevex.ustudy.utils.ImageMemoryCache;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.Spreader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class YyxxApplication extends MultiDexApplication {
    String TAG = "YyxxApplication";

    /**
     * Created in onCreate, so it is null for any code that runs before the application is created.
     */
    public static ImageMemoryCache imageMemoryCache;
    public LelinkServiceInfo lelinkServiceInfo;
    public String currentmp4Url;
    public boolean isPlayingMp3;
    public int period;

    /**
     * Set to this in onCreate; a call to getInstance before that returns a separately constructed
     * object instead.
     */
    private static YyxxApplication instance;
    /**
     * Default path segments, replaced in onCreate only when both stored values are non-empty.
     */
    private String loginPath = "sso";
    private String cityPath = "api025";

    /**
     * activity栈
     */
    private List<Activity> mList = new LinkedList<Activity>();
    /**
     * Holds only activities added by addMainActivity; exitMainActivity finishes these, while
     * removeActivity clears an activity from both lists.
     */
    private List<Activity> mainList = new LinkedList<Activity>();
    //老师绑定班级时候的课本和年级班级信息
    public ArrayList<SetTeacherClassActivity.GradeAndClass> teacherClassList = new ArrayList<>();

    /**
     * Generated once per process, so getUUID returns the same string until the process is
     * restarted.
     */
    UUID uuid = UUID.randomUUID();   //会话生命周期


    /**
     * Reads the field from the application object reached through the given context, not from
     * this.
     */
    public LelinkServiceInfo getLelinkServiceInfo(Context context) {
        return ((YyxxApplication) context.getApplicationContext()).lelinkServiceInfo;
    }

    public String getCurrentmp4Url(Context context) {
        return ((YyxxApplication) context.getApplicationContext()).currentmp4Url;
    }

    public boolean isVersionUpdate() {
        return versionUpdate;
    }

    public void setVersionUpdate(boolean versionUpdate) {
        this.versionUpdate = versionUpdate;
    }

    private boolean versionUpdate = false;

    /**
     * Any thread-policy violation is logged and then kills the process, so this suits debugging
     * only.
     */
    private static void enabledStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()                   //打印logcat
                .penaltyDeath()
                .build());
    }

    private void initDebug() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Aria.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging follows the manifest's debuggable flag; the call needs API
            // 19, hence the version check.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        Spreader.init(this);
        Log.i(TAG, "OOM问题:ApplicationActivity onCreate()");
        imageMemoryCache = new ImageMemoryCache(getApplicationContext());
        // Runs before instance is assigned, so this call constructs a separate object that the
        // next line replaces with this.
        getInstance();
        instance = this;
        initDebug();
        // Both values must be non-empty to take effect; for example, a stored login path with an
        // empty city path leaves "sso" and "api025" in place.
        String loginPath = SharedPreferencesTools.getLoginPath(getApplicationContext(), "url");
        String cityPath = SharedPreferencesTools.getCityPath(getApplicationContext(), "url");
        if (!TextUtils.isEmpty(loginPath) && !TextUtils.isEmpty(cityPath)) {
            this.loginPath = loginPath;
            this.cityPath = cityPath;
        }

        // The image loader is configured on a new thread to keep this work off the main thread
        // during startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initImageLoaderCfg();
            }
        }).start();

        tryOfflineOraleval();

        // buildHttpDataSourceFactory uses this value, so data source factories built before
        // onCreate get a null user agent.
        userAgent = Util.getUserAgent(this, "yyxx");
        initDownloader();

        // Local receivers listen for "BACK_TO_FRONT" and "FRONT_TO_BACK" to react when the whole
        // app changes visibility.
        new AppFrontBackHelper().register(this ,new AppFrontBackHelper.OnAppStatusListener() {

            @Override
            public void onFront() {
                LocalBroadcastManager.getInstance(YyxxApplication.this).sendBroadcast(new Intent("BACK_TO_FRONT"));

            }

            @Override
            public void onBack() {
                LocalBroadcastManager.getInstance(YyxxApplication.this).sendBroadcast(new Intent("FRONT_TO_BACK"));
            }
        });
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public String getCityPath() {
        return cityPath;
    }

    public void setCityPath(String cityPath) {
        this.cityPath = cityPath;
    }

    private void initImageLoaderCfg() {
        //创建默认的ImageLoader配置参数
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .writeDebugLogs()
                .build();
        //完成ImageLoader初始化
        ImageLoader.getInstance().init(configuration);
    }

    public static synchronized YyxxApplication getInstance() {
        if (null == instance) {
            instance = new YyxxApplication();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    //添加到主界面栈
    public void addMainActivity(Activity activity) {
        mainList.add(activity);
    }


    /**
     * 从两个栈中移除Activity
     */
    public void removeActivity(Activity activity) {
        if (mList.contains(activity)) {
            mList.remove(activity);
        }
        if (mainList.contains(activity)) {
            mainList.remove(activity);
        }

    }

    /**
     * Finishes every activity in mList, then System.exit(0) in finally ends the process even if
     * finishing throws.
     */
    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "退出的时候报错", Toast.LENGTH_LONG).show();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Unlike exit, this leaves the process running and finishes only the activities in mainList.
     */
    public void exitMainActivity() {
        try {
            for (Activity activity : mainList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "退出的时候报错", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 内存警告时进行gc
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the runtime to collect garbage when the system reports low memory.
        System.gc();
    }


    /**
     * 创建一级文件测评根目录
     */
    private void tryOfflineOraleval() {
        // The files directory is resolved on the calling thread, and the existence check and
        // mkdirs run on an IO worker thread.
        final File filesdir = getFilesDir();
        Schedulers.io().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (!filesdir.exists()) {
                    filesdir.mkdirs();
                }
            }
        });
    }

    public String getUUID() {
        return uuid.toString();
    }

    public boolean useExtensionRenderers() {
        return false;
    }

    protected String userAgent;

    /**
     * The default factory serves local URIs itself and passes network URIs to the HTTP factory;
     * both report transfers to the same bandwidth meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    private void initBugly() {
    }

    private void initDownloader() {
    }


    /**
     * Reads a boolean from the manifest's application meta-data; an absent key yields
     * defaultValue, and so does a NameNotFoundException.
     */
    public boolean getAppMetaDataBoolean(String metaName, boolean defaultValue) {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            boolean value = info.metaData.getBoolean(metaName, defaultValue);
            Log.e("Application", "metaName:" + metaName + " ,value = " + value);
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

}
