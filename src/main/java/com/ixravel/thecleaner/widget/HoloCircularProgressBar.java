package com.ixravel.thecleaner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ixravel.thecleaner.R;

/**
 * Circular gauge with a background ring, two optional trace arcs, a progress arc, and main and
 * secondary text centred inside. It is sized from the view height and placed by gravity.
 */
public class HoloCircularProgressBar extends View {
	private int traceColor;
	private String secondaryText;
	private int recoverableTextColor;
	private int viewSize;

	private float outerRadius;
	private float radius;

	private final Paint backgroundPaint;
	private final Paint progressPaint;

	private final Paint trace1Paint;
	private final Paint trace2Paint;

	private final RectF outerBounds = new RectF();
	private final RectF innerBounds = new RectF();

	/**
	 * Stays true until the end of the constructor, so setProgress calls made while reading
	 * attributes do not invalidate a half-built view.
	 */
	private boolean initialized = true;

	private int wheelSize = 10;

	private String text;
	private float progress = 0f;
	private float progress2 = 0f;
	private boolean showProgress2;
	private boolean showTrace1;
	private float centerX;
	private float centerY;
	private int progressColor;
	private int trace2Color;
	private final Paint textPaint;
	private final Paint secondaryTextPaint;
	private boolean shouldDispatchTouchEvents;
	private int offsetX = 0;
	private int offsetY = 0;
	private final int gravity;
	/**
	 * drawArc angles run clockwise from 3 o'clock, so 270 starts every arc at 12 o'clock.
	 */
	private Integer startAngle = 270;
	private int textColor, backgroundColor;
	private float trace1Progress;
	long size;
	/**
	 * Size shown when the previous size animation finished. The next animation counts from it.
	 */
	private long lastSize = 0;
	private boolean blinking;

	public HoloCircularProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by index in the styleable array, so these indices must match the
		// declared attribute order.
		final TypedArray styledAttributes = context.obtainStyledAttributes(
				attrs, R.styleable.HoloCircularProgressBar, defStyle, 0);
		// Default progress color
		setProgressColor(styledAttributes.getColor(3, Color.BLUE));
		// Default trace color
		setTraceColor(styledAttributes.getColor(4, Color.BLUE));
		// Default second trace color
		setTrace2Color(styledAttributes.getColor(5, Color.BLUE));
		// Default actual size text color
		textColor = styledAttributes.getColor(7, Color.CYAN);
		// Unused color attribute
		styledAttributes.getColor(8, Color.CYAN);
		// default recoverable text color
		setRecoverableTextColor(styledAttributes.getColor(9, Color.CYAN));
		setText(styledAttributes.getString(11));
		setSecondaryText(styledAttributes.getString(12));
		backgroundColor = styledAttributes.getColor(10, Color.MAGENTA);
		// Default progress to 0
		setProgress(styledAttributes.getFloat(2, 0.0f));
		// Default wheel size to 10 pixels
		setWheelSize((int) styledAttributes.getDimension(1, 10));
		// Default wheel to center Gravity
		gravity = styledAttributes.getInt(0, Gravity.CENTER);
		// Cleanup
		styledAttributes.recycle();
		// The paints take colours and wheel size from the fields set above, copied once here. The
		// colour and size setters only store fields, so calling them later leaves these paints
		// unchanged.
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(wheelSize);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(wheelSize);

		trace1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trace1Paint.setColor(traceColor);
		trace1Paint.setStyle(Paint.Style.STROKE);
		trace1Paint.setStrokeWidth(wheelSize);

