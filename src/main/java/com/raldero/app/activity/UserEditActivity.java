/*
 * Lets a logged-in user change their avatar, nickname and province/city/district, then saves them
 * through DataCenter. A new avatar goes from a picture dialog to the camera (request 202) or the
 * gallery picker (201), then through PicCutActivity (203), which leaves its path in imagePath and
 * sets change_avatar. On submit, a changed avatar is uploaded first and the URL from
 * UploadImageEvent is passed to send; otherwise send(null) runs at once, and a
 * RefreshUserInfoEvent closes the screen. The location sheet's three wheels read child lists from
 * the locations cache, which asynchronous loadLocations replies fill in getLocations. The ids and
 * wheel indices are fields shared by the wheel listeners, the sheet's buttons and that handler.
 */
package com.raldero.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.MainApplication;
import com.base.utils.BaseUtils;
import com.base.view.RoundAngleImageView;
import com.base.view.wheelview.OnWheelScrollListener;
import com.base.view.wheelview.WheelView;
import com.raldero.app.R;
import com.raldero.app.adapter.LocationAdapter;
import com.raldero.app.bean.Location;
import com.raldero.app.bean.User;
import com.raldero.app.events.LoadLocationsEvent;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.raldero.app.events.UploadImageEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.ChoosePicsActivity;
import com.zalratec.ImageItem;
import com.zalratec.cut.PicCutActivity;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 编辑个人信息
 */
