/*
 * Starts the emulator headless with KeyCanvasExample and waits until its canvas is current. It
 * then sends key codes through the display and reads the canvas's key fields. Each key maps to a
 * game-action bit, 1 << getGameAction, and steps in the test build on the fields left by the steps
 * before.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// Boots the example MIDlet headless and presses keys on its canvas through the host.
public class FullScreenKeyCanvasTest
{
    static DisplayAccess display;
    static ExampleCanvas canvas;

    @BeforeClass
    public static void boot() throws InterruptedException
    {
        // Set before the emulator starts, so it opens no window.
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "KeyCanvasExample" });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Polls every 50 ms until startApp has made the canvas current.
        while (!(display.getCurrent() instanceof ExampleCanvas))
            Thread.sleep(50);
        canvas = (ExampleCanvas)display.getCurrent();
    }

    // Key events reach the canvas on the host's event thread.
    static int press(int keyCode) throws InterruptedException
    {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(100);
        // Returns the bit the canvas records for the key, so expected masks need no fixed key
        // table.
        return 1 << canvas.getGameAction(keyCode);
    }

    @Test
    public void recordsEnabledKeysAndTogglesThemOff() throws InterruptedException
    {
        // Only the UP bit is enabled, so key -2 is dropped and heldKeys stays 0.
        int up = 1 << Canvas.UP;
        canvas.enabledKeys = up;
        press(-2);
        assertEquals("a key outside enabledKeys is ignored", 0, canvas.heldKeys);

        canvas.enabledKeys = -1;
        // With every key enabled, -2 and -1 both land in heldKeys; lastKey must be the bit of -1,
        // which is the UP bit.
        int down = press(-2);
        press(-1);
        assertEquals(up | down, canvas.heldKeys);
        assertEquals(up, canvas.lastKey);

        // KEY_NUM0 switches the canvas to toggle mode. Key -4 then sets toggledKey to the RIGHT
        // bit and clears that bit from enabledKeys, leaving heldKeys unchanged; so after
        // toggledKey is reset, a second -4 changes nothing.
        press(Canvas.KEY_NUM0);
        press(-4);
        int right = 1 << Canvas.RIGHT;
        assertEquals(right, canvas.toggledKey);
        assertEquals(0, canvas.enabledKeys & right);
        canvas.toggledKey = 0;
        press(-4);
        assertEquals("a toggled key is ignored until enabled again", 0, canvas.toggledKey);
        assertEquals(up | down, canvas.heldKeys);
    }
}
