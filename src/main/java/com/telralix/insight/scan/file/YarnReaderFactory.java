package com.telralix.insight.scan.file;

import java.util.Arrays;

import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Makes the reader of a yarn.lock over the file's lines.
 */
final class YarnReaderFactory
{
  private YarnReaderFactory() {
  }

  static NpmManifestFileReader getInstance(final TFile file) {
    // The whole file is read into memory. Every yarn.lock gets the V1 reader.
    return new YarnLockFileReaderV1(Arrays.asList(FileScannerResultProcessor.read(file).split("\\R")));
  }
}
