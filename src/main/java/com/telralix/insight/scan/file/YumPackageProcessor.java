package com.telralix.insight.scan.file;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads `yum list installed` rows, name.arch version repository, into an SBOM of pkg:rpm purls with the arch qualifier.
 */
public class YumPackageProcessor
    extends SbomProcessor
{
  private static final Pattern PACKAGE_ROW = Pattern.compile("(\\S+)\\.([^.\\s]+)\\s+(\\S+)\\s+\\S+\\s*");

  public YumPackageProcessor(final FileVisitor fileVisitor) {
    super(fileVisitor, "rpm", null);
  }

  @Override
  void readComponents(final String text) {
    for (final String line : text.split("\\R")) {
      final Matcher matcher = PACKAGE_ROW.matcher(line);
      if (matcher.matches()) {
        addComponent(matcher.group(1), matcher.group(3), Map.of("arch", matcher.group(2)));
      }
    }
  }
}
