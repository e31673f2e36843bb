/*
 * Static helpers that the SBOM processors share. They build CycloneDX library components, turn
 * coordinates into canonical purl strings and serialize a component list as an XML bill of
 * materials.
 */
package com.telralix.insight.scan.file;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import zz.com.github.packageurl.MalformedPackageURLException;
import zz.com.github.packageurl.PackageURLBuilder;
import zz.org.cyclonedx.BomGeneratorFactory;
import zz.org.cyclonedx.CycloneDxSchema;
import zz.org.cyclonedx.exception.GeneratorException;
import zz.org.cyclonedx.model.Bom;
import zz.org.cyclonedx.model.Component;

/**
 * Holds only static methods; the private constructor stops instances.
 */
public final class SbomUtils
{
  private SbomUtils() {
  }

  /**
   * A CycloneDX 1.3 XML document listing the components.
   */
  public static String createSbomXmlString(final List<Component> components) throws GeneratorException {
    final Bom bom = new Bom();
    // The given list is handed to the Bom as it is, so its order is the order of the XML
    // components.
    bom.setComponents(components);
    return BomGeneratorFactory.createXml(CycloneDxSchema.Version.VERSION_13, bom).toXmlString();
  }

  /**
   * Only type, name and version are set here; callers such as SbomProcessor add the group and the
   * purl afterwards.
   */
  public static Component createLibraryComponent(final String name, final String version) {
    final Component component = new Component();
    component.setType(Component.Type.LIBRARY);
    component.setName(name);
    component.setVersion(version);
    return component;
  }

  /**
   * pkg:maven/groupId/artifactId@version?type=extension, with the classifier when one is given.
   */
  public static String createMavenPackageUrl(final String artifactId, final String groupId, final String version,
                                             final String extension, final String classifier)
      throws MalformedPackageURLException
  {
    final Map<String, String> qualifiers = new TreeMap<>();
    qualifiers.put("type", extension);
    if (classifier != null) {
      qualifiers.put("classifier", classifier);
    }
    return createPackageUrl("maven", groupId, artifactId, version, qualifiers);
  }

  /**
   * The canonical purl of the coordinates; namespace and qualifiers may be null.
   */
  public static String createPackageUrl(final String type, final String namespace, final String name,
                                        final String version, final Map<String, String> qualifiers)
      throws MalformedPackageURLException
  {
    // The builder validates the parts when build runs. Coordinates it rejects raise
    // MalformedPackageURLException, which SbomProcessor catches to leave that component out.
    final PackageURLBuilder builder = PackageURLBuilder.aPackageURL()
        .withType(type)
        .withNamespace(namespace)
        .withName(name)
        .withVersion(version);
    if (qualifiers != null) {
      qualifiers.forEach(builder::withQualifier);
    }
    return builder.build().canonicalize();
  }
}
