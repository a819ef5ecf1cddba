/*
 * Builds a training home screen whose content depends on the stored user id and teacher flag: a
 * banner made from the first fetched classes, a grid of feature modules, a textbook list for
 * teachers, and a class list under two toggle tabs. onCreate reads the user and address fields
 * from the default SharedPreferences, then initActivityForm wires the listeners and, when userId
 * is positive, builds the modules and starts loading. Teachers load textbooks first, and
 * showBibles then switches to the first tab. Each tab switch calls loadData, whose HTTP callback
 * parses JSON into trainClasses and redraws the banner and list. Results from the detail screens
 * or the city picker reload the list.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.BibleInfoAdapter;
import com.lordedex.hwas.adapter.HomeModuleAdapter;
import com.lordedex.hwas.adapter.TrainClassAdapter;
import com.lordedex.hwas.entity.BizBible;
import com.lordedex.hwas.entity.ClientHeadline;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainConst;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.BannerItem;
import com.lordedex.hwas.widget.BannerPager;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 培训首页
 * 依赖：BaseActivity
 */

public class TrainHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TrainHomeActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell which screen
     * returned. selectTrainClass uses REQ_LESSON for teachers and REQ_STUDENT for everyone else.
     */
    private static final int REQ_STUDENT = 10101;  //请求：跳转培训班报名页面
    private static final int REQ_LESSON = 10102;  //请求：跳转查看课程页面
    private static final int SELECT_USER_CITY = 10204; //请求：选择用户所在城市

    /**
     * initData stores these as module action keys. The first module also uses one of the first two
     * as its uri, and showActivityModule sends that uri to its TrainClassActivity branch.
     */
    public static final String ICON_TRAIN_SIGNIN = "train_signin";
    public static final String ICON_TRAIN_LOOK = "train_look";
    public static final String ICON_TRAIN_STUDY = "train_study";
    public static final String ICON_TRAIN_WORK = "train_work";
    public static final String ICON_TRAIN_COMMENT = "train_comment";
    public static final String ICON_TRAIN_REWARD = "train_reward";

    /**
     * Read only by setStatusBar, which passes them to StatusBarUtil.setColor before switching the
     * status bar to light mode.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private BannerPager banner;
    private RecyclerView rvModules;
    private ViewGroup divBibles;
    private ViewGroup divBiblesBar;
    private RecyclerView rvBibles;
    private ToggleButton btnItemsType1;
    private ToggleButton btnItemsType2;
    private RecyclerView rvItems;
    private ViewGroup divUserCity;
    private TextView tvUserCity;

    private SharedPreferences pref;

    private List<ClientHeadline> clientHeadlines;
    private List<com.lordedex.hwas.entity.Module> modules;
    private List<BizBible> bibles;
    private List<TrainClass> trainClasses;

    private HomeModuleAdapter moduleAdapter;
    private BibleInfoAdapter bibleAdapter;
    private TrainClassAdapter trainClassAdapter;

    /**
     * Zero ids and empty names mean the value is not set. Nothing is requested unless userId is
     * positive. isTeacher equal to 1 selects the teacher labels, modules and queries. The three
     * address ids are sent only with the student query for enrollable classes.
     */
    private int userId = 0;
    private int isTeacher = 0;
    private int provinceId = 0;
    private String provinceName = "";
    private int cityId = 0;
    private String cityName = "";
    private int districtId = 0;
    private String districtName = "";
    /**
     * loadData overwrites this for each tab request. It is then passed to the list adapter, the
     * banner click and the detail screens, so they receive the context of the list that was shown.
     */
    private String action = "train_student"; //可选：train_student、train_learn、train_pay

    /**
     * Local drawable ids filled by initImageList. Its size (five entries) and the headline count
     * together cap the number of banner items.
     */
    private ArrayList<Integer> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup runs in one try block, so an exception is only logged and the activity
        // stays open with whatever views were already bound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_home);

            mToolbar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            banner = (BannerPager) findViewById(R.id.banner_top);
            rvModules = (RecyclerView) findViewById(R.id.rvModules);
            divBibles = (ViewGroup) findViewById(R.id.divBibles);
            divBiblesBar = (ViewGroup) findViewById(R.id.divBiblesBar);
            rvBibles = (RecyclerView) findViewById(R.id.rvBibles);
            btnItemsType1 = (ToggleButton) findViewById(R.id.btnItemsType1);
            btnItemsType2 = (ToggleButton) findViewById(R.id.btnItemsType2);
            divUserCity = (ViewGroup) findViewById(R.id.divUserCity);
            tvUserCity = (TextView) findViewById(R.id.tvUserCity);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            //获取用户信息
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Preferences are read once, here. Later city changes from the picker update only
            // these fields and are not written back to preferences.
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            isTeacher = pref.getInt(Const.KEY_IS_TEACHER, 0);
            provinceId = pref.getInt(Const.KEY_PROVINCE_ID, 0);
            provinceName = pref.getString(Const.KEY_PROVINCE_NAME, "");
            cityId = pref.getInt(Const.KEY_CITY_ID, 0);
            cityName = pref.getString(Const.KEY_CITY_NAME, "");
            districtId = pref.getInt(Const.KEY_DISTRICT_ID, 0);
            districtName = pref.getString(Const.KEY_DISTRICT_NAME, "");

            //显示培训首页表单
            initActivityForm();

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
            // The adapters are null-checked because each exists only after its show method has
            // run: the module adapter only when userId is positive, the others only after a
            // response has arrived.
            banner.clearEx();
            if (moduleAdapter != null) {
                moduleAdapter.clearEx();
            }
            if (bibleAdapter != null) {
                bibleAdapter.clearEx();
            }
            if (trainClassAdapter != null) {
                trainClassAdapter.clearEx();
            }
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
            // Both toggle buttons go through toggleItemsType, which sets the checked state of each
            // explicitly.
            switch(v.getId()) {
                case R.id.btnItemsType1:
                case R.id.btnItemsType2:
                    //切换类别
                    toggleItemsType(v.getId());
                    break;
                case R.id.divBiblesBar:
                    //跳转教材列表
                    Intent intent = new Intent(activity, BibleListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.divUserCity:
                    //选择用户所在城市
                    selectUserCity();
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        try {
            switch(requestCode) {
                case REQ_STUDENT:  //从报名页面返回
                case REQ_LESSON: //从上课页面返回
                    //切换类别
                    if(resultCode == RESULT_OK) { // RESULT_OK:-1，RESULT_CANCELED:0, RESULT_FIRST_USER:1, RESULT_OK:-1
                        // Reloads whichever tab is currently checked, so returning with RESULT_OK
                        // from a class detail screen refreshes the list the user left from.
                        toggleItemsType(!btnItemsType1.isChecked() ? R.id.btnItemsType2 : R.id.btnItemsType1);
                    }
                    break;
                case SELECT_USER_CITY:
                    //选择城市获取地址
                    if(resultCode == RESULT_OK) {
                        // Reads the address chosen in the picker. A name equal to the picker's
                        // "不限" label is cleared to empty so showUserCity treats that level as
                        // unset, while the id is kept as returned.
                        bundle = data.getExtras();
                        if(bundle != null) {
                            provinceId = bundle.getInt("provinceId");
                            provinceName = bundle.getString("provinceName");
                            if(provinceName.equals("不限")) {
                                provinceName = "";
                            }
                            cityId = bundle.getInt("cityId");
                            cityName = bundle.getString("cityName");
                            if(cityName.equals("不限")) {
                                cityName = "";
                            }
                            districtId = bundle.getInt("districtId");
                            districtName = bundle.getString("districtName");
                            if(districtName.equals("不限")) {
                                districtName = "";
                            }
                            //显示所在城市
                            showUserCity();
                            //加载数据
                            loadData(R.id.btnItemsType1);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Wires the click listeners and applies the user's role, then starts loading only for a
     * positive userId. Tab one gets the same text for its on and off states, so its label does not
     * change when it is toggled.
     */
    private void initActivityForm() {
        //注册页面事件
        divBiblesBar.setOnClickListener(this);
        btnItemsType1.setOnClickListener(this);
        btnItemsType2.setOnClickListener(this);
        divUserCity.setOnClickListener(this);

        //初始化图片列表
        initImageList();

        //显示用户所在城市
        showUserCity();

        //根据用户角色切换页面
        if(isTeacher == 1) {
            divBibles.setVisibility(View.VISIBLE);
            btnItemsType1.setTextOn("我任教的培训班");
            btnItemsType1.setTextOff("我任教的培训班");
        } else {
            divBibles.setVisibility(View.GONE);
            btnItemsType1.setTextOn("可报名的培训班");
            btnItemsType1.setTextOff("可报名的培训班");
        }

        // For teachers, the first tab is loaded only after textbooks return, because showBibles
        // calls toggleItemsType at its end. The two requests therefore run one after the other.
        // Students load the tab at once.
        if(userId > 0) {
            //初始化数据
            initData();
            //显示功能模块
            showModules();

            if(isTeacher == 1) {
                //加载教材资讯
                loadBibles();
            } else {
                //切换类别
                toggleItemsType(R.id.btnItemsType1);
            }
        }
    }

    private void showUserCity() {
        // Builds the label from the three address names with Utils.toAddress, passing a space and
        // a placeholder text as the last arguments.
        String strCity = Utils.toAddress(provinceName, cityName, districtName, "", " ", "请选择");
        tvUserCity.setText(strCity);
    }

    /**
     * Appends rather than replaces, so each call adds five more entries. initActivityForm calls it
     * once.
     */
    private void initImageList() {
        //添加图片
        imageList.add(R.drawable.banner_img01);
        imageList.add(R.drawable.banner_img11);
        imageList.add(R.drawable.banner_img12);
        imageList.add(R.drawable.banner_img20);
        imageList.add(R.drawable.banner_img23);
    }

    /**
     * clientHeadlines starts empty so showBanner has a list before any response arrives. Ids 1 to
     * 4 are always added and id 5 only for students, so the teacher grid has four columns and the
     * student grid five, because showModules uses modules.size() as the span count.
     */
    private void initData() {
        //初始化头条列表
        clientHeadlines = new ArrayList<>();

        //初始化功能列表
        modules = new ArrayList<>();
        com.lordedex.hwas.entity.Module module;

        module = new com.lordedex.hwas.entity.Module();
        module.setId(1);
        module.setName(isTeacher == 1 ? "点名" : "签到");
        module.setAction(isTeacher == 1 ? ICON_TRAIN_LOOK : ICON_TRAIN_SIGNIN);
        module.setUri(isTeacher == 1 ? ICON_TRAIN_LOOK : ICON_TRAIN_SIGNIN);
        module.setPriority(2);
        modules.add(module);

        module = new com.lordedex.hwas.entity.Module();
        module.setId(2);
        module.setName(isTeacher == 1 ? "上课" : "学习");
        module.setAction(ICON_TRAIN_STUDY);
        // Both branches give "train_learn", so the study module opens TrainClassActivity with that
        // action for either role.
        module.setUri(isTeacher == 1 ? "train_learn" : "train_learn");
        module.setPriority(2);
        modules.add(module);

        module = new com.lordedex.hwas.entity.Module();
        module.setId(3);
        module.setName("作业");
        module.setAction(ICON_TRAIN_WORK);
        // The homework uri is "train_correct" for teachers and "train_submit" for students. Both
        // send showActivityModule to TrainWorkActivity.
        module.setUri(isTeacher == 1 ? "train_correct" : "train_submit");
        module.setPriority(1);
        modules.add(module);

        module = new com.lordedex.hwas.entity.Module();
        module.setId(4);
        module.setName("评价");
        module.setAction(ICON_TRAIN_COMMENT);
        module.setUri(isTeacher == 1 ? "train_comment_student" : "train_comment_teacher");
        module.setPriority(1);
        modules.add(module);

        // The reward module is added only for students and is the only module that opens
        // TrainRewardActivity.
        if(isTeacher != 1) {
            module = new com.lordedex.hwas.entity.Module();
            module.setId(5);
            module.setName("奖励");
            module.setAction(ICON_TRAIN_REWARD);
            module.setUri("train_reward");
            module.setPriority(1);
            modules.add(module);
        }
    }

    /**
     * ToggleButton flips its own checked state before onClick runs, so both buttons are set
     * explicitly here. For example, tapping the already checked tab one unchecks it first, and
     * this method checks it again. The city row is shown only for students on tab one, because
     * only that query sends the address filter.
     */
    private void toggleItemsType(int vid) {
        if(vid == btnItemsType1.getId()) {
            btnItemsType1.setChecked(true);
            if(isTeacher != 1) {
                divUserCity.setVisibility(View.VISIBLE);
            }
        } else {
            btnItemsType1.setChecked(false);
            divUserCity.setVisibility(View.GONE);
        }
        if(vid == btnItemsType2.getId()) {
            btnItemsType2.setChecked(true);
        } else {
            btnItemsType2.setChecked(false);
        }

        // Without a positive userId, the tabs change state but no request is sent.
        if(userId > 0) {
            //加载数据
            loadData(vid);
        }
    }

    /**
     * Chooses the endpoint and parameters from the tab and the role, records the matching action,
     * and posts the request. For example, a student on tab one with cityId 12 sends userId,
     * stateId 3, hostOrgId 0 and the province, city ("12") and district ids to
     * findWithNameByIds6.action.
     */
    private void loadData(final int vid) {
        String url = "";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        if(vid == R.id.btnItemsType1) {
            if(isTeacher == 1) { //我任教的培训班
                //参数
                action = "train_learn";
                params.add(new BasicNameValuePair("userFilter", String.valueOf(TrainConst.USER_FILTER_TEACHER)));
                params.add(new BasicNameValuePair("typeFilter", String.valueOf(TrainConst.TYPE_FILTER_NOT7)));
                params.add(new BasicNameValuePair("stateFilter", String.valueOf(TrainConst.STATE_FILTER_LEARNING)));
                params.add(new BasicNameValuePair("withCount", "0"));
                params.add(new BasicNameValuePair("subjectId", "0"));

                url = "/hw/trainClassService/findWithNameByFilter.action";
            } else { //可报名的培训班
                //参数
                action = "train_student";
                params.add(new BasicNameValuePair("stateId", "3"));
                params.add(new BasicNameValuePair("hostOrgId", "0"));
                params.add(new BasicNameValuePair("provinceId", String.valueOf(provinceId)));
                params.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
                params.add(new BasicNameValuePair("districtId", String.valueOf(districtId)));

                url = "/hw/trainClassService/findWithNameByIds6.action";
            }
        } else if(vid == R.id.btnItemsType2) {
            //未缴费的培训班
            action = "train_pay";
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

            url = "/hw/trainClassService/findWithNameNotPay.action";
        }

        //显示提示
        String msg = "";
        HttpUtil.doPost(activity, msg, url, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // Drops stale replies. The currently checked tab id is compared with the vid
                    // the request was made for. If the user switched to tab two while a tab one
                    // request was pending, the late tab one reply returns here and does not
                    // overwrite the list.
                    if((btnItemsType1.isChecked() ? R.id.btnItemsType1 : R.id.btnItemsType2) != vid) return;
                    // An empty response leaves the list and banner as they were.
                    if(!Utils.isEmpty(response)) {
                        // Dates are parsed with Const.DATETIME_FORMAT. A body that is not a JSON
                        // array of TrainClass objects throws, and the exception is logged by the
                        // catch below.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        Type type = new TypeToken<List<TrainClass>>() {}.getType();
                        trainClasses = gson.fromJson(response, type);
                        //更新banner对应的培训班
                        if (trainClasses != null && trainClasses.size() > 0) {
                            //更新头条列表
                            if(btnItemsType1.isChecked()) {
                                clientHeadlines = new ArrayList<>();
                                TrainClass tc;
                                for(int i=0; i<trainClasses.size() && i < 5; i++) {
                                    tc = trainClasses.get(i);
                                    ClientHeadline headline = new ClientHeadline();
                                    headline.setTypeId(6);
                                    headline.setId(tc.getId());
                                    headline.setName(tc.getName());
                                    headline.setContent(tc.getPortrait());
                                    headline.setLastModified(tc.getLastModified());
                                    headline.setUrl(tc.getDescription());
                                    clientHeadlines.add(headline);
                                }
                                //显示banner
                                showBanner();
                            }
                        } else {
                            // A null or empty result becomes an empty list, so showData binds an
                            // empty adapter rather than null.
                            trainClasses = new ArrayList<>();
                        }
                        //显示列表数据
                        showData();
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void showBanner() {
        try {
            // The item count is the smaller of the image count and the headline count. For
            // example, three classes give three items using drawables 0 to 2, and eight classes
            // give five items.
            int size = Math.min(imageList.size(), clientHeadlines.size());
            size = size > 0 ? size : 1;
            List<BannerItem> list = new ArrayList<>();
            for (int i=0; i<size; i++) {
                BannerItem item = new BannerItem();
                // Each item pairs the local drawable at the same index with the headline's image
                // URL, its derived file name and its last-modified date.
                item.setImgResId(imageList.get(i));
                if(i < clientHeadlines.size()) {
                    ClientHeadline headline = clientHeadlines.get(i);
                    String imgUrl = headline.getContent();
                    Date imgLastModified = headline.getLastModified();
                    String imgFileName = Utils.toFileName(imgUrl);
                    imgUrl = Utils.toUrl(imgUrl);
                    item.setImgUrl(imgUrl);
                    item.setImgFileName(imgFileName);
                    item.setImgLastModified(imgLastModified);
                    list.add(item);
                }
            }
            // The list and action are captured now because later responses reassign trainClasses
            // and action. A banner click therefore opens a class from the list the banner was
            // built from, even after a tab switch.
            final List<TrainClass> bannerClasses = trainClasses;
            final String bannerAction = action;
            banner.setOnBannerListener(new BannerPager.BannerClickListener() {
                @Override
                public void onBannerClick(int position) {
                    try {
                        //跳转详情页
                        selectTrainClass(bannerClasses, bannerAction, position);

                        // A banner position maps to the same index in the classes the banner was
                        // built from and in clientHeadlines, because headlines are built from the
                        // first classes in order.
                        if(position>=0 && position<clientHeadlines.size()) {
                            ClientHeadline headline = clientHeadlines.get(position);
                            // The dialog text is the class name and its description, joined by a
                            // full-width comma.
                            String msg = headline.getName() + "，" + headline.getUrl();
                            DialogUtils.alert(activity, msg);
                        }

                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            //设置banner数据源
            banner.setBannerItems(list);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * The span count equals the module count, so all modules fit in one row. Nested scrolling is
     * turned off for this RecyclerView.
     */
    private void showModules() {
        try {
            //设置可见
            rvModules.setVisibility(View.VISIBLE);
            //布局
            GridLayoutManager manager = new GridLayoutManager(activity, modules.size());
            manager.setSmoothScrollbarEnabled(true);
            rvModules.setLayoutManager(manager);
            rvModules.setHasFixedSize(true);
            rvModules.setNestedScrollingEnabled(false);

            //适配器
            moduleAdapter = new HomeModuleAdapter(activity, R.layout.item_home_module, modules, 0, 0, false);
            //表格单击事件
            moduleAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Checks the position before indexing, because the adapter can report a
                        // position outside the list.
                        if(position >= 0 && position < modules.size()) {
                            com.lordedex.hwas.entity.Module module = modules.get(position);
                            showActivityModule(module);
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvModules.setAdapter(moduleAdapter);
            rvModules.setItemAnimator(new DefaultItemAnimator());
            rvModules.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * A new adapter is created for every response with the current action and trainClasses. Each
     * call also adds another SpacesItemDecoration to rvItems.
     */
    private void showData() {
        try {
            //布局
            LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            manager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(manager);

            //适配器
            trainClassAdapter = new TrainClassAdapter(activity, R.layout.item_train_class, action, trainClasses, 0, 0, false);
            //表格单击事件
            trainClassAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Unlike the banner listener, this reads trainClasses and action at click
                        // time, so it always uses the latest loaded list.
                        selectTrainClass(trainClasses, action, position);
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvItems.setAdapter(trainClassAdapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void showActivityModule(com.lordedex.hwas.entity.Module module) {
        //根据功能模块动态跳转页面
        Intent intent;
        Bundle bundle;
        // Dispatches on the module uri. train_submit and train_correct open TrainWorkActivity,
        // train_reward opens TrainRewardActivity, and every other uri opens TrainClassActivity
        // with filters. For example, a student tapping 评价 sends uri train_comment_teacher with
        // priority 1, so TrainClassActivity receives USER_FILTER_STUDENT, TYPE_FILTER_NOT7 and
        // STATE_FILTER_HISTORY.
        if (module.getUri().equals("train_submit") || module.getUri().equals("train_correct")) {
            //作业
            intent = new Intent(activity, TrainWorkActivity.class);
            bundle = new Bundle();
            //参数
            bundle.putInt("userId", userId);
            bundle.putString("action", module.getUri());
            //跳转
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (module.getUri().equals("train_reward")) {
            //奖励
            intent = new Intent(activity, TrainRewardActivity.class);
            bundle = new Bundle();
            //参数
            bundle.putInt("userId", userId);
            bundle.putString("action", module.getUri());
            //跳转
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            intent = new Intent(activity, TrainClassActivity.class);
            bundle = new Bundle();
            //参数
            bundle.putInt("userId", userId);
            // userFilter is USER_FILTER_TEACHER for teachers and USER_FILTER_STUDENT for students.
            // The teacher list request in loadData also uses USER_FILTER_TEACHER.
            bundle.putInt("userFilter", isTeacher == 1 ? TrainConst.USER_FILTER_TEACHER : TrainConst.USER_FILTER_STUDENT);
            bundle.putInt("typeFilter", TrainConst.TYPE_FILTER_NOT7);
            // Priority 1 modules (homework, comment, reward) open with STATE_FILTER_HISTORY.
            // Priority 2 modules (sign-in or roll call, and study) use STATE_FILTER_LEARNING. These
            // are the only priorities set in initData.
            if (module.getPriority() == 1) {
                bundle.putInt("stateFilter", TrainConst.STATE_FILTER_HISTORY);
            } else {
                bundle.putInt("stateFilter", TrainConst.STATE_FILTER_LEARNING);
            }
            // The target screen receives the module uri as its action, for example train_learn for
            // the study module.
            bundle.putString("action", module.getUri());
            //跳转
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The role chooses the destination and the request code. A RESULT_OK coming back then reloads
     * the current tab in onActivityResult.
     */
    private void selectTrainClass(List<TrainClass> classes, String classAction, int position) {
        // The bounds check keeps a banner or list click from failing when classes is shorter than
        // the clicked position.
        if(position >= 0 && position < classes.size()) {
            //列表单击，展示详细信息
            TrainClass tc = classes.get(position);
            if(isTeacher == 1) {
                showActivity(TrainLessonActivity.class, tc, classAction, REQ_LESSON);
            } else {
                showActivity(TrainStudentActivity.class, tc, classAction, REQ_STUDENT);
            }
        }
    }

    /**
     * Sends both the whole serialized class and its id. The screen is started for result under
     * reqCode, so onActivityResult can match the return.
     */
    private void showActivity(Class cls, TrainClass trainClass, String classAction, int reqCode) {
        Intent intent = new Intent(activity, cls);
        Bundle bundle = new Bundle();
        //完整的参数
        bundle.putSerializable("trainClass", trainClass);
        //精简的参数
        bundle.putInt("classId", trainClass.getId());
        bundle.putInt("userId", userId);
        bundle.putString("action", classAction);
        //调转
        intent.putExtras(bundle);
        startActivityForResult(intent, reqCode);
    }

    /**
     * Opens the address picker for result under SELECT_USER_CITY. onActivityResult expects its
     * extras to hold the province, city and district ids and names.
     */
    private void selectUserCity() {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("levelId", 3);
        bundle.putBoolean("showAll", true);
        //跳转
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_USER_CITY);
    }

    /**
     * Requests textbooks with a fixed stateId of 2. An empty response keeps the previous bibles
     * value, and null is replaced by an empty list before showBibles runs. onError only logs, and
     * showBibles is not called then.
     */
    private void loadBibles() {
        String url = "/hw/bizBibleService/findWithNameByNeedTopShow.action";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("stateId", "2"));
        //显示提示
        String msg = "";
        HttpUtil.doPost(activity, msg, url, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        Type type = new TypeToken<List<BizBible>>() {}.getType();
                        bibles = gson.fromJson(response, type);
                    }
                    if (bibles == null) {
                        bibles = new ArrayList<>();
                    }
                    //显示教材
                    showBibles();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * Binds a new textbook adapter, then switches to tab one. This is the point where a teacher's
     * class list is first requested.
     */
    private void showBibles() {
        try {
            //布局
            LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            manager.setSmoothScrollbarEnabled(true);
            rvBibles.setLayoutManager(manager);

            //适配器
            bibleAdapter = new BibleInfoAdapter(activity, R.layout.item_bible_info, bibles, 0, 0, false);
            //表格单击事件
            bibleAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Checks the position against the current bibles list before opening the
                        // detail screen.
                        if(position >= 0 && position < bibles.size()) {
                            BizBible item = bibles.get(position);
                            showActivityBible(item);
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });
            rvBibles.setAdapter(bibleAdapter);
            rvBibles.setItemAnimator(new DefaultItemAnimator());
            rvBibles.addItemDecoration(new SpacesItemDecoration(0));

            //切换到我任教的培训班
            toggleItemsType(R.id.btnItemsType1);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Passes the whole textbook object, serialized, together with the user id to
     * BibleDetailActivity.
     */
    private void showActivityBible(BizBible item) {
        //跳转教材明细页面
        Intent intent = new Intent(activity, BibleDetailActivity.class);
        Bundle bundle = new Bundle();
        //参数
        bundle.putSerializable("bible", item);
        bundle.putInt("userId", userId);
        //跳转
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
