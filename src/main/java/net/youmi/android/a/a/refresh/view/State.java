/*
 * Phases of the pull gesture; LoadingLayout picks its text from them.
 */
package net.youmi.android.a.a.refresh.view;

enum State {
    RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
}
