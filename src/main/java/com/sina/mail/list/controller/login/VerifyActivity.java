/*
 * Screen where the user enters an SMS verification code for a mobile number and submits it for one
 * of several flows, chosen by the int extras type, subType and step. Submitting calls
 * AccountService, whose answers arrive as SlistEvent objects on the main thread, and onEvent moves
 * the CircularProgressButton forward or back. The button's progress acts as shared state across
 * methods: -1 is error, 0 idle, 50 busy, 100 done. onComplete then schedules navigateNext through
 * VerifyHandler, which opens the next screen or posts a sticky TagEvent.
 */
package com.sina.mail.list.controller.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.sina.lib.common.util.AppLogger;
import com.sina.mail.list.R;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.controller.MainActivity;
import com.sina.mail.list.controller.setting.CommonWebActivity;
import com.sina.mail.list.model.event.SlistEvent;
import com.sina.mail.list.model.event.TagEvent;
import com.sina.mail.list.model.event.TempUserInfo;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.slist.AccountRepository;
import com.sina.mail.list.view.VerifyEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyActivity extends UserBaseActivity implements VerifyEditText.VerifyListener {

    private String mobile;
    /**
     * Set only for the change-mobile flow (type 4); it can be null, so sendVerifyCode and the
     * slistFixMobile branch must handle a missing value.
     */
    private String oldMobile; //旧手机号码
    /**
     * Captured from the input on each submit, then passed on by navigateNext to the next screen or
     * to the TagEvent.
     */
    private String verifyCode;
    private VerifyEditText codeInput;
    private CircularProgressButton submitButton;

    /**
     * Holds the activity only weakly, so a delayed message still queued after the activity is gone
     * does not keep it alive; both cases check for null before touching it.
     */
    private static class VerifyHandler extends Handler {
        WeakReference<VerifyActivity> activityRef;
        public VerifyHandler(VerifyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VerifyActivity activity = activityRef.get();
            switch (msg.what) {
                // Message 0 returns the button from the error state to idle, but only if it is
                // still negative, so a later click or a new result is not overridden.
                case 0:
                    if (activity != null && activity.submitButton.getProgress() < 0) {
                        activity.submitButton.setProgress(0);
                    }
                    break;
                case 1:
                    if (activity != null) {
                        activity.navigateNext();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 1.设置布局
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // Extras are read before the views are set up because initTextViews uses mobile and
        // updateButtonLabel uses type and step; defaults are type 0, subType 10, step 0.
        type = getIntent().getIntExtra("type", 0);
        subType = getIntent().getIntExtra("subType", 10);
        step = getIntent().getIntExtra("step", 0);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        mobile = getIntent().getStringExtra("mobile");
        oldMobile = getIntent().getStringExtra("oldMobile");

        // 2.初始化控件
        codeInput = (VerifyEditText) findViewById(R.id.verify_edit_text);
        codeInput.setListener(this);

        submitButton = (CircularProgressButton) findViewById(R.id.btn_next);
        submitButton.setOnClickListener(clickListener);
        // Registers this activity as the button's completion callback, which drives onComplete.
        submitButton.setOnComplete(this);

        initTextViews();
        initViews();
        // Runs after submitButton has been found, because it sets the button's idle text.
        updateButtonLabel();
    }

    private void initTextViews() {
        TextView mobileTip = (TextView)findViewById(R.id.mobile_tip);
        TextView acceptDealView = (TextView) findViewById(R.id.accept_deal);
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        textBuilder.append("我们向 " + mobile + " 发送了一个验证码，请在下方输入");

        ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.parseColor("#00B875"));
        // The prefix "我们向 " is 4 characters, so the colored span covers index 4 to 15, the 11
        // characters that follow it.
        int start = "我们向 ".length();
        int end =  "我们向 ".length() + 11;
        textBuilder.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mobileTip.setMovementMethod(LinkMovementMethod.getInstance());
        mobileTip.setText(textBuilder);

        SpannableStringBuilder textBuilder2 = new SpannableStringBuilder();
        textBuilder2.append("注册即表示您已阅读，并同意" + "《用户注册协议》");
        // The clickable span covers exactly the bracketed title that follows the lead-in sentence,
        // and opening it starts CommonWebActivity with that title.
        textBuilder2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(CommonWebActivity.createIntent(VerifyActivity.this, "用户注册协议", "https://mail.example/mobile/agreement.html"));
            }
        }, "注册即表示您已阅读，并同意".length(), "注册即表示您已阅读，并同意".length() + "《用户注册协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        acceptDealView.setText(textBuilder2);
        // A transparent highlight stops the link from flashing a colored background when pressed.
        acceptDealView.setHighlightColor(Color.TRANSPARENT);

        // The same color span is added over the link text after the first setText, so the text is
        // set again below to show it.
        textBuilder2.setSpan(styleSpan, "注册即表示您已阅读，并同意".length(), "注册即表示您已阅读，并同意".length() + "《用户注册协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        acceptDealView.setMovementMethod(LinkMovementMethod.getInstance());

        acceptDealView.setText(textBuilder2);
    }
    private void updateButtonLabel() {
        TextView acceptDeal = (TextView)findViewById(R.id.accept_deal);
        // Only type 0 shows the agreement line. Type 4 reads "解绑" on step 1 and "绑定" otherwise.
        // Types outside 0 to 4 keep the layout's own label and visibility.
        switch (type) {
            case 0:
                submitButton.setIdleText("下一步");
                acceptDeal.setVisibility(View.VISIBLE);
                break;
            case 1:
                submitButton.setIdleText("下一步");
                acceptDeal.setVisibility(View.GONE);
                break;
            case 2:
                submitButton.setIdleText("验证");
                acceptDeal.setVisibility(View.GONE);
                break;
            case 3:
                submitButton.setIdleText("登录");
                acceptDeal.setVisibility(View.GONE);
                break;
            case 4:
                if(step == 1){
                    submitButton.setIdleText("解绑");
                }else {
                    submitButton.setIdleText("绑定");
                }
                acceptDeal.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void setupQuestionList() {
        super.setupQuestionList();

        // Replaces whatever list the superclass built with two entries, and binds a fresh adapter
        // to it.
        questionItems = new ArrayList<>();
        questionItems.add("无法收到验证码？");
        questionItems.add("联系客服");
        questionAdapter = new QuestionAdapter(this, questionItems);
        questionListView.setAdapter(questionAdapter);
    }

    private void resetProgressDelayed() {
        // Progress -1 puts the button in its error state. One second later message 0 resets it to
        // idle, unless something has already moved it.
        submitButton.setProgress(-1);
        new VerifyHandler(this).sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_next) {
            // A tap while in the error state only clears it; the user must tap again to resubmit.
            if (submitButton.getProgress() < 0 ) {
                submitButton.setProgress(0);
                return;
            }
            // Indeterminate mode with progress 50 shows a spinner until an SlistEvent moves it to
            // 100 or -1.
            submitButton.setIndeterminateProgressMode(true);
            submitButton.setProgress(50);

            verifyCode= codeInput.getVerifyCode();

            // Type 2 binds the device. Type 4 step 1 checks the old number and step 2 changes to
            // the new one. All other types, including 4 with any other step, go through
            // requestVerifyCode.
            if (type == 2) {
                AccountService.instance.bindDevice(mobile, verifyCode);
            }else if(type == 4){
                //更新手机
                if (step == 1) {
                    AccountService.instance.requestVerifyCode(mobile, verifyCode, type);
                }else if(step == 2){
                    AccountService.instance.changeMobile(mobile, verifyCode);
                }
            }else{
                AccountService.instance.requestVerifyCode(mobile, verifyCode, type);
            }
        }
    }

    /**
     * Each server result is routed by its type string; progress 100 ends in onComplete and
     * then navigateNext.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SlistEvent event) {
        // A send-code result only shows a toast; the button is not touched.
        if ("slistVerifyMobile".equals(event.getType())) {
            if (event.isSuccess()) {
                Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if ("slistEvent".equals(event.getType())) {
            // For type 3 a successful check is not the end: it asks for the account, whose
            // slistGetAccount result triggers syncLocalData, and that ends in ownLocalData. Other
            // successful types finish here at 100.
            if (type == 4) {
                if (event.isSuccess()) {
                    submitButton.setProgress(100);
                } else {
                    resetProgressDelayed();
                    Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            } else if (!event.isSuccess()) {
                resetProgressDelayed();
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            } else if (type == 3) {
                AccountService.instance.getAccount(mobile);
            } else {
                submitButton.setProgress(100);
            }
        } else if ("slistGetAccount".equals(event.getType())) {
            if (event.isSuccess()) {
                Folder account = AccountRepository.INSTANCE.getCurrentAccount();
                AccountService.instance.syncLocalData(account);
            } else {
                resetProgressDelayed();
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if ("slistFixMobile".equals(event.getType())) {
            if (event.isSuccess()) {
                // The stored account is looked up by the old number and renamed to the new one; if
                // none matches, the rename is skipped but the step still succeeds.
                Folder account = AccountRepository.INSTANCE.findAccountByMobile(oldMobile);
                if (account != null) {
                    account.setName(mobile);
                    AccountRepository.INSTANCE.updateAccount(account);
                }
                submitButton.setProgress(100);
            } else {
                resetProgressDelayed();
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if ("slistUpdateApp".equals(event.getType())) {
            if (event.isSuccess()) {
                AccountService.instance.getAccount(mobile);
            } else {
                resetProgressDelayed();
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if("ownLocalData".equals(event.getType())){
            if(event.isSuccess()) {
                submitButton.setProgress(100);
                AppLogger.getInstance().debug("login",event.getData().toString());
            }else{
                // The login still counts as complete when syncing local data fails; the toast
                // reports that only the theme update failed.
                submitButton.setProgress(100);
                Toast.makeText(this, "登录成功,但更新主题失败", Toast.LENGTH_SHORT).show();
                AppLogger.getInstance().debug("login", event.getErrorMsg());
            }
        }
    }

    @Override
    public void sendVerifyCode() {
        // For type 4 the old number is also sent, with null or empty replaced by "" so a null
        // value is never passed on.
        if(type != 4){
            AccountService.instance.verifyMobile(type, mobile);
        }else{
            // 获取短信验证码时需要旧手机号 避免是默认的 string maybe null
            if(oldMobile == null || oldMobile.isEmpty()){
                AccountService.instance.verifyOldMobile(type, mobile, "");
            }else {
                AccountService.instance.verifyOldMobile(type, mobile, oldMobile);
            }
        }
    }

    @Override
    public void onCodeComplete() {
        // The button is enabled only while the code is complete, and a leftover error state is
        // cleared so the next tap submits.
        submitButton.setEnabled(true);
        if (submitButton.getProgress() < 0) {
            submitButton.setProgress(0);
        }
    }

    @Override
    public void onCodeIncomplete() {
        submitButton.setEnabled(false);
    }

    @Override
    public void onComplete() {
        // Navigation waits 500 ms, letting the button's success state show before leaving.
        new VerifyHandler(this).sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected void navigateNext() {
        // For types 2 and 3, subType 10 opens the main screen on a cleared task and subType 4
        // opens MobileActivity for type 4; any other subType leaves the user here.
        if (type == 2 || type == 3) {
            if (subType == 10) {
                Intent intent = MainActivity.createIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (subType == 4) {
                Intent intent = new Intent(this, MobileActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        } else if(type == 4) {
            // Step 1 of the change flow moves to step 2, passing the number just verified as
            // oldMobile. Step 2 returns to a fresh main screen.
            if(step == 1){
                Intent intent = new Intent(this, MobileActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("step",2);
                intent.putExtra("oldMobile",mobile);
                startActivity(intent);
            }else if(step == 2){
                Intent intent = MainActivity.createIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }else if(type == 5){
            // Type 5 opens no screen; it posts a sticky TagEvent carrying the number and code. The
            // TagEvent handler below then receives it and finishes the activity.
            TagEvent tagEvent = new TagEvent("thirdparty_mobile_bind", "", true, new TempUserInfo(mobile, null, verifyCode));
            EventBus.getDefault().postSticky(tagEvent);
        }else {
            // Types 0, 1 and any unlisted type go on to PasswordSettingActivity with the number,
            // code and type.
            Intent intent = new Intent(this, PasswordSettingActivity.class);
            intent.putExtra("mobile", mobile);
            intent.putExtra("verifyCode", verifyCode);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    /**
     * Sticky delivery means the most recent TagEvent also reaches a subscriber that registers
     * after it was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent event) {
        if (event == null) return;
        if (event.getType().equals("thirdparty_mobile_bind")) {
            //关闭原来手机绑定页面
            finish();
        }
    }
}
