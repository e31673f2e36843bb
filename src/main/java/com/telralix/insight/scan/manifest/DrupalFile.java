/*
 * Collects the Drupal dependencies found in a list of lines, keeping the order they first appear
 * in, and prints them back one per line.
 */
package com.telralix.insight.scan.manifest;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class DrupalFile
{
  private final Set<DrupalDependency> dependencies = new LinkedHashSet<>();

  public DrupalFile(final List<String> fileContents) {
    filterDependencies(fileContents);
  }

  public static DrupalFile fromContents(final List<String> fileContents) {
    return new DrupalFile(fileContents);
  }

  private void filterDependencies(final List<String> fileContents) {
    ListIterator<String> iter = fileContents.listIterator();

    while (iter.hasNext()) {
      String current = iter.next().trim();

      DrupalDependency dependency = DrupalDependency.fromContent(current);

      if (dependency != null) {
        // A later line equal by name and version is not added, so the description from its first
        // appearance is the one kept.
        dependencies.add(dependency);
      }
    }
  }

  public Set<DrupalDependency> getDependencies() {
    return dependencies;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    for (Iterator<DrupalDependency> iter = dependencies.iterator(); iter.hasNext(); ) {
      DrupalDependency dependency = iter.next();
      sb.append(dependency.toString());

      // Separators go only between entries, so there is no trailing newline.
      if (iter.hasNext()) {
        sb.append('\n');
      }
    }

    return sb.toString();
  }
}
