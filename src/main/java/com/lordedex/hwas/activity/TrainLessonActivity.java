/*
 * Shows one training class with its lessons and opens a follow-up screen for a tapped lesson.
 * onCreate reads the launch extras, and only when userId, classId, trainClass and action are all
 * present does it set a title chosen by action and call loadData. loadData posts classId to the
 * server and, on reply, parses the JSON into items, builds the parallel lessonIds and lessonOrders
 * lists, and then calls showData, which fills the header and binds the list. A row tap stores
 * selectedLesson before calling showActivity, because showActivity attaches the lesson and both id
 * lists only while selectedLesson is set.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainLessonAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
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

public class TrainLessonActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TrainLessonActivity";
    private Toolbar mToolbar;
    /**
     * mColor and mAlpha are only read by setStatusBar, which hands both to StatusBarUtil.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;
    private String action = "";
    private String title = "";
    private int userId = 0;
    private int classId = 0;
    /**
     * Group id for the chat click; the chat screen opens only when this is non-empty.
     */
    private String timGroupId0 = "";
    private TrainClass trainClass;
    /**
     * Set by a row tap and cleared by a chat click; showActivity adds the lesson-level extras only
     * while this is non-null.
     */
    private TrainClassLesson selectedLesson = null;
    /**
     * lessonIds and lessonOrders are filled in the same order as items, so index i of each refers
     * to the same lesson. They stay null until a reply with at least one lesson arrives.
     */
    private ArrayList<Integer> lessonIds;
    private ArrayList<Integer> lessonOrders;
    private ImageLoader il = null;
    private TextView tvActivityTitle, tvTitle, tvTeacherName, tvLessonCount;
    private ImageView ivTimMsgs, ivTimBadgeMsg, ivIcon;
    private ImageView ivBadgeStudent, ivBadgeLearn;
    private ViewGroup divTimMsgs, divTitle, divTeacherInfo;
    private RecyclerView rvItems;
    private TrainLessonAdapter adapter;
    /**
     * Parsed server reply; also the list the adapter is bound to, so a row position indexes
     * straight into it.
     */
    private List<TrainClassLesson> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_lesson);

            //设置toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            //图片加载器
            il = new ImageLoader(activity, 0, 0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            divTimMsgs = (ViewGroup) findViewById(R.id.divTimMsgs);
            ivTimMsgs = (ImageView) findViewById(R.id.ivTimMsgs);
            ivTimBadgeMsg = (ImageView) findViewById(R.id.ivTimBadgeMsg);
            ivIcon = (ImageView) findViewById(R.id.ivIcon);
            divTitle = (ViewGroup) findViewById(R.id.divTitle);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            ivBadgeStudent = (ImageView) findViewById(R.id.ivBadgeStudent);
            ivBadgeLearn = (ImageView) findViewById(R.id.ivBadgeLearn);
            tvLessonCount = (TextView) findViewById(R.id.tvLessonCount);
            divTeacherInfo = (ViewGroup) findViewById(R.id.divTeacherInfo);
            tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            divTimMsgs.setVisibility(View.GONE);

            Intent intent = getIntent();
            // If the activity was started without extras, bundle is null and the next line throws;
            // the catch below logs it and the screen keeps only its layout.
            Bundle bundle = intent.getExtras();
            action = bundle.getString("action", "");
            title = bundle.getString("title", "");
            userId = bundle.getInt("userId", 0);
            classId = bundle.getInt("classId", 0);
            trainClass = (TrainClass) bundle.getSerializable("trainClass");

            // A missing or non-positive key returns early: no title, no click listeners and no
            // request.
            if (userId <= 0 || classId <= 0 || trainClass == null || Utils.isEmpty(action)) {
                return;
            }

            // The incoming title extra is overwritten here; any action other than train_learn or
            // train_look gets the third fixed title.
            if (action.equals("train_learn")) {
                title = "可上课学习的课次";
            } else if (action.equals("train_look")) {
                title = "可点名的课次";
            } else {
                title = "课程详情";
            }

            tvActivityTitle.setText(title);

            // Listeners are attached only after the guard, so both click handlers can call
            // trainClass methods without a null check.
            divTitle.setOnClickListener(this);
            divTeacherInfo.setOnClickListener(this);

            loadData();

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the image loader and the adapter after the base teardown; a failure there is
        // only logged.
        super.onDestroy();
        try {
            if (il != null) {
                il.clearEx();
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
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.divTimMsgs:
                    // Clearing selectedLesson stops showActivity from attaching a previously
                    // tapped lesson to the chat screen.
                    selectedLesson = null;
                    if (trainClass != null) {
                        if (!Utils.isEmpty(timGroupId0)) {
                            showActivity(QTrainMsgActivity.class, "room_chat", "在线聊天", timGroupId0);
                        }
                    }
                    break;
                case R.id.divTeacherInfo: {
                    // Only a positive html id opens the introduction page; zero or less makes the
                    // click do nothing.
                    int htmlId = trainClass.getHostOrgHtmlId();
                    if (htmlId > 0) {
                        Utils.showWebUrlActivity(activity, userId, "主办者介绍", htmlId);
                    }
                    break;
                }
                case R.id.divTitle: {
                    int htmlId = trainClass.getHtmlId();
                    if (htmlId > 0) {
                        Utils.showWebUrlActivity(activity, userId, "培训班介绍", htmlId);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /*******************************数据加载********************************/
    private void loadData() {
        // The request carries classId only; the lesson list comes back as a JSON array.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("classId", String.valueOf(classId)));
        HttpUtil.doPost(activity, "", "/hw/trainClassLessonService/findWithStateName.action", pairs, new HttpUtilListener() {
            @Override
            public void onFinish(String str) {
                try {
                    // An empty reply skips parsing, so items keeps whatever it held, and a null is
                    // replaced by an empty list before showData runs.
                    if (!Utils.isEmpty(str)) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.setDateFormat(Const.DATETIME_FORMAT);
                        Gson gson = builder.create();
                        items = gson.fromJson(str, new TypeToken<List<TrainClassLesson>>() {
                        }.getType());
                    }
                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    // Example: lessons with ids 12 and 15 and orders 1 and 2 give lessonIds [12,
                    // 15] and lessonOrders [1, 2]. An empty list leaves both id lists as they
                    // were.
                    if (items != null && items.size() > 0) {
                        lessonIds = new ArrayList<>();
                        lessonOrders = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            TrainClassLesson item = items.get(i);
                            int id = item.getId();
                            int lessonOrder = item.getLessonOrder();
                            lessonIds.add(id);
                            lessonOrders.add(lessonOrder);
                        }
                    }

                    // showData runs even for an empty list, so the count shows 0 and the list is
                    // bound with no rows.
                    showData();

                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                // A failed request is only logged; the header and list are not filled.
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void showData() {
        // Also covers a reply that never arrived: items stays null until onFinish sets it.
        if (trainClass == null || items == null) {
            return;
        }

        // className is final because the row click listener below captures it.
        final String className = trainClass.getName();
        String teacherName = trainClass.getTeacherName();

        // An empty teacher name is replaced by a fixed platform label.
        if (Utils.isEmpty(teacherName)) {
            teacherName = "平台";
        }

        tvTitle.setText(className);
        tvTeacherName.setText(teacherName);
        // The count is items.size() followed by a unit suffix, e.g. 5 lessons give "5节".
        tvLessonCount.setText(items.size() + "节");

        String portrait = trainClass.getPortrait();
        Date lastModified = trainClass.getLastModified();
        // The remote portrait is used only when both the path and lastModified are present;
        // otherwise the bundled train_class_banner resource is shown.
        if (Utils.isEmpty(portrait) || lastModified == null) {
            il.loadRes(ivIcon, "train_class_banner");
        } else {
            // File name and url are both derived from the same portrait path and passed with
            // lastModified to the loader.
            String filename = Utils.toFileName(portrait);
            String url = Utils.toUrl(portrait);
            il.loadUrl(ivIcon, filename, url, lastModified);
        }

        // State 3 shows ivBadgeStudent and state 4 shows ivBadgeLearn; any other state changes
        // neither badge's visibility.
        if (trainClass.getStateId() == 3) {
            ivBadgeStudent.setVisibility(View.VISIBLE);
        } else if (trainClass.getStateId() == 4) {
            ivBadgeLearn.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        llm.setSmoothScrollbarEnabled(true);

        rvItems.setLayoutManager(llm);

        adapter = new TrainLessonAdapter(activity, R.layout.item_train_lesson, items);
        adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    // selectedLesson is cleared first so an out-of-range tap leaves nothing
                    // selected for a later showActivity call.
                    selectedLesson = null;
                    if (position < 0 || position >= items.size()) {
                        return;
                    }

                    selectedLesson = items.get(position);

                    if (trainClass == null || selectedLesson == null) {
                        return;
                    }

                    // the next page is titled with the class name
                    if (action.equals("train_learn")) {
                        // For any action other than these two, a tap only records selectedLesson
                        // and opens nothing.
                        showActivity(TrainContentActivity.class, action, className, "");
                    } else if (action.equals("train_look")) {
                        showActivity(TrainLookActivity.class, action, className, "");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });

        rvItems.setAdapter(adapter);
        rvItems.setItemAnimator(new DefaultItemAnimator());
        // showData adds a new decoration each time it runs; here it runs once per loadData reply.
        rvItems.addItemDecoration(new SpacesItemDecoration(0));
    }

    /*******************************下一个页面********************************/
    private void showActivity(Class cls, String action, String title, String timGroupId) {
        // Builds the extras the next screens read. Callers must set or clear selectedLesson first,
        // because the lesson id, lesson object, lesson order and both id lists are added only when
        // it is set.
        Intent intent = new Intent(activity, cls);
        Bundle bundle = new Bundle();
        bundle.putString("timGroupId", timGroupId);
        bundle.putString("action", action);
        bundle.putString("title", title);
        bundle.putInt("userId", userId);
        bundle.putInt("classId", trainClass.getId());
        bundle.putSerializable("trainClass", trainClass);
        if (selectedLesson != null) {
            bundle.putInt("lessonId", selectedLesson.getId());
            bundle.putSerializable("trainLesson", selectedLesson);
            bundle.putInt("lessonOrder", selectedLesson.getLessonOrder());
            bundle.putIntegerArrayList("lessonIds", lessonIds);
            bundle.putIntegerArrayList("lessonOrders", lessonOrders);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
