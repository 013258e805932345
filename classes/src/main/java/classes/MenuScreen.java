/*
 * Runs the front-end menus as one state machine kept in the byte field state: update(GameScreen)
 * reads input and advances animations, and paint(Graphics) draws whatever that state shows. On the
 * first entry (intro flag not yet set), enter starts a two-logo fade sequence (states 11 to 14),
 * then a pause (15), a language list (111) and a music yes/no question (40) before the main menu;
 * later entries go straight to the main menu (50). The main and level menus (50, 90) are wrapping
 * carousels whose text scrolls 25 px per row, while the settings, graphics, language and question
 * lists move an 18 px cursor bar instead. A confirmed choice is not acted on at once: handleSelect
 * marks the screen busy, drawCursor counts paints and raises actionPending, and the next update
 * performs the action.
 */
package classes;

import brat2.Brat2;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen implements GameScene
{
    /**
     * Shared by every list and help text; its images array is switched between selectedFont and
     * normalFont before each draw to pick highlighted or plain glyphs.
     */
    private BitmapFont       font;
    /**
     * Image set loaded from /mdec.fpi; index 0 serves as the menu background, 3 and 5 as the intro
     * logos, and 4 as the overlay drawn at 160,160 while showLogo is set.
     */
    private Image[]          images;
    /**
     * Top text row of the language list, computed by layoutLanguageMenu so its seven rows sit
     * vertically centred.
     */
    private int              menuY;

    /**
     * Moves the cursor bar one 25 px row down over five ticks, offset from the baseY saved by
     * changeState; at 25 it switches to newState and zeroes scrollOffset, leaving cursorY at baseY
     * + 25 so the next slide starts from the new row.
     */
    private void slideDown(byte newState)
    {
        scrollOffset += 5;
        cursorY = (short)(baseY + scrollOffset);

        if (scrollOffset >= 25)
        {
            state = newState;
            scrollOffset = 0;
        }
    }

    /**
     * Mirror of slideDown: the cursor climbs 5 px per tick and stops at baseY - 25, one row above
     * where changeState recorded it.
     */
    private void slideUp(byte newState)
    {
        scrollOffset -= 5;
        cursorY = (short)(baseY + scrollOffset);

        if (scrollOffset <= -25)
        {
            state = newState;
            scrollOffset = 0;
        }
    }

    /**
     * Only a fresh press counts (held time zero) of fire or of key slots 1 or 2; it sets busy and
     * zeroes tickCounter so drawCursor can count paints before raising actionPending. The return
     * value lets the intro states and state 110 react directly.
     */
    private boolean handleSelect(GameScreen game)
    {
        if ((game.isFire() && game.getFireHeldTime() == 0) ||
             (game.keyDown[1] && game.keyHeldFrames[1] == 0) || (game.keyDown[2] && game.keyHeldFrames[2] == 0))
        {
            busy = true;
            tickCounter = 0;
            return true;
        } else
            return false;
    }

    /**
     * Opens the language list on the saved language. menuY centres seven rows at 25 px pitch,
     * where the last row counts only the font height: with an 18 px font, (240 - (126 + 42)) / 2 =
     * 36. The 18 px bar is shifted by half its difference from the font height to centre it on the
     * text; with height 18 and selected 2 it lands at 36 + 50 = 86.
     */
    private void layoutLanguageMenu()
    {
        selected = (byte)Game.settings[5];   // Game.settings[5] = language index
        menuY = (240 - (7 * font.height + 6 * (25 - font.height))) / 2;
        cursorX = 57;
        cursorY = (short)(menuY - (18 - font.height) / 2 + selected * 25);
        state = 111;
    }

    /**
     * Builds the four-row quality list starting on row 1; cursorY 161 follows the 136 + row * 25
     * rule that keeps the bar 2 px above text drawn at 138 + row * 25.
     */
    private void showGraphicsSettings()
    {
        itemCount = 4;
        items = new String[itemCount];
        items[0] = Game.strings[Game.lowLabel];
        items[1] = Game.strings[Game.mediumLabel];
        items[2] = Game.strings[Game.highLabel];
        items[3] = Game.strings[Game.backLabel];
        selected = 1;
        cursorX = 57;
        cursorY = 161;
        state = 100;
    }

    /**
     * Called before slideUp or slideDown: records the current cursorY as baseY so the slide is
     * measured from where the bar stands now.
     */
    private final void changeState(byte newState)
    {
        state = newState;
        scrollOffset = 0;
        baseY = cursorY;
    }

    /**
     * Starts a carousel scroll down: animStep 3 highlights the row below focus row 2, which then
     * slides up into the focus position as scrollOffset falls to -25; tickCounter 0 restarts the
     * pressed-arrow timing in drawArrows.
     */
    private final void changeStateDown(byte newState)
    {
        state = newState;
        animStep = 3;
        tickCounter = 0;
    }

    /**
     * Mirror of changeStateDown: highlights row 1, the row that slides down into focus while
     * scrollOffset rises to 25.
     */
    private final void changeStateUp(byte newState)
    {
        state = newState;
        animStep = 1;
        tickCounter = 0;
    }

    /**
     * Opens the settings list with the Back row (3) selected; 186 + 25 puts the bar on row 3 of
     * the 136 + row * 25 grid.
     */
    private void showSettings()
    {
        itemCount = 4;
        items = new String[itemCount];
        items[0] = Game.strings[Game.musicLabel];
        items[1] = Game.strings[Game.soundLabel];
        items[2] = Game.strings[Game.graphicsLabel];
        items[3] = Game.strings[Game.backLabel];
        selected = 3;
        cursorY = 186 + 25;
        state = 60;
    }

    /**
     * Returns to the main carousel without rebuilding it: menuItems, itemTotal and scrollPos keep
     * their values, so focus stays where it was unless the caller changes scrollPos afterwards.
     * Clearing busy re-enables input.
     */
    private void showMenu()
    {
        items = null;
        busy = false;
        helpLines = null;
        cursorY = 186;
        state = 50;
    }

    /**
     * Loads the image set, creates the menu font with the highlighted glyphs active, and creates
     * the Timer that scheduleTick uses.
     */
    MenuScreen(Image[] selectedFont, Image[] normalFont)
    {
        try
        {
            images = Util.loadImageSets("/mdec.fpi", new short[] { 0,
                                      1,
                                      3,
                                      4,
                                      5 },
                                     null)[0];
        } catch (IOException e)
        {}

        logo = images[3];
        Game.setPhase(10);
        font = new BitmapFont("/fonts/font.ffp", true);
        this.selectedFont = selectedFont;
        this.normalFont = normalFont;
        font.images = selectedFont;
        Game.setPhase(10);
        timer = new Timer();
    }

    /**
     * The intro path forces music off until the question in state 40 answers it, makes state 11
     * wait frameTimer ticks before fading, and starts fadeLevel at -230, the faded end of the
     * range the intro moves through. Later entries build the main menu and schedule the timer
     * task. introShown is set afterwards either way.
     */
    void enter()
    {
        if (!Brat2.introShown)
        {
            Game.settings[0] = 0;   // Game.settings[0] = music enabled flag
            state = 11;
            frameTimer = 10;
            showLogo = false;
            fadeLevel = -230;
        } else
        {
            background = images[0];
            prepareMenu();
            scheduleTick();
        }

        Brat2.introShown = true;
    }

    /**
     * Stops music, drops the image references and cancels the timer; scheduleTick must not run
     * after this, since timer is then null.
     */
    void release()
    {
        Game.stopMusic();
        images = null;
        logo = null;
        background = null;
        timer.cancel();
        timer = null;
    }

    public final void pause()
    {
        Game.stopMusic();
    }

    public final void resume()
    {
        Game.playMusic((byte)0, (byte)-1);
    }

    /**
     * Only draws; apart from the tickCounter updates in drawCursor and drawArrows it changes no
     * state. The animation states (51/52, 61/62 and so on) share their base state's drawing, so
     * scrolls and slides use the same layout.
     */
    public final void paint(Graphics g)
    {
        switch (state)
        {
        default:
            break;

        case 50:
        case 51:
        case 52:
            drawBackdrop(g, background);

            if (showLogo)
                g.drawImage(images[4], 160, 160, Graphics.HCENTER | Graphics.TOP);

            drawCursor(g);
            drawMenu(g, menuItems, itemTotal);
            drawArrows(g, true);
            break;

        case 60:
        case 61:
        case 62:
            drawBackdrop(g, background);

            if (showLogo)
                g.drawImage(images[4], 160, 160, Graphics.HCENTER | Graphics.TOP);

            drawCursor(g);

            if (items != null)
            {
                // Rows are drawn bottom-up at 138 + i * 25, the selected row with the highlighted
                // glyphs.
                for (int i = itemCount - 1; i >= 0; i--)
                {
                    if (i == selected)
                    {
                        font.images = selectedFont;
                        font.drawString(g,
                                            320 - font.stringWidth(items[i]) >> 1,
                                            138 + i * 25, items[i]);
                    } else
                    {
                        font.images = normalFont;
                        font.drawString(g,
                                            320 - font.stringWidth(items[i]) >> 1,
                                            138 + i * 25, items[i]);
                    }

                    byte icon;

                    // The music and sound rows get an on/off icon at y 139 and 164: 8 or 9 when
                    // the flag is 1, 6 or 7 otherwise, with the higher icon of each pair used when
                    // that row is under the cursor.
                    if (selected == 0)
                        icon = Game.settings[0] != 1 ? (byte)7 : (byte)9;
                    else
                        icon = Game.settings[0] != 1 ? (byte)6 : (byte)8;

                    g.drawImage(Game.icons[icon], 245, 139, 0);

                    if (selected == 1)
                        icon = Game.settings[1] != 1 ? (byte)7 : (byte)9;
                    else
                        icon = Game.settings[1] != 1 ? (byte)6 : (byte)8;

                    g.drawImage(Game.icons[icon], 245, 164, 0);
                }
            }
            break;

        // Help text: a six-line window on helpLines with scroll arrows and a Back label.
        case 70:
            drawBackdrop(g, background);
            drawHelpPanel(g);
            drawHelpLines(g, false, false);
            drawArrows(g, false);
            font.images = normalFont;
            // Right-aligns the Back label 10 px from the screen edge on the bottom text line.
            font.drawString(g,
                                320 - font.stringWidth(Game.strings[Game.backLabel]) - 10,
                                240 - font.height, Game.strings[Game.backLabel]);
            break;

        case 90:
        case 91:
        case 92:
            drawBackdrop(g, background);

            if (showLogo)
                g.drawImage(images[4], 160, 160, Graphics.HCENTER | Graphics.TOP);

            drawCursor(g);
            drawMenu(g, options, levelItemCount);
            drawArrows(g, true);
            break;

        case 100:
        case 101:
        case 102:
            drawBackdrop(g, background);
            drawCursor(g);

            if (items != null)
            {
                for (int i = itemCount - 1; i >= 0; i--)
                {
                    if (i == selected)
                    {
                        font.images = selectedFont;
                        font.drawString(g,
                                            320 - font.stringWidth(items[i]) >> 1,
                                            138 + i * 25, items[i]);

                        // The stored quality row carries an icon, 9 when it is also the selected
                        // row, 8 otherwise.
                        if (Game.settings[2] == i) // Game.settings[2] = graphics quality
                            g.drawImage(Game.icons[9], 245, 139 + i * 25, 0);
                    } else
                    {
                        font.images = normalFont;
                        font.drawString(g,
                                            320 - font.stringWidth(items[i]) >> 1,
                                            138 + i * 25, items[i]);

                        if (Game.settings[2] == i)
                            g.drawImage(Game.icons[8], 245, 139 + i * 25, 0);
                    }
                }
            }
            break;

        // Message panel shown after the graphics list; text is centred both ways and no arrows are
        // drawn, as state 110 ignores up and down.
        case 110:
            drawBackdrop(g, background);
            drawHelpPanel(g);
            drawHelpLines(g, true, true);
            font.images = normalFont;
            font.drawString(g,
                                320 - font.stringWidth(Game.strings[Game.backLabel]) - 10,
                                240 - font.height, Game.strings[Game.backLabel]);
            break;

        case 111:
        case 112:
        case 113:
            drawBackdrop(g, background);
            drawCursor(g);

            if (Brat2.languageNames != null)
            {
                for (int i = 6; i >= 0; i--)
                {
                    if (i == selected)
                    {
                        font.images = selectedFont;
                        font.drawString(g,
                                            320 - font.stringWidth(Brat2.languageNames[i]) >> 1,
                                            menuY + i * 25, Brat2.languageNames[i]);
                    } else
                    {
                        font.images = normalFont;
                        font.drawString(g,
                                            320 - font.stringWidth(Brat2.languageNames[i]) >> 1,
                                            menuY + i * 25, Brat2.languageNames[i]);
                    }
                }
            }
            break;

        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            drawBackdrop(g, images[0]);

            // States 15 and 16 show images[4] anchored HCENTER|TOP. States 11 to 14 clear to
            // black and, once showLogo is set, draw the logo centred both ways.
            if (state == 15 || state == 16)
            {
                g.drawImage(images[4], 160, 160, Graphics.HCENTER | Graphics.TOP);
            } else
            {
                drawBackdrop(g, null);

                if (showLogo)
                    g.drawImage(logo, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;

        // The music question: row 0 holds the question and is always drawn highlighted, while the
        // cursor moves only between Yes (1) and No (2).
        case 40:
        case 41:
        case 42:
            drawBackdrop(g, background);
            drawCursor(g);

            if (items != null)
            {
                for (int i = itemCount - 1; i >= 0; i--)
                {
                    if (i == selected || i == 0)
                    {
                        font.images = selectedFont;
                        font.drawString(g,
                                            320 - font.stringWidth(items[i]) >> 1,
                                            138 + i * 25, items[i]);
                    } else
                    {
                        font.images = normalFont;
                        font.drawString(g,
                                            320 - font.stringWidth(items[i]) >> 1,
                                            138 + i * 25, items[i]);
                    }
                }
            }
            break;
        }
    }

    /**
     * Fills a black band from y 92 to 222 with icon 1 drawn along its top and icon 0 at y 218.
     */
    private static void drawHelpPanel(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 92, 320, 131);
        g.drawImage(Game.icons[1], 0, 92 + 1, 0);
        g.drawImage(Game.icons[0], 0, 218, 0);
    }

    /**
     * Draws six rows at 138 + row * 25 + scrollOffset, clipped to y 160 to 226 so only rows 1 to 3
     * (y 163, 188, 213) show at rest and rows 0 or 4 slide into view during a scroll. Row r shows
     * entry (scrollPos + r) % itemCount, so the list wraps; focus row 2 holds the entry update
     * acts on. itemCount here is the parameter, not the static field. The caller's clip is
     * restored at the end.
     */
    private void drawMenu(Graphics g, String menuItems[], byte itemCount)
    {
        if (menuItems == null)
            return;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, 160, 320, 66);

        for (int row = 0; row < 6; row++)
        {
            int index = (scrollPos + row) % itemCount;

            // animStep picks the highlighted row: 2 at rest, 3 or 1 during a scroll.
            if (row == animStep)
            {
                font.images = selectedFont;
                font.drawString(g,
                                    320 - font.stringWidth(menuItems[index]) >> 1,
                                    138 + row * 25 + scrollOffset, menuItems[index]);
            } else
            {
                font.images = normalFont;
                font.drawString(g,
                                    320 - font.stringWidth(menuItems[index]) >> 1,
                                    138 + row * 25 + scrollOffset, menuItems[index]);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws up to six lines from helpScroll, 15 px apart. Centred text starts at 93 plus half the
     * space left in a 125 px area: with 4 lines, 93 + ((125 - 60) >> 1) = 125; otherwise it starts
     * at 105. Each line has its own try, so indexes past the end of helpLines are skipped and
     * shorter texts still draw.
     */
    private void drawHelpLines(Graphics g, boolean centerVertically, boolean centerHorizontally)
    {
        int startY = centerVertically ? 93 + (125 - helpLines.length * 15 >> 1) : 105;

        for (int i = 5; i >= 0; i--)
        {
            font.images = selectedFont;

            try
            {
                font.drawString(
                        g,
                        centerHorizontally ? 320 - font.stringWidth(helpLines[helpScroll + i]) >> 1 : 11,
                        startY + i * 15, helpLines[helpScroll + i]);
            } catch (Exception e)
            {}
        }
    }

    /**
     * Uses the pressed frames 3 and 5 while upPressed or downPressed is set; large selects the
     * carousel positions (154, 228) over the help panel ones (98, 210).
     */
    private void drawArrows(Graphics g, boolean large)
    {
        int topArrowFrame = upPressed ? 3 : 2;
        int bottomArrowFrame = downPressed ? 5 : 4;
        g.drawImage(Game.icons[topArrowFrame], 156, large ? 154 : 98, 0);
        g.drawImage(Game.icons[bottomArrowFrame], 156, large ? 228 : 218 - 8, 0);

        // The pressed look ends on the call that reads 3 after a press reset tickCounter to 0.
        if (tickCounter++ == 3)
        {
            downPressed = false;
            upPressed = false;
        }
    }

    /**
     * Draws the 206 x 18 selection bar at cursorX, cursorY, red while a confirmed press is
     * waiting.
     */
    private void drawCursor(Graphics g)
    {
        g.setColor(busy ? 0xd70000 : 0x3d3729);
        g.fillRoundRect(cursorX, cursorY, 206, 18, 4, 4);

        if (!busy)
            return;

        // The flag is raised on the call that reads 2. In the lists only this call advances
        // tickCounter, so that is the third paint after the press; the carousels also call
        // drawArrows, so the first paint takes it from 0 to 2 and the second raises the flag.
        if (tickCounter++ == 2)
            actionPending = true;
    }

    /**
     * Draws bg, or clears to black when bg is null, then scatters 20 streaks at random positions.
     */
    private static void drawBackdrop(Graphics g, Image bg)
    {
        if (bg == null)
        {
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
        } else
        {
            g.drawImage(bg, 0, 0, 0);
        }

        for (int i = 20; i > 0; i--)
        {
            int centerX = Util.randomInt(320);
            int centerY = Util.randomInt(240);
            int color = 0x101010;
            int arms = 3 + Util.randomInt(10);

            // Each step plots one pixel (a zero-length line) one further down and left,
            // brightening the grey by 0x101010, so the streak brightens as it goes; a final 3 px
            // diagonal in the last colour ends it.
            int arm;
            for (arm = 0; arm < arms; arm++)
            {
                g.setColor(color);
                g.drawLine(centerX - arm, centerY + arm, centerX - arm,
                            centerY + arm);
                color += 0x101010;
            }

            g.setColor(color);
            g.drawLine(centerX - arm, centerY + arm, centerX - arm - 3,
                        centerY + arm + 3);
        }
    }

    /**
     * Ends or skips the intro: state 15 waits 40 ticks and then opens the language list.
     */
    private void restart()
    {
        state = 15;
        frameTimer = 40;
    }

    /**
     * Builds the main carousel from enabledItems: menu id i is labelled Game.strings[i], and
     * itemIndexes maps each list position back to its id. Ids 0, 1, 5 and 7 are set from the saved
     * settings and from Brat2.instance; the array is static, so these writes persist for later
     * instances.
     */
    private void prepareMenu()
    {
        showLogo = false;
        enabledItems[0] = Game.settings[3] >= 0;
        enabledItems[1] = Game.settings[4] > 0;
        enabledItems[5] = Brat2.instance.infoText != null;
        enabledItems[7] = Brat2.instance.linkUrl != null;
        byte itemCount = 0;

        for (byte i = 0; i < 10; i++)
            if (enabledItems[i])
            {
                menuBuffer[itemCount] = Game.strings[i];
                itemIndexes[itemCount] = i;
                itemCount++;
            }

        this.itemTotal = itemCount;
        state = 50;
        cursorX = 57;
        cursorY = 186;
        menuItems = menuBuffer;
        // Puts list position 0 on the focus row, as (itemTotal - 2 + 2) % itemTotal = 0; with 7
        // entries scrollPos is 5.
        scrollPos = (byte)(itemTotal - 2);
        animStep = 2;
    }

    /**
     * Runs once per tick. A pending action is handled first, for the state it was confirmed in;
     * the switch then handles input or animation for whatever state that left, so a new screen can
     * already read input in the same tick.
     */
    public final void update(GameScreen game)
    {
        // Raised by drawCursor after a confirmed press, or directly by the intro states on any
        // press.
        if (actionPending)
        {
            actionPending = false;
            busy = false;

            if (state == 50)
            {
                // The focused entry is list position (scrollPos + 2) % itemTotal, the row drawMenu
                // draws at focus row 2; itemIndexes turns it into a menu id.
                int id = itemIndexes[(scrollPos + 2) % itemTotal];

                switch (id)
                {
                default:
                    break;

                case 0:
                    Game.menu.chooseMenu((byte)Game.settings[3]);
                    break;

                case 1: // menu level
                    // The list holds settings[4] + 2 slots, and the last is overwritten with the
                    // back label. With settings[4] = 3, levelItemCount is 5: entries 0 to 3, then back.
                    levelItemCount = (byte)(Game.settings[4] + 2);
                    options = new String[levelItemCount];
                    for (int i = 0; i < levelItemCount; i++)
                        options[i] = Game.strings[Game.levelBase + i];

                    options[levelItemCount - 1] = Game.strings[Game.backLabel];
                    state = 90;
                    cursorX = 57;
                    cursorY = 186;
                    // Puts the first level on the focus row, as prepareMenu does for the main
                    // list.
                    scrollPos = (byte)(levelItemCount - 2);
                    animStep = 2;
                    scrollOffset = 0;
                    break;

                case 2:
                    Game.menu.chooseMenu((byte)0);
                    break;

                case 3: // menu settings
                    showSettings();
                    break;

                case 4: // menu help
                    // Loads the help text from the current language's folder, passing the font to
                    // Util.loadLines.
                    try
                    {
                        // Game.settings[5] = language
                        helpLines = Util.loadLines("/" + Brat2.languageDirs[Game.settings[5]] + "/help.txt", font);
                    } catch (IOException e)
                    {}

                    // helpScroll 0 shows the first six lines.
                    state = 70;
                    helpScroll = 0;
                    break;

                case 5:
                    Game.stopMusic();
                    Game.menu.setMenu(null, new byte[]
                              {
                                8
                              }, (byte)8);
                    helpScroll = 0;
                    break;

                case 7: // open link
                    Game.stopMusic();

                    try
                    {
                        // MIDlet.platformRequest hands linkUrl to the device; the
                        // ConnectionNotFoundException it throws when the device cannot handle it
                        // is ignored.
                        Brat2.instance.platformRequest(Brat2.instance.linkUrl);
                    } catch (ConnectionNotFoundException e)
                    {}

                    helpScroll = 0;
                    break;

                case 8:
                    Game.menu.setMenu(null, new byte[]
                              {
                                6
                              }, (byte)6);
                    helpScroll = 0;
                    break;

                case 9: // menu exit
                    Brat2.instance.exit();
                    break;
                }
            } else if (state == 60)
            {
                switch (selected)
                {
                default:
                    // Any other row, here Back, saves settings and returns to the main menu;
                    // errors from saving are ignored so the menu still closes.
                    try
                    {
                        Game.saveSettings();
                    } catch (Exception e)
                    {}

                    showMenu();
                    break;

                case 0: // settings music
                    Game.settings[0] = Game.settings[0] != 1 ? (byte)1 : (byte)0; // Game.settings[0] = music enabled flag
                    // Music follows the new flag at once: track 0 starts when it is 1, otherwise
                    // music stops.
                    if (Game.settings[0] == 1)
                        Game.playMusic((byte)0, (byte)-1);
                    else
                        Game.stopMusic();
                    break;

                case 1: // settings sound
                    Game.settings[1] = (byte)(1 - Game.settings[1]); // Game.settings[1] = sound enabled flag (0/1)
                    // Game.playSound is called right after the flip, with the new flag already
                    // stored.
                    Game.playSound();
                    break;

                case 2:
                    showGraphicsSettings();
                    break;
                }
            } else if (state == 90)
            {
                // Same focus rule as the main menu; the last option is Back.
                int level = (scrollPos + 2) % levelItemCount;

                if (level < levelItemCount - 1)
                    Game.menu.chooseMenu((byte)level);
                else
                {
                    showMenu();
                    // Focuses main list position 1, as (itemTotal - 1 + 2) % itemTotal = 1.
                    scrollPos = (byte)(itemTotal - 1);
                }
            } else if (state == 40)
            {
                // Only Yes (row 1) starts music; either answer then builds the main menu.
                if (selected == 1)
                {
                    Game.settings[0] = 1; // Game.settings[0] = music enabled flag
                    Game.playMusic((byte)0, (byte)-1);
                } else
                {
                    Game.settings[0] = 0; // Game.settings[0] = music enabled flag
                }

                prepareMenu();
            } else if (state == 111) // language select
            {
                // The row index becomes the language index, and the tutorial and string tables are
                // reloaded from that language's folder before any label below is read from
                // Game.strings.
                Game.settings[5] = selected; // Game.settings[5] = language index

                try
                {
                    Game.tutorialText = Util.loadStrings("/" + Brat2.languageDirs[Game.settings[5]] + "/tutorial.txt", 0);
                    Game.strings = Util.loadStrings("/" + Brat2.languageDirs[Game.settings[5]] + "/strings.txt", 0);
                } catch (IOException e)
                {}

                // The question uses rows 0 to 2 with Yes preselected; cursorY 161 is row 1.
                itemCount = 3;
                items = new String[itemCount];
                items[0] = Game.strings[Game.musicQuestion];
                items[1] = Game.strings[Game.yesLabel];
                items[2] = Game.strings[Game.noLabel];
                selected = 1;
                cursorX = 57;
                cursorY = 161;
                state = 40;
                scheduleTick();
            } else if (state == 100)
            {
                switch (selected)
                {
                default:
                    // Rows 0 to 2 store the quality level directly.
                    if (selected <= 2)
                        Game.settings[2] = selected; // Game.settings[2] = graphics quality
                    else
                    {
                        Game.settings[2] = 2;

                        try
                        {
                            // Game.settings[5] = language
                            helpLines = Util.loadLines("/" + Brat2.languageDirs[Game.settings[5]] + "/nograph.txt", font);
                        } catch (IOException e)
                        {}

                        returnState = 100;
                        state = 110;
                        helpScroll = 0;
                    }
                    break;

                case 3: // settings back
                    showSettings();
                    break;
                }
            } else if (state <= 14)
            {
                // A press during states 11 to 14 skips to the state 15 pause.
                restart();
            }
        }

        switch (state)
        {
        default:
            break;

        // The carousel takes input only when no action is waiting: up and down start a five-tick
        // scroll, anything else checks for a confirm.
        case 50:
            if (busy)
                break;

            // Held time 0 accepts only the first tick of a press, so holding a key moves one row.
            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                upPressed = true;
                changeStateUp((byte)52);
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                downPressed = true;
                changeStateDown((byte)51);
            } else
            {
                handleSelect(game);
            }
            break;

        // Scrolls the text up 5 px per tick; after five ticks the list has moved one row, so
        // scrollPos advances by one (wrapping) and the offset resets, leaving the next entry on
        // the focus row.
        case 51:
            scrollOffset -= 5;

            if (scrollOffset <= -25)
            {
                state = 50;
                scrollPos = (byte)((scrollPos + 1) % itemTotal);
                scrollOffset = 0;
                animStep = 2;
            }
            break;

        case 52:
            scrollOffset += 5;

            if (scrollOffset >= 25)
            {
                state = 50;
                // Adding itemTotal - 1 instead of subtracting 1 keeps the value non-negative
                // before %: with 7 entries, scrollPos 0 becomes (0 + 6) % 7 = 6.
                scrollPos = (byte)((scrollPos + itemTotal - 1) % itemTotal);
                scrollOffset = 0;
                animStep = 2;
            }
            break;

        // Settings move the cursor bar rather than the text: selected is clamped to 0..3 and a
        // slide starts only when it actually changed.
        case 60:
            if (busy)
                break;

            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                selected--;

                if (selected < 0)
                    selected = 0;
                else
                {
                    changeState((byte)61);
                }
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                selected++;

                if (selected > 3)
                {
                    selected = 3;
                } else
                {
                    changeState((byte)62);
                }
            } else
            {
                handleSelect(game);
            }
            break;

        case 61:
            slideUp((byte)60);
            break;

        case 62:
            slideDown((byte)60);
            break;

        // Like the settings list but limited to rows 1 and 2, so the question row 0 cannot be
        // selected.
        case 40:
            if (busy)
                break;

            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                selected--;

                if (selected < 1)
                    selected = 1;
                else
                {
                    changeState((byte)41);
                }
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                selected++;

                if (selected > 2)
                {
                    selected = 2;
                } else
                {
                    changeState((byte)42);
                }
            } else
            {
                handleSelect(game);
            }
            break;

        case 41:
            slideUp((byte)40);
            break;

        case 42:
            slideDown((byte)40);
            break;

        // Level carousel, same scheme as state 50 but wrapping on levelItemCount.
        case 90:
            if (busy)
                break;

            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                upPressed = true;
                changeStateUp((byte)92);
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                downPressed = true;
                changeStateDown((byte)91);
            } else
            {
                handleSelect(game);
            }
            break;

        case 91:
            scrollOffset -= 5;

            if (scrollOffset <= -25)
            {
                state = 90;
                scrollPos = (byte)((scrollPos + 1) % levelItemCount);
                scrollOffset = 0;
                animStep = 2;
            }
            break;

        case 92:
            scrollOffset += 5;

            if (scrollOffset >= 25)
            {
                state = 90;
                scrollPos = (byte)((scrollPos + levelItemCount - 1) % levelItemCount);
                scrollOffset = 0;
                animStep = 2;
            }
            break;

        // Each press moves helpScroll one line within 0 to helpLines.length - 6 (with 10 lines, 0
        // to 4) and resets tickCounter so drawArrows shows the pressed arrow. A confirm leaves
        // through showMenu at once, without the busy delay.
        case 70:
            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                downPressed = false;
                upPressed = true;
                tickCounter = 0;
                helpScroll -= helpScroll > 0 ? 1 : 0;
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                upPressed = false;
                downPressed = true;
                tickCounter = 0;
                helpScroll += helpScroll < helpLines.length - 6 ? 1 : 0;
            } else if ((game.isFire() && game.getFireHeldTime() == 0)
                    || (game.keyDown[1] && game.keyHeldFrames[1] == 0)
                    || (game.keyDown[2] && game.keyHeldFrames[2] == 0))
            {
                showMenu();
            }
            break;

        case 100:
            if (busy)
                break;

            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                selected--;

                if (selected < 0)
                    selected = 0;
                else
                {
                    changeState((byte)101);
                }
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                selected++;

                if (selected > 3)
                {
                    selected = 3;
                } else
                {
                    changeState((byte)102);
                }
            } else
            {
                handleSelect(game);
            }
            break;

        case 101:
            slideUp((byte)100);
            break;

        case 102:
            slideDown((byte)100);
            break;

        // busy is cleared here because paint for state 110 never calls drawCursor to queue an
        // action, and the next list takes input only when busy is false.
        case 110:
            if (handleSelect(game))
            {
                busy = false;

                if (returnState == 100)
                    showGraphicsSettings();
                else
                    showSettings();
            }
            break;

        // Language list: rows 0 to 6 with the same cursor slide as the settings list.
        case 111:
            if (busy)
                break;

            if (game.isUp() && game.getUpHeldTime() == 0)
            {
                selected--;

                if (selected < 0)
                    selected = 0;
                else
                {
                    changeState((byte)112);
                }
            } else if (game.isDown() && game.getDownHeldTime() == 0)
            {
                selected++;

                if (selected > 6)
                {
                    selected = 6;
                } else
                {
                    changeState((byte)113);
                }
            } else
            {
                handleSelect(game);
            }
            break;

        case 112:
            slideUp((byte)111);
            break;

        case 113:
            slideDown((byte)111);
            break;

        // Logo fade-in; any press queues a skip. After the initial wait, each tick raises
        // fadeLevel and draws a faded copy of images[3] at that level. Once at 0 or above the
        // unfaded logo is held for 10 ticks, then state 12 starts.
        case 11:
            if (handleSelect(game))
            {
                actionPending = true;
                break;
            }

            if (--frameTimer == 0)
            {
                showLogo = true;
                frameTimer = 1;
                // From -230 it climbs by 4 to -146, then by 10 until it passes 0 (-6 to 4).
                fadeLevel += fadeLevel > -150 ? 10 : 4;

                if (fadeLevel >= 0 && !reversing)
                {
                    logo = images[3];
                    frameTimer = 10;
                    reversing = true;
                } else if (reversing)
                {
                    reversing = false;
                    state = 12;
                    frameTimer = 10;
                    tickCounter = -1;
                } else
                {
                    logo = Util.fadeImage(images[3], fadeLevel);
                }
            }
            break;

        // Fade-out of the same logo: fadeLevel falls by 4 while above -80 and by 20 below, until
        // -230 or less; after a 10-tick hold state 13 starts with fadeLevel reset to -230.
        case 12:
            if (handleSelect(game))
            {
                actionPending = true;
                break;
            }

            if (--frameTimer == 0)
            {
                frameTimer = 1;
                fadeLevel -= fadeLevel > -80 ? 4 : 20;

                if (fadeLevel <= -230 && !reversing)
                {
                    frameTimer = 10;
                    reversing = true;
                } else if (reversing)
                {
                    reversing = false;
                    state = 13;
                    frameTimer = 10;
                    showLogo = false;
                    fadeLevel = -230;
                } else
                {
                    logo = Util.fadeImage(images[3], fadeLevel);
                }
            }
            break;

        // Same fade-in as state 11, for images[5].
        case 13:
            if (handleSelect(game))
            {
                actionPending = true;
                break;
            }

            if (--frameTimer == 0)
            {
                showLogo = true;
                frameTimer = 1;
                fadeLevel += fadeLevel > -150 ? 10 : 4;

                if (fadeLevel >= 0 && !reversing)
                {
                    logo = images[5];
                    frameTimer = 10;
                    reversing = true;
                } else if (reversing)
                {
                    reversing = false;
                    frameTimer = 10;
                    tickCounter = -1;
                    state = 14;
                } else
                {
                    logo = Util.fadeImage(images[5], fadeLevel);
                }
            }
            break;

        // Fade-out of images[5]; after the hold, restart moves on to the state 15 pause.
        case 14:
            if (handleSelect(game))
            {
                actionPending = true;
                break;
            }

            if (--frameTimer == 0)
            {
                frameTimer = 1;
                fadeLevel -= fadeLevel > -80 ? 4 : 20;

                if (fadeLevel <= -230 && !reversing)
                {
                    showLogo = false;
                    frameTimer = 10;
                    reversing = true;
                } else if (reversing)
                {
                    reversing = false;
                    restart();
                } else
                {
                    logo = Util.fadeImage(images[5], fadeLevel);
                }
            }
            break;

        // Ignores input; when frameTimer has counted down from 40 it opens the language list with
        // the menu background and schedules the timer task.
        case 15:
            if (--frameTimer == 0)
            {
                reversing = false;
                background = images[0];
                layoutLanguageMenu();
                scheduleTick();
            }
            break;

        // Same fade-out scheme as state 14, but on images[6] and ending in the language list
        // instead of state 15.
        case 16:
            if (handleSelect(game))
            {
                actionPending = true;
                break;
            }

            if (--frameTimer == 0)
            {
                frameTimer = 1;
                fadeLevel -= fadeLevel > -80 ? 4 : 20;

                if (fadeLevel <= -230 && !reversing)
                {
                    showLogo = false;
                    frameTimer = 10;
                    reversing = true;
                } else if (reversing)
                {
                    reversing = false;
                    background = images[0];
                    layoutLanguageMenu();
                    scheduleTick();
                } else
                {
                    logo = Util.fadeImage(images[6], fadeLevel);
                }
            }
            break;
        }
    }

    /**
     * Schedules one AnimationTask after 500 ms times Util.randomInt(1, 10); the task receives this
     * screen and can reach it through the static accessors below.
     */
    private void scheduleTick()
    {
        timer.schedule(new AnimationTask(this),
                        500L * Util.randomInt(1, 10));
    }

    // Accessors used by AnimationTask
    static Image setBackground(MenuScreen screen, Image background)
    {
        screen.background = background;
        return background;
    }

    static Image[] getImages(MenuScreen screen)
    {
        return screen.images;
    }

    static void reschedule(MenuScreen screen)
    {
        screen.scheduleTick();
    }

    /**
     * Current screen state; the +1 and +2 follow-ups (51/52, 41/42, 61/62, 91/92, 101/102,
     * 112/113) are short animations that return to their base state.
     */
    private byte state;

    /**
     * Which menu ids 0 to 9 appear in the main carousel; prepareMenu overwrites ids 0, 1, 5 and 7
     * on each call, the rest keep these values.
     */
    private static final boolean enabledItems[] =
    {
        false,
        false,
        true,
        true,
        true,
        true,
        false,
        true,
        true,
        true
    };

    /**
     * Placeholder until prepareMenu points it at menuBuffer.
     */
    private String menuItems[] = { " ", " ", " ", " ", " ", " " };
    /**
     * Entry count of the level carousel, set on each visit to it; static, so shared by all
     * instances.
     */
    private static byte  levelItemCount = 9;
    /**
     * Row count of the current fixed list (settings, graphics or music question).
     */
    private static byte  itemCount = 0;
    /**
     * Ticks left before an intro state acts; set to 1 during a fade so each tick steps it.
     */
    private byte frameTimer = 10;
    /**
     * Shared paint counter: drawCursor uses it to delay a confirmed action, drawArrows to time the
     * pressed arrow frame.
     */
    private byte tickCounter = 0;
    private Image logo;
    private Image background = null;
    private Image selectedFont[] = null;

    private Image normalFont[] = null;
    /**
     * Level passed to Util.fadeImage; the intro moves it between -230 and just past 0.
     */
    private short fadeLevel = 0;
    private boolean showLogo = false;
    private Timer timer = null;
    private String helpLines[] = null;
    /**
     * Labels of the enabled menu ids in list order; only the first itemTotal slots are read.
     */
    private final String[] menuBuffer = new String[10];

    private String items[] = null;
    private String options[] = null;
    private byte itemTotal = 0;
    /**
     * List position drawn on carousel row 0; the focused entry is two positions further on.
     */
    private byte scrollPos = 0;
    /**
     * Menu id for each position of the main list.
     */
    private int[] itemIndexes = new int[10];
    /**
     * Pixel offset of a running scroll or cursor slide, moving in steps of 5 between -25 and 25.
     */
    private byte scrollOffset = 0;
    private byte animStep = 2;
    private byte selected = 0;

    /**
     * Index of the first help line shown.
     */
    private short helpScroll;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private short cursorX;
    private short cursorY;
    /**
     * Set by a confirmed press until its action runs; lists ignore up and down meanwhile and the
     * cursor turns red.
     */
    private boolean busy = false;
    /**
     * Consumed at the start of the next update, which then runs the action for the current state.
     */
    private boolean actionPending = false;
    /**
     * In the intro states, marks the 10-tick hold between reaching the fade limit and moving on.
     */
    private boolean reversing = false;
    /**
     * List that state 110 returns to: 100 selects the graphics list, any other value the settings
     * list.
     */
    private static byte returnState = 0;
    /**
     * cursorY when the current slide began.
     */
    private short baseY = 0;
}
