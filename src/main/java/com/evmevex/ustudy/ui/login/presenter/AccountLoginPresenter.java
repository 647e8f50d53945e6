/*
 * Drives the account-login screen: it shows a dropdown of saved accounts under the account field,
 * fills the fields from a chosen entry or deletes one after a confirmation dialog, and submits a
 * login request. The popup, its adapter and the delete dialog all read and change the same
 * mAccountList, which showAccountListPopup reloads each time it opens, so the adapter and dialog
 * rely on the popup having been shown first. On a successful login the response is written to
 * preferences and the application singleton, and the account is added to the saved list. The
 * caller then learns through OnLoginCallback whether the profile must be completed.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.cache.AutoLogin;
import com.evmevex.ustudy.cache.LoginAccountList;
import com.evmevex.ustudy.model.login.LoginByAccountResponse;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.login.view_holder.LoginViewHolder;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;

import rx.Subscriber;

public class AccountLoginPresenter {
    private String TAG = AccountLoginPresenter.class.getSimpleName();

    // 点击账号输入框旁的下拉按钮，会从该输入框下方弹出已登陆过的账号列表框
    private ListPopupWindow mAccountPop;
    /**
     * Snapshot of saved accounts, replaced on every popup open; a row position is used as an index
     * into this list by the adapter, the item click handler and the delete dialog.
     */
    private ArrayList<LoginAccountList.MyPair> mAccountList;
    /**
     * Kept so the delete dialog can refresh the rows after an entry is removed.
     */
    private LoginAccountListAdapter mListAdapter;
    private Activity mActivity;
    private LoginViewHolder mViewHolder;
    public AccountLoginPresenter (final Activity activity, final LoginViewHolder viewHolder){
        mActivity = activity;
        mViewHolder = viewHolder;
    }

    /**
     * 弹出/打开 登陆过的账号历史列表
     */
    public void showAccountListPopup(){
        // Acts as a toggle: pressing the dropdown while the list is open closes it instead of
        // stacking a second popup.
        if (mAccountPop != null && mAccountPop.isShowing()) {
            mAccountPop.dismiss();
            return;
        }

        // Reloading here picks up accounts added by a login since the last open; a new popup and
        // adapter are built on every open rather than reused.
        mAccountList = LoginAccountList.readLoginAccountList();
        mAccountPop = new ListPopupWindow(mActivity);
        mListAdapter = new LoginAccountListAdapter();
        mAccountPop.setAdapter(mListAdapter); // 设置数据
        mAccountPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the list 12dp below the anchor, converted to pixels for the current screen
        // density.
        mAccountPop.setVerticalOffset(CommonTools.dip2px(mActivity, 12.0F));
        mAccountPop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_third_login_popup));// 背景
        mAccountPop.setAnchorView(mViewHolder.layoutAccount); // 设置显示位置
        // A modal ListPopupWindow receives all touch and key input while it is shown.
        mAccountPop.setModal(true);
        mAccountPop.setListSelector(null);

        mAccountPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            // 点击了历史账号列表中的某一项
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry's third value fills the account box and its second fills the password
                // box, the same fields setAutoLoginTodo in AutoLoginPresenter reads from entry 0.
                mViewHolder.etAccount.setText(mAccountList.get(position).third);
                mViewHolder.etPwd.setText(mAccountList.get(position).second);
                mAccountPop.dismiss();
            }
        });
        mAccountPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mAccountPop.show();
    }

    /**
     * Sends idNum and pwd through LoginApi and reports the outcome to callback, which may be null;
     * mActivity must still be usable for toasts whenever the subscriber is called. onError handles
     * request failures, onNext with any code other than 200 shows the server's msg, and the catch
     * handles exceptions thrown while starting the request; each of these ends in onLoginError.
     */
    public void login(String idNum, String pwd, OnLoginCallback callback) {
        try {
            LoginApi.getInstance().loginByAccountWithEncrypt(
                    idNum,
                    pwd,
                    new Subscriber<LoginByAccountResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "login onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "login onError" + e);
                            Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                            if (callback != null) {
                                callback.onLoginError();
                            }
                        }

                        @Override
                        public void onNext(LoginByAccountResponse response) {
                            if (response.code == 200) {
                                Toast.makeText(mActivity, "登录成功", Toast.LENGTH_LONG).show();
                                UserInfo data = response.data;

                                Log.i(TAG,"结果："+data.toString());

                                // Token and id go under the fixed keys LOGIN_TOKEN and ID in the
                                // default SPUtils store, separate from the profile saved by
                                // spUserInfo.
                                SPUtils.getInstance().put("LOGIN_TOKEN",data.getLoginToken());
                                SPUtils.getInstance().put("ID",data.getId());

                                data.spUserInfo(
                                        mActivity.getApplicationContext(),
                                        data);

                                // Account login fixes the login path to "sso" whatever city
                                // CityPickerPresenter chose, and takes the city path from the
                                // response; the preference copy and the application singleton copy
                                // are both set so they agree.
                                SharedPreferencesTools.setCityPath(
                                        YyxxApplication.getInstance(),"url",
                                        response.data.getCityPath());
                                SharedPreferencesTools.setLoginPath(YyxxApplication.getInstance(),
                                        "url",
                                        "sso");
                                YyxxApplication.getInstance().setCityPath(
                                        response.data.getCityPath()
                                );
                                YyxxApplication.getInstance().setLoginPath("sso");

                                // Stores the server's idNum, the typed password and the typed
                                // idNum; the dropdown and auto-login later read entries of this
                                // list back.
                                LoginAccountList.addNewAccount(response.data.idNum, pwd, idNum); // 登录成功，缓存该账号为最近登录账号列表中的第一个

                                if (AutoLogin.readAutoLoginSwitch()) { // 如果设置自动登录，则将行为写入本地，并同意第三方账户协议
                                    AutoLogin.writeAutoLoginTodo(true);
                                    AutoLogin.writeAgreeProtocol(true);
                                }

                                if (callback != null) {
                                    // userType 为 2 且未填写年级的账户，需要完善信息
                                    boolean shouldComplete = response.data.getUserType() == 2 && TextUtils.isEmpty(response.data.getGrade());
                                    callback.onLoginSuccess(shouldComplete);
                                }
                            } else {
                                Toast.makeText(mActivity, response.msg, Toast.LENGTH_LONG).show();
                                if (callback != null) {
                                    callback.onLoginError();
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            if (callback != null) {
                callback.onLoginError();
            }
        }
    }

    // 显示历史账号列表 adapter
    public class LoginAccountListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer mAccountList directly, so the row count follows removals once
            // notifyDataSetChanged is called.
            return mAccountList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemList = LayoutInflater.from(mActivity).inflate(R.layout.item_login_account_list, parent, false);
            TextView tvAccount = itemList.findViewById(R.id.tv_account);
            View btnAccountDelete = itemList.findViewById(R.id.btn_account_delete);
            // Rows show each entry's first value, while choosing the row fills the fields from
            // third and second.
            tvAccount.setText(mAccountList.get(position).first); // 第一个是最新登陆的账号
            btnAccountDelete.setOnClickListener(new View.OnClickListener() { // 点击删除按钮，确定并删除该用户
                @Override
                public void onClick(View v) {
                    // Each row captures its own position; the dialog uses it as an index into the
                    // current list.
                    showLoginAccountDeleteDialog(position);
                }
            });
            return itemList;
        }
    }

    /**
     * Asks for confirmation before removing the entry at position; cancel and close only dismiss
     * the dialog. On confirm, removeAccount gets the shared list and index, and the code then
     * checks mAccountList itself, relying on the entry having been dropped from it. An empty list
     * closes the popup and hides the expand button; otherwise the rows are redrawn.
     */
    private void showLoginAccountDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(mActivity, R.style.dialog);
        View view = View.inflate(mActivity, R.layout.dialog_login_account_delete, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tv_title)).setText("确认删除账号\n" + mAccountList.get(position).first + "吗？");
        // 取消删除登陆用户过程
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 关闭
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 确定删除该用户
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoginAccountList.removeAccount(mAccountList, position);
                if (mAccountList.isEmpty()) { // 如果删除了该用户后，历史用户为空，则直接隐藏历史账户列表的下拉按钮
                    mAccountPop.dismiss();
                    mViewHolder.btnAccountExpand.setVisibility(View.GONE);
                } else {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
        Display d = mActivity.getWindowManager().getDefaultDisplay();  //获取手机屏幕宽度
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Width is 80% of the display width, truncated: a 1080-pixel-wide display gives 864.
        p.width = (int) (d.getWidth() * 0.8);    //宽度为屏幕的80%
        window.setAttributes(p);     //设置生效
        dialog.show();
    }

    /**
     * onLoginSuccess's flag is true when the account must complete its profile first; onLoginError
     * carries no detail, and any message has already been shown as a toast.
     */
    public interface OnLoginCallback {
        void onLoginSuccess(boolean shouldCompleteInfo);
        void onLoginError();
    }
}