public class UserEditActivity extends BaseActivityAfterLogin implements OnClickListener {
    private TextView tv_submit;
    private LinearLayout ll_avatar;
    private RoundAngleImageView riv_avatar;
    private EditText et_nickname;
    private LinearLayout ll_location;
    private TextView tv_location;
    /**
     * Set only when a cut picture comes back on 203 and the avatar view exists. It decides whether
     * submit uploads before saving, and whether the back button treats the screen as changed.
     */
    boolean change_avatar = false;
    private Dialog picDialog;
    /**
     * The file the camera is told to write to. Request 202 checks that it exists before the
     * picture is cut.
     */
    protected File cameraFile;
    /**
     * Local path of the cut square. It is the file uploaded on submit when change_avatar is true.
     */
    private String imagePath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_edit;
    }

    /**
     * Registers this screen in MainApplication's activity list, and onDestroy removes it. The
     * picture dialog is built once here and reused for every avatar tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        initPicsDialog();
        initView();
    }

    @Override
    public void initView() {
        // The ids are copied from the stored user, so the location sheet opens at the user's
        // current place. If the sheet is never used, send passes these same ids back unchanged.
        User user = DataCenter.user.getUser();
        province_id = user.getProvince_id();
        city_id = user.getCity_id();
        district_id = user.getDistrict_id();

        ll_avatar = (LinearLayout) findViewById(R.id.ll_avatar);
        riv_avatar = (RoundAngleImageView) findViewById(R.id.riv_avatar);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        //左上，标题
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        // Back button. It compares the fields with the stored user and asks for confirmation only
        // if something differs. Example: stored nickname "Li", field "Li", same location label and
        // no new avatar gives has_changed false and an immediate finish. Clearing the field while
        // "Li" is stored counts as a change. An empty location label never does.
        head_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                has_changed = false;
                User user = DataCenter.user.getUser();
                String nickname = et_nickname.getText().toString();
                if (!TextUtils.isEmpty(nickname)) {
                    if (TextUtils.isEmpty(user.getNickname()) || !nickname.equals(user.getNickname())) {
                        has_changed = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(user.getNickname())) {
                        has_changed = true;
                    }
                }
                String location = tv_location.getText().toString();
                // The label is compared as text with the stored address name. It only differs
                // after 确定 in the location sheet writes a new one.
                if (!TextUtils.isEmpty(location) && (TextUtils.isEmpty(user.getAddr_zh_name()) || !location.equals(user.getAddr_zh_name()))) {
                    has_changed = true;
                }
                if (change_avatar) {
                    has_changed = true;
                }
                if (has_changed) {
                    // A new confirmation dialog is built on each back tap with unsaved changes. 确定
                    // closes the screen and 取消 only closes the dialog.
                    leaveDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
                    View view_new = LayoutInflater.from(context).inflate(R.layout.dialog_exam_alert, null);
                    leaveDialog.setContentView(view_new);
                    TextView tv_content = (TextView) view_new.findViewById(R.id.tv_content);
                    TextView tv_positive = (TextView) view_new.findViewById(R.id.tv_positive);
                    TextView tv_nagetive = (TextView) view_new.findViewById(R.id.tv_nagetive);
                    tv_content.setText("确定放弃这次修改吗？");


                    tv_nagetive.setText("取消");
                    tv_positive.setText("确定");
                    tv_nagetive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leaveDialog.dismiss();
                        }
                    });
                    tv_positive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                            leaveDialog.dismiss();
                        }
                    });
                    leaveDialog.show();
                    leaveDialog.setCanceledOnTouchOutside(true);
                } else {
                    finish();
                }

            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        ((TextView) findViewById(R.id.head_title)).setText("个人信息");
        ll_avatar.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        ImageLoader imageLoader = ImageLoader
                .getInstance();
        // The stored avatar URL is shown first; a newly cut picture replaces it on request 203.
        imageLoader.displayImage(user.getAvatar(), riv_avatar);
        if (!TextUtils.isEmpty(user.getNickname())) {
            et_nickname.setText(user.getNickname());
        }
        if (!TextUtils.isEmpty(user.getAddr_zh_name())) {
            tv_location.setText(user.getAddr_zh_name());
        }
    }

    //初始化 上传图片的对话框
    private void initPicsDialog() {
        // The three choices are camera, gallery picker or cancel; each one closes the dialog after
        // acting.
        picDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_pic, null);
        picDialog.setContentView(view);
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_photos = (TextView) view.findViewById(R.id.tv_photos);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicFromCamera();
                picDialog.dismiss();
            }
        });
        tv_photos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is asked for a single picture ("num" 1). Its result arrives on
                // request 201 as a map of ImageItem.
                Intent intent = new Intent(context, ChoosePicsActivity.class);
                intent.putExtra("num", 1);
                startActivityForResult(intent, 201);
                picDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                picDialog.dismiss();
            }
        });
    }

    //拍照获取图片
    protected void selectPicFromCamera() {
        // Stops with a toast when external storage is not working. Otherwise the capture file is
        // named by the current time in milliseconds under the app cache directory.
        if (!BaseUtils.getSDCardWorking(context)) {
            Toast.makeText(context, "外部存储不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraFile = new File(BaseUtils.getAPPChaCheFile(this), System.currentTimeMillis() + ".png");
        // The parent directories are created first, so the camera app has a place to write the
        // file given in EXTRA_OUTPUT.
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(
                                android.provider.MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(cameraFile)),
                202);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code leads to the next step: 201 and 202 both call cutPicture, whose result
        // comes back as 203.
        switch (requestCode) {
            case 201: {
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    HashMap<String, ImageItem> upLoadImageInfos = (HashMap<String, ImageItem>) extras
                            .getSerializable("datas");
                    if (upLoadImageInfos.size() > 0) {
                        // Takes the ImageItem whose key comes first in the map's key set. The
                        // picker was asked for one picture, and an empty map does nothing.
                        cutPicture(upLoadImageInfos.get(upLoadImageInfos.keySet().toArray()[0]).imagePath);
                    }
                }
            }
            break;
            case 202: {
                // This step goes by whether the capture file exists, not by resultCode.
                if (cameraFile != null && cameraFile.exists()) {
                    cutPicture(cameraFile.getPath());
                }
            }
            break;
            case 203: {
                // PicCutActivity returns the path of the square it saved.
                if (resultCode == RESULT_OK && data != null) {
                    imagePath = data.getStringExtra("image");
                    if (riv_avatar != null) {
                        ImageLoader.getInstance().displayImage("file:///" + imagePath, riv_avatar);
                        change_avatar = true;
                    }
                }
            }
        }
    }

    /**
     * Opens the square cut of the picked or captured picture; its result comes back as 203.
     */
    private void cutPicture(String path) {
        ImageItem item = new ImageItem();
        item.imagePath = path;
        Intent intent = new Intent(context, PicCutActivity.class);
        intent.putExtra("image", item);
        startActivityForResult(intent, 203);
    }

    @Subscribe
    public void uploadImgCallBack(UploadImageEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the settings screen for a view with this id. The listeners set in initView are
            // on ll_avatar, tv_submit and ll_location.
            case R.id.iv_setting: {
                startActivity(new Intent(context, SettingActivity.class));
            }
            break;
            case R.id.ll_avatar: {
                //修改头像
                picDialog.show();
            }
            break;
            case R.id.ll_location: {
                // Saves the ids as they are when the sheet opens, so 取消 can restore them after
                // scrolling has changed the live fields.
                locationOnOpen = new int[]{province_id, city_id, district_id};
                showDialogLocation();
            }
            break;
            case R.id.tv_submit: {
                String nickname = et_nickname.getText().toString();
                // An empty nickname is rejected with a toast before anything is uploaded or sent.
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (change_avatar) {
                    //修改了头像
                    DataCenter.uploadImg(context, imagePath);
                } else {
                    send(null);
                }
            }
            break;
        }
    }

    /**
     * Sends the avatar URL (null when no new picture was uploaded), the nickname and the three
     * location ids. A nickname equal to the stored one goes as an empty string; for example,
     * stored "Li" and field "Li" send "". The ids are whatever the location sheet or initView left
     * in the fields.
     */
    public void send(String avatar) {
        String nickname = et_nickname.getText().toString();
        if (nickname.equals(DataCenter.user.getUser().getNickname())) {
            nickname = "";
        }
        DataCenter.updateUserInfo(context, avatar, nickname, province_id, city_id, district_id);
    }

    @Subscribe
    public void getUserInfo(RefreshUserInfoEvent event) {
        // Closes the screen once the user info has been refreshed after a save.
        finish();
    }

    @Subscribe
    public void upLoadFinished(UploadImageEvent event) {
        // A missing image means the upload failed. The user gets a toast, the loading dialog is
        // dismissed, and nothing is sent.
        if (event.img != null) {
            send(event.img.getUrl());
        } else {
            Toast.makeText(context, "头像上传失败！", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }

    /**
     * Positions of the chosen province in provinces, the chosen city in that province's list, and
     * the chosen district in that city's list. 确定 reads the selection through these indices, and
     * reopening the sheet puts the wheels back at them.
     */
    private int pindex = 0;
    private int cindex = 0;
    private int dindex = 0;
    /**
     * The province, city and district ids as the user opens the sheet. 取消 puts them back, sets
     * the wheel positions to 0 and drops the province list, so the next open looks the positions
     * up as the first one does.
     */
    private int[] locationOnOpen;
    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_district;
    private Dialog locationDialog;
    private LocationAdapter padapter;
    private LocationAdapter cadapter;
    private LocationAdapter dadapter;
    private int province_id;
    private int city_id;
    private int district_id;
    /**
     * An empty list means the provinces are not loaded yet; showDialogLocation then requests them
     * instead of showing the sheet.
     */
    ArrayList<Location> provinces = new ArrayList<>();
    /**
     * Child lists keyed by String.valueOf of the parent id. City lists (keyed by province id) and
     * district lists (keyed by city id) share this one map, and every non-province reply in
     * getLocations is stored here.
     */
    HashMap<String, ArrayList<Location>> locations = new HashMap<>();
    private boolean has_changed = false;
    private Dialog leaveDialog;

    //选择地址
    public void showDialogLocation() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_location, null);
        LinearLayout mok = (LinearLayout) view.findViewById(R.id.ll_dialog_time_ok);
        LinearLayout mcancle = (LinearLayout) view.findViewById(R.id.ll_dialog_time_cancel);
        TextView tv_dialog_time_and_price = (TextView) view.findViewById(R.id.tv_dialog_time_and_price);
        tv_dialog_time_and_price.setText("请选择");
        wv_province = (WheelView) view.findViewById(R.id.wv_province);
        wv_city = (WheelView) view.findViewById(R.id.wv_city);
        wv_district = (WheelView) view.findViewById(R.id.wv_district);
        if (provinces.size() == 0) {
            DataCenter.loadLocations(context, 0, 0);
        } else {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            locationDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            wv_province.setVisibleItems(5);
            wv_province.setCyclic(false);
            padapter = new LocationAdapter(provinces);
            wv_province.setAdapter(padapter);

            wv_city.setVisibleItems(5);
            wv_city.setCyclic(false);

            // The city and district wheels are filled from the cache for the current ids. When an
            // id is 0 or its list is not cached yet, they stay empty until a getLocations reply
            // fills them.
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

            // 确定 needs all three ids to be non-zero, then builds the result from the indices.
            // Example: pindex 2, cindex 0, dindex 3 gives provinces[2], the first city of its
            // list, and the fourth district of that city's list. If a list is missing or empty the
            // sheet stays open.
            mok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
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


            mcancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    province_id = locationOnOpen[0];
                    city_id = locationOnOpen[1];
                    district_id = locationOnOpen[2];
                    pindex = cindex = dindex = 0;
                    provinces = new ArrayList<>();
                    locationDialog.dismiss();
                }
            });

            // Choosing a province resets the city and district wheels to their first entries.
            // Uncached cities empty both wheels and are requested with type 1; uncached districts
            // of the first city are requested with type 2.
            wv_province.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // The early return for an empty provinces list keeps the index from being used
                    // on that list.
                    int newValue = wheel.getCurrentItem();
                    if (provinces.size() == 0) {
                        return;
                    }
                    Location province = provinces.get(newValue);
                    pindex = newValue;
                    ArrayList<Location> citys = locations.get(String.valueOf(province.getId()));
                    province_id = province.getId();
                    if (citys == null) {
                        cadapter = new LocationAdapter(new ArrayList<Location>());
                        wv_city.setAdapter(cadapter);

                        dadapter = new LocationAdapter(new ArrayList<Location>());
                        wv_district.setAdapter(dadapter);
                        DataCenter.loadLocations(context, province.getId(), 1);
                    } else {
                        cadapter = new LocationAdapter(citys);
                        wv_city.setAdapter(cadapter);
                        if (citys.size() > 0) {
                            city_id = citys.get(0).getId();
                            ArrayList<Location> districts = locations.get(String.valueOf(citys.get(0).getId()));
                            if (districts == null) {
                                dadapter = new LocationAdapter(new ArrayList<Location>());
                                wv_district.setAdapter(dadapter);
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
                    wv_city.setCurrentItem(0);
                    cindex = 0;
                    wv_district.setCurrentItem(0);
                    dindex = 0;
                }
            });

            // Choosing a city resets the district wheel to its first entry. An uncached district
            // list is requested with type 2, and the reply fills the wheel only if city_id still
            // matches.
            wv_city.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int newValue = wheel.getCurrentItem();
                    Location province = provinces.get(pindex);
                    ArrayList<Location> citys = locations.get(String.valueOf(province.getId()));
                    // Without a cached city list for the current province there is nothing to
                    // index, so the scroll is ignored.
                    if (citys == null || citys.size() == 0) {
                        return;
                    }
                    Location city = citys.get(newValue);
                    cindex = newValue;
                    city_id = city.getId();
                    ArrayList<Location> districts = locations.get(String.valueOf(city.getId()));
                    if (districts == null) {
                        dadapter = new LocationAdapter(new ArrayList<Location>());
                        wv_district.setAdapter(dadapter);
                        DataCenter.loadLocations(context, city.getId(), 2);
                    } else {
                        dadapter = new LocationAdapter(districts);
                        wv_district.setAdapter(dadapter);
                    }
                    wv_district.setCurrentItem(0);
                    dindex = 0;
                }
            });

            // Choosing a district only records its id and index; the label is written when 确定 is
            // pressed.
            wv_district.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    int newValue = wheel.getCurrentItem();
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


            // Puts the wheels back at the remembered positions. After 取消 these are 0, and
            // getLocations looks them up again on the next open.
            wv_province.setCurrentItem(pindex);
            wv_city.setCurrentItem(cindex);
            wv_district.setCurrentItem(dindex);


            locationDialog.setContentView(view);
            locationDialog.show();
            // The sheet can close only through its two buttons, so it never closes without either
            // applying the choice or restoring the ids saved on opening.
            locationDialog.setCancelable(false);

            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = locationDialog.getWindow().getAttributes();
            // Widens the dialog window to the full display width.
            lp.width = display.getWidth(); //设置宽度
            locationDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Handles every loadLocations reply. An event.id of 0 means the province list; any other id is
     * the parent of event.data. Type 1 comes from the province wheel, type 2 from the city wheel
     * or the type 1 chain, and type 3 from positioning at the stored place. Example with stored
     * ids 5/50/500: provinces arrive, pindex is found and loadLocations(5, 3) is sent. The cities
     * of 5 arrive, cindex is found and loadLocations(50, 3) is sent. The districts of 50 arrive
     * and dindex is found.
     */
    @Subscribe
    public void getLocations(LoadLocationsEvent event) {
        if (event.id == 0) {
            provinces = event.data;
            if (provinces.size() > 0) {
                // With a known province, its index is looked up and its cities are requested for
                // positioning. If the id is not in the list, pindex keeps its old value.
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
                    // With no stored province, the first province becomes the default and its
                    // cities are requested.
                    DataCenter.loadLocations(context, provinces.get(0).getId(), 3);

                    province_id = provinces.get(0).getId();
                }
            }
            // This runs again after the provinces arrive, because the first call only requested
            // them and returned without a dialog. Here pindex is what carries over, since
            // showDialogLocation rebuilds the wheels and re-applies it. An empty list shows no
            // dialog: calling back would only request it again, without end.
            if (provinces.size() > 0) {
                showDialogLocation();
            }
        } else {
            // The reply is cached before any id check. A late reply for a parent the user has
            // already scrolled past still lands here, and scrolling back to that parent will find
            // it.
            locations.put(String.valueOf(event.id), event.data);
            if (event.type == 1) {
                // Only the reply for the province still selected changes the wheels. The first
                // city becomes city_id, so the type 2 reply for its districts passes the check
                // below.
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
            } else if (event.type == 2) {
                // Only the reply for the city still selected fills the district wheel; the first
                // district becomes the selection.
                if (event.id == city_id) {
                    dadapter = new LocationAdapter(event.data);
                    wv_district.setAdapter(dadapter);
                    if (event.data.size() > 0) {
                        district_id = event.data.get(0).getId();
                        dindex = 0;
                    }
                    wv_district.setCurrentItem(0);
                }
            } else {
                locations.put(String.valueOf(event.id), event.data);
                if (event.id == province_id) {
                    cadapter = new LocationAdapter(event.data);
                    wv_city.setAdapter(cadapter);
                    dadapter = new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);
                    // With a known city, its index is searched for, and its districts are
                    // requested with type 3 to keep positioning. If the city is not in the list,
                    // cindex keeps its old value.
                    if (city_id != 0) {
                        for (int i = 0; i < event.data.size(); i++) {
                            Location location = event.data.get(i);
                            if (location.getId() == city_id) {
                                cindex = i;
                                wv_city.setCurrentItem(i);
                                break;
                            }
                        }
                        DataCenter.loadLocations(context, city_id, 3);
                    } else if (event.data.size() > 0) {
                        DataCenter.loadLocations(context, event.data.get(0).getId(), 3);
                        city_id = event.data.get(0).getId();
                    }
                } else if (event.id == city_id) {
                    dadapter = new LocationAdapter(event.data);
                    wv_district.setAdapter(dadapter);
                    // With a known district, its index in the new list becomes dindex. If it is
                    // absent, dindex and the wheel stay where they were.
                    if (district_id != 0) {
                        for (int i = 0; i < event.data.size(); i++) {
                            Location location = event.data.get(i);
                            if (location.getId() == district_id) {
                                dindex = i;
                                wv_district.setCurrentItem(i);
                                break;
                            }
                        }
                    } else {
                        // With no district yet, the first one becomes district_id; an empty list
                        // leaves it at 0.
                        if (event.data.size() > 0) {
                            district_id = event.data.get(0).getId();
                        }
                    }
                }
            }
        }
    }


}
