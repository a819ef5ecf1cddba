/*
 * Builds and immediately shows AlertDialogs of three kinds: a tip with at most one button, a
 * confirm with OK and/or cancel buttons plus optional highlighted text, and a list picker. Each
 * short overload forwards to one full alert, confirm or select method and passes empty strings for
 * the parts it leaves out. Utils.isEmpty on the title, the button texts and tipsFocus then decides
 * the layout. Each full method configures a Builder, calls create and show, and styles the buttons
 * only afterwards, because getButton reaches the button views only once show has built them. The
 * shown dialog is returned so the caller can dismiss it.
 */
package com.lordedex.hwas.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;

/**
 * 自定义弹出窗口: 单选项, 列表选项, 询问确认
 */
public final class DialogUtils {
    /**
     * 提示(样式间空)
     */
    public static AlertDialog alert(final Context context, String tips) {
        // An empty title and an empty button text give a bold tip padded 60 above and below. No
        // button is added, and the dialog stays cancelable.
        return alert(context, "", tips, "");
    }

    /**
     * 提示(标题)
     */
    public static AlertDialog alert(final Context context, String title, String tips) {
        return alert(context, title, tips, "");
    }

    /**
     * 提示(样式间空)
     */
    public static AlertDialog alertWithOk(final Context context, String tips) {
        // "确定" is the only button, so the dialog becomes non-cancelable and that button is the way
        // to close it.
        return alert(context, "", tips, "确定");
    }

    /**
     * 提示(标题)
     */
    public static AlertDialog alertWithOk(final Context context, String title, String tips) {
        return alert(context, title, tips, "确定");
    }

