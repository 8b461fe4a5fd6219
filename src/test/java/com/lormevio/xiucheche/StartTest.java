/*
 * Checks two screen behaviours under Robolectric: the splash screen's timed hand-off to the role
 * chooser, and how two toolbar screens show their message button and hide their toolbar. The main
 * looper's clock is advanced by hand, so the delay is measured without real waiting.
 */
package com.lormevio.xiucheche;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void j01_splashOpensRoleChooserAfterOneSecond() {
        ActivityController<LoadActivity> c = Robolectric.buildActivity(LoadActivity.class).setup();
        // Advancing the looper 900 ms and then 200 more pins the splash delay between 900 and 1100
        // ms: nothing has started at 900, and the chooser has started by 1100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SelectActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so going back from the chooser does not return to it.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void toolbarsShowTheirMessageButtonAndHideOnlyThemselves() {
        KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class).setup().get();
        kefu.showMessageButton();
        assertEquals(View.VISIBLE, kefu.findViewById(R.id.toolbar_message).getVisibility());
        kefu.goneToolbar();
        assertEquals(View.GONE, kefu.findViewById(R.id.toolbar).getVisibility());
        // A control in the page body is still shown, so goneToolbar hid only the toolbar and not a
        // layout that contains the page.
        assertTrue(kefu.findViewById(R.id.layout_phone).isShown());
        WalletActivityRepair wallet = Robolectric.buildActivity(WalletActivityRepair.class).setup().get();
        wallet.showMessageButton();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.toolbar_message).getVisibility());
        wallet.goneToolbar();
        assertEquals(View.GONE, wallet.findViewById(R.id.toolbar).getVisibility());
        assertTrue(wallet.findViewById(R.id.item_tixian).isShown());
    }
}
