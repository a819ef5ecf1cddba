/*
 * Horizontal row of mutually exclusive toggle buttons, one per ToggleButtonItem, of which at most
 * one is checked at a time. setItems inflates a button for each item and gives each an equal share
 * of the width. It keeps the buttons and the items in two parallel lists whose indexes match. A
 * tap, setSelectedId and setSelectedItem all end in setSelectedPosition, which checks only the
 * chosen button, records the selection and tells the registered OnSelectChangedListener. setItems
 * must run before any selection call, since selection only walks the lists it fills.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.lordedex.hwas.R;
import com.lordedex.hwas.activity.BaseActivity;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ToggleButtonGroup extends LinearLayout {

    private final static String TAG = "ToggleButtonGroup";

    private BaseActivity baseActivity;
    private int resId;
    /**
     * Parallel to btns: items.get(i) is the item shown by btns.get(i), and each add and remove
     * keeps the two lists in step.
     */
    private List<ToggleButtonItem> items = new ArrayList<ToggleButtonItem>();
    private List<ToggleButton> btns = new ArrayList<ToggleButton>();
    /**
     * -1 means nothing is selected; it is set together with selectedBtn and selectedItem, and only
     * by setSelectedPosition.
     */
    private int selectedPosition = -1;
    private ToggleButton selectedBtn = null;
    private ToggleButtonItem selectedItem = null;

    public ToggleButtonGroup(Context context) {
        super(context);
    }

    public ToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends one button per item after any buttons already present, so a second call without
     * clearItems makes the row longer. A null or empty list only stores baseActivity and resId. An
     * exception while inflating ends the loop and is logged, and the buttons added so far stay in
     * place.
     */
    public void setItems(BaseActivity baseActivity, int resId, List<ToggleButtonItem> items) {
        try {
            this.baseActivity = baseActivity;
            this.resId = resId;
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    ToggleButtonItem item = items.get(i);
                    LayoutInflater inflater = LayoutInflater.from(baseActivity);
                    // resId is inflated against this group but not attached to it; only the view
                    // with id btnAction is kept and added.
                    View inflaterView = inflater.inflate(resId, this, false);
                    ToggleButton btn = inflaterView.findViewById(R.id.btnAction);
                    // Zero width with weight 1 makes the buttons split the row equally, so three
                    // buttons each take a third.
                    LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                    btn.setLayoutParams(lp);
                    // The same text is used in both states, so checking a button changes its look
                    // but not its label.
                    btn.setTextOff(item.getName());
                    btn.setTextOn(item.getName());
                    btn.setChecked(false);
                    btn.setTag(item);

                    this.btns.add(btn);
                    this.items.add(item);
                    this.addView(btn);

                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (v != null && v instanceof ToggleButton) {
                                    ToggleButton btn = (ToggleButton) v;
                                    // The position is looked up at click time rather than
                                    // captured, so it stays right after the lists are rebuilt; a
                                    // button no longer in btns gives -1 and is ignored.
                                    int position = btns.indexOf(btn);
                                    if (position >= 0 && position < ToggleButtonGroup.this.items.size()) {
                                        ToggleButtonGroup.this.setSelectedPosition(position);
                                    }
                                }
                            } catch (Exception ex) {
                                LogUtil.log(TAG, ex.getMessage());
                            }
                        }
                    });

                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearItems() {
        if (this.btns != null && this.btns.size() > 0) {
            // Walks from the end, so index i still points at the matching item while later entries
            // are being removed.
            for (int i = this.btns.size() - 1; i >= 0; i--) {
                ToggleButton btn = this.btns.get(i);
                ToggleButtonItem item = this.items.get(i);
                this.removeView(btn);
                this.btns.remove(btn);
                this.items.remove(item);
            }
        }
    }

    /**
     * Receives every successful selection, whether it comes from a tap or from code; when it is
     * null, selections are recorded silently.
     */
    private OnSelectChangedListener mOnSelectChangedListener;

    public void setOnSelectChangedListener(OnSelectChangedListener l) {
        this.mOnSelectChangedListener = l;
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(View view, ToggleButtonItem item, int position);
    }

    /**
     * Shows the item's name and its 1-based position in an alert, so position 0 reads as item 1; a
     * null item shows nothing.
     */
    public void onSelectChanged(View view, ToggleButtonItem item, int position) {
        if (item != null) {
            try {
                String message = String.format("您点击了第%d项，条项名称是%s", position + 1, item.getName());
                DialogUtils.alert(this.getContext(), message);
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Selects the first item whose getId equals id; when none matches, the current selection is
     * left as is and no listener fires.
     */
    public void setSelectedId(int id) {
        if (this.items != null && this.items.size() > 0) {
            int pos = -1;
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).getId() == id) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                setSelectedPosition(pos);
            }
        }
    }

    public void setSelectedItem(ToggleButtonItem item) {
        // contains and indexOf use the item's equals, so an equal but distinct item selects the
        // first match.
        if (this.items != null && this.items.size() > 0 && this.items.contains(item)) {
            int position = this.items.indexOf(item);
            setSelectedPosition(position);
        }
    }

    public ToggleButtonItem getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * Checks the button at position and unchecks the rest, even when that position is already
     * selected, so the listener fires again on a repeat tap. An out-of-range position, such as -1
     * or 5 with three buttons, unchecks every button, clears the selection and notifies no one.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = -1;
        selectedBtn = null;
        selectedItem = null;
        if (this.btns != null && this.btns.size() > 0) {
            for (int i = 0; i < this.btns.size(); i++) {
                ToggleButton btn = this.btns.get(i);
                if (i == position) {
                    btn.setChecked(true);
                    selectedPosition = position;
                    selectedBtn = btn;
                    selectedItem = this.items.get(i);
                } else {
                    btn.setChecked(false);
                }
            }
            if (selectedPosition >= 0 && mOnSelectChangedListener != null) {
                mOnSelectChangedListener.onSelectChanged(selectedBtn, selectedItem, selectedPosition);
            }
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
