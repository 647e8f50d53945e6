/*
 * Caches the login screen's views, resolved by id from the activity in its constructor, so the
 * activity can read the account, phone and password fields and wire up buttons without repeated
 * lookups. The five layout fields are containers the activity can show or hide as whole groups.
 * The remaining fields pair clickable areas with the image or text views they update, such as the
 * auto-login button and its icon. Fields are public, and any id absent from the inflated layout
 * leaves its field null.
 */
package com.evmevex.ustudy.ui.login.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;

/**
 * ClassName: LoginViewHolder
 */

public class LoginViewHolder {
    public View layoutAccount;
    public View layoutPhone;
    public View layoutPwd;
    public View layoutThirdLogin;
    public View layoutTips;
    public EditText etAccount;
    public View btnAccountExpand;
    public EditText etPhone;
    public EditText etPwd;
    /**
     * Typed as ImageView rather than View, unlike most buttons here, so image setters are
     * available without casting.
     */
    public ImageView btnHide;
    public TextView tvThirdLogin;
    public View ivThirdLoginExpand;
    public View btnAutoLogin;
    public ImageView ivAutoLogin;
    public Button btnLogin;
    public View btnCustomerService;
    public View btnForgetPwd;
    public CheckBox cbAgree;
    public View tvAgree;
    public View tvProtocol1;
    public View tvProtocol2;

    /**
     * Call only after setContentView on the activity; earlier, every lookup returns null.
     */
    public LoginViewHolder(LoginActivity activity) {
        this.layoutAccount = activity.findViewById(R.id.layout_account);
        this.layoutPhone = activity.findViewById(R.id.layout_phone);
        this.layoutPwd = activity.findViewById(R.id.layout_pwd);
        this.layoutThirdLogin = activity.findViewById(R.id.layout_third_login);
        this.layoutTips = activity.findViewById(R.id.layout_tips);

        this.etAccount = activity.findViewById(R.id.et_account);
        this.btnAccountExpand = activity.findViewById(R.id.btn_account_expand);

        this.etPhone = activity.findViewById(R.id.et_phone);

        this.etPwd = activity.findViewById(R.id.et_pwd);
        this.btnHide = activity.findViewById(R.id.btn_hide);

        this.tvThirdLogin = activity.findViewById(R.id.tv_third_login);
        this.ivThirdLoginExpand = activity.findViewById(R.id.iv_third_login_expand);

        this.btnAutoLogin = activity.findViewById(R.id.btn_auto_login);
        this.ivAutoLogin = activity.findViewById(R.id.iv_auto_login);

        this.btnLogin = activity.findViewById(R.id.btn_login);

        this.btnCustomerService = activity.findViewById(R.id.btn_customer_service);

        this.btnForgetPwd = activity.findViewById(R.id.btn_forget_pwd);

        this.cbAgree = activity.findViewById(R.id.cb_agree);
        this.tvAgree = activity.findViewById(R.id.tv_agree);

        this.tvProtocol1 = activity.findViewById(R.id.tv_protocol1);
        this.tvProtocol2 = activity.findViewById(R.id.tv_protocol2);
    }
}
