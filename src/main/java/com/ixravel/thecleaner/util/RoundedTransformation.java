/*
 * A Picasso Transformation that draws the source through a clamped BitmapShader into a new
 * ARGB_8888 bitmap of the same size, as a rounded rectangle inset on every side, and then recycles
 * the source.
 */
package com.ixravel.thecleaner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int inset;

        public RoundedTransformation(final int radius, final int inset) {
            this.radius = radius;
            this.inset = inset;
        }

        @Override
        public Bitmap transform(final Bitmap source) {

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,
            		Shader.TileMode.CLAMP));

            final Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            // For a 100x100 source with inset 5 and radius 10, the rounded area spans 5 to 95 on
            // both axes, leaving a transparent 5 px border.
            canvas.drawRoundRect(new RectF(inset, inset, source.getWidth()
                    - inset, source.getHeight() - inset), radius, radius,
                    paint);

            // Picasso expects the source to be recycled when a different bitmap is returned. Here
            // output is always a newly created bitmap.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        @Override
        public String key() {
            // The key ignores radius and inset, so Picasso treats every instance as the same
            // transformation when building cache keys.
            return "rounded";
        }

    }
