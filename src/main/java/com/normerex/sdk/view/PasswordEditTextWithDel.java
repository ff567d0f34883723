/*
 * A password field that strips every character outside printable ASCII as it is typed, shows a
 * delete icon on the right while it holds text, and clears itself on a tap near the right edge. A
 * tap elsewhere shows the text in plain form, and the wrapped input connection masks it again when
 * the keyboard finishes composing. A registered listener hears of each text change after
 * filtering.
 */
package com.normerex.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.normerex.sdk.utils.AppUtil;

/**
 * 一个带删除按钮的EditText
 */
public class PasswordEditTextWithDel extends EditText{

	private Drawable imgAble;
	private Drawable leftDrawable;
	/**
	 * Screen density, used to turn the 50dp clear zone into pixels.
	 */
	float density = 0;
	private Context mContext;
	onTextChangeListener listener;

	public interface onTextChangeListener{
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	public PasswordEditTextWithDel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public PasswordEditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PasswordEditTextWithDel(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		imgAble = getResources().getDrawable(AppUtil.getId(mContext, "syrevo_icon_delete", "drawable", mContext.getPackageName()));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		// Keeps any left drawable already set from attributes, so redrawing the delete icon does
		// not drop it.
		leftDrawable = getCompoundDrawables()[0];

		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Matches runs of characters outside 0x21 to 0x7E, which removes spaces and
				// non-ASCII; typing "ab c" leaves "abc".
				String regEx="[^\\x21-\\x7E]+";
				String str = getText().toString().replaceAll(regEx, "");
				if(!str.equals(getText().toString())){
					// Keeps the cursor just after the inserted characters that remain.
					int cursor = start + s.subSequence(start, start + count).toString().replaceAll(regEx, "").length();
					// Replacing the text fires this watcher again; that pass finds nothing to
					// strip, so the listener is called for the nested change and again for this
					// one.
					setText(str);
					setSelection(cursor);
				}if(listener!=null){
					listener.onTextChanged(s, start, before, count);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		setDrawable();
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	public void setOnTextChangeListener(onTextChangeListener listener){
		this.listener = listener;
	}

	/**
	 * Runs after every edit, so the delete icon appears with the first character and goes when the
	 * field is emptied.
	 */
	private void setDrawable() {
		if (length() < 1)
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		else
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, imgAble, null);
	}

	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
	  if (imgAble != null && event.getAction() == MotionEvent.ACTION_DOWN) {
	   int eventX = (int)event.getX();
	   // event x is relative to this view, so compare against the view's own width
	   if(getWidth() - eventX<(int)(50.0*density)){
		   setText("");
		   requestFocus();
		   InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		   imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		   // Returning false keeps this press from the base view's touch handling.
		   return false;
	   }else{
		   // Plain text stays visible until composing finishes in MyInputConnection.
		   setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	   }
	  
	  }
	  return super.onTouchEvent(event);
	 }
	
	public class MyInputConnection extends InputConnectionWrapper {  
        
        public MyInputConnection(InputConnection target, boolean mutable) {  
            super(target, mutable);  
        }  
        
        @Override  
        public boolean finishComposingText() {  
            boolean result = super.finishComposingText();  
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            return result;  
        }  
    }
	@Override  
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {  
        return new MyInputConnection(super.onCreateInputConnection(outAttrs), false);  
    } 
	
}
