/*
 * Drives sign-in in two ways: phone number and password, or third-party OAuth through UMShareAPI,
 * and follows the server's replies to a final screen. AccountService calls answer asynchronously
 * as EventBus SlistEvent objects delivered on the main thread to onEvent, which picks the next
 * call by the event's type string. A sticky TagEvent repeats the third-party connect once a mobile
 * number has been bound. The CircularProgressButton carries the visible state: 0 is idle, 50 with
 * indeterminate mode is busy, -1 is error and 100 is complete. Completion reaches navigateNext
 * through onComplete and a delayed LoginHandler message, and the int type from the intent (10 by
 * default, or 4) decides titles, help items and the next screen.
 */
package com.sina.mail.list.controller.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.sina.mail.list.R;
import com.sina.mail.list.SlistException;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.controller.MainActivity;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.event.SlistEvent;
import com.sina.mail.list.model.event.TagEvent;
import com.sina.mail.list.model.server.pojo.AccountInfo;
import com.sina.mail.list.model.server.pojo.Token;
import com.sina.mail.list.model.slist.AccountRepository;
import com.sina.mail.list.model.token.TokenStore;
import com.sina.mail.list.model.event.TempUserInfo;
import com.sina.lib.common.util.PrefsUtils;
import com.tencent.mm.opensdk.utils.Log;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**用户登录
 */
public class LoginActivity extends UserBaseActivity implements TextWatcher,UMAuthListener {

    private EditText accountInput;
    private EditText passwordInput;
    private CircularProgressButton loginButton;
    private TextView signupLink;
    private View progressWrapper;
    private LinearLayout weiboButton;
    /**
     * Number sent to the server; validateInput overwrites it from the input on every text change
     * and in attemptLogin, and a successful third-party account lookup sets it from the account
     * info.
     */
    private String mobile;
    private String password;
    private Uri importUri;
    /**
     * Token from a successful thirdpartyAuth event, later saved in TokenStore under the mobile
     * that the account lookup returns.
     */
    private Token thirdPartyAccount;
    /**
     * Filled from the sticky thirdparty_mobile_bind event; error code 12583 in
     * handleThirdPartyError only acts when this is set.
     */
    private TempUserInfo bindInfo;
    /**
     * Uid and access token from the OAuth callback; the sticky bind event encodes them again, so
     * they must already be set in this instance when it arrives.
     */
    private String weiboUid;
    private String weiboToken;
    /**
     * Set to 1 when the third-party button starts OAuth and back to 0 in onLoginSuccess.
     */
    public int loginMode=0;

