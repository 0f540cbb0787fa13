/*
 * Collects a password for several account flows chosen by the integer type extra: 0 registers, 1
 * resets a forgotten password, 5 hands a phone binding to another screen through a sticky EventBus
 * event, and 6 changes the password in two steps (old password, then new). A submit click
 * validates the text, puts the progress button into its busy state and calls AccountService.
 * Replies come back as SlistEvent objects on the main thread, where each success triggers the next
 * call of an automatic login and a failure marks the button as errored. Setting progress to 100
 * completes the button, and its onComplete callback schedules navigateNext through PasswordHandler
 * half a second later.
 */
package com.sina.mail.list.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.sina.mail.list.R;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.controller.MainActivity;
import com.sina.mail.list.controller.setting.SettingActivity;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.event.SlistEvent;
import com.sina.mail.list.model.event.TagEvent;
import com.sina.mail.list.model.event.TempUserInfo;
import com.sina.mail.list.model.slist.AccountRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PasswordSettingActivity extends UserBaseActivity implements TextWatcher, View.OnClickListener{

    private String mobile;
    private String verifyCode;
    private EditText passwordInput;
    private CircularProgressButton submitButton;
    /**
     * Refreshed by every isPasswordValid call, so it holds the text as of the last validation;
     * onClick and onEvent read it afterwards.
     */
    private String inputPassword;
    /**
     * navigateNext puts the old password under this key when it opens step 2 of a password change;
     * it is null when the extra is absent.
     */
    private String savedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);
        passwordInput = (EditText) findViewById(R.id.input_password);
        submitButton = (CircularProgressButton) findViewById(R.id.btn_finished);
        // The success paths set progress to 100, and this listener is how they reach onComplete
        // and then navigateNext.
        submitButton.setOnComplete(this);
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("verifyCode");
        // Missing extras default to 0, so an activity started without a type behaves as
        // registration (type 0).
        type = getIntent().getIntExtra("type", 0);
        step = getIntent().getIntExtra("step",0);
        savedPassword = getIntent().getStringExtra("password");
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        submitButton.setOnClickListener(helper);
        passwordInput.addTextChangedListener(this);
        // Titles only change for type 6; other types keep the layout's text. initViews must follow
        // setContentView because it looks up the shared panel views, and it calls
        // setupQuestionList below.
        updateTitles();
        initViews();
    }

    @Override
    protected void setupQuestionList() {
        super.setupQuestionList();
        // A single entry, so the panel shows the contact item plus the adapter's extra close row;
        // the text must equal the case label in the base click handler to do anything.
        questionItems = new ArrayList<>();
        questionItems.add("联系客服");
        questionAdapter = new QuestionAdapter(this,questionItems);
        questionListView.setAdapter(questionAdapter); // set adapter
    }

    private void updateTitles() {
        if (type == 6) {
            TextView title = (TextView) findViewById(R.id.main_title);
            TextView password_tip = (TextView) findViewById(R.id.password_tip);
            if (step == 1) {
                title.setText("输入旧密码");
                password_tip.setText("请在下方输入您原来的密码，以便我们验证您的身份");
            } else if (step == 2) {
                title.setText("输入新密码");
                password_tip.setText("请在下方输入您的新密码");
            }
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_finished:
                if (isPasswordValid()) {
                    // Progress below 0 is the error state left by a failed request; a click there
                    // only returns the button to idle (0), and a second click is needed to
                    // resubmit.
                    if (submitButton.getProgress() < 0) {
                        submitButton.setProgress(0);
                    } else {
                        // Indeterminate mode at 50 shows the spinning busy state until a reply
                        // event sets 100 or -1.
                        submitButton.setIndeterminateProgressMode(true); // turn on indeterminate progress
                        submitButton.setProgress(50);
                        switch (type) {
                            case 0: // 注册新用户
                                AccountService.instance.register(mobile, inputPassword, verifyCode);
                                break;
                            case 1: // 忘记密码
                                AccountService.instance.resetPassword(mobile, inputPassword, verifyCode);
                                break;
                            // No request is made: the typed credentials travel in a sticky event,
                            // so a subscriber that registers later still receives them, and this
                            // screen closes at once.
                            case 5: // 第三方登录，手机绑定
                                TagEvent tagEvent = new TagEvent("thirdparty_mobile_bind", "", true, new TempUserInfo(mobile, inputPassword, verifyCode));
                                EventBus.getDefault().postSticky(tagEvent);
                                finish();
                                break;
                            case 6: // 修改密码
                                // Step 1 sends nothing; completing the button makes navigateNext
                                // open step 2 with the typed text as the old password.
                                if (step == 1) {
                                    // 旧密码随下一步一起提交
                                    submitButton.setProgress(100);
                                } else if (step == 2) {
                                    // savedPassword is the step-1 text and inputPassword the new
                                    // one, both sent with the mobile carried in the intent.
                                    AccountService.instance.changePassword(mobile, savedPassword, inputPassword);
                                }
                                break;
                            // Any other type sends nothing and leaves the button in its busy
                            // state.
                            default:
                                break;
                        }
                    }
                }
                break;
        }
    }

    private boolean isPasswordValid(){
        inputPassword = passwordInput.getText().toString();
        // The pattern alone already requires 8 to 16 characters, each a digit, an ASCII letter or
        // one of !@#$%^&. For example abcd1234 passes, abcd 1234 fails on the space, and a
        // 7-character entry fails on length.
        return (inputPassword.length() >= 8 && inputPassword.length() <= 16 && Pattern.matches("^[0-9a-zA-Z!@#$%^&]{8,16}$",inputPassword));
    }


    //eventBus接受
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SlistEvent event) {
        // Events arrive only while the activity is resumed, because the base class registers in
        // onResume and unregisters in onPause.
        if ("slistRegister".equals(event.getType()) ||
                "slistForgetPassword".equals(event.getType()) ||
                "slistFixPassword".equals(event.getType())) {
            if (event.isSuccess()) {
                // Only a signed-in password change (isLogin with type 6) completes here;
                // registration, a reset, and a change made while signed out all log in with the
                // new password.
                if (!isLogin || type != 6) {
                    //模拟登录
                    loginWithCredentials(mobile, inputPassword);
                } else {
                    // 更改密码
                    submitButton.setProgress(100);
                }
            } else {
                // Error state for one second, then PasswordHandler returns the button to idle so
                // the user can retry on this screen.
                showErrorAndReset();
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if ("slistLogin".equals(event.getType())) {
            if (event.isSuccess()) {
                // From here each success makes the next AccountService call, and the branches
                // below handle slistUpdateApp, slistGetAccount and ownLocalData. Any failure in
                // this chain shows the error, then returns to the login screen after one second.
                AccountService.instance.bindDeviceDefault();
            } else {
                showErrorAndReturn();
                Toast.makeText(this, "自动登录失败，请手动登录", Toast.LENGTH_SHORT).show();
            }
        } else if ("slistUpdateApp".equals(event.getType())) {
            if (event.isSuccess()) {
                AccountService.instance.getAccount(mobile);
            } else {
                showErrorAndReturn();
                Toast.makeText(this, "自动登录失败，请手动登录", Toast.LENGTH_SHORT).show();
            }
        } else if ("slistGetAccount".equals(event.getType())) {
            if (event.isSuccess()) {
                Folder account = AccountRepository.INSTANCE.getCurrentAccount2();
                AccountService.instance.syncLocalData(account);
            } else {
                showErrorAndReturn();
                Toast.makeText(this, "自动登录失败，请手动登录", Toast.LENGTH_SHORT).show();
            }
        }else if("ownLocalData".equals(event.getType())){
            // Both outcomes complete the button because the login itself succeeded; a failed local
            // save only adds a toast.
            if(event.isSuccess()){
                submitButton.setProgress(100);
            }else{
                submitButton.setProgress(100);
                Toast.makeText(this,"登录成功,但保存本地清单失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void navigateNext() {
        // A reset made from a signed-in session returns to settings; CLEAR_TOP drops the screens
        // above an existing settings instance.
        if (type == 1 && isLogin) {
            Intent intent = new Intent(this,SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if(type == 6 && step == 1){
            // Opens a second copy of this activity for the new password, carrying the typed old
            // password; verifyCode is not passed, since step 2 only uses the mobile and the two
            // passwords.
            Intent intent1 = new Intent(this, PasswordSettingActivity.class);
            intent1.putExtra("type", type);
            intent1.putExtra("step", 2);
            intent1.putExtra("mobile", mobile);
            intent1.putExtra("password", inputPassword);
            intent1.putExtra("isLogin", isLogin);
            startActivity(intent1);
        }
        else if(type == 6 && step == 2 && isLogin){
            Intent intent = new Intent(this,SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
        else {
            // Every remaining case, such as registration, a signed-out reset or a signed-out
            // change, opens the main screen; CLEAR_TASK removes the whole login flow from the back
            // stack.
            Intent intent = MainActivity.createIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    protected void navigateToLogin() {
        Intent intent = new Intent(this,LoginActivity.class);
        // With SINGLE_TOP, an existing LoginActivity in the task is reused instead of stacking a
        // new one, and CLEAR_TOP closes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    //改变button
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit: the button is enabled only for a valid password, and an error
        // state from a failed attempt clears as soon as the text is valid again.
        if(isPasswordValid()){
            submitButton.setEnabled(true);
            if (submitButton.getProgress() < 0) {
                submitButton.setProgress(0);
            }
        }else{
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onComplete() {
        // Navigation happens 500 ms after the button completes.
        PasswordHandler handler = new PasswordHandler(this);
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private void showErrorAndReset(){
        // -1 is the button's error state; message 0 resets it to idle after 1000 ms.
        submitButton.setProgress(-1);
        PasswordHandler handler = new PasswordHandler(this);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void showErrorAndReturn(){
        // Same error display, but message 2 goes to the login screen after 1000 ms.
        submitButton.setProgress(-1);
        PasswordHandler handler = new PasswordHandler(this);
        handler.sendEmptyMessageDelayed(2,1000);
    }

    /**
     * Static, so delayed messages keep only a weak reference to the activity and do nothing once
     * it is gone. The no-argument Handler binds to the creating thread's looper, which is the main
     * thread for each caller here.
     */
    private static class PasswordHandler extends Handler {

        WeakReference<PasswordSettingActivity> activityRef;

        public PasswordHandler(PasswordSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PasswordSettingActivity activity;
            switch (msg.what) {
                case 0: // 重置按钮
                    activity = activityRef.get();
                    if (activity == null) return;
                    // Resets only if the button is still in error, because typing a valid password
                    // may already have returned it to idle.
                    if (activity.submitButton.getProgress() < 0) {
                        activity.submitButton.setProgress(0);
                    }
                    break;
                case 1: // 进入下一页
                    activity = activityRef.get();
                    if (activity == null) return;
                    activity.navigateNext();
                    break;
                case 2: // 返回登录页
                    activity = activityRef.get();
                    if (activity == null) return;
                    activity.navigateToLogin();
                    break;
                default:
                    break;
            }
        }
    }

}
