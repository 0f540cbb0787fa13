/*
 * Collects an 11-digit mobile number, asks AccountService to verify it, and forwards to the next
 * step of a flow chosen by the int type extra. A click on next validates the number, shows the
 * spinner and calls verifyMobile or verifyOldMobile; the answer arrives as an EventBus SlistEvent
 * on the main thread and sets the button to complete or error. onComplete then schedules
 * navigateNext through a delayed MobileHandler message, which passes type, mobile and the carried
 * step, subType or oldMobile to VerifyActivity or PasswordSettingActivity. A sticky
 * thirdparty_mobile_bind TagEvent closes the screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.sina.mail.list.R;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.model.event.SlistEvent;
import com.sina.mail.list.model.event.TagEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**手机号认证
 */
public class MobileActivity extends UserBaseActivity implements TextWatcher,CircularProgressButton.OnCompleteListener {

    private ImageView backButton2;
    private TextView otherQuestion;
    private EditText mobileInput;
    private CircularProgressButton nextButton;
    private TextView titleView;
    private String mobile;
    private String oldMobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        // 0 when absent; updateTitle, onClick and navigateNext all branch on it.
        type=getIntent().getIntExtra("type",0);
        // The incoming subType is passed back out as subType in navigateNext.
        subType=getIntent().getIntExtra("subType",10);
        // Picks the old-number or new-number title for type 4 and is passed on to VerifyActivity.
        step=getIntent().getIntExtra("step",0);
        // Prefills the input for types 1, 2, 3 and 6; for type 6 it is also the value passed on,
        // since that click branch never reads the input.
        mobile=getIntent().getStringExtra("mobile");
        // When present, type 4 checks the entered number against it through verifyOldMobile.
        oldMobile=getIntent().getStringExtra("oldMobile");

        backButton2=(ImageView)findViewById(R.id.btn_back);
        otherQuestion=(TextView)findViewById(R.id.other_question);
        mobileInput=(EditText)findViewById(R.id.input_account);
        nextButton=(CircularProgressButton)findViewById(R.id.btn_next);
        backButton2.setOnClickListener(clickListener);
        otherQuestion.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        nextButton.setOnComplete(this);
        mobileInput.addTextChangedListener(this);

