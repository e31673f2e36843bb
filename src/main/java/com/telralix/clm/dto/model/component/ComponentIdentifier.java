/*
 * Models a package component as a format string plus a sorted map of coordinate names to values,
 * checked against per-format sets of allowed and required names. The static factories build a map
 * per format and hand it to the constructor, which copies the non-null entries into a TreeMap and
 * runs validate() to reject a missing format, empty coordinates or names outside the allowed set.
 * ensureRequired() then checks that the required names are present. ensureComplete() calls it
 * first and then writes default values into the same coordinates map in place, which changes what
 * equals, hashCode and every earlier getCoordinates() view report. Ordering compares the format
 * first, then coordinate values in each format's declared name order, with absent values sorting
 * last.
 */
package com.telralix.clm.dto.model.component;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import zz.com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An abstract representation of a component identifier.
 */
public class ComponentIdentifier implements Comparable<ComponentIdentifier> {

    /**
     * Thrown by validate() when the format is null or empty.
     */
    static final String MUST_HAVE_FORMAT_MESSAGE = "A component identifier must have a format.";

    /**
     * Thrown by validate() when the coordinates are null or empty, which includes a map whose
     * values were all null and so were dropped by setCoordinates.
     */
    static final String MUST_HAVE_COORDINATE_MESSAGE = "A component identifier must have at least one coordinate.";

    /**
     * validateNoUnexpectedCoordinates appends the sorted set of offending names, e.g. "...given
     * format: [scope]".
     */
    static final String INCORRECT_COORDINATES = "Coordinates contain the following incorrect entries for the given format: ";

    /**
     * validateRequiredCoordinates appends the sorted set of absent required names, e.g. "...given
     * format: [extension]".
     */
    static final String MISSING_COORDINATES = "The following coordinates are missing for given format: ";
	
    // Shared instance returned by getCoordinates() when no coordinates are set.
    private static final SortedMap<String, String> UNMODIFIABLE_EMPTY_SORTED_MAP =
            Collections.unmodifiableSortedMap(new TreeMap<String, String>());

    /**
     * The component format. Examples are 'maven', 'nuget', 'npm', etc.
     */
    private String format;

    /**
     * Keys are kept in natural String order, and no entry ever holds a null value. The field stays
     * null until setCoordinates receives a non-null map. ensureComplete can add entries to it
     * later.
     */
    private SortedMap<String, String> coordinates;

    /**
     * Leaves format and coordinates null and skips validation, so get, compareTo and
     * ensureComplete must not be called until both are set.
     */
    public ComponentIdentifier() {
    }

    /**
     * The exception from validate() reaches the caller undeclared, which means
     * InvalidComponentIdentifierException is unchecked. Example: ("npm", {packageId=p,
     * version=null}) stores {packageId=p} and passes, because only allowed names are checked here;
     * the missing version surfaces only in ensureRequired().
     */
    public ComponentIdentifier(String format, Map<String, String> coordinates) {
        this.format = format;
        setCoordinates(coordinates);
        validate();
    }

    /**
     * Returns null for an absent name. Because null values are never stored, null always means
     * absent rather than explicitly null.
     */
    public String get(String property) {
        return coordinates.get(property);
    }

    /**
     * Builds a new validated instance and leaves this one unchanged. Example: maven {artifactId=a,
     * groupId=g, version=1.0} with "2.0" gives the same map with version=2.0. Passing null drops
     * the version entry entirely, because setCoordinates skips null values.
     */
    public ComponentIdentifier createAlternativeVersion(String newVersion) {
        Map<String, String> c = new LinkedHashMap<String, String>(coordinates);
        c.put(VERSION, newVersion);
        return new ComponentIdentifier(format, c);
    }

    // NOTE: the order of coordinates in these LinkedHashSets matters, it determines how identifiers are compared

    // Maven
    public static final String MAVEN_GROUP_ID = "groupId";
    /**
     * Value shared by all Maven identifiers under this key.
     */
    public static final String MAVEN_ARTIFACT_ID = "artifactId";
    public static final String MAVEN_CLASSIFIER = "classifier";
    public static final String MAVEN_EXTENSION = "extension";
    /**
     * The one name present in every format's allowed set and required set below.
     */
    public static final String VERSION = "version";

