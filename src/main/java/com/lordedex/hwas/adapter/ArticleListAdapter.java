/*
 * Binds a list of Article rows into a RecyclerView, drawing one row as selected and loading each
 * row's icon through an ImageLoader built in the constructor. The caller sets selectedPosition and
 * a click listener, and onBindViewHolder reads both each time a row is bound. A changed selection
 * therefore shows only after the affected rows are bound again. clearEx releases the loader's
 * images and empties the shared items list. The class also implements the click interface itself,
 * showing an alert with the clicked title, so it can be passed to setOnItemClickListener as its
 * own listener.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Article;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements RecyclerExtras.OnItemClickListener
{
	// ==========================================================
	// 常量
	// ==========================================================
	private static final String TAG = "ArticleListAdapter";

	// ==========================================================
	// 变量
	// ==========================================================
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;
	/**
	 * Index of the highlighted row; -99 starts the adapter with no row highlighted, since bound
	 * positions are never negative.
	 */
	private int selectedPosition = -99;

	/**
	 * These defaults stay in use if the constructor fails before loading the colour and drawable
	 * resources; the null borders then clear a row's background when applied.
	 */
	private int titleColorChecked = Color.BLACK;
	private int titleColorNormal = Color.BLACK;
	private Drawable borderChecked = null;
	private Drawable borderNormal = null;

	// ==========================================================
	// 成员
	// ==========================================================
	private Context context;
	private int resId;
	/**
	 * Holds the same list object the caller passed, not a copy, so clearEx empties the caller's
	 * list too; a null argument is replaced by an empty list.
	 */
	private List<Article> items;
	private ImageLoader il;

	// ==========================================================
	// 构造
	// ==========================================================
	public ArticleListAdapter(Context context, int resId, List<Article> items, int selWidth, int selHeight,
			boolean zoomImage)
	{
		// Any failure here is only logged and leaves later fields at their defaults; items is set
		// first, so a null list is already replaced before a resource lookup can fail.
		try
		{
			this.context = context;
			this.resId = resId;
			this.items = items;
			if (this.items == null)
				this.items = new ArrayList<Article>();
			this.titleColorChecked = ContextCompat.getColor(context, R.color.tx_red);
			this.titleColorNormal = ContextCompat.getColor(context, R.color.tx_black);
			this.borderChecked = ContextCompat.getDrawable(context, R.drawable.panel_bg_item_selected);
			this.borderNormal = ContextCompat.getDrawable(context, R.drawable.panel_bg_item_normal);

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
	public int getSelectedPosition()
	{
		return this.selectedPosition;
	}

	public void setSelectedPosition(int newPosition)
	{
		this.selectedPosition = newPosition;
	}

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
		public LinearLayout divBorder;
		public ImageView ivIcon;
		public TextView tvTitle;

		public ItemHolder(View linearLayout)
		{
			super(linearLayout);
			this.divItem = (LinearLayout) linearLayout.findViewById(R.id.divItem);
			this.divBorder = (LinearLayout) linearLayout.findViewById(R.id.divBorder);
			this.ivIcon = (ImageView) linearLayout.findViewById(R.id.ivIcon);
			this.tvTitle = (TextView) linearLayout.findViewById(R.id.tvTitle);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		try
		{
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View itemView = layoutInflater.inflate(resId, viewGroup, false);
			final ItemHolder itemHolder = new ItemHolder(itemView);
			itemView.setTag(itemHolder);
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
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{
		try
		{
			final ItemHolder itemHolder = (ItemHolder) viewHolder;
			Article article = items.get(position);
			int displayNo = article.getDisplayNo();
			String title = article.getTitle();
			Date lastModified = article.getLastModified();
			// The number and title are joined with no separator, so display number 3 and title
			// "Intro" show as "3Intro".
			itemHolder.tvTitle.setText(displayNo + title);

			// 特殊字体加粗
			TextPaint tp = itemHolder.tvTitle.getPaint();
			// Both branches set bold, colour and border, because a recycled holder may still carry
			// the selected styling of the row it showed before.
			if (selectedPosition == position)
			{
				tp.setFakeBoldText(true);
				itemHolder.tvTitle.setTextColor(this.titleColorChecked);
				itemHolder.divBorder.setBackground(this.borderChecked);
			}
			else
			{
				tp.setFakeBoldText(false);
				itemHolder.tvTitle.setTextColor(this.titleColorNormal);
				itemHolder.divBorder.setBackground(this.borderNormal);
			}

			// 加载图片
			String content = article.getIcon();
			// An icon is fetched only when both an icon string and a modification date exist; that
			// one string yields both the file name and the URL handed to the loader. Otherwise a
			// bundled resource named by string is shown.
			if (!Utils.isEmpty(content) && lastModified != null)
			{
				String fileName = Utils.toFileName(content);
				String url = Utils.toUrl(content);
				il.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
			}
			else
			{
				il.loadRes(itemHolder.ivIcon, "img2");
			}

			// A new listener is set on every bind and captures the position from that bind; this
			// position is forwarded to the registered listener, if any.
			itemHolder.divItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if (mOnItemClickListener != null)
						{
							mOnItemClickListener.onItemClick(v, position);
						}
					}
					catch (Exception ex)
					{
						LogUtil.log(TAG, ex.getMessage(), ex);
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

	/**
	 * Every row uses the single layout resId, so one view type is enough.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	/**
	 * Ids equal the row index, so they follow the position rather than the article.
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
	 * Default click handling shows an alert with the 1-based index and the title, so position 0
	 * reads as item 1; an index outside items throws and is only logged.
	 */
	@Override
	public void onItemClick(View view, int position)
	{
		try
		{
			String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getTitle());
			DialogUtils.alert(this.context, msg);
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
	}
}
