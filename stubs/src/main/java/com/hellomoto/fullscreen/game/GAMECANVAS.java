// Stand-in for an outside porting library: a GameCanvas that hands each device key code to
// KEYPRESSED / KEYRELEASED and flushes without blocking.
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
  
  /**
   * Asks for the repaint without waiting for it: the host paints on its event thread, whose key
   * handlers may be waiting for the thread that flushes.
   */
  public void flushGraphics()
  {
    repaint();
  }
  
  protected abstract void KEYPRESSED(int keyCode);
  
  protected abstract void KEYRELEASED(int keyCode);
}
