/*
 * An EditText that calls optional listeners when a touch is released over its left or right
 * compound drawable. Each check compares the event's raw X with the view's left or right edge,
 * adjusted by that drawable's width.
 */
package com.lorrelix.pay.sdk.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class LantarexEditText extends EditText{
	/**
	 * Indexes into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
	 */
	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_RIGHT = 2;
	private onDrawableLeftListener mLeftListener;
	private onDrawableRightListener mRightListener;
	
	public interface onDrawableRightListener{
		public void onDrawableRightClick(View view);
	}
	
	public interface onDrawableLeftListener{
		public void onDrawableLeftClick(View view);
	}
	
	public void setDrawableLeftListener(onDrawableLeftListener leftListener){
		this.mLeftListener = leftListener;
	}
	
	public void setDrawableRightListener(onDrawableRightListener rightListener){
		this.mRightListener = rightListener;
	}
	public LantarexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LantarexEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if(mLeftListener != null) {
				Drawable leftDrawable = getCompoundDrawables()[DRAWABLE_LEFT];
				// With getLeft() 40 and a 30-wide drawable, a release at raw X up to 70 counts as
				// a left-drawable tap.
				if(leftDrawable != null && event.getRawX() <= (getLeft() + leftDrawable.getBounds().width())) {
					mLeftListener.onDrawableLeftClick(this);
				}
			} 
			if(mRightListener != null && getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
				if(event.getRawX() >= (getRight() - getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())){				
					mRightListener.onDrawableRightClick(this);
				}
			} 
		}
		// The base result is returned for every touch, including drawable taps, so normal cursor
		// and focus handling still runs.
		return super.onTouchEvent(event);
	}
}
