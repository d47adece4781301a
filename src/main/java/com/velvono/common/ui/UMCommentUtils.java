/*
 * Declares an empty class with no fields or methods.
 */
package com.velvono.common.ui;

public class UMCommentUtils {
}
