/*
 * Holds public started and retained flags. handleBackPressed returns false, which leaves back
 * handling to the host.
 */
package com.evsavio.multiapp.main.ui.pay;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	public boolean started = false;
	public boolean retained = false;

	public void markStarted() {
		started = true;
	}

	public boolean handleBackPressed() {
		return false;
	}

}
