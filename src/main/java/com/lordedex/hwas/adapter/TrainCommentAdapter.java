/*
 * Binds TrainClassComment records to RecyclerView rows, each showing the other party's name and
 * avatar, the comment time, its score and its text. The userId passed to the constructor sets the
 * point of view: when it matches the comment's teacher the student is shown, and otherwise the
 * teacher is shown with 老师 appended. Avatars come from an ImageLoader built with the given width,
 * height and zoom. Row clicks go to the listener set by setOnItemClickListener, which may be the
 * adapter itself, since its onItemClick shows the clicked comment in an alert.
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
import com.lordedex.hwas.entity.TrainClassComment;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainCommentAdapter";
    private Context  context;
    private int resId;
    /**
     * The viewing user's id, compared with each comment's teacher id to decide whose name and
     * avatar appear.
     */
    private int userId = 0;
    private List<TrainClassComment> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivUserIcon;
        public TextView tvUserName;
        public TextView tvTime;
        public TextView tvScore;
        public TextView tvComments;

        public ItemHolder(View v) {
            super(v);

            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivUserIcon = (ImageView) v.findViewById(R.id.ivUserIcon);
            tvUserName=(TextView) v.findViewById(R.id.tvUserName);
            tvTime=(TextView) v.findViewById(R.id.tvTime);
            tvScore=(TextView) v.findViewById(R.id.tvScore);
            tvComments=(TextView) v.findViewById(R.id.tvComments);
        }
    }

    public TrainCommentAdapter(Context context, int resId,  int userId, List<TrainClassComment> items, int width, int height, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            this.userId = userId;
            this.items = items;
            // A null list is replaced with an empty one, so the later size and clear calls work on
            // a real list. A non-null list is kept by reference.
            if (items == null)
                this.items = new ArrayList<>();
            this.il = new ImageLoader(context,  width, height, zoom);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            // This empties the caller's list when one was passed in, since it is the same
            // reference.
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            return new ItemHolder(view);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            TrainClassComment item = items.get(position);

            String userIcon;
            String userName;
            Date lastModified;
            // With userId 7, a comment whose teacher id is 7 shows the student's icon, name and
            // date. A comment by teacher 5 shows teacher 5's icon and date, with 老师 after the
            // name.
            if (item.getTeacherId() == userId) {
                userIcon = item.getStudentIcon();
                userName = item.getStudentName();
                lastModified = item.getStudentLastModified() ;
            }
            else {
                userIcon = item.getTeacherIcon();
                userName = item.getTeacherName() + "老师";
                lastModified = item.getTeacherLastModified();
            }

            String time = Utils.formatDateTime(item.getCommentDate());
            int score = item.getScore();
            String comments = item.getComments();

            itemHolder.tvUserName.setText(userName);
            itemHolder.tvTime.setText(time);
            itemHolder.tvComments.setText(comments);
            // The score is turned into a string first, because TextView.setText(int) would treat
            // the number as a string resource id.
            itemHolder.tvScore.setText("" + score);

            // When this comment has no icon, the else branch clears the avatar so a recycled
            // holder does not keep the previous row's picture.
            if (!Utils.isEmpty(userIcon) && lastModified!=null) {
                String fileName = Utils.toFileName(userIcon);
                String url = Utils.toUrl(userIcon);

                il.loadUrl(itemHolder.ivUserIcon,  fileName,  url, lastModified);
            }
            else {
                itemHolder.ivUserIcon.setImageDrawable(null);
            }

            // A new listener is attached on every bind, carrying the position this row had when it
            // was bound.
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
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the comment, so it changes when rows shift.
        return position;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void onItemClick(View view, int position) {
        try {

            // The range check makes a position outside the list do nothing. Shown numbers are
            // 1-based, so position 0 reads as item 1.
            if (position >= 0 && position < items.size()) {
                String desc = String.format("第%d项，%s", (position + 1), items.get(position).getComments());
                DialogUtils.alert(context, desc);
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
}
