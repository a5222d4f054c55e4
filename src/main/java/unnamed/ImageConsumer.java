package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A single-method callback through which an image is handed over.
 */
interface ImageConsumer {
  /**
   * Receives an image.
   */
  void consume(Image image);
}
