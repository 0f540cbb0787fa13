/*
 * Handles a VIEW intent that imports a list, either a .meow package from a content or file URI or
 * a share link with the meow scheme, and shows every step as a dialog over a blank frame.
 * handleIntent picks the path by scheme and calls the permission-gated entry points, which lead
 * into importFromUri or importShare. Those show a loading dialog and pass the work to
 * TransactionController. Outcomes arrive as TagEvents on the main thread, where onParseEvent hides
 * the loading dialog and shows the next dialog. Each exit goes through closeTaskIfLast or
 * onBackPressed, and the EventBus registration made in onCreate is released in onDestroy.
 */
package com.sina.mail.list.controller.importslist

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.ViewGroup
import android.widget.FrameLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.BaseActivity
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.controller.MainActivity
import com.sina.mail.list.controller.login.LoginActivity
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImportActivity : BaseActivity(), DialogInterface.OnDismissListener {

    /**
     * Set in onCreate from the app. A SlistEditActivity here selects the save-and-open dialog
     * after an import, and null makes "open now" start MainActivity in a new, cleared task.
     */
    private var currentActivity: Activity? = null
    private val account = AccountService.instance.defaultAccount
    /**
     * Author query parameter of the latest meow link that carried one; while it is empty the
     * confirm title uses the generic prefix.
     */
    private var sharedAuthor = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the value is captured before this activity's base setup
        // runs.
        currentActivity = SlistApp.instance.activity()
        super.onCreate(savedInstanceState)

        val rootView = FrameLayout(this)
        // The content view is an empty frame; all visible UI is dialogs shown over it.
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(rootView)

        // Registered before handleIntent starts any import, so that import's result events can
        // reach onParseEvent.
        EventBus.getDefault().register(this)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent, such as the id lookup after a parseLink
        // confirmation, see this newest URI.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Intents other than VIEW return here without closing anything.
        if (intent == null || intent.action != Intent.ACTION_VIEW) {
            return
        }

        val data = intent.data
        if (data == null) {
            closeTaskIfLast()
            return
        }
        val scheme = data.scheme
        if (scheme == null) {
            closeTaskIfLast()
        } else when (scheme) {
            "content" -> importUriWithPermission(data)
            "file" -> importUriWithPermission(data)
            "meow" -> {
                val shareId = data.getQueryParameter("id")
                if (data.queryParameterNames.contains("author")) {
                    sharedAuthor = data.getQueryParameter("author")
                }
                // A meow link with a missing or empty id falls through, and no dialog is shown.
                if (!shareId.isNullOrEmpty()) {
                    // With an unsaved default account, the login button starts LoginActivity with
                    // the original URI as the "import" extra and leaves this screen; the other
                    // button closes.
                    if (AccountService.instance.defaultAccount.isUnsaved) {
                        val dialog = MaterialDialog.Builder(this)
                                .cancelable(false).canceledOnTouchOutside(false)
                                .title("登录后才能导入")
                                .positiveText(R.string.login).negativeText(R.string.cancel)
                                .onAny(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        if (which == DialogAction.POSITIVE) {
                                            startActivity(LoginActivity.createIntent(this@ImportActivity).apply { putExtra("import", data) })
                                            onBackPressed()
                                        } else {
                                            closeTaskIfLast()
                                        }
                                    }
                                }).show()
                        setCurrentDialog(dialog)
                    } else {
                        importShareWithPermission(shareId)
                    }
                }
            }
            else -> closeTaskIfLast()
        }
    }

    /**
     * Imports only names that end in .meow. File URIs take the name from the text after the last
     * slash, and other URIs take it from the provider's DISPLAY_NAME column.
     */
    fun importFromUri(data: Uri) {
        var fileName = ""
        if (data.scheme == "file") {
            fileName = data.toString().substringAfterLast("/", "")
        } else {
            //get filename from ContentProvider's Meta Data
            val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
            val cursor: Cursor? = contentResolver.query(data, projection, null, null, null)
            // A null cursor or an empty result leaves the name empty, so the import closes below.
            if (cursor != null && cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(projection[0])
                fileName = cursor.getString(nameIndex)
            }
            cursor?.close()
        }
        if (!fileName.endsWith(".meow")) {
            closeTaskIfLast()
            return
        }
        // A null stream closes the screen without showing an error dialog.
        val inputStream = contentResolver.openInputStream(data)
        if (inputStream == null) {
            closeTaskIfLast()
            return
        }
        showLoading(R.string.importing, false)
        // The current time in milliseconds, as a string, is passed with the stream and the default
        // account.
        TransactionController.instance.importZip(System.currentTimeMillis().toString(), inputStream, account)
    }

    fun importShare(shareId: String) {
        showLoading(R.string.loading, false)
        TransactionController.instance.fetchShare(shareId, account)
    }

    /**
     * Runs after the user confirms the contents of a parsed package.
     */
    fun importParsed(result: TransactionController.ImportData) {
        showLoading(R.string.loading, false)
        TransactionController.instance.importSlists(result, account)
    }

    fun onPermissionDenied() {
        showMissingPermission()
    }

    /**
     * Runs after the user confirms a parseLink result; the id comes from the current intent.
     */
    private fun importById(id: String) {
        showLoading(R.string.loading, false)
        TransactionController.instance.fetchShareUrl(id, account)
    }

    /**
     * Dispatches by event type. Each branch first hides the loading dialog, and on failure
     * event.data is the message shown in the error dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParseEvent(event: TagEvent) {
        when (event.type) {
            "parseLink" -> {
                hideLoading()
                if (event.success) {
                    val result = event.data as SlistItemsResp
                    showImportConfirm(result, object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            if (which == DialogAction.POSITIVE) {
                                // Both !! assume the current intent is still the meow link with an
                                // id; onNewIntent keeps intent up to date.
                                importById(intent.data!!.getQueryParameter("id")!!)
                            } else {
                                closeTaskIfLast()
                            }
                        }
                    })
                } else {
                    showErrorDialog("喵单加载失败", event.data as String)
                }
            }
            "parseZip" -> {
                hideLoading()
                if (event.success) {
                    val result = event.data as TransactionController.ImportData
                    // Only the first list in the package supplies the confirm title; an empty
                    // package shows an error dialog instead.
                    if (result.slists.isNotEmpty()) {
                        showImportConfirm(result.slists[0], object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                if (which == DialogAction.POSITIVE) {
                                    importParsed(result)
                                } else {
                                    closeTaskIfLast()
                                }
                            }
                        })
                    } else {
                        showErrorDialog("喵单加载失败", "包内没找到可读取的内容")
                    }
                } else {
                    showErrorDialog("喵单加载失败", event.data as String)
                }
            }
            "import" -> {
                hideLoading()
                if (event.success) {
                    val result = event.data as TransactionController.SubjectSlistBundle
                    // While a SlistEditActivity is current, the user chooses between opening the
                    // first imported list and keeping on editing; either button then backs out.
                    if (currentActivity is SlistEditActivity) {
                        val dialog = MaterialDialog.Builder(this)
                                .cancelable(false).canceledOnTouchOutside(false)
                                .title("喵单成功导入\"未分类\"喵盒")
                                .content("检测到目前有一个正在编辑的喵单")
                                .positiveText("保存并打开新喵单")
                                .negativeText("继续编辑")
                                .onAny(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        if (which == DialogAction.POSITIVE) {
                                            startActivity(MainActivity
                                                    .newSlistIntent(this@ImportActivity, result.slists[0].uuid))
                                        }
                                        onBackPressed()
                                    }
                                }).show()
                        setCurrentDialog(dialog)
                    } else {
                        val dialog = MaterialDialog.Builder(this)
                                .cancelable(false).canceledOnTouchOutside(false)
                                .title("喵单成功导入\"未分类\"喵盒")
                                .positiveText("现在打开").negativeText("稍后")
                                .onAny(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        if (which == DialogAction.POSITIVE) {
                                            val intent = MainActivity.newSlistIntent(this@ImportActivity, result.slists[0].uuid)
                                            // With currentActivity null, MainActivity starts in a
                                            // new task that clears any existing one.
                                            if (currentActivity == null) {
                                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            }
                                            startActivity(intent)
                                            onBackPressed()
                                        } else {
                                            closeTaskIfLast()
                                        }
                                    }
                                }).show()
                        setCurrentDialog(dialog)
                    }
                } else {
                    showErrorDialog("喵单导入失败", event.data as String)
                }
            }
        }
    }

    /**
     * The title is a prefix plus result.title. The generic prefix is used when sharedAuthor is
     * empty, otherwise a prefix naming the author. The caller's listener handles both buttons.
     */
    private fun showImportConfirm(result: SlistItemsResp, listener: MaterialDialog.SingleButtonCallback) {
        val prompt =
                (if (sharedAuthor.isNullOrEmpty()) {
                    "发现新喵单 "
                } else {
                    "发现${sharedAuthor}分享的一篇喵单 "
                }) + result.title

        val dialog = MaterialDialog.Builder(this)
                .cancelable(false).canceledOnTouchOutside(false)
                .title(prompt)
                .content("是否要导入")
                .positiveText(R.string.import_).negativeText(R.string.cancel)
                .onAny(listener).show()
        setCurrentDialog(dialog)
    }

    /**
     * Offers only a positive button, which closes through closeTaskIfLast.
     */
    private fun showErrorDialog(title: String, content: String) {
        val dialog = MaterialDialog.Builder(this)
                .cancelable(false).canceledOnTouchOutside(false)
                .title(title).content(content)
                .positiveText(R.string.confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        closeTaskIfLast()
                    }
                }).show()
        setCurrentDialog(dialog)
    }

    /**
     * Removes the whole task when this activity is its only member; otherwise it backs out with
     * onBackPressed.
     */
    private fun closeTaskIfLast() {
        val ams = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Below API 21 the running tasks are scanned, and the first one whose top activity belongs
        // to this package decides. A lone ImportActivity there leads to killBackgroundProcesses
        // and finish.
        if (Build.VERSION.SDK_INT < 21) {
            val tasks = ams.getRunningTasks(Integer.MAX_VALUE)
            tasks.forEach {
                // only the first task of this app is considered
                if (it.topActivity!!.packageName == packageName) {
                    if (it.numActivities == 1 && it.topActivity!!.className == this::class.java.name) {
                        ams.killBackgroundProcesses("com.sina.mail.list")
                        finish()
                    } else {
                        onBackPressed()
                    }
                    return
                }
            }
        } else {
            // From API 21 only the first of this app's tasks is checked, and finishAndRemoveTask
            // also drops it from recents. An empty task list just backs out.
            val tasks = ams.appTasks
            if (tasks.isNotEmpty()) {
                val it = tasks[0]
                if (it.taskInfo.numActivities == 1 && it.taskInfo.topActivity!!.className == this::class.java.name) {
                    it.finishAndRemoveTask()
                } else {
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so that the parked permission request can resume or report denial.
        handlePermissionResult(requestCode, grantResults)
    }

    /**
     * Any dismissal reported to this listener backs out of the screen.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Zero transition animations make the blank screen close at once.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so no further events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
