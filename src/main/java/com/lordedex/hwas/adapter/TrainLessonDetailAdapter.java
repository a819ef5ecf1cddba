/*
 * Shows a list of TrainClassLesson records as RecyclerView rows with time, state, title, price,
 * description and enrolment count, and decides which action control, if any, each row offers.
 * onBindViewHolder picks that control from several inputs: whether the viewer counts as the
 * teacher (isTeacher is 1 and userId equals teacherId), the lesson's stateId and syncFlag, the IM
 * group id and group state, and, for students, their own enrolment and payment counts. Each branch
 * turns on at most one of the seven controls. Clicks on the row or on any button are passed to the
 * listener set through setOnItemClickListener, together with the row position. The adapter itself
 * only forwards them.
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
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class TrainLessonDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    /**
     * Looks up the row's views once, by id, in the layout named by resId, so binding only has to
     * set text, visibility and listeners. Each cast assumes the layout has that id with the
     * matching widget type.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout divItem;
        public TextView tvTime;
        public TextView tvState;
        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvDesc;
        public TextView tvStudentCnt;
        public TextView tvJoined;
        public Button btnStart;
        public Button btnTeach;
        public Button btnLearn;
        public Button btnJoin;
        public Button btnPay;
        public Button btnLook;

        public ItemHolder(View itemView) {
            super(itemView);

            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvState = (TextView) itemView.findViewById(R.id.tvState);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvStudentCnt = (TextView) itemView.findViewById(R.id.tvStudentCnt);
            tvJoined = (TextView) itemView.findViewById(R.id.tvJoined);
            btnStart = (Button) itemView.findViewById(R.id.btnStart);
            btnTeach = (Button) itemView.findViewById(R.id.btnTeach);
            btnLearn = (Button) itemView.findViewById(R.id.btnLearn);
            btnJoin = (Button) itemView.findViewById(R.id.btnJoin);
            btnPay = (Button) itemView.findViewById(R.id.btnPay);
            btnLook = (Button) itemView.findViewById(R.id.btnLook);
        }
    }

    private static final String TAG = "TrainLessonDetailAdapter";

    /**
     * Receives every row and button click produced in onBindViewHolder. While it is null, clicks
     * do nothing.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    private Context context;
    private List<TrainClassLesson> items;
    private int resId;
    /**
     * userId, teacherId and isTeacher are only compared in onBindViewHolder. The teacher branch
     * needs isTeacher to be 1 and userId to equal teacherId. Any other combination, such as a
     * teacher looking at another teacher's class, takes the student branch.
     */
    private int userId = 0;             //当前用户
    private int teacherId = 0;          //老师编号
    private int isTeacher = 0;          //是否老师
    private boolean timOnline = false;  //IM在线

    /**
     * Stores the arguments as given. The list is kept by reference, so the caller and clearEx
     * change the same list that the adapter reads.
     */
    public TrainLessonDetailAdapter(Context context, int resId, List<TrainClassLesson> items, int userId, int teacherId,
                                    int isTeacher, boolean timOnline) {
        super();
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            this.userId = userId;
            this.teacherId = teacherId;
            this.isTeacher = isTeacher;
            this.timOnline = timOnline;
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Empties the shared list in place. The RecyclerView is not notified here, so the caller has
     * to notify the adapter before the rows go away.
     */
    public void clearEx() {
        try {
            items.clear();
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

            TrainClassLesson entity = items.get(position);

            Date beginTime = entity.getBeginTime();
            Date endTime = entity.getEndTime();
            int stateId = entity.getStateId();
            String stateName = entity.getStateName();
            String title = entity.getTitle();
            String contents = entity.getDescription();
            int price = entity.getPrice();
            // Prices are whole units, so 30 is shown as "¥30.00", while 0 or any negative value is
            // shown as "免费".
            String priceDesc = "免费";
            if (price > 0) {
                priceDesc = "¥" + price + ".00";
            }
            long studentCount = entity.getStudentCount();
            // Builds the first line from the lesson order plus the formatted begin/end range, with
            // "不限时间" passed as the fallback text to Utils.formatDateTimeRange.
            String timeDesc = "课次" + entity.getLessonOrder() + "：" + Utils.formatDateTimeRange(beginTime, endTime, "不限时间");

            holder.tvTime.setText(timeDesc);
            holder.tvState.setText(stateName);
            holder.tvTitle.setText(title);
            holder.tvDesc.setText(contents);
            holder.tvPrice.setText(priceDesc);
            holder.tvStudentCnt.setText("已报名" + studentCount + "人");

            //我的状态
            long myStudented = entity.getMyStudented();
            long myPayed = entity.getMyPayed();
            int syncFlag = entity.getSyncFlag();
            String timGroupId = entity.getTimGroupId();
            int timGroupState = entity.getTimGroupState();

            // All seven controls start GONE and each branch below switches on at most one of them.
            // A recycled holder therefore never keeps a control left over from the row it showed
            // before.
            int joinedVisibility = View.GONE;       //tvJoined, 已报名，已结束
            int payVisibility = View.GONE;          //btnPay, 付费
            int lookVisibility = View.GONE;         //btnLook, 查看
            int startVisibility = View.GONE;        //btnStart, 开课
            int teachVisibility = View.GONE;        //btnTeach, 上课
            int learnVisibility = View.GONE;        //btnLearn, 学习
            int joinVisibility = View.GONE;         //btnJoin, 加入

            if (isTeacher == 1 && userId == teacherId) {
                //老师
                if (stateId == 0 || stateId == 2 || stateId == 9) {
                    if (syncFlag != 2) {
                        startVisibility = View.VISIBLE;
                    } else {
                        if (Utils.isEmpty(timGroupId) && timGroupState == 2) {
                            lookVisibility = View.VISIBLE;
                        } else if (!Utils.isEmpty(timGroupId) && timGroupState == 1) {
                            teachVisibility = View.VISIBLE;
                        }
                    }
                } else if (stateId == 3) {
                    if (syncFlag == 2) {
                        lookVisibility = View.VISIBLE;
                    }
                }
            } else {
                //学生
                if (stateId == 0 || stateId == 2 || stateId == 9) {
                    if (myStudented > 0) {
                        // An enrolled but unpaid student sees pay unless syncFlag is 2 without a
                        // non-empty group in state 1. For example, syncFlag 2 with an empty group
                        // id leaves this row with no control.
                        if (myPayed <= 0) {//学生已报名、未付费
                            if (syncFlag != 2 || (!Utils.isEmpty(timGroupId) && timGroupState == 1)) {
                                payVisibility = View.VISIBLE;
                            }
                        } else {//已付费，判断老师是否上课了
                            // A paid student sees the "已报名" label while syncFlag is not 2. Once it
                            // is 2, the student sees learn if the group id is non-empty and its
                            // state is 1, and look otherwise.
                            if (syncFlag != 2) {//老师未开课（已报名）
                                holder.tvJoined.setText("已报名");
                                joinedVisibility = View.VISIBLE;
                            } else {
                                if (!Utils.isEmpty(timGroupId) && timGroupState == 1) {
                                    learnVisibility = View.VISIBLE;
                                } else {
                                    lookVisibility = View.VISIBLE;
                                }
                            }
                        }
                    } else {//学生未报名，直接报名
                        joinVisibility = View.VISIBLE;
                    }
                } else if (stateId == 1 || stateId == 8) {
                    if (myStudented > 0) {
                        if (myPayed > 0) {
                            holder.tvJoined.setText("已报名");
                            joinedVisibility = View.VISIBLE;
                        } else {
                            payVisibility = View.VISIBLE;
                        }
                    } else {
                        joinVisibility = View.VISIBLE;
                    }
                } else if (stateId == 3) {//停课
                    if (myStudented > 0) {
                        if (syncFlag == 2) {
                            lookVisibility = View.VISIBLE;
                        } else {
                            holder.tvJoined.setText("停课");
                            joinedVisibility = View.VISIBLE;
                        }
                    } else {
                        holder.tvJoined.setText("已结束");
                        joinedVisibility = View.VISIBLE;
                    }
                }
            }

            // Visibility is written only when it differs from the current value, which skips
            // redundant setVisibility calls on every bind.
            if (holder.tvJoined.getVisibility() != joinedVisibility) {
                holder.tvJoined.setVisibility(joinedVisibility);
            }
            if (holder.btnPay.getVisibility() != payVisibility) {
                holder.btnPay.setVisibility(payVisibility);
            }
            if (holder.btnLook.getVisibility() != lookVisibility) {
                holder.btnLook.setVisibility(lookVisibility);
            }
            if (holder.btnStart.getVisibility() != startVisibility) {
                holder.btnStart.setVisibility(startVisibility);
            }
            if (holder.btnTeach.getVisibility() != teachVisibility) {
                holder.btnTeach.setVisibility(teachVisibility);
            }
            if (holder.btnLearn.getVisibility() != learnVisibility) {
                holder.btnLearn.setVisibility(learnVisibility);
            }
            if (holder.btnJoin.getVisibility() != joinVisibility) {
                holder.btnJoin.setVisibility(joinVisibility);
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
            holder.btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.btnTeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.btnLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.btnLook.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed above a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces any earlier listener. Passing null switches click forwarding off.
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getLessonOrder());
            DialogUtils.alert(context, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

}
