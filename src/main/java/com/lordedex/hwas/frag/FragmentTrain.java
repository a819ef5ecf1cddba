/*
 * Builds a training home screen from one server request and wires each section's taps to other
 * screens. onCreateView inflates the layout, reads the stored user id, binds the section-header
 * click handlers and posts to getInfoTrain.action. The response callback decodes the JSON into
 * shared list fields, substitutes empty lists for any that are missing, and then fills the banner,
 * lesson, top-message and subject sections. Item-click handlers read those same list fields, so
 * they index the data that was current when the lists were last assigned. onDestroyView releases
 * the banner and whichever adapters were created.
 */
package com.lordedex.hwas.frag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.activity.QTrainClassActivity;
import com.lordedex.hwas.activity.QTrainLessonActivity;
import com.lordedex.hwas.activity.TrainSoonActivity;
import com.lordedex.hwas.activity.TrainVideoActivity;
import com.lordedex.hwas.adapter.HomeLessonAdapter;
import com.lordedex.hwas.adapter.HomeSubjectAdapter;
import com.lordedex.hwas.adapter.HomeTopMsgAdapter;
import com.lordedex.hwas.entity.ClientHeadline;
import com.lordedex.hwas.entity.PageInfoTrain;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainLessonMsg;
import com.lordedex.hwas.entity.TrainSubject;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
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

public class FragmentTrain extends FragmentBase {

    private static final String TAG = "FragmentTrain";
    private BannerPager banner;
    private LinearLayout divMyClassCount;
    private TextView tvMyClassCount;
    private LinearLayout divLessonsBar;
    private RecyclerView rvLessons;
    private LinearLayout divTopMsgBar;
    private RecyclerView rvTopMsg;
    private LinearLayout divSubjectsBar;
    private RecyclerView rvSubjects;
    private SharedPreferences pref;
    private HomeLessonAdapter lessonAdapter;
    private HomeTopMsgAdapter topmsgAdapter;
    private HomeSubjectAdapter subjectAdapter;
    /**
     * Banner source data. It stays null until a response arrives, and the loader replaces null
     * with an empty list before showBanner reads it.
     */
    private List<ClientHeadline> clientHeadlines;
    /**
     * Upcoming-lesson list. Both the lesson rows and the banner click handler search it, so a
     * banner can open only a lesson that is also in this list.
     */
    private List<TrainClassLesson> lessons;
    private List<TrainLessonMsg> topmsgs;
    private List<TrainSubject> subjects;
    /**
     * Course count from the last decoded response. It is shown with a unit suffix, e.g. 3 becomes
     * "3个".
     */
    private long myClassCount;
    private LinearLayout divLessons;
    private LinearLayout divTopMsg;
    private LinearLayout divSubjects;
    /**
     * Local drawable ids used as banner images, filled with five entries by the constructor. Its
     * size caps how many banner items can be built.
     */
    private ArrayList<Integer> imageList = new ArrayList<Integer>();
    /**
     * Id read from default shared preferences, 0 when none is stored. It is sent with the home
     * request and passed to every screen launched from here.
     */
    private int userId = 0;

