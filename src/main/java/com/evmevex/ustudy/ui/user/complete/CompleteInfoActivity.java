/*
 * Shows the stored user profile (role, username, real name, phone, city, school, grade and class)
 * and lets the user fill in the missing parts before submitting them. updateData reads each value
 * through UserInfo and sets four finish flags; a missing field is shown with prompt text, an arrow
 * icon and an enabled row. Each enabled row opens a child screen, and child screens report back by
 * broadcasting the "COMPLETE_USER_INFO" action, which the receiver passes to refreshData to update
 * the fields and flags. The finish button submits only when all four flags are true, and a 200
 * response writes the values back through UserInfo. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.evmevex.ustudy.ui.user.complete;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.ui.login.presenter.CompleteUserInfoPresenter;
import com.evmevex.ustudy.utils.GradeUtil;
import com.evmevex.ustudy.widget.RoundImageView;

import rx.Subscriber;

/**
 * @action 完善用户信息
 */
public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "CompleteInfoActivity";

	private TextView userName, phone, tvCityValue, tvClassValue, tvSchoolValue , tvUserType, name;
	private RoundImageView userImage;

	private RelativeLayout rlClass, rlNickName, rlPhone , rlUserType;
	private Button finishBtn;
	
	private ImageView userNameIcon , userTypeIcon, userPhoneIcon, userClassIcon ;
	
	private int userType;
	private String nickNameStr;
	private String gradeStr;
	private String classStr;
	/**
	 * Display text for grade and class: set in updateData after a successful parse or taken from a
	 * broadcast, and null until then. onClick forwards the current selection to the grade screen
	 * only when this is non-empty.
	 */
	private String gradeAndClass;
	private String phoneStr;
	/**
	 * These four flags gate the finish button. updateData sets each one from the stored values,
	 * and refreshData turns it true when a child screen reports a value.
	 */
	private boolean finishNickname = false;
	private boolean finishUserType = false;
	private boolean finishTel = false;
	private boolean finishClass = false;

	/**
	 * Opens this screen from a fragment for a result, so the fragment's onActivityResult receives
	 * the request code.
	 */
	public static void route(Fragment fragment,int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),CompleteInfoActivity.class);
		fragment.startActivityForResult(intent,requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		//注册广播
        IntentFilter intentFilter = new IntentFilter();
        // The action must match the string the child screens broadcast, for example
        // CompleteNicknameActivity.changeName.
        intentFilter.addAction("COMPLETE_USER_INFO");
		registerReceiver(receiver, intentFilter);

		// The views must be found first, because initViews and afterView dereference these fields.
		findViews();
		initViews();
        afterView();
	}

	private void findViews(){
		userImage = (RoundImageView) findViewById(R.id.userImage);
		userName = (TextView) findViewById(R.id.userName);
		name = (TextView)findViewById(R.id.tvName);
		tvUserType = (TextView) findViewById(R.id.tvUserType);
		phone = (TextView) findViewById(R.id.tvPhone);
		tvCityValue = (TextView) findViewById(R.id.tvCityValue);
		tvClassValue = (TextView) findViewById(R.id.tvClassValue);
		tvSchoolValue = (TextView)findViewById(R.id.tvSchoolValue);
		rlNickName = (RelativeLayout) findViewById(R.id.rlUserName);
		rlUserType = (RelativeLayout)findViewById(R.id.rlUserType);
		rlClass = (RelativeLayout)findViewById(com.evmevex.study.R.id.rlClass);
		rlPhone = (RelativeLayout) findViewById(R.id.rlPhoneNumber);
		userNameIcon = (ImageView) findViewById(R.id.use_name_icon);
		userTypeIcon = (ImageView)findViewById(R.id.user_type_icon);
		userPhoneIcon = (ImageView)findViewById(R.id.user_phone_icon);
		userClassIcon = (ImageView)findViewById(R.id.user_class_icon);
		finishBtn = (Button)findViewById(R.id.btFinish);
	}

	private void initViews(){
		rlNickName.setOnClickListener(this);
		rlUserType.setOnClickListener(this);
		rlClass.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(this);
		findViewById(R.id.header).setOnClickListener(this);
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    private void afterView() {
        Log.i(TAG, "afterViews");
        // The default avatar is set before updateData, so it stays visible when no headIcon is
        // stored.
        userImage.setImageResource(R.drawable.default_boy);
        updateData();
    }

	/**
	 * 判断用户是否已经完善了信息
	 */
    private void updateData(){
    	//获取信息
    	userType = UserInfo.getUserInfo(this, "userType", 0);
		// These fields are what completeInfo later submits, unless a broadcast overrides them.
		nickNameStr = UserInfo.getUserInfo(this, "nickName", "");
    	phoneStr = UserInfo.getUserInfo(this, "tel", "");
		classStr = UserInfo.getUserInfo(this, "classId", "");
		gradeStr = UserInfo.getUserInfo(this, "grade", "");
		String userImageUrl = UserInfo.getUserInfo(this, "headIcon", "");
		// The image is loaded only when a URL is stored, cached in memory and on disk with RGB_565
		// bitmaps.
		if(!userImageUrl.equals("")){
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			Log.i(TAG, "avatar: " + userImageUrl);
			ImageLoader.getInstance().displayImage(userImageUrl, userImage, options);
		}
		//用户角色
		if(UserInfo.getUserInfo(this,"userType",0) == -1){
			// A stored role of -1 means no role has been chosen: the row stays clickable and the
			// flag stays false. Any other value counts as chosen and displays 学生 for 1 and 教师
			// otherwise.
			tvUserType.setText("请选择角色");
			tvUserType.setTextColor(0xfff45750);
			userTypeIcon.setVisibility(View.VISIBLE);
			rlUserType.setEnabled(true);
			finishUserType =false;
		}else{
			userType = UserInfo.getUserInfo(this, "userType", 0);
			tvUserType.setText(userType == 1? "学生" : "教师" );
			tvUserType.setTextColor(0xff999999);
			userTypeIcon.setVisibility(View.GONE);
			rlUserType.setEnabled(false);
			finishUserType = true;
		}
    	//用户名
		if(UserInfo.getUserInfo(this, "existFlag", 0) == 1) {
    		// An existFlag of 1 forces the user to pick a new username. Otherwise the stored name
    		// is shown and its row is disabled so it can't be opened.
    		userName.setText("请修改用户名");
			userName.setTextColor(0xfff45750);
    		userNameIcon.setVisibility(View.VISIBLE);
    		rlNickName.setEnabled(true);
			finishNickname =false;
    	} else {
    		userName.setText(UserInfo.getUserInfo(this, "nickName",""));
			userName.setTextColor(0xff999999);
    		userNameIcon.setVisibility(View.GONE);
    		rlNickName.setEnabled(false);
			finishNickname = true;
		}
		//姓名
		name.setText(UserInfo.getUserInfo(this,"name",""));
		//电话
		if(UserInfo.getUserInfo(this,"tel","").isEmpty()){
			// An empty tel leaves the phone row open and the flag false.
			phone.setText("请添加手机号");
			phone.setTextColor(0xfff45750);
			userPhoneIcon.setVisibility(View.VISIBLE);
			rlPhone.setEnabled(true);
			finishTel = false;
		}else{
			phone.setText(UserInfo.getUserInfo(this, "tel", ""));
			phone.setTextColor(0xff999999);
			userPhoneIcon.setVisibility(View.GONE);
			rlPhone.setEnabled(false);
			finishTel = true;
		}
		//城市
		tvCityValue.setText(UserInfo.getUserInfo(this, "cityName", ""));
		//学校
		tvSchoolValue.setText(UserInfo.getUserInfo(this, "schoolName", ""));
		//判断是否已经添加班级，如果有班级信息则隐藏或者显示箭头图标
		if(classStr.isEmpty() || gradeStr.isEmpty()){
			// Both classId and grade must be non-empty for the class to count as filled.
			tvClassValue.setText("请添加班级");
			tvClassValue.setTextColor(0xfff45750);
			userClassIcon.setVisibility(View.VISIBLE);
			rlClass.setEnabled(true);
			finishClass = false;
		}else{
			userClassIcon.setVisibility(View.GONE);
			tvClassValue.setTextColor(0xff999999);
			rlClass.setEnabled(false);
			// The flag is set before parsing, so if parsing fails below it stays true while the
			// label keeps its layout text.
			finishClass = true;
			try{
				//计算形成当前的年级班级信息
				String[] gradeTmp =  gradeStr.split(",");
				String[] classInfo = classStr.split(",");
				StringBuffer buffer = new StringBuffer();
				for(int i=0; i< gradeTmp.length ;i++ ){
					// The last pair skips the trailing comma separator.
					if (i == gradeTmp.length-1){
						buffer.append(GradeUtil.getInstance().getGradeName(Integer.parseInt(gradeTmp[i])));
						buffer.append(classInfo[i]);
						buffer.append("班");
					}else{
						buffer.append(GradeUtil.getInstance().getGradeName(Integer.parseInt(gradeTmp[i])));
						buffer.append(classInfo[i]);
						buffer.append("班");
						buffer.append(",");
					}
				}
				gradeAndClass = buffer.toString();
				tvClassValue.setText(gradeAndClass);
			}catch (NumberFormatException e){
				e.printStackTrace();
			}catch (IndexOutOfBoundsException e){
				e.printStackTrace();
			}

		}
    }

    private void refreshData(Intent intent){
		// Each block runs only when its extra is present, so one broadcast can update a single
		// field. Row enabled state and icons are left as updateData set them.
		if(intent.getStringExtra("tel") != null){
			phoneStr = intent.getStringExtra("tel");
			phone.setText(phoneStr);
			phone.setTextColor(0xff999999);
			finishTel = true;
		}
		if(intent.getStringExtra("nickName") != null){
			nickNameStr = intent.getStringExtra("nickName");
			userName.setText(nickNameStr);
			userName.setTextColor(0xff999999);
			finishNickname = true;
		}
		if(intent.getStringExtra("changeType") != null){
			// Only the presence of a "changeType" string triggers this block; the role itself is
			// read as an int, and a missing value becomes 0, which displays 教师.
			userType = intent.getIntExtra("userType", 0);
			tvUserType.setText(userType == 1? "学生" : "教师");
			tvUserType.setTextColor(0xff999999);
			finishUserType = true;
		}
		// Both grade and classId must be present. The display text is taken from the
		// "gradeAndClass" extra rather than rebuilt here.
		if(intent.getStringExtra("grade") != null && intent.getStringExtra("classId") != null){
			gradeStr = intent.getStringExtra("grade");
			classStr = intent.getStringExtra("classId");
			gradeAndClass = intent.getStringExtra("gradeAndClass");
			tvClassValue.setTextColor(0xff999999);
			tvClassValue.setText(gradeAndClass);
			finishClass = true;
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btFinish://完成
				if(finishNickname == true && finishTel == true
						&& finishUserType == true && finishClass == true)
					completeInfo();
				else
					Toast.makeText(CompleteInfoActivity.this,"请先完善信息",Toast.LENGTH_LONG).show();
				break;
			case com.evmevex.study.R.id.goBack://退出
				finish();
				break;
			case com.evmevex.study.R.id.rlClass://选择年级班级
				// A role must be chosen first, because the grade screen receives userType.
				if(!finishUserType){
					Toast.makeText(CompleteInfoActivity.this,"请先选择角色信息",Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(CompleteInfoActivity.this,CompleteGradeActivity.class);
					intent.putExtra("userType",userType);
					if(gradeAndClass != null && !gradeAndClass.isEmpty()){
						intent.putExtra("gradeStr",gradeStr);
						intent.putExtra("classStr",classStr);
						intent.putExtra("result",gradeAndClass);
					}
					startActivity(intent);
				}
				break;
			case R.id.rlUserType://选择角色
				startActivity(new Intent(CompleteInfoActivity.this,CompleteUserTypeActivity.class));
				break;
			case R.id.rlUserName://修改用户名
				startActivity(new Intent(CompleteInfoActivity.this,CompleteNicknameActivity.class));
				break;
			case R.id.rlPhoneNumber://添加电话
				startActivity(new Intent(CompleteInfoActivity.this,CompletePhoneActivity.class));
				break;
		}
	}

	/**
	 *完善用户信息
	 */
	private void completeInfo(){
		// This submits the field values: the stored ones from updateData, replaced by any that
		// arrived through broadcasts.
		UserApi.getInstance().completeInfo(this, nickNameStr, userType, phoneStr, gradeStr, classStr,
				new Subscriber<EmailResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						Toast.makeText(CompleteInfoActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNext(EmailResponse emailResponse) {
						// Local storage is updated only on code 200. The screen stays open in both
						// branches.
						if (emailResponse.getCode() == 200) {
							Toast.makeText(CompleteInfoActivity.this, "完善信息成功", Toast.LENGTH_LONG).show();
							UserInfo.setUserInfo(CompleteInfoActivity.this, "userType", userType);
							UserInfo.setUserInfo(CompleteInfoActivity.this,"nickName",nickNameStr);
							UserInfo.setUserInfo(CompleteInfoActivity.this, "tel", phoneStr);
							UserInfo.setUserInfo(CompleteInfoActivity.this,"classId",classStr);
							UserInfo.setUserInfo(CompleteInfoActivity.this,"grade",gradeStr);
							CompleteUserInfoPresenter.save(CompleteInfoActivity.this);
						} else {
							Toast.makeText(CompleteInfoActivity.this, emailResponse.getMsg(), Toast.LENGTH_LONG).show();
						}
					}
				});
	}

    //接受由完善信息发送的广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receivers registered with registerReceiver run on the main thread, so refreshData
			// can update views directly.
			refreshData(intent);
		}
	};

	@Override
	protected void onDestroy() {
		if (receiver != null){
			// This unregistration pairs with the registration in onCreate and runs before
			// super.onDestroy.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

}
