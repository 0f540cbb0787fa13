/*
 * Declares the abstract binding for the bottom bar that the edit screen and list entry bindings
 * include. They drive it only through setEditable and setBottomModel inside their own binding
 * passes, then flush it.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.sina.lib.common.widget.FixHorizontalDrTextView;
import com.sina.mail.list.model.entity.Mailbox;

public abstract class LayoutSlistBottomBinding extends ViewDataBinding {

    /**
     * The edit screen passes true on a full rebind; a list entry passes its selection state.
     */
    protected boolean editable;
    /**
     * The Mailbox handed down by the including binding; it may be null.
     */
    protected Mailbox bottomModel;
    @NonNull 
    public final AppCompatImageView moreIcon;
    @NonNull 
    public final AppCompatImageView shareIcon;
    @NonNull 
    public final FixHorizontalDrTextView label;
    @NonNull 
    public final ConstraintLayout container;

    public abstract void setEditable(boolean editable);

    public abstract void setBottomModel(@Nullable Mailbox bottomModel);

    /**
     * Stores the four views located by the concrete subclass.
     */
    protected LayoutSlistBottomBinding(final DataBindingComponent component, final View root,
        final int localFieldCount,
        final AppCompatImageView moreIcon, final AppCompatImageView shareIcon
        , final FixHorizontalDrTextView label, final ConstraintLayout container
    ) {
        super(component, root, localFieldCount);
        this.moreIcon = moreIcon;
        this.shareIcon = shareIcon;
        this.label = label;
        this.container = container;
    }


}
