/*
 * Builds the rows of a skill report list. Each row looks up one Skill through an ordered key list
 * and shows its icon, description, a level banner sized to the screen, and an HTML comment built
 * from its level and class percentile. Tapping a row's link area opens ExamRecordExplainActivity
 * with the skill record id, plus the level id and age name given to the constructor. setShow_score
 * switches every row between two link layouts and redraws the list.
 */
package com.raldero.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.MainApplication;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.activity.ExamRecordExplainActivity;
import com.raldero.app.bean.Skill;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamRecordAdapter extends BaseAdapter {

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class Holder {


        public ImageView iv_skill;
        public TextView tv_skill;
        public TextView tv_skill_content;
        public LinearLayout ll_go_skill;
        public ImageView iv_result;
        public TextView tv_skill_comment;
        public View line;
        public LinearLayout ll_go_skill_type1;
        public LinearLayout ll_go_skill_type2;

    }


    private Context context;
    /**
     * Keys in display order; getCount and every position come from this list, not from the map.
     */
    private ArrayList<String> datas;
    /**
     * Holds the Skill for each key; a key missing from the map makes getItem return null.
     */
    private HashMap<String, Skill> datasmap;
    /**
     * Starts as false, so rows show the first link layout until setShow_score(true) is called.
     */
    private boolean show_score;

    private int level_id;
    private String age_name;

    public ExamRecordAdapter(Context context, ArrayList<String> datas, HashMap<String, Skill> datasmap, int level_id, String age_name) {
        super();
        this.context = context;
        this.datas = datas;
        this.datasmap = datasmap;

        this.level_id = level_id;
        this.age_name = age_name;

    }

    /**
     * Calls notifyDataSetChanged so visible rows are rebuilt with the other link layout.
     */
    public void setShow_score(boolean show_score) {
        this.show_score = show_score;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Skill getItem(int i) {
        return datasmap.get(datas.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A Holder is built only for a newly inflated row; a recycled row reuses the Holder in its
        // tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exam_record, null);

            Holder holder = new Holder();
            holder.iv_skill = (ImageView) view.findViewById(R.id.iv_skill);
            holder.tv_skill = (TextView) view.findViewById(R.id.tv_skill);
            holder.tv_skill_content = (TextView) view.findViewById(R.id.tv_skill_content);
            holder.ll_go_skill = (LinearLayout) view.findViewById(R.id.ll_go_skill);
            holder.iv_result = (ImageView) view.findViewById(R.id.iv_result);
            holder.tv_skill_comment = (TextView) view.findViewById(R.id.tv_skill_comment);
            holder.line = view.findViewById(R.id.line);
            holder.ll_go_skill_type1 = (LinearLayout) view.findViewById(R.id.ll_go_skill_type1);
            holder.ll_go_skill_type2 = (LinearLayout) view.findViewById(R.id.ll_go_skill_type2);
            view.setTag(holder);
        }

        final Holder holder = (Holder) view.getTag();

        final Skill data = datasmap.get(datas.get(i));
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(data.getIcon(), holder.iv_skill);
        holder.tv_skill.setText(data.getName());

        holder.tv_skill_content.setText(data.getDescription());
        // The comment is built as HTML and converted by Html.fromHtml near the end, so the big
        // tags enlarge the level word.
        String comment = "<font>" + data.getName() + "能力</font>";
        // The banner spans the screen width minus 52dp and keeps a 980:160 ratio. For example, a
        // 1080 px screen with the margin at 156 px gives a width of 924 and a height of
        // 924*160/980 = 150 after integer division.
        int width = MainApplication.screen_width - BaseUtils.dip2px(context, 52.0F);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_result.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 160 / 980;

        holder.iv_result.setLayoutParams(layoutParams);
        // Levels 3 and 2 each get their own image and text; any other value, including 1 or 0,
        // falls to the third state.
        int skill_level = data.getSkill_level();
        if (skill_level == 3) {
            holder.iv_result.setImageResource(R.drawable.icon_state_advance);
            comment += "<font><big><big>优势</big></big>，继续保持咯！</font>";
        } else if (skill_level == 2) {
            holder.iv_result.setImageResource(R.drawable.icon_state_normal);
            comment += "<font><big><big>正常</big></big>，再接再厉哦！</font>";
        } else {
            holder.iv_result.setImageResource(R.drawable.icon_state_delay);
            comment += "<font><big><big>弱势</big></big>，奋起直追吧！</font>";
        }

        // The class percentile sentence is added only when the percent string is non-empty, and
        // the value is inserted as given.
        if (!TextUtils.isEmpty(data.getSkill_percent()))
            comment += "<font>超过全班" + data.getSkill_percent() + "的学生</font>";


        // Both visibilities are set on every bind because recycled rows may still carry the other
        // mode's state.
        if (show_score) {
            holder.ll_go_skill_type1.setVisibility(View.GONE);
            holder.ll_go_skill_type2.setVisibility(View.VISIBLE);

        } else {
            holder.ll_go_skill_type1.setVisibility(View.VISIBLE);
            holder.ll_go_skill_type2.setVisibility(View.GONE);
        }

        // This area and the second link layout start the same screen with the same extras. The
        // listeners capture this row's Skill, so they are replaced on each bind.
        holder.ll_go_skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamRecordExplainActivity.class);
                intent.putExtra("skill_record_id", data.getSkill_record().getId());
                intent.putExtra("level_id", level_id);
                intent.putExtra("age_name", age_name);
                context.startActivity(intent);
            }
        });


        holder.ll_go_skill_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamRecordExplainActivity.class);
                intent.putExtra("skill_record_id", data.getSkill_record().getId());
                intent.putExtra("level_id", level_id);
                intent.putExtra("age_name", age_name);
                context.startActivity(intent);
            }
        });

        holder.tv_skill_comment.setText(Html.fromHtml(comment));


        // The divider is hidden only under the last row; the else branch restores it on a recycled
        // row that was previously last.
        if (i == datas.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
