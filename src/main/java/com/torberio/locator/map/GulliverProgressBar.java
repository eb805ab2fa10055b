/*
 * Animators feed the float fields through this package's listener classes, and onDraw turns those
 * fields into an arc that opens from the top, a spinner arc laid over it, and a green disc or a
 * red cross for the result. startSpinning arms a load from IDLE; stopSpinning, or startSpinning
 * again, hands a result to finish, which closes the arc, shrinks the circle and starts the result
 * animation itself unless the intro or progress animator is still running.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circular progress indicator. A load runs intro, progress (0..360 degrees) and then the success
 * or error animation, while a spinner turns until the result is known. The animators are driven
 * by the listener classes of this package; one static ProgressListener hears every bar.
 */
public class GulliverProgressBar extends View {

	/**
	 * In this class state only ever moves from IDLE to ANIMATING_PROGRESS, and resultState stays
	 * IDLE until finish picks success or error.
	 */
	enum State {
		IDLE, ANIMATING_PROGRESS, ANIMATING_MANUAL_PROGRESS, ANIMATING_SUCCESS, ANIMATING_ERROR
	}

	/**
	 * Static, so the listener last set is shared by every bar in the process; it is null until
	 * setOnProgressUpdateListener is called.
	 */
	static ProgressListener progressListener = null;

	State state = State.IDLE;
	State currentState = State.IDLE;
	State nextState = State.IDLE;
	State resultState = State.IDLE;
	long resetDelay = 2000;

	/**
	 * Degree fields hold 0..360 from the animators, and the fraction fields hold 0..1, except
	 * scaleFraction, which runs from 1 down to 0.8.
	 */
	float progress, progressDegrees, sweepDegrees, spinAngle, spinOffset, spinFraction;
	float introFraction, finishFraction, scaleFraction, successFraction, errorFraction;

