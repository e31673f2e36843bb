package com.telralix.insight.scan.file;

/**
 * The content a manifest gives, and the module scan it asks for, or null.
 */
public class ManifestProcessResult
{
  public final String content;

  public final ModuleScanRequest moduleScanRequest;

  /**
   * Either may be null. A null content means no entry was kept.
   */
  public ManifestProcessResult(final String content, final ModuleScanRequest moduleScanRequest) {
    this.content = content;
    this.moduleScanRequest = moduleScanRequest;
  }
}
