/*
 * Robolectric tests that drive the class and lesson screens against a fresh stub server and check
 * both what the screens show and the rows the server's tables hold afterwards. setUp logs in as
 * the seed user with phone 13900000001, opens the Train tab and waits for its two subjects, so
 * every test starts from the same loaded tab. The helpers myClasses and openClassOfSecondSubject
 * read the shared main and root fields, so they only work after setUp. Each step builds the next
 * screen with AppRun.next from the one that started it, and waits with AppRun.await wherever a
 * list fills from a request.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.PayActivity;
import com.lordedex.hwas.activity.QTrainClassActivity;
import com.lordedex.hwas.activity.QTrainLessonActivity;
import com.lordedex.hwas.activity.QTrainMsgActivity;
import com.lordedex.hwas.activity.TrainClassActivity;
import com.lordedex.hwas.activity.TrainContentActivity;
import com.lordedex.hwas.activity.TrainContentPagerActivity;
import com.lordedex.hwas.activity.TrainHomeActivity;
import com.lordedex.hwas.activity.TrainImageActivity;
import com.lordedex.hwas.activity.TrainSoonActivity;
import com.lordedex.hwas.activity.TrainVideoActivity;
import com.lordedex.hwas.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;

import hwserver.StubServer;
import hwserver.Tables;

/** Classes and lessons: finding and joining a class, lesson contents, lesson chat, upcoming lessons. */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {
    /**
     * One server per test; its tables are read directly to check what the app wrote.
     */
    private StubServer server;
    private MainActivity main;
    /**
     * Decor view of the main screen, searched by the Train tab helpers below.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        root = main.getWindow().getDecorView();
        // The subject list fills asynchronously after the tab opens, so the wait for exactly two
        // rows keeps tests from clicking rows that do not exist yet.
        root.findViewById(R.id.rbTabTrain).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.rvSubjects) == 2);
    }

    @After
    public void tearDown() throws Exception {
        // settle must run before stop, so that requests still queued finish against this server
        // rather than spilling into the next test.
        AppRun.settle();
        server.stop();
    }

    private static View rootOf(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The cast assumes the latest dialog is a platform AlertDialog; the idle lets the positive
     * button's handler and whatever it posts run before the caller checks results.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The Train tab's "my classes" bar opens the classes the user has joined. */
    private QTrainClassActivity myClasses() {
        // The bar is on the Train tab, so the screen it starts is read from main.
        root.findViewById(R.id.divMyClassCount).performClick();
        return AppRun.next(main, QTrainClassActivity.class);
    }

    /** The Train tab's second subject, its one class and that class's two lessons. */
    private QTrainLessonActivity openClassOfSecondSubject() throws InterruptedException {
        // Position 1 is the second subject; its single class has two lessons, one free and one
        // priced, which the join tests rely on.
        HomeTest.click(root, R.id.rvSubjects, 1, R.id.divItem);
        QTrainClassActivity bySubject = AppRun.next(main, QTrainClassActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(bySubject), R.id.rvItems) == 1);
        HomeTest.click(rootOf(bySubject), R.id.rvItems, 0, R.id.divItem);
        QTrainLessonActivity lessons = AppRun.next(bySubject, QTrainLessonActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(lessons), R.id.rvItems) == 2);
        return lessons;
    }

    /**
     * Rows linking a user to a class; Tables.where compares strings, so the ids are turned into
     * text. joins(1, 2) is the seed user in the class opened by openClassOfSecondSubject.
     */
    private List<JsonObject> joins(int userId, int classId) {
        return server.tables.find("TrainClassStudent", Tables.where("userId", "" + userId, "classId", "" + classId));
    }

    @Test
    public void findClassesBySubjectAndByFilterAndOpenAClass() throws Exception {
        HomeTest.click(root, R.id.rvSubjects, 1, R.id.divItem);
        QTrainClassActivity bySubject = AppRun.next(main, QTrainClassActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(bySubject), R.id.rvItems) == 1);
        assertTrue(AppRun.texts(rootOf(bySubject)).contains("行书提高班"));
        assertTrue(AppRun.texts(rootOf(bySubject)).contains("¥200.00"));

        // Before any join the seed user belongs to just one class, a different one from the class
        // listed under the second subject.
        QTrainClassActivity mine = myClasses();
        AppRun.await(() -> HomeTest.count(rootOf(mine), R.id.rvItems) == 1);
        assertTrue(AppRun.texts(rootOf(mine)).contains("楷书入门班"));

        // bySubject still holds its own started-activity queue, so the class can be opened from it
        // even after the "my classes" screen was built from main.
        HomeTest.click(rootOf(bySubject), R.id.rvItems, 0, R.id.divItem);
        QTrainLessonActivity lessons = AppRun.next(bySubject, QTrainLessonActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(lessons), R.id.rvItems) == 2);
        String texts = AppRun.texts(rootOf(lessons));
        // The whole screen text is passed as the failure message so a mismatch shows what was on
        // screen.
        assertTrue(texts, texts.contains("老师：李清雅") && texts.contains("第一课 行书用笔"));
    }

    @Test
    public void joinAFreeLessonWithoutPaymentAndTheClassIsAmongMine() throws Exception {
        QTrainLessonActivity lessons = openClassOfSecondSubject();
        // Row 0 is the free lesson; its join button asks for confirmation first.
        HomeTest.click(rootOf(lessons), R.id.rvItems, 0, R.id.btnJoin);
        confirm();
        // A free join is stored with stateId 2, while the priced join in the next test stays at 1
        // until paid.
        AppRun.await(() -> joins(1, 2).size() == 1);
        assertEquals(2, Tables.number(joins(1, 2).get(0), "stateId"));
        AppRun.await(() -> AppRun.texts(rootOf(lessons)).contains("已报名"));
        // Nothing was started, so a free lesson never reaches the payment screen.
        assertNull(shadowOf(lessons).getNextStartedActivity());

        QTrainClassActivity mine = myClasses();
        // The newly joined class now appears next to the one the user already had, making two
        // rows.
        AppRun.await(() -> HomeTest.count(rootOf(mine), R.id.rvItems) == 2);
        assertTrue(AppRun.texts(rootOf(mine)).contains("行书提高班"));
    }

    @Test
    public void joiningALessonWithAPriceGoesToPaymentAndStaysUnpaid() throws Exception {
        QTrainLessonActivity lessons = openClassOfSecondSubject();
        HomeTest.click(rootOf(lessons), R.id.rvItems, 1, R.id.btnJoin);
        confirm();
        // peek waits without consuming the intent; get then takes it so its extras can be checked.
        AppRun.await(() -> shadowOf(lessons).peekNextStartedActivity() != null);
        Intent pay = shadowOf(lessons).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Row 1 costs 50.0; the business number handed to payment begins with "S".
        assertEquals(50.0, pay.getDoubleExtra("bizFee", 0), 0.001);
        assertTrue(pay.getStringExtra("bizNo").startsWith("S"));
        // The join row is written before payment, and it stays at stateId 1 because no payment is
        // made.
        assertEquals(1, Tables.number(joins(1, 2).get(0), "stateId"));
    }

    @Test
    public void lessonContentsPagedThroughWithAPictureAndAVideo() throws Exception {
        QTrainClassActivity mine = myClasses();
        AppRun.await(() -> HomeTest.count(rootOf(mine), R.id.rvItems) == 1);
        HomeTest.click(rootOf(mine), R.id.rvItems, 0, R.id.divItem);
        QTrainLessonActivity lessons = AppRun.next(mine, QTrainLessonActivity.class);
        AppRun.await(() -> HomeTest.count(rootOf(lessons), R.id.rvItems) == 2);
        HomeTest.click(rootOf(lessons), R.id.rvItems, 0, R.id.divItem);
        TrainContentActivity<?> content = AppRun.next(lessons, TrainContentActivity.class);
        View c = rootOf(content);
        AppRun.await(() -> AppRun.texts(c).contains("教材第1页"));
        // kinds and titles pair up by index: each content-type button should bring up its own
        // first item. title is copied into a local so the lambda captures a fixed value.
        int[] kinds = {R.id.btnContentType2, R.id.btnContentType3, R.id.btnContentType4};
        String[] titles = {"字帖第1页 永", "示范1 永", "笔画表 图片"};
        for (int i = 0; i < kinds.length; i++) {
            c.findViewById(kinds[i]).performClick();
            String title = titles[i];
            AppRun.await(() -> AppRun.texts(c).contains(title));
        }
        // Type 1 is chosen again before paging, so Next and Prev are checked on the textbook
        // pages: lesson 2 shows page 2, and Prev returns to page 1.
        c.findViewById(R.id.btnContentType1).performClick();
        c.findViewById(R.id.btnNext).performClick();
        AppRun.await(() -> AppRun.texts(c).contains("课次2内容") && AppRun.texts(c).contains("教材第2页"));
        c.findViewById(R.id.btnPrev).performClick();
        AppRun.await(() -> AppRun.texts(c).contains("教材第1页"));

        HomeTest.click(c, R.id.rvItems, 0, R.id.divItem);
        TrainContentPagerActivity pager = AppRun.next(content, TrainContentPagerActivity.class);
        ViewPager vp = (ViewPager) pager.findViewById(R.id.contentPager);
        // The pager's adapter is set after a load; the four pages are the content items of the
        // chosen type.
        AppRun.await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4);
        View picturePage = page(vp, "教材第1页");
        // The picture is fetched to the local file named by Utils.toFileName; waiting until it is
        // non-empty makes sure the image screen has something to show.
        String picture = Utils.toFileName("/hw/img/tb1.png");
        AppRun.await(() -> new File(picture).length() > 0);
        picturePage.performClick();
        TrainImageActivity image = AppRun.next(pager, TrainImageActivity.class);
        assertNotNull(((ImageView) image.findViewById(R.id.ivImage)).getDrawable());

        // Moving to item 2 and idling makes the pager create the page with the video, which page
        // then finds by its title.
        vp.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        page(vp, "示范1 永").performClick();
        TrainVideoActivity video = AppRun.next(pager, TrainVideoActivity.class);
        String file = Utils.toFileName("/hw/img/v1.mp4");
        VideoView vv = (VideoView) video.findViewById(R.id.videoView);
        // The video view plays the downloaded local copy, not the server path.
        AppRun.await(() -> file.equals(shadowOf(vv).getVideoPath()));
        assertTrue(Files.readAllBytes(new File(file).toPath()).length > 0);
    }

    /** The picture of the pager's page with the given title, laid out so that the pages exist. */
    private static View page(ViewPager vp, String title) {
        // Without measure and layout the ViewPager may have no page children yet; the fixed 720 by
        // 1000 size lets it create them. The first child whose text begins with the title is used,
        // and its picture is returned.
        vp.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        vp.layout(0, 0, 720, 1000);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (AppRun.texts(vp.getChildAt(i)).startsWith(title)) {
                return vp.getChildAt(i).findViewById(R.id.ivIcon);
            }
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void lessonChatReadSendATextAndAPicture() throws Exception {
        // The Train tab's lesson list loads on its own; row 0 is a lesson the seed user takes.
        AppRun.await(() -> HomeTest.count(root, R.id.rvLessons) > 0);
        HomeTest.click(root, R.id.rvLessons, 0, R.id.divItem);
        QTrainLessonActivity lessons = AppRun.next(main, QTrainLessonActivity.class);
        // The chat entry becomes visible only after the lesson loads.
        AppRun.await(() -> lessons.findViewById(R.id.divTimMsgs).getVisibility() == View.VISIBLE);
        lessons.findViewById(R.id.divTimMsgs).performClick();
        QTrainMsgActivity chat = AppRun.next(lessons, QTrainMsgActivity.class);
        View m = rootOf(chat);
        // The chat starts with one stored message.
        AppRun.await(() -> HomeTest.count(m, R.id.rvItems) == 1);

        ((EditText) chat.findViewById(R.id.editContent)).setText("老师好");
        chat.findViewById(R.id.btnSend).performClick();
        AppRun.await(() -> HomeTest.count(m, R.id.rvItems) == 2);
        // The sent text is stored under user 1, the seed user who is logged in.
        assertEquals(1, server.tables.find("TrainLessonMsg", Tables.where("content", "老师好", "userId", "1")).size());

        // Granting storage permissions lets the picture path skip the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pressed a second time, the send button opens a list dialog here, and its item at index 2
        // starts a pick that expects a result.
        chat.findViewById(R.id.btnSend).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A stub server image is copied into the cache and handed back as the picked photo's file
        // URI.
        File photo = new File(chat.getCacheDir(), "photo.png");
        Files.copy(new File("stubs/server/files/hw/img/class1.png").toPath(), photo.toPath());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppRun.await(() -> HomeTest.count(m, R.id.rvItems) == 3);
        // A picture message is stored with typeId 2, which makes the third row in the chat list.
        assertEquals(1, server.tables.find("TrainLessonMsg", Tables.where("typeId", "2", "userId", "1")).size());
    }

    @Test
    public void upcomingLessonsAndTheClassHomeForStudentAndTeacher() throws Exception {
        root.findViewById(R.id.divLessonsBar).performClick();
        TrainSoonActivity soon = AppRun.next(main, TrainSoonActivity.class);
        // At least three upcoming lessons are listed; row 0 opens its lesson screen.
        AppRun.await(() -> HomeTest.count(rootOf(soon), R.id.rvItems) >= 3);
        assertTrue(AppRun.texts(rootOf(soon)).contains("王羲平老师 楷书入门班"));
        HomeTest.click(rootOf(soon), R.id.rvItems, 0, R.id.divItem);
        AppRun.next(soon, QTrainLessonActivity.class);

        // The class home is started directly with no extras; for the student it shows one class
        // and five modules, and module 1 opens the learning screen.
        TrainHomeActivity student = AppRun.start(TrainHomeActivity.class, null);
        AppRun.await(() -> HomeTest.count(rootOf(student), R.id.rvItems) == 1);
        assertEquals(5, HomeTest.count(rootOf(student), R.id.rvModules));
        assertTrue(AppRun.texts(rootOf(student)).contains("行书提高班"));
        HomeTest.click(rootOf(student), R.id.rvModules, 1, R.id.divItem);
        TrainClassActivity learn = AppRun.next(student, TrainClassActivity.class);
        AppRun.await(() -> AppRun.texts(rootOf(learn)).contains("楷书入门班"));

        // switchUser replaces main, since login returns a new main screen. As the teacher with
        // phone 13900000002, the same home shows four modules, lists taught classes and has no
        // check-in entry.
        main = AppRun.switchUser(main, "13900000002");
        TrainHomeActivity teacher = AppRun.start(TrainHomeActivity.class, null);
        AppRun.await(() -> HomeTest.count(rootOf(teacher), R.id.rvItems) == 1);
        assertEquals(4, HomeTest.count(rootOf(teacher), R.id.rvModules));
        assertTrue(AppRun.texts(rootOf(teacher)).contains("我任教的培训班"));
        assertTrue(AppRun.texts(rootOf(teacher)).contains("楷书入门班"));
        assertFalse(AppRun.texts(rootOf(teacher)).contains("签到"));
    }
}
