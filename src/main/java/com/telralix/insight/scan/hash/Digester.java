package com.telralix.insight.scan.hash;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import com.telralix.insight.scan.hash.internal.asm.AsmClassFactory;
import com.telralix.insight.scan.hash.internal.asm.AsmClassNode;

import zz.org.apache.commons.codec.digest.DigestUtils;

/**
 * Hashes a file's bytes and, for a class file, its declaration, members and bytecode. Debug
 * information is never part of a class hash, since the class reader skips it.
 */
public class Digester
{
  private static final String CLASS_FILE_EXTENSION = ".class";

  /**
   * Reads the stream to its end and returns the hashes of the types asked for. A class file that
   * AsmClassFactory rejects throws.
   */
  public Map<HashType, IMatchable> digest(final InputStream in, final String name, final Set<HashType> types)
      throws IOException
  {
    // The bytes are held in memory because the class may be read twice from them.
    final byte[] data = in.readAllBytes();
    final Map<HashType, IMatchable> digests = new EnumMap<>(HashType.class);
    // CONTENT is the SHA-1 of the raw bytes, for any file.
    if (types.contains(HashType.CONTENT)) {
      digests.put(HashType.CONTENT, new Hash(DigestUtils.sha1(data)));
    }
    // Only the name marks a class file. A null name gets at most CONTENT.
    if (name != null && name.endsWith(CLASS_FILE_EXTENSION)) {
      putClassHashes(digests, types, () -> AsmClassFactory.newClassNode(data, 0, data.length),
          HashType.TYPE, HashType.FIELD, HashType.METHOD_SIGNATURE, HashType.METHOD,
          HashType.SIGNATURE, HashType.BYTECODE);
      // The second read strips packages, so the NOPKG hashes match a class moved to another
      // package.
      putClassHashes(digests, types, () -> AsmClassFactory.newRelocationClassNode(data, 0, data.length),
          HashType.NOPKG_TYPE, HashType.NOPKG_FIELD, HashType.NOPKG_METHOD_SIGNATURE, HashType.NOPKG_METHOD,
          HashType.NOPKG_SIGNATURE, HashType.NOPKG_BYTECODE);
    }
    return digests;
  }

  /**
   * The kinds are, in order: type, field, method signature, method, signature and bytecode. The
   * class is read only when one of them is asked for.
   */
  private static void putClassHashes(final Map<HashType, IMatchable> digests, final Set<HashType> types,
                                     final Supplier<AsmClassNode> reader, final HashType... kinds)
  {
    // When the group has no asked-for kind, the class is not parsed. A CONTENT-only digest of a
    // class never calls AsmClassFactory.
    if (Collections.disjoint(types, Arrays.asList(kinds))) {
      return;
    }
    final AsmClassNode node = reader.get();
    final String declaration = node.getTypeText();
    final String fields = String.join("\n", node.getFieldTexts());
    // The texts are built once the class is read, but each kind is put only if asked for.
    put(digests, types, kinds[0], sha1(declaration));
    put(digests, types, kinds[1], sha1Each(node.getFieldTexts()));
    put(digests, types, kinds[2], sha1Each(node.getMethodSignatureTexts()));
    put(digests, types, kinds[3], sha1Each(node.getMethodTexts()));
    // SIGNATURE and BYTECODE are whole-class hashes: declaration, fields, then method signatures
    // or full methods, joined by newlines.
    put(digests, types, kinds[4],
        sha1(declaration + "\n" + fields + "\n" + String.join("\n", node.getMethodSignatureTexts())));
    put(digests, types, kinds[5],
        sha1(declaration + "\n" + fields + "\n" + String.join("\n", node.getMethodTexts())));
  }

  private static void put(final Map<HashType, IMatchable> digests, final Set<HashType> types,
                          final HashType type, final IMatchable hash)
  {
    if (types.contains(type)) {
      digests.put(type, hash);
    }
  }

  private static Hash sha1(final String text) {
    return new Hash(DigestUtils.sha1(text));
  }

  private static IMatchable sha1Each(final List<String> texts) {
    final List<Hash> hashes = new ArrayList<>();
    for (final String text : texts) {
      hashes.add(sha1(text));
    }
    // The list is built once, one hash per text in node order. A class with no such members gives
    // an empty list.
    return () -> hashes;
  }
}
