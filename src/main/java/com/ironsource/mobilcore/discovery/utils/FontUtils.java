package com.ironsource.mobilcore.discovery.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ironsource.mobilcore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts of the discovery views, loaded once each from assets/fonts/.
 */
public class FontUtils {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Sets the font that the view's fontName attribute names, a file in assets/fonts/; a view
     * without the attribute keeps its font.
     */
    public static void applyFont(Context context, AttributeSet attrs, TextView textView) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
        String fontName = a.getString(R.styleable.TextViewWithFont_fontName);
        a.recycle();
        if (fontName != null) {
            textView.setTypeface(getFont(context, fontName));
        }
    }

    private static synchronized Typeface getFont(Context context, String fontName) {
        Typeface font = fonts.get(fontName);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            fonts.put(fontName, font);
        }
        return font;
    }
}
