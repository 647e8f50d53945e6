/*
 * Runs the settings screen: version and build info, a switch for saving records, cache clearing
 * and update checks. Taps arrive at onClick, which either acts directly or posts codes to the
 * main-thread handler. The handler also gets download progress that UpgradeReceiver turns from
 * broadcasts into messages. Clearing the cache takes two steps. First, Constants.ROOT_FILE_PATH is
 * measured on a worker thread, the rounded size is kept in cacheSize and a confirm popup opens.
 * Confirming clears stored download info and the mission table, then Task deletes both cache
 * folders in the background and shows a completion dialog.
 */
package com.evmevex.ustudy.ui.user.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.ApiBuilder2;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.DBLite;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.user.UpdateApkRepository;
import com.evmevex.ustudy.utils.AppUtil;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.CustomPopupWindow;
import com.evmevex.ustudy.widget.PopupDelCache;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements OnClickListener {

    private Context mContext;

    private static final String TAG = "Settings";

    private RelativeLayout rlTitle;

    /**
     * These codes serve both as Handler message codes and as modes for delDialog; 0 to 2 cover
     * cache clearing, and 3 and 4 cover update checking.
     */
    private final int DEL_DIALOG_COMPUTE = 0;
    private final int DEL_DIALOG_PROCESS = 1;
    private final int DEL_DIALOG_COMPLETE = 2;
    private final int WHILE_EXAMINE_UPDATE = 3;
    private final int NOT_UPDATE = 4;
    /**
     * Shared by delDialog, cancelDialog, the size thread and Task; it holds only the most recently
     * built dialog.
     */
    Dialog progressDialog;


    private PopupDelCache mPopupWindow;
    private CustomPopupWindow customPopupWindow;
    private LinearLayout mLl_check;
    private TextView mTv_versionname, mTv_versioncode, mTv_environment;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "code = " + msg.what);
            switch (msg.what) {

                case NOT_UPDATE:
                    if (rlDownload.getVisibility() == View.VISIBLE) {
                        rlDownload.setVisibility(View.GONE);

                    }
                    break;
                case WHILE_EXAMINE_UPDATE:
                    if (rlDownload.getVisibility() == View.VISIBLE) {
                        rlDownload.setVisibility(View.GONE);
                    }
                    break;
                case DEL_DIALOG_COMPUTE:
                    // Shows the counting dialog first, then measures off the main thread so a
                    // large folder does not block the UI.
                    delDialog(DEL_DIALOG_COMPUTE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(Constants.ROOT_FILE_PATH);
                            cacheSize = CommonTools.getSize(file);
                            // Locale.US keeps '.' as the decimal separator; under a comma locale
                            // the text would be "12,35" and parseDouble would throw. Example: a
                            // size of 12.3456 formats to "12.35" and is stored back as 12.35.
                            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                            String fileSizeString = df.format(cacheSize);
                            cacheSize = Double.parseDouble(fileSizeString);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // sendMessage here is this handler's own method, so the popup is
                            // opened back on the main thread.
                            Message msg = handler.obtainMessage(DEL_DIALOG_PROCESS);
                            sendMessage(msg);
                        }
                    }).start();
                    break;
                case DEL_DIALOG_PROCESS:

                    // Shows the value rounded by the worker above, for example 12.35.
                    mPopupWindow.setTextTop(cacheSize + "");
                    mPopupWindow.showAtLocation((View) findViewById(R.id.rl_about_setting),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case UPDATE_DOWNLOAD_PROGRESS:
                    // msg.obj carries the boxed Integer set by UpgradeReceiver, and the cast
                    // unboxes it; the bar and the label get the same value, so 37 shows as "37%".
                    int progress = (int) msg.obj;
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                default:
                    Log.e(TAG, "unknown code.");
                    break;
            }
        }
    };
    /**
     * The receiver's filter uses the first three actions; CANCEL_DOWNLOAD is only sent, from the
     * cancel button.
     */
    private static final String UPDATE_PROGRESS = "action.intent.update_progress";
    private static final String UPDATE_COMPLETE = "action.intent.update_complete";
    private static final String UPDATE_FAILED = "action.intent.update_failed";
    private static final String CANCEL_DOWNLOAD = "action.intent.cancel_download";

    private UpgradeReceiver upgradeReceiver;
    private Button cancel;
    private TextView progressText;
    private RelativeLayout rlDownload;
    private ProgressBar progressBar;
    private Button ok;

    private final int FAILED_TO_DOWNLOAD = 3;
    private final int SUCCEED_TO_DOWNLOAD = 4;
    private final int UPDATE_DOWNLOAD_PROGRESS = 2;
    private final int SHOW_FILE_SIZE = 1;
    private final int COMPUTE_FILE_SIZE = 0;
    private DBLite db;

    /**
     * Turns download broadcasts into handler messages, so view changes happen in handleMessage
     * rather than here. Unknown actions are ignored, and a missing progress extra becomes 0.
     */
    private class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = new Message();
            String action = intent.getAction();
            switch (action) {
                case UPDATE_PROGRESS:
                    int progress = intent.getIntExtra("progress", 0);
                    msg.what = UPDATE_DOWNLOAD_PROGRESS;
                    msg.obj = progress;
                    handler.sendMessage(msg);
                    break;
                case UPDATE_COMPLETE:
                    msg.what = SUCCEED_TO_DOWNLOAD;
                    handler.sendMessage(msg);
                    break;
                case UPDATE_FAILED:
                    msg.what = FAILED_TO_DOWNLOAD;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Opens the package installer on ustudy.apk under Constants.ROOT_FILE_PATH and returns
     * silently when that file does not exist. FLAG_ACTIVITY_NEW_TASK lets the installer start in
     * its own task.
     */
    private void installAPK() {
        String path = Constants.ROOT_FILE_PATH + "ustudy.apk";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Log.i("OpenFile", file.getName());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The inner receiver holds this activity through
        // handler, so it has to be removed here.
        unregisterReceiver(upgradeReceiver);
        // Pairs with addActivity in onCreate.
        YyxxApplication.getInstance().removeActivity(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        BarUtils.transparentStatusBar(this);
        //状态栏黑色字体
        BarUtils.setStatusBarLightMode(this, true);

        YyxxApplication.getInstance().addActivity(this);
        mContext = this;
        db = DBLite.getInstance(getApplicationContext());
        upgradeReceiver = new UpgradeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_PROGRESS);
        intentFilter.addAction(UPDATE_COMPLETE);
        intentFilter.addAction(UPDATE_FAILED);
        // From Android 13 a receiver flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(upgradeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(upgradeReceiver, intentFilter);
        }
        // Each row of this popup first checks the network; without one it shows a toast and closes
        // the popup. With a network, rl1 to rl4 just close it and rlSearch leaves it open.
        customPopupWindow = new CustomPopupWindow(this, "", this);
        customPopupWindow.setRLHidden(true, true);
        customPopupWindow.setRlSearchHidden(true);
        customPopupWindow.rlSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(CommonTools.isNetworkAvailable(SettingsActivity.this))) {
                    Toast.makeText(SettingsActivity.this, "网络连接有问题，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    customPopupWindow.dismiss();
                    return;
                }

            }
        });
        customPopupWindow.rl1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(CommonTools.isNetworkAvailable(SettingsActivity.this))) {
                    Toast.makeText(SettingsActivity.this, "网络连接有问题，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    customPopupWindow.dismiss();
                    return;
                }
                customPopupWindow.dismiss();
            }
        });
        customPopupWindow.rl2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(CommonTools.isNetworkAvailable(SettingsActivity.this))) {
                    Toast.makeText(SettingsActivity.this, "网络连接有问题，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    customPopupWindow.dismiss();
                    return;
                }
                customPopupWindow.dismiss();
            }
        });
        customPopupWindow.rl3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(CommonTools.isNetworkAvailable(SettingsActivity.this))) {
                    Toast.makeText(SettingsActivity.this, "网络连接有问题，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    customPopupWindow.dismiss();
                    return;
                }
                customPopupWindow.dismiss();
            }
        });
        customPopupWindow.rl4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(CommonTools.isNetworkAvailable(SettingsActivity.this))) {
                    Toast.makeText(SettingsActivity.this, "网络连接有问题，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                    customPopupWindow.dismiss();
                    return;
                }
                customPopupWindow.dismiss();
            }
        });
        //清除缓存弹窗
        mPopupWindow = new PopupDelCache(this, "", "", this);
        mPopupWindow.setFocusable(true);

        // Confirming in the cache popup closes it, shows the clearing dialog, then runs delCache.
        // Task's onPostExecute later swaps that dialog for the completion one.
        mPopupWindow.textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:del cache");
                mPopupWindow.dismiss();
                delDialog(DEL_DIALOG_PROCESS);
                delCache();
            }
        });

        // findViews and initViews look up views in this layout, so they must run after
        // setContentView.
        setContentView(R.layout.activity_settings);
        findViews();
        initViews();
    }

    private void findViews() {
        rlTitle = findViewById(com.evmevex.study.R.id.rlTitle);
        // Pushes the title bar down by the status bar height, because the status bar was made
        // transparent above.
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.ok = (Button) findViewById(R.id.ok);
        this.progressText = (TextView) findViewById(R.id.progressText);
        this.cancel = (Button) findViewById(R.id.cancel);
        this.rlDownload = (RelativeLayout) findViewById(R.id.rlDownload);
        //版本相关
        mLl_check = (LinearLayout) findViewById(R.id.ll_check);
        mTv_versionname = (TextView) findViewById(R.id.tv_versionname);
        mTv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
        mTv_environment = (TextView) findViewById(R.id.tv_environment);
        // Called last because it writes into the version views found just above.
        showAppInfo();
    }

    /**
     * 版本信息
     */
    private void showAppInfo() {
        // The ll_check row is visible only when ApiBuilder2.isRelease reports a non-release build.
        mLl_check.setVisibility(ApiBuilder2.isRelease() ? View.GONE : View.VISIBLE);
        mTv_versionname.setText("版本号：" + AppUtil.getVersionName(this));
        mTv_versioncode.setText("构建版本：" + AppUtil.getVersionCode(this));
        mTv_environment.setText(ApiBuilder2.isRelease() ? "环境：正式环境" : "环境：测试环境");
    }

    /**
     * Rounded cache size from the last measurement, with -1 meaning not measured. onClick reuses
     * any positive value and skips measuring, and Task resets it to -1 after deletion. A measured
     * 0.0 is not positive, so each tap measures again.
     */
    private double cacheSize = -1;

    private void initViews() {
        this.cancel.setOnClickListener(this);
        this.ok.setOnClickListener(this);
        this.rlDownload.setOnClickListener(this);

        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(this);
        findViewById(R.id.rlDelCache).setOnClickListener(this);
        findViewById(R.id.rlUpdate).setOnClickListener(this);
        findViewById(R.id.rlTestEnv).setOnClickListener(this);

        // The switch mirrors the stored setting. The listener is attached afterwards so this first
        // setChecked is not written back.
        if (SharedPreferencesTools.getSaveRecord(this)) {
            ((Switch) findViewById(R.id.switchSaveRecord)).setChecked(true);
        } else {
            ((Switch) findViewById(R.id.switchSaveRecord)).setChecked(false);
        }

        ((Switch) findViewById(R.id.switchSaveRecord)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesTools.setSaveRecord(mContext, isChecked);
            }
        });
        // Users whose stored userType is 2 don't see the record row; a missing value defaults to 1
        // and keeps it visible.
        if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 2) {
            ((RelativeLayout) findViewById(R.id.rlSaveRecord)).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the popup at the bottom centre of the rl_about_setting view; it is reached from the
     * rlShare case of onClick.
     */
    private void show() {
        // 显示PopupWindow
        customPopupWindow.showAtLocation((View) findViewById(R.id.rl_about_setting),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 删除缓存
     */
    private void delCache() {
        // commit writes synchronously, so the cleared download info is saved before the folders
        // are deleted.
        SharedPreferences preferences = getSharedPreferences("downloadInfo", MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        // ret is only logged; whatever it is, folder deletion below still starts.
        int ret = db.deleteAllData("mission");
        Log.i(TAG, "DBLite ret = " + ret);

        // Both roots are deleted on a background thread, in this order.
        new Task().execute(Constants.ROOT_FILE_PATH,
                Constants.ROOT_FILE_PATH2);

    }

    /**
     * 进度对话框
     *
     * @param what
     */
    private void delDialog(int what) {
        // Each call builds a new dialog and overwrites progressDialog, so cancelDialog can only
        // close the newest one.
        progressDialog = new Dialog(this, R.style.CustomProgressDialog);

        View v = View.inflate(this, R.layout.dialog_del_progress, null);
        progressDialog.setContentView(v);
        ProgressBar progressBar = (ProgressBar) v
                .findViewById(R.id.del_progress);
        ImageView complete = (ImageView) v.findViewById(R.id.del_complete);
        TextView process = (TextView) v.findViewById(R.id.del_process);
        // Modes 0, 1 and 3 show a spinner, and 2 and 4 show the check image. Any other value
        // leaves the layout defaults and no text.
        switch (what) {
            case DEL_DIALOG_COMPUTE:
                progressBar.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
                process.setText("正在统计中...");
                break;
            case DEL_DIALOG_PROCESS:
                progressBar.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
                process.setText("缓存清除中...");
                break;
            case DEL_DIALOG_COMPLETE:
                progressBar.setVisibility(View.GONE);
                complete.setVisibility(View.VISIBLE);
                process.setText("缓存已清除");
                break;
            case WHILE_EXAMINE_UPDATE:
                progressBar.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
                process.setText("正在检查更新...");
                break;
            case NOT_UPDATE:
                progressBar.setVisibility(View.GONE);
                complete.setVisibility(View.VISIBLE);
                process.setText("已经是最新的版本了");
                break;
            default:
                break;

        }
        // show can throw when the activity's window is already gone; the exception is printed and
        // the dialog stays hidden.
        try {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog has been built yet; errors from dismiss are printed and
     * swallowed.
     */
    private void cancelDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                this.finish();
                break;
            case R.id.cancel:
                // Asks the download side to stop through a broadcast, then hides the panel. The ok
                // button only hides it.
                Intent intent = new Intent();
                intent.setAction(CANCEL_DOWNLOAD);
                sendBroadcast(intent);
                rlDownload.setVisibility(View.GONE);
                break;
            case R.id.ok:
                rlDownload.setVisibility(View.GONE);
                break;
            case R.id.rlDelCache:
                // A positive cacheSize skips measuring and opens the confirm popup with the stored
                // value; otherwise the handler measures first. For example, 12.35 goes straight to
                // the popup, while -1 starts counting.
                if (cacheSize > 0) {
                    handler.sendMessage(handler.obtainMessage(DEL_DIALOG_PROCESS));
                } else {
                    handler.sendEmptyMessage(DEL_DIALOG_COMPUTE);
                }
                break;
            case R.id.rlShare:

                show();
                break;
            case R.id.rlUpdate:
                // Without a network only a toast appears and no check starts.
                if (!(CommonTools.isNetworkAvailable(this))) {
                    Toast.makeText(mContext, "网络连接连接", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The check is handed to UpdateApkRepository with the installed versionName and
                // this activity.
                UpdateApkRepository.getInstance().setClick(null);
                UpdateApkRepository.getInstance().checkUpdate(getVersionName(), this);
                break;

            default:
                break;
        }
    }

    /**
     * Starts a check through UmengUpdateAgent with the checking dialog shown, and the listener
     * closes it whatever the result. Auto popup is off so the listener decides what to show, and
     * checks run on any network. Status 0 shows the library's update prompt, 1 shows the
     * up-to-date dialog for 1500 ms, and 2 and 3 show toasts.
     */
    private void updateAPK() {
        delDialog(WHILE_EXAMINE_UPDATE);
        UmengUpdateAgent.setUpdateAutoPopup(false);// false 手动更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);// false 不限于wifi下更新
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                cancelDialog();
                switch (updateStatus) {
                    case 0: // has update
                        Log.i(TAG, "update url = " + updateInfo.path);
                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);// 仅仅显示一个是否更新的对话框
                        break;
                    case 1: // has no update
                        delDialog(NOT_UPDATE);
                        // A one-off Handler on the current thread's looper closes the up-to-date
                        // dialog after 1500 ms.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                cancelDialog();

                            }
                        }.sendEmptyMessageDelayed(0, 1500);
                        break;
                    case 2: // none wifi
                        Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(mContext, "网络连接有问题，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        // The options and the listener are set before update so they apply to this check.
        UmengUpdateAgent.update(this);
    }

    /**
     * 删除缓存AsyncTask
     *
     */
    private class Task extends AsyncTask<String, Double, String> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
        }

        /**
         * Deletes each path given to execute, one after another, through
         * CommonTools.deleteSDCardFolder. The null result is not read by onPostExecute.
         */
        @Override
        protected String doInBackground(String... filename) {
            Log.i(TAG, "doInBackground()");
            for (int i = 0; i < filename.length; i++) {
                Log.i(TAG, "doInBackground i = " + i + "  dir = " + filename[i]);
                File file = new File(filename[i]);
                CommonTools.deleteSDCardFolder(file);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            Log.i(TAG, "onCancelled()");
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            Log.i(TAG, "onProgressUpdate() " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute()");
            // Runs on the main thread after deletion. It closes the clearing dialog and resets
            // cacheSize so the next tap measures again.
            cancelDialog();
            cacheSize = -1;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The "cleared" dialog closes itself after 1000 ms.
            delDialog(DEL_DIALOG_COMPLETE);
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    cancelDialog();

                }
            }.sendEmptyMessageDelayed(0, 1000);

        }

    }

    /**
     * Returns the installed versionName, or a fixed fallback text if the package lookup throws;
     * onClick passes it to the update check.
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                    0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "获取版本号失败";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the update dialog is showing, back key events are consumed here, both press and
        // release, so they never reach the window.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&UpdateApkRepository.getInstance().isUpdateDialogShowing()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Finishes only when no update dialog is showing, the same guard as dispatchKeyEvent.
        if (!UpdateApkRepository.getInstance().isUpdateDialogShowing()) {
            super.onBackPressed();
        }

    }
}
