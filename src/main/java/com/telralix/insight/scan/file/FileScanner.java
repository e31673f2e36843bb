package com.telralix.insight.scan.file;

import java.io.File;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.hash.Digester;

import zz.de.schlichtherle.truezip.file.TFile;

/**
 * The library's entry point: scans the files, folders and archives of a request into its session.
 */
public class FileScanner
{
  private final Digester digester;

  private final Anonymizer anonymizer;

  public FileScanner(final Digester digester, final Anonymizer anonymizer) {
    this.digester = digester;
    this.anonymizer = anonymizer;
  }

  /**
   * An existing file is visited by its absolute path, so that item paths are relative to the base
   * folder; a path that is no file, such as "container:...", is visited as it is.
   */
  public void scan(final ModuleScanRequest request) {
    // Each scan gets its own content processor; the digester and anonymizer are shared.
    final ManifestContentProcessor manifestContentProcessor =
        new ManifestContentProcessor(request.config, anonymizer, digester, request.log);
    final FileVisitor fileVisitor = new FileVisitor(request, digester, manifestContentProcessor);
    for (final File file : request.files) {
      // The normalized absolute path lets getRelativePath compare against the base folder. A path
      // that does not exist stays unchanged for the visitor.
      fileVisitor.visit(file.exists() ? new TFile(file).getNormalizedAbsoluteFile() : new TFile(file));
    }
  }
}
