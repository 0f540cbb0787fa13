/*
 * Renders one of three settings pages, chosen by the "type" intent extra: 0 is the main list
 * (login header, cache, app lock, fingerprint, feedback), 1 is the account list with a logout
 * button, and 2 is a nickname editor that hands its text back through setResult. All pages share
 * the static currentUser and needsReload, so a change saved on page 1 flags page 0 to rebuild on
 * its next onResume. Profile changes go out through AccountService and come back as EventBus
 * events, which drive a chain of refetch, rebuild and notify. Avatars pass through Matisse
 * picking, UCrop cropping and a JPEG rewrite before upload.
 */
package com.sina.mail.list.controller.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dd.CircularProgressButton;
import com.sina.lib.common.BaseActivity;
import com.sina.lib.common.util.AppLogger;
import com.sina.lib.common.util.GlideImageLoader;
import com.sina.lib.common.util.PrefsUtils;
import com.sina.lib.common.widget.BottomPopup;
import com.sina.lib.common.widget.ClickDelegate;
import com.sina.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration;
import com.sina.mail.list.R;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.controller.MainActivity;
import com.sina.mail.list.controller.PopupManager;
import com.sina.mail.list.controller.login.LoginActivity;
import com.sina.mail.list.controller.login.PasswordSettingActivity;
import com.sina.mail.list.controller.login.VerifyActivity;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.event.SlistEvent;
import com.sina.mail.list.model.slist.AccountRepository;
import com.sina.mail.list.utils.AttachmentFiles.AttachmentUtils;
import com.sina.mail.list.utils.fingerprint.helper.FingerprintManager;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the completion listener of the logout button, and that callback leads to
 * returnToMain.
 */
public class SettingActivity extends BaseActivity implements CircularProgressButton.OnCompleteListener {

    /**
     * Read once from the "type" extra in onCreate. Values 0, 1 and 2 select a page; any other
     * value sets up only the version text and builds no rows.
     */
    private int pageType = 0;
    protected RecyclerView recyclerView;
    protected SettingAdapter adapter;
    /**
     * Backing list of the adapter. buildItems refills it in place, so the adapter keeps the same
     * reference. Holders index into it through the position tag.
     */
    List<SettingItem> items;
    /**
     * True from the start of a profile or mobile-verification request until its result event, or
     * an IO failure, arrives. While true, progressWrapper is shown and back presses are ignored.
     */
    protected boolean uploading = false;
    /**
     * Static so that any instance can ask the page-0 instance to rebuild on its next onResume. It
     * is set after a successful account refetch and before the password-protection screens are
     * opened.
     */
    protected static boolean needsReload = false;
    /**
     * Static and shared across pages. loadCurrentUser only overwrites it with a non-null account,
     * so the previous value stays when no account is current.
     */
    protected static Folder currentUser;
    protected View progressWrapper;
    protected TextView saveButton;
    protected CircularProgressButton logoutButton;
    protected EditText nicknameEdit;
    protected TextView nicknameTips;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which gives the main page.
        pageType = intent.getIntExtra("type", 0);
        versionText = findViewById(R.id.tvAppVersion);
        versionText.setText(getString(R.string.appName) + " 1.1.0.26");
        // The user must be loaded before buildItems, because both the logged-in header and the
        // account rows read currentUser fields.
        loadCurrentUser();
        buildItems();

        findViewById(R.id.iv_return).setOnClickListener(mHelper);
        TextView tv_title = findViewById(R.id.tv_title);
        progressWrapper = findViewById(R.id.progressBarWrapper);

