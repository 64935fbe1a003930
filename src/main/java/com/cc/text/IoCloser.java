package com.cc.text;

import java.io.IOException;
import java.io.InputStream;

public final class IoCloser
{
  private IoCloser() {}

  /**
   * Closes the stream, if any, and ignores a failure to close it.
   */
  public static void closeQuietly(InputStream stream)
  {
    if (stream == null) {
      return;
    }
    try
    {
      stream.close();
    }
    catch (IOException e) {}
  }
}
