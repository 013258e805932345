/*
 * Drives a pop-up menu panel as a state machine that update advances one step per call and paint
 * draws. The panel grows open (state 0), takes input (1), flashes the chosen row (2), slides the
 * selection up or down (3 and 4), shrinks closed (5) and then runs any pending action (6). Each
 * item list is paired with a parallel array of action codes. setItems installs a pair, and
 * layoutRows positions its rows either as a fixed list with a moving highlight or as a wrapping
 * five-row scroller around the selection. Actions that need the panel closed are flagged and run
 * only after it has shrunk.
 */
package classes;

import brat2.Brat2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class OptionMenu
  extends Widget
{
  private String[] resumeMenuItems = { Game.strings[Game.resumeLabel], Game.strings[Game.loadLabel], Game.strings[Game.infoLabel], Game.strings[Game.exitLabel] };
  /**
   * Each action array lines up index for index with the item array before it, and update
   * dispatches on these codes; the resume list differs from the main list only in its first entry,
   * which runs 8 instead of 0.
   */
  private byte[] resumeMenuActions = { 8, 1, 3, 4 };
  private String[] mainMenuItems = { Game.strings[0], Game.strings[Game.loadLabel], Game.strings[Game.infoLabel], Game.strings[Game.exitLabel] };
  private byte[] mainMenuActions = { 0, 1, 3, 4 };
  private String[] otherModeMenuItems = { Game.strings[0], Game.strings[Game.loadLabel], Game.strings[Game.infoLabel], Game.strings[Game.exitLabel] };
  private byte[] otherModeMenuActions = { 0, 1, 3, 4 };
  private String[] subMenuItems = { Game.strings[Game.lowLabel], Game.strings[Game.mediumLabel], Game.strings[Game.highLabel] };
  private byte[] subMenuActions = { 5, 6, 7 };
  /**
   * Confirmation list for action 4, opened with the second entry selected; 9 leads to
   * Brat2.instance.exit() after closing, and 10 returns to the main list.
   */
  private String[] exitMenuItems = { Game.strings[Game.yesLabel], Game.strings[Game.noLabel] };
  private byte[] exitMenuActions = { 9, 10 };
  private BitmapFont font;
  private Image[] selectedFontImages;
  private Image[] normalFontImages;
  private String[] items;
  private byte[] itemActions;
  private byte selected;
  /**
   * Chosen by list length in setItems; update and paint branch on it.
   */
  private byte layout;
  private String[] visibleItems;
  /**
   * Top of the highlight bar relative to the panel; it rests 2 pixels above the selected row.
   */
  private short highlightY;
  private byte state;
  /**
   * Open height of the panel, stepped by 20 between 0 and 120.
   */
  private short panelHeight;
  private boolean actionPending;
  /**
   * Calls left in the red flash after fire; the chosen action waits until it reaches 0.
   */
  private byte selectFlash;
  private byte upArrowTimer;
  private byte downArrowTimer;
  private short rowSpacing;
  /**
   * Row Y values relative to the panel top: one per item in the fixed layout, five in the
   * scroller.
   */
  private short[] rowY;
  
  protected OptionMenu(Image[] selectedImages, Image[] normalImages)
  {
    super(Game.menu.view, (short)-1, (short)0, (short)0, (byte)0, (byte)0, (byte)0);
    this.font = new BitmapFont("/fonts/font.ffp", true);
    this.selectedFontImages = selectedImages;
    this.normalFontImages = normalImages;
    // The font draws with whichever image set is assigned, so paint swaps sets to mark the
    // selected row.
    this.font.images = normalImages;
    this.rowSpacing = ((short)(this.font.height + 6));
    this.state = 0;
    this.panelHeight = 0;
    // Installs a list before the panel opens so that update and paint have one; state 0 installs
    // the list again when opening finishes.
    showMainMenu((byte)0);
    this.selectFlash = 0;
    this.upArrowTimer = 0;
    this.downArrowTimer = 0;
  }
  
  /**
   * layoutRows moves the selection in states 3 and 4; every caller here runs in state 0 or 2, so
   * index is kept as given.
   */
  private void setItems(String[] newItems, byte[] actions, byte index)
  {
    this.items = newItems;
    this.itemActions = actions;
    this.selected = index;
    if (newItems.length <= 3)
    {
      // short lists are shown fixed with a moving highlight
      this.layout = 1;
      this.rowY = new short[newItems.length];
      this.visibleItems = newItems;
      layoutRows();
      this.highlightY = ((short)(this.rowY[this.selected] - 2));
    }
    else
    {
      // longer lists scroll through five visible rows
      this.layout = 0;
      this.rowY = new short[5];
      this.visibleItems = new String[5];
      layoutRows();
      // 71 is 2 above Y 73, where the center row rests, so the bar stays put while the text slides
      // under it.
      this.highlightY = 71;
    }
    this.actionPending = false;
  }
  
  private void showMainMenu(byte index)
  {
    // Any other menuMode leaves the current list in place.
    switch (Game.menuMode)
    {
    case 1: 
      setItems(resumeMenuItems, resumeMenuActions, index);
      break;
    case 0: 
      setItems(mainMenuItems, mainMenuActions, index);
      break;
    case 3: 
    case 4: 
      setItems(otherModeMenuItems, otherModeMenuActions, index);
    }
  }
  
  private void layoutRows()
  {
    short offset;
    byte index;
    byte row;
    switch (this.layout)
    {
    case 0: 
      switch (this.state)
      {
      // Moving down wraps to the first item and starts every row one spacing below rest; update
      // then subtracts 3 per call, so with a spacing of 16 row 2 goes 89, 86, ..., 71 and is then
      // snapped to 73.
      case 4: 
        this.selected++;
        if (this.selected >= this.items.length) {
          this.selected = 0;
        }
        offset = (short)-this.rowSpacing;
        break;
      // Moving up wraps to the last item and starts the rows one spacing above rest, and update
      // then adds 3 per call.
      case 3: 
        this.selected--;
        if (this.selected < 0) {
          this.selected = ((byte)(this.items.length - 1));
        }
        offset = (short)(-this.rowSpacing * 3);
        break;
      default: 
        offset = (short)(-this.rowSpacing << 1); }
      for (row = 0; row < this.rowY.length; row++)
      {
        this.rowY[row] = ((short)(offset + 73));
        offset += this.rowSpacing;
      }
      // The two items before and after the selection fill the outer rows, wrapping around; four
      // items with item 0 selected show 2, 3, 0, 1, 2.
      this.visibleItems[2] = this.items[this.selected];
      index = this.selected;
      for (row = 1; row >= 0; row--)
      {
        index--;
        if (index < 0) {
          index = (byte)(this.items.length - 1);
        }
        this.visibleItems[row] = this.items[index];
      }
      index = this.selected;
      for (row = 3; row < this.visibleItems.length; row++)
      {
        index++;
        if (index > this.items.length - 1) {
          index = 0;
        }
        this.visibleItems[row] = this.items[index];
      }
      break;
    case 1: 
      // The fixed layout clamps instead, so a move past either end keeps the selection.
      switch (this.state)
      {
      case 4: 
        this.selected++;
        if (this.selected >= this.items.length) {
          this.selected = ((byte)(this.items.length - 1));
        }
        break;
      case 3: 
        this.selected--;
        if (this.selected < 0) {
          this.selected = 0;
        }
        break;
      }
      // Centers the rows in the 47-pixel band from Y 56 that paint clips to; with 3 items and a
      // font height of 10 the block is 3*10 + 2*6 = 42 high, so row 0 sits at 56 + (5 >> 1) = 58.
      this.rowY[0] = ((short)(56 + (47 - 6 * (this.items.length - 1) - this.font.height * this.items.length >> 1)));
      for (row = 1; row < this.items.length; row++) {
        this.rowY[row] = ((short)(this.rowY[0] + this.rowSpacing * row));
      }
    }
  }
  
  protected final void update()
  {
    GameScreen input;
    byte row;
    switch (this.state)
    {
    case 1: 
      input = Game.screen;
      // Only a fresh press (hold count 0) acts, and each branch returns, so down wins over up and
      // up wins over fire.
      if ((input.isDown()) && (input.getDownHeldTime() == 0))
      {
        if (this.layout == 0) {
          this.downArrowTimer = 5;
        }
        this.state = 4;
        layoutRows();
        return;
      }
      if ((input.isUp()) && (input.getUpHeldTime() == 0))
      {
        if (this.layout == 0) {
          this.upArrowTimer = 5;
        }
        this.state = 3;
        layoutRows();
        return;
      }
      if ((input.isFire()) && (input.getFireHeldTime() == 0))
      {
        this.selectFlash = 7;
        this.state = 2;
        return;
      }
      // Either soft key closes the panel with no pending action.
      if (((input.keyDown[1]) && (input.keyHeldFrames[1] == 0)) || ((input.keyDown[2]) && (input.keyHeldFrames[2] == 0))) {
        this.state = 5;
      }
      break;
    case 2: 
      if (this.selectFlash > 0)
      {
        this.selectFlash--;
        return;
      }
      // Actions that switch lists keep the panel open; actions that need it closed go through
      // actionPending and state 5.
      switch (this.itemActions[this.selected])
      {
      case 2: 
        setItems(subMenuItems, subMenuActions, (byte)2);
        this.state = 1;
        return;
      case 0: 
      case 1: 
      case 3: 
      case 8: 
      case 9: 
        this.actionPending = true;
        this.state = 5;
        return;
      case 4: 
        setItems(exitMenuItems, exitMenuActions, (byte)1);
        this.state = 1;
        return;
      // Selects index 3, the exit entry of the main list.
      case 10: 
        showMainMenu((byte)3);
        this.state = 1;
      }
      break;
    case 3: 
      switch (this.layout)
      {
      case 0: 
        if (this.upArrowTimer > 0) {
          this.upArrowTimer--;
        }
        // Once row 2 reaches 73, all five rows are set exactly around it, which discards the
        // overshoot of the 3-pixel steps.
        if (this.rowY[2] >= 73)
        {
          this.rowY[0] = ((short)(73 - (this.rowSpacing << 1)));
          this.rowY[1] = ((short)(73 - this.rowSpacing));
          this.rowY[2] = 73;
          this.rowY[3] = ((short)(73 + this.rowSpacing));
          this.rowY[4] = ((short)(73 + (this.rowSpacing << 1)));
          this.state = 1;
          return;
        }
        for (row = 0; row < this.rowY.length; row++) {
          this.rowY[row] += 3;
        }
        return;
      case 1: 
        // In the fixed layout only the highlight moves, 3 pixels per call, and it then snaps onto
        // the row.
        if (this.highlightY > this.rowY[this.selected] - 2)
        {
          this.highlightY -= 3;
          return;
        }
        this.highlightY = ((short)(this.rowY[this.selected] - 2));
        this.state = 1;
        return;
      }
      break;
    case 4: 
      switch (this.layout)
      {
      case 0: 
        if (this.downArrowTimer > 0) {
          this.downArrowTimer--;
        }
        if (this.rowY[2] <= 73)
        {
          this.rowY[0] = ((short)(73 - (this.rowSpacing << 1)));
          this.rowY[1] = ((short)(73 - this.rowSpacing));
          this.rowY[2] = 73;
          this.rowY[3] = ((short)(73 + this.rowSpacing));
          this.rowY[4] = ((short)(73 + (this.rowSpacing << 1)));
          this.state = 1;
          return;
        }
        for (row = 0; row < this.rowY.length; row++) {
          this.rowY[row] -= 3;
        }
        return;
      case 1: 
        if (this.highlightY < this.rowY[this.selected] - 2)
        {
          this.highlightY += 3;
          return;
        }
        this.highlightY = ((short)(this.rowY[this.selected] - 2));
        this.state = 1;
        return;
      }
      break;
    case 5: 
      // Closing from 120 takes six calls, and the next call moves to state 6.
      if (this.panelHeight > 0) {
        this.panelHeight -= 20;
      } else {
        this.state = 6;
      }
      break;
    case 0: 
      if (this.panelHeight < 120)
      {
        // Adds 20, or just the remainder when less than 20 is left, so the height stops exactly at
        // 120.
        this.panelHeight += 120 - this.panelHeight >= 20 ? 20 : 120 - this.panelHeight;
        return;
      }
      showMainMenu((byte)0);
      this.state = 1;
      return;
    case 6: 
      if (this.actionPending)
      {
        switch (this.itemActions[this.selected])
        {
        case 0: 
          Game.menu.newGame();
          break;
        case 1: 
          Game.menu.loadGame();
          break;
        case 3: 
          // This action returns without resetting state or actionPending, and hands over to
          // another menu.
          Game.dialogTitle = Game.strings[Game.infoTitle];
          Game.menu.setMenu(new byte[] { 4 }, new byte[] { 3 }, (byte)3);
          Progress.step = 0;
          return;
        case 8: 
          Game.resumeGame();
          return;
        case 9: 
          Brat2.instance.exit();
        }
        this.actionPending = false;
      }
      // After the action, or when there is none, the menu goes back to the opening state and
      // clears the view's popup flag.
      this.state = 0;
      Game.menu.view.popupActive = false;
    }
  }
  
  protected final void paint(Graphics g)
  {
    short x = Game.menu.view.x;
    short y = Game.menu.view.y;
    short width = Game.menu.view.width;
    short height = Game.menu.view.height;
    switch (this.state)
    {
    case 1: 
    case 2: 
    case 3: 
    case 4: 
      // Centers the panel vertically: a 240-high view with the full 120 panel puts it at y + 60.
      short panelY = (short)(y + (height - this.panelHeight >> 1));
      g.setColor(0);
      g.fillRect(x, panelY, 320, this.panelHeight);
      g.drawRect(x, panelY, 320, this.panelHeight - 1);
      g.drawImage(Game.icons[1], x, panelY + 1, 0);
      g.drawImage(Game.icons[0], x, panelY + this.panelHeight - Game.icons[0].getHeight() - 1, 0);
      
      g.drawImage(Game.titleImages[2], x + (320 - Game.titleImages[2].getWidth() >> 1), panelY + 5, 0);
      if (this.layout == 0)
      {
        // A lit arrow replaces the plain one while its timer runs.
        g.drawImage(this.upArrowTimer > 0 ? Game.icons[3] : Game.icons[2], x + (320 - Game.icons[2].getWidth() >> 1), panelY + 50, 0);
        
        g.drawImage(this.downArrowTimer > 0 ? Game.icons[5] : Game.icons[4], x + (320 - Game.icons[4].getWidth() >> 1), panelY + 105, 0);
      }
      g.setColor(this.selectFlash > 0 ? 0xd70000 : 0x3d3729);
      // Rows are clipped to the band from 56 to 103 below the panel top, which cuts off rows as
      // they slide past its edges.
      g.setClip(x, panelY + 56, 320, 47);
      switch (this.layout)
      {
      case 0: 
        g.fillRoundRect(x + 57, panelY + this.highlightY, 206, 15, 4, 4);
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[0]) >> 1), panelY + this.rowY[0], this.visibleItems[0]);
        
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[1]) >> 1), panelY + this.rowY[1], this.visibleItems[1]);
        
        // Only row 2 uses the selected images; the normal set is restored right after.
        this.font.images = this.selectedFontImages;
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[2]) >> 1), panelY + this.rowY[2], this.visibleItems[2]);
        
        this.font.images = this.normalFontImages;
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[3]) >> 1), panelY + this.rowY[3], this.visibleItems[3]);
        
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[4]) >> 1), panelY + this.rowY[4], this.visibleItems[4]);
        
        break;
      case 1: 
        g.fillRoundRect(x + 57, panelY + this.highlightY, 206, 15, 4, 4);
        this.font.images = this.normalFontImages;
        if (this.selected == 0) {
          this.font.images = this.selectedFontImages;
        }
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[0]) >> 1), panelY + this.rowY[0], this.visibleItems[0]);
        
        this.font.images = this.normalFontImages;
        if (this.selected == 1) {
          this.font.images = this.selectedFontImages;
        }
        this.font.drawString(g, x + (320 - this.font.stringWidth(this.visibleItems[1]) >> 1), panelY + this.rowY[1], this.visibleItems[1]);
        
        this.font.images = this.selectedFontImages;
      }
      // Restores the full view clip for whatever draws next.
      g.setClip(x, y, width, height);
      g.setColor(0);
      break;
    case 5: 
    // While the panel opens or closes, only the empty frame and its edge icons are drawn.
    case 0: 
      short openingY = (short)(y + (height - this.panelHeight >> 1));
      short panelWidth = 320;
      g.setColor(0);
      g.fillRect(x, openingY, panelWidth, this.panelHeight);
      g.drawRect(x, openingY, panelWidth, this.panelHeight - 1);
      g.drawImage(Game.icons[1], x, openingY + 1, 0);
      g.drawImage(Game.icons[0], x, openingY + this.panelHeight - Game.icons[0].getHeight() - 1, 0);
    }
  }
  
  public final void handleEvent(byte type, Widget source, Object data) {}
  
  /**
   * These layout hooks return 0 and reset does nothing; rows are placed by layoutRows instead.
   */
  protected final byte getLeftMargin(Widget widget)
  {
    return 0;
  }
  
  protected final byte getTopMargin(Widget widget)
  {
    return 0;
  }
  
  protected final byte getHorizontalStep(byte step)
  {
    return 0;
  }
  
  protected final byte getVerticalStep(byte step)
  {
    return 0;
  }
  
  protected final void reset() {}
}
