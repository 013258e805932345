package brat2;

import classes.Game;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: holds the language tables and the app properties, and starts the game once.
 */
public class Brat2
  extends MIDlet
{
  public static Brat2 instance;
  /** Set once the logo intro has played, so later title menus skip it. */
  public static boolean introShown;
  public static String[] languageNames = { "English", "Deutsch", "Français", "Español", "Italiano", "Português", "Nederlands" };
  public static String[] languageDirs = { "en", "de", "fr", "es", "it", "pt", "nl" };
  public String infoText;
  public String linkUrl;
  private boolean started;
  
  protected void startApp()
    throws MIDletStateChangeException
  {
    // MIDP calls startApp again after a pause; the game is started only the first time.
    if (this.started) {
      return;
    }
    this.started = true;
    instance = this;
    this.infoText = getAppProperty("MIDlet-Description");
    this.linkUrl = getAppProperty("MIDlet-Info-URL");
    try
    {
      Game.start();
    }
    catch (Exception e)
    {
      throw new MIDletStateChangeException(e.toString());
    }
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional) {}
  
  public final void exit()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
