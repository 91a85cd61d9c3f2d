/*
 * Lists plain strings as oval rows, styling the first three positions with grey, yellow and green
 * backgrounds and matching text colours. Rows are recycled through a Holder kept in the view tag,
 * and each bind sets the text from the string at that position.
 */
package com.raldero.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.app.R;

import java.util.ArrayList;

public class QuestionExplainAdapter extends BaseAdapter {

    /**
     * Holds the row's body and name views, which getView restyles.
     */
    private class Holder {

        public LinearLayout ll_body;
        public ImageView iv_state;
        public TextView tv_name;


    }


    private Context context;
    /**
     * This list supplies both the row count and each row's text.
     */
    private ArrayList<String> datas;


    public QuestionExplainAdapter(Context context, ArrayList<String> datas) {
        super();
        this.context = context;
        this.datas = datas;

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public String getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_question_explain, null);

            Holder holder = new Holder();
            holder.ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
            holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);

            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);

            view.setTag(holder);
        }

        Holder holder = (Holder) view.getTag();

        String data = datas.get(i);
        // Only positions 0, 1 and 2 change the background and text colour. From position 3 onward
        // only the text is set, so those rows keep whatever style their view already had.
        if(i==0){
            holder.ll_body.setBackgroundResource(R.drawable.gray_oval_bg);
            holder.tv_name.setTextColor(0xFFC6C6C6);
        }

        if(i==1){
            holder.ll_body.setBackgroundResource(R.drawable.yellow_oval_bg);
            holder.tv_name.setTextColor(0xFFE4A51C);
        }

        if(i==2){
            holder.ll_body.setBackgroundResource(R.drawable.green_oval_bg);
            holder.tv_name.setTextColor(0xFF969595);
        }
        holder.tv_name.setText(data);

        return view;
    }
}
