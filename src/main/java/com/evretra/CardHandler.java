/*
 * Serializable contract that turns one data item, its position and a layout into a View.
 */
package com.evretra;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface CardHandler<T> extends Serializable {

    View onBind(Context context, T data, int position, int layout);

}
