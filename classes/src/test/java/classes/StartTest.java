/*
 * Drives the booted game through the Play helper and checks the start-up sequence, key input and
 * frame loop on the live screen. Tests read fields of the title object by name through Play.get,
 * and they poll Play.state() with waitUntil. They therefore depend on the game's state numbers,
 * such as 11, 13, 15 and 111. The game is booted once for the class, and all tests share its
 * single GameScreen, so keys pressed directly are released before a test ends.
 */
package classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
  @BeforeClass
  public static void boot()
  {
    Play.boot();
  }
  
  @Test
  public void introFadesTheLogosAndSelectSkipsToTheLanguageMenuAfterItsWait()
  {
    // Keeps image 3 so the test can show that the logo field holds a different image once the logo
    // is showing.
    Image first = ((Image[])Play.get(Play.title, "images"))[3];
    Play.waitUntil(() -> Play.state() == 11 && Boolean.TRUE.equals(Play.get(Play.title, "showLogo")));
    assertNotSame("the logo fades in", first, Play.get(Play.title, "logo"));
    Play.waitUntil(() -> Play.state() == 13);
    Play.press(Play.FIRE);
    // Timing starts right after the press, when state 15 must already be set; reaching 111 must
    // then take over 1500 ms, which the message ties to 40 frames.
    long pressed = System.currentTimeMillis();
    assertEquals(15, Play.state());
    Play.waitUntil(() -> Play.state() == 111);
    assertTrue("40 frames pass first", System.currentTimeMillis() - pressed > 1500);
  }
  
  @Test
  public void frameLoopMapsKeysToSlotsAndCountsHeldFrames()
  {
    GameScreen screen = Game.screen;
    // Key 50 and key -2 each map to a slot, read back through isUp and isDown; getUpHeldTime must
    // climb past 2 while the key is held and return to 0 after release.
    Play.display.keyPressed(50);
    Play.waitUntil(() -> screen.isUp() && screen.getUpHeldTime() > 2);
    assertFalse(screen.isDown());
    Play.display.keyPressed(-2);
    Play.waitUntil(() -> screen.isDown());
    Play.display.keyReleased(50);
    Play.display.keyReleased(-2);
    Play.waitUntil(() -> !screen.isUp() && screen.getUpHeldTime() == 0 && !screen.isDown());
    // Key 100 must set none of the 20 keyDown slots; the 150 ms sleep gives the frame loop time to
    // see the press first.
    Play.display.keyPressed(100);
    Play.sleep(150);
    for (int slot = 0; slot < 20; slot++) {
      assertFalse("an unmapped key takes no slot", screen.keyDown[slot]);
    }
    Play.display.keyReleased(100);
  }
  
  @Test
  public void settingTheSceneOrShowingTheScreenAgainLeavesOneFrameLoop()
  {
    GameScreen screen = Game.screen;
    // Setting the current scene again, or hiding and then showing the screen, must end with
    // exactly one thread in GameScreen.run; waitUntil gives an old loop time to exit.
    screen.setScene(screen.scene);
    Play.waitUntil(() -> frameLoops() == 1);
    screen.hideNotify();
    screen.showNotify();
    Play.waitUntil(() -> frameLoops() == 1);
  }
  
  @Test
  public void frameLoopLeavesTheSceneLockFreeWhileItWaits()
  {
    // Ten star-key press and release pairs are timed on the test thread, and together they must
    // take under 100 ms; the test name ties this bound to the frame loop leaving the scene lock
    // free while it waits.
    long waited = 0;
    for (int i = 0; i < 10; i++)
    {
      long start = System.currentTimeMillis();
      Game.screen.keyPressed(GameScreen.KEY_STAR);
      Game.screen.keyReleased(GameScreen.KEY_STAR);
      waited += System.currentTimeMillis() - start;
      Play.sleep(30);
    }
    assertTrue("key handlers waited " + waited + " ms in all", waited < 100);
  }
  
  /**
   * Counts threads whose current stack contains GameScreen.run; the break counts each thread once,
   * even if run appears twice in its stack.
   */
  private static int frameLoops()
  {
    int loops = 0;
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement frame : stack) {
        if (frame.getClassName().equals(GameScreen.class.getName()) && frame.getMethodName().equals("run"))
        {
          loops++;
          break;
        }
      }
    }
    return loops;
  }
}
