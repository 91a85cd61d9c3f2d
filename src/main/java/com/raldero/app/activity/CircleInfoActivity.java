/*
 * Shows one circle post with its pictures, a paged comment list, a block of hot comments and a
 * bottom bar for liking, collecting and commenting. onCreate reads the Circle from the "circle"
 * extra and builds the header and dialogs, and setupView starts an automatic refresh that asks
 * DataCenter for the first page of comments. Results arrive through the @Subscribe handlers.
 * onGetComments fills the id lists and maps shared with CircleCommentAdapter and redraws the
 * header, while the like, collect and comment-like handlers patch data or a cached comment and
 * then redraw. Posting a comment either sends the text directly or first uploads the chosen
 * picture and sends from upLoadFinished, then reloads the first page once CircleCommentSendEvent
 * reports success.
 */
package com.raldero.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.MainApplication;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.adapter.CircleCommentAdapter;
import com.raldero.app.adapter.CircleCommentEmptyAdapter;
import com.raldero.app.bean.Circle;
import com.raldero.app.bean.CircleComment;
import com.raldero.app.bean.CircleCommentBean;
import com.raldero.app.bean.CircleStatus;
import com.raldero.app.bean.CircleView;
import com.raldero.app.bean.User;
import com.raldero.app.events.CircleAdmireEvent;
import com.raldero.app.events.CircleCommentAdmireEvent;
import com.raldero.app.events.CircleCommentEvent;
import com.raldero.app.events.CircleCommentSendEvent;
import com.raldero.app.events.UploadImageEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.ChoosePicsActivity;
import com.zalratec.ImageItem;
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 圈子详情页
 */
public class CircleInfoActivity extends BaseActivityAfterLogin {


    private ImageView iv_pic;
    /**
     * The post being shown. It is set from the intent in onCreate and replaced whenever a comment
     * response carries a circle, so refreshHeaderView and refreshBottomView read whatever is
     * current.
     */
    private Circle data;
    private ListView listview;
    private TextView tv_content;
    private View headerView;
    private RefreshLayout ptrlv;
    private TextView tv_title;
    private TextView tv_time;
    private ImageView iv_avatar;
    private ImageView iv_bottom_admire;
    private ImageView iv_bottom_collect;
    private TextView tv_bottom_admire;
    private TextView tv_bottom_collect;
    private TextView tv_bottom_comment;
    private LinearLayout ll_hots_title;
    private EditText et_comment;
    /**
     * Bottom input dialog for writing a comment, built by initInputDialog; its dismiss listener
     * resets the text and any attached picture.
     */
    private Dialog dialog;
    /**
     * Paging state copied from the last comment response; the load-more listener only requests
     * next_page while has_next is true.
     */
    public boolean has_next;
    public String next_page;
    /**
     * Comment ids as Strings in display order, with datasmap giving the comment for each id. Both
     * objects are handed to CircleCommentAdapter in setupView, so they are changed in place and
     * never reassigned, or the adapter would keep showing the old ones.
     */
    public ArrayList<String> datas = new ArrayList<>();
    public HashMap<String, CircleComment> datasmap = new HashMap<>();
    /**
     * Hot comments kept the same way as datas and datasmap, but drawn by refreshHots into ll_hots
     * rather than through an adapter.
     */
    public ArrayList<String> hots = new ArrayList<>();
    public HashMap<String, CircleComment> hotsmap = new HashMap<>();
    private CircleCommentAdapter adapter;
    private LinearLayout ll_bottom_admire;
    private LinearLayout ll_bottom_collect;
    private CircleCommentEmptyAdapter eadapter;
    private LinearLayout ll_hots;
    private ImageView iv_comment_picture;
    private ImageView pic_image;
    private ImageView iv_comment_picture_clear;
    private Dialog picDialog;
    /**
     * Local file path of the picture attached to the pending comment, or null when none; tv_send
     * takes the upload path only when this is non-empty.
     */
    private String imagePath;
    /**
     * Target file for a camera capture; onActivityResult checks that it exists before using it as
     * imagePath.
     */
    protected File cameraFile;
    /**
     * Three rows of three thumbnails for posts with several pictures. initHeaderView tags
     * iv_pics[i] with i so that a click can open the preview at that index.
     */
    private LinearLayout[] ll_pics = new LinearLayout[3];
    private ImageView[] iv_pics = new ImageView[9];
    //放大预览传递
    private ArrayList<CircleView> circle_pics=new ArrayList<>();

