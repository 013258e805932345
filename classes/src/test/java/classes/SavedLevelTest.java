/*
 * With a saved level of 5, title entry 0 must open the popup on level 5 with nothing running, and
 * the popup's second item must start that same level, as loadGame takes it from settings[3].
 */
package classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavedLevelTest
{
  @Test
  public void titlePlayOpensTheSavedLevelAndLoadGameStartsIt()
  {
    Play.boot();
    Game.settings[3] = 5;
    Play.toMainMenu(0, false);
    Play.choose(0);
    Play.waitUntil(() -> Game.screen.scene == Game.menu && Game.menu.view.popupActive);
    assertEquals(5, ((Number)Play.get(Game.menu, "level")).intValue());
    assertEquals(0, Game.menuMode);
    OptionPopupTest.waitForPopup();
    OptionPopupTest.move(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> !Game.menu.view.popupActive);
    assertEquals(1, Game.menuMode);
    assertEquals(5, ((Number)Play.get(Game.menu, "level")).intValue());
  }
}
