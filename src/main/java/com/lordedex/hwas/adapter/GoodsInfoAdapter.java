/*
 * Binds a list of Goods into a RecyclerView, inflating one row layout per item to show vender and
 * name as the title, a two-decimal price after a yen sign, and an icon fetched through an
 * ImageLoader built from the constructor's width, height and zoom. A click on a row's divItem is
 * passed to the listener given to setOnItemClickListener, with the position captured when the row
 * was bound. The adapter also implements that listener itself, so passing it to
 * setOnItemClickListener makes clicks pop an alert naming the item. Each method catches its
 * exceptions and logs the message instead of throwing.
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

public class GoodsInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener
{
    private static final String TAG = "GoodsInfoAdapter";
    private Context context;
    private int resId;
    /**
     * Held by reference, so clearEx empties the caller's own list. It may be null, and
     * getItemCount then reports zero rows.
     */
    private List<Goods> items;
    private ImageLoader imageLoader;
    /**
     * Every row reports type 0, so onCreateViewHolder ignores viewType and every row uses the
     * single layout resId.
     */
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    /**
     * width, height and zoom are used only to build the ImageLoader. If building it throws, the
     * message is logged and imageLoader stays null, while the fields set before it keep their
     * values.
     */
    public GoodsInfoAdapter(Context context, int resId, List<Goods> items, int width, int height, boolean zoom)
    {
        try
        {
            this.context = context;
            this.resId = resId;
            this.items = items;
            imageLoader = new ImageLoader(context, width, height, zoom);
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
            // The null check covers a loader that could not be built in the constructor.
            if (imageLoader != null) imageLoader.clearEx();
            // A null list throws here, and the exception is caught and logged.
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
        try
        {
            // Passing false for attachToRoot lets the RecyclerView attach the row itself while
            // still applying the parent's layout params.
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
            // Plain concatenation, so vender "A" and name "Pen" give "A Pen", and a null vender
            // shows as "null Pen".
            String title = goods.getVender() + " " + goods.getName();
            ih.tvTitle.setText(title);
            // The description is reset on every bind so that a recycled holder shows no text left
            // over from an earlier item.
            ih.tvDesc.setText("");

            // setScale(2, HALF_UP) rounds 12.345 to 12.35 and pads 7 to 7.00, giving "¥12.35" and
            // "¥7.00". A null price throws here, which skips the rest of this bind.
            String sPrice = "\u00a5" + goods.getPrice().setScale(2, RoundingMode.HALF_UP).toString();
            ih.tvPrice.setText(sPrice);

            //加载图片
            String strUrl = goods.getIcon();
            Date lastModified = goods.getLastModified();
            // An icon is loaded only when there is both a path and a modification date; otherwise
            // ivIcon is cleared.
            if (!Utils.isEmpty(strUrl) && lastModified != null)
            {
                // The file name is taken from the original path before strUrl is overwritten with
                // the full URL; swapping the two lines would derive the name from the URL instead.
                String strImage = Utils.toFileName(strUrl);
                strUrl = Utils.toUrl(strUrl);
                imageLoader.loadUrl(ih.ivIcon, strImage, strUrl, lastModified);
            }
            else
            {
                // Clearing the drawable stops a recycled holder from showing the previous item's
                // image.
                ih.ivIcon.setImageDrawable(null);
            }

            // Only the last row hides its divider. With 3 items, position 2 gives 2 + 1 == 3, so
            // the divider is GONE. Both branches set visibility because holders are reused across
            // positions.
            if (position + 1 == items.size())
                ih.divDivider.setVisibility(View.GONE);
            else
                ih.divDivider.setVisibility(View.VISIBLE);

            // A new listener is set on each bind and captures that bind's position.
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
        // The id is just the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    /**
     * Stays null until setOnItemClickListener is called, and until then row clicks do nothing.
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
            // Shows a 1-based number, so position 0 is reported as item 1, followed by the item's
            // name.
            String fmt = "你点击了第%d项，名称是%s";
            String name = items.get(position).getName();
            String msg = String.format(fmt, position + 1, name);
            DialogUtils.alert(context, msg);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Looks up each child view once per inflated row so that binding does not search the tree
     * again. The layout must contain all six ids, or the missing field is null and binding fails
     * inside the caught block.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvPrice;
        public View divDivider;

        public ItemHolder(View v)
        {
            super(v);
            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            divDivider = (View) v.findViewById(R.id.divDivider);
        }
    }
}
