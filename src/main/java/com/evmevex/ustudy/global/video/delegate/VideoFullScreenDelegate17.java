/*
 * Hosts full-screen switching for a video as a view-less fragment. The host sets the switch button
 * and an optional listener, then calls addToActivity. Clicks request an orientation, and the
 * resulting configuration change updates the window flags, the button icon and the listener.
 * onBackPressed leaves landscape.
 */
package com.evmevex.ustudy.global.video.delegate;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evmevex.ustudy.R;

public class VideoFullScreenDelegate17 extends Fragment {

	private OnOrientationChangedListener mOnOrientationChangedListener;


	private ImageView mBtnSwitchScreen;

	/**
	 * Set this before the fragment's activity is created, because initView uses the button without
	 * a null check.
	 */
	public void setBtnSwitchScreen(ImageView btnSwitchScreen) {
		mBtnSwitchScreen = btnSwitchScreen;
	}

	public void setOnOrientationChangedListener(OnOrientationChangedListener onOrientationChangedListener) {
		this.mOnOrientationChangedListener = onOrientationChangedListener;
	}

	/**
	 * A null activity is ignored, and commitAllowingStateLoss lets the add succeed even after the
	 * state is saved.
	 */
	public void addToActivity(Activity activity, String tag) {
		if (activity != null)
			activity.getFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		mBtnSwitchScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int ori;
				// Toggles on the requested orientation: landscape becomes portrait, and any other
				// value, such as unspecified, becomes landscape.
				if (getActivity().getRequestedOrientation() ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

				}
				getActivity().setRequestedOrientation(ori);
			}
		});

	}

	@Override
	public void onConfigurationChanged( Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On a match, the window goes full screen and shows the normal-screen icon, and otherwise
		// it is restored, while the listener stays optional.
		if (newConfig.orientation ==  ActivityInfo.SCREEN_ORIENTATION_USER) {
			setFullScreen();
			mBtnSwitchScreen.setImageResource(R.drawable.video_normal_screen);
			if (mOnOrientationChangedListener != null) {
				mOnOrientationChangedListener.onLandscape();
			}
		} else {
			quitFullScreen();
			mBtnSwitchScreen.setImageResource(R.drawable.video_full_screen);
			if (mOnOrientationChangedListener != null) {
				mOnOrientationChangedListener.onPortrait();
			}
		}
	}

	private void setFullScreen() {
		this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}


	private void quitFullScreen() {
		WindowManager.LayoutParams attrs = this.getActivity().getWindow().getAttributes();
		// Masks out only the full-screen bit, keeping the other flags, then clears
		// FLAG_LAYOUT_NO_LIMITS too.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getActivity().getWindow().setAttributes(attrs);
		this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	}

	/**
	 * True only when landscape was requested, after switching to portrait, so the caller can skip
	 * its own back handling.
	 */
	public boolean onBackPressed() {
		boolean backKeyProcessed = getActivity().getRequestedOrientation() ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (backKeyProcessed) {
			this.getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return backKeyProcessed;
	}

	public interface OnOrientationChangedListener {
		void onLandscape();

		void onPortrait();
	}
}
