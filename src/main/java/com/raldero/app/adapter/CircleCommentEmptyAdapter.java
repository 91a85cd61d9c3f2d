/*
 * A list adapter that always reports exactly one row and shows the empty-comments layout for it,
 * reusing the recycled view when one is given.
 */
package com.raldero.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldero.app.R;

/**
 * One "no comments" row, shown while a circle has no comments.
 */
public class CircleCommentEmptyAdapter extends BaseAdapter {
	private Context context;

	public CircleCommentEmptyAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Fixed at one so the placeholder row appears whatever the data.
		return 1;
	}

	@Override
	public Object getItem(int i) {
		// There is no backing data, so there is no item object.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_circle_comment_empty, viewGroup, false);
		}
		return view;
	}
}
