package com.telralix.insight.scan.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

import zz.de.schlichtherle.truezip.file.TFile;
import zz.de.schlichtherle.truezip.file.TFileInputStream;

/**
 * Gives a file's text as it is, for content that another tool made, such as an SBOM.
 */
public class FileScannerResultProcessor
{
  private final Logger log;

  public FileScannerResultProcessor(final Logger log) {
    this.log = log;
  }

  public String process(final TFile file) {
    log.debug("Reading file: {}", file.getPath());
    return read(file);
  }

  /**
   * The file's text as UTF-8; a read failure is rethrown unchecked.
   */
  static String read(final TFile file) {
    // The whole file is held in memory, and try-with-resources closes the stream on failure too.
    try (InputStream in = new TFileInputStream(file)) {
      // Bytes that are not valid UTF-8 become U+FFFD rather than failing.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (final IOException e) {
      // Unchecked, so it passes through stream lambdas and reaches the visitor's catch.
      throw new UncheckedIOException(e);
    }
  }
}
