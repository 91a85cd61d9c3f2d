/*
 * Shows one exam's logo, name and description, and offers two actions. Start asks DataCenter to
 * check the exam state, and info opens the exam's URL in a web screen. As in the other fragments,
 * refreshViews fills the views only once both initView and setData have run, in either order.
 * setupView, called from onActivityCreated, attaches click listeners to views that initView must
 * already have found.
 */
package com.raldero.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.activity.CommonWebActivity;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.bean.Exam;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExamFragment extends BaseFragment {

    private ImageView iv_icon,iv_info;
    private TextView tv_name,tv_content,tv_start,tv_again;
    private Exam exam;
    private boolean initview = false,initdata = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_exam;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    @Override
    protected void initView(View view){
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_info = (ImageView) view.findViewById(R.id.iv_info);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_again = (TextView) view.findViewById(R.id.tv_again);
        // Kept hidden; nothing in this fragment makes it visible again.
        tv_again.setVisibility(View.GONE);
        initview = true;
        refreshViews();
    }

    private void setupView(){
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamActivity.class);
                intent.putExtra("type_id", getExamId());
                startActivity(intent);
            }
        });
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping info does nothing until an exam with a non-empty URL is set.
                if (exam != null && !TextUtils.isEmpty(exam.getUrl())) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("url",exam.getUrl());
                    startActivity(intent);
                }
            }
        });
        // This is the listener tv_start keeps, because setOnClickListener replaces any earlier
        // one; a tap checks the exam state for getExamId().
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCenter.checkExamState(context, getExamId());
            }
        });
    }

    public void setData(Exam exam){
        this.exam = exam;
        // exam must not be null, because refreshViews reads its fields as soon as the view exists.
        initdata = true;
        refreshViews();
    }

    private void refreshViews() {
        if (initview && initdata) {
            ImageLoader loader = ImageLoader.getInstance();
            if (!TextUtils.isEmpty(exam.getLogo())) {
                iv_icon.setVisibility(View.VISIBLE);
                loader.displayImage(exam.getLogo(), iv_icon);
            } else {
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout when there is no
                // logo.
                iv_icon.setVisibility(View.INVISIBLE);
            }

            tv_name.setText(exam.getName());
            tv_content.setText(exam.getMain_content());
        }
    }

    public int getExamId(){
        // Falls back to 0 when setData has not been called yet; for example, a tap on start before
        // an exam is set sends 0.
        return exam!=null?exam.getId():0;
    }

}
