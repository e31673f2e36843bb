/*
 * Exercises ComponentIdentifier through its factories and its constructor. The tests cover which
 * coordinates a format requires or rejects and how the error message names them, the defaults that
 * ensureComplete fills in, the sort order of compareTo, the listed formats and coordinate names,
 * and which formats compare without regard to case. Each test builds its identifiers afresh, and
 * no test shares state with another.
 */
package com.telralix.clm.dto.model.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComponentIdentifierTest
{
  /**
   * Expects an identifier built by the three-argument Maven factory to fail ensureRequired. The
   * message is MISSING_COORDINATES followed by the missing coordinate names in brackets, here only
   * extension.
   */
  @Test
  void mavenThreeArgumentFormLacksTheExtension() {
    final ComponentIdentifier identifier = ComponentIdentifier.createMavenCoordinates("g", "a", "1");
    final InvalidComponentIdentifierException e =
        assertThrows(InvalidComponentIdentifierException.class, identifier::ensureRequired);
    assertEquals(ComponentIdentifier.MISSING_COORDINATES + "[extension]", e.getMessage());
  }

  @Test
  void unexpectedCoordinatesAreRejectedInSortedOrder() {
    // npm accepts only packageId and version. The two extra names are reported alphabetically as
    // [arch, name], even though Map.of gives no fixed iteration order, so the message is the same
    // on every run.
    final InvalidComponentIdentifierException e = assertThrows(InvalidComponentIdentifierException.class,
        () -> new ComponentIdentifier("npm", Map.of("packageId", "p", "version", "1", "name", "n", "arch", "x")));
    assertEquals(ComponentIdentifier.INCORRECT_COORDINATES + "[arch, name]", e.getMessage());
    // An empty format name and a known format with no coordinates are both rejected at
    // construction.
    assertThrows(InvalidComponentIdentifierException.class, () -> new ComponentIdentifier("", Map.of("a", "b")));
    assertThrows(InvalidComponentIdentifierException.class, () -> new ComponentIdentifier("npm", Map.of()));
  }

  /**
   * An empty RubyGems platform counts as absent, so ensureComplete puts ruby in its place.
   */
  @Test
  void ensureCompleteFillsTheDefaults() {
    final ComponentIdentifier gem = ComponentIdentifier.createRubyGemsCoordinates("rails", "6.0", "");
    gem.ensureComplete();
    assertEquals("ruby", gem.get(ComponentIdentifier.RUBYGEMS_PLATFORM));

    // A blank owner and a null channel both end up as empty strings rather than staying blank or
    // null.
    final ComponentIdentifier conan = ComponentIdentifier.createConanCoordinates("zlib", "1.2", "  ", null);
    conan.ensureComplete();
    assertEquals("", conan.get(ComponentIdentifier.CONAN_OWNER));
    assertEquals("", conan.get(ComponentIdentifier.CONAN_CHANNEL));

    // A null Maven classifier becomes an empty string.
    final ComponentIdentifier maven = ComponentIdentifier.createMavenCoordinates("g", "a", "1", null, "jar");
    maven.ensureComplete();
    assertEquals("", maven.get(ComponentIdentifier.MAVEN_CLASSIFIER));
  }

  /**
   * The expected list puts Maven first, then npm, then the zz format. Within Maven the group
   * decides first, b before g. With equal group, artifact and version, the identifier with
   * classifier c comes before the one without. Both zz identifiers share k, so l decides, 1 before
   * 2.
   */
  @Test
  void compareToOrdersByFormatThenCoordinateOrder() {
    final ComponentIdentifier withClassifier = ComponentIdentifier.createMavenCoordinates("g", "a", "1", "c", "jar");
    final ComponentIdentifier withoutClassifier = ComponentIdentifier.createMavenCoordinates("g", "a", "1", null, "jar");
    final ComponentIdentifier otherGroup = ComponentIdentifier.createMavenCoordinates("b", "z", "9", null, "jar");
    final ComponentIdentifier npm = ComponentIdentifier.createNpmCoordinates("a", "1");
    final ComponentIdentifier unknown = new ComponentIdentifier("zz", Map.of("k", "ab", "l", "1"));
    final ComponentIdentifier unknownLater = new ComponentIdentifier("zz", Map.of("k", "ab", "l", "2"));

    // The input is shuffled, so the expected order can only come from compareTo.
    final List<ComponentIdentifier> sorted =
        new ArrayList<>(Arrays.asList(unknownLater, withoutClassifier, npm, unknown, withClassifier, otherGroup));
    Collections.sort(sorted);
    assertEquals(Arrays.asList(otherGroup, withClassifier, withoutClassifier, npm, unknown, unknownLater), sorted);
  }

  @Test
  void containerAndIacAreSupportedWithTheirCoordinates() {
    // The coordinate names of iac come back in the order namespace, name, version; copying them
    // into an ArrayList lets that order be compared with a list.
    assertTrue(ComponentIdentifier.getSupportedFormats().containsAll(Arrays.asList("container", "iac")));
    assertEquals(Arrays.asList("namespace", "name", "version"),
        new ArrayList<>(ComponentIdentifier.getAllCoordinateNames("iac")));
  }

  @Test
  void onlyNugetAndPypiAreCaseInsensitive() {
    // Case sensitivity can be asked of a format name or of an identifier. A format name the class
    // does not know counts as case-sensitive.
    assertFalse(ComponentIdentifier.isCaseSensitive("nuget"));
    assertFalse(ComponentIdentifier.createPypiCoordinates("n", "1", null, null).isCaseSensitive());
    assertTrue(ComponentIdentifier.isCaseSensitive("maven"));
    assertTrue(ComponentIdentifier.isCaseSensitive("unknown"));
  }
}
