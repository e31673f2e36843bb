/*
 * Extracts package names and versions from a whitespace-separated CRAN package table. The first
 * row holding both Package and Version fixes the column positions, and every later row wide enough
 * adds a package. Scanning stops at the first row containing any license-related column name, and
 * toString prints the result back as a tab-separated table with quoted values.
 */
package com.telralix.insight.scan.manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CranManifest
{
  private static final String PACKAGE_HEADER                = "Package";
  private static final String VERSION_HEADER                = "Version";
  private static final List<String> REQUIRED_PACKAGE_HEADERS = Arrays.asList(PACKAGE_HEADER, VERSION_HEADER);

  private static final List<String> LICENSE_HEADERS = Arrays.asList(
      "Suggests",
      "Enhances",
      "License",
      "License_is_FOSS",
      "License_restricts_use",
      "OS_type",
      "MD5sum",
      "NeedsCompilation",
      "Built"
  );

  private List<CranPackage> packages;

  public static CranManifest fromManifestContents(final List<String> lines) {
    return new CranManifest(lines);
  }

  private CranManifest(final List<String> lines) {
    packages = new ArrayList<>();
    filterPackages(lines);
  }

  public List<CranPackage> getPackages() {
    return packages;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(PACKAGE_HEADER);
    builder.append("\t");
    builder.append(VERSION_HEADER);
    builder.append("\n");
    for (CranPackage pkg : packages) {
      builder.append(String.format("\"%s\"\t\"%s\"\n", pkg.name, pkg.version));
    }
    return builder.toString();
  }

  /**
   * Filters the CRAN manifest: collects package names and versions, stopping at the first line
   * that contains a license-related header.
   */
  private void filterPackages(final List<String> lines) {
    int packageColumn = -1;
    int versionColumn = -1;

    for (String line : lines) {
      String[] columns = line.split("\\s+");
      // This check runs before header detection, so a header row that itself lists, say, License
      // ends the scan before any package is read.
      if (isLicenseHeader(columns)) {
        break;
      }
      if (packageColumn != -1 && versionColumn != -1) {
        // Rows too short to reach both columns are skipped. Example: header Package Version gives
        // columns 0 and 1, and the row "dplyr" "1.0.7" adds dplyr with version 1.0.7.
        if (columns.length > Math.max(packageColumn, versionColumn)) {
          verifyAndAddCranPackage(stripQuotes(columns[packageColumn]).trim(), stripQuotes(columns[versionColumn]).trim());
        }
      }
      else if (isPackagesHeader(columns)) {
        packageColumn = getColumnIndexOf(columns, PACKAGE_HEADER);
        versionColumn = getColumnIndexOf(columns, VERSION_HEADER);
      }
    }
  }

  private void verifyAndAddCranPackage(String pkg, String version) {
    if (isNotBlank(pkg) && isNotBlank(version)) {
      packages.add(new CranPackage(pkg, version));
    }
  }

  private boolean isNotBlank(String value) {
    // Only emptiness is checked; callers trim first, so whitespace-only values are rejected too.
    return !value.isEmpty();
  }

  private String stripQuotes(String column) {
    // Removes at most one quote at each end, leaving inner quotes in place.
    return column.replaceAll("^\"|\"$", "");
  }

  private boolean isLicenseHeader(final String[] columns) {
    if (columns != null && columns.length > 0) {
      ArrayList<String> columnList = new ArrayList<>(Arrays.asList(columns));
      // removeAll returns true when at least one column equals a license header name. The copy
      // into an ArrayList is needed because the fixed-size list from Arrays.asList cannot remove
      // elements.
      return columnList.removeAll(LICENSE_HEADERS);
    }

    return false;
  }

  private int getColumnIndexOf(final String[] columns, final String header) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].equals(header)) {
        return i;
      }
    }
    return -1;
  }

  private boolean isPackagesHeader(final String[] columns) {
    if (columns != null && columns.length >= 2) {
      return Arrays.asList(columns).containsAll(REQUIRED_PACKAGE_HEADERS);
    }

    return false;
  }
}
