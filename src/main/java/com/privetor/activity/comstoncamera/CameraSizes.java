/*
 * Upper image bounds; PhotoUtils.compressBitmap shrinks any bitmap wider than MAX_WIDTH.
 */
package com.privetor.activity.comstoncamera;

public class CameraSizes {

  public static final int MAX_WIDTH = 2560;
  public static final int MAX_HEIGHT = 1920;

}
