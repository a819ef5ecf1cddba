/*
 * Fills a RecyclerView of menu modules. Each row shows the module name and a bundled icon chosen
 * from the module's action. onCreateViewHolder inflates the resId layout into an ItemHolder, and
 * onBindViewHolder binds the item at that position. Taps on divItem forward the bound position to
 * the listener set through setOnItemClickListener. The adapter's own onItemClick implementation
 * displays the item's name in a dialog. clearEx resets the image loader and then empties the list,
 * which is the same list object the caller passed in.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Module;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.List;

public class HomeModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
	private final static String TAG = "HomeModuleAdapter";
	private ImageLoader imageLoader;
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;

	private Context context;
	private List<Module> items;
	private int resId;

	public HomeModuleAdapter(Context context, int resId, List<Module> items, int width, int height, boolean zoom) {
		super();
		try {
			this.context = context;
			this.resId = resId;
			this.items = items;

			// width, height and zoom only configure the image loader. A failure here leaves
			// imageLoader null, which clearEx tolerates.
			this.imageLoader = new ImageLoader(context, width, height, zoom);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public void clearEx() {
		try {
			if (imageLoader != null) {
				imageLoader.clearEx();
			}
			items.clear();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids mirror positions and change when rows move.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder result = null;
		try {
			View convertView = LayoutInflater.from(context).inflate(resId, viewGroup, false);
			result = new ItemHolder(convertView);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
		// If inflation fails, the error is logged and null is returned.
		return result;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		try {
			ItemHolder holder = (ItemHolder) viewHolder;
			Module obj = items.get(position);

			// Icon is a bundled resource named after the module's action
			String fileName = "menu_" + obj.getAction();
			// An action of "home", for example, asks the loader for the resource name "menu_home".
			// A null action gives "menu_null".
			imageLoader.loadRes(holder.ivIcon, fileName);

			holder.tvTitle.setText(obj.getName());

			// The listener is replaced on every bind and reports the position captured then.
			holder.divItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(view, position);
					}
				}
			});

		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * Holds the three child views the resId layout must supply under these ids.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout divItem;
		public ImageView ivIcon;
		public TextView tvTitle;

		public ItemHolder(View view) {
			super(view);
			divItem = (LinearLayout) view.findViewById(R.id.divItem);
			ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		}
	}

	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public void onItemClick(View view, int position) {
		try {
			// Converts the zero-based position to a one-based number, so position 0 reads as item
			// 1.
			String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getName());
			DialogUtils.alert(context, msg);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

}
