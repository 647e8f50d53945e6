/*
 * Builds the customer service screen, whose title bar sits below a transparent status bar. Option
 * rows send their clicks to onClick. The online row opens the chat page in H5Activity with the
 * stored user id appended. The call row asks UxueUserApi for customer phone numbers, and when at
 * least one arrives it builds a centred dialog with one tappable number per entry. A separate
 * loading dialog can be shown and dismissed, and onDestroy dismisses it if it is showing.
 */
package com.evmevex.ustudy.ui.user.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.user.CustomerPhoneListResponse;
import com.evmevex.ustudy.ui.h5.H5Activity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.ToastUtil;

import java.util.List;

import rx.Subscriber;

/**
 * 客服中心
 */
public class ServiceCenterActivity extends BaseActivity implements
        View.OnClickListener
{

    private RelativeLayout normalQueLayout;
    private RelativeLayout commitQueLayout;
    private RelativeLayout checkQueLayout;
    private RelativeLayout onLineServiceLayout;
    private RelativeLayout callServiceLayout;
    private RelativeLayout goBack;
    private RelativeLayout rlTitle;


    private TextView     title; // title
    /**
     * Base address of the chat page; onClick appends "&partnerid=" and the user id, so it must
     * already carry a query string.
     */
    private static final String KF_URL = "https://www.soboten.com/chat/pc/v2/index.html?sysnum=YOUR_SYSNUM";
    /**
     * Created on the first showLoadDialog call and reused after that; dismissLoadDialog only hides
     * it and never clears the field.
     */
    private              Dialog loadDialog; // dialog for loading network data
    /**
     * Refers to the dialog built by the latest showCallDialog call; it is set back to null when
     * that same dialog is closed by a number tap or by Cancel.
     */
    private Dialog callDialog; // dialog for call service

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_service_center);
           // Assigns rlTitle inline and adds a top margin equal to the status bar height, so the
           // title bar is not drawn under the transparent status bar set above; it must follow
           // setContentView because findViewById needs the layout.
           BarUtils.addMarginTopEqualStatusBarHeight(rlTitle=findViewById(com.evmevex.study.R.id.rlTitle));
        normalQueLayout = findViewById(R.id.rlNormalQuestion);
        commitQueLayout = findViewById(R.id.rlCommitQuestion);
        checkQueLayout = findViewById(R.id.rlCheckQuestion);
        onLineServiceLayout = findViewById(R.id.rlOnline);
        callServiceLayout = findViewById(R.id.rlConnect);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);

        normalQueLayout.setOnClickListener(this);
        commitQueLayout.setOnClickListener(this);
        checkQueLayout.setOnClickListener(this);
        onLineServiceLayout.setOnClickListener(this);
        callServiceLayout.setOnClickListener(this);
        goBack.setOnClickListener(this);
        title.setText("客服中心");
    }

    @Override public void onClick(View view)
    {
        int id = view.getId();
        // Acts only on the call, online and back ids; clicks on the other registered rows fall
        // through with no effect.
        if (id == R.id.rlConnect)
        {
            requestCustomerPhoneList();
        }
        else if (id == R.id.rlOnline)
        {
            // Reads the user id stored under key "ID" and falls back to the library default when
            // none is stored; for id 42 the URL ends with "&partnerid=42".
            int uid = SPUtils.getInstance().getInt("ID");
            String url = KF_URL + "&partnerid=" + uid;
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        else if (id == com.evmevex.study.R.id.goBack)
        {
            finish();
        }
    }

    /**
     * onError only prints the stack trace, so a failed request shows nothing to the user; onNext
     * shows either the dialog or a toast.
     */
    private void requestCustomerPhoneList()
    {
        UxueUserApi.getInstance().getCustomerPhoneList(ServiceCenterActivity.this, new Subscriber<CustomerPhoneListResponse>()
        {
            @Override public void onCompleted()
            {

            }

            @Override public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            @Override public void onNext(CustomerPhoneListResponse customerPhoneListResponse)
            {
                // Checks each level of the response for null and treats an empty list like a
                // missing one, showing a toast instead of an empty dialog.
                if (customerPhoneListResponse != null && customerPhoneListResponse.data != null && customerPhoneListResponse.data.phoneList != null && !customerPhoneListResponse.data.phoneList.isEmpty())
                {
                    showCallDialog(ServiceCenterActivity.this, customerPhoneListResponse.data.phoneList);
                }
                else
                {
                    ToastUtil.showShort(ServiceCenterActivity.this, "暂无客服，请联系管理员");
                }

            }
        });
    }

    private void showCallDialog(Context context, List<String> phoneList)
    {
        callDialog = new Dialog(context, R.style.dialog);
        // The listeners capture this final local, so each one closes its own dialog even if
        // callDialog later points to a newer one; the equality checks clear the field only while
        // it still refers to this dialog.
        final Dialog dialog = callDialog;
        View view = View.inflate(context, R.layout.dialog_call_service, null);
        callDialog.setContentView(view);
        // 动态插入客服电话 TextView
        LinearLayout layoutPhoneList = view.findViewById(R.id.layout_phone_list);
        // Adds one TextView per number in list order, each with a 20dp bottom margin converted to
        // pixels.
        for (int i = 0; i < phoneList.size(); i++)
        {
            final String phone = phoneList.get(i);
            TextView tvPhone = new TextView(ServiceCenterActivity.this);
            tvPhone.setTextColor(0xff037cfc);
            tvPhone.setTextSize(16);
            tvPhone.setGravity(Gravity.CENTER);
            tvPhone.setText(phone);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = CommonTools.dip2px(context,20);
            layoutPhoneList.addView(tvPhone, llp);

            // 点击拨打电话
            tvPhone.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    // Dials only when CommonTools.isCallDisable returns false; otherwise the tap
                    // does nothing and the dialog stays open.
                    if (!CommonTools.isCallDisable(context))
                    {
                        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                        // instead of placing the call directly.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
                        startActivity(intent);
                        dialog.dismiss();
                        if (callDialog == dialog) callDialog = null;
                    }
                }
            });
        }

        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                dialog.dismiss();
                if (callDialog == dialog) callDialog = null;
            }
        });

        Window dialogWindow = callDialog.getWindow();
        //让对话框显示在正中间
        dialogWindow.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams dlp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Makes the dialog 80% of the screen width; on a 1080-pixel-wide display that is 864
        // pixels.
        dlp.width = (int) (d.getWidth() * 0.8);
        dialogWindow.setAttributes(dlp);
        callDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Hides the loading dialog so it is not left on screen after the activity is destroyed.
        dismissLoadDialog();
    }

    /**
     * 显示正在加载网络数据的 dialog
     */
    public void showLoadDialog()
    {
        if (loadDialog == null)
        {
            loadDialog = new Dialog(ServiceCenterActivity.this, R.style.CustomProgressDialog);
        }
        // Inflates a new content view on every call, replacing the previous one, and hides rlLoad
        // inside it.
        View commonView = View.inflate(this, R.layout.dialog_network_process, null);
        commonView.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(commonView);
        ImageView dialog_iv = commonView.findViewById(R.id.loading_inim);// 展示动画的载体，ImageView
        // 通过ImageView对象拿到背景显示的AnimationDrawable
        AnimationDrawable drawable = (AnimationDrawable) dialog_iv.getBackground();
        drawable.start();
        loadDialog.show();
        // Applied after show, this stops taps outside the dialog from dismissing it.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭正在加载网络数据的 dialog
     */
    public void dismissLoadDialog()
    {
        if (loadDialog != null && loadDialog.isShowing())
        {
            loadDialog.dismiss();
        }
    }
}
