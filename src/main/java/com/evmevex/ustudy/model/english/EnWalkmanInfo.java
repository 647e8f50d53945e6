/*
 * Models a response envelope (code, msg, data) whose BookContent carries flat lists of units,
 * modules and contents for one book. Units and Modules each carry a client-side isEmpty flag, and
 * Units can also hold a modulesList set later. Contents implements MP3 and MP4 so the audio and
 * video players can take an item directly. getMp3FilePath prefers a locally cached file and
 * otherwise starts a download and hands back the network URL.
 */
package com.evmevex.ustudy.model.english;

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

public class EnWalkmanInfo {

    public int code;
    public String msg;
    public BookContent data;

    public static class BookContent {

        public int bookId;
        public String bookName;
        public String bookCoverPicUrl;
        public List<Units> units;
        public List<Modules> modules;
        public List<Contents> contents;

    }

    public static class Units {

        public int bookId;
        public int unitId;
        public String title;
        public int status;
        public String unitName;
        public String resourceUrl;

        /**
         * Not among the public response fields. It stays null until setModulesList is called.
         */
        private List<Modules> modulesList;

        public List<Modules> getModulesList() {
            return modulesList;
        }

        public void setModulesList(List<Modules> modulesList) {
            this.modulesList = modulesList;
        }

        /**
         * Defaults to true and stays true until setEmpty(false) is called.
         */
        private boolean isEmpty = true;

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }
    }

    public static class Modules {
        public int bookId;
        public int unitId;
        public int moduleId;
        public String moduleName;

        /**
         * Same rule as Units: true unless setEmpty(false) has been called.
         */
        private boolean isEmpty = true;

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }
    }

    public static class Contents implements MP3, MP4 {
        public int bookId;
        public int unitId;
        public int moduleId;
        public String unitTitle;
        public String text;
        public String moduleName;
        public int type;
        public String voiceUrl;
        public int isFirst;
        public int id;
        public String meaning;
        public String unitName;
        public String cartoonTitle = "";
        public String cartoonUrl;
        public String cartoonCoverUrl;
        /**
         * -1 marks an index that has not been assigned.
         */
        public int currentUnitFirstIndex = -1;
        public int currentUnitLastIndex = -1;

        @Override
        public String getMp3FilePath() {
            String translateUrl2NativeUri = StringUtil.translateUrl2NativeUri(voiceUrl, bookId, unitName);
            File localFile = new File(translateUrl2NativeUri);
            if (localFile.exists()) {//本地文件存在
                return translateUrl2NativeUri;
            } else {//需要去下载,下次播放时本地地址就存在了
                CommonTools.downloadSaveAudio(YyxxApplication.getInstance(), voiceUrl, translateUrl2NativeUri, bookId, unitName);
            }
            return voiceUrl;//本次先返回网络地址

        }

        @Override
        public String getVideoName() {
            // cartoonTitle defaults to "", so an item with unitName "Unit 1" and no title yields
            // "Unit 1 " with a trailing space.
            return unitName + " " + cartoonTitle;
        }

        @Override
        public Uri getVideoUri(Context context) {

            // Returns null when cartoonUrl is null or empty, so callers of getVideoUri must handle
            // a null Uri.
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
        public void loadAlbum(ImageView cover) {
            // With no cover URL the ImageView is not touched at all, so it keeps whatever image it
            // already showed.
            if (!TextUtils.isEmpty(cartoonCoverUrl)) {
                Glide.with(cover.getContext())
                        .load(cartoonCoverUrl)
                        .into(cover);
            }
        }
    }
}
