/*
 * Boots to the main menu with language 2 and music off, then checks language loading, the menu
 * carousel, the help page and the backdrop. It reads these through fields of the title object,
 * taken by name. All tests share one boot, so the tests that leave the menu end by waiting for
 * state 50 again.
 */
package classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest
{
  @BeforeClass
  public static void boot()
  {
    // French, music off.
    Play.bootToMainMenu(2, false);
  }
  
  @Test
  public void chosenLanguageLoadsItsTextsAndNoLeavesMusicOff()
    throws Exception
  {
    // As these asserts read them, settings[5] holds the chosen language and settings[0] the music
    // switch; the French strings and tutorial are reloaded here from /fr/ so their contents can be
    // compared.
    assertEquals(2, Game.settings[5]);
    assertArrayEquals(Util.loadStrings("/fr/strings.txt", 0), Game.strings);
    assertArrayEquals(Util.loadStrings("/fr/tutorial.txt", 0), Game.tutorialText);
    assertEquals(0, Game.settings[0]);
    assertNull(Game.music);
  }
  
  @Test
  public void carouselShowsEnabledEntriesAndWrapsBothWays()
  {
    // No saved level and no unlocked level: Play, Select level and the unused line 6 are hidden.
    assertEquals(7, ((Number)Play.get(Play.title, "itemTotal")).intValue());
    // The press is split into press, wait for upPressed, and release, so the key is seen before it
    // is let go. From entry 2, up wraps to 9; down from 9 then gives 2 and then 3, skipping the
    // hidden entries.
    Play.scrollTo(2);
    Play.display.keyPressed(Play.UP);
    Play.waitUntil(() -> Boolean.TRUE.equals(Play.get(Play.title, "upPressed")));
    Play.display.keyReleased(Play.UP);
    Play.waitUntil(() -> Play.state() == 50);
    assertEquals("up from the first entry wraps to the last", 9, Play.centreEntry());
    Play.press(Play.DOWN);
    assertEquals(2, Play.centreEntry());
    Play.press(Play.DOWN);
    assertEquals(3, Play.centreEntry());
  }
  
  @Test
  public void helpIsWrappedToThePanelScrollsAndSelectGoesBack()
  {
    // Entry 4 opens help in state 70. Each line must fit in 298 pixels in the title font, and more
    // than six lines are needed for scrolling to be tested.
    Play.choose(4);
    Play.waitUntil(() -> Play.state() == 70);
    String[] lines = (String[])Play.get(Play.title, "helpLines");
    BitmapFont font = (BitmapFont)Play.get(Play.title, "font");
    assertTrue(lines.length > 6);
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], font.stringWidth(lines[i]) <= 298);
    }
    // One down press per line is more than enough. helpScroll must stop at length - 6, the top of
    // the last six-line page: with 10 lines it stops at 4, and up then gives 3.
    for (int i = 0; i < lines.length; i++) {
      Play.press(Play.DOWN);
    }
    assertEquals("stops at the last page", lines.length - 6, ((Number)Play.get(Play.title, "helpScroll")).intValue());
    Play.press(Play.UP);
    assertEquals(lines.length - 7, ((Number)Play.get(Play.title, "helpScroll")).intValue());
    // The soft key leaves help for the menu state 50.
    Play.press(Play.SOFT);
    Play.waitUntil(() -> Play.state() == 50);
  }
  
  @Test
  public void backdropSwapsBetweenItsTwoFrames()
  {
    Image[] images = (Image[])Play.get(Play.title, "images");
    // Waiting for images[1] and then images[0] shows the background alternates; the comparison is
    // by identity, so the field must hold the loaded image objects themselves.
    Play.waitUntil(() -> Play.get(Play.title, "background") == images[1]);
    Play.waitUntil(() -> Play.get(Play.title, "background") == images[0]);
  }
}
