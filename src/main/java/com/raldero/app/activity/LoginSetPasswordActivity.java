/*
 * Lets a user who has just signed in with the WeChat flow set a password and pick a province, city
 * and district, then registers them and forwards the user on. The location sheet is built by
 * showDialogLocation, which only shows itself once the province list is cached. Otherwise it
 * requests that list, and getLocations calls back into it when the reply arrives on the event bus.
 * The two methods share the id fields (0 means not chosen), the wheel index fields and a cache of
 * child lists. getLocations also chains requests that restore a saved province, city and district,
 * and onRegisterResult reacts to the registration reply.
 */
package com.raldero.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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

import com.base.AppBus;
import com.base.BaseActivity;
import com.base.DataCenter;
import com.base.view.wheelview.OnWheelScrollListener;
import com.base.view.wheelview.WheelView;
import com.raldero.app.R;
import com.raldero.app.adapter.LocationAdapter;
import com.raldero.app.bean.Location;
import com.raldero.app.bean.User;
import com.raldero.app.events.CloseLoginEvent;
import com.raldero.app.events.LoadLocationsEvent;
import com.raldero.app.events.WxRegisterEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginSetPasswordActivity extends BaseActivity {

    private EditText et_pwd;
    private EditText et_pwd2;
    private TextView tv_resetpwd;
    private LinearLayout ll_location;
    private TextView tv_location;
    private Dialog locationDialog;
    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_district;
    /**
     * The province list, replaced as a whole by each province reply in getLocations.
     */
    ArrayList<Location> provinces=new ArrayList<Location>();
    /**
     * Cache of child lists keyed by the parent's id as a string: a province id maps to its cities
     * and a city id to its districts. A key that is absent means the list was never fetched. A key
     * holding an empty list means it was fetched and came back empty.
     */
    HashMap<String,ArrayList<Location>> locations=new HashMap<String,ArrayList<Location>>();
    private LocationAdapter padapter;
    private LocationAdapter cadapter;
    private LocationAdapter dadapter;
    /**
     * The chosen ids, sent as they are on registration; 0 stands for nothing chosen at that level.
     */
    private int province_id=0;
    private int city_id=0;
    private int district_id=0;
    /**
     * Positions of the wheels within the province list and within the cached city and district
     * lists. They must agree with the ids above, because the OK button reads the Location back by
     * position.
     */
    private int pindex=0;
    private int cindex=0;
    private int dindex=0;
    /** The ids and positions as the user opens the sheet; 取消 puts them back. */
    private int[] locationOnOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_set_pwd;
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
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("设置密码");
        et_pwd=(EditText)findViewById(R.id.et_pwd);
        et_pwd2=(EditText)findViewById(R.id.et_pwd2);
        tv_resetpwd=(TextView)findViewById(R.id.tv_resetpwd);
        ll_location=(LinearLayout)findViewById(R.id.ll_location);
        tv_location=(TextView)findViewById(R.id.tv_location);

        // Checks run in order, and only the first failing check shows a message. When both fields
        // are filled and equal, the password is sent together with whatever location ids are held,
        // which may still be 0 if the sheet was never confirmed.
        tv_resetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd=et_pwd.getText().toString();
                String pwd2=et_pwd2.getText().toString();
                if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(pwd2)){
                    Toast.makeText(context,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                }else if(!pwd.equals(pwd2)){
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    DataCenter.wxregister(context,pwd,province_id,city_id,district_id);
                }
            }
        });

        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationOnOpen=new int[]{province_id,city_id,district_id,pindex,cindex,dindex};
                showDialogLocation();
            }
        });
    }
    /**
     * Reply to DataCenter.wxregister. If no user is held afterwards, nothing happens and this
     * screen stays open.
     */
    @Subscribe
    public void onRegisterResult(WxRegisterEvent event){
        if(DataCenter.user.getUser()!=null){
            User user=DataCenter.user.getUser();
            // A user with at least one child goes straight to the home screen. Any other user is
            // sent to child editing, marked as a first-time visit.
            if(user.getChildrens()!=null && user.getChildrens().size()>0){
                Intent intent=new Intent(context,HomeActivity.class);
                startActivity(intent);
            }else{
                Intent intent=new Intent(context,UserEditChildInfoActivity.class);
                intent.putExtra("from","first");
                startActivity(intent);
            }
            // Asks the other login screens listening on the bus to close before this one finishes,
            // so the back stack does not lead back into login.
            AppBus.getInstance().post(new CloseLoginEvent());
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The wheel fields are reassigned from a freshly inflated view on every call, even when only a
     * request is sent. So when getLocations runs before the dialog exists, it moves those wheels,
     * and the fields used at the end of this method hold the position.
     */
    public void showDialogLocation(){
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_choose_location,null);
        LinearLayout mok=(LinearLayout)view.findViewById(R.id.ll_dialog_time_ok);
        LinearLayout mcancle=(LinearLayout)view.findViewById(R.id.ll_dialog_time_cancel);
        TextView tv_dialog_time_and_price=(TextView)view.findViewById(R.id.tv_dialog_time_and_price);
        tv_dialog_time_and_price.setText("请选择");
        wv_province=(WheelView)view.findViewById(R.id.wv_province);
        wv_city=(WheelView)view.findViewById(R.id.wv_city);
        wv_district=(WheelView)view.findViewById(R.id.wv_district);
        // With no provinces yet, or none chosen (取消 on a first open puts back 0), this only
        // requests them and shows nothing. getLocations calls back into this method once the
        // list arrives.
        if(provinces.size()==0||province_id==0) {
            DataCenter.loadLocations(context, 0, 0);
        }else{
            // Each successful call builds a new dialog and new listeners, so any sheet already
            // showing is closed first rather than stacked.
            if(locationDialog!=null && locationDialog.isShowing()){
                locationDialog.dismiss();
            }
            locationDialog= new Dialog(this, R.style.ActionSheetDialogStyle);
            wv_province.setVisibleItems(5);
            wv_province.setCyclic(false);
            padapter=new LocationAdapter(provinces);
            wv_province.setAdapter(padapter);

            wv_city.setVisibleItems(5);
            wv_city.setCyclic(false);
            // City and district wheels are filled only from the cache. A list that has not arrived
            // yet shows empty until getLocations refills the wheel.
            if(province_id!=0){
                ArrayList<Location> citys=locations.get(String.valueOf(province_id));
                if(citys!=null){
                    cadapter=new LocationAdapter(citys);
                }else{
                    cadapter=new LocationAdapter(new ArrayList<Location>());
                }
            }else{
                cadapter=new LocationAdapter(new ArrayList<Location>());
            }
            wv_city.setAdapter(cadapter);

            wv_district.setVisibleItems(5);
            wv_district.setCyclic(false);
            if(city_id!=0){
                ArrayList<Location> districts=locations.get(String.valueOf(city_id));
                if(districts!=null){
                    dadapter=new LocationAdapter(districts);
                }else{
                    dadapter=new LocationAdapter(new ArrayList<Location>());
                }
            }else{
                dadapter=new LocationAdapter(new ArrayList<Location>());
            }
            wv_district.setAdapter(dadapter);

            // OK does nothing, and the sheet stays open, unless all three ids are set and both
            // child lists are cached and non-empty. The names shown and the ids stored are read
            // back from the lists by wheel position, not taken from the ids held.
            mok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(province_id==0||city_id==0||district_id==0){
                    }else{
                        Location province=LoginSetPasswordActivity.this.provinces.get(pindex);
                        ArrayList<Location> citys=locations.get(String.valueOf(province.getId()));
                        if(citys==null||citys.size()==0){
                        }else{
                            Location city=citys.get(cindex);
                            ArrayList<Location> districts=locations.get(String.valueOf(city.getId()));
                            if(districts==null||districts.size()==0){
                            }else{
                                Location district=districts.get(dindex);
                                province_id=province.getId();
                                city_id=city.getId();
                                district_id=district.getId();
                                tv_location.setText(province.getName()+" "+city.getName()+" "+district.getName());
                                locationDialog.dismiss();
                            }
                        }
                    }
                }
            });
            // Undoes any scrolling done in the sheet by restoring the snapshot taken when it was
            // opened.
            mcancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    province_id=locationOnOpen[0];
                    city_id=locationOnOpen[1];
                    district_id=locationOnOpen[2];
                    pindex=locationOnOpen[3];
                    cindex=locationOnOpen[4];
                    dindex=locationOnOpen[5];
                    locationDialog.dismiss();
                }
            });
            // Selecting a province resets the city and district wheels to their first row. Any
            // list not yet cached is requested with type 1 (cities) or type 2 (districts), and its
            // wheel stays empty until the reply arrives.
            wv_province.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }
                public void onScrollingFinished(WheelView wheel) {
                    int newValue = wheel.getCurrentItem();
                    if(LoginSetPasswordActivity.this.provinces.size()==0){

                    }else{
                        Location province=LoginSetPasswordActivity.this.provinces.get(newValue);
                        pindex=newValue;
                        ArrayList<Location> citys=locations.get(String.valueOf(province.getId()));
                        province_id=province.getId();
                        // With the cities unknown, both lower wheels are cleared so they cannot
                        // show the previous province's entries. city_id keeps its old value until
                        // the type 1 reply sets it.
                        if(citys==null){
                            cadapter=new LocationAdapter(new ArrayList<Location>());
                            wv_city.setAdapter(cadapter);
                            dadapter=new LocationAdapter(new ArrayList<Location>());
                            wv_district.setAdapter(dadapter);
                            DataCenter.loadLocations(context,province.getId(),1);
                        }else{
                            cadapter=new LocationAdapter(citys);
                            wv_city.setAdapter(cadapter);
                            // Example: with the cities cached as [A, B] and A's districts not
                            // cached, city_id becomes A's id, the district wheel is cleared and
                            // A's districts are requested with type 2.
                            if(citys.size()>0){
                                city_id=citys.get(0).getId();
                                ArrayList<Location> districts=locations.get(String.valueOf(citys.get(0).getId()));
                                if(districts==null){
                                    dadapter=new LocationAdapter(new ArrayList<Location>());
                                    wv_district.setAdapter(dadapter);
                                    DataCenter.loadLocations(context,citys.get(0).getId(),2);
                                }else{
                                    dadapter=new LocationAdapter(districts);
                                    wv_district.setAdapter(dadapter);
                                }
                            }else{
                                dadapter=new LocationAdapter(new ArrayList<Location>());
                                wv_district.setAdapter(dadapter);
                            }
                        }
                        wv_city.setCurrentItem(0);
                        cindex=0;
                        wv_district.setCurrentItem(0);
                        dindex=0;
                    }

                }
            });

            // Choosing a city reads the list through pindex rather than province_id, so the two
            // must match. When that list is missing or empty, the city index and id are left
            // unchanged.
            wv_city.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }
                public void onScrollingFinished(WheelView wheel) {
                    int newValue = wheel.getCurrentItem();
                    Location province=LoginSetPasswordActivity.this.provinces.get(pindex);
                    ArrayList<Location> citys=locations.get(String.valueOf(province.getId()));
                    if(citys==null||citys.size()==0){

                    }else{
                        Location city=citys.get(newValue);
                        cindex=newValue;
                        city_id=city.getId();
                        ArrayList<Location> districts =locations.get(String.valueOf(city.getId()));
                        // If the districts are not cached, they are requested with type 2. The
                        // district wheel stays empty until getLocations receives the list for this
                        // same city_id.
                        if(districts==null){
                            dadapter=new LocationAdapter(new ArrayList<Location>());
                            wv_district.setAdapter(dadapter);
                            DataCenter.loadLocations(context,city.getId(),2);
                        }else{
                            dadapter=new LocationAdapter(districts);
                            wv_district.setAdapter(dadapter);
                        }
                        wv_district.setCurrentItem(0);
                        dindex=0;
                    }
                }
            });

            // Only the district id and index change here, and only when both parent lists are
            // cached and non-empty.
            wv_district.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }
                public void onScrollingFinished(WheelView wheel) {
                    int newValue = wheel.getCurrentItem();
                    Location province=LoginSetPasswordActivity.this.provinces.get(pindex);
                    ArrayList<Location> citys=locations.get(String.valueOf(province.getId()));
                    if(citys==null||citys.size()==0){
                    }else{
                        Location city=citys.get(cindex);
                        ArrayList<Location> districts=locations.get(String.valueOf(city.getId()));
                        if(districts==null||districts.size()==0){
                        }else{
                            Location district=districts.get(newValue);
                            district_id=district.getId();
                            dindex=newValue;
                        }
                    }
                }
            });
            // Positions are applied after the adapters are set, so that reopening the sheet shows
            // the saved choice or the one restored by getLocations.
            wv_province.setCurrentItem(pindex);
            wv_city.setCurrentItem(cindex);
            wv_district.setCurrentItem(dindex);
            locationDialog.setContentView(view);
            locationDialog.show();
            // Back presses and outside touches cannot close the sheet, so it closes only through
            // OK or cancel.
            locationDialog.setCancelable(false);
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = locationDialog.getWindow().getAttributes();
            // Stretches the sheet to the full screen width; the attributes are changed after show
            // so that they apply to the window that was created.
            lp.width = display.getWidth();
            locationDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Handles every location reply. Type 1 and 2 replies come from scrolling, and type 3 replies
     * form the restore chain. Every list except the province list is cached under its parent id
     * before it is used.
     */
    @Subscribe
    public void getLocations(LoadLocationsEvent event){
        if(event.id==0){//id为0时返回的是省份列表
            provinces=event.data;
            if(provinces.size()>0){
                // Example: with provinces of ids 11 and 12 and none chosen, province_id becomes 11
                // and 11's cities are requested with type 3. pindex stays 0, which already points
                // at 11.
                if(province_id>0){
                    DataCenter.loadLocations(context,province_id,3);
                    for(int i=0;i<provinces.size();i++){
                        Location location=provinces.get(i);
                        if(location.getId()==province_id) {
                            pindex=i;
                            wv_province.setCurrentItem(i);
                            break;
                        }
                    }
                }else{
                    DataCenter.loadLocations(context,provinces.get(0).getId(),3);
                    province_id=provinces.get(0).getId();
                }
            }
            // Re-enter now that provinces are filled. This time the dialog is built and shown. An
            // empty list shows none: re-entering would only request it again, without end.
            if(provinces.size()>0){
                showDialogLocation();
            }
        }else{
            // A reply is cached even when it is no longer wanted, so that a later scroll back to
            // that parent finds it without a new request.
            locations.put(String.valueOf(event.id),event.data);
            if(event.type==1){//返回所选省份下的城市
                // A reply for a province other than the one now selected is dropped. The user may
                // have scrolled on before it arrived, and filling the wheel would show the wrong
                // cities.
                if(event.id==province_id){
                    cadapter=new LocationAdapter(event.data);
                    wv_city.setAdapter(cadapter);
                    dadapter=new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);
                    // Selects the first city and requests its districts with type 2. An empty list
                    // leaves city_id at its old value.
                    if(event.data.size()>0){
                        DataCenter.loadLocations(context,event.data.get(0).getId(),2);
                        city_id=event.data.get(0).getId();
                        cindex=0;
                    }
                    wv_city.setCurrentItem(0);
                }
            }else if(event.type==2){//返回所选城市下的区县
                // As for cities, a district list for a city that is no longer selected is ignored.
                if(event.id==city_id){
                    dadapter=new LocationAdapter(event.data);
                    wv_district.setAdapter(dadapter);
                    if(event.data.size()>0){
                        district_id=event.data.get(0).getId();
                        dindex=0;
                    }
                    wv_district.setCurrentItem(0);
                }
            }else{//初始加载，恢复已选的城市和区县
                // In the restore chain, a province reply finds the saved city's row, or takes the
                // first city, and requests that city's districts with type 3. That reply then ends
                // in the branch below.
                locations.put(String.valueOf(event.id),event.data);
                if(event.id==province_id){
                    cadapter=new LocationAdapter(event.data);
                    wv_city.setAdapter(cadapter);
                    dadapter=new LocationAdapter(new ArrayList<Location>());
                    wv_district.setAdapter(dadapter);
                    // If the saved city id is not in the list, cindex keeps its old value, but the
                    // districts are still requested for the saved city id.
                    if(city_id!=0){
                        for(int i=0;i<event.data.size();i++){
                            Location location=event.data.get(i);
                            if(location.getId()==city_id) {
                                cindex=i;
                                wv_city.setCurrentItem(i);
                                break;
                            }
                        }
                        DataCenter.loadLocations(context,city_id,3);
                    }else if(event.data.size()>0){
                        DataCenter.loadLocations(context,event.data.get(0).getId(),3);
                        city_id=event.data.get(0).getId();
                    }
                }else if(event.id==city_id){
                    dadapter=new LocationAdapter(event.data);
                    wv_district.setAdapter(dadapter);
                    if(district_id!=0){
                        for(int i=0;i<event.data.size();i++){
                            Location location=event.data.get(i);
                            if(location.getId()==district_id) {
                                dindex=i;
                                wv_district.setCurrentItem(i);
                                break;
                            }
                        }
                    }else{
                        if(event.data.size()>0)
                            district_id=event.data.get(0).getId();
                    }
                }
            }
        }
    }
}
