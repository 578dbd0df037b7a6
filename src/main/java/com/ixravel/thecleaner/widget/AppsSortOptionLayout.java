/*
 * A LinearLayout row that works as a Checkable, so a list can mark it checked or unchecked. It
 * keeps the checked flag itself. Only when the tablet boolean resource is true does it copy that
 * flag into the view's selected state.
 */
package com.ixravel.thecleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.ixravel.thecleaner.R;

public class AppsSortOptionLayout extends LinearLayout implements Checkable {
    private boolean checked = false;

    public AppsSortOptionLayout(Context context) {
	super(context);
    }

    public AppsSortOptionLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public AppsSortOptionLayout(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
    }

    public AppsSortOptionLayout(Context context, AttributeSet attrs,
	    int defStyle, int defStyleRes) {
	super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void setChecked(boolean checked) {
	this.checked = checked;
	// On other configurations only the flag changes, and the selected state stays as it was.
	if (getResources().getBoolean(R.bool.isTablet)) {
	    setSelected(this.checked);
	}
    }

    @Override
    public boolean isChecked() {
	return checked;
    }

    @Override
    public void toggle() {
	// Goes through setChecked so the tablet selected-state update also happens on toggle.
	setChecked(!checked);
    }
}
