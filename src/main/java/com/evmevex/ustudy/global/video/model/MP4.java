/*
 * Describes a playable video: its URI, URL, thumbnail, name, and how to load its album image.
 */
package com.evmevex.ustudy.global.video.model;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface MP4 {
	Uri getVideoUri(Context context);
	String getUrl();
	String getThumb();
	String getVideoName();
	void loadAlbum(ImageView mAlbum);
}
