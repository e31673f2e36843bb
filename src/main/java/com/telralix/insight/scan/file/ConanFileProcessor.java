/*
 * Reads the text with the given ConanFileReader, such as the txt or py reader, into requires,
 * build_requires and full_requires lists. It builds a section for each list in that order, keeping
 * only references whose names the visitor allows. It returns null when every section is dropped.
 */
package com.telralix.insight.scan.file;

import java.util.ArrayList;
import java.util.List;

import com.telralix.insight.scan.manifest.ConanDependency;
import com.telralix.insight.scan.manifest.ConanFile;

/**
 * Writes the requires, build_requires and full_requires sections that a Conan manifest lists, one
 * reference a line, with a blank line between the sections.
 */
public class ConanFileProcessor
    extends ManifestFileProcessor
{
  private final ConanFileReader reader;

  public ConanFileProcessor(final FileVisitor fileVisitor, final ConanFileReader reader) {
    super(fileVisitor);
    this.reader = reader;
  }

  @Override
  String content(final String text) {
    final ConanFile conanFile = reader.read(text);
    final List<String> sections = new ArrayList<>();
    addSection(sections, "[requires]", conanFile.requires);
    addSection(sections, "[build_requires]", conanFile.buildRequires);
    addSection(sections, "[full_requires]", conanFile.fullRequires);
    return sections.isEmpty() ? null : String.join("\n\n", sections);
  }

  private void addSection(final List<String> sections, final String header, final List<ConanDependency> dependencies) {
    final StringBuilder section = new StringBuilder(header);
    for (final ConanDependency dependency : dependencies) {
      if (fileVisitor.includeResourceName(dependency.name)) {
        section.append('\n').append(dependency.getConanDependencyString());
      }
    }
    // The builder grows past the header only when a reference was appended, so an empty or fully
    // excluded list adds no section.
    if (section.length() > header.length()) {
      sections.add(section.toString());
    }
  }
}
