/*
 * Builds an npm dependency tree from a pnpm lock in two passes. The first pass turns each non-dev
 * packages key into a node, indexed by its name@version id. Linking then walks both the packages
 * and the snapshots maps and attaches children by that id. Nodes must all exist before linking, so
 * the order of keys in the file does not matter.
 */
package com.telralix.insight.scan.file;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.telralix.insight.scan.manifest.NpmDependencies;
import com.telralix.insight.scan.manifest.NpmDependency;

import zz.de.schlichtherle.truezip.file.TFile;
import zz.org.yaml.snakeyaml.Yaml;

/**
 * Reads a pnpm-lock.yaml: every package but the dev ones is a top-level entry, linked to the
 * packages that its dependencies name, in the package entry or in its snapshots entry.
 */
public class PnpmLockFileReader
    extends NpmManifestFileReader
{
  private static final String DEPENDENCIES = "dependencies";

  @Override
  public NpmDependencies read(final TFile file) {
    // SnakeYAML gives null for an empty document; entries treats a null lock as having no entries.
    final Map<String, Object> lock = new Yaml().load(FileScannerResultProcessor.read(file));
    final Map<String, Map<String, Object>> packages = entries(lock, "packages");
    final NpmDependencies npmDependencies = new NpmDependencies();
    final Map<String, NpmDependency> npmDependencyById = new HashMap<>();
    packages.forEach((key, entry) -> {
      final String id = packageId(key);
      final int versionStart = id.lastIndexOf('@');
      if (versionStart > 0 && (entry == null || !Boolean.TRUE.equals(entry.get("dev")))) {
        final NpmDependency npmDependency = new NpmDependency(id.substring(0, versionStart), id.substring(versionStart + 1));
        npmDependencyById.put(id, npmDependency);
        npmDependencies.dependencies.add(npmDependency);
      }
    });
    // Snapshots keys are normalized the same way, so their dependencies attach to the same nodes.
    // Only ids already registered can be parents or children, which keeps dev packages out of the
    // tree.
    link(packages, npmDependencyById);
    link(entries(lock, "snapshots"), npmDependencyById);
    return npmDependencies;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Map<String, Object>> entries(final Map<String, Object> lock, final String key) {
    final Object entries = lock == null ? null : lock.get(key);
    return entries == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) entries;
  }

  @SuppressWarnings("unchecked")
  private static void link(final Map<String, Map<String, Object>> entries,
                           final Map<String, NpmDependency> npmDependencyById)
  {
    entries.forEach((key, entry) -> {
      final NpmDependency npmDependency = npmDependencyById.get(packageId(key));
      final Object dependencies = entry == null ? null : entry.get(DEPENDENCIES);
      if (npmDependency != null && dependencies != null) {
        ((Map<String, Object>) dependencies).forEach((name, version) -> {
          final NpmDependency child = npmDependencyById.get(packageId(name + "@" + version));
          if (child != null) {
            npmDependency.dependencies.add(child);
          }
        });
      }
    });
  }

  /**
   * "/name@1.0.0(peer@2.0.0)" and "name@1.0.0" both give "name@1.0.0".
   */
  private static String packageId(final String key) {
    // Only one leading slash is removed, and everything from the first '(' on is cut.
    final String id = key.startsWith("/") ? key.substring(1) : key;
    final int peers = id.indexOf('(');
    return peers < 0 ? id : id.substring(0, peers);
  }
}
