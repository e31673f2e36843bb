/*
 * Parses the clair-scanner JSON result and removes, in place, each vulnerability whose feature
 * name fully matches an excluded pattern. It then serializes the whole result object again, so
 * every other field stays as it was. It returns null when the array is missing or ends up empty.
 */
package com.telralix.insight.scan.file;

import zz.com.google.gson.JsonArray;
import zz.com.google.gson.JsonElement;
import zz.com.google.gson.JsonObject;
import zz.com.google.gson.JsonParser;

/**
 * Gives back the JSON output of clair-scanner without the vulnerabilities of features that the
 * visitor refuses.
 */
public class ClairScannerResultProcessor
    extends ManifestFileProcessor
{
  private static final String VULNERABILITIES = "vulnerabilities";

  private static final String FEATURE_NAME = "featurename";

  public ClairScannerResultProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor);
  }

  /**
   * Null when the output lists no vulnerability.
   */
  @Override
  String content(final String text) {
    final JsonObject result = JsonParser.parseString(text).getAsJsonObject();
    final JsonArray vulnerabilities = result.getAsJsonArray(VULNERABILITIES);
    if (vulnerabilities == null) {
      return null;
    }
    // In Gson, asList() is a live view backed by the array, so removing from it changes the array
    // held inside result.
    vulnerabilities.asList().removeIf(vulnerability -> {
      final JsonElement featureName = vulnerability.getAsJsonObject().get(FEATURE_NAME);
      // An entry without featurename passes null, so it is kept.
      return !fileVisitor.includeResourceName(featureName == null ? null : featureName.getAsString());
    });
    return vulnerabilities.isEmpty() ? null : result.toString();
  }
}
