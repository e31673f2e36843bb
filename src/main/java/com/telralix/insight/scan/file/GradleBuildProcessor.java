package com.telralix.insight.scan.file;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zz.com.github.packageurl.MalformedPackageURLException;

/**
 * Reads the dependencies of a build.gradle, as configuration 'group:artifact:version' or
 * configuration("group:artifact:version"), into an SBOM with Maven purls.
 */
public class GradleBuildProcessor
    extends SbomProcessor
{
  /**
   * For implementation 'com.google.guava:guava:31.1-jre' the groups are implementation,
   * com.google.guava, guava and 31.1-jre. A fourth coordinate does not match.
   */
  private static final Pattern DEPENDENCY_LINE =
      Pattern.compile("\\s*(\\w+)\\s*\\(?\\s*['\"]([^'\":\\s]+):([^'\":\\s]+):([^'\":\\s]+)['\"].*");

  /**
   * Maven purls name the jar type, as those of MavenPomProcessor do.
   */
  private static final String JAR_EXTENSION = "jar";

  public GradleBuildProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "maven", null);
  }

  /**
   * Test configurations, and versions that a variable gives, are skipped.
   */
  @Override
  void readComponents(final String text) {
    for (final String line : text.split("\\R")) {
      final Matcher matcher = DEPENDENCY_LINE.matcher(line);
      // testImplementation and the like are skipped, and so is "$guavaVersion" or "${v}".
      if (matcher.matches() && !matcher.group(1).startsWith("test") && !matcher.group(4).contains("$")) {
        // Group and artifact are joined as namespace/name.
        addComponent(matcher.group(2) + "/" + matcher.group(3), matcher.group(4));
      }
    }
  }

  @Override
  String packageUrl(final String namespace, final String name, final String version,
                    final Map<String, String> qualifiers) throws MalformedPackageURLException
  {
    // Every component gets the jar type and no classifier.
    return SbomUtils.createMavenPackageUrl(name, namespace, version, JAR_EXTENSION, null);
  }
}
