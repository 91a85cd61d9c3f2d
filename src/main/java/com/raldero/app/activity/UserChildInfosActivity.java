/*
 * Shows the logged-in user's children as a vertical list of cards and sends each card action
 * either to another screen or to DataCenter. initView wires the header and the add button, builds
 * the cards from DataCenter.user through resetChildren, and then asks DataCenter to refresh the
 * user info. getUserInfo rebuilds every card whenever a RefreshUserInfoEvent arrives, so the
 * screen follows whatever DataCenter.user holds rather than a local copy. createChild builds each
 * card and picks its visible sections from the child's sex, in-use flag and school or class state.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.MainApplication;
import com.base.view.RoundAngleImageView;
import com.raldero.app.R;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.School;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * 宝宝信息页面
 */
public class UserChildInfosActivity extends BaseActivityAfterLogin {

    /**
     * Container that resetChildren empties and then refills with one inflated card per child.
     */
    private LinearLayout ll_body;
    /**
     * Add-child button, whose visibility resetChildren sets from the number of children.
     */
    private View bt_add_child;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_child_infos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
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
        head_title.setText("宝宝信息");
        ll_body = (LinearLayout) findViewById(R.id.ll_body);
        bt_add_child = findViewById(R.id.bt_add_child);
        // Cards are built from the cached user first; a later RefreshUserInfoEvent replaces them
        // through getUserInfo.
        resetChildren();
        bt_add_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserEditChildInfoActivity.class);
                // Opens the editor with only a "from" extra and no "child" bundle, unlike the edit
                // button in createChild, which passes the existing Child.
                intent.putExtra("from", "second");
                startActivity(intent);
            }
        });
        DataCenter.refreshUserInfo(context);
    }

    /**
     * Rebuilds the card list from scratch; removeAllViews runs first so that repeated calls, at
     * setup and on each refresh event, do not stack duplicate cards.
     */
    private void resetChildren() {
        ll_body.removeAllViews();
        // Reads the child list straight from the shared DataCenter.user on every call; this
        // activity keeps no copy.
        ArrayList<Child> childrens = DataCenter.user.getUser().getChildrens();
        for (final Child child : childrens) {
            ll_body.addView(createChild(child));
        }
        // Adding is offered only while there are zero or one children: two children hide the
        // button, and if a refresh drops the count back to one, the button shows again.
        if(childrens.size()>1){
            bt_add_child.setVisibility(View.GONE);
        }else{
            bt_add_child.setVisibility(View.VISIBLE);
        }
    }

    private View createChild(final Child child) {
        // Inflated with a null parent, so the root's layout_ attributes from the item XML are not
        // applied against ll_body.
        View childview = LayoutInflater.from(context).inflate(R.layout.item_child_info, null);

        View space = childview.findViewById(R.id.space);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) space.getLayoutParams();
        // The spacer height scales with screen width at 90/662, multiplying before the integer
        // division; on a 1080-pixel-wide screen, 1080 * 90 = 97200, and 97200 / 662 gives 146
        // pixels.
        layoutParams.height = MainApplication.screen_width * 90 / 662;
        space.setLayoutParams(layoutParams);

        TextView tv_edit = (TextView) childview.findViewById(R.id.tv_edit);

        RoundAngleImageView riv_avatar = (RoundAngleImageView) childview.findViewById(R.id.riv_avatar);
        ImageView iv_sex = (ImageView) childview.findViewById(R.id.iv_sex);
        TextView tv_name = (TextView) childview.findViewById(R.id.tv_name);
        TextView tv_birthday = (TextView) childview.findViewById(R.id.tv_birthday);

        LinearLayout ll_request = (LinearLayout) childview.findViewById(R.id.ll_request);
        TextView tv_school_name = (TextView) childview.findViewById(R.id.tv_school_name);
        TextView tv_use_now = (TextView) childview.findViewById(R.id.tv_use_now);
        TextView tv_school_id = (TextView) childview.findViewById(R.id.tv_school_id);

        LinearLayout ll_status = (LinearLayout) childview.findViewById(R.id.ll_status);
        TextView tv_cancel = (TextView) childview.findViewById(R.id.tv_cancel);
        TextView tv_school_class = (TextView) childview.findViewById(R.id.tv_school_class);
        TextView tv_school_teacher = (TextView) childview.findViewById(R.id.tv_school_teacher);

        tv_name.setText(child.getName());
        tv_birthday.setText("出生日期：" + child.getBirthday());
        // A sex value of 2 selects the girl icons; any other value falls back to the boy icons.
        if (child.getSex() == 2) {
            iv_sex.setImageResource(R.drawable.icon_child_sex_girl);
            riv_avatar.setImageResource(R.drawable.icon_child_avatar_girl);
        } else {
            iv_sex.setImageResource(R.drawable.icon_child_sex_boy);
            riv_avatar.setImageResource(R.drawable.icon_child_avatar_boy);
        }
        // The in-use flag changes only the button's label, background and text colour here; the
        // click handler below checks it again, so tapping the current child does nothing.
        if (child.isUse()) {
            tv_use_now.setText("正在使用");
            tv_use_now.setBackgroundResource(R.drawable.shape_child_use_bg);
            tv_use_now.setTextColor(0xffffa60c);
        } else {
            tv_use_now.setText("使用");
            tv_use_now.setBackgroundResource(R.drawable.shape_child_unuse_bg);
            tv_use_now.setTextColor(0xffffffff);
        }
        // Three layouts follow. With no school, only the request row shows. A school without a
        // class shows its name, its ID and the status row with the cancel action. A school with a
        // class shows its name, its ID, the class and the main teacher in place of the status row.
        final School school = child.getSchool();
        if (school != null) {
            ll_request.setVisibility(View.GONE);
            tv_school_name.setVisibility(View.VISIBLE);
            tv_school_name.setText("幼儿园名称：" + school.getName());
            tv_school_id.setVisibility(View.VISIBLE);
            tv_school_id.setText("幼儿园ID：" + school.getCode());

            if (school.getBanji() == null) {
                ll_status.setVisibility(View.VISIBLE);
                tv_school_class.setVisibility(View.GONE);
                tv_school_teacher.setVisibility(View.GONE);
            } else {
                com.raldero.app.bean.Class banji = school.getBanji();
                ll_status.setVisibility(View.GONE);
                tv_school_class.setVisibility(View.VISIBLE);
                tv_school_teacher.setVisibility(View.VISIBLE);
                tv_school_class.setText("班级：" + banji.getName());
                // A class without a master teacher still shows the label, with the name left
                // empty.
                if (banji.getMaster_teacher() != null) {
                    tv_school_teacher.setText("主班老师：" + banji.getMaster_teacher().getName());
                } else {
                    tv_school_teacher.setText("主班老师：");
                }
            }
        } else {
            ll_request.setVisibility(View.VISIBLE);
            tv_school_name.setVisibility(View.GONE);
            tv_school_id.setVisibility(View.GONE);
            ll_status.setVisibility(View.GONE);
            tv_school_class.setVisibility(View.GONE);
            tv_school_teacher.setVisibility(View.GONE);
        }
        tv_use_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!child.isUse()) {
                    // Switching is handed to DataCenter with the child's id; the card is not
                    // updated here, so the new in-use state appears only when the list is rebuilt.
                    DataCenter.changeChildNow(context, child.getId());
                }
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserEditChildInfoActivity.class);
                Bundle bundle = new Bundle();
                // The whole Child is passed as a Serializable under "child" so that the editor
                // gets this card's data.
                bundle.putSerializable("child", child);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ll_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserChildRequestActivity.class);
                // Only the child's id is passed; UserChildRequestActivity reads it as the
                // "child_id" int extra.
                intent.putExtra("child_id", child.getId());
                startActivity(intent);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the join record's id from the school captured when this card was built;
                // tv_cancel sits inside ll_status, which is shown only for a school without a
                // class.
                DataCenter.cancelRequest(context, school.getJoin().getId());
            }
        });
        return childview;
    }

    @Subscribe
    public void getUserInfo(RefreshUserInfoEvent event) {
        resetChildren();
    }

}
