/*
 * Turns a Swift Package.resolved JSON file into a CycloneDX SBOM XML string. Gson binds the file's
 * object.pins array to the nested classes below. Each pin with a repository URL and a version that
 * the owning FileVisitor accepts becomes a library component with a swift package URL. The ordered
 * component set is handed to SbomUtils for serialization.
 */
package com.telralix.insight.scan.file;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

import zz.com.github.packageurl.MalformedPackageURLException;
import zz.com.github.packageurl.PackageURLBuilder;
import zz.com.google.gson.Gson;
import zz.com.google.gson.annotations.SerializedName;
import zz.de.schlichtherle.truezip.file.TFile;
import zz.de.schlichtherle.truezip.file.TFileInputStream;
import zz.org.apache.commons.lang3.StringUtils;
import zz.org.cyclonedx.model.Component;

public class SwiftPackageResolvedProcessor
{
  private final Logger log;

  private final Gson gson = new Gson();

  private FileVisitor fileVisitor;

  /**
   * The visitor must be non-null, since its logger is reused here and its resource-name filter
   * decides which pins are reported.
   */
  public SwiftPackageResolvedProcessor(FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(TFile file) {
    log.debug("Processing swift package.resolved file: {}", file.getAbsolutePath());

    // Any failure, from opening or parsing to building the XML, is rethrown wrapped in a
    // RuntimeException; null comes back only when the JSON is empty or lacks the top-level object.
    try (Reader reader = new InputStreamReader(new TFileInputStream(file), StandardCharsets.UTF_8)) {
      SwiftPackagesObject result = this.gson.fromJson(reader, SwiftPackagesObject.class);
      if (result != null && result.swiftResolvedPackages != null) {
        ArrayList<Component> components = new ArrayList<>(createBomComponents(result));
        return SbomUtils.createSbomXmlString(components);
      }
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }

    return null;
  }

  private Set<Component> createBomComponents(final SwiftPackagesObject result) {
    // A LinkedHashSet keeps pin order and drops components equal by Component.equals.
    Set<Component> components = new LinkedHashSet<>();

    List<SwiftPackage> swiftPackages = result.swiftResolvedPackages.swiftPackages;
    if (swiftPackages != null && !swiftPackages.isEmpty()) {
      for (SwiftPackage swiftPackage : swiftPackages) {
        if (isValidPackage(swiftPackage) && isNotSensitiveContent(swiftPackage)) {
          Component component = createBasicComponent(swiftPackage);
          if (component != null) {
            components.add(component);
          }
        }
      }
    }
    return components;
  }

  private Component createBasicComponent(final SwiftPackage swiftPackage) {
    // strip the scheme, anything up to and including '@', and ".git" from the repository URL
    Component component = SbomUtils.createLibraryComponent(swiftPackage.repositoryURL.replaceAll("^(.+?)://|(\\.git)|(.+?(?=@))|@", ""), swiftPackage.state.version);
    // Coordinates that cannot form a valid package URL are logged at debug and the pin is skipped
    // by returning null.
    try {
      PackageURLBuilder packageURLBuilder = PackageURLBuilder.aPackageURL()
          .withType("swift")
          .withName(component.getName())
          .withVersion(component.getVersion());

      component.setPurl(packageURLBuilder.build().canonicalize());

      return component;
    }
    catch (MalformedPackageURLException e) {
      log.debug("Invalid coordinates found in the package.resolved file", e);
      return null;
    }
  }

  /**
   * Keeps a pin only if it and its state exist and neither version nor URL is blank, which also
   * keeps createBasicComponent clear of nulls.
   */
  private boolean isValidPackage(final SwiftPackage swiftPackage) {
    if (swiftPackage == null || swiftPackage.state == null) {
      return false;
    }

    if (StringUtils.isAnyBlank(swiftPackage.state.version, swiftPackage.repositoryURL)) {
      return false;
    }

    return true;
  }

  private boolean isNotSensitiveContent(final SwiftPackage swiftPackage) {
    // The visitor filters on the raw repository URL, before any stripping.
    return this.fileVisitor.includeResourceName(swiftPackage.repositoryURL);
  }

  /**
   * Fields stay null when their JSON key is missing, which process and isValidPackage check before
   * use.
   */
  public static final class SwiftPackagesObject {
    @SerializedName("object")
    public SwiftResolvedPackages swiftResolvedPackages;
  }

  public static final class SwiftResolvedPackages {
    @SerializedName("pins")
    public List<SwiftPackage> swiftPackages;
  }

  public static final class SwiftPackage {
    @SerializedName("repositoryURL")
    public String repositoryURL;

    @SerializedName("state")
    public SwiftPackageState state;
  }

  public static final class SwiftPackageState {
    @SerializedName("version")
    public String version;
  }
}
