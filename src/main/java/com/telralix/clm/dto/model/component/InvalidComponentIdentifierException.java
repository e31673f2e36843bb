package com.telralix.clm.dto.model.component;

/**
 * Thrown when a component identifier lacks its format, a coordinate its format requires, or holds
 * one its format does not know.
 */
public class InvalidComponentIdentifierException
    extends RuntimeException
{
  /**
   * Unchecked, so callers that build identifiers need not declare it.
   */
  public InvalidComponentIdentifierException(final String message) {
    super(message);
  }
}
