/*
 * Reads an npm lockfile's JSON into a graph of NpmDependency nodes. It can write that graph back
 * as nested JSON or as a CycloneDX XML BOM, and it can read such a BOM back into a flat set.
 * Lockfiles with lockfileVersion 1 or less are read from their nested `dependencies` tree, with
 * one new node per entry. Later formats are read from the flat `packages` map, which is keyed by
 * install path. There, each dependency's version is found by searching the nearest node_modules
 * first, and nodes are shared by "id@version", so cycles can form. The cyclic filtering,
 * flattening and both serializers each track, per branch, the packages already on the current
 * path, so a package is never expanded beneath itself.
 */
package com.telralix.insight.scan.manifest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import zz.com.github.packageurl.MalformedPackageURLException;
import zz.com.github.packageurl.PackageURLBuilder;
import zz.com.google.gson.JsonElement;
import zz.com.google.gson.JsonNull;
import zz.com.google.gson.JsonObject;
import zz.com.google.gson.JsonPrimitive;
import zz.org.cyclonedx.BomGeneratorFactory;
import zz.org.cyclonedx.BomParserFactory;
import zz.org.cyclonedx.CycloneDxSchema;
import zz.org.cyclonedx.generators.xml.BomXmlGenerator;
import zz.org.cyclonedx.model.Bom;
import zz.org.cyclonedx.model.Component;
import zz.org.cyclonedx.model.Metadata;
import zz.org.cyclonedx.parsers.Parser;

/**
 * Holds the root project's name and version, its dependency set and the lockfile version; the
 * nested classes fill or read these public fields.
 */
public final class NpmDependencies {

    private static final String NAME_FIELD = "name";
    private static final String VERSION_FIELD = "version";
    private static final String DEPENDENCIES_FIELD = "dependencies";
    private static final String DEV_FIELD = "dev";
    private static final String OPTIONAL_FIELD = "optional";
    private static final String DEV_OPTIONAL_FIELD = "devOptional";
    private static final String REQUIRES_FIELD = "requires";
    private static final String PACKAGES_FIELD = "packages";
    private static final String LOCKFILE_VERSION_FIELD = "lockfileVersion";
    private static final String PEER_DEPENDENCIES_FIELD = "peerDependencies";
    private static final String PEER_DEPENDENCIES_META_FIELD = "peerDependenciesMeta";

    public String name;
    public String version;
    /**
     * Insertion order is kept, and the serializers emit entries in that order; the deserializer
     * replaces the whole set rather than adding to it.
     */
    public Set<NpmDependency> dependencies = new LinkedHashSet<>();
    /**
     * The JSON deserializer sets this, using 1 when the field is absent; the BOM deserializer
     * never sets it, so it stays null there.
     */
    public Integer lockfileVersion;

    /**
     * Swaps the field for filtered copies; the original node objects are left as they were.
     */
    public static void filterCylicDependencies(final NpmDependencies npmDependencies) {
        npmDependencies.dependencies = filterCylicDependencies(npmDependencies.dependencies);
    }

    /**
     * Each top-level entry starts with an empty ancestor set, so its copy is never null, and a
     * package may appear under several roots.
     */
    public static Set<NpmDependency> filterCylicDependencies(Set<NpmDependency> npmDependencies) {
        final Set<NpmDependency> dependencies = new LinkedHashSet<>();
        for (final NpmDependency npmDependency : npmDependencies) {
            final NpmDependency copy = copyWithoutCyclicDependencies(new HashSet<>(), npmDependency);
            if (copy != null) {
                dependencies.add(copy);
            }
        }
        return dependencies;
    }

    /**
     * `processed` holds the ancestors on the current path, and null means this node already sits
     * on that path. For a -> b -> a, a's copy keeps b but drops b's child a, because the path is
     * then {a, b}. Each child gets its own copy of the set, so a package shared by two sibling
     * branches is kept in both, and a shared subgraph becomes duplicated subtrees.
     */
    public static NpmDependency copyWithoutCyclicDependencies(final Set<NpmDependency> processed, final NpmDependency npmDependency) {
        if (!processed.add(npmDependency)) {
            // there is a cycle; don't process this dependency again
            return null;
        }
        // Only packageId, version and requires are carried over; children are rebuilt below from
        // copies, so the result never shares nodes with the input.
        final NpmDependency copy = new NpmDependency(npmDependency.packageId, npmDependency.version);
        copy.requires.putAll(npmDependency.requires);
        for (NpmDependency child : npmDependency.dependencies) {
            final NpmDependency childCopy = copyWithoutCyclicDependencies(new HashSet<>(processed), child); // new HashSet so cycles can be detected for each branch that isn't cyclic
            if(childCopy != null) {
                copy.dependencies.add(childCopy);
            }
        }
        return copy;
    }

