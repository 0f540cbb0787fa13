/*
 * Binds a row that shows one Mailbox as a label, driven by two inputs: bottomModel and editable.
 * Each setter stores its value, sets its dirty bit and requests a rebind. executeBindings then
 * derives the label text, which depends on both inputs, and one side icon that depends on whether
 * the mailbox is the inbox. The layout supplies four views: the container in slot 0, the label in
 * slot 1 and two buttons in slots 2 and 3.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.sina.lib.common.util.DrawableTinter;
import com.sina.mail.list.R;
import com.sina.mail.list.controller.subject.SubjectIcons;
import com.sina.mail.list.model.entity.Mailbox;
import com.sina.mail.list.view.SubjectViewUtil;

public class SubjectItemBinding extends LayoutSlistBottomBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Both buttons have no binding expression, so they are found by id in slots 2 and 3.
        sViewsWithIds.put(R.id.btnSlistMore, 2);
        sViewsWithIds.put(R.id.btnSlistShare, 3);
    }

    private long mDirtyFlags = -1L;


    public SubjectItemBinding(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull
            View view) {
        // 4 is the number of view slots, matching the casts in the private constructor.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4,
                sIncludes, sViewsWithIds));
    }

    private SubjectItemBinding(
            DataBindingComponent bindingComponent,
            View view,
            Object[] bindings) {
        super(bindingComponent, view, 0
                , (android.support.v7.widget.AppCompatImageView) bindings[2]
                , (android.support.v7.widget.AppCompatImageView) bindings[3]
                , (com.sina.lib.common.widget.FixHorizontalDrTextView) bindings[1]
                , (android.support.constraint.ConstraintLayout) bindings[0]);
        this.label.setTag(null);
        this.container.setTag(null);
        setRootTag(view);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the invalidate-all bit, included in every group test in executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }


    @Override
    public void setBottomModel(@Nullable Mailbox bottomModel) {
        this.bottomModel = bottomModel;
        synchronized (this) {
            // Bit 0x1 marks the bottomModel group; rebinding happens later in executeBindings, not
            // in this setter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        synchronized (this) {
            // Bit 0x2 marks the editable group.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        Mailbox bottomModel = this.bottomModel;
        String textSubjectText = null;
        Drawable drawableRight = null;

        boolean editable = this.editable;
        Drawable drawableInfo = null;

        boolean bottomModelInInbox1 = false;

        // 0x1: bottomModel, 0x2: editable, 0x4: invalidate all
        if ((dirtyFlags & 0x7L) != 0) {
            // Icons depend only on bottomModel, so they are recomputed on bit 0x1 or 0x4; a null
            // model counts as not the inbox.
            if ((dirtyFlags & 0x5L) != 0) {
                if (bottomModel != null) {
                    bottomModelInInbox1 = bottomModel.isInbox();
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (bottomModelInInbox1) {
                        // Bits 0x8 to 0x40 live only in this local copy and steer the rest of the
                        // pass; of these, only 0x20 (not the inbox) is read again, and it gates
                        // the icon computation below.
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                    }
                }
                // An inbox row gets a tinted arrow at the end of the label; other rows get no end
                // drawable.
                drawableRight = bottomModelInInbox1
                        ? DrawableTinter.tint(getDrawableFromResource(label, R.drawable.icon_aright), getColorFromResource(label, R.color.iconAssist))
                        : null;
            }
            // The title is rebuilt on any of the three bits because it depends on both inputs; for
            // example, a pass with only 0x2 set rebuilds the text, skips the icon block so the
            // inbox flag stays false and 0x20 stays unset, and leaves the drawables untouched.
            textSubjectText = SubjectIcons.getDisplayTitle(getRoot().getContext(), bottomModel, 10, editable);
        }

        // Runs only for a non-inbox model, so inbox rows never build the folder icon.
        if ((dirtyFlags & 0x20L) != 0) {
            String bottomModelFolder = null;
            boolean bottomModelUnread = false;

            if (bottomModel != null) {
                bottomModelFolder = bottomModel.getFolder();
                bottomModelUnread = bottomModel.isUnread();
            }
            drawableInfo = DrawableTinter.tint(SubjectIcons.getIconDrawable(getRoot().getContext(), bottomModelFolder, Boolean.valueOf(bottomModelUnread)), getColorFromResource(label, R.color.colorPrimary));
        }

        // Inbox rows get no start drawable, so at most one of the start and end drawables is set.
        Drawable drawableLeft = ((dirtyFlags & 0x5L) != 0 && !bottomModelInInbox1) ? drawableInfo : null;

        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.label, drawableLeft);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableEnd(this.label, drawableRight);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.label, textSubjectText);
        }
        // The editable state is rebound on bit 0x2 or 0x4, independent of the model.
        if ((dirtyFlags & 0x6L) != 0) {
            SubjectViewUtil.bindEditable(this.label, editable);
        }
    }

}
