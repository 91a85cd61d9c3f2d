/*
 * Album picker screen. It loads the album buckets through AlbumHelper, shows the first bucket in a
 * grid, switches buckets from a sliding list and returns the chosen photos. onCreate must run init
 * first, because it initialises the helper and the bucket data; initView then looks up the views
 * that setUpViews wires. The caller passes a cap under "num" and may pass image ids under "datas"
 * to preselect. Confirm returns the selection map under "datas". Edits made in BigPhotoAcitivity
 * come back through onActivityResult and replace the adapter's map. isListLayoutShow tracks
 * whether the bucket list is open.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 选择图片
 *
 */
public class ChoosePicsActivity extends Activity implements View.OnClickListener {

	/**
	 * The big-photo screen is started with this code; onActivityResult matches it.
	 */
	public static final int REQUESTCODE_BIGPHOTOACITIVITY2 = 1000; // 大图

	private LinearLayout activity_choose_pic_back;
	private TextView tv_choose_pics_bucket_title;
	private LinearLayout activity_choose_pic_alow;
	private ImageView pic_lists_btn_arrow;
	private RelativeLayout activity_choose_pic_bucket;
	private ListView activity_choose_pic_bucket_lv;
	private GridView activity_photo_choose_gv;
	private ChooseImageGridAdapter adapter;
	private TextView pic_lists_space_bottom;
	/**
	 * show() flips this flag; callers that want the list closed set it to true first.
	 */
	private boolean isListLayoutShow = false;// 相册列表布局是否显示
	private AlbumHelper helper;
	private TextView activity_choose_pic_upload_count;
	private LinearLayout activity_choose_pic_confirm;
	/**
	 * Read from the "num" extra; if the extra is missing it stays 0, which blocks every selection.
	 */
	private int maxnum = 0;

