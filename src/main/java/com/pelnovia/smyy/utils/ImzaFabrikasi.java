package com.pelnovia.smyy.utils;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.pkcs1.DigestInfo;
import com.pelnovia.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

/** digital signature factory calss */
public class ImzaFabrikasi 
{

	/** supported signature algorithm OID codes */
	static public final String SHA1withRSA = "1.2.840.113549.1.1.5";
	static public final String SHA256withRSA = "1.2.840.113549.1.1.11";
	static public final String SHA384withRSA = "1.2.840.113549.1.1.12";
	static public final String SHA512withRSA = "1.2.840.113549.1.1.13";
	static public final String SHA224withRSA = "1.2.840.113549.1.1.14";
	static public final String SHA1withECDSA = "1.2.840.10045.4.1";
	static public final String SHA224withECDSA = "1.2.840.10045.4.3.1";
	static public final String SHA256withECDSA = "1.2.840.10045.4.3.2";
	static public final String SHA384withECDSA = "1.2.840.10045.4.3.3";
	static public final String SHA512withECDSA = "1.2.840.10045.4.3.4";
	static public final String WHIRLPOOLwithRSA = "1.2.840.113549.1.1.15";
	
	public static final int HSM_LUNA_VERSION_4 = 4;
	public static final int HSM_LUNA_VERSION_5 = 5;

	/** 
	 * checks whether the passed algorithm is supported or not
	 * @param algoritma : String, algorithm OID code
	 * returns boolean indicating whether algorithm is supported or not
	 */
	public static boolean algoritmaDesteklenmeKontrolu(String algoritma)
	{
		if(algoritma.equals(SHA1withRSA) || algoritma.equals(SHA224withRSA) || algoritma.equals(SHA256withRSA) || algoritma.equals(SHA384withRSA) || algoritma.equals(SHA512withRSA) || algoritma.equals(WHIRLPOOLwithRSA) || algoritma.equals(SHA1withECDSA) || algoritma.equals(SHA224withECDSA) || algoritma.equals(SHA256withECDSA) || algoritma.equals(SHA384withECDSA) || algoritma.equals(SHA512withECDSA))
			return true;
		return false;
	}

	/** 
	 * map hash algorithm OID codes to corresponding signature algorithm OID codes
	 * @param hashAlgOID : String, hash algorithm OID
	 * @return String signature algorithm OID
	 */
	public static String mapHashOIDToSignatureAlgorithmOID(String hashAlgOID)
	{
		if(hashAlgOID == null)
			return null;
		if(hashAlgOID.equals("1.3.14.3.2.26")) // SHA1withRSA
			return SHA1withRSA;
		if(hashAlgOID.equals("2.16.840.1.101.3.4.2.4")) // SHA224withRSA
			return SHA224withRSA;
		if(hashAlgOID.equals("2.16.840.1.101.3.4.2.1")) // SHA256withRSA
			return SHA256withRSA;
		if(hashAlgOID.equals("2.16.840.1.101.3.4.2.2")) // SHA384withRSA
			return SHA384withRSA;
		if(hashAlgOID.equals("2.16.840.1.101.3.4.2.3")) // SHA512withRSA
			return SHA512withRSA;
		if(hashAlgOID.equals("1.0.10118.3.0.55")) // WHIRLPOOLwithRSA
			return WHIRLPOOLwithRSA;
		return null;
	}

