/*
 * Lists Article entries in a RecyclerView, with each row showing a title and an icon chosen from
 * the article's typeId. Icons are loaded through an ImageLoader that the constructor builds with
 * the given image size and zoom flag. During binding the holder also records the article's
 * content, plus a file name and URL that Utils derives from it, and the last-modified date. The
 * row view carries its holder as a tag, so code that has the view can reach these values. A click
 * on divItem goes to the listener set by setOnItemClickListener, while the adapter's own
 * onItemClick shows the title in a dialog. clearEx empties both the loader and the items.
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
import com.lordedex.hwas.entity.Article;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

///
///article adapter
///

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    //
    //tag
    //
    private static final String TAG = "ArticleAdapter";
    //
    //on item click listener
    //
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    //
    //list resource
    //
    private Context context;
    private int resId;
    /**
     * Held by reference, so clearEx empties the caller's own list.
     */
    private List<Article> items;
    //
    //image loader
    //
    private ImageLoader il;
    //
    //constructor
    //
    public ArticleAdapter(Context context, int resId, List<Article> items, int imageWidth, int imageHeight, boolean zoom) {
        try {
            //
            //save
            //
            this.context = context;
            this.resId = resId;
            this.items = items;
            //
            //check
            //
            if(items == null) {
                // A null list is replaced by an empty one, so the count, binding and click code
                // never see null.
                this.items = new ArrayList<Article>();
            }
            //
            //create image loader
            //
            il = new ImageLoader(context, imageWidth, imageHeight, zoom);
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    //
    //clear list resource
    //
    public void clearEx() {
        try {
            //
            //check
            //
            if(il != null) {
                // The loader is cleared before the items, and this step is skipped if the
                // constructor failed before creating the loader.
                il.clearEx();
            }
            //
            //clear items
            //
            items.clear();
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    //
    //item holder class
    //
    public class ItemHolder extends RecyclerView.ViewHolder {
        //
        //source info
        //
        public String url;
        /**
         * url, fileName and lastModified are set during binding only by branches that have
         * content. Binding resets content to an empty string but leaves these three as they were
         * for the previous article shown in this holder.
         */
        public String fileName;
        public String content;
        public Date lastModified;
        //
        //components
        //
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        //
        //constructor
        //
        public ItemHolder(View v) {
            //
            //super
            //
            super(v);
            //
            //get components
            //
            divItem = (LinearLayout)v.findViewById(R.id.divItem);
            ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            tvTitle = (TextView)v.findViewById(R.id.tvTitle);
        }
    }
    //
    //on create view holder
    //
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        try {
            //
            //inflate
            //
            View view = LayoutInflater.from(context).inflate(resId, vg, false);
            //
            //return item holder
            //
            ItemHolder itemHolder = new ItemHolder(view);
            // Stores the holder on its view, so code that holds only the row view can recover the
            // source info with getTag.
            view.setTag(itemHolder);
            return itemHolder;
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage());
            // On failure the error is logged and null is returned instead of a holder.
            return null;
        }
    }
    //
    //on bind view holder
    //
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            //
            //get item holder
            //
            ItemHolder holder = (ItemHolder)viewHolder;
            //
            //get item
            //
            Article item = items.get(position);
            //
            //get source
            //
            int typeId = item.getTypeId();
            String title = item.getTitle();
            String content = item.getContent();
            Date lastModified = item.getLastModified();
            //
            //set title
            //
            holder.tvTitle.setText(title);
            //
            //load source image
            //
            holder.content = "";
            // content was just cleared for every row. typeId 0 and -9 both show the folder
            // resource and record no source info.
            if (typeId == 0 || typeId == -9) {
                //
                //folder
                //
                il.loadRes(holder.ivIcon, "folder");
            }
            else if (typeId == 2) {
                //
                //document
                //
                if (Utils.isEmpty(content) == false && lastModified != null) {
                    //
                    //content
                    //
                    holder.content = content;
                    //
                    //document image
                    //
                    holder.fileName = Utils.toFileName(content);
                    // File name and URL both come from the same content string. The document icon
                    // is loaded only when content is non-empty and a date exists; otherwise no
                    // icon is loaded for this row.
                    holder.url = Utils.toUrl(content);
                    holder.lastModified = lastModified;
                    //
                    //doc
                    //
                    il.loadRes(holder.ivIcon, "doc");
                }
            }
            else if (typeId == 3) {
                //
                //video
                //
                if (Utils.isEmpty(content) == false && lastModified != null) {
                    //
                    //content
                    //
                    holder.content = content;
                    //
                    //video source
                    //
                    holder.fileName = Utils.toFileName(content);
                    // Same as the document case but with the video resource; a missing date skips
                    // both the source info and the icon.
                    holder.url = Utils.toUrl(content);
                    holder.lastModified = lastModified;
                    //
                    //video
                    //
                    il.loadRes(holder.ivIcon, "video");
                }
            }
            else {
                //
                //icon
                //
                String icon = item.getIcon();
                //
                //icon image
                //
                if (Utils.isEmpty(icon) == false && lastModified != null) {
                    // For any other typeId, content first holds the icon path and is then replaced
                    // by the article content below if there is any. For example, typeId 5 with
                    // both an icon and content ends with content, fileName and url all taken from
                    // the content.
                    holder.content = icon;
                    String fileName = Utils.toFileName(icon);
                    String url = Utils.toUrl(icon);
                    il.loadUrl(holder.ivIcon, fileName, url, lastModified);
                }
                else {
                    // Without an icon path or a date, the fixed img2 resource is shown instead of
                    // a remote image.
                    il.loadRes(holder.ivIcon, "img2");
                }
                //
                //document image
                //
                if (Utils.isEmpty(content) == false && lastModified != null) {
                    // This runs after the icon is chosen, so it overrides the content that was set
                    // from the icon path.
                    holder.content = content;
                    holder.fileName = Utils.toFileName(content);
                    holder.url = Utils.toUrl(content);
                    holder.lastModified = lastModified;
                }
            }
            //
            //bind on item click listener
            //
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time and receives the position captured when
                    // this row was bound.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    //
    //get item id
    //
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with an article when the list is reordered.
        return position;
    }
    //
    //get item type
    //
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    //
    //get item count
    //
    @Override
    public int getItemCount() {
        //
        //check items
        //
        if (items != null) {
            return items.size();
        }
        else {
            return 0;
        }
    }
    //
    //set custom on item click listener
    //
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener onItemClickListener) {
        // This replaces any earlier listener; passing null makes row clicks do nothing.
        mOnItemClickListener = onItemClickListener;
    }
    //
    //on item click
    //
    @Override
    public void onItemClick(View view, int position) {
        // Positions outside 0 to size minus one are ignored, so a stale position shows no dialog;
        // the message numbers items from one, so index 0 is reported as item 1.
        try {
            //
            //check position
            //
            if(position >= 0 && position < items.size()) {
                //
                //alert
                //
                String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getTitle());
                DialogUtils.alert(context, msg);
            }
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
