/*
 * Binds a list of UserNews records to RecyclerView rows inflated from the layout in resId. Each
 * row gets the author's name, level badge, time, follow state, content, three action counts,
 * avatar and up to three media images. The constructor keeps the caller's list by reference and
 * builds one ImageLoader that every bind shares, and clearEx empties both. Row clicks and both
 * follow buttons forward the row position to the listener set through setOnItemClickListener. The
 * constructor, clearEx, the create and bind callbacks and onItemClick catch exceptions and log
 * them instead of throwing.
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
import com.lordedex.hwas.entity.UserNews;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class HomeNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private final static String TAG = "HomeNewsAdapter";

    /**
     * Compared with each item's author id; rows written by this user never show follow buttons.
     */
    private int userId = 0;
    private int resId;

    private List<UserNews> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;

    private boolean showFollow = false;

    private ImageLoader il;  //图片加载工具

    /**
     * If ImageLoader creation throws, the exception is logged and il stays null; the fields
     * assigned before it keep their values.
     */
    public HomeNewsAdapter(Context context, int userId, int resId, List<UserNews> items, int iconWidth, int iconHeight, boolean iconSizeDown, boolean showFollow){
        try {
            this.context = context;
            this.userId = userId;
            this.resId = resId;
            this.items = items;
            this.showFollow = showFollow;

            this.il = new ImageLoader(context, iconWidth, iconHeight, iconSizeDown);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Empties the caller's own list, since the adapter holds that reference rather than a copy;
     * the RecyclerView is not notified here.
     */
    public void clearEx(){
        try {
            if(il != null) il.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            // The parent is passed so the XML layout params apply, and attachToRoot is false
            // because RecyclerView attaches the row itself. Any exception, such as a wrong view
            // type in ItemHolder, makes this return null.
            View v = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            RecyclerView.ViewHolder holder = new ItemHolder(v);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // 加载数据源
            ItemHolder holder = (ItemHolder) viewHolder;
            // An out-of-range position throws here, before any view is touched, and is only
            // logged.
            UserNews data = items.get(position);

            // 用户名称
            holder.tvUserName.setText(data.getUserName());

            // 用户水平
            if(data.getUserLevelId() == 3){
                holder.ivUserBadge.setVisibility(View.VISIBLE);
            }else{
                holder.ivUserBadge.setVisibility(View.GONE);
            }

            // 新闻时间
            String strDate = RelativeDateFormat.format(data.getCreateTime());
            holder.tvNewsTime.setText(strDate);

            // 是否显示关注按钮
            if(showFollow && data.getUserId() != userId){
                // Example: userId 5 and an item by user 7 with getUserFollowed() 1 show
                // btnFollowed and hide btnFollow, and with 0 the reverse. Each branch sets both
                // buttons, so a recycled row never shows both.
                if(data.getUserFollowed() > 0){
                    holder.btnFollow.setVisibility(View.GONE);
                    holder.btnFollowed.setVisibility(View.VISIBLE);
                }else{
                    holder.btnFollowed.setVisibility(View.GONE);
                    holder.btnFollow.setVisibility(View.VISIBLE);
                }
            }
            else{
                holder.btnFollow.setVisibility(View.GONE);
                holder.btnFollowed.setVisibility(View.GONE);
            }


            // 新闻内容
            holder.tvNewsTitle.setText(data.getContent());

            // 动作数量
            holder.tvActionCnt4.setText(""+data.getActionCount4());
            // Concatenating with "" turns each count into text; an int passed straight to setText
            // would be read as a string resource id.
            holder.tvActionCnt3.setText(""+data.getActionCount3());
            holder.tvActionCnt2.setText(""+data.getActionCount2());

            // 用户头像
            String userIcon = data.getUserIcon();
            java.util.Date userLastModified = data.getUserLastModified();
            // With no icon or no modification date the view is cleared, so a recycled holder
            // does not keep the previous user's avatar.
            if(!Utils.isEmpty(userIcon) && userLastModified != null){
                String userIconFile = Utils.toFileName(userIcon);
                String userIconUrl = Utils.toUrl(userIcon);
                il.loadUrl(holder.ivUserIcon, userIconFile, userIconUrl, userLastModified);
            }else{
                holder.ivUserIcon.setImageDrawable(null);
            }

            // 新闻图片
            int typeId = data.getTypeId();
            // Types above 1 carry media, and 1 or below hides the whole media block. Every branch
            // sets the visibility of all media views, so a recycled holder never keeps its earlier
            // row's layout.
            if(typeId > 1){
                // All three URLs share this one date; without it, none of the item's images load.
                java.util.Date lastModified = data.getLastModified();

                // Url1
                String url1 = data.getUrl1();
                if(!Utils.isEmpty(url1) && lastModified != null ){
                    holder.divNewsIcon.setVisibility(View.VISIBLE);
                    // Type 3 shows url1 in the video view, and any other type shows it as image 1.
                    if(typeId == 3){
                        holder.ivNewsIcon1.setVisibility(View.GONE);
                        holder.ivNewsVideo.setVisibility(View.VISIBLE);
                    }else{
                        holder.ivNewsVideo.setVisibility(View.GONE);
                        holder.ivNewsIcon1.setVisibility(View.VISIBLE);
                    }
                    String fileName = Utils.toFileName(url1);
                    String url = Utils.toUrl(url1);
                    if(typeId == 3)
                        il.loadUrl(holder.ivNewsVideo, fileName, url, lastModified);
                    else
                        il.loadUrl(holder.ivNewsIcon1, fileName, url, lastModified);
                }else{
                    holder.divNewsIcon.setVisibility(View.GONE);
                    holder.ivNewsVideo.setVisibility(View.GONE);
                    // INVISIBLE keeps slot 1's space, although the enclosing divNewsIcon is
                    // already GONE.
                    holder.ivNewsIcon1.setVisibility(View.INVISIBLE);
                }

                // 更多图片
                if(typeId == 2){
                    // Url2
                    String url2 = data.getUrl2();
                    // Slots 2 and 3 are checked independently, and a missing URL leaves that slot
                    // INVISIBLE so the others keep their places. Example: url1 and url2 set with
                    // url3 empty gives icons 1 and 2 shown and an empty gap for icon 3.
                    if(!Utils.isEmpty(url2) && lastModified != null ){
                        holder.ivNewsIcon2.setVisibility(View.VISIBLE);
                        String fileName = Utils.toFileName(url2);
                        String url = Utils.toUrl(url2);

                        il.loadUrl(holder.ivNewsIcon2, fileName, url, lastModified);
                    }
                    else{
                        holder.ivNewsIcon2.setVisibility(View.INVISIBLE);
                    }

                    // Url3
                    String url3 = data.getUrl3();
                    if(!Utils.isEmpty(url3) && lastModified != null ){
                        holder.ivNewsIcon3.setVisibility(View.VISIBLE);
                        String fileName = Utils.toFileName(url3);
                        String url = Utils.toUrl(url3);

                        il.loadUrl(holder.ivNewsIcon3, fileName, url, lastModified);
                    }
                    else{
                        holder.ivNewsIcon3.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    // For types other than 2, slots 2 and 3 are hidden; slot 1 is hidden only for
                    // the video type, so a single image loaded above stays shown.
                    if(typeId == 3) holder.ivNewsIcon1.setVisibility(View.GONE);
                    holder.ivNewsIcon2.setVisibility(View.GONE);
                    holder.ivNewsIcon3.setVisibility(View.GONE);
                }
            }
            else {
                holder.divNewsIcon.setVisibility(View.GONE);
                holder.ivNewsVideo.setVisibility(View.GONE);
                holder.ivNewsIcon1.setVisibility(View.INVISIBLE);
                holder.ivNewsIcon2.setVisibility(View.INVISIBLE);
                holder.ivNewsIcon3.setVisibility(View.INVISIBLE);
            }

            // 注册item点击事件
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value fixed at bind time, so the listener gets the index
                    // from this holder's last bind. Nothing happens until a listener is set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

            // 注册关注按钮点击事件
            holder.btnFollowed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow buttons report the same position as the row, and the listener
                    // tells them apart by the View it receives.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

            // 同上
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

        }catch (Exception e){
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        int cnt = 0;

        // A null list counts as empty, so the RecyclerView shows no rows.
        if(items != null)
            cnt =  items.size();

        return cnt;
    }

    /**
     * Looks up each child view once per inflated row, so the layout in resId must contain every id
     * with a matching view type. A missing id leaves a null field, which makes onBindViewHolder
     * throw and log.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{
        public LinearLayout divItem;
        public ImageView ivUserIcon;   // 用户头像
        public TextView tvUserName;    // 用户名称
        public ImageView ivUserBadge;  // 用户称号
        public TextView tvNewsTime;    // 新闻时间
        public Button btnFollowed;     // 已关注标识
        public Button btnFollow;       // 关注按钮
        public TextView tvNewsTitle;   // 新闻标题
        public LinearLayout divNewsIcon;
        public ImageView ivNewsVideo;  // 新闻视频
        public ImageView ivNewsIcon1;  // 新闻图标1
        public ImageView ivNewsIcon2;  // 新闻图标2
        public ImageView ivNewsIcon3;  // 新闻图标3
        public TextView tvActionCnt4;  // 四热度
        public TextView tvActionCnt3;  // 三热度
        public TextView tvActionCnt2;  // 二热度

        public ItemHolder(View itemView){
            super(itemView);

            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivUserIcon = (ImageView) itemView.findViewById(R.id.ivUserIcon);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            ivUserBadge = (ImageView) itemView.findViewById(R.id.ivUserBadge);
            tvNewsTime = (TextView) itemView.findViewById(R.id.tvNewsTime);
            btnFollowed = (Button) itemView.findViewById(R.id.btnFollowed);
            btnFollow = (Button) itemView.findViewById(R.id.btnFollow);
            tvNewsTitle = (TextView) itemView.findViewById(R.id.tvNewsTitle);
            divNewsIcon = (LinearLayout) itemView.findViewById(R.id.divNewsIcons);
            ivNewsVideo = (ImageView) itemView.findViewById(R.id.ivNewsVideo);
            ivNewsIcon1 = (ImageView) itemView.findViewById(R.id.ivNewsIcon1);
            ivNewsIcon2 = (ImageView) itemView.findViewById(R.id.ivNewsIcon2);
            ivNewsIcon3 = (ImageView) itemView.findViewById(R.id.ivNewsIcon3);
            tvActionCnt4 = (TextView) itemView.findViewById(R.id.tvActionCnt4);
            tvActionCnt3 = (TextView) itemView.findViewById(R.id.tvActionCnt3);
            tvActionCnt2 = (TextView) itemView.findViewById(R.id.tvActionCnt2);
        }
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is an ItemHolder and the cast in
        // onBindViewHolder holds.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when items are inserted or removed above a
        // row.
        return position;
    }

    /**
     * Shows an alert with the 1-based row number and the item's content; an out-of-range position
     * is only logged.
     */
    @Override
    public void onItemClick(android.view.View view, int position) {
        try {
            // 测试
            String s = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getContent());
            DialogUtils.alert(context, s);

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
