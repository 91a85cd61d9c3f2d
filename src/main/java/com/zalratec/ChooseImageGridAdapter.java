/*
 * Feeds the picker grid. Each cell shows an album thumbnail plus a checkbox that adds or removes
 * the item in imgItems, a map keyed by imageId and capped at maxnum. Tapping the picture opens
 * BigPhotoAcitivity with the selection, the bucket index and a 1-based position. The host
 * ChoosePicsActivity gets counts through setCountSelected and later reads or replaces the map.
 * Selecting an item also queues a Task on a three-thread pool that stores a standard-size copy in
 * ImageCache; shutdown should be called when the host closes.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.utils.LogUtils;
import com.raldero.app.R;
import com.zalratec.utils.ImageCache;
import com.zalratec.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChooseImageGridAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();

	/**
	 * Must be a ChoosePicsActivity, because saveSelectInfo casts it to call setCountSelected.
	 */
	Activity act;
	ArrayList<String> dataList;
	HashMap<String, ImageItem> dataMap;
	/**
	 * Loads thumbnails for ordinary items; the callback below decides whether the result is still
	 * wanted.
	 */
	BitmapCache cache;

	/**
	 * Stored as each cell's tag, so a reused cell skips findViewById.
	 */
	class Holder {
		private ImageButton button_photo_hollow2;
		private ImageView iv;
	}
	/**
	 * Keyed by imageId; setImgItems swaps in a different map rather than merging.
	 */
	private HashMap<String, ImageItem> imgItems;
	private int maxnum;
	/**
	 * Index of the bucket shown, forwarded so the big-photo screen loads the same bucket.
	 */
	public int bucket_id = 0;
	public ChooseImageGridAdapter(Activity act,int maxnum) {
		super();
		this.act = act;
		this.dataList = new ArrayList<String>();
		this.dataMap = new HashMap<String, ImageItem>();
		cache = new BitmapCache();
		imgItems = new HashMap<String, ImageItem>();
		this.maxnum = maxnum;
	}

	/**
	 * Keeps the caller's list and map objects rather than copying them, then redraws the grid.
	 */
	public void setDatas(ArrayList<String> dataList,
			HashMap<String, ImageItem> dataMap) {
		this.dataList = dataList;
		this.dataMap = dataMap;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null dataList counts as an empty grid.
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	@Override
	public ImageItem getItem(int position) {
		return dataMap.get(dataList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate is a static method of View, so calling it through the null convertView is
			// valid; the SuppressWarnings above is for this.
			convertView = convertView.inflate(act, R.layout.pic_item_image_grid2, null);
			Holder h = new Holder();
			h.iv = (ImageView) convertView.findViewById(R.id.image2);
			h.button_photo_hollow2 = (ImageButton) convertView.findViewById(R.id.button_photo_hollow2);
			h.button_photo_hollow2.setVisibility(View.VISIBLE);
			convertView.setTag(h);
		}
		final Holder holder = (Holder) convertView.getTag();
		final ImageItem item = dataMap.get(dataList.get(position));
		// The image callback compares its first extra parameter with this tag to drop bitmaps
		// meant for a cell that has since been reused.
		holder.iv.setTag(item.imagePath);
		
		// The "takephoto" tile gets a fixed icon and no checkbox. "photo" items decode their
		// thumbnail on the UI thread, and all others load through the cache.
		if (item.imageId.equals("takephoto")) {
			holder.button_photo_hollow2.setVisibility(View.GONE);
			holder.iv.setImageResource(R.drawable.icon_good_edit_takephoto);
		} else {
			holder.button_photo_hollow2.setVisibility(View.VISIBLE);
			if(item.imageId.equals("photo")){
				holder.iv.setImageBitmap(BitmapFactory.decodeFile(item.thumbnailPath));
			}else{
				cache.displayBmp(item, holder.iv, item.thumbnailPath,item.imagePath, callback);
			}
		}

		// Runs on every bind, because a reused cell may still show the previous item's checkbox
		// state.
		initIsSelect(holder, item);
		
		// Listeners are set again on each bind so they capture this position and item, not those
		// of the cell's earlier use.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2BigPhotoActivity(position, item);
			}
		});

		holder.button_photo_hollow2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSelectInfo(holder, item);			
			}
		});

		return convertView;
	}

	/**
	 * Toggles the item: unselected items are added only under the cap, and selected ones are
	 * removed. The count shown in the host is updated in both cases.
	 */
	private void saveSelectInfo(Holder holder, ImageItem item) {
		if(imgItems.get(item.imageId) == null){
			if(imgItems.size() < maxnum){
				holder.button_photo_hollow2.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.button_photo_solid2));
				imgItems.put(item.imageId, item);	
				// Any exception from submitting the task, such as a refusal after shutdown, is
				// ignored, and the selection still counts.
				try {
					pool.execute(new Task(item));
				} catch (Exception e) {
				}
				((ChoosePicsActivity)act).setCountSelected(imgItems.size());
			}else{
				Toast.makeText(act, "选中照片数量已达上限", Toast.LENGTH_SHORT).show();
			}
		}else{
			holder.button_photo_hollow2.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.button_photo_hollow2));
			imgItems.remove(item.imageId);
			((ChoosePicsActivity)act).setCountSelected(imgItems.size());
		}
	}

	/**
	 * The "takephoto" tile never shows a checkbox; other tiles show solid when selected and hollow
	 * when not.
	 */
	private void initIsSelect(Holder holder, ImageItem item) {
		if (!item.imageId.equals("takephoto")) {
			if(imgItems.get(item.imageId) == null){
				holder.button_photo_hollow2.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.button_photo_hollow2));
			}else{
				holder.button_photo_hollow2.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.button_photo_solid2));
			}
			holder.button_photo_hollow2.setVisibility(View.VISIBLE);
		} else {
			holder.button_photo_hollow2.setVisibility(View.GONE);
		}
	}

	/**
	 * At most three standard-size copies are made at once; more tasks wait in the pool's queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(3);

	/**
	 * Lets the copies already asked for finish, then ends the pool's threads; the picker calls it
	 * as it closes.
	 */
	public void shutdown() {
		pool.shutdown();
	}

	/**
	 * Builds the standard-size image for a selected item and caches it under "photo_standard"
	 * followed by the image path.
	 */
	private class Task implements Runnable {
		private ImageItem item;
		private Task(ImageItem item) { 
			this.item = item;
		}
		@Override
		public void run() {
			ImageCache.getInstance().putCache("photo_standard"+item.imagePath, ImageUtils.initStandard(item.imagePath));
		}
	}

	/**
	 * Sets the bitmap only if the view's tag still matches the loaded path; otherwise it logs and
	 * drops it.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		public void imageLoad(ImageItem item, ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					LogUtils.e(TAG,"callback, bmp not match");
				}
			} else {
				LogUtils.e(TAG,"callback, bmp null");
			}
		}
	};

	/**
	 * Returns the live map, so changes made by the caller affect the adapter's selection.
	 */
	public HashMap<String, ImageItem> getImgItems() {
		return imgItems;
	}

	public void setImgItems(HashMap<String, ImageItem> imgItems) {
		this.imgItems = imgItems;
	}

	private void jump2BigPhotoActivity(int position, ImageItem item) {
		Intent intent = new Intent(act, BigPhotoAcitivity.class);
		// 1-based here; BigPhotoAcitivity subtracts 1 before choosing the page.
		intent.putExtra("position", position + 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imgItems", imgItems);
		bundle.putInt("bucket", bucket_id);
		intent.putExtras(bundle);
		intent.putExtra("maxnum",maxnum);
		intent.putExtra("isSelected", imgItems.get(item.imageId) != null);
		// ChoosePicsActivity.onActivityResult receives the edited selection under this request
		// code.
		act.startActivityForResult(intent, ChoosePicsActivity.REQUESTCODE_BIGPHOTOACITIVITY2);
	}

	public void setBucket_id(int bucket_id) {
		this.bucket_id = bucket_id;
		
	}

	
	
	
}
