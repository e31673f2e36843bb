package com.telralix.insight.scan.hash.internal.asm;

import java.util.ArrayList;
import java.util.List;

/**
 * A class file as text, the same for every ASM version that read it: one text for the declaration,
 * one per field, one per method signature and one per method with its instructions.
 */
public abstract class AsmClassNode
{
  private final String typeText;

  private final List<String> fieldTexts = new ArrayList<>();

  private final List<String> methodSignatureTexts = new ArrayList<>();

  private final List<String> methodTexts = new ArrayList<>();

  /**
   * These texts are the hash input, so any change to their format changes every class hash.
   */
  protected AsmClassNode(final int access, final String name, final String superName,
                         final List<String> interfaces)
  {
    // Access 1, name "a/B", super "java/lang/Object" and an empty interface list give "1 a/B
    // java/lang/Object []". A null superName prints "null".
    typeText = access + " " + name + " " + superName + " " + interfaces;
  }

  protected void addField(final int access, final String name, final String desc) {
    fieldTexts.add(access + " " + name + " " + desc);
  }

  /**
   * The instructions are the method's text as ASM's Textifier prints it.
   */
  protected void addMethod(final int access, final String name, final String desc,
                           final List<String> exceptions, final List<Object> instructions)
  {
    // exceptions prints as a list, "[]" when empty.
    final String signature = access + " " + name + " " + desc + " " + exceptions;
    methodSignatureTexts.add(signature);
    // The signature leads each method text, so a changed signature also changes that method's
    // hash. instructions print as List.toString.
    methodTexts.add(signature + "\n" + instructions);
  }

  public String getTypeText() {
    return typeText;
  }

  public List<String> getFieldTexts() {
    return fieldTexts;
  }

  public List<String> getMethodSignatureTexts() {
    return methodSignatureTexts;
  }

  public List<String> getMethodTexts() {
    return methodTexts;
  }
}
