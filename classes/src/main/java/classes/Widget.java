package classes;

import javax.microedition.lcdui.Graphics;

/**
 * An element on screen with a position and a size inside its parent view.
 */
abstract class Widget
{
  short x;
  short y;
  short width;
  short height;
  /** Set on a view while a popup on it takes the input. */
  boolean popupActive;
  
  Widget(Widget parent, short id, short x, short y, byte anchor, byte leftMargin, byte topMargin)
  {
    this.x = x;
    this.y = y;
  }
  
  protected abstract void update();
  
  protected abstract void paint(Graphics g);
}