    /**
     * 提示样式的自定义弹窗
     */
    public static AlertDialog alert(final Context context, String title, String tips, String btnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int tipsColor = ContextCompat.getColor(context, R.color.tx_black);

        boolean isTxEmpty = Utils.isEmpty(title);
        TextView tvTips = new TextView(context);
        tvTips.setText(tips);
        // paddingH is the tip's top padding. It is 60 with no title, and 10 when a title view is
        // added, since the title brings its own 30 top padding.
        int paddingH = 60;
        if(!isTxEmpty) {
            tipsColor = ContextCompat.getColor(context, R.color.tx_gray);
            paddingH = 10;
            // 放在Title下面的TextView
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setPadding(10, 30, 10, 10);
            tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.tx_black));
            tvTitle.getPaint().setFakeBoldText(true);
            builder.setCustomTitle(tvTitle);
        } else {
            // With no title, the tip text itself is drawn fake-bold in black. With a title, the
            // tip is gray and not bold.
            tvTips.getPaint().setFakeBoldText(true);
        }
        tvTips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvTips.setTextSize(18f);
        tvTips.setTextColor(tipsColor);
        // The bottom padding is 10 when a button sits below and 60 when none does. For example,
        // alert(ctx, "", tips, "") pads 60 on both top and bottom.
        tvTips.setPadding(10, paddingH, 10, !Utils.isEmpty(btnText)?10:60);
        builder.setView(tvTips);
        if(!Utils.isEmpty(btnText)) {
            // With a button present, the back key cannot close the dialog. The button's listener
            // only dismisses it and reports nothing to the caller.
            builder.setCancelable(false);
            if (!Utils.isEmpty(btnText))
                builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        } else {
            builder.setCancelable(true);
        }
        AlertDialog alertDialog = builder.create();
        // show must come before the styling below; otherwise getButton has no button view to
        // return.
        alertDialog.show();

        if(!Utils.isEmpty(btnText)) {
            // 设置按钮文字颜色和大小
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The cast assumes the button bar lays its buttons out with LinearLayout.LayoutParams.
            // MATCH_PARENT stretches the single button across the whole bar.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) btn.getLayoutParams();
            layout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            btn.setLayoutParams(layout);
            btn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            btn.setTextSize(18f);
            btn.getPaint().setFakeBoldText(true);
        }
        return alertDialog;
    }

    /**
     * 询问(样式间空)
     */
    public static AlertDialog confirm(final Context context, String title, String tips, final DialogInterface.OnClickListener okListener) {
        // Passing an empty cancel text means only the OK button is shown; the confirmWithCancel variants
        // add a "取消" button.
        return confirm(context, title, tips, "", "确定", okListener, "", null);
    }

    /**
     * 询问(样式间空)
     */
    public static AlertDialog confirmWithCancel(final Context context, String title, String tips, final DialogInterface.OnClickListener okListener) {
        // Passes 取消 with a null cancel listener, so the cancel button only dismisses. Having any
        // button also makes the dialog non-cancelable.
        return confirm(context, title, tips, "", "确定", okListener, "取消", null);
    }

    /**
     * 询问(样式间空)
     */
    public static AlertDialog confirm(final Context context, String title, String tips, String btnOkText, final DialogInterface.OnClickListener okListener) {
        // A custom OK text with no cancel button.
        return confirm(context, title, tips, "", btnOkText, okListener, "", null);
    }

    /**
     * 询问(样式间空)
     */
    public static AlertDialog confirmWithCancel(final Context context, String title, String tips, String btnOkText, final DialogInterface.OnClickListener okListener) {
        return confirm(context, title, tips, "", btnOkText, okListener, "取消", null);
    }

    /**
     * 询问(标题)
     */
    public static AlertDialog confirmWithFocus(final Context context, String title, String tips, String tipsFocus, String btnOkText, final DialogInterface.OnClickListener okListener) {
        // A non-empty tipsFocus adds a second line under the tip, red, bold and size 24. An empty
        // one falls back to the plain tip layout.
        return confirm(context, title, tips, tipsFocus, btnOkText, okListener, "", null);
    }

    /**
     * 询问(标题)
     */
    public static AlertDialog confirmWithFocusAndCancel(final Context context, String title, String tips, String tipsFocus, String btnOkText, final DialogInterface.OnClickListener okListener) {
        return confirm(context, title, tips, tipsFocus, btnOkText, okListener, "取消", null);
    }

    /**
     * 询问(标题)
     */
    public static AlertDialog confirmWithFocus(final Context context, String title, String tips, String tipsFocus, final DialogInterface.OnClickListener okListener) {
        return confirm(context, title, tips, tipsFocus, "确定", okListener, "", null);
    }

    /**
     * 询问(标题)
     */
    public static AlertDialog confirmWithFocusAndCancel(final Context context, String title, String tips, String tipsFocus, final DialogInterface.OnClickListener okListener) {
        return confirm(context, title, tips, tipsFocus, "确定", okListener, "取消", null);
    }

    /**
     * 询问(标题)弹窗
     */
    public static AlertDialog confirm(final Context context, String title, String tips, String tipsFocus, String btnOkText, final DialogInterface.OnClickListener okListener, String btnCancelText, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int tipsColor = ContextCompat.getColor(context, R.color.tx_black);

        boolean isTxEmpty = Utils.isEmpty(title);
        TextView tvTips = new TextView(context);
        tvTips.setText(tips);
        int paddingH = 60;
        if(!isTxEmpty) {
            tipsColor = ContextCompat.getColor(context, R.color.tx_gray);
            paddingH = 10;
            // 放在Title下面的TextView
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setPadding(10, 30, 10, 10);
            tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.tx_black));
            tvTitle.getPaint().setFakeBoldText(true);
            builder.setCustomTitle(tvTitle);
        } else {
            tvTips.getPaint().setFakeBoldText(true);
        }
        tvTips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvTips.setTextSize(18f);
        tvTips.setTextColor(tipsColor);
        // The bottom padding is 10 if either button text is non-empty, and 60 only when both are
        // empty.
        tvTips.setPadding(10, paddingH, 10, (!Utils.isEmpty(btnOkText) || !Utils.isEmpty(btnCancelText))?10:60);

        if(Utils.isEmpty(tipsFocus)) { // 无需特别提示内容
            builder.setView(tvTips);
        } else {
            // The vertical LinearLayout stacks the tip above the focus line. Both are centered and
            // sized to their content.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // 设置布局中添加子元素的方向
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            linearLayout.addView(tvTips);

            TextView tvFocus = new TextView(context);
            tvFocus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tvFocus.setText(tipsFocus);
            tvFocus.setTextSize(24);
            tvFocus.getPaint().setFakeBoldText(true);
            tvFocus.setTextColor(ContextCompat.getColor(context, R.color.tx_red));
            linearLayout.addView(tvFocus);
            builder.setView(linearLayout);
        }

        // Either button makes the dialog non-cancelable. With both texts empty it has no buttons
        // and stays cancelable, so the back key is then the way out.
        if(!Utils.isEmpty(btnOkText) || !Utils.isEmpty(btnCancelText)) {
            builder.setCancelable(false);

            if (!Utils.isEmpty(btnOkText))
                builder.setPositiveButton(btnOkText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss runs before the caller's listener, so okListener always sees a
                        // dialog that is already closing. A null okListener is allowed and just
                        // closes it.
                        dialog.dismiss();
                        if (okListener != null) {
                            okListener.onClick(dialog, which);
                        }
                    }
                });
            if (!Utils.isEmpty(btnCancelText))
                builder.setNeutralButton(btnCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                });
        } else
            builder.setCancelable(true);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        if(!Utils.isEmpty(btnOkText) || !Utils.isEmpty(btnCancelText)) {
            if (!Utils.isEmpty(btnOkText)) {
                // 设置按钮文字颜色和大小
                Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) btn.getLayoutParams();
                // A lone OK button is stretched to full width. With a cancel button too, each
                // button gets weight 10, so they share the leftover bar space evenly.
                if(Utils.isEmpty(btnCancelText)) {
                    layout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                } else {
                    layout.weight = 10;
                }
                btn.setLayoutParams(layout);
                btn.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                btn.setTextSize(18f);
                btn.getPaint().setFakeBoldText(true);
            }

            if (!Utils.isEmpty(btnCancelText)) {
                // 设置按钮文字颜色和大小
                Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) btn.getLayoutParams();
                // Matches the OK button's weight of 10. The cancel button is gray and not bold,
                // while OK is colorPrimary and bold.
                layout.weight = 10;
                btn.setLayoutParams(layout);
                btn.setTextColor(ContextCompat.getColor(context, R.color.tx_gray));
                btn.setTextSize(18f);
            }
        }
        return alertDialog;
    }

    /**
     * 单独列表选择对话框
     */
    public static AlertDialog select(final Context context, String[] values, final DialogInterface.OnClickListener selectedListener, int gravity, boolean isNeedCancel) {
        // Each string is shown through the item_dialog_select layout and written into its tvTitle
        // view.
        ArrayAdapter<String> strArrAdapter = new ArrayAdapter<>(context, R.layout.item_dialog_select, R.id.tvTitle, values);
        return select(context, strArrAdapter, selectedListener, gravity, isNeedCancel);
    }

    /**
     * 单独列表选择对话框
     */
    public static AlertDialog select(final Context context, String[] values, final DialogInterface.OnClickListener selectedListener) {
        // Centered, with a 取消 button. selectAtBottom and selectAtTop differ only in the gravity
        // they pass.
        return select(context, values, selectedListener, Gravity.CENTER, true);
    }

    /**
     * 单独底部列表选择对话框
     */
    public static AlertDialog selectAtBottom(final Context context, String[] values, final DialogInterface.OnClickListener selectedListener) {
        return select(context, values, selectedListener, Gravity.BOTTOM, true);
    }

    /**
     * 单独顶部列表选择对话框
     */
    public static AlertDialog selectAtTop(final Context context, String[] values, final DialogInterface.OnClickListener selectedListener) {
        return select(context, values, selectedListener, Gravity.TOP, true);
    }

    /**
     * @summary 单独列表选择对话框
     */
    public static AlertDialog select(final Context context, ArrayAdapter adapter, final DialogInterface.OnClickListener selectedListener, int gravity, boolean isNeedCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setAdapter hands the tapped position to selectedListener as which. Tapping an item also
        // closes the list dialog.
        builder.setAdapter(adapter, selectedListener);
        // The dialog is cancelable whether or not isNeedCancel adds the button.
        builder.setCancelable(true);
        if(isNeedCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog selectDialog = builder.create();
        selectDialog.show();
        // 设置按钮文字颜色和大小
        if(isNeedCancel) {
            Button btnCancel = selectDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
            layout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            btnCancel.setLayoutParams(layout);
            btnCancel.setTextColor(ContextCompat.getColor(context, R.color.tx_gray));
            btnCancel.setTextSize(18f);
        }
        // Window gravity is set after show and moves the whole dialog to the top, center or bottom
        // according to the gravity argument.
        selectDialog.getWindow().setGravity(gravity);
        return selectDialog;
    }
}
