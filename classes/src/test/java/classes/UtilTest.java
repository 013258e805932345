/*
 * Checks two Util image helpers: fading by a signed amount, and loading numbered image sets from
 * .fpi resources with optional recolouring.
 */
package classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class UtilTest
{
  @BeforeClass
  public static void boot()
  {
    // Images need the host's device.
    Play.boot();
  }
  
  /**
   * Reads every pixel as ARGB in row order; the scan length equals the width, so rows are packed
   * with no gaps.
   */
  static int[] pixels(Image image)
  {
    int[] rgb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return rgb;
  }
  
  @Test
  public void fadeDarkensEachChannelDownToZeroAndKeepsAlpha()
  {
    // A fade of -64 takes 64 from each colour channel and stops at 0, so 0x80 becomes 0x40, 0xff
    // becomes 0xbf and 0x20 becomes 0x00; alpha stays 0xff, and the transparent pixel is
    // unchanged.
    Image image = Image.createRGBImage(new int[] { 0xff80ff20, 0x00000000 }, 2, 1, true);
    assertArrayEquals(new int[] { 0xff40bf00, 0x00000000 }, pixels(Util.fadeImage(image, -64)));
  }
  
  @Test
  public void imageSetsAreIndexedByNumberAndRecolouredPerColour()
    throws Exception
  {
    // Two colours give two sets. Each pixel with any alpha keeps its alpha and takes the colour's
    // RGB, while fully transparent pixels stay as stored; passing null for the colours gives the
    // stored pixels as set 0.
    Image[][] sets = Util.loadImageSets("/fonts/font.fpi", new short[] { 0 }, new int[] { 0x123456, 0xabcdef });
    assertEquals(2, sets.length);
    int[] stored = pixels(Util.loadImageSets("/fonts/font.fpi", new short[] { 0 }, null)[0][0]);
    int[] recoloured = pixels(sets[1][0]);
    for (int i = 0; i < stored.length; i++) {
      assertEquals((stored[i] & 0xff000000) == 0 ? stored[i] : stored[i] & 0xff000000 | 0xabcdef, recoloured[i]);
    }
    // Asking for number 4 gives an array of 5 indexed by number, and slot 3 is null for this file.
    Image[] icons = Util.loadImageSets("/icons.fpi", new short[] { 4 }, null)[0];
    assertEquals(5, icons.length);
    assertNull(icons[3]);
  }
}