	private List<ImageBucket> bucketList; // 相册集合
	private ArrayList<String> dataList;
	private HashMap<String, ImageItem> dataMap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pic);
		init(); // 初始化相册数据
		initView();
		setUpViews();
	}

	private void init() {
		maxnum = getIntent().getIntExtra("num", 0);
		helper = AlbumHelper.getHelper();
		// Must run before getImagesBucketList; BigPhotoAcitivity later uses the same helper
		// without calling init.
		helper.init(getApplicationContext());
		bucketList = helper.getImagesBucketList(false);
		// The grid starts on bucket 0, so the bucket list must not be empty.
		dataList = bucketList.get(0).idList;
		dataMap = bucketList.get(0).imageMap;
	}

	private void initView() {
		activity_choose_pic_back = (LinearLayout) findViewById(R.id.activity_choose_pic_back);
		tv_choose_pics_bucket_title = (TextView) findViewById(R.id.tv_choose_pics_bucket_title);
		activity_choose_pic_alow = (LinearLayout) findViewById(R.id.activity_choose_pic_alow);
		pic_lists_btn_arrow = (ImageView) findViewById(R.id.pic_lists_btn_arrow);// 相册列表箭头控件
		activity_choose_pic_bucket = (RelativeLayout) findViewById(R.id.activity_choose_pic_bucket);
		activity_choose_pic_bucket_lv = (ListView) findViewById(R.id.pic_lists_lv);
		activity_photo_choose_gv = (GridView) findViewById(R.id.activity_photo_choose_gv);
		pic_lists_space_bottom = (TextView) findViewById(R.id.pic_lists_space_bottom);
		activity_choose_pic_upload_count = (TextView) findViewById(R.id.activity_choose_pic_upload_count);
		activity_choose_pic_confirm = (LinearLayout) findViewById(R.id.activity_choose_pic_confirm);
	}

	private void setUpViews() {

		activity_choose_pic_bucket_lv.setAdapter(new ImageBucketAdapter(ChoosePicsActivity.this, bucketList));

		activity_photo_choose_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ChooseImageGridAdapter(this,maxnum);
		adapter.setDatas(dataList, dataMap);
	    // Preselection: ids equal to "-1" are skipped, and ids not found in the first bucket's map
	    // are dropped. For example, ["12","-1","99"] with only 12 present gives a map of one item
	    // and a count of 1/maxnum.
	    Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			ArrayList<String> datas = (ArrayList<String>) bundle.getSerializable("datas");
			if(datas != null && datas.size() > 0){
				HashMap<String, ImageItem> imgItems = new HashMap<String, ImageItem>();
				for (String id : datas) {
					if(!"-1".equals(id)){
						ImageItem item = dataMap.get(id);
						if(item != null){
							imgItems.put(id, item);
						}
					}
				}
				adapter.setImgItems(imgItems);
				setCountSelected(imgItems.size());
			}else{
				setCountSelected(0);
			}
		}else{
			setCountSelected(0);
		}
		// The adapter is attached after the preselection is set, so the first draw already shows
		// the checkmarks.
		activity_photo_choose_gv.setAdapter(adapter);

		activity_choose_pic_back.setOnClickListener(this);
		activity_choose_pic_alow.setOnClickListener(this);
		pic_lists_space_bottom.setOnClickListener(this);
		activity_choose_pic_confirm.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.activity_choose_pic_confirm:		
			HashMap<String, ImageItem> imgItems = adapter.getImgItems();
			// The adapter and the big-photo screen both cap additions too; this is a last check
			// before returning.
			if(imgItems.size() > maxnum){
				Toast.makeText(this, "选中照片数量已达上限", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Returns a HashMap of id to ImageItem under the same "datas" key that carried an
			// ArrayList of ids on input.
			bundle.putSerializable("datas", imgItems);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.activity_choose_pic_alow:
			show();
			break;
			
		case R.id.activity_choose_pic_back:
			finish();
			break;
			
		case R.id.pic_lists_space_bottom:
			// Tapping the space below the list always closes it: forcing the flag to true makes
			// show() take the hide branch.
			isListLayoutShow = true;
			show();
			break;
			
		}
	}
	
	/**
	 * The grid adapter calls this after each toggle, and this class calls it after preselection or
	 * a big-photo result.
	 */
	public void setCountSelected(int size) {
		activity_choose_pic_upload_count.setText(size+"/"+maxnum);
	}
	
	/** * 展示和隐藏相册列表时使用的动画 */
	protected void show() {
		if (!isListLayoutShow) {
			activity_choose_pic_bucket.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0);
			ta.setDuration(200);
			ta.setFillAfter(true);
			ta.setFillEnabled(true);

			activity_choose_pic_bucket_lv.startAnimation(ta);

			Animation rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(200);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillEnabled(true);
			pic_lists_btn_arrow.startAnimation(rotateAnimation);

			isListLayoutShow = true;
		} else {

			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			ta.setDuration(300);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);

			activity_choose_pic_bucket_lv.startAnimation(ta);
			
			// Hides the bucket container only after the 300 ms slide-up has played; hiding it at
			// once would cut the animation off.
			activity_choose_pic_bucket.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					activity_choose_pic_bucket.setVisibility(View.GONE);
					
				}
			}, 300);

			RotateAnimation ra = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(200);
			ra.setFillEnabled(true);
			ra.setFillAfter(true);
			pic_lists_btn_arrow.startAnimation(ra);

			isListLayoutShow = false;

 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_BIGPHOTOACITIVITY2:
			if (resultCode == RESULT_OK) {
				// The result is a new, deserialized map, so the adapter is pointed at it and
				// redrawn rather than patched.
				HashMap<String, ImageItem> imgItems = (HashMap<String, ImageItem>) data.getExtras().getSerializable("imgItems");
				adapter.setImgItems(imgItems);
				adapter.notifyDataSetChanged();
				setCountSelected(imgItems.size());
			}
			break;
		}
	}
	 
	@Override
	protected void onDestroy() {
		// Stops the adapter's thread pool from taking new copy tasks before the activity goes
		// away.
		adapter.shutdown();
		super.onDestroy();
	}

	/**
	 * Switches the grid to the bucket at this index and tells the adapter the index for big-photo
	 * launches. The selection map is kept across buckets. It also sets the title, scrolls to the
	 * top and closes the list.
	 */
	public void setBucket(int position) {
		ImageBucket bucket = bucketList.get(position);
		dataList = bucket.idList;
		dataMap = bucket.imageMap;
		adapter.setBucket_id(position);
		adapter.setDatas(dataList, dataMap);
		// A bucket named "all" gets the all-photos label instead of its raw name.
		if(bucket.bucketName != null && bucket.bucketName.equals("all")){
			tv_choose_pics_bucket_title.setText("全部照片");	
		}else{
			tv_choose_pics_bucket_title.setText(bucket.bucketName+"");
		}
		
		// The 100 ms delay lets the grid take the new data before scrolling to the first cell.
		activity_photo_choose_gv.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity_photo_choose_gv.setSelection(0);
			}
		}, 100);
		
		// Setting the flag first makes show() close the list.
		isListLayoutShow = true;
		show();
	}
}
