/*
 * Boots to the English main menu with music off and walks the in-game option popup, each test
 * starting from the screen the last one left. The tests cover opening it from title entry 2,
 * wrapping the selection, the soft key, playing and saving a level, resume mode, the info text
 * screen and the exit confirmation.
 */
package classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brat2.Brat2;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionPopupTest
{
  @BeforeClass
  public static void boot()
  {
    Play.bootToMainMenu(0, false);
  }
  
  static OptionMenu popup()
  {
    return (OptionMenu)Play.get(Game.menu, "popup");
  }
  
  static int popupInt(String name)
  {
    return ((Number)Play.get(popup(), name)).intValue();
  }
  
  static void waitForPopup()
  {
    // Settled means the view reports the popup active and the popup's own state field is 1.
    Play.waitUntil(() -> Game.menu.view.popupActive && popupInt("state") == 1);
  }
  
  /** Moves the selection and waits for the popup to settle. */
  static void move(int keyCode)
  {
    Play.press(keyCode);
    waitForPopup();
  }
  
  static String[] labels(int[] lines)
  {
    String[] labels = new String[lines.length];
    for (int i = 0; i < lines.length; i++) {
      labels[i] = Game.strings[lines[i]];
    }
    return labels;
  }
  
  @Test
  public void a_newGameOpensThePopupWithNoLevelRunning()
  {
    Play.choose(2);
    Play.waitUntil(() -> Game.screen.scene == Game.menu);
    // Read just after the scene changes, while the panel is still below its full height of 120.
    assertTrue("the panel grows open", popupInt("panelHeight") < 120);
    waitForPopup();
    assertEquals(120, popupInt("panelHeight"));
    assertEquals(0, Game.menuMode);
    assertArrayEquals(labels(new int[] { 0, Game.loadLabel, Game.infoLabel, Game.exitLabel }), (String[])Play.get(popup(), "items"));
  }
  
  @Test
  public void b_popupScrollsWithWrapAndLightsTheArrows()
  {
    // Keys are driven by hand here so the arrow timer can be seen lit while the key is held.
    Play.display.keyPressed(Play.UP);
    Play.waitUntil(() -> popupInt("upArrowTimer") > 0);
    Play.display.keyReleased(Play.UP);
    waitForPopup();
    assertEquals("up from the first item wraps to the last", 3, popupInt("selected"));
    Play.display.keyPressed(Play.DOWN);
    Play.waitUntil(() -> popupInt("downArrowTimer") > 0);
    Play.display.keyReleased(Play.DOWN);
    waitForPopup();
    assertEquals(0, popupInt("selected"));
  }
  
  @Test
  public void c_softKeyClosesWithoutAction()
  {
    Play.press(Play.SOFT);
    Play.waitUntil(() -> !Game.menu.view.popupActive);
    assertEquals(0, Game.menuMode);
    // Reopening builds a new popup, so test d starts from its first item.
    Play.press(Play.SOFT);
    waitForPopup();
  }
  
  @Test
  public void d_playFlashesThenStartsTheChosenLevelAndSavesIt()
    throws Exception
  {
    Play.display.keyPressed(Play.FIRE);
    Play.waitUntil(() -> popupInt("selectFlash") > 0);
    Play.display.keyReleased(Play.FIRE);
    Play.waitUntil(() -> !Game.menu.view.popupActive);
    assertEquals(1, Game.menuMode);
    assertEquals(0, ((Number)Play.get(Game.menu, "level")).intValue());
    // Clearing the saved level in memory and reloading it from the record store shows that newGame
    // wrote level 0 there.
    Game.settings[3] = -1;
    Game.loadSettings();
    assertEquals(0, Game.settings[3]);
  }
  
  @Test
  public void e_whileALevelRunsTheSoftKeyOpensResumeModeAndResumeClosesIt()
  {
    Play.press(Play.SOFT);
    waitForPopup();
    assertArrayEquals(labels(new int[] { Game.resumeLabel, Game.loadLabel, Game.infoLabel, Game.exitLabel }), (String[])Play.get(popup(), "items"));
    // openPopup builds a new OptionMenu each time, so the popup reopened below must be a different
    // object.
    OptionMenu first = popup();
    Play.press(Play.FIRE);
    Play.waitUntil(() -> !Game.menu.view.popupActive);
    assertEquals(1, Game.menuMode);
    Play.press(Play.SOFT);
    waitForPopup();
    assertNotSame(first, popup());
  }
  
  @Test
  public void f_infoShowsTheTutorialUnderItsTitleAndGoesBackToTheLevel()
  {
    // From resume at index 0, two steps down reach the info item at index 2.
    move(Play.DOWN);
    move(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Play.get(Game.menu, "textLines") != null);
    assertEquals(Game.strings[Game.infoTitle], Play.get(Game.menu, "textTitle"));
    assertSame(Game.tutorialText, Play.get(Game.menu, "textLines"));
    // With more presses than lines the step stops at tutorialText.length - 6, the last page of
    // six; with 10 lines it stops at 4. These checks need at least seven lines, since with six the
    // step stays 0 and UP cannot take it to -1.
    for (int i = 0; i < Game.tutorialText.length; i++) {
      Play.press(Play.DOWN);
    }
    assertEquals("stops at the last page", Game.tutorialText.length - 6, Progress.step);
    Play.press(Play.UP);
    assertEquals(Game.tutorialText.length - 7, Progress.step);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Play.get(Game.menu, "textLines") == null);
    // textReturn was the in-game screen, so closing goes back to the running level, not the title.
    assertSame(Game.menu, Game.screen.scene);
    assertTrue(!Game.menu.view.popupActive && Game.menuMode == 1);
    Play.press(Play.SOFT);
    waitForPopup();
  }
  
  @Test
  public void g_exitAsksToConfirmAndNoGoesBackWithExitSelected()
  {
    // The new popup starts at index 0, so UP wraps to exit at index 3.
    move(Play.UP);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> ((String[])Play.get(popup(), "items")).length == 2 && popupInt("state") == 1);
    // The confirmation opens on its second item, and FIRE on that item brings back the four-item
    // popup still on exit.
    assertEquals(1, popupInt("selected"));
    move(Play.DOWN);
    assertEquals("the confirm clamps at its ends", 1, popupInt("selected"));
    move(Play.UP);
    move(Play.UP);
    assertEquals(0, popupInt("selected"));
    move(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> ((String[])Play.get(popup(), "items")).length == 4 && popupInt("state") == 1);
    assertEquals(3, popupInt("selected"));
  }
  
  @Test
  public void h_exitYesEndsTheMidlet()
  {
    Play.press(Play.FIRE);
    Play.waitUntil(() -> ((String[])Play.get(popup(), "items")).length == 2 && popupInt("state") == 1);
    move(Play.UP);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Brat2.instance);
  }
}
