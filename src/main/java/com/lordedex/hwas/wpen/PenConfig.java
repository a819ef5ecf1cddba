package com.lordedex.hwas.wpen;

import android.graphics.Color;

/**
 * Shared pen settings; only the static fields are used and the class is never instantiated.
 */
public final class PenConfig {
	/**
	 * Pen colour for new strokes; screens may change it.
	 */
	public static int PEN_COLOUR = Color.BLACK;
	/**
	 * Base pen width in pixels.
	 */
	public static final float PEN_WIDTH = 10f;

	private PenConfig() {
	}
}
