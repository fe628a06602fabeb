/*
 * Stores a size as its larger and smaller side, with orientation 0 when height exceeds width and 1
 * otherwise, squares included. The default is 960 by 640.
 */
package com.welletec.android.library.view;

public class SurfaceSize
{
    SurfaceSize()
    {
        this.max = 960;
        this.min = 640;
        this.orientation = 0;
    }

    SurfaceSize(int ww, int hh)
    {
        if (hh > ww)
        {
            this.max = hh;
            this.min = ww;
            this.orientation = 0;
        }
        else
        {
            this.max = ww;
            this.min = hh;
            this.orientation = 1;
        }
    }

    int min;
    int max;
    int orientation;
}