	/** 
	 *  checks the passed signature generated over the original data with the matching private
	 *  key whose public key is passed.it is assumed that a digest algorithm (SHA1, SHA224, SHA256, SHA384, SHA512 or
	 *  WHIRLPOOL) is used to calculate the hash of original data and the resulting hash value
	 *  is signed using a modified RSA signature by adding the appropriate prefixes to hash
	 *  value
	 *  @param signatureBytes : byte[], signature bytes
	 *  @param signerPublicKey : PublicKey, signer's public key
	 *  @param originalBytes : byte[], original data which is signed
	 *  @return boolean signature verification yes or no
	 */
	public static boolean verifyPKCS1Signature(byte[] signatureBytes, PublicKey signerPublicKey, byte[] originalBytes)
	{
		try
		{
			// Every verify path runs the same order: raw RSA, length check, padding strip with
			// structure check, then DigestInfo decode. Later steps index the bytes, so none may
			// run before the checks above it.
			byte[] decResult = decryptRSASignature(signatureBytes, signerPublicKey); 
			// A block with the wrong length is rejected before parsing, so a shorter value that
			// happens to begin with 01 FF cannot pass.
			if(!hasModulusLength(decResult, signerPublicKey))
				return false;
			byte[] dinfoBytes = removePaddingFromDecryptedSignature(decResult);
			if(dinfoBytes == null)
				return false;
			DigestInfo dinfo = new DigestInfo("dinfo");
			dinfo.decode(dinfoBytes);
			AlgorithmIdentifier algId = dinfo.getDigestAlgorithmIdentifier();
			// The digest OID comes from the signature itself, so the data is hashed with whatever
			// algorithm the signer named; no expected algorithm is enforced here.
			String algObjIdStr = (String)algId.getalgorithm().getValue();
			byte[] hashBytes1 = HashFabrikasi.hashAl(originalBytes, algObjIdStr);
			byte[] hashBytes2 = (byte[])dinfo.getDigest().getValue();
			return areByteArraysEqual(hashBytes1, hashBytes2);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return false;
	}

	/**
	 *  checks the passed signature generated over the original data (hashed before) with the matching private
	 *  key whose public key is passed.it is assumed that a digest algorithm (SHA1, SHA224, SHA256, SHA384, SHA512 or
	 *  WHIRLPOOL) is used to calculate the hash of original data and the resulting hash value
	 *  is signed using a modified RSA signature by adding the appropriate prefixes to hash
	 *  value
	 *  @param signatureBytes : byte[], signature bytes
	 *  @param signerPublicKey : PublicKey, signer's public key
	 *  @param hashBytes : byte[], hash bytes
	 *  @return boolean signature verification yes or no
	 */
	public static boolean verifyPKCS1SignatureWithReadyHash(byte[] signatureBytes, PublicKey signerPublicKey, byte[] hashBytes)
	{
		try
		{
			// Unlike the other verify methods, the digest algorithm in DigestInfo is not read;
			// only the digest bytes are compared with the given hash.
			byte[] decResult = decryptRSASignature(signatureBytes, signerPublicKey); 
			if(!hasModulusLength(decResult, signerPublicKey))
				return false;
			byte[] dinfoBytes = removePaddingFromDecryptedSignature(decResult);
			if(dinfoBytes == null)
				return false;
			DigestInfo dinfo = new DigestInfo("dinfo");
			dinfo.decode(dinfoBytes);
			byte[] hashBytes2 = (byte[])dinfo.getDigest().getValue();
			return areByteArraysEqual(hashBytes, hashBytes2);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return false;
	}

	/**
	 *  checks the passed signature generated over the original data with matching private
	 *  key whose public key is passed.it is assumed that a digest algorithm (SHA1, SHA224, SHA256, SHA384, SHA512 or
	 *  WHIRLPOOL) is used to calculate the hash of original data and the resulting hash value
	 *  is signed using a modified RSA signature by adding the appropriate prefixes to hash
	 *  value.this method also checks whether the signature algorithm OID code appropriately match
	 *  the hash algorithm OID code or not 
	 *  @param signatureBytes : byte[] = signature bytes
	 *  @param signerPublicKey : PublicKey = signer's public key
	 *  @param originalBytes : byte[], original data
	 *  @param signatureAlgorithmOIDStr : String = signature algorithm OID code which must agreed with
	 *  hash algorithm OID code (e.g. SHA1 with SHA1withRSA )
	 *  @return boolean signature verification yes or no
	 */
	public static boolean verifyPKCS1SignatureWithAlgorithmCheck(byte[] signatureBytes, PublicKey signerPublicKey, byte[] originalBytes, String signatureAlgorithmOIDStr) 
	{
		try
		{
			// Returns false for OIDs outside the supported list before any RSA work; an ECDSA OID
			// passes this check but matches no branch below, so no algorithm check applies to it.
			if(!algoritmaDesteklenmeKontrolu(signatureAlgorithmOIDStr))
				return false;
			byte[] decResult = decryptRSASignature(signatureBytes, signerPublicKey); 
			if(!hasModulusLength(decResult, signerPublicKey))
				return false;
			byte[] dinfoBytes = removePaddingFromDecryptedSignature(decResult);
			if(dinfoBytes == null)
				return false;
			DigestInfo dinfo = new DigestInfo("dinfo");
			// A malformed DigestInfo yields false here instead of reaching the outer catch and
			// printing a stack trace.
			try
			{
				dinfo.decode(dinfoBytes);
			}
			catch(DecodeException dexc)
			{
				return false;
			}
			AlgorithmIdentifier algId = dinfo.getDigestAlgorithmIdentifier();
			String algObjIdStr = (String)algId.getalgorithm().getValue();
			// Each RSA signature OID must pair with exactly one digest OID; a mismatch, such as
			// SHA256withRSA over a SHA-1 DigestInfo, fails before any hashing.
			if(signatureAlgorithmOIDStr.equals(SHA1withRSA))
			{
				if(!algObjIdStr.equals("1.3.14.3.2.26"))
					return false;
			}
			else if(signatureAlgorithmOIDStr.equals(SHA224withRSA))
			{
				if(!algObjIdStr.equals("2.16.840.1.101.3.4.2.4"))
					return false;
			}
			else if(signatureAlgorithmOIDStr.equals(SHA256withRSA))
			{
				if(!algObjIdStr.equals("2.16.840.1.101.3.4.2.1"))
					return false;
			}
			else if(signatureAlgorithmOIDStr.equals(SHA384withRSA))
			{
				if(!algObjIdStr.equals("2.16.840.1.101.3.4.2.2"))
					return false;
			}
			else if(signatureAlgorithmOIDStr.equals(SHA512withRSA))
			{
				if(!algObjIdStr.equals("2.16.840.1.101.3.4.2.3"))
					return false;
			}
			else if(signatureAlgorithmOIDStr.equals(WHIRLPOOLwithRSA))
			{
				if(!algObjIdStr.equals("1.0.10118.3.0.55"))
					return false;
			}
			byte[] hashBytes1 = HashFabrikasi.hashAl(originalBytes, algObjIdStr);
			byte[] hashBytes2 = (byte[])dinfo.getDigest().getValue();
			return areByteArraysEqual(hashBytes1, hashBytes2);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return false;
	}

	/**
	 * decrypts signature using RSA algorithm with signer's public key and returns 
	 * decrypted signature
	 * @param signatureBytes : byte[], signature bytes
	 * @param signerPublicKey : PublicKey, signers's public key
	 * @return byte[] decrypted signature
	 */
	public static byte[] decryptRSASignature(byte[] signatureBytes, PublicKey signerPublicKey)
	{
		try
		{
			RSAPublicKey rsaPubKey = (RSAPublicKey)signerPublicKey;
			// Signum 1 reads the bytes as unsigned, so a signature whose top bit is set does not
			// become negative.
			BigInteger sig = new BigInteger(1, signatureBytes);
			// Textbook RSA public operation, s^e mod n, with no padding check; the caller must
			// strip and check padding itself.
			BigInteger res = sig.modPow(rsaPubKey.getPublicExponent(), rsaPubKey.getModulus());
			// toByteArray drops leading zero bytes and may add a sign byte, so the length is not
			// always the modulus length; hasModulusLength depends on this.
			byte[] resBytes = res.toByteArray();
			return resBytes;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}

	/** 
	 * removes paddings in decrypted signature and returns DigestInfo
	 * PKCS1 v1.5 modified RSA signature i.e. ( decrypt padded_data ) = signature;
	 * padded_data = padding starting with 01FFFF...FF00 followed by DigestInfo 
	 * DigestInfo ::= Sequence{digestAlgorithmIdentifier AlgorithmIdentifier OType
	 *				  , Digest OctetString}
	 * Algorithm OType = OID of digest algorithm
	 * Digest OType = byte value of digest
	 * @param decryptedSignatureBytes : byte[], decrypted signature bytes
	 * @return byte[] decrypted signature with paddings removed
	 * 					returns null if signature format is incorrect
	 */
	public static byte[] removePaddingFromDecryptedSignature(
			byte[] decryptedSignatureBytes)
	{
		
		try{
			int index;
			// Accepts the block with or without its leading 00, because BigInteger output drops
			// it; for example 00 01 FF.. from a k-byte block arrives as 01 FF.. of k-1 bytes.
			if(decryptedSignatureBytes[0] == (byte)0x01)
				index = 1;
			else if(decryptedSignatureBytes[0] == (byte)0 && decryptedSignatureBytes[1] == (byte)0x01)
				index = 2;
			else
				return null;
			int padStart = index;
			// Runs to the first non-FF byte; a block that is all FF runs past the end and is
			// caught below as a null result.
			while(decryptedSignatureBytes[index] == (byte)0xFF)
				++index;
			// At least 8 bytes of FF padding are required.
			if(index - padStart < 8)
				return null;
			// The FF run must end in a single 00 separator; any other byte rejects the block.
			if(decryptedSignatureBytes[index] != (byte)0)
				return null;
			int valStart = index + 1;
			byte[] val = new byte[decryptedSignatureBytes.length-valStart];
			System.arraycopy(decryptedSignatureBytes, valStart, val, 0, val.length);
			// Only a DigestInfo whose DER lengths cover the remaining bytes exactly is returned,
			// so no trailing bytes can follow the digest.
			if(!isWellFormedDigestInfo(val))
				return null;
			return val;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}	

	/**
	 *  checks the passed ECDSA signature generated over the original data with matching private
	 *  key whose public key is passed.it is assumed that appropriate ECDSA algorithm (SHA1withECDSA,
	 *  SHA224withECDSA, SHA256withECDSA, SHA384withECDSA or SHA512withECDSA) is used
	 *  to calculate the signature value over the original data
	 *  @param signatureBytes : byte[], signature bytes
	 *  @param signerPublicKey : PublicKey, signers public key
	 *  @param originalBytes : byte[], original data which is signed
	 *  @param signatureAlgorithmOIDStr : String, signature algorithm OID code which must agreed with
	 *  hash algorithm OID code (e.g. SHA1 with SHA1withECDSA )
	 *  @return boolean signature verification yes or no
	 */
	public static boolean verifyECDSASignatureWithAlgorithmCheck(byte[] signatureBytes, PublicKey signerPublicKey, byte[] originalBytes, String signatureAlgorithmOIDStr)
	{
		try
		{
			if(!algoritmaDesteklenmeKontrolu(signatureAlgorithmOIDStr))
				return false;
			String signatureAlgorithmName = null;
			// The OID is mapped to a JCA algorithm name; RSA OIDs pass the support check above but
			// leave the name null and give false.
			if(signatureAlgorithmOIDStr.equals(SHA1withECDSA))
			{
				signatureAlgorithmName = "SHA1withECDSA";
			}
			else if(signatureAlgorithmOIDStr.equals(SHA224withECDSA))
			{
				signatureAlgorithmName = "SHA224withECDSA";
			}
			else if(signatureAlgorithmOIDStr.equals(SHA256withECDSA))
			{
				signatureAlgorithmName = "SHA256withECDSA";
			}
			else if(signatureAlgorithmOIDStr.equals(SHA384withECDSA))
			{
				signatureAlgorithmName = "SHA384withECDSA";
			}
			else if(signatureAlgorithmOIDStr.equals(SHA512withECDSA))
			{
				signatureAlgorithmName = "SHA512withECDSA";
			}
			if(signatureAlgorithmName == null)
				return false;
			// The standard provider chain verifies the signature; signature parse errors are
			// caught below and give false.
			Signature sigVerif = Signature.getInstance(signatureAlgorithmName);
			sigVerif.initVerify(signerPublicKey);
			sigVerif.update(originalBytes);
			return sigVerif.verify(signatureBytes);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return false;
	}

	/**
	 * prints out the passed byte array in hexadecimal format
	 * @param input : byte[], byte array to be printed
	 */
	public static void prettyPrint(byte[] input)
	{
		for(int i = 0; i<input.length; i++)
		{
			int value = input[i];
			// Bytes are signed in Java; adding 256 maps -1 to 255, which prints as ff.
			if(value < 0)
				value += 256;
			String astr = Integer.toString(value, 16);
			if(astr.length() == 1)
				astr = "0" + astr; 
			System.out.print(astr + " ");
		}
		System.out.println("");
	}

	/**
	 * tests whether two byte arrays are equal or not
	 * @param bar1 : byte[], byte array 1
	 * @param bar2 : byte[], byte array 2
	 * @return boolean indicating whether two byte arrays are equal or not
	 */
	private static boolean hasModulusLength(byte[] decResult, PublicKey signerPublicKey)
	{
		// decryptRSASignature returns null on failure, which counts as a mismatch here.
		if(decResult == null)
			return false;
		// k is the modulus length in bytes, rounded up; for example a 2048-bit modulus gives k =
		// 256.
		int k = (((RSAPublicKey)signerPublicKey).getModulus().bitLength() + 7) / 8;
		// A correct block is 00 01 FF..00 DigestInfo of k bytes; after BigInteger drops the
		// leading zero, exactly k-1 bytes remain, so 255 for a 2048-bit key.
		return decResult.length == k - 1;
	}

	/**
	 * Reads one DER header at pos and returns {contentStart, contentEnd}, or null if the tag
	 * differs or the content would run past the array.
	 */
	private static int[] derElement(byte[] der, int pos, int tag)
	{
		if(pos + 2 > der.length || der[pos] != (byte)tag)
			return null;
		int len = der[pos + 1] & 0xFF;
		int start = pos + 2;
		// Long-form length with 1 to 3 length bytes; for example 82 01 00 gives n = 2 and len =
		// 256. Indefinite length (n = 0) is rejected.
		if(len >= 0x80)
		{
			int n = len & 0x7F;
			if(n == 0 || n > 3 || start + n > der.length)
				return null;
			len = 0;
			for(int i = 0; i < n; i++)
				len = (len << 8) | (der[start + i] & 0xFF);
			start += n;
		}
		if(len > der.length - start)
			return null;
		return new int[]{start, start + len};
	}

	/**
	 * Shape check: SEQUENCE { SEQUENCE { OID [, NULL] }, OCTET STRING }, with the outer SEQUENCE
	 * and the digest each ending exactly at the array end.
	 */
	private static boolean isWellFormedDigestInfo(byte[] der)
	{
		int[] outer = derElement(der, 0, 0x30);
		if(outer == null || outer[1] != der.length)
			return false;
		int[] alg = derElement(der, outer[0], 0x30);
		if(alg == null)
			return false;
		int[] oid = derElement(der, alg[0], 0x06);
		// The OID must fit inside the AlgorithmIdentifier SEQUENCE.
		if(oid == null || oid[1] > alg[1])
			return false;
		// After the OID, only nothing or exactly an encoded NULL (05 00) may fill the rest of the
		// AlgorithmIdentifier.
		if(oid[1] != alg[1] && !(oid[1] + 2 == alg[1] && der[oid[1]] == (byte)0x05 && der[oid[1] + 1] == (byte)0))
			return false;
		// The digest OCTET STRING must start right after the AlgorithmIdentifier.
		int[] digest = derElement(der, alg[1], 0x04);
		return digest != null && digest[1] == der.length;
	}

	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2)
	{
		// Both arrays must be non-null; a null throws, and the callers' catch turns that into
		// false.
		if(bar1.length != bar2.length)
			return false;
		for(int i=0;i<bar1.length;i++)
		{
			if(bar1[i] != bar2[i])
				return false;
		}
		return true;
	}

}
