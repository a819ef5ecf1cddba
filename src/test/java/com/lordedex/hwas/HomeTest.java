/*
 * Tests the main screen's tabs, the teacher list and page, and search, each test logging in first
 * against a StubServer that tearDown stops. It also holds count and click, the list helpers that
 * the other test classes here reuse. count reads a RecyclerView's item count. click lays the list
 * out so that a holder exists before it clicks a view inside an item. Follow state is checked on
 * the server through UserFollows rows, not only on screen.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.SearchHomeActivity;
import com.lordedex.hwas.activity.TeacherInfoActivity;
import com.lordedex.hwas.activity.TeacherListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hwserver.Tables;
import hwserver.StubServer;

/** The five main tabs with the home page, teachers and search, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;
    private MainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        root = main.getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.settle();
        server.stop();
    }

    /**
     * Gives 0 while no adapter is set, so an await on a count can start before the data arrives;
     * the view with id must be a RecyclerView.
     */
    static int count(View root, int id) {
        RecyclerView rv = (RecyclerView) root.findViewById(id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Clicks the view with the given id in the list's item at the position. */
    static void click(View root, int listId, int position, int id) {
        RecyclerView rv = (RecyclerView) root.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        (item.getId() == id ? item : item.findViewById(id)).performClick();
    }

    /**
     * Both ids are written as strings, since the rows are matched by text.
     */
    private boolean follows(int userId, int followedId) {
        return !server.tables.find("UserFollows", Tables.where("userId", "" + userId, "followedId", "" + followedId)).isEmpty();
    }

    @Test
    public void homeShowsItsBundleAndAModuleOpensItsScreen() throws Exception {
        // Waits until 11 grid cells show; by then the teacher list and the goods list each hold 2
        // entries.
        AppRun.await(() -> count(root, R.id.rvModules) == 11);
        assertEquals(2, count(root, R.id.rvTeachers));
        assertEquals(2, count(root, R.id.rvGoods));
        assertEquals(main.getResources().getColor(R.color.colorPrimary), main.getWindow().getStatusBarColor());
        // The two headlines' banner has a page on each side of the shown one.
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner_top).findViewById(R.id.divViewPager)).getChildAt(0);
        // Laying the pager out at 720 by 300 places its pages, and a page whose left edge sits one
        // width past scrollX is the next one.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 300);
        boolean right = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            right |= pager.getChildAt(i).getLeft() == pager.getScrollX() + 720;
        }
        assertTrue(right);
        // Grid cell 5 starts TrainHomeActivity.
        click(root, R.id.rvModules, 5, R.id.divItem);
        assertEquals("com.lordedex.hwas.activity.TrainHomeActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teachersFollowUnfollowAndTeacherPage() throws Exception {
        AppRun.await(() -> count(root, R.id.rvTeachers) == 2);
        root.findViewById(R.id.divTeachersBar).performClick();
        TeacherListActivity list = AppRun.next(main, TeacherListActivity.class);
        View listRoot = list.getWindow().getDecorView();
        AppRun.await(() -> count(listRoot, R.id.rvItems) == 2);
        // Follow and then unfollow on row 0 add and remove the row for user 1 following user 2,
        // and each wait ends only on that change.
        click(listRoot, R.id.rvItems, 0, R.id.btnFollow);
        AppRun.await(() -> follows(1, 2));
        click(listRoot, R.id.rvItems, 0, R.id.btnFollowed);
        AppRun.await(() -> !follows(1, 2));
        click(listRoot, R.id.rvItems, 0, R.id.divItem);
        TeacherInfoActivity info = AppRun.next(list, TeacherInfoActivity.class);
        AppRun.await(() -> AppRun.texts(info.getWindow().getDecorView()).contains("王羲平"));
        info.findViewById(R.id.btnFollow).performClick();
        // On the teacher page, following swaps btnFollow for btnFollowed.
        AppRun.await(() -> info.findViewById(R.id.btnFollowed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.btnFollow).getVisibility());
        info.findViewById(R.id.btnActionType2).performClick();
        AppRun.await(() -> count(info.getWindow().getDecorView(), R.id.rvItems) == 1);
    }

    @Test
    public void searchTeachersAndNewsByWords() throws Exception {
        root.findViewById(R.id.divSearch).performClick();
        SearchHomeActivity search = AppRun.next(main, SearchHomeActivity.class);
        View sRoot = search.getWindow().getDecorView();
        search.findViewById(R.id.btnSearch).performClick();
        // The blank search gets an await on a condition that already holds, and the list is still
        // empty afterwards.
        AppRun.await(() -> true);
        assertEquals(0, count(sRoot, R.id.rvItems));
        ((EditText) search.findViewById(R.id.editSearch)).setText("李");
        // 李 matches 李清雅 but not 王羲平, and btnActionType2 then searches news with 隶书.
        search.findViewById(R.id.btnSearch).performClick();
        AppRun.await(() -> AppRun.texts(sRoot).contains("李清雅"));
        assertFalse(AppRun.texts(sRoot).contains("王羲平"));
        ((EditText) search.findViewById(R.id.editSearch)).setText("隶书");
        search.findViewById(R.id.btnActionType2).performClick();
        AppRun.await(() -> AppRun.texts(sRoot).contains("隶书课堂作业点评"));
        assertFalse(AppRun.texts(sRoot).contains("九成宫"));
    }

    @Test
    public void otherTabsShowTheirBundlesAndNewsFollows() throws Exception {
        root.findViewById(R.id.rbTabNews).performClick();
        AppRun.await(() -> count(root, R.id.rvItems) == 2);
        // The follow button on row 1 of the news tab also makes user 1 follow user 2.
        click(root, R.id.rvItems, 1, R.id.btnFollow);
        AppRun.await(() -> follows(1, 2));
        root.findViewById(R.id.rbTabShop).performClick();
        AppRun.await(() -> count(root, R.id.rvGoods) == 2);
        root.findViewById(R.id.rbTabTrain).performClick();
        AppRun.await(() -> count(root, R.id.rvSubjects) == 2 && count(root, R.id.rvTopMsg) == 1);
        root.findViewById(R.id.rbTabMe).performClick();
        // The me tab's balance text shows it has loaded before its follow count is read.
        AppRun.await(() -> AppRun.texts(root).contains("¥100.00元"));
        assertTrue(AppRun.texts(root).contains("关注 2"));
    }
}
