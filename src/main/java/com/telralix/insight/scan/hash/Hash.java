/*
 * Wraps the raw SHA-1 bytes that Digester computes and offers a hex form of them.
 */
package com.telralix.insight.scan.hash;

import java.util.Collection;
import java.util.Collections;

import com.telralix.insight.scan.util.HashUtils;

/**
 * One SHA-1 value.
 */
public final class Hash
    implements IMatchable
{
  private final byte[] sha1;

  public Hash(final byte[] sha1) {
    this.sha1 = sha1;
  }

  public String toHexString() {
    return HashUtils.toHex(sha1);
  }

  @Override
  public Collection<Hash> getHashes() {
    // A single hash reports itself as a list of one, so it matches the same way as per-member
    // results.
    return Collections.singletonList(this);
  }
}
