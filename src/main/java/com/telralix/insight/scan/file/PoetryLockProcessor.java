package com.telralix.insight.scan.file;

import java.util.LinkedHashSet;
import java.util.Set;

import com.telralix.insight.scan.manifest.PoetryPackage;

import zz.org.tomlj.TomlTable;

/**
 * Reads the [[package]] tables of a poetry.lock, but the dev ones, into an SBOM of pkg:pypi purls.
 */
public class PoetryLockProcessor
    extends SbomProcessor
{
  public PoetryLockProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "pypi", null);
  }

  @Override
  void readComponents(final String text) {
    final Set<PoetryPackage> packages = new LinkedHashSet<>();
    for (final TomlTable table : tables(text, "package")) {
      // A table without a category counts as non-dev. Only an explicit "dev" is dropped.
      if (!"dev".equals(table.getString("category"))) {
        packages.add(new PoetryPackage(table.getString("name"), table.getString("version")));
      }
    }
    // Components are added in file order, after the whole file is read.
    for (final PoetryPackage poetryPackage : packages) {
      addComponent(poetryPackage.getName(), poetryPackage.getVersion());
    }
  }
}
