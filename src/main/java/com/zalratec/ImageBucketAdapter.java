/*
 * Builds each album row in code the first time and reuses it through a Holder stored in the row's
 * tag. The cover is the bucket's first image, decoded through a BitmapCache whose callback sets
 * the bitmap only while the ImageView's tag still holds that image's path. The "all" bucket is
 * shown under a fixed Chinese label, and a tap hands the row position to the host activity.
 */
package com.zalratec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 相册列表：每行为封面、相册名和图片数；点击一行切换到该相册。
 * act must be a ChoosePicsActivity. Rows are built in code.
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Activity act;
    private final List<ImageBucket> dataList;
    /**
     * One cache per adapter, so decoded covers are kept for as long as this adapter lives.
     */
    private final BitmapCache cache = new BitmapCache();

    private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageItem item, ImageView imageView, Bitmap bitmap, Object... params) {
            // params[0] is the source path passed by displayBmp; comparing it with the tag drops a
            // bitmap meant for a row that was since rebound to another album.
            if (imageView != null && bitmap != null && params[0] != null
                    && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
        this.act = act;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ImageBucket getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        ImageView iv;
        TextView name;
        TextView count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Sizes are given in dp and converted to pixels: at density 2.0, the 10 dp padding is
            // 20 px and the 60 dp cover 120 px.
            float density = act.getResources().getDisplayMetrics().density;
            int pad = (int) (10 * density);
            int size = (int) (60 * density);
            LinearLayout row = new LinearLayout(act);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(0xFFFFFFFF);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new Holder();
            holder.iv = new ImageView(act);
            holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.iv, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(act);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(0xFF333333);
            holder.name.setPadding(pad, 0, pad, 0);
            holder.name.setSingleLine(true);
            // Zero width with weight 1 lets the name take the space left between the cover and the
            // count.
            row.addView(holder.name, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.count = new TextView(act);
            holder.count.setTextColor(0xFF969595);
            row.addView(holder.count);
            row.setTag(holder);
            convertView = row;
        }
        holder = (Holder) convertView.getTag();
        ImageBucket bucket = dataList.get(position);
        holder.name.setText("all".equals(bucket.bucketName) ? "全部照片" : bucket.bucketName);
        holder.count.setText(bucket.count + "张");

        // Cleared first so a recycled row never keeps the previous album's cover when this one has
        // none or fails to decode.
        holder.iv.setImageBitmap(null);
        holder.iv.setTag(null);
        if (bucket.idList != null && bucket.idList.size() > 0) {
            ImageItem cover = bucket.imageMap.get(bucket.idList.get(0));
            if (cover != null) {
                // The tag is set before displayBmp because the callback compares against it.
                holder.iv.setTag(cover.imagePath);
                cache.displayBmp(cover, holder.iv, cover.thumbnailPath, cover.imagePath, callback);
            }
        }

        // A fresh listener on each bind captures the current position, so a recycled row opens the
        // album it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChoosePicsActivity) act).setBucket(position);
            }
        });
        return convertView;
    }
}