	/**
	 * Each animator's range matches the field its update listener writes, so a range change here
	 * changes what onDraw receives.
	 */
	final ValueAnimator introAnimator = ValueAnimator.ofFloat(0f, 1f);
	final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0f, 360f);
	final ValueAnimator manualProgressAnimator = ValueAnimator.ofFloat(0f, 360f);
	final ValueAnimator spinAnimator = ValueAnimator.ofFloat(0f, 360f);
	final ValueAnimator finishAnimator = ValueAnimator.ofFloat(0f, 1f);
	final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 0.8f);
	final ValueAnimator successAnimator = ValueAnimator.ofFloat(0f, 1f);
	final ValueAnimator errorAnimator = ValueAnimator.ofFloat(0f, 1f);

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public GulliverProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width is 5 dp in pixels, for example 10 px at density 2.
		float stroke = 5 * getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.rgb(21, 101, 192));
		introAnimator.setDuration(250);
		introAnimator.addUpdateListener(new ProgressIntroUpdateListener(this));
		introAnimator.addListener(new StateEndListener(this));
		progressAnimator.setDuration(1500);
		progressAnimator.addUpdateListener(new ProgressValueUpdateListener(this));
		progressAnimator.addListener(new ProgressStateEndListener(this));
		manualProgressAnimator.setDuration(500);
		manualProgressAnimator.addUpdateListener(new ManualProgressUpdateListener(this));
		manualProgressAnimator.addListener(new ProgressStateListener(this));
		spinAnimator.setDuration(1000);
		// A linear interpolator keeps the spinner turning at an even speed instead of easing at
		// each end of a turn.
		spinAnimator.setInterpolator(new LinearInterpolator());
		spinAnimator.addUpdateListener(new SpinnerUpdateListener(this));
		// Two update listeners share the spin animator, so each frame of a turn updates both of
		// the fields they feed.
		spinAnimator.addUpdateListener(new ProgressSpinUpdateListener(this));
		spinAnimator.addListener(new SpinnerAnimationListener(this));
		finishAnimator.setDuration(300);
		finishAnimator.addUpdateListener(new ProgressFinishUpdateListener(this));
		scaleAnimator.setDuration(300);
		scaleAnimator.addUpdateListener(new ProgressScaleUpdateListener(this));
		successAnimator.setDuration(400);
		successAnimator.addUpdateListener(new ProgressSuccessUpdateListener(this));
		successAnimator.addListener(new SuccessAnimationListener(this));
		errorAnimator.setDuration(400);
		errorAnimator.addUpdateListener(new ProgressErrorUpdateListener(this));
		errorAnimator.addListener(new ErrorAnimationListener(this));
		// Starts from the same values that each new load resets to.
		resetValues();
	}

	public static void setOnProgressUpdateListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Starts a load when the bar is idle. Asked again while that load has no result yet, the load
	 * has failed and ends with the error animation.
	 */
	public void startSpinning() {
		// Made visible on every call, including the one that ends a load with error.
		setVisibility(View.VISIBLE);
		if (state == State.IDLE) {
			// Clears resultState and nextState, so the previous load's result cannot block finish
			// for this one.
			resetValues();
			currentState = nextState = State.ANIMATING_PROGRESS;
			state = State.ANIMATING_PROGRESS;
			// 360 switches on the spinner arc, which onDraw draws only above 359; finish sets it
			// to 0 to hide the spinner.
			sweepDegrees = 360f;
			spinAnimator.start();
			introAnimator.start();
		} else if (resultState == State.IDLE) {
			finish(State.ANIMATING_ERROR);
		}
	}

	/**
	 * Ends the running load with success.
	 */
	public void stopSpinning() {
		// The resultState check lets a load receive only one result, so a late stop after an error
		// changes nothing.
		if (state != State.IDLE && resultState == State.IDLE) {
			finish(State.ANIMATING_SUCCESS);
		}
	}

	private void finish(State result) {
		// Set first, so any later start or stop call sees that this load already has its result.
		resultState = result;
		// after the intro, a manual progress chains by nextState
		if (!introAnimator.isStarted()) {
			nextState = result;
		}
		// Finish and scale animators run together, closing the arc while the circle shrinks to 80
		// %.
		sweepDegrees = 0f;
		finishAnimator.start();
		scaleAnimator.start();
		// The progress animator starts the result animation when it ends; once it has ended, it is
		// started here.
		if (!introAnimator.isStarted() && !progressAnimator.isStarted()) {
			(result == State.ANIMATING_ERROR ? errorAnimator : successAnimator).start();
		}
	}

	void resetValues() {
		progress = progressDegrees = sweepDegrees = spinAngle = spinOffset = spinFraction = 0f;
		introFraction = finishFraction = successFraction = errorFraction = 0f;
		// 1 draws the circle at full radius, whereas 0 would collapse it.
		scaleFraction = 1f;
		resultState = nextState = State.IDLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn while idle, whatever values the fields still hold.
		if (state == State.IDLE) {
			return;
		}
		// Radius example: a 100 x 80 px view with a 10 px stroke gives (40 - 10) x 1 = 30 px, and
		// 24 px once scaleFraction reaches 0.8.
		float radius = (Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth()) * scaleFraction;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// introFraction grows the circle from a point to full size.
		float r = radius * introFraction;
		bounds.set(cx - r, cy - r, cx + r, cy + r);
		// The larger of the restored progress and the animated degrees is drawn, so a restored
		// value is not undercut by a new animation.
		float sweep = Math.max(progress, progressDegrees);
		// The arc starts at the top, and finishFraction closes the rest: with a sweep of 180 and
		// finishFraction 0.5, it spans 180 + 90 = 270 degrees.
		canvas.drawArc(bounds, -90f, sweep + (360f - sweep) * finishFraction, false, arcPaint);
		if (sweepDegrees > 359f) {
			// The spinner arc breathes between 30 and 90 degrees: spinFraction 0 gives 30,
			// spinFraction 90 gives 30 + 60 = 90.
			float spinSweep = 30f + 60f * (float) Math.abs(Math.sin(Math.toRadians(spinFraction)));
			canvas.drawArc(bounds, spinOffset + spinAngle - 90f, spinSweep, false, arcPaint);
		}
		if (successFraction > 0f) {
			// The green disc grows with successFraction up to the full radius.
			fillPaint.setColor(Color.rgb(46, 125, 50));
			canvas.drawCircle(cx, cy, radius * successFraction, fillPaint);
		}
		if (errorFraction > 0f) {
			// an error shows as a red cross on white
			fillPaint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius, fillPaint);
			float arm = radius * 0.5f * errorFraction;
			arcPaint.setColor(Color.rgb(198, 40, 40));
			canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, arcPaint);
			canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, arcPaint);
			// The stroke colour is set back so the next frame's arcs are drawn in the normal
			// colour, not in red.
			arcPaint.setColor(Color.rgb(21, 101, 192));
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only progress survives; the animator positions and every other field start over after a
		// restore.
		SavedState saved = new SavedState(super.onSaveInstanceState());
		saved.progress = progress;
		return saved;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		// The cast expects the Parcelable that onSaveInstanceState of this class produced.
		SavedState saved = (SavedState) parcelable;
		super.onRestoreInstanceState(saved.getSuperState());
		progress = saved.progress;
	}

	static class SavedState extends View.BaseSavedState {
		/**
		 * Parcelable requires this static CREATOR to rebuild a SavedState from a Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		float progress;

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads in the same order as writeToParcel writes: the superclass state first, then the
		 * float.
		 */
		SavedState(Parcel in) {
			super(in);
			progress = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeFloat(progress);
		}
	}
}
