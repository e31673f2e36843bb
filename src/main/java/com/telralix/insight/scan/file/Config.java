package com.telralix.insight.scan.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan settings. excludedResourceNames are regular expressions: a package or file name that fully
 * matches one of them is left out of item content.
 */
public class Config
{
  public boolean bowerScanningEnabled;

  /**
   * FileVisitor compiles these once; an invalid expression makes its construction throw.
   */
  public List<String> excludedResourceNames = new ArrayList<>();
}
