/*
 * Declares a contract for anything that reports an integer height and width.
 */
package com.ralmevia.videoplayer.Model;

public interface ISize {

    public int height();


    public int width();
}