		trace2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trace2Paint.setColor(trace2Color);
		trace2Paint.setStyle(Paint.Style.STROKE);
		trace2Paint.setStrokeWidth(wheelSize);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.STROKE);

		secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondaryTextPaint.setColor(recoverableTextColor);
		secondaryTextPaint.setStyle(Paint.Style.STROKE);
		new Path();

		initialized = false;
	}

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		// Everything below is drawn relative to the gauge centre worked out in onMeasure.
		canvas.translate(centerX, centerY);

		outerBounds.set(-radius, -radius, radius, radius);
		// Full background ring. The arcs are then drawn as trace 2, trace 1, progress, so progress
		// ends on top.
		canvas.drawArc(outerBounds, 0, 360, false, backgroundPaint);

		// Draw 3rd trace
		if (showProgress2) {
			// Sweep is a fraction of a full turn, so 0.5 draws 180 degrees.
			canvas.drawArc(outerBounds, startAngle, 360 * progress2, false,
					trace2Paint);
		}

		// Draw 2nd trace
		if (showTrace1) {
			canvas.drawArc(outerBounds, startAngle, 360 * trace1Progress, false,
					trace1Paint);
		}

		// Draw progress
		canvas.drawArc(outerBounds, startAngle, 360 * progress, false,
				progressPaint);

		// Draw text
		float font_size = viewSize * 0.10f;
		textPaint.setTextSize(font_size);
		float textsize = textPaint.measureText(text);
		// Centred by measured width. The baseline sits a quarter font size below centre so the
		// glyphs look vertically centred.
		canvas.drawText(text, -textsize / 2, font_size / 4, textPaint);

		float secondarytext_font_size = viewSize * 0.05f;
		secondaryTextPaint.setTextSize(secondarytext_font_size);
		float secondarytextsize = secondaryTextPaint.measureText(secondaryText);
		// The secondary baseline sits two secondary font sizes below the main baseline.
		canvas.drawText(secondaryText, -secondarytextsize / 2, font_size / 4
				+ secondarytext_font_size * 2, secondaryTextPaint);
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// viewSize follows the height, but the gauge diameter uses the smaller of width and
		// height.
		viewSize = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int min = Math.min(width, viewSize);
		setMeasuredDimension(width, viewSize);

		// Target size of the gauge
		outerRadius = min * 0.5f;
		// The ring radius is 70% of half the smaller side, leaving room for the stroke and the
		// blink pulse. A 400 px side gives outerRadius 200 and radius 140.
		radius = outerRadius - (outerRadius * 0.30f);
		outerBounds.set(-radius, -radius, radius, radius);
		innerBounds.set(-radius + (int) (viewSize * 0.1f), -radius
				+ (int) (viewSize * 0.1f), radius - (int) (viewSize * 0.1f),
				radius - (int) (viewSize * 0.1f));

		// Calculation for offset to left and top, considering gravities
		offsetX = (width - min); // Total offset
		offsetY = (viewSize - min); // Total offset

		int direction = gravity;

		// Gravity left and right
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			// Before API 17 the mask below drops the relative bit, so START and END act as LEFT
			// and RIGHT.
			direction = Gravity.getAbsoluteGravity(gravity,
					getLayoutDirection());
		}

		// RIGHT keeps the full offset and pushes the gauge to the right edge. Any gravity other
		// than LEFT or RIGHT centres it.
		switch (direction & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.RIGHT:
			break;
		case Gravity.LEFT:
			offsetX = 0;
			break;
		default:
			offsetX /= 2;
		}

		// Gravity up and down
		switch (direction & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.BOTTOM:
			break;
		case Gravity.TOP:
			offsetY = 0;
			break;
		default:
			offsetY /= 2;
		}

		// The centre is half the square's side plus the offset.
		centerX = outerRadius + offsetX;
		centerY = outerRadius + offsetY;
	}

	public void setText(String s) {
		text = s;
		invalidate();
	}

	public void setSecondaryText(String s) {
		secondaryText = s;
		invalidate();
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public String getText() {
		return text;
	}

	public void setProgressColor(int color) {
		progressColor = color;
	}

	public void setTraceColor(int color) {
		traceColor = color;
	}

	public void setTrace2Color(int color) {
		trace2Color = color;
	}

	public void setRecoverableTextColor(int color) {
		recoverableTextColor = color;
	}

	public void setWheelSize(int dimension) {
		wheelSize = dimension;
	}

	public float getProgress() {
		return progress;
	}

	public int getProgressColor() {
		return progressColor;
	}

	/**
	 * Set progress of the wheel in percent. If greater than 1, the
	 * progress is set to progress modulo 1.0 (%=).
	 * 
	 * @param p
	 *            Progress in percent (between 0.0 and 1.0)
	 */
	public void setProgress(float p) {
		// Values beyond ±1 wrap: 1.25 becomes 0.25 and -1.5 becomes -0.5, which sweeps
		// anticlockwise. Exactly 1.0 is kept, so a full ring can be drawn.
		if (Math.abs(p) > 1.0f) {
			this.progress = p % 1.0f;
		} else {
			this.progress = p;
		}
		if (!initialized) {
			invalidate();
		}
	}

	/**
	 * Set progress2 of the wheel in percent. The value is taken modulo 1.0.
	 * 
	 * @param progress2
	 *            between 0 and 1.0
	 */
	public void setProgress2(float progress2) {
		// Always wraps, so exactly 1.0 becomes 0.
		this.progress2 = progress2 % 1.0f;
		if (!initialized) {
			invalidate();
		}
	}

	/**
	 * Smoothly animate the progress bar.
	 * 
	 * @param progress
	 *            Progress in percent (between 0.0 and 1.0)
	 */
	public void smoothProgressTo(float progress) {
		// A size of -1 leaves the text untouched, because the size branch runs only for
		// non-negative sizes.
		smoothProgressTo(progress, -1);
	}

	/**
	 * Smoothly animate the progress bar.
	 * 
	 * @param progress
	 *            Progress in percent (between 0.0 and 1.0)
	 * @param listener
	 *            {@link AnimationListener}
	 */
	public void smoothProgressTo(float progress, AnimationListener listener) {
		smoothProgressTo(progress, -1, -1, listener);
	}

	/**
	 * Smoothly animate the progress bar.
	 * 
	 * @param progress
	 *            Progress in percent (between 0.0 and 1.0)
	 * @param size
	 *            in bytes
	 */
	public void smoothProgressTo(float progress, long size) {
		smoothProgressTo(progress, size, 0);
	}

	/**
	 * Smoothly animate the progress bar.
	 * 
	 * @param progress
	 *            Progress in percent (between 0.0 and 1.0)
	 * @param size
	 *            in bytes
	 * @param startOffset
	 *            delay before the animation starts, in milliseconds
	 */
	public void smoothProgressTo(float progress, long size, long startOffset) {
		smoothProgressTo(progress, size, startOffset, null);
	}

	public long getSize() {
		return size;
	}

	/**
	 * Smoothly animate the progress bar. Simulating the
	 * {@link HoloCircularProgressBar#setProgress(float)} Method in an Animation
	 * 
	 * @param progress
	 *            Progress in percent (between 0.0 and 1.0)
	 * @param size
	 *            in bytes
	 * @param startOffset
	 *            delay before the animation starts, in milliseconds
	 * @param listener
	 *            {@link AnimationListener}
	 */
	public void smoothProgressTo(float progress, final long size,
			final long startOffset, AnimationListener listener) {
		this.size = size;
		// Cancels any running spin, blink or progress animation so only one drives the view.
		clearAnimation();
		SizeProgressAnimation anim = new SizeProgressAnimation(progress, size);
		// Two seconds per full turn of change, at least 300 ms. Going from 0.2 to 0.8 takes 1200
		// ms.
		anim.setDuration(Math.max((long) (Math.abs(this.progress - progress) * 2000),
				300));
		anim.setStartOffset(startOffset);
		setAnimation(anim);
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		anim.start();
		if (showTrace1) {
			// No frame has run yet, so the trace keeps the progress from before this animation and
			// marks where it started.
			trace1Progress = this.progress;
		}
	}

	/**
	 * Smoothly animate the progress bar. Simulating the
	 * {@link HoloCircularProgressBar#setProgress2(float)} Method in an Animation
	 * 
	 * @param progress
	 *            Progress in percent (between 0.0 and 1.0)
	 */
	public void smoothProgress2To(float progress) {
		// progress2 stays visible until startSpin hides it.
		showProgress2 = true;

		clearAnimation();
		Progress2Animation anim = new Progress2Animation(progress);
		anim.setDuration(Math.max(
				(long) (Math.abs(this.progress - progress) * 2000), 300));

		setAnimation(anim);
		anim.start();

	}

	/**
	 * Turn on the first trace
	 * 
	 * @param b
	 *            true if need to show trace 1
	 */
	public void setShowTrace1(boolean b) {
		showTrace1 = b;
	}

	/**
	 * Pulses the ring forever with it full. Touch dispatch is switched on so a tap can stop the
	 * pulse.
	 */
	public void startBlinging() {
		clearAnimation();
		BlinkAnimation anim = new BlinkAnimation();
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(1000);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		startAnimation(anim);
		blinking = true;
		// Set directly with no invalidate; the animation redraws every frame.
		progress = 1f;
		shouldDispatchTouchEvents = true;
	}

	public void startInfiniteSpin() {
		// A quarter arc that the spin rotates.
		setProgress(0.25f);
		startSpin(null, -1);
	}

	public void startSpin(AnimationListener listener) {
		// The cast yields 1 to 3 repeats. Each repeat adds one more 1 s run, so the spin lasts 2
		// to 4 seconds.
		startSpin(listener, (int) (1 + Math.random() * 3));
	}

	/**
	 * start spinning motion
	 * 
	 * @param listener
	 *            optional animation listener
	 * @param cycleCount
	 *            repeat count of the spin
	 */
	public void startSpin(AnimationListener listener, int cycleCount) {
		clearAnimation();
		SpinAnimation anim = new SpinAnimation();
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		anim.setRepeatMode(Animation.RESTART);
		// -1 equals Animation.INFINITE, which is what startInfiniteSpin passes.
		anim.setRepeatCount(cycleCount);
		startAnimation(anim);
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		// Traces are hidden so only the rotating progress arc shows.
		showTrace1 = false;
		showProgress2 = false;
	}

	/**
	 * Stop currently running animation
	 */
	public void stopAnimation() {
		this.clearAnimation();
		// Puts the arcs back at 12 o'clock after a spin has moved startAngle.
		startAngle = 270;

	}

	/**
	 * Animation that pulses the radius of the wheel
	 */
	final class BlinkAnimation extends Animation {
		@Override
		protected final void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Radius moves between 65% and 75% of outerRadius, swelling and shrinking each second
			// with REVERSE. With outerRadius 200 it moves between 130 and 150.
			radius = outerRadius - (outerRadius * 0.35f) + (outerRadius)
					* 0.1f * interpolatedTime;
			invalidate();
		}

		@Override
		public final boolean willChangeBounds() {
			return true;
		}
	}

	final class SpinAnimation extends Animation {

		@Override
		protected final void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// One full turn per cycle, starting at 12 o'clock because -90 matches 270.
			startAngle = (int) (360 * interpolatedTime) - 90;
			invalidate();
		}

		@Override
		public final boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Custom animation that manipulates the progress of this progress bar.
	 */
	final class SizeProgressAnimation extends Animation {

		private final float targetProgress;
		private final float startProgress;
		private final long targetSize;

		public SizeProgressAnimation(float progress, long size) {
			this.targetProgress = progress;
			this.startProgress = HoloCircularProgressBar.this.progress;
			this.targetSize = size;
		}

		@Override
		protected final void applyTransformation(float interpolatedTime,
				Transformation t) {

			super.applyTransformation(interpolatedTime, t);
			// While the text equals the all_celean string, progress and text stay frozen and only
			// a redraw happens.
			if (text != null
					&& text.equals(getResources().getString(
							R.string.all_celean))) {
				invalidate();
			} else {
				// Both branches trace the same straight line from startProgress to targetProgress.
				if (targetProgress >= HoloCircularProgressBar.this.progress) {
					HoloCircularProgressBar.this
							.setProgress(startProgress
									+ (targetProgress - startProgress)
											* interpolatedTime);
				} else {
					HoloCircularProgressBar.this
							.setProgress(startProgress
									- (startProgress - targetProgress)
											* interpolatedTime);
				}
				// A negative size leaves the text as it is.
				if (targetSize >= 0) {
					long size;
					// Shrinking: counts down from the last shown size to the target.
					if (lastSize > targetSize) {
						size = lastSize
								- (long) ((lastSize - targetSize) * interpolatedTime);
						text = Formatter.formatFileSize(getContext(),
								size >= 0 ? size : 0);
					} else if (lastSize > 0 && targetSize > 0
							&& targetSize > lastSize) {
						size = lastSize
								+ (long) ((targetSize - lastSize) * interpolatedTime);
						text = Formatter.formatFileSize(getContext(),
								size >= 0 ? size : 0);
					} else {
						// Used when there is no previous size or the target is zero: counts up
						// from zero.
						size = (long) (targetSize * interpolatedTime);
						text = Formatter.formatFileSize(getContext(),
								size >= 0 ? size : 0);
					}
					// An end size of zero shows the n_a string instead of a zero byte size.
					if (size == 0 && interpolatedTime == 1) {
						text = getResources().getString(R.string.n_a);
					}
					// Keeps the final size so the next animation continues from it.
					if (interpolatedTime == 1) {
						lastSize = targetSize;
					}
				}
			}
		}

		@Override
		public final boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Custom animation that manipulates the progress2 of this progress bar.
	 */
	final class Progress2Animation extends Animation {

		private final float targetProgress;
		private final float startProgress;

		public Progress2Animation(float progress) {
			this.targetProgress = progress;
			this.startProgress = HoloCircularProgressBar.this.progress;
		}

		@Override
		protected final void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (targetProgress >= HoloCircularProgressBar.this.progress) {
				HoloCircularProgressBar.this
						.setProgress2(startProgress
								+ (targetProgress - startProgress)
								* interpolatedTime);
			} else {
				HoloCircularProgressBar.this
						.setProgress2(startProgress
								- (startProgress - targetProgress)
								* interpolatedTime);
			}
		}

		@Override
		public final boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Handles the stopping of the blinking animation after first click
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting the finger clicks, then touches are refused until startBlinging or
		// setShouldDispatchToucheEvent(true) turns dispatch back on.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			shouldDispatchTouchEvents = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			startBlinging();
		} else if (blinking && event.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset blinking on ACTION_DOWN
			stopAnimation();
			blinking = false;
			requestLayout();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When false, the view takes no touch events and reports them unhandled.
		return shouldDispatchTouchEvents && super.dispatchTouchEvent(ev);
	};

	public void setShouldDispatchToucheEvent(boolean b) {
		shouldDispatchTouchEvents = b;
	}
}
