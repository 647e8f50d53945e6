/*
 * Shows the signed-in user's profile screen. On creation it fetches the user record, fills in
 * name, ID number, role, school, classes and a role-specific tip, and copies several fields into
 * local user storage. Students can only rename themselves. Teachers can also open
 * SetTeacherClassActivity with their current grade and class pairs; when it returns with code 17,
 * the new pairs are read from the application object, joined into comma lists and sent to the
 * server. Renaming and account removal each go through a centered dialog and an Rx Subscriber, and
 * a successful rename or class change broadcasts a REFRESH_USER_INFO intent. The activity
 * registers itself with the application in onCreate and removes itself in onDestroy.
 */
package com.evmevex.ustudy.ui.user.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.login.LoginByAccountResponse;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.ui.login.activtity.SetTeacherClassActivity;
import com.evmevex.ustudy.ui.user.view_holder.UserInfoViewHolder;
import com.evmevex.ustudy.utils.AppUtil;
import com.evmevex.ustudy.utils.GradeUtil;

import java.util.ArrayList;

import rx.Subscriber;

public class UserInfoActivity extends BaseActivity {
    /**
     * Bundle keys under which the framework and the support library keep saved fragment state;
     * onCreate nulls both.
     */
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";
    /**
     * Built in onCreate right after setContentView, so the methods called later can use its views.
     */
    private UserInfoViewHolder mViewHolder;
    private String TAG = "UserInfoActivity";

    // data
    private ArrayList<SetTeacherClassActivity.GradeAndClass> mTeacherClassList = new ArrayList<>();

