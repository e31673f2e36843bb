package com.telralix.insight.scan.hash;

/**
 * The hashes the Digester makes: CONTENT of any file, the others of class files only, the NOPKG
 * ones with the package taken off every class name.
 */
public enum HashType
{
  /**
   * Declaration order is the iteration order of the EnumMap that Digester returns.
   */
  CONTENT,
  TYPE,
  FIELD,
  METHOD_SIGNATURE,
  METHOD,
  SIGNATURE,
  BYTECODE,
  NOPKG_TYPE,
  NOPKG_FIELD,
  NOPKG_METHOD_SIGNATURE,
  NOPKG_METHOD,
  NOPKG_SIGNATURE,
  NOPKG_BYTECODE
}