        if (pageType == 0) {
            tv_title.setText(R.string.setting_page_mine);
            setupRecyclerView();
        } else if (pageType == 1) {
            tv_title.setText(R.string.setting_page_account);
            setupRecyclerView();
            // Only page 1 shows the logout button. Its progress starts at 0, the idle value that
            // logout() expects.
            logoutButton = findViewById(R.id.btn_logout);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(mHelper);
            logoutButton.setOnComplete(this);
            logoutButton.setProgress(0);
        } else if (pageType == 2) {
            tv_title.setText(R.string.setting_page_nickname);
            // Page 2 creates no adapter; only the edit field, its tips and the save button are
            // shown.
            recyclerView = findViewById(R.id.setting_list);
            recyclerView.setVisibility(View.GONE);
            nicknameEdit = findViewById(R.id.nickname_edittext);
            nicknameTips = findViewById(R.id.nickname_tips);
            nicknameEdit.setVisibility(View.VISIBLE);
            // Prefills the field with the current name and puts the cursor at its end. A null or
            // empty name leaves the field blank.
            if (currentUser.getDisplayName() != null && !currentUser.getDisplayName().isEmpty()) {
                nicknameEdit.setText(currentUser.getDisplayName());
                nicknameEdit.setSelection(currentUser.getDisplayName().length());
            }
            nicknameTips.setVisibility(View.VISIBLE);
            nicknameEdit.setOnClickListener(mHelper);
            saveButton = findViewById(R.id.btn_save);
            saveButton.setText(R.string.save);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(mHelper);
        }
    }

    /**
     * Attaches a fresh SettingAdapter that reads the shared items list, laid out vertically with
     * dividers in the window background colour.
     */
    public void setupRecyclerView() {
        recyclerView = findViewById(R.id.setting_list);
        adapter = new SettingAdapter();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        RecyclerView.ItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.bgWindow))
                .build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called in onCreate and again after a successful account refetch, so rows built afterwards
     * show the new name and icon.
     */
    private void loadCurrentUser() {
        Folder user = AccountService.instance.getCurrentAccount();
        if (user != null) currentUser = user;
    }

    /**
     * Fills items with the rows for the current page. Divider rows from createEmpty separate the
     * groups, and each row's type selects its holder in the adapter.
     */
    private void buildItems(){
        if(items != null){
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        if (pageType == 0) {
            if (AccountRepository.INSTANCE.isLoggedIn()) {
                // When logged in, the header gets the local avatar path for the user's name2, the
                // remote icon and the display name. When logged out, empty path and icon make
                // loadAvatar fall back to the default image.
                items.add(SettingItem.createAvatarWithSummary(AttachmentUtils.getAvatarPath(currentUser.getName2()), currentUser.getIcon(), currentUser.getDisplayName(), ""));
            } else {
                items.add(SettingItem.createAvatarWithSummary("", "", "立即登录", "登录后可免费备份数据"));
            }

            items.add(SettingItem.createEmpty());

            // The summary is the cache size text from AttachmentUtils, recomputed each time the
            // row is built.
            items.add(SettingItem.create(R.drawable.clear_cache, "清除缓存", AttachmentUtils.getCacheSize(), true));
            // The stored protection password is compared with the empty string: any non-empty
            // value gives the summary "已设置", otherwise "未设置". That summary later decides what a
            // click on this row does.
            Object pass = PrefsUtils.getPref("common_category", "protect_password", "");
            String value = "";
            if (!"".equals(pass)) {
                value = "已设置";
            } else {
                value = "未设置";
            }
            items.add(SettingItem.create(R.drawable.icon_lock, "应用密码保护",value, true));
            // The fingerprint switch is listed only when a protection password exists and the
            // device reports fingerprint support. Its checked state defaults to true when the pref
            // is unset.
            if (!"".equals(pass) && FingerprintManager.getInstance(this).isAvailable()) {
                items.add(SettingItem.createCheckable(R.drawable.icon_touchid, "使用指纹解锁", PrefsUtils.getPref("common_category", "enable_fingerpr", true)));
            }

            items.add(SettingItem.createEmpty());

            items.add(SettingItem.create(R.drawable.feedback, "意见反馈", "", true));

        } else if (pageType == 1) {
            items.add(SettingItem.createAvatar(AttachmentUtils.getAvatarPath(currentUser.getName2()), currentUser.getIcon(), "头像"));
            items.add(SettingItem.create(R.drawable.how_to_use, "昵称", currentUser.getDisplayName(), false));

            items.add(SettingItem.createEmpty());

            // The password row always shows "已设置"; a click on it opens PasswordSettingActivity
            // instead of reading any stored value.
            items.add(SettingItem.create(R.drawable.how_to_use, "密码", "已设置", false));
            items.add(SettingItem.create(R.drawable.how_to_use, "手机号", currentUser.getName2(), false));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Events are delivered only between onResume and onPause, so events posted while another
        // page is on top never reach this one. Page 0 catches up through needsReload instead.
        EventBus.getDefault().register(this);
        // Only page 0 rebuilds here. The flag is cleared afterwards, so one request causes one
        // rebuild.
        if (needsReload && pageType == 0) {
            buildItems();
            adapter.notifyDataSetChanged();
            needsReload = false;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The return arrow, the logout button and the save button are the
        // ids handled, and each belongs to its own page.
        int viewId = v.getId();
        if (viewId == R.id.iv_return) {
            onBackPressed();
        } else if (viewId == R.id.btn_logout) {
            logout();
        } else if (viewId == R.id.btn_save) {
            String nickname = nicknameEdit.getText().toString();
            // Accepted nicknames are 3 to 15 Chinese characters or characters from \w, '-' or '_'.
            // Valid input is returned through setResult with the "nickname" extra.
            if (!Pattern.matches("^[\\u4e00-\\u9fa5\\w-_]{3,15}", nickname)) {
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("格式错误")
                        .content("昵称为3-15位中英文、数字、\"-\"或\"_\"号，请重新输入")
                        .positiveText("确定")
                        .show();
                setCurrentDialog(dialog);
            } else {
                // The nickname travels back to the page that started this one with request code
                // 100. Nothing is saved here.
                Intent intent = new Intent();
                intent.putExtra("nickname", nickname);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the nickname page. A non-empty result shows the overlay, blocks back and
        // sends the new name with an empty avatar path; the outcome arrives as a slistFixAccount
        // event.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("nickname");
                if (!result.isEmpty()) {
                    progressWrapper.setVisibility(View.VISIBLE);
                    uploading = true;
                    String userId = AccountService.instance.getCurrentAccount().getName2();
                    AccountService.instance.updateProfile(userId, data.getStringExtra("nickname"), "");
                } else {
                    Toast.makeText(this, "修改昵称失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                List<Uri> mSelected;
                mSelected = Matisse.obtainResult(data);
                if (mSelected.size() > 0) {
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    UCrop.of(mSelected.get(0), Uri.fromFile(new File(AttachmentUtils.getAvatarPath(currentUser.getName2()))))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(300, 300)
                            .withOptions(options)
                            .start(SettingActivity.this);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
            // A file that cannot be decoded yields null, and then nothing further happens: no
            // overlay and no upload.
            if (bitmap != null) {
                progressWrapper.setVisibility(View.VISIBLE);
                uploading = true;
                try {
                    Bitmap scaledBitmap = scaleBitmap(bitmap,300,300);
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(resultUri.getPath()));
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();

                    String userId = AccountService.instance.getCurrentAccount().getName2();
                    AccountService.instance.updateProfile(userId, "", resultUri.getPath());

                } catch (IOException e) {
                    Toast.makeText(SettingActivity.this, "文件读写发生错误", Toast.LENGTH_SHORT).show();
                    progressWrapper.setVisibility(View.GONE);
                    uploading = false;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload or verification is pending, the back press is swallowed, so the page
        // stays alive to receive the result event.
        if (!uploading) {
            super.onBackPressed();
        }
    }

    void openImagePicker(){
         // Allows a single JPEG or PNG, with camera capture enabled. Captured photos go through
         // the given file provider authority, and the result returns with request code 101.
         Matisse.from(SettingActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .capture(true)
                .imageEngine(new GlideImageLoader())
                .theme(R.style.Matisse_Zhihu)
                .captureStrategy(new CaptureStrategy(false, "com.sina.mail.list.fileprovider"))
                .forResult(101);
    }

    void onStoragePermissionDenied() {
        // Handles a refused storage permission by showing the base activity's missing-permission
        // notice.
        showMissingPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to SettingPermissions, which decides the follow-up for the
        // storage request.
        SettingPermissions.onStoragePermissionResult(this,requestCode,grantResults);
    }

    /**
     * Returns the input unchanged when it is already 300 by 300. Otherwise each axis is scaled
     * separately, so the aspect ratio is not kept. Example: a 600 by 450 bitmap uses factors 0.5
     * and about 0.667 and comes out near 300 by 300.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int w, int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height == 300 && width == 300) {
            return bitmap;
        }
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
    }
    @Override
    public void onComplete() {
        SettingHandler handler = new SettingHandler(this);
        handler.sendEmptyMessageDelayed(1, 500);

    }
    /**
     * A negative progress is the button's error state; a click then only resets it to idle.
     * Otherwise the button spins at 50, the repository logout runs for the current user's name2,
     * and progress 100 moves the button to its complete state.
     */
    public void logout() {
        if (logoutButton.getProgress() < 0) {
            logoutButton.setProgress(0);
        } else {
            logoutButton.setIndeterminateProgressMode(true);
            logoutButton.setProgress(50);
            String userId = AccountService.instance.getCurrentAccount().getName2();
            AccountRepository.INSTANCE.logout(userId);
            logoutButton.setProgress(100);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingEvent(SlistEvent event) {
        if ("slistFixAccount".equals(event.getType())) {
            if (event.isSuccess()) {
                // The overlay stays visible here; it is cleared when the refetch result arrives.
                AccountService.instance.getAccount(currentUser.getName2());
            } else {
                Toast.makeText(this, "上传个人信息失败, 请重试", Toast.LENGTH_SHORT).show();
                progressWrapper.setVisibility(View.GONE);
                uploading = false;
            }
        } else if ("slistGetAccount".equals(event.getType())) {
            progressWrapper.setVisibility(View.GONE);
            uploading = false;
            if (event.isSuccess()) {
                loadCurrentUser();
                buildItems();
                adapter.notifyDataSetChanged();
                needsReload = true;
                AppLogger.getInstance().debug("uploadProfile", "success");
            } else {
                AppLogger.getInstance().debug("uploadProfile", "failed");
            }
        } else if ("slistVerifyMobile".equals(event.getType())) {
            progressWrapper.setVisibility(View.GONE);
            uploading = false;
            if (event.isSuccess()) {
                Intent intent = new Intent(this, VerifyActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("step", 1);
                intent.putExtra("mobile", currentUser.getName2());
                startActivity(intent);
            } else {
                Toast.makeText(this, event.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void returnToMain() {
        Intent intent = MainActivity.createIntent(this);
        // Starts the main screen as the root of a new task, which drops every activity of the old
        // task, including the other settings pages.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Static, with a weak reference, so a delayed message does not keep a finished activity alive.
     * Messages that arrive after the activity has been collected are dropped.
     */
    private static class SettingHandler extends Handler {
        WeakReference<SettingActivity> activityRef;

        public SettingHandler(SettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingActivity activity = activityRef.get();
            switch (msg.what) {
                // Case 0 resets a logout button left in its error state back to idle.
                case 0:
                    if (activity != null) {
                        if (activity.logoutButton.getProgress() < 0) {
                            activity.logoutButton.setProgress(0);
                        }
                    }
                    break;
                // Case 1 is the delayed step posted by onComplete.
                case 1:
                    if (activity != null) activity.returnToMain();
                    break;
            }
        }
    }

    /**
     * Holder for divider rows (view type 0), which bind nothing.
     */
    class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(View itemView) {
            super(itemView);
        }
    }
    class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView avatarView;
        TextView titleView;
        TextView subtitleView;
        public HeadHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.head_image);
            titleView = itemView.findViewById(R.id.head_title);
            subtitleView = itemView.findViewById(R.id.head_subtitle);
            itemView.setOnClickListener(new ClickDelegate(this));
        }

        /**
         * A logged-in header uses the larger title size and hides the subtitle. A logged-out
         * header uses the content size and shows the sign-in prompt from its summary.
         */
        public void bind(SettingItem item) {
            loadAvatar(item, avatarView);
            if (AccountRepository.INSTANCE.isLoggedIn()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textTitle));
                subtitleView.setVisibility(View.GONE);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textContent));
                subtitleView.setVisibility(View.VISIBLE);
            }
            titleView.setText(item.title);
            subtitleView.setText(item.summary);
        }

        @Override
        public void onClick(View view) {
            // The tag is the adapter position set in onBindViewHolder; the holder uses it to look
            // up its row in items.
            Integer position = (Integer) view.getTag();
            SettingItem item = items.get(position);
            // 2: head item
            if (item.getType() == 2) {
                // Logged-in users open this activity again as page 1, the account page; everyone
                // else goes to login.
                if (AccountRepository.INSTANCE.isLoggedIn()) {
                    Intent intent = new Intent(SettingActivity.this,  SettingActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this,  LoginActivity.class);
                    startActivity(intent);
                }

            }
        }
    }
    /**
     * Holder for plain rows (type 1). The click behaviour is chosen by the row's title text, so
     * these titles must match the ones set in buildItems.
     */
    class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView, subtitleView;

        public NormalHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.normal_icon);
            titleView = itemView.findViewById(R.id.normal_title);
            subtitleView = itemView.findViewById(R.id.normal_subtitle);
            itemView.setOnClickListener(new ClickDelegate(this));
        }

        public void bind(SettingItem item) {
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.title);
            subtitleView.setText(item.summary);
            // The enabled flag only controls whether the icon is shown.
            if (item.enabled) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            SettingItem item = items.get(position);
            // 1: normal item
            if (item.getType() == 1) {
                // Clearing the cache replaces the row with a new item carrying the recomputed
                // size, and only that row is redrawn.
                if ("清除缓存".equals(item.title)) {
                    AttachmentUtils.clearCache();
                    items.set(position,
                            SettingItem.create(R.drawable.clear_cache, "清除缓存", AttachmentUtils.getCacheSize(), true));
                    adapter.notifyItemChanged(position);
                } else if ("如何使用？".equals(item.title)) {
                    // no action for this item
                } else if ("意见反馈".equals(item.title)) {
                    // For a logged-in user the phone number comes from the account; otherwise the
                    // user is asked to type one in.
                    if (AccountRepository.INSTANCE.isLoggedIn() && AccountRepository.INSTANCE.getLoggedInAccount() != null) {
                        String mobile = AccountRepository.INSTANCE.getLoggedInAccount().getName2();
                        Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                    } else {
                        MaterialDialog dialog = new MaterialDialog.Builder(SettingActivity.this)
                                .cancelable(true)
                                .title("输入手机号")
                                .content("请输入你的手机号，以便我们联系到你")
                                .negativeText("取消")
                                .inputType(3)
                                .input("手机号", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        String mobile = input.toString();
                                        // The entered phone number is checked only for being
                                        // non-empty and starting with "1". The dialog's inputRange(11, 11)
                                        // call is the length setting on the input.
                                        if (mobile.isEmpty() || !mobile.startsWith("1")) {
                                            Toast.makeText(SettingActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                                            intent.putExtra("mobile", mobile);
                                            startActivity(intent);
                                        }
                                    }
                                })
                                .inputRange(11, 11)
                                .show();
                        setCurrentDialog(dialog);

                    }
                } else if ("昵称".equals(item.title)) {
                    // Opens page 2 for a result; the entered nickname comes back through
                    // onActivityResult with request code 100.
                    Intent intent = new Intent(SettingActivity.this,  SettingActivity.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent,100);
                } else if ("密码".equals(item.title)) {
                    Intent intent = new Intent(SettingActivity.this, PasswordSettingActivity.class);
                    // Opens the password change as type 6, starting at step 1, for the current
                    // account's number.
                    intent.putExtra("type", 6);
                    intent.putExtra("mobile", AccountService.instance.getCurrentAccount().getName2());
                    intent.putExtra("step", 1);
                    intent.putExtra("isLogin", true);
                    startActivity(intent);
                } else if ("手机号".equals(item.title)) {
                    // Changing the number first asks for confirmation. On yes, the overlay shows
                    // and a verification request of type 4 is sent; the answer arrives as a
                    // slistVerifyMobile event.
                    MaterialDialog dialog = new MaterialDialog.Builder(SettingActivity.this)
                            .canceledOnTouchOutside(true)
                            .title("修改手机号")
                            .content("修改手机号需要号码验证，是否继续")
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    progressWrapper.setVisibility(View.VISIBLE);
                                    uploading = true;
                                    AccountService.instance.verifyMobile(4, currentUser.getName2());
                                }
                            }).show();
                    setCurrentDialog(dialog);

                } else if ("应用密码保护".equals(item.title)){
                    // The summary set in buildItems decides the path. With no password, the setup
                    // screen opens in mode 0. With one, a bottom popup tagged POPUP_TAG_PROTECT
                    // offers choices that onPopupEvent handles. needsReload makes page 0 refresh
                    // the summary when it resumes.
                    if ("未设置".equals(item.summary)) {
                        needsReload = true;
                        startActivity(PasswordProtectActivity.newIntent(SettingActivity.this, 0));
                    } else {
                        PopupManager pm = PopupManager.instance;
                        BottomPopup popup = pm.createPasswordPopup("POPUP_TAG_PROTECT", SettingActivity.this);
                        PopupManager.instance.showPopupInstance(SettingActivity.this, "POPUP_TAG_PROTECT", popup);
                    }
                }
            }
        }
    }
    /**
     * Holder for the avatar row of the account page (type 3). A click hands control to
     * SettingPermissions for the storage permission check.
     */
    class ProfileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView titleView;

        public ProfileHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.profile_image);
            titleView = itemView.findViewById(R.id.profile_title);
            itemView.setOnClickListener(new ClickDelegate(this));
        }

        public void bind(SettingItem item) {
            loadAvatar(item, avatarView);
            titleView.setText(item.title);
        }

        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            SettingItem item = items.get(position);
            // 3: profile item
            if(item.getType() == 3) {
                SettingPermissions.checkStoragePermission(SettingActivity.this);
            }
        }
    }
    /**
     * Holder for toggle rows (type 4). The row click does nothing; only the switch itself changes
     * state.
     */
    class SwitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView iconView;
        TextView titleView;
        SwitchCompat stateSwitch;

        public SwitchHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.normal_icon);
            titleView = itemView.findViewById(R.id.normal_title);
            stateSwitch = itemView.findViewById(R.id.sw_state);
            itemView.setOnClickListener(new ClickDelegate(this));
        }
        public void bind(SettingItem item) {
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.title);
            if (item.enabled) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            stateSwitch.setChecked(item.checked);
            // Each toggle of the fingerprint row writes its new value to the "enable_fingerpr"
            // pref that buildItems reads.
            stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if ("使用指纹解锁".equals(item.title)) {
                        PrefsUtils.putPref("common_category", "enable_fingerpr", b);

                    }
                }
            });
        }
        @Override
        public void onClick(View view) {

        }
    }
    private void loadAvatar(SettingItem item, ImageView iconView) {
        // A local avatar file is loaded with both caches skipped, because the file is overwritten
        // at the same path after each crop. Otherwise the remote icon URL in item.iconUrl is used,
        // and otherwise the default icon.
        if (!TextUtils.isEmpty(item.avatarPath) && new File(item.avatarPath).exists()) {
            AppLogger.getInstance().debug("SettingAvatar", "show local " + item.avatarPath);
            Glide.with(SettingActivity.this).
                    load(item.avatarPath).
                    apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(item.iconRes)
                            .placeholder(item.iconRes)
                            .optionalCircleCrop())
                    .into(iconView);
        } else if (!TextUtils.isEmpty(item.iconUrl)) {
            AppLogger.getInstance().debug("SettingAvatar", "show remote " + item.iconUrl);
            Glide.with(SettingActivity.this)
                    .load(item.iconUrl)
                    .apply(new RequestOptions()
                            .error(item.iconRes)
                            .placeholder(item.iconRes)
                            .optionalCircleCrop())
                    .into(iconView);
        } else {
            AppLogger.getInstance().debug("SettingAvatar", "show default");
            // With neither a local file nor a URL, iconRes is shown directly. The same iconRes
            // also serves as placeholder and error image in both Glide branches.
            iconView.setImageResource(item.iconRes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopupEvent(BottomPopup.PopupEvent event) {
        if (!isResumed()) return;
        if (event.getTag().equals("POPUP_TAG_PROTECT")) {
            if (event.getType().equals("itemClick")) {
                // The change-password entry opens mode 2 and delete opens mode 3. Each flags page
                // 0 for a rebuild so the protection summary updates.
                if(event.getPayload().equals(getString(R.string.change_password))) {
                    needsReload = true;
                    startActivity(PasswordProtectActivity.newIntent(this, 2));
                } else if(event.getPayload().equals(getString(R.string.delete))){
                    needsReload = true;
                    startActivity(PasswordProtectActivity.newIntent(this, 3));
                }
            }else if (event.getType().equals("popupCloseClick")) {
                Log.e("SettingActivity", "dialog closed");
            }
        }
    }
    /**
     * Reads the activity's items list directly, so rows change through buildItems followed by a
     * notify call.
     */
    class SettingAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
        @Override
        public int getItemViewType(int position) {
            // A row's type value is used as its view type, following the mapping noted below.
            return items.get(position).getType();
        }

        // view types: 0 divider, 1 normal, 2 head, 3 profile, 4 switch
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View normalView = inflater.inflate(R.layout.normal_item_setting_list, parent, false);
                    return new NormalHolder(normalView);
                case 2:
                    View headView = inflater.inflate(R.layout.head_item_setting_list, parent, false);
                    return new HeadHolder(headView);
                case 3:
                    View profileView = inflater.inflate(R.layout.profile_item_setting_list, parent, false);
                    return new ProfileHolder(profileView);
                case 4:
                    View switchView = inflater.inflate(R.layout.switch_item_setting_list, parent, false);
                    return new SwitchHolder(switchView);
                // Type 0 and any unknown type fall back to the divider layout.
                case 0:
                default:
                    View dividerView = inflater.inflate(R.layout.divider_item_setting_list, parent, false);
                    return new DividerHolder(dividerView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is stored as the item view's tag because the holders' click handlers
            // read it back to find their row.
            holder.itemView.setTag(position);
            if (holder instanceof NormalHolder) {
                ((NormalHolder) holder).bind(items.get(position));
            } else if (holder instanceof  HeadHolder) {
                ((HeadHolder) holder).bind(items.get(position));
            } else if(holder instanceof ProfileHolder) {
                ((ProfileHolder) holder).bind(items.get(position));
            } else if (holder instanceof SwitchHolder) {
                ((SwitchHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero while the list has not been built.
            if (items == null) return 0;
            return items.size();
        }
    }
}
