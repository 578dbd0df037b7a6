/*
 * Base dialog that, on every resume, sets its window width to the narrower of full width and 500dp
 * and dims what lies behind it.
 */
package com.ixravel.thecleaner.fragment.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class BaseDialog extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Dialog dialog = getDialog();
        params.copyFrom(dialog.getWindow().getAttributes());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // 500dp in pixels for this screen: at density 2.0 that is 1000px, so a 1440px wide display
        // gets 1000px and a 720px one gets MATCH_PARENT.
        int maxWidthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                500, getResources().getDisplayMetrics());
        if (size.x > maxWidthInPx) {
            params.width = maxWidthInPx;
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialog.getWindow().setAttributes(params);
        // dim background
        WindowManager.LayoutParams attrs = getDialog().getWindow().getAttributes();
        // On the 0 to 1 dim scale, 0.88 is close to fully dark.
        attrs.dimAmount = 0.88f;
        getDialog().getWindow().setAttributes(attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
