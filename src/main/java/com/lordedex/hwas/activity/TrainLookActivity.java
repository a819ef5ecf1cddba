/*
 * Lists the sign-in rows of one lesson and records a presence state chosen for a student. onCreate
 * requires userId, classId, lessonId, trainClass, trainLesson and action in the extras, titles the
 * page from the lesson order and calls loadData. loadData posts classId and lessonId, parses the
 * reply into items, and showData binds them to a list whose rows report radio button clicks. A
 * click on one of three radio buttons is mapped to state 1, 2 or 3 and passed to submitSignin,
 * which posts the new state and, on success, patches the row in place and redraws the list.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainLookAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainClassSignin;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainLookActivity extends BaseActivity {
    private static final String TAG = "TrainLookActivity";
    private Toolbar mToolbar;
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;
    private String action = "";
    private String title = "";
    private int userId = 0;
    private int classId = 0;
    private int lessonId = 0;
    private TrainClass trainClass;
    private TrainClassLesson trainLesson;
    /**
     * Set on each radio click just before submitSignin is called, so submitSignin always reads the
     * row that was clicked.
     */
    private TrainClassSignin selectedItem = null;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;
    private TrainLookAdapter adapter;
    /**
     * Parsed sign-in rows; also the list the adapter is bound to, so a click position indexes
     * straight into it.
     */
    private List<TrainClassSignin> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_look);

            //设置toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            action = bundle.getString("action", "");
            title = bundle.getString("title", "");
            userId = bundle.getInt("userId", 0);
            classId = bundle.getInt("classId", 0);
            lessonId = bundle.getInt("lessonId", 0);
            trainClass = (TrainClass) bundle.getSerializable("trainClass");
            trainLesson = (TrainClassLesson) bundle.getSerializable("trainLesson");

            // Any missing or non-positive key returns early with no title and no request; a null
            // bundle throws on the reads above and is only logged.
            if (userId <= 0 || classId <= 0 || lessonId <= 0 || trainClass == null || trainLesson == null ||
                    Utils.isEmpty(action)) {
                return;
            }

            // The title embeds the lesson order, e.g. order 3 gives "课次3点名".
            title = "课次" + trainLesson.getLessonOrder() + "点名";

            tvActivityTitle.setText(title);

            loadData();

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the adapter needs releasing; this screen has no image loader.
            clearItems();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void clearItems() {
        if (adapter != null) {
            adapter.clearEx();
        }
    }
    /*******************************数据加载********************************/

    private void loadData() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        pairs.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));
        HttpUtil.doPost(activity, "加载中", "/hw/trainClassSigninService/findAllWithNameByLessonId.action", pairs, new HttpUtilListener() {
            @Override
            public void onFinish(String str) {
                try {
                    // An empty reply skips parsing, and a null list becomes empty, so showData
                    // always binds a non-null list.
                    if (!Utils.isEmpty(str)) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.setDateFormat(Const.DATETIME_FORMAT);
                        Gson gson = builder.create();
                        items = gson.fromJson(str, new TypeToken<List<TrainClassSignin>>() {
                        }.getType());
                    }
                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    showData();

                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                // A failed load is only logged, leaving the list unbound.
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void showData() {
        try {
            LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            llm.setSmoothScrollbarEnabled(true);

            rvItems.setLayoutManager(llm);

            adapter = new TrainLookAdapter(activity, R.layout.item_train_look, items);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        // selectedItem is cleared first so every early return below leaves nothing
                        // selected.
                        selectedItem = null;
                        int viewId = v.getId();
                        // Clicks from any other view in the row are ignored; only the three
                        // presence radio buttons submit.
                        if (viewId != R.id.rbtnPresentState1 && viewId != R.id.rbtnPresentState2 && viewId != R.id.rbtnPresentState3) {
                            return;
                        }

                        if (position < 0 || position >= items.size()) {
                            return;
                        }

                        selectedItem = items.get(position);

                        if (trainClass == null || selectedItem == null) {
                            return;
                        }

                        int id = selectedItem.getId();
                        int canSignin = selectedItem.getCanSignin();
                        int stateId = selectedItem.getStateId();
                        // The state name sent to the server and shown in the success message is
                        // the clicked button's label, so the layout text decides it.
                        String stateName = ((RadioButton) v).getText().toString();
                        int newStateId = 0;
                        // Button 1, 2 or 3 maps to state 1, 2 or 3; the check above guarantees one
                        // branch matches, so newStateId is never left at 0 here.
                        if (viewId == R.id.rbtnPresentState1) {
                            newStateId = 1;
                        } else if (viewId == R.id.rbtnPresentState2) {
                            newStateId = 2;
                        } else if (viewId == R.id.rbtnPresentState3) {
                            newStateId = 3;
                        }
                        if (newStateId > 0) {
                            submitSignin(id, newStateId, stateName);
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
     * Saves one student's presence. The row in selectedItem is captured when the request is built,
     * and the reply updates that same row.
     */
    private void submitSignin(final int id, final int stateId, final String stateName) {
        if (trainClass == null || selectedItem == null) {
            return;
        }
        final TrainClassSignin item = selectedItem;

        List<NameValuePair> pairs = new ArrayList<>();
        // The row's own id, studentId and userId identify the record; stateId and stateName carry
        // the chosen presence.
        pairs.add(new BasicNameValuePair("id", String.valueOf(id)));
        pairs.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        pairs.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));
        pairs.add(new BasicNameValuePair("studentId", String.valueOf(selectedItem.getStudentId())));
        pairs.add(new BasicNameValuePair("userId", String.valueOf(selectedItem.getUserId())));
        pairs.add(new BasicNameValuePair("stateId", String.valueOf(stateId)));
        pairs.add(new BasicNameValuePair("stateName", stateName));

        HttpUtil.doPost(activity, "", "/hw/trainClassSigninService/set.action", pairs, new HttpUtilListener() {
            @Override
            public void onFinish(String str) {
                try {
                    // An empty reply leaves the row unchanged and shows no message.
                    if (!Utils.isEmpty(str)) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.setDateFormat(Const.DATETIME_FORMAT);
                        Gson gson = builder.create();
                        // Only the id and signin time come from the reply; the state is taken from
                        // what was sent. If the reply parses to null, the next reads throw and the
                        // catch shows the error alert.
                        TrainClassSignin newItem = gson.fromJson(str, TrainClassSignin.class);

                        // After a successful save the row's canSignin is set to 0.
                        item.setCanSignin(0);
                        item.setId(newItem.getId());
                        item.setSigninTime(newItem.getSigninTime());
                        item.setStateId(stateId);
                        item.setStateName(stateName);

                        // The whole list is redrawn because the row's position is not kept here.
                        adapter.notifyDataSetChanged();

                        // The message joins the student name, the state label and a success
                        // suffix.
                        String msg = item.getStudentName() + stateName + "，点名成功";
                        DialogUtils.alert(activity, msg);
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    // A parse or update failure gets a different alert from a request failure in
                    // onError.
                    DialogUtils.alert(activity, "点名出错");
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "点名失败");
            }
        });
    }
}
