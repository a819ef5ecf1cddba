/*
 * Binds a mixed list of lesson materials to RecyclerView rows. Each element may be a
 * TrainLessonTextbook, TrainLessonCopybook, TrainLessonVideo or TrainLessonDatum and is recognised
 * by an instanceof chain. onBindViewHolder sets the title text and icon. It also records on the
 * ItemHolder the business type and id, title, icon path, derived file name and URL, modification
 * date, and a kind: image, video, doc or empty. onCreateViewHolder stores each holder as its row
 * view's tag, and onItemClick reads it back to show the row's title and kind. Images load through
 * an ImageLoader built with the given width, height and zoom.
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
import com.lordedex.hwas.entity.TrainLessonCopybook;
import com.lordedex.hwas.entity.TrainLessonDatum;
import com.lordedex.hwas.entity.TrainLessonTextbook;
import com.lordedex.hwas.entity.TrainLessonVideo;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * T is unconstrained. Only the four lesson classes get content, and any other element is bound as
 * an empty row.
 */
public class TrainContentAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainContentAdapter";
    private Context  context;
    private int resId;
    private List<T> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * These fields mirror what the last bind computed and are read back on click. bizType and
         * bizId are set only by the four known item classes.
         */
        public String bizType;
        public int bizId;
        public String title;
        public String icon;
        public String url;
        public Date lastModified;
        public String type;
        public String fileName;
        public LinearLayout divItem;
        public ImageView ivIcon;
        public ImageView ivVideoPlay;
        public TextView tvTitle;

        public ItemHolder(View v) {
            super(v);

            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            ivVideoPlay = (ImageView) v.findViewById(R.id.ivVideoPlay);
            tvTitle=(TextView) v.findViewById(R.id.tvTitle);
        }
    }

    /**
     * A null list becomes an empty one. Any failure, including in ImageLoader, is logged with its
     * stack trace, and il may then stay null, which clearEx checks.
     */
    public TrainContentAdapter(Context context, int resId, List<T> items, int width, int height, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            if (items == null)
                this.items = new ArrayList<>();

            this.il = new ImageLoader(context,  width, height, zoom);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            ItemHolder itemHolder = new ItemHolder(view);
            // The tag lets onItemClick recover the holder from a clicked view and read the title
            // and kind saved at bind time.
            view.setTag(itemHolder);
            return itemHolder;
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            String title = "";
            // These defaults stand for any branch that does not overwrite them. For example, a
            // datum whose type id is neither 1 nor 3 keeps the kind doc.
            String type = "doc";
            Date lastModified = null;
            String icon = "";
            String fileName = "";
            String url = "";

            // The icon is cleared first so a reused holder does not show an earlier row's image
            // when this row loads none.
            itemHolder.ivIcon.setImageDrawable(null);
            Object anyItem = items.get(position);

            if (anyItem instanceof TrainLessonTextbook) {
                TrainLessonTextbook ltb = (TrainLessonTextbook) anyItem;
                itemHolder.bizId = ltb.getId();
                itemHolder.bizType = "TrainLessonTextbook";

                String page = ltb.getPage();
                itemHolder.tvTitle.setText(page);

                icon = ltb.getContentExtra();
                lastModified = ltb.getLastModified();
                // A page with an empty contentExtra falls back to its main content path for the
                // icon.
                if (Utils.isEmpty(icon)) {
                    icon = ltb.getContent();
                }

                // Like every branch below, the remote image is requested only when both an icon
                // path and a date are present.
                if (!Utils.isEmpty(icon) && lastModified != null) {
                    fileName = Utils.toFileName(icon);
                    url = Utils.toUrl(icon);

                    il.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
                }

                title = page;
                type = "image";
            }
            else if (anyItem instanceof TrainLessonCopybook) {
                TrainLessonCopybook lcb = (TrainLessonCopybook) anyItem;
                itemHolder.bizId = lcb.getId();
                itemHolder.bizType = "TrainLessonCopybook";

                String text = lcb.getPage() + " " + lcb.getCharactor();
                itemHolder.tvTitle.setText(text);

                // For a copybook entry the medium character image serves as the icon.
                icon = lcb.getMediumChar();
                lastModified = lcb.getLastModified();

                if (!Utils.isEmpty(icon) && lastModified != null) {

                    fileName = Utils.toFileName(icon);
                    url = Utils.toUrl(icon);

                    il.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
                }

                title = text;
                type = "image";
            }
            else if (anyItem instanceof TrainLessonVideo) {
                TrainLessonVideo lv = (TrainLessonVideo) anyItem;
                itemHolder.bizId = lv.getId();
                itemHolder.bizType = "TrainLessonVideo";

                String text = lv.getFrame() + " " + lv.getCharactor();
                itemHolder.tvTitle.setText(text);

                icon = lv.getContent();
                lastModified = lv.getLastModified();

                // A video row shows the bundled video2 image instead of the remote file. It still
                // derives the file name and URL so they are saved on the holder.
                if (!Utils.isEmpty(icon) && lastModified != null) {

                    fileName = Utils.toFileName(icon);
                    url = Utils.toUrl(icon);

                    il.loadRes(itemHolder.ivIcon, "video2");
                }

                title = text;
                type = "video";
            }
            else if (anyItem instanceof TrainLessonDatum) {
                TrainLessonDatum d = (TrainLessonDatum) anyItem;
                itemHolder.bizId = d.getId();
                itemHolder.bizType = "TrainLessonDatum";

                title = d.getName() + " " + d.getTypeName();
                itemHolder.tvTitle.setText(title);

                icon = d.getContent();
                lastModified = d.getLastModified();

                if (!Utils.isEmpty(icon) && lastModified != null) {

                    fileName = Utils.toFileName(icon);
                    url = Utils.toUrl(icon);

                    // Type id 1 loads the remote image with kind image. Id 3 shows video2 with
                    // kind video. Any other id shows the bundled doc image and keeps the default
                    // kind, so type id 2 with content gives a doc row.
                    if (d.getTypeId() == 1) {
                        il.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);

                        type = "image";
                    }
                    else if (d.getTypeId() == 3){
                        il.loadRes(itemHolder.ivIcon, "video2");

                        type = "video";
                    }
                    else {
                        il.loadRes(itemHolder.ivIcon, "doc");
                    }
                }
                else {
                    // A datum with no content or no date has an empty type. It also gets no new
                    // icon, so the image stays cleared.
                    type = "";
                }
            }
            else {
                // Any other element keeps an empty title, icon and URL and gets an empty kind.
                // bizType and bizId are not reset, so they keep whatever the holder held before.
                type = "";
            }

            itemHolder.title = title;
            itemHolder.icon = icon;
            itemHolder.fileName = fileName;
            itemHolder.url = url;
            itemHolder.lastModified = lastModified;
            itemHolder.type = type;

            // The play overlay is hidden on every row, video rows included.
            itemHolder.ivVideoPlay.setVisibility(View.GONE);

            // A new listener is attached per bind, carrying the position this row had when it was
            // bound.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void onItemClick(View view, int position) {
        try {
            if (position >= 0 && position < items.size()) {
                // The clicked view must carry the holder as its tag, as set in onCreateViewHolder.
                // For a video at position 0, the alert shows item 1, its title and video.
                ItemHolder holder = (ItemHolder) view.getTag();
                String desc = String.format("第%d项，%s，%s", (position + 1), holder.title, holder.type);
                DialogUtils.alert(context, desc);
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }
}
