package com.sina.mail.list.controller.slist;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.sina.mail.list.R;
import com.sina.mail.list.binding.ItemSlistListBinding;
import com.sina.mail.list.binding.ItemSlistTitleBinding;
import com.sina.mail.list.controller.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlistScratchTest {
    @Test
    public void bindingsInflate() {
        Application ctx = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(ctx);
        ItemSlistListBinding b1 = DataBindingUtil.inflate(LayoutInflater.from(ctx), R.layout.item_slist_list, parent, false);
        assertNotNull(b1);
        b1.executePendingBindings();
        ItemSlistTitleBinding b2 = DataBindingUtil.inflate(LayoutInflater.from(ctx), R.layout.item_slist_title, parent, false);
        b2.setEditable(true);
        b2.executePendingBindings();
    }

    @Test
    public void editActivityCreates() {
        ActivityController<SlistEditActivity> ctl = Robolectric.buildActivity(SlistEditActivity.class,
                SlistEditActivity.Constants.createIntentForSubject(RuntimeEnvironment.getApplication(), "inbox")).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = ctl.get().findViewById(R.id.rvSlistEdit);
        System.out.println("edit rv items=" + rv.getAdapter().getItemCount());
        assertTrue(rv.getAdapter().getItemCount() >= 2);
        ctl.pause().stop().destroy();
    }

    @Test
    public void mainActivityCreates() {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ctl.pause().stop().destroy();
    }
}
