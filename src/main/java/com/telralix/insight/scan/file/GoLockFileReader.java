package com.telralix.insight.scan.file;

import java.util.AbstractMap.SimpleEntry;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import zz.org.tomlj.TomlTable;

/**
 * Reads the [[projects]] tables of a Gopkg.lock; a project pinned to no version gives its revision.
 */
public class GoLockFileReader
    implements GoFileReader
{
  @Override
  public Set<Map.Entry<String, String>> read(final String text) {
    // The linked set keeps file order and drops repeated name and version pairs.
    final Set<Map.Entry<String, String>> modules = new LinkedHashSet<>();
    for (final TomlTable project : SbomProcessor.tables(text, "projects")) {
      final String version = project.getString("version");
      // With neither version nor revision the value is null.
      modules.add(new SimpleEntry<>(project.getString("name"), version != null ? version : project.getString("revision")));
    }
    return modules;
  }
}
