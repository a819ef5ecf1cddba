/*
 * Shows a drawable through two matrices applied in order: baseMatrix fits the whole picture
 * centred into the padded content area, and zoomMatrix holds the user's zoom and pan on top of
 * that fit. reset rebuilds the fit and clears the zoom whenever the drawable or the view size
 * changes. Pinch, double tap and one- or multi-finger drags only post changes to zoomMatrix;
 * constrain then pulls the picture back into place, and applyMatrix pushes base-then-zoom to the
 * ImageView. Zoom is read from zoomMatrix's x scale, so 1 means the fitted size. The canScroll
 * overrides report whether a zoomed picture still extends past an edge, so a scrolling parent can
 * tell whether this view can still pan.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view, zooms it with two fingers (1x to 4x) or a double
 * tap, and pans it while zoomed. A single tap performs a normal click.
 */
public class PinchImageView extends ImageView {

	/**
	 * Upper bound on zoomMatrix's scale relative to the fitted size; pinching is clamped to the
	 * range 1 to 4.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/**
	 * Maps picture pixels to content coordinates (padding excluded); identity until a drawable and
	 * a laid-out size are both known.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan in content coordinates, applied after baseMatrix; identity means the
	 * fitted view.
	 */
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * Scratch matrix holding base followed by zoom, rebuilt before every use in mapImageRect and
	 * applyMatrix.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Shared scratch rectangle used by reset, constrain and the canScroll methods, all on the UI
	 * thread.
	 */
	private final RectF tmpRect = new RectF();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Last focal point (the average of the active pointers) in view coordinates; each move pans by
	 * the difference from it.
	 */
	private float lastX;
	private float lastY;

	public PinchImageView(Context context) {
		super(context);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// The image matrix set in applyMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = getZoom();
				// Example: at zoom 3.5 a scale factor of 1.5 would give 5.25, so target is clamped
				// to 4 and zoomBy gets 4 / 3.5, about 1.14. At zoom 1 pinching in gives target 1
				// and factor 1, which still re-centres through constrain.
				float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				zoomBy(target / zoom, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float drift; a zoomed picture snaps back to the fit,
				// otherwise it doubles around the tap point. Zooming from at most 1.01 reaches at
				// most 2.02, inside MAX_ZOOM.
				if (getZoom() > 1.01f) {
					// An identity zoomMatrix is already the centred fit, so no constrain is needed
					// here.
					zoomMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
		reset();
	}

	/**
	 * Drops any zoom and pan, showing the whole picture centred in the view.
	 */
	public void reset() {
		// Called from ImageView's constructor before the fields exist.
		if (zoomMatrix == null) {
			return;
		}
		zoomMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		int vw = contentWidth();
		int vh = contentHeight();
		// Without an intrinsic size (a drawable may report -1) or before layout gives a positive
		// content size, baseMatrix stays identity and the picture is drawn at its own size.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			tmpRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// Example: a 1000x500 picture in 500x500 content is scaled by 0.5 to 500x250 and moved
			// down 125 to centre it.
			baseMatrix.setRectToRect(tmpRect, new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * The picture's current bounds in view coordinates; fills and returns out, or a new RectF
	 * when out is null. Empty when there is no picture.
	 */
	public RectF getImageBound(RectF out) {
		if (out == null) {
			out = new RectF();
		}
		if (!mapImageRect(out)) {
			out.setEmpty();
			return out;
		}
		// mapImageRect works in content coordinates, so the padding offset turns the result into
		// view coordinates.
		out.offset(getPaddingLeft(), getPaddingTop());
		return out;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Recomputes the fit for the new picture and drops any zoom left from the old one.
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the fit, so zoom and pan are dropped as well.
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a picture there is nothing to zoom, so touches get ImageView's default handling.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event before the pan logic, so a pinch and a pan can apply
		// within the same move.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		// On ACTION_POINTER_UP the lifting pointer is still in the event; leaving it out makes the
		// focal point match the next move. Example: fingers at x 100 and 300, second lifts: focus
		// becomes 100 now rather than 200, so the next move does not jump by 100.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int count = event.getPointerCount();
		float sumX = 0;
		float sumY = 0;
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (i != skip) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				n++;
			}
		}
		float x = n > 0 ? sumX / n : 0;
		float y = n > 0 ? sumY / n : 0;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// A change in pointer count moves the average, so the reference point is reset
				// rather than treated as a drag.
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// At the fitted zoom dragging does nothing; the focal point is still tracked so a
				// later zoom-in starts from a fresh reference.
				if (getZoom() > 1f) {
					zoomMatrix.postTranslate(x - lastX, y - lastY);
					constrain();
					applyMatrix();
				}
				lastX = x;
				lastY = y;
				break;
			default:
				break;
		}
		// With two or more fingers the parent may not take over the gesture, so pinching is never
		// stolen by a scrolling parent.
		if (count > 1) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// Claiming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getZoom() <= 1f || !mapImageRect(tmpRect)) {
			return false;
		}
		// Negative direction asks whether content is hidden past the left edge. The half-pixel
		// margin ignores rounding. Example: zoom 2 in 500-wide content gives left -250 and right
		// 750, so both directions can scroll.
		return direction < 0 ? tmpRect.left < -0.5f : tmpRect.right > contentWidth() + 0.5f;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		if (getZoom() <= 1f || !mapImageRect(tmpRect)) {
			return false;
		}
		return direction < 0 ? tmpRect.top < -0.5f : tmpRect.bottom > contentHeight() + 0.5f;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The focus is turned from view into content coordinates because zoomMatrix works in
		// content space.
		zoomMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
		constrain();
		applyMatrix();
	}

	/**
	 * Keeps the picture centred along an axis where it is smaller than the view, and otherwise
	 * keeps its edges from coming inside the view.
	 */
	private void constrain() {
		if (!mapImageRect(tmpRect)) {
			return;
		}
		float vw = contentWidth();
		float vh = contentHeight();
		float dx = 0;
		float dy = 0;
		if (tmpRect.width() <= vw) {
			// Example: content 500 wide, picture 400 wide with left 20 gives dx = 50 - 20 = 30,
			// centring it.
			dx = (vw - tmpRect.width()) / 2f - tmpRect.left;
		} else if (tmpRect.left > 0) {
			// Example: a 1000-wide picture with left 10 moves by -10 so its left edge meets the
			// view's.
			dx = -tmpRect.left;
		} else if (tmpRect.right < vw) {
			dx = vw - tmpRect.right;
		}
		if (tmpRect.height() <= vh) {
			dy = (vh - tmpRect.height()) / 2f - tmpRect.top;
		} else if (tmpRect.top > 0) {
			dy = -tmpRect.top;
		} else if (tmpRect.bottom < vh) {
			dy = vh - tmpRect.bottom;
		}
		zoomMatrix.postTranslate(dx, dy);
	}

	/**
	 * Fills out with the picture's bounds in content coordinates after base and zoom; false when
	 * there is no drawable or before the fields exist during construction.
	 */
	private boolean mapImageRect(RectF out) {
		Drawable d = getDrawable();
		if (d == null || zoomMatrix == null) {
			return false;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		out.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(out);
		return true;
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the zoom after the fit, so zoom and pan act in content space, not
		// picture pixels.
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}

	private float getZoom() {
		zoomMatrix.getValues(values);
		// Scaling is always uniform and pans are pure translations, so the x scale alone is the
		// zoom factor relative to the fit.
		return values[Matrix.MSCALE_X];
	}

	private int contentWidth() {
		// Zero or negative before layout or with large padding; reset checks for a positive size
		// before fitting.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int contentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}
}
