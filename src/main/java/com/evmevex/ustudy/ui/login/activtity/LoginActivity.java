/*
 * Runs a login screen with three tabs (account, phone, and an external platform picker) and
 * carries a login tap through a chain of checks before sending the user on. Tab changes from
 * TypePresenter set mLoginType and which widgets are visible. A login tap goes checkInput,
 * checkNetwork, checkAlive, then checkUpdate (with the book-resource version check started
 * alongside it), then loginUser, which hands off to the presenter for the current tab and finally
 * opens the main screen or a follow-up screen. The shared load dialog is shown before checkAlive
 * and dismissed in every ending callback. onActivityResult handles the codes returned by the
 * follow-up screens.
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.BookResVersionApi;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.cache.AutoLogin;
import com.evmevex.ustudy.cache.LoginAccountList;
import com.evmevex.ustudy.global.TypePresenter;
import com.evmevex.ustudy.model.books.BookResVersionInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.user.CustomerPhoneListResponse;
import com.evmevex.ustudy.ui.h5.H5Activity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.presenter.AccountLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.AutoLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.CheckAlivePresenter;
import com.evmevex.ustudy.ui.login.presenter.CheckUpdatePresenter;
import com.evmevex.ustudy.ui.login.presenter.KunshanLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.PhoneLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.PwdTogglePresenter;
import com.evmevex.ustudy.ui.login.presenter.ReplacePwdPresenter;
import com.evmevex.ustudy.ui.login.presenter.TianyuLoginPresenter;
import com.evmevex.ustudy.ui.login.view_holder.LoginViewHolder;
import com.evmevex.ustudy.ui.register.activity.WebActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.indicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class LoginActivity extends BaseActivity {
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";

    private String TAG = "LoginActivity";
    /**
     * Time of the last back press, read by exit(). Because it starts at 0, the first press always
     * falls outside the 1000 ms window and only shows the toast.
     */
    private long exitTime = 0;  // 退出程序计时

    private LoginViewHolder mViewHolder;

    // Presenters
    private AutoLoginPresenter mAutoLoginPresenter;
    private CheckAlivePresenter mCheckAlivePresenter;
    private PhoneLoginPresenter mPhoneLoginPresenter;
    private CheckUpdatePresenter mCheckUpdatePresenter;
    private KunshanLoginPresenter mKunshanLoginPresenter;
    private TianyuLoginPresenter mTianyuLoginPresenter;
    private ReplacePwdPresenter mReplacePwdPresenter;
    private AccountLoginPresenter mAccountLoginPresenter;

    private TypePresenter mTypePresenter;

    private ListPopupWindow mListPop;    //第三方登录弹窗

    private Dialog loadDialog;
    private Dialog callDialog; // 拨号弹窗

    /**
     * Tab index: 0 account, 1 phone, 2 external platform. Set only by selectLoginType and read by
     * checkInput and loginUser, so validation and login both follow the tab showing when login is
     * tapped.
     */
    private int mLoginType;   // 记录当前登录类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the saved fragment state under both keys before super.onCreate, so the superclass
        // does not recreate old fragments after the process is restored.
        if (savedInstanceState != null)  {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        // Registers with the application object; onDestroy removes it again.
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_login);

        mViewHolder = new LoginViewHolder(this);
        // initViews sets listeners that call mAccountLoginPresenter and mReplacePwdPresenter,
        // which initPresenter assigns only afterwards. This works because those fields are read
        // only when a click happens.
        initViews();
        initPresenter();
    }

    private void initViews() {
        boolean hasAccount = LoginAccountList.hasAccount();
        // The account-expand button appears only when LoginAccountList already has stored
        // accounts.
        mViewHolder.btnAccountExpand.setVisibility(hasAccount ? View.VISIBLE : View.GONE);
        mViewHolder.btnAccountExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountLoginPresenter.showAccountListPopup();
            }
        });

        mViewHolder.layoutThirdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPop();
            }
        });
        mViewHolder.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginClick();
            }
        });
        mViewHolder.tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement label flips the checkbox, so the text behaves as part of
                // the box.
                mViewHolder.cbAgree.setChecked(!mViewHolder.cbAgree.isChecked());
            }
        });
        // The checkbox starts from the stored agreement flag, not from the layout.
        mViewHolder.cbAgree.setChecked(AutoLogin.readAgreeProtocol());
        mViewHolder.tvProtocol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", "语音学习网络系统用户协议");
                // Both protocol links open WebActivity, where the type constant picks the page and
                // the title extra labels it.
                intent.putExtra("type", WebActivity.REGISTER_PROTOCOL);
                intent.setClass(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        mViewHolder.tvProtocol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", "语音学习网络系统隐私政策");
                intent.putExtra("type", WebActivity.REGISTER_PRIVACY);
                intent.setClass(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        mViewHolder.btnCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support chat page in H5Activity, passing the address through the "url"
                // extra.
                Intent intent = new Intent(LoginActivity.this, H5Activity.class);
                String url = "https://www.soboten.com/chat/pc/v2/index.html?sysnum=YOUR_SYSNUM";
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        mViewHolder.btnForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReplacePwdPresenter.showReplacePwdDialog();
            }
        });
    }

    private void initPresenter() {
        // The toggle presenter is not kept in a field. It only wires etPwd to the show/hide
        // button.
        new PwdTogglePresenter().init(mViewHolder.etPwd, mViewHolder.btnHide);
        mCheckAlivePresenter = new CheckAlivePresenter(this);
        mCheckUpdatePresenter = new CheckUpdatePresenter(this);
        mAccountLoginPresenter = new AccountLoginPresenter(this, mViewHolder);
        mPhoneLoginPresenter = new PhoneLoginPresenter(this);
        mKunshanLoginPresenter = new KunshanLoginPresenter();
        // These two presenters attach through addToActivity instead of taking the activity in a
        // constructor.
        mKunshanLoginPresenter.addToActivity(this);
        mTianyuLoginPresenter = new TianyuLoginPresenter();
        mTianyuLoginPresenter.addToActivity(this);

        mAutoLoginPresenter = new AutoLoginPresenter(this);
        mAutoLoginPresenter.init(mViewHolder.btnAutoLogin, mViewHolder.ivAutoLogin);
        mAutoLoginPresenter.setAutoLoginSwitch();
        // Hands over the account and password fields and the login button. What the auto-login
        // presenter does with them is up to that presenter.
        mAutoLoginPresenter.setAutoLoginTodo(mViewHolder.etAccount, mViewHolder.etPwd, mViewHolder.btnLogin);

        mReplacePwdPresenter = new ReplacePwdPresenter(this);

        MagicIndicator indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        // The LOGIN indicator calls onSelected with the tab index, and that index is used directly
        // as mLoginType (0 to 2).
        mTypePresenter = TypePresenter.createTypePresenter(this, TypePresenter.Type.LOGIN, indicator, new TypePresenter.OnMagicIndicatorChangerListener() {
            @Override
            public void onSelected(int index, boolean fromClick) {
                selectLoginType(index);
                // etPwd is shared by the account and phone tabs, so it is only cleared when the
                // user taps a tab.
                if (fromClick) {
                    mViewHolder.etPwd.setText("");
                }
            }
        });
    }

    /**
     * Example: index 1 sets mLoginType to 1, hides everything, then shows the phone field,
     * password, forgot-password and customer-service widgets. An index outside 0 to 2 leaves every
     * optional widget hidden.
     */
    private void selectLoginType(int type) {
        mLoginType = type;
        hideAllWidget();
        switch (type) {
            case 0:
                showAccountLogin();
                break;
            case 1:
                showPhoneLogin();
                break;
            case 2:
                showThirdLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Turning every optional widget off first means each show method only has to switch on its own
     * set.
     */
    private void hideAllWidget() {
        mViewHolder.layoutAccount.setVisibility(View.GONE);
        mViewHolder.layoutPhone.setVisibility(View.GONE);
        mViewHolder.layoutPwd.setVisibility(View.GONE);
        mViewHolder.layoutThirdLogin.setVisibility(View.GONE);
        mViewHolder.btnAutoLogin.setVisibility(View.GONE);
        mViewHolder.btnForgetPwd.setVisibility(View.GONE);
        mViewHolder.layoutTips.setVisibility(View.GONE);
        mViewHolder.btnCustomerService.setVisibility(View.GONE);
    }

    /**
     * The account tab is the only one showing the auto-login switch and the tips block.
     */
    private void showAccountLogin() {
        mViewHolder.layoutAccount.setVisibility(View.VISIBLE);
        mViewHolder.layoutPwd.setVisibility(View.VISIBLE);
        mViewHolder.btnAutoLogin.setVisibility(View.VISIBLE);
        mViewHolder.layoutTips.setVisibility(View.VISIBLE);
        mViewHolder.btnCustomerService.setVisibility(View.VISIBLE);
        mViewHolder.layoutAccount.requestFocus();
    }

    private void showPhoneLogin() {
        mViewHolder.layoutPhone.setVisibility(View.VISIBLE);
        mViewHolder.layoutPwd.setVisibility(View.VISIBLE);
        mViewHolder.btnForgetPwd.setVisibility(View.VISIBLE);
        mViewHolder.btnCustomerService.setVisibility(View.VISIBLE);
        mViewHolder.layoutPhone.requestFocus();
    }

    /**
     * The platform tab shows only the picker row: no password, auto-login, tips or customer
     * service.
     */
    private void showThirdLogin() {
        mViewHolder.layoutThirdLogin.setVisibility(View.VISIBLE);
    }

    private void loginClick() {
        checkInput();
    }

    /**
     * Checks run in order and the first failure shows a toast and stops. The current tab's fields
     * are checked first, then the agreement box. Example: on the account tab, an account of "  "
     * trims to empty and gives the enter-account toast. For any other mLoginType the field checks
     * are skipped and only the agreement is checked.
     */
    private void checkInput() {
        switch (mLoginType) {
            case 0:
                if (mViewHolder.etAccount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }else if (mViewHolder.etPwd.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return ;
                }
                break;
            case 1:
                if (mViewHolder.etPhone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return ;
                }
                if (mViewHolder.etPwd.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return ;
                }
                break;
            case 2:
                // On the platform tab the "input" is the title shown in tvThirdLogin, which only a
                // popup selection fills in.
                if (mViewHolder.tvThirdLogin.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请选择登录方式", Toast.LENGTH_SHORT).show();
                    return ;
                }
                break;
        }
        if (!mViewHolder.cbAgree.isChecked()) {
            Toast.makeText(this, "请阅读并同意《用户服务协议》和《用户隐私保护政策》", Toast.LENGTH_SHORT).show();
            return ;
        }
        checkNetwork();
    }

    private void checkNetwork() {
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_LONG).show();
            return ;
        }
        // When CommonTools.isFastClick1000 reports a repeat tap, nothing happens: no dialog is
        // shown and no request is made.
        if(!CommonTools.isFastClick1000()){
            // The dialog opened here must be closed by whichever callback ends the chain.
            showLoadDialog();
            checkAlive();
        }
    }

    // 检查是否活跃用户
    private void checkAlive() {
        // An inactive user or a failed check closes the dialog and stops there. Only an active
        // user moves on to the update check and the book-resource version check, which start
        // together.
        mCheckAlivePresenter.checkAlive(new CheckAlivePresenter.OnAliveCheckedCallback() {
            @Override
            public void onCheckedSuccess(boolean isAlive) {
                if (isAlive) {
                    checkUpdate();
                    checkBookResVersion();
                } else {
                    dismissLoadDialog();
                }
            }

            @Override
            public void onCheckedError() {
                dismissLoadDialog();
            }
        });
    }

    // 检查是否更新版本
    private void checkUpdate() {
        mCheckUpdatePresenter.checkUpdate(new CheckUpdatePresenter.OnUpdateCheckedCallback() {
            @Override
            public void onCheckedSuccess(boolean hasUpdate) {
                // Both branches close the dialog, but only the no-update branch goes on to log in.
                // The login step therefore starts with the dialog closed.
                if (hasUpdate) {
                    dismissLoadDialog();
                } else {
                    dismissLoadDialog();
                    loginUser();
                }
            }
        });
    }

    /**
     * Runs separately from login. Errors and completion are ignored, and a received version is
     * passed to SharedPreferencesTools, which decides whether cached book resources are cleared.
     */
    private void checkBookResVersion() {
        BookResVersionApi.getInstance().getBookResVersion(new Subscriber<BookResVersionInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BookResVersionInfo bookResVersionInfo) {
                SharedPreferencesTools.cleanBookResByVersionIfNeeded(LoginActivity.this, bookResVersionInfo.getVersion());
            }
        });
    }

    /**
     * Chooses the login by mLoginType as it stands when the update check answers.
     */
    private void loginUser() {
        switch (mLoginType) {
            case 0:
                loginByAccount();
                break;
            case 1:
                loginByPhone();
                break;
            case 2:
                loginByThird();
                break;
        }
    }

    /**
     * The account id is trimmed but the password is sent exactly as typed.
     */
    private void loginByAccount() {
        String accountId = mViewHolder.etAccount.getText().toString().trim();
        String pwd = mViewHolder.etPwd.getText().toString();

        mAccountLoginPresenter.login(accountId, pwd, new AccountLoginPresenter.OnLoginCallback() {
            @Override
            public void onLoginSuccess(boolean shouldCompleteInfo) {
                dismissLoadDialog();
                // shouldCompleteInfo leads to class setup, with an empty preselection and the
                // stored "period" (0 if none). Otherwise the user goes straight to the main screen.
                if (shouldCompleteInfo) {
                    SetTeacherClassActivity.go(LoginActivity.this, new ArrayList<>(), UserInfo.getUserInfo(LoginActivity.this, "period", 0));
                } else {
                    gotoMain();
                }
            }

            @Override
            public void onLoginError() {
                dismissLoadDialog();
            }
        });
    }

    private void loginByPhone() {
        String phone = mViewHolder.etPhone.getText().toString().trim();
        String pwd = mViewHolder.etPwd.getText().toString();

        mPhoneLoginPresenter.login(phone, pwd, new PhoneLoginPresenter.OnLoginCallback() {
            @Override
            public void onLoginSuccess(boolean isOldUser) {
                dismissLoadDialog();
                // Phone login is only for old users, who go on to create an account. Users already
                // on the new version are told to log in with their ID number instead.
                if (isOldUser) {
                    CreateAccountActivity.go(LoginActivity.this);
                } else {
                    Toast.makeText(LoginActivity.this, "请使用证件号码登录系统", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoginError() {
                dismissLoadDialog();
            }
        });
    }

    /**
     * Chooses by matching the picked title text exactly. Any other text does nothing, and since
     * the dialog was already closed, the screen simply stays as it is.
     */
    private void loginByThird() {
        String title = mViewHolder.tvThirdLogin.getText().toString().trim();
        switch (title) {
            case "昆山智慧云":
                gotoKsLogin();
                break;
            case "江苏智慧教育云平台":
                gotoTyLogin();
                break;
            default:
                break;
        }
    }

    private void gotoKsLogin() {
        // This callback also exposes show and dismiss for the load dialog, so the presenter can
        // show progress during its own steps.
        mKunshanLoginPresenter.gotoKsLogin(new KunshanLoginPresenter.OnLoginCallback() {
            @Override
            public void onLoginSuccess() {
                dismissLoadDialog();
                gotoMain();
            }

            @Override
            public void onLoginError() {
                dismissLoadDialog();
            }

            @Override
            public void showLoadDialog() {
                LoginActivity.this.showLoadDialog();
            }

            @Override
            public void dismissLoadDialog() {
                LoginActivity.this.dismissLoadDialog();
            }
        });
    }

    private void gotoTyLogin() {
        mTianyuLoginPresenter.gotoTyLogin(new TianyuLoginPresenter.OnLoginCallback() {
            // Old users go to account creation and others go straight to the main screen, the same
            // split as phone login except that new users are let in.
            @Override
            public void onLoginSuccess(boolean isOldUser) {
                dismissLoadDialog();
                if (isOldUser) {
                    CreateAccountActivity.go(LoginActivity.this);
                } else {
                    gotoMain();
                }
            }

            @Override
            public void onLoginError() {
                dismissLoadDialog();
            }

            @Override
            public void showLoadDialog() {
                LoginActivity.this.showLoadDialog();
            }

            @Override
            public void dismissLoadDialog() {
                LoginActivity.this.dismissLoadDialog();
            }
        });
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish() takes the login screen off the back stack, so pressing back on the main screen
        // does not come back here.
        finish();
    }

    /**
     * 弹出选择PopupWindow
     */
    private void showListPop() {
        // Tapping the row while the popup is open closes it instead of opening it again.
        if (mListPop != null && mListPop.isShowing()) {
            mListPop.dismiss();
            return;
        }
        // Built once, on first use, with a single-entry list. Picking an item writes its title
        // into tvThirdLogin, which checkInput and loginByThird later read.
        if (mListPop == null) {
            final List<String> list = new ArrayList<>();
            list.add("江苏智慧教育云平台");
            mListPop = new ListPopupWindow(this);
            mListPop.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list));
            mListPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mListPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup sits 12 dp below the anchor row, converted to pixels for the device.
            mListPop.setVerticalOffset(CommonTools.dip2px(this, 12));
            mListPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_school_picker_popup));
            mListPop.setAnchorView(mViewHolder.layoutThirdLogin);
            // Modal: the popup takes focus, and a touch outside dismisses it instead of reaching
            // the views underneath.
            mListPop.setModal(true);
            mListPop.setListSelector(null);
            mListPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mViewHolder.tvThirdLogin.setText(list.get(position));
                    mListPop.dismiss();
                }
            });
            mListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        mListPop.show();
    }

    //显示加载项
    private void showLoadDialog() {
        // The Dialog object is reused, but its content is inflated again on every call, so each
        // show starts with a new view and a new animation.
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        View view = View.inflate(this, R.layout.dialog_network_process, null);
        view.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(view);

        ImageView loadingImg = (ImageView) view.findViewById(R.id.loading_inim);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable anim = (AnimationDrawable) loadingImg.getBackground();
        anim.start();

        loadDialog.show();

        // Only outside touches are blocked; the back key can still cancel the dialog.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so callbacks can call it
     * without checking first.
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog as the activity goes, so its window is not left attached to a
        // destroyed activity.
        dismissLoadDialog();
        YyxxApplication.getInstance().removeActivity(this);
    }

    // 处理回退事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes to exit() and is not passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出应用程序
     */
    private void exit() {
        // Example: with exitTime 0, a press at 5000 ms gives 5000 > 1000, so the toast shows and
        // exitTime becomes 5000. A second press at 5600 gives 600, which is not over 1000, so the
        // activity finishes. A press at 6200 instead would show the toast again.
        if ((System.currentTimeMillis() - exitTime) > (1000)) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void requestCustomerPhoneList() {
        UxueUserApi.getInstance().getCustomerPhoneList(this, new Subscriber<CustomerPhoneListResponse>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(CustomerPhoneListResponse resp) {
                // The call dialog opens only when every level of the response down to phoneList is
                // present and the list has at least one number. Otherwise the no-customer-service
                // toast is shown.
                if (resp != null && resp.data != null &&
                        resp.data.phoneList != null && !resp.data.phoneList.isEmpty()) {
                    showCallDialog(LoginActivity.this, resp.data.phoneList);
                } else {
                    ToastUtil.showShort(LoginActivity.this, "暂无客服，请联系管理员");
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    // 拨号弹窗
    private void showCallDialog(Context context, List<String> phoneList){
        callDialog = new Dialog(context, R.style.dialog);
        // Listeners capture this particular dialog, so they close the one they belong to.
        // callDialog is cleared only if it still points to it, because a later call may have
        // replaced it.
        final Dialog thisDialog = callDialog;
        final View dialog = View.inflate(context, R.layout.dialog_call_service, null);
        callDialog.setContentView(dialog);

        LinearLayout layout_phone_list = (LinearLayout) dialog.findViewById(R.id.layout_phone_list);
        // Adds one centred, 16 sp, blue TextView per number, each with a 20 dp bottom margin.
        for (int i = 0; i < phoneList.size(); i++) {
            final String phone = phoneList.get(i);
            TextView textView = new TextView(this);
            textView.setTextColor(0xFF037CFC);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setText(phone);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = CommonTools.dip2px(context, 20);
            layout_phone_list.addView(textView, layoutParams);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialing and dismissing happen only when CommonTools.isCallDisable returns
                    // false; otherwise the tap has no effect.
                    if(!CommonTools.isCallDisable(context)){
                        // A VIEW intent with a tel: URI opens the dialer with the number filled
                        // in; the user still has to place the call.
                        Intent dialIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + phone));//直接进入拨打电话界面
                        startActivity(dialIntent);
                        thisDialog.dismiss();
                        if (callDialog == thisDialog) callDialog = null;
                    }
                }
            });
        }
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisDialog.dismiss();
                if (callDialog == thisDialog) callDialog = null;
            }
        });
        Window dialogWindow = callDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Example: on a screen 1080 px wide the dialog becomes 864 px wide.
        lp.width = (int) (d.getWidth() * .8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        callDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes must both match. 17/17 sends the class setup, 34/34 clears the
        // phone and password fields and switches to tab 0, and 34/51 goes to the main screen. Any
        // other pair is ignored.
        if (requestCode == 17 && resultCode == 17) {
            setNewClass();

        } else if (requestCode == 34 && resultCode == 34) {
            mViewHolder.etPhone.setText("");
            mViewHolder.etPwd.setText("");
            mTypePresenter.setIndex(0);

        } else if (requestCode == 34 && resultCode == 51) {
            gotoMain();
        }
    }

    private void setNewClass() {
        // Reads the class list held on the application object rather than anything in the returned
        // intent.
        ArrayList<SetTeacherClassActivity.GradeAndClass> result = YyxxApplication.getInstance().teacherClassList;
        StringBuilder grade = new StringBuilder();
        StringBuilder classId = new StringBuilder();
        int len = result.size();
        // Builds two parallel comma-joined strings. Example: entries (code G1, class 3) and (G2,
        // 5) give "G1,G2" and "3,5". An empty list sends two empty strings.
        for (int i = 0; i < len; i++) {
            grade.append(result.get(i).first.getCode());
            classId.append(result.get(i).second);
            if (i < len - 1) {
                grade.append(",");
                classId.append(",");
            }
        }
        requestReplaceClass(grade.toString(), classId.toString());
    }

    //转班
    private void requestReplaceClass(final String grade, final String classId) {
        LoginApi.getInstance().replaceClass(this, grade, classId,
                new Subscriber<EmailResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "replaceClass onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "replaceClass onError");
                        Toast.makeText(LoginActivity.this, "网络连接有问题，请稍后再试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(EmailResponse emailResponse) {
                        Log.d(TAG, "replaceClass onNext");
                        // Only code 200 stores grade and classId, broadcasts REFRESH_USER_INFO and
                        // opens the main screen. Any other code shows the server's message and
                        // leaves the user on this screen.
                        if (emailResponse.getCode() == 200) {
                            Log.d(TAG, "replaceClass success");
                            UserInfo.setUserInfo(LoginActivity.this, "grade", grade);
                            UserInfo.setUserInfo(LoginActivity.this, "classId", classId);
                            Intent intent = new Intent("REFRESH_USER_INFO");
                            sendBroadcast(intent);
                            Toast.makeText(LoginActivity.this, "信息完善成功", Toast.LENGTH_SHORT).show();
                            gotoMain();
                        } else {
                            Toast.makeText(LoginActivity.this, emailResponse.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
