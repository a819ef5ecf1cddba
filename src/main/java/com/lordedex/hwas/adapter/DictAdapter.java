/*
 * Lists CalligraphyModel entries in a RecyclerView, each row showing the author joined to the
 * title beside an icon drawn by the shared ImageLoader. onCreateViewHolder inflates resId and
 * stores the ItemHolder as the row's tag. onBindViewHolder fills the row and forwards row taps,
 * with their position, to the listener set by setOnItemClickListener. clearEx releases the loader
 * and empties the items list, which is the caller's own list unless null was passed.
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
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DictAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener  {

	private final static String TAG = "DictAdapter";

	private Context context;
	private List<CalligraphyModel> items;
	private int resId;
	private ImageLoader il;

	public DictAdapter(Context context, int resId, List<CalligraphyModel> items, int width, int height, boolean zoom) {
		try {
			this.context = context;
			this.resId = resId;
			this.items = items;
			if(items==null) this.items = new ArrayList<CalligraphyModel>();
			this.il = new ImageLoader(context, width, height, zoom);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public void clearEx(){
		try {
			if(il!=null) il.clearEx();
			items.clear();
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		if(items!=null) return items.size();
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		try {
			View itemView = LayoutInflater.from(context).inflate(resId, viewGroup, false);
			ItemHolder itemHolder = new ItemHolder(itemView);
			itemView.setTag(itemHolder);
			return itemHolder;
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		try {
			ItemHolder itemHolder = (ItemHolder) viewHolder;
			CalligraphyModel model = items.get(position);
			model.getTypeId();
			String author = model.getAuthor();
			// When the author equals this literal it is dropped and only the title is shown.
			// Otherwise author and title are joined with no separator.
			if(author.equals("不详")) author = "";
			String title = model.getTitle();
			itemHolder.tvTitle.setText(author + title);
			String image = model.getIconImage();
			// The holder remembers the file name, url and date of the icon it last bound. They are
			// reset to empty strings when no remote icon applies, so values from a recycled row do
			// not linger.
			itemHolder.lastModified = model.getLastModified();
			// A remote icon needs both an image path and its last-modified date. Without either,
			// the bundled resource named img is drawn instead.
			if(!Utils.isEmpty(image) && itemHolder.lastModified!=null) {
				itemHolder.fileName = Utils.toFileName(image);
				itemHolder.url = Utils.toUrl(image);
				il.loadUrl(itemHolder.ivIcon, itemHolder.fileName, itemHolder.url, itemHolder.lastModified);
			}else{
				itemHolder.fileName = "";
				itemHolder.url = "";
				il.loadRes(itemHolder.ivIcon, "img");
			}

			// The tap reports the position bound here and is ignored while no listener is set.
			itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
				}
			});
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public class ItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout divItem;
		public ImageView ivIcon;
		public TextView tvTitle;

		public String fileName;
		public String url;
		public Date lastModified;

		public ItemHolder(View itemView) {
			super(itemView);
			divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
			ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
			tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
		}
	}

	/**
	 *  点击事件
	 **/
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}

	/**
	 * The adapter can register itself to get this handler. It reports the 1-based index and the
	 * item's title, so position 0 is reported as item 1.
	 */
	@Override
	public void onItemClick(View v, final int position) {
		try {
			String info = String.format("您点击了第%d项，条项名称是%s", (position + 1), items.get(position).getTitle());
			DialogUtils.alert(context, info);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * Ids equal positions, and every row uses view type 0.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
}
