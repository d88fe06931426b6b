/*
 * Generates an RSA key pair from HSM randomness. Each random byte comes from hsmdenRasgeleAl,
 * which draws from the HSM generator and encrypts the draw under the triple-DES key that
 * ExtrandKeyGen stored as musteri_ran, so that key and an open token session are needed first. The
 * constructor loops over p and q seeds chosen so that p*q has bitLength bits, turns them into
 * primes with AsalSayi, checks the result, and builds the key specs that the getters return.
 */
package com.pelnovia.smyy.utils;

import com.chrysalisits.crypto.LunaJCAProvider;
import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;
import com.chrysalisits.cryptox.LunaJCEProvider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/** Bu sinif HSM rastgele sayi ureteci ile yeni bir RSA anahtar cifti uretmek icin kullanilir.
 */
public class HSMAnahtarFabrikasi {
   public static final BigInteger PUBLIC_EXPONENT_E = new BigInteger("65537");
   public static final int CHANGE_BIT_DISTANCE = 256;
   private static final boolean DEBUG = false;
   private PrivateKey yeniPrivKey;
   private PublicKey yeniPublicKey;
   /**
    * All elements are zero, and ikiUzeriHesapla copies a prefix of it, so bitLength/8 + 1 there
    * must not exceed 513, which allows bitLength up to 4103.
    */
   private static byte[] sifirBytes = new byte[513];

   static {
     for(int i = 1; i < sifirBytes.length; i++) sifirBytes[i] = 0;
   }

   public HSMAnahtarFabrikasi(int bitLength) {
    try {
      BigInteger primeP = null;
      BigInteger primeQ = null;
      BigInteger modulusN = null;
      BigInteger phi = null;
      BigInteger privateExponentD = null;
      // For bitLength 1024 this is 2^256, the distance below which p and q count as too close.
      BigInteger pQDifBound = new BigInteger("2").pow(bitLength / 4); // p ile q arasindaki farkin alt siniri
      boolean asalSayilarTamam = false;
      while(!asalSayilarTamam) {
        // p tohumu icin bitLength / 2 bitlik rastgele deger alinir
        byte[] pbytes = hsmdenRasgeleAl(bitLength / 16);
        // The int constant narrows to 0x80 in the compound assignment, so only bit 7 of the first
        // byte is forced on, giving the seed exactly bitLength/2 bits.
        pbytes[0] |= 0xffffff80; // set MSB to 1
        BigInteger primePSeed = new BigInteger(1, pbytes);
        primePSeed = primePSeed.setBit(0); // set LSB to one
        // 2^(bitLength-1) and 2^bitLength bound p*q; with q between their quotients by the p seed,
        // the product has about bitLength bits.
        BigInteger lowerBitBound = ikiUzeriHesapla(bitLength - 1);
        BigInteger upperBitBound = ikiUzeriHesapla(bitLength);
        BigInteger lowerBoluP = lowerBitBound.divide(primePSeed);
        BigInteger upperBoluP = upperBitBound.divide(primePSeed);
        // For bitLength 1024 the p seed is below 2^512, so 2^1024 divided by it exceeds 2^512 and
        // is capped at 2^512-1, keeping q to 512 bits.
        if(upperBoluP.bitLength() > bitLength / 2) {
           upperBoluP = ikiUzeriHesapla(bitLength / 2).subtract(BigInteger.ONE);
        }
        /* q, p * q carpiminin bitLength bit olacagi aralikta secilir.
         */
        BigInteger qNormUpBound =  upperBoluP.subtract(lowerBoluP);
        BigInteger primeQSeed = null;
        // A ZERO seed is below lowerBoluP, so the loop condition turns each rejection into a new
        // draw.
        do { // q tohumu uretiliyor
            // At bitLength*4 bytes (4096 for 1024), the draw is far longer than the range, so
            // reducing it mod qNormUpBound spreads the offset almost evenly.
            byte[] initQBytes = hsmdenRasgeleAl(bitLength * 4);
            BigInteger initQ = new BigInteger(1, initQBytes);
            BigInteger qOffset = initQ.mod(qNormUpBound);
            primeQSeed = lowerBoluP.add(qOffset);
            // bit uzunlugu p tohumununkinden farkliysa tekrar denenir
            if(primeQSeed.bitLength() != primePSeed.bitLength())
                primeQSeed = BigInteger.ZERO;
            else {
                primeQSeed = primeQSeed.setBit(0);

                // |p - q| cok kucukse ayarlama yapilir
                BigInteger pMinusq = primePSeed.subtract(primeQSeed).abs();
                if(pMinusq.compareTo(pQDifBound) < 0) {
                    /* ilgili bitlerin ikisi de "1" ise q nunki cevrilir,
                     * ikisi de "0" ise tekrar deneme yapilir.
                     */
                     if(primePSeed.testBit(CHANGE_BIT_DISTANCE) && primeQSeed.testBit(CHANGE_BIT_DISTANCE)) {
                       // Flipping a set bit lowers q by 2^256; when only one of the two bits is
                       // set, q is kept unchanged.
                       primeQSeed = primeQSeed.flipBit(CHANGE_BIT_DISTANCE);
                     }
                     else if(!primePSeed.testBit(CHANGE_BIT_DISTANCE) && !primeQSeed.testBit(CHANGE_BIT_DISTANCE))
                        primeQSeed = BigInteger.ZERO;
                 }
             }
         } while(primeQSeed.compareTo(lowerBoluP) < 0 || primeQSeed.compareTo(upperBoluP) > 0);
         AsalSayi asp = new AsalSayi(primePSeed); // p tohumundan asal sayi uretilir
         primeP = asp.getUretilenAsalSayi();
	 AsalSayi asq = null;
         if(primeP != null) {
             asq = new AsalSayi(primeQSeed); // q tohumundan asal sayi uretilir
             primeQ = asq.getUretilenAsalSayi();
             if(primeQ != null) {
                   int pBitLen = primeP.bitLength();
                   int qBitLen = primeQ.bitLength();
                   int bitUzFarki = Math.abs(pBitLen - qBitLen);

                   // Accepts q only if it has at most bitLength/2 bits and its length is within 7
                   // bits of p's; a null prime from either seed skips this and the outer loop
                   // draws again.
                   if(qBitLen <= (bitLength / 2) && bitUzFarki < 8) {
                     modulusN = primeP.multiply(primeQ);
                     phi = (primeP.subtract(BigInteger.ONE)).multiply(primeQ.subtract(BigInteger.ONE));
                     // If e shares a factor with phi, the outer loop draws new seeds.
                     if(PUBLIC_EXPONENT_E.gcd(phi).equals(BigInteger.ONE)) {
                     privateExponentD = PUBLIC_EXPONENT_E.modInverse(phi);
                     int dBitLen = privateExponentD.bitLength();
                     int nBitLen = modulusN.bitLength();
	             // The pair is kept only when n has exactly bitLength bits and d is longer than
	             // half of n.
	             if(nBitLen == bitLength) {
                       if(dBitLen > (nBitLen / 2))
                       asalSayilarTamam = true;
                     }
                     }
                   }
                 }
             }
        }
        // CRT parameters d mod (p-1), d mod (q-1) and q^-1 mod p, passed to RSAPrivateCrtKeySpec
        // in that order after p and q.
        BigInteger expP = privateExponentD.mod(primeP.subtract(BigInteger.ONE));
        BigInteger expQ = privateExponentD.mod(primeQ.subtract(BigInteger.ONE));
        BigInteger coef = primeQ.modInverse(primeP);

        RSAPrivateCrtKeySpec privSpec = new RSAPrivateCrtKeySpec(modulusN, PUBLIC_EXPONENT_E,
                              privateExponentD, primeP, primeQ, expP, expQ, coef);
        KeyFactory fac = KeyFactory.getInstance("RSA");
        yeniPrivKey = fac.generatePrivate(privSpec);
        RSAPublicKeySpec pubSpec = new RSAPublicKeySpec(modulusN, PUBLIC_EXPONENT_E);
        yeniPublicKey = fac.generatePublic(pubSpec);
      }
      catch(Exception exc) {
         // After a failure both keys stay null, and the getters return null.
         exc.printStackTrace();
      }

   }