        titleView=(TextView)findViewById(R.id.main_title);
        updateTitle();
        initViews();
    }

    private void updateTitle(){
        // Types 1, 3 and 6 and type 2 prefill the passed mobile under different titles; type 4
        // titles by step and never prefills; other types keep the layout's title.
        switch (type){
            case 1:
            case 3:
            case 6:
                titleView.setText("输入手机号");
                if (mobile!=null&&!mobile.isEmpty()){
                    mobileInput.setText(mobile);
                }
                break;
            case 2:
                titleView.setText("异地登录验证");
                if (mobile!=null&&!mobile.isEmpty()){
                    mobileInput.setText(mobile);
                }
                break;
            case 4:
                if (step==1){
                    titleView.setText("输入旧手机号");
                }else if (step==2){
                    titleView.setText("输入新手机号");
                }

                break;

        }
    }

    @Override
    protected void setupQuestionList() {
        super.setupQuestionList();
        questionItems=new ArrayList<String>();
        questionItems.add("联系客服");

        questionAdapter=new QuestionAdapter(this,questionItems);
        questionListView.setAdapter(questionAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        if (id==R.id.btn_next){
            // validateMobile also turns a click on an error-state button into a reset and returns
            // false.
            if (validateMobile()){
                nextButton.setIndeterminateProgressMode(true);
                nextButton.setProgress(50);
                switch (type) {

                    // Type 4 without an old number verifies only the entered one; with one, both
                    // are sent.
                    case 4:
                        mobile=mobileInput.getText().toString();
                        if (oldMobile==null||oldMobile.isEmpty()){
                            AccountService.instance.verifyMobile(type,mobile);
                        }else {
                            AccountService.instance.verifyOldMobile(type,mobile,oldMobile);
                        }
                        break;
                    case 5:
                        mobile=mobileInput.getText().toString();
                        AccountService.instance.verifyMobile(type,mobile);
                        break;
                    // Type 6 makes no server call: completing the button leads straight to
                    // navigateNext.
                    case 6:
                        nextButton.setProgress(100);
                        break;
                    default:
                        mobile=mobileInput.getText().toString();
                        AccountService.instance.verifyMobile(type,mobile);

                }

            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SlistEvent event){
        // Success completes the button, which leads to navigateNext; failure shows the error state
        // for a second and the server message.
        if ("slistVerifyMobile".equals(event.getType())){
            if (event.isSuccess()){
                    nextButton.setProgress(100);
            }else {
                resetNextButtonDelayed();
                Toast.makeText(MobileActivity.this,event.getMessage(),Toast.LENGTH_SHORT).show();

            }
        }
    }
    /**
     * The weak reference lets a finished activity be collected before a delayed message runs.
     * Message 0 resets an error-state button, and message 1 calls navigateNext.
     */
    private static class MobileHandler extends Handler {
        WeakReference<MobileActivity> activityRef;
        public MobileHandler(MobileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MobileActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    if (activity != null && activity.nextButton.getProgress() < 0) {
                        activity.nextButton.setProgress(0);
                    }
                    break;
                case 1:
                    if (activity!=null){
                        activity.navigateNext();
                    }
                    break;
            }
        }
    }
    /**
     * -1 shows the error state; message 0 after 1000 ms returns it to idle only if it is still in
     * error.
     */
    private void resetNextButtonDelayed() {
        nextButton.setProgress(-1);
        Handler handler = new MobileActivity.MobileHandler(this);
        handler.sendEmptyMessageDelayed(0, 1000);
    }
    private boolean validateMobile() {


        if (nextButton.getProgress()<0){
            nextButton.setProgress(0);
            return false;
        }
        String mobile=mobileInput.getText().toString();
        // Accepts exactly 11 digits starting with 1: 12345678901 passes, 23456789012 fails on the
        // first digit.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(mobile);
        boolean b = m.matches();
        if(!b) {
            mobileInput.setError("手机号格式错误");
            return false;
        }else {
            mobileInput.setError(null);
        }
        return true;
    }
    @Override
    public void afterTextChanged(Editable s) {

        String mobile=mobileInput.getText().toString();
        // Only the length is checked here, so 1234567890a enables the button and the pattern check
        // fails on click. Leaving the complete or error state returns the button to idle.
        if (mobile.length()==11){
            nextButton.setEnabled(true);
            if (nextButton.getProgress()<0||nextButton.getProgress()>=100) {
                nextButton.setProgress(0);
            }

        }else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void navigateNext() {
        // Type 4 forwards step, isLogin and oldMobile; type 5 and the default forward subType;
        // type 6 opens password setting at step 1.
        switch (type){
            case 4:
                Intent intent=new Intent(this,VerifyActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("mobile",mobile);
                intent.putExtra("step",step);
                intent.putExtra("isLogin",isLogin);
                intent.putExtra("oldMobile",oldMobile);
                startActivity(intent);
                break;
            case 5:
                Intent intent3=new Intent(this,VerifyActivity.class);
                intent3.putExtra("type",type);
                intent3.putExtra("mobile",mobile);
                intent3.putExtra("subType",subType);
                startActivity(intent3);
                break;

            case 6:
                Intent intent2=new Intent(this,PasswordSettingActivity.class);
                intent2.putExtra("type",type);
                intent2.putExtra("mobile",mobile);
                intent2.putExtra("step",1);
                startActivity(intent2);
                break;
            default:
                Intent intent1=new Intent(this,VerifyActivity.class);
                intent1.putExtra("type",type);
                intent1.putExtra("mobile",mobile);
                intent1.putExtra("subType",subType);
                startActivity(intent1);
                break;
        }


    }

    /**
     * The sticky bind event closes this screen; unlike LoginActivity, this subscriber leaves the
     * sticky event in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent tagEvent){
        if (tagEvent!=null){
            if (tagEvent.getType().equals("thirdparty_mobile_bind")){
                finish();
            }
        }


    }

    @Override
    public void onComplete() {
        // navigateNext runs 500 ms later through the handler, not directly.
        Handler handler = new MobileActivity.MobileHandler(this);
        handler.sendEmptyMessageDelayed(1, 500);
    }

}
