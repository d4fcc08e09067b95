package com.evsavio.multiapp.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.main.ui.pay.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts a single BaseFragment whose class name arrives in the "extra_fragment_class_name" extra;
 * all launch extras become the fragment's arguments.
 */
public class SmartFragmentActivity extends FragmentActivity {
	@SuppressWarnings("unused")
    private static final String TAG = SmartFragmentActivity.class
			.getSimpleName();

	private Context appContext;

	private BaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		setContentView(R.layout.activity_smart_fragment);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState != null) {
			fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			return;
		}

		// Handle Fragment
		String fragName;
		// Any failure here (missing extra, unknown class, no public no-arg constructor, not a
		// BaseFragment) leaves nothing to host, so the activity finishes.
		try {
			fragName = intent.getStringExtra("extra_fragment_class_name");
			fragment = (BaseFragment) Class.forName(fragName).newInstance();
			fragment.setArguments(intent.getExtras());
			// Sets the fragment's started flag before it is attached.
			fragment.markStarted();
		} catch (Exception e) {
			finish();
			return;
		}

		// Ui
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.fragment_container, fragment);
		ft.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// If the fragment is null or throws, handled stays false and default back handling runs.
		boolean handled = false;
		try {
			handled = fragment.handleBackPressed();
		} catch (Exception e) {
		}
		// A true result means the fragment consumed the back press, so the activity stays and no
		// exit animation plays.
		if (handled)
			return;
		super.onBackPressed();
		// Reverse of the entering slide so the screen leaves toward the right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the hosted fragment first; errors, including a null fragment, are ignored
		// so the activity's own handling still runs. A request the fragment started itself carries
		// its index above the low 16 bits and reaches it through super instead.
		try {
			if ((requestCode >> 16) == 0)
				fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
