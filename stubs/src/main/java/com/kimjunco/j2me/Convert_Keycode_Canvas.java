// Stand-in for an outside porting library: only the GameCanvas base that its callers use.
package com.kimjunco.j2me;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class Convert_Keycode_Canvas extends GameCanvas
{
    protected Convert_Keycode_Canvas(boolean suppressKeyEvents)
    {
        super(suppressKeyEvents);
    }
}
