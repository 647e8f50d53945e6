/*
 * Holds a playable book: a code, a message and content with units and a flat list of Contents.
 * Each Contents entry acts as both an audio item and a video item. Audio resolves to a cached
 * local file when one exists; otherwise it triggers a save and falls back to the remote url. The
 * video name, uri, url and thumbnail all come from the cartoon fields.
 */
package com.evmevex.ustudy.model.chinese;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.global.video.model.MP4;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.io.File;
import java.util.List;

public class CnWalkmanInfo {

    public int code;
    public String msg;
    public BookContent data;

    public static class BookContent {
        public List<Units> units;
        public List<Contents> contents;
        public String bookName;
        public int bookId;
        public String bookCoverPicUrl;
    }

    public static class Units {
        public int unitId;
        public String unitName;
        public String title;
        public int bookId;
        public String resourceUrl;
        public int status;
        /**
         * Defaults to true until something clears it.
         */
        public boolean hasContents = true;
    }

    public static class Contents implements MP3, MP4 {

        public int id;
        public int unitId;
        public int bookId;
        public String title = "";
        public String pinyin;
        public String name;
        public String voiceName;
        public String voiceUrl;
        public int type;
        public String cartoonTitle;
        public String cartoonUrl;
        public String cartoonCoverUrl;
        public boolean first;
        public String unitName;

        /**
         * Both start at -1; nothing in this class sets them.
         */
        public int currentUnitFirstIndex = -1;
        public int currentUnitLastIndex = -1;

        @Override
        public String getMp3FilePath() {
            // The local path is computed from voiceUrl, bookId and unitName, the same values later
            // passed to downloadSaveAudio.
            String localPath = StringUtil.translateUrl2NativeUri(voiceUrl, bookId, unitName);
            if (new File(localPath).exists()) {
                return localPath;
            }
            // not cached yet: start saving it locally and stream from the remote url meanwhile
            CommonTools.downloadSaveAudio(YyxxApplication.getInstance(), voiceUrl, localPath, bookId, unitName);
            return voiceUrl;
        }

        @Override
        public String getVideoName() {
            // Joins with one space, so unitName U1 and cartoonTitle Song give U1 Song.
            return unitName + " " + cartoonTitle;
        }

        @Override
        public Uri getVideoUri(Context context) {
            // Returns null for a null or empty cartoonUrl; context is not used.
            if (!TextUtils.isEmpty(cartoonUrl)) {
                return Uri.parse(cartoonUrl);
            }
            return null;
        }

        @Override
        public String getUrl() {
            return cartoonUrl;
        }

        @Override
        public String getThumb() {
            return cartoonCoverUrl;
        }

        @Override
        public void loadAlbum(ImageView img) {
            // With no cover url, the ImageView is left unchanged.
            if (!TextUtils.isEmpty(cartoonCoverUrl)) {
                Glide.with(img.getContext()).load(cartoonCoverUrl).into(img);
            }
        }
    }
}
