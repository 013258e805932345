package classes;

import java.util.TimerTask;

/**
 * Shows backdrop frame 0 or 1, picked at random, on the title menu and schedules the next swap.
 */
final class AnimationTask
  extends TimerTask
{
  private final MenuScreen screen;
  
  AnimationTask(MenuScreen screen)
  {
    this.screen = screen;
  }
  
  public final void run()
  {
    MenuScreen.setBackground(this.screen, MenuScreen.getImages(this.screen)[Util.randomInt(2)]);
    MenuScreen.reschedule(this.screen);
  }
}
