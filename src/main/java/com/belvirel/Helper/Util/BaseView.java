package com.belvirel.Helper.Util;

import android.content.Context;
import android.view.View;

/**
 * Common parent of the app's hand-drawn views (TriangleView); each draws itself in onDraw.
 */
public class BaseView extends View {

    public BaseView(Context context) {
        super(context);
    }
}
