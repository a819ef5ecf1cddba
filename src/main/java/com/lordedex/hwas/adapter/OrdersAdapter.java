/*
 * Binds a list of Orders to RecyclerView rows, each inflated from the layout resource given to the
 * constructor and held in an ItemHolder. onBindViewHolder fills a row from the order and its first
 * detail line, loads the goods icon through the adapter's single ImageLoader, and shows or hides
 * the action buttons from the order's numeric state and its cancel-request flag. The row and every
 * button forward clicks to the one listener set with setOnItemClickListener, passing the clicked
 * view and the bound position. clearEx empties the loader and the item list together.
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
import com.lordedex.hwas.entity.OrderDetail;
import com.lordedex.hwas.entity.Orders;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "OrdersAdapter";
    private Context context;
    private int userId = 0;
    private int resId;
    private List<Orders> items;
    /**
     * One loader per adapter, built with the thumbnail width, height and resize flag passed to the
     * constructor, and shared by every row's icon.
     */
    private ImageLoader il;

    /**
     * The list is kept by reference, not copied, so clearEx and any later change the caller makes
     * act on the same list. If building the loader throws, the error is only logged and the fields
     * assigned after the failing step keep their defaults.
     */
    public OrdersAdapter(Context context, int userId, int resId, List<Orders> items, int thumb_width, int thumb_height, boolean resizeAllow) {
        try {
            this.context = context;
            this.userId = userId;
            this.resId = resId;
            this.items = items;
            this.il = new ImageLoader(context, thumb_width, thumb_height, resizeAllow);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * The loader is cleared before the list. No change notification is sent from here, so the
     * RecyclerView learns of the empty list only when it is told separately.
     */
    public void clearEx() {
        try {
            if (this.il != null) this.il.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Looks up every view of one row once, when the holder is created, so binding never searches
     * the layout again; the layout passed as resId has to contain all of these ids.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvTime;
        public TextView tvState;
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvPrice;
        public TextView tvQuantity;
        public TextView tvAmountLbl;
        public TextView tvAmountVal;
        public LinearLayout divActionBar;
        public Button btnDel;
        public Button btnPay;
        public Button btnCancel;
        public Button btnRecv;
        public Button btnComment;

        public ItemHolder(View v) {
            super(v);

            this.divItem = (LinearLayout) v.findViewById(R.id.divItem);
            this.tvTime = (TextView) v.findViewById(R.id.tvTime);
            this.tvState = (TextView) v.findViewById(R.id.tvState);
            this.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            this.tvName = (TextView) v.findViewById(R.id.tvName);
            this.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            this.tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
            this.tvAmountLbl = (TextView) v.findViewById(R.id.tvAmountLbl);
            this.tvAmountVal = (TextView) v.findViewById(R.id.tvAmountVal);
            this.divActionBar = (LinearLayout) v.findViewById(R.id.divActionBar);
            this.btnDel = (Button) v.findViewById(R.id.btnDel);
            this.btnPay = (Button) v.findViewById(R.id.btnPay);
            this.btnCancel = (Button) v.findViewById(R.id.btnCancel);
            this.btnRecv = (Button) v.findViewById(R.id.btnRecv);
            this.btnComment = (Button) v.findViewById(R.id.btnComment);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // attachToRoot is false because RecyclerView adds the row itself; passing the parent
            // still lets the layout's own layout parameters apply.
            View v = LayoutInflater.from(context).inflate(resId, parent, false);
            viewHolder = new OrdersAdapter.ItemHolder(v);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The cast holds because onCreateViewHolder only ever creates ItemHolder instances.
            final OrdersAdapter.ItemHolder vh = (OrdersAdapter.ItemHolder) holder;
            Orders orders = items.get(position);
            List<OrderDetail> details = orders.getDetails();
            // Only the first detail line supplies the name, price, icon and quantity shown; an
            // order with no details shows those fields blank.
            OrderDetail detail = details.isEmpty() ? null : details.get(0);
            String timeStr = Utils.formatDateTime(orders.getOrderDate());
            vh.tvTime.setText(timeStr);
            int stateId = orders.getStateId();
            String stateName = orders.getStateName();
            int cancelRequest = orders.getCancelRequest();
            // State 6 appends the order's comment content in full-width parentheses. Otherwise a
            // pending cancel request (cancelRequest 1) appends a fixed note unless the state is 7,
            // so state 3 with cancelRequest 1 gets the note and state 7 never does.
            if (stateId == 6) {
                stateName = stateName + "（" + orders.getCommentContent() + "）";
            } else if (cancelRequest == 1 && stateId != 7) {
                stateName = stateName + "（已申请退款）";
            }
            vh.tvState.setText(stateName);
            String name = detail != null ? detail.getGoodsName() : "";
            // The price is rounded half-up to two decimal places, so 12.345 shows as ¥12.35 and 5
            // as ¥5.00.
            String priceStr = detail != null ? "¥" + detail.getPrice().setScale(2, RoundingMode.HALF_UP).toString() : "";
            vh.tvName.setText(name);
            vh.tvPrice.setText(priceStr);
            String icon = detail != null ? detail.getGoodsIcon() : null;
            Date lastModified = detail != null ? detail.getGoodsLastModified() : null;
            // The icon loads only when it has both a name and a modified date; otherwise the
            // ImageView is cleared.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String itemfile = Utils.toFileName(icon);
                String urlstr = Utils.toUrl(icon);
                il.loadUrl(vh.ivIcon, itemfile, urlstr, lastModified);
            } else {
                vh.ivIcon.setImageDrawable(null);
            }
            int quantity = detail != null ? detail.getQuantity() : 0;
            // An order with no details leaves the quantity text blank rather than showing x0.
            vh.tvQuantity.setText(detail != null ? "x" + quantity : "");

            String amountStr = "¥" + orders.getAmount().setScale(2, RoundingMode.HALF_UP).toString();
            // The count is the number of detail lines, not the sum of their quantities: three
            // lines of two units each read 共3件商品.
            String amountLblStr = "共" + details.size() + "件商品 共计：";
            vh.tvAmountLbl.setText(amountLblStr);
            vh.tvAmountVal.setText(amountStr);

            // States 2 to 5 show the action bar. Every check below sets each button both ways
            // because a recycled holder keeps whatever visibility the previous row left on it.
            if (stateId >= 2 && stateId <= 5) {
                vh.divActionBar.setVisibility(View.VISIBLE);
            } else {
                vh.divActionBar.setVisibility(View.GONE);
            }
            if (stateId == 2) {
                vh.btnPay.setVisibility(View.VISIBLE);
                vh.btnDel.setVisibility(View.VISIBLE);
            } else {
                vh.btnPay.setVisibility(View.GONE);
                vh.btnDel.setVisibility(View.GONE);
            }
            // In states 3, 4 and 5 the cancel button appears only while no cancel request is
            // pending, so state 4 with cancelRequest 1 shows the receive button but not cancel.
            if (stateId == 3 || stateId == 4 || stateId == 5) {
                if (cancelRequest != 1) {
                    vh.btnCancel.setVisibility(View.VISIBLE);
                } else {
                    vh.btnCancel.setVisibility(View.GONE);
                }
            } else {
                vh.btnCancel.setVisibility(View.GONE);
            }
            if (stateId == 4) {
                vh.btnRecv.setVisibility(View.VISIBLE);
            } else {
                vh.btnRecv.setVisibility(View.GONE);
            }
            if (stateId == 5) {
                vh.btnComment.setVisibility(View.VISIBLE);
            } else {
                vh.btnComment.setVisibility(View.GONE);
            }
            // All six listeners pass the position captured at bind time; the receiver tells the
            // row and the buttons apart by the view argument.
            vh.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnRecv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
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
    public int getItemViewType(int position) {
        // There is a single view type, so any holder can be reused for any row.
        return 0;
    }

    /**
     * Null until setOnItemClickListener is called; until then, clicks do nothing.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            String ss = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getDescription());
            DialogUtils.alert(context, ss);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