   private byte[] hsmdenRasgeleAl(int len) {
      try {
        SecureRandom srand = SecureRandom.getInstance("LunaRNG","LunaJCAProvider");
        byte[] resbytes = new byte[len];
        srand.nextBytes(resbytes);
        Cipher des3Cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "LunaJCEProvider");
        byte[] ivBytes = new byte[8];
        srand.nextBytes(ivBytes);
        IvParameterSpec ivPars = new IvParameterSpec(ivBytes);
        // The key is found on the token by alias, so ExtrandKeyGen must have stored it first.
        SecretKey des3Key = (SecretKey)LunaKey.LocateKeyByAlias("musteri_ran");
        des3Cipher.init(Cipher.ENCRYPT_MODE, des3Key, ivPars);
        // PKCS5 padding lengthens the output to the next multiple of 8, e.g. 64 bytes become 72,
        // so only the first len bytes are copied back.
        byte[] encPbytes = des3Cipher.doFinal(resbytes);
        System.arraycopy(encPbytes, 0, resbytes, 0, resbytes.length);
        return resbytes;
      }
      catch(Exception exc) {
         exc.printStackTrace();
         return null;
      }
   }

   /**
    * Returns 2^bitLength: the leading byte holds 1 << (bitLength % 8) above bitLength/8 zero
    * bytes, e.g. 1023 gives 0x80 followed by 127 zero bytes, which is 2^1023.
    */
   private BigInteger ikiUzeriHesapla(int bitLength) {
    byte[] resBytes = new byte[bitLength / 8 + 1];
    System.arraycopy(sifirBytes, 0, resBytes, 0, resBytes.length);
    byte mostSigByte = (byte)(1 << (bitLength % 8));
    resBytes[0] = mostSigByte;
    BigInteger res = new BigInteger(1, resBytes);
    return res;
   }

   public PrivateKey getYeniGizliAnahtar() {
        return yeniPrivKey;
   }

   public PublicKey getYeniAcikAnahtar() {
        return yeniPublicKey;
   }

   public static void main(String[] args) {
        try {
	 Security.addProvider(new LunaJCAProvider());
	 Security.addProvider(new LunaJCEProvider());
         LunaTokenManager ltm = LunaTokenManager.getInstance();
         ltm.Login(Integer.parseInt(args[0]), 0x08000001, args[1]);
	 if(ltm.isLoggedIn()) {
          for(int i = 0; i < Integer.parseInt(args[2]); i++) {
            HSMAnahtarFabrikasi hsmaf = new HSMAnahtarFabrikasi(1024);
            hsmaf.getYeniGizliAnahtar();
            hsmaf.getYeniAcikAnahtar();
          }
	 }
       }
       catch(Exception exc) {
          exc.printStackTrace();
       }

   }

}
