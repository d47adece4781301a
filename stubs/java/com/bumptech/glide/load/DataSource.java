// Stand-in for Glide 4's DataSource: where a loaded picture came from.
package com.bumptech.glide.load;

/**
 * There are only two values, while Glide also has disk and memory cache sources.
 */
public enum DataSource {
    LOCAL,
    REMOTE
}
