/*
 * A Writer that collects everything written into an in-memory StringBuilder, which toString
 * returns. close and flush do nothing, so the text stays readable after closing. HttpFetcher.fetch
 * uses it as the target of StreamUtils.copy.
 */
package com.cc.net;

import java.io.Serializable;
import java.io.Writer;

final class BuilderWriter
  extends Writer
  implements Serializable
{
  private final StringBuilder buffer = new StringBuilder();
  
  public BuilderWriter() {}
  
public final Writer append(char c)
  {
    this.buffer.append(c);
    return this;
  }
  
  public final Writer append(CharSequence sequence)
  {
    this.buffer.append(sequence);
    return this;
  }
  
  public final Writer append(CharSequence sequence, int start, int end)
  {
    this.buffer.append(sequence, start, end);
    return this;
  }
  
  public final void close() {}
  
  public final void flush() {}
  
  public final String toString()
  {
    return this.buffer.toString();
  }
  
  /**
   * A null string is skipped, whereas StringBuilder.append would add the text "null".
   */
  public final void write(String str)
  {
    if (str != null) {
      this.buffer.append(str);
    }
  }
  
  /**
   * A null array is skipped. Bad offset or length values are passed to StringBuilder, which
   * throws.
   */
  public final void write(char[] chars, int offset, int length)
  {
    if (chars != null) {
      this.buffer.append(chars, offset, length);
    }
  }
}
