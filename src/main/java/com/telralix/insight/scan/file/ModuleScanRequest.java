package com.telralix.insight.scan.file;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;

/**
 * What one scan covers: the files or folders to visit, the folder that item paths are relative
 * to, and the session the items go to. Only a module scan enters folders named node_modules.
 */
public class ModuleScanRequest
{
  public final List<File> files;

  public final File baseDirectory;

  public final Config config;

  public final ScanSession scanSession;

  public final Logger log;

  public final boolean moduleScan;

  /**
   * moduleScan is false for a caller's top-level scan. It is true for one a manifest asks for.
   */
  public ModuleScanRequest(final List<File> files, final File baseDirectory, final Config config,
                           final ScanSession scanSession, final Logger log, final boolean moduleScan)
  {
    this.files = files;
    this.baseDirectory = baseDirectory;
    this.config = config;
    this.scanSession = scanSession;
    this.log = log;
    this.moduleScan = moduleScan;
  }
}
