package classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: boots the game headless in this JVM, presses keys through the host and reads the
 * title menu's private state.
 */
final class Play
{
  static final int UP = -1, DOWN = -2, FIRE = -5, SOFT = -6;
  static DisplayAccess display;
  static MenuScreen title;
  
  static void boot()
  {
    System.setProperty("java.awt.headless", "true");
    org.microemu.app.Headless.main(new String[] { "--propertiesjad", "brat2.jad", "--appclassloader", "system", "brat2.Brat2" });
    waitUntil(() -> Game.screen != null && Game.screen.scene != null && Game.screen.isShown());
    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    title = (MenuScreen)Game.screen.scene;
  }
  
  static void bootToMainMenu(int language, boolean music)
  {
    boot();
    toMainMenu(language, music);
  }
  
  /** Skips the intro, picks a language and answers the music question. */
  static void toMainMenu(int language, boolean music)
  {
    press(FIRE);
    waitUntil(() -> state() == 111);
    for (int i = 0; i < language; i++) {
      press(DOWN);
    }
    press(FIRE);
    waitUntil(() -> state() == 40);
    if (!music) {
      press(DOWN);
    }
    press(FIRE);
    waitUntil(() -> state() == 50);
  }
  
  /**
   * Holds a key until a frame has counted it, then lets go and gives the game time to act on it.
   * A fixed hold could fall between two frames, and the game would not see the key. A title menu
   * slide runs five frames and ignores keys, and on a slow machine it can outlast the pause, so
   * this also waits for the slide to end.
   */
  static void press(int keyCode)
  {
    display.keyPressed(keyCode);
    waitUntil(() -> heldFrames() > 0);
    display.keyReleased(keyCode);
    waitUntil(() -> heldFrames() < 0);
    sleep(250);
    waitUntil(() -> !sliding());
  }
  
  /** True in the title menu's slide states, 41 and 42 up to 101 and 102, and 112 and 113. */
  private static boolean sliding()
  {
    int state = state();
    return state > 40 && state != 111 && state % 10 != 0;
  }
  
  /** Frames the longest held key has been counted down, -1 when no key is down. */
  private static int heldFrames()
  {
    int held = -1;
    for (int slot = 0; slot < 20; slot++) {
      if (Game.screen.keyDown[slot]) {
        held = Math.max(held, Game.screen.keyHeldFrames[slot]);
      }
    }
    return held;
  }
  
  static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {}
  }
  
  static void waitUntil(BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      sleep(20);
    }
  }
  
  static Object get(Object object, String name)
  {
    try
    {
      Field field = object.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(object);
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
  
  static int state()
  {
    return ((Number)get(title, "state")).intValue();
  }
  
  /** The id (strings.txt line) of the title menu entry in the centre row. */
  static int centreEntry()
  {
    int total = ((Number)get(title, "itemTotal")).intValue();
    return ((int[])get(title, "itemIndexes"))[(((Number)get(title, "scrollPos")).intValue() + 2) % total];
  }
  
  /** Scrolls the title menu down to the entry with this id. */
  static void scrollTo(int id)
  {
    for (int i = 0; i < 10 && centreEntry() != id; i++) {
      press(DOWN);
    }
    assertEquals(id, centreEntry());
  }
  
  /** Scrolls the title menu to the entry with this id and selects it. */
  static void choose(int id)
  {
    scrollTo(id);
    press(FIRE);
  }
}
