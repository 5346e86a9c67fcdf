// Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP Canvas
// that is shown in full-screen mode, so the game draws over the whole display.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