    /**
     * Filter cyclic dependencies and get a flat list of npm dependencies where each element represents a package path.
     *
     * Every npm dependency in the returned list will appear with its unique set of npm dependencies.
     */
    public static List<NpmDependency> getFlattenedDependencies(Set<NpmDependency> dependencies) {
        // Copying into an acyclic tree first is what lets the recursive walk below reach leaves
        // and end.
        return getFlattenedDependenciesWithoutCylic(filterCylicDependencies(dependencies));
    }

    /**
     * Get a flat list of npm dependencies where each element represents a package path.
     *
     * Every npm dependency in the returned list will appear with its unique set of npm dependencies.
     */
    public static List<NpmDependency> getFlattenedDependenciesWithoutCylic(final Set<NpmDependency> dependencies) {
        // The list starts with every node of this level, followed by each node's flattened
        // subtree. For {a{b}, c} the result is [a, c, b], and a package reached by two paths
        // appears once per path.
        final List<NpmDependency> result = new ArrayList<>(dependencies);
        for (final NpmDependency dependency : dependencies) {
            if (!dependency.dependencies.isEmpty()) {
                // This goes back through getFlattenedDependencies, so each child level is copied
                // again by filterCylicDependencies; the list therefore holds those fresh copies,
                // not the child objects from the input.
                result.addAll(getFlattenedDependencies(dependency.dependencies));
            }
        }
        return result;
    }

    public static class NpmDependenciesDeserializer {

        /**
         * The input must be a JSON object, or getAsJsonObject throws; name and version are set
         * only when their keys are present.
         */
        public NpmDependencies deserialize(final JsonElement json) {
            final NpmDependencies npmDependencies = new NpmDependencies();
            final JsonElement nameElement = json.getAsJsonObject().get(NAME_FIELD);
            if(nameElement != null) {
                npmDependencies.name = nameElement.getAsString();
            }
            final JsonElement versionElement = json.getAsJsonObject().get(VERSION_FIELD);
            if(versionElement != null) {
                npmDependencies.version = versionElement.getAsString();
            }

            final JsonElement lockfileVersionElement = json.getAsJsonObject().get(LOCKFILE_VERSION_FIELD);
            // A missing lockfileVersion counts as 1, and a value that isn't a number makes
            // getAsInt throw.
            final int lockfileVersion = lockfileVersionElement == null ? 1 : lockfileVersionElement.getAsInt();
            npmDependencies.lockfileVersion = lockfileVersion;

            // Zero and negative versions also take this branch; in either branch a missing key
            // leaves dependencies as the empty set.
            if (lockfileVersion <= 1) {
                // This block is dedicated for lockfileVersion: 1, which can contain `dependencies` field.
                final JsonElement dependenciesElement = json.getAsJsonObject().get(DEPENDENCIES_FIELD);
                if (dependenciesElement != null) {
                    npmDependencies.dependencies = deserializeDependencies(dependenciesElement);
                }
            } else {
                // This block is dedicated for lockfileVersion: 2,3,etc, which can contain `packages` field.
                final JsonElement packagesElement = json.getAsJsonObject().get(PACKAGES_FIELD);
                if (packagesElement != null) {
                    npmDependencies.dependencies = deserializePackages(packagesElement);
                }
            }

            return npmDependencies;
        }

        /**
         * Every value must be a JSON primitive for getAsString; the HashMap does not keep the
         * file's order.
         */
        private Map<String, String> deserializeRequires(final JsonElement requiresElement) {
            final Map<String, String> requires = new HashMap<>();
            final JsonObject requiresObject = requiresElement.getAsJsonObject();
            for (Map.Entry<String, JsonElement> require : requiresObject.entrySet()) {
                requires.put(require.getKey(), require.getValue().getAsString());
            }
            return requires;
        }

