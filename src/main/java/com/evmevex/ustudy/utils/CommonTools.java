package com.evmevex.ustudy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonTools {
    private static final String SP_NAME = "commonTools";
    private static long lastClickTime;
    private static OkHttpClient downloadClient;
    /** local paths being downloaded now, so one file is fetched once at a time */
    private static final Set<String> downloading = new HashSet<>();
    private static final int[] SCORE_NUMBERS = {R.drawable.score_number_0, R.drawable.score_number_1,
            R.drawable.score_number_2, R.drawable.score_number_3, R.drawable.score_number_4,
            R.drawable.score_number_5, R.drawable.score_number_6, R.drawable.score_number_7,
            R.drawable.score_number_8, R.drawable.score_number_9};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the active network (TYPE_WIFI is 1), -1 without one.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * True when the previous call was less than 1000 ms ago.
     */
    public static synchronized boolean isFastClick1000() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /**
     * True on a device that cannot make phone calls.
     */
    public static boolean isCallDisable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Pressed look: shrinks the view to 90% and keeps it there. The animation argument may be
     * null; a new one is made each time.
     */
    public static void scaleAnimationShrink(ScaleAnimation animation, View view) {
        animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Back from the pressed look to full size.
     */
    public static void scaleAnimationEnlarge(ScaleAnimation animation, View view) {
        animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Time allowed for the learner's recording, from the model audio's duration in ms: twice as
     * long, at least 3 seconds.
     */
    public static int expandDuration(int duration) {
        return Math.max(duration * 2, 3000);
    }

    /**
     * Writes the score in the head with number pictures, then 分: 85 shows 8, 5, 分 in the first
     * three pictures and hides the fourth; 100 uses all four.
     */
    public static void setScoreImage(int score, RelativeLayout rlHead, ImageView scoreImage1,
                                     ImageView scoreImage2, ImageView scoreImage3, ImageView scoreImage4) {
        ImageView[] images = {scoreImage1, scoreImage2, scoreImage3, scoreImage4};
        String digits = String.valueOf(Math.max(0, Math.min(score, 100)));
        for (int i = 0; i < images.length; i++) {
            if (i < digits.length()) {
                images[i].setImageResource(SCORE_NUMBERS[digits.charAt(i) - '0']);
                images[i].setVisibility(View.VISIBLE);
            } else if (i == digits.length()) {
                images[i].setImageResource(R.drawable.score_number_fen);
                images[i].setVisibility(View.VISIBLE);
            } else {
                images[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The items in random order, in a new array.
     */
    public static String[] randomStringArray(String[] items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        Collections.shuffle(list);
        return list.toArray(new String[0]);
    }

    /**
     * Local cache path of a book's audio: ROOT_FILE_PATH + bookId + "/" + unitName + "/" + the
     * url's last segment.
     */
    public static String getUrl(String url, int bookId, String unitName) {
        return StringUtil.translateUrl2NativeUri(url, bookId, unitName);
    }

    /**
     * Head picture of a dialogue role: ROOT_FILE_PATH + bookId + "/" + unitName + "/headIcon/" +
     * role + ".png".
     */
    public static String getHeadPortraitUrl(String role, int bookId, String unitName) {
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + "headIcon" + "/" + role + ".png";
    }

    /**
     * The picture at the local path, null when there is none.
     */
    public static Bitmap getLocalBitmap(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a local picture with 2 bytes a pixel, to spare memory. Null when there is none.
     */
    public static Bitmap readBitMap(Context context, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opt);
    }

    public static void loadLocalImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(new File(path)).into(imageView);
    }

    public static void loadLocalImageBackground(Context context, String path, ImageView imageView) {
        Bitmap bitmap = readBitMap(context, path);
        if (bitmap != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    public static void loadImageFromNet(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageFromNet(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Shows a book's picture: from the local copy when there is one, else from the net while a
     * copy is saved at localPath for next time.
     */
    public static void loadAndSaveImageIcon(Context context, String url, String localPath, int bookId,
                                            String unitName, ImageView imageView) {
        if (new File(localPath).exists()) {
            loadLocalImage(context, localPath, imageView);
        } else {
            loadImageFromNet(context, url, imageView);
            download(url, localPath);
        }
    }

    /**
     * As loadAndSaveImageIcon, for the cover, drawn at width x height pixels.
     */
    public static void loadAndSaveBookCoverImage(Activity activity, int width, int height, String url,
                                                 String localPath, int bookId, ImageView imageView) {
        if (new File(localPath).exists()) {
            Glide.with(activity).load(new File(localPath)).override(width, height).into(imageView);
        } else {
            Glide.with(activity).load(url).override(width, height).into(imageView);
            download(url, localPath);
        }
    }

    /**
     * Saves a book's audio at localPath in the background; players use that copy once it is
     * there.
     */
    public static void downloadSaveAudio(Context context, String url, String localPath, int bookId, String unitName) {
        download(url, localPath);
    }

    /**
     * Fetches url into localPath on a background thread. The file appears under its name only
     * when complete, so a half-written file is never taken for a cached one.
     */
    private static void download(final String url, final String localPath) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        synchronized (downloading) {
            if (!downloading.add(localPath)) {
                return;
            }
            if (downloadClient == null) {
                downloadClient = new OkHttpClient();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(localPath);
                File temp = new File(localPath + ".tmp");
                try {
                    target.getParentFile().mkdirs();
                    Response response = downloadClient.newCall(new Request.Builder().url(url).build()).execute();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(temp);
                            try {
                                byte[] buffer = new byte[8192];
                                int len;
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                }
                            } finally {
                                out.close();
                            }
                            temp.renameTo(target);
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    temp.delete();
                } finally {
                    synchronized (downloading) {
                        downloading.remove(localPath);
                    }
                }
            }
        }).start();
    }

    /**
     * Size of a file or folder, in MB.
     */
    public static double getSize(File file) {
        return sizeOf(file) / 1024.0 / 1024.0;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything in the folder; the folder itself stays.
     */
    public static void deleteSDCardFolder(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteSDCardFolder(child);
            }
            child.delete();
        }
    }

    public static int getSoftInputHeight(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt("softInputHeight", dip2px(context, 330));
    }

    public static void setSoftInputHeight(Context context, int height) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt("softInputHeight", height).apply();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String dateToStrLong(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
