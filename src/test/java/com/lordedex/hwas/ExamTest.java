/*
 * Drives the exam, quiz, shows and contest screens under Robolectric, with a StubServer taken from
 * AppRun.server() and a login as 13900000001 before each test. Tests enter through module, which
 * clicks the home grid cell whose texts contain a name. They then move from screen to screen by
 * clicking views and fetching each started screen with AppRun.next, and back hands a screen's
 * result to its caller. Assertions check both the shown texts and rows in server.tables, so a
 * screen's effect and the server write are verified together. dialog and okDialog act on the
 * latest dialog, so each call must follow the step that opened it.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordedex.hwas.activity.ExamHomeActivity;
import com.lordedex.hwas.activity.ExamPlanListActivity;
import com.lordedex.hwas.activity.ExamResultInfoActivity;
import com.lordedex.hwas.activity.ExamResultListActivity;
import com.lordedex.hwas.activity.GameCalligraphyActivity;
import com.lordedex.hwas.activity.GameCalligraphyEditActivity;
import com.lordedex.hwas.activity.GameDetailActivity;
import com.lordedex.hwas.activity.GameJoinActivity;
import com.lordedex.hwas.activity.GameListActivity;
import com.lordedex.hwas.activity.GameResultActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.ShowsDetailActivity;
import com.lordedex.hwas.activity.ShowsGameActivity;
import com.lordedex.hwas.activity.ShowsListActivity;
import com.lordedex.hwas.activity.TestRaceActivity;
import com.lordedex.hwas.activity.TestRaceResultActivity;
import com.lordedex.hwas.activity.TestRaceViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import hwserver.StubServer;
import hwserver.Tables;

/** Exams, the quiz, shows and contests, reached from the home grid's 考级 and 赛事. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * Tests read and seed its tables directly; tearDown stops it.
     */
    private StubServer server;
    private MainActivity main;
    private View root;

    /**
     * root is the decor view of the logged-in main screen, and module searches the home grid
     * inside it.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        root = main.getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        // Settling runs while the server is still up, and the server is stopped only after it.
        AppRun.settle();
        server.stop();
    }

    /** Taps the home grid's module with the given name and builds the screen it opens. */
    private <T extends Activity> T module(String name, Class<T> cls) throws Exception {
        // Waits for the grid adapter to have items; before that the loop below finds nothing to
        // click.
        AppRun.await(() -> HomeTest.count(root, R.id.rvModules) > 0);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rvModules);
        // Measuring at 720 px wide and at most 4000 px tall, then laying out, makes the
        // RecyclerView bind holders. A position outside that layout gives null from
        // findViewHolderForAdapterPosition, and itemView would then fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        // Every cell whose texts contain name is clicked, not only the first, and a name matching
        // no cell clicks nothing.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (AppRun.texts(rv.findViewHolderForAdapterPosition(i).itemView).contains(name)) {
                HomeTest.click(root, R.id.rvModules, i, R.id.divItem);
            }
        }
        // The grid click is what started the screen, so it is fetched from main.
        return AppRun.next(main, cls);
    }

    private static String dialog() {
        // Gives "" when no dialog has been shown yet, so a contains check fails instead of
        // throwing.
        return ShadowDialog.getLatestDialog() == null ? "" : AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The latest dialog must be an AlertDialog. Idling the main looper after the click runs
     * whatever the click posted before the test goes on.
     */
    private static void okDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The callee's own intent is the request that receiveResult matches against the caller's
     * started activities, so callee must have been started for result by caller. The callee's
     * result code and result intent are passed on unchanged.
     */
    private static void back(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static View rootOf(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void registerForAnExamPlanAfterTheDetailsCheckAndSeeResults() throws Exception {
        ExamHomeActivity home = module("考级", ExamHomeActivity.class);
        home.findViewById(R.id.btnExamRegister).performClick();
        ExamPlanListActivity plans = AppRun.next(home, ExamPlanListActivity.class);
        View p = rootOf(plans);
        // Two plans are listed, and one of them shows 已报满.
        AppRun.await(() -> HomeTest.count(p, R.id.rvItems) == 2);
        assertTrue(AppRun.texts(p).contains("已报满"));
        // Registering for row 0 first opens a confirmation dialog that names the plan; nothing is
        // checked on the server before okDialog.
        HomeTest.click(p, R.id.rvItems, 0, R.id.btnExamRegister);
        assertTrue(dialog().contains("2027年春季硬笔书法三级评测"));
        okDialog();
        // After confirming, the list reloads to a single row marked 待签到, and the plan's
        // registerCount reads 13.
        AppRun.await(() -> HomeTest.count(p, R.id.rvItems) == 1 && AppRun.texts(p).contains("待签到"));
        assertEquals(13, Tables.number(server.tables.byId("ExamPlan", 1), "registerCount"));

        home.findViewById(R.id.btnExamResult).performClick();
        ExamResultListActivity results = AppRun.next(home, ExamResultListActivity.class);
        View r = rootOf(results);
        AppRun.await(() -> HomeTest.count(r, R.id.rvItems) == 2);
        assertTrue(AppRun.texts(r).contains("考试结果：85分，通过"));
        // Row 1 is the theory paper, whose detail lists 3 questions, each with its right answer,
        // the given answer and the outcome.
        HomeTest.click(r, R.id.rvItems, 1, R.id.divItem);
        ExamResultInfoActivity theory = AppRun.next(results, ExamResultInfoActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(theory), R.id.rvItems) == 3);
        assertTrue(AppRun.texts(rootOf(theory)).contains("正确答案：B，实际回答：C，结果：错"));
        // The results list stays open under the first detail, so row 0 is clicked on it and the
        // new detail is taken from results again.
        HomeTest.click(r, R.id.rvItems, 0, R.id.divItem);
        ExamResultInfoActivity written = AppRun.next(results, ExamResultInfoActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(written), R.id.rvItems) == 2);
        assertTrue(AppRun.texts(rootOf(written)).contains("考生作品照片"));
        assertTrue(AppRun.texts(rootOf(written)).contains("55分，不通过"));
    }

    /** Picks the option with the given code of the question on the screen. */
    private static void answer(Activity race, String code) {
        ViewGroup canvas = (ViewGroup) race.findViewById(R.id.divCanvas);
        ViewGroup options = (ViewGroup) canvas.getChildAt(canvas.getChildCount() - 1);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (code.equals(options.getChildAt(i).getTag())) {
                ((RadioButton) options.getChildAt(i)).performClick();
            }
        }
        race.findViewById(R.id.divNextItem).performClick();
    }

    @Test
    public void quizOfALevelScoresTheAnswersAndReviewsThem() throws Exception {
        ExamHomeActivity home = module("考级", ExamHomeActivity.class);
        home.findViewById(R.id.btnTestRace).performClick();
        TestRaceActivity race = AppRun.next(home, TestRaceActivity.class);
        View title = race.findViewById(R.id.divActivityTitle);
        // The title gets its click listener only once it is ready, so the test waits for that
        // before opening the level list.
        AppRun.await(title::hasOnClickListeners);
        title.performClick();
        // Item 0 of the level dialog starts a quiz of 3 questions, shown as 1/3.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TextView count = (TextView) race.findViewById(R.id.tvItemsCnt);
        AppRun.await(() -> count.getText().toString().equals("1/3"));
        // Going on with nothing picked is refused with a 请答题 dialog.
        race.findViewById(R.id.divNextItem).performClick();
        assertTrue(dialog().contains("请答题"));
        // The review below shows the first B right and the second B wrong. 67分 thus matches two of
        // three right: 2 / 3 × 100 ≈ 66.7, shown as 67.
        answer(race, "B");
        answer(race, "B");
        // The counter is checked before the last answer, which leaves the quiz screen.
        assertEquals("3/3", count.getText().toString());
        answer(race, "C");

        // Answering the third question opens the result screen directly.
        TestRaceResultActivity result = AppRun.next(race, TestRaceResultActivity.class);
        String shown = AppRun.texts(rootOf(result));
        assertTrue(shown, shown.contains("67分") && shown.contains("恭喜您！闯关成功") && shown.contains("书法一级"));
        result.findViewById(R.id.btnView).performClick();
        TestRaceViewActivity view = AppRun.next(result, TestRaceViewActivity.class);
        assertTrue(AppRun.texts(rootOf(view)).contains("B、一尺 √"));
        // On the review, divNextItem steps to question 2, whose right answer is A while B was
        // given.
        view.findViewById(R.id.divNextItem).performClick();
        shown = AppRun.texts(rootOf(view));
        assertTrue(shown, shown.contains("2、“横”笔画的书写方向是？【A】") && shown.contains("B、从右到左 X"));
    }

    @Test
    public void showsListByTypeAndAShowsPage() throws Exception {
        ShowsGameActivity menu = module("赛事", ShowsGameActivity.class);
        // ivItem1 of the 赛事 menu opens the shows list; btnType2 then narrows it from 2 shows to 1.
        menu.findViewById(R.id.ivItem1).performClick();
        ShowsListActivity list = AppRun.next(menu, ShowsListActivity.class);
        View l = rootOf(list);
        AppRun.await(() -> HomeTest.count(l, R.id.rvItems) == 2);
        assertTrue(AppRun.texts(l).contains("翰墨春秋——毛笔书法作品展"));
        list.findViewById(R.id.btnType2).performClick();
        AppRun.await(() -> HomeTest.count(l, R.id.rvItems) == 1);
        HomeTest.click(l, R.id.rvItems, 0, R.id.divItem);
        ShowsDetailActivity detail = AppRun.next(list, ShowsDetailActivity.class);
        assertEquals("少儿硬笔书法优秀作品展", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        // The show's body reaches the detail as data loaded into its web view, so it is read
        // through pageData and not from the view's texts.
        AppRun.await(() -> pageData(detail).contains("全市中小学生硬笔书法佳作"));
    }

    /** The page data that the screen's web view was given, or "" before any. */
    private static String pageData(Activity screen) {
        ShadowWebView web = Shadow.extract(screen.findViewById(R.id.webView));
        return web.getLastLoadDataWithBaseURL() == null ? "" : web.getLastLoadDataWithBaseURL().data;
    }

    /** Opens the entry's edit screen from the join form, fills it and hands the entry back. */
    private static void edit(GameJoinActivity join, int section, int[] fields, String... values) {
        join.findViewById(section).performClick();
        GameCalligraphyEditActivity edit = AppRun.next(join, GameCalligraphyEditActivity.class);
        for (int i = 0; i < fields.length; i++) {
            ((EditText) edit.findViewById(fields[i])).setText(values[i]);
        }
        edit.findViewById(R.id.btnOK).performClick();
        back(join, edit);
    }

    @Test
    public void contestJoinWithPicturesSeeOwnEntryAndResults() throws Exception {
        // Puts a rule text on game 1 in the server tables; the detail page has to show it through
        // its web view.
        server.tables.set("Game", Tables.where("id", "1", "rule", "作品须为本人原创"));
        ShowsGameActivity menu = module("赛事", ShowsGameActivity.class);
        menu.findViewById(R.id.ivItem2).performClick();
        GameListActivity list = AppRun.next(menu, GameListActivity.class);
        View l = rootOf(list);
        AppRun.await(() -> HomeTest.count(l, R.id.rvItems) == 2);
        // btnLookDetail of row 0 opens that game's detail, and btnJoin becomes visible only once
        // the detail has loaded.
        HomeTest.click(l, R.id.rvItems, 0, R.id.btnLookDetail);
        GameDetailActivity detail = AppRun.next(list, GameDetailActivity.class);
        AppRun.await(() -> detail.findViewById(R.id.btnJoin).getVisibility() == View.VISIBLE);
        AppRun.await(() -> pageData(detail).contains("作品须为本人原创"));

        detail.findViewById(R.id.btnJoin).performClick();
        GameJoinActivity join = AppRun.next(detail, GameJoinActivity.class);
        // Submitting before any contestant is entered is refused with 参赛者不能为空.
        join.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialog().contains("参赛者不能为空"));
        // Contestant first, then the work; the form then shows the name, 男 and the age, and the
        // test itself never sets the 男.
        edit(join, R.id.divUser, new int[]{R.id.editName, R.id.editAge}, "张晓明", "11");
        edit(join, R.id.divDesc, new int[]{R.id.editTitle, R.id.editDesc}, "春晓", "春眠不觉晓");
        assertEquals("张晓明 男 11岁", ((TextView) join.findViewById(R.id.tvUser)).getText().toString());

        // Storage permissions are granted before the picture step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        join.findViewById(R.id.btnAddImg).performClick();
        // Item 1 of the add-picture dialog starts a picker for result, and idling the looper lets
        // that start be recorded.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(join).getNextStartedActivityForResult().intent;
        // The picker's reply is a copy of game1.png from the stubs folder, placed in the app's
        // cache and passed back as the result's data Uri.
        File photo = new File(join.getCacheDir(), "entry.png");
        Files.copy(new File("stubs/server/files/hw/img/game1.png").toPath(), photo.toPath());
        shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppRun.await(() -> HomeTest.count(rootOf(join), R.id.rvItems) == 1);
        // Submitting asks for confirmation. After OK the form finishes, and the server then holds
        // the entry for game 1 and user 1, with its first picture stored under
        // /hw/UserImageCache/.
        join.findViewById(R.id.btnSubmit).performClick();
        okDialog();
        AppRun.await(join::isFinishing);
        JsonObject entry = server.tables.find("GameCalligraphy", Tables.where("gameId", "1", "userId", "1")).get(0);
        assertEquals("春晓", Tables.text(entry, "title"));
        assertTrue(Tables.text(entry, "url1").startsWith("/hw/UserImageCache/"));

        // The finished join's result goes back to detail before detail is used again.
        back(detail, join);
        detail.findViewById(R.id.btnMyCalligraphy).performClick();
        GameCalligraphyActivity mine = AppRun.next(detail, GameCalligraphyActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(mine), R.id.rvItems) == 1);
        assertTrue(AppRun.texts(rootOf(mine)).contains("张晓明 男 11岁"));

        // l still belongs to the open games list, so row 1, an ended game, is opened from it; its
        // detail shows btnResultList.
        HomeTest.click(l, R.id.rvItems, 1, R.id.divItem);
        GameDetailActivity ended = AppRun.next(list, GameDetailActivity.class);
        AppRun.await(() -> ended.findViewById(R.id.btnResultList).getVisibility() == View.VISIBLE);
        ended.findViewById(R.id.btnResultList).performClick();
        GameResultActivity results = AppRun.next(ended, GameResultActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(results), R.id.rvItems) == 2);
        // The first result row shows NO.1 and 96.5分 on separate lines.
        assertTrue(AppRun.texts(rootOf(results)).contains("NO.1\n96.5分"));
    }
}
