package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.NpmDependencies;

import zz.com.google.gson.JsonParser;
import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Reads an npm family lock file into its dependencies; as it is, a package-lock.json or
 * npm-shrinkwrap.json.
 */
public abstract class NpmManifestFileReader
{
  /**
   * Lock files in another format override this.
   */
  public NpmDependencies read(final TFile file) {
    return new NpmDependencies.NpmDependenciesDeserializer()
        .deserialize(JsonParser.parseString(FileScannerResultProcessor.read(file)));
  }

  public static String removeQuotes(final String value) {
    // Every double quote is dropped, not only the outer ones: "\"lodash@^4.17.0\"" becomes
    // lodash@^4.17.0.
    return value.replace("\"", "");
  }
}
