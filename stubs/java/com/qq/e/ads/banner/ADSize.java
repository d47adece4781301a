// Stand-in for the GDT ad SDK's banner size (plain stand-in, no ad served).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