        /**
         * A missing flag counts as false, and any one flag that is true is enough to skip the
         * package.
         */
        private boolean isOptionalOrDevDependency(final JsonObject packageObject) {
            // A package whose `dev`, `devOptional` or `optional` field is true is ignored
            if (packageObject.get(DEV_FIELD) != null && packageObject.get(DEV_FIELD).getAsBoolean()) {
                return true;
            }
            if (packageObject.get(DEV_OPTIONAL_FIELD) != null && packageObject.get(DEV_OPTIONAL_FIELD).getAsBoolean()) {
                return true;
            }
            if (packageObject.get(OPTIONAL_FIELD) != null && packageObject.get(OPTIONAL_FIELD).getAsBoolean()) {
                return true;
            }
            return false;
        }

        /**
         * Keys are install paths such as "node_modules/a/node_modules/b". allNpmDependencies
         * indexes nodes by "id@version", so one package reached from several paths, or needed by
         * several parents, is a single shared object. The returned set holds every kept entry,
         * nested installs included, not just the root's direct dependencies.
         */
        private Set<NpmDependency> deserializePackages(final JsonElement packagesElement) {
            final Map<String, NpmDependency> allNpmDependencies = new LinkedHashMap<>();
            final Set<NpmDependency> npmDependencies = new LinkedHashSet<>();
            final JsonObject packagesObject = packagesElement.getAsJsonObject();
            for (String packagePath : packagesObject.keySet()) {
                // The empty key is the root project itself, whose own dependencies are already
                // listed as separate path entries.
                if (packagePath == null || packagePath.isEmpty()) {
                    // root entry is skipped
                    continue;
                }
                final JsonObject packageObject = packagesObject.get(packagePath).getAsJsonObject();
                // Skip optional and development dependencies
                if (isOptionalOrDevDependency(packageObject)) {
                    continue;
                }
                final JsonElement versionElement = packageObject.get(VERSION_FIELD);
                // A JSON null version is treated the same as a missing one.
                final String version = (versionElement != null  && !(versionElement instanceof JsonNull)) ? versionElement.getAsString() : null;
                if (version == null || version.isEmpty()) {
                    continue; // skipping link packages
                }
                // "node_modules/a/node_modules/@s/b" yields "@s/b"; a path without node_modules,
                // such as a workspace folder, is used whole.
                final String packageId = extractPackageIdFromPath(packagePath);

                // An earlier entry may already have created this node as its child; reusing it
                // here attaches this entry's children to that same object.
                final NpmDependency npmDependency = allNpmDependencies.computeIfAbsent(packageId + "@" + version, key -> new NpmDependency(packageId, version));

                // Only the keys of this object are used; each child's version comes from the
                // lockfile's installed entry, not from the range written here.
                final JsonElement childrenDependenciesElement = packageObject.get(DEPENDENCIES_FIELD);
                if (childrenDependenciesElement != null) {
                    npmDependency.dependencies.addAll(deserializePackagesDependencies(packagePath, packagesObject, childrenDependenciesElement, allNpmDependencies));
                }

                final JsonElement childrenPeerDependenciesElement = packageObject.get(PEER_DEPENDENCIES_FIELD);
                if (childrenPeerDependenciesElement != null) {
                    // With peerDependenciesMeta present, peers marked optional are dropped before
                    // resolution; without it, every peer is resolved like a regular dependency.
                    final JsonElement childrenPeerDependenciesMetaElement = packageObject.get(PEER_DEPENDENCIES_META_FIELD);
                    if (childrenPeerDependenciesMetaElement != null) {
                        final JsonElement filteredPeerDependenciesElement = filterOutOptionalPeerDependencies(childrenPeerDependenciesElement, childrenPeerDependenciesMetaElement);
                        npmDependency.dependencies.addAll(deserializePackagesDependencies(packagePath, packagesObject, filteredPeerDependenciesElement, allNpmDependencies));
                    } else {
                        npmDependency.dependencies.addAll(deserializePackagesDependencies(packagePath, packagesObject, childrenPeerDependenciesElement, allNpmDependencies));
                    }
                }

                // The node may already be in the set as a shared object, so its position is fixed
                // by the first time it was added.
                npmDependencies.add(npmDependency);
            }
            return npmDependencies;
        }

