/*
 * Builds the profile page: the user's avatar and nickname, the current child's entry, and links to
 * editing, children, exam history, analysis, collections and settings. initView looks the views
 * up, and onActivityCreated routes every link to this fragment's onClick and fills the texts
 * through refresh, which runs again on each RefreshUserInfoEvent. History and analysis depend on
 * DataCenter.examArray. With several exam types a wheel dialog picks one first, with exactly one
 * the screen opens directly, and with none a toast is shown.
 */
package com.raldero.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseFragment;
import com.base.DataCenter;
import com.base.view.RoundAngleImageView;
import com.base.view.wheelview.WheelView;
import com.raldero.app.R;
import com.raldero.app.activity.CircleCollectionsActivity;
import com.raldero.app.activity.ExamAnalyseActivity;
import com.raldero.app.activity.ExamHistoryActivity;
import com.raldero.app.activity.SettingActivity;
import com.raldero.app.activity.UserChildInfosActivity;
import com.raldero.app.activity.UserEditActivity;
import com.raldero.app.adapter.TypeAdapter;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.School;
import com.raldero.app.bean.User;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    private Dialog typeDialog;
    private LinearLayout ll_info,ll_children,ll_history,ll_analise,ll_mycollection;
    private RoundAngleImageView riv_avatar;
    private TextView tv_nickname;
    private TextView tv_child;

    private ImageView iv_setting;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mine;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    @Override
    protected void initView(View view) {
        ll_info =  view.findViewById(R.id.ll_info);
        riv_avatar = view.findViewById(R.id.riv_avatar);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        ll_children = view.findViewById(R.id.ll_children);
        tv_child = view.findViewById(R.id.tv_child);
        ll_history = view.findViewById(R.id.ll_history);
        ll_analise = view.findViewById(R.id.ll_analise);
        ll_mycollection = view.findViewById(R.id.ll_mycollection);
        iv_setting = view.findViewById(R.id.iv_setting);
    }
    private void setupView(){
        // All six clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        ll_info.setOnClickListener(this);
        ll_children.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_analise.setOnClickListener(this);
        ll_mycollection.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        refresh();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_info://userinfo
                startActivity(new Intent(context, UserEditActivity.class));
                break;
            case R.id.ll_children:
                startActivity(new Intent(context, UserChildInfosActivity.class));
                break;
            case R.id.ll_history://exam history
                // The exam count chooses the path. Two or more show the picker with state 1,
                // exactly one opens history for examArray.get(0), and zero shows a toast saying no
                // exam types are available yet.
                ArrayList<Exam> examArray = DataCenter.examArray;
                if(examArray.size() > 1){
                    showTypeDialog(1);
                }else if(examArray.size() == 1){
                    Intent intent = new Intent(context, ExamHistoryActivity.class);
                    intent.putExtra("type_id",examArray.get(0).getId());
                    startActivity(intent);
                }else{
                    Toast.makeText(context,"暂无测评类型，请稍后再试",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_analise:
                ArrayList<Exam> exams = DataCenter.examArray;
                if(exams.size() > 1){
                    showTypeDialog(2);
                }else if(exams.size() == 1){
                    // Only this single-type path adds index = 1. The picker path in showTypeDialog
                    // sends type_id alone.
                    Intent intent = new Intent(context, ExamAnalyseActivity.class);
                    intent.putExtra("type_id",exams.get(0).getId());
                    intent.putExtra("index",1);
                    startActivity(intent);
                }else{
                    Toast.makeText(context,"暂无测评类型，请稍后再试",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_mycollection:
                startActivity(new Intent(context, CircleCollectionsActivity.class));
                break;
            case R.id.iv_setting:
                startActivity(new Intent(context,SettingActivity.class));
                break;

        }
    }
    // pick an exam type, then open history (state 1) or analysis
    public void showTypeDialog(final int state) {
        // The shared examArray feeds both the wheel and the OK handler, so the wheel's current
        // item is used directly as an index into it.
        final ArrayList<Exam> exams = DataCenter.examArray;
        typeDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_type, null);
        LinearLayout mok = view.findViewById(R.id.ll_dialog_time_ok);
        LinearLayout mcancle = view.findViewById(R.id.ll_dialog_time_cancel);
        TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_time_and_price);
        tv_dialog_title.setText("请选择测评类型");
        final WheelView wv_types = view.findViewById(R.id.wv_types);
        // Five rows are visible and the wheel is non-cyclic, so scrolling stops at the first and
        // last exam type.
        wv_types.setVisibleItems(5);
        wv_types.setCyclic(false);
        wv_types.setAdapter(new TypeAdapter(exams));
        mok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than 1 opens analysis, so the callers' values of 1 and 2 cover
                // both screens.
                if(state == 1){
                    Intent intent = new Intent(context, ExamHistoryActivity.class);
                    intent.putExtra("type_id",exams.get(wv_types.getCurrentItem()).getId());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ExamAnalyseActivity.class);
                    intent.putExtra("type_id",exams.get(wv_types.getCurrentItem()).getId());
                    startActivity(intent);
                }
                typeDialog.dismiss();
            }
        });

        mcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeDialog.dismiss();

            }
        });

        typeDialog.setContentView(view);
        typeDialog.show();
        // Neither the back key nor an outside tap can cancel it; only OK or cancel dismiss it.
        typeDialog.setCancelable(false);
        // After show, the window width is set to the full display width so the sheet spans the
        // screen.
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = typeDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        typeDialog.getWindow().setAttributes(lp);
    }
    //SUBSCRIBE
    @Subscribe
    public void refreshUserInfo(RefreshUserInfoEvent event){
        // This reruns the same refresh as at setup, so changes to the user or child made elsewhere
        // show up here.
        refresh();
    }
    private void refresh(){
        // Nothing is updated when there is no user. With a user, the avatar loads through
        // Universal Image Loader. The child line shows the child's name only when that child has a
        // school, and a fixed prompt to apply otherwise. With no current child the line is
        // cleared.
        ImageLoader loader = ImageLoader.getInstance();
        User user = DataCenter.user.getUser();
        if(user != null){
            loader.displayImage(user.getAvatar(),riv_avatar);
            tv_nickname.setText(user.getNickname());
            Child nowChild = DataCenter.getNowChild();
            if(nowChild != null){
                School school = nowChild.getSchool();
                if(school != null){
                    tv_child.setText(nowChild.getName());
                }else{
                    tv_child.setText("申请入园");
                }
            }else{
                tv_child.setText("");
            }
        }
    }

}
