/*
 * Concrete binding for the edit screen. Construction maps the view hierarchy into an 11-slot
 * array, hands the views to the base class and keeps the included bottom-bar binding. State
 * changes set bits in dirtyFlags under the object's lock and request a rebind. executeBindings
 * consumes those bits to push the model and the editable flag into the bottom bar.
 */
package com.sina.mail.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.mail.list.R;
import com.sina.mail.list.model.entity.Mailbox;

public class ActivitySlistEditBindingImpl extends ActivitySlistEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedBindings;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedBindings = new ViewDataBinding.IncludedLayouts(11);
        // Root slot 0 includes layout_slist_bottom, whose binding lands in slot 1.
        includedBindings.setIncludes(0, new String[] {"layout_slist_bottom"}, new int[] {1}, new int[] {R.layout.layout_slist_bottom});
        // Views found by id fill slots 2 to 10; for example, the back button goes to slot 2 and
        // the save button to slot 10.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.btnSlistEditBack, 2);
        viewIdMap.put(R.id.rvSlistEdit, 3);
        viewIdMap.put(R.id.slistEditToolBar, 4);
        viewIdMap.put(R.id.slistEditSwitchTextOrCB, 5);
        viewIdMap.put(R.id.slistEditSwitchHeader, 6);
        viewIdMap.put(R.id.slistEditSwitchUl, 7);
        viewIdMap.put(R.id.slistEditAddImg, 8);
        viewIdMap.put(R.id.slistEditAddAlert, 9);
        viewIdMap.put(R.id.slistEditSave, 10);
    }
    /**
     * Bit 0x1 means the model changed and 0x2 means a full rebind. The initial -1 keeps every bit
     * set until the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private final LayoutSlistBottomBinding bottomBinding;

    public ActivitySlistEditBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 11, includedBindings, viewIdMap));
    }
    private ActivitySlistEditBindingImpl(DataBindingComponent component, View root, Object[] bindingObjects) {
        super(component, root, 0
            , (AppCompatImageView) bindingObjects[2]
            , (RecyclerView) bindingObjects[3]
            , (AppCompatImageView) bindingObjects[9]
            , (AppCompatImageView) bindingObjects[8]
            , (RelativeLayout) bindingObjects[0]
            , (AppCompatImageView) bindingObjects[10]
            , (AppCompatCheckBox) bindingObjects[6]
            , (AppCompatCheckBox) bindingObjects[5]
            , (AppCompatCheckBox) bindingObjects[7]
            , (LinearLayout) bindingObjects[4]
            );
        this.bottomBinding = (LayoutSlistBottomBinding) bindingObjects[1];
        // Registering the included binding and assigning it before invalidateAll matters, because
        // invalidateAll calls into bottomBinding.
        setContainedBinding(bottomBinding);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR clears the model bit. The full-rebind bit alone
            // still makes executeBindings push both the editable flag and the model.
            dirtyFlags = 2;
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
    public void setModel(@Nullable Mailbox model) {
        this.model = model;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners before scheduling the pass that applies the change.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        
        Mailbox model = this.model;
        
        // If only setModel ran since the last pass (flags 0x1), the editable flag is not sent
        // again; it is set only on a full rebind (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            if((dirtyFlags & 0x2L) != 0) {
                // the bottom bar of the edit screen is always editable
                bottomBinding.setEditable(true);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            bottomBinding.setBottomModel(model);
        }
        // Runs the included binding's pending work now, so the bottom bar reflects this pass.
        executeBindingsOn(bottomBinding);
    }
}
