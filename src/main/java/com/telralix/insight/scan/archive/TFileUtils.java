package com.telralix.insight.scan.archive;

import java.io.IOException;
import java.io.InputStream;

import zz.de.schlichtherle.truezip.file.TFile;
import zz.de.schlichtherle.truezip.file.TFileInputStream;

public class TFileUtils
{
  /**
   * Opens the file's raw bytes; an archive, which TrueZIP shows as a folder, is read as the
   * archive file itself.
   */
  public static InputStream openInputStream(final TFile file) throws IOException {
    // Without toNonArchiveFile, TrueZIP would open the archive path as the folder it shows.
    return new TFileInputStream(file.isArchive() ? file.toNonArchiveFile() : file);
  }
}
