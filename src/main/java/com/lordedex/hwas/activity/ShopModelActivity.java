/*
 * Lets the user pick one model from a good's child variants, plus a quantity, and returns both to
 * the caller as the activity result. onCreate reads the user id and the serialized good from the
 * intent extras, copies its children into items and preselects one. showData then builds the
 * single-column list, and showSelected fills the header with the chosen model's name, price and
 * icon. Item clicks move the checked flag and selectedGood, the quantity buttons step the quantity
 * field, and OK calls finishSelect. Exceptions in each callback are logged, not rethrown.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.GoodsModelAdapter;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 购物--选择型号
 */
public class ShopModelActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShopModelActivity";

    private Toolbar mToolbar;
    private TextView tvActivityTitle;


    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvPrice;
    private RecyclerView rvItems;
    private Button btnIncreaseQuantity;
    private EditText editQuantity;
    private Button btnDecreaseQuantity;
    private Button btnOK;

    private GoodsModelAdapter adapter;

    /**
     * Colour and alpha handed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    /**
     * Stays 0 unless the launching intent carries a positive "userId"; with 0, onCreate sets up
     * nothing beyond finding the views.
     */
    private int userId = 0;

    /**
     * Copy of the passed good's children; the adapter and every click handler work on this same
     * list.
     */
    private List<Goods> items;

    /**
     * Model returned by finishSelect; while it is null, OK shows an alert instead of finishing.
     */
    private Goods selectedGood;

    /**
     * Kept between 1 and 1000 by onClick and sent back as the "quantity" extra.
     */
    private int quantity = 1;

    private ImageLoader imageLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shop_model);

            mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
            this.setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) this.findViewById(R.id.tvActivityTitle);
            ivIcon = (ImageView) this.findViewById(R.id.ivIcon);
            tvName = (TextView) this.findViewById(R.id.tvName);
            tvPrice = (TextView) this.findViewById(R.id.tvPrice);
            rvItems = (RecyclerView) this.findViewById(R.id.rvItems);
            btnIncreaseQuantity = (Button) this.findViewById(R.id.btnIncreaseQuantity);
            editQuantity = (EditText) this.findViewById(R.id.editQuantity);
            btnDecreaseQuantity = (Button) this.findViewById(R.id.btnDecreaseQuantity);
            btnOK = (Button) this.findViewById(R.id.btnOK);

            imageLoader = new ImageLoader(ShopModelActivity.this, 0, 0, false);

            Bundle bundle = this.getIntent().getExtras();

            // getExtras returns null when the intent has no extras; the resulting exception is
            // caught and logged below.
            userId = bundle.getInt("userId", 0);

            Goods item = (Goods) bundle.getSerializable("good");
            if (userId > 0 && item != null) {
                List<Goods> children = item.getChildren();
                if (children != null && children.size() > 0) {
                    items = new ArrayList<>();
                    items.addAll(children);

                    // After the copy the passed good keeps no children; only its id is used from
                    // here on.
                    item.setChildren(null);
                } else {
                    // Without children there is nothing to choose, so listeners stay unset and the
                    // list and header stay empty.
                    return;
                }

                int selectedId = item.getId();
                // A positive id preselects the child with that id and marks it checked; if no
                // child matches, selectedGood stays null. Otherwise the first child becomes
                // selectedGood without being marked checked.
                if (selectedId > 0) {
                    for (Goods it : items) {
                        if (it.getId() == selectedId) {
                            selectedGood = it;
                            selectedGood.setChecked(true);
                            break;
                        }
                    }
                } else {
                    selectedGood = items.get(0);
                }

                btnDecreaseQuantity.setOnClickListener(ShopModelActivity.this);
                btnIncreaseQuantity.setOnClickListener(ShopModelActivity.this);
                btnOK.setOnClickListener(ShopModelActivity.this);

                showData();

                showSelected();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Each helper is cleared only if it was created, since onCreate can return or fail
            // before the adapter exists.
            if (imageLoader != null) {
                imageLoader.clearEx();
            }

            if (adapter != null) {
                adapter.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(ShopModelActivity.this, mColor, mAlpha);
        StatusBarUtil.setLightMode(ShopModelActivity.this);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Each quantity button moves quantity by one and clamps it to at most 1000 or at least
            // 1, then mirrors the value into editQuantity; for example, at 1000 a further step up
            // stays 1000.
            if (id == R.id.btnDecreaseQuantity) {
                quantity += 1;
                if (quantity > 1000) {
                    quantity = 1000;
                }

                editQuantity.setText("" + quantity);
            } else if (id == R.id.btnIncreaseQuantity) {
                quantity -= 1;
                if (quantity < 1) {
                    quantity = 1;
                }

                editQuantity.setText("" + quantity);
            } else if (id == R.id.btnOK) {
                // The edit text's contents are not read; finishSelect sends the quantity field.
                finishSelect();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void showData() {
        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager manager = new GridLayoutManager(ShopModelActivity.this, 1);
        manager.setSmoothScrollbarEnabled(true);
        rvItems.setLayoutManager(manager);

        adapter = new GoodsModelAdapter(ShopModelActivity.this, R.layout.item_goods_model, items);

        adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Positions outside items are ignored.
                    if (position < 0 || position >= items.size()) {
                        return;
                    }

                    // Keeps at most one item checked: the clicked item toggles and every other
                    // item is unchecked. Only a newly checked item becomes selectedGood and
                    // refreshes the header; unchecking the current item leaves selectedGood as it
                    // was, so OK still returns it.
                    for (int i = 0; i < items.size(); i++) {
                        Goods item = items.get(i);
                        if (i == position) {
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);

                                selectedGood = item;
                                showSelected();
                            }
                        } else {
                            item.setChecked(false);
                        }
                    }

                    // Full refresh, because several rows may change their checked state in one
                    // click.
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });

        rvItems.setAdapter(adapter);
        rvItems.setItemAnimator(new DefaultItemAnimator());
        rvItems.addItemDecoration(new SpacesItemDecoration(15));
    }

    private void showSelected() {
        if (selectedGood != null) {
            String name = selectedGood.getName();
            // The price is rounded to two decimals, half up; for example, 12.345 shows as ¥12.35
            // and 8 shows as ¥8.00.
            String price = "¥" + selectedGood.getPrice()
                    .setScale(2, RoundingMode.HALF_UP).toString();

            tvName.setText(name);
            tvPrice.setText(price);

            String icon = selectedGood.getIcon();
            Date lastModified = selectedGood.getLastModified();
            // The icon is loaded only when both an icon path and a last-modified date exist. The
            // file name and URL are derived from that path and passed to the loader together with
            // the date. Otherwise ivIcon keeps whatever image it already had.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String fileName = Utils.toFileName(icon);
                String url = Utils.toUrl(icon);
                imageLoader.loadUrl(ivIcon, fileName, url, lastModified);
            }
        }
    }

    private void finishSelect() {
        if (selectedGood != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The result carries the selected model under "good" and the quantity field under
            // "quantity"; the caller reads them after RESULT_OK.
            bundle.putSerializable("good", selectedGood);
            bundle.putInt("quantity", quantity);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            // Shown when no model is selected, with the message "please choose a product
            // specification first"; the activity stays open.
            DialogUtils.alert(ShopModelActivity.this, "请先选择商品规格");
        }
    }
}
