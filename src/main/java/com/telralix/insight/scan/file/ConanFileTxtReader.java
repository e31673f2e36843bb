package com.telralix.insight.scan.file;

import java.util.stream.Collectors;

import com.telralix.insight.scan.manifest.ConanFile;

/**
 * Reads conanfile.txt and conaninfo.txt: trimmed lines, without blank and comment lines.
 */
public class ConanFileTxtReader
    implements ConanFileReader
{
  @Override
  public ConanFile read(final String text) {
    // Section headers are passed on as lines; comment and blank lines are dropped first.
    return ConanFile.fromFileContents(ManifestFileProcessor.contentLines(text).collect(Collectors.toList()));
  }
}