        /**
         * Builds a new object holding only the peers that are not optional, and changes neither
         * input. A meta entry that isn't an object, or whose optional flag is not a primitive,
         * counts as not optional. For peers {react, react-dom} with meta {react-dom: {optional:
         * true}}, the result is {react}.
         */
        private JsonElement filterOutOptionalPeerDependencies(final JsonElement childrenPeerDependenciesElement,
                                                        final JsonElement childrenPeerDependenciesMetaElement) {
            final Set<String> optionalChildrenPeerDependenciesElements = childrenPeerDependenciesMetaElement.getAsJsonObject().entrySet().stream()
                    .filter(e -> {
                        final JsonElement value = e.getValue();
                        if (value != null && value.isJsonObject()) {
                            final JsonElement optional = value.getAsJsonObject().get(OPTIONAL_FIELD);
                            if (optional != null && optional.isJsonPrimitive()) {
                                return optional.getAsBoolean();
                            }
                        }
                        return false;
                    })
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
            final JsonObject filteredChildrenPeerDependenciesElement = new JsonObject();
            childrenPeerDependenciesElement.getAsJsonObject().entrySet().stream()
                    .filter(e -> !optionalChildrenPeerDependenciesElements.contains(e.getKey()))
                    .forEach(e -> filteredChildrenPeerDependenciesElement.add(e.getKey(), e.getValue()));

            return filteredChildrenPeerDependenciesElement;
        }

        /**
         * packagePath is the dependent's own path and is where each version lookup starts.
         * Resolved children come from allNpmDependencies, so they are the same objects the outer
         * loop fills in later.
         */
        private Collection<NpmDependency> deserializePackagesDependencies(final String packagePath,
                                                           final JsonObject packagesObject,
                                                           final JsonElement packageDependenciesElement,
                                                           final Map<String, NpmDependency> allNpmDependencies) {
            final Set<NpmDependency> npmDependencies = new LinkedHashSet<>();
            final JsonObject packagesDependenciesObject = packageDependenciesElement.getAsJsonObject();
            for (String packageId : packagesDependenciesObject.keySet()) {
                // Null means no level from this path up to the root has an entry with a version
                // for this name.
                final String version = extractVersion(packagePath, packagesObject, packageId);

                if (version == null) {
                    continue; // skipping packages that aren't part of the lock file
                }

                // map not only by package id, but also by version, because each package can have multiple instances of dependencies
                final NpmDependency npmDependency = allNpmDependencies.computeIfAbsent(packageId + "@" + version, key -> new NpmDependency(packageId, version));

                npmDependencies.add(npmDependency);
            }
            return npmDependencies;
        }

        /**
         * Find the version of packageId as seen from packagePath, looking in the nearest node_modules first.
         */
        private String extractVersion(final String packagePath, final JsonObject packagesObject, final String packageId) {
            /*
             Example:
              root.node_modules.jsprim.node_modules.assert-plus
              and we have to find 'node_modules/assert-plus'

              - first from root.node_modules.jsprim.node_modules - 'node_modules/assert-plus'
              - then from root.node_modules - 'node_modules/assert-plus'
             */
            final List<String> packagePathSplit = Arrays.asList(packagePath.split("node_modules"));
            // Walks from the deepest prefix up to the root, matching npm's nearest node_modules
            // lookup. For "node_modules/a/node_modules/b", the split gives ["", "/a/", "/b"]; i=3
            // tries "node_modules/a/node_modules/b/node_modules/x", then
            // "node_modules/a/node_modules/x", then "node_modules/x". i=0 is the root
            // "node_modules/x", which a workspace path such as "packages/ws" reaches only there.
            for(int i = packagePathSplit.size(); i >= 0; i--){
                // This joins the first i pieces back into a path prefix. For path
                // "node_modules/a", i=2 gives "node_modules/a" and i=1 gives "".
                String dependencyPackagePath = String.join("node_modules", packagePathSplit.subList(0, i));
                // No second slash is added after a prefix that already ends in "/", such as
                // "node_modules/a/". At the root the prefix is empty, so the candidate begins with
                // "/", which the next line strips.
                dependencyPackagePath += (dependencyPackagePath.endsWith("/") ? "" : "/") + "node_modules/" + packageId;
                dependencyPackagePath = dependencyPackagePath.substring(dependencyPackagePath.startsWith("/") ? 1 : 0);
                final JsonElement dependencyPackageObject = packagesObject.get(dependencyPackagePath);
                // An entry without a version does not stop the search; the lookup goes on to
                // shallower levels, and the first versioned hit wins.
                if (dependencyPackageObject != null && dependencyPackageObject.getAsJsonObject().get(VERSION_FIELD) != null) {
                    return dependencyPackageObject.getAsJsonObject().get(VERSION_FIELD).getAsString();
                }
            }
            return null;
        }

