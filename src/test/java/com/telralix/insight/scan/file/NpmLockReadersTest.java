/*
 * Reads yarn and pnpm lock files directly through their readers and checks the dependency graph,
 * meaning each NpmDependency and its children. The scanned SBOM content does not show these links.
 * The helpers reduce a result, or a package's children, to packageId@version keys so whole sets
 * can be compared at once. Files are written to a temporary folder and wrapped as TFile for the
 * readers.
 */
package com.telralix.insight.scan.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.telralix.insight.scan.manifest.NpmDependencies;
import com.telralix.insight.scan.manifest.NpmDependency;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zz.de.schlichtherle.truezip.file.TFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The links between packages, which the flat SBOM content does not show.
 */
class NpmLockReadersTest
{
  @TempDir
  Path dir;

  private TFile write(final String name, final String... lines) throws IOException {
    return new TFile(Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n").toFile());
  }

  private static Map<String, NpmDependency> byId(final NpmDependencies npmDependencies) {
    // toMap throws on a repeated key, so each packageId@version must be read only once.
    return npmDependencies.dependencies.stream()
        .collect(Collectors.toMap(d -> d.packageId + "@" + d.version, Function.identity()));
  }

  private static Set<String> children(final NpmDependency npmDependency) {
    return npmDependency.dependencies.stream().map(d -> d.packageId + "@" + d.version).collect(Collectors.toSet());
  }

  @Test
  void yarnLinksEachDependencyToWhatItsNameSpecifiersResolveTo() throws IOException {
    final TFile lock = write("yarn.lock", "\"a@^1.0.0\", a@^1.1.0:", "  version \"1.2.0\"", "  dependencies:",
        "    b \"^2.0.0\"", "    missing \"1\"", "", "\"@s/b@^2.0.0\", b@^2.0.0:", "  version \"2.1.0\"", "",
        "no-version@1:", "  resolved \"x\"");
    final Map<String, NpmDependency> dependencies = byId(YarnReaderFactory.getInstance(lock).read(lock));
    assertEquals(Set.of("a@1.2.0", "@s/b@2.1.0"), dependencies.keySet());
    // Both specifiers of the first entry stay on the one package, with their quotes and names
    // removed.
    assertEquals(Set.of("^1.0.0", "^1.1.0"), dependencies.get("a@1.2.0").specifiers);
    assertEquals(Set.of("@s/b@2.1.0"), children(dependencies.get("a@1.2.0")));
  }

  @Test
  void pnpmKeysWithOrWithoutSlashAndPeerSuffixNameOnePackage() throws IOException {
    // In this form, keys begin with a slash and carry a peer suffix. The dependency version also
    // carries the suffix and still links to the same package. c is dev: true and is left out.
    final TFile v6 = write("v6.yaml", "packages:", "  /a@1.0.0(peer@1.0.0):", "    dependencies:",
        "      '@s/b': 2.0.0(peer@1.0.0)", "  /@s/b@2.0.0(peer@1.0.0):", "    dev: false", "  /c@3.0.0:", "    dev: true");
    final Map<String, NpmDependency> fromV6 = byId(new PnpmLockFileReader().read(v6));
    assertEquals(Set.of("a@1.0.0", "@s/b@2.0.0"), fromV6.keySet());
    assertEquals(Set.of("@s/b@2.0.0"), children(fromV6.get("a@1.0.0")));

    // In this form, packages lists bare keys, while snapshots hold the dependencies under keys
    // with peer suffixes, so the link from a to b comes from snapshots.
    final TFile v9 = write("v9.yaml", "packages:", "  a@1.0.0:", "    resolution: {}", "  b@2.0.0:",
        "    resolution: {}", "snapshots:", "  a@1.0.0(peer@1.0.0):", "    dependencies:", "      b: 2.0.0");
    assertEquals(Set.of("b@2.0.0"), children(byId(new PnpmLockFileReader().read(v9)).get("a@1.0.0")));
  }
}
