/*
 * Shows the current child's exam types as swipeable pages and sends taps to the exam screens.
 * After the activity is created it asks DataCenter for exams, and the ExamEvent handler turns each
 * Exam into an ExamFragment, appends it to the list the pager adapter also holds, and rebinds the
 * dot indicator. A RecordStatusEvent either starts the exam on the current page or, when a record
 * already exists, opens a dialog that offers its report, its history or a confirmed restart. The
 * title shows the current child's name and birthday and is set again on each RefreshUserInfoEvent.
 */
package com.raldero.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseFragment;
import com.base.DataCenter;
import com.base.utils.BaseUtils;
import com.base.view.MyViewPager;
import com.base.view.PagerPointer;
import com.raldero.app.R;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.activity.ExamHistoryActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;
import com.raldero.app.activity.ExamResultActivity;
import com.raldero.app.activity.UserSpecialResultActivity;
import com.raldero.app.adapter.ExamAdapter;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.Record;
import com.raldero.app.bean.RecordStatus;
import com.raldero.app.events.ExamEvent;
import com.raldero.app.events.RecordStatusEvent;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    private TextView title;
    private MyViewPager vp;
    private ExamAdapter adapter;
    private TextView tv_special_result;
    private PagerPointer pagerPointer;
    /**
     * The ExamAdapter holds this same list, so adding to it and calling notifyDataSetChanged is
     * how pages appear. The list is built with the fragment instance, not the view, so a recreated
     * view starts with the pages already collected.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Exam loading starts here, and its result arrives later through onGetExams.
        setupView();
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(R.id.head_title);
        pagerPointer = view.findViewById(R.id.pager_pointer);
        Child child = DataCenter.getNowChild();
        if(child != null){
            // The title is the name, a dash, then the birthday as formatted by BaseUtils. It stays
            // unset when there is no current child.
            title.setText(child.getName() + "-" + BaseUtils.birthday2String(child.getBirthday()));
        }
        ImageView head_right = view.findViewById(R.id.head_right);
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager position is used as an index into DataCenter.examArray, so page n maps
                // to the n-th exam there. Any exception, for example when that list is empty, is
                // swallowed and nothing opens.
                try{
                Intent intent = new Intent(context,ExamResultActivity.class);
                intent.putExtra("type_id",DataCenter.examArray.get(vp.getCurrentItem()).getId());
                startActivity(intent);
                }catch (Exception e){

                }
            }
        });
        head_right.setImageResource(R.drawable.icon_home_history);
        head_right.setVisibility(View.VISIBLE);
        vp = view.findViewById(R.id.vp);
        // On first creation fragments is empty, so this binds no dots. onGetExams rebinds them
        // with the real count.
        pagerPointer.bindPoints(fragments.size(),R.drawable.green_dot,R.drawable.gray_dot);
        adapter = new ExamAdapter(getChildFragmentManager(),fragments);
        vp.setAdapter(adapter);
        tv_special_result = view.findViewById(R.id.tv_special_result);
        tv_special_result.setText("提取\n报告");
        tv_special_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserSpecialResultActivity.class));
            }
        });
        // Only page selection is handled: it moves the green dot to the newly selected position.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerPointer.selectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    private void setupView(){
        DataCenter.getExams(context);
    }

    //SUBSCRIBE
    @Subscribe
    public void onGetExams(ExamEvent event){
        // Failed events are ignored. Pages are appended rather than replaced, so each successful
        // event adds one page per exam. For example, three exams on an empty list give three pages
        // and three dots.
        if(event.success){
            ArrayList<Exam> exams = event.exams;
            for(Exam s:exams){
                ExamFragment f = new ExamFragment();
                f.setData(s);
                fragments.add(f);
            }
            pagerPointer.bindPoints(fragments.size(),R.drawable.green_dot,R.drawable.gray_dot);
            adapter.notifyDataSetChanged();
        }
    }
    private Dialog dialog;
    @Subscribe
    public void getStatusResult(RecordStatusEvent event){
        // A true status comes with an existing Record, which the dialog offers to view, trace in
        // history or redo. Otherwise the exam on the current page starts, but only once pages have
        // loaded.
        RecordStatus data = event.data;
        if(data.status){
            showHasExamedDialog(data.getRecord());
        }else{
            if(fragments.size() > 0){
                Intent intent = new Intent(context,ExamActivity.class);
                // Unlike the history button, this path reads the id from the ExamFragment on the
                // current page, not from DataCenter.examArray.
                intent.putExtra("type_id",((ExamFragment)fragments.get(vp.getCurrentItem())).getExamId());
                startActivity(intent);
            }

        }
    }

    //status dialog
    public void showHasExamedDialog(final Record record){
        // Each call builds a new dialog and overwrites this field, and the close and option
        // handlers dismiss whatever it holds.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record_status, null);
        dialog.setContentView(view);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        RelativeLayout rl_record_report = view.findViewById(R.id.rl_record_report);
        RelativeLayout rl_record_age = view.findViewById(R.id.rl_record_age);
        RelativeLayout rl_record_restart = view.findViewById(R.id.rl_record_restart);
        LinearLayout ll_stars = view.findViewById(R.id.ll_stars);
        ImageView[] stars = new ImageView[5];
        stars[0] = view.findViewById(R.id.iv_star1);
        stars[1] = view.findViewById(R.id.iv_star2);
        stars[2] = view.findViewById(R.id.iv_star3);
        stars[3] = view.findViewById(R.id.iv_star4);
        stars[4] = view.findViewById(R.id.iv_star5);
        TextView tv_age = view.findViewById(R.id.tv_age);
        Child nowChild = DataCenter.getNowChild();
        BaseUtils.birthday2String(nowChild.getBirthday());
        // Stars past the fifth are dropped. With star = 7 the loop fills stars[0..4] and breaks at
        // i = 5; with star = 3 only the first three turn full and the rest keep their layout
        // image. Zero hides the row with INVISIBLE, which keeps its space.
        int star = record.getStar();
        if(star == 0){
            ll_stars.setVisibility(View.INVISIBLE);
        }else{
            ll_stars.setVisibility(View.VISIBLE);
            for(int i = 0 ; i < star ;i ++){
                if(i >= 5){
                    break;
                }
                stars[i].setImageResource(R.drawable.icon_star_full);
            }
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // These are kept as finals so the click handlers below can pass the same level and age
        // title on.
        final int level_id = record.getLevel_id();
        final String age_name = record.getAge_title();
        tv_age.setText(age_name);
        rl_record_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamRecordInfoActivity.class);
                // Only the report option passes the record id. History passes just the type id,
                // and a restart passes type, level and age.
                intent.putExtra("type_id",record.getType_id());
                intent.putExtra("record_id",record.getId());
                intent.putExtra("level_id",level_id);
                intent.putExtra("age_name",age_name);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rl_record_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ExamHistoryActivity.class);
                intent.putExtra("type_id",record.getType_id());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rl_record_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickview) {
                // Restart asks for confirmation in a second dialog and closes the record dialog at
                // once, so cancelling leaves neither dialog open.
                restartDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_exam_alert, null);
                restartDialog.setContentView(view);
                TextView tv_content = view.findViewById(R.id.tv_content);
                TextView tv_positive = view.findViewById(R.id.tv_positive);
                TextView tv_nagetive = view.findViewById(R.id.tv_nagetive);
                tv_content.setText("您确定要重新测试吗？");
                tv_nagetive.setText("取消");
                tv_positive.setText("确定");
                tv_nagetive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restartDialog.dismiss();
                    }
                });
                tv_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming opens ExamActivity with the record's type, level and age
                        // title. The plain start path in getStatusResult sends only type_id.
                        Intent intent = new Intent(context, ExamActivity.class);
                        intent.putExtra("type_id", record.getType_id());
                        intent.putExtra("level_id", level_id);
                        intent.putExtra("age_name", age_name);
                        startActivity(intent);
                        restartDialog.dismiss();
                    }
                });
                restartDialog.show();
                restartDialog.setCanceledOnTouchOutside(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    private Dialog restartDialog;

    @Subscribe
    public void getUserInfo(RefreshUserInfoEvent event){
        Child child = DataCenter.getNowChild();
        // title is null until initView has run, so an event that arrives earlier changes nothing.
        if(child != null && title != null){
            title.setText(child.getName() + "-"+ BaseUtils.birthday2String(child.getBirthday()));
        }
    }

}
