/*
 * Shows one course's detail as the header of a pull-to-refresh comment list, with comment, reply,
 * favorite, offline download, share and font size controls. The course ID comes from a push extra,
 * a browser link's courseId parameter, a class-space extra or the list screen's extras. Only the
 * list screen's extras also carry every detail field, so the other entries fetch the detail first
 * and start the comment load when it arrives, because comments are queried by module_id. The
 * detail fields are instance strings that the header, the download map and the share sheet all
 * read. A receiver keeps the download button current, and a 15-second timer submits study history;
 * exit warns when leaving before it fires.
 */
package com.sylefen.manager.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.ClassUtil;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.NoteListViewAdapter;
import com.sylefen.manager.download.Course;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CourseUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.PullListView.OnGetMoreListener;
import com.sylefen.manager.util.PullListView.OnRefreshListener;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.SetmoduleImage;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.FaceDialog;
import com.sylefen.manager.view.HeadStaticEditText;
import com.sylefen.manager.view.KeyboardListenLayout;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends BaseActivity {
    /**
     * Content text sizes in dip, one for each font-size button, 3 dip apart. Each one pairs with
     * the title size of the same rank below. When a button is tapped, both sizes are saved under
     * separate preference keys.
     */
    private static final int CONTENT_FONT_SIZE_SMALL = 13;
    private static final int CONTENT_FONT_SIZE_MIDDLE = 16;
    private static final int CONTENT_FONT_SIZE_LARGE = 19;
    private static final int CONTENT_FONT_SIZE_XLARGE = 22;

    /**
     * Title sizes in dip, also 3 dip apart. Only the stored title size decides which font button
     * starts highlighted. A stored value other than these four falls back to highlighting the
     * middle button.
     */
    private static final int FONT_SIZE_SMALL = 18;
    private static final int FONT_SIZE_MIDDLE = 21;
    private static final int FONT_SIZE_LARGE = 24;
    private static final int FONT_SIZE_XLARGE = 27;
    /**
     * Holds the views of the course_detail layout. That layout is inflated once and added as the
     * comment list's header. setCourseDetailDataToView fills these views, and the font listener
     * resizes the title and content.
     */
    static class CourseDetailViewHolder {
        TextView tvTitle;
        TextView tvContent;
        RelativeLayout rlNormalThumb;
        ImageView ivImage;
        ImageView ivVideoPlay;
        RelativeLayout rlNewCourseThumb;
        ImageView ivNewCourseThumb;
        TextView tvResPage;
        TextView tvResType;
        TextView tvModuleTag;
        TextView tvAbilityTag;
        TextView tvCommentCount;
        TextView tvCourseTime;
        LinearLayout llBookComment;
        TextView tvBookComment;
    }

    /**
     * Reply target: the note ID and user ID sent as notes.tonoteid and notes.touserid. Being
     * public static, their values are shared by every instance and are visible to other classes.
     * This class only ever resets both to "0": after a successful submit, and when the comment
     * area opens without a reply head.
     */
    public static String comment_on_id = "0";
    public static String comment_on_userid = "0";

    /**
     * Progress dialog created in initView and used only while a comment is being posted; the two
     * detail loaders create their own local dialogs instead.
     */
    private SchoProgress sp;
    private KeyboardListenLayout kllMain;
    private LinearLayout llBottom;
    private Button btnBack;
    private LinearLayout llFontSize;
    private LinearLayout llComment;
    private TextView tvFav;
    private TextView tvComment;
    private TextView tvDownload;
    private TextView tvShare;
    private TextView tvFontSizeSetting;
    private TextView tvFontSizeSmall;
    private TextView tvFontSizeMiddle;
    private TextView tvFontSizeLarge;
    private TextView tvFontSizeXLarge;

    private HeadStaticEditText hsetComment;
    private FaceDialog fd;
    private ImageButton btnChooseFace;
    private Button btnSubmit;
    private PullListView plvComment;
    private View vCourseDetail;
    CourseDetailViewHolder courseDetailViewHolder;
    /**
     * Set only on the class-space path, from the "state" extra. A value of 2 skips both
     * ClassUtil.recordCourse calls, the one after loading and the one on exit.
     */
    private int state = 0;
    /**
     * Class-space item ID from the "courseItemId" extra, passed to ClassUtil.recordCourse as a
     * string.
     */
    private long courseItemId;
    private Context context;

    /**
     * Registered in initBroadcastReceiver and unregistered in onDestroy. It stays null when
     * onCreate returns early for a browser launch with no login or no course ID, which is why
     * onDestroy checks it.
     */
    private BroadcastReceiver brDownload;
    // 从班级空间过来的标志
    private boolean fromClassFlag;
    // 从push过来的标志
    private boolean fromPushFlag;
    // 从浏览器过来的标志
    private boolean fromBrowserFlag;
    /**
     * Course detail fields. They come from intent extras on the normal path and from the detail
     * response on the other paths. The header, the download map, the share sheet and the thumbnail
     * click handlers all read them, and any of them may stay null when a key is absent.
     */
    private String abilityTag;
    private String moduleTag;
    private String maintitle;
    private String subtitle;
    private String content;
    private String time;
    private String betweennow;
    private String favo_count;
    private String extraImgUrl;
    private String module_id;
    private String maximageurl;
    private String videourl;
    private String remarks;
    private String introduce;
    private String resType;
    private String imgUrlArr;
    private String wordUrl;
    private String htmlUrl;
    private String courseid;

    /**
     * Filled by the background thread started in onCreate. Until that request returns, or if it
     * fails, this stays empty and showShare builds its links from the empty string.
     */
    private String shareUrl = "";

    /**
     * Set when the 15-second history task runs; exit shows its warning dialog only while this is
     * still false.
     */
    private boolean hadSubmitHistoryFlag = false;

    /**
     * ID of the course being shown. It is sent as notes.fatherid, maincontent.id and contentId,
     * and compared with download course IDs. On the class-space path, initCourseDetail overwrites
     * it with the int "contentId" extra.
     */
    private String module_content_ID;
    // 是否存在于下载列表中
    private List<String> courseHaveDownList   = new ArrayList<String>();
    /**
     * Rebuilt by refreshDownloadState on every call. Finished courses go into the downloaded list
     * above; waiting, started, loading, failed and cancelled ones go into this list.
     */
    private List<String> courseDownloadingList = new ArrayList<String>();
    /**
     * Server ID of this user's favorite for the course, or "0" when it is not favorited. setFav
     * chooses between saving and deleting by this value.
     */
    private String favoriteid = "0";
    /**
     * The list the adapter shows: this session's own posts first, then the server pages.
     * updateCommentList clears and refills this same object rather than replacing it.
     */
    List<Map<String, String>> displayCommentList = new ArrayList<Map<String, String>>();
    /**
     * Comments loaded from the server across all pages so far; cleared when a refresh response
     * arrives.
     */
    List<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
    /**
     * Comments posted in this session, newest first, with their IDs in the parallel list below.
     * Both stay null until the first successful post. The ID list lets getCommentList drop the
     * server copies of these posts.
     */
    List<Map<String, String>> myCommentThisTimeList;
    List<String> myCommentIdThisTimeList;
    // 相对于后台数据库的笔记数目，应该加上刚刚评论的笔记数目
    protected int note_counts = 0;
    // 当前页面
    private int currentPage = 0;
    /**
     * Adapter over displayCommentList; notifyDataSetChanged is called after each rebuild of that
     * list.
     */
    private NoteListViewAdapter noteContentAdapter;
    private String note_count;
    /**
     * Main-thread handler and task for the delayed history submit. They are kept as fields so
     * onDestroy can cancel the task if the activity closes first.
     */
    private Handler submitHistoryHandler;
    private Runnable submitHistoryTask;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.note);
        context = this;
        // The entry flags are read first, because initView, initCourseDetail and initCommentList
        // all branch on them. A "flag" extra of "new_course_notication" marks a push launch,
        // ACTION_VIEW marks a browser launch, and "classmanager" marks a class-space launch.
        if (getIntent().getStringExtra("flag") != null && getIntent().getStringExtra("flag").equals(
                "new_course_notication")) {
            fromPushFlag = true;
        }
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            fromBrowserFlag = true;
        }
        if (getIntent().getStringExtra("flag") != null && getIntent().getStringExtra("flag").equals(
                "classmanager")) {
            fromClassFlag = true;
        }
        // Where the course ID comes from depends on the entry: the "courseId" extra for push, the
        // link's courseId query parameter for browser, and the "module_content_ID" extra
        // otherwise. The class-space path reads that last extra here, but initCourseDetail later
        // replaces it.
        if (fromPushFlag) {
            module_content_ID = getIntent().getStringExtra("courseId");
        } else if (fromBrowserFlag) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                module_content_ID = uri.getQueryParameter("courseId");
            }
            // A browser launch without a logged-in user or without a course ID goes to
            // GuideActivity. It returns before any view, receiver or timer is set up.
            if (!AppUtil.checkUserHadLogin(context)
                    || TextUtils.isEmpty(module_content_ID)) {
                Intent intent = new Intent();
                intent.setClass(context, GuideActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        } else {
            module_content_ID = getIntent().getStringExtra("module_content_ID");
        }
        // Must run after setContentView, since it hides views by ID. initView must precede
        // initData, because initData writes to tvFav and tvDownload. initView also runs
        // initCourseDetail, which may replace module_content_ID before initData and the share-URL
        // thread read it.
        shareNotDisplay();
        ShareSDK.initSDK(context);
        initBroadcastReceiver();
        initView();
        initData();
        // Fetches the share link through SendService on a plain background thread. The result is
        // written straight into shareUrl with no hand-off to the main thread, and any failure
        // leaves shareUrl empty.
        new Thread() {
            public void run(){
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("contentId", module_content_ID));

                String result = SendService.receiveData(context, "share/getShareUrl.action", list);
                if (result != null) {
                    try {
                        try {
                            result = StringUtil.decodeUtf8(result);
                            JSONObject js = new JSONObject(result);
                            shareUrl = js.getString("shareUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        // Started last, so the 15 seconds count from the end of onCreate.
        initSaveHistoryTask();
    }

    /**
     * Binds the toolbar, font panel, comment bar and list header, and wires their listeners. It
     * ends by building the header and the comment list, which may start the first comment load.
     */
    private void initView() {
        sp = SchoProgress.createDialog(NoteActivity.this);

        kllMain = (KeyboardListenLayout) findViewById(R.id.kll_main);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // When the keyboard closes, the comment area collapses back to the bottom bar. The
        // exception is when the face dialog is showing, so that picking a face does not collapse
        // the field being typed into.
        kllMain.setOnKeyboardStateChangedListener(new KeyboardListenLayout.OnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(boolean isKeybordShow) {
                if (!isKeybordShow && !fd.isShowing()) {
                    hideCommentArea();
                }
            }

        });
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

        llFontSize = (LinearLayout) this.findViewById(R.id.ll_font_size);
        llComment = (LinearLayout) this.findViewById(R.id.ll_comment);

        tvFav = (TextView) this.findViewById(R.id.tv_fav);
        tvFav.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                setFav();
            }
        });

        // 评论
        tvComment = (TextView) this.findViewById(R.id.tv_comment);
        tvComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comment button toggles. It either opens an empty comment area, which also
                // clears any reply target, or closes the area.
                if (llComment.getVisibility() == View.GONE) {
                    showCommentArea();
                } else {
                    hideCommentArea();
                }
            }

        });
        // 下载
        tvDownload = (TextView) this.findViewById(R.id.tv_download);
        tvDownload.setOnClickListener(new DownloadClickListener());
        // 分享
        tvShare = (TextView) this.findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                showShare();
            }
        });
        // 字体大小
        tvFontSizeSetting = (TextView) this.findViewById(R.id.tv_font_size_setting);
        tvFontSizeSetting.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Toggling the font panel first collapses the comment area. showCommentArea hides
                // the font panel in turn, so the two panels never show together.
                hideCommentArea();
                if (llFontSize.getVisibility() == View.GONE) {
                    llFontSize.setVisibility(View.VISIBLE);
                } else {
                    llFontSize.setVisibility(View.GONE);
                }
            }
        });

        // 字体大小设置
        tvFontSizeSmall = (TextView) this.findViewById(R.id.tv_font_size_small);
        tvFontSizeMiddle = (TextView) this.findViewById(R.id.tv_font_size_middle);
        tvFontSizeLarge = (TextView) this.findViewById(R.id.tv_font_size_large);
        tvFontSizeXLarge = (TextView) this.findViewById(R.id.tv_font_size_xlarge);
        tvFontSizeSmall.setOnClickListener(fontSizeClickListener);
        tvFontSizeMiddle.setOnClickListener(fontSizeClickListener);
        tvFontSizeLarge.setOnClickListener(fontSizeClickListener);
        tvFontSizeXLarge.setOnClickListener(fontSizeClickListener);

        // 初始化字体设置
        try {
            // Highlights the button that matches the stored title size, defaulting to 21 when
            // nothing is stored. Only the highlight is set here; initCourseDetail applies the
            // actual text sizes. An exception from the settings read is ignored and leaves no
            // button highlighted.
            int titleFontSize = SchoSet.get(context, "Realtitle_font_size", FONT_SIZE_MIDDLE);
            switch (titleFontSize) {
                case FONT_SIZE_SMALL:
                    tvFontSizeSmall.setBackgroundResource(R.drawable.details_bg_font_size);
                    break;
                case FONT_SIZE_MIDDLE:
                    tvFontSizeMiddle.setBackgroundResource(R.drawable.details_bg_font_size);
                    break;
                case FONT_SIZE_LARGE:
                    tvFontSizeLarge.setBackgroundResource(R.drawable.details_bg_font_size);
                    break;
                case FONT_SIZE_XLARGE:
                    tvFontSizeXLarge.setBackgroundResource(R.drawable.details_bg_font_size);
                    break;
                default:
                    tvFontSizeMiddle.setBackgroundResource(R.drawable.details_bg_font_size);
                    break;
            }
        } catch (Exception e) {
            //
        }

        hsetComment = (HeadStaticEditText) this.findViewById(R.id.hset_comment);
        // Inserts chosen faces into hsetComment; the keyboard listener above checks whether this
        // dialog is showing.
        fd = new FaceDialog(this, R.style.ConfirmDialog, hsetComment);

        btnChooseFace = (ImageButton) this.findViewById(R.id.btn_choose_face);
        btnChooseFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fd.show();
            }
        });
        btnSubmit = (Button) this.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }

        });

        plvComment = (PullListView) findViewById(R.id.plv_comment);

        courseDetailViewHolder = new CourseDetailViewHolder();
        // Inflated without a parent and then added as a list header. initCourseDetail must run
        // before addHeaderView, because it looks up the holder's views in this view and, on the
        // normal path, fills them at once.
        vCourseDetail = LayoutInflater.from(this).inflate(R.layout.course_detail, null);
        initCourseDetail();
        plvComment.addHeaderView(vCourseDetail);

        // Runs last because, on the normal path, it calls performRefresh, whose load fills the
        // list through noteContentAdapter.
        initCommentList();
    }
    /**
     * Listens for download added, finished and deleted events, plus this app's own noteNumChanged
     * action. Each of them only re-reads the download manager. As a result, the note-count
     * broadcast this activity sends also refreshes its own download button.
     */
    private void initBroadcastReceiver(){

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COURSE_DELETED);
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
        filter.addAction(DownloadManager.ACTION_DOWNLOADED_COURSE_DELETED_ALL);
        filter.addAction(DownloadManager.ACTION_DOWNLOADING_COURSE_DELETED_ALL);
        filter.addAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
        brDownload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDownloadState(context);
            }
        };

        // Registered on the activity context; onDestroy unregisters it.
        context.registerReceiver(brDownload, filter);
    }
    /**
     * Schedules a one-shot task 15000 ms after onCreate. The task marks history as submitted and,
     * when a course ID is known, calls CourseUtil.submitHistory with the current time in
     * milliseconds, module_id and the ID. The flag is set even when the ID is empty, which stops
     * the exit warning either way. onDestroy removes the task if the activity closes sooner.
     */
    private void initSaveHistoryTask(){

        submitHistoryHandler = new Handler();
        submitHistoryTask = new Runnable(){
            @Override
            public void run() {
                hadSubmitHistoryFlag = true;
                if (!TextUtils.isEmpty(module_content_ID)) {
                    CourseUtil.submitHistory(String.valueOf(System.currentTimeMillis()), module_id, module_content_ID);
                }
            }
        };
        submitHistoryHandler.postDelayed(submitHistoryTask, 15000);
    }

    /**
     * Loads the favorite state and the download button state, both only when the network is
     * available. Offline, the favorite button keeps its layout look, and the download button
     * changes only when a download broadcast arrives.
     */
    private void initData() {

        // 判断本机网络是否连接
        CheckNetwork cn = new CheckNetwork(this);
        if (cn.CheckNetworkAvailable() == true) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("maincontent.userid",UserInfo.getUserId());
            params.addBodyParameter("maincontent.id", module_content_ID);
            HttpUtilsSingleton.getInstance().post("QueryFavoriteForUserid.action",params,
                    new RequestCallbackEx<String>(){
                        @Override
                        public void onYes(ResponseInfo<String> responseInfo) {
                            // Any failure while reading the favorite response is swallowed and
                            // leaves the button unchanged.
                            try {
                                String result = responseInfo.result;
                                if (!TextUtils.isEmpty(result)) {
                                    result = StringUtil.decodeUtf8(result);
                                    JSONObject js = new JSONObject(result);
                                    favoriteid = js.getString("favoriteid");
                                    // "0" means not favorited: the outline icon, the "收藏" label
                                    // and the footer text color. Any other ID shows the filled
                                    // icon, "已收藏" and the accent color. setFav applies the same
                                    // two looks after a toggle succeeds.
                                    if (favoriteid.equals("0")) {
                                        Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_collect);
                                        tvFav.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                                        tvFav.setText("收藏");
                                        tvFav.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
                                    } else {
                                        Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_collect_f);
                                        tvFav.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                                        tvFav.setText("已收藏");
                                        tvFav.setTextColor(Color.parseColor("#249ddd"));
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                        @Override
                        public void onNo(HttpException error, String msg) {}
                        @Override
                        public void onFinish() {}
            });
            refreshDownloadState(context);
        }
    }
    /**
     * Pull refresh reloads from page 1, and get-more appends the next page. Both go through
     * getCommentList without the scroll-to-my-comment flag.
     */
    private void initCommentList() {
        plvComment.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCommentList(true, false);
            }
        });

        plvComment.setOnGetMoreListener(new OnGetMoreListener() {
            @Override
            public void onGetMore() {
                getCommentList(false, false);
            }
        });
        noteContentAdapter = new NoteListViewAdapter(this, displayCommentList);
        plvComment.setAdapter(noteContentAdapter);
        // Push, browser and class-space entries start with no course detail and no module_id, which
        // is sent as notes.tableId. Those paths call performRefresh themselves once the detail
        // request succeeds.
        if (!fromPushFlag && !fromBrowserFlag && !fromClassFlag) {
            plvComment.performRefresh();
        }
    }
    /**
     * Loads one page of comments; refresh resets paging and replaces commentList, otherwise the
     * page is appended. Example: on open currentPage is 0, so page=1 is requested and currentPage
     * becomes 1 on success. Get-more then asks for page=2, and a pull refresh sets it back to 0
     * and asks for page=1 again. Offline, both list spinners are stopped at once, because no
     * callback will stop them.
     */
    private void getCommentList(final boolean refresh, final boolean locationMyCommentFlag) {
        CheckNetwork cn = new CheckNetwork(this);
        if (!cn.CheckNetworkAvailable()) {
            ToastUtil.show(getApplicationContext(), "请检查网络连接");
            plvComment.getMoreComplete();
            plvComment.refreshComplete();
        } else {
            if (refresh) {
                currentPage = 0;
            }
            RequestParams params = new RequestParams();
            params.addBodyParameter("notes.channelid", ConstValue.CHANNEL_ID);
            params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);// 接口同时需要notes.channelid和channelid
            params.addBodyParameter("notes.tableId", module_id);
            params.addBodyParameter("notes.fatherid", module_content_ID);
            params.addBodyParameter("page", String.valueOf(currentPage + 1));
            HttpUtilsSingleton.getInstance().post("QueryNotes_1.action", params,
                    new RequestCallbackEx<String>() {
                @Override
                public void onYes(ResponseInfo<String> responseInfo) {
                    try {
                        List<Map<String, String>> thisCommentList = new ArrayList<Map<String, String>>();
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            result = StringUtil.decodeUtf8(result);
                            JSONArray jsonArray = new JSONArray(result);
                            // Ten is treated as a full page. A response with fewer entries marks
                            // the list as having no more pages, which disables get-more.
                            if (jsonArray.length() < 10) {
                                plvComment.setNoMore();
                            }
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                String commentId = jsonObject.getString("id");
                                // Skips comments posted in this session. Those are already shown
                                // on top from myCommentThisTimeList, so without this check a fresh
                                // comment would appear twice after the reload that follows a post.
                                if (myCommentIdThisTimeList == null || !myCommentIdThisTimeList.contains(commentId)) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("name", jsonObject.getString("name"));
                                    map.put("sex", jsonObject.getString("sex"));
                                    map.put("headurl", jsonObject.getString("imageurl"));
                                    map.put("content", jsonObject.getString("content"));
                                    map.put("time", jsonObject.getString("datetime"));
                                    map.put("userid", jsonObject.getString("userid"));
                                    map.put("company", jsonObject.getString("company"));
                                    map.put("id", commentId);
                                    map.put("expert", jsonObject.getString("expert"));
                                    map.put("noteType", jsonObject.getString("noteType"));
                                    map.put("comment_on_name", jsonObject.getString("answername"));
                                    map.put("comment_on_id", jsonObject.getString("answerid"));
                                    map.put("hit", jsonObject.getString("hit"));
                                    // lvl is copied only when present. Every other key is read
                                    // with getString, which throws on a missing key, so such an
                                    // entry makes the catch below drop the whole page.
                                    if (jsonObject.has("lvl")) {
                                        map.put("lvl", jsonObject.getString("lvl"));
                                    }
                                    // Server rows get "0"; posts added in submitComment get "1".
                                    map.put("myCommentThisTimeFlag", "0");
                                    thisCommentList.add(map);
                                }
                            }
                            // 先清空原有的
                            if (refresh == true) {
                                commentList.clear();
                            }
                            // The page counter advances only after a non-empty response has parsed
                            // fully, so a failed or empty load retries the same page number. The
                            // broadcast sends note_counts, which this method never changes.
                            commentList.addAll(thisCommentList);
                            updateCommentList(locationMyCommentFlag);
                            sendNoteNumChangedBroadcast();
                            currentPage++;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNo(HttpException error, String msg) {
                    super.onNo(error, msg);
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, ending the refresh spinner and the
                    // get-more spinner.
                    plvComment.getMoreComplete();
                    plvComment.refreshComplete();
                }
            });
        }
    }
    /**
     * Rebuilds displayCommentList as this session's posts followed by the server pages, then
     * notifies the adapter. Only when locationMyCommentFlag is set and there is at least one own
     * post does it scroll plvComment to position 2.
     */
    private void updateCommentList(boolean locationMyCommentFlag) {

        displayCommentList.clear();
        if (myCommentThisTimeList != null) {
            displayCommentList.addAll(myCommentThisTimeList);
        }
        displayCommentList.addAll(commentList);
        noteContentAdapter.notifyDataSetChanged();
        if (locationMyCommentFlag && myCommentThisTimeList != null && myCommentThisTimeList.size() > 0) {
            plvComment.smoothScrollToPosition(2);
        }
    }

    /**
     * Rebuilds both ID lists from the download manager, then sets the download button. Waiting,
     * started, loading, failed and cancelled entries count as downloading, SUCCESS counts as
     * downloaded, and other states are ignored. Downloading is checked first, so an ID found in
     * both lists reads "正在下载". Example: one SUCCESS entry for this course and no pending one gives
     * "已下载" in grey. The button is untouched when module_content_ID is empty.
     */
    private void refreshDownloadState(Context context) {
        courseHaveDownList.clear();
        courseDownloadingList.clear();
        DownloadManager dm = DownloadService.getDownloadManager(context);
        List<DownloadInfo> downloadInfos = dm.getDownloadInfoList();
        DownloadInfo downloadInfo;
        for (int i = 0; i < downloadInfos.size(); ++i) {
            downloadInfo = downloadInfos.get(i);
            switch (downloadInfo.getState()) {
                case SUCCESS:
                    courseHaveDownList.add(downloadInfo.getCourse().getCourseId());
                    break;
                case WAITING:
                case STARTED:
                case LOADING:
                case FAILURE:
                case CANCELLED:
                    courseDownloadingList.add(downloadInfo.getCourse().getCourseId());
                    break;
                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(module_content_ID)) {
            if (courseDownloadingList.contains(module_content_ID)) {
                Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_downloaded);
                tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                tvDownload.setText("正在下载");
                tvDownload.setTextColor(Color.parseColor("#d8d8d8"));
            } else if (courseHaveDownList.contains(module_content_ID)) {
                Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_downloaded);
                tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                tvDownload.setText("已下载");
                tvDownload.setTextColor(Color.parseColor("#d8d8d8"));
            } else {
                Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_download_selector);
                tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                tvDownload.setText("下载");
                tvDownload.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
            }
        }
    }

    /**
     * Broadcasts note_counts under noteNum, echoing the position and adapterNum extras this
     * activity was started with (0 when absent). The action is also in this activity's own filter,
     * so each send also triggers refreshDownloadState here.
     */
    protected void sendNoteNumChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ConstValue.PACKAGE_NAME + ".noteNumChanged");
        intent.putExtra("noteNum", note_counts);
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        intent.putExtra("adapterNum", getIntent().getIntExtra("adapterNum", 0));
        sendBroadcast(intent);
    }

    /**
     * Binds the header views and applies the stored sizes, which default to 16 dip for content and
     * 21 dip for the title. It then fills the header by entry path. Push and browser fetch from
     * the list endpoint, and class space reads its extras and fetches by content ID. The normal
     * path copies every field from the intent extras and renders at once.
     */
    private void initCourseDetail() {
        courseDetailViewHolder.tvTitle = (TextView) vCourseDetail.findViewById(R.id.tv_title);
        courseDetailViewHolder.tvContent = (TextView) vCourseDetail.findViewById(R.id.tv_content);
        // 常规缩略图
        courseDetailViewHolder.rlNormalThumb = (RelativeLayout) vCourseDetail.findViewById(R.id.rl_normal_thumb);
        courseDetailViewHolder.ivImage = (ImageView) vCourseDetail.findViewById(R.id.iv_image);
        courseDetailViewHolder.ivVideoPlay = (ImageView) vCourseDetail.findViewById(R.id.iv_video_play);
        // 新的缩略图样式
        courseDetailViewHolder.rlNewCourseThumb = (RelativeLayout) vCourseDetail.findViewById(R.id.rl_new_course_thumb);
        courseDetailViewHolder.ivNewCourseThumb = (ImageView) vCourseDetail.findViewById(R.id.iv_new_course_thumb);
        courseDetailViewHolder.tvResPage = (TextView) vCourseDetail.findViewById(R.id.tv_res_page);
        courseDetailViewHolder.tvResType = (TextView) vCourseDetail.findViewById(R.id.tv_res_type);

        courseDetailViewHolder.tvModuleTag = (TextView) vCourseDetail.findViewById(R.id.tv_module_tag);
        courseDetailViewHolder.tvAbilityTag = (TextView) vCourseDetail.findViewById(R.id.tv_ability_tag);
        courseDetailViewHolder.tvCommentCount = (TextView) vCourseDetail.findViewById(R.id.tv_comment_count);
        courseDetailViewHolder.tvCourseTime = (TextView) vCourseDetail.findViewById(R.id.tv_course_time);
        courseDetailViewHolder.llBookComment = (LinearLayout) vCourseDetail.findViewById(R.id.ll_book_comment);
        courseDetailViewHolder.tvBookComment = (TextView) vCourseDetail.findViewById(R.id.tv_book_comment);

        // 修改页面文字大小
        courseDetailViewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SchoSet.get(context, "Content_font_size",
                CONTENT_FONT_SIZE_MIDDLE));
        courseDetailViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SchoSet.get(context, "Realtitle_font_size",
                FONT_SIZE_MIDDLE));
        if (fromPushFlag || fromBrowserFlag) {
            getCourseDetailDataFromNetwork();
        } else if (fromClassFlag) {
            state = getIntent().getIntExtra("state", 0);
            courseItemId = getIntent().getLongExtra("courseItemId", 0);
            // The class-space ID arrives as an int extra and replaces the ID read in onCreate; an
            // absent extra gives "0".
            module_content_ID = String.valueOf(getIntent().getIntExtra("contentId", 0));
            getClassCourseDetailDataFromNetwork();
        } else {
            Intent intent = getIntent();
            abilityTag = intent.getStringExtra("abilityTag");
            moduleTag = intent.getStringExtra("moduleTag");
            maintitle = intent.getStringExtra("maintitle");
            subtitle = intent.getStringExtra("subtitle");
            content = intent.getStringExtra("content");
            time = intent.getStringExtra("time");
            betweennow = intent.getStringExtra("betweennow");
            // Precondition on the normal path: note_count must be a numeric string, because
            // Integer.parseInt throws otherwise and nothing here catches it.
            note_counts = Integer.parseInt(intent.getStringExtra("note_count"));
            favo_count = intent.getStringExtra("favo_count");
            extraImgUrl = intent.getStringExtra("extraImgUrl");
            module_id = intent.getStringExtra("module_id");
            maximageurl = intent.getStringExtra("maximageurl");
            videourl = intent.getStringExtra("videourl");
            remarks = intent.getStringExtra("remarks");
            introduce = intent.getStringExtra("introduce");
            resType = intent.getStringExtra("resType");
            imgUrlArr = intent.getStringExtra("imgUrlArr");
            wordUrl = intent.getStringExtra("wordUrl");
            htmlUrl = intent.getStringExtra("htmlUrl");
            courseid = intent.getStringExtra("courseid");
            setCourseDetailDataToView();
        }

    }

    /**
     * GETs content/queryMainContent with the course ID as a query parameter. When the response
     * flag is true, it copies each key present in the result object into the detail fields. Most
     * values are decoded with StringUtil.decodeUtf8, and the note count is parsed as an int. It
     * then renders the header, refreshes the comments and, unless state is 2, records the course.
     * An empty body, a false flag or a network error shows a failure toast.
     */
    private void getClassCourseDetailDataFromNetwork() {
        final SchoProgress sp = SchoProgress.createDialog(NoteActivity.this);

        String url = UrlUtil.preNewUrl("content/queryMainContent") + "?contentId=" + module_content_ID;
        HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {

            @Override
            public void onStart() {
                super.onStart();
                sp.show();
            }

            @Override
            public void onFinish() {
                sp.dismiss();
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.show(NoteActivity.this, "获取课程信息失败");
                    } else {
                        com.alibaba.fastjson.JSONObject courseDetail = com.alibaba.fastjson.JSONObject.parseObject(StringUtil.decodeUtf8(result));
                        if (courseDetail.getBoolean("flag")) {
                            com.alibaba.fastjson.JSONObject resultJsonObject = courseDetail.getJSONObject("result");
                            if (resultJsonObject.containsKey("abilityname")) {
                                abilityTag = StringUtil.decodeUtf8(resultJsonObject.getString("abilityname"));
                            }
                            if (resultJsonObject.containsKey("name")) {
                                moduleTag = StringUtil.decodeUtf8(resultJsonObject.getString("name"));
                            }
                            if (resultJsonObject.containsKey("title1")) {
                                maintitle = StringUtil.decodeUtf8(resultJsonObject.getString("title1"));
                            }
                            if (resultJsonObject.containsKey("title2")) {
                                subtitle = StringUtil.decodeUtf8(resultJsonObject.getString("title2"));
                            }
                            if (resultJsonObject.containsKey("content")) {
                                content = StringUtil.decodeUtf8(resultJsonObject.getString("content"));
                            }
                            if (resultJsonObject.containsKey("datetime")) {
                                time = StringUtil.decodeUtf8(resultJsonObject.getString("datetime"));
                            }
                            if (resultJsonObject.containsKey("betweennow")) {
                                betweennow = StringUtil.decodeUtf8(resultJsonObject.getString("betweennow"));
                            }
                            if (resultJsonObject.containsKey("notes")) {
                                // notes is parsed as an int without decoding. A non-numeric value
                                // throws into the empty catch, which skips rendering and the
                                // comment load.
                                note_counts = Integer.parseInt(resultJsonObject.getString("notes"));
                            }
                            if (resultJsonObject.containsKey("favorite")) {
                                favo_count = StringUtil.decodeUtf8(resultJsonObject.getString("favorite"));
                            }
                            if (resultJsonObject.containsKey("imageUrl")) {
                                extraImgUrl = StringUtil.decodeUtf8(resultJsonObject.getString("imageUrl"));
                            }
                            if (resultJsonObject.containsKey("tableId")) {
                                module_id = StringUtil.decodeUtf8(resultJsonObject.getString("tableId"));
                            }
                            if (resultJsonObject.containsKey("maximageurl")) {
                                maximageurl = StringUtil.decodeUtf8(resultJsonObject.getString("maximageurl"));
                            }
                            if (resultJsonObject.containsKey("videourl")) {
                                videourl = StringUtil.decodeUtf8(resultJsonObject.getString("videourl"));
                            }
                            if (resultJsonObject.containsKey("remarks")) {
                                remarks = StringUtil.decodeUtf8(resultJsonObject.getString("remarks"));
                            }
                            if (resultJsonObject.containsKey("introduce")) {
                                introduce = StringUtil.decodeUtf8(resultJsonObject.getString("introduce"));
                            }
                            if (resultJsonObject.containsKey("resType")) {
                                resType = StringUtil.decodeUtf8(resultJsonObject.getString("resType"));
                            }
                            if (resultJsonObject.containsKey("imgUrlArr")) {
                                imgUrlArr = StringUtil.decodeUtf8(resultJsonObject.getString("imgUrlArr"));
                            }
                            if (resultJsonObject.containsKey("wordUrl")) {
                                wordUrl = StringUtil.decodeUtf8(resultJsonObject.getString("wordUrl"));
                            }
                            if (resultJsonObject.containsKey("html5url")) {
                                htmlUrl = StringUtil.decodeUtf8(resultJsonObject.getString("html5url"));
                            }
                            setCourseDetailDataToView();
                            // The comment load starts only here, because module_id was filled from
                            // tableId just above.
                            plvComment.performRefresh();

                            if (state != 2) {
                                // Records the course with code 1 on load; exit records code 2 for
                                // the same item under the same state check. parseInt succeeds
                                // because this ID was built from an int extra.
                                ClassUtil.recordCourse(String.valueOf(courseItemId), 1, "",
                                        Integer.parseInt(module_content_ID));
                            }

                        } else {
                            ToastUtil.show(NoteActivity.this, "获取课程信息失败");
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNo(HttpException error, String msg) {
                ToastUtil.show(NoteActivity.this, "获取课程信息失败");
                super.onNo(error, msg);
            }
        });
    }

    /**
     * Posts for page 1 of the main content list, with company, ability and table filters of "0".
     * It then scans that page for the entry whose id equals module_content_ID, so only the first
     * page is searched. The match's present keys are copied into the detail fields as in the
     * class-space loader, and the loop stops at the first match. No match, an empty body or a
     * network error shows a failure toast, and onFinish dismisses the dialog in every case.
     */
    private void getCourseDetailDataFromNetwork() {
        final SchoProgress sp = SchoProgress.createDialog(NoteActivity.this);

        RequestParams params = new RequestParams();
        params.addBodyParameter("page", "1");
        params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
        params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
        params.addBodyParameter("maincontent.companyid", "0");
        params.addBodyParameter("maincontent.abilityid", "0");
        params.addBodyParameter("maincontent.tableId", "0");

        HttpUtilsSingleton.getInstance().post("studyPage/QueryMainContent.action", params,
                new RequestCallbackEx<String>() {

            @Override
            public void onStart() {
                super.onStart();
                sp.show();
            }

            @Override
            public void onFinish() {
                sp.dismiss();
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (!TextUtils.isEmpty(result)) {
                        // The body is parsed as-is here, without decodeUtf8 on the whole string;
                        // individual string fields are decoded one by one below.
                        com.alibaba.fastjson.JSONArray courseArray = com.alibaba.fastjson.JSONArray.parseArray(result);
                        com.alibaba.fastjson.JSONObject courseItem;
                        boolean findCourseFlag = false;
                        for (int i = 0; i < courseArray.size(); ++i) {
                            courseItem = courseArray.getJSONObject(i);
                            if (!courseItem.containsKey("id")
                                    || !courseItem.getString("id").equals(module_content_ID)) {
                                continue;
                            }
                            if (courseItem.containsKey("abilityname")) {
                                abilityTag = StringUtil.decodeUtf8(courseItem.getString("abilityname"));
                            }
                            if (courseItem.containsKey("name")) {
                                moduleTag = StringUtil.decodeUtf8(courseItem.getString("name"));
                            }
                            if (courseItem.containsKey("title1")) {
                                maintitle = StringUtil.decodeUtf8(courseItem.getString("title1"));
                            }
                            if (courseItem.containsKey("title2")) {
                                subtitle = StringUtil.decodeUtf8(courseItem.getString("title2"));
                            }
                            if (courseItem.containsKey("content")) {
                                content = StringUtil.decodeUtf8(courseItem.getString("content"));
                            }
                            if (courseItem.containsKey("datetime")) {
                                time = StringUtil.decodeUtf8(courseItem.getString("datetime"));
                            }
                            if (courseItem.containsKey("betweennow")) {
                                betweennow = StringUtil.decodeUtf8(courseItem.getString("betweennow"));
                            }
                            if (courseItem.containsKey("notes")) {
                                note_counts = Integer.parseInt(courseItem.getString("notes"));
                            }
                            if (courseItem.containsKey("favorite")) {
                                favo_count = StringUtil.decodeUtf8(courseItem.getString("favorite"));
                            }
                            if (courseItem.containsKey("imageUrl")) {
                                extraImgUrl = StringUtil.decodeUtf8(courseItem.getString("imageUrl"));
                            }
                            if (courseItem.containsKey("tableId")) {
                                module_id = StringUtil.decodeUtf8(courseItem.getString("tableId"));
                            }
                            if (courseItem.containsKey("maximageurl")) {
                                maximageurl = StringUtil.decodeUtf8(courseItem.getString("maximageurl"));
                            }
                            if (courseItem.containsKey("videourl")) {
                                videourl = StringUtil.decodeUtf8(courseItem.getString("videourl"));
                            }
                            if (courseItem.containsKey("remarks")) {
                                remarks = StringUtil.decodeUtf8(courseItem.getString("remarks"));
                            }
                            if (courseItem.containsKey("introduce")) {
                                introduce = StringUtil.decodeUtf8(courseItem.getString("introduce"));
                            }
                            if (courseItem.containsKey("resType")) {
                                resType = StringUtil.decodeUtf8(courseItem.getString("resType"));
                            }
                            if (courseItem.containsKey("imgUrlArr")) {
                                imgUrlArr = StringUtil.decodeUtf8(courseItem.getString("imgUrlArr"));
                            }
                            if (courseItem.containsKey("wordUrl")) {
                                wordUrl = StringUtil.decodeUtf8(courseItem.getString("wordUrl"));
                            }
                            if (courseItem.containsKey("html5url")) {
                                htmlUrl = StringUtil.decodeUtf8(courseItem.getString("html5url"));
                            }
                            findCourseFlag = true;
                            break;
                        }
                        // Returning here skips both rendering and the comment refresh, so the
                        // header keeps its layout look and the list stays empty.
                        if (!findCourseFlag) {
                            ToastUtil.show(NoteActivity.this, "获取课程信息失败");
                            return;
                        }
                        setCourseDetailDataToView();
                        plvComment.performRefresh();
                    } else {
                        ToastUtil.show(NoteActivity.this, "获取课程信息失败");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNo(HttpException error, String msg) {
                ToastUtil.show(NoteActivity.this, "获取课程信息失败");
                super.onNo(error, msg);
            }
        });
    }

    /**
     * Fills the header from the detail fields. Title and subtitle are joined as HTML for
     * Html.fromHtml, with a null or empty subtitle turned into "" first. Content, book comment and
     * image hide when empty. resType chooses between the document thumbnail and the normal
     * image/video thumbnail. Each has its own click handler, which passes a different data map to
     * CourseUtil.courseThumbImageClick.
     */
    private void setCourseDetailDataToView() {
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = "";
        }
        String strTitle = "<font color= \"#111111\">" + maintitle + "</font>\t\t<font size=\"12\">" + subtitle
                + "</font>";
        courseDetailViewHolder.tvTitle.setText(Html.fromHtml(strTitle));
        if (TextUtils.isEmpty(content)) {
            courseDetailViewHolder.tvContent.setVisibility(View.GONE);
        } else {
            courseDetailViewHolder.tvContent.setVisibility(View.VISIBLE);
            courseDetailViewHolder.tvContent.setText(content);
        }

        // A resType of 3, 4 or 5 selects the document thumbnail; the test is a substring check
        // against "3,4,5". The final else branch of the chain below hides both the page label and
        // the type label.
        if (!TextUtils.isEmpty(resType) && "3,4,5".contains(resType)) {
            courseDetailViewHolder.rlNormalThumb.setVisibility(View.GONE);
            courseDetailViewHolder.rlNewCourseThumb.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(extraImgUrl, courseDetailViewHolder.ivNewCourseThumb);
            // The page count is the length of the imgUrlArr JSON array; a missing or unparsable
            // array leaves it at 0. Example: an array of 12 image URLs shows "1/12" on PDF and PPT
            // thumbnails, while WORD hides the page label.
            int pageCount = 0;
            if (!TextUtils.isEmpty(imgUrlArr)) {
                try {
                    JSONArray jsonArray = new JSONArray(imgUrlArr);
                    pageCount = jsonArray.length();
                } catch (Exception e) {
                }
            }
            if (resType.equals("3")) {
                // pdf
                courseDetailViewHolder.tvResPage.setText("1" + "/" + pageCount);
                courseDetailViewHolder.tvResType.setText("PDF");
                courseDetailViewHolder.tvResType.setBackgroundResource(R.drawable.course_thumb_tag_pdf);
            } else if (resType.equals("4")) {
                // ppt
                courseDetailViewHolder.tvResPage.setText("1" + "/" + pageCount);
                courseDetailViewHolder.tvResType.setText("PPT");
                courseDetailViewHolder.tvResType.setBackgroundResource(R.drawable.course_thumb_tag_ppt);
            } else if (resType.equals("5")) {
                // word
                courseDetailViewHolder.tvResPage.setVisibility(View.GONE);
                courseDetailViewHolder.tvResType.setText("WORD");
                courseDetailViewHolder.tvResType.setBackgroundResource(R.drawable.course_thumb_tag_word);
            } else {
                courseDetailViewHolder.tvResPage.setVisibility(View.GONE);
                courseDetailViewHolder.tvResType.setVisibility(View.GONE);
            }

            // The listener reads the fields when clicked rather than when set, so it always sends
            // their current values.
            courseDetailViewHolder.rlNewCourseThumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("resType", resType);
                    dataMap.put("courseId", module_content_ID);
                    dataMap.put("coueseTitle", maintitle);
                    dataMap.put("imgUrlArr", imgUrlArr);
                    dataMap.put("wordUrl", wordUrl);
                    CourseUtil.courseThumbImageClick(NoteActivity.this, dataMap);
                }
            });
        } else {
            courseDetailViewHolder.rlNormalThumb.setVisibility(View.VISIBLE);
            courseDetailViewHolder.rlNewCourseThumb.setVisibility(View.GONE);
            // With no image URL, the image view is hidden along with its click handler. Otherwise
            // a small placeholder is set first, and ImageLoaderUtil then loads the real image into
            // the view.
            if (TextUtils.isEmpty(extraImgUrl)) {
                courseDetailViewHolder.ivImage.setVisibility(View.GONE);
            } else {
                courseDetailViewHolder.ivImage.setImageResource(R.drawable.bg_image_small);
                ImageLoaderUtil.displayImage(extraImgUrl, courseDetailViewHolder.ivImage);
            }

            // The play overlay shows only when both a video URL and an image URL are present.
            if (TextUtils.isEmpty(videourl) || TextUtils.isEmpty(extraImgUrl)) {
                courseDetailViewHolder.ivVideoPlay.setVisibility(View.GONE);
            } else {
                courseDetailViewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
            }
            courseDetailViewHolder.ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("courseId", module_content_ID);
                    dataMap.put("moduleTag", moduleTag);
                    dataMap.put("moduleId", module_id);
                    dataMap.put("videoUrl", videourl);
                    dataMap.put("largeImageUrl", maximageurl);
                    dataMap.put("bookIntro", introduce);
                    dataMap.put("htmlUrl", htmlUrl);
                    CourseUtil.courseThumbImageClick(NoteActivity.this, dataMap);
                }
            });
        }

        // SetmoduleImage styles the module tag from its name before the text is set. The comment
        // count is padded with one space on each side, so 7 shows as " 7 ".
        SetmoduleImage.setmodule(moduleTag, context, courseDetailViewHolder.tvModuleTag);
        courseDetailViewHolder.tvModuleTag.setText(moduleTag);
        courseDetailViewHolder.tvAbilityTag.setText(abilityTag);
        courseDetailViewHolder.tvCommentCount.setText(" " + note_counts + " ");

        courseDetailViewHolder.tvCourseTime.setText(betweennow);
        // A null, empty or whitespace-only remarks string hides the book comment block.
        if (TextUtils.isEmpty(remarks) || remarks.trim().length() == 0) {
            courseDetailViewHolder.llBookComment.setVisibility(View.GONE);
        } else {
            courseDetailViewHolder.llBookComment.setVisibility(View.VISIBLE);
            courseDetailViewHolder.tvBookComment.setText(remarks);
        }


    }

    /**
     * Validates the comment field, posts it, then splices the saved comment into the list. With a
     * reply head, the counted length is the trimmed text minus the head length: a 4-character head
     * with a 9-character trimmed text gives wordNum 5, and the limit is 240. Without a head, the
     * trimmed text must be 1 to 240 characters.
     */
    public void submitComment() {
        if (!CheckNetwork.IsNetworkAvailable(this)) {
            ToastUtil.show(this, "网络连接不可用！");
        } else {

            if (hsetComment.isHaveHead()) {
                int wordNum = hsetComment.getText().toString().trim().length() - hsetComment.getHeadLength();

                // A head ending in a space trims shorter than itself, so nothing typed can go below 0.
                if (wordNum <= 0) {
                    ToastUtil.show(this, "回复点什么吧");
                    return;
                }

                if (wordNum > 240) {
                    ToastUtil.show(this, "回复字数最多为240个");
                    return;
                }
            } else {
                if (hsetComment.getText().toString().trim().length() == 0) {
                    ToastUtil.show(this, "评论不能为空");
                    return;
                }

                if (hsetComment.getText().toString().trim().length() > 240) {
                    ToastUtil.show(this, "评论字数最多为240个");
                    return;
                }
            }

            // Drops the first getHeadLength() characters, which is the reply head that
            // showCommentArea(String) places at the start of the field. The rest is sent
            // untrimmed.
            String strMind = hsetComment.getText().toString();
            strMind = strMind.substring(hsetComment.getHeadLength());

            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            try {
                // Sent as a multipart body with each part encoded as UTF-8. notes.touserid is
                // added only for replies, while notes.tonoteid is always sent and is "0" unless a
                // reply target was set. A failure while building the parts stops with a toast
                // before any request is made.
                entity.addPart("notes.channelid", new StringBody(ConstValue.CHANNEL_ID, Charset.forName("UTF-8")));
                entity.addPart("notes.tableId", new StringBody(module_id, Charset.forName("UTF-8")));
                entity.addPart("notes.userid", new StringBody(UserInfo.getUserId(), Charset.forName("UTF-8")));
                entity.addPart("notes.content", new StringBody(strMind, Charset.forName("UTF-8")));
                entity.addPart("notes.fatherid", new StringBody(module_content_ID, Charset.forName("UTF-8")));
                if (hsetComment.isHaveHead()) {
                    entity.addPart("notes.touserid", new StringBody(comment_on_userid, Charset.forName("UTF-8")));
                }
                entity.addPart("notes.tonoteid", new StringBody(comment_on_id, Charset.forName("UTF-8")));
            } catch (Exception e) {
                ToastUtil.show(getApplicationContext(), "评论失败");
                return;
            }

            params.setBodyEntity(entity);
            HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("comment/saveCommentAndReturn"), params,
                    new RequestCallbackEx<String>() {
                @Override
                public void onStart() {
                    // Disables submit for the whole request so a double tap cannot post twice;
                    // onFinish re-enables it and dismisses the dialog.
                    btnSubmit.setClickable(false);
                    sp.setMessage("正在发表！");
                    sp.show();
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    btnSubmit.setClickable(true);
                    sp.dismiss();
                }

                @Override
                public void onYes(ResponseInfo<String> responseInfo) {
                    try {
                        String result = responseInfo.result;
                        result = StringUtil.decodeUtf8(result);
                        JSONObject resultObject = new JSONObject(result);
                        // The saved comment comes back in full and is shown at once with flag "1".
                        // Every key, lvl included, is read with getString, so a missing one throws
                        // into the catch and shows the failure toast.
                        String commentId = resultObject.getString("id");
                        // 将数据更新至列表中
                        Map<String, String> myCommentThisTimeMap = new HashMap<String, String>();
                        myCommentThisTimeMap.put("name", resultObject.getString("name"));
                        myCommentThisTimeMap.put("sex", resultObject.getString("sex"));
                        myCommentThisTimeMap.put("headurl", resultObject.getString("imageurl"));
                        myCommentThisTimeMap.put("content", resultObject.getString("content"));
                        myCommentThisTimeMap.put("time", resultObject.getString("datetime"));
                        myCommentThisTimeMap.put("userid", resultObject.getString("userid"));
                        myCommentThisTimeMap.put("company", resultObject.getString("company"));
                        myCommentThisTimeMap.put("id", commentId);
                        myCommentThisTimeMap.put("expert", resultObject.getString("expert"));
                        myCommentThisTimeMap.put("noteType", resultObject.getString("noteType"));
                        myCommentThisTimeMap.put("comment_on_name", resultObject.getString("answername"));
                        myCommentThisTimeMap.put("comment_on_id", resultObject.getString("answerid"));
                        myCommentThisTimeMap.put("hit", resultObject.getString("hit"));
                        myCommentThisTimeMap.put("lvl", resultObject.getString("lvl"));
                        myCommentThisTimeMap.put("myCommentThisTimeFlag", "1");
                        if (myCommentThisTimeList == null) {
                            myCommentThisTimeList = new ArrayList<Map<String, String>>();
                            myCommentIdThisTimeList = new ArrayList<String>();
                        }
                        // Inserted at index 0 of both parallel lists, which keeps their positions
                        // aligned and puts the latest post first.
                        myCommentThisTimeList.add(0, myCommentThisTimeMap);
                        myCommentIdThisTimeList.add(0, commentId);
                        // Clears the reply head and the text, then resets the static reply target
                        // so the next comment is not sent as a reply.
                        hsetComment.clearHead();
                        hsetComment.setText("");
                        comment_on_id = "0";
                        comment_on_userid = "0";
                        // 隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(hsetComment.getWindowToken(), 0);
                        // Reloads page 1 with the scroll flag, so updateCommentList puts this post
                        // on top and scrolls to it, while the server copy is filtered out by ID.
                        // The list also scrolls to position 1 right away, before that reload
                        // returns.
                        getCommentList(true, true);
                        plvComment.smoothScrollToPosition(1);
                        // 评论完成后，更新课程的评论数目
                        note_counts++;
                        // The count is raised locally rather than refetched; the broadcast carries
                        // the new value, and the header shows it padded.
                        sendNoteNumChangedBroadcast();
                        courseDetailViewHolder.tvCommentCount.setText(" " + note_counts + " ");
                        ToastUtil.show(getApplicationContext(), "评论成功");
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), "评论失败");
                    }
                }
                @Override
                public void onNo(HttpException error, String msg) {
                    super.onNo(error, msg);
                    ToastUtil.show(getApplicationContext(), "评论失败");
                }
            });
        }
    }

    /**
     * 设置收藏
     */
    public void setFav() {
        // 判断本机网络是否连接
        CheckNetwork cn = new CheckNetwork(this);
        // Toggles the favorite. With favoriteid "0" it saves one and adopts the returned ID;
        // otherwise it deletes by the stored ID. Nothing happens offline, and the button changes
        // only once the server confirms.
        if (cn.CheckNetworkAvailable() == true) {
            if (favoriteid.equals("0")) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("favorite.userid", UserInfo.getUserId());
                params.addBodyParameter("favorite.channelid", ConstValue.CHANNEL_ID);
                params.addBodyParameter("favorite.fatherid", module_content_ID);
                HttpUtilsSingleton.getInstance().post("SaveFavorite_1.action", params,
                        new RequestCallbackEx<String>() {
                    @Override
                    public void onYes(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            if (TextUtils.isEmpty(result)) {
                                ToastUtil.show(getApplicationContext(), "收藏失败");
                            } else {
                                result = StringUtil.decodeUtf8(result);
                                JSONObject js = new JSONObject(result);
                                String newFavoriteId = js.getString("favoriteid");
                                // A returned ID of "0" counts as failure and leaves favoriteid and
                                // the button as they were.
                                if (!newFavoriteId.equals("0")) {
                                    favoriteid = newFavoriteId;
                                    ToastUtil.show(getApplicationContext(), "收藏成功");
                                    Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_collect_f);
                                    tvFav.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                                    tvFav.setText("已收藏");
                                    tvFav.setTextColor(Color.parseColor("#249ddd"));
                                } else {
                                    ToastUtil.show(getApplicationContext(), "收藏失败");
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), "收藏失败");
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                });

            } else {
                RequestParams params = new RequestParams();
                params.addBodyParameter("favorite.id", favoriteid);
                HttpUtilsSingleton.getInstance().post("DeleteFavorite.action", params,
                        new RequestCallbackEx<String>() {
                    @Override
                    public void onYes(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            if (!TextUtils.isEmpty(result)) {
                                result = StringUtil.decodeUtf8(result);
                                // Only a decoded body of exactly "ok" confirms the deletion; an
                                // empty body does nothing and shows no toast.
                                if (result.equals("ok")) {
                                    favoriteid = "0";
                                    ToastUtil.show(getApplicationContext(), "取消收藏");
                                    Drawable topDrawable = getResources().getDrawable(R.drawable.details_btn_collect);
                                    tvFav.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                                    tvFav.setText("收藏");
                                    tvFav.setTextColor(getResources().getColor(R.color.study_detail_foot_text_color));
                                } else {
                                    ToastUtil.show(getApplicationContext(), "取消收藏失败");
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), "取消收藏失败");
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            }

        }
    }

    /**
     * Opens the comment bar in place of the bottom bar and shows the keyboard. A non-empty
     * toUserStr becomes a fixed head at the start of the field, with the cursor after it, and the
     * static reply target is left as it was set. An empty or null one clears head and text and
     * resets the target to "0", making the next post a top-level comment.
     */
    public void showCommentArea(String toUserStr) {

        if (!TextUtils.isEmpty(toUserStr)) {
            hsetComment.clearHead();
            hsetComment.setText(toUserStr);
            hsetComment.setSelection(toUserStr.length());
            hsetComment.setHead(toUserStr);
        } else {
            hsetComment.clearHead();
            hsetComment.setText("");
            comment_on_id = "0";
            comment_on_userid = "0";
        }
        // Hides the font panel so that only one panel is open at a time.
        llFontSize.setVisibility(View.GONE);
        hsetComment.requestFocus();
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.showSoftInput(hsetComment, 0);
        llBottom.setVisibility(View.GONE);
        llComment.setVisibility(View.VISIBLE);
    }
    /**
     * Opens the comment area for a new top-level comment, with no reply head.
     */
    public void showCommentArea() {
        showCommentArea("");
    }

    /**
     * Hides the keyboard using the decor view's window token, then swaps the comment bar back for
     * the bottom bar. The field's text and head are kept.
     */
    private void hideCommentArea() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(NoteActivity.this.getWindow().peekDecorView().getWindowToken(), 0);
        llBottom.setVisibility(View.VISIBLE);
        llComment.setVisibility(View.GONE);
    }

    /**
     * Each button highlights itself and resets the other three to the plain background. It then
     * applies its content/title pair and saves both keys; for example, the large button gives 19
     * dip content and 24 dip title. initView uses the saved title size to pick the highlight on
     * the next open.
     */
    private View.OnClickListener fontSizeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId() == R.id.tv_font_size_small){
                tvFontSizeSmall.setBackgroundResource(R.drawable.details_bg_font_size);
                tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);
                courseDetailViewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_SMALL);
                courseDetailViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_SMALL);
                SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_SMALL);
                SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_SMALL);
            }else if(v.getId() == R.id.tv_font_size_middle){
                tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeMiddle.setBackgroundResource(R.drawable.details_bg_font_size);
                tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);
                courseDetailViewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_MIDDLE);
                courseDetailViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_MIDDLE);
                SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_MIDDLE);
                SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_MIDDLE);
            }else if(v.getId() == R.id.tv_font_size_large){
                tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeLarge.setBackgroundResource(R.drawable.details_bg_font_size);
                tvFontSizeXLarge.setBackgroundResource(R.drawable.drwhite);
                courseDetailViewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_LARGE);
                courseDetailViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_LARGE);
                SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_LARGE);
                SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_LARGE);
            }else if(v.getId() == R.id.tv_font_size_xlarge){
                tvFontSizeSmall.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeMiddle.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeLarge.setBackgroundResource(R.drawable.drwhite);
                tvFontSizeXLarge.setBackgroundResource(R.drawable.details_bg_font_size);
                courseDetailViewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CONTENT_FONT_SIZE_XLARGE);
                courseDetailViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_XLARGE);
                SchoSet.set(context, "Content_font_size", CONTENT_FONT_SIZE_XLARGE);
                SchoSet.set(context, "Realtitle_font_size", FONT_SIZE_XLARGE);
            }
        }
    };

    /**
     * Queues this course for offline download after checking the network, mounted external storage
     * and room for one more course. At the limit, a dialog offers to open
     * CourseDownloadMainActivity at pager index 1. Otherwise the detail fields are packed into a
     * map, converted with DownloadUtil.getCourseFromMap, and added only if the manager has no
     * entry for that course. The button itself changes later, through the download broadcasts.
     */
    class DownloadClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!(new CheckNetwork(context).CheckNetworkAvailable())) {
                ToastUtil.show(context, "请检查网络是否可用！");
                return;
            }
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtil.show(context, "请检查sd卡是否可用！");
                return;
            }

            final DownloadManager dm = DownloadService.getDownloadManager(context);
            if (dm.checkDownloadFull(1)) {
                final SchoDialog dlg = new SchoDialog(context, "提示", "离线课程的数量不能超过"
                        + DownloadManager.MAX_DOWNLOAD_COURSE_NUM + "个，请清理后继续下载。", "现在清理", "取消");
                dlg.setOkListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        Intent intent = new Intent(context, CourseDownloadMainActivity.class);
                        intent.putExtra("selectedPagerIndex", 1);
                        context.startActivity(intent);
                    }
                });
                dlg.show();
            } else {
                // The map carries the header fields but not resType, imgUrlArr, wordUrl or
                // htmlUrl, and its "history" value is "no".
                Map<String, String> map = new HashMap<String, String>();
                map.put("abilityTag", abilityTag);
                map.put("moduleTag", moduleTag);
                map.put("maintitle", maintitle);
                map.put("subtitle", subtitle);
                map.put("content", content);
                map.put("extraImgUrl", extraImgUrl);
                map.put("time", time);
                map.put("note_count", String.valueOf(note_counts));
                map.put("favo_count", favo_count);
                map.put("module_id", module_id);
                map.put("courseid", courseid);
                // Falls back to courseid when no course ID is known, so the stored course still
                // has an ID.
                if (TextUtils.isEmpty(module_content_ID)) {
                    map.put("module_content_ID", courseid);
                } else {
                    map.put("module_content_ID", module_content_ID);
                }
                map.put("maximageurl", maximageurl);
                map.put("videourl", videourl);
                map.put("remarks", remarks);
                map.put("introduce", introduce);
                map.put("history", "no");
                Course course = DownloadUtil.getCourseFromMap(map);

                if (dm.getDownloadInfoByCourse(course) == null) {
                    DownloadService.getDownloadManager(context).addNewDownload(map.get("maintitle"), true, false,
                            course);
                } else {
                    ToastUtil.show(context, "已添加到离线下载");
                }

            }

        }

    }

    /**
     * Builds a one-key share dialog for this course and relays each outcome to handler as a what
     * 10 message. The link, image and address go through UrlUtil.preUrl. The text is at most the
     * first 50 characters of content, followed by "..." and a prompt with the link. Example: 80
     * characters of content share the first 50 plus the suffix, and null content shares only the
     * suffix.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
        oks.setUrl(UrlUtil.preUrl(shareUrl));
        oks.setTitle(maintitle);

        // 分享内容超过50个字时截取前50个字
        oks.setText(
                (content == null ? "" : content.length() > 50 ? content.substring(0, 50) : content)
                + "..." + "课程详细请点击："+ UrlUtil.preUrl(shareUrl));
        oks.setImageUrl(UrlUtil.preUrl(extraImgUrl));
        oks.setAddress(UrlUtil.preUrl("share/"));


        oks.setDialogMode();
        oks.setCallback(new PlatformActionListener() {
            /**
             * 分享失败
             *
             * @param platform 平台
             * @param action 是动作
             */
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Message msg = new Message();
                msg.what = 10;
                msg.arg1 = 2;
                msg.arg2 = action;
                msg.obj = throwable;
                handler.sendMessage(msg);
            }

            /**
             * 分享成功后，向服务器上报分享的平台
             *
             * @param platform 平台
             * @param action 是动作
             * @param result 返回结果
             */
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                // The reported platform is the SDK platform's simple class name, with two names
                // mapped to short codes and any other sent unchanged. The report uses a null
                // callback and is posted before the success message is queued.
                String platformName = platform.getClass().getSimpleName();
                System.out.println("platformName====" + platformName);
                if(platformName.contains("TencentWeibo")){
                    platformName = "tencentwb";
                }else if(platformName.contains("Wechat")){
                    platformName = "wx";
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("contentId", module_content_ID);
                params.addBodyParameter("userId", UserInfo.getUserId());
                params.addBodyParameter("platform", platformName);
                HttpUtilsSingleton.getInstance()
                .post("shareSuccess.action", params, null);


                Message msg = new Message();
                msg.what = 10;
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;
                handler.sendMessage(msg);
            }

            /**
             * 取消分享
             *
             * @param platform 平台
             * @param action 是动作
             */
            @Override
            public void onCancel(Platform platform, int action) {
                Message msg = new Message();
                msg.what = 10;
                msg.arg1 = 3;
                msg.arg2 = action;
                msg.obj = platform;
                handler.sendMessage(msg);
            }
        });

        // 启动分享
        oks.show(context);

    }

    /**
     * Hides the controls listed in the share_not_display asset, which is a JSON array of objects
     * whose ctrlId is a view ID name in this package. Names with no resource ID, or with no view
     * in this layout, are skipped. Any exception, for example from invalid JSON, is ignored and
     * leaves the remaining controls visible.
     */
    private void shareNotDisplay() {

        try {
            String cfg = CommonUtils.getFromAssets(getApplicationContext(), "share_not_display");
            Resources res = getResources();
            String packageName = getPackageName();
            JSONArray cfgArray = new JSONArray(cfg);
            for (int i = 0; i < cfgArray.length(); i++) {
                String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
                int id = res.getIdentifier(ctrlId, "id", packageName);
                if (id == 0) {
                    continue;
                }
                View view = findViewById(id);
                if (view == null) {
                    continue;
                }
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * Keeps a single status-bar notice for this screen: the previous one with the same fixed ID is
     * cancelled, then a new auto-cancel notification with the text is posted. When cancelTime is
     * positive, a what 12 message removes it after that many milliseconds. handler always passes
     * 2000, so each notice lasts about two seconds. The pending intent wraps an empty Intent.
     */
    private void showNotification(long cancelTime, String text) {
        try {
            Context app = getApplicationContext();
            NotificationManager nm = (NotificationManager) app
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final int NOTIFY_ID = 165191050;
            nm.cancel(NOTIFY_ID);

            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.icon, text, when);
            PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
            notification.setLatestEventInfo(app, context.getString(R.string.app_name), text, pi);
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // 触发通知  
            nm.notify(NOTIFY_ID, notification);
            if (cancelTime > 0) {
                Message msg = new Message();
                msg.what = 12;
                msg.obj = nm;
                msg.arg1 = NOTIFY_ID;
                handler.sendMessageDelayed(msg, cancelTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages with what 10 carry share results, where arg1 is 1 for success, 2 for failure (with
     * the error in obj) and 3 for cancel. Messages with what 12 cancel the notification with id arg1 through the
     * NotificationManager in obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                switch (msg.arg1) {
                    case 1:

                        // 成功
                        int id = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                "share_completed");
                        // A non-positive result from getStringRes is treated as no string, and
                        // nothing is shown.
                        if (id > 0) {
                            showNotification(2000, getApplicationContext().getString(id));
                        }

                        break;
                    case 2:
                        // 失败

                        String expName = msg.obj.getClass().getSimpleName();
                        // The message is chosen by the exception's simple class name.
                        // Client-not-installed and not-supported exceptions of specific apps get
                        // dedicated strings, and anything else gets the generic share_failed text.
                        if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName) || "WechatFavoriteNotSupportedException".equals(expName)) {
                            int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                    "wechat_client_inavailable");
                            if (resId > 0) {
                                showNotification(2000, getApplicationContext().getString(resId));
                            }
                        } else if ("GooglePlusClientNotExistException".equals(expName)) {
                            int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                    "google_plus_client_inavailable");
                            if (resId > 0) {
                                showNotification(2000, getApplicationContext().getString(resId));
                            }
                        } else if ("QQClientNotExistException".equals(expName)) {
                            int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                    "qq_client_inavailable");
                            if (resId > 0) {
                                showNotification(2000, getApplicationContext().getString(resId));
                            }
                        } else if ("YixinClientNotExistException".equals(expName) || "YixinTimelineNotSupportedException".equals(expName)) {
                            int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                    "yixin_client_inavailable");
                            if (resId > 0) {
                                showNotification(2000, getApplicationContext().getString(resId));
                            }
                        } else {
                            int resId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                    "share_failed");
                            if (resId > 0) {
                                showNotification(2000, getApplicationContext().getString(resId));
                            }
                        }

                        break;
                    case 3:
                        // 取消

                        int cancelResId = cn.sharesdk.framework.utils.R.getStringRes(getApplicationContext(),
                                "share_canceled");
                        if (cancelResId > 0) {
                            showNotification(2000, getApplicationContext().getString(cancelResId));
                        }

                        break;
                }
            } else if (msg.what == 12) {
                // The manager travels inside the message, so cancelling needs no field; a null obj
                // is ignored.
                NotificationManager nm = (NotificationManager) msg.obj;
                if (nm != null) {
                    nm.cancel(msg.arg1);
                }
            }

        }

    };

    /**
     * Back goes through the same exit path as the back button, so the history warning can
     * intercept it.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * If the history task has not fired and the user has not turned the warning off, exit asks for
     * confirmation. Confirming finishes, sending push and browser launches to TabManager first,
     * and ticking the box stores the opposite of its state. Otherwise exit records class-space
     * entries not in state 2, sends push and browser launches to TabManager with backToHomeFlag,
     * and finishes. Only this second path calls ClassUtil.recordCourse.
     */
    private void exit() {
        if (isSaveHistoryAlert() && !hadSubmitHistoryFlag) {
            final SchoDialog dialog = new SchoDialog(context, 2, "提示", "在15秒内退出不能算是已学的课程喔！您确认要退出吗？", "不再提醒");
            dialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (fromPushFlag || fromBrowserFlag) {
                        Intent intent = new Intent(NoteActivity.this, TabManager.class);
                        intent.putExtra("backToHomeFlag", true);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            dialog.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setSaveHistoryAlert(!isChecked);
                }
            });
            dialog.show();
        } else {
            if (fromClassFlag && state != 2) {
                // On this path module_content_ID was built from an int extra, so parsing it back
                // yields a number.
                ClassUtil.recordCourse(String.valueOf(courseItemId), 2, "", Integer.parseInt(module_content_ID));
            }
            if (fromPushFlag || fromBrowserFlag) {
                Intent intent = new Intent(this, TabManager.class);
                intent.putExtra("backToHomeFlag", true);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Stored per user, keyed by the user ID in the user_save_history preferences; false turns the
     * exit warning off for that user.
     */
    private void setSaveHistoryAlert(boolean flag) {
        try {
            SharedPreferences sp = getSharedPreferences("user_save_history", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(UserInfo.getUserId(), flag);
            editor.commit();
        } catch (Exception e) {
            //
        }
    }

    /**
     * Reads the same per-user flag with a default of true, so the warning shows for any user who
     * never opted out, and also when the read throws.
     */
    private boolean isSaveHistoryAlert() {
        boolean alert = true;
        try {
            SharedPreferences sp = getSharedPreferences("user_save_history", MODE_PRIVATE);
            alert = sp.getBoolean(UserInfo.getUserId(), true);
        } catch (Exception e) {
            //
        }
        return alert;
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending history task so it cannot run after the activity is gone, then
        // unregisters the receiver. Both are null-checked because a browser launch can finish
        // before they are created.
        super.onDestroy();

        if (submitHistoryHandler != null && submitHistoryTask != null) {
            submitHistoryHandler.removeCallbacks(submitHistoryTask);
        }

        if (brDownload != null) {
            unregisterReceiver(brDownload);
        }
    }
}
