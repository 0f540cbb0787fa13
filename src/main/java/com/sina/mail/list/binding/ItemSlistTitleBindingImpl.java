/*
 * Concrete binding for a title row. It maps a 4-slot array with no includes and records a dirty
 * bit per setter (0x1 item, 0x2 editable, 0x4 count, 0x8 limit, 0x10 full) before requesting a
 * rebind. executeBindings snapshots and clears the bits under lock and updates only the views
 * whose inputs changed.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;

import com.sina.lib.common.widget.ExtendedEditText;
import com.sina.mail.list.controller.slist.SlistFormatter;
import com.sina.mail.list.model.entity.ThreadSummary;
import com.sina.mail.list.view.SubjectViewUtil;

public class ItemSlistTitleBindingImpl extends ItemSlistTitleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedBindings = null;
    @Nullable
    private static final SparseIntArray viewIdMap = null;

    private long dirtyFlags = -1L;

    public ItemSlistTitleBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 4, includedBindings, viewIdMap));
    }
    private ItemSlistTitleBindingImpl(DataBindingComponent component, View root, Object[] bindingObjects) {
        // Slot 0 is the root container; the edit field is slot 2, the hint slot 3 and the title
        // text slot 1.
        super(component, root, 0
            , (ExtendedEditText) bindingObjects[2]
            , (AppCompatTextView) bindingObjects[3]
            , (ConstraintLayout) bindingObjects[0]
            , (AppCompatTextView) bindingObjects[1]
            );
        this.editText.setTag(null);
        this.hintText.setTag(null);
        this.container.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites any pending bits. 0x10 is in every mask, so all view groups are
            // refreshed.
            dirtyFlags = 0x10;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSlistItem(@Nullable ThreadSummary slistItem) {
        this.slistItem = slistItem;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setCount(int count) {
        this.count = count;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        
        ThreadSummary slistItem = this.slistItem;
        boolean editable = this.editable;
        int count = this.count;
        int limit = this.limit;
        String slistItemSubject = null;
        long slistItemSendTimeMillis = 0;
        String formatTimeSlistItem = null;
        String todoCountText = null;
        boolean countGt0 = false;

        // With a null item, the subject stays null and the time is formatted from 0.
        if ((dirtyFlags & 0x11L) != 0) {
            if (slistItem != null) {
                slistItemSendTimeMillis = slistItem.getSendTimeMillis();
                slistItemSubject = slistItem.getSubject();
            }
            formatTimeSlistItem = SlistFormatter.formatTime(slistItemSendTimeMillis);
        }

        // Mask 0x1c covers count, limit or full. The text uses both values, but countGt0 is
        // computed only when count or full is dirty; for example, setLimit(5) alone (0x8) rewrites
        // the hint text and leaves its visibility unchanged.
        if ((dirtyFlags & 0x1cL) != 0) {
            countGt0 = (dirtyFlags & 0x14L) != 0 && count > 0;
            todoCountText = SlistFormatter.getTodoCountText(getRoot().getContext(), count, limit, false);
        }
        // Focus follows editable, so false makes the field and its container unfocusable by touch
        // or keys.
        if ((dirtyFlags & 0x12L) != 0) {
            this.editText.setFocusable(editable);
            this.editText.setFocusableInTouchMode(editable);
            this.container.setFocusable(editable);
            this.container.setFocusableInTouchMode(editable);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The edit field shows the subject, and titleText shows the formatted send time.
            TextViewBindingAdapter.setText(this.editText, slistItemSubject);
            TextViewBindingAdapter.setText(this.titleText, formatTimeSlistItem);
        }
        // For example, after setCount(3) the flags hold 0x4, countGt0 is true and the hint becomes
        // visible; a count of 0 or below hides it.
        if ((dirtyFlags & 0x14L) != 0) {
            SubjectViewUtil.setVisible(this.hintText, countGt0);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.hintText, todoCountText);
        }
    }
}
