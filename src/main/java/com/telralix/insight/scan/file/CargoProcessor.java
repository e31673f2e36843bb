package com.telralix.insight.scan.file;

import zz.org.tomlj.TomlTable;

/**
 * Reads the [[package]] tables of a Cargo.lock into an SBOM of pkg:cargo purls.
 */
public class CargoProcessor
    extends SbomProcessor
{
  public CargoProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "cargo", null);
  }

  @Override
  void readComponents(final String text) {
    // Each [[package]] table gives one component. tomlj's getString gives null for a missing key.
    for (final TomlTable table : tables(text, "package")) {
      addComponent(table.getString("name"), table.getString("version"));
    }
  }
}
