package com.telralix.insight.scan.hash.internal.asm;

import zz.org.objectweb.asm.tree.ClassNode;
import zz.org.objectweb.asm.tree.FieldNode;
import zz.org.objectweb.asm.tree.MethodNode;
import zz.org.objectweb.asm.util.Textifier;
import zz.org.objectweb.asm.util.TraceMethodVisitor;

/**
 * The texts of a class node that ASM 9.0 read; api is the ASM API level of the printer.
 */
class Asm90ClassNode
    extends AsmClassNode
{
  /**
   * Fields and methods are taken in the node's order, which fixes the order of the per-member
   * hashes.
   */
  Asm90ClassNode(final int api, final ClassNode node) {
    super(node.access, node.name, node.superName, node.interfaces);
    for (final FieldNode field : node.fields) {
      addField(field.access, field.name, field.desc);
    }
    for (final MethodNode method : node.methods) {
      // The anonymous subclass needs the api constructor, since ASM's no-argument Textifier
      // constructor throws when subclassed.
      final Textifier textifier = new Textifier(api) { };
      method.accept(new TraceMethodVisitor(textifier));
      addMethod(method.access, method.name, method.desc, method.exceptions, textifier.getText());
    }
  }
}
