/*
 * Rounds the corners with an 8 dp radius by clipping the whole draw, image and label together, to
 * a rounded rectangle the size of the view.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A LabelImageView clipped to rounded corners; the label is clipped with the image.
 */
public class LabelRoundedImageView extends LabelImageView {

	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();
	private final float radius;

	public LabelRoundedImageView(Context context) {
		this(context, null);
	}

	public LabelRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The path is reset and rebuilt on each size change so the clip always matches the current
		// bounds rather than stacking old shapes.
		clipPath.reset();
		clipRect.set(0, 0, w, h);
		clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before the clip and restoring to that count afterwards keeps the clip from
		// affecting whatever the view draws after onDraw.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
