/*
 * Converts an ASM 6.0 tree into the common texts. It adds the declaration, each field, and each
 * method with its printed instructions.
 */
package com.telralix.insight.scan.hash.internal.asm;

import zz.org.objectweb.asm.v60.tree.ClassNode;
import zz.org.objectweb.asm.v60.tree.FieldNode;
import zz.org.objectweb.asm.v60.tree.MethodNode;
import zz.org.objectweb.asm.v60.util.Textifier;
import zz.org.objectweb.asm.v60.util.TraceMethodVisitor;

/**
 * The texts of a class node that ASM 6.0 read.
 */
class Asm60ClassNode
    extends AsmClassNode
{
  Asm60ClassNode(final ClassNode node) {
    super(node.access, node.name, node.superName, node.interfaces);
    for (final FieldNode field : node.fields) {
      addField(field.access, field.name, field.desc);
    }
    for (final MethodNode method : node.methods) {
      // Each method gets a fresh printer, so its text holds only that method's instructions.
      final Textifier textifier = new Textifier();
      // TraceMethodVisitor replays the method's instructions into the Textifier, whose getText
      // then lists them.
      method.accept(new TraceMethodVisitor(textifier));
      addMethod(method.access, method.name, method.desc, method.exceptions, textifier.getText());
    }
  }
}
