/*
 * Tests that Digester turns a stream and a file name into a map from HashType to IMatchable, with
 * a plain text file getting only a CONTENT hash and class files getting the requested class
 * hashes. The class files are built at test time by compiling one small source for several Java
 * releases, packages and debug settings into the temporary directory. Comparing those builds shows
 * which hashes depend on the raw bytes, which ignore debug attributes, and which, named NOPKG_,
 * also ignore the package.
 */
package com.telralix.insight.scan.hash;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DigesterTest
{
  /**
   * Requesting every HashType lets each test see every hash the digester will produce for an
   * input.
   */
  private static final Set<HashType> ALL = EnumSet.allOf(HashType.class);

  @TempDir
  Path dir;

  /**
   * Compiles a small class in the given package for the given Java release and returns its bytes.
   */
  private byte[] compile(final String pkg, final String release, final String debug) throws IOException {
    // Each release and debug flag gets its own output root, for example "17-g" or "8-g:none", so
    // builds in one test never overwrite each other's C.class.
    final Path out = dir.resolve(release + debug);
    final Path source = out.resolve(pkg).resolve("C.java");
    Files.createDirectories(source.getParent());
    // A field, a constant and a method with a local variable give -g something to add, and the
    // generic Comparable makes javac emit a bridge method.
    Files.writeString(source, "package " + pkg + "; public class C implements Comparable<C> {"
        + " private C next; protected static final long serialVersionUID = 1L;"
        + " public int compareTo(C other) { int distance = next == other ? 0 : 1; return distance; } }");
    // Zero means javac succeeded; the null streams make it use the standard console streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler()
        .run(null, null, null, "--release", release, debug, "-d", out.toString(), source.toString()));
    return Files.readAllBytes(out.resolve(pkg).resolve("C.class"));
  }

  private static Map<HashType, IMatchable> digest(final byte[] data, final String name) throws IOException {
    return new Digester().digest(new ByteArrayInputStream(data), name, ALL);
  }

  /**
   * Joins all hashes of one matchable into a single string so whole hash lists can be compared in
   * one assertion.
   */
  private static String hex(final IMatchable matchable) {
    return matchable.getHashes().stream().map(Hash::toHexString).toList().toString();
  }

  @Test
  void contentIsTheSha1OfTheBytesAndOnlyClassFilesGetClassHashes() throws IOException {
    final Map<HashType, IMatchable> digests = digest("abc".getBytes(StandardCharsets.UTF_8), "a.txt");
    assertEquals(Set.of(HashType.CONTENT), digests.keySet());
    assertEquals("[a9993e364706816aba3e25717850c26c9cd0d89d]", hex(digests.get(HashType.CONTENT)));
    // Asking for FIELD alone on a class yields only that key, so CONTENT appears only when
    // requested.
    assertEquals(Set.of(HashType.FIELD), new Digester().digest(
        new ByteArrayInputStream(compile("a", "17", "-g")), "C.class", EnumSet.of(HashType.FIELD)).keySet());
  }

  @Test
  void classFilesOfEachAsmGenerationGetEveryHashWithoutPackageOrDebugInformation() throws IOException {
    for (final String release : new String[]{"8", "11", "17"}) {
      final Map<HashType, IMatchable> a = digest(compile("a", release, "-g"), "C.class");
      final Map<HashType, IMatchable> aWithoutDebug = digest(compile("a", release, "-g:none"), "C.class");
      final Map<HashType, IMatchable> b = digest(compile("b", release, "-g:none"), "C.class");
      assertEquals(ALL, a.keySet());
      // The two fields are next and serialVersionUID.
      assertEquals(2, a.get(HashType.FIELD).getHashes().size());
      assertEquals(3, a.get(HashType.METHOD).getHashes().size(), "constructor, compareTo and its bridge");
      for (final HashType type : ALL) {
        if (type == HashType.CONTENT) {
          // Debug attributes change the raw bytes, so CONTENT must differ while every other hash
          // must not.
          assertNotEquals(hex(a.get(type)), hex(aWithoutDebug.get(type)));
        }
        else {
          assertEquals(hex(a.get(type)), hex(aWithoutDebug.get(type)), release + " " + type);
        }
        if (type.name().startsWith("NOPKG_")) {
          assertEquals(hex(a.get(type)), hex(b.get(type)), release + " " + type);
        }
        else {
          assertNotEquals(hex(a.get(type)), hex(b.get(type)), release + " " + type);
        }
      }
    }
  }

  @Test
  void classFilesAboveMajorVersion61AreRefused() throws IOException {
    final byte[] data = compile("a", "17", "-g");
    // Byte 7 is the low byte of the class file's major version, so this sets it to 62, one above
    // the 61 written by release 17.
    data[7] = 62;
    assertThrows(UnsupportedOperationException.class, () -> digest(data, "C.class"));
  }
}