        /**
         * package "dir/dir/node_modules/packageid" -> extract: "packageid"
         */
        private String extractPackageIdFromPath(String packagePath) {
            final String nodeModulesWithForwardSlash = "node_modules/";
            // The last match is used, so a nested install yields its own name and not that of an
            // outer package.
            final int index = packagePath.lastIndexOf(nodeModulesWithForwardSlash);
            if (index == -1) {
                return packagePath;
            }
            return packagePath.substring(index + nodeModulesWithForwardSlash.length());
        }

        /**
         * Keys are package names, and nesting mirrors the node_modules tree. Each entry gets a new
         * node with no sharing, so the result is a tree. Only `dev` is checked here; optional
         * flags are not. The requires map is copied but not used to link children, which come only
         * from the nested `dependencies`.
         */
        private Set<NpmDependency> deserializeDependencies(final JsonElement dependenciesElement) {
            final Set<NpmDependency> npmDependencies = new LinkedHashSet<>();
            final JsonObject dependenciesObject = dependenciesElement.getAsJsonObject();
            for (String packageId : dependenciesObject.keySet()) {
                if (packageId == null || packageId.isEmpty()) {
                    continue;
                }

                final JsonObject packageObject = dependenciesObject.get(packageId).getAsJsonObject();

                // Skip if the package is a development dependency (marked with dev: true)
                if (packageObject.get(DEV_FIELD) != null && packageObject.get(DEV_FIELD).getAsBoolean()) {
                    continue;
                }

                final JsonElement versionElement = packageObject.get(VERSION_FIELD);
                final String version = (versionElement != null  && !(versionElement instanceof JsonNull)) ? versionElement.getAsString() : null;

                if (version == null || version.isEmpty()) {
                    continue; // skipping link packages
                }

                final NpmDependency npmDependency = new NpmDependency(packageId, version);

                final JsonElement requiresElement = packageObject.get(REQUIRES_FIELD);
                if(requiresElement != null) {
                    npmDependency.requires.putAll(deserializeRequires(requiresElement));
                }

                final JsonElement childrenDependenciesElement = packageObject.get(DEPENDENCIES_FIELD);
                if(childrenDependenciesElement != null) {
                    // Recursion depth equals the nesting depth of the lockfile.
                    npmDependency.dependencies.addAll(deserializeDependencies(childrenDependenciesElement));
                }

                npmDependencies.add(npmDependency);
            }
            return npmDependencies;
        }

    }

    /**
     * Writes name, version and a nested `dependencies` object keyed by packageId, where each value
     * holds a version and its own children; requires and lockfileVersion are not written.
     */
    public static class NpmDependenciesSerializer {

        public JsonElement serialize(final NpmDependencies src) {
            final JsonObject result = new JsonObject();
            if (src != null) {
                addElementIfNotNull(result, src.name, "name");
                addElementIfNotNull(result, src.version, "version");

                // An empty dependency set leaves the `dependencies` key out entirely.
                if(!src.dependencies.isEmpty()) {
                    final JsonObject packages = new JsonObject();
                    for (final NpmDependency npmDependency : src.dependencies) {
                        addPackage(new HashSet<>(), packages, npmDependency);
                    }
                    result.add(DEPENDENCIES_FIELD, packages);
                }
            }

            return result;
        }

        private void addElementIfNotNull(final JsonObject result,
                                         final String value,
                                         final String fieldName) {
            if (value != null) {
                result.add(fieldName, new JsonPrimitive(value));
            }
        }