    public static Intent createIntent(Context context){
        return new Intent(context,LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 10 when the caller passes no type; 4 turns the screen into user verification in
        // updateTitle, setupQuestionList and navigateNext.
        type=getIntent().getIntExtra("type",10);
        // Optional Uri opened with ACTION_VIEW after the main screen starts.
        importUri=getIntent().getParcelableExtra("import");
        accountInput=(EditText)findViewById(R.id.input_account);
        passwordInput=(EditText)findViewById(R.id.input_password);
        loginButton=(CircularProgressButton)findViewById(R.id.btn_login);
        signupLink=(TextView)findViewById(R.id.link_signup);
        loginButton.setOnClickListener(clickListener);
        // Registers this activity's no-argument onComplete, which schedules navigateNext.
        loginButton.setOnComplete(this);
        loginButton.setProgress(0);
        signupLink.setOnClickListener(clickListener);
        // Both fields revalidate on each change and enable or disable the login button through
        // afterTextChanged.
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        progressWrapper=findViewById(R.id.progressBarWrapper);
        weiboButton=(LinearLayout) findViewById(R.id.ll_weibo);
        weiboButton.setOnClickListener(clickListener);
        initViews();
        updateTitle();

    }

    @Override
    protected void setupQuestionList() {
        super.setupQuestionList();
        questionItems=new ArrayList<String>();
        // Normal login (type 10) offers the forgot-password item before contact support; every
        // other type gets only contact support.
        if (type==10){
            questionItems.add("忘记密码？");
            questionItems.add("联系客服");
        }else {
            questionItems.add("联系客服");
        }

        questionAdapter=new UserBaseActivity.QuestionAdapter(this,questionItems);
        questionListView.setAdapter(questionAdapter);
    }

    private void updateTitle(){
        TextView title=(TextView)findViewById(R.id.main_title);
        // Type 4 relabels the screen as user verification, makes the button read next step and
        // hides the sign-up link; other types keep the layout's texts.
        if (type==4){
            title.setText("用户验证");
            loginButton.setIdleText("下一步");
            signupLink.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when a device id is stored; when the stored value reads back empty it asks for
     * storage permission through LoginPermissions and returns false, so callers skip their next
     * step and leave the button as it is.
     */
    private boolean ensureDeviceId() {
        String id = PrefsUtils.getPref("common_category", "deviceId", "");
        if (id.isEmpty()) {
            LoginPermissions.requestStoragePermission(this);
            return false;
        }
        return true;
    }

    void cancelLogin() {
        AccountService.instance.activeDevice();
    }

    /**重置登录按钮状态
     *
     */
    void resetLoginButton() {
        loginButton.setProgress(0);
        handlePermissionDenied();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoginPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id=v.getId();
        if (R.id.btn_login==id){
            attemptLogin();
        }else if (R.id.link_signup==id){
            startActivity(new Intent(this,MobileActivity.class));

        }else if (R.id.ll_weibo==id){
            // Deleting the earlier authorization before verifying starts a fresh OAuth, whose
            // result comes back to the UMAuthListener methods below.
            loginMode=1;
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA,this);
            UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA,this);

        }
    }

    /**验证用户登陆
     *
     */
    private void attemptLogin() {

        // A click while the button is in the error state (-1) only returns it to idle; the next
        // click logs in.
        if (loginButton.getProgress()<0){
            loginButton.setProgress(0);
            return;
        }


        // validateInput(true) puts the error texts on the fields; showMessage(null) shows nothing.
        if (!validateInput(true)) {
            showMessage(null);
            return;
        }

        loginButton.setIndeterminateProgressMode(true);
        loginButton.setProgress(50);

        mobile = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        // Without a device id the login request is not sent and the button stays at 50.
        if (ensureDeviceId()) {
            AccountService.instance.login(mobile,password);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK finish OAuth and call onComplete, onError or
        // onCancel here.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);//友盟登录程序
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SlistEvent event) {
        // Password login: success goes to onLoginSuccess, failure shows the error state and the
        // server message.
        if("slistLogin".equals(event.getType())) {
            if (event.isSuccess()) {
                onLoginSuccess();
            } else {
                resetProgressDelayed();
                showMessage(event.getMessage());
            }
        }else if ("slistActivrDevice".equals(event.getType())){
            if (event.isSuccess()){
                loginWithPassword();
            }else {
                resetProgressDelayed();
                showToast(event.getMessage());
            }
        }else if ("slistUpdateApp".equals(event.getType())){
            if (event.isSuccess()){
                AccountService.instance.getAccount(mobile);
            }else {
                resetProgressDelayed();
                showRemoteLoginDialog(event.getMessage());
            }
        }else if ("slistGetAccount".equals(event.getType())){
            // After the account loads, the local data of the current account's folder is synced.
            if (event.isSuccess()){
                Folder folder= AccountRepository.INSTANCE.getCurrentAccount2();
                AccountService.instance.syncLocalData(folder);
            }else {
                resetProgressDelayed();
                Toast.makeText(LoginActivity.this, event.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else if ("slistVerifyMobile".equals(event.getType())){
            progressWrapper.setVisibility(View.GONE);
            if (event.isSuccess()){
                Intent intent =new Intent(this,VerifyActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("mobile",mobile);
                if (type==4){
                    intent.putExtra("subType",4);
                }
                startActivity(intent);
            }else {
                Toast.makeText(LoginActivity.this,event.getMessage(),Toast.LENGTH_SHORT).show();

            }
        }else if ("ownLocalData".equals(event.getType())){
            if (event.isSuccess()){
                loginButton.setProgress(100);
            }else {
                loginButton.setProgress(100);
                Toast.makeText(LoginActivity.this, "登录成功,但更新主题失败", Toast.LENGTH_SHORT).show();

            }
        }else if ("thirdpartyAuth".equals(event.getType())){
            if (event.isSuccess()){
                thirdPartyAccount=(Token) event.getData();
                AccountService.instance.getThirdAccount(thirdPartyAccount.getToken());
                loginButton.setIndeterminateProgressMode(true);
                loginButton.setProgress(50);
            }else{
                handleThirdPartyError(event);
            }
        }else if ("slistGetThirdAccount".equals(event.getType())){
            // A failed lookup carries the exception, not an AccountInfo, so it only shows the error.
            if (!event.isSuccess()){
                resetProgressDelayed();
                showMessage(event.getMessage());
                return;
            }
            // The lookup supplies the mobile under which the third-party token is stored; login
            // then finishes only if a device id exists.
            AccountInfo info=(AccountInfo)event.getData();
            mobile=info.getMobile();
            TokenStore.INSTANCE.saveToken(mobile,thirdPartyAccount);
            if (ensureDeviceId()){
                onLoginSuccess();
            }
        }

    }

    /**
     * Branches on the code of the SlistException carried by a failed thirdpartyAuth event: 12518
     * opens MobileActivity with type 5, 12584 shows a retry notice, 12583 opens
     * PasswordSettingActivity with the bound mobile and verify code, and any other code does
     * nothing. A missing payload or one of another class throws inside the try and is only
     * printed.
     */
    private void handleThirdPartyError(SlistEvent event){
        try {
            int errorCode=((SlistException)event.getData()).getCode();
            switch (errorCode){
                case 12518:
                    Intent intent=new Intent(this,MobileActivity.class);
                    intent.putExtra("type",5);
                    startActivity(intent);
                    break;
                case 12584:
                    showNotice("登录失败！请稍后重试");
                    break;
                case 12583:
                    if (bindInfo!=null){
                        Intent intent1=new Intent(this,PasswordSettingActivity.class);
                        intent1.putExtra("mobile",bindInfo.getMobile());
                        intent1.putExtra("verifyCode",bindInfo.getVerifyCode());
                        intent1.putExtra("type",5);
                        startActivity(intent1);
                    }
                    break;
            }


        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Sticky, so a bind event posted before this activity subscribed is still delivered; removing
     * it keeps later registrations from receiving it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent tagEvent){
        if (tagEvent!=null){
            if (tagEvent.getType().equals("thirdparty_mobile_bind")){
                bindInfo=(TempUserInfo)tagEvent.getData();
                EventBus.getDefault().removeStickyEvent(tagEvent);
                // The password is encoded together with the mobile only when the bind info carries
                // one; otherwise null is sent.
                String password2=null;
                if (bindInfo.getPassword()!=null){
                    password2=AccountRepository.INSTANCE.encode(bindInfo.getMobile(),bindInfo.getPassword());
                }
                // Repeats the connect made in the OAuth onComplete, now with the bound mobile,
                // password and verification code.
                AccountService.instance.thirdPartyConnect("YOUR_WEIBO_APP_KEY","weibo",AccountRepository.INSTANCE.encode(weiboUid, weiboToken),password2,bindInfo.getMobile(),bindInfo.getVerifyCode());
            }
        }


    }

    /**
     * The weak reference lets a finished activity be collected while a delayed message is pending.
     * A cleared reference makes the message a no-op. Message 0 resets an error-state button, and
     * message 1 calls navigateNext.
     */
    private static class LoginHandler extends Handler {
        WeakReference<LoginActivity> activityRef;
        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    if (activity != null && activity.loginButton.getProgress() < 0) {
                        activity.loginButton.setProgress(0);
                    }
                    break;
                case 1:
                    if (activity != null) {
                        activity.navigateNext();
                    }
                    break;
            }
        }
    }

    /**按钮状态复位
     *
     */
    private void resetProgressDelayed() {
        // -1 shows the error state; message 0 after 500 ms returns it to idle unless a click or
        // text change already did.
        loginButton.setProgress(-1);
        Handler handler = new LoginHandler(this);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onComplete() {
        // navigateNext runs 500 ms later through message 1.
        Handler handler = new LoginHandler(this);
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**显示消息
     *
     * @param message
     */
    private void showMessage(String message) {
        // A null message shows nothing, as after failed validation in attemptLogin.
        if (message == null) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**登陆成功
     *
     */
    private void onLoginSuccess() {
        // Type 10 binds the default device next, while other types complete the button at once,
        // which leads to navigateNext.
        loginMode=0;
        if (type==10) {
            AccountService.instance.bindDeviceDefault();
        }else {
            loginButton.setProgress(100);
        }
    }

    private void loginWithPassword() {
        // Reached after device activation: re-reads the password field and repeats the login with
        // the current inputs.
        password = passwordInput.getText().toString();
        // An empty password field goes straight to success handling and skips a second login call;
        // the mobile stays the one a third-party login set.
        if(password == null || password.isEmpty()) {
            onLoginSuccess();
        }else {
            mobile = accountInput.getText().toString();
            AccountService.instance.login(mobile, password);
        }

    }

    public void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void navigateNext() {

        // Normal login starts the main screen as the root of a cleared task, then opens the import
        // Uri on top if one was passed.
        if (type==10) {
            Intent intent = MainActivity.createIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            if (importUri != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, importUri));
            }

        }else if (type==4){
            Intent intent=new Intent();
            intent.setClass(this,MobileActivity.class);
            intent.putExtra("type",4);
            startActivity(intent);
        }
    }

    /**
     * Shows a toast and a confirm dialog; continuing shows the progress overlay and requests
     * mobile verification with type 2, whose answer is handled under slistVerifyMobile.
     */
    private void showRemoteLoginDialog(String msg){
        Toast.makeText(LoginActivity.this,"该账号为异地登录，请验证",Toast.LENGTH_SHORT).show();

       showDialog(new MaterialDialog.Builder(this)
                .title("异地登录")
                .content("检测到该账号为异地登录，需要验证才能继续")
                .positiveText("继续")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        progressWrapper.setVisibility(View.VISIBLE);
                        AccountService.instance.verifyMobile(2,mobile);
                    }
                }).show());

    }

    /**
     * 输入验证
     *
     * @return 验证结果
     */
    private boolean validateInput(boolean shake) {
        // Also stores the current texts in mobile and password. shake only controls whether error
        // texts are set or cleared; the result is the same. A password needs at least 8
        // characters, so a 7-character one sets the wrong-password error.
        boolean valid = true;
        mobile=accountInput.getText().toString();
        password=passwordInput.getText().toString();
        if(mobile.isEmpty()) {
            valid = false;
            if (shake) accountInput.setError("手机号不能为空！");
        } else {
            if (shake) accountInput.setError(null);
        }

        if(password.isEmpty()) {
            valid = false;
            if (shake) passwordInput.setError("请输入密码！");
        } else if(password.length() < 8) {
            valid = false;
            if (shake) passwordInput.setError("密码错误！");
        } else {
            if (shake) passwordInput.setError(null);
        }

        return valid;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs silently for either field: a valid pair enables the button and returns it to idle
        // from the error (-1) or complete (100) state, an invalid pair disables it.
        if(validateInput(false)) {
            loginButton.setEnabled(true);
            if (loginButton.getProgress() < 0 || loginButton.getProgress() >= 100) {
                loginButton.setProgress(0);
            }
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.e("onStart","sssssssss");

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        Log.e("onComplete","i="+i);
        // Only SINA results with a map start the connect: uid and accessToken are kept for the
        // later bind event and sent encoded, with password, mobile and code null.
        if (share_media==SHARE_MEDIA.SINA){
            if (map!=null){
                weiboUid=map.get("uid");
                weiboToken=map.get("accessToken");
                AccountService.instance.thirdPartyConnect("YOUR_WEIBO_APP_KEY","weibo",AccountRepository.INSTANCE.encode(weiboUid,weiboToken),null,null,null);
            }

        }


    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // Failure only shows a notice; the button state is not changed.
        Log.e("onError","throwable");
        throwable.printStackTrace();
        showNotice("微博登录失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        // The cancel notice is shown only for SINA.
        if (share_media==SHARE_MEDIA.SINA){
            showNotice("微博登录取消");

        }
    }
}
