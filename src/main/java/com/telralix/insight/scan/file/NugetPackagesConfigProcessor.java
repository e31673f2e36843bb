package com.telralix.insight.scan.file;

import org.w3c.dom.Element;

/**
 * Reads the package elements of a packages.config into an SBOM of pkg:nuget purls.
 */
public class NugetPackagesConfigProcessor
    extends SbomProcessor
{
  public NugetPackagesConfigProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "nuget", null);
  }

  @Override
  void readComponents(final String text) throws Exception {
    for (final Element element : elements(text, "package")) {
      // A package without an id or a version attribute gives "", so it adds no component.
      addComponent(element.getAttribute("id"), element.getAttribute("version"));
    }
  }
}
