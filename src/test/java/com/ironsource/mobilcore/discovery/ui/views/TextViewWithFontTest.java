package com.ironsource.mobilcore.discovery.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Paint;

import com.ironsource.mobilcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewWithFontTest {

    @Test
    public void drawsWithTheFontItNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TextViewWithFont plain = new TextViewWithFont(activity, Robolectric.buildAttributeSet().build());
        TextViewWithFont mono = new TextViewWithFont(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontName, "DejaVuSansMono.ttf").build());

        // The monospaced font gives every letter one width; the platform's font does not.
        Paint paint = mono.getPaint();
        assertEquals(paint.measureText("iiii"), paint.measureText("MMMM"), 0.01f);
        assertNotEquals(plain.getPaint().measureText("iiii"), plain.getPaint().measureText("MMMM"), 0.01f);
    }
}
