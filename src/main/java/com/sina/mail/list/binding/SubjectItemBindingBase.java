/*
 * Abstract base for a row binding. It holds seven view references, each set once in the
 * constructor, and four protected model fields that SlistItemBinding's executeBindings reads to
 * fill those views.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.entity.Mailbox;
import com.sina.mail.list.model.entity.ThreadSummary;
import com.sina.mail.list.view.SubjectTextView;

public abstract class SubjectItemBindingBase extends ViewDataBinding {

    /**
     * Drives the editable state of the subject view.
     */
    protected boolean checked;

    /**
     * Supplies the title text and the avatar; a null value gives a null title.
     */
    protected Folder sender;

    /**
     * Supplies the formatted time and the sync status text and colour.
     */
    protected ThreadSummary timeInfo;

    /**
     * Supplies the subject text and its leading folder icon.
     */
    protected Mailbox item;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final AppCompatImageView avatarImage;

    @NonNull
    public final AppCompatImageView statusImage;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final SubjectTextView subject;

    @NonNull
    public final AppCompatTextView statusText;

    @NonNull
    public final AppCompatTextView time;

    /**
     * The view arguments come from the subclass's slot array; SlistItemBinding passes 0 as
     * localFieldCount.
     */
    protected SubjectItemBindingBase(
            DataBindingComponent bindingComponent,
            View root_,
            int localFieldCount

            , AppCompatTextView title
            , AppCompatImageView avatarImage
            , AppCompatImageView statusImage
            , RelativeLayout container
            , SubjectTextView subject
            , AppCompatTextView statusText
            , AppCompatTextView time
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.title = title;
        this.avatarImage = avatarImage;
        this.statusImage = statusImage;
        this.container = container;
        this.subject = subject;
        this.statusText = statusText;
        this.time = time;
    }

}
