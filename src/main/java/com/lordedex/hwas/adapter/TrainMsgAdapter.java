/*
 * Binds a list of lesson chat messages to RecyclerView rows, one layout per row, with no view-type
 * distinctions. When a message's user id matches the logged-in user's id, the row is mirrored and
 * the name is hidden. The message's typeId decides which content views show: 1 text, 2 image, 3
 * video cover with a play icon, 4 audio with a play or playing icon, 5 document icon. A single
 * ImageLoader serves both avatars and media images. Taps on the content area go to whichever
 * listener was registered with setOnItemClickListener.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainLessonMsg;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

/**
 * Every bind sets each view's visibility in both branches, so a recycled holder never keeps the
 * previous message's state.
 */
public class TrainMsgAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainMsgAdapter";
    private Context context;
    /**
     * Compared with each message's user id to tell the current user's messages from everyone
     * else's.
     */
    private int userId = 0;
    /**
     * Layout inflated for every row; it must contain every id that ItemHolder looks up.
     */
    private int resId;
    private List<TrainLessonMsg> items;

    /**
     * Created once with the target image size and zoom flag, then shared by all rows for avatars
     * and content images.
     */
    private ImageLoader il;

    /**
     * The list is kept by reference, so later changes the caller makes to it show up here. If
     * construction throws, the exception is only logged and il can stay null, which is why clearEx
     * checks it.
     */
    public TrainMsgAdapter(Context context, int uid, int rid, List<TrainLessonMsg> items, int imgWidth, int imgHeight, boolean zoom) {
        try {
            this.context = context;
            this.userId = uid;
            this.resId = rid;
            this.items = items;

            il = new ImageLoader(context, imgWidth, imgHeight, zoom);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Releases the loader, then empties the shared message list. No change notification is sent
     * here.
     */
    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }

            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(resId, parent,false);
            return new ItemHolder(view);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        // Reached only when inflation or the holder lookup threw; the exception is logged and null
        // is returned.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            TrainLessonMsg item = items.get(position);

            // A match means the message belongs to the current user.
            if (item.getUserId() == userId) {
                // 这是当前登录用户的消息
                itemHolder.divItem.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // Hides the name on the user's own messages; the text is still set below.
                itemHolder.tvUserName.setVisibility(View.GONE);
            }
            else {
                itemHolder.divItem.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                itemHolder.tvUserName.setVisibility(View.VISIBLE);
            }

            // Set on every bind, even when hidden, so a later bind that shows it has the right
            // name.
            itemHolder.tvUserName.setText(item.getUserName());

            // Const.MSG_TIME_INTERVAL = 300000 ms, five minutes; the send time shows only when the
            // gap is at least that long, but its text is still set so a recycled holder never keeps
            // stale text.
            if (item.getTimeInterval() >= Const.MSG_TIME_INTERVAL) {
                // 相距一段时间的消息才需要显示时间
                itemHolder.tvSendTime.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.tvSendTime.setVisibility(View.GONE);
            }

            String sendTime = RelativeDateFormat.format(item.getSendTime());
            itemHolder.tvSendTime.setText(sendTime);

            String userIcon = item.getUserIcon();
            Date userLastModified = item.getUserLastModified();
            // The avatar loads only when both the icon path and its modification date exist;
            // otherwise the avatar view is cleared.
            if (!Utils.isEmpty(userIcon) && userLastModified != null) {
                String fileName = Utils.toFileName(userIcon);
                String url = Utils.toUrl(userIcon);
                il.loadUrl(itemHolder.ivUserIcon, fileName, url, userLastModified);
            }
            else {
                // Clearing the drawable stops a recycled row from showing another user's avatar.
                itemHolder.ivUserIcon.setImageDrawable(null);
            }

            int typeId = item.getTypeId();

            // typeId 1 shows the text view and hides it for every other type.
            if (typeId == 1) {
                itemHolder.tvMsgContent.setVisibility(View.VISIBLE);
            }
            else{
                itemHolder.tvMsgContent.setVisibility(View.GONE);
            }

            // Image and video messages share ivMsgContent; video adds a play overlay just below.
            if (typeId == 2 || typeId == 3) {
                itemHolder.ivMsgContent.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.ivMsgContent.setVisibility(View.GONE);
            }

            if (typeId == 3) {
                itemHolder.ivVideoPlay.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.ivVideoPlay.setVisibility(View.GONE);
            }

            // For audio, play and playing icons are mutually exclusive and follow the item's flag,
            // so flipping that flag and rebinding swaps them. Other types hide both.
            boolean isAudioPlaying = item.isAudioPlaying();
            if (typeId == 4) {
                if (isAudioPlaying) {
                    itemHolder.ivAudioPlay.setVisibility(View.GONE);
                    itemHolder.ivAudioPlaying.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.ivAudioPlaying.setVisibility(View.GONE);
                    itemHolder.ivAudioPlay.setVisibility(View.VISIBLE);
                }
            }
            else {
                itemHolder.ivAudioPlay.setVisibility(View.GONE);
                itemHolder.ivAudioPlaying.setVisibility(View.GONE);
            }

            if (typeId == 5) {
                itemHolder.ivDocPlay.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.ivDocPlay.setVisibility(View.GONE);
            }

            // Text messages get their content as text; image and video messages treat the content
            // as a file path.
            if (typeId == 1) {
                itemHolder.tvMsgContent.setText(item.getContent());
            }
            else if (typeId == 2 || typeId == 3) {
                String fileResId;
                String msgContent;
                Date lastModified = item.getLastModified();

                msgContent = item.getContent();
                if (typeId == 2) {
                    // Image messages use the resource named "img".
                    fileResId = "img";
                }
                else {
                    // 视频的封面：把 mp4 扩展名换成 png
                    int uri = msgContent.lastIndexOf(".");
                    // Splits at the last dot. For example, "media/clip.MP4" gives "media/clip" and
                    // "MP4"; the lower-cased "mp4" becomes "png", so the cover path is
                    // "media/clip.png". Any other extension is kept as is.
                    String videoName =  msgContent.substring(0, uri);
                    String pngName = msgContent.substring(uri + 1);
                    if (pngName.toLowerCase().equals("mp4")){
                        pngName = "png";
                    }
                    msgContent = videoName + "." + pngName;
                    fileResId = "img2";
                }

                // The named local resource is requested first; the remote image is requested only
                // when both path and date are present.
                il.loadRes(itemHolder.ivMsgContent, fileResId);

                if (!Utils.isEmpty(msgContent) && lastModified != null) {
                    String fileName = Utils.toFileName(msgContent);
                    String url = Utils.toUrl(msgContent);
                    il.loadUrl(itemHolder.ivMsgContent, fileName, url, lastModified);
                }
            }

            // Reports the position captured at bind time, and the tapped view, to the registered
            // listener. Taps do nothing while none is set.
            itemHolder.divMsgContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they carry no identity across list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, so all rows come from resId.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up every child view once, when the holder is created, so binding does no lookups.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView tvSendTime;
        public LinearLayout divItem;
        public ImageView ivUserIcon;
        public TextView tvUserName;
        public FrameLayout divMsgContent;
        public TextView tvMsgContent;
        public ImageView ivMsgContent;
        public ImageView ivVideoPlay;
        public ImageView ivAudioPlay;
        public ImageView ivAudioPlaying;
        public ImageView ivDocPlay;

        public ItemHolder(View itemView) {
            super(itemView);

            tvSendTime = (TextView) itemView.findViewById(R.id.tvSendTime);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivUserIcon = (ImageView) itemView.findViewById(R.id.ivUserIcon);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            divMsgContent = (FrameLayout) itemView.findViewById(R.id.divMsgContent);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tvMsgContent);
            ivMsgContent = (ImageView) itemView.findViewById(R.id.ivMsgContent);
            ivVideoPlay = (ImageView) itemView.findViewById(R.id.ivVideoPlay);
            ivAudioPlay = (ImageView) itemView.findViewById(R.id.ivAudioPlay);
            ivAudioPlaying = (ImageView) itemView.findViewById(R.id.ivAudioPlaying);
            ivDocPlay = (ImageView) itemView.findViewById(R.id.ivDocPlay);
        }
    }

    // 注册监听接口
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    /**
     * Replaces any previous listener; passing null turns taps off.
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // 监听接口实现
    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("你点击了第%d项，名称是%s"
                    , (position + 1)
                    , items.get(position).getContent());
            DialogUtils.alert(context, msg);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
}
