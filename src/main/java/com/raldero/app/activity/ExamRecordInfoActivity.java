/*
 * Shows one saved exam record. The intent supplies the record id plus the exam type, level and age
 * label, and initView builds the header bar, the list and the share button before asking
 * DataCenter.getRecordInfo for the record. The reply arrives as a RecordEvent in getRecord, which
 * either stores the record or closes the screen. refreshViews then fills the score or star header,
 * the comment, the picture and the per-skill list. The adapter reads the shared datas list and
 * datasmap lookup, so both are filled before notifyDataSetChanged, and sharing does nothing until
 * record is set.
 */
package com.raldero.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.raldero.app.adapter.ExamRecordAdapter;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.Record;
import com.raldero.app.bean.Skill;
import com.raldero.app.events.RecordEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamRecordInfoActivity extends BaseActivityAfterLogin implements UMShareListener {
    /**
     * type_id is the key of the cached exam used for the share title. A non-zero level_id switches
     * titles from the child's birthday text to age_name. A record_id of 0 means no record was
     * passed.
     */
    private int type_id = 0, level_id, record_id = 0;
    private Record record;
    /**
     * Skill ids as strings, in list order; each one is a key into datasmap, which holds the
     * matching Skill for the adapter.
     */
    private ArrayList<String> datas;
    private HashMap<String, Skill> datasmap;
    private String age_name;

    private LinearLayout ll_stars;
    private TextView tv_score;
    /**
     * Five star views from the header, filled from the first one up to the record's star count.
     */
    private ImageView[] stars = new ImageView[5];
    private ImageView iv_pic;
    private TextView tv_main_comment;
    private ExamRecordAdapter adapter;
    private ListView listview;
    /**
     * True when the record asks for a numeric score instead of stars; refreshViews also passes it
     * on to the adapter.
     */
    private boolean show_score = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_exam_record_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras read as 0, or null for age_name; only record_id is checked.
        type_id = getIntent().getIntExtra("type_id", 0);
        record_id = getIntent().getIntExtra("record_id", 0);
        level_id = getIntent().getIntExtra("level_id", 0);
        age_name = getIntent().getStringExtra("age_name");
        // Created before initView because the adapter built there keeps these same two instances,
        // and refreshViews fills them later.
        datas = new ArrayList<>();
        datasmap = new HashMap<>();
        // Without a record id there is nothing to load, so the screen shows a short notice and
        // closes, and initView never runs.
        if (record_id == 0) {
            Toast.makeText(context, "测评记录初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
    }

    @Override
    public void initView() {
        // The child is read once here; both the share description and the header title use it, and
        // each is skipped when it is null.
        final Child child = DataCenter.getNowChild();
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        ImageView head_right = (ImageView) findViewById(R.id.head_right);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from the exam cached under type_id as a string key. The
                // description follows the same birthday/age rule as the header title, and is left
                // out without a current child. Until the record has loaded there is nothing to share.
                if (ExamRecordInfoActivity.this.record == null) {
                    return;
                }
                UMWeb umWeb = new UMWeb(ExamRecordInfoActivity.this.record.getShare_url());
                // The key is type_id turned into a string, for example 3 becomes "3".
                Exam exam = DataCenter.exams.get(String.valueOf(type_id));
                umWeb.setTitle(exam.getName());//标题
                umWeb.setThumb(new UMImage(context, R.mipmap.ic_launcher));  //缩略图
                if (child != null) {
                    String des = child.getName() + "-" + BaseUtils.birthday2String(child.getBirthday()) + "测评";
                    if (level_id != 0) {
                        des = child.getName() + "-" + age_name + "测评";
                    }
                    umWeb.setDescription(des);//描述
                }
                // The share sheet offers only the SHARE_MEDIA.WEIXIN and WEIXIN_CIRCLE targets,
                // with this activity as the callback.
                new ShareAction(ExamRecordInfoActivity.this)
                        .withMedia(umWeb)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(ExamRecordInfoActivity.this)
                        .open();
            }
        });
        head_right.setImageResource(R.drawable.icon_exam_record_preshare);
        head_right.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.head_title);
        if (child != null) {
            // A level_id of 0 uses the birthday text from BaseUtils.birthday2String; any other
            // level uses the age_name extra between the child's name and the suffix.
            if (level_id == 0) {
                tv.setText(child.getName() + "-" + BaseUtils.birthday2String(child.getBirthday()) + "测评");
            }else{
                tv.setText(child.getName() + "-" + age_name + "测评");
            }
        }
        View headerview = initHeaderView();
        listview = (ListView) findViewById(R.id.listview);
        // The header scrolls with the list as its first row, ahead of the skill rows.
        listview.addHeaderView(headerview);
        adapter = new ExamRecordAdapter(context, datas, datasmap, level_id, age_name);
        listview.setAdapter(adapter);// 绑定适配器
        // No result comes back from this call; the record arrives later as a RecordEvent handled
        // by getRecord.
        DataCenter.getRecordInfo(context, record_id);
    }

    private View initHeaderView() {
        // Inflated with no parent because the ListView attaches it as a header; its views are kept
        // in fields for refreshViews.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_exam_record_info_header, null);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        ll_stars = (LinearLayout) view.findViewById(R.id.ll_stars);
        stars[0] = (ImageView) view.findViewById(R.id.iv_star1);
        stars[1] = (ImageView) view.findViewById(R.id.iv_star2);
        stars[2] = (ImageView) view.findViewById(R.id.iv_star3);
        stars[3] = (ImageView) view.findViewById(R.id.iv_star4);
        stars[4] = (ImageView) view.findViewById(R.id.iv_star5);
        tv_main_comment = (TextView) view.findViewById(R.id.tv_main_comment);
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        // The params are changed in place before the header is laid out, which makes the picture a
        // square as wide as the screen; MainApplication.screen_width is set in
        // HomeActivity.initView.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
        params.width = MainApplication.screen_width;
        params.height = MainApplication.screen_width;
        return view;
    }

    @Subscribe
    public void getRecord(RecordEvent event) {
        // On failure nothing can be shown, so the screen gives the same notice as for a missing id
        // and closes.
        if (event.success) {
            record = event.data;
            refreshViews();
        } else {
            Toast.makeText(context, "测评记录初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void refreshViews() {
        if (record != null) {
            //1、添加
            ArrayList<Skill> skills = record.getSkills();
            // Each skill adds its id to datas and puts the Skill under the same key, so a later
            // skill with a repeated id replaces the map entry and both list entries show that
            // skill.
            for (Skill skill : skills) {
                datas.add(String.valueOf(skill.getId()));
                datasmap.put(String.valueOf(skill.getId()), skill);
            }
            int star = record.getStar();
            // Only the exact value "score" picks the score view; null, empty or any other value,
            // such as "star", falls back to stars.
            String show_type = record.getShow_type();
            //显示星星还是分数
            if (!TextUtils.isEmpty(show_type) && "score".equals(show_type)) {
                show_score = true;
            }else{
                show_score = false;
            }
            adapter.setShow_score(show_score);
            if (show_score) {
                tv_score.setVisibility(View.VISIBLE);
                ll_stars.setVisibility(View.GONE);
                // The percent is drawn two sizes bigger than the unit character after it; for
                // example, 85 shows a large 85 followed by the small unit.
                tv_score.setText(Html.fromHtml("<font><big><big>" + record.getRecord_percent() + "</big></big>分</font>"));
            }else{
                tv_score.setVisibility(View.GONE);
                ll_stars.setVisibility(View.VISIBLE);
                // Stars fill from the left, and the i < 5 check keeps larger counts in range. A
                // star of 7 fills all five, a star of 3 fills the first three and leaves the rest
                // as the layout drew them, and 0 or less fills none.
                for (int i = 0; i < star; i++) {
                    if (i < 5) {
                        stars[i].setImageResource(R.drawable.icon_star_full);
                    }
                }
            }
            tv_main_comment.setText(record.getRecord_description());
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(record.getSkill_pic(), iv_pic);
            // Refreshed after the list and map are filled, so the adapter sees the new skills and
            // the show_score value set above.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * All four share callbacks are empty, so the outcome of a share changes nothing on this
     * screen.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
