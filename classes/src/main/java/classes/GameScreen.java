/*
 * Runs a frame loop on its own thread that updates and paints the current scene about every 50 ms,
 * and keeps key state for the scene to poll. Key handlers on the host event thread set keyDown
 * under the scene's lock. The loop holds the same lock while it counts how many frames each key
 * has been held, and it zeroes the count of each released key. setScene, showNotify and hideNotify
 * start or stop the loop by replacing the thread field, which the loop checks before each frame.
 */
package classes;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
  extends GameCanvas
  implements Runnable
{
  /**
   * The only thread whose loop may run; nulling or replacing it ends an older loop at its next
   * check.
   */
  private Thread thread;
  public GameScene scene;
  /**
   * A count of 0 while keyDown is set normally marks a press that no frame has counted yet, which
   * is how callers detect a fresh press.
   */
  public short[] keyHeldFrames = new short[20];
  public boolean[] keyDown = new boolean[20];
  private final Graphics graphics;
  
  public GameScreen()
  {
    // false leaves key events enabled, so keyPressed and keyReleased receive them.
    super(false);
    setFullScreenMode(true);
    this.graphics = getGraphics();
  }
  
  public final void setScene(GameScene newScene)
  {
    if (this.thread != null) {
      // The loop in run() keeps going only while this field holds its own thread.
      this.thread = null;
    }
    if (newScene != null)
    {
      this.scene = newScene;
      startThread();
    }
  }
  
  private void startThread()
  {
    this.thread = new Thread(this);
    this.thread.start();
  }
  
  public final void run()
  {
    while (this.thread == Thread.currentThread()) {
      long time = System.currentTimeMillis();
      synchronized (this.scene)
      {
        this.scene.update(this);
        this.scene.paint(this.graphics);
        flushGraphics();
        // Counting after update means update sees a count of 0 on the first frame a key is down.
        for (byte b = 0; b < 20; b++) {
          if (this.keyDown[b]) {
            this.keyHeldFrames[b]++;
          } else {
            this.keyHeldFrames[b] = 0;
          }
        }
      }
      // aim for one frame every 50 ms
      time = time + 50L - System.currentTimeMillis();
      try
      {
        // Example: a frame starting at 1000 ms and ending at 1030 ms sleeps 20 ms; one ending at
        // 1060 ms gives -10, so it sleeps 1 ms instead.
        Thread.sleep(time > 0L ? time : 1L);
      }
      catch (InterruptedException e) {}
    }
  }
  
  /**
   * Asks for the repaint without waiting for it: the host paints on its event thread, whose key
   * handlers may be waiting for the scene lock that the frame loop holds while it flushes.
   */
  public final void flushGraphics()
  {
    repaint();
  }
  
  protected final void sizeChanged(int width, int height) {}
  
  protected final void showNotify()
  {
    if (this.scene != null)
    {
      // Starts a loop only if none is running, so showing twice does not start two.
      if (this.thread == null) {
        startThread();
      }
      this.scene.resume();
    }
    for (byte b = 0; b < 20; b++)
    {
      this.keyDown[b] = false;
      this.keyHeldFrames[b] = 0;
    }
  }
  
  protected final void hideNotify()
  {
    if (this.thread != null) {
      this.thread = null;
    }
    this.scene.pause();
  }
  
  // maps a key code to a slot in keyDown / keyHeldFrames, -1 if unhandled
  private static byte getKeyIndex(int keyCode)
  {
    byte b;
    // Slot 2 is reached from two codes; the star, pound and digit keys fill slots 8 to 19 in
    // order, so digit n lands in slot 10 + n.
    switch (keyCode)
    {
    case -5: 
      b = 0;
      break;
    case -6: 
      b = 1;
      break;
    case -7: 
    case -1000: 
      b = 2;
      break;
    case -8: 
      b = 3;
      break;
    case -1: 
      b = 4;
      break;
    case -2: 
      b = 5;
      break;
    case -3: 
      b = 6;
      break;
    case -4: 
      b = 7;
      break;
    case KEY_STAR: 
      b = 8;
      break;
    case KEY_POUND: 
      b = 9;
      break;
    case KEY_NUM0: 
      b = 10;
      break;
    case KEY_NUM1: 
      b = 11;
      break;
    case KEY_NUM2: 
      b = 12;
      break;
    case KEY_NUM3: 
      b = 13;
      break;
    case KEY_NUM4: 
      b = 14;
      break;
    case KEY_NUM5: 
      b = 15;
      break;
    case KEY_NUM6: 
      b = 16;
      break;
    case KEY_NUM7: 
      b = 17;
      break;
    case KEY_NUM8: 
      b = 18;
      break;
    case KEY_NUM9: 
      b = 19;
      break;
    default: 
      b = -1;
    }
    return b;
  }
  
  protected final void keyPressed(int keyCode)
  {
    byte b;
    if ((b = getKeyIndex(keyCode)) >= 0) {
      synchronized (this.scene)
      {
        this.keyDown[b] = true;
      }
    }
  }
  
  protected final void keyReleased(int keyCode)
  {
    byte b;
    if ((b = getKeyIndex(keyCode)) >= 0) {
      releaseKey(b);
    }
  }
  
  /**
   * Public so a scene can mark a key up early; the next frame then resets its hold count to 0.
   */
  public final void releaseKey(int index)
  {
    synchronized (this.scene)
    {
      this.keyDown[index] = false;
    }
  }
  
  public final void resetHoldTime(int index, short value)
  {
    synchronized (this.scene)
    {
      this.keyHeldFrames[index] = 0;
    }
  }
  
  /**
   * Each direction and fire query combines a slot with a digit key's slot, here slot 6 and
   * KEY_NUM4's slot 14.
   */
  public final boolean isLeft()
  {
    return (this.keyDown[6]) || (this.keyDown[14]);
  }
  
  /**
   * Reports the longer of the two counts, so releasing one of two held keys does not reset it.
   */
  public final int getLeftHeldTime()
  {
    return Math.max(this.keyHeldFrames[6], this.keyHeldFrames[14]);
  }
  
  public final boolean isRight()
  {
    return (this.keyDown[7]) || (this.keyDown[16]);
  }
  
  public final int getRightHeldTime()
  {
    return Math.max(this.keyHeldFrames[7], this.keyHeldFrames[16]);
  }
  
  public final boolean isUp()
  {
    return (this.keyDown[4]) || (this.keyDown[12]);
  }
  
  public final int getUpHeldTime()
  {
    return Math.max(this.keyHeldFrames[4], this.keyHeldFrames[12]);
  }
  
  public final boolean isDown()
  {
    return (this.keyDown[5]) || (this.keyDown[18]);
  }
  
  public final int getDownHeldTime()
  {
    return Math.max(this.keyHeldFrames[5], this.keyHeldFrames[18]);
  }
  
  public final boolean isFire()
  {
    return (this.keyDown[0]) || (this.keyDown[15]);
  }
  
  public final int getFireHeldTime()
  {
    return Math.max(this.keyHeldFrames[0], this.keyHeldFrames[15]);
  }
  
  /**
   * Soft keys have no hold-time query; callers read keyHeldFrames[1] or [2] directly.
   */
  public final boolean isSoftLeft()
  {
    return this.keyDown[1];
  }
  
  public final boolean isSoftRight()
  {
    return this.keyDown[2];
  }
}
