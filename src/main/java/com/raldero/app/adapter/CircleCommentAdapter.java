/*
 * Lists the comments of a post, keeping row order in a key list and the comment objects in a map
 * with the same keys. getView fills in the author, like state and count, text, time and an
 * optional picture. It also wires taps: the picture opens a one-image preview, the row opens
 * CircleInfoActivity, and the like area sends a request through DataCenter for this comment's id.
 */
package com.raldero.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.activity.CircleInfoActivity;
import com.raldero.app.bean.CircleComment;
import com.raldero.app.bean.CircleView;
import com.raldero.app.bean.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleCommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> datas;
	private HashMap<String, CircleComment> datasmap;
	private boolean has_next = false;

	public CircleCommentAdapter(Context context, ArrayList<String> datas,
								HashMap<String, CircleComment> datasmap) {
		this.context = context;
		this.datas = datas;
		this.datasmap = datasmap;
	}


	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CircleComment getItem(int i) {
		// Returns null when the key has no map entry.
		return datasmap.get(datas.get(i));
	}

	@Override
	public long getItemId(int i) {
		// The id is only the row position.
		return i;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_circle_comment, null);
			Holder holder = new Holder();
			holder.ll_body = (LinearLayout) v.findViewById(R.id.ll_body);
			holder.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.ll_admire = (LinearLayout) v.findViewById(R.id.ll_admire);
			holder.iv_admire = (ImageView) v.findViewById(R.id.iv_admire);
			holder.tv_admire = (TextView) v.findViewById(R.id.tv_admire);
			holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
			holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.line = v.findViewById(R.id.line);
			v.setTag(holder);
		}

		Holder holder = (Holder) v.getTag();
		// The comment is read without a null check, so every key in datas needs an entry in
		// datasmap.
		final CircleComment data = datasmap.get(datas.get(position));
		ImageLoader imageLoader = ImageLoader.getInstance();
		User user = data.getUser();
		// A comment without a user clears the avatar and name, so a recycled row shows no other
		// comment's author.
		if(user!=null){
			imageLoader.displayImage(user.getAvatar(), holder.iv_avatar);
			holder.tv_name.setText(user.getNickname());
		}else{
			imageLoader.displayImage(null, holder.iv_avatar);
			holder.tv_name.setText("");
		}


		// The selected state is set in both cases because recycled rows keep the previous
		// comment's state otherwise.
		if (data.isLiked()) {
			holder.iv_admire.setSelected(true);
		} else {
			holder.iv_admire.setSelected(false);
		}
		holder.tv_admire.setText(String.valueOf(data.getAdmire_num()));

		holder.tv_content.setText(data.getContent());
		holder.tv_time.setText(data.getCreate_time());

		final String picture = data.getPicture();
		// A null or empty picture hides the image view, which also puts its click listener out of
		// reach.
		if(TextUtils.isEmpty(picture)){
			holder.iv_pic.setVisibility(View.GONE);
		}else{
			holder.iv_pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(picture, holder.iv_pic);
		}


		// Each bind sets a new listener capturing that bind's picture; the preview casts context
		// to Activity, so the adapter needs an Activity context.
		holder.iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<CircleView> pics = new ArrayList<CircleView>();
				pics.add(new CircleView(picture));
				GPreviewBuilder.from((Activity) context)
						.setData(pics)
						.setCurrentIndex(0)
						.setType(GPreviewBuilder.IndicatorType.Dot)
						.start();
			}
		});

		holder.ll_body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Opens CircleInfoActivity with no extras attached.
				Intent i = new Intent(context, CircleInfoActivity.class);

				context.startActivity(i);

			}
		});

		holder.ll_admire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the like request for this comment's id; nothing in the adapter updates the
				// icon or count itself.
				DataCenter.admireCircleComment(context, data.getId(), false);
			}
		});

		// The divider is hidden only under the last row.
		if(position == datas.size() -1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return v;
	}

	private class Holder {

		public LinearLayout ll_body;
		public ImageView iv_avatar;
		public TextView tv_name;
		public LinearLayout ll_admire;
		public ImageView iv_admire;
		public TextView tv_admire;
		public TextView tv_content;
		public ImageView iv_pic;
		public TextView tv_time;
		public View line;
	}
}
