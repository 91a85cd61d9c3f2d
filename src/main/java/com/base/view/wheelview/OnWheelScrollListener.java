package com.base.view.wheelview;

public interface OnWheelScrollListener {
    /**
     * выватывает в начале скроллинга у выбранной WheelView
     *
     * @param wheel колесо полученное скроллинг
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * вызывает в конце сколлинга WheelView
     *
     * @param wheel колесо полученное скроллинг
     */
    void onScrollingFinished(WheelView wheel);
}
