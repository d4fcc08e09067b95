/*
 * Lists the launchable installed apps, loaded off the main thread, through a RecordAdapter. It
 * drives the popup menu and dialogs a row leads to. The handle methods carry the row's record and
 * position along, so each step of a menu or dialog chain acts on the same row. Shared state lives
 * in AppPrefs: "activated_" plus the package, "name_" plus the package, and "super_vip", which
 * counts every row as activated. Paying goes through PayDetailFragment in SmartFragmentActivity. A
 * successful result brings the row position back, the activation is stored, and then the launch is
 * offered.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.main.ui.pay.PayDetailFragment;
import com.evsavio.multiapp.multiapp.data.model.OrderRecord;
import com.evsavio.multiapp.multiapp.ui.activty.LoadingActivity;
import com.evsavio.multiapp.multiapp.ui.adapter.RecordAdapter;
import com.evsavio.multiapp.prefs.AppPrefs;
import com.evsavio.multiapp.util.CommonUtil;

import org.jdeferred.android.AndroidDeferredManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed apps that can be opened a second time; a row opens a menu to launch the
 * copy (after it has been paid for) or to change the name shown for it.
 */
public class MainActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise a return from the pay screen.
     */
    private static final int REQUEST_PAY = 1;

    /**
     * Lets the static saveActivated reach preferences. It is set in onCreate, so it is null until
     * an instance has been created. It holds the application context, not the activity.
     */
    private static Context appContext;

    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        // The adapter starts with no rows; they appear once the background load delivers its list.
        adapter = new RecordAdapter(this, ItemClickListener.create(this),
                ItemChangeListener.create(this));
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // The app list is built off the main thread; its result or error goes to the listeners
        // made here.
        new AndroidDeferredManager().when(ResultCallable.create(this))
                .done(ListResultListener.create(this)).fail(ErrorListener.create(this));
    }

    /**
     * Runs off the main thread: one record for each installed app with a launcher entry, this app
     * left out.
     */
    Object callInBackground() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Read once per load; when true, every record is built as activated regardless of its own
        // flag.
        boolean superVip = AppPrefs.getBoolean(this, "super_vip", false);
        Set<String> packages = new HashSet<String>();
        List<OrderRecord> records = new ArrayList<OrderRecord>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // Skips this app and any package already seen, so an app with two launcher activities
            // gives one record: Set.add returns false for a repeat.
            if (getPackageName().equals(packageName) || !packages.add(packageName)) {
                continue;
            }
            String label = info.activityInfo.applicationInfo.loadLabel(pm).toString();
            // The shown name falls back to the label when none is saved. The label is kept apart
            // so the reset action can restore it.
            records.add(new OrderRecord(packageName, label,
                    AppPrefs.getString(this, "name_" + packageName, label),
                    superVip || AppPrefs.getBoolean(this, "activated_" + packageName, false)));
        }
        return records;
    }

    void onListLoaded(List<OrderRecord> records) {
        // The adapter keeps this very list, so records changed later in place show after a
        // refresh.
        adapter.setRecords(records);
    }

    void onLoadError(Throwable e) {
        CommonUtil.showToast(this, e.toString());
    }

    /**
     * Same parameters as RecordAdapter.ItemViewCallback.onItemClick; the menu is anchored to the
     * clicked row's view.
     */
    void handleItemClick(View view, int position, OrderRecord record) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.menu_record);
        popupMenu.setOnMenuItemClickListener(
                OrderMenuItemClickListener.create(this, record, position));
        popupMenu.show();
    }

    /**
     * Returns false for other ids, so the menu treats them as unhandled.
     */
    boolean handleMenuItemClick(OrderRecord record, int position, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_launch:
                launchRecord(record, position);
                return true;
            case R.id.action_name:
                // Choices come from name_actions; handleItemDialogClick treats index 0 as rename
                // and any other index as reset.
                new AlertDialog.Builder(this)
                        .setTitle(record.name)
                        .setItems(R.array.name_actions,
                                ItemDialogClickListener.create(this, record, position))
                        .show();
                return true;
        }
        return false;
    }

    /**
     * A paid record, or any record for a super VIP, is launched; any other is offered the pay
     * screen.
     */
    private void launchRecord(OrderRecord record, int position) {
        // super_vip is read again here, so a flag set after the list loaded still allows
        // launching.
        if (record.activated || AppPrefs.getBoolean(this, "super_vip", false)) {
            // LoadingActivity receives the package, the shown name and the row position.
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_package_name", record.packageName);
            intent.putExtra("extra_app_name", record.name);
            intent.putExtra("extra_app_pos", position);
            startActivity(intent);
        } else {
            // The Cancel button only closes the dialog; nothing is stored.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.activate_message, record.name))
                    .setPositiveButton(R.string.activate,
                            IndexedDialogClickListener.create(this, record, position))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    void handleIndexedDialogClick(OrderRecord record, int position, DialogInterface dialog,
                                  int which) {
        // Only the positive button leads to the pay screen.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(this, SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", PayDetailFragment.class.getName());
            // The position must come back in the result intent; onActivityResult finds the row
            // through it.
            intent.putExtra("extra_app_pos", position);
            intent.putExtra("extra_app_name", record.name);
            startActivityForResult(intent, REQUEST_PAY);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled or failed payment, and a result without data.
        if (requestCode != REQUEST_PAY || resultCode != RESULT_OK || data == null) {
            return;
        }
        int position = data.getIntExtra("extra_app_pos", -1);
        // A missing extra reads as -1, so there is no row to update.
        if (position < 0) {
            return;
        }
        // The position is looked up in the current adapter list, so it must still refer to the row
        // that was paid for.
        OrderRecord record = adapter.getItem(position);
        // done only fires on success, so on failure the record and screen stay unchanged.
        new AndroidDeferredManager().when(StringRunnable.create(true, record.packageName))
                .done(ModelResultListener.create(this, record));
    }

    /**
     * Runs off the main thread: saves whether the app's copy is activated.
     */
    static void saveActivated(boolean activated, String packageName) {
        // Same key callInBackground reads. commit writes synchronously, which suits a background
        // thread.
        AppPrefs.putBoolean(appContext, "activated_" + packageName, activated);
    }

    void handleRecordResult(OrderRecord record, Void result) {
        // The in-memory record is changed too, so the row shows as activated without reloading the
        // list.
        record.activated = true;
        adapter.notifyDataSetChanged();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.activated_message, record.name))
                .setPositiveButton(R.string.menu_launch, OrderDialogClickListener.create(this, record))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void handleRecordDialogClick(OrderRecord record, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // indexOf compares by identity, since OrderRecord has no equals. It gives -1 if this
            // object is no longer in the list.
            launchRecord(record, adapter.getPosition(record));
        }
    }

    void handleItemDialogClick(OrderRecord record, int position, DialogInterface dialog,
                               int which) {
        // which is the index into name_actions: 0 opens the rename editor and any other value
        // resets to the label.
        if (which == 0) {
            EditText editText = new EditText(this);
            editText.setText(record.name);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rename)
                    .setView(editText)
                    .setPositiveButton(R.string.ok,
                            EditDialogConfirmListener.create(this, editText, record))
                    .setNegativeButton(R.string.cancel,
                            EditDialogClickListener.create(this, editText, record))
                    .show();
        } else {
            record.name = record.label;
            // The record is edited in place; updateItem only refreshes the rows and tells its
            // update callback.
            adapter.updateItem(position, record);
        }
    }

    void handleEditDialogConfirm(EditText editText, OrderRecord record, DialogInterface dialog,
                                 int which) {
        // Trimmed first, so a name of only spaces counts as empty; the toast keeps the old name.
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtil.showToast(this, getString(R.string.name_empty));
            return;
        }
        record.name = name;
        adapter.updateItem(adapter.getPosition(record), record);
    }

    void handleEditDialogClick(EditText editText, OrderRecord record, DialogInterface dialog,
                               int which) {
        // Hides the keyboard tied to the EditText's window before dismissing, so it does not stay
        // on screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialog.dismiss();
    }

    void handleItemUpdate(int position, OrderRecord record) {
        // Stored under the key callInBackground reads as the shown name. After a reset this stores
        // the label itself.
        AppPrefs.putString(this, "name_" + record.packageName, record.name);
    }
}
