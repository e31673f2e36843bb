/*
 * Tests npm lockfile parsing through NpmDependenciesDeserializer for version 1 files, which nest
 * dependencies, and version 2 files, which list packages in a flat map keyed by node_modules path.
 * Further tests cover cutting cycles from a hand-built graph and a CycloneDX XML round trip. The
 * ids helper turns dependencies into "packageId@version" strings so results compare as sets
 * regardless of order.
 */
package com.telralix.insight.scan.manifest;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zz.com.google.gson.JsonParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NpmDependenciesTest
{
  private static NpmDependencies deserialize(final String json) {
    return new NpmDependencies.NpmDependenciesDeserializer().deserialize(JsonParser.parseString(json));
  }

  private static Set<String> ids(final Set<NpmDependency> dependencies) {
    return dependencies.stream().map(d -> d.packageId + "@" + d.version).collect(Collectors.toSet());
  }

  @Test
  void lockfileVersionOneKeepsTheNestedTreeWithoutDevPackages() {
    // With no lockfileVersion field the file counts as version 1; jest is dropped as a dev
    // package, and link is dropped for its empty version.
    final NpmDependencies npm = deserialize("{'name':'app','version':'1.0.0','dependencies':{"
        + "'a':{'version':'1.0.0','requires':{'b':'^2.0.0'},'dependencies':{'b':{'version':'2.0.0'}}},"
        + "'jest':{'version':'29.0.0','dev':true},'link':{'version':''}}}");
    assertEquals(1, npm.lockfileVersion);
    assertEquals(Set.of("a@1.0.0"), ids(npm.dependencies));
    final NpmDependency a = npm.dependencies.iterator().next();
    assertEquals("^2.0.0", a.requires.get("b"));
    assertEquals(Set.of("b@2.0.0"), ids(a.dependencies));
  }

  @Test
  void lockfileVersionTwoFindsTheNearestNodeModulesVersion() {
    // The "" entry is the root and not a dependency; d is optional and e is devOptional, and
    // neither appears in the result.
    final NpmDependencies npm = deserialize("{'lockfileVersion':2,'packages':{'':{'name':'app'},"
        + "'node_modules/a':{'version':'1.0.0','dependencies':{'b':'*','missing':'*'}},"
        + "'node_modules/a/node_modules/b':{'version':'1.5.0'},"
        + "'node_modules/b':{'version':'2.0.0'},"
        + "'node_modules/c':{'version':'1.0.0','peerDependencies':{'b':'*','opt':'*'},"
        + "'peerDependenciesMeta':{'opt':{'optional':true}}},"
        + "'node_modules/opt':{'version':'1.0.0'},"
        + "'node_modules/d':{'version':'1.0.0','optional':true},"
        + "'node_modules/e':{'version':'1.0.0','devOptional':true},"
        + "'packages/ws':{'version':'1.0.0','dependencies':{'b':'*'}}}}");
    // A nested path stays a separate entry, so b appears at both 1.5.0 and 2.0.0, and an entry
    // outside node_modules keeps its full path as its id.
    assertEquals(Set.of("a@1.0.0", "b@1.5.0", "b@2.0.0", "c@1.0.0", "opt@1.0.0", "packages/ws@1.0.0"),
        ids(npm.dependencies));
    for (final NpmDependency dependency : npm.dependencies) {
      if (dependency.packageId.equals("a")) {
        // From a, b resolves to the copy under a's own node_modules, and "missing", which has no
        // entry, is dropped.
        assertEquals(Set.of("b@1.5.0"), ids(dependency.dependencies));
      }
      if (dependency.packageId.equals("c") || dependency.packageId.equals("packages/ws")) {
        // c and packages/ws have no nested copy, so b resolves to the top-level 2.0.0; c's
        // optional peer opt is not linked.
        assertEquals(Set.of("b@2.0.0"), ids(dependency.dependencies));
      }
    }
  }

  @Test
  void cyclesAreCutWhereAPackageRepeatsOnItsPath() {
    // Builds the cycle a to b to a by hand.
    final NpmDependency a = new NpmDependency("a", "1");
    final NpmDependency b = new NpmDependency("b", "1");
    a.dependencies.add(b);
    b.dependencies.add(a);
    final NpmDependencies npm = new NpmDependencies();
    npm.dependencies.add(a);

    NpmDependencies.filterCylicDependencies(npm);
    // After filtering, the b under a has no children, since following them would return to a,
    // which is already on the path.
    final NpmDependency copyOfB = npm.dependencies.iterator().next().dependencies.iterator().next();
    assertEquals("b", copyOfB.packageId);
    assertTrue(copyOfB.dependencies.isEmpty());
    // Flattening from a gives exactly a and b.
    assertEquals(2, NpmDependencies.getFlattenedDependencies(Set.of(a)).size());
  }

  @Test
  void cycloneDxRoundTripGivesTheFlatList() {
    final NpmDependencies npm = deserialize("{'name':'app','version':'1.0.0','dependencies':{"
        + "'a':{'version':'1.0.0','dependencies':{'b':{'version':'2.0.0'}}},'b':{'version':'2.0.0'}}}");
    final String xml = new NpmDependencies.NpmDependenciesCyloneDxBomSerializer().serialize(npm);
    // The serializer writes the CycloneDX 1.3 schema namespace.
    assertTrue(xml.contains("http://cyclonedx.org/schema/bom/1.3"), xml);

    final NpmDependencies read = new NpmDependencies.NpmDependenciesCyloneDxBomDeserializer().deserialize(xml);
    assertEquals("app", read.name);
    assertEquals("1.0.0", read.version);
    // b occurs both under a and at the top level, yet the read-back list holds each package once,
    // with no nested children.
    assertEquals(Set.of("a@1.0.0", "b@2.0.0"), ids(read.dependencies));
    assertTrue(read.dependencies.stream().allMatch(d -> d.dependencies.isEmpty()));
  }
}
