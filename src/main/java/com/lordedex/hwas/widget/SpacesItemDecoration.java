package com.lordedex.hwas.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space (in pixels) around every item, so rows of a grid stay aligned.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private final int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Each item gets the space on every side, so neighbouring items are separated by twice the
		// space and the outer edges by one space.
		outRect.set(space, space, space, space);
	}
}
