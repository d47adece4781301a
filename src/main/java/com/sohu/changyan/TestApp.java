/*
 * Empty Application subclass that adds nothing to the default behaviour.
 */
package com.sohu.changyan;

import android.app.Application;

public class TestApp extends Application {
}
