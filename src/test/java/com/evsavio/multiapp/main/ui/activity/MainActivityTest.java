/*
 * Drives the app's main list screen under Robolectric. Before each test two fake apps are
 * installed, and start() builds MainActivity and waits until its list holds both rows. Helpers
 * read the sorted row labels, find a row by name, fire a row's popup menu item and press dialog
 * buttons, idling the main looper afterwards so posted work has run. Preferences written through
 * AppPrefs before start() are what the screen shows. The tests cover the index screen's handoff,
 * row labels, launching gated by activation or the super VIP flag, the pay result round trip, and
 * renaming or restoring a name.
 */
package com.evsavio.multiapp.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.TestApps;
import com.evsavio.multiapp.main.ui.pay.PayDetailFragment;
import com.evsavio.multiapp.multiapp.ui.activty.LoadingActivity;
import com.evsavio.multiapp.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The shared Robolectric application; every AppPrefs read and write goes through it, so values
     * put before start() are the ones the activity loads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ListView list;

    /**
     * Runs before each test, so the list always starts with exactly Alpha and Beta; start() waits
     * for that count of 2.
     */
    @Before
    public void installApps() {
        TestApps.install("com.example.alpha", "Alpha");
        TestApps.install("com.example.beta", "Beta");
    }

    /**
     * May be called again within one test, replacing main and list with a fresh activity, as the
     * rename test does to prove a saved name survives a new start.
     */
    private void start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.list);
        // The adapter fills after creation, so rows are read only once both installed apps have
        // appeared.
        TestApps.idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    /**
     * Sorting makes assertions independent of adapter order, so a list built as Beta then Alpha
     * still compares as Alpha first.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(TestApps.row(list, i));
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Matching the name plus a space keeps a name from hitting a longer label that merely starts
     * with it, so "Work" would not match a row "Worker ...". When nothing matches, the thrown
     * AssertionError fails the test with the name as its message.
     */
    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TestApps.row(list, i).startsWith(name + " ")) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Calls the latest popup's listener directly with the item of the given id and returns whether
     * the screen consumed it. The idle lets any dialog or activity start posted by the handler
     * happen before the caller checks for it.
     */
    private boolean clickMenu(String name, int itemId) {
        shadowOf(list).performItemClick(position(name));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        boolean consumed = shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    /**
     * Button handlers may post work, so the looper is idled before the caller asserts.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void indexOpensMainWithSlideInAndFinishes() {
        // setup() runs the activity through create, start and resume, so the redirect to the main
        // screen has already been requested when get() returns.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.anim.in_from_right, shadowOf(index).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_to_left, shadowOf(index).getPendingTransitionExitAnimationResourceId());
        assertTrue(index.isFinishing());
    }

    @Test
    public void listShowsLaunchableAppsWithSavedNameAndActivation() throws Exception {
        // Keys are per package: the saved name replaces Beta's label and the flag marks Alpha
        // activated, so the sorted rows are Alpha with the activated label and "Beta 2" with the
        // unactivated one.
        AppPrefs.putString(app, "name_com.example.beta", "Beta 2");
        AppPrefs.putBoolean(app, "activated_com.example.alpha", true);
        start();
        assertEquals(Arrays.asList("Alpha 已激活", "Beta 2 未激活"), rows());
        assertEquals("多开", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void rowOpensMenuWithLaunchAndName() throws Exception {
        start();
        shadowOf(list).performItemClick(0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, popup.getMenu().size());
        assertEquals("启动", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals("名称", popup.getMenu().getItem(1).getTitle().toString());
        // An item whose id is neither launch nor name is not consumed, so the listener returns
        // false for it.
        assertFalse(shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().add(0, 0, 0, "other")));
    }

    @Test
    public void launchOpensLoadingOnlyForActivatedRecords() throws Exception {
        AppPrefs.putBoolean(app, "activated_com.example.alpha", true);
        start();
        // Alpha is activated, so launch goes straight to the loading screen, passing the package
        // name and the row's adapter position as extras.
        assertTrue(clickMenu("Alpha", R.id.action_launch));
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("com.example.alpha", loading.getStringExtra("extra_package_name"));
        assertEquals(position("Alpha"), loading.getIntExtra("extra_app_pos", -1));

        // Beta is not activated: no activity starts, a dialog appears instead, and its positive
        // button opens the pay screen for a result with Beta's position and its installed label.
        clickMenu("Beta", R.id.action_launch);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent pay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmartFragmentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(PayDetailFragment.class.getName(), pay.getStringExtra("extra_fragment_class_name"));
        assertEquals(position("Beta"), pay.getIntExtra("extra_app_pos", -1));
        assertEquals("Beta", pay.getStringExtra("extra_app_name"));
    }

    @Test
    public void superVipLaunchesEveryRecord() throws Exception {
        // The super VIP flag alone lets Beta launch, though Beta has no activated flag of its own.
        AppPrefs.putBoolean(app, "super_vip", true);
        start();
        clickMenu("Beta", R.id.action_launch);
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingStartsTheAppAsNewTaskAndFinishes() throws Exception {
        // The loading screen is built directly with the same extras the list would pass.
        Intent intent = new Intent(app, LoadingActivity.class)
                .putExtra("extra_package_name", "com.example.alpha").putExtra("extra_app_name", "Alpha");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        assertEquals("Alpha", ((TextView) loading.findViewById(R.id.name)).getText().toString());
        // The target app is started asynchronously, so the started intent is read only once the
        // loading screen is finishing.
        TestApps.idleUntil(loading::isFinishing);
        Intent target = shadowOf(loading).getNextStartedActivity();
        assertEquals("com.example.alpha.Main", target.getComponent().getClassName());
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The same intent, reused with an unknown package: the screen still finishes, but starts
        // nothing and shows a toast instead.
        intent.putExtra("extra_package_name", "com.example.missing");
        LoadingActivity missing = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        TestApps.idleUntil(missing::isFinishing);
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertEquals("该应用无法启动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidResultActivatesRecordAndOffersLaunch() throws Exception {
        start();
        clickMenu("Beta", R.id.action_launch);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent pay = shadowOf(main).getNextStartedActivityForResult().intent;

        // The dialog showing now is kept so the wait below can tell when a new one, the launch
        // offer, has replaced it.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // A RESULT_OK carrying Beta's position makes the screen store Beta's activated flag,
        // relabel its row and show an offer to launch it.
        shadowOf(main).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("extra_app_pos", position("Beta")));
        TestApps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertTrue(AppPrefs.getBoolean(app, "activated_com.example.beta", false));
        assertEquals(Arrays.asList("Alpha 未激活", "Beta 已激活"), rows());

        // Accepting that offer starts the loading screen for Beta.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.example.beta",
                shadowOf(main).getNextStartedActivity().getStringExtra("extra_package_name"));
    }

    @Test
    public void canceledResultLeavesRecordUnactivated() throws Exception {
        start();
        clickMenu("Beta", R.id.action_launch);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent().putExtra("extra_app_pos", position("Beta")));
        // No new dialog is expected, so there is no condition to wait on; the sleep and idle give
        // delayed work time to run before checking that nothing changed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.getBoolean(app, "activated_com.example.beta", false));
        // The latest dialog is still the pay prompt from before the result, so no launch offer was
        // shown.
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("Alpha 未激活", "Beta 未激活"), rows());
    }

    /**
     * The name menu opens a list dialog; item 0 leads to the rename dialog returned here, and item
     * 1 is the restore choice used in the rename test.
     */
    private AlertDialog openRename(String name) {
        clickMenu(name, R.id.action_name);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void renameAndRestoreAreSavedForTheNextStart() throws Exception {
        start();
        AlertDialog rename = openRename("Beta");
        // The rename dialog's view is the EditText, prefilled with the row's current label.
        EditText edit = (EditText) shadowOf(rename).getView();
        assertEquals("Beta", edit.getText().toString());
        // Surrounding spaces are trimmed before saving, so "  Work  " is stored as "Work".
        edit.setText("  Work  ");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Work", AppPrefs.getString(app, "name_com.example.beta", null));
        start();
        assertEquals(Arrays.asList("Alpha 未激活", "Work 未激活"), rows());

        clickMenu("Work", R.id.action_name);
        // Restoring puts Beta's installed label back in both the row and the saved name; the rows
        // are read without idling, so this takes effect synchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("Alpha 未激活", "Beta 未激活"), rows());
        assertEquals("Beta", AppPrefs.getString(app, "name_com.example.beta", null));
    }

    @Test
    public void blankRenameIsRefusedAndCancelCloses() throws Exception {
        start();
        AlertDialog rename = openRename("Alpha");
        ((EditText) shadowOf(rename).getView()).setText("   ");
        // A name that is blank after trimming is refused with a toast, and both rows keep their
        // labels.
        click(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha 未激活", "Beta 未激活"), rows());

        AlertDialog cancel = openRename("Alpha");
        // The negative button only closes the dialog; names stay as they were.
        click(cancel, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(cancel.isShowing());
        assertEquals(Arrays.asList("Alpha 未激活", "Beta 未激活"), rows());
    }
}
