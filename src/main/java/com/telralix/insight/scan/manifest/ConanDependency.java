/*
 * Models one Conan package reference, parsing it from the "name/version@owner/channel" text used
 * in Conan files and writing it back in the same shape. Equality and hashing cover all four
 * fields, so lists can drop repeated references with contains.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Pattern;

public final class ConanDependency
{
  public String name;
  public String version;
  public String owner;
  public String channel;

  /**
   * Each side of the slash must start with a letter, digit or underscore and be followed by 1 to
   * 50 more of those or '+', '.', '-', so "zlib/1.2.11" matches but a one-character name such as
   * "z/1.0" does not.
   */
  private static final Pattern NAME_VERSION_PATTERN = Pattern.compile("^[a-zA-Z0-9_][a-zA-Z0-9_\\+\\.-]{1,50}\\/[a-zA-Z0-9_][a-zA-Z0-9_\\+\\.-]{1,50}$");

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final ConanDependency that = (ConanDependency) o;
    return Objects.equals(name, that.name) &&
        Objects.equals(version, that.version) &&
        Objects.equals(owner, that.owner) &&
        Objects.equals(channel, that.channel);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version, owner, channel);
  }

  public static ConanDependency fromDependencyData(final String name, final String version, final String owner, final String channel) {
    return new ConanDependency(name, version, owner, channel);
  }

  ConanDependency(final String name, final String version, final String owner, final String channel) {
    this.name = name;
    this.version = version;
    this.owner = owner;
    this.channel = channel;
  }

  public String getConanDependencyString() {
    // A channel is written only after an owner, so a channel without an owner is dropped; openssl,
    // 1.0.2, conan and a null channel give "openssl/1.0.2@conan".
    StringBuilder serializedDep = new StringBuilder(name);

    if (version != null) {
      serializedDep.append("/").append(version);
    }
    if (owner != null) {
      serializedDep.append("@").append(owner);
      if (channel != null) {
        serializedDep.append("/").append(channel);
      }
    }

    return serializedDep.toString();
  }

  /**
   * Parses dependency string of the format "name/version@owner/channel", ex. openssl/1.0.2@conan/stable
   * For dependencies with build number, ex. build_number/1.15.0+1, the build number after "+" is stripped
   * from the version.
   *
   * @param stringifiedDependency string to parse
   * @return {@link ConanDependency}, or null if the string is not a valid dependency
   */
  public static ConanDependency fromString(final String stringifiedDependency) {
    // Example: "openssl/1.0.2@conan/stable" splits into "openssl/1.0.2" and "conan/stable";
    // without an "@" only the first element exists, so owner and channel stay null.
    final String[] stringFragments = stringifiedDependency.split("@");
    final String nameAndVersion = getElementSafely(stringFragments, 0);
    final String ownerAndChannel = getElementSafely(stringFragments, 1);

    if (nameAndVersion == null || !NAME_VERSION_PATTERN.matcher(nameAndVersion).matches()) {
      return null;
    }

    String name = null;
    String version = null;
    String owner = null;
    String channel = null;

    final String[] nameVersionSplit = nameAndVersion.trim().split("/");
    name = getElementSafely(nameVersionSplit, 0);
    version = getElementSafely(nameVersionSplit, 1);

    // strip build number from version, if any
    if (version != null) {
      // "1.15.0+1" becomes 1.15.0, but a lone trailing "+", as in "1.0+", leaves the version
      // unchanged because split drops the empty last element.
      final String[] versionAndBuildNumber = version.split("\\+");
      if (versionAndBuildNumber.length > 1) {
        version = getElementSafely(versionAndBuildNumber, 0);
      }
    }

    if (ownerAndChannel != null) {
      final String[] ownerAndChannelSplit = ownerAndChannel.trim().split("/");
      owner = getElementSafely(ownerAndChannelSplit, 0);
      channel = getElementSafely(ownerAndChannelSplit, 1);
    }

    if (name == null || version == null) {
      return null;
    }

    return new ConanDependency(name, version, owner, channel);
  }

  private static String getElementSafely(final String[] array, final int index) {
    try {
      // Out-of-range indexes return null instead of throwing, which is how absent version, owner
      // or channel parts become null.
      return array[index] == null ? null : array[index].trim();
    }
    catch (final ArrayIndexOutOfBoundsException ex) {
      return null;
    }
  }
}
