// Stand-in for an outside porting library: a GameCanvas that hands each device key code to
// KEYPRESSED / KEYRELEASED.
package com.hellomoto.fullscreen.game;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class GAMECANVAS
  extends GameCanvas
{
  protected GAMECANVAS(boolean suppressKeyEvents)
  {
    super(suppressKeyEvents);
  }
  
  protected void keyPressed(int keyCode)
  {
    KEYPRESSED(keyCode);
  }
  
  protected void keyReleased(int keyCode)
  {
    KEYRELEASED(keyCode);
  }
  
  protected abstract void KEYPRESSED(int keyCode);
  
  protected abstract void KEYRELEASED(int keyCode);
}
