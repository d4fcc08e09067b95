/*
 * Checks two groups of custom widgets on a plain Robolectric activity. ActionBar takes its title
 * and optional left icon from an AttributeSet and switches between showing its title and an edit
 * field whose changes go to a listener. AtMostListView and AtMostGridView are measured beside a
 * stock ListView under an AT_MOST height limit to show that they size themselves to all their
 * rows.
 */
package com.evsavio.multiapp.main.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evsavio.multiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void actionBarTakesTitleAndIconFromAttributesAndSwitchesEditMode() {
        AttributeSet withIcon = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Title").addAttribute(R.attr.leftIcon, "@drawable/ic_back").build();
        ActionBar bar = new ActionBar(activity, withIcon);
        assertEquals("Title", bar.titleView.getText().toString());
        assertNotNull(bar.leftButton.getDrawable());
        assertEquals(View.VISIBLE, bar.leftButton.getVisibility());

        // With no icon the left button becomes INVISIBLE rather than GONE, and its width is set to
        // the activity_left_margin dimension.
        ActionBar noIcon = new ActionBar(activity, Robolectric.buildAttributeSet().build());
        assertEquals(View.INVISIBLE, noIcon.leftButton.getVisibility());
        assertEquals((int) activity.getResources().getDimension(R.dimen.activity_left_margin),
                noIcon.leftButton.getLayoutParams().width);

        EditText edit = (EditText) bar.findViewById(R.id.edit_text);
        final List<String> typed = new ArrayList<String>();
        // afterTextChanged records each text, so the last entry reflects the latest setText once
        // the watcher is attached.
        bar.setEditChangeListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                typed.add(s.toString());
            }
        });
        // Edit mode shows the edit field and hides the title as GONE; turning it off reverses
        // both.
        bar.setEditMode(true);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, bar.titleView.getVisibility());
        edit.setText("abc");
        assertEquals("abc", typed.get(typed.size() - 1));
        bar.setEditMode(false);
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, bar.titleView.getVisibility());
    }

    @Test
    public void atMostListsMeasureEveryRow() {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            items.add("row " + i);
        }
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        AbsListView[] views = {new ListView(activity), new AtMostListView(activity, attrs),
                new AtMostGridView(activity, attrs)};
        int[] heights = new int[views.length];
        for (int i = 0; i < views.length; i++) {
            views[i].setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
            views[i].measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
            heights[i] = views[i].getMeasuredHeight();
        }
        assertTrue(heights[0] <= 200);
        // One row, measured at the same width with unspecified height, gives its natural height as
        // the unit for the bounds below.
        View row = views[0].getAdapter().getView(0, null, views[0]);
        row.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        assertTrue(heights[1] >= 40 * row.getMeasuredHeight());
        assertTrue(heights[2] >= 40 * row.getMeasuredHeight());
    }
}
