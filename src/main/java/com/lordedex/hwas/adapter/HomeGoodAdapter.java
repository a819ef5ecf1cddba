/*
 * Binds a list of Goods into RecyclerView rows showing vender and name as the title, an empty
 * description, a price rounded to two decimals after a yen sign, and an icon loaded through an
 * ImageLoader built from the constructor's width, height and zoom. A click on a row's divItem goes
 * to the listener given to setOnItemClickListener, with the position captured when the row was
 * bound. The adapter implements that listener itself, so it can be passed to
 * setOnItemClickListener to pop an alert with the item's name. Rows have no divider handling. Each
 * method catches its exceptions and logs their message.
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

public class HomeGoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener
{
    private static final String TAG = "HomeGoodAdapter";
    private Context context;
    private int resId;
    /**
     * The caller's list itself, so its later changes and clearEx affect what is shown. null yields
     * zero rows.
     */
    private List<Goods> items;
    private ImageLoader imageLoader;
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    public HomeGoodAdapter(Context context, int resId, List<Goods> items, int width, int height, boolean zoom)
    {
        try
        {
            this.context = context;
            this.resId = resId;
            this.items = items;
            // If building the loader throws, the message is logged and imageLoader stays null.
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
            // The null check covers a loader that failed to build. The list is still cleared
            // afterwards.
            if (imageLoader != null) imageLoader.clearEx();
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
            // attachToRoot is false so the RecyclerView can add the row itself.
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            return new HomeGoodAdapter.ItemHolder(view);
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
            // Joined with a single space, so vender "B" and name "Cup" give "B Cup".
            String title = goods.getVender() + " " + goods.getName();
            ih.tvTitle.setText(title);
            // The description is emptied on each bind so recycled rows show no stale text.
            ih.tvDesc.setText("");

            // HALF_UP at scale 2 turns 3.005 into 3.01 and 3 into 3.00, giving "¥3.01". A null
            // price throws, and the icon and click handler are then skipped for this bind.
            String sPrice = "\u00a5" + goods.getPrice().setScale(2, RoundingMode.HALF_UP).toString();
            ih.tvPrice.setText(sPrice);

            //加载图片
            String strUrl = goods.getIcon();
            Date lastModified = goods.getLastModified();
            // An image is loaded only when both the path and the date are present; otherwise the
            // icon is cleared.
            if (!Utils.isEmpty(strUrl) && lastModified != null)
            {
                // The file name is derived before strUrl is reassigned to the URL form. Reversing
                // the two lines would change the name used.
                String strImage = Utils.toFileName(strUrl);
                strUrl = Utils.toUrl(strUrl);
                imageLoader.loadUrl(ih.ivIcon, strImage, strUrl, lastModified);
            }
            else
            {
                // Clearing the image keeps a recycled row from showing the previous item's icon.
                ih.ivIcon.setImageDrawable(null);
            }

            // Each bind installs a new listener holding that bind's position.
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
        // The id equals the position, so it is not stable across list changes.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    /**
     * Clicks are dropped until a listener is set.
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
            String fmt = "你点击了第%d项，名称是%s";
            // The name comes from the current list at the clicked position, and position + 1 makes
            // the number 1-based.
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
     * Caches the five child views of a row. The layout must contain each of these ids.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvPrice;

        public ItemHolder(View v)
        {
            super(v);
            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        }
    }
}
