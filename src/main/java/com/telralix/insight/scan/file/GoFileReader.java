package com.telralix.insight.scan.file;

import java.util.Map;
import java.util.Set;

/**
 * Finds the modules of a Go manifest's text, each module path and version pair once.
 */
public interface GoFileReader
{
  /**
   * Each entry pairs a module path with its version; equal pairs appear once.
   */
  Set<Map.Entry<String, String>> read(String text);
}
