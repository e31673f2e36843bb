package com.telralix.insight.scan.file;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.telralix.insight.scan.manifest.NpmDependencies;
import com.telralix.insight.scan.manifest.NpmDependency;

import org.slf4j.Logger;

import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Turns an npm, pnpm or yarn lock file into a CycloneDX SBOM, and asks for a module scan of the
 * node_modules folder beside it.
 */
public class NpmPackageLockProcessor
{
  private static final String NODE_MODULES_FILENAME = "node_modules";

  private final Logger log;

  private final FileVisitor fileVisitor;

  private final NpmManifestFileReader reader;

  public NpmPackageLockProcessor(final FileVisitor fileVisitor, final NpmManifestFileReader reader) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
    this.reader = reader;
  }

  /**
   * The content is null when the lock file lists no package; the module scan request is null when
   * there is no node_modules folder beside the lock file.
   */
  public ManifestProcessResult process(final TFile file) {
    log.debug("Processing npm lock file: {}", file.getAbsolutePath());
    final NpmDependencies npmDependencies = reader.read(file);
    // The visited set compares by identity, so a cycle stops and equal but distinct objects are
    // each looked into.
    removeExcluded(npmDependencies.dependencies, Collections.newSetFromMap(new IdentityHashMap<>()));
    final String content = npmDependencies.dependencies.isEmpty() ? null
        : new NpmDependencies.NpmDependenciesCyloneDxBomSerializer().serialize(npmDependencies);

    // node_modules is looked for in the lock file's own folder.
    final TFile nodeModules = new TFile(file.getParentFile(), NODE_MODULES_FILENAME);
    return new ManifestProcessResult(content,
        nodeModules.isDirectory() ? fileVisitor.newModuleScanRequest(nodeModules) : null);
  }

  /**
   * Drops every package that the visitor refuses wherever it appears, and with it what it leads to
   * below it. Each package is looked into once, as the same package can be reached by many paths.
   */
  private void removeExcluded(final Set<NpmDependency> dependencies, final Set<NpmDependency> visited) {
    // Refused packages are removed before descending, so nothing below them is looked into.
    dependencies.removeIf(dependency -> !fileVisitor.includeResourceName(dependency.packageId));
    for (final NpmDependency dependency : dependencies) {
      // add is false for a package already looked into; its dependencies are then skipped.
      if (visited.add(dependency)) {
        // The recursion goes as deep as the dependency tree.
        removeExcluded(dependency.dependencies, visited);
      }
    }
  }
}
