/*
 * Boots to the English main menu with music on and, in name order, tests the music answer, the
 * settings screen and its saving, hiding and showing the canvas, the info link and exit. The
 * listener collects every platform message text, so test d can find the link in it.
 */
package classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brat2.Brat2;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest
{
  static String message = "";
  
  @BeforeClass
  public static void boot()
  {
    // Added before boot, so messages from the start are collected.
    Message.addListener((level, title, text, error) -> message += text);
    // English, music on.
    Play.bootToMainMenu(0, true);
  }
  
  static int selected()
  {
    return ((Number)Play.get(Play.title, "selected")).intValue();
  }
  
  @Test
  public void a_yesTurnsMusicOn()
  {
    assertEquals(1, Game.settings[0]);
    assertEquals(Player.STARTED, Game.music.getState());
  }
  
  @Test
  public void b_settingsToggleMusicAndSoundPickGraphicsAndBackSavesThem()
    throws Exception
  {
    Play.choose(3);
    // The settings screen opens on row 3; four UP presses are one more than reaching row 0 needs,
    // to show the selection stops there.
    Play.waitUntil(() -> Play.state() == 60 && selected() == 3);
    Play.press(Play.UP);
    Play.press(Play.UP);
    Play.press(Play.UP);
    Play.press(Play.UP);
    assertEquals("clamps at the first row", 0, selected());
    // Row 0 toggles music: off closes and clears the player, on creates a new one.
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.settings[0] == 0 && Game.music == null);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.settings[0] == 1 && Game.music != null);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.settings[1] == 0);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Play.state() == 100 && selected() == 1);
    Play.press(Play.UP);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.settings[2] == 0);
    Play.press(Play.DOWN);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Game.settings[2] == 2);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Play.state() == 60);
    Play.press(Play.DOWN);
    Play.press(Play.FIRE);
    Play.waitUntil(() -> Play.state() == 50);
    
    // Music stays on from boot, sound is off and graphics is back at 2; the array is then replaced
    // with zeros and reloaded to show the record store holds these values.
    byte[] saved = Game.settings.clone();
    assertArrayEquals(new byte[] { 1, 0, 2, -1, 0, 0 }, saved);
    Game.settings = new byte[6];
    Game.loadSettings();
    assertArrayEquals(saved, Game.settings);
  }
  
  @Test
  public void c_hidingStopsMusicAndShowingRestartsItWithNoKeyHeld()
  {
    // DOWN is held, not pressed, so the test can check that showing the canvas again clears a key
    // that is still down.
    Play.display.keyPressed(Play.DOWN);
    Play.waitUntil(() -> Game.screen.isDown());
    Play.display.setCurrent(new Form(""));
    Play.waitUntil(() -> Game.music == null);
    Play.display.setCurrent(Game.screen);
    Play.waitUntil(() -> Game.music != null && Game.music.getState() == Player.STARTED);
    assertTrue(!Game.screen.isDown() && Game.screen.getDownHeldTime() == 0);
    // Released here so later presses start with no key down.
    Play.display.keyReleased(Play.DOWN);
  }
  
  @Test
  public void d_moreInfoHandsTheLinkToThePlatform()
  {
    Play.waitUntil(() -> Play.state() == 50);
    Play.choose(7);
    Play.waitUntil(() -> message.contains(Brat2.instance.linkUrl));
    assertNull(Game.music);
  }
  
  @Test
  public void e_exitEndsTheMidlet()
  {
    Play.choose(9);
    Play.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Brat2.instance);
  }
}
