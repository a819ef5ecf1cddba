/*
 * Lists each question of an exam result as a RecyclerView row. A row shows the number and title, a
 * joined options line, the right answer against the given one with a right or wrong verdict, and
 * an optional picture. Construction keeps the list, turning null into an empty one, and builds one
 * ImageLoader for all rows. onCreateViewHolder inflates the resId layout and tags the root with
 * its holder, and onBindViewHolder fills the holder and routes row clicks, with their position, to
 * the listener given to setOnItemClickListener. Registered as its own listener, the adapter shows
 * the question title in a dialog; clearEx empties the loader and the list but does not notify the
 * view.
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
import com.lordedex.hwas.entity.ExamResultOption;
import com.lordedex.hwas.entity.ExamResultSubject;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamResultSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "ExamResultSubjectAdapter";

    private Context context;
    private int resId = 0;
    private int userId = 0;
    /**
     * Never null after construction; kept by reference, not copied.
     */
    private List<ExamResultSubject> items;
    private ImageLoader imageLoader;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public ExamResultSubjectAdapter(Context context, int resId, int userId, List<ExamResultSubject> items, int width, int height, boolean keepRatio) {
        try {
            this.context = context;
            this.resId = resId;
            this.userId = userId;
            this.items = items;
            if (this.items==null) this.items = new ArrayList<ExamResultSubject>();
            this.imageLoader = new ImageLoader(context, width, height, keepRatio);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    public void clearEx() {
        try {
            if (this.imageLoader!=null) this.imageLoader.clearEx();
            this.items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * The position doubles as the id.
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
     * The tag on the root lets onItemClick get the holder back from the clicked view.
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
            ExamResultSubject item = this.items.get(position);
            int displayNo = item.getDisplayNo();
            String title = item.getTitle();

            String rightCode = item.getRightCode();
            String answerCode = item.getAnswerCode();
            // A null or empty option list leaves the options line blank.
            List<ExamResultOption> options = item.getOptions();
            String optionsDesc = "";
            // Options are joined as code, 、 and title, separated by a full-width comma, e.g. A/Red
            // and B/Blue give A、Red，B、Blue; the separator is added only once the text is
            // non-empty, so none leads.
            if (options!=null && options.size()>0) {
                for (ExamResultOption option : options) {
                    if (!Utils.isEmpty(optionsDesc)) optionsDesc += "，";
                    optionsDesc += option.getCode() + "、" + option.getTitle();
                }
            }

            // The display number is prefixed to the title, e.g. 3 and Colour give 题目3、Colour.
            String title1 = "题目" + displayNo + "、" + title;
            // The verdict compares the two codes as exact strings, so case, order and spacing all
            // count, e.g. AB against BA is marked 错.
            String title2 = "正确答案：" + rightCode + "，实际回答：" + answerCode + "，结果：" + (rightCode.equals(answerCode) ? "对" : "错");

            itemHolder.tvTitle.setText(title1);
            itemHolder.tvOptions.setText(optionsDesc);
            itemHolder.tvAnswerInfo.setText(title2);
            // The numbered title is kept because onItemClick reads it from the holder for its
            // dialog.
            itemHolder.title = title1;

            String srcImage = item.getSrcImage();
            Date lastModified = item.getLastModified();
            String fileName = "";
            String url = "";
            // With no picture path or no date the picture is hidden and the file name and URL stay
            // empty; otherwise the path becomes a file name and a URL for the loader.
            if (Utils.isEmpty(srcImage) || lastModified==null) {
                itemHolder.ivIcon.setVisibility(View.GONE);
            }
            else {
                itemHolder.ivIcon.setVisibility(View.VISIBLE);
                fileName = Utils.toFileName(srcImage);
                url = Utils.toUrl(srcImage);
                this.imageLoader.loadUrl(itemHolder.ivIcon, fileName, url, lastModified);
            }
            // The holder stores the raw path and date even when the picture is hidden.
            itemHolder.icon = srcImage;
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
     * Guards the position against the list, reads the holder from the view's tag and shows the
     * 1-based position with the numbered title, e.g. position 0 shows item 1.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (position>=0 && position<this.items.size()) {
                ItemHolder itemHolder = (ItemHolder) view.getTag();
                String strMsg = String.format("第%d项，%s", position + 1, itemHolder.title);
                DialogUtils.alert(this.context, strMsg);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Holds the row views plus the last bound title, picture path, date, file name and URL.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvTitle;
        public ImageView ivIcon;
        public TextView tvOptions;
        public TextView tvAnswerInfo;

        public String title;
        public String icon;
        public Date lastModified;
        public String fileName;
        public String url;

        public ItemHolder(View itemView) {
            super(itemView);

            this.divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            this.ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            this.tvOptions = (TextView) itemView.findViewById(R.id.tvOptions);
            this.tvAnswerInfo = (TextView) itemView.findViewById(R.id.tvAnswerInfo);
        }
    }
}
