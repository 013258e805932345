package classes;

import javax.microedition.lcdui.Graphics;

/**
 * A screen run by the GameScreen frame loop: updated and painted once a frame, paused and resumed
 * when the canvas is hidden and shown.
 */
interface GameScene
{
  void update(GameScreen game);
  
  void paint(Graphics g);
  
  void pause();
  
  void resume();
}
