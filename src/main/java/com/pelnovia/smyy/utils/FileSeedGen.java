/*
 * Builds seed bytes by hashing the contents of many files. The files of a directory are drawn in
 * random order, without repetition, into two groups, and each group's SHA-1 digest gives 20 of the
 * first 40 bytes. When the extra file exists, the SHA-1 digests of its two halves are appended,
 * giving 80 bytes. ExtrandKeyGen feeds this seed to the HSM random generator.
 */
package com.pelnovia.smyy.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Vector;

/** Bu fonksiyon dosya icerikleri kullanarak, rastgele sayi uretir.
 */
public class FileSeedGen {
  /**
   * Minimum number of directory entries; with fewer, generateSeed returns null.
   */
  private static final int DOSYA_SAYISI = 256;

  /* Extrand tohum baytlarini dosyalardan uretir.
   * Ilk olarak verilen klasordeki dosyalar rastgele sirayla iki gruba ayrilip SHA1 e gidiyor (40 bayt).
   * Ek dosya varsa iki yarisinin SHA1 ozetleri de eklenir; bu durumda tohum 80 bayt olur.
   */
  public static byte[] generateSeed(File randFileDir, File extraRandFile) {
      try {
        if(!randFileDir.isDirectory()) return null;
        File[] rfiles = randFileDir.listFiles();
        if(rfiles.length < DOSYA_SAYISI) return null;
        byte[] seedBytes = new byte[40];



        Vector rfilesVec = new Vector();

        for(int r = 0; r < rfiles.length; r++)
            rfilesVec.addElement(rfiles[r]);
        // Each round removes the files it reads from rfilesVec, so the two groups never share a
        // file; with an odd count, e.g. 257 entries, each round reads 128 and one file is never
        // hashed.
        for(int j = 0; j < 2; j++) {
            MessageDigest dig = MessageDigest.getInstance("SHA-1"); // SHA-1 digest
	    SecureRandom srand = new SecureRandom();
            for(int i = 0; i < rfiles.length / 2; i++) {
                int k = srand.nextInt(rfilesVec.size()); // rastgele bir dosya nesnesi secilir
               FileInputStream fis = new FileInputStream((File)rfilesVec.elementAt(k));
                byte[] contBytes = new byte[fis.available()];
                fis.read(contBytes);
                fis.close();
                dig.update(contBytes);
                rfilesVec.remove(k);
            }
            byte[] digResult = dig.digest();
            // Round 0 fills bytes 0 to 19 and round 1 fills bytes 20 to 39.
            System.arraycopy(digResult, 0, seedBytes, j * 20, 20);
        }
        // gelen 40 bayt duzgun dagitima yakindir.
        if(extraRandFile.exists()) {
          FileInputStream fis = new FileInputStream(extraRandFile);
          byte[] extraBytes = new byte[fis.available()];
          fis.read(extraBytes);
          fis.close();
          byte[] extraHalf1 = new byte[extraBytes.length / 2];
          // For an odd length the second half takes the extra byte, e.g. 5 bytes split into 2 and
          // 3.
          byte[] extraHalf2 = new byte[extraBytes.length - extraBytes.length / 2];
          System.arraycopy(extraBytes, 0, extraHalf1, 0, extraHalf1.length);
          System.arraycopy(extraBytes, extraHalf1.length, extraHalf2, 0, extraHalf2.length);
          MessageDigest dig = MessageDigest.getInstance("SHA-1"); // SHA-1 digest
          byte[] half1DigBytes = dig.digest(extraHalf1); // 20 bayt
          dig.reset();
          byte[] half2DigBytes = dig.digest(extraHalf2); // 20 bayt
          byte[] resultSeedBytes = new byte[seedBytes.length + half1DigBytes.length + half2DigBytes.length];
          System.arraycopy(seedBytes, 0, resultSeedBytes, 0, seedBytes.length);
          System.arraycopy(half1DigBytes, 0, resultSeedBytes, seedBytes.length, half1DigBytes.length);
          System.arraycopy(half2DigBytes, 0, resultSeedBytes, seedBytes.length + half1DigBytes.length, half2DigBytes.length);
          seedBytes = resultSeedBytes;
        }
        return seedBytes;
     } catch(Exception exc) {
         exc.printStackTrace();
         return null;
     }
  }

  /**
   * Prints the bit length and decimal value of the seed read as an unsigned integer; an 80-byte
   * seed has at most 640 bits.
   */
  public static void main(String[] args) {
     File fd = new File("d:\\tp\\ornek1\\randat");
     File fe = new File("d:\\tp\\ornek2\\adli_sicil.doc");
    byte[] sb = generateSeed(fd, fe);
    BigInteger bi = new BigInteger(1, sb);
    System.out.println("Generated bit length = " + bi.bitLength());
    System.out.println(bi.toString());
  }

}
