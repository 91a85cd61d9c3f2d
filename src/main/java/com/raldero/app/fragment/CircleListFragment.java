/*
 * Shows one type of circle posts as a refreshable, pageable list whose results arrive as bus
 * events rather than return values. refreshViews runs only after both initView and setData have
 * happened, in either order. It then installs refresh and load-more listeners and triggers the
 * first refresh, which asks DataCenter for the first page. onGetCircles fills kind, the state
 * shared with the adapter: an ordered key list plus a key-to-item map, with an optional
 * advertisement slotted in. The admire and comment handlers patch items in that map and redraw.
 */
package com.raldero.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.base.BaseFragment;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.adapter.CircleAdapter;
import com.raldero.app.bean.Advertisment;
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

public class CircleListFragment extends BaseFragment{
    private RefreshLayout ptrlv;
    private ListView listview;
    private CircleAdapter adapter;
    /**
     * Type sent with each request and matched against incoming events; it stays 1 until setData is
     * called.
     */
    private int type = 1;
    private CircleKind kind = new CircleKind();
    /**
     * Readiness flags; the list loads only once both are true, whichever of initView or setData
     * comes last.
     */
    private boolean initview = false,initdata = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_circle_list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        ptrlv = (RefreshLayout)view.findViewById(R.id.ptrlv);
        listview = (ListView) view.findViewById(R.id.listview);
        View emptyview = view.findViewById(R.id.empty_view);
        listview.setEmptyView(emptyview);
        // The adapter is built on kind's collections, which are afterwards only cleared and
        // refilled in place, never replaced, with notifyDataSetChanged after each change.
        adapter = new CircleAdapter(context, kind.datas,kind.datasmap);
        listview.setAdapter(adapter);
        initview = true;
        refreshViews();
    }

    public void setData(int type) {
        this.type = type;
        initdata = true;
        refreshViews();
    }

    private void refreshViews() {
        if (initview && initdata) {
            ptrlv.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // A null page asks for the first page, and the resulting event replaces the
                    // whole list rather than appending to it.
                    DataCenter.getCircles(context, type, null);
                }
            });
            ptrlv.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // When there is no further page, nothing is requested, so the footer spinner
                    // is stopped here directly.
                    if (kind.has_next) {
                        DataCenter.getCircles(context, type, kind.next_page);
                    } else {
                        ptrlv.finishLoadmore();
                    }
                }
            });

            ptrlv.autoRefresh();
        }
    }

    @Subscribe
    public void onGetCircles(CircleEvent event) {
        if (event.success) {
            // An event of another type leaves the list untouched and only stops this fragment's
            // spinner.
            if (event.type == type) {
                CircleBean circleBean = event.circleBean;
                kind.has_next = circleBean.isHas_next();
                kind.next_page = circleBean.getNext_page();
                ArrayList<Circle> circles = circleBean.getCircles();
                // When not bound to a class, the spinner stops and the list is emptied.
                if (!circleBean.isBind_class()) {
                    ptrlv.finishRefresh();
                    showEmpty();
                    //未绑定班级
                } else {
                    // Load more appends the new keys after the current ones and leaves the
                    // advertisement where the last refresh placed it.
                    if (event.loadmore) {
                        ArrayList<String> keys = new ArrayList<>();
                        for (Circle c : circles) {
                            kind.datasmap.put(String.valueOf(c.getId()), c);
                            keys.add(String.valueOf(c.getId()));
                        }
                        kind.datas.addAll(keys);
                        ptrlv.finishLoadmore();
                    } else {
                        kind.advertisment = circleBean.getAdvertisment();
                        // A refresh rebuilds both collections from scratch, so stale items and the
                        // old advertisement key are dropped.
                        kind.datas.clear();
                        kind.datasmap.clear();
                        ArrayList<String> keys = new ArrayList<>();
                        for (Circle c : circles) {
                            kind.datasmap.put(String.valueOf(c.getId()), c);
                            keys.add(String.valueOf(c.getId()));
                        }
                        kind.datas.addAll(keys);
                        if (kind.datas.size() > 0) {
                            if (kind.advertisment != null) {
                                // The advertisement takes key "0" at index 2, the third place:
                                // five circles a to e give [a, b, 0, c, d, e]. With one or two
                                // circles it is appended instead, so two give [a, b, 0] and one
                                // gives [a, 0]. The map accepts it because Advertisment must be a
                                // Circle for this put to compile.
                                if (kind.datas.size() > 2) {
                                    kind.datasmap.put("0", kind.advertisment);
                                    kind.datas.add(2, "0");
                                } else {
                                    kind.datasmap.put("0", kind.advertisment);
                                    kind.datas.add("0");
                                }
                            }
                        } else {
                            showEmpty();
                        }
                        ptrlv.finishRefresh();
                    }
                    // Set on every successful result for a bound class, so the adapter knows
                    // whether more pages remain.
                    adapter.setHas_next(kind.has_next);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (event.loadmore) {
                    ptrlv.finishLoadmore();
                } else {
                    ptrlv.finishRefresh();
                }
            }
        } else {
            if (event.loadmore) {
                ptrlv.finishLoadmore();
            } else {
                ptrlv.finishRefresh();
            }
        }
    }

    private class CircleKind {
        /**
         * Paging cursor from the last response; next_page is sent back when loading more.
         */
        public boolean has_next;
        public String next_page;
        /**
         * Keys in display order; each key maps to an entry in datasmap, and "0" marks the
         * advertisement.
         */
        public ArrayList<String> datas = new ArrayList<>();
        public HashMap<String, Circle> datasmap = new HashMap<>();
        public Advertisment advertisment;
    }

    private void showEmpty() {
        // Empties both collections and drops the advertisement, then redraws so the list has
        // nothing to show.
        kind.datas.clear();
        kind.datasmap.clear();
        kind.advertisment = null;
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void admireEvent(CircleAdmireEvent event) {
        CircleStatus circleStatus = event.circle;
        // Looks up by the status's circle id; a circle not listed in this tab is skipped, yet the
        // list is still redrawn.
        Circle circle = kind.datasmap.get(circleStatus.getCircle_id());
        if (circle != null) {
            // isadmire picks which pair is updated. The like count comes from the event, while the
            // liked flag is flipped locally rather than read from it; the collection pair works
            // the same way.
            if(event.isadmire){
                circle.setAdmire_num(circleStatus.getAdmire_num());
                circle.setLiked(circle.isLiked() ? false : true);
            }else{
                circle.setCollection_num(circleStatus.getCollection_num());
                circle.setCollectioned(circle.isCollectioned()?false:true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe
    public void onGetComments(CircleCommentEvent event) {
        CircleCommentBean circleCommentBean = event.circleCommentBean;
        // The circle from the comment event replaces the stored one only if this tab already lists
        // it. The key stays the same, so its position in datas does not change. A copy is stored:
        // the detail keeps the event's circle, and each flips liked and collectioned on its own.
        if (circleCommentBean.getCircle() != null) {
            Circle circle = circleCommentBean.getCircle();
            Circle listed = kind.datasmap.get(String.valueOf(circle.getId()));
            if (listed != null) {
                kind.datasmap.put(String.valueOf(circle.getId()), new Gson().fromJson(new Gson().toJson(circle), Circle.class));
                adapter.notifyDataSetChanged();
            }
        }
    }
}
