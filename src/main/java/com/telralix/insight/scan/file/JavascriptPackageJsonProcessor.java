package com.telralix.insight.scan.file;

import java.util.Arrays;
import java.util.List;

import zz.com.google.gson.JsonObject;
import zz.com.google.gson.JsonParser;
import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Gives the name, version and dependencies of a package.json, those that it has, as JSON.
 */
public class JavascriptPackageJsonProcessor
{
  private static final List<String> FIELDS = Arrays.asList("name", "version", "dependencies");

  /**
   * Returns null when the file has none of the fields.
   */
  public String process(final TFile file) {
    // getAsJsonObject throws when the top level is not an object; the visitor records it.
    final JsonObject packageJson = JsonParser.parseString(FileScannerResultProcessor.read(file)).getAsJsonObject();
    final JsonObject content = new JsonObject();
    for (final String field : FIELDS) {
      if (packageJson.has(field)) {
        // Fields are copied in FIELDS order; others, such as devDependencies, are dropped.
        content.add(field, packageJson.get(field));
      }
    }
    return content.size() == 0 ? null : content.toString();
  }
}
