/*
 * Converts a Bower manifest's "dependencies" JSON object to and from a set of BowerDependency
 * entries, recording a leading "=" as a flag so that serializing puts it back.
 */
package com.telralix.insight.scan.manifest;

import java.util.LinkedHashSet;
import java.util.Set;

import zz.com.google.gson.JsonElement;
import zz.com.google.gson.JsonObject;

public final class BowerDependencies {
  private static final String EQUAL_OPERATOR = "=";
  public Set<BowerDependency> dependencies = new LinkedHashSet<>();

  public static class BowerDependenciesDeserializer {
    public BowerDependencies deserialize(JsonElement json) {
      BowerDependencies bowerDependencies = new BowerDependencies();
      // A manifest without a "dependencies" key yields an empty set rather than an error.
      JsonElement depsElement = json.getAsJsonObject().get("dependencies");
      if (depsElement != null) {
        JsonObject deps = depsElement.getAsJsonObject();

        for (String key : deps.keySet()) {
          String version = deps.get(key).getAsString();

          // Only one leading "=" is removed: "=1.2.3" becomes version 1.2.3 with hasEqual true,
          // while "~1.2" stays as is with hasEqual false.
          bowerDependencies.dependencies.add(
            new BowerDependency(
              key,
              version.replaceFirst("^" + EQUAL_OPERATOR, ""),
              version.startsWith(EQUAL_OPERATOR))
          );
        }
      }
      return bowerDependencies;
    }
  }

  public static class BowerDependenciesSerializer {

    public JsonElement serialize(BowerDependencies src) {
      JsonObject jsonObject = new JsonObject();

      for (BowerDependency dependency : src.dependencies) {
        String version = (dependency.hasEqual ? EQUAL_OPERATOR + dependency.version : dependency.version);
        jsonObject.addProperty(dependency.name, version);
      }

      // Output is always wrapped as {"dependencies": {...}}, even when the set is empty.
      JsonObject result = new JsonObject();
      result.add("dependencies", jsonObject);
      return result;
    }
  }
}
