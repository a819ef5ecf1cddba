/*
 * Shows ExamPlan entries in a RecyclerView. Each row has a name, description, mode, classroom,
 * time range, a state label on the classroom icon, and either a registration button or a full
 * notice. onCreateViewHolder inflates resId and stores the ItemHolder as the tag of both the row
 * view and its button. onBindViewHolder fills the row, caches the plan and classroom names on the
 * holder, and sends taps on the row and on the button to the single listener set by
 * setOnItemClickListener. onItemClick, the adapter's own handler, reads those cached names back
 * through the tapped view's tag.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ExamPlan;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.LabelRoundedImageView;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener  {
	private final static String TAG = "ExamPlanAdapter";

	private Context context;
	private List<ExamPlan> items;
	private int resId;
	private int userId = 0;
	private ImageLoader il;

	public ExamPlanAdapter(Context context, int resId, int userId, List<ExamPlan> items, int width, int height, boolean zoom) {
		try {
			this.context = context;
			this.resId = resId;
			this.userId = userId;
			this.items = items;
			if(items==null) this.items = new ArrayList<ExamPlan>();
			this.il = new ImageLoader(context, width, height, zoom);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * This releases the loader and empties the items list, which is the caller's own list unless
	 * null was passed.
	 */
	public void clearEx(){
		try {
			if(il!=null) il.clearEx();
			items.clear();
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		try {
			View itemView = LayoutInflater.from(context).inflate(resId, viewGroup, false);
			ItemHolder itemHolder = new ItemHolder(itemView);
			itemView.setTag(itemHolder);
			itemHolder.btnExamRegister.setTag(itemHolder);//给btnExamRegister添加tag，getTag之后再判断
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
			ExamPlan examPlan = items.get(position);

			String planName = examPlan.getName();
			itemHolder.tvPlanName.setText(planName);
			// planName and classroomName are kept on the holder so a click handler can read them
			// from the view's tag without looking up items again.
			itemHolder.planName = planName;

			String planDescription = examPlan.getDescription();
			itemHolder.tvPlanDescription.setText("考试内容：" + planDescription);

			String modeName = examPlan.getModeName();
			itemHolder.tvModeName.setText("考试模式：" + modeName);

			String classroomName = examPlan.getClassroomName();
			itemHolder.tvClassroomName.setText("考试教室：" + classroomName);
			itemHolder.classroomName = classroomName;

			String sTime = Utils.formatDateTimeRange(examPlan.getBeginTime(), examPlan.getEndTime());
			itemHolder.tvExamPlanTime.setText("安排时间：" + sTime);
			examPlan.getStateId();
			String stateName = examPlan.getStateName();
			// The state name is drawn as a label on the classroom icon view, so it disappears
			// along with that view when no icon is loaded.
			itemHolder.ivClassroomIcon.setLabelText(stateName);
			//根据RegisterCount与MaxCount比较，判断显示报名按钮还是已报满
			int registerCount = examPlan.getRegisterCount();
			int maxCount = examPlan.getMaxCount();
			// Registration stays open only while registerCount is below maxCount: 29 of 30 shows
			// the button, and 30 of 30 shows the full notice. Each branch sets both views because
			// holders are recycled.
			if (registerCount < maxCount) {
				itemHolder.tvState.setVisibility(View.GONE);
				itemHolder.btnExamRegister.setVisibility(View.VISIBLE);
			} else{
				itemHolder.btnExamRegister.setVisibility(View.GONE);
				itemHolder.tvState.setVisibility(View.VISIBLE);
				itemHolder.tvState.setText("已报满");
			}

			String classroomIcon = examPlan.getClassroomIcon();
			Date classroomLastModified = examPlan.getClassroomLastModified();
			// The icon view is shown only when both a path and a last-modified date exist.
			// Otherwise it is hidden rather than left showing a recycled row's picture.
			if(!Utils.isEmpty(classroomIcon) && classroomLastModified!=null) {
				String classroomIconName = Utils.toFileName(classroomIcon);
				String classroomIconUrl = Utils.toUrl(classroomIcon);
				itemHolder.ivClassroomIcon.setVisibility(View.VISIBLE);
				il.loadUrl(itemHolder.ivClassroomIcon, classroomIconName, classroomIconUrl, classroomLastModified);
			}else{
				itemHolder.ivClassroomIcon.setVisibility(View.GONE);
			}

			itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
				}
			});
			// The button gets a listener only in a bind that shows it. A hidden button may keep
			// one from an earlier bind, but a GONE view takes no taps. The row and the button pass
			// the same position, so a listener tells them apart by the view argument.
			if(itemHolder.btnExamRegister.getVisibility()==View.VISIBLE) {
				itemHolder.btnExamRegister.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(v, position);
						}
					}
				});
			}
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
		public TextView tvPlanName;
		public String planName;
		public Button btnExamRegister;
		public LabelRoundedImageView ivClassroomIcon;
		public TextView tvPlanDescription;
		public TextView tvModeName;
		public TextView tvClassroomName;
		public String classroomName;
		public TextView tvExamPlanTime;
		private TextView tvState;

		public ItemHolder(View itemView) {
			super(itemView);
			divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
			tvPlanName = (TextView) itemView.findViewById(R.id.tvPlanName);
			btnExamRegister = (Button) itemView.findViewById(R.id.btnExamRegister);
			tvState = (TextView) itemView.findViewById(R.id.tvState);
			ivClassroomIcon = (LabelRoundedImageView) itemView.findViewById(R.id.ivClassroomIcon);
			tvPlanDescription = (TextView) itemView.findViewById(R.id.tvPlanDescription);
			tvModeName = (TextView) itemView.findViewById(R.id.tvModeName);
			tvClassroomName = (TextView) itemView.findViewById(R.id.tvClassroomName);
			tvExamPlanTime = (TextView) itemView.findViewById(R.id.tvExamPlanTime);
		}
	}
	/**
	 *  点击事件
	 **/
	private RecyclerExtras.OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}

	@Override
	public void onItemClick(View v, final int position) {
		try {
			// Positions outside the list, such as -1, are ignored and nothing is shown.
			if(position<0 || position>=items.size()){

			}else{
				// The cast relies on the tapped view's tag being the ItemHolder, which
				// onCreateViewHolder sets on the row root and on the button. The alert shows the
				// 1-based index and the cached names, so position 0 is reported as item 1.
				ItemHolder viewHolder = (ItemHolder) v.getTag();
				String text = String.format("第%d项，%s，%s", (position + 1), viewHolder.planName, viewHolder.classroomName);
				DialogUtils.alert(context, text);
			}
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	/**
	 * Ids equal positions, and one view type serves all rows.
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
