/*
 * Tests that the manifest parsers for Conan, CRAN, Drupal, Conda and Bower keep, drop or normalize
 * entries as expected. Each test passes lines or JSON straight to a static factory or a Gson
 * adapter and then checks fields or toString.
 */
package com.telralix.insight.scan.manifest;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import zz.com.google.gson.JsonParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ManifestModelsTest
{
  @Test
  void conanFileSortsLinesIntoTheirSections() {
    // The line before the first header is ignored, a header with surrounding spaces still opens
    // its section, and repeated lines appear once.
    final ConanFile conanFile = ConanFile.fromFileContents(Arrays.asList(
        "before/1.0", "[requires]", "openssl/1.0.2@conan/stable", "build_number/1.15.0+1", "x/1", "openssl/1.0.2@conan/stable",
        " [build_requires] ", "cmake/3.20.0@owner", "[settings]", "os/Linux", "[generators]", "cmake", "cmake"));
    // The "+1" suffix is removed from build_number, and "x/1" is not kept.
    assertEquals(Arrays.asList("openssl/1.0.2@conan/stable", "build_number/1.15.0"),
        conanFile.requires.stream().map(ConanDependency::getConanDependencyString).toList());
    final ConanDependency cmake = conanFile.buildRequires.get(0);
    assertEquals("owner", cmake.owner);
    // "cmake/3.20.0@owner" has no "/channel" part, so channel stays null.
    assertNull(cmake.channel);
    assertEquals(1, conanFile.buildRequires.size());
    assertEquals(List.of("cmake"), conanFile.generators);
  }

  @Test
  void cranManifestReadsThePackageAndVersionColumnsUntilLicenseHeaders() {
    // Rows are read from the Package and Version columns of the header row; the one-column row is
    // skipped, and nothing after the "License" header is read.
    final CranManifest manifest = CranManifest.fromManifestContents(Arrays.asList(
        "ignored line",
        "      Package LibPath Version",
        "Rcpp \"Rcpp\" \"/usr/lib\" \"1.0.9\"",
        "\"short\"",
        "License Built",
        "\"after\" \"after\" \"/usr/lib\" \"2.0\""));
    assertEquals(1, manifest.getPackages().size());
    assertEquals("Package\tVersion\n\"Rcpp\"\t\"1.0.9\"\n", manifest.toString());
  }

  @Test
  void drupalFileKeepsEachNameAndVersionOnce() {
    // "Other (ctools)" repeats a name and version already seen and is dropped, and "no match" fits
    // no pattern.
    final DrupalFile drupalFile = DrupalFile.fromContents(Arrays.asList(
        "Chaos Tools (ctools),8.x-3.4", "Other (ctools),8.x-3.4", "(views),8.x-1.0", "no match"));
    assertEquals("Chaos Tools (ctools),8.x-3.4\n(views),8.x-1.0", drupalFile.toString());
  }

  @Test
  void condaDependencyNeedsANameAndAVersion() {
    // The trailing build part is dropped; with no version the factory returns null.
    assertEquals("numpy=1.21.0", CondaDependency.fromString("numpy=1.21.0=py39h").toString());
    assertNull(CondaDependency.fromString("numpy"));
  }

  @Test
  void bowerKeepsOnlyALeadingEqualsApart() {
    final BowerDependencies bower = new BowerDependencies.BowerDependenciesDeserializer()
        .deserialize(JsonParser.parseString("{'dependencies':{'jquery':'>=1.9','angular':'=1.2.0','x':'~2'}}"));
    // The dependency set yields jquery first.
    final BowerDependency jquery = bower.dependencies.iterator().next();
    assertEquals(">=1.9", jquery.version);
    // Serializing reproduces the input JSON, so "=1.2.0" and "~2" survive the round trip
    // unchanged.
    assertEquals(JsonParser.parseString("{'dependencies':{'jquery':'>=1.9','angular':'=1.2.0','x':'~2'}}"),
        new BowerDependencies.BowerDependenciesSerializer().serialize(bower));
  }
}
