/*
 * Lets the user search kindergartens by keyword and pick one to return to the caller. Pressing the
 * keyboard's search action with non-empty text calls DataCenter.searchSchool, and the results
 * arrive as a GetSchoolEvent that replaces the contents of datas. SchoolAdapter renders datas
 * directly, so the adapter must be notified after each change. Tapping a row finishes the activity
 * with RESULT_OK and the chosen School under "school", the key that UserChildRequestActivity
 * reads.
 */
package com.raldero.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.bean.School;
import com.raldero.app.bean.SchoolBean;
import com.raldero.app.events.GetSchoolEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * 搜索学校
 */
public class UserChildSchoolSearchActivity extends BaseActivityAfterLogin {

    private EditText et_keyword;
    private ListView listview;
    private SchoolAdapter adapter;
    /**
     * Backing list that SchoolAdapter reads directly; getSchools refills it in place.
     */
    private ArrayList<School> datas = new ArrayList<School>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_search_school;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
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
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("检索学校");

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new SchoolAdapter();
        listview.setAdapter(adapter);
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; every other editor action is ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = et_keyword.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        DataCenter.searchSchool(context, keyword);
                    } else {
                        Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling for it
                // still runs.
                return false;
            }
        });
    }

    /**
     * Each search's results replace the last ones. A null payload or null list leaves the shown
     * list unchanged.
     */
    @Subscribe
    public void getSchools(GetSchoolEvent event) {
        SchoolBean data = event.data;
        if (data != null) {
            ArrayList<School> list = data.getList();
            if (list != null) {
                datas.clear();
                datas.addAll(list);
                // Needed after changing datas so that the ListView queries getCount again and
                // rebinds the visible rows.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class SchoolAdapter extends BaseAdapter {

        /**
         * Holds a row's child views in its tag so that a reused row skips findViewById.
         */
        public class Holder {
            public View line;
            public LinearLayout ll_body;
            public TextView tv_school_name;
            public TextView tv_school_address;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public School getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids do not stay stable across searches.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A null view means no recycled row is available, so a new one is inflated and given a
            // holder; a recycled row reuses the holder from its tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_school, null);
                Holder holder = new Holder();
                holder.ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
                holder.tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
                holder.tv_school_address = (TextView) view.findViewById(R.id.tv_school_address);
                holder.line = view.findViewById(R.id.line);
                view.setTag(holder);
            }
            Holder holder = (Holder) view.getTag();
            School data = datas.get(position);
            holder.tv_school_name.setText(data.getName());
            holder.tv_school_address.setText(data.getAddr_zh_name());
            // The listener is replaced on every bind because recycled rows move between positions;
            // it captures the position from this call.
            holder.ll_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Reads datas at click time, so the returned School is whichever one holds
                    // that position when the row is tapped.
                    bundle.putSerializable("school", datas.get(position));
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            // The divider is hidden only on the last row: with three results, positions 0 and 1
            // show it and position 2 does not. Both branches set it because a recycled row keeps
            // its previous visibility.
            if (position == datas.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
