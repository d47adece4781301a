// Stand-in for Glide 4's Target: what a picture is loaded into.
package com.bumptech.glide.request.target;

/**
 * This is empty, while Glide's Target carries the load callbacks and the size request.
 */
public interface Target<R> {
}
