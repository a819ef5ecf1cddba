/*
 * Binds a list of exam result records to RecyclerView rows inflated from a caller-supplied layout
 * id. Each row gets labelled text fields, a state label drawn on the classroom icon and, for
 * finished exams, the score. The constructor prepares the list and one ImageLoader sized by the
 * width, height and ratio flag. onCreateViewHolder inflates a row and tags its root with its
 * ItemHolder, and onBindViewHolder copies one record into that holder and wires the row click to
 * whichever listener setOnItemClickListener stored. The adapter is itself a click listener that,
 * when registered, shows a dialog for the clicked row, and clearEx empties both the image loader
 * and the list.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ExamResult;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.LabelRoundedImageView;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "ExamResultAdapter";

    private Context context;
    private int resId = 0;
    private int userId = 0;
    /**
     * Never null after construction, because a null argument is replaced by an empty list, so
     * getItemCount and clearEx can use it directly; the caller's list is kept by reference, not
     * copied.
     */
    private List<ExamResult> items;
    /**
     * Shared by every row; built with the requested width, height and keep-ratio flag and released
     * by clearEx.
     */
    private ImageLoader imageLoader;
    /**
     * Stays null until setOnItemClickListener is called, and until then row clicks do nothing.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    /**
     * Any exception during setup is logged and not rethrown, so the constructor always returns
     * even if a field could not be set.
     */
    public ExamResultAdapter(Context context, int resId, int userId, List<ExamResult> items, int width, int height, boolean keepRatio) {
        try {
            this.context = context;
            this.resId = resId;
            this.userId = userId;
            this.items = items;
            if (this.items==null) this.items = new ArrayList<ExamResult>();
            this.imageLoader = new ImageLoader(context, width, height, keepRatio);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Releases what the image loader holds and empties the list; nothing here notifies the
     * RecyclerView, so callers must do that for the rows to refresh.
     */
    public void clearEx() {
        try {
            if (this.imageLoader!=null) this.imageLoader.clearEx();
            this.items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * The position doubles as the id, so an id follows the slot and not the record in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same layout, so there is a single view type, 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Inflates the resId layout into the parent without attaching it, and stores the holder as the
     * root view's tag so onItemClick can recover it from a view.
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
            ExamResult item = this.items.get(position);
            String planName = item.getPlanName();
            itemHolder.tvPlanName.setText(planName);
            // Plan and user names are kept on the holder because onItemClick receives only the
            // view and position and reads them from there.
            itemHolder.planName = planName;
            String userName = item.getUserName();
            itemHolder.userName = userName;

            String planDescription = item.getPlanDescription();
            itemHolder.tvPlanDescription.setText("考试内容：" + planDescription);

            String modeName = item.getPlanModeName();
            itemHolder.tvModeName.setText("考试模式：" + modeName);

            String classroomName = item.getClassroomName();
            itemHolder.tvClassroomName.setText("考试教室：" + classroomName);

            // The scheduled range comes from the plan's begin and end times, while the actual span
            // below comes from the exam and sign-out times.
            String planTime = Utils.formatDateTimeRange(item.getPlanBeginTime(), item.getPlanEndTime());
            itemHolder.tvPlanTime.setText("安排时间：" + planTime);

            int stateId = item.getStateId();
            String stateName = item.getStateName();
            itemHolder.ivClassroomIcon.setLabelText(stateName);

            Date registerTime = item.getRegisterTime();
            int signinStateId = item.getSigninStateId();
            String signinStateName = item.getSigninStateName();
            Date signinTime = item.getSigninTime();
            int signoutStateId = item.getSignoutStateId();
            String signoutStateName = item.getSignoutStateName();
            Date signoutTime = item.getSignoutTime();
            // The actual exam span runs from the recorded exam time to the sign-out time.
            Date beginTime = item.getExamTime();
            Date endTime = signoutTime;
            String examTime = Utils.formatDateTimeRange(beginTime, endTime);
            String examTimeInfo = "";
            // The time shown depends on the state: 1 shows the booking time, 2 the sign-in time,
            // and every other state, e.g. 4, the actual exam span.
            if (stateId==1) examTimeInfo = "预约时间：" + Utils.formatDateTime(registerTime);
            else if (stateId==2) examTimeInfo = "签到时间：" + Utils.formatDateTime(signinTime);
            else examTimeInfo = "实考时间：" + examTime;

            itemHolder.tvExamTime.setText(examTimeInfo);

            // With a sign-in state above 0 the label is the sign-in name, plus a hyphen and the
            // sign-out name when that state is also above 0, e.g. names A and B give A-B; with no
            // sign-in, state 1 gives the awaiting-sign-in text and any other state the
            // not-signed-in text.
            String examStateName = "";
            if (signinStateId>0) {
                examStateName = signinStateName;
                if (signoutStateId>0) examStateName += "-" + signoutStateName;
            }
            else {
                if (stateId==1) examStateName = "待签到";
                else examStateName = "未签到";
            }

            // Only state 4 shows a result line; every other state hides it, which also hides a
            // line left visible by a recycled row.
            if (stateId==4) {
                itemHolder.tvExamResult.setVisibility(View.VISIBLE);
                // The score is rounded to a whole number half-up, e.g. 89.5 becomes 90 and 89.4
                // becomes 89.
                BigDecimal score = item.getScore().setScale(0, RoundingMode.HALF_UP);
                int passed = item.getPassed();
                String passedDesc = "";
                passedDesc = "考试结果：" + score.toString() + "分";
                // Only passed equal to 1 reads as a pass; any other value, including 0, reads as a
                // fail.
                if (passed==1) passedDesc += "，通过";
                else passedDesc += "，不通过";
                itemHolder.tvExamResult.setText(passedDesc);
            }
            else itemHolder.tvExamResult.setVisibility(View.GONE);

            itemHolder.tvState.setText(examStateName);

            String iconUrl = item.getClassroomIcon();
            Date lastModified = item.getClassroomLastModified();
            // Without both an icon path and a modified date, the icon view is hidden, and with it
            // the state label set on it; otherwise the path becomes a local file name and a URL
            // that go to the loader with the date.
            if (Utils.isEmpty(iconUrl) || lastModified==null) {
                itemHolder.ivClassroomIcon.setVisibility(View.GONE);
            }
            else {
                String fileName = Utils.toFileName(iconUrl);
                String url = Utils.toUrl(iconUrl);
                itemHolder.ivClassroomIcon.setVisibility(View.VISIBLE);
                this.imageLoader.loadUrl(itemHolder.ivClassroomIcon, fileName, url, lastModified);
            }

            // A new listener is set on each bind and captures this bind's position, which is the
            // position the callback passes on.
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
     * Default handling, used only when the adapter is registered as its own listener: it checks
     * the position against the list, takes the holder from the clicked view's tag and shows a
     * dialog with the 1-based position, plan name and user name, e.g. position 0 shows item 1.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (position>=0 && position<this.items.size()) {
                ItemHolder itemHolder = (ItemHolder) view.getTag();
                String strMsg = String.format("第%d项，%s，%s", position + 1, itemHolder.planName, itemHolder.userName);
                DialogUtils.alert(this.context, strMsg);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Caches the row's views, found once by id per inflated layout, plus the two names that
     * onItemClick shows.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvPlanName;
        public TextView tvState;
        public LabelRoundedImageView ivClassroomIcon;
        public TextView tvPlanDescription;
        public TextView tvModeName;
        public TextView tvClassroomName;
        public TextView tvPlanTime;
        public TextView tvExamTime;
        public TextView tvExamResult;

        public String planName;
        public String userName;

        public ItemHolder(View itemView) {
            super(itemView);
            this.divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            this.tvPlanName = (TextView) itemView.findViewById(R.id.tvPlanName);
            this.tvState = (TextView) itemView.findViewById(R.id.tvState);
            this.ivClassroomIcon = (LabelRoundedImageView) itemView.findViewById(R.id.ivClassroomIcon);
            this.tvPlanDescription = (TextView) itemView.findViewById(R.id.tvPlanDescription);
            this.tvModeName = (TextView) itemView.findViewById(R.id.tvModeName);
            this.tvClassroomName = (TextView) itemView.findViewById(R.id.tvClassroomName);
            this.tvPlanTime = (TextView) itemView.findViewById(R.id.tvPlanTime);
            this.tvExamTime = (TextView) itemView.findViewById(R.id.tvExamTime);
            this.tvExamResult = (TextView) itemView.findViewById(R.id.tvExamResult);
        }
    }
}
