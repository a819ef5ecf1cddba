/*
 * Callback interfaces reporting a list item's view and adapter position on click or long click.
 */
package com.lordedex.hwas.widget;

import android.view.View;

public final class RecyclerExtras {

	private RecyclerExtras() {
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(View view, int position);
	}
}