    /**
     * View references for one hot comment row inflated in refreshHots; it is stored as the row's
     * tag and is not reused for recycling.
     */
    private class Holder {
        public ImageView iv_avatar;
        public TextView tv_name;
        public ImageView iv_admire;
        public TextView tv_admire;
        public TextView tv_content;
        public ImageView iv_pic;
        public TextView tv_time;
        public LinearLayout ll_body;
        public LinearLayout ll_admire;
        public View line;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_circleinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The whole Circle arrives serialized under "circle"; its picture URLs are turned into
            // CircleView items once here for the zoom preview and are not rebuilt when
            // onGetComments later replaces data.
            data = (Circle) extras.getSerializable("circle");
            //初始化放大预览数据
            ArrayList<String> picture_urls = data.getPicture_urls();
            if(picture_urls!=null && picture_urls.size()>0){
                for(String pic : picture_urls){
                    circle_pics.add(new CircleView(pic));
                }
            }

            // initView needs data already set, because setupView draws the header and bottom bar
            // from it straight away.
            initView();
            initPicsDialog();
            initInputDialog();
        } else {
            // Without extras there is no post to show, so the activity closes at once.
            finish();
        }

    }

    /**
     * Builds the action sheet that chooses where the comment picture comes from: the camera
     * (request 202) or the in-app picker (request 201); each choice also closes the sheet.
     */
    private void initPicsDialog() {
        picDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_pic, null);
        picDialog.setContentView(view);

        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_photos = (TextView) view.findViewById(R.id.tv_photos);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicFromCamera();
                picDialog.dismiss();
            }
        });
        tv_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //相册选择启动
                Intent intent = new Intent(context, ChoosePicsActivity.class);
                //可以选择图片数量
                intent.putExtra("num", 1);
                // Request code 201 is matched in onActivityResult, which takes the single picture
                // returned under "datas".
                startActivityForResult(intent, 201);
                picDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picDialog.dismiss();
            }
        });
    }

    /**
     * Builds the comment dialog and wires its buttons. Sending has two paths: text only, or upload
     * the picture first and send after UploadImageEvent arrives. The picture preview, the
     * add-picture icon and the clear icon toggle together so that exactly one of preview or add
     * icon shows.
     */
    private void initInputDialog() {
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_comment, null);
        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The content view is stretched to the full screen width while keeping the window's own
        // height from its attributes.
        dialog.setContentView(view, new ViewGroup.LayoutParams(MainApplication.screen_width, lp.height));

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        pic_image = (ImageView) view.findViewById(R.id.pic_image);
        iv_comment_picture = (ImageView) view.findViewById(R.id.iv_comment_picture);
        iv_comment_picture_clear = (ImageView) view.findViewById(R.id.iv_comment_picture_clear);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picture the text check happens inside send, which hides the loading
                // dialog again on empty text. With a picture the text is checked first, so nothing
                // is uploaded for a comment that would be rejected anyway.
                if (TextUtils.isEmpty(imagePath)) {
                    //发送评论
                    showLoadingDialog();
                    send(null);
                } else {
                    String comment_content = et_comment.getText().toString();
                    if (TextUtils.isEmpty(comment_content)) {
                        Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    } else {
                        //先上传图片，上传完成后再发送评论
                        showLoadingDialog();
                        // The comment is not sent here; upLoadFinished receives the
                        // UploadImageEvent and calls send with the uploaded URL.
                        DataCenter.uploadImg(context, imagePath);
                    }
                }
            }
        });
        pic_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picDialog.show();
            }
        });
        iv_comment_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picDialog.show();
            }
        });
        iv_comment_picture_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the picture returns the dialog to the text-only path, because tv_send
                // checks imagePath.
                pic_image.setVisibility(View.GONE);
                iv_comment_picture.setVisibility(View.VISIBLE);
                iv_comment_picture_clear.setVisibility(View.GONE);
                imagePath = null;
            }
        });
        // Each time the dialog closes, the text and attached picture are cleared, so a reopened
        // dialog starts empty and a stale imagePath cannot trigger an upload.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                pic_image.setVisibility(View.GONE);
                iv_comment_picture.setVisibility(View.VISIBLE);
                iv_comment_picture_clear.setVisibility(View.GONE);
                imagePath = null;
                et_comment.setText("");
            }
        });
    }

    /**
     * Posts the dialog's text for the current post with an optional picture URL; img is null on
     * the text-only path. Empty text shows a toast and closes the loading dialog, since the caller
     * has already opened it.
     */
    public void send(String img) {
        //发送评论
        String comment_content = et_comment.getText().toString();
        if (TextUtils.isEmpty(comment_content)) {
            Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        } else {
            // The loading dialog stays open until commentResult receives the outcome.
            DataCenter.sendComment(context, data.getId(), comment_content, img);
        }
    }

    @Subscribe
    public void upLoadFinished(UploadImageEvent event) {
        if (event.img != null) {
            send(event.img.getUrl());
        }else{
            Toast.makeText(context, "图片上传失败！", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }

    @Subscribe
    public void commentResult(CircleCommentSendEvent event) {
        dismissLoadingDialog();
        if (event.success) {
            // A null page token requests the first page again, in the same way as pull-to-refresh,
            // so the new comment shows up in the list.
            DataCenter.getCircleComments(context, data.getId(), null);
            dialog.dismiss();
        } else {
            Toast.makeText(context, "评论发布失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initView() {
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("详情");
        initInputDialog();
        initHeaderView();

        tv_bottom_comment = (TextView) findViewById(R.id.tv_bottom_comment);
        ll_bottom_admire = (LinearLayout) findViewById(R.id.ll_bottom_admire);
        ll_bottom_collect = (LinearLayout) findViewById(R.id.ll_bottom_collect);
        iv_bottom_admire = (ImageView) findViewById(R.id.iv_bottom_admire);
        iv_bottom_collect = (ImageView) findViewById(R.id.iv_bottom_collect);
        tv_bottom_admire = (TextView) findViewById(R.id.tv_bottom_admire);
        tv_bottom_collect = (TextView) findViewById(R.id.tv_bottom_collect);

        ptrlv = (RefreshLayout) findViewById(R.id.ptrlv);
        listview = (ListView) findViewById(R.id.listview);

        setupView();
    }

    /**
     * Draws the post, wires pull-to-refresh and load-more to DataCenter.getCircleComments, and
     * wires the bottom bar actions. Their results come back as CircleCommentEvent,
     * CircleAdmireEvent and CircleCommentSendEvent.
     */
    private void setupView() {
        //刷新头部信息及点赞和收藏数
        refreshHeaderView();
        refreshBottomView();

        ptrlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                DataCenter.getCircleComments(context, data.getId(), null);
            }
        });
        ptrlv.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // When has_next is false no request is made, so the footer spinner has to be
                // stopped here or it would keep spinning.
                if (has_next) {
                    DataCenter.getCircleComments(context, data.getId(), next_page);
                } else {
                    ptrlv.finishLoadmore();
                }
            }
        });
        // The header is added before any setAdapter call, since older ListView versions reject
        // addHeaderView once an adapter is set.
        listview.addHeaderView(headerView);
        adapter = new CircleCommentAdapter(context, datas, datasmap);
        eadapter = new CircleCommentEmptyAdapter(context);
        // The empty adapter is shown first; showEmpty swaps in the real adapter after the first
        // refresh that returns comments.
        listview.setAdapter(eadapter);

        // autoRefresh fires the onRefresh listener above, which loads the first page of comments.
        ptrlv.autoRefresh();

        tv_bottom_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        ll_bottom_admire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like and collect only send requests; counts and flags change when admireEvent
                // receives the result.
                DataCenter.admireCircle(context, data.getId());
            }
        });
        ll_bottom_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCenter.collectCircle(context, data.getId());
            }
        });
    }

    /**
     * Handles one page of comments. A response that carries a circle replaces data. Paging state
     * is always updated. event.loadmore appends the page, while a refresh replaces the comments
     * and the hot comments and redraws the header.
     */
    @Subscribe
    public void onGetComments(CircleCommentEvent event) {
        //评论数据
        CircleCommentBean circleCommentBean = event.circleCommentBean;
        // A null circle keeps the current data, so the header still has something to draw.
        if (circleCommentBean.getCircle() != null) {
            data = circleCommentBean.getCircle();
        }
        has_next = circleCommentBean.getComment_list().isHas_next();
        next_page = circleCommentBean.getComment_list().getNext_page();
        ArrayList<CircleComment> comments = circleCommentBean.getComment_list().getList();
        // Load more appends in server order. An id already present is overwritten in datasmap but
        // added again to datas, so it appears twice in the list.
        if (event.loadmore) {//加载更多
            ArrayList<String> keys = new ArrayList<>();
            for (CircleComment c : comments) {
                datasmap.put(String.valueOf(c.getId()), c);
                keys.add(String.valueOf(c.getId()));
            }
            // Ids are gathered first and added with one addAll after the map is filled, so every
            // id in datas has its comment in datasmap.
            datas.addAll(keys);
            ptrlv.finishLoadmore();
        } else {//刷新
            //获取最热数据
            ArrayList<CircleComment> hotdatas = circleCommentBean.getHot_comments();
            // Hot comments only come with a refresh; they are replaced entirely each time and left
            // as they are by load more.
            hots.clear();
            hotsmap.clear();
            for (CircleComment cc : hotdatas) {
                hotsmap.put(String.valueOf(cc.getId()), cc);
                hots.add(String.valueOf(cc.getId()));
            }

            datas.clear();
            datasmap.clear();
            for (CircleComment c : comments) {
                datasmap.put(String.valueOf(c.getId()), c);
                datas.add(String.valueOf(c.getId()));
            }
            //判断是否要显示空布局
            showEmpty();

            ptrlv.finishRefresh();
            refreshHots();
            // refreshHeaderView runs after hots is filled because it uses hots to show or hide the
            // hot section.
            refreshHeaderView();
        }
        // The adapter gets has_next, with the notify running on both paths.
        adapter.setHas_next(has_next);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the empty-state adapter on the list when there are no comments, and the comment adapter
     * otherwise. For example, 0 ids gives eadapter and 3 ids gives adapter. Calling setAdapter
     * again also resets the list's scroll position.
     */
    private void showEmpty() {
        if (datas.size() <= 0) {
            listview.setAdapter(eadapter);
        } else {
            listview.setAdapter(adapter);
        }
    }

    /**
     * Inflates the post header once and keeps references to its views, which refreshHeaderView
     * fills and can fill again each time data changes.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.header_circle_info, null);
        iv_avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title); //标题
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);  //时间
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);//内容
        iv_pic = (ImageView) headerView.findViewById(R.id.iv_pic);
        ll_pics[0] = (LinearLayout) headerView.findViewById(R.id.ll_pics1);
        ll_pics[1] = (LinearLayout) headerView.findViewById(R.id.ll_pics2);
        ll_pics[2] = (LinearLayout) headerView.findViewById(R.id.ll_pics3);
        iv_pics[0] = (ImageView) headerView.findViewById(R.id.iv_pic1);
        iv_pics[1] = (ImageView) headerView.findViewById(R.id.iv_pic2);
        iv_pics[2] = (ImageView) headerView.findViewById(R.id.iv_pic3);
        iv_pics[3] = (ImageView) headerView.findViewById(R.id.iv_pic4);
        iv_pics[4] = (ImageView) headerView.findViewById(R.id.iv_pic5);
        iv_pics[5] = (ImageView) headerView.findViewById(R.id.iv_pic6);
        iv_pics[6] = (ImageView) headerView.findViewById(R.id.iv_pic7);
        iv_pics[7] = (ImageView) headerView.findViewById(R.id.iv_pic8);
        iv_pics[8] = (ImageView) headerView.findViewById(R.id.iv_pic9);
        // Each thumbnail's tag is its index, which the click listener in refreshHeaderView reads
        // as the preview start position.
        for (int i=0;i<9;i++){
            iv_pics[i].setTag(i);
        }
        ll_hots_title = (LinearLayout) headerView.findViewById(R.id.ll_hots_title);
        ll_hots = (LinearLayout) headerView.findViewById(R.id.ll_hots);

        // The single picture fills the width less 30dp at a 16:9 ratio. For example, a 1080px
        // screen at a scale where 30dp is 90px gives width 990 and height 990*9/16 = 556 after
        // integer division.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
        layoutParams.width = MainApplication.screen_width - BaseUtils.dip2px(context, 30);
        layoutParams.height = layoutParams.width * 9 / 16;
        iv_pic.setLayoutParams(layoutParams);
    }

    /**
     * Fills the header from data: avatar, title, time, text, and either one large picture or a
     * grid of up to nine thumbnails. Each thumbnail opens the zoom preview on circle_pics. Ends by
     * showing the hot section only when hots has entries.
     */
    private void refreshHeaderView() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(data.getAvatar(), iv_avatar);

        //设置标题
        tv_title.setText(data.getTitle());
        try {
            // The server timestamp is parsed with seconds and shown without them; a null or
            // unparsable value leaves the time blank instead of failing.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date created = serverFormat.parse(data.getCreated_at());
            SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tv_time.setText(shownFormat.format(created));
        } catch (Exception e) {
            tv_time.setText("");
        }
        tv_content.setText(data.getContent());
        //设置图片显示 一图 或 多图
        ArrayList<String> pictures = data.getPicture_urls();
        if (pictures == null) {
            ll_pics[0].setVisibility(View.GONE);
            ll_pics[1].setVisibility(View.GONE);
            ll_pics[2].setVisibility(View.GONE);
            iv_pic.setVisibility(View.GONE);
        } else {
            // One picture uses the large 16:9 view. Any other non-null count, including an empty
            // list, uses the grid.
            if (pictures.size() == 1) {
                ll_pics[0].setVisibility(View.GONE);
                ll_pics[1].setVisibility(View.GONE);
                ll_pics[2].setVisibility(View.GONE);
                iv_pic.setVisibility(View.VISIBLE);
                imageLoader.displayImage(pictures.get(0), iv_pic);
                //添加放大预览
                iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview is given the whole circle_pics list starting at index 0.
                        GPreviewBuilder.from((Activity) context)
                                .setData(circle_pics)
                                .setCurrentIndex(0)
                                .setType(GPreviewBuilder.IndicatorType.Dot)
                                .start();
                    }
                });
            }else{
                iv_pic.setVisibility(View.GONE);
                //显示和隐藏图片所在的布局和图片
                int size = pictures.size();
                // Rows needed is the picture count rounded up to a multiple of three. For example,
                // 5 pictures give (5+2)/3 = 2, so rows 0 and 1 show and row 2 is hidden; 0
                // pictures give 0 rows.
                int row = (size+2)/3;//行数
                for(int i=0;i<3;i++){
                    if(i<row){
                        ll_pics[i].setVisibility(View.VISIBLE);
                    }else{
                        ll_pics[i].setVisibility(View.GONE);
                    }
                }
                // iv_pics has nine slots, so the list is expected to hold at most nine URLs.
                for(int i=0;i<pictures.size();i++){
                    iv_pics[i].setVisibility(View.VISIBLE);
                    imageLoader.displayImage(pictures.get(i),iv_pics[i]);
                    //添加放大预览
                    iv_pics[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position=(int)v.getTag();
                            GPreviewBuilder.from((Activity) context)
                                    .setData(circle_pics)
                                    .setCurrentIndex(position)
                                    .setType(GPreviewBuilder.IndicatorType.Dot)
                                    .start();
                        }
                    });
                }
                // Unused slots are INVISIBLE rather than GONE, so they keep their space in a
                // partly filled row.
                for(int i=pictures.size();i<9;i++){
                    iv_pics[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        if (hots == null || hots.size() == 0) {
            ll_hots_title.setVisibility(View.GONE);
            ll_hots.setVisibility(View.GONE);
        } else {
            ll_hots_title.setVisibility(View.VISIBLE);
            ll_hots.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the hot comment block from hots and hotsmap. All old rows are removed and a fresh
     * row is inflated for each hot comment, so calling it again after a like shows the new counts.
     */
    private void refreshHots() {
        ll_hots.removeAllViews();
        if (hots != null && hots.size() > 0) {
            for (int i = 0;i < hots.size();i++) {
                // cc is final because the admire listener below reads its id.
                final CircleComment cc = hotsmap.get(hots.get(i));
                View view = LayoutInflater.from(context).inflate(R.layout.item_circle_comment, null);
                Holder holder = new Holder();
                holder.ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
                holder.ll_admire = (LinearLayout) view.findViewById(R.id.ll_admire);
                holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.iv_admire = (ImageView) view.findViewById(R.id.iv_admire);
                holder.tv_admire = (TextView) view.findViewById(R.id.tv_admire);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.line = view.findViewById(R.id.line);

                ImageLoader imageLoader = ImageLoader.getInstance();
                final User user = cc.getUser();
                if (user != null) {
                    imageLoader.displayImage(user.getAvatar(), holder.iv_avatar);
                    holder.tv_name.setText(user.getNickname());
                }
                if (cc.isLiked()) {
                    holder.iv_admire.setSelected(true);
                } else {
                    holder.iv_admire.setSelected(false);
                }
                holder.tv_admire.setText(String.valueOf(cc.getAdmire_num()));

                holder.tv_content.setText(cc.getContent());
                holder.tv_time.setText(cc.getCreate_time());

                final String picture=cc.getPicture();
                if(TextUtils.isEmpty(picture)){
                    holder.iv_pic.setVisibility(View.GONE);
                }else{
                    holder.iv_pic.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(picture, holder.iv_pic);
                }
                // The listener is set even when the comment has no picture; the hidden view cannot
                // be clicked then.
                holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<CircleView> pics =new ArrayList<>();
                        pics.add(new CircleView(picture));
                        GPreviewBuilder.from((Activity) context)
                                .setData(pics)
                                .setCurrentIndex(0)
                                .setType(GPreviewBuilder.IndicatorType.Dot)
                                .start();
                    }
                });

                holder.ll_body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, CircleInfoActivity.class));
                    }
                });
                holder.ll_admire.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The third argument is true here. admireCommentEvent looks in hotsmap
                        // when the event's ishot is set and in datasmap otherwise.
                        DataCenter.admireCircleComment(context, cc.getId(), true);
                    }
                });
                // The separator below the last hot comment is hidden.
                if (i == hots.size() - 1) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
                ll_hots.addView(view);
            }
        }
    }

    /**
     * Shows the like and collect state of data; the selected state of each icon switches its
     * drawable, and the counts come straight from data.
     */
    private void refreshBottomView() {
        if (data.isLiked()) {
            iv_bottom_admire.setSelected(true);
        } else {
            iv_bottom_admire.setSelected(false);
        }
        tv_bottom_admire.setText(String.valueOf(data.getAdmire_num()));

        if (data.isCollectioned()) {
            iv_bottom_collect.setSelected(true);
        } else {
            iv_bottom_collect.setSelected(false);
        }
        tv_bottom_collect.setText(String.valueOf(data.getCollection_num()));
    }

    @Subscribe
    public void admireEvent(CircleAdmireEvent event) {
        CircleStatus circleStatus = event.circle;
        if (data != null) {
            // isadmire true updates the like count and flips liked, and false updates the
            // collection count and flips collectioned. In both cases the header and bottom bar
            // are redrawn from data.
            if (event.isadmire) {
                data.setAdmire_num(circleStatus.getAdmire_num());
                data.setLiked(!data.isLiked());
            } else {
                data.setCollection_num(circleStatus.getCollection_num());
                data.setCollectioned(!data.isCollectioned());
            }
        }
        refreshHeaderView();
        refreshBottomView();
    }

    @Subscribe
    public void admireCommentEvent(CircleCommentAdmireEvent event) {
        CircleStatus circleStatus = event.circleComment;
        CircleComment comment;
        if (event.ishot) {
            comment = hotsmap.get(circleStatus.getComment_id());
        } else {
            comment = datasmap.get(circleStatus.getComment_id());
        }
        if (comment != null) {
            comment.setAdmire_num(circleStatus.getAdmire_num());
            comment.setLiked(!comment.isLiked());
        }
        adapter.notifyDataSetChanged();
        refreshHots();
    }

    /**
     * 选择图片拍照
     */
    protected void selectPicFromCamera() {
        // Without working external storage there is nowhere to put the capture, so the camera is
        // not started.
        if (!BaseUtils.getSDCardWorking(context)) {
            Toast.makeText(context, "外部存储不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // The capture file is named after the current time in milliseconds, so repeated captures
        // do not overwrite each other.
        cameraFile = new File(BaseUtils.getAPPChaCheFile(this),
                System.currentTimeMillis() + ".png");
        // The camera app writes to this path, so its folder has to exist first.
        cameraFile.getParentFile().mkdirs();
        // Request code 202 is handled in onActivityResult by checking that this file exists.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(cameraFile)),
                202);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 201:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, the picker returns a map of selected items under "datas";
                    // only one was allowed, so the first key is taken.
                    Bundle extras = data.getExtras();
                    HashMap<String, ImageItem> maps = (HashMap<String, ImageItem>) extras.getSerializable("datas");
                    if (maps.size() > 0) {
                        Object[] keys = maps.keySet().toArray();
                        ImageItem item = maps.get(keys[0]);
                        imagePath=item.imagePath;
                        if (iv_comment_picture != null) {
                            iv_comment_picture.setVisibility(View.GONE);
                            pic_image.setVisibility(View.VISIBLE);
                            iv_comment_picture_clear.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage("file:///" + imagePath, pic_image);
                        }
                    }
                }
                break;
            case 202:
                // The result code is not checked for the camera; the capture counts only if the
                // target file exists.
                if (cameraFile != null&&cameraFile.exists())
                {
                    imagePath = cameraFile.getPath();
                    if (iv_comment_picture != null) {
                        iv_comment_picture.setVisibility(View.GONE);
                        pic_image.setVisibility(View.VISIBLE);
                        iv_comment_picture_clear.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file:///" + imagePath, pic_image);
                    }

                }
                break;
        }

    }

    /**
     * 图片上传回调，此处不做处理
     * @param uploadImageEvent
     */
    @Subscribe
    public void uploadImgCallBack(UploadImageEvent uploadImageEvent) {
    }
}
