/*
 * Left-pads a string to a fixed width, repeating the pad string as needed. A null value gives
 * null.
 */
package com.cc.text;

import java.util.regex.Pattern;

public final class StringPadder
{
  private static final Pattern WHITESPACE = Pattern.compile("\\s+");
  
  // Left-pads the value to a total width of 3 characters.
  public static String leftPad(String value, String padStr)
  {
    if (value == null) {
      return null;
    }
    int limit = 3;
    String str = padStr;
    // A null or empty pad string falls back to a single space.
    if ((str == null) || (str.length() == 0)) {
      str = " ";
    }
    int padLen = str.length();
    
    int pad = limit - value.length();
    // A value already three or more characters long is returned unchanged. For example, "1234"
    // stays "1234".
    if (pad <= 0) {
      return value;
    }
    // With a single-character pad, that character is repeated. For example, "7" with "0" gives
    // "007".
    if ((padLen == 1) && (pad <= 8192)) {
      char padChar = str.charAt(0);
      char[] padding = new char[pad];
      for (int i = pad - 1; i >= 0; i--) {
        padding[i] = padChar;
      }
      return new String(padding).concat(value);
    }
    
    if (pad == padLen) {
      return str.concat(value);
    }
    // A pad string longer than needed is cut down. For example, "5" with "abc" needs 2 characters
    // and gives "ab5".
    if (pad < padLen) {
      return str.substring(0, pad).concat(value);
    }
    // A pad string shorter than needed is cycled. For example, "" with "xy" needs 3 characters and
    // gives "xyx".
    char[] padding = new char[pad];
    char[] padChars = str.toCharArray();
    for (int i = 0; i < pad; i++) {
      padding[i] = padChars[(i % padLen)];
    }
    return new String(padding).concat(value);
  }
}
