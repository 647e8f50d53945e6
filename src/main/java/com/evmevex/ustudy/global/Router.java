/*
 * Static helpers that build intents or requests to open other screens: the in-app web page, the
 * weekly page, the system package installer for a downloaded file, and a WeChat mini program.
 */
package com.evmevex.ustudy.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evmevex.ustudy.ui.home.activity.CommonWebViewActivity;
import com.evmevex.ustudy.ui.home.activity.WeeklyActivity;

import java.io.File;

/***********************************************
 * 功能描述：页面路由
 ***********************************************/
public class Router {

    public static void gotoWeb(Activity from, String url, String title){
        // The three-argument form passes false for WEB_SHOW_RIGHT.
        gotoWeb(from, url, title, false);
    }

    public static void gotoWeb(Activity from, String url, String title, Boolean isShow) {
        Intent webIntent = new Intent(from, CommonWebViewActivity.class);
        // These extra keys must match the names the receiving screen looks up.
        webIntent.putExtra("WEB_URL", url);
        webIntent.putExtra("WEB_TITLE", title);
        webIntent.putExtra("WEB_SHOW_RIGHT", isShow);
        from.startActivity(webIntent);
    }

    public static void gotoWeekly(Activity from) {
        Intent weeklyIntent = new Intent(from, WeeklyActivity.class);
        from.startActivity(weeklyIntent);
    }

    public static void gotoInstall(Activity from, File fileNamePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the installer start as its own task rather than inside this app's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(from, from.getPackageName() + ".fileProvider", fileNamePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(fileNamePath);
        }

        // This MIME type is what routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        from.startActivity(intent);
    }

    public static void gotoMiniProgram(Activity from, String mini_id, String mini_path){
        IWXAPI api = WXAPIFactory.createWXAPI(from, "YOUR_WECHAT_APP_ID");
        // Without WeChat installed a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()){
            Toast.makeText(from, "请安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = mini_id;             //填小程序原始id
        req.path = mini_path;               //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;     // 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
