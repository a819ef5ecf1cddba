/*
 * Shows a home screen with a banner of up to five headline images above a list. Four toggle tabs
 * pick whether the list holds user news or activities. Selecting a tab posts the user id and tab
 * number to the page service, and the reply fills the shared headline, news and activity lists,
 * rebuilds the banner and swaps the RecyclerView adapter. Item and banner clicks open view
 * screens. Results from the news view and add screens come back through onActivityResult, which
 * patches the list or reloads it. Follow and unfollow buttons post to the follow service and flip
 * the flag on every loaded post by that author.
 */
package com.lordedex.hwas.frag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.activity.ActViewActivity;
import com.lordedex.hwas.activity.UserNewsEditActivity;
import com.lordedex.hwas.activity.UserNewsViewActivity;
import com.lordedex.hwas.adapter.HomeActivityAdapter;
import com.lordedex.hwas.adapter.HomeNewsAdapter;
import com.lordedex.hwas.entity.Activity;
import com.lordedex.hwas.entity.ClientHeadline;
import com.lordedex.hwas.entity.PageInfoNews;
import com.lordedex.hwas.entity.UserFollows;
import com.lordedex.hwas.entity.UserNews;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.BannerItem;
import com.lordedex.hwas.widget.BannerPager;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * tabId0 records the tab whose data is shown or being fetched, and both repeat-tap checks and
 * stale-reply checks compare against it.
 */
public class FragmentNews extends FragmentBase implements View.OnClickListener {

    private static final String TAG = FragmentNews.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell the add screen's reply from the news view
     * screen's reply.
     */
    private static final int REQ_ADD_NEWS = 10101;
    private static final int REQ_VIEW_NEWS = 10102;
    /**
     * Lists from the latest reply. The banner and item click listeners read these fields when
     * clicked, so they use the newest data. A tab 3 load leaves news as it was, and a news load
     * leaves acts as they were.
     */
    private List<ClientHeadline> clientHeadlines;
    private List<Activity> acts;
    private List<UserNews> news;
    private HomeActivityAdapter actAdapter;
    private HomeNewsAdapter newsAdapter;
    private SharedPreferences pref;
    /**
     * Read from default preferences in onCreateView and sent with every request and every launched
     * screen.
     */
    private int userId;
    private ToggleButton btnActionType1,btnActionType2,btnActionType3,btnActionType4;
    private RecyclerView rvItems;
    private Button btnNewsAdd;
    /**
     * Selected tab, 1 to 4, or 0 before any tab has been selected.
     */
    private int tabId0;
    private BannerPager banner;
    /**
     * Local drawables for the banner, one per position. Their count of five caps the banner
     * length.
     */
    private ArrayList<Integer> imageList;

    public FragmentNews() {
        imageList = new ArrayList<Integer>();
        imageList.add(R.drawable.banner_img04);
        imageList.add(R.drawable.banner_img05);
        imageList.add(R.drawable.banner_img28);
        imageList.add(R.drawable.banner_img29);
        imageList.add(R.drawable.banner_img18);

        this.userId = 0;
        this.tabId0 = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_news, container, false);

            // The id is stored under "userId". A missing key gives 0, and that 0 is sent as-is.
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt("userId", 0);

            btnNewsAdd = (Button)v.findViewById(R.id.btnNewsAdd);
            banner = (BannerPager)v.findViewById(R.id.banner_top);
            btnActionType1 = (ToggleButton)v.findViewById(R.id.btnActionType1);
            btnActionType2 = (ToggleButton)v.findViewById(R.id.btnActionType2);
            btnActionType3 = (ToggleButton)v.findViewById(R.id.btnActionType3);
            btnActionType4 = (ToggleButton)v.findViewById(R.id.btnActionType4);
            rvItems = (RecyclerView)v.findViewById(R.id.rvItems);

            bindClickListener();

