package com.telralix.insight.scan.file;

import java.util.AbstractMap.SimpleEntry;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads go.sum and go.list lines, "module version ...": a "/go.mod" after the version is taken off,
 * and a line without a version, such as the main module of go.list, is skipped.
 */
public class GoModuleFileReader
    implements GoFileReader
{
  private static final String GO_MOD_SUFFIX = "/go.mod";

  @Override
  public Set<Map.Entry<String, String>> read(final String text) {
    final Set<Map.Entry<String, String>> modules = new LinkedHashSet<>();
    for (final String line : text.split("\\R")) {
      // A blank line trims to "", one token, and is skipped.
      final String[] tokens = line.trim().split("\\s+");
      if (tokens.length >= 2) {
        // go.sum lists a module twice, "v0.3.7 h1:..." and "v0.3.7/go.mod h1:...". Both give one
        // pair.
        modules.add(new SimpleEntry<>(tokens[0], tokens[1].replace(GO_MOD_SUFFIX, "")));
      }
    }
    return modules;
  }
}
