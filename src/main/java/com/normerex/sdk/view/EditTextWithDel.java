/*
 * An EditText that shows a delete icon at its right edge whenever it holds text. A touch near that
 * edge clears the text, takes focus and asks for the soft keyboard. Every constructor calls init,
 * which loads the icon by resource name, remembers the left drawable and adds a TextWatcher so the
 * icon follows each edit.
 */
package com.normerex.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.normerex.sdk.utils.AppUtil;

/**
 * 一个带删除按钮的EditText(明文)
 */
public class EditTextWithDel extends EditText {

	private Drawable imgAble;
	private Drawable leftDrawable;
	float density = 0;
	private Context mContext;

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public EditTextWithDel(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		imgAble = getResources().getDrawable(AppUtil.getId(mContext, "syrevo_icon_delete", "drawable", mContext.getPackageName()));
		density = getResources().getDisplayMetrics().density;
		// Captured once, so each redraw keeps the left drawable from the layout XML; a left
		// drawable set later is replaced by the next setDrawable.
		leftDrawable = getCompoundDrawables()[0];
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		// Sets the starting state, because text from XML was set by the super constructor before
		// the watcher existed.
		setDrawable();
	}

	// 有内容时右侧显示删除图标
	private void setDrawable() {
		setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, length() < 1 ? null : imgAble, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imgAble != null && event.getAction() == MotionEvent.ACTION_DOWN
				&& getWidth() - (int) event.getX() < (int) (50.0 * density)) {
			setText("");
			requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
			// Returns without calling super, so the EditText's own handling of this down event is
			// skipped.
			return false;
		}
		return super.onTouchEvent(event);
	}
}
