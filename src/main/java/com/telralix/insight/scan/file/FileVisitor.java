package com.telralix.insight.scan.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.model.ScanItem;

import org.slf4j.Logger;

import zz.de.schlichtherle.truezip.file.TFile;

/**
 * Visits the files of one scan request and adds an item for each to the session's scan.
 */
public class FileVisitor
{
  private static final String NODE_MODULES_FILENAME = "node_modules";

  private static final String CONTAINER_PATH_PREFIX = "container:";

  /**
   * Every existing file is hashed with every hash type.
   */
  private static final Set<HashType> ALL_HASH_TYPES = EnumSet.allOf(HashType.class);

  public final Logger log;

  private final ModuleScanRequest request;

  private final Digester digester;

  private final ManifestContentProcessor manifestContentProcessor;

  private final List<Pattern> excludedResourceNames = new ArrayList<>();

  FileVisitor(final ModuleScanRequest request, final Digester digester,
              final ManifestContentProcessor manifestContentProcessor)
  {
    this.log = request.log;
    this.request = request;
    this.digester = digester;
    this.manifestContentProcessor = manifestContentProcessor;
    // Patterns are compiled once per visitor rather than per name.
    for (final String excludedResourceName : request.config.excludedResourceNames) {
      excludedResourceNames.add(Pattern.compile(excludedResourceName));
    }
  }

  public ScanSession getScanSession() {
    return request.scanSession;
  }

  public Stats getStats() {
    return request.scanSession.getStats();
  }

  public void addScanItem(final ScanItem item) {
    getScanSession().getScan().getItems().add(item);
  }

  /**
   * False when the name fully matches one of the excluded resource names; a null name is included.
   */
  public boolean includeResourceName(final String name) {
    // matches() needs the whole name: "lodash" refuses lodash but not lodash.merge.
    return name == null || excludedResourceNames.stream().noneMatch(pattern -> pattern.matcher(name).matches());
  }

  /**
   * The image reference after "container:", or null when there is none.
   */
  public String processContainerFile(final TFile file) {
    // Precondition: the path starts with "container:". For "container: alpine:3.18 " the reference
    // is "alpine:3.18".
    final String reference = file.getPath().substring(CONTAINER_PATH_PREFIX.length()).trim();
    return reference.isEmpty() ? null : reference;
  }

  /**
   * A module scan of the folder into this session, with item paths relative to the same folder.
   */
  ModuleScanRequest newModuleScanRequest(final File folder) {
    // moduleScan is true, so node_modules folders inside are entered. The base folder stays that
    // of this request.
    return new ModuleScanRequest(Collections.singletonList(folder), request.baseDirectory, request.config,
        request.scanSession, log, true);
  }

  /**
   * A folder's children are visited in name order; an archive, which TrueZIP shows as a folder, gets
   * an item of its own before its entries and is unmounted after them.
   */
  void visit(final TFile file) {
    final boolean archive = file.isArchive();
    final boolean directory = file.isDirectory();
    // A plain folder gets no item of its own.
    if (!directory || archive) {
      visitFile(file);
    }
    // A node_modules folder is skipped on a normal scan. Only an archive or a module scan enters
    // it.
    if (directory && (archive || request.moduleScan || !NODE_MODULES_FILENAME.equals(file.getName()))) {
      try {
        final TFile[] children = file.listFiles();
        // listFiles gives null when the folder cannot be listed; it is then skipped.
        if (children != null) {
          // Name order keeps the item order the same from run to run.
          Arrays.sort(children, Comparator.comparing(File::getName));
          for (final TFile child : children) {
            visit(child);
          }
        }
      }
      finally {
        // Runs after the children even when a visit throws.
        ScanUtils.unmount(file, log, file.getAbsolutePath());
      }
    }
  }

  /**
   * An item for a path that is no file, such as "container:..." or "iac:...", is kept only when it
   * got content; an item whose hashing or content failed is kept with its error.
   */
  private void visitFile(final TFile file) {
    final ScanItem item = new ScanItem();
    final String relativePath = ScanUtils.getRelativePath(file, request.baseDirectory);
    // When no relative path is found, as for "container:...", the path stays as given.
    item.setPath(relativePath != null ? relativePath : file.getPath());
    final boolean exists = file.exists();
    try {
      if (exists) {
        ScanUtils.setHash(item, file, digester, ALL_HASH_TYPES);
      }
      manifestContentProcessor.setScanItemContent(item, file, this);
    }
    catch (final Exception e) {
      // Any failure of hashing or content is recorded on the item and in the stats.
      ScanUtils.handleError(getStats(), e, item, file.getPath(), log);
    }
    // Only kept items are counted in the files stat.
    if (exists || item.getContent() != null) {
      getStats().files.incrementAndGet();
      addScanItem(item);
    }
  }
}
