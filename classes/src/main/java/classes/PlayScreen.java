package classes;

import brat2.Brat2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

/**
 * The in-game screen. It shows the running level and the option popup, which a soft key opens,
 * and text screens shown over whatever scene is current.
 */
final class PlayScreen
  implements GameScene
{
  /** The full-screen view the option popup sits on. */
  final Widget view = new Widget(null, (short)0, (short)0, (short)0, (byte)0, (byte)0, (byte)0)
  {
    protected void update() {}
    
    protected void paint(Graphics g) {}
  };
  private final BitmapFont font = new BitmapFont("/fonts/font.ffp", true);
  private OptionMenu popup;
  private byte level;
  /** Lines of the open text screen, null while none is open. */
  private String[] textLines;
  private String textTitle;
  /** The scene to go back to when the text screen closes. */
  private GameScene textReturn;
  
  PlayScreen()
  {
    this.view.width = 320;
    this.view.height = 240;
  }
  
  /**
   * Leaves the title menu for the in-game screen, with the popup open and level chosen.
   */
  final void chooseMenu(byte level)
  {
    ((MenuScreen)Game.screen.scene).release();
    this.level = level;
    Game.menuMode = 0;
    openPopup();
    Game.screen.scene = this;
  }
  
  final void newGame()
  {
    Game.settings[3] = this.level;
    try
    {
      Game.saveSettings();
    }
    catch (RecordStoreException e) {}
    Game.menuMode = 1;
  }
  
  final void loadGame()
  {
    if (Game.settings[3] >= 0)
    {
      this.level = Game.settings[3];
      Game.menuMode = 1;
    }
  }
  
  /**
   * Opens a text screen: id 8 the MIDlet description, 6 the tutorial, 3 the tutorial under
   * Game.dialogTitle.
   */
  final void setMenu(byte[] options, byte[] pages, byte id)
  {
    this.textLines = id == 8 ? Util.wrap(new String[] { Brat2.instance.infoText }, this.font) : Game.tutorialText;
    this.textTitle = id == 3 ? Game.dialogTitle : null;
    this.textReturn = Game.screen.scene;
    this.view.popupActive = false;
    Progress.step = 0;
    Game.screen.scene = this;
  }
  
  private void openPopup()
  {
    this.popup = new OptionMenu(Game.selectedFont, Game.normalFont);
    this.view.popupActive = true;
  }
  
  private static boolean pressed(GameScreen game, int slot)
  {
    return game.keyDown[slot] && game.keyHeldFrames[slot] == 0;
  }
  
  public final void update(GameScreen game)
  {
    if (this.textLines != null)
    {
      if (game.isUp() && game.getUpHeldTime() == 0 && Progress.step > 0) {
        Progress.step -= 1;
      } else if (game.isDown() && game.getDownHeldTime() == 0 && Progress.step < this.textLines.length - 6) {
        Progress.step += 1;
      } else if ((game.isFire() && game.getFireHeldTime() == 0) || pressed(game, 1) || pressed(game, 2))
      {
        this.textLines = null;
        Game.screen.scene = this.textReturn;
      }
    }
    else if (this.view.popupActive)
    {
      this.popup.update();
    }
    else if (pressed(game, 1) || pressed(game, 2))
    {
      openPopup();
    }
  }
  
  public final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 320, 240);
    this.font.images = Game.normalFont;
    if (this.textLines != null)
    {
      // The panel of the title's help screen, six lines from Progress.step.
      g.drawImage(Game.icons[1], 0, 93, 0);
      g.drawImage(Game.icons[0], 0, 218, 0);
      if (this.textTitle != null) {
        this.font.drawString(g, 320 - this.font.stringWidth(this.textTitle) >> 1, 70, this.textTitle);
      }
      for (int i = 0; i < 6 && Progress.step + i < this.textLines.length; i++) {
        this.font.drawString(g, 11, 105 + i * 15, this.textLines[Progress.step + i]);
      }
      return;
    }
    if (Game.menuMode == 1)
    {
      String name = Game.strings[Game.levelBase + this.level];
      this.font.drawString(g, 320 - this.font.stringWidth(name) >> 1, 112, name);
    }
    if (this.view.popupActive) {
      this.popup.paint(g);
    }
  }
  
  public final void pause() {}
  
  public final void resume() {}
}
