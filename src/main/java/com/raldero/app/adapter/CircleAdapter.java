/*
 * Lists posts and ads in a feed, keeping the row order in a key list and the objects in a map
 * keyed the same way. getView binds one of two shapes. An Advertisment shows a title, text and one
 * wide banner that opens its url in a web page. An ordinary Circle shows the author, time, text,
 * picture thumbnails, and like, comment and collection counts. Taps on a post open its detail,
 * send like or collect requests through DataCenter, or open a picture preview; switchType swaps
 * both collections together and refreshes the list.
 */
package com.raldero.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.DataCenter;
import com.base.MainApplication;
import com.base.utils.BaseUtils;
import com.base.view.RoundAngleImageView;
import com.raldero.app.R;
import com.raldero.app.activity.CircleInfoActivity;
import com.raldero.app.activity.CommonWebActivity;
import com.raldero.app.bean.Advertisment;
import com.raldero.app.bean.Circle;
import com.raldero.app.bean.CircleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> datas;
	private HashMap<String, Circle> datasmap;
	private boolean has_next = false;

	public CircleAdapter(Context context, ArrayList<String> datas,
			HashMap<String, Circle> datasmap) {
		this.context = context;
		this.datas = datas;
		this.datasmap = datasmap;
	}

	/**
	 * Replaces the key list and map as a pair, since getView reads one through the other, then
	 * asks the list to redraw.
	 */
	public void switchType(ArrayList<String> datas,
			HashMap<String, Circle> datasmap, boolean has_next) {
		this.datas = datas;
		this.datasmap = datasmap;

		this.has_next = has_next;
		notifyDataSetChanged();
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Circle getItem(int i) {
		// Returns null when a key has no entry in the map.
		return datasmap.get(datas.get(i));
	}

	@Override
	public long getItemId(int i) {
		// The id is only the position, so it does not follow an item when switchType changes the
		// order.
		return i;
	}

	@Override
	public View getView(final int position, View v, ViewGroup viewGroup) {
		// Views are looked up once per inflated row and kept in the Holder tag for reuse.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_circle, null);
			Holder holder = new Holder();
			holder.ll_body = (LinearLayout) v.findViewById(R.id.ll_body);
			holder.iv_avatar = (RoundAngleImageView) v
					.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			holder.tv_ad = (TextView) v.findViewById(R.id.tv_ad);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
			holder.ll_pics = (LinearLayout) v.findViewById(R.id.ll_pics);
			holder.iv_pic1 = (ImageView) v.findViewById(R.id.iv_pic1);
			holder.iv_pic2 = (ImageView) v.findViewById(R.id.iv_pic2);
			holder.rl_pic3 = (RelativeLayout) v.findViewById(R.id.rl_pic3);
			holder.iv_pic3 = (ImageView) v.findViewById(R.id.iv_pic3);
			holder.tv_pics = (TextView) v.findViewById(R.id.tv_pics);
			holder.ll_admire = (LinearLayout) v.findViewById(R.id.ll_admire);
			holder.iv_admire = (ImageView) v.findViewById(R.id.iv_admire);
			holder.tv_admire = (TextView) v.findViewById(R.id.tv_admire);
			holder.ll_comment = (LinearLayout) v.findViewById(R.id.ll_comment);
			holder.iv_comment = (ImageView) v.findViewById(R.id.iv_comment);
			holder.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
			holder.ll_collection = (LinearLayout) v.findViewById(R.id.ll_collection);
			holder.iv_collection = (ImageView) v.findViewById(R.id.iv_collection);
			holder.tv_collection = (TextView) v.findViewById(R.id.tv_collection);
			holder.comment_layout = (ViewGroup) v.findViewById(R.id.comment_layout);
			holder.single_layout= (ViewGroup) v.findViewById(R.id.single_layout);
			holder.single_image= (ImageView) v.findViewById(R.id.single_image);
			holder.see_detail = (TextView) v.findViewById(R.id.see_detail);
			holder.line = v.findViewById(R.id.line);
			v.setTag(holder);
		}

		Holder holder = (Holder) v.getTag();
		// Every key in datas needs a map entry: the post branch reads fields from data without a
		// null check.
		Circle data = datasmap.get(datas.get(position));
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The banner is sized on every bind: its width is screen_width less
		// BaseUtils.dip2px(context, 30), and its height keeps a 16:9 ratio. For example, a
		// screen_width of 1080 with that margin at 90 px gives 990 by 990*9/16 = 556 after integer
		// division.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.single_image.getLayoutParams();
		lp.width = MainApplication.screen_width - BaseUtils.dip2px(context, 30);
		lp.height =lp.width*9/16;
		holder.single_image.setLayoutParams(lp);
		// Both branches set single_layout and comment_layout visibility, because a recycled row
		// may have shown the other kind of item.
		if (data instanceof Advertisment) {
			holder.single_layout.setVisibility(View.VISIBLE);
			holder.comment_layout.setVisibility(View.GONE);
			holder.tv_ad.setVisibility(View.VISIBLE);
			holder.see_detail.setVisibility(View.VISIBLE);
			final Advertisment advertisment = (Advertisment) data;
			holder.tv_title.setText(advertisment.getTitle());
			holder.tv_content.setText(advertisment.getContent());
			imageLoader.displayImage(advertisment.getPicture(),
					holder.single_image);
			// An ad opens its url in CommonWebActivity rather than the post detail. Its banner
			// image does too, in place of the preview a recycled post row left on it.
			View.OnClickListener openAd = new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent i = new Intent(context, CommonWebActivity.class);
					i.putExtra("url", advertisment.getUrl());
					context.startActivity(i);

				}
			};
			holder.ll_body.setOnClickListener(openAd);
			holder.single_image.setOnClickListener(openAd);
		} else {
			holder.single_layout.setVisibility(View.GONE);
			holder.comment_layout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(data.getAvatar(), holder.iv_avatar);
			holder.tv_title.setText(data.getTitle());
			holder.tv_ad.setVisibility(View.GONE);
			holder.tv_time.setText(BaseUtils
					.getDateString(data.getCreated_at()));
			holder.tv_content.setText(data.getContent());

			// Preview list for this post, built in url order so that each thumbnail listener can
			// open it at that thumbnail's index.
			final ArrayList<String> pics = data.getPicture_urls();
			final ArrayList<CircleView> mThumbViewInfoList = new ArrayList<>();
			// A null or empty picture list hides the whole picture row.
			if (pics == null || pics.size() == 0) {
				holder.ll_pics.setVisibility(View.GONE);
			} else {
				holder.ll_pics.setVisibility(View.VISIBLE);
				// One picture goes into the wide single_image instead of the thumbnail row. The
				// thumbnails are made INVISIBLE rather than GONE, so they still take their place
				// in ll_pics.
				if (pics.size() == 1) {
					holder.single_layout.setVisibility(View.VISIBLE);
					holder.iv_pic1.setVisibility(View.INVISIBLE);
					holder.iv_pic2.setVisibility(View.INVISIBLE);
					holder.rl_pic3.setVisibility(View.INVISIBLE);
					holder.tv_pics.setVisibility(View.GONE);
					holder.see_detail.setVisibility(View.GONE);
					imageLoader.displayImage(pics.get(0), holder.single_image);
					mThumbViewInfoList.add(new CircleView(pics.get(0)));
				}else if (pics.size() == 2) {
					holder.single_layout.setVisibility(View.GONE);
					holder.iv_pic1.setVisibility(View.VISIBLE);
					holder.iv_pic2.setVisibility(View.VISIBLE);
					// With two pictures the third slot stays INVISIBLE, so it still takes its
					// space in the row.
					holder.rl_pic3.setVisibility(View.INVISIBLE);
					holder.tv_pics.setVisibility(View.GONE);
					imageLoader.displayImage(pics.get(0), holder.iv_pic1);
					imageLoader.displayImage(pics.get(1), holder.iv_pic2);
					mThumbViewInfoList.add(new CircleView(pics.get(0)));
					mThumbViewInfoList.add(new CircleView(pics.get(1)));
				} else if (pics.size() == 3) {
					holder.single_layout.setVisibility(View.GONE);
					holder.iv_pic1.setVisibility(View.VISIBLE);
					holder.iv_pic2.setVisibility(View.VISIBLE);
					holder.rl_pic3.setVisibility(View.VISIBLE);
					holder.tv_pics.setVisibility(View.GONE);
					imageLoader.displayImage(pics.get(0), holder.iv_pic1);
					imageLoader.displayImage(pics.get(1), holder.iv_pic2);
					imageLoader.displayImage(pics.get(2), holder.iv_pic3);
					mThumbViewInfoList.add(new CircleView(pics.get(0)));
					mThumbViewInfoList.add(new CircleView(pics.get(1)));
					mThumbViewInfoList.add(new CircleView(pics.get(2)));
				} else {
					// Four or more pictures: only three thumbnails show, and tv_pics shows the
					// total (for 5 urls, "共5张"). The preview list holds every url, so paging on
					// from the third thumbnail reaches the rest.
					holder.single_layout.setVisibility(View.GONE);
					holder.iv_pic1.setVisibility(View.VISIBLE);
					holder.iv_pic2.setVisibility(View.VISIBLE);
					holder.rl_pic3.setVisibility(View.VISIBLE);
					holder.tv_pics.setVisibility(View.VISIBLE);
					imageLoader.displayImage(pics.get(0), holder.iv_pic1);
					imageLoader.displayImage(pics.get(1), holder.iv_pic2);
					imageLoader.displayImage(pics.get(2), holder.iv_pic3);
					holder.tv_pics.setText("共" + pics.size() + "张");
					for (String url : pics) {
						mThumbViewInfoList.add(new CircleView(url));
					}
				}
			}

			// The selected state is set in both cases, because a recycled row keeps the previous
			// post's state otherwise.
			if (data.isLiked()) {
				holder.iv_admire.setSelected(true);
			} else {
				holder.iv_admire.setSelected(false);
			}
			holder.tv_admire.setText(String.valueOf(data.getAdmire_num()));
			holder.tv_comment.setText(String.valueOf(data.getComment_num()));

			if (data.isCollectioned()) {
				holder.iv_collection.setSelected(true);
			} else {
				holder.iv_collection.setSelected(false);
			}
			holder.tv_collection.setText(String.valueOf(data
					.getCollection_num()));

			// Passes the whole post to the detail screen as a Serializable extra under "circle".
			holder.ll_body.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent i = new Intent(context, CircleInfoActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("circle", data);
					i.putExtras(b);
					context.startActivity(i);

				}
			});
			// Sends the like request only; this adapter does not change the icon or count itself.
			holder.ll_admire.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DataCenter.admireCircle(context, data.getId());
				}
			});
			holder.ll_collection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends the collect request by post id; the collection icon and count are not
					// changed here.
					DataCenter.collectCircle(context, data.getId());
				}
			});
			holder.iv_pic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Casts context to Activity, so previews need the adapter built with an
					// Activity context.
					GPreviewBuilder.from((Activity) context)
							.setData(mThumbViewInfoList)
							.setCurrentIndex(0)
							.setType(GPreviewBuilder.IndicatorType.Dot)
							.start();
				}
			});

			holder.iv_pic2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GPreviewBuilder.from((Activity) context)
							.setData(mThumbViewInfoList)
							.setCurrentIndex(1)
							.setType(GPreviewBuilder.IndicatorType.Dot)
							.start();
				}
			});

			holder.iv_pic3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GPreviewBuilder.from((Activity) context)
							.setData(mThumbViewInfoList)
							.setCurrentIndex(2)
							.setType(GPreviewBuilder.IndicatorType.Dot)
							.start();
				}
			});
			// Builds its own one-item list from the first url; in a post row it can be tapped only
			// when exactly one picture put single_layout on screen.
			holder.single_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<CircleView> mThumbViewInfoList = new ArrayList<>();
					mThumbViewInfoList.add(new CircleView(data.getPicture_urls().get(0)));
					GPreviewBuilder.from((Activity) context)
							.setData(mThumbViewInfoList)
							.setCurrentIndex(0)
							.setType(GPreviewBuilder.IndicatorType.Dot)
							.start();
				}
			});

		}
		// The divider under the row is hidden only on the last row and shown again when a recycled
		// row moves elsewhere.
		if(position == datas.size() -1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return v;
	}

	private class Holder {

		public LinearLayout ll_body;
		public RoundAngleImageView iv_avatar;
		public TextView tv_title;
		public TextView tv_ad;
		public TextView tv_time;
		public TextView tv_content;
		public LinearLayout ll_pics;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public RelativeLayout rl_pic3;
		public ImageView iv_pic3;
		public TextView tv_pics;
		public LinearLayout ll_admire;
		public ImageView iv_admire;
		public TextView tv_admire;
		public LinearLayout ll_comment;
		public ImageView iv_comment;
		public TextView tv_comment;
		public LinearLayout ll_collection;
		public ImageView iv_collection;
		public TextView tv_collection;
		public ViewGroup comment_layout;
		public ViewGroup single_layout;
		public ImageView single_image;
		public TextView see_detail;
		public View line;
	}
}
