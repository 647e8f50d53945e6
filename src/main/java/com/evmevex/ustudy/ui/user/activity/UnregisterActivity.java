/*
 * Screen for closing the signed-in account. onCreate sets up the status bar, finds views, wires
 * clicks and fills the header from stored user info. The unregister button opens a confirmation
 * dialog. Confirming dismisses the dialog and sends the request through UxueUserApi, and a
 * response passes this activity to AppUtil.loginOut. The back area finishes the activity.
 */
package com.evmevex.ustudy.ui.user.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.AppUtil;
import com.evmevex.ustudy.utils.GradeUtil;
import com.evmevex.ustudy.widget.RoundImageView;

import rx.Subscriber;

public class UnregisterActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout goBack;
    private TextView tvTitle;
    private RelativeLayout rlTitle;
    private Button mBtnUnregister;
    private TextView mUserNameTop;
    private ImageView mIvRoleIcon;
    private RoundImageView mIvHeader;
    private TextView tvGradeTop;
    private TextView tvSchoolTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made transparent before the layout is set; initView then gives the
        // title bar a top margin equal to the status bar height so it sits below it.
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_unregister);

        initView();
        initListener();

        tvTitle.setText("注销账号");

        setUserInfo();
    }

    private void initView(){
        // Title bar ids come from com.evmevex.study.R and the rest from this app's R. onClick must
        // use the same namespace for goBack.
        rlTitle = (RelativeLayout) findViewById(com.evmevex.study.R.id.rlTitle);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = (RelativeLayout) findViewById(com.evmevex.study.R.id.goBack);
        tvTitle = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        mBtnUnregister = (Button) findViewById(R.id.btn_unregister);
        mUserNameTop = (TextView)findViewById(R.id.userNameTop);
        mIvHeader = (RoundImageView) findViewById(R.id.userImage);
        tvSchoolTop = (TextView)findViewById(R.id.tvSchoolTop);
        tvGradeTop = (TextView)findViewById(R.id.tvGradeTop);
        mIvRoleIcon = (ImageView) findViewById(R.id.ivRoleIcon);
    }

    private void initListener(){
        goBack.setOnClickListener(this);
        mBtnUnregister.setOnClickListener(this);
    }

    private void setUserInfo() {
        String headIcon = UserInfo.getUserInfo(this, "headIcon", "");
        ImageLoader.getInstance().displayImage(headIcon, mIvHeader);
        String userNickName = UserInfo.getUserInfo(this, "name", "");
        mUserNameTop.setText(userNickName);
        String mySchoolName = UserInfo.getUserInfo(this, "schoolName", "");
        tvSchoolTop.setText(mySchoolName);
        // isStudent picks the student icon; every other user gets the teacher icon.
        mIvRoleIcon.setImageResource(UserInfo.isStudent(this) ? R.drawable.ic_student : R.drawable.ic_teacher);

        try {
            // grade and classId are stored as parallel comma-separated lists, and entry i of one
            // pairs with entry i of the other.
            String strGrade = UserInfo.getUserInfo(this, "grade", "");
            String strClassNumber = UserInfo.getUserInfo(this, "classId", "");
            String[] tmpGradeList = strGrade.split(",");
            String[] tmpClassIDList = strClassNumber.split(",");
            StringBuffer tmpSB = new StringBuffer();
            // Builds "name-class班" for each pair, with commas between pairs but none after the
            // last; e.g. grade "3,4" and classId "2,5" give "<name of 3>-2班,<name of 4>-5班".
            for (int index = 0; index < tmpGradeList.length; index++) {
                if (index == tmpGradeList.length - 1) {
                    tmpSB.append(GradeUtil.getInstance().getGradeName(Integer.parseInt(tmpGradeList[index])))
                            .append("-")
                            .append(tmpClassIDList[index]).append("班");
                } else {
                    tmpSB.append(GradeUtil.getInstance().getGradeName(Integer.parseInt(tmpGradeList[index])))
                            .append("-")
                            .append(tmpClassIDList[index]).append("班")
                            .append(",");
                }
            }
            String tmpGradeAndClass = tmpSB.toString();
            // Splits the joined text again so only the first pair is shown, with "..." appended
            // when there is more than one; the example above displays "<name of 3>-2班...".
            String[] finalGrade = tmpGradeAndClass.split(",");

            if(finalGrade.length > 1){
                tvGradeTop.setText(finalGrade[0]+"...");
            }else {
                tvGradeTop.setText(finalGrade[0]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_unregister) {//点击注销账号
            showUnregisterDialog();
        } else if (id == com.evmevex.study.R.id.goBack) {
            finish();
        }
    }

    private void showUnregisterDialog() {
        // The dialog is built anew on each click, and both buttons dismiss it before doing
        // anything else.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View v = View.inflate(this, R.layout.dialog_unregister, null);
        dialog.setContentView(v);
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //请求注销账号
                requestUnregister();
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // 80% of the default display width, e.g. a display 1080 px wide gives 864 px; the height
        // is left unchanged.
        p.width = (int) (d.getWidth() * 0.80); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    private void requestUnregister() {
        // onError shows a failure message, and the user stays on this screen.
        UxueUserApi.getInstance().unregister(this, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtils.showShort("注销失败,请稍后重试");
            }

            @Override
            public void onNext(BaseResponse response) {
                // Runs on each emitted response, and signs out without reading any of its fields.
                AppUtil.loginOut(UnregisterActivity.this);
            }
        });
    }

}
