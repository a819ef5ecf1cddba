/*
 * Binds Activity records into rows showing the title, the address and the formatted begin time
 * with Chinese labels, an open or closed badge chosen from the state id, and a portrait loaded
 * through an ImageLoader built from the constructor's width, height and zoom. Both the row and its
 * detail button pass the same bound position to the listener set by setOnItemClickListener, so
 * only the View argument tells the two apart. The adapter can act as that listener itself and pop
 * an alert with the activity's title. Every method logs caught exceptions together with the
 * exception object rather than throwing. clearEx calls the loader's clearEx and empties the shared
 * list.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Activity;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class HomeActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener
{
    private static final String TAG = "HomeActivityAdapter";
    private Context context;
    private int resId;
    /**
     * Kept as the caller's own list, not a copy. A null list gives zero rows, but clearEx and
     * onBindViewHolder then fail inside their catch blocks.
     */
    private List<Activity> items;
    private ImageLoader imageLoader;
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    public HomeActivityAdapter(Context context, int resId, List<Activity> items, int width, int height, boolean zoom)
    {
        try
        {
            this.context = context;
            this.resId = resId;
            this.items = items;
            // If the loader cannot be built, the exception is logged and imageLoader stays null.
            imageLoader = new ImageLoader(context, width, height, zoom);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    public void clearEx()
    {
        try
        {
            // Guards against a loader that failed to build. The list is still cleared afterwards.
            if (imageLoader != null) imageLoader.clearEx();
            items.clear();
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            // The holder is created on the inflated row; inflate used attachToRoot false, so the
            // RecyclerView adds the row to the parent.
            return new HomeActivityAdapter.ItemHolder(view);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        try
        {
            ItemHolder ih = (ItemHolder) holder;
            Activity activity = items.get(position);
            ih.tvTitle.setText(activity.getTitle());
            // The label is concatenated with the address, so a null address is shown as the text
            // "null".
            ih.tvAddress.setText("地点：" + activity.getAddress());
            // The begin time is formatted by Utils.formatDateTime before its label is prepended.
            String sTime = Utils.formatDateTime(activity.getBeginTime());
            ih.tvTime.setText("时间：" + sTime);
            // Only stateId 4 shows ivBadgeClose; 0, 3, 5 or any other value shows ivBadgeOpen.
            // Each branch sets both badges, so a recycled holder never shows both or neither.
            if (activity.getStateId() == 4)
            {
                ih.ivBadgeOpen.setVisibility(View.GONE);
                ih.ivBadgeClose.setVisibility(View.VISIBLE);
            }
            else
            {
                ih.ivBadgeClose.setVisibility(View.GONE);
                ih.ivBadgeOpen.setVisibility(View.VISIBLE);
            }

            // 加载图片
            String strUrl = activity.getPortrait();
            // The date goes to loadUrl along with the file name and the URL.
            Date lastModified = activity.getLastModified();
            // Without both a portrait path and a date nothing is loaded and the icon is cleared.
            if (!Utils.isEmpty(strUrl) && lastModified != null)
            {
                // The file name must come from the raw path before strUrl is replaced by the full
                // URL.
                String strImage = Utils.toFileName(strUrl);
                strUrl = Utils.toUrl(strUrl);
                imageLoader.loadUrl(ih.ivIcon, strImage, strUrl, lastModified);
            }
            else
            {
                // The old image is cleared so a recycled row does not keep the previous activity's
                // portrait.
                ih.ivIcon.setImageDrawable(null);
            }

            ih.divItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position);
                }
            });

            // The detail button reports exactly the same position as the row, so a listener that
            // needs to tell them apart must inspect the View it receives.
            ih.btnLookDetail.setOnClickListener(new View.OnClickListener()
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
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id, so an activity's id shifts when earlier items are
        // removed.
        return position;
    }

    /**
     * Shared by both click handlers set in onBindViewHolder. While it is null, every click is
     * ignored.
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
            String fmt = "您点击了第%d项，条项名称是%s";
            // The alert uses the activity's title, and position + 1 makes the number 1-based, so
            // position 0 is shown as item 1.
            String content = items.get(position).getTitle();
            String msg = String.format(fmt, position + 1, content);
            DialogUtils.alert(context, msg);
        }
        catch (Exception ex)
        {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Finds the row's eight child views once. The layout must include every id used here,
     * including both badge images and the detail button.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public ImageView ivBadgeClose;
        public ImageView ivBadgeOpen;
        public TextView tvTitle;
        public TextView tvAddress;
        public TextView tvTime;
        public Button btnLookDetail;

        public ItemHolder(View v)
        {
            super(v);
            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            ivBadgeClose = (ImageView) v.findViewById(R.id.ivBadgeClose);
            ivBadgeOpen = (ImageView) v.findViewById(R.id.ivBadgeOpen);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvAddress = (TextView) v.findViewById(R.id.tvAddress);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            btnLookDetail = (Button) v.findViewById(R.id.btnLookDetail);
        }
    }
}
