/*
 * Base for the login-flow screens. It holds the flow state (type, step, isLogin) that subclasses
 * fill from their intents, keeps the activity subscribed to EventBus only while resumed, and
 * drives an other-questions panel of help items. A subclass calls initViews after setContentView;
 * initViews finds the panel views, calls the setupQuestionList hook to fill questionItems and the
 * adapter, then wires item clicks that dispatch on each item's text. onComplete and navigateNext
 * are empty hooks for subclasses that finish a CircularProgressButton.
 */
package com.sina.mail.list.controller.login;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.sina.lib.common.BaseActivity;
import com.sina.lib.common.util.KeyboardUtils;
import com.sina.mail.list.R;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.controller.setting.FeedbackActivity;
import com.sina.mail.list.model.slist.AccountRepository;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserBaseActivity extends BaseActivity implements CircularProgressButton.OnCompleteListener {

    protected int type;
    protected int step;
    protected boolean isLogin;
    protected int subType = 10;
    protected List<String> questionItems;
    protected TextView otherQuestionButton;
    protected ImageView backButton;
    protected QuestionAdapter questionAdapter;
    protected ListView questionListView;
    protected View questionPanel;

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws when the same subscriber is registered twice, so registration is skipped
        // if it is already in place.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Subclass subscribers therefore miss events posted while the screen is paused.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Expects the layout to contain the back, other-question, list, panel and empty-area views.
     * Clicks read questionItems, so an override of setupQuestionList must assign it.
     */
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(helper);
        otherQuestionButton = (TextView) findViewById(R.id.other_question);
        otherQuestionButton.setOnClickListener(helper);
        questionListView = (ListView)findViewById(R.id.other_question_list_view);
        questionPanel = findViewById(R.id.other_question_view);
        findViewById(R.id.other_question_empty_view).setOnClickListener(helper);
        setupQuestionList();
        // 设置点击array里的选项的click事件
        setupQuestionClickListener();
    }

    /**
     * Empty hook: without an override, questionItems stays null and the list gets no adapter.
     */
    protected void setupQuestionList() {}

    protected void setupQuestionClickListener() {
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports one row more than questionItems; that last position is the
                // close row and hides the panel.
                if (position >= questionItems.size()) {
                    hideOtherQuestions();
                } else {
                    String item = questionItems.get(position);
                    Intent intent;
                    // Dispatch is by displayed text, so a subclass label must match a case
                    // exactly; the first case does nothing here.
                    switch (item) {
                        case "无法收到验证码？":
                            break;
                        case "联系客服":
                            // A signed-in user with a current account skips the dialog, and the
                            // account's getName2 value is passed as the mobile.
                            if (AccountRepository.INSTANCE.isLoggedIn() && AccountRepository.INSTANCE.getCurrentAccount2() != null) {
                                String name2 = AccountRepository.INSTANCE.getCurrentAccount2().getName2();
                                intent = new Intent(UserBaseActivity.this, FeedbackActivity.class);
                                intent.putExtra("mobile", name2);
                                startActivity(intent);
                            } else {
                                // inputType 3 is Android's phone input class, and inputRange(11,
                                // 11) accepts only 11-character entries. The callback also
                                // requires a leading 1, so any other entry only shows the format
                                // toast.
                                setCurrentDialog(new MaterialDialog.Builder(UserBaseActivity.this)
                                        .cancelable(true)
                                        .title("输入手机号")
                                        .content("请输入你的手机号，以便我们联系到你")
                                        .negativeText("取消")
                                        .inputType(3)
                                        .input("手机号", "", new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                String mobile = input.toString();
                                                if (!mobile.isEmpty() && mobile.startsWith("1")) {
                                                    Intent intent = new Intent(UserBaseActivity.this, FeedbackActivity.class);
                                                    intent.putExtra("mobile", mobile);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(UserBaseActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .inputRange(11, 11)
                                        .show());
                            }
                            break;
                        case "忘记密码？":
                            // Type 1 matches the value PasswordSettingActivity handles as a
                            // password reset.
                            intent = new Intent(UserBaseActivity.this, MobileActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            break;
                        case "验证码登录":
                            intent = new Intent(UserBaseActivity.this, MobileActivity.class);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Nothing is returned; PasswordSettingActivity reacts to the outcome in its slistLogin event
     * branch.
     */
    protected void loginWithCredentials(String mobile, String password) {
        AccountService.instance.login(mobile, password);
    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick call this first to handle the back, open-panel and
        // close-panel ids; other ids fall through.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.other_question:
                KeyboardUtils.hideSoftKeyboard(this);
                showOtherQuestions();
                break;
            case R.id.other_question_empty_view:
                hideOtherQuestions();
                break;
            default:
                break;
        }
    }

    protected void showOtherQuestions() {
        questionPanel.setVisibility(View.VISIBLE);
    }

    protected void hideOtherQuestions() {
        questionPanel.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
    }

    protected void navigateNext() {
    }

    public final class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    protected class QuestionAdapter extends BaseAdapter {
        public List<String> items;
        private Context context;

        public QuestionAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Count is the items plus one close row, so items must be non-null even when empty.
         */
        @Override
        public int getCount() { //增加叉叉
            return items.size()+1;
        }

        @Override
        public Object getItem(int i) {
            // The close row has no data and returns null.
            if(i >= items.size()){
                return null;
            }else{
                return items.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so the child lookups run only
            // when a row is first inflated.
            if(view==null){
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.other_question_item, parent,false);
                holder.titleView = (TextView) view.findViewById(R.id.other_question_title);
                holder.iconView = (ImageView) view.findViewById(R.id.other_question_button);
                view.setTag(holder);
            }else {
                holder = (ViewHolder)view.getTag();
            }

            // A recycled view may come from the close row, so normal rows make the title visible
            // again; the close row hides the title and swaps in the close icon.
            if(i<items.size()){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(items.get(i));
                holder.iconView.setImageResource(R.drawable.icon_meow);
            }else{
                holder.titleView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.icon_close);
            }
            return view;
        }
    }

}
