/*
 * Binds a list of Goods to grid cells of a RecyclerView: onCreateViewHolder inflates the resId
 * layout into an ItemHolder, and onBindViewHolder fills in the name, a price string and an icon
 * fetched through the ImageLoader. A tap on a cell's divItem is passed, with its bound position,
 * to whatever listener setOnItemClickListener stored. The adapter also implements that listener
 * itself and shows a dialog naming the item. The items list is held by reference, so clearEx
 * resets the loader and then empties the caller's own list.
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
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class HomeGoodGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
	private final static String TAG = "HomeGoodGridAdapter";
	private ImageLoader imageLoader;
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;

	private Context context;
	private List<Goods> items;
	private int resId;

	/**
	 * The width, height and zoom arguments go only to the ImageLoader. If its construction throws,
	 * imageLoader stays null: clearEx skips it, while bind's loadUrl call throws and the error is
	 * caught and logged.
	 */
	public HomeGoodGridAdapter(Context context, int resId, List<Goods> items, int width, int height, boolean zoom) {
		super();
		try {
			this.context = context;
			this.resId = resId;
			this.items = items;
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
		// A null list reports zero rows, so the RecyclerView shows nothing instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes whenever rows shift.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// There is a single view type, so every row uses the resId layout.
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
			Goods obj = items.get(position);

			holder.tvTitle.setText(obj.getName());
			// Rounds half-up to two decimals, so 12.345 becomes "¥12.35" and 5 becomes "¥5.00". A
			// null price throws, and the remaining views of the row stay unbound.
			String price = "¥" + obj.getPrice().setScale(2, RoundingMode.HALF_UP).toString();
			holder.tvTitle2.setText(price);

			String icon = obj.getIcon();
			Date lastModified = obj.getLastModified();
			// The icon is loaded only when both a path and a modified date exist; otherwise the
			// view is cleared.
			if (!Utils.isEmpty(icon) && lastModified != null) {
				String fileName = Utils.toFileName(icon);
				String fileUrl = Utils.toUrl(icon);
				imageLoader.loadUrl(holder.ivIcon, fileName, fileUrl, lastModified);
			} else {
				// Holders are recycled, so without this reset a row lacking an icon could show the
				// previous item's image.
				holder.ivIcon.setImageDrawable(null);
			}

			// A fresh listener replaces the old one on each bind. It reports the position captured
			// at bind time.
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
	 * Looks up the four child views once per inflated layout. The resId layout must contain these
	 * ids with matching widget types.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout divItem;
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvTitle2;

		public ItemHolder(View view) {
			super(view);
			divItem = (LinearLayout) view.findViewById(R.id.divItem);
			ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
		}
	}

	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public void onItemClick(View view, int position) {
		try {
			// Positions are zero-based, so the first cell (position 0) is reported as item 1.
			String msg = String.format("您点击了第%d项，名称是%s", position + 1, items.get(position).getName());
			DialogUtils.alert(context, msg);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

}