    /**
     * Starts this screen with no extras; everything it shows is fetched in onCreate.
     */
    public static void go(Activity activity) {
        activity.startActivity(new Intent(activity, UserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nulls the saved fragment state before super.onCreate reads the bundle, so fragments from
        // an earlier instance of this activity are not recreated.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        // Registered with the application here and removed again in onDestroy.
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_user_info);
        mViewHolder = new UserInfoViewHolder(this);
        // initViews needs mViewHolder, so the holder is built first; requestUserData runs last
        // because its reply fills the holder's views.
        initViews();
        requestUserData();
    }



    private void initViews() {
        // Adds a top margin equal to the status bar height to the title bar, since onCreate made
        // the status bar transparent and the title would otherwise sit beneath it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(com.evmevex.study.R.id.rlTitle));
        ((TextView) findViewById(com.evmevex.study.R.id.tvTitle)).setText("个人资料");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The unregister button only opens the confirmation dialog; no request is sent until that
        // dialog's OK button is pressed.
        mViewHolder.btnUnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnregisterDialog();
            }
        });
    }

    /**
     * Fetches the current user's record through LoginApi; the reply arrives in onNext, which
     * passes the data to setUserInfo.
     */
    private void requestUserData() {
        LoginApi.getInstance().getUserInfo(this, new Subscriber<LoginByAccountResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort("获取用户信息失败,请稍后重试");
            }

            @Override
            public void onNext(LoginByAccountResponse response) {
                // Only code 200 fills the page. A network failure shows the same failure
                // message.
                if (response.code == 200) {
                    setUserInfo(response.data);
                } else {
                    ToastUtils.showShort("获取用户信息失败,请稍后重试");
                }
            }
        });
    }

    private void setUserInfo(UserInfo userInfo) {
        mViewHolder.tvName.setText(userInfo.getName());
        // An empty or null ID number is shown as a slash.
        mViewHolder.tvIdNum.setText(TextUtils.isEmpty(userInfo.idNum) ? "/" : userInfo.idNum);

        // The role comes from local storage through UserInfo.isStudent, not from the fetched
        // record. It decides the role label, the class arrow, the tips and whether the class row
        // reacts to clicks.
        boolean isStudent = UserInfo.isStudent(this);
        mViewHolder.tvRole.setText(isStudent ? "学生" : "教师");
        mViewHolder.tvSchool.setText(userInfo.getSchoolName());
        // class
        String[] gradeIdList = userInfo.getGrade().split(",");
        String[] classIdList = userInfo.getClassId().split(",");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < gradeIdList.length; i++) {
            GradeModel gradeModel = GradeUtil.getInstance().getGradeModel(Integer.parseInt(gradeIdList[i]));
            String className = classIdList[i];
            // 展示名称
            SetTeacherClassActivity.GradeAndClass gradeAndClass = new SetTeacherClassActivity.GradeAndClass(gradeModel, className);
            stringBuilder.append(gradeAndClass.getShowName());
            if (i != gradeIdList.length - 1) {
                stringBuilder.append("\n");
            }
            // Only teachers collect the pairs, which the class button passes on to
            // SetTeacherClassActivity.
            if (!isStudent) {
                mTeacherClassList.add(gradeAndClass);
            }
        }

        mViewHolder.tvClass.setText(stringBuilder.toString());
        // INVISIBLE keeps the arrow's space, so the row lays out the same for both roles.
        mViewHolder.ivClassStepInto.setVisibility(isStudent ? View.INVISIBLE : View.VISIBLE);
        // tips
        String tips = isStudent
                ? "只有姓名可自行修改，其余信息如需修改，请反馈给本班级教师。"
                : "只有姓名、班级可自行修改，其余信息如需修改，请反馈给学校管理员。";
        mViewHolder.tvTips.setText(tips);
        mViewHolder.btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReplaceNameDialog();
            }
        });
        mViewHolder.btnClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For students the class row ignores clicks. Teachers pass the stored period,
                // which defaults to 0, along with the current pairs.
                if (!isStudent) {
                    int period = UserInfo.getUserInfo(UserInfoActivity.this, "period", 0);
                    SetTeacherClassActivity.go(UserInfoActivity.this, mTeacherClassList, period);
                }
            }
        });
        // save info
        UserInfo.setUserInfo(this, "tel", userInfo.getTel());
        // The name is stored under nickName here, while a successful rename stores it under name.
        UserInfo.setUserInfo(this, "nickName", userInfo.getName());
        UserInfo.setUserInfo(this, "schoolName", userInfo.getSchoolName());
        UserInfo.setUserInfo(this, "schoolId", userInfo.getSchoolId());
        UserInfo.setUserInfo(this, "cityName", userInfo.getCityName());
    }

    /**
     * Builds a fresh dialog on each call and keeps it in mReplaceNameDialog so the rename reply
     * can close it on success.
     */
    private void showReplaceNameDialog() {
        mReplaceNameDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_replace_name, null);
        mReplaceNameDialog.setContentView(view);
        EditText etName = view.findViewById(R.id.et_name);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplaceNameDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplaceNameDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed before the empty check, so input of only spaces counts as
                // empty.
                String name = etName.getText().toString().trim();
                requestReplaceName(name);
            }
        });

        Window window = mReplaceNameDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 80% of the display width; for example, 1080 pixels gives 864, and the cast
        // drops any fraction.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        window.setAttributes(attributes);
        mReplaceNameDialog.show();
    }

    private void requestReplaceName(String name) {
        // An empty name only shows a toast and sends nothing.
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginApi.getInstance().replaceName(this, name, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "changeName onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "changeName onError");
                Toast.makeText(UserInfoActivity.this, "修改失败,请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(EmailResponse response) {
                Log.d(TAG, "changeName onNext");
                // On success the name is saved locally, a REFRESH_USER_INFO broadcast goes out,
                // the dialog closes and the page label is updated. Any other code shows the
                // server's message and leaves the dialog open for another try.
                if (response.getCode() == 200) {
                    Log.d(TAG, "changeName success");
                    UserInfo.setUserInfo(UserInfoActivity.this, "name", name);
                    Intent intent = new Intent("REFRESH_USER_INFO");
                    sendBroadcast(intent);
                    mReplaceNameDialog.dismiss();
                    Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // 修改页面上的姓名
                    mViewHolder.tvName.setText(name);
                } else {
                    Toast.makeText(UserInfoActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showUnregisterDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_unregister, null);
        dialog.setContentView(view);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request starts, so a failure is reported only by
                // toast.
                dialog.dismiss();
                requestUnregister();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void requestUnregister() {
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
                // Only code 200 logs the user out. Another code, or a network error, shows a
                // failure message.
                if (response.code == 200) {
                    AppUtil.loginOut(UserInfoActivity.this);
                } else {
                    ToastUtils.showShort("注销失败,请稍后重试");
                }
            }
        });
    }

    /**
     * Reused across calls to showLoadDialog and created on first use.
     */
    private Dialog loadDialog;

    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        // A new content view is inflated on each call, so the frame animation started below
        // belongs to the view now shown. The loading_inim background must be an AnimationDrawable,
        // or the cast fails.
        View view = View.inflate(this, R.layout.dialog_network_process, null);
        view.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(view);
        ImageView loadingImg = view.findViewById(R.id.loading_inim);
        AnimationDrawable drawable = (AnimationDrawable) loadingImg.getBackground();
        drawable.start();
        loadDialog.show();
        // Touches outside the dialog do not close it; cancelling with the back key is not turned
        // off here.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the activity window, then undoes the
        // registration made in onCreate.
        dismissLoadDialog();
        YyxxApplication.getInstance().removeActivity(this);
    }

    // 修改姓名
    private Dialog mReplaceNameDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new class list is read only when both the request code and the result code are 17;
        // any other result leaves the page unchanged.
        if (requestCode == 17 && resultCode == 17) {
            setNewClass();
        }
    }

    private void setNewClass() {
        // The chosen pairs are read from the application object, not from the result Intent.
        ArrayList<SetTeacherClassActivity.GradeAndClass> list = YyxxApplication.getInstance().teacherClassList;

        // showName
        StringBuilder showName = new StringBuilder();
        // grade
        StringBuilder grade = new StringBuilder();
        // classId
        StringBuilder classId = new StringBuilder();

        // Builds three parallel strings in one pass. For codes 3 and 4 with classes "1" and "2",
        // grade becomes "3,4", classId becomes "1,2" and showName holds the two display names on
        // separate lines. An empty list gives three empty strings, which are still sent.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            showName.append(list.get(i).getShowName());
            grade.append(list.get(i).first.getCode());
            classId.append(list.get(i).second);
            if (i < size - 1) {
                showName.append("\n");
                grade.append(",");
                classId.append(",");
            }
        }

        requestReplaceClass(list, showName.toString(), grade.toString(), classId.toString());
    }

    private void requestReplaceClass(final ArrayList<SetTeacherClassActivity.GradeAndClass> list,
                                     final String showName, final String grade, final String classId) {
        // Sends the new grade and class lists to the server; local storage and the page change
        // only once the reply code is 200.
        UxueUserApi.getInstance().updateGrade(this, grade, classId, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "replaceClass onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "replaceClass onError");
                Toast.makeText(UserInfoActivity.this, "修改失败,请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(EmailResponse response) {
                Log.d(TAG, "replaceClass onNext");
                if (response.getCode() == 200) {
                    Log.d(TAG, "replaceClass success");
                    UserInfo.setUserInfo(UserInfoActivity.this, "grade", grade);
                    UserInfo.setUserInfo(UserInfoActivity.this, "classId", classId);
                    // refresh userInfo
                    Intent intent = new Intent("REFRESH_USER_INFO");
                    sendBroadcast(intent);
                    Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // Replacing the list means the next click on the class row opens
                    // SetTeacherClassActivity with the saved pairs, not the ones fetched at start.
                    mTeacherClassList = list;
                    mViewHolder.tvClass.setText(showName);
                } else {
                    Toast.makeText(UserInfoActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
