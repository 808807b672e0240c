/*
 * Shows a photo-gallery news item as a swipeable image pager with a caption for each image, plus a
 * slide-up comment list and bottom-bar actions for commenting, replying, upvoting, favoriting,
 * sharing and saving the current image. onCreate reads the News from the intent and renders a
 * cached detail through setData or fetches it with GetNewsDetailTask. It also starts the
 * related-news, comment and recommendation requests, whose listeners fill the pager's trailing
 * page, the favorite button and the comment adapter. The listeners that change the comment count
 * or the favorite flag write the updated News back with setResult so the caller can refresh its
 * list. Commenting and replying need a Weibo or Qihoo login; without one a login screen opens, and
 * onActivityResult resumes the send once login returns RESULT_OK.
 */
package com.qihoo360.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.CommentAdapter;
import com.qihoo360.news.adpter.ImagePagerAdapter;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.model.Comment;
import com.qihoo360.news.model.CommentResponse;
import com.qihoo360.news.model.FavorStatus;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsContent;
import com.qihoo360.news.model.NewsDetail;
import com.qihoo360.news.model.NewsRelated;
import com.qihoo360.news.model.Related;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.DingCommentTask;
import com.qihoo360.news.task.GetCommentTask;
import com.qihoo360.news.task.GetNewsDetailTask;
import com.qihoo360.news.task.OperateFavorsTask;
import com.qihoo360.news.task.Recomment_NewsInfo_Task;
import com.qihoo360.news.task.RelatedNewsTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.MyLog;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.SharePopupWindow;
import com.qihoo360.news.widget.image.TouchImagePager;
import com.qihoo360.news.widget.image.TouchImagePager.OnItemClickListener;
import com.qihoo360.news.widget.image.ViewPager.OnPageChangeListener;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Serves as the click listener for the toolbar, bottom-bar and comment-panel buttons, and as the
 * scroll listener that pages the comment list.
 */
