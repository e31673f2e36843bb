/*
 * Parses a Drupal dependency line of the form "description (name),version" and compares entries by
 * name and version only, ignoring the description.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrupalDependency
{
  /**
   * The description group is greedy, so with several parenthesised names the last "(name)," pair
   * is taken, and version stops at the first whitespace. Example: "Views (views),7.x-3.20" gives
   * description Views, name views, version 7.x-3.20.
   */
  private static final Pattern NAME_VERSION_PATTERN = Pattern.compile("(?<description>.*)\\((?<name>((\\S+)))\\),(?<version>(\\S+))");

  // Includes the human-readable description of the dependency
  private final String description;
  private final String name;
  private final String version;

  private DrupalDependency(String description, String name, String version) {
    this.description = description;
    this.name = name;
    this.version = version;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public static DrupalDependency fromContent(String content) {
    Matcher matcher = NAME_VERSION_PATTERN.matcher(content);

    // find allows text before and after the match, and a line without the pattern returns null.
    return (matcher.find())
        ? new DrupalDependency(matcher.group("description").trim(), matcher.group("name").trim(), matcher.group("version").trim())
        : null;
  }

  @Override
  public boolean equals(final Object otherObject) {
    if (otherObject == this) {
      return true;
    }
    if (!(otherObject instanceof DrupalDependency)) {
      return false;
    }

    final DrupalDependency otherDrupalDependency = (DrupalDependency) otherObject;
    return Objects.equals(name, otherDrupalDependency.name) &&
        Objects.equals(version, otherDrupalDependency.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // An empty description is left out so the output starts directly with the parenthesis.
    if (!description.isEmpty()) {
      sb.append(description).append(" ");
    }

    sb.append("(").append(name).append("),").append(version);

    return sb.toString();
  }
}
