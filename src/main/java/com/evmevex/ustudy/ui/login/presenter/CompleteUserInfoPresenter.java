/*
 * A headless Fragment attached to an activity so it can start CompleteInfoActivity for a result
 * and receive that result itself. addToActivity must come first, since the dialog is built with
 * getActivity. showCompleteInfoDialog shows a dialog whose OK button opens the completion page
 * with request code 256, and that page calls save to return 257 and finish. Only that request and
 * result pair fires onInfoCompleted, so leaving the page any other way gives no callback.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.evmevex.ustudy.ui.user.complete.CompleteInfoActivity;
import com.evmevex.ustudy.widget.CompleteInfoDialog;

public class CompleteUserInfoPresenter extends Fragment {
    private static final int COMPLETE_REQUEST = 256;
    private static final int COMPLETE_RESULT = 257;

    private OnInfoCompleteCallback mOnInfoCompleteCallback;
    private CompleteInfoDialog mDialog;

    /**
     * Static so the completion page can end itself with the result code this fragment waits for.
     */
    public static void save(Activity activity) { // 信息保存并结束完善信息页面
        activity.setResult(COMPLETE_RESULT);
        activity.finish();
    }

    public void addToActivity(Activity activity) {
        if (activity != null) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(this, "completeUserInfo")
                    .commitAllowingStateLoss();
        }
    }

    public void showCompleteInfoDialog(OnInfoCompleteCallback callback) {
        // Replaces any earlier callback; the dialog itself is built once and reused.
        mOnInfoCompleteCallback = callback;
        getCompleteDialog().show();
    }

    private CompleteInfoDialog getCompleteDialog() {
        if (mDialog == null) {
            mDialog = new CompleteInfoDialog(getActivity());
            mDialog.setListener(new CompleteInfoDialog.CompleteClickListener() {
                @Override
                public void okClick() {
                    // The fragment and request code are passed to route so the result can be
                    // matched in onActivityResult below.
                    CompleteInfoActivity.route(CompleteUserInfoPresenter.this, COMPLETE_REQUEST); // 开启新页面，填写用户信息
                    mDialog.dismiss();
                }
            });
        }
        return mDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMPLETE_REQUEST && resultCode == COMPLETE_RESULT) {
            if (mOnInfoCompleteCallback != null) {
                mOnInfoCompleteCallback.onInfoCompleted();
            }
        }
    }

    public interface OnInfoCompleteCallback{
        void onInfoCompleted();
    }
}
