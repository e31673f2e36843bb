package com.telralix.insight.scan.file;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.telralix.insight.scan.manifest.NpmDependencies;
import com.telralix.insight.scan.manifest.NpmDependency;

import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Reads a yarn.lock whose lines the reader was made with.
 */
abstract class AbstractYarnLockFileReader
    extends NpmManifestFileReader
{
  /**
   * Fills the dependencies, each dependency under every name@specifier that resolves to it, and the
   * name@specifier list of what each of them depends on.
   */
  abstract void parseDependencyData(Map<String, NpmDependency> npmDependencyByNameSpecifier,
                                    Map<String, List<String>> directByNameSpecifier,
                                    Set<NpmDependency> dependencies);

  /**
   * Every dependency is a top-level entry, linked to the dependencies that its name@specifier list
   * names.
   */
  @Override
  public NpmDependencies read(final TFile file) {
    // Several name@specifier keys can map to one dependency, e.g. lodash@^4.17.0 and
    // lodash@^4.17.21 both to lodash 4.17.21.
    final Map<String, NpmDependency> npmDependencyByNameSpecifier = new HashMap<>();
    final Map<String, List<String>> directByNameSpecifier = new HashMap<>();
    final NpmDependencies npmDependencies = new NpmDependencies();
    // Every parsed dependency goes into the top-level set.
    parseDependencyData(npmDependencyByNameSpecifier, directByNameSpecifier, npmDependencies.dependencies);

    // Links are made only after every entry is parsed, since an entry can name one that comes
    // later in the file.
    directByNameSpecifier.forEach((nameSpecifier, direct) -> {
      final NpmDependency npmDependency = npmDependencyByNameSpecifier.get(nameSpecifier);
      for (final String directNameSpecifier : direct) {
        final NpmDependency directDependency = npmDependencyByNameSpecifier.get(directNameSpecifier);
        // A name@specifier without an entry of its own is left out.
        if (directDependency != null) {
          npmDependency.dependencies.add(directDependency);
        }
      }
    });
    return npmDependencies;
  }
}
