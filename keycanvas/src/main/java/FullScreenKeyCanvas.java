import com.kimjunco.j2me.Convert_Keycode_Canvas;

// Full-screen canvas that records presses of the keys enabled in its mask.
abstract class FullScreenKeyCanvas extends Convert_Keycode_Canvas
    implements KeyInputHandler
{
    int enabledKeys;
    boolean toggleMode;

    int lastKey;
    int heldKeys;
    int toggledKey;

    FullScreenKeyCanvas()
    {
        super(false);
        setFullScreenMode(true);
    }

    // Ignores keys outside enabledKeys. In toggle mode the key is removed
    // from the mask and remembered; otherwise it is added to the held keys.
    final void handleKey(int key)
    {
        if ((enabledKeys & key) != 0)
            if (toggleMode) {
                // Clearing the bit makes later presses of this key ignored until it is set in
                // enabledKeys again.
                enabledKeys &= ~key;
                toggledKey = key;
            }
            else {
                // Bits accumulate here; nothing in this method clears them.
                heldKeys |= key;
                lastKey = key;
            }
    }
}
