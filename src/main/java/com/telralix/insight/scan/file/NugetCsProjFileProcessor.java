package com.telralix.insight.scan.file;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the PackageReference elements of a .csproj into an SBOM of pkg:nuget purls; the version is
 * an attribute or a child element.
 */
public class NugetCsProjFileProcessor
    extends SbomProcessor
{
  /**
   * Every PackageReference is read, including ones with a Condition or a PrivateAssets attribute.
   */
  public NugetCsProjFileProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "nuget", null);
  }

  @Override
  void readComponents(final String text) throws Exception {
    for (final Element element : elements(text, "PackageReference")) {
      // getElementsByTagName searches all descendants. A Version child wins over the Version
      // attribute, and a missing attribute gives "", which addComponent drops.
      final NodeList versionElements = element.getElementsByTagName("Version");
      addComponent(element.getAttribute("Include"), versionElements.getLength() > 0
          ? versionElements.item(0).getTextContent().trim() : element.getAttribute("Version"));
    }
  }
}
