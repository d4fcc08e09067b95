/*
 * Custom title bar that inflates its own layout with a back button, a title, a hidden edit field
 * and an action container, then applies an optional title and left icon from XML attributes.
 * Callers use the public button and title directly, and setEditMode swaps the title for the edit
 * field while showing or hiding the keyboard.
 */
package com.evsavio.multiapp.main.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavio.multiapp.R;

public class ActionBar extends LinearLayout {
	private Context context;

	public ImageButton leftButton;

	public TextView titleView;

	private LinearLayout actionContainer;

	private EditText editText;

	private int flags;

	/**
	 * Construction from code passes no attributes, so no XML title or icon is applied.
	 */
	public ActionBar(Context context) {
		super(context);
		initView(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
		flags = 0;
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		// Inflates into this view, so the child lookups below find their views only after this
		// call.
		inflate(context, R.layout.view_action_bar, this);
		leftButton = (ImageButton) findViewById(R.id.left);
		titleView = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.edit_text);
		editText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		actionContainer = (LinearLayout) findViewById(R.id.action_container);
		if (attrs != null) {
			TypedArray t = getContext().obtainStyledAttributes(attrs,
					R.styleable.action_bar);
			String text = t.getString(R.styleable.action_bar_title);
			if (text!=null){
				titleView.setText(text);
			}
			Drawable leftIcon = t.getDrawable(R.styleable.action_bar_leftIcon);
			if (leftIcon != null) {
				leftButton.setImageDrawable(leftIcon);
			} else {
				// 没有左侧图标时用左边距占位
				leftButton.setVisibility(View.INVISIBLE);
				LayoutParams layoutParams = (LayoutParams) leftButton
						.getLayoutParams();
				layoutParams.width = (int) getResources().getDimension(
						R.dimen.activity_left_margin);
				leftButton.setLayoutParams(layoutParams);
				requestLayout();
			}
			// Returns the TypedArray to the system, so it must not be read after this.
			t.recycle();
		}
	}

	/**
	 * Adds rather than replaces, so each call stacks another watcher on the edit field.
	 */
	public void setEditChangeListener(TextWatcher changeListener) {
		editText.addTextChangedListener(changeListener);
	}

	/**
	 * 设置为编辑模式
	 * 
	 * @param editMode
	 */
	public void setEditMode(boolean editMode) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editMode) {
			editText.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			editText.requestFocus();
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the other
			// branch does through the field's window token.
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			editText.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			editText.clearFocus();
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
