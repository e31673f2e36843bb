package com.telralix.insight.scan.file;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telralix.insight.scan.manifest.ConanFile;

/**
 * Reads the quoted references on the requires, build_requires and tool_requires lines of a
 * conanfile.py, set as attributes or passed to self.requires(...) and the like; build and tool
 * requirements are build requires.
 */
public class ConanFilePyReader
    implements ConanFileReader
{
  /**
   * "\b" cannot match between "_" and "r", so build_requires and tool_requires are never read as
   * plain requires.
   */
  private static final Pattern REQUIRES_KEYWORD = Pattern.compile("\\b(build_requires|tool_requires|requires)\\s*[=(]");

  private static final Pattern QUOTED_REFERENCE = Pattern.compile("[\"']([^\"']+)[\"']");

  /**
   * The references are handed to ConanFile under the conanfile.txt headers of their sections.
   */
  @Override
  public ConanFile read(final String text) {
    // The headers come first so that ConanFile sees conanfile.txt-style sections.
    final List<String> requires = new ArrayList<>(List.of("[requires]"));
    final List<String> buildRequires = new ArrayList<>(List.of("[build_requires]"));
    for (final String line : text.split("\\R")) {
      final Matcher keyword = REQUIRES_KEYWORD.matcher(line);
      // Only the first keyword on a line counts. Only the quoted references after it on that line
      // are read.
      if (!line.trim().startsWith("#") && keyword.find()) {
        final List<String> section = keyword.group(1).equals("requires") ? requires : buildRequires;
        final Matcher reference = QUOTED_REFERENCE.matcher(line.substring(keyword.end()));
        while (reference.find()) {
          section.add(reference.group(1));
        }
      }
    }
    // Both sections go into one list, requires first.
    requires.addAll(buildRequires);
    return ConanFile.fromFileContents(requires);
  }
}
