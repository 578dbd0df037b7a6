/*
 * A TextView that passes its context and layout attributes to FontUtils.applyFont when it is
 * constructed.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ironsource.mobilcore.discovery.utils.FontUtils;

public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyFont(context, attrs, this);
    }

}