public class AtlasActivity extends BaseActivity implements OnClickListener,
        OnScrollListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on the first three.
     * ATLAS_REC_RESULT_HOME is used as a result code: when it comes back for ATLAS_REC_REQUEST it
     * is passed on to this screen's caller, and any request returning it finishes this screen.
     */
    public static final int SEND_COMMENT_REQUESTCODE = 1;
    public static final int LOGIN_BEFORE_COMMENT = 2;
    public static final int LOGIN_BEFORE_REPLY = 3;
    public static final int ATLAS_REC_REQUEST = 4;
    public static final int ATLAS_REC_RESULT_HOME = 5;

    /**
     * The item being shown, read from the "news" extra. Its collected flag, comment count and read
     * type are changed here and handed back to the caller through setResult.
     */
    private News news;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * The last detail applied by setData. It supplies the short or WAP URL for comments and the
     * detail passed to the share window.
     */
    private ResponseBean<NewsDetail> responseBean;
    /**
     * The latest related-news response. It feeds the pager's trailing page and the share summary,
     * and onPause saves it as JSON.
     */
    private Result<NewsRelated> newsRelateds;
    /**
     * Source tag sent with the recommendation request. A non-empty "from" extra replaces it.
     */
    private String from = "toutiao";

    private TouchImagePager viewPager;
    private TextView summary, title, count1, count2, cmt_cnt;
    private View night_mode,title_bar, summary_layout, bottom, loading_view, reload, summary_detail;
    private ImageButton download, share, comment, btn_favor;
    private TextView send;
    /**
     * Mirrors the server's favorite state. It decides whether a tap on the favorite button sends
     * operation 2 (remove) or 1 (add).
     */
    private boolean isFavored = false;

    // commentList
    private ListView comments_list;// 评论列表
    private View comment_view;// 评论区域
    private CommentAdapter adapter;
    /**
     * The first-page comment response. Newly sent comments are prepended to its time list, and a
     * fresh response is built here when none exists yet.
     */
    private Result<CommentResponse> CommentResponses;
    private SharePopupWindow shareWindow;

    /**
     * Callbacks handed to CommentAdapter for the reply and upvote actions on a comment row.
     */
    public interface OnCommentListener {
        void replay(Comment comment);

        void ding(Comment comment);
    }

    /**
     * Tapping an image toggles the title bar and caption panel with slide animations. The tap does
     * nothing while the comment panel is open, so the overlays cannot change underneath it.
     */
    class OnTouchViewItemClickListener implements OnItemClickListener {

        private Animation anim_in_bottom, anim_out_bottom, anim_out_up,
                anim_in_up;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Animations load lazily, once per listener instance. setData installs a new listener
            // on every call, so a reload loads them again.
            initAnimation();
            if (comment_view.getVisibility() != View.VISIBLE) {
                if (isVisible) {
                    outAtlas();
                    isVisible = false;
                } else {
                    inAtlas();
                    isVisible = true;
                }
                // Visibility follows the new isVisible flag. onPageSelected reads the same flag,
                // so later page changes keep the hidden or shown state.
                if (isVisible) {
                    summary_layout.setVisibility(View.VISIBLE);
                    title_bar.setVisibility(View.VISIBLE);
                } else {
                    summary_layout.setVisibility(View.GONE);
                    title_bar.setVisibility(View.GONE);
                }
            }
        }

        private void initAnimation() {
            if (anim_in_bottom == null) {
                anim_in_bottom = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_in_bottom_atlas);
            }
            if (anim_out_bottom == null) {
                anim_out_bottom = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_out_bottom_atlas);
            }
            if (anim_out_up == null) {
                anim_out_up = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_out_up_atlas);
            }
            if (anim_in_up == null) {
                anim_in_up = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_in_up_atlas);
            }
        }

        /**
         * Sets isSummaryLayoutIn to true, which onClick requires before it opens the send screen
         * or toggles the comment panel.
         */
        private void inAtlas() {
            isSummaryLayoutIn = true;
            summary_layout.startAnimation(anim_in_bottom);
            title_bar.startAnimation(anim_in_up);
        }

        private void outAtlas() {
            isSummaryLayoutIn = false;
            summary_layout.startAnimation(anim_out_bottom);
            title_bar.startAnimation(anim_out_up);
        }

    }

    /**
     * Handles the detail request. It always hides the loading view. An errno of 0 renders the
     * data. Any other errno shows the reload view with a data-error toast, and a null response
     * shows it with a network-error toast.
     */
    private OnNetRequestListener<ResponseBean<NewsDetail>> onNetRequestListener = new OnNetRequestListener<ResponseBean<NewsDetail>>() {

        @Override
        public void onNetRequest(ResponseBean<NewsDetail> responseBean) {
            loading_view.setVisibility(View.GONE);
            if (responseBean != null) {
                int code = responseBean.getErrno();
                if (code == 0) {
                    setData(responseBean);
                } else {
                    reload.setVisibility(View.VISIBLE);
                    ToastHelper.getInstance(getApplicationContext()).toast(
                            R.string.data_err);
                }
            } else {
                reload.setVisibility(View.VISIBLE);
                ToastHelper.getInstance(getApplicationContext()).toast(
                        R.string.net_err);
            }
        }
    };

    /**
     * Handles the related-news response. It stores the response, sets the favorite button from the
     * first favor status, reports the collected flag to the caller and gives the related items to
     * the pager.
     */
    private OnNetRequestListener<Result<NewsRelated>> onNetNewsRelatedRequestListener = new OnNetRequestListener<Result<NewsRelated>>() {

        @Override
        public void onNetRequest(Result<NewsRelated> result) {
            if (result != null) {
                NewsRelated newsRelated = result.getData();
                if (newsRelated != null) {
                    AtlasActivity.this.newsRelateds = result;
                    ArrayList<FavorStatus> isCollected = newsRelated.getIsCollected();
                    // When the favor-status list is null or empty, isFavored keeps its previous
                    // value, and that value is still reported below.
                    if (isCollected != null && isCollected.size() > 0) {
                        FavorStatus favorStatus = isCollected.get(0);
                        int stat = favorStatus.getStat();
                        // A stat of 1 means favored. Any other value counts as not favored.
                        switch (stat) {
                            case 1:
                                isFavored = true;
                                btn_favor
                                        .setImageResource(R.drawable.icon_foot_shoucang_down);
                                break;
                            default:
                                isFavored = false;
                                btn_favor
                                        .setImageResource(R.drawable.icon_foot_shocang_atlas);
                                break;
                        }
                    }
                    // 修改主页面收藏状态
                    String isC = "1";
                    if (!isFavored) {
                        isC = "0";
                    }
                    news.setIsCollected(isC);
                    Intent intent = new Intent();
                    intent.putExtra("news", news);
                    setResult(Activity.RESULT_OK, intent);
                    // 相关新闻数据
                    ArrayList<Related> related = newsRelated.getRelated();
                    // When the pager adapter does not exist yet, setData picks up the related list
                    // from newsRelateds when it builds the adapter.
                    if (imagePagerAdapter != null && related.size() > 0) {
                        imagePagerAdapter.setRelated(related);
                        imagePagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    };

    /**
     * Handles the add or remove favorite request. Status 0 flips the state. Status 103 sends the
     * user to the login screen. Anything else shows an error toast that matches the operation that
     * was attempted.
     */
    private OnNetRequestListener<Result<Object>> onNetOpFavorRequestListener = new OnNetRequestListener<Result<Object>>() {

        @Override
        public void onNetRequest(Result<Object> res) {
            if (res != null && res.getStatus() == 0) {
                if (isFavored) {
                    ToastHelper.getInstance(getApplicationContext()).toast(
                            R.string.favor_cancel_ok, true);
                    btn_favor
                            .setImageResource(R.drawable.icon_foot_shocang_atlas);
                } else {
                    ToastHelper.getInstance(getApplicationContext()).toast(
                            R.string.favor_ok, true);
                    btn_favor
                            .setImageResource(R.drawable.icon_foot_shoucang_down);
                }
                // The flip comes after the toast, so the toast describes the requested operation.
                // For example, when isFavored was true, a successful cancel shows the cancel toast
                // and isFavored becomes false.
                isFavored = !isFavored;
            } else if (res != null && res.getStatus() == 103) {
                BaseUtil.goLoginActivity(AtlasActivity.this);
            } else {
                if (isFavored) {
                    ToastHelper.getInstance(getApplicationContext()).toast(
                            R.string.favor_cancel_err);
                } else {
                    ToastHelper.getInstance(getApplicationContext()).toast(
                            R.string.favor_err);
                }
            }
            // Re-enables the button that onClick disabled, so only one favorite request runs at a
            // time.
            btn_favor.setClickable(true);
            // 修改主页面收藏状态
            String isCollected = "1";
            if (!isFavored) {
                isCollected = "0";
            }
            news.setIsCollected(isCollected);
            Intent intent = new Intent();
            intent.putExtra("news", news);
            setResult(Activity.RESULT_OK, intent);
        }

    };

    /**
     * Handles the first comment page, which asks for 20 comments. It updates the count, replaces
     * the adapter and hides the bottom bar when the status is 110.
     */
    private OnNetRequestListener<Result<CommentResponse>> onNetCommentRequestListener = new OnNetRequestListener<Result<CommentResponse>>() {

        @Override
        public void onNetRequest(
                Result<CommentResponse> result) {
            // Re-arms paging. The lines below disarm it again when the page is short.
            isMoreAble = true;
            if (result != null && result.getStatus() == 0) {
                CommentResponse commentResponse = result.getData();
                if (commentResponse != null) {
                    ArrayList<Comment> time = commentResponse.getTime();
                    String total = commentResponse.getTotal();
                    // The caller's count is updated only when the server gives a total. The label
                    // shows "0" for an empty or missing total.
                    if (!TextUtils.isEmpty(total)) {
                        news.setCmt_cnt(total);
                        Intent intent = new Intent();
                        intent.putExtra("news", news);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    if(!TextUtils.isEmpty(total) && !"0".equals(total)){
                        cmt_cnt.setText(total);
                    }else{
                        cmt_cnt.setText("0");
                    }
                    if (time != null) {
                        CommentResponses = result;
                        boolean hasMore = true;
                        int count = time.size();
                        // A first page shorter than the requested 20 means there is nothing more.
                        // For example, 12 comments give hasMore false and stop scroll paging.
                        if (count < 20) {
                            hasMore = false;
                            isMoreAble = false;
                        }
                        // Replaces any adapter that onCreate built from cached comments.
                        adapter = new CommentAdapter(AtlasActivity.this, time,
                                onCommentListener, hasMore);
                        comments_list.setAdapter(adapter);
                    }
                }
            } else if (result != null && result.getStatus() == 110) {
                canNotComment();
            }
        }

    };

    /**
     * Handles a load-more page, which asks for 10 comments. Any status other than 0 is ignored,
     * and paging stays armed.
     */
    private OnNetRequestListener<Result<CommentResponse>> onNetMoreCommentRequestListener = new OnNetRequestListener<Result<CommentResponse>>() {

        @Override
        public void onNetRequest(
                Result<CommentResponse> result) {
            isMoreAble = true;
            if (result != null) {
                int status = result.getStatus();
                if (status == 0) {
                    CommentResponse commentResponse = result.getData();
                    if (commentResponse != null) {
                        ArrayList<Comment> time = commentResponse.getTime();
                        if (time != null) {
                            int count = time.size();
                            boolean hasMore = true;
                            // Fewer than the requested 10 means the end has been reached. For
                            // example, 7 comments append with hasMore false and disable further
                            // loads.
                            if (count < 10) {
                                hasMore = false;
                                isMoreAble = false;
                            }
                            if (adapter != null) {
                                adapter.addData(time, hasMore);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * Reply state is kept in fields so onActivityResult can resume the reply after a login
     * round-trip.
     */
    private String replyComment = "",replyCid = "";
    private OnCommentListener onCommentListener = new OnCommentListener() {

        @Override
        public void replay(Comment comment) {
            String text = "";
            if (comment != null) {
                replyCid = comment.getCid();
                String name = comment.getName();
                String content = comment.getContent();
                try {
                    // Drops any earlier quote chain. For example, content "x //@B: y" from A
                    // becomes "x ", giving " // @A: x ". The catch covers a null content.
                    if (content.contains("//@")) {
                        int index = content.indexOf("//@");
                        content = content.substring(0, index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                text = " // @" + name + ": " + content;
            }
            replyComment = text;
            // 判断是否已经登陆
            User mWeiboUser = SharePreferenceUtil
                    .getUserInfo4wb(getApplicationContext());
            // A stored Weibo user is enough. Only when none exists is the Qihoo user checked, and
            // only when both are missing does the login screen open.
            if (mWeiboUser == null) {
                LoginUser mQihooUser = SharePreferenceUtil
                        .getUserInfo4Qihoo(getApplicationContext());
                if (mQihooUser == null) {
                    startActivityForResult(new Intent(
                            getApplicationContext(), LoginListActivity.class),
                            LOGIN_BEFORE_REPLY);
                    Toast.makeText(getApplicationContext(), R.string.denglu_tishi,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The URL sent with the comment falls back in order: the detail's short URL, its WAP
            // URL, then the news item's own URL.
            String shortUrl = null;
            if (responseBean != null) {
                NewsDetail newsDetail = responseBean.getData();
                shortUrl = newsDetail.getShorturl();
                if (TextUtils.isEmpty(shortUrl)) {
                    shortUrl = newsDetail.getWapurl();
                }
            }
            if (TextUtils.isEmpty(shortUrl) && news != null) {
                shortUrl = news.getU();
            }
            startActivityForResult(
                    new Intent(getApplicationContext(), SendCommntActivity.class)
                            .putExtra("news", news).putExtra("shortUrl", shortUrl)
                            .putExtra("replyCid",replyCid).putExtra("text", replyComment),
                    SEND_COMMENT_REQUESTCODE);
        }

        @Override
        public void ding(Comment comment) {
            if (comment != null && comment.getDiggok() != 1) {
                String cid = comment.getCid();
                new DingCommentTask(getApplicationContext(), cid,
                        new OnNetRequestListener<Result<Object>>() {

                            @Override
                            public void onNetRequest(Result<Object> result) {
                                if (result != null && result.getStatus() == 0) {
                                    String digg = comment.getDigg();
                                    try {
                                        // On success the count goes up locally, for example "12"
                                        // to "13". A count that does not parse leaves both the
                                        // count and diggok unchanged, because setDiggok follows
                                        // the parse.
                                        int d = Integer.valueOf(digg);
                                        d++;
                                        comment.setDigg(String.valueOf(d));
                                        comment.setDiggok(1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The list is refreshed whether or not the request succeeded.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }).exe();
            }
        }
    };

    /**
     * Related-news page index. It starts at 0 for the first request, and getPageNumber cycles it.
     */
    private int page = 0;
    /**
     * Number of image URLs found by setData. The pager position equal to this value is the page
     * after the last image.
     */
    private int image_count;
    /**
     * Maps an image index to its caption. Images without a caption map to null.
     */
    private SparseArray<String> summarys = new SparseArray<String>();
    private ArrayList<String> urls = new ArrayList<String>();
    private boolean isVisible = true; // 控制图集隐藏或显示
    /**
     * False while the overlays are animated away. While false, onClick ignores the send and
     * comment-panel buttons.
     */
    private boolean isSummaryLayoutIn = true;// 摘要/标题是否是没有动画时候的状态
    /**
     * Cleared when a load-more request starts and set again by both comment listeners, so at most
     * one load-more request is in flight.
     */
    private boolean isMoreAble = true;// 是否继续加载评论数据

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.atlas_activity);
        Intent intent = getIntent();
        news = (News) intent.getSerializableExtra("news");
        String f = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(f)) {
            from = f;
        }
        // Without a news item there is nothing to show, so the screen closes.
        if (news == null) {
            finish();
        } else {
            initViews(news);
            // load本地的新闻详情数据
            ResponseBean<NewsDetail> result = BaseUtil.getNewsResult(
                    getApplicationContext(), news.getU());
            // A cached detail with errno 0 is shown at once, with no network request.
            if (result != null && result.getErrno() == 0) {
                loading_view.setVisibility(View.GONE);
                setData(result);
            } else {
                new GetNewsDetailTask(getApplicationContext(), news,
                        onNetRequestListener).exe();
            }

            // 评论数量
            String cmt_c = news.getCmt_cnt();
            if(!TextUtils.isEmpty(cmt_c) && !"0".equals(cmt_c)){
                cmt_cnt.setText(cmt_c);
            }else{
                cmt_cnt.setText("0");
            }
            // comment
            String nocmt = news.getNocmt();
            // A nocmt value of "2" hides the bottom bar, taking the comment entry away.
            if ("2".equals(nocmt)) {
                canNotComment();
            }

            new Recomment_NewsInfo_Task(getApplicationContext(), news.getU(),
                    news.getA(), from, news.getC(), news.getT()).execute();
            // 相关新闻
            getRelated(page);
            // 评论
            new GetCommentTask(getApplicationContext(), news.getNid(),
                    news.getU(), "0", "20", news.getN_t(),
                    onNetCommentRequestListener).exe();
            // 本地加载评论
            try {
                // Shows cached comments straight away. A response without data or without comments
                // returns from onCreate at once.
                String cJson = BaseUtil.getCommentStringResult(
                        getApplicationContext(), news.getU());
                if (!TextUtils.isEmpty(cJson)) {
                    Type type = new TypeToken<Result<CommentResponse>>() {
                    }.getType();
                    Gson gson = new Gson();
                    Result<CommentResponse> result1 = gson.fromJson(cJson, type);
                    CommentResponse commentResponse = result1.getData();
                    if (commentResponse == null) {
                        return;
                    }
                    ArrayList<Comment> time = commentResponse.getTime();
                    String total = commentResponse.getTotal();
                    if (!TextUtils.isEmpty(total)) {
                        news.setCmt_cnt(total);
                    }
                    if(!TextUtils.isEmpty(total) && !"0".equals(total)){
                        cmt_cnt.setText(total);
                    }else{
                        cmt_cnt.setText("0");
                    }
                    if (time == null || time.size() == 0) {
                        return;
                    }
                    // hasMore is true for the cached list because its real length on the server is
                    // unknown.
                    adapter = new CommentAdapter(AtlasActivity.this, time,
                            onCommentListener, true);
                    comments_list.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 阅读过后，标记为已读
            news.setReadType(1);
        }
    }

    /**
     * Requests one page of related news. The result goes to onNetNewsRelatedRequestListener.
     */
    public void getRelated(int page) {
        new RelatedNewsTask(getApplicationContext(), news.getNid(),
                news.getU(), news.getN_t(), page,
                onNetNewsRelatedRequestListener).exe();
    }

    /**
     * Advances page through 1 to 5. Starting from 0 it yields 2, 4, 1, 3, 5, then 2 again. For
     * example, page 4 gives (4+1)%5+1 = 1.
     */
    public int getPageNumber() {
        page = (page + 1) % 5 + 1;
        return page;
    }

    /**
     * Hides the bottom bar. Both callers may reach this, so the null check guards the view.
     */
    private void canNotComment() {
        if (bottom != null) {
            bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        switchNightMode();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (news != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String channelID = news.getChannelID();
                    // The row is matched on the u and channelID columns, so a news item without a
                    // channel ID is not updated.
                    if (channelID != null) {
                        String[] columeNames = {"u", "channelID"};
                        String[] columeValues = {news.getU(), channelID};
                        new NewsDao<News>(getApplicationContext()).update(news,
                                columeNames, columeValues);
                    }
                    if (newsRelateds != null) {
                        Gson gson = new Gson();
                        String result = gson.toJson(newsRelateds);
                        BaseUtil.saveRelatedResult(getApplicationContext(),
                                news.getU(), result);
                    }
                }
            }).start();
        }
    }

    private void switchNightMode() {
        boolean mode = SharePreferenceUtil
                .isNightmMode(getApplicationContext());
        if (mode) {
            night_mode.setVisibility(View.VISIBLE);
        } else {
            night_mode.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views, wires the click listeners, adds the comment-list header and installs the
     * page listener.
     */
    private void initViews(News news) {
        summary_detail = findViewById(R.id.summary_detail);
        summary_detail.setOnClickListener(this);
        title_bar = findViewById(R.id.title_bar);
        summary_layout = findViewById(R.id.summary_layout);
        night_mode = findViewById(R.id.night_mode);
        bottom = findViewById(R.id.bottom);
        loading_view = findViewById(R.id.loading_view);
        findViewById(R.id.left_btn).setOnClickListener(this);
        loading_view.setBackgroundResource(R.color.default_bg_night);
        reload = findViewById(R.id.reload);
        reload.setOnClickListener(this);
        reload.setBackgroundResource(R.color.default_bg_night);
        // commentListView
        comment_view = findViewById(R.id.comment_view);
        comments_list = (ListView) findViewById(R.id.comments_list);
        comments_list.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The header is added before any adapter is set. The list's count therefore includes the
        // header, and onScrollStateChanged compares against that count.
        View header = inflater.inflate(R.layout.comment_item_header, null);
        comments_list.addHeaderView(header);
        send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(this);
        findViewById(R.id.go_comment_view).setOnClickListener(this);

        comment = (ImageButton) findViewById(R.id.comment);
        comment.setOnClickListener(this);
        btn_favor = (ImageButton) findViewById(R.id.shoucang);
        btn_favor.setOnClickListener(this);
        share = (ImageButton) findViewById(R.id.fenxiang);
        share.setOnClickListener(this);
        download = (ImageButton) findViewById(R.id.ziti);
        download.setOnClickListener(this);
        cmt_cnt = (TextView) findViewById(R.id.cmt_cnt);
        cmt_cnt.setOnClickListener(this);

        viewPager = (TouchImagePager) findViewById(R.id.viewpager);
        summary = (TextView) findViewById(R.id.summary);
        summary.setMovementMethod(new ScrollingMovementMethod());

        title = (TextView) findViewById(R.id.title);
        title.setText(news.getT());
        count1 = (TextView) findViewById(R.id.count1);
        count2 = (TextView) findViewById(R.id.count2);
        viewPager.setPageMargin(8);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The position just past the last image is the related-news page, so the title bar
                // and caption panel are hidden there.
                if (position == image_count) {
                    summary_layout.setVisibility(View.GONE);
                    title_bar.setVisibility(View.GONE);
                } else {
                    if (isVisible) {
                        summary_layout.setVisibility(View.VISIBLE);
                        title_bar.setVisibility(View.VISIBLE);
                    } else {
                        summary_layout.setVisibility(View.GONE);
                        title_bar.setVisibility(View.GONE);
                    }
                    // The counter is 1-based. For example, position 0 of 8 images shows "1" and
                    // "/8".
                    count1.setText("" + (position + 1));
                    count2.setText("/" + image_count);

                    // Each caption starts scrolled to the top, because the same TextView is reused
                    // for every image.
                    String data = summarys.get(position);
                    summary.setText(data);
                    // 重置滚动位置
                    summary.scrollTo(0, 0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Extracts image URLs and their captions from the detail content, then builds the pager
     * adapter with any related news already received.
     */
    private void setData(ResponseBean<NewsDetail> result) {
        this.responseBean = result;
        NewsDetail newsDetail = responseBean.getData();
        ArrayList<NewsContent> contents = newsDetail.getContent();
        // Content that is null or empty shows the reload view, and nothing is built.
        if (contents == null || contents.size() == 0) {
            reload.setVisibility(View.VISIBLE);
            return;
        }

        urls.clear();
        NewsContent content, content2;
        String type, type2, value2, subtype;
        int size = contents.size();
        // Walks the content items. Image items are collected, and an image may claim the next item
        // as its caption.
        for (int i = 0; i < size; i++) {
            content = contents.get(i);
            type = content.getType();
            if ("img".equals(type)) {
                String data = content.getValue();

                try {
                    // Rebuilds each image URL with the http scheme and a fixed host, keeping the
                    // original path and re-encoding the query. If the value cannot be parsed, it
                    // is kept as it was.
                    String domain = "images.example";
                    URI uri = URI.create(data);
                    List<NameValuePair> parameters = URLEncodedUtils.parse(uri, "UTF-8");
                    data = URIUtils.createURI("http", domain, -1, uri.getPath(),
                            URLEncodedUtils.format(parameters, "UTF-8"), null).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                urls.add(data);
                //成对
                if (i + 1 < size) {
                    content2 = contents.get(i + 1);
                    type2 = content2.getType();
                    value2 = content2.getValue();
                    subtype = content2.getSubtype();
                    if ("txt".equals(type2) && "img_title".equals(subtype)) {
                        summarys.put(urls.size() - 1, value2);
                        i++;
                    }
                }
            }
        }
        image_count = urls.size();
        // With no images the reload view is shown, but the pager is still set up with the empty
        // list.
        if (image_count == 0) {
            reload.setVisibility(View.VISIBLE);
        }
        count1.setText("1");
        count2.setText("/" + image_count);
        // Related news is included only if its response arrived first. Otherwise the related
        // listener passes it to the adapter later.
        ArrayList<Related> related = null;
        if (newsRelateds != null) {
            NewsRelated newsRelated = newsRelateds.getData();
            if (newsRelated != null) {
                related = newsRelated.getRelated();
            }
        }
        imagePagerAdapter = new ImagePagerAdapter(AtlasActivity.this, urls,
                related);
        viewPager.setOnItemClickListener(new OnTouchViewItemClickListener());
        viewPager.setAdapter(imagePagerAdapter);

        String data = summarys.get(0);
        summary.setText(data);
        // 重置滚动位置
        summary.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reload) {
            reload.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            new GetNewsDetailTask(getApplicationContext(), news,
                    onNetRequestListener).exe();
        } else if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.send) {
            // Ignored while the overlays are animated away.
            if (!isSummaryLayoutIn) return;
            // 判断是否已经登陆
            User mWeiboUser = SharePreferenceUtil
                    .getUserInfo4wb(getApplicationContext());
            if (mWeiboUser == null) {
                LoginUser mQihooUser = SharePreferenceUtil
                        .getUserInfo4Qihoo(getApplicationContext());
                if (mQihooUser == null) {
                    startActivityForResult(new Intent(
                            getApplicationContext(), LoginListActivity.class),
                            LOGIN_BEFORE_COMMENT);
                    Toast.makeText(getApplicationContext(), R.string.denglu_tishi,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String shortUrl = null;
            if (responseBean != null) {
                NewsDetail newsDetail = responseBean.getData();
                shortUrl = newsDetail.getShorturl();
                if (TextUtils.isEmpty(shortUrl)) {
                    shortUrl = newsDetail.getWapurl();
                }
            }
            if (TextUtils.isEmpty(shortUrl) && news != null) {
                shortUrl = news.getU();
            }
            startActivityForResult(
                    new Intent(getApplicationContext(), SendCommntActivity.class)
                            .putExtra("news", news).putExtra("shortUrl", shortUrl),
                    SEND_COMMENT_REQUESTCODE);
        } else if (id == R.id.fenxiang) {
            NewsDetail newsDetail = null;
            if (responseBean != null) {
                newsDetail = responseBean.getData();
            }
            // 补全分享模块摘要
            if (newsRelateds != null && newsRelateds.getData() != null && news != null) {
                news.setS(newsRelateds.getData().getSummary());
            }

            if (shareWindow == null) {
                shareWindow = new SharePopupWindow(this, news, newsDetail);
            }
            shareWindow.show(v, 2);
        } else if (id == R.id.shoucang) {
            // Operation 2 removes the favorite and 1 adds it. Both send the MD5 of the news URL.
            if (isFavored) {
                new OperateFavorsTask(getApplicationContext(), getFavorIds(), 2,news.getN_t(),
                        onNetOpFavorRequestListener).exe();
            } else {
                new OperateFavorsTask(getApplicationContext(), getFavorIds(), 1,news.getN_t(),
                        onNetOpFavorRequestListener).exe();
            }
            // Disabled until onNetOpFavorRequestListener re-enables it, so taps cannot start a
            // second request in the meantime.
            btn_favor.setClickable(false);
        } else if (id == R.id.ziti) {
            // 下载图片到本地
            int currentIndex = viewPager.getCurrentItem();
            if (urls != null) {
                int toast = R.string.img2sd_err;
                int size = urls.size();
                if (currentIndex < size) {
                    String url = urls.get(currentIndex);
                    Bitmap bm = ImageToSdcard.getBitmap(url, 0);
                    if (ImageToSdcard.saveBitmapToSD(url, bm)) {
                        toast = R.string.img2sd_ok;
                    }
                }
                ToastHelper.getInstance(getApplicationContext()).toast(toast);
            }
        } else if (id == R.id.cmt_cnt || id == R.id.go_comment_view || id == R.id.comment) {
            if (!isSummaryLayoutIn) return;
            if (adapter == null || adapter.getCount() == 0) {
                Toast.makeText(this, R.string.no_cmt, Toast.LENGTH_SHORT).show();
                return;
            }
            int visibility = comment_view.getVisibility();
            switch (visibility) {
                // Opening hides the summary detail at once and slides the panel in.
                case View.GONE:
                    v.setClickable(false);
                    comment_view.setVisibility(View.VISIBLE);
                    summary_detail.setVisibility(View.GONE);
                    Animation inAnim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.anim_in_bottom);
                    comment_view.startAnimation(inAnim);
                    v.setClickable(true);
                    break;
                // Closing waits for the slide-out to end before it restores the summary detail and
                // makes the button clickable again.
                case View.VISIBLE:
                    v.setClickable(false);
                    comment_view.setVisibility(View.GONE);
                    Animation outAnim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.anim_out_bottom);
                    outAnim.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            summary_detail.setVisibility(View.VISIBLE);
                            v.setClickable(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    comment_view.startAnimation(outAnim);
                    break;
            }
        }
    }

    // 收藏id
    private ArrayList<String> getFavorIds() {
        ArrayList<String> ids = new ArrayList<String>();
        if (news != null && !TextUtils.isEmpty(news.getU())) {
            String urlMD5 = BaseUtil.getMD5code(news.getU());
            ids.add(urlMD5);
        }
        return ids;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.e("requestCode:" + requestCode);
        MyLog.e("resultCode:" + resultCode);
        String shortUrl = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Uses the replyCid and replyComment that replay stored before the login screen
                // opened.
                case LOGIN_BEFORE_REPLY:
                    if (responseBean != null) {
                        NewsDetail newsDetail = responseBean.getData();
                        shortUrl = newsDetail.getShorturl();
                        if (TextUtils.isEmpty(shortUrl)) {
                            shortUrl = newsDetail.getWapurl();
                        }
                    }
                    if (TextUtils.isEmpty(shortUrl) && news != null) {
                        shortUrl = news.getU();
                    }
                    startActivityForResult(
                            new Intent(getApplicationContext(),
                                    SendCommntActivity.class)
                                    .putExtra("news", news)
                                    .putExtra("shortUrl", shortUrl)
                                    .putExtra("replyCid", replyCid)
                                    .putExtra("text", replyComment),
                            SEND_COMMENT_REQUESTCODE);
                    break;
                case LOGIN_BEFORE_COMMENT:
                    if (responseBean != null) {
                        NewsDetail newsDetail = responseBean.getData();
                        shortUrl = newsDetail.getShorturl();
                        if (TextUtils.isEmpty(shortUrl)) {
                            shortUrl = newsDetail.getWapurl();
                        }
                    }
                    if (TextUtils.isEmpty(shortUrl) && news != null) {
                        shortUrl = news.getU();
                    }
                    startActivityForResult(
                            new Intent(getApplicationContext(),
                                    SendCommntActivity.class)
                                    .putExtra("news", news)
                                    .putExtra("shortUrl", shortUrl),
                            SEND_COMMENT_REQUESTCODE);
                    break;
                // The returned comment is marked not upvoted and placed first in the list.
                case SEND_COMMENT_REQUESTCODE:
                    if (data != null) {
                        Comment comment = (Comment) data
                                .getSerializableExtra("data");
                        if (comment != null) {
                            comment.setDiggok(0);
                            if (CommentResponses != null
                                    && CommentResponses.getData() != null
                                    && CommentResponses.getData().getTime() != null) {
                                CommentResponses.getData().getTime()
                                        .add(0, comment);
                            } else {
                                CommentResponses = new Result<CommentResponse>();
                                CommentResponses.setStatus(0);
                                CommentResponse commentResponse = new CommentResponse();
                                ArrayList<Comment> time = new ArrayList<Comment>();
                                time.add(comment);
                                commentResponse.setTime(time);
                                CommentResponses.setData(commentResponse);
                                adapter = new CommentAdapter(this, time,
                                        onCommentListener, false);
                                comments_list.setAdapter(adapter);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // 增加评论数量
                            try {
                                String cmt_c = news.getCmt_cnt();
                                int c = Integer.valueOf(cmt_c);
                                c++;
                                cmt_c = String.valueOf(c);
                                news.setCmt_cnt(cmt_c);
                                cmt_cnt.setText(cmt_c);

                                Intent intent = new Intent();
                                intent.putExtra("news", news);
                                setResult(Activity.RESULT_OK, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
        if (resultCode == ATLAS_REC_RESULT_HOME) {
            if (ATLAS_REC_REQUEST == requestCode) {
                setResult(ATLAS_REC_RESULT_HOME);
            }
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastPostition = view.getLastVisiblePosition();
        int count = view.getCount();
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 加载更多
                if (lastPostition == count - 1 && isMoreAble) {
                    // Disarmed before the request so repeated idle events cannot start duplicate
                    // loads.
                    isMoreAble = false;
                    String nocmt = news.getNocmt();
                    // A nocmt value of "1" stops paging. Paging also needs an adapter whose data
                    // supplies the cursor.
                    if (!"1".equals(nocmt) && adapter != null) {
                        ArrayList<Comment> items = adapter.getData();
                        String pos = "";
                        if (items != null && items.size() > 0) {
                            // The cursor is the pos of the last loaded comment. It is "" when the
                            // adapter holds no items.
                            pos = items.get(items.size() - 1).getPos();
                        }
                        new GetCommentTask(getApplicationContext(),
                                news.getNid(), news.getU(), pos, "10",
                                news.getN_t(), onNetMoreCommentRequestListener).exe();
                    }
                }
                // Image loading resumes when scrolling stops and pauses while the user drags.
                // Fling events leave the flag as the drag set it until the list goes idle.
                ImageLoad.getInstence().setScrolling(false);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                ImageLoad.getInstence().setScrolling(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onBackPressed() {
        int visibility = comment_view.getVisibility();
        switch (visibility) {
            case View.VISIBLE:
                comment_view.setVisibility(View.GONE);
                Animation outAnim = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_out_bottom);
                outAnim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summary_detail.setVisibility(View.VISIBLE);
                    }
                });
                comment_view.startAnimation(outAnim);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }
}
