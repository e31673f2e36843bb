/*
 * An ASM 9.0 tree node that drops packages from class names. It maps the class name, superclass,
 * interfaces, field and method descriptors, thrown exceptions and, through MethodRemapper, every
 * reference in method bodies. Classes that differ only in package end up with the same texts and
 * hashes, and so do distinct classes that share a simple name.
 */
package com.telralix.insight.scan.hash.internal.asm;

import zz.org.objectweb.asm.FieldVisitor;
import zz.org.objectweb.asm.MethodVisitor;
import zz.org.objectweb.asm.Opcodes;
import zz.org.objectweb.asm.commons.MethodRemapper;
import zz.org.objectweb.asm.commons.Remapper;
import zz.org.objectweb.asm.tree.ClassNode;

/**
 * An ASM 9.0 class node that takes the package off every class name it is handed, so a class and its
 * copy in another package give the same node.
 */
class Asm90RelocationClassNode
    extends ClassNode
{
  /**
   * Only the text after the last '/' survives, so "org/example/Foo" maps to "Foo". A name with no
   * '/' starts at index 0 and is kept whole.
   */
  private static final Remapper NO_PACKAGE = new Remapper()
  {
    @Override
    public String map(final String internalName) {
      return internalName.substring(internalName.lastIndexOf('/') + 1);
    }
  };

  Asm90RelocationClassNode() {
    super(Opcodes.ASM9);
  }

  @Override
  public void visit(final int version, final int access, final String name, final String signature,
                    final String superName, final String[] interfaces)
  {
    // The generic signature stays unmapped; only the name, the superclass and the interfaces lose
    // their packages.
    super.visit(version, access, NO_PACKAGE.mapType(name), signature, NO_PACKAGE.mapType(superName),
        NO_PACKAGE.mapTypes(interfaces));
  }

  @Override
  public FieldVisitor visitField(final int access, final String name, final String descriptor,
                                 final String signature, final Object value)
  {
    // The descriptor "Lorg/example/Foo;" becomes "LFoo;"; the signature and value are passed
    // unchanged.
    return super.visitField(access, name, NO_PACKAGE.mapDesc(descriptor), signature, value);
  }

  @Override
  public MethodVisitor visitMethod(final int access, final String name, final String descriptor,
                                   final String signature, final String[] exceptions)
  {
    // Wrapping the node's method visitor runs each body instruction through the remapper before it
    // is stored. A null exceptions array stays null.
    return new MethodRemapper(super.visitMethod(access, name, NO_PACKAGE.mapMethodDesc(descriptor), signature,
        exceptions == null ? null : NO_PACKAGE.mapTypes(exceptions)), NO_PACKAGE);
  }
}
