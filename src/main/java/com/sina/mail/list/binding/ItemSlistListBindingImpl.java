/*
 * Concrete binding for a list entry card. The constructor maps a 12-slot array with no id map, so
 * only tagged views are found, and nests the bottom-bar binding inside the date container. Each
 * setter records a dirty bit (0x1 mailbox, 0x2 thread summary, 0x8 selection, 0x10 full rebind)
 * and schedules a rebind. executeBindings snapshots and clears the bits under lock, recomputes
 * only the view groups whose inputs changed, then flushes the bottom bar.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.lib.common.util.DrawableTinter;
import com.sina.lib.common.widget.FixHorizontalDrTextView;
import com.sina.lib.common.widget.ngv.NineGirdView;
import com.sina.mail.list.R;
import com.sina.mail.list.controller.slist.SlistFormatter;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.entity.MailElement;
import com.sina.mail.list.model.entity.Mailbox;
import com.sina.mail.list.model.entity.ThreadSummary;
import com.sina.mail.list.view.SlistListItemTextGroup;
import com.sina.mail.list.view.SubjectViewUtil;

import java.util.List;

public class ItemSlistListBindingImpl extends ItemSlistListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedBindings;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedBindings = new ViewDataBinding.IncludedLayouts(12);
        // The LinearLayout in slot 1 hosts the layout_slist_bottom include, whose binding occupies
        // slot 11.
        includedBindings.setIncludes(1, new String[] {"layout_slist_bottom"}, new int[] {11}, new int[] {R.layout.layout_slist_bottom});
        viewIdMap = null;
    }
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces this with 0x10.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private final LayoutSlistBottomBinding bottomBinding;
    @NonNull
    private final LinearLayout innerContainer;

    public ItemSlistListBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 12, includedBindings, viewIdMap));
    }
    private ItemSlistListBindingImpl(DataBindingComponent component, View root, Object[] bindingObjects) {
        // Slot 0 is the root card. Slots 2 and 3 become timeText and sizeText, and slot 8, an
        // inner LinearLayout, is kept privately below.
        super(component, root, 0
            , (AppCompatTextView) bindingObjects[4]
            , (CardView) bindingObjects[0]
            , (LinearLayout) bindingObjects[1]
            , (NineGirdView) bindingObjects[7]
            , (SlistListItemTextGroup) bindingObjects[5]
            , (AppCompatTextView) bindingObjects[2]
            , (AppCompatTextView) bindingObjects[3]
            , (FixHorizontalDrTextView) bindingObjects[10]
            , (FixHorizontalDrTextView) bindingObjects[9]
            , (AppCompatTextView) bindingObjects[6]
            );
        // Clearing each view's tag drops the layout tag strings, which were needed only for
        // mapping.
        this.titleText.setTag(null);
        this.cardView.setTag(null);
        this.bottomBinding = (LayoutSlistBottomBinding) bindingObjects[11];
        setContainedBinding(bottomBinding);
        this.innerContainer = (LinearLayout) bindingObjects[8];
        this.innerContainer.setTag(null);
        this.dateContainer.setTag(null);
        this.imageGrid.setTag(null);
        this.textGroup.setTag(null);
        this.timeText.setTag(null);
        this.sizeText.setTag(null);
        this.dateText.setTag(null);
        this.checkText.setTag(null);
        this.flagText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is in every mask in executeBindings, including the drawable tinting that runs
            // only on a full rebind.
            dirtyFlags = 0x10;
        }
        bottomBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (bottomBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setItemModel(@Nullable Mailbox itemModel) {
        this.itemModel = itemModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setSlistItem(@Nullable ThreadSummary slistItem) {
        this.slistItem = slistItem;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
        public void setCacheRecord(@Nullable Folder cacheRecord) {
    this.cacheRecord = cacheRecord;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        
        Mailbox itemModel = this.itemModel;
        ThreadSummary slistItem = this.slistItem;
        // Fields are read after the flags are cleared. A setter that runs during this pass sets
        // its bit again and requests another pass.
        boolean selected = this.selected;
        List<MailElement> slistItemElements = null;
        long slistItemSendTimeMillis = 0;
        int slistItemStatus = 0;
        String slistItemSubject = null;
        String todoCountSummary = null;
        boolean canShowPreview = false;
        boolean hasText = false;
        boolean hasImages = false;
        List<MailElement> imageElements = null;
        List<MailElement> textElements = null;
        boolean hasFlag = false;
        String formattedTime = null;
        String syncStatusText = null;
        int syncStatusColor = 0;
        boolean hasSubject = false;
        
        // Mask 0x12 covers a new thread summary or a full rebind. A null summary leaves elements
        // null, time 0, status 0 and subject null, and the formatter and ThreadSummary helpers are
        // still called with those defaults.
        if ((dirtyFlags & 0x12L) != 0) {
            if (slistItem != null) {
                slistItemElements = slistItem.getElements();
                slistItemSendTimeMillis = slistItem.getSendTimeMillis();
                slistItemStatus = slistItem.getStatus();
                slistItemSubject = slistItem.getSubject();
            }
            todoCountSummary = SlistFormatter.getTodoCountSummary(getRoot().getContext(), slistItem, true);
            canShowPreview = SlistFormatter.canShowPreview(slistItem);
            hasText = ThreadSummary.hasText(slistItemElements);
            hasImages = ThreadSummary.hasImages(slistItemElements);
            imageElements = ThreadSummary.imageElements(slistItemElements);
            textElements = ThreadSummary.textElements(slistItemElements);
            hasFlag = ThreadSummary.hasFlag(slistItemElements);
            formattedTime = SlistFormatter.formatTime(slistItemSendTimeMillis);
            syncStatusText = SlistFormatter.getSyncStatusText(getRoot().getContext(), slistItemStatus);
            syncStatusColor = SlistFormatter.getSyncStatusColor(getRoot().getContext(), slistItemStatus);
            // True only for a non-null, non-empty subject; for example, an empty string hides the
            // title.
            hasSubject = !TextUtils.isEmpty(slistItemSubject);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            SubjectViewUtil.setVisible(this.titleText, hasSubject);
            TextViewBindingAdapter.setText(this.titleText, slistItemSubject);
            SubjectViewUtil.setVisible(this.innerContainer, hasFlag);
            SubjectViewUtil.setVisible(this.imageGrid, hasImages);
            SlistFormatter.setImages(this.imageGrid, imageElements);
            SubjectViewUtil.setVisible(this.textGroup, hasText);
            SlistFormatter.setElements(this.textGroup, textElements);
            this.timeText.setTextColor(syncStatusColor);
            TextViewBindingAdapter.setText(this.timeText, syncStatusText);
            TextViewBindingAdapter.setText(this.sizeText, formattedTime);
            TextViewBindingAdapter.setText(this.checkText, todoCountSummary);
            SubjectViewUtil.setVisible(this.checkText, hasFlag);
            SubjectViewUtil.setVisible(this.flagText, canShowPreview);
        }
        // Runs on a selection change or full rebind. setSelected(true) alone leaves flags at 0x8,
        // so only this line and the final flush run.
        if ((dirtyFlags & 0x18L) != 0) {
            this.bottomBinding.setEditable(selected);
        }
        // A null mailbox is passed on unchanged.
        if ((dirtyFlags & 0x11L) != 0) {
            this.bottomBinding.setBottomModel(itemModel);
        }
        // The drawables and primary colour come from resources and do not depend on bound values,
        // so they are tinted only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setDrawableStart(this.dateText, DrawableTinter.tint(getDrawableFromResource(dateText, R.drawable.icon_calendar), getColorFromResource(dateText, R.color.colorPrimary)));
            TextViewBindingAdapter.setDrawableStart(this.checkText, DrawableTinter.tint(getDrawableFromResource(checkText, R.drawable.icon_check), getColorFromResource(checkText, R.color.colorPrimary)));
        }
        // Flushes the bottom bar after its editable flag and model were set above, so it binds
        // them in this same pass.
        executeBindingsOn(bottomBinding);
    }
}
