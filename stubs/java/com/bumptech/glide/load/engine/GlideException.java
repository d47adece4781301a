// Stand-in for Glide 4's GlideException: why a picture failed to load.
package com.bumptech.glide.load.engine;

public final class GlideException extends Exception {
    public GlideException(String message) {
        super(message);
    }
}
