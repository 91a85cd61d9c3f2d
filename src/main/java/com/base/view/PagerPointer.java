/*
 * Shows a horizontal row of ImageView dots that mark the current page. bindPoints rebuilds the
 * dots and tags each one with its index. selectIndex switches the old selected dot back to normal
 * and marks the new one. One optional special position uses its own pair of drawables, and a click
 * on a dot passes its index to the listener.
 */
package com.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.utils.AppContext;
import com.base.utils.BaseUtils;

/**
 * 指示器
 *
 */
public class PagerPointer extends LinearLayout {

	/**
	 * Index of the selected dot, starting at 0; it is kept across rebinds.
	 */
	private int mLastIndex;
	private int mDrawableSelect;
	private int mDrawableNormal;
	private int mSpecialDrawableSelect;
	private int mSpecialDrawableNormal;
	/**
	 * -1 means no special dot, because dot tags are never negative.
	 */
	private int mSpecialPosition = -1;

	/**
	 * bindPoints overwrites this with 4dp converted to pixels each time it runs.
	 */
	private int mMargin = 6;

	public PagerPointer(Context context) {
		this(context, null);
	}
	
	public PagerPointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	
	/**
	 * Existing dots keep their images until the next bindPoints or selectIndex call.
	 */
	public void setSpecialStyle(int position, int drawable_select,
			int drawable_normal){
		this.mSpecialPosition = position;
		this.mSpecialDrawableNormal = drawable_normal;
		this.mSpecialDrawableSelect = drawable_select;
	}
	
	public void cancelSpecialStyle(){
		this.mSpecialPosition = -1;
	}

	public void bindPoints(int count, final int drawableSelect,final int drawableNormal) {
		removeAllViews();
		this.mDrawableSelect = drawableSelect;
		this.mDrawableNormal = drawableNormal;

		mMargin = BaseUtils.dip2px(AppContext.getContext(), 4);
		for (int i = 0; i < count; i++) {
			final ImageView point = new ImageView(getContext());
			// A rebind keeps the previous selection: after selectIndex(2), binding five dots draws
			// dot 2 as selected.
			if (i == mLastIndex) {
				if(mSpecialPosition == i){
					point.setImageResource(mSpecialDrawableSelect);
				}else{
					point.setImageResource(drawableSelect);
				}
			} else {
				if(mSpecialPosition == i){
					point.setImageResource(mSpecialDrawableNormal);
				}else{
					point.setImageResource(drawableNormal);
				}
				
			}
			// The index tag is read by the click handler and by setOn and setOff to find the
			// special dot.
			point.setTag(i);
			point.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (null != listener) {
						int position = (Integer) view.getTag();
						listener.itemclick(position);
					}
				}
			});
			addView(point);

			// The LinearLayout params exist only after addView.
			LayoutParams lp = (LayoutParams) point.getLayoutParams();
			lp.leftMargin = mMargin;
			lp.rightMargin = mMargin;
			point.setLayoutParams(lp);
		}
	}

	/**
	 * 选中点
	 */
	public void selectIndex(int index) {
		// 重新绑定更少的点后，上次选中的点可能已不存在
		ImageView last = (ImageView) getChildAt(mLastIndex);
		if (last != null) {
			setOff(last);
		}
		// index must lie in 0..count-1; otherwise getChildAt returns null and setOn fails.
		setOn((ImageView) getChildAt(index));
		mLastIndex = index;
	}
	
	private void setOn(ImageView point) {
		if((Integer)point.getTag()==mSpecialPosition){
			point.setImageResource(mSpecialDrawableSelect);
		}else{
			point.setImageResource(mDrawableSelect);
		}
	}

	private void setOff(ImageView point) {
		if((Integer)point.getTag()==mSpecialPosition){
			point.setImageResource(mSpecialDrawableNormal);
		}else{
			point.setImageResource(mDrawableNormal);
		}
	}
	
	public void setMargin(int margin){
		this.mMargin = margin;
	}
	

	
	public int getMargin(){
		return mMargin;
	}
	
	public interface ItemClickListener{
		void itemclick(int positon);
	}
	
	/**
	 * While this is null, clicks on dots do nothing.
	 */
	private ItemClickListener listener;
	
	public void setItemClickListener(ItemClickListener listener){
		this.listener = listener;
	}
	
	

}