    public FragmentTrain() {
        imageList.add(R.drawable.banner_img02);
        imageList.add(R.drawable.banner_img04);
        imageList.add(R.drawable.banner_img05);
        imageList.add(R.drawable.banner_img14);
        imageList.add(R.drawable.banner_img17);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view starts as null, so if inflation or any lookup throws, the exception is only
        // logged and null is returned to the framework.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_train, container, false);
            // Preferences must be read before loadHomeInfo runs, because the request includes
            // userId.
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt("userId", 0);
            //1-轮播图
            banner = (BannerPager) view.findViewById(R.id.banner_top);
            //2-我的课程
            divMyClassCount = (LinearLayout) view.findViewById(R.id.divMyClassCount);
            tvMyClassCount = (TextView) view.findViewById(R.id.tvMyClassCount);
            //3-即播课程
            divLessons = (LinearLayout) view.findViewById(R.id.divLessons);
            divLessonsBar = (LinearLayout) view.findViewById(R.id.divLessonsBar);
            rvLessons = (RecyclerView) view.findViewById(R.id.rvLessons);
            //4-置顶滚动消息
            divTopMsg = (LinearLayout) view.findViewById(R.id.divTopMsg);
            divTopMsgBar = (LinearLayout) view.findViewById(R.id.divTopMsgBar);
            rvTopMsg = (RecyclerView) view.findViewById(R.id.rvTopMsg);
            //5-在线学习
            divSubjects = (LinearLayout) view.findViewById(R.id.divSubjects);
            divSubjectsBar = (LinearLayout) view.findViewById(R.id.divSubjectsBar);
            rvSubjects = (RecyclerView) view.findViewById(R.id.rvSubjects);
            //绑定点击事件的Handlers
            bindClickListener();
            //加载首页数据
            loadHomeInfo();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // The banner is created at inflation, but the three adapters exist only after a
            // response reaches the show methods, so only the adapters are null-checked.
            banner.clearEx();
            if (null != lessonAdapter) lessonAdapter.clearEx();
            if (null != topmsgAdapter) topmsgAdapter.clearEx();
            if (null != subjectAdapter) subjectAdapter.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
        // The super call sits outside the try, so it runs even if one of the clearEx calls throws.
        super.onDestroyView();
    }

