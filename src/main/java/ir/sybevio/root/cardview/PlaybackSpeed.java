/*
 * Names three playback speed choices, from normal down to super slow.
 */
package ir.sybevio.root.cardview;

enum PlaybackSpeed {
    SPEED_NORMAL,
    SPEED_SLOW,
    SPEED_SUPER_SLOW
}
