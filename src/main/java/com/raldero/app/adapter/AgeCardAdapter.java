/*
 * Shows one card per age stage, looking each stage up in a map by the key at the same position of
 * a separate key list. getView sorts each card into one of four states by comparing the stage's
 * age range with child_age and checking whether a report exists. It then picks the background and
 * text colour for that state, with is2 choosing the alternate layout and drawable set. A tap on
 * the card hands the stage to the fragment's alert for report, past or later stages, or opens
 * ExamActivity for the current one.
 */
package com.raldero.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.app.R;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.bean.AgeStatus;
import com.raldero.app.fragment.ExamHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class AgeCardAdapter extends BaseAdapter {
	/**
	 * Selects the second layout and drawable variants throughout getView; set once by the
	 * constructor.
	 */
	boolean is2 = false;
	private Context context;
	private HashMap<String, AgeStatus> datas;
	private ArrayList<String> keys;
	private int child_age;
	private int type_id;
	/**
	 * Receives the alerts raised by taps on cards, so it must be non-null whenever a card with
	 * status 1, 2 or 3 is tapped.
	 */
	private ExamHistoryFragment examHistoryFragment;

	public AgeCardAdapter(Context context, HashMap<String, AgeStatus> datas,
			ArrayList<String> keys, int child_age, int type_id,
			ExamHistoryFragment examHistoryFragment, boolean is2) {
		this.context = context;
		this.datas = datas;
		this.keys = keys;
		this.child_age = child_age;
		this.type_id = type_id;
		this.examHistoryFragment = examHistoryFragment;
		this.is2 = is2;
	}

	@Override
	public int getCount() {
		// The count comes from the map while rows are read through keys, so both must describe the
		// same stages.
		return datas.size();
	}

	@Override
	public String getItem(int i) {
		// Returns no item, so callers must read stages from the map themselves.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		// A recycled view already carries its Holder tag, so inflation and view lookup happen only
		// for new rows. A recycled row keeps the layout it was inflated with, which holds because
		// is2 never changes after construction.
		if (v == null) {
			if (is2)
				v = LayoutInflater.from(context).inflate(R.layout.item_card_age2,
						null);
			else
				v = LayoutInflater.from(context).inflate(R.layout.item_card_age,
						null);
			Holder holder = new Holder();
			holder.ll_body = (LinearLayout) v.findViewById(R.id.ll_body);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			v.setTag(holder);
		}

		Holder holder = (Holder) v.getTag();

		// Row order comes from keys, not from the map. A key missing from datas gives a card with
		// no name and a range of 0, classed by the null branch below.
		final AgeStatus data = datas.get(keys.get(position));
		int age_min = 0;
		int age_max = 0;
		String age_str = null;
		if (data != null) {
			age_min = data.getAge_min();
			age_max = data.getAge_max();
			age_str = data.getName();
		}

		// Status codes: 1 later stage (locked), 2 past stage, 3 report available, 4 current stage.
		// The click listener below dispatches on this value, and it is final so the listener can
		// capture it.
		final int status;
		if (data == null) {
			holder.tv_name.setTextColor(0xff969595);
			if (age_min > child_age) {
				// 后续
				status = 1;
				if(is2)
				holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_lock2);
				else
					holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_lock);

			} else {
				if (age_max < child_age) {
					// 过往
					status = 2;
					if(is2)
					holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark2);
					else
						holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark);
				} else {
					// 当前
					status = 4;
					if(is2)
					holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark2);
					else
						holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark);

				}
			}
		} else {
			String result_status = data.getStatus();
			// An empty or "unfinished" status counts as no report, so the card is classed by age
			// just like a missing stage. Example with child_age 5: range 6..8 gives 1, range 1..3
			// gives 2, and range 4..6 gives 4, since neither bound excludes 5.
			if (TextUtils.isEmpty(result_status)
					|| result_status.equals("unfinished")) {
				
				// Set first and then overwritten below, since all three age outcomes pick their
				// own background.
				holder.ll_body.setBackgroundResource(R.drawable.gray_oval_bg);
				holder.tv_name.setTextColor(0xff969595);
				if (age_min > child_age) {
					// 后续
					status = 1;
					if(is2)
					holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_lock2);
					else
						holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_lock);

				} else {
					if (age_max < child_age) {
						// 过往
						status = 2;
						if(is2)
						holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark2);
						else
							holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark);
					} else {
						// 当前
						status = 4;
						if(is2)
						holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark2);
						else
							holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_dark);

					}
				}
			} else {
				// 有报告
				holder.tv_name.setTextColor(0xffe4a51c);
				
				// Any other status string means a report exists, shown with a light background and
				// gold text whatever the age range.
				if(is2)
				holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_light2);
				else
					holder.ll_body.setBackgroundResource(R.drawable.bg_age_record_light);
				status = 3;
			}
		}
		// A missing stage leaves age_str null, which the TextView shows as empty text.
		holder.tv_name.setText(age_str);

		// A new listener is set on every bind, so a recycled card never acts on the stage it
		// showed before.
		holder.ll_body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (status == 3) {
					// 查看报告
					examHistoryFragment.showResultAlert(data);
				} else {
					if (status == 2) {

						// 过往
						examHistoryFragment.showPastAlert(data);
					} else {

						if (status == 1) {
							// For a missing key the stage handed to the fragment here, or to
							// showPastAlert above, is null.
							examHistoryFragment.showAdvanceAlert(data);
						} else {
							// 进行测评

							Intent i = new Intent(context, ExamActivity.class);
							// Status 4 starts an exam for this adapter's type_id; the stage itself
							// is not passed along.
							i.putExtra("type_id", type_id);
							context.startActivity(i);
						}
					}

				}

			}
		});

		return v;
	}

	private class Holder {
		public TextView tv_name;
		public LinearLayout ll_body;
	}
}
