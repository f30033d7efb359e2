/*
 * Tests NoteActivity, the course detail screen, across its entry paths: course list extras
 * (listIntent), class space (classIntent), a push extra with courseId, and a browser VIEW link. It
 * covers comment paging, posting and replying, favourites, downloads and their count limit,
 * sharing through the system chooser and its result sender, the remembered font size, the
 * 15-second study timer with its exit warning, and thumbnails by resource type. Assertions read
 * the activity's public displayCommentList and static comment_on_id directly. They rely on test
 * server state changing within a test, for example a favourite made by one instance being seen by
 * the next.
 */
package com.sylefen.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sylefen.AppTest;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.view.HeadStaticEditText;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts real activities against the test server that AppTest provides.
 */
public class NoteActivityTest extends AppTest {

    /**
     * The application context, used to build intents and to reach the package and notification
     * services.
     */
    private final Context app = ContextUtil.getInstance();

    /** 课程列表进入：课程数据放在 extras 里 */
    private Intent listIntent(String contentId, String noteCount) {
        // All list extras are strings, note_count included; maintitle becomes "课程" plus the id,
        // which the share test later expects as the subject.
        Intent i = new Intent(app, NoteActivity.class);
        i.putExtra("module_content_ID", contentId);
        i.putExtra("module_id", "1");
        i.putExtra("maintitle", "课程" + contentId);
        i.putExtra("content", "课程内容");
        i.putExtra("note_count", noteCount);
        return i;
    }

    private Intent classIntent(int contentId, long courseItemId) {
        // Class-space extras use other keys and types: state is an int, courseItemId a long and
        // contentId an int.
        Intent i = new Intent(app, NoteActivity.class);
        i.putExtra("flag", "classmanager");
        i.putExtra("state", 1);
        i.putExtra("courseItemId", courseItemId);
        i.putExtra("contentId", contentId);
        return i;
    }

