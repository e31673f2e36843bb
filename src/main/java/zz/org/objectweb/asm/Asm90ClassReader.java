package zz.org.objectweb.asm;

/**
 * An ASM 9.0 class reader that does not check the class file version, so class files newer than
 * this ASM release are read too.
 */
public class Asm90ClassReader
    extends ClassReader
{
  public Asm90ClassReader(final byte[] data, final int offset, final int length) {
    // Lives in ASM's package to reach the package-private constructor; false turns off the version
    // check.
    super(data, offset, false);
  }
}
