/*
 * Stand-in for the bigkoo PickerView library: a dialog with up to three linked option columns
 * (android.widget.NumberPicker), each followed by its label, and 取消/确定 buttons. Items are
 * shown by their getPickerViewText() when they have one, else by toString().
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final String[] labels = new String[3];

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            labels[0] = label1;
            labels[1] = label2;
            labels[2] = label3;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String[] labels;

    /** Level 1 items; level 2 lists per level-1 index; level 3 lists per level-1 and level-2 index. */
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    private final int[] selected = new int[3];
    private final NumberPicker[] pickers = new NumberPicker[3];
    private final TextView[] labelViews = new TextView[3];

    private OptionsPickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        labels = builder.labels;
    }

    /** The second and third levels may be null, which hides their columns. */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button confirm = new Button(context);
        confirm.setText("确定");
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        columns.setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            labelViews[i] = new TextView(context);
            labelViews[i].setText(labels[i]);
            columns.addView(pickers[i]);
            columns.addView(labelViews[i]);
        }
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Changing a column restarts the columns after it at their first item.
        pickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected[0] = newVal;
                selected[1] = 0;
                selected[2] = 0;
                fill(1);
                fill(2);
            }
        });
        pickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected[1] = newVal;
                selected[2] = 0;
                fill(2);
            }
        });
        pickers[2].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected[2] = newVal;
            }
        });
        fill(0);
        fill(1);
        fill(2);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(),
                            pickers[2].getValue(), v);
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** The items of a column for the current selection of the columns before it. */
    private List<?> column(int level) {
        int o1 = selected[0];
        int o2 = selected[1];
        if (level == 0) {
            return items1;
        }
        if (level == 1) {
            return items2 == null || o1 >= items2.size() ? null : items2.get(o1);
        }
        if (items3 == null || o1 >= items3.size()) {
            return null;
        }
        List<? extends List<?>> second = items3.get(o1);
        return second == null || o2 >= second.size() ? null : second.get(o2);
    }

    private void fill(int level) {
        NumberPicker picker = pickers[level];
        List<?> items = column(level);
        String[] texts;
        if (items == null || items.isEmpty()) {
            texts = new String[]{""};
        } else {
            texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = text(items.get(i));
            }
        }
        // Displayed values must never be shorter than the range, so clear them first.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        selected[level] = Math.max(0, Math.min(selected[level], texts.length - 1));
        picker.setValue(selected[level]);
        picker.setWrapSelectorWheel(false);

        boolean shown = level == 0 || (level == 1 ? items2 != null : items3 != null);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        labelViews[level].setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private static String text(Object item) {
        if (item == null) {
            return "";
        }
        try {
            // Any public getPickerViewText method found by reflection is used, with toString as
            // the fallback when there is none or the call throws. The library calls
            // getPickerViewText only on items that implement its IPickerViewData interface.
            Method method = item.getClass().getMethod("getPickerViewText");
            return String.valueOf(method.invoke(item));
        } catch (Exception e) {
            return item.toString();
        }
    }
}
