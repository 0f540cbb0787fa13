/*
 * Declares the abstract binding for the list edit screen. It holds final references to the
 * screen's views, handed in once by a subclass constructor, and a Mailbox model that only the
 * subclass setter assigns and the getter reads back.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.mail.list.model.entity.Mailbox;

public abstract class ActivitySlistEditBinding extends ViewDataBinding {
  
  /**
   * Written only through setModel in the concrete binding; it is protected so that subclass can
   * assign it before scheduling a rebind.
   */
  protected Mailbox model;
  @NonNull
  public final AppCompatImageView backImage;
  @NonNull
  public final RecyclerView recyclerView;
  @NonNull
  public final AppCompatImageView alertImage;
  @NonNull
  public final AppCompatImageView addImage;
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final AppCompatImageView saveImage;
  @NonNull
  public final AppCompatCheckBox headerCheckBox;
  @NonNull
  public final AppCompatCheckBox todoCheckBox;
  @NonNull
  public final AppCompatCheckBox bulletCheckBox;
  @NonNull
  public final LinearLayout bottomContainer;
  /**
   * localFieldCount is the number of observable fields the binding tracks. The views arrive
   * already located by the subclass, so this constructor only stores them.
   */
  protected ActivitySlistEditBinding(final DataBindingComponent component, final View root, final int localFieldCount
    , final AppCompatImageView backImage, final RecyclerView recyclerView, final AppCompatImageView alertImage
    , final AppCompatImageView addImage, final RelativeLayout rootLayout, final AppCompatImageView saveImage
    , final AppCompatCheckBox headerCheckBox, final AppCompatCheckBox todoCheckBox
    , final AppCompatCheckBox bulletCheckBox, final LinearLayout bottomContainer
  ) {
    super(component, root, localFieldCount);
      this.backImage = backImage;
      this.recyclerView = recyclerView;
      this.alertImage = alertImage;
      this.addImage = addImage;
      this.rootLayout = rootLayout;
      this.saveImage = saveImage;
      this.headerCheckBox = headerCheckBox;
      this.todoCheckBox = todoCheckBox;
      this.bulletCheckBox = bulletCheckBox;
      this.bottomContainer = bottomContainer;
  }
  /**
   * Implementations store the model and mark it dirty, so the next binding pass pushes it to the
   * views.
   */
  public abstract void setModel(@Nullable Mailbox model);

  @Nullable
  public Mailbox getModel() {
    return model;
  }

}
