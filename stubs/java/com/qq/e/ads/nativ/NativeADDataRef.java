// Stand-in for the GDT ad SDK's native ad data (plain stand-in, no ad served, so no instance ever exists).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getIconUrl();

    String getTitle();

    String getDesc();

    boolean isAPP();

    long getDownloadCount();

    int getAPPScore();

    int getAPPStatus();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
