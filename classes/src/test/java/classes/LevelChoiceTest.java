/*
 * Boots the title once with a saved level of 4, three unlocked levels and no info link, then runs
 * the tests in name order, each starting where the last left the title. They check which entries
 * are listed, that entries 5 and 8 open the description and the tutorial as text screens that
 * close back onto the same centre entry, and that the level list opens the chosen level in the
 * popup.
 */
package classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import brat2.Brat2;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title with a saved level, three unlocked levels and no MIDlet-Info-URL. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelChoiceTest
{
  @BeforeClass
  public static void boot()
  {
    Play.boot();
    // These are set after boot has already read the stored settings and before the main menu is
    // reached.
    Game.settings[3] = 4;
    Game.settings[4] = 3;
    Brat2.instance.linkUrl = null;
    Play.toMainMenu(0, false);
  }
  
  static void closeTextScreenBackTo(int entry)
  {
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.screen.scene == Play.title);
    assertEquals(50, Play.state());
    assertEquals(entry, Play.centreEntry());
  }
  
  @Test
  public void a_onlyEnabledEntriesShow()
  {
    int total = ((Number)Play.get(Play.title, "itemTotal")).intValue();
    int[] ids = new int[total];
    // itemIndexes may be longer than the part in use, so only the first itemTotal ids are
    // compared; ids 6 and 7 are absent.
    System.arraycopy((int[])Play.get(Play.title, "itemIndexes"), 0, ids, 0, total);
    assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 8, 9 }, ids);
  }
  
  @Test
  public void b_aboutShowsTheDescriptionAndClosingReturnsToTheTitle()
  {
    Play.choose(5);
    Play.waitUntil(() -> Game.screen.scene == Game.menu);
    String[] lines = (String[])Play.get(Game.menu, "textLines");
    // wrap breaks lines only at spaces and drops the one space at each break, so joining the lines
    // with one space gives back the description.
    assertEquals(Brat2.instance.infoText, String.join(" ", lines));
    closeTextScreenBackTo(5);
  }
  
  @Test
  public void c_howToPlayShowsTheTutorial()
  {
    Play.choose(8);
    Play.waitUntil(() -> Game.screen.scene == Game.menu);
    assertSame(Game.tutorialText, Play.get(Game.menu, "textLines"));
    assertNull(Play.get(Game.menu, "textTitle"));
    closeTextScreenBackTo(8);
  }
  
  @Test
  public void d_selectLevelListsTheUnlockedLevelsAndOpensTheChosenOne()
  {
    Play.choose(1);
    Play.waitUntil(() -> Play.state() == 90);
    String[] options = (String[])Play.get(Play.title, "options");
    assertArrayEquals(new String[] { Game.strings[10], Game.strings[11], Game.strings[12], Game.strings[13], Game.strings[Game.backLabel] }, options);
    Play.press(Play.DOWN);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.screen.scene == Game.menu && Game.menu.view.popupActive);
    // Two DOWN presses from the first level pick index 2, not the saved level 4.
    assertEquals(2, ((Number)Play.get(Game.menu, "level")).intValue());
    assertEquals(0, Game.menuMode);
  }
}
