/*
 * Records handwriting as parallel lists of Path and Paint, one pair per stroke, and redraws all of
 * them in onDraw. onTouchEvent starts a stroke on down, extends it through moveTo for each move,
 * including batched historical points, and ends it on up; reset clears every stroke. Each stroke's
 * Paint is built when the stroke starts, so a later changePaintSize or change to
 * PenConfig.PEN_COLOUR affects only new strokes. setCanvasCode switches touch input off for any
 * code other than 1.
 */
package com.lordedex.hwas.wpen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A handwriting canvas: each touch trace becomes a smoothed stroke drawn in PenConfig.PEN_COLOUR
 * at the width set by changePaintSize. Nothing else is drawn, so pixels outside the strokes stay
 * transparent.
 */
public class DrawPenView2 extends View {

	/**
	 * Canvas code 1 accepts handwriting; any other code (such as 0) ignores touches.
	 */
	private static final int CANVAS_DRAW = 1;

	/**
	 * Paths and paints are added and cleared together, so index i of each list always describes
	 * the same stroke.
	 */
	private final List<Path> paths = new ArrayList<>();
	private final List<Paint> paints = new ArrayList<>();
	/**
	 * Stroke being drawn; null between strokes, so move events outside a stroke are refused.
	 */
	private Path currentPath;
	private float penWidth = PenConfig.PEN_WIDTH;
	private int canvasCode = CANVAS_DRAW;
	private float lastX;
	private float lastY;

	public DrawPenView2(Context context) {
		super(context);
	}

	public DrawPenView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawPenView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Leaving draw mode abandons the stroke in progress, while strokes already recorded stay on
	 * screen.
	 */
	public void setCanvasCode(int canvasCode) {
		this.canvasCode = canvasCode;
		if (canvasCode != CANVAS_DRAW) {
			currentPath = null;
		}
	}

	/**
	 * Zero or negative widths are ignored; a new width applies from the next stroke.
	 */
	public void changePaintSize(float width) {
		if (width > 0) {
			this.penWidth = width;
		}
	}

	/**
	 * Removes all handwriting.
	 */
	public void reset() {
		paths.clear();
		paints.clear();
		currentPath = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for the down event means the view gets no further events of that
		// gesture.
		if (canvasCode != CANVAS_DRAW || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				ViewParent parent = getParent();
				if (parent != null) {
					// Keeps a scrolling parent from taking the touch partway through a stroke.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				currentPath = new Path();
				currentPath.moveTo(x, y);
				// A tap with no movement still leaves a dot.
				currentPath.lineTo(x + 0.1f, y + 0.1f);
				paths.add(currentPath);
				paints.add(newPaint());
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (currentPath == null) {
					return false;
				}
				// Fast moves arrive batched; replaying the historical points keeps the stroke from
				// cutting corners.
				for (int h = 0; h < event.getHistorySize(); h++) {
					moveTo(event.getHistoricalX(h), event.getHistoricalY(h));
				}
				moveTo(x, y);
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				if (currentPath != null) {
					// quadTo stops at a midpoint, so a straight final segment carries the stroke
					// to where the finger lifted.
					currentPath.lineTo(x, y);
					currentPath = null;
					invalidate();
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture keeps the part of the stroke already recorded.
				currentPath = null;
				return true;
			default:
				return true;
		}
	}

	private void moveTo(float x, float y) {
		// Quadratic segments through the midpoints keep the stroke smooth.
		currentPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
		// Example: from (0,0) to (10,0) the curve ends at (5,0) with control point (0,0); the
		// remaining half is drawn by the next call or by the line on ACTION_UP.
		lastX = x;
		lastY = y;
	}

	private Paint newPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setColor(PenConfig.PEN_COLOUR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(penWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}
}
