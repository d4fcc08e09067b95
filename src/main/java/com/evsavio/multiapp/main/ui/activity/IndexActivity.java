/*
 * Acts as an invisible launcher: it opens MainActivity and then finishes itself, so it never stays
 * on the back stack. While it is briefly resumed, it reports pause and resume to MobclickAgent
 * analytics.
 */
package com.evsavio.multiapp.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsavio.multiapp.R;
import com.umeng.analytics.MobclickAgent;

public class IndexActivity extends Activity {

    @SuppressWarnings("unused")
    private static final String TAG = IndexActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);

        Intent intent = new Intent(IndexActivity.this, MainActivity.class);
        startActivity(intent);
        // This must follow startActivity to apply to that transition: MainActivity slides in from
        // the right while this one leaves to the left.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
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

}
