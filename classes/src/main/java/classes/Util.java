package classes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Resource loading, image recolouring and fading, text wrapping and random numbers.
 */
final class Util
{
  private static final Random random = new Random();
  
  static InputStream open(String path)
    throws IOException
  {
    InputStream in = Util.class.getResourceAsStream(path);
    if (in == null) {
      throw new IOException(path);
    }
    return in;
  }
  
  /**
   * Reads an image pack (a short count, then per image an int length and that many PNG bytes).
   * Returns one set per colour, with every opaque pixel in that colour, or the stored set alone
   * when colours is null. Each set is indexed by image number.
   */
  static Image[][] loadImageSets(String path, short[] ids, int[] colours)
    throws IOException
  {
    DataInputStream in = new DataInputStream(open(path));
    byte[][] data = new byte[in.readShort()][];
    for (int i = 0; i < data.length; i++)
    {
      data[i] = new byte[in.readInt()];
      in.readFully(data[i]);
    }
    in.close();
    int length = 0;
    for (int i = 0; i < ids.length; i++) {
      length = Math.max(length, ids[i] + 1);
    }
    Image[][] sets = new Image[colours == null ? 1 : colours.length][length];
    for (int i = 0; i < ids.length; i++)
    {
      Image image = Image.createImage(data[ids[i]], 0, data[ids[i]].length);
      if (colours == null) {
        sets[0][ids[i]] = image;
      } else {
        for (int set = 0; set < colours.length; set++)
        {
          int[] rgb = getPixels(image);
          for (int p = 0; p < rgb.length; p++) {
            if ((rgb[p] & 0xff000000) != 0) {
              rgb[p] = rgb[p] & 0xff000000 | colours[set];
            }
          }
          sets[set][ids[i]] = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
        }
      }
    }
    return sets;
  }
  
  private static int[] getPixels(Image image)
  {
    int[] rgb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return rgb;
  }
  
  /**
   * Adds level (-255 to 0) to every colour channel, stopping at 0; alpha is kept.
   */
  static Image fadeImage(Image image, int level)
  {
    int[] rgb = getPixels(image);
    for (int p = 0; p < rgb.length; p++)
    {
      int pixel = rgb[p] & 0xff000000;
      for (int shift = 0; shift < 24; shift += 8) {
        pixel |= Math.max(0, (rgb[p] >> shift & 0xff) + level) << shift;
      }
      rgb[p] = pixel;
    }
    return Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
  }
  
  static int randomInt(int n)
  {
    return random.nextInt(n);
  }
  
  static int randomInt(int low, int high)
  {
    return low + random.nextInt(high - low + 1);
  }
  
  /**
   * The UTF-8 lines of a resource, from line first on.
   */
  static String[] loadStrings(String path, int first)
    throws IOException
  {
    InputStreamReader reader = new InputStreamReader(open(path), "UTF-8");
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    int number = 0;
    for (int c = reader.read(); c != -1 || line.length() > 0; c = reader.read()) {
      if (c == '\n' || c == -1)
      {
        if (number++ >= first) {
          lines.addElement(line.toString());
        }
        line.setLength(0);
      }
      else if (c != '\r')
      {
        line.append((char)c);
      }
    }
    reader.close();
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
  
  /**
   * The text of a resource, each line word-wrapped to 298 px in the given font.
   */
  static String[] loadLines(String path, BitmapFont font)
    throws IOException
  {
    return wrap(loadStrings(path, 0), font);
  }
  
  static String[] wrap(String[] paragraphs, BitmapFont font)
  {
    Vector lines = new Vector();
    for (int i = 0; i < paragraphs.length; i++)
    {
      String line = "";
      int start = 0;
      while (start <= paragraphs[i].length())
      {
        int end = paragraphs[i].indexOf(' ', start);
        if (end < 0) {
          end = paragraphs[i].length();
        }
        String word = paragraphs[i].substring(start, end);
        if (line.length() > 0 && font.stringWidth(line + " " + word) > 298)
        {
          lines.addElement(line);
          line = word;
        }
        else
        {
          line = line.length() > 0 ? line + " " + word : word;
        }
        start = end + 1;
      }
      lines.addElement(line);
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
