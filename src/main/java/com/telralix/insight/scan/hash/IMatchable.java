package com.telralix.insight.scan.hash;

import java.util.Collection;

/**
 * A digest result: one hash, or one hash per member of a class.
 */
public interface IMatchable
{
  /**
   * A per-member result may be empty when the class has no such members.
   */
  Collection<Hash> getHashes();
}
