// Stand-in for the Changyan comment SDK: settings handed to CyanSdk.register.
package com.sohu.cyan.android.sdk.api;

public class Config {
	public UiConfig ui = new UiConfig();
	public CommentConfig comment = new CommentConfig();

	public static class UiConfig {
		public int toolbar_bg;
	}

	public static class CommentConfig {
		public boolean showScore;
		public boolean uploadFiles;
	}
}
