/*
 * Builds the dependency lists of a Conan file from its lines by tracking the current section: a
 * line that ConanDependencyCategory.fromString recognises switches the section, and each following
 * line is filed under it. Requirement sections are parsed into ConanDependency objects, while
 * generators, options and imports keep the line as given. Settings, environment, recipe-hash and
 * the full options and settings sections are skipped. Each list keeps first-seen order and holds
 * no repeats.
 */
package com.telralix.insight.scan.manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConanFile
{
  public List<ConanDependency> requires = new ArrayList<>();
  public List<ConanDependency> buildRequires = new ArrayList<>();
  public List<ConanDependency> fullRequires = new ArrayList<>();

  public List<String> generators = new ArrayList<>();
  public List<String> options = new ArrayList<>();
  public List<String> imports = new ArrayList<>();


  private static final List<ConanDependencyCategory> DEPENDENCY_CATEGORIES_TO_IGNORE = Arrays.asList(
      ConanDependencyCategory.FULL_OPTIONS,
      ConanDependencyCategory.FULL_SETTINGS,
      ConanDependencyCategory.SETTINGS,
      ConanDependencyCategory.ENV,
      ConanDependencyCategory.RECIPE_HASH
  );

  public static ConanFile fromFileContents(final List<String> fileContents) {
    return new ConanFile(fileContents);
  }

  private ConanFile(final List<String> contents) {
    // Stays null until the first section line, so lines before any section reach resolveDependency
    // with null and are ignored.
    ConanDependencyCategory currentContentCategory = null;

    for (final String line : contents) {

      final ConanDependencyCategory contentCategory = ConanDependencyCategory.fromString(line);

      // The section line itself is never stored; only its effect on the current category remains.
      if (contentCategory != null) {
        currentContentCategory = contentCategory;
        continue;
      }

      if (DEPENDENCY_CATEGORIES_TO_IGNORE.contains(currentContentCategory)) {
        continue;
      }

      resolveDependency(currentContentCategory, line);
    }
  }

  private void resolveDependency(final ConanDependencyCategory contentCategory, final String line) {
    if (contentCategory != null) {

      if (ConanDependencyCategory.REQUIRES.equals(contentCategory)) {
        // Lines that ConanDependency.fromString rejects come back null and are dropped by
        // addDependencySafely.
        addDependencySafely(requires, ConanDependency.fromString(line));
      }
      if (ConanDependencyCategory.BUILD_REQUIRES.equals(contentCategory)) {
        addDependencySafely(buildRequires, ConanDependency.fromString(line));
      }
      if (ConanDependencyCategory.GENERATORS.equals(contentCategory)) {
        addElementIfNotExist(line, generators);
      }
      if (ConanDependencyCategory.OPTIONS.equals(contentCategory)) {
        addElementIfNotExist(line, options);
      }
      if (ConanDependencyCategory.IMPORTS.equals(contentCategory)) {
        addElementIfNotExist(line, imports);
      }
      if (ConanDependencyCategory.FULL_REQUIRES.equals(contentCategory)) {
        addDependencySafely(fullRequires, ConanDependency.fromString(line));
      }
    }
  }

  private void addElementIfNotExist(final String line, final List<String> elements) {
    // Matching is exact string equality, so the same entry with different spacing is kept twice.
    if (!elements.contains(line)) {
      elements.add(line);
    }
  }

  private void addDependencySafely(final List<ConanDependency> dependencies, final ConanDependency dependency) {
    if (dependency != null && !dependencies.contains(dependency)) {
      dependencies.add(dependency);
    }
  }

}
