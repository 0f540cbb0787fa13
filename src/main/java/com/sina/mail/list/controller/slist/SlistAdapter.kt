/*
 * Backs a RecyclerView showing one slist: adapter position 0 is a title row bound to the GDSlist,
 * and each later position is a visible element of a NodeTree, offset by one through
 * toAdapterPosition/toElementIndex. Content comes either from the editing constructor, which
 * starts a SlistLoadTask and rebuilds the tree when the matching SlistResultEvent reaches onEvent,
 * or from the creating constructor, which builds a root and first elements directly. Row holders
 * report edits through the listener interfaces, which change the tree; the tree reports index
 * ranges back, and they are forwarded as shifted notify calls. editingElement with
 * selectionStart/selectionEnd carries a pending focus into the next bind, and
 * checkableCount/checkedCount feed the title row. Both constructors register with EventBus, so
 * unregisterEventBus has to be called to stop receiving events.
 */
package com.sina.mail.list.controller.slist

import android.animation.ValueAnimator
import android.databinding.DataBindingUtil
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.sina.lib.common.BaseApp
import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.KeyboardUtils
import com.sina.lib.common.widget.SimpleTextWatcher
import com.sina.mail.list.R
import com.sina.mail.list.binding.ItemSlistTitleBinding
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.GDSlist
import com.sina.mail.list.model.entity.GDSlistElement
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.transaction.local.SlistLoadTask
import com.sina.mail.list.proxy.LocalProxy
import com.sina.mail.list.tree.NodeTree
import com.sina.mail.list.utils.AttachmentUtils
import com.sina.mail.list.utils.ImageBrowserHelper
import com.sina.mail.list.utils.ImageUtils
import com.sina.mail.list.view.ElementEditListener
import com.sina.mail.list.view.ElementRangeListener
import com.sina.mail.list.view.FocusListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The adapter is its own listener: the NodeTree calls back through setListener and every
 * SlistElementVH through setCallback, so all edits and range changes route through these methods.
 */
class SlistAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>,
                     SlistItemListener,
                     ElementEditListener,
                     ElementRangeListener {

    private val account: Folder
    private val slistUuid: String
    private val editable: Boolean

    /**
     * Assigned by the creating constructor or by a successful onEvent; on the editing path
     * setSubject, setSubjectId and saveSlist must not run before the load event arrives, since
     * reading an unassigned lateinit property throws.
     */
    lateinit var slist: GDSlist
        private set
    fun getGDSlist() = slist
    /**
     * Incremented per type-6 element on load and by paths.size in addImages, and decremented in
     * onRemoveElement when a type-6 element goes.
     */
    var imageCount: Int = 0
        private set

    private var callback: SlistCallback? = null

    /**
     * Tree indexes exclude the title row; the listener callbacks below add one before notifying.
     */
    private var elementTree = NodeTree<GDSlistElement>().apply { setListener(this@SlistAdapter) }
    private var recyclerView: RecyclerView? = null

    /**
     * Consumed once by the first successful onEvent, then cleared so later reloads do not scroll
     * again.
     */
    private var anchorElement: GDSlistElement? = null   //需要滚动到的元素

    /**
     * Shown by the title row; countElement and uncountElement keep both counters in step with
     * element changes.
     */
    private var checkableCount: Int = 0
    private var checkedCount: Int = 0

    /**
     * One-shot pending focus: onBindViewHolder focuses the row whose element matches, using the
     * stored selection, then clears this reference.
     */
    private var editingElement: GDSlistElement? = null  //正在编辑的元素的引用
    private var selectionStart = 0
    private var selectionEnd = 0

    /**
     * Target height of the long-press collapse animation and the threshold for whether a row needs
     * collapsing at all.
     */
    private val defaultItemHeight: Int = BaseApp.getInstance().resources.getDimensionPixelSize(R.dimen.commonItemHeight)
    /**
     * Only an actual change rebinds the title row, which receives this flag in bind.
     */
    var editMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyItemChanged(0)
            }
        }
    var focusListener: FocusListener? = null
    private val handler = Handler()
    /**
     * Measured on long press and used by animateRestore after the drag to grow the row back.
     */
    private var itemHeight: Int = 0      //保存选中item原始高度
    /**
     * Tap position scaled to the current animated height, used to keep the tapped point steady
     * while the row shrinks.
     */
    private var animOffset = 0f

    /**
     * Progress for the current addImages batch; imageDone advances as addImgFileToSlist events
     * arrive.
     */
    private var imageTotal = 0
    private var imageDone = 0

    interface SlistCallback {

        fun onSlistRefreshed()

        fun onSlistError(msg: String?)

        fun onEmptyStateChanged(isNotEmpty: Boolean)

        fun onSlistLoaded(slist: GDSlist)

        fun onImageProgress(total: Int, done: Int)

        fun onLoadFinished()

        fun onSaveSucceeded()

        fun onSlistConflict()

        fun onAllElementsRemoved()
    }

    /**
     * 编辑已有 slist
     *
     * @param folder
     * @param uuid slist summary 的 uuid
     * @param callback
     */
    constructor(folder: Folder, uuid: String, editable: Boolean,
                callback: SlistCallback?, anchorElement: GDSlistElement?,
                rv: RecyclerView?) : super() {
        account = folder
        this.editable = editable
        this.slistUuid = uuid
        callback.let { this.callback = callback }
        // Registered before the load starts so that the SlistResultEvent handled by onEvent can be
        // received.
        EventBus.getDefault().register(this)
        this.anchorElement = anchorElement
        recyclerView = rv
        refreshSlist(false)
    }

    /**
     * 新建 slist
     *
     * @param account
     * @param subjectId
     */
    constructor(
        account: Folder,
        subjectId: String?,
        editable: Boolean,
        callback: SlistCallback?,
        imgPaths: List<String>?,
        fromUser: Boolean) {
        // Creating path: slist is built synchronously here instead of through a load event.
        this.account = account
        this.editable = editable
        this.callback = callback
        // Its rootUuid becomes slistUuid, which every event handler below filters on.
        var rootElement = GDSlistElement.generate("")
        // Without images the tree gets one empty element that takes focus; with images they are
        // appended first and an empty text element after them receives focus.
        if (imgPaths == null || imgPaths.isEmpty()) {
            val firstElement = GDSlistElement.generate("", "")
            elementTree.setRootWithFirstChild(rootElement, firstElement)
            editingElement = firstElement
            selectionStart = 0
            selectionEnd = 0
        } else {
            elementTree.setRoot(rootElement)
            // Index -1 appends: on an empty root, position is 1, so the images occupy element
            // indexes 0 to n-1.
            addImages(-1, imgPaths, fromUser)
            val textElement = GDSlistElement.generate("", "", 0)
            elementTree.addToEnd(textElement, false)
            editingElement = textElement
            selectionStart = 0
            selectionEnd = 0
        }
        slistUuid = rootElement.rootUuid
        // Built from the tree after the first elements exist, so the new slist already contains
        // them.
        slist = GDSlist.generate(elementTree.getAllElements(false), account, subjectId)
        callback?.onSlistLoaded(slist)
        callback?.onEmptyStateChanged(!GDSlist.hasOnlyTitle(slist.elements))
        // Registered only after setup, so events arriving during construction are not handled.
        EventBus.getDefault().register(this)
    }

    /**
     * Loading finishes asynchronously in onEvent; onSlistRefreshed fires only when execute reports
     * that the task started.
     */
    private fun refreshSlist(fromServer: Boolean) {
        val task = SlistLoadTask(account, slistUuid, fromServer)
        if (task.execute()) {
            callback?.onSlistRefreshed()
        }
    }

    fun refresh() {
        refreshSlist(false)
    }

    fun forceRefresh() {
        refreshSlist(true)
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun detachRecyclerView() {
        recyclerView = null
    }

    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SlistLoadTask.SlistResultEvent) {
        // Every adapter receives every result event, so results for other slists are ignored.
        if (event.uuid != slistUuid) return
        // Called before the success check, so the host hears about failures too.
        callback?.onLoadFinished()
        val summary = event.payload
        if (event.success && summary is GDSlist) {
            this@SlistAdapter.slist = summary
            // The tree is rebuilt from scratch on each load, so the checkbox and image counters are
            // reset before they are recounted.
            if (!elementTree.isEmpty()) {
                elementTree.clear()
            }
            checkableCount = 0
            checkedCount = 0
            imageCount = 0
            // Type 3 elements go through countElement, which adds to checkableCount and to
            // checkedCount when checked; type 6 elements count as images.
            for (element in slist.elements) {
                when (element.type) {
                    3 -> {
                        countElement(element)
                    }
                    6 -> {
                        imageCount++
                    }
                }
            }
            // Tree is filled before the anchor lookup because indexOf searches the tree.
            elementTree.setElements(slist.elements)
            //滚动到需要定位的元素
            if (anchorElement != null) {
                val index = elementTree.indexOf(anchorElement!!)
                if (index != -1) recyclerView?.let {
                    smoothScrollTo(it, index)
                }
                anchorElement = null
            }
            // The whole tree was replaced, so no finer notify applies.
            notifyDataSetChanged()
            callback?.onSlistLoaded(slist)
            // Status 4 is the only state that triggers onSlistConflict.
            if (slist.status == 4) {
                callback?.onSlistConflict()
            }
        } else {
            // A payload that is not a String becomes an empty message.
            callback?.onSlistError(event.payload as? String ?: "")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event: TagEvent) {
        when (event.type) {
            "addImgFileToSlist" -> {
                // The tag must be an image argument string whose first parsed value is this
                // slist's uuid; anything else belongs to another adapter.
                if (!ImageUtils.isImageArg(event.tag as? String)) return
                val args = ImageUtils.parseArgs(event.tag as String)
                if (args.isEmpty() || args[0] != slistUuid) return
                if (event.isSuccess) {
                    val attachment = event.data as com.sina.mail.list.proxy.AddAttFileResult
                    // The element can be gone from the tree by the time the upload result arrives;
                    // then this returns before imageDone is advanced.
                    val ele = elementTree.getElementByKey(attachment.elementUuid)
                    if (ele == null) {
                        AppLogger.getInstance().debug("[AddImgFile]", "${attachment.elementUuid} not exist in tree")
                        return
                    }
                    ele.attUuid = attachment.attUuid
                    ele.ext = attachment.ext
                    ele.attName = attachment.attName
                    // Rebinds the row so it shows the attachment fields just set.
                    notifyItemChanged(toAdapterPosition(elementTree.indexOf(ele)))
                }
                // Counted for failures as well as successes, so progress reaches imageTotal when
                // every reported result is in.
                imageDone++
                callback?.onImageProgress(imageTotal, imageDone)
            }
            "localSlistSave" -> {
                if (event.tag != slistUuid) return
                // Success counts only with Pair data; a failure forwards the message of an
                // Exception payload, or null.
                if (event.isSuccess && event.data is Pair<*, *>) {
                    callback?.onSaveSucceeded()
                } else if (!event.isSuccess) {
                    callback?.onSlistError(((event.data) as? Exception)?.message)
                }
            }
        }
    }

    /**
     * Returns true when the element affects the title counters (type 3 or checked) so callers know
     * to rebind the title; a checked element of another type raises only checkedCount yet still
     * returns true.
     */
    private fun countElement(element: GDSlistElement): Boolean {
        var isCheckable = false
        if (element.type == 3) {
            checkableCount++
            isCheckable = true
        }
        if (element.isChecked) {
            checkedCount++
            if (!isCheckable) isCheckable = true
        }
        return isCheckable
    }

    /**
     * Exact mirror of countElement, used when an element leaves the tree or stops being type 3.
     */
    private fun uncountElement(element: GDSlistElement): Boolean {
        var isCheckable = false
        if (element.type == 3) {
            checkableCount--
            isCheckable = true
        }
        if (element.isChecked) {
            checkedCount--
            if (!isCheckable) isCheckable = true
        }
        return isCheckable
    }

    /**
     * The title row exists only when there are elements: 3 visible elements give 4 rows, 0 give 0
     * rows.
     */
    override fun getItemCount(): Int {
        val elementSize = elementTree.getVisibleSize()
        return if (elementSize > 0) elementSize + 1 else 0
    }

    /**
     * Title rows get a watcher that sends every text change to setSubject; element rows report
     * back to this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val binding = DataBindingUtil.inflate<ItemSlistTitleBinding>(
                LayoutInflater.from(parent.context), R.layout.item_slist_title,
                parent, false, DataBindingUtil.getDefaultComponent())
            object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    setSubject(s?.toString())
                }
            }.let {
                SlistEditTitleVH(binding, it)
            }
        } else LayoutInflater.from(parent.context).inflate(R.layout.item_slist, parent, false).let {
            SlistElementVH(it).apply { setCallback(this@SlistAdapter) }
        }
    }

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    /**
     * Position 0 is the title; any other position maps to element index position - 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SlistElementVH) {
            val element = elementTree.getElementAt(toElementIndex(position))
            holder.bind(element, editable)
            val type = element.type
            if (editingElement == element) {
                // Focus is requested 10 ms later, outside the bind pass; the selection is reset
                // only after it has been used.
                handler.postDelayed({
                    holder.requestFocusAt(type, selectionStart, selectionEnd)
                    selectionStart = 0; selectionEnd = 0
                }, 10)
                // Cleared at once so later binds of the same element do not grab focus again.
                editingElement = null
            }
        } else if (holder is SlistEditTitleVH) {
            holder.bind(slist, checkableCount, checkedCount, editMode)
        }
    }

    /* SlistItemListener */

    override fun onElementDeleted(position: Int) {
        // For the first element the root stands in as predecessor, though tryMergeInto refuses
        // index 0 anyway.
        val elementIndex = toElementIndex(position)
        val element = elementTree.getElementAt(elementIndex)
        val prevElement = if (elementIndex > 0) elementTree.getElementAt(
            elementIndex - 1) else elementTree.getRoot()
        if (tryMergeInto(element, prevElement, elementIndex)) {
            // Counters drop only when the merge actually removed the element.
            if (uncountElement(element)) notifyTitleChanged()
        }
    }

    override fun onElementSplit(position: Int, start: Int, end: Int) {
        val elementIndex = toElementIndex(position)
        if (elementIndex < 0) return // 标题行没有对应的元素
        val element = elementTree.getElementAt(elementIndex)
        splitElementAt(element, start, end, elementIndex)
    }

    /**
     * The text after the selection moves into a new element added through addChild, which is then
     * expected at index + 1 and receives focus at offset 0.
     */
    private fun splitElementAt(element: GDSlistElement, start: Int, end: Int, index: Int) {
        val newElement = cutElementText(element, start, end)
        elementTree.addChild(element, newElement)

        // A new element of type 6 becomes type 0 so the split-off text is not an image row.
        if (newElement.type == 6) {
            newElement.type = 0
        }
        if (countElement(newElement)) notifyTitleChanged()

        // Focus is dropped so the next bind can move it to the new element.
        clearFocus(false)
        editingElement = elementTree.getElementAt(index + 1)
        selectionStart = 0; selectionEnd = 0
    }

    /**
     * Merges only when more than one element is visible, the element is not first and it is a
     * container; otherwise returns false and changes nothing.
     */
    private fun tryMergeInto(element: GDSlistElement,
                             prevElement: GDSlistElement, elementIndex: Int): Boolean {
        if (elementTree.getVisibleSize() > 1 && elementIndex != 0 && element.isContainer) {
            // Example: previous "ab" and deleted "cd" give previous "abcd" with the cursor at 2,
            // the old end.
            return if (prevElement.isContainer) { // 填充上一个子元素
                editingElement = prevElement
                selectionStart = prevElement.plain.length
                selectionEnd = selectionStart
                prevElement.plain += element.plain
                clearFocus(false)
                // toAdapterPosition(elementIndex) - 1 is the previous row; it is rebound, or
                // scrolled into view, before the removal so the pending focus lands there.
                if (!scrollIfHidden(toAdapterPosition(elementIndex) - 1)) {
                    notifyItemChanged(toAdapterPosition(elementIndex) - 1)
                }
                elementTree.removeAt(elementIndex)
                true
            } else if (element.isBlank) { // 被删除的是空元素
                editingElement = prevElement
                selectionStart = 0
                selectionEnd = 0
                if (!scrollIfHidden(toAdapterPosition(elementIndex) - 1)) {
                    notifyItemChanged(toAdapterPosition(elementIndex) - 1)
                }
                elementTree.removeAt(elementIndex)
                true
            } else false
        } else {
            return false
        }
    }

    /**
     * @return true 找到 view 并滚动至此处
     */
    private fun scrollIfHidden(pos: Int): Boolean {
        val manager = recyclerView?.layoutManager as? LinearLayoutManager ?: return false
        val firstVisible = manager.findFirstVisibleItemPosition()
        val lastVisible = manager.findLastVisibleItemPosition()
        if (pos < 0) return false
        if (pos in firstVisible..lastVisible) return false
        manager.scrollToPosition(pos)
        return true
    }

    override fun onInsertElement(position: Int) = insertElementAt(position)

    override fun onTextChanged(position: Int, text: Editable?) {
        // Keeps the tree text in step with the field as the user types.
        elementTree.getElementAt(toElementIndex(position)).plain = text.toString()
        updateEmptyState()
    }

    override fun onFoldToggled(position: Int) {
        clearFocus(false)
        // Focus is cleared first because toggling changes which rows are shown.
        elementTree.toggleAt(toElementIndex(position), true)
    }

    /**
     * 切换元素的勾选状态
     */
    override fun onCheckToggled(position: Int) {
        // checkedCount is adjusted directly; checkableCount is unaffected because the type does
        // not change.
        val element = elementTree.getElementAt(toElementIndex(position))
        element.isChecked = !element.isChecked
        if (!element.isChecked) checkedCount--
        else checkedCount++
        clearFocus(true)
        this@SlistAdapter.notifyItemChanged(position)
        notifyTitleChanged()
    }

    /**
     * Read-only lists ignore long presses.
     */
    override fun onElementLongPressed(position: Int, x: Int, y: Int) {
        if (!editable) return
        val element = elementTree.getElementAt(toElementIndex(position))
        if (!element.isFolded) elementTree.setElementExpanded(element, true,
            true)
        val vh = recyclerView?.findViewHolderForAdapterPosition(position) as? SlistElementVH
        // Cursor hidden for the drag; onDragEnd shows it again.
        vh?.contentEdit?.isCursorVisible = false
        val itemView = vh?.itemView ?: return
        itemHeight = itemView.height
        // Rows no taller than the default height get the focus callback after 10 ms; taller rows
        // first shrink, and animateCollapse fires the callback at the end.
        if (itemHeight <= defaultItemHeight) {
            handler.postDelayed({ focusListener?.onFocus(position) }, 10)
        } else {
            animateCollapse(itemView, y, position)
        }
    }

    /**
     * 点击图片 跳转图片详情
     */
    override fun onImgPreviewClick(position: Int) {
        // Gathers every type-6 element in traversal order so the browser can page through all
        // images; the tapped one gives the start index, or 0 if not found.
        val imgElementList = arrayListOf<GDSlistElement>()
        val element = elementTree.getElementAt(toElementIndex(position))
        elementTree.traverse(false) {
            if (it.type == 6) {
                imgElementList.add(it)
            }
        }
        var imgIdx = 0
        for (i in imgElementList.indices) if (element == imgElementList[i]) {
            imgIdx = i
            break
        }
        recyclerView?.let { ImageBrowserHelper.openImageBrowser(it.context, imgElementList, imgIdx) }
    }

    /**
     * Example: text "abcXYdef", start 3, end 5, texts ["1","2","3"]: the element becomes "abc1",
     * "2" and "3def" are inserted after it with its type, "XY" is dropped and the cursor sits at
     * 3.
     */
    override fun onTextsPasted(position: Int, start: Int, end: Int, texts: List<String>): Boolean {
        // A single piece is left to the normal paste, signalled by false.
        if (texts.size <= 1) return false
        val elementIndex = toElementIndex(position) // 原元素 index
        val curElement = elementTree.getElementAt(elementIndex)
        val text = curElement.plain
        val last = text.length
        // Start and end are clamped to the text length so substring cannot overrun.
        val startPos = Math.min(last, start)
        val endPos = Math.min(last, end)
        val textPrev = text.substring(0, startPos) // 原元素前半段文字
        val textRem = text.substring(startPos, endPos)
        val textNext = text.substring(endPos, last) // 原元素后半段文字

        var notifyTitleChanged = false
        texts.forEachIndexed { i, item ->
            if (i == 0) {
                curElement.plain = textPrev + item // 原元素文字
            } else if (i == texts.size - 1) {
                val ele = GDSlistElement.generate("$item$textNext", "",
                    curElement.type)
                // Inserted with the flag false; the adapter notifies the whole inserted range
                // itself below.
                elementTree.insertElement(ele, i + elementIndex, false)
                notifyTitleChanged = notifyTitleChanged or countElement(ele)
            } else {
                val ele = GDSlistElement.generate(item, "", curElement.type)
                elementTree.insertElement(ele, i + elementIndex, false)
                notifyTitleChanged = notifyTitleChanged or countElement(ele)
            }
        }
        editingElement = curElement
        selectionStart = startPos
        selectionEnd = startPos // 光标移动到分割处
        if (notifyTitleChanged) notifyTitleChanged()
        notifyItemChanged(position)             // 原元素
        notifyItemRangeInserted(position + 1, texts.size - 1)
        return true
    }

    /**
     * Empty means no visible elements, or one element that is not type 6 and has no text and no
     * attachment url; the callback receives the negation.
     */
    private fun updateEmptyState(): Boolean {
        var empty = true
        when (elementTree.getVisibleSize()) {
            0 -> {
            }
            1 -> {
                val first = elementTree.getElementAt(0)
                empty = first.type != 6 && TextUtils.isEmpty(first.plain) && TextUtils.isEmpty(first.attachment?.url)
            }
            else -> empty = false
        }
        callback?.onEmptyStateChanged(!empty)
        return empty
    }

    fun hasOnlyTitle(): Boolean =
        GDSlist.hasOnlyTitle(elementTree.getAllElements(true))

    /**
     * Writes the subject to both slist and the tree root and rebinds the title only when it
     * changed.
     */
    fun setSubject(subject: String?) {
        val subject = subject ?: ""
        if (subject != slist.subject) {
            slist.subject = subject
            elementTree.getRoot().plain = subject
            notifyItemChanged(0)
        }
    }

    fun setSubjectId(subjectId: String) {
        slist.folder = subjectId
    }

    /**
     * @param type 元素类型
     */
    fun setElementType(type: Int) {
        val position = getFocusedPosition(true)
        if (position > -1) {
            val element = elementTree.getElementAt(toElementIndex(position))
            if (element.type == type) return
            // Turning into type 3 counts the element; leaving type 3 uncounts it and clears the
            // check, so a checked type-3 row turned to type 0 lowers both counters by one.
            if (type == 3) {
                element.type = type
                countElement(element)
            } else if (element.type == 3) {
                uncountElement(element)
                element.type = type
                element.isChecked = false
            } else {
                element.type = type
            }
            notifyItemChanged(position)
            notifyTitleChanged() // checkableCount 变化
        }
    }

    /**
     * Returns the adapter position of the focused row, or -1; with updateRefs an element row's
     * element and selection become the pending focus for the next bind.
     */
    fun getFocusedPosition(updateRefs: Boolean): Int {
        var pos = -1
        val rv = recyclerView ?: return -1
        rv.focusedChild?.let {
            pos = rv.getChildAdapterPosition(it)
            if (updateRefs) {
                val h = rv.getChildViewHolder(it)
                if (h is SlistElementVH) {
                    editingElement = elementTree.getElementAt(toElementIndex(pos))
                    selectionStart = h.contentEdit.selectionStart
                    selectionEnd = h.contentEdit.selectionEnd
                }
            }
        }
        // With nothing focused, any pending focus is dropped and the selection set to -1.
        if (pos <= -1 && editingElement != null) {
            editingElement = null
            selectionStart = -1
            selectionEnd = -1
        }
        return pos
    }

    fun getFocusedElement(): GDSlistElement? {
        val position = getFocusedPosition(false)
        return if (position > -1) elementTree.getElementAt(toElementIndex(position)) else null
    }

    /**
     * A non-negative index places the images from adapter position index + 1; -1 appends. Example:
     * 2 visible elements and 3 paths give position 3, so element indexes 2, 3 and 4.
     */
    fun addImages(index: Int, paths: List<String>, fromUser: Boolean) {
        // Progress starts over for each batch.
        imageTotal = paths.size
        imageDone = 0
        callback?.onImageProgress(imageTotal, imageDone)

        val position = if (index > -1) index + 1 else toAdapterPosition(
            elementTree.getVisibleSize())
        val rangeRem = position until paths.size + position
        for (i in rangeRem) {
            // Each image element starts invisible and is handed to LocalProxy.addImgFile; the
            // result returns as an addImgFileToSlist TagEvent.
            val imgElement = GDSlistElement.generate("", "", 6).apply { isVisible = false }
            elementTree.insertElement(imgElement, toElementIndex(i), true)
            LocalProxy.instance.addImgFile(imgElement, paths[i - position], fromUser)
        }
        imageCount += paths.size
        updateEmptyState()
    }

    private fun clearFocus(closeIME: Boolean) {
        recyclerView?.let { rv ->
            rv.focusedChild?.clearFocus()
            if (closeIME) KeyboardUtils.hideSoftInput(rv)
        }
    }

    override fun onRangeInserted(start: Int, count: Int) {
        // Tree indexes are shifted by one to skip the title row before notifying.
        notifyItemRangeInserted(toAdapterPosition(start), count)
    }

    override fun onRangeRemoved(start: Int, count: Int) {
        notifyItemRangeRemoved(toAdapterPosition(start), count)
    }

    override fun onRangeChanged(start: Int, count: Int) {
        notifyItemRangeChanged(toAdapterPosition(start), count)
    }

    override fun onItemMoved(oldIndex: Int, newIndex: Int) {
        notifyItemMoved(toAdapterPosition(oldIndex), toAdapterPosition(newIndex))
    }

    private fun notifyTitleChanged() = notifyItemChanged(0)

    override fun removeItem(position: Int) {}

    /**
     * Example: "hello world" with pos0 5 and pos1 6 leaves "hello" in place and returns a new
     * element "world"; the selected text is dropped, and a negative position leaves the text whole
     * and returns an empty element.
     */
    private fun cutElementText(element: GDSlistElement, pos0: Int, pos1: Int): GDSlistElement {
        val text = element.plain
        var left = text
        var textAfterSelection = ""
        if (pos0 >= 0 && pos1 >= 0) {
            left = text.substring(0, pos0)
            textAfterSelection = text.substring(pos1, text.length)
        }
        element.plain = left
        return GDSlistElement.generate(textAfterSelection, "")
    }

    /**
     * Only element rows can be dragged; the title stays at position 0.
     */
    override fun canMove(viewHolder: RecyclerView.ViewHolder) = viewHolder is SlistElementVH

    override fun moveItem(from: Int, to: Int) {
        val fromIndex = toElementIndex(from)
        val toIndex = toElementIndex(to)
        // Moves only when the source lies inside the visible elements.
        if (fromIndex < elementTree.getVisibleSize()) {
            elementTree.moveNode(fromIndex, toIndex)
        }
    }

    /**
     * Marks the dragged row; onDragEnd undoes both changes.
     */
    override fun onDragStart(viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.apply {
            this.itemView.setBackgroundResource(R.drawable.bg_drag_element)
            this.itemView.alpha = .8f
        }
    }

    /**
     * Also brings back the cursor hidden in onElementLongPressed.
     */
    override fun onDragEnd(viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.apply {
            this.itemView.background = null
            this.itemView.alpha = 1f
            if (this is SlistElementVH) {
                this.contentEdit.clearFocus()
                this.contentEdit.isCursorVisible = true
                // The height is restored only when a collapse animation fixed it.
                if (this.itemView.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    animateRestore(this.itemView)
                }
            }
        }
    }

    /**
     * Drag visuals live on the dragged row and are reset by onDragEnd when ItemTouchHelper clears
     * it, so the adapter holds no drag state of its own to end here.
     */
    fun onDragEndPlaceholder() {}

    /**
     * Shrinks the row from itemHeight to defaultItemHeight over 200 ms, then fires onFocus;
     * animOffset starts equal to offset.
     */
    private fun animateCollapse(v: View, offset: Int, position: Int) {   //offset点击焦点的高
        val animator = ValueAnimator.ofInt(itemHeight, defaultItemHeight)
        animator.duration = 200
        animOffset = offset / itemHeight.toFloat() * itemHeight
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams = v.layoutParams
            layoutParams.height = value
            v.layoutParams = layoutParams
            // When the tap lies below half the default height, each frame scrolls by how far the
            // scaled tap point moved. Example: itemHeight 300, default 100, tap 240: at height 200
            // the point is 160, so the list scrolls by -80.
            if (animOffset > defaultItemHeight / 2) {
                val dis = offset / itemHeight.toFloat() * value - animOffset
                animOffset = offset / itemHeight.toFloat() * value
                (v.parent as? RecyclerView)?.scrollBy(0, dis.roundToInt())
            }
            if (value == defaultItemHeight) {
                focusListener?.onFocus(position)
            }
        }
        animator.start()
    }

    /**
     * Grows the row back to the saved itemHeight; the last frame sets WRAP_CONTENT so the row can
     * size to its content again, which is also what onDragEnd checks.
     */
    private fun animateRestore(v: View) {
        val animator = ValueAnimator.ofInt(defaultItemHeight, itemHeight)
        animator.duration = 200
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            if (value != itemHeight) {
                val layoutParams = v.layoutParams
                layoutParams.height = value
                v.layoutParams = layoutParams
            } else {
                val layoutParams = v.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                v.layoutParams = layoutParams
            }
        }
        animator.start()
    }

    /**
     * Positions are compared with the layout positions of the first and last attached children.
     */
    fun smoothScrollTo(mRecyclerView: RecyclerView, position: Int) {
        val firstItem: Int = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        val lastItem: Int = mRecyclerView.getChildLayoutPosition(
            mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1))
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) { // 第二种可能:跳转位置在第一个可见位置之后
            // A target already on screen is scrolled by its child's top so it lands at the top
            // edge.
            val movePosition: Int = position - firstItem
            if (movePosition in 0 until mRecyclerView.getChildCount()) {
                val top: Int = mRecyclerView.getChildAt(movePosition).top
                mRecyclerView.smoothScrollBy(0, top)
            }
        } else { // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position + 1)
        }
    }

    /**
     * Saves the full tree including hidden elements; onLocalEvent turns the localSlistSave
     * TagEvent tagged with slistUuid into onSaveSucceeded or onSlistError.
     */
    fun saveSlist(pushDraft: Boolean = false) = LocalProxy.instance.saveSlist(slist,
        elementTree.getAllElements(true), account, pushDraft)

    /**
     * RecyclerView # adapterPosition
     */
    private fun toAdapterPosition(index: Int) = index + 1

    /**
     * adapterPosition 对应的元素 index
     */
    private fun toElementIndex(position: Int) = position - 1

    /**
     * Scrolls only when the row is not completely visible.
     */
    private fun ensureVisible(pos: Int) {
        if (recyclerView?.layoutManager == null) return
        (recyclerView?.layoutManager as LinearLayoutManager).let {
            val fc = it.findFirstCompletelyVisibleItemPosition()
            val lc = it.findLastCompletelyVisibleItemPosition()
            if (pos !in fc..lc) {
                recyclerView?.scrollToPosition(pos)
            }
        }
    }

    /**
     * Sets pending focus with the cursor at the end of the text, then rebinds the row so it takes
     * it.
     */
    private fun focusElement(ele: GDSlistElement, position: Int) {
        editingElement = ele
        selectionStart = ele.plain.length
        selectionEnd = ele.plain.length
        notifyItemChanged(position)
        ensureVisible(position)
    }

    /**
     * 在指定位置创建空元素并高亮元素
     */
    fun insertElementAt(position: Int) {
        // New rows follow the first element: type 3 if it is type 3, otherwise the default type.
        val element: GDSlistElement = when {
            elementTree.getVisibleSize() > 0 && elementTree.getElementAt(0).type == 3 -> {
                GDSlistElement.generate("", "", 3)
            }
            else -> GDSlistElement.generate("", "")
        }
        if (countElement(element)) {
            notifyTitleChanged()
        }
        editingElement = element
        selectionStart = 0
        selectionEnd = 0
        // Clamped so a position past the end appends: position 10 with 4 elements gives index 4.
        val elementIndex = min(toElementIndex(position), elementTree.getVisibleSize())
        elementTree.insertElement(element, elementIndex, true)
        ensureVisible(toAdapterPosition(elementIndex))
    }

    /**
     * 创建并追加空元素，高亮元素
     */
    fun appendEmptyElement() {
        // Pending focus is set before the insert, so the bind triggered by the tree's insert
        // callback focuses the new row.
        val element = GDSlistElement.generate("", "")
        if (countElement(element)) {
            notifyTitleChanged()
        }
        editingElement = element
        selectionStart = 0
        selectionEnd = 0
        // Steps back past trailing checked type-3 elements: for [a, b checked, c checked] the new
        // element goes to index 1.
        var targetIndex = elementTree.getVisibleSize()
        if (elementTree.getVisibleSize() > 0) {
            // 避免添加在已完成的待办的下面
            while (targetIndex > 0 && elementTree.getElementAt(
                    targetIndex - 1).let { it.type == 3 && it.isChecked }) {
                targetIndex--
            }
        }
        elementTree.insertElement(element, targetIndex, true)
        ensureVisible(toAdapterPosition(targetIndex))
    }

    fun onEnterPressed() {
        if (elementTree.isEmpty()) return
        // 聚焦末尾的元素，必要时追加空元素
        val lastElement = elementTree.getElementAt(elementTree.getVisibleSize() - 1)
        // After a type 6 or type 1 last element, a new empty element is appended; after type 3,
        // the last container gets focus, or a new element is inserted at the top if none exists.
        if (lastElement.type == 6 || lastElement.type == 1) {
            appendEmptyElement()
        } else if (lastElement.type == 3) {
            var lastContainer: GDSlistElement? = null
            var lastIndex = elementTree.getVisibleSize() - 1
            while (lastIndex >= 0) {
                val item = elementTree.getElementAt(lastIndex)
                if (item.isContainer) {
                    lastContainer = item
                    break
                }
                lastIndex--
            }
            if (lastContainer != null) {
                focusElement(lastContainer, toAdapterPosition(lastIndex))
            } else {
                insertElementAt(toAdapterPosition(0))
            }
        } else {
            // Otherwise the last element itself gets focus with the cursor at its end.
            focusElement(lastElement, toAdapterPosition(elementTree.getVisibleSize() - 1))
        }
    }

    override fun onRemoveElement(position: Int) {
        val size = elementTree.getVisibleSize()
        // The last remaining element cannot be removed; a toast is shown instead.
        if (size <= 1) {
            Toast.makeText(BaseApp.getInstance(), "再删就什么都没有啦", Toast.LENGTH_SHORT).show()
            return
        }
        val element = elementTree.getElementAt(toElementIndex(position))
        // Elements flagged isEmptyData have their attachment deleted before leaving the tree.
        if (element.isEmptyData) {
            AttachmentUtils.deleteAttachment(element)
        }
        // The tree's range callback produces the removal notify.
        elementTree.remove(element)
        if (element.type == 6) imageCount--
        if (updateEmptyState() && size == 0) {
            callback?.onAllElementsRemoved()
        }
    }
}