    private void bindClickListener() {
        //1-我的课程
        divMyClassCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String title = "我的在线课程";
                    // Subject id 0 and action "train_learn" open the class list for the current
                    // user rather than for one subject.
                    showActivity(0, "train_learn", title);
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
        //2-即播课程
        divLessonsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, TrainSoonActivity.class);
                    // Opens the upcoming-lessons screen with no extras, unlike the other
                    // launchers, which pass a Bundle.
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
        //3-置顶消息
        divTopMsgBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //4-在线学习
        divSubjectsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "全部在线课程";
                // Subject id 0 with action "train_student" opens the class list without a subject
                // filter, while a tapped subject item passes its own id.
                showActivity(0, "train_student", title);
            }
        });
    }

    private void loadHomeInfo() {
        // The form parameters are the client type constant and the stored user id, sent as a
        // string ("0" when no user is saved).
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
        pairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        HttpUtil.doPost(activity, "", "/hw/appPageService/getInfoTrain.action", pairs, new HttpUtilListener() {
            @Override
            public void onFinish(final String json) {
                try {
                    PageInfoTrain info = null;
                    // With an empty body, decoding is skipped and the section fields keep their
                    // current values, yet all four sections are still drawn below.
                    if (!Utils.isEmpty(json)) {
                        // The date format is set so that date fields such as lastModified on
                        // headlines and messages parse in the form the server sends.
                        Gson gson = new GsonBuilder()
                                .setDateFormat(Const.DATETIME_FORMAT)
                                .create();
                        Type type = new TypeToken<PageInfoTrain>() {
                        }.getType();
                        info = gson.fromJson(json, type);
                        // The fields are assigned only when decoding yields an object. Any list
                        // the response leaves out stays null here and is replaced with an empty
                        // list below.
                        if (null != info) {
                            //1-我的课程数量
                            myClassCount = info.getMyClassCount();
                            tvMyClassCount.setText((myClassCount) + "个");
                            //2-轮播图信息
                            clientHeadlines = info.getClientHeadlines();
                            //3-即播课程信息
                            lessons = info.getLessons();
                            //4-置顶信息
                            topmsgs = info.getMsgs();
                            //5-学科信息
                            subjects = info.getSubjects();
                        }
                    }
                    //空安全
                    if (null == clientHeadlines) clientHeadlines = new ArrayList<ClientHeadline>();
                    // Each list is made non-null right before its show method, because the show
                    // methods and their click handlers call size() and get() on these fields
                    // without checking.
                    showBanner();
                    //填充课程信息
                    if (null == lessons) lessons = new ArrayList<TrainClassLesson>();
                    showLessons();
                    //填充滚动消息
                    if (null == topmsgs) topmsgs = new ArrayList<TrainLessonMsg>();
                    showTopmsgs();
                    //填充在线学习
                    if (null == subjects) subjects = new ArrayList<TrainSubject>();
                    showSubjects();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(final Exception e) {
                // A failed request is only logged. The sections are not drawn, and no adapters are
                // created.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * 显示轮播图
     */
    private void showBanner() {
        try {
            // The item count is the smaller of the drawable count and the headline count. For
            // example, 3 headlines give 3 items, and 8 headlines give 5, limited by the five
            // drawables.
            int size = Math.min(imageList.size(), clientHeadlines.size());
            // Forcing size to 1 runs the loop once when there are no headlines. However, items are
            // added only inside the headline check, so the banner then receives an empty list.
            if (size <= 0) size = 1;
            List<BannerItem> bannerItems = new ArrayList<BannerItem>();
            for (int i = 0; i < size; i++) {
                BannerItem bannerItem = new BannerItem();
                // Each position pairs drawable i with headline i. The headline's content key
                // yields both the download URL and the local file name, and lastModified goes with
                // them on the item.
                bannerItem.setImgResId(imageList.get(i));
                if (i < clientHeadlines.size()) {
                    ClientHeadline obj = clientHeadlines.get(i);
                    String key = obj.getContent();
                    Date lastModified = obj.getLastModified();
                    String fileName = Utils.toFileName(key);
                    String url = Utils.toUrl(key);
                    bannerItem.setImgUrl(url);
                    bannerItem.setImgFileName(fileName);
                    bannerItem.setImgLastModified(lastModified);
                    bannerItems.add(bannerItem);
                }
            }
            //banner条目的点击处理
            banner.setOnBannerListener(new BannerPager.BannerClickListener() {
                @Override
                public void onBannerClick(int index) {
                    try {
                        // The index is checked against clientHeadlines, not bannerItems. This
                        // matches because item i is built from headline i.
                        if (index < 0 || index >= clientHeadlines.size()) return;
                        ClientHeadline item = clientHeadlines.get(index);
                        int tableId = item.getId();
                        String tblName = item.getTblName();
                        // Only headlines whose table name is "Lesson" and whose id is positive are
                        // clickable. The id is matched against lesson ids, and taps with no match
                        // do nothing.
                        if (tableId > 0 && tblName.equals("Lesson")) {
                            if (null != lessons && lessons.size() > 0) {
                                for (TrainClassLesson lesson : lessons) {
                                    if (lesson.getId() == tableId) {
                                        showLessonActivity(lesson);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            //显示banner
            banner.setBannerItems(bannerItems);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 1-即播课程
     */
    private void showLessons() {
        try {
            // Nested scrolling is turned off so the list does not scroll on its own inside the
            // enclosing scroll view, and fixed size skips re-measuring when the contents change.
            LinearLayoutManager layout = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            layout.setSmoothScrollbarEnabled(true);
            rvLessons.setLayoutManager(layout);
            rvLessons.setHasFixedSize(true);
            rvLessons.setNestedScrollingEnabled(false);
            lessonAdapter = new HomeLessonAdapter(activity, R.layout.item_home_lesson, lessons, 0, 0, false);
            lessonAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int itemIndex) {
                    try {
                        // The bounds check guards against indexes that fall outside the lessons
                        // list the handler reads.
                        if (itemIndex < 0 || itemIndex >= lessons.size()) return;
                        TrainClassLesson item = lessons.get(itemIndex);
                        showLessonActivity(item);
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvLessons.setAdapter(lessonAdapter);
            rvLessons.setItemAnimator(new DefaultItemAnimator());
            // Each call adds one more spacing decoration to the same RecyclerView.
            rvLessons.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 2-置顶滚动信息
     */
    private void showTopmsgs() {
        try {
            LinearLayoutManager layout = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            layout.setSmoothScrollbarEnabled(true);
            rvTopMsg.setLayoutManager(layout);
            rvTopMsg.setHasFixedSize(true);
            rvTopMsg.setNestedScrollingEnabled(false);
            topmsgAdapter = new HomeTopMsgAdapter(activity, R.layout.item_home_topmsg, topmsgs, 0, 0, false);
            topmsgAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int itemIndex) {
                    try {
                        if (itemIndex < 0 || itemIndex >= topmsgs.size()) return;
                        TrainLessonMsg msg = topmsgs.get(itemIndex);
                        // A message's content field holds a video storage key. Messages without a
                        // key or a lastModified date are ignored, because the video launcher needs
                        // both.
                        String videoKey = msg.getContent();
                        Date videoLastModified = msg.getLastModified();
                        if (Utils.isEmpty(videoKey) || null == videoLastModified) return;
                        showVideoActivity(videoKey, videoLastModified);
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvTopMsg.setAdapter(topmsgAdapter);
            rvTopMsg.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 3-在线学习
     */
    private void showSubjects() {
        try {
            // Subjects are laid out in a two-column grid, so six subjects fill three rows.
            GridLayoutManager layout = new GridLayoutManager(activity, 2);
            layout.setSmoothScrollbarEnabled(true);
            rvSubjects.setLayoutManager(layout);
            rvSubjects.setHasFixedSize(true);
            rvSubjects.setNestedScrollingEnabled(false);
            subjectAdapter = new HomeSubjectAdapter(activity, R.layout.item_home_subject, subjects, 0, 0, false);
            subjectAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int itemIndex) {
                    try {
                        if (itemIndex < 0 || itemIndex >= subjects.size()) return;
                        TrainSubject item = subjects.get(itemIndex);
                        int subjectId = item.getId();
                        // The screen title is the subject name followed by a fixed suffix. The
                        // subject id narrows the class list that "train_student" opens.
                        String title = item.getName() + "在线课程";
                        showActivity(subjectId, "train_student", title);
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            rvSubjects.setAdapter(subjectAdapter);
            rvSubjects.setItemAnimator(new DefaultItemAnimator());
            rvSubjects.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * This builds the extras shared by every class-list launch. The article category is always 0,
     * and action and title come from the caller.
     */
    private void showActivity(final int subjectId, final String action, final String title) {
        Intent intent = new Intent(activity, QTrainClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("subjectId", subjectId);
        bundle.putInt("articleCategoryId", 0);
        bundle.putString("action", action);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    /**
     * The extra passed is the lesson's class id, not the lesson id, so the screen it opens works
     * at the class level.
     */
    private void showLessonActivity(final TrainClassLesson item) {
        Intent intent = new Intent(activity, QTrainLessonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("classId", item.getClassId());
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);
        // This calls the fragment's own startActivity, whereas showActivity goes through the
        // fragment field.
        startActivity(intent);
    }

    /**
     * 显示点播视频
     */
    private void showVideoActivity(String videoKey, Date videoLastModified) {
        // Both the URL and the local file name are derived from the same key, as is done for
        // banner images.
        String videoUrl = Utils.toUrl(videoKey), videoFileName = Utils.toFileName(videoKey);
        Intent intent = new Intent(activity, TrainVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", videoFileName);
        bundle.putString("contentKey", videoKey);
        bundle.putString("contentUrl", videoUrl);
        // The date is passed as epoch milliseconds because a Bundle has no Date type, so the
        // receiver must rebuild it from a long.
        bundle.putLong("lastModified", videoLastModified.getTime());
        bundle.putBoolean("isCos", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
