package com.velvono;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host fix, registered for every run in robolectric.properties: a text toast of a target-29 app has its
 * own view (Utils.ToastShow colours it); Robolectric's has none.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected View getView() {
        // A view is made only when none is set, so a view the code sets itself is kept.
        // Utils.ToastShow then has a view to colour.
        if (super.getView() == null) {
            setView(new TextView(RuntimeEnvironment.getApplication()));
        }
        return super.getView();
    }
}
