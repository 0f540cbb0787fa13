/*
 * Lets the user write feedback with a contact email and up to three images, then sends it and
 * reports the result. onClick either edits the image list, starts the permission check that leads
 * to openImagePicker, or checks the form and hands the text and paths to FeedbackTask. imagePaths
 * alone decides what the three preview slots show: every change to it is followed by
 * refreshImages, which redraws the slots from the list. The send result arrives later as a
 * SettingEvent on the main thread, which closes the progress dialog and shows success or failure.
 */
package com.sina.mail.list.controller.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sina.lib.common.BaseActivity;
import com.sina.lib.common.util.ImagePicker;
import com.sina.mail.list.R;
import com.sina.mail.list.account.FeedbackTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends BaseActivity implements ImagePicker.ResultCallback {

    private EditText emailInput;
    private EditText contentInput;

    private RelativeLayout containerOne;
    private ImageView imageOne;

    private RelativeLayout containerTwo;
    private ImageView imageTwo;

    private RelativeLayout containerThree;
    private ImageView imageThree;

    private FrameLayout addButtonContainer;

    /**
     * Slot arrays in display order, where index i of each shows imagePaths.get(i).
     */
    private View[] containers;
    private ImageView[] images;

    /**
     * Chosen image paths in display order, at most three. Removing one shifts the later entries
     * down.
     */
    private List<String> imagePaths;

    private ImagePicker imagePicker;

    /**
     * Read from the launching intent and passed unchanged to the feedback task.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mobile = getIntent().getStringExtra("mobile");
        // Binds the view fields first, because the slot arrays below are built from them and would
        // hold nulls otherwise.
        createIntent();
        imagePaths = new ArrayList<>(3);

        containers = new View[]{containerOne, containerTwo, containerThree};
        images = new ImageView[]{imageOne, imageTwo, imageThree};
        // Registered until destroy, so a send that ends while the screen is away still closes the
        // progress dialog.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the input, slot and add-button views, shows the toolbar submit button, and wires the
     * back, submit, add and three delete buttons to the inherited helper listener.
     */
    protected void createIntent() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.feedback_page);
        emailInput = (EditText) findViewById(R.id.et_feedback_email);
        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        containerOne = (RelativeLayout) findViewById(R.id.rl_feedback_img_container_one);
        imageOne = (ImageView) findViewById(R.id.iv_feedback_img_one);
        containerTwo = (RelativeLayout) findViewById(R.id.rl_feedback_img_container_two);
        imageTwo = (ImageView) findViewById(R.id.iv_feedback_img_two);
        containerThree = (RelativeLayout) findViewById(R.id.rl_feedback_img_container_three);
        imageThree = (ImageView) findViewById(R.id.iv_feedback_img_three);

        addButtonContainer = (FrameLayout) findViewById(R.id.fl_feedback_add_btn_container);

        findViewById(R.id.btn_feedback_add_img).setOnClickListener(helper);
        findViewById(R.id.btn_feedback_del_img_one).setOnClickListener(helper);
        findViewById(R.id.btn_feedback_del_img_two).setOnClickListener(helper);
        findViewById(R.id.btn_feedback_del_img_three).setOnClickListener(helper);

        TextView submit = (TextView) findViewById(R.id.btn_toolbar_right);
        submit.setVisibility(View.VISIBLE);
        submit.setText(R.string.submit);

        submit.setOnClickListener(helper);
        findViewById(R.id.btn_toolbar_back).setOnClickListener(helper);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingEvent(SettingEvent event) {
        // Read before the switch so the progress dialog from the send can be recognised by its
        // tag.
        MaterialDialog currentDialog = getCurrentDialog();
        switch (event.type) {
            case "feedbackRequestCompleted": {
                // Only the progress dialog shown at submit, identified by its tag, is dismissed
                // here. Any other current dialog is not dismissed by this code.
                if (currentDialog != null && "senddingFeedbackDialog".equals(currentDialog.getTag())) {
                    currentDialog.dismiss();
                    setCurrentDialog(null);
                }

                if (event.success) {
                    setCurrentDialog(new MaterialDialog.Builder(this)
                            .canceledOnTouchOutside(false)
                            .title("反馈发送成功")
                            .content("我们会尽快处理您反馈的问题，感谢您的支持，给您带来的不便我们深表歉意。")
                            .positiveText("确定")
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Any button on the success dialog leaves the screen.
                                    onBackPressed();
                                }
                            }).show());
                } else {
                    setCurrentDialog(new MaterialDialog.Builder(this)
                            .canceledOnTouchOutside(false)
                            .title("反馈发送失败")
                            .content("感谢您的支持，给您带来的不便我们深表歉意。")
                            .positiveText("确定").show());
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_toolbar_back) {
            onBackPressed();

        } else if (id == R.id.btn_feedback_del_img_one) {
            // Each delete acts only if its slot holds an image. Removing from the list shifts
            // later images forward. For example, with [a, b, c], deleting slot one gives [b, c];
            // refreshImages then shows b and c in slots one and two, hides slot three and shows
            // the add button again.
            if (imagePaths.size() >= 1) {
                imagePaths.remove(0);
                refreshImages();
            }
        } else if (id == R.id.btn_feedback_del_img_two) {
            if (imagePaths.size() >= 2) {
                imagePaths.remove(1);
                refreshImages();
            }
        } else if (id == R.id.btn_feedback_del_img_three) {
            if (imagePaths.size() == 3) {
                imagePaths.remove(2);
                refreshImages();
            }
        } else if (id == R.id.btn_feedback_add_img) {
            // Opens the picker at once if camera and storage access are already granted. Otherwise
            // the request result comes back through onRequestPermissionsResult.
            FeedbackPermissions.checkImagePermissions(this);

        } else if (id == R.id.btn_toolbar_right) {
            String content = contentInput.getText().toString();
            String email = emailInput.getText().toString();
            // Both the email and the content must be non-empty, or a hint dialog is shown and
            // nothing is sent.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(content)) {
                setCurrentDialog(new MaterialDialog.Builder(this)
                        .content("详细填写您遇到的问题有助于我们尽快为您解决")
                        .positiveText("确定").show());
                return;
            }
            // The sender name comes from the intent's email extra, separate from the contact
            // address typed above.
            String name = getIntent().getStringExtra("email");

            FeedbackTask task = FeedbackTask.INSTANCE;
            String APP_VERSION = "Slist 1.1.0.26";
            String ANDROID_VERSION = "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
            String DEV_VERSION = Build.MANUFACTURER + " " + Build.MODEL;

            // Tagged so that onSettingEvent can tell this dialog apart from others and close it
            // when the result arrives.
            setCurrentDialog(new MaterialDialog.Builder(this)
                    .canceledOnTouchOutside(false)
                    .title("请稍候")
                    .tag("senddingFeedbackDialog")
                    .content("正在发送您的反馈给我们的客服人员。")
                    .progress(true, 0)
                    .widgetColorRes(R.color.colorPrimary)
                    .show());

            // Separates lines with both a newline and a <br> tag, then adds the contact address,
            // app version, OS release with API level, and device maker and model below a divider
            // line.
            String body = content + "\n" +
                    "<br>------------------------------------------------------------\n" +
                    "<br>联系邮箱：" + email + "\n" +
                    "<br>APP版本：" + APP_VERSION + "\n" +
                    "<br>系统版本：" + ANDROID_VERSION + "\n" +
                    "<br>设备型号：" + DEV_VERSION;

            // The progress dialog stays up until onSettingEvent receives a
            // feedbackRequestCompleted event.
            task.submitFeedback(mobile, name, body, imagePaths);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FeedbackPermissions.onImagePermissionsResult(this, requestCode, grantResults);
    }

    void openImagePicker() {
        // Asks only for the free slots: with one image already chosen, 3 - 1 = 2 more may be
        // picked.
        getImagePicker().openPicker(3 - imagePaths.size(), true);
    }

    /**
     * Created on first use and then reused. Setting this activity as the callback sends picked
     * images to onImagesPicked.
     */
    private ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this, "com.sina.mail.list.fileprovider");
            imagePicker.setCallback(this);
        }
        return imagePicker;
    }

    void onPermissionDenied() {
        showMissingPermission();
    }

    /**
     * Redraws all three slots from imagePaths. Slot i shows path i, loaded center-cropped by
     * Glide, or is hidden with its image cleared when the list is shorter than i + 1. The add
     * button shows only while fewer than three images are chosen.
     */
    private void refreshImages() {

        for (int i = 0; i < containers.length; i++) {
            if (imagePaths.size() > i) {
                containers[i].setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(this).load(imagePaths.get(i)).apply(options).into(images[i]);
            } else {
                containers[i].setVisibility(View.GONE);
                images[i].setImageDrawable(null);
            }
        }

        if (imagePaths.size() < 3) {
            addButtonContainer.setVisibility(View.VISIBLE);
        } else {
            addButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Cancelled or failed results are not forwarded to the picker. A screen recreated while
            // the picker was open has none yet, so one is made.
            getImagePicker().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A picker exists only if one was opened, so it is detached only then. EventBus
        // unregistering comes before the base teardown.
        if (imagePicker != null) {
            imagePicker.detach();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onImagesPicked(@NonNull List<String> photos, boolean isFilePath) {
        // Adds the picked paths while fewer than three are held, then redraws the slots.
        if (imagePaths != null && imagePaths.size() < 3) {
            imagePaths.addAll(photos);
            refreshImages();
        }
    }
}
