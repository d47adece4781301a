/*
 * Support-library fragment base that stores its host activity in mThis during onCreate and finds
 * child views within its own layout. Subclasses supply initViews.
 */
package com.velvono.abs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class AbsFragment extends Fragment {

    /**
     * Activity
     */
    protected Activity mThis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = getActivity();
    }

    /**
     * getView() is null until the fragment's view exists, so this lookup works only once the view
     * has been created.
     */
    protected View findViewById(int resId) {
        return getView().findViewById(resId);
    }

    protected abstract void initViews();
}
