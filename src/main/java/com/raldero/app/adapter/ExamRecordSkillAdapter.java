/*
 * Renders the question rows of an exam record. Each row looks up a Subject through an ordered key
 * list and shows a state icon, a number, its text, an optional picture, three answer buttons and a
 * suggestion block. resetViews sizes and colours the buttons from the Subject's answer, and the
 * buttons are then labelled from the Exam in DataCenter.exams whose key is the Subject's type id.
 * The suggestion block picks one of four layouts depending on whether the suggest and idea texts
 * are empty.
 */
package com.raldero.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.DataCenter;
import com.base.MainApplication;
import com.raldero.app.R;
import com.raldero.app.bean.Answer;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.Subject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamRecordSkillAdapter extends BaseAdapter {

    /**
     * Caches the row's child views in the view tag; tv_subject_btns holds the same three buttons
     * so an answer index can address them directly.
     */
    private class Holder {

        public ImageView iv_state;
        public TextView tv_no;
        public TextView tv_content;
        public ImageView iv_picture;
        public TextView tv_subject_btn1;
        public TextView tv_subject_btn2;
        public TextView tv_subject_btn3;
        public TextView[] tv_subject_btns;

        public LinearLayout ll_suggest;
        public TextView suggest;
        public TextView suggest_common;
        public TextView suggest_center;
    }


    private Context context;
    /**
     * Keys in display order; the row count, positions and the "Q" numbers all follow this list.
     */
    private ArrayList<String> datas;
    private HashMap<String, Subject> datasmap;


    public ExamRecordSkillAdapter(Context context, ArrayList<String> datas, HashMap<String, Subject> datasmap) {
        super();
        this.context = context;
        this.datas = datas;
        this.datasmap = datasmap;

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Subject getItem(int i) {
        return datasmap.get(datas.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exam_record_skill, null);

            Holder holder = new Holder();
            holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            holder.tv_no = (TextView) view.findViewById(R.id.tv_no);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);

            holder.iv_picture = (ImageView) view.findViewById(R.id.iv_picture);

            holder.tv_subject_btn1 = (TextView) view.findViewById(R.id.tv_subject_btn1);
            holder.tv_subject_btn2 = (TextView) view.findViewById(R.id.tv_subject_btn2);
            holder.tv_subject_btn3 = (TextView) view.findViewById(R.id.tv_subject_btn3);
            holder.tv_subject_btns = new TextView[3];
            holder.tv_subject_btns[0] = holder.tv_subject_btn1;
            holder.tv_subject_btns[1] = holder.tv_subject_btn2;
            holder.tv_subject_btns[2] = holder.tv_subject_btn3;

            holder.ll_suggest = (LinearLayout) view.findViewById(R.id.ll_suggest);
            holder.suggest = (TextView) view.findViewById(R.id.suggest);
            holder.suggest_center = (TextView) view.findViewById(R.id.suggest_center);
            holder.suggest_common = (TextView) view.findViewById(R.id.suggest_common);

            view.setTag(holder);
        }

        Holder holder = (Holder) view.getTag();

        Subject data = datasmap.get(datas.get(i));

        // Only an answer of 1 gets the advance icon; every other value gets the delay icon.
        if (data.getAnswer() == 1) {
            holder.iv_state.setImageResource(R.drawable.icon_subject_advance);
        } else {
            holder.iv_state.setImageResource(R.drawable.icon_subject_delay);
        }

        // Runs before labelling so each recycled row gets the sizes and colours for its own
        // answer.
        resetViews(holder, data.getAnswer());
        // Exams are keyed by the type id as a string. If no exam matches, or the exam has no
        // answers, the buttons keep whatever text they already held.
        Exam exam = DataCenter.exams.get(String.valueOf(data.getType_id()));
        if (exam != null) {
            if (exam.getAnswer() != null) {
                for (Answer answer : exam.getAnswer()) {
                    // Answer indexes are 1-based: only 1 to 3 map to buttons 0 to 2, and any other
                    // index is skipped rather than reading past the array.
                    if (answer.getIndex() > 0 && answer.getIndex() <= 3)
                        holder.tv_subject_btns[answer.getIndex() - 1].setText(answer.getContent());
                }
            }
        }


        if (!TextUtils.isEmpty(data.getPicture())) {
            holder.iv_picture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(data.getPicture(), holder.iv_picture);
        } else {
            // INVISIBLE rather than GONE keeps the space the picture takes in the layout.
            holder.iv_picture.setVisibility(View.INVISIBLE);
        }

        holder.tv_content.setText(data.getContent());
        // Numbers are 1-based from the position, so position 0 shows Q1.
        holder.tv_no.setText("Q" + (i + 1));

        // The block is made visible on every bind because the last branch below may have hidden it
        // on a recycled row.
        holder.ll_suggest.setVisibility(View.VISIBLE);

        holder.suggest_common.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(data.getIdea())){
            holder.suggest_common.setText(data.getIdea());
        }else {
            holder.suggest_common.setText("");
        }

        // There are four cases. With both texts, suggest goes in the main field with idea below on
        // the suggest2 background. With suggest alone, the idea line is hidden and suggest4 is
        // used. With idea alone, the idea moves into the main field with suggest4. With neither,
        // the whole block is hidden.
        if (!TextUtils.isEmpty(data.getSuggest())) {
            holder.suggest.setText(data.getSuggest());

            if (TextUtils.isEmpty(data.getIdea())) {
                holder.suggest_common.setVisibility(View.GONE);
                holder.suggest_center.setBackgroundResource(R.drawable.bg_record_skill_suggest4);
                holder.suggest_center.requestLayout();
            } else {
                holder.suggest_common.setText(data.getIdea());
                holder.suggest_common.setVisibility(View.VISIBLE);
                holder.suggest_center.setBackgroundResource(R.drawable.bg_record_skill_suggest2);
                holder.suggest_center.requestLayout();
            }
        } else if (!TextUtils.isEmpty(data.getIdea())) {
            holder.suggest.setText(data.getIdea());
            holder.suggest_common.setVisibility(View.GONE);
            holder.suggest_center.setBackgroundResource(R.drawable.bg_record_skill_suggest4);
            holder.suggest_center.requestLayout();
        } else {
            holder.suggest_common.setText("");
            holder.ll_suggest.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Enlarges the button whose 1-based position equals answer and colours it red; the others get
     * the smaller size, a cyan ring and grey text. Sizes are fractions of the screen width: on a
     * 1080 px screen the chosen button is 1080*29/180 = 174 px square and the others are
     * 1080*24/180 = 144 px. An answer of 0 or above 3 matches no button, so all three stay small.
     */
    private void resetViews(Holder holder, int answer) {


        TextView[] btns = new TextView[3];
        btns[0] = holder.tv_subject_btn1;
        btns[1] = holder.tv_subject_btn2;
        btns[2] = holder.tv_subject_btn3;

        for (int i = 0; i < 3; i++) {
            TextView btn = btns[i];
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();

            if (i == answer - 1) {

                layoutParams.width = MainApplication.screen_width * 29 / 180;
                layoutParams.height = MainApplication.screen_width * 29 / 180;
                btn.setLayoutParams(layoutParams);

                btn.setBackgroundResource(R.drawable.red_double_ring_bg);
                btn.setTextColor(0xFFFF7978);
            } else {

                layoutParams.width = MainApplication.screen_width * 24 / 180;
                layoutParams.height = MainApplication.screen_width * 24 / 180;
                btn.setLayoutParams(layoutParams);


                btn.setBackgroundResource(R.drawable.cyan_double_ring_bg_easy);
                btn.setTextColor(0xFF717171);
            }


        }
    }
}
