/*
 * Lists CalligraphyModel entries as rows showing author and title run together, plus an image
 * loaded through the adapter's ImageLoader. A null list passed in becomes an empty one. A non-null
 * list is kept by reference, so clearEx empties the caller's list too. Row clicks pass the bound
 * position to the listener stored by setOnItemClickListener. The adapter's own onItemClick formats
 * a one-based message from the title for DialogUtils.alert.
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

public class GatherWordModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "GatherWordModelAdapter";

    private Context context;
    private int resId;
    private List<CalligraphyModel> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public GatherWordModelAdapter(Context context, int resId, List<CalligraphyModel> items, int theDesiredWidth, int theDesiredHeight, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            // Replacing null with an empty list means items is not null later, unless the
            // constructor fails before the assignment. Exceptions here are logged by message only.
            if (items == null) {
                items = new ArrayList<CalligraphyModel>();
            }
            this.items = items;
            il = new ImageLoader(context, theDesiredWidth, theDesiredHeight, zoom);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Loader state is cleared before the list. No adapter change is signalled from here.
     */
    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View convertView = inflater.inflate(resId, parent, false);
            RecyclerView.ViewHolder holder = new ItemHolder(convertView);
            // Storing the holder as the view's tag lets code that has only the row view get the
            // holder back via getTag.
            convertView.setTag(holder);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder)viewHolder;
            CalligraphyModel item = items.get(position);
            item.getTypeId();
            String author = item.getAuthor();
            // The author text 不详 is dropped so only the title shows. A null author throws on
            // equals, and the catch skips the rest of the bind.
            if (author.equals("不详")) {
                author = "";
            }
            String title = item.getTitle();
            // Author and title are joined with no separator. Author A and title T give AT, while
            // author 不详 and title T give just T.
            String titleValue = author + title;
            holder.tvTitle.setText(titleValue);

            String icon = item.getNormalImage();
            Date lastModified = item.getLastModified();
            // Without both image path and timestamp the row shows no picture.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String filename = Utils.toFileName(icon);
                String imageUrl = Utils.toUrl(icon);
                il.loadUrl(holder.ivIcon, filename, imageUrl, lastModified);
            } else {
                holder.ivIcon.setImageDrawable(null);
            }

            // The listener is set on each bind, so a recycled holder's click reports the position
            // it now shows, fixed at bind time.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Only three views are looked up. A layout lacking one leaves that field null, and the bind
     * step using it throws into the logged catch.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;

        public ItemHolder(View v) {
            super(v);
            this.divItem = (LinearLayout)v.findViewById(R.id.divItem);
            this.ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            this.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
        }
    }

    /**
     * A click on position 2 produces 第3项 followed by the model's title. An index outside the list
     * throws and is only logged.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            CalligraphyModel item = items.get(position);
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, item.getTitle());
            DialogUtils.alert(context, msg);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
