package classes;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.Image;

/**
 * A font whose glyphs are cut side by side from images[0]. The metrics file holds a byte height,
 * a UTF string of the glyphs in strip order and a byte width per glyph.
 */
final class BitmapFont
{
  /** The glyph strip to draw with; callers set it before drawing. */
  Image[] images;
  int height;
  private String glyphs;
  private byte[] widths;
  private short[] offsets;
  
  /** Every caller asks for a proportional font: each glyph advances by its own width. */
  BitmapFont(String path, boolean proportional)
  {
    try
    {
      DataInputStream in = new DataInputStream(Util.open(path));
      this.height = in.readByte();
      this.glyphs = in.readUTF();
      this.widths = new byte[this.glyphs.length()];
      in.readFully(this.widths);
      in.close();
    }
    catch (IOException e) {}
    this.offsets = new short[this.widths.length];
    for (int i = 1; i < this.widths.length; i++) {
      this.offsets[i] = ((short)(this.offsets[i - 1] + this.widths[i - 1]));
    }
  }
  
  /** Characters the font lacks are skipped. */
  final int stringWidth(String text)
  {
    int width = 0;
    for (int i = 0; i < text.length(); i++)
    {
      int glyph = this.glyphs.indexOf(text.charAt(i));
      if (glyph >= 0) {
        width += this.widths[glyph];
      }
    }
    return width;
  }
  
  final void drawString(Graphics g, int x, int y, String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      int glyph = this.glyphs.indexOf(text.charAt(i));
      if (glyph >= 0)
      {
        g.drawRegion(this.images[0], this.offsets[glyph], 0, this.widths[glyph], this.height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        x += this.widths[glyph];
      }
    }
  }
}
