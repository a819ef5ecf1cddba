/*
 * An ImageView that always measures as tall as it is wide.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewSquare extends ImageView {

	public ImageViewSquare(Context context) {
		super(context);
	}

	public ImageViewSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewSquare(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure runs first so the width obeys its spec; the height spec is then
		// ignored and the width reused, turning 300 × 200 into 300 × 300.
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