    /**
     * The order of this set, group, artifact, version, classifier, extension, is the order
     * compareTo checks values in.
     */
    private static final LinkedHashSet<String> MAVEN_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(MAVEN_GROUP_ID, MAVEN_ARTIFACT_ID, VERSION, MAVEN_CLASSIFIER, MAVEN_EXTENSION));

    /**
     * Extension is required but classifier is not, and ensureComplete fills only classifier. A
     * 3-argument Maven identifier therefore fails ensureRequired with [extension].
     */
    private static final LinkedHashSet<String> MAVEN_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(MAVEN_GROUP_ID, MAVEN_ARTIFACT_ID, VERSION, MAVEN_EXTENSION));

    // A-Name
    public static final String ANAME_NAME = "name";
    /**
     * Optional for a-name; ensureComplete fills it with "".
     */
    public static final String ANAME_QUALIFIER = "qualifier";

    /**
     * Comparison order: name, then version, then qualifier.
     */
    private static final LinkedHashSet<String> ANAME_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(ANAME_NAME, VERSION, ANAME_QUALIFIER));

    /**
     * Qualifier may be absent until ensureComplete.
     */
    private static final LinkedHashSet<String> ANAME_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(ANAME_NAME, VERSION));

    // NPM
    public static final String NPM_PACKAGE_ID = "packageId";

    /**
     * Comparison order: package id, then version.
     */
    private static final LinkedHashSet<String> NPM_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(NPM_PACKAGE_ID, VERSION));

    /**
     * The same two names as the allowed set, so no npm coordinate is optional.
     */
    private static final LinkedHashSet<String> NPM_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(NPM_PACKAGE_ID, VERSION));

    // NuGet
    public static final String NUGET_PACKAGE_ID = "packageId";

    /**
     * Comparison order: package id, then version.
     */
    private static final LinkedHashSet<String> NUGET_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(NUGET_PACKAGE_ID, VERSION));

    /**
     * The same two names as the allowed set.
     */
    private static final LinkedHashSet<String> NUGET_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(NUGET_PACKAGE_ID, VERSION));

    // PyPi
    public static final String PYPI_NAME = "name";
    /**
     * Optional; ensureComplete fills it with "".
     */
    public static final String PYPI_QUALIFIER = "qualifier";
    /**
     * Optional; ensureComplete fills it with "".
     */
    public static final String PYPI_EXTENSION = "extension";

    /**
     * Comparison order: name, version, qualifier, extension.
     */
    private static final LinkedHashSet<String> PYPI_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(PYPI_NAME, VERSION, PYPI_QUALIFIER, PYPI_EXTENSION));

    /**
     * Qualifier and extension may be absent until ensureComplete.
     */
    private static final LinkedHashSet<String> PYPI_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(PYPI_NAME, VERSION));

    // RPM
    public static final String RPM_NAME = "name";
    /**
     * Required for rpm, and ensureComplete has no default for it.
     */
    public static final String RPM_ARCHITECTURE = "architecture";

    /**
     * Comparison order: name, version, architecture.
     */
    private static final LinkedHashSet<String> RPM_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(RPM_NAME, VERSION, RPM_ARCHITECTURE));

    /**
     * All three allowed names are required.
     */
    private static final LinkedHashSet<String> RPM_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(RPM_NAME, VERSION, RPM_ARCHITECTURE));

    // RubyGems
    public static final String RUBYGEMS_NAME = "name";
    /**
     * Optional; ensureComplete replaces an absent or empty value with the default below.
     */
    public static final String RUBYGEMS_PLATFORM = "platform";
    /**
     * Written by ensureComplete for a gem whose platform is missing or "".
     */
    static final String RUBYGEMS_PLATFORM_DEFAULT = "ruby";

    /**
     * Comparison order: name, version, platform.
     */
    private static final LinkedHashSet<String> RUBYGEMS_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(RUBYGEMS_NAME, VERSION, RUBYGEMS_PLATFORM));

    /**
     * Platform is optional because ensureComplete supplies it.
     */
    private static final LinkedHashSet<String> RUBYGEMS_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(RUBYGEMS_NAME, VERSION));

    // Golang
    public static final String GOLANG_NAME = "name";

    /**
     * Comparison order: name, then version.
     */
    private static final LinkedHashSet<String> GOLANG_COORDINATE_NAMES = new LinkedHashSet<String>(
        Arrays.asList(GOLANG_NAME, VERSION));

    /**
     * The same names as the allowed set.
     */
    private static final LinkedHashSet<String> GOLANG_REQUIRED_COORDINATES = new LinkedHashSet<String>(
        Arrays.asList(GOLANG_NAME, VERSION));

    // Pecoff
    public static final String PECOFF_NAME = "name";
    /**
     * Optional; ensureComplete fills it with "".
     */
    public static final String PECOFF_NAMESPACE = "namespace";

    /**
     * Comparison order: name, version, namespace.
     */
    private static final LinkedHashSet<String> PECOFF_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(PECOFF_NAME, VERSION, PECOFF_NAMESPACE));

    /**
     * Namespace may be absent until ensureComplete.
     */
    private static final LinkedHashSet<String> PECOFF_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(PECOFF_NAME, VERSION));

    // Swift
    public static final String SWIFT_NAME = "name";

    /**
     * Comparison order: name, then version.
     */
    private static final LinkedHashSet<String> SWIFT_COORDINATE_NAMES = new LinkedHashSet<String>(
        Arrays.asList(SWIFT_NAME, VERSION));

    /**
     * The same names as the allowed set.
     */
    private static final LinkedHashSet<String> SWIFT_REQUIRED_COORDINATES = new LinkedHashSet<String>(
        Arrays.asList(SWIFT_NAME, VERSION));

    // Terraform
    public static final String TERRAFORM_PLAN = "plan";
    /**
     * Shares the key "name" with several other formats; the format string tells them apart.
     */
    public static final String TERRAFORM_NAME = "name";

    /**
     * Comparison order: plan first, then name, then version.
     */
    private static final LinkedHashSet<String> TERRAFORM_COORDINATE_NAMES = new LinkedHashSet<String>(
        Arrays.asList(TERRAFORM_PLAN, TERRAFORM_NAME, VERSION));

    /**
     * All three names are required.
     */
    private static final LinkedHashSet<String> TERRAFORM_REQUIRED_COORDINATES = new LinkedHashSet<String>(
        Arrays.asList(TERRAFORM_PLAN, TERRAFORM_NAME, VERSION));

    // Cocoapods
    public static final String COCOAPODS_NAME = "name";

    /**
     * Comparison order: name, then version.
     */
    private static final LinkedHashSet<String> COCOAPODS_COORDINATE_NAMES = new LinkedHashSet<String>(
        Arrays.asList(COCOAPODS_NAME, VERSION));

    /**
     * The same names as the allowed set.
     */
    private static final LinkedHashSet<String> COCOAPODS_REQUIRED_COORDINATES = new LinkedHashSet<String>(
        Arrays.asList(COCOAPODS_NAME, VERSION));

    // Container
    public static final String CONTAINER_NAME = "name";
    /**
     * Compared before the name for containers.
     */
    public static final String CONTAINER_NAMESPACE = "namespace";

    /**
     * Comparison order: namespace, name, version.
     */
    private static final LinkedHashSet<String> CONTAINER_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(CONTAINER_NAMESPACE, CONTAINER_NAME, VERSION));

    /**
     * All three names are required.
     */
    private static final LinkedHashSet<String> CONTAINER_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(CONTAINER_NAMESPACE, CONTAINER_NAME, VERSION));

    // IaC
    public static final String IAC_NAME = "name";
    /**
     * Compared before the name for iac identifiers.
     */
    public static final String IAC_NAMESPACE = "namespace";

    /**
     * Comparison order: namespace, name, version.
     */
    private static final LinkedHashSet<String> IAC_COORDINATE_NAMES = new LinkedHashSet<String>(
            Arrays.asList(IAC_NAMESPACE, IAC_NAME, VERSION));

    /**
     * All three names are required.
     */
    private static final LinkedHashSet<String> IAC_REQUIRED_COORDINATES = new LinkedHashSet<String>(
            Arrays.asList(IAC_NAMESPACE, IAC_NAME, VERSION));

    // Conan
    public static final String CONAN_NAME = "name";
    /**
     * Optional; createConanCoordinates omits blank values and ensureComplete fills "".
     */
    public static final String CONAN_OWNER = "owner";
    /**
     * Optional; treated the same way as owner.
     */
    public static final String CONAN_CHANNEL = "channel";

    /**
     * Owner is compared first and channel last, even though only name and version are required.
     */
    private static final LinkedHashSet<String> CONAN_COORDINATE_NAMES = new LinkedHashSet<String>(
        Arrays.asList(CONAN_OWNER, CONAN_NAME, VERSION, CONAN_CHANNEL));

    /**
     * Owner and channel may be absent until ensureComplete.
     */
    private static final LinkedHashSet<String> CONAN_REQUIRED_COORDINATES = new LinkedHashSet<String>(
        Arrays.asList(CONAN_NAME, VERSION));

	// Format names.
    public static final String FORMAT_MAVEN = "maven";
    /**
     * Format names are matched with String.equals, so they are case-sensitive: "NPM" is not a
     * known format.
     */
    public static final String FORMAT_NPM = "npm";
    public static final String FORMAT_NUGET = "nuget";
    public static final String FORMAT_ANAME = "a-name";
    public static final String FORMAT_PYPI = "pypi";
    public static final String FORMAT_RPM = "rpm";
    public static final String FORMAT_RUBYGEMS = "gem";
    public static final String FORMAT_GOLANG = "golang";
    public static final String FORMAT_PECOFF = "pecoff";
    public static final String FORMAT_SWIFT = "swift";
    public static final String FORMAT_TERRAFORM = "terraform";
    public static final String FORMAT_COCOAPODS = "cocoapods";
    public static final String FORMAT_CONTAINER = "container";
    public static final String FORMAT_IAC = "iac";
    public static final String FORMAT_CONAN = "conan";
	
    /**
     * Filled in the static block below. Being a HashMap, its key order, and so the order of
     * getSupportedFormats(), is unspecified.
     */
    private static final Map<String, Set<String>> FORMAT_TO_COORDINATES = new HashMap<String, Set<String>>();
    /**
     * Assigned in the static block below.
     */
    private static final Map<String, Set<String>> FORMAT_TO_REQUIRED_COORDINATES;

    static {
        // The name sets are declared above this block, and static initialisers run in textual
        // order. Moving a set below the block would hand null to unmodifiableSet, which throws.
        // The views keep the LinkedHashSet order.
        FORMAT_TO_COORDINATES.put(FORMAT_MAVEN, Collections.unmodifiableSet(MAVEN_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_ANAME, Collections.unmodifiableSet(ANAME_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_NPM, Collections.unmodifiableSet(NPM_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_NUGET, Collections.unmodifiableSet(NUGET_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_PYPI, Collections.unmodifiableSet(PYPI_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_RPM, Collections.unmodifiableSet(RPM_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_RUBYGEMS, Collections.unmodifiableSet(RUBYGEMS_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_GOLANG, Collections.unmodifiableSet(GOLANG_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_PECOFF, Collections.unmodifiableSet(PECOFF_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_SWIFT, Collections.unmodifiableSet(SWIFT_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_TERRAFORM, Collections.unmodifiableSet(TERRAFORM_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_COCOAPODS, Collections.unmodifiableSet(COCOAPODS_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_CONTAINER, Collections.unmodifiableSet(CONTAINER_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_IAC, Collections.unmodifiableSet(IAC_COORDINATE_NAMES));
        FORMAT_TO_COORDINATES.put(FORMAT_CONAN, Collections.unmodifiableSet(CONAN_COORDINATE_NAMES));

        // Uses the same fifteen format keys as FORMAT_TO_COORDINATES.
        FORMAT_TO_REQUIRED_COORDINATES = new HashMap<String, Set<String>>();
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_MAVEN, Collections.unmodifiableSet(MAVEN_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_ANAME, Collections.unmodifiableSet(ANAME_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_NPM, Collections.unmodifiableSet(NPM_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_NUGET, Collections.unmodifiableSet(NUGET_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_PYPI, Collections.unmodifiableSet(PYPI_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_RPM, Collections.unmodifiableSet(RPM_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_RUBYGEMS, Collections.unmodifiableSet(RUBYGEMS_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_GOLANG, Collections.unmodifiableSet(GOLANG_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_PECOFF, Collections.unmodifiableSet(PECOFF_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_SWIFT, Collections.unmodifiableSet(SWIFT_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_TERRAFORM, Collections.unmodifiableSet(TERRAFORM_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_COCOAPODS, Collections.unmodifiableSet(COCOAPODS_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_CONTAINER, Collections.unmodifiableSet(CONTAINER_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_IAC, Collections.unmodifiableSet(IAC_REQUIRED_COORDINATES));
        FORMAT_TO_REQUIRED_COORDINATES.put(FORMAT_CONAN, Collections.unmodifiableSet(CONAN_REQUIRED_COORDINATES));
    }

    /**
     * Immutable list of three format names; add or remove throws UnsupportedOperationException.
     */
    public static final List<String> NO_LICENSE_FORMATS = Collections.unmodifiableList(Arrays.asList(
            FORMAT_SWIFT,
            FORMAT_COCOAPODS,
            FORMAT_CONAN));

    /**
     * Returns all the (case sensitive) formats supported by the {@link ComponentIdentifier}
     *
     * @return immutable Set of supported formats
     */
    public static Set<String> getSupportedFormats() {
        // Read-only view over the fifteen keys registered in the static block.
        return Collections.unmodifiableSet(FORMAT_TO_COORDINATES.keySet());
    }

    /**
     * Returns the names of all the coordinates that can be supported by the given format.
     *
     * @param format to get coordinates for
     * @return immutable set of coordinate names that can be supported by the given format
     */
    public static Set<String> getAllCoordinateNames(final String format) {
        // An unknown or null format yields an empty set rather than null.
        if (!FORMAT_TO_COORDINATES.containsKey(format)) {
            return Collections.emptySet();
        }
        // Returns the shared unmodifiable view, so callers cannot alter the allowed names.
        return FORMAT_TO_COORDINATES.get(format);
    }

    /**
     * Returns the names of all the required coordinates for the given format.
     *
     * @param format to get coordinates for
     * @return immutable set of required coordinate names for the given format
     */
    public static Set<String> getAllRequiredCoordinateNames(final String format) {
        // An unknown or null format yields an empty set rather than null.
        if (!FORMAT_TO_REQUIRED_COORDINATES.containsKey(format)) {
            return Collections.emptySet();
        }
        // Returns the shared unmodifiable view.
        return FORMAT_TO_REQUIRED_COORDINATES.get(format);
    }

    /**
     * The insertion order of the map does not matter, because the constructor re-sorts it. A null
     * argument is dropped. Example: ("p", null) builds {packageId=p}, which passes construction
     * but fails ensureRequired with [version].
     */
    public static ComponentIdentifier createNpmCoordinates(String packageId, String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(NPM_PACKAGE_ID, packageId);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_NPM, coords);
    }

    /**
     * A null argument is dropped by the constructor rather than stored.
     */
    public static ComponentIdentifier createNugetCoordinates(String packageId, String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(NUGET_PACKAGE_ID, packageId);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_NUGET, coords);
    }

    /**
     * A null classifier or extension is dropped. ensureComplete restores the classifier as "" but
     * cannot supply the extension.
     */
    public static ComponentIdentifier createMavenCoordinates(final String groupId, final String artifactId, String version, String classifier, String extension) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(MAVEN_GROUP_ID, groupId);
        coords.put(MAVEN_ARTIFACT_ID, artifactId);
        coords.put(VERSION, version);
        coords.put(MAVEN_CLASSIFIER, classifier);
        coords.put(MAVEN_EXTENSION, extension);
        return new ComponentIdentifier(FORMAT_MAVEN, coords);
    }

    /**
     * Sets no extension, so the result fails ensureRequired and ensureComplete with [extension]
     * until one is added.
     */
    public static ComponentIdentifier createMavenCoordinates(final String groupId, final String artifactId, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(MAVEN_GROUP_ID, groupId);
        coords.put(MAVEN_ARTIFACT_ID, artifactId);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_MAVEN, coords);
    }

    /**
     * A null argument is dropped rather than stored.
     */
    public static ComponentIdentifier createContainerCoordinates(final String namespace, final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(CONTAINER_NAMESPACE, namespace);
        coords.put(CONTAINER_NAME, name);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_CONTAINER, coords);
    }

    /**
     * A null argument is dropped rather than stored.
     */
    public static ComponentIdentifier createIacCoordinates(final String namespace, final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(IAC_NAMESPACE, namespace);
        coords.put(IAC_NAME, name);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_IAC, coords);
    }

    /**
     * The parameter order (name, qualifier, version) differs from the comparison order (name,
     * version, qualifier).
     */
    public static ComponentIdentifier createAnameCoordinates(final String name, final String qualifier, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(ANAME_NAME, name);
        coords.put(ANAME_QUALIFIER, qualifier);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_ANAME, coords);
    }

    /**
     * A null qualifier or extension is dropped, and ensureComplete later fills it with "".
     */
    public static ComponentIdentifier createPypiCoordinates(final String name, final String version, final String qualifier, final String extension) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(PYPI_NAME, name);
        coords.put(VERSION, version);
        coords.put(PYPI_QUALIFIER, qualifier);
        coords.put(PYPI_EXTENSION, extension);
        return new ComponentIdentifier(FORMAT_PYPI, coords);
    }

    /**
     * A null architecture is dropped and then rejected by ensureRequired.
     */
    public static ComponentIdentifier createRpmCoordinates(final String name, final String version, final String architecture) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(RPM_NAME, name);
        coords.put(VERSION, version);
        coords.put(RPM_ARCHITECTURE, architecture);
        return new ComponentIdentifier(FORMAT_RPM, coords);
    }

    /**
     * A null platform is dropped. ensureComplete then sets it to the ruby default.
     */
    public static ComponentIdentifier createRubyGemsCoordinates(final String name, final String version, final String platform) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(RUBYGEMS_NAME, name);
        coords.put(VERSION, version);
        coords.put(RUBYGEMS_PLATFORM, platform);
        return new ComponentIdentifier(FORMAT_RUBYGEMS, coords);
    }

    /**
     * A null argument is dropped rather than stored.
     */
    public static ComponentIdentifier createGolangCoordinates(final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<>();
        coords.put(GOLANG_NAME, name);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_GOLANG, coords);
    }

    /**
     * The parameter order namespace, name, version is independent of the stored order, which the
     * TreeMap makes alphabetical.
     */
    public static ComponentIdentifier createPecoffCoordinates(final String namespace, final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(PECOFF_NAME, name);
        coords.put(VERSION, version);
        coords.put(PECOFF_NAMESPACE, namespace);
        return new ComponentIdentifier(FORMAT_PECOFF, coords);
    }

    /**
     * A null argument is dropped rather than stored.
     */
    public static ComponentIdentifier createSwiftCoordinates(final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(SWIFT_NAME, name);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_SWIFT, coords);
    }

    /**
     * A null argument is dropped rather than stored.
     */
    public static ComponentIdentifier createTerraformCoordinates(final String plan, final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(TERRAFORM_PLAN, plan);
        coords.put(TERRAFORM_NAME, name);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_TERRAFORM, coords);
    }

    /**
     * A null argument is dropped rather than stored.
     */
    public static ComponentIdentifier createCocoapodsCoordinates(final String name, final String version) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(COCOAPODS_NAME, name);
        coords.put(VERSION, version);
        return new ComponentIdentifier(FORMAT_COCOAPODS, coords);
    }

    /**
     * Unlike the other factories, this one omits blank strings as well as nulls for owner and
     * channel.
     */
    public static ComponentIdentifier createConanCoordinates(final String name, final String version, final String owner, final String channel) {
        Map<String, String> coords = new LinkedHashMap<String, String>();
        coords.put(CONAN_NAME, name);
        coords.put(VERSION, version);

        // trim() makes a whitespace-only owner such as "  " count as blank, so no owner entry is
        // stored; ensureComplete later stores "".
        if (owner != null && !owner.trim().equals("")) {
            coords.put(CONAN_OWNER, owner);
        }
        if (channel != null && !channel.trim().equals("")) {
            coords.put(CONAN_CHANNEL, channel);
        }

        return new ComponentIdentifier(FORMAT_CONAN, coords);
    }

    /**
     * Ensures that this component identifier is complete.
     * <p>
     * If no optional attribute values are present, default values for these attributes will be
     * assigned. Optional attributes are a format/type specific attribute that may be omitted from
     * this identifier.
     *
     * @throws InvalidComponentIdentifierException if this identifier is not correct for the
     *                                             file type.
     */
    public void ensureComplete() throws InvalidComponentIdentifierException {
        // Runs the required check before any default is written, so a failing identifier is left
        // unmodified. The defaults go into the live map, which changes hashCode and equals; for an
        // unknown format nothing happens.
        ensureRequired();
        // Only the classifier gets a default. An absent extension has already failed in
        // ensureRequired.
        if (isMaven()) {
            if (!coordinates.containsKey(MAVEN_CLASSIFIER)) {
                coordinates.put(MAVEN_CLASSIFIER, "");
            }
        } else if (FORMAT_ANAME.equals(format)) {
            if (!coordinates.containsKey(ANAME_QUALIFIER)) {
                coordinates.put(ANAME_QUALIFIER, "");
            }
        } else if (FORMAT_PYPI.equals(format)) {
            if (!coordinates.containsKey(PYPI_QUALIFIER)) {
                coordinates.put(PYPI_QUALIFIER, "");
            }
            if (!coordinates.containsKey(PYPI_EXTENSION)) {
                coordinates.put(PYPI_EXTENSION, "");
            }
        } else if (FORMAT_RUBYGEMS.equals(format)) {
            // Only here is an empty value also replaced. Example: {name=x, platform=, version=1}
            // becomes platform=ruby, whereas an empty pypi qualifier stays "".
            if (!coordinates.containsKey(RUBYGEMS_PLATFORM) || "".equals(coordinates.get(RUBYGEMS_PLATFORM))) {
                coordinates.put(RUBYGEMS_PLATFORM, RUBYGEMS_PLATFORM_DEFAULT);
            }
        } else if (FORMAT_PECOFF.equals(format)) {
            if (!coordinates.containsKey(PECOFF_NAMESPACE)) {
                coordinates.put(PECOFF_NAMESPACE, "");
            }
        } else if (FORMAT_CONAN.equals(format)) {
            // Both optional conan names get "" so that every conan identifier carries the full set
            // of four keys.
            if (!coordinates.containsKey(CONAN_CHANNEL)) {
                coordinates.put(CONAN_CHANNEL, "");
            }
            if (!coordinates.containsKey(CONAN_OWNER)) {
                coordinates.put(CONAN_OWNER, "");
            }
        }
    }

    /**
     * Ensures all required coordinates for the related component are present.
     * If any are absent, an InvalidComponentIdentifierException will be thrown.
     * 
     * @throws InvalidComponentIdentifierException if any attribute is missing.
     */
    public void ensureRequired() throws InvalidComponentIdentifierException {
        // Selects the required set by format. An unknown format matches no branch and passes
        // silently.
        if (isMaven()) {
            validateRequiredCoordinates(MAVEN_REQUIRED_COORDINATES);
        } else if (FORMAT_NPM.equals(format)) {
            validateRequiredCoordinates(NPM_REQUIRED_COORDINATES);
        } else if (FORMAT_NUGET.equals(format)) {
            validateRequiredCoordinates(NUGET_REQUIRED_COORDINATES);
        } else if (FORMAT_ANAME.equals(format)) {
            validateRequiredCoordinates(ANAME_REQUIRED_COORDINATES);
        } else if (FORMAT_PYPI.equals(format)) {
            validateRequiredCoordinates(PYPI_REQUIRED_COORDINATES);
        } else if (FORMAT_RPM.equals(format)) {
            validateRequiredCoordinates(RPM_REQUIRED_COORDINATES);
        } else if (FORMAT_RUBYGEMS.equals(format)) {
            validateRequiredCoordinates(RUBYGEMS_REQUIRED_COORDINATES);
        } else if (FORMAT_GOLANG.equals(format)) {
            validateRequiredCoordinates(GOLANG_REQUIRED_COORDINATES);
        } else if (FORMAT_PECOFF.equals(format)) {
            validateRequiredCoordinates(PECOFF_REQUIRED_COORDINATES);
        } else if (FORMAT_SWIFT.equals(format)) {
            validateRequiredCoordinates(SWIFT_REQUIRED_COORDINATES);
        } else if (FORMAT_TERRAFORM.equals(format)) {
            validateRequiredCoordinates(TERRAFORM_REQUIRED_COORDINATES);
        } else if (FORMAT_COCOAPODS.equals(format)) {
            validateRequiredCoordinates(COCOAPODS_REQUIRED_COORDINATES);
        } else if (FORMAT_CONTAINER.equals(format)) {
            validateRequiredCoordinates(CONTAINER_REQUIRED_COORDINATES);
        } else if (FORMAT_IAC.equals(format)) {
            validateRequiredCoordinates(IAC_REQUIRED_COORDINATES);
        } else if (FORMAT_CONAN.equals(format)) {
            validateRequiredCoordinates(CONAN_REQUIRED_COORDINATES);
        }
    }

    /**
     * containsAll does the check; the TreeSet copy only builds a sorted list of the missing names
     * for the message.
     */
    private void validateRequiredCoordinates(final Set<String> requiredKeys) throws InvalidComponentIdentifierException {
        if (!coordinates.keySet().containsAll(requiredKeys)) {
            // Example: required {groupId, artifactId, version, extension} minus keys {artifactId,
            // groupId, version} leaves [extension].
            Set<String> keyCopy = new TreeSet<String>(requiredKeys);
            keyCopy.removeAll(coordinates.keySet());
            throw new InvalidComponentIdentifierException(MISSING_COORDINATES + keyCopy);
        }
    }

    @Override
    public String toString() {
        // Prints the TreeMap in key order, e.g. "npm: {packageId=p, version=1}"; a null map prints
        // as "null".
        return format + ": " + coordinates;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal identifiers hash alike.
        return Objects.hash(format, coordinates);
    }

    /**
     * Equality is based on the format and the coordinates.
     */
    @Override
    public boolean equals(Object obj) {
        // Shortcut for comparing an instance with itself.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComponentIdentifier)) {
            return false;
        }
        ComponentIdentifier other = (ComponentIdentifier)obj;
        // TreeMap equality compares the entries, so identical coordinates are equal whatever order
        // they were inserted in.
        return (Objects.equals(format, other.format)
                && Objects.equals(coordinates, other.coordinates));
    }

    @Override
    public int compareTo(ComponentIdentifier that) {
        // Formats compare by natural String order, so "conan" sorts before "maven". A null format
        // on either side throws NullPointerException.
        int rel = format.compareTo(that.format);
        if (rel != 0) {
            return rel;
        }
        // Each branch picks the declared name order for this format. The other identifier is known
        // to share the format, because rel was 0.
        if (isMaven()) {
            return compareCoordinates(that, MAVEN_COORDINATE_NAMES);
        }
        if (FORMAT_NPM.equals(format)) {
            return compareCoordinates(that, NPM_COORDINATE_NAMES);
        }
        if (FORMAT_NUGET.equals(format)) {
            return compareCoordinates(that, NUGET_COORDINATE_NAMES);
        }
        if (FORMAT_ANAME.equals(format)) {
            return compareCoordinates(that, ANAME_COORDINATE_NAMES);
        }
        if (FORMAT_PYPI.equals(format)) {
            return compareCoordinates(that, PYPI_COORDINATE_NAMES);
        }
        if (FORMAT_RPM.equals(format)) {
            return compareCoordinates(that, RPM_COORDINATE_NAMES);
        }
        if (FORMAT_RUBYGEMS.equals(format)) {
            return compareCoordinates(that, RUBYGEMS_COORDINATE_NAMES);
        }
        if (FORMAT_GOLANG.equals(format)) {
            return compareCoordinates(that, GOLANG_COORDINATE_NAMES);
        }
        if (FORMAT_PECOFF.equals(format)) {
            return compareCoordinates(that, PECOFF_COORDINATE_NAMES);
        }
        if (FORMAT_SWIFT.equals(format)) {
            return compareCoordinates(that, SWIFT_COORDINATE_NAMES);
        }
        if (FORMAT_TERRAFORM.equals(format)) {
            return compareCoordinates(that, TERRAFORM_COORDINATE_NAMES);
        }
        if (FORMAT_COCOAPODS.equals(format)) {
            return compareCoordinates(that, COCOAPODS_COORDINATE_NAMES);
        }
        if (FORMAT_CONTAINER.equals(format)) {
            return compareCoordinates(that, CONTAINER_COORDINATE_NAMES);
        }
        if (FORMAT_IAC.equals(format)) {
            return compareCoordinates(that, IAC_COORDINATE_NAMES);
        }
        if (FORMAT_CONAN.equals(format)) {
            return compareCoordinates(that, CONAN_COORDINATE_NAMES);
        }
        // Unknown format: compare the concatenated coordinate values.
        return join(coordinates).compareTo(join(that.coordinates));
    }

    /**
     * Walks the names in insertion order and returns the first non-zero result. Example (maven):
     * equal groupId, artifactId "a" versus "b" returns negative without looking at version.
     */
    private int compareCoordinates(final ComponentIdentifier that, final LinkedHashSet<String> coordinateNames) {
        for (String coordinateName : coordinateNames) {
            // Names absent from both sides compare as 0, so they never decide the order.
            int rel = compareNullableStrings(get(coordinateName), that.get(coordinateName));
            if (rel != 0) {
                return rel;
            }
        }
        return 0;
    }

    /**
     * Concatenates the values in map order with no separator. For a TreeMap that is alphabetical
     * key order, so {a=12, b=3} and {a=1, b=23} both yield "123".
     */
    private static String join(final Map<String, String> coordinates) {
        if (coordinates == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        for (String value : coordinates.values()) {
            result.append(value);
        }
        return result.toString();
    }

    /**
     * Orders nulls after every non-null string: (null, "x") returns 1, ("x", null) returns -1, and
     * two nulls return 0.
     */
    private static int compareNullableStrings(String s1, String s2) {
        if (s1 == null) {
            if (s2 == null) {
                return 0;
            }
            return 1;
        } else if (s2 == null) {
            return -1;
        }
        // Plain lexicographic comparison, so "1.10" sorts before "1.9" because '1' is less than
        // '9' at index 2.
        return s1.compareTo(s2);
    }

    /**
     * Returns the identifier format.
     *
     * @return identifier format.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Returns an unmodifiable sorted map of the component's coordinates.
     *
     * @return coordinates.
     */
    public SortedMap<String, String> getCoordinates() {
        // A null field means the no-argument constructor was used and no coordinates were set.
        if (coordinates == null) {
            return UNMODIFIABLE_EMPTY_SORTED_MAP;
        }
        // A read-only view, not a copy: later defaults written by ensureComplete show through it.
        return Collections.unmodifiableSortedMap(coordinates);
    }

    /**
     * Validates that this instance has a format and coordinates, and no coordinates unexpected for its format.
     *
     * @throws InvalidComponentIdentifierException if the format or the coordinates are missing, or a coordinate is not valid for the format.
     */
    public void validate() throws InvalidComponentIdentifierException {
        // An empty format string is rejected just like a null one.
        if (format == null || format.isEmpty()) {
            throw new InvalidComponentIdentifierException(MUST_HAVE_FORMAT_MESSAGE);
        }
        // A map whose values were all null ends up empty after setCoordinates and is rejected
        // here.
        if (coordinates == null || coordinates.isEmpty()) {
            throw new InvalidComponentIdentifierException(MUST_HAVE_COORDINATE_MESSAGE);
        }

        // Checks only names, never values. A format string that none of these branches name passes
        // once the two emptiness checks succeed.
        if (format.equals(FORMAT_MAVEN)) {
            validateNoUnexpectedCoordinates(MAVEN_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_NPM)) {
            validateNoUnexpectedCoordinates(NPM_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_NUGET)) {
            validateNoUnexpectedCoordinates(NUGET_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_ANAME)) {
            validateNoUnexpectedCoordinates(ANAME_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_PYPI)) {
            validateNoUnexpectedCoordinates(PYPI_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_RPM)) {
            validateNoUnexpectedCoordinates(RPM_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_RUBYGEMS)) {
            validateNoUnexpectedCoordinates(RUBYGEMS_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_GOLANG)) {
            validateNoUnexpectedCoordinates(GOLANG_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_PECOFF)) {
            validateNoUnexpectedCoordinates(PECOFF_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_SWIFT)) {
            validateNoUnexpectedCoordinates(SWIFT_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_TERRAFORM)) {
            validateNoUnexpectedCoordinates(TERRAFORM_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_COCOAPODS)) {
            validateNoUnexpectedCoordinates(COCOAPODS_COORDINATE_NAMES);
        } else if (format.equals(FORMAT_CONAN)) {
            validateNoUnexpectedCoordinates(CONAN_COORDINATE_NAMES);
        }
    }

    /**
     * This method declares no throws clause, which the compiler allows only for an unchecked
     * exception. Example: npm keys {packageId, scope, version} produce the message "...: [scope]".
     */
    private void validateNoUnexpectedCoordinates(final Set<String> expectedKeys) {
        if (!expectedKeys.containsAll(coordinates.keySet())) {
            Set<String> keyCopy = new TreeSet<String>(coordinates.keySet());
            keyCopy.removeAll(expectedKeys);
            throw new InvalidComponentIdentifierException(INCORRECT_COORDINATES + keyCopy);
        }
    }

    /**
     * A null map leaves the field as it was, which is null on a new instance, so validate() then
     * fails with the must-have-coordinate message.
     */
    private void setCoordinates(final Map<String, String> coordinates) {
        if (coordinates == null) {
            return;
        }

        // Builds a fresh map, so later changes to the caller's map do not reach this instance. A
        // null key would make TreeMap.put throw.
        this.coordinates = new TreeMap<>();
        for (final Map.Entry<String, String> coordinate : coordinates.entrySet()) {
            // Skipping null values is what lets the factories pass optional arguments through
            // unchecked.
            if (coordinate.getValue() != null) {
                this.coordinates.put(coordinate.getKey(), coordinate.getValue());
            }
        }
    }

    @JsonIgnore
    public boolean isMaven() {
        return FORMAT_MAVEN.equals(format);
    }

    @JsonIgnore
    public boolean isAname() {
        return FORMAT_ANAME.equals(format);
    }

    @JsonIgnore
    public boolean isTerraform() {
        return FORMAT_TERRAFORM.equals(format);
    }

    @JsonIgnore
    public boolean isContainer() {
        return FORMAT_CONTAINER.equals(format);
    }

    @JsonIgnore
    public boolean isIac() {
        return FORMAT_IAC.equals(format);
    }

    @JsonIgnore
    public boolean isCaseSensitive() {
        // Delegates to the static form using this instance's format.
        return ComponentIdentifier.isCaseSensitive(format);
    }

    public static boolean isCaseSensitive(final String format) {
        // Switching on a null String throws NullPointerException.
        switch (format) {
            // nuget and pypi are the only formats reported as case-insensitive. Every other
            // string, including unknown formats, returns true.
            case FORMAT_NUGET:
            case FORMAT_PYPI:
                return false;
            default:
                return true;
        }
    }
}
