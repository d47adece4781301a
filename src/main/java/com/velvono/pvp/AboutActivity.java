/*
 * Answers the base about screen's update request by calling UpdateActivity.view with this
 * activity.
 */
package com.velvono.pvp;

import com.velvono.abs.AbsAboutActivity;

public class AboutActivity extends AbsAboutActivity{
    @Override
    protected void onUpdateData() {
        UpdateActivity.view(mThis);
    }
}
