package com.pelnovia.smyy.utils;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.pkcs1.RSAPublicKey;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;

/**
 * Akilli karttaki ACIK anahtar sinifidir
 */
public class AkilliKarttakiAcikAnahtar {
	/**
	 * The arrays are stored as given, without copying; later changes by the caller show through
	 * the getters.
	 */
	private byte [] modulusBytes;
	private byte [] publicExponentBytes;
	private byte [] idBytes;
	private byte [] labelBytes;
	
	/**
	 * Parametre olarak gelen bilgileri alarak yeni bir AkilliKarttakiAcikAnahtar objesi olusturan constructor
	 * 
	 * @param keyModulusBytes anahtar modulus bilgileri (byte dizisi olarak)
	 * @param keyPublicExponentBytes anahtar public exponent bilgileri (byte dizisi olarak)
	 * @param keyIdBytes anahtar ID degeri (byte dizisi olarak)
	 * @param keyLabelBytes anahtar etiket bilgisi (byte dizisi olarak)
	 */
	public AkilliKarttakiAcikAnahtar (final byte [] keyModulusBytes, final byte [] keyPublicExponentBytes, final byte [] keyIdBytes, final byte [] keyLabelBytes) {
		this.modulusBytes = keyModulusBytes;
		this.publicExponentBytes = keyPublicExponentBytes;
		this.idBytes = keyIdBytes;
		this.labelBytes = keyLabelBytes;
	}
	
	/**
	 * Bu obje icerisindeki acik anahtar bilgilerinden bir SubjectPublicKeyInfo objesi uretip donduren metot
	 * 
	 * @return Bu obje tarafindan temsil edilen acik anahtar
	 */
	public SubjectPublicKeyInfo getKeyAsSubjectPublicKeyInfo() {
		//SubjectPublicKeyInfo
		// AlgorithmIdentifier
		ObjectID rsaObjId = new ObjectID ("RSA");
		// rsaEncryption OID with NULL parameters, the usual RSA public key algorithm identifier.
		rsaObjId.setValue ("1.2.840.113549.1.1.1");
		Null parNull = new Null ("Null_par");
		Any anyNull = new Any ("Any_null");
		anyNull.setValue (parNull);
		
		// The "SHA1_RSA" name is only a label; the algorithm is the RSA OID set above.
		AlgorithmIdentifier algId = new AlgorithmIdentifier ("SHA1_RSA");
		algId.setalgorithm (rsaObjId);
		algId.setparameters (anyNull);
		algId.commitElementUpdate();
		// BIT STRING
		RSAPublicKey rpk = new RSAPublicKey ("rpk");
		ASN1Integer modInt = new ASN1Integer ("modInt");
		// Signum 1 reads the bytes as unsigned, so a leading byte such as 0x80 still gives a
		// positive modulus. An empty array gives zero.
		BigInteger modBigInt = new BigInteger (1, modulusBytes);
		modInt.setValue (modBigInt);
		ASN1Integer expInt = new ASN1Integer ("expInt");
		BigInteger expBigInt = new BigInteger (1, publicExponentBytes);
		expInt.setValue (expBigInt);
		rpk.setmodulus (modInt);
		rpk.setpublicExponent(expInt);
		rpk.commitElementUpdate();
		// The RSAPublicKey DER bytes become the BIT STRING content, as SubjectPublicKeyInfo
		// requires.
		byte [] rpkBytes = rpk.getEncoded();
		BitString rpkBits = new BitString ("rpkBits");
		rpkBits.setValue (rpkBytes);
		// SubjectPublicKeyInfo
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo ("spki");
		spki.setalgorithm (algId);
		spki.setsubjectPublicKey (rpkBits);
		// Rebuild the elements so the algorithm and key set above are encoded.
		spki.commitElementUpdate();
		return spki;	
	}
	
	/**
	 * Bu obje tarafindan sarmalanan acik anahtarin modulus bilgisini byte dizisi olarak donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan acik anahtarin modulus bilgisini byte dizisi olarak
	 */
	public byte [] getKeyModulusBytes() {
		return this.modulusBytes;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan acik anahtarin public exponent bilgisini byte dizisi olarak donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan acik anahtarin public exponent bilgisini byte dizisi olarak
	 */
	public byte [] getKeyPublicExponentBytes() {
		return this.publicExponentBytes;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan acik anahtarin ID bilgisini donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan acik anahtarin ID bilgisini byte dizisi olarak
	 */
	public byte [] getIdBytes() {
		return this.idBytes;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan acik anahtarin etiket bilgisini donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan acik anahtarin etiket bilgisini byte dizisi olarak
	 */
	public byte [] getLabelBytes() {
		return this.labelBytes;
	}
}
