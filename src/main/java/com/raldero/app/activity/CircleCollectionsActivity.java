/*
 * Shows the user's collected circles in a pull-to-refresh list, paging through DataCenter requests
 * whose replies arrive as events. A refresh asks for the first page with a null page token, and a
 * load-more asks for the stored next_page only while has_next is true. Replies of type 0 rebuild
 * or extend two shared structures: datas, the ordered circle ids as strings, and datasmap, which
 * maps each of those ids to its Circle. Admire and comment events then update or drop circles that
 * are already listed, and redraw the list.
 */
package com.raldero.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.adapter.CircleAdapter;
import com.raldero.app.bean.Circle;
import com.raldero.app.bean.CircleBean;
import com.raldero.app.bean.CircleCommentBean;
import com.raldero.app.bean.CircleStatus;
import com.raldero.app.events.CircleAdmireEvent;
import com.raldero.app.events.CircleCommentEvent;
import com.raldero.app.events.CircleEvent;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleCollectionsActivity extends BaseActivityAfterLogin {
    private ListView listview;
    /**
     * Ordered circle ids as strings; each id added here is also put into datasmap.
     */
    public ArrayList<String> datas = new ArrayList<String>();
    public HashMap<String, Circle> datasmap = new HashMap<String, Circle>();
    private CircleAdapter adapter;
    private RefreshLayout ptrlv;

    /**
     * Page token from the last successful reply, passed back on load-more.
     */
    public String next_page;
    public boolean has_next;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_circle_collection_list;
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
        head_title.setText("我的收藏");

        ptrlv = (RefreshLayout) findViewById(R.id.ptrlv);

        listview = (ListView) findViewById(R.id.listview);

        // The empty view is added over the whole content (-1 is MATCH_PARENT for both sizes), and
        // the ListView shows it whenever its adapter has no rows.
        View emptyview = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
        addContentView(emptyview, new ViewGroup.LayoutParams(-1, -1));
        listview.setEmptyView(emptyview);

        adapter = new CircleAdapter(context, datas, datasmap);
        listview.setAdapter(adapter);

        ptrlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A null page token asks for the first page; its reply rebuilds the list.
                DataCenter.getCircleCollections(context, 1, null);
            }
        });
        ptrlv.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no further page, the footer spinner is stopped at once instead of waiting
                // for a reply.
                if (has_next) {
                    DataCenter.getCircleCollections(context, 1, next_page);
                } else {
                    ptrlv.finishLoadmore();
                }
            }
        });
        // Triggers the refresh listener above, so the first page loads when the screen opens.
        ptrlv.autoRefresh();
    }

    @Subscribe
    public void onGetCircles(CircleEvent circleEvent) {
        // Type 0 is getCircleCollections' reply; types 1 to 3 are the circle lists' own.
        if (circleEvent.type != 0) {
            return;
        }
        // The matching indicator is stopped before success is checked, so a failed reply still
        // ends the spinner.
        if (circleEvent.loadmore) {
            ptrlv.finishLoadmore();
        } else {
            ptrlv.finishRefresh();
        }
        if (circleEvent.success) {
            CircleBean circleBean = circleEvent.circleBean;
            // Paging state is stored even when the circles are not shown, as when isBind_class is
            // false.
            has_next = circleBean.isHas_next();
            next_page = circleBean.getNext_page();
            ArrayList<Circle> circles = circleBean.getCircles();
            if (!circleBean.isBind_class()) {
                showEmpty();
            } else {
                // Load-more appends: with datas [1, 2] and a page of ids 5 and 6, datas becomes
                // [1, 2, 5, 6]; a repeated id replaces its map entry and appears in datas a second
                // time.
                if (circleEvent.loadmore) {
                    ArrayList<String> keys = new ArrayList<String>();
                    for (Circle c : circles) {
                        datasmap.put(String.valueOf(c.getId()), c);
                        keys.add(String.valueOf(c.getId()));
                    }
                    datas.addAll(keys);
                } else {
                    // A refresh clears and refills both structures together, so every id in datas
                    // has an entry from this reply.
                    datas.clear();
                    datasmap.clear();
                    ArrayList<String> keys = new ArrayList<String>();
                    for (Circle c : circles) {
                        datasmap.put(String.valueOf(c.getId()), c);
                        keys.add(String.valueOf(c.getId()));
                    }
                    datas.addAll(keys);
                    if (datas.size() <= 0) {
                        showEmpty();
                    }
                    ptrlv.finishRefresh();
                }
                // The adapter gets has_next as well, then redraws from the updated datas and
                // datasmap.
                adapter.setHas_next(has_next);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showEmpty() {

    }

    @Subscribe
    public void admireEvent(CircleAdmireEvent admireEvent) {
        CircleStatus circleStatus = admireEvent.circle;
        // Only circles already loaded are changed; an unknown id skips both branches, but the list
        // is still redrawn.
        Circle circle = datasmap.get(circleStatus.getCircle_id());
        if (circle != null) {
            // An admire reply copies the server's count and flips the local liked flag; otherwise
            // the id is removed from datas while its map entry stays.
            if (admireEvent.isadmire) {
                circle.setAdmire_num(circleStatus.getAdmire_num());
                circle.setLiked(!circle.isLiked());
            } else {
                datas.remove(String.valueOf(circleStatus.getCircle_id()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onGetComments(CircleCommentEvent circleCommentEvent) {
        CircleCommentBean circleCommentBean = circleCommentEvent.circleCommentBean;
        if (circleCommentBean.getCircle() != null) {
            Circle circle = circleCommentBean.getCircle();
            // Comment replies for circles not in this list are ignored, so the collection never
            // gains entries here.
            Circle listed = datasmap.get(String.valueOf(circle.getId()));
            if (listed != null) {
                // a copy: the detail keeps the event's circle and flips liked on its own
                datasmap.put(String.valueOf(circle.getId()), new Gson().fromJson(new Gson().toJson(circle), Circle.class));
                adapter.notifyDataSetChanged();
            }
        }
    }
}
