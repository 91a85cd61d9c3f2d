/*
 * Runs a sign-up screen where the user enters a phone number, asks for an SMS code, types a
 * password twice and picks a province, city and district from three wheels in a bottom dialog,
 * then submits everything through DataCenter.register. Replies come back as Otto bus events.
 * GetCodeEvent starts a 30-second resend countdown driven by a Handler, RegisterEvent moves on to
 * UserEditChildInfoActivity, and LoadLocationsEvent fills the place lists. Places are fetched
 * level by level and cached by parent id. The chosen ids and wheel positions live in fields that
 * the wheel listeners, the dialog buttons and the event handler all read and change.
 */
package com.raldero.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.base.DataCenter;
import com.base.view.wheelview.OnWheelScrollListener;
import com.base.view.wheelview.WheelView;
import com.raldero.app.R;
import com.raldero.app.adapter.LocationAdapter;
import com.raldero.app.bean.Location;
import com.raldero.app.events.GetCodeEvent;
import com.raldero.app.events.LoadLocationsEvent;
import com.raldero.app.events.RegisterEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
    private EditText et_mobile, et_code, et_pwd, et_pwd2;
    private LinearLayout ll_location;
    private TextView tv_location;
    private TextView tv_getcode, tv_register;
    /**
     * Seconds left before another code may be requested; counted down by handler and set back to
     * 30 when it reaches 0 or the activity is destroyed.
     */
    private int time = 30;
    /**
     * True from the moment a code request is sent until it fails or the countdown ends, so
     * repeated taps on tv_getcode send nothing.
     */
    private boolean sending = false;
    /**
     * Top-level list, replaced by each reply whose id is 0; the dialog opens only once it holds
     * entries.
     */
    ArrayList<Location> provinces = new ArrayList<>();
    /**
     * Child lists keyed by the parent's id as a string: a province id maps to its cities, a city
     * id to its districts. An absent key means not loaded yet; an empty list means loaded with
     * nothing in it.
     */
    HashMap<String, ArrayList<Location>> locations = new HashMap<>();
    /**
     * Chosen ids, where 0 means nothing chosen; any 0 blocks both registering and the dialog's
     * confirm button.
     */
    private int province_id = 0, city_id = 0, district_id = 0;
    /**
     * Wheel positions in provinces, in the current province's cities and in the current city's
     * districts; the confirm button reads the places at these positions rather than the id fields.
     */
    private int pindex = 0, cindex = 0, dindex = 0;
    /** The ids and positions as the user opens the sheet; 取消 puts them back. */
    private int[] locationOnOpen;
    private WheelView wv_province, wv_city, wv_district;
    private LocationAdapter padapter, cadapter, dadapter;
    private Dialog locationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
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
        head_title.setText("注册");

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_register = (TextView) findViewById(R.id.tv_register);

        // Taps are ignored while a request or countdown is in progress; an empty number only shows
        // a toast and leaves sending false.
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sending) {
                    return;
                }
                String phone = et_mobile.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    sending = true;
                    DataCenter.getRegisterCode(context, phone);
                } else {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fields are checked in a fixed order and the first problem stops the submit with one
        // toast. An empty confirmation field gets the same mismatch message as unequal passwords,
        // and both passwords are sent.
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString();
                String pwd2 = et_pwd2.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pwd2)) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(pwd2)) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An id still at 0 means the dialog was never confirmed, or was cancelled back to
                // an empty snapshot.
                if (province_id == 0 || city_id == 0 || district_id == 0) {
                    Toast.makeText(context, "请选择地域", Toast.LENGTH_SHORT).show();
                    return;
                }
                DataCenter.register(context, phone, code, pwd, pwd2, province_id, city_id, district_id);
            }
        });
        ll_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Snapshot taken before the dialog or the loads a first open triggers can change
                // anything; the cancel button restores all six values from it.
                locationOnOpen = new int[]{province_id, city_id, district_id, pindex, cindex, dindex};
                showDialogLocation();
            }
        });

    }

    @Subscribe
    public void onGetCode(GetCodeEvent event) {
        // On success sending stays true until the countdown finishes; on failure it is cleared so
        // the user may tap again at once.
        if (event.success) {
            Toast.makeText(context, "短信已发送，请查收", Toast.LENGTH_SHORT).show();
            startTimer();
        } else {
            sending = false;
        }
    }

    @Subscribe
    public void onRegisterResult(RegisterEvent event) {
        // No field of the event is read: receiving any RegisterEvent opens the child-info screen
        // with from set to first and closes this one.
        Intent intent = new Intent(context, UserEditChildInfoActivity.class);
        intent.putExtra("from", "first");
        startActivity(intent);
        finish();
    }

    /**
     * Shows the full count, for example (30s), and queues the first tick one second later.
     */
    private void startTimer() {
        tv_getcode.setText("(" + time + "s)");
        tv_getcode.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick lowers time by one. From 30 the label reads (29s), (28s) and so on down to
            // (1s), and the thirtieth tick, about 30 seconds after startTimer, brings time to 0
            // and restores the button.
            time--;
            if (time > 0) {
                tv_getcode.setText("(" + time + "s)");
                tv_getcode.setEnabled(false);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                tv_getcode.setText("获取验证码");
                time = 30;
                sending = false;
                tv_getcode.setEnabled(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the handler does not touch views of a destroyed activity.
        handler.removeMessages(0);
        sending = false;
        time = 30;
    }

    public void showDialogLocation() {
        // A fresh layout is inflated on each call. The three wheel fields point at it before the
        // early return, so getLocations can reach wheels even while no dialog is showing.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_location, null);
        LinearLayout mok = (LinearLayout) view.findViewById(R.id.ll_dialog_time_ok);
        LinearLayout mcancle = (LinearLayout) view.findViewById(R.id.ll_dialog_time_cancel);
        TextView tv_dialog_time_and_price = (TextView) view.findViewById(R.id.tv_dialog_time_and_price);
        tv_dialog_time_and_price.setText("请选择");
        wv_province = (WheelView) view.findViewById(R.id.wv_province);
        wv_city = (WheelView) view.findViewById(R.id.wv_city);
        wv_district = (WheelView) view.findViewById(R.id.wv_district);
        // With no provinces yet, or none chosen (取消 on a first open puts back 0), this only
        // starts the load and returns without a dialog.
        // getLocations calls this method again once the province list arrives.
        if (provinces.size() == 0 || province_id == 0) {
            DataCenter.loadLocations(context, 0, 0);
            return;
        }

        // Closes a sheet left open by an earlier call, for example when getLocations calls this
        // again, so only one shows.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        locationDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        wv_province.setVisibleItems(5);
        wv_province.setCyclic(false);
        // Adapters are built from whatever is cached; a list not loaded yet shows as an empty
        // wheel until getLocations fills it.
        padapter = new LocationAdapter(provinces);
        wv_province.setAdapter(padapter);

        wv_city.setVisibleItems(5);
        wv_city.setCyclic(false);
        if (province_id != 0) {
            ArrayList<Location> citys = locations.get(String.valueOf(province_id));
            if (citys != null) {
                cadapter = new LocationAdapter(citys);
            } else {
                cadapter = new LocationAdapter(new ArrayList<Location>());
            }
        } else {
            cadapter = new LocationAdapter(new ArrayList<Location>());
        }
        wv_city.setAdapter(cadapter);

        wv_district.setVisibleItems(5);
        wv_district.setCyclic(false);
        if (city_id != 0) {
            ArrayList<Location> districts = locations.get(String.valueOf(city_id));
            if (districts != null) {
                dadapter = new LocationAdapter(districts);
            } else {
                dadapter = new LocationAdapter(new ArrayList<Location>());
            }
        } else {
            dadapter = new LocationAdapter(new ArrayList<Location>());
        }
        wv_district.setAdapter(dadapter);

        // Confirms only when all three ids are set and the city and district lists for the chosen
        // positions are cached; otherwise the tap does nothing and the sheet stays open. The ids
        // written back come from the places at pindex, cindex and dindex, so they match the wheels
        // even if an id field was left behind by a scroll.
        mok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (province_id == 0 || city_id == 0 || district_id == 0) {
                    return;
                }
                Location province = provinces.get(pindex);
                ArrayList<Location> citys = locations.get(String.valueOf(province.getId()));
                if (citys == null || citys.size() == 0) {
                    return;
                }
                Location city = citys.get(cindex);
                ArrayList<Location> districts = locations.get(String.valueOf(city.getId()));
                if (districts == null || districts.size() == 0) {
                    return;
                }
                Location district = districts.get(dindex);
                province_id = province.getId();
                city_id = city.getId();
                district_id = district.getId();
                tv_location.setText(province.getName() + " " + city.getName() + " " + district.getName());
                locationDialog.dismiss();
            }
        });

        // Puts back the snapshot taken by ll_location's click. The dialog is made non-cancelable
        // below, so this and confirm are the buttons that close it.
        mcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                province_id = locationOnOpen[0];
                city_id = locationOnOpen[1];
                district_id = locationOnOpen[2];
                pindex = locationOnOpen[3];
                cindex = locationOnOpen[4];
                dindex = locationOnOpen[5];
                locationDialog.dismiss();
            }
        });

        wv_province.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A new province resets the lower wheels. If its cities are cached, they are
                // shown, the first becomes city_id, and that city's districts are shown or
                // requested with type 2. If not, both wheels are emptied and the cities are
                // requested with type 1, whose reply getLocations applies only while this province
                // is still chosen.
                int newValue = wheel.getCurrentItem();
                if (provinces.size() == 0) {
                    return;
                }
                Location province = provinces.get(newValue);
                pindex = newValue;
                ArrayList<Location> citys = locations.get(String.valueOf(province.getId()));
                province_id = province.getId();
                if (citys == null) {// 没有数据去加载数据
                    cadapter = new LocationAdapter(new ArrayList<Location>());
                    wv_city.setAdapter(cadapter);
                    dadapter = new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);// 重置区
                    DataCenter.loadLocations(context, province.getId(), 1);

                } else {// 有数据直接显示
                    cadapter = new LocationAdapter(citys);
                    wv_city.setAdapter(cadapter);
                    // 显示区
                    if (citys.size() > 0) {
                        city_id = citys.get(0).getId();
                        ArrayList<Location> districts = locations.get(String.valueOf(citys.get(0).getId()));
                        if (districts == null) {
                            dadapter = new LocationAdapter(new ArrayList<Location>());
                            wv_district.setAdapter(dadapter);// 重置区
                            DataCenter.loadLocations(context, citys.get(0).getId(), 2);
                        } else {
                            dadapter = new LocationAdapter(districts);
                            wv_district.setAdapter(dadapter);
                        }
                    } else {
                        dadapter = new LocationAdapter(new ArrayList<Location>());
                        wv_district.setAdapter(dadapter);
                    }

                }

                // 重置市的当前
                wv_city.setCurrentItem(0);
                // Both lower wheels go back to their first row in every case. district_id keeps
                // its earlier value here; confirm takes the district from dindex instead.
                cindex = 0;
                // 重置区
                wv_district.setCurrentItem(0);
                dindex = 0;

            }
        });

        wv_city.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int newValue = wheel.getCurrentItem();
                // Looks up the cities of the province at pindex; if they are not cached or empty,
                // the scroll is ignored and cindex stays as it was.
                Location province = provinces.get(pindex);
                ArrayList<Location> citys = locations.get(String.valueOf(province.getId()));
                if (citys == null || citys.size() == 0) {
                    return;
                }
                Location city = citys.get(newValue);
                cindex = newValue;
                city_id = city.getId();
                ArrayList<Location> districts = locations.get(String.valueOf(city.getId()));
                // Uncached districts empty the wheel and are requested with type 2; getLocations
                // fills them in only if city_id still matches the reply.
                if (districts == null) {
                    dadapter = new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);// 重置区
                    DataCenter.loadLocations(context, city.getId(), 2);

                } else {
                    dadapter = new LocationAdapter(districts);
                    wv_district.setAdapter(dadapter);
                }
                // 重置区
                wv_district.setCurrentItem(0);
                dindex = 0;
            }
        });

        wv_district.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int newValue = wheel.getCurrentItem();
                // Records the position and id only when both parent lists are cached and
                // non-empty.
                Location province = provinces.get(pindex);
                ArrayList<Location> citys = locations.get(String.valueOf(province.getId()));
                if (citys == null || citys.size() == 0) {
                    return;
                }
                Location city = citys.get(cindex);
                ArrayList<Location> districts = locations.get(String.valueOf(city.getId()));
                if (districts == null || districts.size() == 0) {
                    return;
                }
                Location district = districts.get(newValue);
                district_id = district.getId();
                dindex = newValue;
            }
        });

        // Positions come from the fields, so reopening after a confirm shows the last choice.
        wv_province.setCurrentItem(pindex);
        wv_city.setCurrentItem(cindex);
        wv_district.setCurrentItem(dindex);

        locationDialog.setContentView(view);
        locationDialog.show();
        // Back and outside taps no longer close the sheet; the lines below stretch it to the full
        // display width.
        locationDialog.setCancelable(false);
        // 取得WindowManager对象
        WindowManager windowManager = getWindowManager();
        // 获取屏幕宽高
        Display display = windowManager.getDefaultDisplay();
        // 获取对话框当前的参数值
        android.view.WindowManager.LayoutParams lp = locationDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 宽度
        locationDialog.getWindow().setAttributes(lp);
    }

    @Subscribe
    public void getLocations(LoadLocationsEvent event) {
        // Id 0 carries the province list whatever the type. Any other id is a parent whose
        // children have arrived, and type tells how to apply them.
        if (event.id == 0) {// 获取省份
            provinces = event.data;
            if (provinces.size() > 0) {
                // A known province_id is looked up in the new list to set pindex; otherwise the
                // first province becomes the choice. Either way its cities are requested with type
                // 3, the kind that restores a saved choice.
                if (province_id > 0) {
                    DataCenter.loadLocations(context, province_id, 3);
                    for (int i = 0; i < provinces.size(); i++) {
                        Location location = provinces.get(i);
                        if (location.getId() == province_id) {
                            pindex = i;
                            wv_province.setCurrentItem(i);
                            break;
                        }
                    }
                } else {
                    // On a first open, for example with provinces whose ids are 11 and 12,
                    // province_id becomes 11 and the cities of 11 are requested. The call below
                    // then opens the sheet with an empty city wheel until that reply arrives.
                    DataCenter.loadLocations(context, provinces.get(0).getId(), 3);
                    province_id = provinces.get(0).getId();
                }
            }

            // An empty list shows no dialog: calling back would only request it again, without end.
            if (provinces.size() > 0) {
                showDialogLocation();
            }

        } else {
            // Cities always go into the cache but reach the wheels only if their province is still
            // chosen. The first city then becomes the choice and its districts are requested with
            // type 2.
            if (event.type == 1) {// 拿市
                locations.put(String.valueOf(event.id), event.data);
                if (event.id == province_id) {
                    cadapter = new LocationAdapter(event.data);
                    wv_city.setAdapter(cadapter);
                    dadapter = new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);
                    if (event.data.size() > 0) {
                        DataCenter.loadLocations(context, event.data.get(0).getId(), 2);
                        city_id = event.data.get(0).getId();
                        cindex = 0;
                    }
                    wv_city.setCurrentItem(0);
                }

            } else if (event.type == 2) {// 拿区
                // Districts likewise fill the wheel only for the current city. The first district
                // becomes the choice, and district_id is left as it was when the list is empty.
                locations.put(String.valueOf(event.id), event.data);
                if (event.id == city_id) {
                    dadapter = new LocationAdapter(event.data);
                    wv_district.setAdapter(dadapter);
                    if (event.data.size() > 0) {
                        district_id = event.data.get(0).getId();
                        dindex = 0;
                    }
                    wv_district.setCurrentItem(0);
                }

            } else {// 刷新
                // Type 3 restores a saved choice instead of resetting it. Matched to the province,
                // it shows the cities, takes the first city or finds the saved one, then asks for
                // that city's districts with type 3. Matched to the city, it shows the districts
                // and takes the first or finds the saved one. The province test runs first, so an
                // id equal to both is handled as a province.
                locations.put(String.valueOf(event.id), event.data);
                if (event.id == province_id) {
                    cadapter = new LocationAdapter(event.data);
                    wv_city.setAdapter(cadapter);
                    dadapter = new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);
                    if (city_id == 0) {
                        if (event.data.size() > 0) {
                            DataCenter.loadLocations(context, event.data.get(0).getId(), 3);
                            city_id = event.data.get(0).getId();
                        }
                    } else {
                        for (int i = 0; i < event.data.size(); i++) {
                            Location location = event.data.get(i);
                            if (location.getId() == city_id) {
                                cindex = i;
                                wv_city.setCurrentItem(i);
                                break;
                            }
                        }

                        DataCenter.loadLocations(context, city_id, 3);
                    }
                } else if (event.id == city_id) {
                    dadapter = new LocationAdapter(event.data);
                    wv_district.setAdapter(dadapter);
                    if (district_id == 0) {
                        if (event.data.size() > 0) {
                            district_id = event.data.get(0).getId();
                        }
                    } else {
                        for (int i = 0; i < event.data.size(); i++) {
                            Location location = event.data.get(i);
                            if (location.getId() == district_id) {
                                dindex = i;
                                wv_district.setCurrentItem(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
