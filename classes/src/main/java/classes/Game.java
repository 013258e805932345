package classes;

import brat2.Brat2;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's global state: settings, strings, images, the screen, the music player.
 */
public final class Game
{
  // Line numbers in strings.txt
  static final int loadLabel = 6;
  static final int infoTitle = 8;
  static final int exitLabel = 9;
  static final int levelBase = 10;
  static final int musicLabel = 18;
  static final int soundLabel = 19;
  static final int graphicsLabel = 20;
  static final int backLabel = 21;
  static final int lowLabel = 22;
  static final int mediumLabel = 23;
  static final int highLabel = 24;
  static final int musicQuestion = 25;
  static final int yesLabel = 26;
  static final int noLabel = 27;
  static final int resumeLabel = 28;
  static final int infoLabel = 29;
  
  /**
   * 0 music (0/1), 1 sound (0/1), 2 graphics quality (0 to 2), 3 saved level (-1 none),
   * 4 unlocked levels beyond the first, 5 language. Stored in the record store "settings".
   */
  static byte[] settings = { 0, 1, 2, -1, 0, 0 };
  static String[] strings;
  static String[] tutorialText;
  /**
   * 0 panel bottom, 1 panel top, 2/3 up arrow, 4/5 down arrow (pressed second), 6/7 box off,
   * 8/9 box on (selected second).
   */
  static Image[] icons;
  static Image[] titleImages;
  static Image[] selectedFont;
  static Image[] normalFont;
  static GameScreen screen;
  static PlayScreen menu;
  /** 0 no level running, 1 a level running. */
  static byte menuMode;
  static String dialogTitle;
  static int phase;
  static Player music;
  
  public static void start()
    throws Exception
  {
    loadSettings();
    strings = Util.loadStrings("/" + Brat2.languageDirs[settings[5]] + "/strings.txt", 0);
    tutorialText = Util.loadStrings("/" + Brat2.languageDirs[settings[5]] + "/tutorial.txt", 0);
    icons = Util.loadImageSets("/icons.fpi", new short[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, null)[0];
    titleImages = Util.loadImageSets("/mdec.fpi", new short[] { 2 }, null)[0];
    Image[][] fonts = Util.loadImageSets("/fonts/font.fpi", new short[] { 0 }, new int[] { 0xffe070, 0xb0b0b0 });
    selectedFont = fonts[0];
    normalFont = fonts[1];
    screen = new GameScreen();
    menu = new PlayScreen();
    MenuScreen title = new MenuScreen(selectedFont, normalFont);
    title.enter();
    screen.setScene(title);
    Display.getDisplay(Brat2.instance).setCurrent(screen);
  }
  
  static void loadSettings()
    throws RecordStoreException
  {
    RecordStore store = RecordStore.openRecordStore("settings", true);
    if (store.getNumRecords() > 0) {
      settings = store.getRecord(1);
    }
    store.closeRecordStore();
  }
  
  static void saveSettings()
    throws RecordStoreException
  {
    RecordStore store = RecordStore.openRecordStore("settings", true);
    if (store.getNumRecords() > 0) {
      store.setRecord(1, settings, 0, settings.length);
    } else {
      store.addRecord(settings, 0, settings.length);
    }
    store.closeRecordStore();
  }
  
  static void setPhase(int newPhase)
  {
    phase = newPhase;
  }
  
  /**
   * Plays /music<track>.mid when music is on, loops times (-1 for ever).
   */
  static void playMusic(byte track, byte loops)
  {
    if (settings[0] != 1) {
      return;
    }
    stopMusic();
    try
    {
      music = Manager.createPlayer(Util.open("/music" + track + ".mid"), "audio/midi");
      music.setLoopCount(loops);
      music.start();
    }
    catch (Exception e) {}
  }
  
  static void stopMusic()
  {
    if (music != null)
    {
      music.close();
      music = null;
    }
  }
  
  /** Plays a short tone when sound is on. */
  static void playSound()
  {
    if (settings[1] == 1) {
      try
      {
        Manager.playTone(72, 150, 80);
      }
      catch (MediaException e) {}
    }
  }
  
  /** Closes the option popup. */
  static void resumeGame()
  {
    menu.view.popupActive = false;
  }
}
