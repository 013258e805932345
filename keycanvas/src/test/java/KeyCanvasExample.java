/*
 * Runs a MIDlet that shows one full-screen canvas. Key presses go to the inherited key recording,
 * and each press triggers a repaint that prints the recorded masks in binary. The pause and
 * destroy hooks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Example of using FullScreenKeyCanvas: shows the recorded keys; key 0 switches toggle mode.
public class KeyCanvasExample extends MIDlet
{
    protected void startApp()
    {
        Display.getDisplay(this).setCurrent(new ExampleCanvas());
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {}
}

class ExampleCanvas extends FullScreenKeyCanvas
{
    ExampleCanvas()
    {
        // -1 sets every bit, so every game action is recorded from the start.
        enabledKeys = -1;
    }

    protected void keyPressed(int keyCode)
    {
        // Key 0 never reaches handleKey and only flips toggleMode; other keys pass their game
        // action as one bit, so RIGHT (5) gives 1 << 5 = 32.
        if (keyCode == KEY_NUM0)
            toggleMode = !toggleMode;
        else
            handleKey(1 << getGameAction(keyCode));
        repaint();
    }

    public void paint(Graphics g)
    {
        // Clears the whole canvas to black, then draws each line in white, 20 pixels apart.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString(toggleMode ? "toggle mode (0 switches)" : "held mode (0 switches)", 4, 4, 0);
        g.drawString("held: " + Integer.toBinaryString(heldKeys), 4, 24, 0);
        g.drawString("last: " + Integer.toBinaryString(lastKey), 4, 44, 0);
        g.drawString("toggled: " + Integer.toBinaryString(toggledKey), 4, 64, 0);
        g.drawString("enabled: " + Integer.toBinaryString(enabledKeys), 4, 84, 0);
    }
}
