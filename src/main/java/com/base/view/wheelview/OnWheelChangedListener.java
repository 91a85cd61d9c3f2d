package com.base.view.wheelview;

/**
 * Слушатель изменения выбранного значения WheelView
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
