/*
 * Declares the abstract binding for a list title row: an editable text field, a hint, a container
 * and a title text view. It also holds four bindable values whose abstract setters the subclass
 * implements.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.sina.lib.common.widget.ExtendedEditText;
import com.sina.mail.list.model.entity.ThreadSummary;

public abstract class ItemSlistTitleBinding extends ViewDataBinding {

    /**
     * Controls whether the text field and its container accept focus.
     */
    protected boolean editable;
    protected ThreadSummary slistItem;
    /**
     * count and limit together form the to-do hint text; only count decides whether the hint is
     * visible.
     */
    protected int count;
    protected int limit;
    @NonNull
    public final ExtendedEditText editText;
    @NonNull
    public final AppCompatTextView hintText;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Stores the views that the subclass locates in its mapped array, in parameter order.
     */
    protected ItemSlistTitleBinding(final DataBindingComponent component, final View root
        , final int localFieldCount, final ExtendedEditText editText, final AppCompatTextView hintText
        , final ConstraintLayout container, final AppCompatTextView titleText
    ) {
        super(component, root, localFieldCount);
        this.editText = editText;
        this.hintText = hintText;
        this.container = container;
        this.titleText = titleText;
    }


    @Nullable
    public ThreadSummary getSlistItem() {
        return slistItem;
    }

    public boolean getEditable() {
        return editable;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Implementations mark the item dirty, so the subject and time are rebound.
     */
    public abstract void setSlistItem(@Nullable ThreadSummary slistItem);
    public abstract void setEditable(boolean editable);
    public abstract void setCount(int count);

    public abstract void setLimit(int limit);
}
