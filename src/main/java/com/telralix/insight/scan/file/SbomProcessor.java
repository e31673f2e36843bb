package com.telralix.insight.scan.file;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import zz.com.github.packageurl.MalformedPackageURLException;
import zz.org.apache.commons.lang3.StringUtils;
import zz.org.cyclonedx.model.Component;
import zz.org.tomlj.Toml;
import zz.org.tomlj.TomlArray;
import zz.org.tomlj.TomlTable;

/**
 * Base of the processors whose content is an SBOM with one library component for each package that
 * the manifest lists.
 */
abstract class SbomProcessor
    extends ManifestFileProcessor
{
  private final String type;

  private final String namespace;

  /**
   * Keeps the order in which packages were first added.
   */
  private final Set<Component> components = new LinkedHashSet<>();

  /**
   * type is the purl type; namespace is the purl namespace of every package, or null when each
   * package path brings its own.
   */
  SbomProcessor(final FileVisitor fileVisitor, final String type, final String namespace) {
    super(fileVisitor);
    this.type = type;
    this.namespace = namespace;
  }

  @Override
  String content(final String text) throws Exception {
    readComponents(text);
    // A manifest with no usable package gives null, not an empty SBOM.
    return components.isEmpty() ? null : SbomUtils.createSbomXmlString(new ArrayList<>(components));
  }

  abstract void readComponents(String text) throws Exception;

  void addComponent(final String path, final String version) {
    addComponent(path, version, null);
  }

  /**
   * Without a namespace of the processor's own, a path such as "github.com/pkg/errors" is split at
   * its last '/' into the namespace, which becomes the component's group, and the name. Blank
   * coordinates, a path or part of it that the visitor refuses, and coordinates that make no valid
   * purl are left out.
   */
  void addComponent(final String path, final String version, final Map<String, String> qualifiers) {
    // The whole path is checked before the split, then group and name each on their own.
    if (StringUtils.isAnyBlank(path, version) || !fileVisitor.includeResourceName(path)) {
      return;
    }
    // With the processor's own namespace the path is never split: slash is -1, so name is the
    // whole path. "errors" with no '/' also gives a null group.
    final int slash = namespace == null ? path.lastIndexOf('/') : -1;
    final String group = slash < 0 ? null : path.substring(0, slash);
    final String name = path.substring(slash + 1);
    if (fileVisitor.includeResourceName(group) && fileVisitor.includeResourceName(name)) {
      final Component component = SbomUtils.createLibraryComponent(name, version);
      component.setGroup(group);
      try {
        // A split-off group stands in for the namespace. Otherwise the processor's own namespace
        // is used, which may be null.
        component.setPurl(packageUrl(group == null ? namespace : group, name, version, qualifiers));
        components.add(component);
      }
      catch (final MalformedPackageURLException e) {
        // A bad purl drops only this package, and the rest of the manifest is still read.
        log.debug("Invalid coordinates found in the {} manifest file", type, e);
      }
    }
  }

  String packageUrl(final String namespace, final String name, final String version,
                    final Map<String, String> qualifiers) throws MalformedPackageURLException
  {
    return SbomUtils.createPackageUrl(type, namespace, name, version, qualifiers);
  }

  /**
   * Adds a component for each line that the pattern matches whole, named by its group 1 and
   * versioned by its group 2.
   */
  void addMatchingLines(final String text, final Pattern pattern) {
    // \R splits on any line break, so CRLF files give the same lines. matches() needs the whole
    // line, so a pattern must take trailing text itself.
    for (final String line : text.split("\\R")) {
      final Matcher matcher = pattern.matcher(line);
      if (matcher.matches()) {
        addComponent(matcher.group(1), matcher.group(2));
      }
    }
  }

  /**
   * The indented lines that follow the header line, up to the first line that is not indented.
   */
  static String section(final String text, final String header) {
    final StringBuilder section = new StringBuilder();
    boolean inSection = false;
    for (final String line : text.split("\\R")) {
      // A blank or unindented line ends the section. Only the first line that equals the header
      // exactly opens one.
      if (inSection && !line.startsWith(" ")) {
        break;
      }
      if (inSection) {
        section.append(line).append('\n');
      }
      // This is set after the append, so the header line itself is left out.
      inSection = inSection || line.equals(header);
    }
    return section.toString();
  }

  /**
   * The elements of an XML document with the tag name, in document order.
   */
  static List<Element> elements(final String text, final String tagName) throws Exception {
    // The factory defaults apply: it is not namespace aware, so the tag name is matched as
    // written, prefix included. Malformed XML throws.
    final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(text))).getElementsByTagName(tagName);
    final List<Element> elements = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) {
      elements.add((Element) nodes.item(i));
    }
    return elements;
  }

  /**
   * The tables of a TOML array of tables such as [[package]]; none when the key is absent.
   */
  static List<TomlTable> tables(final String text, final String key) {
    final List<TomlTable> tables = new ArrayList<>();
    final TomlArray array = Toml.parse(text).getArray(key);
    for (int i = 0; array != null && i < array.size(); i++) {
      tables.add(array.getTable(i));
    }
    return tables;
  }
}
