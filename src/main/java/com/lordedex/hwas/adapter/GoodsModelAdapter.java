/*
 * Shows a list of Goods as selectable tiles. Each tile shows the item's name, and its background,
 * title colour and corner badge follow the item's checked flag. The constructor resolves resource
 * colours once and replaces a null list with an empty ArrayList. A tile click is passed to the
 * listener given to setOnItemClickListener, with the position captured when the tile was bound.
 * The adapter also implements that listener itself, in which case clicks pop an alert naming the
 * item. Exceptions are caught and logged rather than thrown.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class GoodsModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener
{
    private static final String TAG = "GoodsModelAdapter";
    private Context context;
    private int resId;
    private List<Goods> items;

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    /**
     * Opaque black (ARGB 0xFF000000) defaults, which stay in use for any colour whose resource
     * lookup fails in the constructor.
     */
    private int titleColorChecked = 0xFF000000; // 选择状态下的字体
    private int titleColorNormal = 0xFF000000; // 默认状态下的字体
    private int descColorChecked = 0xFF000000; // 选择状态下的说明
    private int descColorNormal = 0xFF000000; // 默认状态下说明

    public GoodsModelAdapter(Context context, int resId, List<Goods> items)
    {
        try
        {
            this.context = context;
            this.resId = resId;
            this.items = items;
            // After this guard the list is non-null, so clearEx and onBindViewHolder work on an
            // empty list instead of null.
            if (this.items == null) this.items = new ArrayList<Goods>();

            // 初始化资源
            titleColorChecked = ContextCompat.getColor(context, R.color.tx_red);
            // The colours are resolved in order, so if one getColor call throws, it and every
            // colour after it keep the black default.
            titleColorNormal = ContextCompat.getColor(context, R.color.colorPrimary);
            descColorChecked = ContextCompat.getColor(context, R.color.tx_red);
            descColorNormal = ContextCompat.getColor(context, R.color.tx_gray);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx()
    {
        try
        {
            // Relies on the constructor's null guard. This also empties the list the caller passed
            // in, because it is the same object.
            items.clear();
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates resId without attaching it to parent; the RecyclerView attaches the row itself.
        try
        {
            // UI界面
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            return new ItemHolder(view);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        try
        {
            ItemHolder ih = (ItemHolder) holder;
            Goods goods = items.get(position);

            String title = goods.getName();
            ih.tvTitle.setText(title);

            // The checked flag drives background, title colour and badge together. Both branches
            // set all three, because a recycled holder would otherwise keep a checked tile's red
            // title and visible badge for an unchecked item.
            if (goods.isChecked())
            {
                ih.divItem.setBackgroundResource(R.drawable.grid_item_checked_corner5);
                ih.tvTitle.setTextColor(titleColorChecked);
                ih.ivBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                ih.divItem.setBackgroundResource(R.drawable.grid_item_normal_corner5);
                ih.tvTitle.setTextColor(titleColorNormal);
                ih.ivBadge.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind and captures that bind's position, which it
            // passes on click.
            ih.divItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    /**
     * null until setOnItemClickListener is called, and until then tile clicks are ignored.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        try
        {
            // position + 1 turns the 0-based index into the 1-based number shown, so position 2 is
            // reported as item 3.
            String fmt = "您点击了第%d项，条项名称是%s";
            String content = items.get(position).getName();
            String msg = String.format(fmt, position + 1, content);
            DialogUtils.alert(context, msg);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Finds the tile frame, name text and badge once per inflated tile. The layout must define
     * divItem, tvTitle and ivBadge.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
    {
        public FrameLayout divItem;
        public TextView tvTitle; // 名称
        public ImageView ivBadge; // 选择角标

        public ItemHolder(View v)
        {
            super(v);
            divItem = (FrameLayout) v.findViewById(R.id.divItem);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            ivBadge = (ImageView) v.findViewById(R.id.ivBadge);
        }
    }
}
