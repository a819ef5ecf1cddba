/*
 * Shows a three-column grid of calligraphy samples that match a keyword, fetched from the server
 * for the selected font category and type. onCreate reads the keyword and default category from
 * the intent and, when a keyword is present, selects a font toggle through setDefaultFontType.
 * toggleFontType sets fontCategoryId and typeId from the pressed toggle and calls loadData, which
 * posts both values with the keyword. The response is parsed and filtered into items, and showData
 * binds them to a new DictAdapter. Tapping a cell opens DictionaryViewActivity with the keyword,
 * the model and, when the cell's holder has them, its image file name, URL and timestamp.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.DictAdapter;
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DictionaryResultActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = DictionaryResultActivity.class.getSimpleName();

    /**
     * Replaced by a new list on every server response; the item click handler indexes into it, so
     * it must be the same list the current adapter was built on.
     */
    private List<CalligraphyModel> items;

    private Toolbar mToolbar;

    /**
     * Colour and alpha passed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private TextView tvActivityTitle;
    private RecyclerView rvItems;
    private ToggleButton btnFontType1;
    private ToggleButton btnFontType2;
    private ToggleButton btnFontType3;
    private ToggleButton btnFontType4;
    private ToggleButton btnFontType5;
    private ToggleButton btnFontType6;

    /**
     * Read from the intent and used only by setDefaultFontType to choose the toggle selected
     * first.
     */
    private int fontCategoryIdDefault = 0;
    /**
     * Both are sent as request parameters; fontCategoryId stays 0 until a toggle is selected.
     */
    private int fontCategoryId = 0;
    private int typeId = 0;
    private String keyword;

    private DictAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dictionary_result);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnFontType1 = (ToggleButton) findViewById(R.id.btnFontType1);
            btnFontType2 = (ToggleButton) findViewById(R.id.btnFontType2);
            btnFontType3 = (ToggleButton) findViewById(R.id.btnFontType3);
            btnFontType4 = (ToggleButton) findViewById(R.id.btnFontType4);
            btnFontType5 = (ToggleButton) findViewById(R.id.btnFontType5);
            btnFontType6 = (ToggleButton) findViewById(R.id.btnFontType6);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            btnFontType1.setOnClickListener(this);
            btnFontType2.setOnClickListener(this);
            btnFontType3.setOnClickListener(this);
            btnFontType4.setOnClickListener(this);
            btnFontType5.setOnClickListener(this);
            btnFontType6.setOnClickListener(this);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fontCategoryIdDefault = extras.getInt("fontCategoryIdDefault", 0);

                keyword = extras.getString("keyword", "");
                // Without a keyword no toggle is selected and no request is made, so the grid
                // stays empty.
                if(!Utils.isEmpty(keyword)){
                    setDefaultFontType();
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the adapter from the most recent load, if any was created.
            clearItems();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnFontType1:
                case R.id.btnFontType2:
                case R.id.btnFontType3:
                case R.id.btnFontType4:
                case R.id.btnFontType5:
                case R.id.btnFontType6:
                    // All six toggles share one handler, which keeps them mutually exclusive and
                    // reloads the grid.
                    toggleFontType(v.getId());
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    // Non-positive ids select the first font type, ids above 5 the last one
    private void setDefaultFontType() {
        int vid = 0;
        // Example: an extra of 0 becomes 1 and selects btnFontType1, while 4 selects btnFontType4.
        switch(fontCategoryIdDefault <= 0 ? 1 : fontCategoryIdDefault){
            case 1:
                vid = R.id.btnFontType1;
                break;
            case 2:
                vid = R.id.btnFontType2;
                break;
            case 3:
                vid = R.id.btnFontType3;
                break;
            case 4:
                vid = R.id.btnFontType4;
                break;
            case 5:
                vid = R.id.btnFontType5;
                break;
            case 6:
            default:
                vid = R.id.btnFontType6;
                break;
        }
        toggleFontType(vid);
    }

    /**
     * Each of the six checks sets its own toggle to checked or unchecked, so at most one stays
     * checked. Toggles 1 to 5 give categories 1 to 5, and toggle 6 gives category 1. typeId is set
     * only by the sixth check, which runs for every vid. Example: vid of btnFontType3 gives
     * fontCategoryId 3 and typeId 2, and vid of btnFontType6 gives fontCategoryId 1 and typeId 3.
     * An id that matches no toggle leaves fontCategoryId unchanged.
     */
    private void toggleFontType(int vid){
        if(vid == btnFontType1.getId())
        {
            fontCategoryId = 1;
            btnFontType1.setChecked(true);
        }
        else
            btnFontType1.setChecked(false);
        if(vid == btnFontType2.getId())
        {
            fontCategoryId = 2;
            btnFontType2.setChecked(true);
        }
        else
            btnFontType2.setChecked(false);
        if(vid == btnFontType3.getId())
        {
            fontCategoryId = 3;
            btnFontType3.setChecked(true);
        }
        else
            btnFontType3.setChecked(false);
        if(vid == btnFontType4.getId())
        {
            fontCategoryId = 4;
            btnFontType4.setChecked(true);
        }
        else
            btnFontType4.setChecked(false);
        if(vid == btnFontType5.getId())
        {
            fontCategoryId = 5;
            btnFontType5.setChecked(true);
        }
        else
            btnFontType5.setChecked(false);
        if(vid == btnFontType6.getId())
        {
            fontCategoryId = 1;
            typeId = 3;
            btnFontType6.setChecked(true);
        }
        else
        {
            typeId = 2;
            btnFontType6.setChecked(false);
        }
        // typeId is always 2 or 3 at this point, so the check skips loading only while
        // fontCategoryId is still 0.
        if(typeId > 0 && fontCategoryId > 0){
            loadData();
        }
    }

    private void clearItems(){
        if(adapter != null)  adapter.clearEx();
    }

    private void loadData(){
        // The old results are cleared before the keyword check, so an empty keyword still leaves
        // an empty grid.
        clearItems();

        if(Utils.isEmpty(keyword)) {
            return;
        }

        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("categoryId", String.valueOf(fontCategoryId)));
        postData.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
        postData.add(new BasicNameValuePair("keyword", String.valueOf(keyword)));
        // The call is asynchronous: onFinish or onError runs later, and onFinish replaces items
        // and rebuilds the adapter.
        HttpUtil.doPost(activity, "", "/hw/calligraphyModelService/findModelsByFontCategoryIdAndTypeIdAndKeyword.action", postData, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    items = new ArrayList<CalligraphyModel>();
                    if (!Utils.isEmpty(response)) {
                        // The date format must match the server's so that lastModified is parsed;
                        // a mismatch throws, and the catch below only logs it.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        List<CalligraphyModel> tempItems = gson.fromJson(response, new TypeToken<List<CalligraphyModel>>() {
                        }.getType());
                        if(tempItems != null && tempItems.size() > 0) {
                            for (CalligraphyModel itm : tempItems) {
                                String iconImage = itm.getIconImage();
                                Date lastModified = itm.getLastModified();
                                // Items without an icon image or a lastModified date are dropped,
                                // so each shown cell has both.
                                if (!Utils.isEmpty(iconImage) && lastModified != null) {
                                    items.add(itm);
                                }
                            }
                        }
                    }
                    // Runs even when the response is empty or every item was filtered out, which
                    // shows an empty grid.
                    showData();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
            @Override
            public void onError(Exception e) {
                // On a request error nothing is shown, so the grid stays as cleared by loadData.
                LogUtil.log(TAG, "服务端错误："+e.getMessage(), e);
            }
        });
    }

    private void showData(){
        try {
            GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(mLayoutManager);

            // A new adapter is built on each load and stored in the field, so clearItems later
            // acts on this one.
            adapter = new DictAdapter(activity, R.layout.item_dict, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int position) {
                    try {
                        // The position is checked against items so a stale index cannot throw.
                        if(position >= 0 && position < items.size()){
                            CalligraphyModel model = items.get(position);
                            // The holder is read from the clicked view's tag; without one, no
                            // screen is opened.
                            DictAdapter.ItemHolder holder = (DictAdapter.ItemHolder) view.getTag();
                            if(holder != null && model != null){
                                Intent intent = new Intent(activity, DictionaryViewActivity.class);
                                Bundle bundle = new Bundle();
                                // Image extras are added only when all three are present;
                                // otherwise DictionaryViewActivity gets no file name or URL and
                                // hides the image.
                                if(!Utils.isEmpty(holder.fileName) && !Utils.isEmpty(holder.url) && holder.lastModified != null){
                                    bundle.putString("fileName", holder.fileName);
                                    bundle.putString("contentUrl", holder.url);
                                    bundle.putLong("lastModified", holder.lastModified.getTime());
                                }
                                bundle.putString("keyword", keyword);
                                bundle.putSerializable("model", model);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvItems.setAdapter(adapter);

            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

}
