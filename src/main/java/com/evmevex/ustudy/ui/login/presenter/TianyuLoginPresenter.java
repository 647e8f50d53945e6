/*
 * Runs account login through a web screen using a headless Fragment that starts that screen and
 * turns the returned auth code into a stored session. addToActivity attaches the fragment, and
 * gotoTyLogin stores the callback and launches TyLoginWebActivity for a result. The web screen
 * hands back the code through saveAuthCode, and onActivityResult passes it to the login API. On
 * success, the token, id, user info, city path and login path are saved to preferences and to the
 * application, and the callback learns whether this is an old user. Every callback call is
 * null-checked.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.model.login.LoginByAccountResponse;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.login.activtity.TyLoginWebActivity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.CompleteTyInfoDialog;

import rx.Subscriber;

public class TianyuLoginPresenter extends Fragment {
    /**
     * The request and result codes are both 0x22. onActivityResult acts only when both match, so a
     * cancelled or different result is ignored.
     */
    private static final int TY_LOGIN_REQUEST = 0x22;
    private static final int TY_LOGIN_RESULT = 0x22;
    private static final String AUTH_CODE = "authCode";
    private String TAG  = "TianyuLoginPresenter" ;
    private OnLoginCallback mOnLoginCallback;
    private CompleteTyInfoDialog completeInfoDialog;

    /**
     * Static, so the web login activity can return the code without holding this fragment; it
     * finishes that activity.
     */
    public static void saveAuthCode(Activity activity, String authCode) {
        Intent intent = new Intent();
        intent.putExtra(AUTH_CODE, authCode);
        activity.setResult(TY_LOGIN_RESULT, intent);
        activity.finish();
    }

    /**
     * commitAllowingStateLoss lets the fragment be added even after the activity saved its state,
     * at the risk of that addition being lost.
     */
    public void addToActivity(Activity activity) {
        if (activity != null) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(TianyuLoginPresenter.this, "kunshanLogin")
                    .commitAllowingStateLoss();
        }
    }

    public void gotoTyLogin(OnLoginCallback tyLoginCallback) {
        // The callback is stored before launching, because it is needed only when the result
        // arrives later.
        mOnLoginCallback = tyLoginCallback;
        TyLoginWebActivity.route(TianyuLoginPresenter.this, TY_LOGIN_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == TY_LOGIN_REQUEST && resultCode == TY_LOGIN_RESULT) {
            // The intent is the one built by saveAuthCode, since the result code has already been
            // checked to be TY_LOGIN_RESULT.
            String authCode = intent.getStringExtra(AUTH_CODE);
            loginTyByAuthCode(authCode);
        }
    }

    /**
     * 根据authCode登录天玥
     *
     * @param authCode token
     */
    private void loginTyByAuthCode(String authCode) {
        // The loading indicator is shown before the request; the outcome is reported through
        // onLoginSuccess or onLoginError.
        if (mOnLoginCallback != null) {
            mOnLoginCallback.showLoadDialog();
        }
        LoginApi.getInstance().loginTy(authCode, getTyLoginSubscriber());
    }

    private Subscriber<LoginByAccountResponse> getTyLoginSubscriber() {
        return new Subscriber<LoginByAccountResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                if (mOnLoginCallback != null) {
                    mOnLoginCallback.onLoginError();
                }
            }

            @Override
            public void onNext(LoginByAccountResponse response) {
                // On success the session is stored in two places: SPUtils keys LOGIN_TOKEN and ID,
                // and SharedPreferencesTools plus the application object for the city path and the
                // login path "sso".
                if (response.code == 200) {
                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
                    UserInfo userInfo = response.data;
                    Log.i(TAG,"结果："+ userInfo.getId());
                    SPUtils.getInstance().put("LOGIN_TOKEN",userInfo.getLoginToken());
                    SPUtils.getInstance().put("ID",userInfo.getId());
                    userInfo.spUserInfo(getActivity().getApplicationContext(),userInfo);
                    SharedPreferencesTools.setCityPath(YyxxApplication.getInstance(),"url",response.data.getCityPath());
                    SharedPreferencesTools.setLoginPath(YyxxApplication.getInstance(),"url","sso");
                    YyxxApplication.getInstance().setCityPath(response.data.getCityPath());
                    YyxxApplication.getInstance().setLoginPath("sso");
                    // The server flag marks new-version users, so its negation is passed as
                    // isOldUser.
                    boolean isOldUser = !response.data.newVersionUser;
                    if (mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginSuccess(isOldUser);
                    }
                } else {
                    Toast.makeText(getActivity(), response.msg, Toast.LENGTH_LONG).show();
                    if (mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginError();
                    }
                }
            }
        };
    }

    private CompleteTyInfoDialog getCompleteDialog() {
        return completeInfoDialog;
    }

    /**
     * Receives the login progress and outcome from this fragment.
     */
    public interface OnLoginCallback {

        void showLoadDialog();

        void dismissLoadDialog();

        void onLoginSuccess(boolean isOldUser);

        void onLoginError();

    }
}
