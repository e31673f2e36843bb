package com.telralix.insight.scan.file;

import java.util.Arrays;
import java.util.stream.Stream;

import org.slf4j.Logger;

import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Base of the processors that turn a manifest's text into item content.
 */
abstract class ManifestFileProcessor
{
  final Logger log;

  final FileVisitor fileVisitor;

  ManifestFileProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  /**
   * Returns null when the file lists no entry, and rethrows any read or parse failure unchecked.
   */
  public String process(final TFile file) {
    // Each subclass logs under its own class name.
    log.debug("Processing {}: {}", getClass().getSimpleName(), file.getAbsolutePath());
    try {
      return content(FileScannerResultProcessor.read(file));
    }
    catch (final Exception e) {
      // Every failure, unchecked too, is wrapped. The visitor catches it and records it on the
      // item.
      throw new RuntimeException(e);
    }
  }

  /**
   * The content of the manifest's text, without the entries whose names the visitor refuses; null
   * when no entry is left.
   */
  abstract String content(String text) throws Exception;

  /**
   * The text's lines, trimmed, without blank lines and "#" comment lines.
   */
  static Stream<String> contentLines(final String text) {
    // "\R" splits on \n, \r\n and \r alike.
    return Arrays.stream(text.split("\\R"))
        .map(String::trim)
        .filter(line -> !line.isEmpty() && !line.startsWith("#"));
  }
}
