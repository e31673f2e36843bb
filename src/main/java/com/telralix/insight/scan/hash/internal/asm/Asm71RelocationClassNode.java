/*
 * An ASM 7.1 tree node that removes packages from class names. The mapping covers the class
 * itself, its superclass and interfaces, field and method descriptors, declared exceptions and,
 * through MethodRemapper, the references inside method bodies. Classes that differ only in package
 * therefore produce the same texts and hashes, and so do different classes with the same simple
 * name.
 */
package com.telralix.insight.scan.hash.internal.asm;

import zz.org.objectweb.asm.v71.FieldVisitor;
import zz.org.objectweb.asm.v71.MethodVisitor;
import zz.org.objectweb.asm.v71.Opcodes;
import zz.org.objectweb.asm.v71.commons.MethodRemapper;
import zz.org.objectweb.asm.v71.commons.Remapper;
import zz.org.objectweb.asm.v71.tree.ClassNode;

/**
 * An ASM 7.1 class node that takes the package off every class name it is handed, so a class and its
 * copy in another package give the same node.
 */
class Asm71RelocationClassNode
    extends ClassNode
{
  /**
   * The substring after the last '/' is kept, so "org/example/Foo" maps to "Foo". A name with no
   * '/' gives index 0 and stays unchanged.
   */
  private static final Remapper NO_PACKAGE = new Remapper()
  {
    @Override
    public String map(final String internalName) {
      return internalName.substring(internalName.lastIndexOf('/') + 1);
    }
  };

  Asm71RelocationClassNode() {
    super(Opcodes.ASM7);
  }

  @Override
  public void visit(final int version, final int access, final String name, final String signature,
                    final String superName, final String[] interfaces)
  {
    // Only the class name, superclass and interfaces are mapped; the generic signature is left as
    // it is.
    super.visit(version, access, NO_PACKAGE.mapType(name), signature, NO_PACKAGE.mapType(superName),
        NO_PACKAGE.mapTypes(interfaces));
  }

  @Override
  public FieldVisitor visitField(final int access, final String name, final String descriptor,
                                 final String signature, final Object value)
  {
    // The descriptor is mapped, turning "Lorg/example/Foo;" into "LFoo;"; the signature and
    // initial value are not mapped.
    return super.visitField(access, name, NO_PACKAGE.mapDesc(descriptor), signature, value);
  }

  @Override
  public MethodVisitor visitMethod(final int access, final String name, final String descriptor,
                                   final String signature, final String[] exceptions)
  {
    // MethodRemapper maps each instruction's types before the node records it. A null exceptions
    // array is passed on as null.
    return new MethodRemapper(super.visitMethod(access, name, NO_PACKAGE.mapMethodDesc(descriptor), signature,
        exceptions == null ? null : NO_PACKAGE.mapTypes(exceptions)), NO_PACKAGE);
  }
}
