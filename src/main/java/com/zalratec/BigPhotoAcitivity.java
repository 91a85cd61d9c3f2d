/*
 * Shows the photos of one album bucket full-screen in a swipeable pager and lets the user toggle
 * each one in or out of a selection capped at maxnum. onCreate reads the bucket index, the
 * selection map, a 1-based start position, the cap and the first page's checked state from the
 * launching intent. The page listener and onClick both find the current photo through dataList
 * then dataMap and test its imageId against imgItems. Confirm returns the edited map under
 * "imgItems" with RESULT_OK, and back returns RESULT_CANCELED. Each page decodes its bitmap
 * through getimage, scaled down to the screen size.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BigPhotoAcitivity extends Activity implements
View.OnClickListener  {
	

	/**
	 * Only the image callback's log messages use this tag.
	 */
	private static final String TAG = "BigPhotoAcitivity2";
	private RelativeLayout choose;
	private ImageView choose_iv;
	private TextView activity_choose_bigphoto_upload_count;
	private LinearLayout activity_choose_bigphoto_back;
	private LinearLayout activity_choose_bigphoto_confirm;
	/**
	 * Selection keyed by imageId, received from the caller and changed in place; it is returned
	 * whole on confirm.
	 */
	private HashMap<String, ImageItem> imgItems;
	
	/**
	 * dataList gives the image id for each pager position, and dataMap turns that id into its
	 * ImageItem.
	 */
	ArrayList<String> dataList;
	HashMap<String,ImageItem> dataMap;
	private MyViewPager2 vp;
	private AlbumHelper helper;
	
	/**
	 * If the intent has no "maxnum", this stays 0 and no photo can be newly selected.
	 */
	private int maxnum; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_pic_activity_bigphoto2);
		choose=(RelativeLayout) findViewById(R.id.choose);
		choose.setOnClickListener(this);
		choose_iv = (ImageView) findViewById(R.id.choose_iv);
		
		activity_choose_bigphoto_upload_count = (TextView) findViewById(R.id.activity_choose_bigphoto_upload_count);
		activity_choose_bigphoto_back = (LinearLayout) findViewById(R.id.activity_choose_bigphoto_back);
		activity_choose_bigphoto_confirm = (LinearLayout) findViewById(R.id.activity_choose_bigphoto_confirm);
		
		activity_choose_bigphoto_confirm.setOnClickListener(this);
		activity_choose_bigphoto_back.setOnClickListener(this);

		helper = AlbumHelper.getHelper();	
		// Reuses the AlbumHelper the picker already initialised; the "bucket" extra is the same
		// list index the grid adapter is showing.
		ImageBucket bucket = helper.getImagesBucketList(false).get(getIntent().getExtras().getInt("bucket"));
        dataList =  bucket.idList;
        dataMap = bucket.imageMap; 
		imgItems = (HashMap<String, ImageItem>) getIntent().getExtras().getSerializable("imgItems");
		// The grid adapter sends position + 1, which is why setCurrentItem subtracts 1 below.
		int position = getIntent().getIntExtra("position", -1);
		maxnum = getIntent().getIntExtra("maxnum",0);
		// The first page's checkmark comes from the caller, because the page listener only updates
		// it when another page is selected.
		boolean isSelected = getIntent().getBooleanExtra("isSelected", false);
		// Counter text is "selected/max", e.g. 2 chosen with a cap of 9 shows "2/9".
		activity_choose_bigphoto_upload_count.setText(imgItems.size()+"/"+maxnum);
		if (isSelected) {
			choose_iv.setVisibility(View.VISIBLE);
		} else {
			choose_iv.setVisibility(View.GONE);
		}

		vp = (MyViewPager2) findViewById(R.id.vp);		
		vp.setAdapter(new MyAdapter());
		vp.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Skips the lookup when the bucket is empty, so there is no index to read.
				if (dataList.size() > 0) {
					ImageItem item = dataMap.get(dataList.get(position));
					if (imgItems.get(item.imageId) != null) {
						choose_iv.setVisibility(View.VISIBLE);
					} else {
						choose_iv.setVisibility(View.GONE);
					}
				}
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Set after the listener is attached, so moving to a new page also updates the checkmark.
		// For example, tapping grid cell 4 sends 5, and the pager opens at page 4.
		vp.setCurrentItem(position - 1);
	}
	
    /**
     * Builds one ImageView per page on demand; the pager supplies the container and asks for pages
     * near the current one.
     */
    private class MyAdapter extends PagerAdapter {
   		@Override
   		public int getCount() {
   			return dataList.size();
   		}
   		@Override
   		public boolean isViewFromObject(View view, Object object) {
   			return view == object;
   		}
   		@Override
   		public Object instantiateItem(ViewGroup container, int position) {
   			ImageView im = new ImageView(BigPhotoAcitivity.this);
   			ImageItem item = dataMap.get(dataList.get(position));
   			// Decodes the full file on the UI thread each time a page is created; nothing is
   			// cached between pages.
   			im.setImageBitmap(getimage(item.imagePath));
   			container.addView(im);
   			return im;
   		}
   		/**
   		 * Removes the page's view so pages dropped by the pager do not stay attached; the
   		 * container is cast to MyViewPager2.
   		 */
   		@Override
   		public void destroyItem(View container, int position, Object object) {
   			((MyViewPager2) container).removeView((View) object);
   		}
   	}


    /**
     * Decodes in two passes: first bounds only, to read the size, then the real decode with a
     * sample size chosen from the screen. A portrait image wider than the screen uses outWidth /
     * screenWidth + 1, e.g. 3000x4000 on a 1080x1920 screen gives 2 + 1 = 3. A landscape image
     * taller than the screen uses outHeight / screenHeight + 1, e.g. 4000x3000 gives 1 + 1 = 2.
     * Anything else keeps 1.
     */
    private Bitmap getimage(String srcPath) {
    	BitmapFactory.Options newOpts = new BitmapFactory.Options();
    	newOpts.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(srcPath, newOpts);
    	newOpts.inJustDecodeBounds = false;
    	int w = newOpts.outWidth;
    	int h = newOpts.outHeight; 
   
   		// getScreenSize returns {width, height}, so index 1 is the height and index 0 is the
   		// width.
   		float hh = getScreenSize()[1];
    	float ww = getScreenSize()[0];
    	int sampleSize = 1;
    	if (w <= h && w > ww) {
    	sampleSize = (int) (newOpts.outWidth / ww);
    	sampleSize++;
    	} else if( w > h && h > hh){ 
    	sampleSize = (int) (newOpts.outHeight / hh);
    	sampleSize++;
    	}
   
    	// inSampleSize must be at least 1, and this floor keeps it there.
    	if (sampleSize <= 0)sampleSize = 1;   
    	newOpts.inSampleSize = sampleSize;  // 设置缩放比例

    	// ARGB_8888 uses 4 bytes per pixel, so the sample size is what keeps large photos within
    	// memory.
    	newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	return BitmapFactory.decodeFile(srcPath, newOpts);
   		}

	@Override
	public void onClick(View v) {
		// The current photo is looked up before the switch, so this runs for back and confirm
		// clicks too.
		ImageItem item = dataMap.get(dataList.get(vp.getCurrentItem()));
		switch (v.getId()) {
		case R.id.choose:
			// Tapping toggles: a photo already in the map is removed, otherwise it is added only
			// while under the cap.
			ImageItem imageItem = imgItems.get(item.imageId);
			if (null != imageItem) {
				choose_iv.setVisibility(View.GONE);
				imgItems.remove(imageItem.imageId);
			} else {
				if (imgItems.size() < maxnum) {
					choose_iv.setVisibility(View.VISIBLE);
					imgItems.put(item.imageId, item);
				}else{
					// At the cap, a toast says at most maxnum photos can be chosen, and nothing
					// changes.
					Toast.makeText(getApplicationContext(), "最多选择"+maxnum+"张照片", Toast.LENGTH_SHORT).show();
				}
			}
			activity_choose_bigphoto_upload_count.setText(imgItems.size() + "/"+maxnum);
			break;

		case R.id.activity_choose_bigphoto_back:
			// The picker acts only on RESULT_OK, so toggles made here are thrown away on back.
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.activity_choose_bigphoto_confirm:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The whole map goes back to the picker, which replaces its own selection with it.
			bundle.putSerializable("imgItems", imgItems);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Queries the default display each call and returns its size in pixels as {width, height}.
	 */
	private int[] getScreenSize() { 
		int[] wh=new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		wh[0]=dm.widthPixels;
		wh[1]=dm.heightPixels;
		return wh;
	}
	
    /**
     * Applies a loaded bitmap only when the first extra parameter matches the ImageView's tag, so
     * a view reused for another photo keeps the right image.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		public void imageLoad(ImageItem item, ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};
 
}
