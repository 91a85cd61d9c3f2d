/*
 * Shows one exam question with its picture and three answer buttons, and writes the chosen option
 * back into the Subject. setData and initView each set a flag and call refreshViews, which fills
 * the views only once both have run, so they can be called in either order. A tap updates the
 * choice, restyles the buttons and tells the host activity to update its next control, so the
 * fragment's context must be an ExamActivity.
 */
package com.raldero.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseFragment;
import com.base.DataCenter;
import com.base.MainApplication;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.bean.Answer;
import com.raldero.app.bean.Subject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExamSubjectFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_subject_title, tv_subject_content;
    private ImageView iv_subject_picture;
    private TextView[] tv_subject_btns = new TextView[3];
    private int position;
    private boolean initview = false;
    private boolean initdata = false;
    /**
     * Selected option from 1 to 3, or 0 for none; it mirrors the subject's stored answer.
     */
    private int choice = 0;
    private int id;
    private Subject subject;

    public void setData(Subject mdata, int pos) {
        this.subject = mdata;
        this.position = pos;
        this.id = mdata.getId();
        initdata = true;
        refreshViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_exam_subject_item;
    }

    @Override
    protected void initView(View view) {
        tv_subject_title = (TextView) view.findViewById(R.id.tv_subject_title);
        iv_subject_picture = (ImageView) view.findViewById(R.id.iv_subject_picture);
        tv_subject_content = (TextView) view.findViewById(R.id.tv_subject_content);
        tv_subject_btns[0] = (TextView) view.findViewById(R.id.tv_subject_btn1);
        tv_subject_btns[1] = (TextView) view.findViewById(R.id.tv_subject_btn2);
        tv_subject_btns[2] = (TextView) view.findViewById(R.id.tv_subject_btn3);

        // Button labels come from the shared answer list by index, with 1 to 3 mapping to the
        // three buttons; any other index is skipped, and a button with no matching answer keeps
        // its layout text.
        if (DataCenter.answers != null) {
            for (Answer answer : DataCenter.answers) {
                if (answer.getIndex() > 0 && answer.getIndex() <= 3) {
                    tv_subject_btns[answer.getIndex() - 1].setText(answer.getContent());
                }
            }
        }
        initview = true;
        refreshViews();
    }

    public void refreshViews() {
        if (initview && initdata) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            tv_subject_title.setText(String.valueOf(position));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_subject_picture.getLayoutParams();
            // The picture's width is the screen width minus 78dp, and its height is 9/16 of that:
            // a 1080px screen at 3x density gives 1080 - 234 = 846 wide and 846 * 9 / 16 = 475
            // high.
            params.height = (MainApplication.screen_width - BaseUtils.dip2px(context, 78)) * 9 / 16;
            params.width = MainApplication.screen_width - BaseUtils.dip2px(context, 78);
            iv_subject_picture.setLayoutParams(params);
            imageLoader.displayImage(subject.getPicture(), iv_subject_picture);
            tv_subject_content.setText("" + subject.getContent());
            tv_subject_btns[0].setOnClickListener(this);
            tv_subject_btns[1].setOnClickListener(this);
            tv_subject_btns[2].setOnClickListener(this);
            // Restores a previously saved answer, so coming back to a question shows its choice.
            choice = subject.getAnswer();
            resetViews();
        }
    }

    public int getSubjectId() {
        return id;
    }

    public int getChoice() {
        return choice;
    }

    @Override
    public void onClick(View v) {
        // The cases fall through, counting up from the tapped button: btn3 gives 3, btn2 gives 2
        // and btn1 gives 1. The result is stored in the subject before restyling.
        choice = 0;
        switch (v.getId()) {
            case R.id.tv_subject_btn3:
                choice++;
            case R.id.tv_subject_btn2:
                choice++;
            case R.id.tv_subject_btn1:
                choice++;
                subject.setAnswer(choice);
                resetViews();
                break;
        }
    }

    private void resetViews() {
        // The chosen button grows to 40/180 of the screen width with a red ring, and the others
        // take 37/180 with a cyan ring; on a 1080px screen that is 240px versus 222px. When choice
        // is 0, no button is highlighted.
        for (int i = 0; i < 3; i++) {
            TextView tv = tv_subject_btns[i];
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            if (i == choice - 1) {
                params.width = MainApplication.screen_width*40 / 180;
                params.height = MainApplication.screen_width*40 / 180;
                tv.setLayoutParams(params);
                tv.setBackgroundResource(R.drawable.red_double_ring_bg);
                tv.setTextColor(0xffff7978);
            } else {
                params.width = MainApplication.screen_width*37 / 180;
                params.height = MainApplication.screen_width*37 / 180;
                tv.setLayoutParams(params);
                tv.setBackgroundResource(R.drawable.cyan_double_ring_bg);
                tv.setTextColor(0xff717171);
            }
        }
        ((ExamActivity) context).setNextEnabled();
    }
}
