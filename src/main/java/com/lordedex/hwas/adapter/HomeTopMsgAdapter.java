/*
 * Binds TrainLessonMsg records to RecyclerView rows that show a composed lesson title, three
 * action counts and an icon that depends on the record type. The constructor keeps the caller's
 * list and layout id and builds one ImageLoader that every bind uses; clearEx later releases that
 * loader and empties the same list. onCreateViewHolder inflates resId into an ItemHolder,
 * onBindViewHolder fills it, and row clicks go to the listener stored by setOnItemClickListener.
 * The constructor, clearEx, the create and bind callbacks and onItemClick catch exceptions and
 * only log them.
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
import com.lordedex.hwas.entity.TrainLessonMsg;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class HomeTopMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "HomeTopMsgAdapter";
    /**
     * This is the caller's list object itself, so clearEx empties the caller's list too; null is
     * allowed and getItemCount counts it as zero rows.
     */
    private List<TrainLessonMsg> items;
    private Context context;
    /**
     * Row layout; it must contain the ids ItemHolder looks up, or those fields stay null and
     * binding fails into the catch.
     */
    private int resId;

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvActionCnt1;
        public TextView tvActionCnt3;
        public TextView tvActionCnt4;

        public ItemHolder(View itemView) {
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvActionCnt1 = (TextView) itemView.findViewById(R.id.tvActionCnt1);
            tvActionCnt3 = (TextView) itemView.findViewById(R.id.tvActionCnt3);
            tvActionCnt4 = (TextView) itemView.findViewById(R.id.tvActionCnt4);
        }
    }

    private ImageLoader il;

    public HomeTopMsgAdapter(Context context, int resId, List<TrainLessonMsg> items, int width, int height, boolean fit) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            il = new ImageLoader(context, width, height, fit);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            items.clear();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemHolder holder = null;
        try {
            // getItemViewType always returns 0, so i is ignored and every row inflates resId.
            View v = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            holder = new ItemHolder(v);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;
            final TrainLessonMsg tlm = items.get(i);

            // The title joins user name, class name, lesson order and lesson title with fixed
            // Chinese connecting words.
            String title = tlm.getUserName() + "老师的" + tlm.getClassName() + "第" +
                    tlm.getLessonOrder() + "节课，" + tlm.getLessonTitle();
            holder.tvTitle.setText(title);
            holder.tvActionCnt1.setText(tlm.getActionCount1() + "次播放");
            holder.tvActionCnt3.setText("" + tlm.getActionCount3());
            holder.tvActionCnt4.setText("" + tlm.getActionCount4());
            // Only types 2 and 3 touch ivIcon; for other types a recycled holder keeps its
            // previous image.
            int typeId = tlm.getTypeId();
            if (typeId == 2 || typeId == 3) {
                String resImageUrl = "", imageUrl = "";
                Date changeDate = tlm.getLastModified();
                if (typeId == 2) {
                    resImageUrl = "img";
                    imageUrl = tlm.getContent();

                } else if (typeId == 3) {
                    // For content "v/clip.MP4", p is the last dot, imgUrl is "v/clip" and "MP4"
                    // lowercases to "mp4", so the URL becomes "v/clip.png"; other extensions keep
                    // their original case. Content without a dot gives p = -1, substring throws,
                    // and the rest of the bind, click listener included, is skipped.
                    resImageUrl = "img2";
                    String imageUrl2 = tlm.getContent();
                    int p = imageUrl2.lastIndexOf(".");
                    String imgUrl = imageUrl2.substring(0, p);
                    String fileExt = imageUrl2.substring(p+1);
                    if(fileExt.toLowerCase().equals("mp4")){
                        fileExt = "png";
                    }
                    imageUrl = imgUrl + "." + fileExt;
                }
                // The named resource image is requested first; the remote one follows only when
                // both a URL and a modification date exist.
                il.loadRes(holder.ivIcon, resImageUrl);

                if (!Utils.isEmpty(imageUrl) && changeDate != null) {
                    String fileName = Utils.toFileName(imageUrl);
                    String fileUrl = Utils.toUrl(imageUrl);
                    il.loadUrl(holder.ivIcon, fileName, fileUrl, changeDate);
                }
            }
            // i is fixed at bind time, so the listener gets the position the row had when it was
            // last bound.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, i);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }


    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Lets the adapter act as its own listener: it alerts the 1-based position and the item's
     * class name.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getClassName());
            DialogUtils.alert(context, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed.
     */
    public long getItemId(int i) {
        return i;
    }

    public int getItemViewType(int i) {
        return 0;
    }
}
