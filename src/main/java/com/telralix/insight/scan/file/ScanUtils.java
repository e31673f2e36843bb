/*
 * Static helpers shared by the file scanners. They unmount archive files and record a failed scan
 * on the shared Stats counter and the ScanItem. They also fill a ScanItem with content and
 * structural digests plus a SHA-512 in one pass over the file, and turn an absolute file into a
 * '/'-joined path relative to a base directory.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import zz.de.schlichtherle.truezip.file.TFile;
import zz.de.schlichtherle.truezip.file.TVFS;
import zz.de.schlichtherle.truezip.zip.ZipCryptoException;

class ScanUtils {
  /**
   * Only archives are unmounted; an IOException is logged rather than thrown, and absolutePath is
   * used only in the message.
   */
  public static void unmount(TFile file, Logger log, String absolutePath) {
    try {
      if (file.isArchive()) {
        TVFS.umount(file);
      }
    }
    catch (IOException e) {
      log.warn("Failed to unmount {}: {}", absolutePath, e.getMessage());
      log.debug("Errors details", e);
    }
  }

  /**
   * Every call counts one error, even with a null item. Encryption failures are logged at warn
   * with the trace only at debug; anything else goes to error with its full trace.
   */
  public static void handleError(final Stats stats, final Exception e, final ScanItem item, String path, Logger log) {
    stats.errorCount.incrementAndGet();
    if (isCryptoError(e)) {
      log.warn("Skipping encrypted file {}", path);
      log.debug("Error details:", e);
    }
    else {
      log.error(e.getMessage());
      log.error("Error details:", e);
    }
    if (item != null) {
      item.setHasError();
    }
  }

  private static boolean isCryptoError(final Exception e) {
    // Walks the whole cause chain, so a ZipCryptoException wrapped at any depth still counts as an
    // encryption error.
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (t instanceof ZipCryptoException) {
        return true;
      }
    }
    return false;
  }

  public static void setHash(final ScanItem item,
                             final TFile file,
                             final Digester digester,
                             final Set<HashType> hashTypes)
      throws Exception
  {
    try (InputStream is = TFileUtils.openInputStream(file)) {
      MessageDigest sha512MessageDigest = MessageDigest.getInstance("SHA-512");
      // The SHA-512 is computed from exactly the bytes the digester reads through this wrapper, so
      // one read of the file yields every hash.
      DigestInputStream digestInputStream = new DigestInputStream(is, sha512MessageDigest);
      Map<HashType, IMatchable> digests = digester.digest(digestInputStream, file.getName(), hashTypes);

      // A HashType missing from the result map sets its field to null; single-valued kinds use
      // toHexString, per-field and per-method kinds use toHexStrings.
      item.setSha1(toHexString(digests.get(HashType.CONTENT)));
      item.setSha1JA001(toHexString(digests.get(HashType.BYTECODE)));
      item.setSha1JB001(toHexString(digests.get(HashType.SIGNATURE)));
      item.setSha1JC001(toHexString(digests.get(HashType.NOPKG_BYTECODE)));
      item.setSha1JD001(toHexString(digests.get(HashType.NOPKG_SIGNATURE)));
      item.setSha1KA001(toHexString(digests.get(HashType.TYPE)));
      item.setSha1KB001(toHexStrings(digests.get(HashType.FIELD)));
      item.setSha1KC001(toHexStrings(digests.get(HashType.METHOD_SIGNATURE)));
      item.setSha1KD001(toHexStrings(digests.get(HashType.METHOD)));
      item.setSha1LA001(toHexString(digests.get(HashType.NOPKG_TYPE)));
      item.setSha1LB001(toHexStrings(digests.get(HashType.NOPKG_FIELD)));
      item.setSha1LC001(toHexStrings(digests.get(HashType.NOPKG_METHOD_SIGNATURE)));
      item.setSha1LD001(toHexStrings(digests.get(HashType.NOPKG_METHOD)));

      item.setSha512(HashUtils.toHex(sha512MessageDigest.digest()));
    }
  }

  private static String toHexString(final IMatchable hash) {
    return hash != null ? ((Hash) hash).toHexString() : null;
  }

  private static String[] toHexStrings(final IMatchable hash) {
    String[] result = null;
    if (hash != null) {
      Collection<Hash> hashes = hash.getHashes();
      // An empty collection is reported as null rather than an empty array.
      if (hashes.isEmpty()) {
        return null;
      }

      result = new String[hashes.size()];
      int i = 0;
      for (final Hash h : hashes) {
        result[i++] = h.toHexString();
      }
    }
    return result;
  }

  public static String getRelativePath(final File file, final File basedir) {
    if (file == null) {
      return null;
    }
    if (basedir == null || !file.isAbsolute()) {
      return file.getPath();
    }

    File absBasedir = basedir.isAbsolute() ? basedir : basedir.getAbsoluteFile();
    String path = "";
    File current = file.getAbsoluteFile();
    // Climbs parents, prepending each name: for base /a and file /a/b/c.txt the path grows from
    // c.txt to b/c.txt and stops at /a. File.equals compares path text without normalizing it.
    while (!absBasedir.equals(current)) {
      String filename = current.getName();
      current = current.getParentFile();

      // Hitting the root without meeting the base means the file lies outside it; a file equal to
      // the base gives an empty string.
      if (current == null) {
        return null;
      }
      if (path.isEmpty()) {
        path = filename;
      }
      else {
        path = filename + '/' + path;
      }
    }
    return path;
  }
}
