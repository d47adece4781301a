/*
 * Callback through which loadNativeAD hands back its ads as a vector.
 */
package com.velvono.common.ad;

import com.velvono.common.ui.NewsInfo;

import java.util.Vector;

public abstract class NativeRunnable {
    public abstract void run(Vector<NewsInfo> result);
}
