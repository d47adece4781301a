/*
 * Callback that receives a Bundle when it is run.
 */
package com.velvono.common.utils;

import android.os.Bundle;

public interface RunnableBundle {

	public void run(final Bundle bundle);
}
