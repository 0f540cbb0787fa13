/*
 * Declares the abstract binding for one entry of the list. It holds final references to the card's
 * views plus four bindable values: a selection flag, a Folder, a ThreadSummary and a Mailbox. Each
 * value has a getter here and an abstract setter that the subclass implements.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.lib.common.widget.FixHorizontalDrTextView;
import com.sina.lib.common.widget.ngv.NineGirdView;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.entity.Mailbox;
import com.sina.mail.list.model.entity.ThreadSummary;
import com.sina.mail.list.view.SlistListItemTextGroup;

public abstract class ItemSlistListBinding extends ViewDataBinding {

    /**
     * Read by the subclass to decide whether the included bottom bar is editable.
     */
    protected boolean selected;
    protected Folder cacheRecord;
    /**
     * Source of the subject, send time, status and content elements shown on the card.
     */
    protected ThreadSummary slistItem;
    /**
     * Passed straight through to the bottom bar as its model.
     */
    protected Mailbox itemModel;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final LinearLayout dateContainer;
    @NonNull
    public final NineGirdView imageGrid;
    @NonNull
    public final SlistListItemTextGroup textGroup;
    @NonNull
    public final AppCompatTextView timeText;
    @NonNull
    public final AppCompatTextView sizeText;
    @NonNull
    public final FixHorizontalDrTextView dateText;
    @NonNull
    public final FixHorizontalDrTextView checkText;
    @NonNull
    public final AppCompatTextView flagText;
    @Nullable
    public ThreadSummary getSlistItem() {
        return slistItem;
    }


    /**
     * The subclass locates each view in its mapped array and passes them here in declaration
     * order; this constructor stores them without checks.
     */
    protected ItemSlistListBinding(final DataBindingComponent component, final View root,
        final int localFieldCount, final AppCompatTextView titleText, final CardView cardView
        , final LinearLayout dateContainer, final NineGirdView imageGrid
        , final SlistListItemTextGroup textGroup, final AppCompatTextView timeText
        , final AppCompatTextView sizeText, final FixHorizontalDrTextView dateText
        , final FixHorizontalDrTextView checkText, final AppCompatTextView flagText
    ) {
        super(component, root, localFieldCount);
        this.titleText = titleText;
        this.cardView = cardView;
        this.dateContainer = dateContainer;
        this.imageGrid = imageGrid;
        this.textGroup = textGroup;
        this.timeText = timeText;
        this.sizeText = sizeText;
        this.dateText = dateText;
        this.checkText = checkText;
        this.flagText = flagText;
    }

    public abstract void setCacheRecord(@Nullable Folder cacheRecord);

    @Nullable
    public Folder getCacheRecord() {
        return cacheRecord;
    }

    @Nullable
    public Mailbox getItemModel() {
        return itemModel;
    }

    public boolean getSelected() {
        return selected;
    }


    public abstract void setItemModel(@Nullable Mailbox itemModel);

    /**
     * Implementations store the item, mark it dirty and request a rebind, so the next pass
     * refreshes text, visibility and images.
     */
    public abstract void setSlistItem(@Nullable ThreadSummary slistItem);
    /**
     * Implementations mark selection dirty; the next pass copies it to the bottom bar's editable
     * flag.
     */
    public abstract void setSelected(boolean selected);

}
