/*
 * Parses class-file bytes into an AsmClassNode, choosing one of three bundled ASM generations by
 * the class's major version: up to 53 uses the v60 reader with ASM6, 54 to 57 uses the v71 reader
 * with ASM7, and 58 to 61 uses the ASM9 reader. newClassNode fills a plain tree ClassNode, while
 * newRelocationClassNode fills the matching relocation node type. Both use the same thresholds and
 * throw UnsupportedOperationException above 61. Each reader skips debug information and stack map
 * frames, so the resulting nodes carry neither.
 */
package com.telralix.insight.scan.hash.internal.asm;

import zz.org.objectweb.asm.Asm90ClassReader;
import zz.org.objectweb.asm.Opcodes;
import zz.org.objectweb.asm.v60.ClassReader;
import zz.org.objectweb.asm.v60.tree.ClassNode;
import zz.org.objectweb.asm.v71.Asm71ClassReader;

public class AsmClassFactory
{
  /**
   * SKIP_DEBUG drops source file, line number and local variable tables, and SKIP_FRAMES drops
   * stack map frames; the two lower-version flag sets below differ only in the API constant.
   */
  static final int ASM_CLASS_READ_FLAGS =
      Opcodes.ASM9 | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES;

  static final int ASM_7_1_CLASS_READ_FLAGS =
      Opcodes.ASM7 | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES;

  static final int ASM_6_CLASS_READ_FLAGS =
      Opcodes.ASM6 | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES;

  private static final int JAVA_9_MAJOR_VERSION = 53;

  /**
   * Major version 57, the class file version of Java 13.
   */
  private static final int JAVA_13_MAJOR_VERSION = 57;

  /**
   * Major version 61, the class file version of Java 17; anything above it is rejected with
   * UnsupportedOperationException.
   */
  private static final int JAVA_SUPPORTED_MAJOR_VERSION = 61;

  private static final String UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE = "Hashing for Java 18 and beyond is not supported yet";

  public static AsmClassNode newClassNode(byte[] data, int offset, int length) {
    // Example: bytes 6 and 7 of 0x00 0x37 give 55, which fails the first test and passes the
    // second, so a Java 11 class is read through the ASM 7 path.
    int majorVersion = majorVersion(data, offset, length);

    if (majorVersion <= JAVA_9_MAJOR_VERSION) {
      return newClassNodeForJava9minus(data, offset, length);
    }
    if (majorVersion <= JAVA_13_MAJOR_VERSION) {
      return newClassNodeForJava10to13(data, offset, length);
    }
    if (majorVersion <= JAVA_SUPPORTED_MAJOR_VERSION) {
      return newClassNodeForJava14plus(data, offset, length);
    }

    throw new UnsupportedOperationException(UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE);
  }

  private static AsmClassNode newClassNodeForJava9minus(byte[] data, int offset, int length) {
    return anAsm60ClassNodeFrom(new ClassNode(), data, offset, length);
  }

  static AsmClassNode newClassNodeForJava10to13(byte[] data, int offset, int length) {
    return anAsm71ClassNodeFrom(new zz.org.objectweb.asm.v71.tree.ClassNode(), data, offset, length);
  }

  static AsmClassNode newClassNodeForJava14plus(byte[] data, int offset, int length) {
    return anAsm90ClassNodeFrom(new zz.org.objectweb.asm.tree.ClassNode(), data, offset, length);
  }

  public static AsmClassNode newRelocationClassNode(byte[] data, int offset, int length) {
    int majorVersion = majorVersion(data, offset, length);

    if (majorVersion <= JAVA_9_MAJOR_VERSION) {
      return newRelocationClassNodeForJava9minus(data, offset, length);
    }
    if (majorVersion <= JAVA_13_MAJOR_VERSION) {
      return newRelocationClassNodeForJava10to13(data, offset, length);
    }
    if (majorVersion <= JAVA_SUPPORTED_MAJOR_VERSION) {
      return newRelocationClassNodeForJava14plus(data, offset, length);
    }

    throw new UnsupportedOperationException(UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE);
  }

  static AsmClassNode newRelocationClassNodeForJava14plus(byte[] data, int offset, int length) {
    return anAsm90ClassNodeFrom(new Asm90RelocationClassNode(), data, offset, length);
  }

  static AsmClassNode newRelocationClassNodeForJava10to13(byte[] data, int offset, int length) {
    return anAsm71ClassNodeFrom(new Asm71RelocationClassNode(), data, offset, length);
  }

  private static AsmClassNode newRelocationClassNodeForJava9minus(byte[] data, int offset, int length) {
    return anAsm60ClassNodeFrom(new Asm60RelocationClassNode(), data, offset, length);
  }

  /**
   * Reads the class file major version from bytes 6 and 7 (big-endian).
   */
  private static int majorVersion(byte[] data, int offset, int length) {
    // Requires at least nine bytes so that positions 6 and 7 past offset exist; the magic number
    // and minor version in bytes 0 to 5 are not inspected.
    if (length <= 8) {
      throw new IllegalArgumentException("Invalid class file");
    }

    // Combines the two bytes as an unsigned big-endian short, with the 0xFF masks keeping bytes
    // above 0x7F from sign-extending: 0x00 and 0x3D give 0 << 8 | 61 = 61, the highest version
    // accepted.
    return (data[6 + offset] & 0xFF) << 8 | (data[7 + offset] & 0xFF); // does not check if the byte array is a valid class
  }

  private static AsmClassNode anAsm60ClassNodeFrom(
      ClassNode node, byte[] data, int offset, int length
  ) {
    ClassReader reader = new ClassReader(data, offset, length);
    reader.accept(node, ASM_6_CLASS_READ_FLAGS);

    return new Asm60ClassNode(node);
  }

  private static AsmClassNode anAsm71ClassNodeFrom(
      zz.org.objectweb.asm.v71.tree.ClassNode node, byte[] data, int offset, int length
  ) {
    zz.org.objectweb.asm.v71.ClassReader reader = new Asm71ClassReader(data, offset, length);
    reader.accept(node, ASM_7_1_CLASS_READ_FLAGS);

    // Wraps the filled node together with the ASM API level, ASM7 here and ASM9 in the next
    // helper, while the v60 wrapper takes only the node.
    return new Asm71ClassNode(Opcodes.ASM7, node);
  }

  private static AsmClassNode anAsm90ClassNodeFrom(
      zz.org.objectweb.asm.tree.ClassNode node, byte[] data, int offset, int length
  ) {
    zz.org.objectweb.asm.ClassReader reader = new Asm90ClassReader(data, offset, length);
    reader.accept(node, ASM_CLASS_READ_FLAGS);

    return new Asm90ClassNode(Opcodes.ASM9, node);
  }
}
