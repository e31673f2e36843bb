/*
 * Reads the classic yarn.lock text format line by line into NpmDependency objects. One iterator is
 * shared: the outer loop finds entry headers, and parseDependency consumes that entry's body from
 * the same iterator. The caller's maps end up with every name@specifier alias pointing to one
 * dependency and to its list of direct name@specifier references.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.NpmDependency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class YarnLockFileReaderV1
    extends AbstractYarnLockFileReader
{
  private final static Pattern DEPENDENCY_PATTERN = Pattern.compile("\"?(?<name>[^\\s\"]*)\"?\\s+\"?(?<specifier>[^\"]*)\"?");

  private final List<String> lines;

  YarnLockFileReaderV1(final List<String> lines) {
    this.lines = lines;
  }

  @Override
  void parseDependencyData(final Map<String, NpmDependency> npmDependencyByNameSpecifier,
                           final Map<String, List<String>> directByNameSpecifier,
                           final Set<NpmDependency> dependencies)
  {
    Iterator<String> iterator = lines.listIterator();
    while (iterator.hasNext()) {
      String line = iterator.next();
      // Entry headers both contain an @ and end in a colon; body lines consumed by parseDependency
      // are never tested here.
      if (line.contains("@") && line.endsWith(":")) {
        NpmDependency dependency = parseDependency(
            line,
            npmDependencyByNameSpecifier,
            directByNameSpecifier,
            iterator
        );
        if (dependency != null) {
          dependencies.add(dependency);
        }
      }
    }

    // Runs after all entries are known: the text after the last @ of each key becomes a specifier,
    // so @babel/core@^7.0.0 adds ^7.0.0.
    npmDependencyByNameSpecifier.forEach((key, value) -> value.specifiers.add(key.substring(key.lastIndexOf("@") + 1)));
  }

  private NpmDependency parseDependency(final String packageIdLineSource,
                                        final Map<String, NpmDependency> npmDependencyByNameSpecifier,
                                        final Map<String, List<String>> directByNameSpecifier,
                                        final Iterator<String> iterator)
  {
    String packageId = null;
    String packageIdLine = packageIdLineSource;
    // Drops the trailing colon and splits aliases; for "a@^1.0.0", "a@^1.2.0" the first alias
    // yields package id a once quotes are removed.
    String[] nameSpecifiers = packageIdLine.substring(0, packageIdLine.length() - 1).split(",");
    if (nameSpecifiers.length > 1) {
      packageIdLine = nameSpecifiers[0];
    }
    int index = packageIdLine.lastIndexOf("@");
    if (index > -1) {
      packageId = NpmManifestFileReader.removeQuotes(packageIdLine.substring(0, index));
    }
    if (packageId == null) {
      return null;
    }

    String line = null;
    String version = null;
    while (iterator.hasNext()) {
      line = iterator.next().trim();
      // A blank line ends the entry and a line ending in a colon opens a nested block; either
      // stops the version scan, leaving line on it.
      if (line.isEmpty() || line.endsWith(":")) {
        break;
      }
      if (line.startsWith("version")) {
        String[] tokens = line.split(" ");
        // Only a two-token line such as version "1.2.3" sets the version; an entry without one
        // yields null.
        if (tokens.length == 2) {
          version = NpmManifestFileReader.removeQuotes(tokens[1].trim());
        }
      }
    }
    if (version == null) {
      return null;
    }

    List<String> direct = new ArrayList<>();
    // Direct dependencies are read only when the version scan stopped on a dependencies: block.
    if (line.startsWith("dependencies:")) {
      while (iterator.hasNext()) {
        line = iterator.next().trim();
        if (line.isEmpty() || line.endsWith(":")) {
          break;
        }
        Matcher matcher = DEPENDENCY_PATTERN.matcher(line);
        if (matcher.find()) {
          String nameSpecifier = matcher.group("name") + "@" + matcher.group("specifier");
          direct.add(nameSpecifier);
        }
      }
    }

    final NpmDependency npmDependency = new NpmDependency(packageId, version);
    // Each alias, trimmed and unquoted, maps to the same dependency object and the same direct
    // list.
    for (String nameSpecifier : nameSpecifiers) {
      npmDependencyByNameSpecifier.put(NpmManifestFileReader.removeQuotes(nameSpecifier.trim()), npmDependency);
      directByNameSpecifier.put(NpmManifestFileReader.removeQuotes(nameSpecifier.trim()), direct);
    }

    return npmDependency;
  }
}
