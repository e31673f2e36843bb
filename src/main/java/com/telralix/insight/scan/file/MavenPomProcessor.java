/*
 * Reads a pom.xml with Maven's model reader and converts its dependencies into an SBOM XML string
 * of library components. Entries from both the dependencies section and dependencyManagement are
 * pooled and filtered by the visitor's name filter, by scope and by coordinate checks. Simple
 * ${...} references are then resolved from the POM's own properties, and each surviving dependency
 * becomes a required component carrying a Maven package URL. A null result means the POM declared
 * no dependencies at all.
 */
package com.telralix.insight.scan.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;

import zz.com.github.packageurl.MalformedPackageURLException;
import zz.de.schlichtherle.truezip.file.TFile;
import zz.de.schlichtherle.truezip.file.TFileInputStream;
import zz.org.apache.commons.lang3.ObjectUtils;
import zz.org.apache.commons.lang3.StringUtils;
import zz.org.apache.maven.model.Dependency;
import zz.org.apache.maven.model.Model;
import zz.org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import zz.org.cyclonedx.model.Component;

public class MavenPomProcessor {

  private final Logger log;
  private final FileVisitor fileVisitor;
  /**
   * A dependency with no scope passes this filter, because contains(null) is false here.
   */
  private static final List<String> UNSUPPORTED_SCOPES = Arrays.asList("test", "provided");

  public MavenPomProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = this.fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing pom.xml file: {}", file.getAbsolutePath());

    // Any failure, including a malformed POM, escapes as a RuntimeException wrapping the cause.
    try (final InputStream inputStream = new TFileInputStream(file)) {
      final Model model = new MavenXpp3Reader().read(inputStream);

      final List<Dependency> dependencies = new ArrayList<>(model
          .getDependencies());

      // Managed dependencies are treated like direct ones, so a version pinned only in
      // dependencyManagement still yields a component.
      if (model.getDependencyManagement() != null) {
        dependencies.addAll(model.getDependencyManagement().getDependencies());
      }

      if (!dependencies.isEmpty()) {
        final Set<Component> components = new LinkedHashSet<>();

        for (final Dependency dep : dependencies) {
          // Name filtering and scope come before the coordinate checks; a "test" dependency is
          // dropped even when its coordinates are valid.
          if (isNotSensitiveContent(dep) && !UNSUPPORTED_SCOPES.contains(dep.getScope())) {
            if (isValidDependency(dep)) {
              resolveDependency(dep, model.getProperties(), components);
            }
          }
        }

        // If every dependency was filtered out, this still builds SBOM XML from an empty component
        // list rather than returning null.
        return SbomUtils
            .createSbomXmlString(new ArrayList<>(components));
      }
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }

    return null;
  }

  /**
   * Checks the raw values before property resolution, so "${x.version}" passes here and can only
   * fail later, when resolution yields null.
   */
  private boolean isValidDependency(Dependency dep) {
    return isNotBlank(dep.getArtifactId()) &&
            isNotBlank(dep.getGroupId()) &&
            isNotBlank(dep.getVersion()) &&
            isNotRange(dep.getVersion()); // POMs map the range to the version, so we need to rule it out
  }

  private boolean isNotRange(String version) {
    // Rejects any version containing a bracket or parenthesis, so "[1.0,2.0)" is dropped while
    // "1.2.3" is kept.
    return !StringUtils.containsAny(version, "[]()");
  }

  private void resolveDependency(final Dependency dependency,
      final Properties properties,
      final Set<Component> components) {
    final String artifactId = resolvePropertyValue(dependency.getArtifactId(), properties);
    final String groupId = resolvePropertyValue(dependency.getGroupId(), properties);
    final String version = resolvePropertyValue(dependency.getVersion(), properties);
    final String extension = resolvePropertyValue(dependency.getType(), properties);

    // An unresolved property resolves to null, so the whole dependency is silently dropped.
    if (ObjectUtils.allNotNull(artifactId, groupId, version, extension)) {
      final Component component = SbomUtils.createLibraryComponent(artifactId, version);
      component.setGroup(groupId);
      component.setScope(Component.Scope.REQUIRED);

      // A classifier that is present but resolves to null or empty drops the dependency, whereas a
      // missing classifier still adds it.
      if (dependency.getClassifier() != null) {
        final String classifier = resolvePropertyValue(dependency.getClassifier(), properties);

        if (isNotBlank(classifier)) {
          addComponent(artifactId, groupId, version, extension, classifier, component, components);
        }
      } else {
        addComponent(artifactId, groupId, version, extension, null, component, components);
      }
    }
  }

  private String resolvePropertyValue(final String value, final Properties properties) {
    if (value != null && value.startsWith("$")) {
      // Strips every "$", "{" and "}", so "${spring.version}" looks up "spring.version"; only POM
      // properties are consulted.
      final String property = value.replaceAll("[${}]",
          StringUtils.EMPTY);

      return properties.getProperty(property);
    }

    return value;
  }

  private boolean isNotSensitiveContent(final Dependency dependency) {
    // Both the group and the artifact must pass the visitor's resource-name filter.
    return fileVisitor.includeResourceName(dependency.getGroupId()) &&
        fileVisitor.includeResourceName(dependency.getArtifactId());
  }

  private boolean isNotBlank(final String value) {
    return value != null && !value.isEmpty();
  }

  private void addComponent(final String artifactId,
      final String groupId,
      final String version,
      final String extension,
      final String classifier,
      final Component component,
      final Set<Component> components) {
    try {
      component.setPurl(SbomUtils
          .createMavenPackageUrl(artifactId, groupId, version, extension, classifier));
      components.add(component);
    } catch (final MalformedPackageURLException e) {
      log.debug("Invalid coordinates found in the pom file", e);
    }
  }
}
