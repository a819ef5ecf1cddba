/*
 * Shows the signed-in user's list of teachers and lets the user follow, unfollow or open one.
 * onCreate reads the stored user id and calls loadData only when that id is positive. loadData
 * posts a query, and the JSON reply becomes items; showData then builds the adapter over that same
 * list and routes each click by the id of the clicked view. Follow and unfollow each post to the
 * server. On success they change the teacher's followed flag in place and refresh the adapter, so
 * items and the adapter must share one list. Failures are logged, and for follow actions they are
 * also shown in an alert.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TeacherInfoAdapter;
import com.lordedex.hwas.entity.User;
import com.lordedex.hwas.entity.UserFollows;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TeacherListActivity extends BaseActivity {
    private static final String TAG = "TeacherListActivity";

    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private TeacherInfoAdapter adapter;

    private List<User> items;
    private SharedPreferences pref;
    /**
     * Zero stands for no stored user, and onCreate then skips loading, so the screen keeps an
     * empty, adapterless list.
     */
    private int userId = 0;

    private RecyclerView rvItems;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    /**
     * Holds the teacher from the most recent valid click; each click resets it to null first, so a
     * rejected position leaves no stale selection behind.
     */
    private User selectedItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_teacher_list);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView)findViewById(R.id.rvItems);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt("userId", 0);

            // Without a positive id the request would carry userId 0, so nothing is fetched at
            // all.
            if (userId > 0) {
                loadData();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // adapter stays null until showData runs, for example when userId is 0 or the list
            // request failed.
            if (adapter != null)
                adapter.clearEx();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void loadData() {
        // Calls clearEx on an adapter left from an earlier load before showData replaces it with a
        // new one.
        if (adapter != null)
            adapter.clearEx();

        // Asks for page 1 with rows 1000, so a single response carries the whole list that
        // showData renders.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("orgId", "1"));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("name", ""));
        nameValuePairs.add(new BasicNameValuePair("page", "1"));
        nameValuePairs.add(new BasicNameValuePair("rows", "1000"));

        final String url = "/hw/userService/findTeachersFollow.action";
        if(!Utils.isEmpty(url)) {
            HttpUtil.doPost(activity, "", url, nameValuePairs, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if (!Utils.isEmpty(response)) {
                            // The TypeToken subclass keeps the generic List<User> type that
                            // erasure would drop from a class literal; Const.DATETIME_FORMAT tells
                            // Gson how to parse date fields.
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            Type type = new TypeToken<List<User>>() {}.getType();
                            items = gson.fromJson(response, type);
                        }

                        // An empty response leaves items as it was, and a JSON null makes it null;
                        // either way, on a first load showData receives an empty list rather than
                        // null.
                        if (items == null)
                            items = new ArrayList<>();

                        showData();
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // The list request failing only logs, with no alert and no adapter, so the
                    // screen stays blank.
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                }
            });
        }
    }

    private void showData() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);

            rvItems.setLayoutManager(layoutManager);
            // The adapter is handed items itself, which lets the follow callbacks change a User in
            // that list and then redraw it with notifyDataSetChanged.
            adapter = new TeacherInfoAdapter(activity, userId, R.layout.item_teacher_info, items, 0, 0, false, true);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        selectedItem = null;

                        // A position outside items, such as -1 or a stale index after a reload,
                        // ends the click with selectedItem still null.
                        if ((position < 0) || (position >= items.size()))
                            return;

                        selectedItem = items.get(position);
                        if (selectedItem == null)
                            return;

                        // The follow button adds a follow and the followed button removes one; any
                        // other view, such as the row itself, opens the teacher's detail screen.
                        switch (view.getId()) {
                            case R.id.btnFollow:
                                addUserFollow(selectedItem.getId());
                                break;
                            case R.id.btnFollowed:
                                delUserFollow(selectedItem.getId());
                                break;
                            default:
                                showActivity(selectedItem);
                                break;
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });

            rvItems.setAdapter(adapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Passes the viewer's id and the teacher's id as Bundle extras under the keys "userId" and
     * "teacherId".
     */
    private void showActivity(User teacher) {
        Intent intent = new Intent(activity, TeacherInfoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("teacherId", teacher.getId());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void addUserFollow(final int followedId) {
        // Copies the selection into a final local because a later click can replace selectedItem
        // before this request's reply arrives.
        final User teacher = selectedItem;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", "0"));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));

        final String url = "/hw/userFollowsService/set.action";

        HttpUtil.doPost(activity, "", url, nameValuePairs, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    UserFollows entity = null;
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        Type type = new TypeToken<UserFollows>() {}.getType();
                        entity = gson.fromJson(response, type);
                    }

                    // Any non-null parsed UserFollows counts as success; an empty body or a JSON
                    // null falls to the failure alert.
                    if (entity != null) {
                        // 保存成功，关注成功
                        if (teacher != null) {
                            // Setting the flag to 1L on the shared User object, then calling
                            // notifyDataSetChanged, redraws that row as followed without a reload.
                            teacher.setUserFollowed(1L);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        DialogUtils.alert(activity, "提示", "关注失败");
                    }
                } catch (Exception ex) {
                    // Malformed JSON throws during fromJson and ends here with an error alert.
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "关注失败");
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "服务端错误", "关注失败");
            }
        });
    }

    private void delUserFollow(final int followedId) {
        // Captured for the same reason as in addUserFollow, so the reply updates the teacher that
        // was actually clicked.
        final User teacher = selectedItem;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));

        final String url = "/hw/userFollowsService/delByIds2.action";

        HttpUtil.doPost(activity, "", url, nameValuePairs, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // The reply is a plain integer. For example, "1" parses to 1, which is greater
                    // than 0, so this is success; "0" or an empty body leaves 0 and shows the
                    // failure alert.
                    int entity = 0;
                    if (!Utils.isEmpty(response))
                        entity = Integer.parseInt(response);

                    if (entity > 0) {
                        // 保存成功，取关成功
                        if (teacher != null) {
                            // Setting the flag to 0L and redrawing switches the row back to its
                            // not-followed state.
                            teacher.setUserFollowed(0L);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        DialogUtils.alert(activity, "提示", "取消关注失败");
                    }
                } catch (Exception ex) {
                    // Non-numeric reply text makes parseInt throw, which lands here and shows the
                    // error alert.
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "取消关注失败");
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                // A transport or server failure leaves the teacher's flag unchanged, so the row
                // keeps showing it as followed.
                DialogUtils.alert(activity, "服务端错误", "取消关注失败");
            }
        });
    }
}
