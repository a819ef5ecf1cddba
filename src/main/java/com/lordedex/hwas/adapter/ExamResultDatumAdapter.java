/*
 * Shows exam result attachments as RecyclerView rows with a name, a publish time and an icon
 * chosen by type. The constructor keeps the list, replacing null with an empty one, and creates
 * one ImageLoader for all rows. onCreateViewHolder inflates the resId layout and tags its root
 * with the holder, and onBindViewHolder fills the holder and forwards row clicks, with the bound
 * position, to the listener from setOnItemClickListener. When that listener is the adapter itself,
 * onItemClick shows a dialog with the row's name and type name. clearEx empties the loader and the
 * list without notifying the view.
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
import com.lordedex.hwas.entity.ExamResultDatum;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamResultDatumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "ExamResultDatumAdapter";

    private Context context;
    private int resId = 0;
    private int userId = 0;
    /**
     * Never null after construction; held by reference, not copied.
     */
    private List<ExamResultDatum> items;
    private ImageLoader imageLoader;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public ExamResultDatumAdapter(Context context, int resId, int userId, List<ExamResultDatum> items, int width, int height, boolean keepRatio) {
        try {
            this.context = context;
            this.resId = resId;
            this.userId = userId;
            this.items = items;
            if (this.items==null) this.items = new ArrayList<ExamResultDatum>();
            this.imageLoader = new ImageLoader(context, width, height, keepRatio);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Callers must notify the RecyclerView afterwards, since the emptied list is not announced
     * here.
     */
    public void clearEx() {
        try {
            if (this.imageLoader!=null) this.imageLoader.clearEx();
            this.items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Ids equal positions, so they follow the slot rather than the record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Saving the holder as the root's tag lets onItemClick recover it from the clicked view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View convertView = inflater.inflate(resId, parent, false);

            ItemHolder itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
            return itemHolder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            ExamResultDatum item = this.items.get(position);
            String name = item.getName();
            String publishDate = Utils.formatDateTime(item.getPublishDate());
            int typeId = item.getTypeId();
            String typeName = item.getTypeName();

            // The content path serves as the icon source, with its meaning decided by the type id
            // below.
            String icon = item.getContent();
            Date lastModified = item.getLastModified();

            itemHolder.tvName.setText(name);
            itemHolder.tvTime.setText(publishDate);
            itemHolder.name = name;
            itemHolder.typeId = typeId;
            itemHolder.typeName = typeName;
            itemHolder.ivVideoPlay.setVisibility(View.GONE);

            // These start empty so that a row without an icon stores empty names on the holder
            // instead of keeping values from the record a recycled holder showed before.
            String fileName = "";
            String url = "";
            if (Utils.isEmpty(icon) || lastModified==null) {
                itemHolder.ivIcon.setVisibility(View.GONE);
            }
            else {
                itemHolder.ivIcon.setVisibility(View.VISIBLE);
                fileName = Utils.toFileName(icon);
                url = Utils.toUrl(icon);
                // Type 1 loads the content itself as an image, type 2 loads a thumbnail, and any
                // other type, e.g. 3, shows the resource named doc.
                if (typeId==1) {
                    this.imageLoader.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
                }
                else if (typeId==2) {
                    // videos show the .png thumbnail stored beside the file
                    String prefix = icon.substring(0, icon.lastIndexOf("."));
                    // Only the last extension is swapped, because lastIndexOf finds the final dot,
                    // e.g. files/a.b.mp4 becomes files/a.b.png.
                    String iconImage = prefix + ".png";
                    // The thumbnail's names are used only for loading; the holder below still
                    // records the original content's file name and URL.
                    String fileName2 = Utils.toFileName(iconImage);
                    String url2 = Utils.toUrl(iconImage);
                    this.imageLoader.loadUrl(itemHolder.ivIcon, fileName2, url2, lastModified);
                    // The play overlay is made visible only here; every bind hides it first, so
                    // rows that are not type 2 never show it.
                    itemHolder.ivVideoPlay.setVisibility(View.VISIBLE);
                }
                else this.imageLoader.loadRes(itemHolder.ivIcon, "doc");
            }

            // These are stored even when the icon is hidden, in which case the file name and URL
            // are the empty strings set above.
            itemHolder.icon = icon;
            itemHolder.lastModified = lastModified;
            itemHolder.fileName = fileName;
            itemHolder.url = url;

            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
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

    @Override
    public int getItemCount() {
        return (this.items!=null ? this.items.size() : 0);
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener itemListener) {
        this.mOnItemClickListener = itemListener;
    }

    /**
     * Checks the position, reads the holder from the view's tag and shows a dialog with the
     * 1-based position, name and type name, e.g. position 2 shows item 3.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (position>=0 && position<this.items.size()) {
                ItemHolder itemHolder = (ItemHolder) view.getTag();
                String strMsg = String.format("第%d项，%s，%s", position + 1, itemHolder.name, itemHolder.typeName);
                DialogUtils.alert(this.context, strMsg);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Holds the row's views and the values of the last bind: name and type for the dialog, and the
     * content path, date and derived file name and URL.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public ImageView ivVideoPlay;
        public TextView tvName;
        public TextView tvTime;

        public String name;
        public int typeId;
        public String typeName;
        public String icon;
        public Date lastModified;
        public String fileName;
        public String url;

        public ItemHolder(View itemView) {
            super(itemView);

            this.divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            this.ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            this.ivVideoPlay = (ImageView) itemView.findViewById(R.id.ivVideoPlay);
            this.tvName = (TextView) itemView.findViewById(R.id.tvName);
            this.tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
}
