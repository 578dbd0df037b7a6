/*
 * Shared base for the app's home-screen widgets. It draws a circular progress ring into a bitmap
 * and toggles between the enabled and disabled forms of the clean button. It can also replace the
 * click handlers of three views with empty intents. Subclasses must set piColor and bgColor to
 * colour resource ids before the ring is drawn.
 */
package com.ixravel.thecleaner;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RemoteViews;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Intent extra keys; the ACTION_ codes below are distinct int values.
     */
    public static final String PROGRESS_EXTRA = "progress";
    public static final String ACTION_EXTRA = "action";

    public static final int ACTION_START_PROGRESS    = 111;
    public static final int ACTION_START_REGRESS     = 222;
    public static final int ACTION_DISABLE_BUTTONS   = 333;
    public static final int ACTION_ENABLE_BUTTONS    = 444;
    public static final int ACTION_SCAN              = 555;
    public static final int ACTION_DISPLAY_SCAN      = 666;
    public static final int ACTION_DISPLAY_CLEAN     = 777;
    public static final int ACTION_MONITORING        = 888;

    /**
     * Colour resource ids, not colour values. They are resolved through Resources.getColor when
     * drawing.
     */
    protected int piColor;
    protected int bgColor;

    /**
     * Draws a full background circle and then a foreground arc that starts at the top and sweeps
     * clockwise in proportion to progress. Example: progress 25 gives ratio 0.75 and a 90° sweep,
     * so the arc runs from 12 o'clock to 3 o'clock. Progress 100 gives a full circle.
     */
    public Bitmap drawCircleToBitmap(Context context, int progress) {
        Resources resources = context.getResources();
        Bitmap bitmap = Bitmap.createBitmap((int) resources.getDimension(R.dimen.button_height),
                (int) resources.getDimension(R.dimen.button_height),
                Bitmap.Config.ARGB_8888);


        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // copy with true returns a mutable bitmap, which the Canvas needs in order to draw into
        // it.
        bitmap = bitmap.copy(bitmapConfig, true);


        Canvas canvas  = new Canvas(bitmap);
        // This width is used only to inset the ring. The paints below draw with the thinner
        // margin_normal, which keeps the stroke inside the bitmap edges.
        float strokeWidth = (float) (resources.getDimension(R.dimen.margin_big) * 1.5);

        final int size = (int) (bitmap.getWidth() - strokeWidth);

        RectF rect = new RectF();

        float rOffset = strokeWidth / 2;
        // Insetting by half the inset width on every side leaves a square of side width minus
        // strokeWidth, centred in the bitmap.
        rect.set(rOffset, rOffset, rOffset + size, rOffset + size);

        Paint paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBg.setColor(resources.getColor(bgColor));

        paintBg.setStyle(Paint.Style.STROKE);
        paintBg.setStrokeWidth(resources.getDimension(R.dimen.margin_normal));

        canvas.drawArc(rect, 0, 360, false, paintBg);

        Paint paintPie = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintPie.setColor(resources.getColor(piColor));

        paintPie.setStyle(Paint.Style.STROKE);
        paintPie.setStrokeWidth(resources.getDimension(R.dimen.margin_normal));

        float ratio = (100 - progress) / 100.0f;
        float degrees = 360 - ratio * 360;

        canvas.drawArc(rect, 270, degrees, false, paintPie);

        return bitmap;
    }

    protected void disableCleanButton(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.clean, View.GONE);
        remoteViews.setViewVisibility(R.id.clean_disabled, View.VISIBLE);
    }

    protected void enableCleanButton(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.clean, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.clean_disabled, View.GONE);
    }

    protected void deletePendingIntents(Context context, RemoteViews remoteViews) {
        // Each view gets a PendingIntent for an empty Intent, which takes the place of whatever
        // click action it had before.
        remoteViews.setOnClickPendingIntent(R.id.pi, PendingIntent.getActivity(context, 0, new Intent(), 0));
        remoteViews.setOnClickPendingIntent(R.id.clean, PendingIntent.getActivity(context, 0, new Intent(), 0));
        remoteViews.setOnClickPendingIntent(R.id.open_app, PendingIntent.getActivity(context, 0, new Intent(), 0));
    }
}