        /**
         * Uses the same per-branch ancestor check as copyWithoutCyclicDependencies: a node already
         * on its own path is left out, while the same package on another branch is written again.
         */
        private void addPackage(final Set<NpmDependency> processed, final JsonObject packages, final NpmDependency npmDependency) {
            if (!processed.add(npmDependency)) {
                // there is a cycle -> don't process this dependency again
                return;
            }

            final JsonObject packageObject = new JsonObject();
            packageObject.addProperty(VERSION_FIELD, npmDependency.version);

            if (!npmDependency.dependencies.isEmpty()) {
                final JsonObject childrenPackages = new JsonObject();
                for (final NpmDependency childNpmDependency : npmDependency.dependencies) {
                    addPackage(new HashSet<>(processed), childrenPackages, childNpmDependency);
                }
                packageObject.add(DEPENDENCIES_FIELD, childrenPackages);
            }

            // JsonObject.add replaces a member with the same key, so two siblings with one
            // packageId but different versions leave only the last one.
            packages.add(npmDependency.packageId, packageObject);
        }
    }

    public static class NpmDependenciesCyloneDxBomSerializer {
        public String serialize(final NpmDependencies npmDependencies) {
            // Any failure while building or generating the BOM is rethrown as a RuntimeException
            // with the same message.
            try {
                final Bom bom = new Bom();

                // metadata
                final Component rootComponent = new Component();
                rootComponent.setType(Component.Type.APPLICATION);
                rootComponent.setName(npmDependencies.name);
                rootComponent.setVersion(npmDependencies.version);

                final Metadata metadata = new Metadata();
                // Without a timestamp, two runs on the same input produce the same XML.
                metadata.setTimestamp(null); // timestamp is added by the constructor
                metadata.setComponent(rootComponent);
                bom.setMetadata(metadata);

                // dependencies
                final Map<String, Component> componentByPurl = new LinkedHashMap<>();
                // recursive
                for (final NpmDependency npmDependency : npmDependencies.dependencies) {
                    populateComponentByPurl(componentByPurl, npmDependency);
                }
                componentByPurl.values().forEach(bom::addComponent);

                // This targets CycloneDX schema 1.3.
                final BomXmlGenerator xmlGenerator = BomGeneratorFactory.createXml(CycloneDxSchema.Version.VERSION_13, bom);
                xmlGenerator.generate();

                return xmlGenerator.toXmlString();
            } catch (final Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        /**
         * recursively parse entire tree of dependencies, populating componentByPurl
         */
        private void populateComponentByPurl(final Map<String, Component> componentByPurl, final NpmDependency npmDependency) {
            final String purl = toPurl(npmDependency);

            // Because components are stored before their children are visited, this check also
            // ends cycles: for a@1 -> b@1 -> a@1, the second a@1 is found and not descended. When
            // no purl can be built, the node's children are skipped too, unless another path
            // reaches them.
            if (purl == null || componentByPurl.containsKey(purl)) {
                // once an artifact is known, then it is not included anymore
                return;
            }

            final Component component = new Component();
            component.setType(Component.Type.LIBRARY);
            component.setName(npmDependency.packageId);
            component.setVersion(npmDependency.version);
            componentByPurl.put(purl, component);

            for (final NpmDependency child : npmDependency.dependencies) {
                populateComponentByPurl(componentByPurl, child);
            }
        }

        /**
         * Returns null when the builder rejects the name or version, so the node is left out of
         * the BOM.
         */
        private String toPurl(final NpmDependency npmDependency) {
            try {
                return PackageURLBuilder.aPackageURL()
                        .withType("npm")
                        .withName(npmDependency.packageId)
                        .withVersion(npmDependency.version)
                        .build()
                        .canonicalize();
            } catch (MalformedPackageURLException e) {
                return null;
            }
        }
    }

    /**
     * Every BOM component becomes a top-level node with no children; requires and lockfileVersion
     * stay empty.
     */
    public static class NpmDependenciesCyloneDxBomDeserializer {
        public NpmDependencies deserialize(final String xml) {
            try {
                final byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
                final Parser parser = BomParserFactory.createParser(bytes);
                final Bom bom = parser.parse(bytes);

                // metadata
                final Component rootComponent = bom.getMetadata().getComponent();
                final NpmDependencies npmDependencies = new NpmDependencies();
                npmDependencies.name = rootComponent.getName();
                npmDependencies.version = rootComponent.getVersion();

                // flat list of include dependencies - pruned
                if (bom.getComponents() != null) {
                    for (final Component component : bom.getComponents()) {
                        npmDependencies.dependencies.add(new NpmDependency(component.getName(), component.getVersion()));
                    }
                }

                return npmDependencies;
            } catch (final Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
}
