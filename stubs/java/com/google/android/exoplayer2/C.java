// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): constants that the app and the
// stand-in player use.
package com.google.android.exoplayer2;

public final class C {
    /** A duration that is not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types that Util.inferContentType tells apart. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() { }
}
