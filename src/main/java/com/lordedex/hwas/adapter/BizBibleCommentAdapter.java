/*
 * Shows a list of BizBibleComment records in a RecyclerView, one inflated resId row each.
 * onCreateViewHolder inflates the row and ItemHolder looks up its views once. onBindViewHolder
 * then fills those views from items and forwards row taps to the listener set by
 * setOnItemClickListener. The items list and the ImageLoader are shared by all rows, and clearEx
 * empties both. Each method catches its exceptions and logs them through LogUtil instead of
 * passing them on.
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
import com.lordedex.hwas.entity.BizBibleComment;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BizBibleCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener  {

	private final static String TAG = "BizBibleCommentAdapter";

	private Context context;
	/**
	 * This is the caller's own list, not a copy, so changes made by the caller or by clearEx show
	 * on the next bind. A null argument is replaced by an empty list before the ImageLoader is
	 * built.
	 */
	private List<BizBibleComment> items;
	private int resId;
	private ImageLoader il;

	public BizBibleCommentAdapter(Context context, int resId, List<BizBibleComment> items, int width, int height, boolean zoom) {
		try {
			this.context = context;
			this.resId = resId;
			this.items = items;
			if(items==null) this.items = new ArrayList<BizBibleComment>();
			this.il = new ImageLoader(context, width, height, zoom);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * This releases the loader and empties the shared list but does not call notifyDataSetChanged
	 * itself.
	 */
	public void clearEx(){
		try {
			if(il!=null) il.clearEx();
			this.items.clear();
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		try {
			View itemView = LayoutInflater.from(context).inflate(resId, viewGroup, false);
			ItemHolder itemHolder = new ItemHolder(itemView);
			return itemHolder;
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		try {
			ItemHolder itemHolder = (ItemHolder) viewHolder;
			BizBibleComment bizBibleComment = items.get(position);
			itemHolder.tvUserName.setText(bizBibleComment.getUserName());
			// The badge shows only for a user level id of exactly 3. Both branches set the
			// visibility because a recycled row may still carry the previous item's state.
			if(bizBibleComment.getUserLevelId()==3){
				itemHolder.ivUserBadge.setVisibility(View.VISIBLE);
			}else{
				itemHolder.ivUserBadge.setVisibility(View.GONE);
			}
			String sTime = RelativeDateFormat.format(bizBibleComment.getCommentTime());
			itemHolder.tvTime.setText(sTime);
			itemHolder.tvComments.setText(bizBibleComment.getCommentContent());
			String userIcon = bizBibleComment.getUserIcon();
			Date userLastModified = bizBibleComment.getUserLastModified();
			// The icon is loaded only when both the path and its last-modified date are present;
			// otherwise the recycled view's image is cleared.
			if(!Utils.isEmpty(userIcon) && userLastModified!=null) {
				String userIconName = Utils.toFileName(userIcon);
				String userIconUrl = Utils.toUrl(userIcon);
				il.loadUrl(itemHolder.ivUserIcon, userIconName, userIconUrl, userLastModified);
			} else {
				itemHolder.ivUserIcon.setImageDrawable(null);
			}
			// Only the last row hides its divider. With 5 items, position 4 gives 4 + 1 == 5 and
			// hides it, while positions 0 to 3 show it.
			if(position + 1 == items.size()) itemHolder.divDivider.setVisibility(View.GONE);
			else itemHolder.divDivider.setVisibility(View.VISIBLE);

			// The position captured here is the one bound now. A tap hands the tapped view and
			// that position to whatever listener is set at tap time, and does nothing while none
			// is set.
			itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
				}
			});
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		if(items!=null) return items.size();
		return 0;
	}

	public class ItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout divItem;
		public ImageView ivUserIcon;
		public ImageView ivUserBadge;
		public TextView tvUserName;
		public TextView tvComments;
		public TextView tvTime;
		public View divDivider;

		public ItemHolder(View itemView) {
			super(itemView);
			divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
			ivUserIcon = (ImageView) itemView.findViewById(R.id.ivUserIcon);
			ivUserBadge = (ImageView) itemView.findViewById(R.id.ivUserBadge);
			tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
			tvComments = (TextView) itemView.findViewById(R.id.tvComments);
			tvTime = (TextView) itemView.findViewById(R.id.tvTime);
			divDivider = itemView.findViewById(R.id.divDivider);
		}
	}
	/**
	 *  点击事件
	 **/
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}

	/**
	 * The adapter can pass itself to setOnItemClickListener to use this handler. A tap then shows
	 * an alert with the 1-based index and the comment text, so position 2 is reported as item 3.
	 */
	@Override
	public void onItemClick(View v, final int position) {
		try {
			String info = String.format("你点击了第%d项，内容是%s", (position + 1), items.get(position).getCommentContent());
			DialogUtils.alert(context, info);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * Ids equal positions, so they change whenever items shift; getItemViewType returns 0 for
	 * every position, so all rows share one layout.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
}
