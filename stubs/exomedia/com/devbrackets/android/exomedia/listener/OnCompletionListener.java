/*
 * Stand-in for ExoMedia's listener of the same name (the 4.x line is not served here): see
 * stubs/exomedia/.../ui/widget/VideoView.java.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
