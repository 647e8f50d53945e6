/*
 * Asks the server whether a newer app version exists, shows an update prompt, and downloads the
 * package. One shared instance holds the prompt dialog, the forced-update flag, a progress dialog
 * and its percentage label, and the check, prompt and download callbacks all read and write these.
 * checkUpdate comes first: its subscriber either shows the prompt or falls through to the
 * LoginClick callback. The prompt's upgrade button starts the download only after storage
 * permission is granted. The beginDownload path, on success, makes the file readable, hands it to
 * the system installer and ends the calling Activity or Service.
 */
package com.evmevex.ustudy.model.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PermissionUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.BookApi;
import com.evmevex.ustudy.api.DownloadApi;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.DownloadInfo;
import com.evmevex.ustudy.utils.MultiThreadDownloadUtil;
import com.evmevex.ustudy.utils.download.DownloadPresenter;
import com.evmevex.ustudy.utils.download.DownloadPresenterKt;
import com.evmevex.ustudy.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 版本更新
 */
public class UpdateApkRepository {
    
    /**
     * Set from the server's isMust value and read by isUpdateDialogShowing, so only a forced
     * prompt counts as showing.
     */
    private boolean isMustUpdate = false;
    /**
     * Holds the current update prompt. The close button and a granted permission set it back to
     * null, after which isUpdateDialogShowing returns false.
     */
    private Dialog updateDialog;
    
    /**
     * Called whenever the version check ends without a prompt (error, no update, non-200 code) and
     * when an optional prompt is closed, so the caller can carry on with its login flow.
     */
    private LoginClick click;
    
    public LoginClick getClick() {
        return click;
    }
    
    public void setClick(LoginClick click) {
        this.click = click;
    }
    
    public interface LoginClick {
        void login();
    }
    
    /**
     * The field is volatile so other threads see a fully built object, and getInstance's
     * double-checked locking then creates at most one instance.
     */
    private static volatile UpdateApkRepository instance;
    
    public static UpdateApkRepository getInstance() {
        if (instance == null) {
            synchronized (UpdateApkRepository.class) {
                if (instance == null) {
                    instance = new UpdateApkRepository();
                }
            }
        }
        return instance;
    }
    
    private static final String INSTALL_TYPE = "application/vnd.android.package-archive";
    /**
     * Replaced each time an update is found; the progress dialog's dismiss listener stops it if it
     * exists.
     */
    private MultiThreadDownloadUtil downloadUtil;
    
    /**
     * 检查应用版本
     */
    public void checkUpdate(String version, Context context) {
        // The subscriber keeps this context for its toasts and dialogs. The upgrade path casts it
        // to Activity, so it must be one there.
        BookApi.getInstance().checkVersion(version, getUpdateSubscriber(context));
    }
    
    public boolean isUpdateDialogShowing() {
        return isMustUpdate && updateDialog != null && updateDialog.isShowing();
    }
    
