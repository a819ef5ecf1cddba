/*
 * Feeds Article pages to a ViewPager, each page showing a title and an image loaded through an
 * ImageLoader. Inflated page views are kept in views, keyed by page index, and reused when the
 * pager asks for the same page again. destroyItem detaches a view and frees its image but leaves
 * the view in that map. When reverseLayout is set, calcPosition maps page index to item index from
 * the end, and item lookups, selection and clicks go through it. setSelectedPosition recolours the
 * titles of page views already built instead of rebuilding them, and clearEx frees images and
 * empties the items list.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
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
import com.lordedex.hwas.widget.PinchImageView;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticlePagerAdapter extends PagerAdapter implements RecyclerExtras.OnItemClickListener
{
	// ==========================================================
	// 常量
	// ==========================================================
	private static final String TAG = "ArticlePagerAdapter";

	// ==========================================================
	// 变量
	// ==========================================================
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;
	/**
	 * When true, page 0 shows the last article; see calcPosition.
	 */
	private boolean reverseLayout = false;
	/**
	 * Selected item index, compared against a page's item index rather than its page index; -99
	 * means nothing is selected.
	 */
	private int selectedPosition = -99;

	private int titleColorChecked = Color.BLACK;
	private int titleColorNormal = Color.BLACK;

	// ==========================================================
	// 成员
	// ==========================================================
	private Context context;
	private int resId;
	private List<Article> items;
	/**
	 * Page views keyed by page index. Entries are added in instantiateItem and no shown method
	 * removes them, so a destroyed page's view and holder are reused when that page returns.
	 */
	private HashMap<Integer, View> views;
	private ImageLoader il;

	// ==========================================================
	// 构造
	// ==========================================================
	public ArticlePagerAdapter(Context context, int resId, List<Article> items, int selWidth, int selHeight,
			boolean zoomImage, boolean reverseLayout)
	{
		try
		{
			// 初始化成员
			this.items = new ArrayList<Article>();
			this.views = new HashMap<Integer, View>();
			this.context = context;
			this.resId = resId;

			// A null or empty argument leaves the fresh empty list in place; a non-empty list is
			// kept by reference, so clearEx also empties the caller's list.
			if (items != null && items.size() > 0)
				this.items = items;

			// 初始化可缓存图片类
			il = new ImageLoader(context, selWidth, selHeight, zoomImage);

			// 初始化成员
			this.reverseLayout = reverseLayout;
			this.titleColorChecked = ContextCompat.getColor(context, R.color.tx_red);
			this.titleColorNormal = ContextCompat.getColor(context, R.color.tx_black);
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

	@Override
	public int getCount()
	{
		int result = 0;
		if (items != null)
			result = items.size();
		return result;
	}

	/**
	 * instantiateItem returns the page View itself as the key object, so an identity comparison
	 * matches a page to its view.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		try
		{
			// Only pages recorded in views are torn down. The view is detached, its image is
			// released through the loader and a zoomable image is reset, but the map entry stays
			// so the view can be reused.
			if (views.containsKey(position))
			{
				View itemView = views.get(position);
				container.removeView(itemView);
				ItemHolder itemHolder = (ItemHolder) itemView.getTag();
				this.il.clear(itemHolder.ivIcon);
				if (itemHolder.ivIcon instanceof PinchImageView)
				{
					((PinchImageView) itemHolder.ivIcon).reset();
				}
				log("destroyItem success", position);
			}
			else
			{
				log("destroyItem else", position);
			}
		}
		catch (Exception ex)
		{
			log("destroyItem failure", position);
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	/**
	 * Plain holder kept in the page view's tag; besides the views, it records the image source
	 * last bound to the page.
	 */
	public class ItemHolder
	{
		public LinearLayout divItem;
		public ImageView ivIcon;
		public TextView tvTitle;
		public String content;
		public String fileName;
		public String url;
		public Date lastModified;

		public ItemHolder(View linearLayout)
		{
			this.divItem = (LinearLayout) linearLayout.findViewById(R.id.divItem);
			this.ivIcon = (ImageView) linearLayout.findViewById(R.id.ivIcon);
			this.tvTitle = (TextView) linearLayout.findViewById(R.id.tvTitle);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		View itemView = null;
		try
		{
			ItemHolder itemHolder = null;
			// A cached view is re-added as is and then bound again below, so its title, image,
			// colour and click listener are refreshed each time the page is instantiated.
			if (views.containsKey(position))
			{
				itemView = views.get(position);
				itemHolder = (ItemHolder) itemView.getTag();
			}
			else
			{
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				itemView = layoutInflater.inflate(this.resId, container, false);
				itemHolder = new ItemHolder(itemView);
				itemView.setTag(itemHolder);
				views.put(position, itemView);
			}
			container.addView(itemView);

			if (itemHolder != null)
			{
				// The page index is turned into an item index before items is read, so with
				// reverse layout and 5 items, page 1 shows item 3.
				int newPosition = calcPosition(position);
				Article article = items.get(newPosition);
				int displayNo = article.getDisplayNo();
				String title = article.getTitle();
				Date lastModified = article.getLastModified();
				itemHolder.tvTitle.setText(displayNo + title);

				// Content is preferred as the image source; the icon is used only when content is
				// empty.
				String content = article.getContent();
				if (Utils.isEmpty(content))
				{
					content = article.getIcon();
				}
				String fileName = "";
				String url = "";
				// Without a source or a date, a bundled resource named by string is shown, and the
				// empty file name and URL are still written to the holder.
				if (!Utils.isEmpty(content) && lastModified != null)
				{
					fileName = Utils.toFileName(content);
					url = Utils.toUrl(content);
					il.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
				}
				else
				{
					il.loadRes(itemHolder.ivIcon, "img");
				}
				itemHolder.content = content;
				itemHolder.fileName = fileName;
				itemHolder.url = url;
				itemHolder.lastModified = lastModified;

				// Selection is checked by item index, so the same article stays highlighted
				// whichever direction the pages run.
				if (newPosition == this.selectedPosition)
				{
					itemHolder.tvTitle.setTextColor(this.titleColorChecked);
				}
				else
				{
					itemHolder.tvTitle.setTextColor(this.titleColorNormal);
				}

				// The click reports the item index, not the page index, so listeners can index
				// items directly.
				itemHolder.ivIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							if (mOnItemClickListener != null)
							{
								mOnItemClickListener.onItemClick(v, calcPosition(position));
							}
						}
						catch (Exception ex)
						{
							LogUtil.log(TAG, ex.getMessage(), ex);
						}
					}
				});
				log("instItem success", position);
			}
			else
			{
				log("instItem else", position);
			}
		}
		catch (Exception ex)
		{
			log("instItem failure", position);
			LogUtil.log(TAG, ex.getMessage());
		}
		// Returns null if inflation failed; otherwise it returns the view, even when binding threw
		// partway.
		return itemView;
	}

	/**
	 * Maps a page index to an item index and back, since size - 1 - p is its own inverse: with 5
	 * items, 0 gives 4 and 4 gives 0. Outside reverse layout, with an empty list, or for an index
	 * outside 0..size-1, the input comes back unchanged.
	 */
	public int calcPosition(int position)
	{
		int result = position;
		// 如果为逆向布局
		if (this.reverseLayout)
		{
			if (this.items.size() > 0 && position >= 0 && position < this.items.size())
			{
				result = this.items.size() - 1 - position;
			}
		}
		return result;
	}

	public void setSelectedPosition(int newPosition)
	{
		try
		{
			LogUtil.log(TAG, "PagerAdapter.setCurrentItem oldPosition=" + this.selectedPosition + ",newPosition="
					+ newPosition);
			// Nothing happens for an empty list or when the index is already selected.
			if (this.items == null || this.items.size() <= 0 || this.selectedPosition == newPosition)
				return;
			// 对老的内容处理
			// 指定去掉焦点
			if (this.selectedPosition >= 0 && this.selectedPosition < this.items.size())
			{
				int oldPosition = calcPosition(this.selectedPosition);
				View itemView = null;
				if (views.containsKey(oldPosition))
				{
					itemView = views.get(oldPosition);
				}
				if (itemView != null)
				{
					ItemHolder itemHolder = (ItemHolder) itemView.getTag();
					itemHolder.tvTitle.setTextColor(this.titleColorNormal);
				}
			}
			// 对新的内容处理
			// 指定获取焦点
			if (newPosition >= 0 && newPosition < this.items.size())
			{
				int newPagePosition = calcPosition(newPosition);
				View itemView = null;
				if (views.containsKey(newPagePosition))
				{
					itemView = views.get(newPagePosition);
				}
				if (itemView != null)
				{
					ItemHolder itemHolder = (ItemHolder) itemView.getTag();
					itemHolder.tvTitle.setTextColor(this.titleColorChecked);
				}
				this.selectedPosition = newPosition;
			}
		}
		catch (Exception ex)
		{
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	/**
	 * Adds the sizes of items and views and the loader's image-view count to each message.
	 */
	private void log(String msg, int position)
	{
		LogUtil.log(TAG, msg + ", " + "position = " + position + ", items.cnt = " + items.size() + ", views.cnt = "
				+ views.size() + ", ivs.cnt = " + il.getIvsCount());
	}

	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener)
	{
		this.mOnItemClickListener = listener;
	}

	/**
	 * Default click handling alerts with the 1-based index and the title at that index, which is
	 * the item index passed by the page click listener.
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
