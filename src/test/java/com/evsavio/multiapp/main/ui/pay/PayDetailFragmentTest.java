/*
 * Exercises the pay screen, a PayDetailFragment hosted in SmartFragmentActivity and launched with
 * the extras the main list passes: row position 3 and app name "Chat". offer() flattens one
 * adapter row into title, details, price, payable amount and the visibility of its checked and
 * recommend markers, so each offer is compared as a single string. PayTask.setPaid decides whether
 * a submitted payment succeeds, and it is reset after every test. The tests cover offer display
 * and selection, failed and successful submits, leaving via back or the left button, and surviving
 * recreation.
 */
package com.evsavio.multiapp.main.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evsavio.multiapp.R;
import com.evsavio.multiapp.TestApps;
import com.evsavio.multiapp.main.ui.activity.SmartFragmentActivity;
import com.evsavio.multiapp.prefs.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayDetailFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The paid switch outlives a single test, so it is put back to unpaid lest a paid state leak
     * into the next test.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    /**
     * Returns the controller rather than the activity so a test can call recreate() on it before
     * get().
     */
    private ActivityController<SmartFragmentActivity> build() {
        Intent intent = new Intent(app, SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", PayDetailFragment.class.getName())
                .putExtra("extra_app_pos", 3)
                .putExtra("extra_app_name", "Chat");
        return Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup();
    }

    private SmartFragmentActivity start() {
        return build().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Visibilities appear as View constants, 0 for VISIBLE and 4 for INVISIBLE; getView with a
     * null convert view builds a fresh row reflecting the current selection.
     */
    private static String offer(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.title) + "|" + text(row, R.id.details) + "|" + text(row, R.id.price)
                + "|" + text(row, R.id.payable) + "|" + row.findViewById(R.id.checked).getVisibility()
                + "|" + row.findViewById(R.id.recommend).getVisibility();
    }

    /**
     * Payment completes asynchronously with a toast, so the toast count taken before the click
     * tells when the submit has finished, whether it succeeded or failed.
     */
    private static void submit(Activity activity, int offer) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list_order);
        shadowOf(list).performItemClick(offer);
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_submit).performClick();
        TestApps.idleUntil(() -> ShadowToast.shownToastCount() > shown);
    }

    @Test
    public void offersShowPricesAndAClickChecksOne() {
        SmartFragmentActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_order);
        // Offer 0 starts checked with its recommend marker hidden, offer 1 starts unchecked with
        // its marker shown, and the order total starts at offer 0's payable 19.90.
        assertEquals("单个激活|激活 [Chat] 多开，永久使用|49.90元|19.90元|0|4", offer(list, 0));
        assertEquals("超级VIP|不限APP，随时激活，永久使用|159.90元|59.90元|4|0", offer(list, 1));
        assertEquals("19.90元", text(activity.getWindow().getDecorView(), R.id.order_payable));

        // Clicking offer 1 moves the check mark there and switches the total and details to offer
        // 1, while each row's recommend marker keeps its visibility.
        shadowOf(list).performItemClick(1);
        assertEquals("59.90元", text(activity.getWindow().getDecorView(), R.id.order_payable));
        assertEquals("不限APP，随时激活，永久使用", text(activity.getWindow().getDecorView(), R.id.order_details));
        assertTrue(offer(list, 0).endsWith("|4|4") && offer(list, 1).endsWith("|0|0"));
    }

    @Test
    public void unpaidSubmitShowsFailureAndStays() throws Exception {
        SmartFragmentActivity activity = start();
        // While unpaid, a submit only shows the failure toast; the activity keeps running.
        submit(activity, 0);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidSubmitReturnsOkAndOnlySuperVipOfferSetsSuperVip() throws Exception {
        // Both paid submits return RESULT_OK carrying the launch position 3, but only offer 1
        // writes the super VIP flag.
        PayTask.setPaid(true);
        SmartFragmentActivity one = start();
        submit(one, 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        assertEquals(3, shadowOf(one).getResultIntent().getIntExtra("extra_app_pos", -1));
        assertFalse(AppPrefs.getBoolean(app, "super_vip", false));

        SmartFragmentActivity all = start();
        submit(all, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertTrue(AppPrefs.getBoolean(app, "super_vip", false));
    }

    @Test
    public void backAndLeftButtonReturnCanceled() {
        SmartFragmentActivity back = start();
        // Back finishes with RESULT_CANCELED, still returning position 3, and requests the
        // slide-out exit animation.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertEquals(3, shadowOf(back).getResultIntent().getIntExtra("extra_app_pos", -1));
        assertEquals(R.anim.out_to_right, shadowOf(back).getPendingTransitionExitAnimationResourceId());

        SmartFragmentActivity left = start();
        left.findViewById(R.id.left).performClick();
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }

    @Test
    public void recreatedScreenHostsTheRestoredPayScreenOnce() {
        // recreate() rebuilds the activity from saved state; the container holding exactly one
        // child shows the restored pay screen was not added a second time, and back still returns
        // position 3 from the extras.
        SmartFragmentActivity activity = build().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("extra_app_pos", -1));
    }
}
