/*
 * Mutable value object for one Poetry package, holding its name, version, optional qualifier and
 * extension, the purls of its parents and its child packages. Equality and hashing cover the name,
 * version, qualifier, extension and the child set, but not the parent purls, so two packages with
 * the same contents but different parents are equal.
 */
package com.telralix.insight.scan.manifest;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class PoetryPackage {
  private String name;

  private String version;

  private String extension;

  private String qualifier;

  /**
   * Left out of equals, hashCode and toString; the setter replaces the set reference itself.
   */
  private Set<String> parentsPurl = new HashSet<>();

  /**
   * There is no setter, so callers change children through the getter; because this set takes part
   * in hashing, doing that while the package sits in a hash set changes its hash.
   */
  private Set<PoetryPackage> poetryPackages = new HashSet<>();

  public PoetryPackage(String name, String version) {
    this.name = name;
    this.version = version;
  }

  /**
   * Note the parameter order: qualifier comes before extension, unlike the field order.
   */
  public PoetryPackage(String name, String version, String qualifier, String extension) {
    this.name = name;
    this.version = version;
    this.extension = extension;
    this.qualifier = qualifier;
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  public String getExtension() {
    return extension;
  }

  public String getQualifier() {
    return qualifier;
  }

  public Set<String> getParentsPurl() {
    return parentsPurl;
  }

  public void setParentsPurl(Set<String> parentsPurl) {
    this.parentsPurl = parentsPurl;
  }

  public Set<PoetryPackage> getPoetryPackages() {
    return poetryPackages;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setQualifier(String qualifier) {
    this.qualifier = qualifier;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public boolean equals(Object otherObject) {
    if (otherObject == this) {
      return true;
    }
    if (!(otherObject instanceof PoetryPackage)) {
      return false;
    }
    PoetryPackage otherDependency = (PoetryPackage)otherObject;
    return Objects.equals(this.name, otherDependency.name) &&
        Objects.equals(this.version, otherDependency.version) &&
        Objects.equals(this.qualifier, otherDependency.qualifier) &&
        Objects.equals(this.extension, otherDependency.extension) &&
        Objects.equals(this.poetryPackages, otherDependency.poetryPackages);
  }

  @Override
  public int hashCode() {
    // Hashing walks the child set, so the cost grows with the size of the whole subtree below this
    // package.
    return Objects.hash(name, version, qualifier, extension, poetryPackages);
  }

  @Override
  public String toString() {
    return "PoetryPackage{" +
        "name='" + name + '\'' +
        ", version='" + version + '\'' +
        ", extension='" + extension + '\'' +
        ", qualifier='" + qualifier + '\'' +
        '}';
  }
}
