/*
 * Binds a mixed list of TrainClassLesson and TrainClassWork items into a RecyclerView, using one
 * layout for all rows. onCreateViewHolder inflates resId and stores the ItemHolder as the tag of
 * both the row root and its action button. onBindViewHolder sets each row's title, time line,
 * picture, button and state visibility from the item's class and from whether userId matches the
 * item's teacher. Picture loading goes through one shared ImageLoader. Taps on the row or on a
 * visible button go to the listener given to setOnItemClickListener; the adapter's own onItemClick
 * can be that listener, since it reads the holder back from the tapped view's tag.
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
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainClassWork;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * T is not constrained, but a row only gets content when its item is a TrainClassLesson or a
 * TrainClassWork; any other item binds an empty title and time line.
 */
public class TrainWorkAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "TrainWorkAdapter";
    private Context context;
    private int resId;
    /**
     * Compared with teacher ids in onBindViewHolder to decide which button and which title text
     * the viewer gets.
     */
    private int userId = 0;
    private List<T> items;
    private ImageLoader imageLoader;
    /**
     * A null list is replaced by an empty one so that size and get calls later have a list to work
     * on. width, height and zoom are used only to build the ImageLoader. Any exception is only
     * logged, which can leave the adapter half set up.
     */
    public TrainWorkAdapter(Context context, int resId,int userId,
                            List<T> items, int width, int height, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            this.userId = userId;
            this.items = items;
            if (this.items == null) this.items = new ArrayList<>();
            imageLoader = new ImageLoader(context,width,height,zoom);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Resets the ImageLoader and empties the held list, which is the caller's own list when a
     * non-null one was passed in. It does not notify the RecyclerView, so the caller must do that
     * before the rows disappear.
     */
    public void clearEx(){
        try {
            if (imageLoader != null) imageLoader.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            ItemHolder holder = new ItemHolder(view);
            // Tagging both the root view and the button with the holder lets onItemClick recover
            // the title and type from either view.
            view.setTag(holder);
            holder.btnAction.setTag(holder);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;
            T itmModel = items.get(position);
            int stateId;
            String title,info,itype,stateName;
            Date lastModified = null;
            String icon = "";
            // For a lesson, class name "M", order 2 and description "d" give the title
            // "M课次2的作业，d". The class's own teacher gets no button, and every other viewer gets the
            // 交作业 button. The state text is hidden in both cases.
            if (itmModel instanceof TrainClassLesson){
                itype = "lesson";
                holder.type = itype;
                TrainClassLesson work = (TrainClassLesson) itmModel;
                title = work.getClassName()+"课次"+work.getLessonOrder()+"的作业";
                String desc = work.getWorkDesc();
                if (!Utils.isEmpty(desc)){
                    title += "，" + desc;
                }
                info = "布置时间："+Utils.formatDateTime(work.getWorkTime());
                icon = work.getClassPortrait();
                lastModified = work.getClassLastModified();
                if (work.getClassTeacherId() == userId){
                    holder.tvState.setVisibility(View.GONE);
                    holder.btnAction.setVisibility(View.GONE);
                }else{
                    holder.tvState.setVisibility(View.GONE);
                    holder.btnAction.setVisibility(View.VISIBLE);
                    holder.btnAction.setText("交作业");
                }
            }else
            if (itmModel instanceof TrainClassWork){
                itype = "work";
                holder.type = itype;
                TrainClassWork work = (TrainClassWork) itmModel;
                title = work.getClassName()+"课次"+work.getLessonOrder();
                if (work.getTeacherId() == userId){
                    title += ("，"+work.getUserName());
                }
                title += "的作业";
                stateId = work.getStateId();
                stateName = work.getStateName();
                holder.tvState.setText(stateName);
                lastModified = work.getLastModified();
                // State id 3 switches the time line to the correct date and appends the comments
                // to the title. It shows correctContent as the picture, or workContent when
                // correctContent is empty, and it shows the state text with no button, whoever the
                // viewer is.
                if (stateId == 3) {
                    info = "批改时间："+Utils.formatDateTime(work.getCorrectDate());
                    String tx = work.getComments();

                    if (!Utils.isEmpty(tx)){
                        title += ("。老师评语："+tx);
                    }
                    tx = work.getCorrectContent();
                    if (Utils.isEmpty(tx)){
                        tx = work.getWorkContent();
                    }
                    icon = tx;
                    holder.btnAction.setVisibility(View.GONE);
                    holder.tvState.setVisibility(View.VISIBLE);
                }else {
                    // Any other state shows the submit date and the work content picture. The
                    // teacher gets the 批作业 button, and every other viewer sees only the state
                    // text.
                    info = "提交时间："+Utils.formatDateTime(work.getSubmitDate());
                    icon = work.getWorkContent();
                    if (work.getTeacherId() == userId){
                        holder.tvState.setVisibility(View.GONE);
                        holder.btnAction.setVisibility(View.VISIBLE);
                        holder.btnAction.setText("批作业");
                    }else {
                        holder.btnAction.setVisibility(View.GONE);
                        holder.tvState.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                // An unknown item type leaves icon empty, so the picture is hidden below. Button
                // and state visibility are not changed for such a row.
                title = "";
                info = "";
            }

            holder.tvTitle.setText(title);
            holder.tvTime.setText(info);
            // Kept on the holder so that onItemClick can put it in its message.
            holder.title = title;

            String fileName = "";
            String url = "";
            // A picture is loaded only when there is both a path and a last-modified date. The
            // file name and URL derived from the path are passed to the loader with that date.
            // Otherwise the view is hidden, so a recycled row does not show an earlier picture.
            if (!Utils.isEmpty(icon) && lastModified != null){
                fileName = Utils.toFileName(icon);
                url = Utils.toUrl(icon);
                holder.ivIcon.setVisibility(View.VISIBLE);
                imageLoader.loadUrl(holder.ivIcon,fileName,url,lastModified);
            }else {
                holder.ivIcon.setVisibility(View.GONE);
            }

            // The listener captures the position from this bind, so it points at the right item
            // only while the list is not changed without rebinding.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

            // A GONE button cannot be tapped, so it gets a listener only when it is shown.
            if (holder.btnAction.getVisibility() == View.VISIBLE) {
                holder.btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    /**
     * Positions outside the list are ignored. Otherwise the holder is read from the view's tag,
     * and a view without that tag throws, with the exception only logged. Position 0 is shown as
     * 第1项.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (position < 0 || position >= items.size()) return;
            ItemHolder tag = (ItemHolder) view.getTag();
            String txt = String.format("第%d项，%s，%s", position + 1, tag.title,tag.type);
            DialogUtils.alert(context, txt);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    /**
     * Ids are positions, so an item's id changes when items are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Every row shares the single layout resId.
     */
    @Override
    public int getItemViewType(int position)  {
        return 0;
    }

    /**
     * title and type hold the values from the last bind, for use by onItemClick.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle,tvTime,tvState;
        public Button btnAction;
        public String title,type;
        public ItemHolder(View itemView){
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            btnAction = (Button) itemView.findViewById(R.id.btnAction);
            tvState = (TextView) itemView.findViewById(R.id.tvState);
        }
    }

}