    private static TextView tv(NoteActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String row(NoteActivity a, int index, String key) {
        // Each comment is a map of string fields; index 0 is the topmost comment.
        return a.displayCommentList.get(index).get(key);
    }

    private void comment(NoteActivity a, String text) {
        HeadStaticEditText hset = (HeadStaticEditText) a.findViewById(R.id.hset_comment);
        // Only the text after the head is replaced, so a reply prefix such as "回复…:" stays in
        // place before submitting.
        hset.getText().replace(hset.getHeadLength(), hset.length(), text);
        a.findViewById(R.id.btn_submit).performClick();
    }

    private void getMore(NoteActivity a) {
        PullListView plv = (PullListView) a.findViewById(R.id.plv_comment);
        // The footer is the last position of the PullListView, so clicking it asks for the next
        // page.
        plv.performItemClick(null, plv.getCount() - 1, 0);
    }

    // 15
    @Test
    public void classSpaceShowsCourseAndRecordsOpening() throws Exception {
        final NoteActivity a = start(NoteActivity.class, classIntent(1, 101));
        // The comment count is shown padded with a space on each side.
        waitFor(() -> tv(a, R.id.tv_comment_count).getText().toString().equals(" 12 "));
        assertTrue(tv(a, R.id.tv_title).getText().toString().contains("公司简介与企业文化"));
        assertEquals("本课程介绍公司的发展历程、组织架构和核心价值观，帮助新员工尽快融入团队。", tv(a, R.id.tv_content).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_normal_thumb).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_video_play).getVisibility());
        assertEquals("企业文化", tv(a, R.id.tv_module_tag).getText().toString());
        assertEquals("企业认知", tv(a, R.id.tv_ability_tag).getText().toString());
        // The course time is shown relative to now, as a number of days ago.
        assertEquals("4天前", tv(a, R.id.tv_course_time).getText().toString());
        assertEquals("讲得很清楚，值得一看。", tv(a, R.id.tv_book_comment).getText().toString());
        // Opening a class course sets its record for item 101 to 1.
        waitFor(() -> record(101) == 1);
    }

    // 16
    @Test
    public void commentsPageRefreshPostAndReply() throws Exception {
        // 从班级空间进入：课程详情返回后才加载第一页，“更多”接着取第 2 页
        final NoteActivity a = start(NoteActivity.class, classIntent(1, 101));
        // In class space the first page is loaded only after the course detail returns, and holds
        // 10 comments.
        waitFor(() -> a.displayCommentList.size() == 10);
        assertEquals("期待下一门课程。", row(a, 0, "content"));
        getMore(a);
        waitFor(() -> a.displayCommentList.size() == 12);
        // 第 2 页不满 10 条：脚上是“没有更多了”，再点不发请求（发了会变成“加载中...”）
        PullListView plv = (PullListView) a.findViewById(R.id.plv_comment);
        // The test keeps this one footer view and reads it later, relying on the adapter returning
        // the same footer TextView each time.
        TextView footer = (TextView) plv.getAdapter().getView(plv.getCount() - 1, null, plv);
        assertEquals("没有更多了", footer.getText().toString());
        getMore(a);
        // Paging has ended after a short page, so another tap leaves the footer unchanged.
        assertEquals("没有更多了", footer.getText().toString());
        plv.performRefresh();
        // A refresh reloads only the first page and resets the footer to offer more.
        waitFor(() -> a.displayCommentList.size() == 10 && "加载更多".equals(footer.getText().toString()));

        a.findViewById(R.id.tv_comment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_comment).getVisibility());
        comment(a, "  ");
        // A comment of only spaces is rejected as empty.
        assertEquals("评论不能为空", lastToast());
        comment(a, "1+1=2 流程图很直观");// + 原样显示
        // The new comment, with its "+" kept literally, goes to the top while the list stays at 10
        // rows.
        waitFor(() -> "1+1=2 流程图很直观".equals(row(a, 0, "content")) && a.displayCommentList.size() == 10);
        assertEquals("评论成功", lastToast());
        // The count goes from 12 to 13 once the post succeeds.
        assertEquals(" 13 ", tv(a, R.id.tv_comment_count).getText().toString());

        // 第二行（李四的“期待下一门课程。”）的回复按钮；列表前两行是刷新头和课程详情
        plv.getAdapter().getView(3, null, plv).findViewById(R.id.btn_note_reply).performClick();
        // The reply button puts the target's name into the head as "回复<name>:".
        assertEquals("回复李四:", tv(a, R.id.hset_comment).getText().toString());
        comment(a, "同意");
        waitFor(() -> "同意".equals(row(a, 0, "content")));
        // The reply stores the target's name and id 12 on the new row, and the static
        // comment_on_id goes back to "0" afterwards.
        assertEquals("李四", row(a, 0, "comment_on_name"));
        assertEquals("12", row(a, 0, "comment_on_id"));
        assertEquals("0", NoteActivity.comment_on_id);
    }

    // 16 的规则：240 字的上限，回复时不算回复头
    @Test
    public void commentLimitIs240WithoutTheReplyHead() throws Exception {
        // Course 2 has no comments, so a successful post leaves exactly one row.
        final NoteActivity a = start(NoteActivity.class, listIntent("2", "0"));
        // A string of 240 identical characters.
        String s240 = new String(new char[240]).replace('\0', '好');
        comment(a, s240 + "好");
        // 241 characters is one over the limit for a plain comment.
        assertEquals("评论字数最多为240个", lastToast());

        // Passing a head switches the comment area into reply mode.
        a.showCommentArea("回复张三:");
        comment(a, s240 + "好");
        // In reply mode the limit counts only the text after the head, so 241 characters there are
        // still rejected.
        assertEquals("回复字数最多为240个", lastToast());
        comment(a, "");
        // An empty reply gets its own prompt rather than the comment error.
        assertEquals("回复点什么吧", lastToast());
        comment(a, s240);
        waitFor(() -> a.displayCommentList.size() == 1);
        // Exactly 240 characters after the head is accepted and stored without the head.
        assertEquals(s240, row(a, 0, "content"));
    }

    // 16 的规则：本次发表的评论置顶，之后各页不再重复出现
    @Test
    public void ownCommentsStayOnTopAndAreFilteredFromPages() throws Exception {
        final NoteActivity a = start(NoteActivity.class, listIntent("1", "12"));
        waitFor(() -> a.displayCommentList.size() == 10);
        comment(a, "我的评论一");
        waitFor(() -> "我的评论一".equals(row(a, 0, "content")));
        assertEquals(10, a.displayCommentList.size());
        // Comments posted this time are marked with myCommentThisTimeFlag "1".
        assertEquals("1", row(a, 0, "myCommentThisTimeFlag"));
        getMore(a);
        // The next page brings the list to 13 rows while the own comment stays on top.
        waitFor(() -> a.displayCommentList.size() == 13);
        comment(a, "我的评论二");
        waitFor(() -> "我的评论二".equals(row(a, 0, "content")));
        assertEquals("我的评论一", row(a, 1, "content"));
        // Posting again reloads to 10 rows with both own comments on top, newest first.
        assertEquals(10, a.displayCommentList.size());
        int mine = 0;
        for (Map<String, String> m : a.displayCommentList) {
            mine += m.get("content").startsWith("我的评论") ? 1 : 0;
        }
        // Exactly two own comments means the server pages did not repeat either one.
        assertEquals(2, mine);
    }

    // 17
    @Test
    public void favouriteAndUnfavourite() throws Exception {
        final NoteActivity a = start(NoteActivity.class, listIntent("2", "0"));
        a.findViewById(R.id.tv_fav).performClick();
        // The label turns to "已收藏" only once the server's reply arrives.
        waitFor(() -> "已收藏".equals(tv(a, R.id.tv_fav).getText().toString()));
        assertEquals("收藏成功", lastToast());

        final NoteActivity b = start(NoteActivity.class, listIntent("2", "0"));
        // A new instance reads the favourite state back from the server, so it starts out
        // favourited.
        waitFor(() -> "已收藏".equals(tv(b, R.id.tv_fav).getText().toString()));
        b.findViewById(R.id.tv_fav).performClick();
        waitFor(() -> "收藏".equals(tv(b, R.id.tv_fav).getText().toString()));
        assertEquals("取消收藏", lastToast());
    }

    // 17 的规则：服务器没有给出收藏 id 时仍是未收藏
    @Test
    public void favouriteRefusedStaysUnfavoured() throws Exception {
        // Course 99 gets no favourite id back from the server, so the click fails and the label
        // stays unchanged.
        final NoteActivity a = start(NoteActivity.class, listIntent("99", "0"));
        a.findViewById(R.id.tv_fav).performClick();
        waitFor(() -> "收藏失败".equals(lastToast()));
        assertEquals("收藏", tv(a, R.id.tv_fav).getText().toString());
    }

    // 18
    @Test
    public void downloadAndLimitDialogOpensDownloads() throws Exception {
        // External storage must report mounted for downloads to proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DownloadManager dm = DownloadService.getDownloadManager(app);
        // Fills the download list to two below MAX_DOWNLOAD_COURSE_NUM, so the PDF course and
        // course 2 fill it.
        for (int i = 0; i < DownloadManager.MAX_DOWNLOAD_COURSE_NUM - 2; i++) {
            dm.addNewDownload("已有课程" + i, true, false, new Course("x" + i, null, "img/p1.png"));
        }
        // PDF 课程没有视频和大图，没有文件要下
        final NoteActivity pdf = start(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("flag", "new_course_notication").putExtra("courseId", "3"));
        waitFor(() -> "PDF".equals(tv(pdf, R.id.tv_res_type).getText().toString()));
        pdf.findViewById(R.id.tv_download).performClick();
        waitFor(() -> "已下载".equals(tv(pdf, R.id.tv_download).getText().toString()));
        // A PDF course has no video or large image, so it counts as downloaded with no file path.
        assertNull(dm.getDownloadInfoByCourse(new Course("3", null, null)).getFilePath());

        final NoteActivity a = start(NoteActivity.class, listIntent("2", "0").putExtra("maximageurl", "img/c1_big.png"));
        a.findViewById(R.id.tv_download).performClick();
        waitFor(() -> "已下载".equals(tv(a, R.id.tv_download).getText().toString()));
        DownloadInfo info = dm.getDownloadInfoByCourse(new Course("2", null, null));
        // The downloaded file is the course's large image and must match the server's copy byte
        // for byte in size.
        assertEquals(new File("stubs/server/img/c1_big.png").length(), new File(info.getFilePath()).length());

        a.findViewById(R.id.tv_download).performClick();
        // With the list full, tapping download shows the limit dialog instead of starting a
        // download.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dlg.findViewById(R.id.tv_dialog_message)).getText().toString().contains("不能超过10个"));
        dlg.findViewById(R.id.btn_dialog_ok).performClick();
        Intent i = nextStarted();
        assertEquals(CourseDownloadMainActivity.class.getName(), i.getComponent().getClassName());
        // Confirming the dialog opens the download screen at pager index 1.
        assertEquals(1, i.getIntExtra("selectedPagerIndex", 0));

        // Waits until every download has succeeded before opening the list.
        waitFor(() -> {
            for (DownloadInfo d : dm.getDownloadInfoList()) {
                if (d.getState() != DownloadInfo.State.SUCCESS) {
                    return false;
                }
            }
            return true;
        });
        CourseDownloadMainActivity list = start(CourseDownloadMainActivity.class, i);
        ListView lv = (ListView) list.findViewById(R.id.lv_download);
        // Ten entries: the prefilled ones plus the PDF course and course 2.
        assertEquals(10, lv.getAdapter().getCount());
        lv.getAdapter().getView(9, null, lv).findViewById(R.id.btn_download_delete).performClick();
        // Deleting row 9 removes course 2's download info, as the null lookup shows.
        assertNull(dm.getDownloadInfoByCourse(new Course("2", null, null)));
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs, the still-open detail screen sees the deletion and offers
        // download again.
        assertEquals("下载", tv(a, R.id.tv_download).getText().toString());
    }

    // 19：选中应用才上报，平台名是那个应用；没有选就退出不上报
    @Test
    public void shareReportsThePickedAppAndNotifies() throws Exception {
        // A fake installed app with a label, so the chosen component can be resolved to a platform
        // name.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.nonLocalizedLabel = "微信";
        shadowOf(app.getPackageManager()).installPackage(wx);
        final NoteActivity a = start(NoteActivity.class, listIntent("1", "12"));
        // Sharing needs the shareUrl field loaded from the detail, so the test waits for it to be
        // filled.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(a, "shareUrl")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        a.findViewById(R.id.tv_share).performClick();
        nextStarted();
        shadowOf(Looper.getMainLooper()).idle();
        // A chooser closed without a pick must neither notify nor report.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        a.findViewById(R.id.tv_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("课程1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the content, then "...课程详细请点击：", then the share URL on the test
        // server.
        assertEquals("课程内容...课程详细请点击：http://localhost:" + server.port() + "/share/1.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // 宿主（SDK 35 的面板）：用户选了微信
        IntentSender pick = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Picking an app is simulated by sending the chooser's result sender an intent naming the
        // chosen component.
        pick.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName(wx.packageName, "com.tencent.mm.ui.tools.ShareImgUI")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A pick shows a notification whose ticker reads "分享成功".
        assertEquals("分享成功", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        waitFor(() -> api("api/share/list?contentId=1").getJSONArray("result").size() == 1);
        JSONObject report = api("api/share/list?contentId=1").getJSONArray("result").getJSONObject(0);
        assertEquals("1", report.getString("userId"));
        // The report carries the current user and the picked app's label as the platform.
        assertEquals("微信", report.getString("platform"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The notification is removed again within 2 seconds.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    // 19：课程详情还没取到（这里是断网）时也能分享，正文只有链接
    @Test
    public void shareBeforeTheDetailHasLoaded() throws Exception {
        offline();
        // Offline, the detail never loads, yet sharing still works.
        NoteActivity a = start(NoteActivity.class, classIntent(1, 101));
        a.findViewById(R.id.tv_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With no content, the text begins straight with the "..." prefix and carries only the
        // link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("...课程详细请点击："));
    }

    // 20
    @Test
    public void fontSizeIsKeptForNextOpening() throws Exception {
        NoteActivity a = start(NoteActivity.class, listIntent("2", "0"));
        a.findViewById(R.id.tv_font_size_setting).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_font_size).getVisibility());
        a.findViewById(R.id.tv_font_size_xlarge).performClick();
        // The extra-large setting gives the title a 27 text size.
        assertEquals(27f, tv(a, R.id.tv_title).getTextSize(), 0.01);

        NoteActivity b = start(NoteActivity.class, listIntent("2", "0"));
        // A fresh instance restores the saved size: 27 for the title and 22 for the content.
        assertEquals(27f, tv(b, R.id.tv_title).getTextSize(), 0.01);
        assertEquals(22f, tv(b, R.id.tv_content).getTextSize(), 0.01);
        // The extra-large button shows the selected-size background.
        assertEquals(R.drawable.details_bg_font_size,
                shadowOf(b.findViewById(R.id.tv_font_size_xlarge).getBackground()).getCreatedFromResId());
    }

    // 21
    @Test
    public void historyAfter15sThenLeavingRecordsClassCourse() throws Exception {
        final NoteActivity a = start(NoteActivity.class, classIntent(1, 101));
        waitFor(() -> record(101) == 1);
        // After 15 seconds of viewing, one history entry is written for the class course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> api("api/history/list?userId=1").getJSONArray("result").size() == 1);
        JSONObject h = api("api/history/list?userId=1").getJSONArray("result").getJSONObject(0);
        assertEquals("1", h.getString("fatherid"));
        assertEquals("1", h.getString("tableId"));

        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving after 15 seconds finishes at once with no warning, and course 101's record goes
        // to 2.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> record(101) == 2);
    }

    // 21 的规则：15 秒内退出先提示，勾选“不再提醒”后不再提示
    @Test
    public void exitWarningBefore15s() throws Exception {
        NoteActivity a = start(NoteActivity.class, listIntent("2", "0"));
        a.onBackPressed();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Leaving before 15 seconds shows a warning that mentions the 15-second rule.
        assertTrue(dlg.isShowing());
        assertTrue(((TextView) dlg.findViewById(R.id.tv_dialog_message)).getText().toString().contains("15秒"));
        dlg.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(dlg.isShowing());
        // Cancelling the warning keeps the screen open.
        assertFalse(a.isFinishing());

        a.onBackPressed();
        dlg = ShadowDialog.getLatestDialog();
        ((CheckBox) dlg.findViewById(R.id.cb_dialog_check)).setChecked(true);
        dlg.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(a.isFinishing());

        NoteActivity b = start(NoteActivity.class, listIntent("2", "0"));
        b.onBackPressed();
        assertTrue(b.isFinishing());
        // A new instance leaves at once without creating a dialog, so the latest dialog is still
        // the old one.
        assertTrue(dlg == ShadowDialog.getLatestDialog());
    }

    // 15 的规则：按 resType 显示缩略图，点击打开对应的资源；push、浏览器、列表三种进入方式
    @Test
    public void thumbnailByResType() throws Exception {
        final NoteActivity pdf = start(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra("flag", "new_course_notication").putExtra("courseId", "3"));
        waitFor(() -> "PDF".equals(tv(pdf, R.id.tv_res_type).getText().toString()));
        // For a PDF from a push, the normal thumbnail is hidden and a page counter shows "1/3".
        assertEquals(View.GONE, pdf.findViewById(R.id.rl_normal_thumb).getVisibility());
        assertEquals("1/3", tv(pdf, R.id.tv_res_page).getText().toString());
        pdf.findViewById(R.id.rl_new_course_thumb).performClick();
        Intent i = nextStarted();
        assertEquals(ShowImgActivity.class.getName(), i.getComponent().getClassName());
        // Tapping the thumbnail opens the image viewer with the image path resolved against the
        // server address.
        assertEquals("http://localhost:" + server.port() + "/img/p1.png", i.getStringExtra("larg_img_url"));

        final NoteActivity ppt = start(NoteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/course?courseId=4")));
        waitFor(() -> "PPT".equals(tv(ppt, R.id.tv_res_type).getText().toString()));
        assertEquals("1/2", tv(ppt, R.id.tv_res_page).getText().toString());

        // A WORD resource comes from the extras alone, with no page count shown.
        NoteActivity word = start(NoteActivity.class, listIntent("5", "0").putExtra("resType", "5").putExtra("wordUrl", "img/w1.doc"));
        assertEquals("WORD", tv(word, R.id.tv_res_type).getText().toString());
        assertEquals(View.GONE, word.findViewById(R.id.tv_res_page).getVisibility());
        word.findViewById(R.id.rl_new_course_thumb).performClick();
        // Tapping opens the document URL, resolved against the server address, as intent data.
        assertEquals("http://localhost:" + server.port() + "/img/w1.doc", nextStarted().getDataString());

        NoteActivity video = start(NoteActivity.class, listIntent("1", "12").putExtra("resType", "2")
                .putExtra("extraImgUrl", "img/c1.png").putExtra("videourl", "img/v1.mp4"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_video_play).getVisibility());
        video.findViewById(R.id.iv_image).performClick();
        i = nextStarted();
        assertEquals("video/*", i.getType());
        assertEquals(Intent.ACTION_VIEW, i.getAction());

        SchoSet.set(app, "userId", "");
        // With the stored userId cleared, a browser entry finishes at once and opens
        // GuideActivity.
        NoteActivity out = start(NoteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/course?courseId=4")));
        assertTrue(out.isFinishing());
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
