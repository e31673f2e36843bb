package com.telralix.insight.scan.util;

import zz.org.apache.commons.codec.binary.Hex;

public class HashUtils
{
  /**
   * Lower-case hex digits, two per byte.
   */
  public static String toHex(final byte[] bytes) {
    // Bytes {0x0A, 0xFF} give "0aff".
    return Hex.encodeHexString(bytes);
  }
}
