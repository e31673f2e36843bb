/*
 * Parses composer.lock as JSON and adds one component per entry of its top-level packages array;
 * the base class splits a path such as "acme/http" into group "acme" and name "http".
 */
package com.telralix.insight.scan.file;

import zz.com.google.gson.JsonArray;
import zz.com.google.gson.JsonObject;
import zz.com.google.gson.JsonParser;

/**
 * Reads the packages of a composer.lock, but not packages-dev, into an SBOM of pkg:composer/vendor/name purls.
 */
public class PhpComposerProcessor
    extends SbomProcessor
{
  public PhpComposerProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "composer", null);
  }

  @Override
  void readComponents(final String text) {
    final JsonArray packages = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("packages");
    // getAsJsonArray gives null when the key is absent, so a lock without packages adds nothing
    // and content returns null.
    for (int i = 0; packages != null && i < packages.size(); i++) {
      final JsonObject composerPackage = packages.get(i).getAsJsonObject();
      addComponent(composerPackage.get("name").getAsString(), composerPackage.get("version").getAsString());
    }
  }
}
