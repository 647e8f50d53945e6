/*
 * A view-less Fragment that runs a Kunshan login for its host activity: addToActivity attaches it,
 * and gotoKsLogin either logs in at once with a stored "ksName" user name or, if none is stored,
 * opens KsLoginWebActivity for a result. That screen hands back a token through saveLoginToken,
 * and onActivityResult logs in with it. Both paths call KsLoginApi with the same kind of
 * subscriber, which on code 200 saves the token, id, user info and Kunshan city and API paths. The
 * fragment must be attached before gotoKsLogin, because that method and the subscriber call
 * getActivity().
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.KsLoginApi;
import com.evmevex.ustudy.model.login.LoginInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.login.activtity.KsLoginWebActivity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import rx.Subscriber;

/**
 * Title: 昆山登录交互类
 */

public class KunshanLoginPresenter extends Fragment {
    /**
     * Request code passed to KsLoginWebActivity.route; onActivityResult acts only when both this
     * and the result code match.
     */
    private static final int KS_LOGIN_REQUEST = 0X11;
    /**
     * Result code set by saveLoginToken; onActivityResult checks for it in place of
     * Activity.RESULT_OK.
     */
    private static final int KS_LOGIN_RESULT = 0X11;
    /**
     * Extra key written by saveLoginToken and read back in onActivityResult.
     */
    private static final String TOKEN_ID = "tokenId";
    private String TAG = "KunshanLoginPresenter";

    /**
     * Replaced on each gotoKsLogin call and read later by the subscriber; every use is
     * null-checked, so a null callback only skips the UI hooks.
     */
    private OnLoginCallback mOnLoginCallback;

    public interface OnLoginCallback {
        void showLoadDialog();
        void onLoginSuccess();
        void onLoginError();
        void dismissLoadDialog();
    }

    /**
     * Called from the login web screen: it returns the token to this fragment's onActivityResult
     * and closes that screen.
     */
    public static void saveLoginToken(Activity outActivity, String tokenId) {
        Intent intent = new Intent();
        intent.putExtra(TOKEN_ID, tokenId);
        outActivity.setResult(KS_LOGIN_RESULT, intent);
        outActivity.finish();
    }

    /**
     * A null activity is ignored; commitAllowingStateLoss lets the add go through even after the
     * host has saved its state.
     */
    public void addToActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.getFragmentManager().beginTransaction()
                .add(this, "kunshanLogin")
                .commitAllowingStateLoss();
    }

    public void gotoKsLogin(OnLoginCallback onLoginCallback) {
        mOnLoginCallback = onLoginCallback;
        String userName = UserInfo.getUserInfo(getActivity().getApplicationContext(), "ksName", "");
        // An empty name, including the default "", sends the user to the web screen instead of the
        // API.
        if (TextUtils.isEmpty(userName)) {
            if (mOnLoginCallback != null) {
                // The web screen takes over, so the dialog is closed here; loginKsByToken shows it
                // again once a token comes back.
                mOnLoginCallback.dismissLoadDialog();
            }
            KsLoginWebActivity.route(this, KS_LOGIN_REQUEST);
        } else {
            loginKsByUserName(userName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of the web screen, is ignored and fires
        // no callback.
        if (requestCode == KS_LOGIN_REQUEST && resultCode == KS_LOGIN_RESULT) {
            String tokenId = data.getStringExtra(TOKEN_ID);
            loginKsByToken(tokenId);
        }
    }

    private void loginKsByToken(String tokenId) {
        if (mOnLoginCallback != null) {
            mOnLoginCallback.showLoadDialog();
        }
        KsLoginApi.getInstance().loginKsByToken(tokenId, getKsLoginSubscriber());
    }

    private void loginKsByUserName(String userName) {
        if (mOnLoginCallback != null) {
            mOnLoginCallback.showLoadDialog();
        }
        KsLoginApi.getInstance().loginKsByUserName(userName, getKsLoginSubscriber());
    }

    /**
     * Builds a new subscriber for each request, so the token and user-name paths share the same
     * handling.
     */
    private Subscriber<LoginInfo> getKsLoginSubscriber() {
        return new Subscriber<LoginInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Unlike onNext, this path does not call dismissLoadDialog; only onLoginError is
                // reported.
                Log.d(TAG, "Kslogin onError" + e);
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                if (mOnLoginCallback != null) {
                    mOnLoginCallback.onLoginError();
                }
            }

            @Override
            public void onNext(LoginInfo loginInfo) {
                if (mOnLoginCallback != null) {
                    mOnLoginCallback.dismissLoadDialog();
                }

                // Code 200 means success; any other code shows the server's message and reports an
                // error.
                if (loginInfo.getCode() == 200) {
                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
                    UserInfo user = loginInfo.getUser();
                    Log.i(TAG, "结果：" + user.toString());
                    //登陆账户之后，保存 Token，id信息
                    SPUtils.getInstance().put("LOGIN_TOKEN", user.getLoginToken());
                    SPUtils.getInstance().put("ID", user.getId());
                    user.spUserInfo(getActivity().getApplicationContext(), user);
                    // Switches the app to Kunshan: the city and both API paths are written to
                    // preferences and also set on the application object for the running session.
                    SharedPreferencesTools.setSelectCity(YyxxApplication.getInstance(), user.getCity());
                    SharedPreferencesTools.setCityPath(YyxxApplication.getInstance(), "url", "api0500/ks");
                    SharedPreferencesTools.setLoginPath(YyxxApplication.getInstance(), "url", "api0500/kslogin");
                    YyxxApplication.getInstance().setCityPath("api0500/ks");
                    YyxxApplication.getInstance().setLoginPath("api0500/kslogin");

                    // Success is reported only after all the state above has been saved.
                    if (mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginSuccess();
                    }
                } else {
                    Toast.makeText(getActivity(), loginInfo.getMsg(), Toast.LENGTH_LONG).show();
                    if (mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginError();
                    }
                }
            }
        };
    }
}
