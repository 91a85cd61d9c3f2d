/*
 * Main screen after login, with three tabs that each show one fragment in R.id.act_home_fragments.
 * onCreate registers the activity with MainApplication and builds the tabs. It then makes sure
 * DataCenter holds the signed-in user, offers a password change when the account still has its
 * default password, and refreshes user data. NewUserActivity opens while the "first" flag in the
 * "configs" preferences is missing or true. initView also records the screen size for other
 * screens to read.
 */
package com.raldero.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.MainApplication;
import com.base.utils.AppContext;
import com.raldero.app.R;
import com.raldero.app.bean.User;
import com.raldero.app.events.LogoutEvent;
import com.raldero.app.fragment.CircleFragment;
import com.raldero.app.fragment.HomeFragment;
import com.raldero.app.fragment.MineFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class HomeActivity extends BaseActivityAfterLogin {
    private RelativeLayout rl_home_main, rl_home_circle, rl_home_mine;
    private ImageView iv_home_main, iv_home_circle, iv_home_mine;
    private TextView tv_home_main, tv_home_circle, tv_home_mine;

    /**
     * Index order is 0 home, 1 circle, 2 mine, and it must match tab_ivs, tab_tvs and the
     * showFragment arguments in the click handlers.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ImageView[] tab_ivs;
    private TextView[] tab_tvs;
    /**
     * Index of the tab last shown; -1 until showFragment first runs.
     */
    private int oldIndex = -1;
    private Dialog changepasswordDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        MainApplication.addActivity(this);
        // initView runs before the user checks, so the home tab is already showing when the dialog
        // or the welcome screen opens.
        initView();
        // The stored user is restored only when none is in memory; the lines after this read
        // DataCenter.user.getUser() directly.
        if (DataCenter.user == null || DataCenter.user.getUser() == null) {
            DataCenter.restoreUserInfo(context);
        }
        User user = DataCenter.user.getUser();
        if (user.isDefault_password()) {
            showChangePasswordAlert();
        }
        // Runs on every creation, after the local password check, to fetch current user data.
        DataCenter.refreshUserInfo(context);
        // The "first" key defaults to true, so a fresh install opens NewUserActivity; this method
        // only reads the flag and never writes it.
        SharedPreferences configs = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
        boolean is_first = configs.getBoolean("first", true);
        if (is_first) {
            startActivity(new Intent(context, NewUserActivity.class));
        }
    }

    /**
     * The dialog cannot be cancelled: back and outside touches are ignored, so its button is the
     * only way to close it. The button opens UserChangePasswordActivity.
     */
    private void showChangePasswordAlert() {
        changepasswordDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        changepasswordDialog.setContentView(view);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_nagetive = (TextView) view.findViewById(R.id.tv_nagetive);
        tv_content.setText("为了您的帐号信息安全，请前往修改密码");
        tv_nagetive.setText("去修改");
        tv_nagetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserChangePasswordActivity.class);
                startActivity(intent);
                // The dialog is dismissed after the change screen is started on top of it.
                changepasswordDialog.dismiss();
            }
        });
        changepasswordDialog.setCancelable(false);
        changepasswordDialog.setCanceledOnTouchOutside(false);
        changepasswordDialog.show();
    }

    @Override
    public void initView() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Stored in MainApplication statics for other screens; for example, ExamRecordInfoActivity
        // sizes its picture from screen_width.
        MainApplication.screen_width = wm.getDefaultDisplay().getWidth();
        MainApplication.screen_height = wm.getDefaultDisplay().getHeight();
        rl_home_main = (RelativeLayout) findViewById(R.id.rl_home_main);
        rl_home_circle = (RelativeLayout) findViewById(R.id.rl_home_circle);
        rl_home_mine = (RelativeLayout) findViewById(R.id.rl_home_mine);
        iv_home_main = (ImageView) findViewById(R.id.iv_home_main);
        iv_home_circle = (ImageView) findViewById(R.id.iv_home_circle);
        iv_home_mine = (ImageView) findViewById(R.id.iv_home_mine);
        tv_home_main = (TextView) findViewById(R.id.tv_home_main);
        tv_home_circle = (TextView) findViewById(R.id.tv_home_circle);
        tv_home_mine = (TextView) findViewById(R.id.tv_home_mine);
        HomeFragment homeFragment = new HomeFragment();
        CircleFragment circleFragment = new CircleFragment();
        MineFragment mineFragment = new MineFragment();
        fragments.add(homeFragment);
        fragments.add(circleFragment);
        fragments.add(mineFragment);
        // Both arrays follow the fragments order, so one index selects the text, the icon and the
        // fragment together.
        tab_tvs = new TextView[]{tv_home_main, tv_home_circle, tv_home_mine};
        tab_ivs = new ImageView[]{iv_home_main, iv_home_circle, iv_home_mine};
        rl_home_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(0);
            }
        });
        rl_home_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(1);
            }
        });
        rl_home_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(2);
            }
        });
        // Opens on the home tab; with oldIndex still -1, this only adds and shows it.
        showFragment(0);
    }

    /**
     * index must be 0 to 2. A fragment is added the first time its tab is used. An oldIndex of -1
     * means no tab has been shown yet, so the first call only shows the chosen fragment and has no
     * previous tab to reset. Later calls hide the added ones and show the chosen one in a single
     * transaction.
     */
    private void showFragment(int index) {
        // The add is committed in its own transaction, ahead of the show and hide transaction
        // below.
        if (!fragments.get(index).isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.act_home_fragments, fragments.get(index)).commit();
        }
        if (oldIndex == -1) {
            getSupportFragmentManager().beginTransaction().show(fragments.get(index)).commit();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only added tabs are hidden: hiding one never added would create it without a view.
            for (Fragment fragment : fragments) {
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
            transaction.show(fragments.get(index)).commit();
        }
        // Example: going from home to mine sets tab 0 to the normal color and deselects it, sets
        // tab 2 to the select color and selects it, and makes oldIndex 2. Tapping mine again
        // repeats this on the same tab.
        if (oldIndex != -1) {
            tab_tvs[oldIndex].setTextColor(AppContext.getColor(R.color.home_color_normal));
            tab_ivs[oldIndex].setSelected(false);
        }
        tab_tvs[index].setTextColor(AppContext.getColor(R.color.home_color_select));
        tab_ivs[index].setSelected(true);
        oldIndex = index;
    }

    /**
     * A 401 reply logs the user out: the home screen closes behind the login screen.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity call made in onCreate.
        MainApplication.removeActivity(this);
        super.onDestroy();
    }
}
