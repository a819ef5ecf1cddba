/*
 * Lists BizBible entries in a RecyclerView, each row showing name, title, a formatted modify time
 * and an icon loaded through an ImageLoader created in the constructor. The caller may register a
 * click listener, which receives the bound position. The adapter implements the same interface
 * itself, with an alert as the default action. The divider is hidden on the final row only, and
 * clearEx frees the loader's images and empties the shared list.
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
import com.lordedex.hwas.entity.BizBible;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class BibleInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements RecyclerExtras.OnItemClickListener
{
	// ==========================================================
	// 常量
	// ==========================================================
	private static final String TAG = "BibleInfoAdapter";

	// ==========================================================
	// 变量
	// ==========================================================
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;

	// ==========================================================
	// 成员
	// ==========================================================
	private Context context;
	private int resId;
	/**
	 * Kept as passed, not copied, and may be null. getItemCount treats null as empty, while
	 * clearEx on a null list throws after the images are freed and only logs the error.
	 */
	private List<BizBible> items;
	private ImageLoader il;

	// ==========================================================
	// 构造
	// ==========================================================
	public BibleInfoAdapter(Context context, int resId, List<BizBible> items, int selWidth, int selHeight,
			boolean zoomImage)
	{
		// A failure in the loader's construction is only logged, leaving il null.
		try
		{
			this.context = context;
			this.resId = resId;
			this.items = items;

			// 初始化可缓存图片类
			il = new ImageLoader(context, selWidth, selHeight, zoomImage);
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	// ==========================================================
	// 方法
	// ==========================================================
	public void clearEx()
	{
		try
		{
			// 释放图片占用的内存
			if (il != null)
				il.clearEx();
			// 清空数据
			items.clear();
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	// ==========================================================
	// 实现
	// ==========================================================
	public class ItemHolder extends RecyclerView.ViewHolder
	{
		public LinearLayout divItem;
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvDesc;
		public TextView tvTime;
		public View divDivider;

		public ItemHolder(View linearLayout)
		{
			super(linearLayout);
			this.divItem = (LinearLayout) linearLayout.findViewById(R.id.divItem);
			this.ivIcon = (ImageView) linearLayout.findViewById(R.id.ivIcon);
			this.tvTitle = (TextView) linearLayout.findViewById(R.id.tvTitle);
			this.tvDesc = (TextView) linearLayout.findViewById(R.id.tvDesc);
			this.tvTime = (TextView) linearLayout.findViewById(R.id.tvTime);
			this.divDivider = linearLayout.findViewById(R.id.divDivider);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		try
		{
			// Bible书架列表
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View itemView = layoutInflater.inflate(resId, viewGroup, false);
			ItemHolder itemHolder = new ItemHolder(itemView);
			return itemHolder;
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
		// If inflation fails, the error is logged and null is returned.
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
	{
		try
		{
			final ItemHolder itemHolder = (ItemHolder) viewHolder;
			BizBible bible = items.get(position);
			String name = bible.getName();
			String title = bible.getTitle();
			// The name goes to the title view and the title goes to the description view.
			itemHolder.tvTitle.setText(name);
			itemHolder.tvDesc.setText(title);
			// The shown time comes from the modify time via RelativeDateFormat, while the icon
			// load uses the separate last-modified date.
			String bookTime = RelativeDateFormat.format(bible.getModifyTime());
			itemHolder.tvTime.setText(bookTime);

			String icon = bible.getIcon();
			Date lastModified = bible.getLastModified();
			// With no icon or date nothing is loaded and the row's image is cleared.
			if (!Utils.isEmpty(icon) && lastModified != null)
			{
				String fileName = Utils.toFileName(icon);
				String url = Utils.toUrl(icon);
				il.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
			}
			else
			{
				itemHolder.ivIcon.setImageDrawable(null);
			}
			// 最后一项去除分隔线
			if (position + 1 == items.size())
			{
				itemHolder.divDivider.setVisibility(View.GONE);
			}
			else
			{
				// Set explicitly because a recycled holder may still have the divider hidden from
				// when it showed the last row.
				itemHolder.divDivider.setVisibility(View.VISIBLE);
			}
			// 设定事件
			itemHolder.divItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mOnItemClickListener != null)
					{
						mOnItemClickListener.onItemClick(v, position);
					}
				}
			});
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	@Override
	public int getItemCount()
	{
		if (items != null)
		{
			return items.size();
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	/**
	 * Ids equal the row index, so they follow the position rather than the entry.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener)
	{
		this.mOnItemClickListener = listener;
	}

	/**
	 * Default click handling alerts with the 1-based index and the entry's name; an index outside
	 * the list is caught and logged.
	 */
	@Override
	public void onItemClick(View view, int position)
	{
		try
		{
			String msg = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getName());
			DialogUtils.alert(this.context, msg);
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
	}
}
