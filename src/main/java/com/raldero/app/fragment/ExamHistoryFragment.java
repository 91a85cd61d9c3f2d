/*
 * Shows a child's exam history as swipeable age cards and sends taps on levels to result, retake
 * or start flows. initView and setDatas each set a readiness flag and call getDatas, so the
 * age-status request goes out only after both have run, in either order. The getAgeStatus bus
 * subscriber rebuilds the per-card lists that the card binder and the pager pointer read by
 * position. The dialog handlers launch ExamRecordInfoActivity or ExamActivity with type_id,
 * level_id and an age label, and a successful ExamResultEvent re-runs the request so the cards
 * refresh.
 */
package com.raldero.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.base.view.MyGridView;
import com.base.view.PagerPointer;
import com.evretra.CardHandler;
import com.evretra.CardViewPager;
import com.raldero.app.R;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;
import com.raldero.app.adapter.AgeCardAdapter;
import com.raldero.app.bean.AgeStatus;
import com.raldero.app.bean.AgeStatusBean;
import com.raldero.app.bean.AgeStatusListBean;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.Record;
import com.raldero.app.bean.RecordStatus;
import com.raldero.app.events.AgeStatusEvent;
import com.raldero.app.events.ExamResultEvent;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ExamHistoryFragment extends BaseFragment implements Serializable {
    private CardViewPager vp;
    private TextView child_age;
    private Dialog dialog,advanceDialog,restartDialog,pastDialog;
    private PagerPointer pagerPointer;
    /**
     * Exam type sent with the age-status request and with every launched activity; it stays 1
     * until setDatas supplies one.
     */
    private int type_id = 1;
    /**
     * Child's age in months from the birthday, clamped to 1..72 in initView; it picks the starting
     * card and is handed to every card adapter.
     */
    private int age;
    /**
     * Parallel per-card data indexed by card position: list holds the title, datas maps level_id
     * to status, and keys keeps the level_ids in server order, so list.get(i), datas.get(i) and
     * keys.get(i) all describe card i.
     */
    private ArrayList<HashMap<String, AgeStatus>> datas = new ArrayList<>();
    private ArrayList<ArrayList<String>> keys = new ArrayList<>();
    private ArrayList<String> list = new ArrayList<>();
    /**
     * One adapter is appended each time the pager binds a card.
     */
    private ArrayList<AgeCardAdapter> adapters = new ArrayList<>();
    /**
     * getDatas needs both flags: the views must exist to show the answer, and type_id only arrives
     * through setDatas.
     */
    boolean initview = false;
    boolean initdata = false;
    /**
     * True when the selected exam's type is 1; it chooses item_card2 over item_card and is passed
     * to each adapter.
     */
    private boolean is2 = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_exam_history;
    }

    @Override
    protected void initView(View view) {
        vp = (CardViewPager) view.findViewById(R.id.vp);
        child_age = (TextView) view.findViewById(R.id.child_age);
        pagerPointer = (PagerPointer) view.findViewById(R.id.pager_pointer);

        Child child = DataCenter.getNowChild();
        child_age.setText(BaseUtils.birthday2String(child.getBirthday()));
        age = BaseUtils.birthday2Month(child.getBirthday());
        // Clamping keeps (age-1)/12 in 0..5, one index per year of a six-year range, which the
        // starting-card calculation relies on.
        if(age < 1){
            age = 1;
        }
        if(age > 72){
            age = 72;
        }
        // Pointer taps move the pager and page changes move the pointer, so the dot and the card
        // stay in step.
        pagerPointer.setItemClickListener(new PagerPointer.ItemClickListener() {
            @Override
            public void itemclick(int pos) {
                vp.setCurrentItem(pos);
            }
        });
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
        initview = true;
        getDatas();
    }

    public void setDatas(int type_id) {
        this.type_id = type_id;
        // The exam is looked up by type id as a string key, and its type sets is2 before any card
        // is bound.
        Exam exam = DataCenter.exams.get(String.valueOf(type_id));
        is2 = exam.getType()==1;
        initdata = true;
        getDatas();
    }



    public void getDatas() {
        // No request goes out until both flags are set; the cards are built later in getAgeStatus,
        // not here.
        if (initview && initdata) {
            DataCenter.getAgeStates(context, type_id);
        }
    }

    @Subscribe
    public void getAgeStatus(AgeStatusEvent event) {
        AgeStatusListBean data = event.data;
        if (data != null) {
            ArrayList<AgeStatusBean> ages = data.getList();
            if (ages != null) {
                // drop the cards of an earlier load before rebuilding them
                list.clear();
                datas.clear();
                keys.clear();
                adapters.clear();
                // Each year entry becomes one card titled with its age plus 岁; if a level_id
                // repeats within a year, the map keeps the last status but the key list holds it
                // twice.
                for (AgeStatusBean ageStatusBean : ages) {
                    list.add(ageStatusBean.getAge() + "岁");
                    ArrayList<AgeStatus> months = ageStatusBean.getMonths();
                    HashMap<String, AgeStatus> map = new HashMap<>();
                    ArrayList<String> key = new ArrayList<>();
                    datas.add(map);
                    keys.add(key);
                    for (AgeStatus ageStatus : months) {
                        int level_id = ageStatus.getLevel_id();
                        key.add(String.valueOf(level_id));
                        map.put(String.valueOf(level_id), ageStatus);
                    }
                }
                pagerPointer.bindPoints(ages.size(), R.drawable.green_dot, R.drawable.gray_dot);
                // The binder reads the shared lists by position, so they must be filled before
                // bind; list also serves as the card data set.
                vp.bind(getChildFragmentManager(), new CardHandler<String>() {
                    @Override
                    public View onBind(Context context, String data, int position, int cardMode) {
                        View card;
                        if(is2){
                            card = View.inflate(context, R.layout.item_card2, null);
                        }else{
                            card = View.inflate(context, R.layout.item_card, null);
                        }
                        MyGridView gv_card_body = (MyGridView) card.findViewById(R.id.gv_card_body);
                        TextView tv_age = (TextView) card.findViewById(R.id.tv_age);
                        tv_age.setText(list.get(position));
                        AgeCardAdapter adapter = new AgeCardAdapter(context, datas.get(position), keys.get(position), age, type_id, ExamHistoryFragment.this,is2);
                        gv_card_body.setAdapter(adapter);
                        adapters.add(adapter);
                        return card;
                    }
                }, list);
                vp.setCardTransformer(250, 0.2f);
                vp.setCardPadding(20);
                vp.setCardMargin(10);
                vp.notifyUI(0);
                // Opens on the child's year card. For example, age 30 with six cards gives 29/12 =
                // 2, the third card; with four cards the offset 6 - 4 = 2 brings it to 0, counting
                // positions as if the cards end at the sixth year.
                vp.setCurrentItem((age-1)/12 -(6-ages.size()));
            }
        }
    }

    /**
     * Result dialog for a finished level: it shows the record's stars and the level title, and
     * offers buttons to open the report or retake the level.
     */
    public void showResultAlert(AgeStatus data) {
        final Record record = data.getRecord();
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record_status, null);
        dialog.setContentView(view);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        RelativeLayout rl_record_report = (RelativeLayout) view.findViewById(R.id.rl_record_report);
        RelativeLayout rl_record_age = (RelativeLayout) view.findViewById(R.id.rl_record_age);
        RelativeLayout rl_record_restart = (RelativeLayout) view.findViewById(R.id.rl_record_restart);
        LinearLayout ll_stars = (LinearLayout) view.findViewById(R.id.ll_stars);
        ImageView[] stars = {(ImageView) view.findViewById(R.id.iv_star1),
                (ImageView) view.findViewById(R.id.iv_star2),
                (ImageView) view.findViewById(R.id.iv_star3),
                (ImageView) view.findViewById(R.id.iv_star4),
                (ImageView) view.findViewById(R.id.iv_star5)};
        View  line = view.findViewById(R.id.line);
        TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
        // The age row and its divider are hidden in this dialog.
        rl_record_age.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        int star = record.getStar();
        // Zero stars makes the row INVISIBLE so it still takes up space; otherwise the first stars
        // are filled, capped at five, so a star count of 3 fills stars one to three and the rest
        // keep their layout image.
        if (star == 0) {
            ll_stars.setVisibility(View.INVISIBLE);
        } else {
            ll_stars.setVisibility(View.VISIBLE);
            for (int i = 0; i < star && i < 5; i++) {
                stars[i].setImageResource(R.drawable.icon_star_full);
            }
        }
        final int level_id = data.getLevel_id();
        final String age_name = data.getName();
        // This local age shadows the field; it is the level's own age and is used only in labels
        // such as age + 岁 + name.
        final int age = data.getAge();
        tv_age.setText(age+"岁" + age_name);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rl_record_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ExamRecordInfoActivity.class);
                intent.putExtra("type_id", ExamHistoryFragment.this.type_id);
                intent.putExtra("record_id", record.getId());
                intent.putExtra("level_id", level_id);
                intent.putExtra("age_name", age+"岁"+ age_name);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Retaking first opens a confirmation dialog and closes the result dialog; confirming
        // starts ExamActivity for the same level without a record id.
        rl_record_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_exam_alert, null);
                restartDialog.setContentView(view);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
                TextView tv_nagetive = (TextView) view.findViewById(R.id.tv_nagetive);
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
                        Intent intent = new Intent(context, ExamActivity.class);
                        intent.putExtra("type_id", ExamHistoryFragment.this.type_id);
                        intent.putExtra("level_id", level_id);
                        intent.putExtra("age_name", age+"岁"+ age_name);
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

    /**
     * Confirmation shown before starting a level that does not match the child's age; the positive
     * button continues to ExamActivity with the same extras a retake uses.
     */
    public void showAdvanceAlert(AgeStatus data) {
        advanceDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exam_alert, null);
        advanceDialog.setContentView(view);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
        TextView tv_nagetive = (TextView) view.findViewById(R.id.tv_nagetive);
        tv_content.setText("您宝贝的年龄与该测试关卡不符");
        tv_nagetive.setText("取消");
        tv_positive.setText("坚持测试");
        tv_nagetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceDialog.dismiss();
            }
        });
        final int level_id = data.getLevel_id();
        final String age_name = data.getName();
        final int age = data.getAge();
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamActivity.class);
                intent.putExtra("type_id", ExamHistoryFragment.this.type_id);
                intent.putExtra("level_id", level_id);
                intent.putExtra("age_name", age+"岁"+age_name);
                startActivity(intent);
                advanceDialog.dismiss();
            }
        });
        advanceDialog.show();
    }
    /**
     * Shows no dialog and starts the level's exam right away with the usual extras.
     */
    public void showPastAlert(AgeStatus data) {
        final int level_id = data.getLevel_id();
        final String age_name = data.getName();
        final int age = data.getAge();
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("type_id", ExamHistoryFragment.this.type_id);
        intent.putExtra("level_id", level_id);
        intent.putExtra("age_name", age+"岁"+age_name);
        startActivity(intent);
    }

    @Subscribe
    public void getStatusResult(ExamResultEvent event) {
        RecordStatus data = event.data;
        if (data.status) {
            //刷新列表
            getDatas();
        }
    }


}
