/*
 * Shows a list of TrainClassSignin records as RecyclerView rows, each with the student's name and
 * a three-option radio group for that student's state. On binding, stateId 1, 2 or 3 checks the
 * matching button, and any other value clears the group. The divider is hidden on the last row.
 * Clicks on the row or on any of the three radio buttons are passed with the row position to the
 * listener set through setOnItemClickListener. The adapter does not store the chosen state back
 * into the record.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClassSignin;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class TrainLookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    /**
     * Finds the row container, the name text, the radio group, its three buttons and the divider
     * once, by id, in the layout passed as resId.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout divItem;
        public RadioGroup rbtnPresentState;
        public RadioButton rbtnPresentState1;
        public RadioButton rbtnPresentState2;
        public RadioButton rbtnPresentState3;

        public TextView tvTitle;

        public View divDivider;

        public ItemHolder(View itemView) {
            super(itemView);

            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            rbtnPresentState = (RadioGroup) itemView.findViewById(R.id.rbtnPresentState);
            rbtnPresentState1 = (RadioButton) itemView.findViewById(R.id.rbtnPresentState1);
            rbtnPresentState2 = (RadioButton) itemView.findViewById(R.id.rbtnPresentState2);
            rbtnPresentState3 = (RadioButton) itemView.findViewById(R.id.rbtnPresentState3);

            divDivider = (View) itemView.findViewById(R.id.divDivider);
        }
    }

    private static final String TAG = "TrainLookAdapter";

    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    private Context context;
    private List<TrainClassSignin> items;
    private int resId;

    /**
     * A null list is replaced with an empty ArrayList so that size and clear calls have a list to
     * work on. A non-null list is kept by reference and shared with the caller.
     */
    public TrainLookAdapter(Context context, int resId, List<TrainClassSignin> items) {
        super();
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Clears the shared list in place, skipping an empty one. The RecyclerView is not notified, so
     * the caller has to do that.
     */
    public void clearEx() {
        try {
            if (items != null && items.size() > 0) {
                items.clear();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            return new ItemHolder(view);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;

            TrainClassSignin entity = items.get(position);

            String studentName = entity.getStudentName();
            holder.tvTitle.setText(studentName);

            // Maps stateId 1, 2 and 3 to the first, second and third button. Any other value, such
            // as 0, clears the group so that a recycled row does not keep the previous student's
            // choice.
            if (entity.getStateId() == 1) {
                holder.rbtnPresentState.check(R.id.rbtnPresentState1);
            } else if (entity.getStateId() == 2) {
                holder.rbtnPresentState.check(R.id.rbtnPresentState2);
            } else if (entity.getStateId() == 3) {
                holder.rbtnPresentState.check(R.id.rbtnPresentState3);
            } else{//未设置状态
                holder.rbtnPresentState.clearCheck();
            }

            //最后一项不显示分隔线
            if (position + 1 == items.size()) {
                holder.divDivider.setVisibility(View.GONE);
            } else {
                holder.divDivider.setVisibility(View.VISIBLE);
            }

            //绑定事件（父）
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            //绑定事件（子）
            holder.rbtnPresentState1.setEnabled(true);
            holder.rbtnPresentState2.setEnabled(true);
            holder.rbtnPresentState3.setEnabled(true);
            // Each button reports its own view and the row position. Because the adapter never
            // writes the tapped choice into the entity, the next bind shows whatever stateId then
            // holds.
            holder.rbtnPresentState1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.rbtnPresentState2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.rbtnPresentState3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // The constructor replaces a null list, but the null check still keeps the count at zero
        // if items ends up null.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a student when the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces any earlier listener. Passing null makes every click do nothing.
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getStudentName());
            DialogUtils.alert(context, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

}
