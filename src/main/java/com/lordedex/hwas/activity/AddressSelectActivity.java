/*
 * Walks the user down a province, city and district list to pick a region, then returns the choice
 * to the caller. onCreate reads the deepest level wanted (levelId, default 3) and whether to
 * prepend an extra entry with id 0 (showAll), then loads the provinces. Each load posts to a find
 * action, replaces addressItems with the parsed list, sets currentLevel and rebuilds the
 * RecyclerView through showAddress. An item click stores that level's id and name, then either
 * loads the next level or calls finishSelect, which returns all six id and name fields, so levels
 * never reached come back as 0 and empty strings.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.AddressAdapter;
import com.lordedex.hwas.entity.AddressCity;
import com.lordedex.hwas.entity.AddressDistrict;
import com.lordedex.hwas.entity.AddressProvince;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T stands for whichever entity list is shown at the time. The lists are cast without a check, so
 * each click branch tests the runtime type with instanceof before casting back.
 */
public class AddressSelectActivity<T> extends BaseActivity {
    private static final String TAG = AddressSelectActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private Button btnOK;
    private RecyclerView rvAddress;
    /**
     * Replaced wholesale on each successful load. The click listener reads it at click time, so it
     * always refers to the latest list.
     */
    private List<T> addressItems;
    private AddressAdapter<T> addressAdapter;
    /**
     * Deepest level to descend to, taken from the intent. A click at a level below it loads the
     * next level; a click at this level returns.
     */
    private int levelId = 0;
    /**
     * When true, each loaded list gets an extra first entry with id 0. Picking that entry ends the
     * selection, because the next load is only made for an id above 0.
     */
    private boolean showAll = false;
    /**
     * The level of the list shown: 1 = provinces, 2 = cities, 3 = districts. Each successful
     * load sets it to the level it loaded.
     */
    private int currentLevel = 0;
    private int mColor = 0x00fdfdfd;
    private int mAlpha = 0;
    /**
     * Picked ids and names, starting at 0 and empty strings; finishSelect returns exactly these.
     */
    private int provinceId = 0;
    private String provinceName = "";
    private int cityId = 0;
    private String cityName = "";
    private int districtId = 0;
    private String districtName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_address_select);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle=(TextView)findViewById(R.id.tvActivityTitle);
            btnOK = (Button)findViewById(R.id.btnOK);
            rvAddress = (RecyclerView) findViewById(R.id.rvAddress);
            Bundle extras = getIntent().getExtras();
            levelId = extras.getInt("levelId", 3);
            showAll = extras.getBoolean("showAll", false);
            // OK returns whatever has been picked so far, at any level, without waiting for deeper
            // lists.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finishSelect();
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }
            });
            // Starts the chain at the province level; nothing is shown until this request answers.
            loadAddressProvince();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void loadAddressProvince() {
        // Provinces are fetched with no parameters.
        HttpUtil.doPost(activity, "", "/hw/addressProvinceService/find.action", null, new HttpUtilListener() {
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        List<AddressProvince> items = gson.fromJson(response, new TypeToken<List<AddressProvince>>() {
                        }.getType());
                        // Unlike the city and district loads, an empty province list is still
                        // shown rather than ending the selection. An empty response string does
                        // nothing at all.
                        if (items != null) {
                            // Increments rather than assigns; from the starting value 0 this gives
                            // level 1 on the first load.
                            currentLevel++;
                            addressItems = (List<T>) items;
                            if (showAll) {
                                AddressProvince addressProvince = new AddressProvince();
                                addressProvince.setId(0);
                                addressProvince.setName("不限");
                                // Inserted at index 0 so it shows first, which changes the parsed
                                // list in place.
                                addressItems.add(0, (T)addressProvince);
                            }
                            showAddress();
                        }
                    }
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void loadAddressCity() {
        List<NameValuePair> params = new ArrayList<>();
        // Uses the provinceId stored by the last province click.
        params.add(new BasicNameValuePair("provinceId", String.valueOf(provinceId)));
        HttpUtil.doPost(activity, "", "/hw/addressCityService/find.action", params, new HttpUtilListener() {
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        List<AddressCity> items = gson.fromJson(response, new TypeToken<List<AddressCity>>() {
                        }.getType());
                        // A missing or empty city list ends the selection at province level,
                        // returning the province with city and district still at 0 and empty.
                        if (items != null && items.size() > 0) {
                            currentLevel = 2;
                            addressItems = (List<T>) items;
                            if (showAll) {
                                AddressCity addressCity = new AddressCity();
                                addressCity.setId(0);
                                addressCity.setName("不限");
                                addressItems.add(0, (T)addressCity);
                            }
                            showAddress();
                        }
                        else {
                            finishSelect();
                        }
                    }
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void loadAddressDistrict() {
        List<NameValuePair> params = new ArrayList<>();
        // Uses the cityId stored by the last city click.
        params.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
        HttpUtil.doPost(activity, "", "/hw/addressDistrictService/find.action", params, new HttpUtilListener() {
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        List<AddressDistrict> items = gson.fromJson(response, new TypeToken<List<AddressDistrict>>() {
                        }.getType());
                        // A missing or empty district list ends the selection at city level.
                        if (items != null && items.size() > 0) {
                            currentLevel = 3;
                            addressItems = (List<T>) items;
                            if (showAll) {
                                AddressDistrict addressDistrict = new AddressDistrict();
                                addressDistrict.setId(0);
                                addressDistrict.setName("不限");
                                addressItems.add(0, (T)addressDistrict);
                            }
                            showAddress();
                        }
                        else {
                            finishSelect();
                        }
                    }
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void showAddress() {
        try {
            // Title shows the path picked so far: the stored names go to Utils.toAddress together
            // with fixed extra arguments, one of which is a prompt text.
            String address = Utils.toAddress(provinceName,
                    cityName,
                    districtName,
                    "",
                    " ",
                    "请选择");
            tvActivityTitle.setText(address);

            // A new layout manager and adapter are built on every call, so each level change fully
            // rebinds the list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvAddress.setLayoutManager(layoutManager);
            addressAdapter = new AddressAdapter<>(activity, R.layout.item_address, addressItems);
            addressAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Positions outside the current list are ignored.
                        if (position >= 0 && position < addressItems.size()) {
                            T t = addressItems.get(position);
                            if (currentLevel == 1) {
                                if (t instanceof AddressProvince) {
                                    AddressProvince addressProvince = (AddressProvince)t;
                                    provinceId = addressProvince.getId();
                                    provinceName = addressProvince.getName();
                                    // With levelId 3 at level 1, picking a province with id 12
                                    // loads its cities. Picking the entry with id 0, or running
                                    // with levelId 1, returns at once.
                                    if (currentLevel < levelId && provinceId > 0) {
                                        loadAddressCity();
                                    }
                                    else {
                                        finishSelect();
                                    }
                                }
                            }
                            else if (currentLevel == 2) {
                                if (t instanceof AddressCity) {
                                    AddressCity addressCity = (AddressCity)t;
                                    cityId = addressCity.getId();
                                    cityName = addressCity.getName();
                                    if (currentLevel < levelId && cityId > 0) {
                                        loadAddressDistrict();
                                    }
                                    else {
                                        finishSelect();
                                    }
                                }
                            }
                            else if (currentLevel == 3) {
                                // District is the last level, so picking any district, the entry
                                // with id 0 included, returns at once.
                                if (t instanceof AddressDistrict) {
                                    AddressDistrict addressDistrict = (AddressDistrict)t;
                                    districtId = addressDistrict.getId();
                                    districtName = addressDistrict.getName();
                                    finishSelect();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            rvAddress.setAdapter(addressAdapter);
            rvAddress.setItemAnimator(new DefaultItemAnimator());
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Keys and types here match those AddressEditActivity reads in onActivityResult; the result is
     * always RESULT_OK once this runs.
     */
    private void finishSelect() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("provinceId", provinceId);
        bundle.putString("provinceName", provinceName);
        bundle.putInt("cityId", cityId);
        bundle.putString("cityName", cityName);
        bundle.putInt("districtId", districtId);
        bundle.putString("districtName", districtName);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
