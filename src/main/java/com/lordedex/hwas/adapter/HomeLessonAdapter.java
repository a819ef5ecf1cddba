/*
 * Shows training-class lessons as RecyclerView rows. Each row gets a title, a lesson-progress
 * line, a start time or fixed fallback text, an icon loaded through the ImageLoader, and two
 * badges chosen by the lesson's state id. Rows are built from the resId layout by
 * onCreateViewHolder and filled by onBindViewHolder. A tap on divItem forwards the bound position
 * to the listener set through setOnItemClickListener. The adapter's own onItemClick shows a dialog
 * naming the class. Because the list is kept by reference, clearEx resets the loader and then
 * empties the caller's list. Exceptions in the constructor, create, bind, clear and click code are
 * logged rather than rethrown.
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
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class HomeLessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
	private final static String TAG = "HomeLessonAdapter";
	private ImageLoader imageLoader;
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;

	private Context context;
	private List<TrainClassLesson> items;
	private int resId;

	public HomeLessonAdapter(Context context, int resId, List<TrainClassLesson> items, int width, int height, boolean zoom) {
		super();
		try {
			this.context = context;
			this.resId = resId;
			this.items = items;
			// The size and zoom arguments are used only for the image loader. If this throws,
			// imageLoader stays null, and later loadUrl calls fail inside bind's catch.
			this.imageLoader = new ImageLoader(context, width, height, zoom);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public void clearEx() {
		try {
			if (imageLoader != null) {
				imageLoader.clearEx();
			}
			items.clear();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder result = null;
		try {
			View convertView = LayoutInflater.from(context).inflate(resId, viewGroup, false);
			result = new ItemHolder(convertView);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
		// Returns null after logging when inflation fails.
		return result;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		try {
			ItemHolder holder = (ItemHolder) viewHolder;
			TrainClassLesson obj = items.get(position);

			// Joins the teacher name, a fixed suffix and the class name. A null name is written as
			// the text "null" by string concatenation.
			String title = obj.getClassTeacherName() + "老师 " + obj.getClassName();
			holder.tvTitle.setText(title);

			// For lesson order 3 of 10 titled T, this yields the lesson-number text with 3 and 10
			// followed by T.
			String desc = "第" + obj.getLessonOrder() + "节/共" + obj.getLessonCount() + "节，" + obj.getTitle();
			holder.tvDesc.setText(desc);

			// A fixed text is kept when the lesson has no begin time. Otherwise it is replaced by
			// the formatted date and time.
			String strTime = "随报随学";
			Date objTime = obj.getBeginTime();
			if (objTime != null) {
				strTime = Utils.formatDateTime(objTime);
			}
			holder.tvTime.setText(strTime);

			String icon = obj.getClassIcon();
			Date lastModified = obj.getClassLastModified();
			// The icon loads only when both a path and a class modification date are present. When
			// either is missing, the image view is left as it was.
			if (!Utils.isEmpty(icon) && lastModified != null) {
				String fileName = Utils.toFileName(icon);
				String fileUrl = Utils.toUrl(icon);
				imageLoader.loadUrl(holder.ivIcon, fileName, fileUrl, lastModified);
			}

			// State 1 shows the student badge and state 2 shows the learn badge. Any other state
			// hides both, so at most one badge is visible.
			if (obj.getStateId() == 1) {
				holder.ivBadgeStudent.setVisibility(View.VISIBLE);
			} else {
				holder.ivBadgeStudent.setVisibility(View.GONE);
			}
			
			if (obj.getStateId() == 2) {
				holder.ivBadgeLearn.setVisibility(View.VISIBLE);
			} else {
				holder.ivBadgeLearn.setVisibility(View.GONE);
			}

			// Each bind sets a new listener that carries the position as of that bind.
			holder.divItem.setOnClickListener(new View.OnClickListener() {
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
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Caches the seven child views found by id in the resId layout, which must provide all of them
	 * with these widget types.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {
		public LinearLayout divItem;
		public ImageView ivIcon;
		public ImageView ivBadgeStudent;
		public ImageView ivBadgeLearn;
		public TextView tvTitle;
		public TextView tvDesc;
		public TextView tvTime;

		public ItemHolder(View view) {
			super(view);
			divItem = (LinearLayout) view.findViewById(R.id.divItem);
			ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			ivBadgeStudent = (ImageView) view.findViewById(R.id.ivBadgeStudent);
			ivBadgeLearn = (ImageView) view.findViewById(R.id.ivBadgeLearn);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvDesc = (TextView) view.findViewById(R.id.tvDesc);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
		}
	}

	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public void onItemClick(View view, int position) {
		try {
			// The zero-based position is shown one-based, so position 4 reads as item 5.
			String msg = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getClassName());
			DialogUtils.alert(context, msg);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

}
