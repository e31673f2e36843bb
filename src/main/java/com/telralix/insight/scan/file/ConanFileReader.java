package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.ConanFile;

/**
 * Reads a Conan manifest's text into its sections.
 */
public interface ConanFileReader
{
  /**
   * A manifest with no references still gives a ConanFile.
   */
  ConanFile read(String text);
}
