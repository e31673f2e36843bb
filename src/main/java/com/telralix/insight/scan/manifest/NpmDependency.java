package com.telralix.insight.scan.manifest;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One npm package of a lock file with the packages it depends on; equal by package id and version
 * only, so a package met again on its own path is seen as a cycle.
 */
public final class NpmDependency {
    public String packageId;
    public String version;
    public Set<String> specifiers = new LinkedHashSet<>();
    public Map<String, String> requires = new HashMap<>();
    /**
     * Linked sets keep first-seen order. Adding a node that is equal by package id and version a
     * second time changes nothing.
     */
    public Set<NpmDependency> dependencies = new LinkedHashSet<>();

    public NpmDependency(final String packageId, final String version) {
        this.packageId = packageId;
        this.version = version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NpmDependency)) {
            return false;
        }
        final NpmDependency that = (NpmDependency) o;
        // Specifiers, requires and dependencies are left out, so two nodes for one package compare
        // equal even when their links differ.
        return Objects.equals(packageId, that.packageId) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // Must hash the same two fields that equals compares. Do not change packageId or version
        // while the node sits in a hash set.
        return Objects.hash(packageId, version);
    }
}