            // Selects the first tab at start-up. Because tabId0 is reset to 0 here, this triggers a
            // loadHomeInfo request for every new view.
            tabId0 = 0;
            toggleActionType(R.id.btnActionType1);
        } catch (Exception e) {
            // Failures are only logged. The returned view may be null if inflate failed, or only
            // partly wired if a later step failed.
            LogUtil.log(TAG, e.getMessage(), e);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        try {
            // Releases banner and adapter resources. A failure here is logged, so
            // super.onDestroyView still runs.
            banner.clearEx();
            clearImgs();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnNewsAdd:
                    // The edit screen reports back under REQ_ADD_NEWS.
                    showActivityForResult(UserNewsEditActivity.class, REQ_ADD_NEWS);
                    break;
                case R.id.btnActionType1:
                case R.id.btnActionType2:
                case R.id.btnActionType3:
                case R.id.btnActionType4:
                    toggleActionType(v.getId());
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen changes nothing.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case REQ_ADD_NEWS:
                    // Only an "action" of "modified" reloads the current tab. A null intent or
                    // missing extra throws, and the exception is logged.
                    String action = data.getExtras().getString("action");
                    if (action.equals("modified")) {
                        loadHomeInfo(tabId0);
                    }
                    break;
                case REQ_VIEW_NEWS:
                    // The view screen returns the post with its latest action counts and follow
                    // flag.
                    UserNews un = (UserNews) data.getExtras().getSerializable("userNews");
                    if (un == null) {
                        break;
                    }
                    if (news == null || news.size() <= 0 || newsAdapter == null) {
                        break;
                    }
                    // Copies those values onto the loaded entry with the same id instead of
                    // reloading, and stops at the first match. No match leaves the list untouched.
                    for (UserNews un2 : news) {
                        if (un2.getId() == un.getId()) {
                            un2.setActionCount1(un.getActionCount1());
                            un2.setActionCount2(un.getActionCount2());
                            un2.setActionCount3(un.getActionCount3());
                            un2.setActionCount4(un.getActionCount4());
                            un2.setUserFollowed(un.getUserFollowed());
                            newsAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void bindClickListener() {
        btnNewsAdd.setOnClickListener(this);
        btnActionType1.setOnClickListener(this);
        btnActionType2.setOnClickListener(this);
        btnActionType3.setOnClickListener(this);
        btnActionType4.setOnClickListener(this);
    }

    /**
     * Either adapter may still be null before its first load.
     */
    private void clearImgs() {
        if (newsAdapter != null) {
            newsAdapter.clearEx();
        }
        if (actAdapter != null) {
            actAdapter.clearEx();
        }
    }

    /**
     * Checks the button with the given id and unchecks the other three. An id that matches none
     * unchecks all four and loads nothing.
     */
    private void toggleActionType(int id) {
        int tabId = 0;
        if (id == btnActionType1.getId()) {
            tabId = 1;
            // A ToggleButton flips itself before its click listener runs. Setting it checked here
            // turns the tapped button back on, so the active tab stays lit.
            btnActionType1.setChecked(true);
        } else {
            btnActionType1.setChecked(false);
        }
        if (id == btnActionType2.getId()) {
            tabId = 2;
            btnActionType2.setChecked(true);
        } else {
            btnActionType2.setChecked(false);
        }
        if (id == btnActionType3.getId()) {
            tabId = 3;
            btnActionType3.setChecked(true);
        } else {
            btnActionType3.setChecked(false);
        }
        if (id == btnActionType4.getId()) {
            tabId = 4;
            btnActionType4.setChecked(true);
        } else {
            btnActionType4.setChecked(false);
        }
        // A repeat tap returns before any request. For example, on tab 2, tapping btnActionType2
        // keeps tabId0 at 2 and sends nothing.
        if (tabId > 0) {
            if (this.tabId0 == tabId) {
                return;
            }
            // tabId0 is set before the request is sent, so a reply for a tab left earlier can be
            // recognised and dropped.
            this.tabId0 = tabId;
            loadHomeInfo(tabId);
        }
    }

    /**
     * Requests one tab's page data. The reply arrives later in onFinish, which rebuilds the banner
     * and then the list for that tab.
     */
    private void loadHomeInfo(final int tabId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("tabId", String.valueOf(tabId)));
        HttpUtil.doPost(activity, "", "/hw/appPageService/getInfoNews.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // Drops replies for a tab the user has since left. For example, tap tab 1 then
                    // tab 3 quickly, and tab 1's late reply is ignored.
                    if (tabId != tabId0) return;
                    if (Utils.isEmpty(response)) {
                        return;
                    }
                    // Dates in the reply are parsed with the app's datetime format.
                    Gson json = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                    PageInfoNews pageInfo = json.fromJson(response, new TypeToken<PageInfoNews>(){}.getType());
                    if (pageInfo == null) {
                        return;
                    }
                    // Frees the old adapters' resources before their lists are replaced.
                    clearImgs();
                    // Null lists become empty, so later size checks and loops need no null test.
                    clientHeadlines = pageInfo.getClientHeadlines();
                    if (clientHeadlines == null) {
                        clientHeadlines = new ArrayList<ClientHeadline>();
                    }
                    showBanner();
                    // Tab 3 carries activities; tabs 1, 2 and 4 carry news.
                    if (tabId == 3) {
                        acts = pageInfo.getActivities();
                        if (acts == null) {
                            acts = new ArrayList<Activity>();
                        }
                        showActs();
                    } else {
                        news = pageInfo.getNews();
                        if (news == null) {
                            news = new ArrayList<UserNews>();
                        }
                        showNews();
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception e) {
                // Only logged. The list keeps whatever it showed before.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void showBanner() {
        try {
            // Banner length is the smaller of the image count and the headline count. For example,
            // 3 headlines give 3 items and 8 headlines give 5.
            int maxCount = Math.min(imageList.size(), clientHeadlines.size());
            // With no headlines maxCount becomes 1, but that single pass adds nothing because 0 is
            // not below a size of 0. The banner then gets an empty list.
            if (maxCount <= 0) {
                maxCount = 1;
            }
            List<BannerItem> bannerItems = new ArrayList<BannerItem>();
            for (int i = 0; i < maxCount; i += 1) {
                BannerItem item = new BannerItem();
                item.setImgResId(imageList.get(i).intValue());
                if (i < clientHeadlines.size()) {
                    ClientHeadline ch = clientHeadlines.get(i);
                    // The headline's content holds the image URL. The item's URL and file name
                    // both come from Utils conversions of that URL, and the last-modified date is
                    // passed along with them.
                    String url = ch.getContent();
                    Date lastModified = ch.getLastModified();
                    String fileName = Utils.toFileName(url);
                    item.setImgUrl(Utils.toUrl(url));
                    item.setImgFileName(fileName);
                    item.setImgLastModified(lastModified);
                    bannerItems.add(item);
                }
            }
            banner.setOnBannerListener(new BannerPager.BannerClickListener() {
                @Override
                public void onBannerClick(int position) {
                    try {
                        // Banner positions map to headlines by index, in the same order the items
                        // were built.
                        if (position < 0 || position >= clientHeadlines.size()) {
                            return;
                        }
                        ClientHeadline ch = clientHeadlines.get(position);
                        int id = ch.getId();
                        String tblName = ch.getTblName();
                        // A headline without a positive id links nowhere.
                        if (id <= 0) {
                            return;
                        }
                        // The headline names its target table. Only a post or activity already in
                        // the loaded lists with the same id is opened. A target missing from those
                        // lists, or any other table name, does nothing.
                        if (tblName.equals("News")) {
                            if (news == null || news.size() <= 0) {
                                return;
                            }
                            for (UserNews un : news) {
                                if (un.getId() == id) {
                                    showNewsActivity(un);
                                    break;
                                }
                            }
                        } else if (tblName.equals("Activity")) {
                            if (acts == null || acts.size() <= 0) {
                                return;
                            }
                            for (Activity act : acts) {
                                if (act.getId() == id) {
                                    showActsActivity(act);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            banner.setBannerItems(bannerItems);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void showNews() {
        try {
            // A new layout manager and adapter are built on every load, replacing whichever
            // adapter was shown before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            newsAdapter = new HomeNewsAdapter(activity, userId, R.layout.item_home_news, news, 0, 0, false, true);
            newsAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (position < 0 || position >= news.size()) {
                            return;
                        }
                        UserNews un = news.get(position);
                        switch (view.getId()) {
                            case R.id.btnFollow:
                                // The follow buttons act on the post's author, not on the post.
                                // Any other click opens the post in the view screen.
                                addUserFollow(un.getUserId());
                                break;
                            case R.id.btnFollowed:
                                delUserFollow(un.getUserId());
                                break;
                            default:
                                showNewsActivity(un);
                                break;
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvItems.setAdapter(newsAdapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
            // Adding a post is offered only on news tabs; showActs hides the button.
            btnNewsAdd.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void showActs() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            rvItems.setLayoutManager(layoutManager);
            actAdapter = new HomeActivityAdapter(activity, R.layout.item_home_activity, acts, 0, 0, false);
            actAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (position < 0 || position >= acts.size()) {
                            return;
                        }
                        // Only the detail button opens an activity. Taps elsewhere on the row are
                        // ignored.
                        if (view instanceof Button) {
                            switch (view.getId()) {
                                case R.id.btnLookDetail:
                                    Activity a = acts.get(position);
                                    showActsActivity(a);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvItems.setAdapter(actAdapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
            btnNewsAdd.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void showActivityForResult(Class cls, int requestCode) {
        showActivity(cls, requestCode, null, true);
    }

    private void showActivity(Class cls) {
        showActivity(cls, 0, null, false);
    }

    /**
     * Every launched screen receives userId in its extras, put into the given bundle or into a new
     * one.
     */
    private void showActivity(Class cls, int requestCode, Bundle bundle, boolean forResult) {
        Intent intent = new Intent(activity, cls);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);
        // With forResult set, the screen launches with its request code, so the reply can be
        // matched in onActivityResult.
        if (forResult) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }

    private void showNewsActivity(UserNews un) {
        Bundle bundle = new Bundle();
        // The whole post is passed and returned under the same "userNews" key, which
        // onActivityResult reads.
        bundle.putSerializable("userNews", un);
        showActivity(UserNewsViewActivity.class, REQ_VIEW_NEWS, bundle, true);
    }

    private void showActsActivity(Activity a) {
        Bundle bundle = new Bundle();
        // The activity is passed both by id and as a whole object. No result is expected back.
        bundle.putInt("activityId", a.getId());
        bundle.putSerializable("act", a);
        showActivity(ActViewActivity.class, 0, bundle, false);
    }

    private void addUserFollow(final int followedId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));
        // A reply that parses to a UserFollows object counts as success. An empty reply or a null
        // parse shows the failure alert, and a parse exception shows the error alert.
        HttpUtil.doPost(activity, "", "/hw/userFollowsService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    UserFollows uf = null;
                    if (!Utils.isEmpty(response)) {
                        Gson json = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        uf = json.fromJson(response, new TypeToken<UserFollows>(){}.getType());
                    }
                    if (uf == null) {
                        DialogUtils.alert(activity, "提示", "关注失败");
                    } else {
                        // Marks every loaded post by that author as followed. For example, three
                        // posts by author 7 all switch to the followed state after one tap.
                        if (news != null && news.size() > 0) {
                            for (UserNews un : news) {
                                if (un.getUserId() == followedId) {
                                    un.setUserFollowed(1L);
                                }
                            }
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "服务端错误", "关注失败");
            }
        });
    }

    private void delUserFollow(final int followedId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));
        // The reply is read as an integer. A positive value is success, while 0 or an empty reply
        // shows the failure alert. Non-numeric text throws and shows the error alert.
        HttpUtil.doPost(activity, "", "/hw/userFollowsService/delByIds2.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    int n = 0;
                    if (!Utils.isEmpty(response)) {
                        n = Integer.parseInt(response);
                    }
                    if (n <= 0) {
                        DialogUtils.alert(activity, "提示", "取消关注失败");
                    } else {
                        if (news != null && news.size() > 0) {
                            for (UserNews un : news) {
                                if (un.getUserId() == followedId) {
                                    // Clears the flag on every loaded post by that author, the
                                    // reverse of addUserFollow.
                                    un.setUserFollowed(0L);
                                }
                            }
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "取消关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "服务端错误", "取消关注失败");
            }
        });
    }
}
