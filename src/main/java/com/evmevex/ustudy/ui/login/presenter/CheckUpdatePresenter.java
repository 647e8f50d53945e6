/*
 * Starts the update check only while the application's versionUpdate flag is unset, and tells the
 * caller whether it may go on to log in. When a check is started the flag is set and the callback
 * gets true at once. It gets false later if UpdateApkRepository calls the registered
 * LoginClick.login. When the flag is already set, the callback gets false immediately.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.user.UpdateApkRepository;

public class CheckUpdatePresenter {

    private Activity mActivity;

    public CheckUpdatePresenter(Activity activity){
        mActivity = activity;
    }

    public void checkUpdate(OnUpdateCheckedCallback callback){
        // 本次启动未检测更新
        if (!YyxxApplication.getInstance().isVersionUpdate()) {
            // 检测更新
            UpdateApkRepository.getInstance().checkUpdate(getVersionName(), mActivity);
            UpdateApkRepository.getInstance().setClick(new UpdateApkRepository.LoginClick() {
                @Override
                public void login() {
                    // 不更新，或者更新过程中点击取消，则登录
                    if (callback != null) {
                        callback.onCheckedSuccess(false);
                    }
                }
            });
            // Set after starting the check, so later calls go straight to the false branch.
            YyxxApplication.getInstance().setVersionUpdate(true);
            // 已发起更新检测，此处不执行登录
            if (callback != null) {
                callback.onCheckedSuccess(true);
            }
        }else{
            if (callback != null) {
                callback.onCheckedSuccess(false);
            }
        }
    }


    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        // On any failure a fixed message string is returned instead of a version name, and
        // checkUpdate receives it unchanged.
        try {
            PackageManager manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "获取版本号失败";
        }
    }

    public interface OnUpdateCheckedCallback{
        /**
         *
         * @param needUpdate true: 已发起更新检测，不在此处执行登录
         *                   false：可以执行登录
         */
        void onCheckedSuccess(boolean needUpdate);
    }
}