    /**
     * 检查应用版本订阅
     */
    private Subscriber<ApkResponse> getUpdateSubscriber(final Context context) {
        return new Subscriber<ApkResponse>() {
            
            @Override
            public void onCompleted() {
            
            }
            
            @Override
            public void onError(Throwable e) {
                // Failures are only logged and then handled like "no update", so the login
                // callback still runs.
                e.printStackTrace();
                if (click != null)
                    click.login();
            }
            
            @Override
            public void onNext(ApkResponse response) {
                // A code other than 200 is treated the same as an updateFlag other than 1: the
                // same toast, then login.
                if (response.getCode() == 200) {
                    // code == 200 标示成功返回json字符串了
                    if (response.getUpdateFlag() == 1) {
                        // flag == 1 表示有更新
                        downloadUtil = new MultiThreadDownloadUtil(context);
                        downloadUtil.setNormalFile(true);
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.bookId = 0;
                        // For example, a version number of 2.3.1 gives the file name
                        // apk_2.3.1.apk.
                        downloadInfo.fileName = "apk_" + response.getAppVersion().getVerNumb() + ".apk";
                        // isMust is compared as the string "1"; any other value makes the update
                        // optional.
                        if (response.getAppVersion().getIsMust().equals("1")) {
                            isMustUpdate = true;
                            showUpdateDialog(context, response.getAppVersion().getUrl(), response.getAppVersion().getContent(), downloadInfo, true);
                        } else {
                            isMustUpdate = false;
                            showUpdateDialog(context, response.getAppVersion().getUrl(), response.getAppVersion().getContent(), downloadInfo, false);
                        }
                    } else {
                        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        if (click != null)
                            click.login();
                    }
                } else {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    if (click != null)
                        click.login();
                }
            }
        };
    }
    
    
    /**
     * 展示更新对话框
     */
    public void showUpdateDialog(final Context context, final String url, String tip, final DownloadInfo downloadInfo, boolean isMust) {
        // Each call builds a new dialog and overwrites updateDialog, so the field refers to the
        // latest prompt.
        updateDialog = new Dialog(context, R.style.dialog);
        View contentView = View.inflate(context, R.layout.dialog_update_version, null);
        updateDialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.tip)).setText(tip);
        // A forced update hides the close button, and below it back-key and outside-touch
        // cancelling are turned off, so upgrade is the only way to leave the prompt.
        if (isMust) {
            contentView.findViewById(R.id.closeBtn).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.closeBtn).setVisibility(View.VISIBLE);
        }
        
        if (!isMust) {
            // The dialog is dismissed and the field cleared before login is called, so
            // isUpdateDialogShowing reports false from then on.
            contentView.findViewById(R.id.closeBtn).setOnClickListener(v -> {
                updateDialog.dismiss();
                updateDialog = null;
                if (click != null)
                    click.login();
            });
            updateDialog.setCanceledOnTouchOutside(true);
            updateDialog.setCancelable(true);
        } else {
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setCancelable(false);
        }
        // Upgrade first requests write access to external storage; nothing further happens until
        // the user grants it.
        contentView.findViewById(R.id.upgradeBtn).setOnClickListener(v -> PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // The progress dialog is built on the main thread. Both this cast and the
                        // next require the context to be an Activity.
                        AndroidSchedulers.mainThread().createWorker().schedule(() -> loadDialog((Activity) context));
                        // Sends the URL to the shared DownloadPresenter as an APK download; errors
                        // and progress come back through this listener.
                        DownloadPresenter.Companion.getINSTANCE().downloadFile((Activity) context, DownloadPresenterKt.DOWNLOAD_TYPE_APK, url, new OnDownloadListener() {
                            @Override
                            public void onError(String errMsg) {
                                // The error callback switches to the main thread before it closes
                                // the progress dialog and shows the toast.
                                AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                                    if (dg != null && dg.isShowing()) {
                                        dg.dismiss();
                                    }
                                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                                });
                            
                            }
                            
                            @Override
                            public void onStartDownload() {
                            
                            }
                            
                            @Override
                            public void onProgress(long progress) {
                                tvDownloadProcess.setText(progress + "%");
                            }
                            
                            @Override
                            public void onFinish(File file) {
                            
                            }
                        });

                        // The prompt is closed as soon as the download is queued, and the progress
                        // dialog stays on screen.
                        updateDialog.dismiss();
                        updateDialog = null;
                    }
                    
                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    
                    }
                }).request());
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The prompt is centered at 80% of the display width; a display 1080 px wide gives 864 px.
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
        updateDialog.show();
    }
    
    //直接开始下载,显示下载进度条
    private void beginDownload(Activity context, String url, DownloadInfo downloadInfo) {
        // The progress dialog is posted to the main thread before the download starts.
        AndroidSchedulers.mainThread().createWorker().schedule(() -> loadDialog(context));
        // The package is saved in the apk folder under Constants.ROOT_FILE_PATH, with a name such
        // as apk_2.3.1.apk.
        File saveFile = new File(Constants.ROOT_FILE_PATH + "apk/" + downloadInfo.fileName);
        DownloadApi.getInstance().beginDownloadNew(url, saveFile, new DownloadApi.DownloadProgressListener() {
            public void updateProgress(final long currentSize, final long totalSize) {
                AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                    // The float cast keeps the division from truncating to zero: 512 of 2048 bytes
                    // gives 0.25 × 100, shown as 25%.
                    int progress = (int) ((float) currentSize / totalSize * 100);
                    tvDownloadProcess.setText(progress + "%");
                });
            }
            
            public void onComplete(boolean isSuccess, File downloadFile) {
                if (dg != null && dg.isShowing()) {
                    dg.dismiss();
                }
                if (isSuccess) {
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    // Permissions are changed before the installer starts so that the installer
                    // can read the file.
                    chmodApk(downloadFile.getPath());
                    installApk(context, downloadFile);
                } else {
                    tvDownloadProcess.setText("下载失败");
                }
            }
        });
    }
    
    private void chmodApk(String apkPath) {
        try {
            // Mode 644 gives the owner read and write access and everyone else read access. exec
            // starts the process without waiting for it, and only a failure to start it is caught
            // and logged.
            String[] cmd = {"chmod", "644", apkPath};
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /* 加载进程条dialog
     */
    private Dialog dg;
    /**
     * Label of the current progress dialog. Each loadDialog call reassigns it, and the progress
     * callbacks write the percentage into it.
     */
    private TextView tvDownloadProcess;
    
    private void loadDialog(final Activity context) {
        // Builds a fresh progress dialog and replaces dg, so the download callbacks act on the
        // most recent one.
        dg = new Dialog(context, R.style.dialog);
        View contentView = View.inflate(context, R.layout.dialog_network_process, null);
        dg.setContentView(contentView);
        WindowManager.LayoutParams params = dg.getWindow().getAttributes();//获取Dialog界面上的属性
        setParams(params, context);
        ImageView mImageView = contentView.findViewById(R.id.loading_inim);
        tvDownloadProcess = contentView.findViewById(R.id.tvDownloadProcess);
        // The loading image's background in the layout must be an AnimationDrawable, or this cast
        // throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImageView.getBackground();
        animationDrawable.start();
        // Any dismissal of the progress dialog also stops downloadUtil, if the version check
        // created one.
        dg.setOnDismissListener(dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (downloadUtil != null) {
                downloadUtil.stop();
            }
        });
        // show can throw if the Activity's window is no longer valid; the exception is logged and
        // not rethrown.
        try {
            dg.show();
            dg.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置dialog界面属性的方法
     */
    private void setParams(WindowManager.LayoutParams params, Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取手机屏幕大小
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Integer math on the screen size: 1920 × 1080 px gives a height of 1920 / 3 = 640 and a
        // width of 1080 / 5 × 4 = 864.
        params.height = dm.heightPixels / 3;
        params.width = dm.widthPixels / 5 * 4;// 给定某一个宽度
    }
    
    /**
     * 安装apk
     */
    private void installApk(Context context, File apkFile) {
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // NEW_TASK is needed because the context may be a Service or another non-Activity context.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            installIntent.setDataAndType(uri, INSTALL_TYPE);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), INSTALL_TYPE);
        }
        context.startActivity(installIntent);
        
        // Once the installer is launched, an Activity is finished and a Service is stopped; any
        // other context keeps running.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else if (context instanceof Service)
            ((Service) context).stopSelf();
    }
}
