/*
 * Binds one list row to four values held in SubjectItemBindingBase: item (a Mailbox), timeInfo (a
 * ThreadSummary), sender (a Folder) and checked. Pending changes are kept as bits in mDirtyFlags,
 * and executeBindings takes and clears them under a lock, computes values only for the dirty
 * groups and then writes them to the views. The constructor maps seven views from the inflated
 * layout, clears their tags and calls invalidateAll, so the first pass binds everything.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.sina.mail.list.R;
import com.sina.mail.list.controller.avatar.AvatarLoader;
import com.sina.mail.list.controller.slist.SlistFormatter;
import com.sina.mail.list.controller.subject.SubjectIcons;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.entity.Mailbox;
import com.sina.mail.list.model.entity.ThreadSummary;
import com.sina.mail.list.view.SubjectViewUtil;

public class SlistItemBinding extends SubjectItemBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The calendar icon has no binding expression, so it is found by id and placed in slot 6,
        // which the constructor passes on as statusImage.
        sViewsWithIds.put(R.id.slistCalendarIcon, 6);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x10.
     */
    private long mDirtyFlags = -1L;

    public SlistItemBinding(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull
            View view) {
        // 7 is the number of view slots, indices 0 to 6, which match the casts in the private
        // constructor.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7,
                sIncludes, sViewsWithIds));
    }

    private SlistItemBinding(
            DataBindingComponent bindingComponent,
            View view,
            Object[] bindings) {
        super(bindingComponent, view, 0
                , (android.support.v7.widget.AppCompatTextView) bindings[4]
                , (android.support.v7.widget.AppCompatImageView) bindings[1]
                , (android.support.v7.widget.AppCompatImageView) bindings[6]
                , (android.widget.RelativeLayout) bindings[0]
                , (com.sina.mail.list.view.SubjectTextView) bindings[5]
                , (android.support.v7.widget.AppCompatTextView) bindings[3]
                , (android.support.v7.widget.AppCompatTextView) bindings[2]
        );
        // Clears the tags on the six bound views now that they are held in fields; statusImage
        // keeps its tag.
        this.title.setTag(null);
        this.avatarImage.setTag(null);
        this.container.setTag(null);
        this.subject.setTag(null);
        this.statusText.setTag(null);
        this.time.setTag(null);
        setRootTag(view);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the invalidate-all bit, and every group test below includes it (0x11, 0x12,
            // 0x14, 0x18), so one pass rebinds all groups.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, including the invalidate-all bit, counts as a pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        Mailbox modelItem = this.item;
        ThreadSummary timeInfo = this.timeInfo;
        Folder sender = this.sender;
        boolean checked = this.checked;

        // 0x1: item, 0x2: timeInfo, 0x4: sender, 0x8: checked, 0x10: invalidate all
        int timeInfoStatus = 0;
        String itemName;
        Drawable drawableLeft;
        // Item group, bit 0x1 or 0x10; with a null item the icon is still requested, with a null
        // folder and unread false, and the subject text becomes null.
        if ((dirtyFlags & 0x11L) != 0) {
            String itemFolder;
            boolean itemUnread;
            if (modelItem != null) {
                itemFolder = modelItem.getFolder();
                itemUnread = modelItem.isUnread();
                itemName = modelItem.getName();
            } else {
                itemName = null;
                itemFolder = null;
                itemUnread = false;
            }
            drawableLeft = SubjectIcons.getIconDrawable(getRoot().getContext(), itemFolder, Boolean.valueOf(itemUnread));
        } else {
            itemName = null;
            drawableLeft = null;
        }

        String timeInfoStatusToSyncStatusText;
        String timeInfoTimeMillisToTime;
        // Time group, bit 0x2 or 0x10; a null timeInfo is formatted as time 0 with status 0.
        if ((dirtyFlags & 0x12L) != 0) {
            long timeInfoTimeMillis;
            if (timeInfo != null) {
                timeInfoTimeMillis = timeInfo.getTimeMillis();
                timeInfoStatus = timeInfo.getStatus();
            } else {
                timeInfoTimeMillis = 0L;
            }
            timeInfoTimeMillisToTime = SlistFormatter.formatTime(timeInfoTimeMillis);
            // The status text has to be computed before the next line, because that line
            // overwrites timeInfoStatus with the colour int that is later applied to statusText.
            timeInfoStatusToSyncStatusText = SlistFormatter.getSyncStatusText(getRoot().getContext(), timeInfoStatus);
            timeInfoStatus = SlistFormatter.getSyncStatusColor(getRoot().getContext(), timeInfoStatus);
        } else {
            timeInfoTimeMillisToTime = null;
            timeInfoStatusToSyncStatusText = null;
        }

        String senderDisplayName;
        // Sender group, bit 0x4 or 0x10; a null sender gives a null title.
        if ((dirtyFlags & 0x14L) != 0 && sender != null) {
            senderDisplayName = sender.getDisplayName();
        } else {
            senderDisplayName = null;
        }

        if ((dirtyFlags & 0x14L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, senderDisplayName);
            // The loader receives the sender even when it is null.
            AvatarLoader.loadAvatar(this.avatarImage, sender);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.subject, drawableLeft);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subject, itemName);
        }
        // Bit 0x8 or 0x10; for example, a pass with only 0x8 set rebinds just the editable state
        // of the subject view and leaves the text and icons alone.
        if ((dirtyFlags & 0x18L) != 0) {
            SubjectViewUtil.bindEditable(this.subject, checked);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.statusText.setTextColor(timeInfoStatus);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, timeInfoStatusToSyncStatusText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.time, timeInfoTimeMillisToTime);
        }
    }

}
