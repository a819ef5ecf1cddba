/*
 * The label text lives in one field: setLabelText stores it and invalidates, and onDraw draws the
 * label after the image so it sits on top. An empty or null label draws nothing.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView that draws a short text label in a filled box at its top-left corner.
 */
public class LabelImageView extends ImageView {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF labelRect = new RectF();
	private String labelText;

	public LabelImageView(Context context) {
		this(context, null);
	}

	public LabelImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		// Alpha 0xCC is 204 of 255, so the red box is about 80% opaque.
		bgPaint.setColor(0xCCE53935);
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabel(canvas);
	}

	protected void drawLabel(Canvas canvas) {
		if (TextUtils.isEmpty(labelText)) {
			return;
		}
		// Padding is 4 dp, converted on each draw; the box gets two pads on each side horizontally
		// and one pad above and below.
		float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(labelText);
		float textHeight = fm.descent - fm.ascent;
		// For text 30 px wide and 16 px tall at pad 4, the box is 46 × 24 px from the top-left
		// corner.
		labelRect.set(0, 0, textWidth + pad * 4, textHeight + pad * 2);
		canvas.drawRoundRect(labelRect, pad, pad, bgPaint);
		// drawText takes the baseline and ascent is negative, so pad - ascent puts the text's top
		// one pad below the box's top; x starts two pads in.
		canvas.drawText(labelText, pad * 2, pad - fm.ascent, textPaint);
	}
}
