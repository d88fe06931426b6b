package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

/**
 * X.509 key usage extension; keyUsageBitString holds one '0'/'1' character per usage bit, in the
 * order digitalSignature through decipherOnly.
 */
public class KeyUsage extends Extension {
	
	/* BitString variable  "keyUsage" with fixed size of 9 bits: 
	 * digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement, keyCertSign, cRLSign
	 * encipherOnly,  decipherOnly
	 */	
	public static final String EXT_OBJ_ID = "2.5.29.15";
	/**
	 * Stays null after the default constructor, so the explanation and bit getters fail until
	 * decodeExtVal has filled it.
	 */
	private String keyUsageBitString;
	
	/**
	 * Default constructor for Key Usage Extension.
	 */
	public KeyUsage(){
		super("defaultKU");
		this.keyUsageBitString = null;
		ObjectID keyUsageObjId = new ObjectID("keyUsage");
		keyUsageObjId.setValue("2.5.29.15");
		this.setextnID(keyUsageObjId);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));
		this.setcritical(crit);
		this.commitElementUpdate();
	}

	/**
	 * Constructor for KeyUsage Extension with a name, criticality and String representation of key usage bits ("0" or "1").
	 * Example KeyUsage(name, false, "0001110000") will create a KeyUsage extension not critical with 3 bits "ON".
	 * If the ninth bit (decipherOnly) is set, the extension is encoded with two bytes, otherwise with a single byte.
	 */
	public KeyUsage(String name, boolean critical, String keyUsageBitsStr){
		super(name);
		this.keyUsageBitString = (keyUsageBitsStr.length()==8) ? keyUsageBitsStr + "0" : keyUsageBitsStr;
		BitString usageBits = new BitString("keyUsage");
		byte[] bitsVal = null;
		// Only the ninth character needs a second byte; for it the string must be at least 9
		// characters long, and any character after the ninth is ignored.
		if (keyUsageBitsStr.length()>8 && keyUsageBitsStr.charAt(8) == '1'){  // double byte
			 bitsVal = new byte[2];
			 String first8Str = keyUsageBitsStr.substring(0, 8);
			// Only the first 8 characters are parsed, so the input must be at least 8 characters
			// long and hold only '0' and '1', else substring or parseInt throws.
			int  first8Int = Integer.parseInt(first8Str, 2); // convert binary to integer
			// Maps 128..255 to a signed byte value, e.g. "10000110" is 134, stored as -122.
			if (first8Int > 127) first8Int = first8Int-256;
			bitsVal[0] = (byte) first8Int;
			// 128 sets only the top bit of the second byte, which is decipherOnly.
			bitsVal[1] = (byte) 128;
			usageBits.setValue(bitsVal);
			// The second byte carries one meaningful bit, so the other 7 are declared unused.
			usageBits.setNumberOfUnusedBits(7);
		}
		else {  // single byte
			bitsVal = new byte[1];
			String first8Str = keyUsageBitsStr.substring(0, 8);
			int  first8Int = Integer.parseInt(first8Str, 2);
			if (first8Int > 127) first8Int = first8Int-256;
			bitsVal[0] = (byte) first8Int;
			// Counts trailing zero characters from the eighth position backwards, so the encoding
			// drops unused low bits, e.g. "10100000" gives 5 unused bits.
			int unusedCount = 0;
			boolean foundSetBit=false;
			while (!foundSetBit && unusedCount<8){
				if (keyUsageBitsStr.charAt(7-unusedCount) == '1') foundSetBit=true;
				else unusedCount++;
			}
			usageBits.setValue(bitsVal);
			// With no bit set the count would reach 8, which is not a valid unused-bit count for
			// one byte, so 0 is used instead.
			if (foundSetBit) usageBits.setNumberOfUnusedBits(unusedCount);
			else usageBits.setNumberOfUnusedBits(0);
		}
		ObjectID keyUsageObjId = new ObjectID("keyUsage");
		keyUsageObjId.setValue("2.5.29.15");
		this.setextnID(keyUsageObjId);
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
		this.setcritical(crit);
		// The BitString is DER-encoded and wrapped in the OCTET STRING extension value.
		byte[] octBytes = usageBits.getEncoded();
		OctetString extOcts = new OctetString("extKeyUsage");
		extOcts.setValue(octBytes);
		this.setextnValue(extOcts);
		this.commitElementUpdate();
	}
	
	/**
	 * Decodes the ASN1Octet String representing the value of the KeyUsage.
	 * @param extValBytes
	 */
	public void decodeExtVal(byte[] extValBytes){
		BitString usageBits = new BitString("keyUsage");
		try {
			// Decode errors are swallowed; getValue may then yield no usable bytes and the next
			// lines fail.
			usageBits.decode(extValBytes);
		}catch (Exception exc) { }
		char[] kuChars = new char[9];
		byte[] usageBytes = (byte[]) usageBits.getValue();
		int b1 = usageBytes[0];
		if (b1 < 0) b1 = b1+256;
		String b1Str = Integer.toString(b1, 2); // convert to binary
		// Integer.toString drops leading zeros, e.g. 5 gives "101", padded to "00000101" so
		// position 0 stays digitalSignature.
		while (b1Str.length()<8){b1Str = "0" + b1Str;} // complete to 8 char length
		if (usageBytes.length == 2){  // extension has second byte
			int b2 = usageBytes[1];
			if (b2 < 0) b2 = b2+256;
			String b2Str = Integer.toString(b2, 2); // convert to binary
			while (b2Str.length()<8){b2Str = "0" + b2Str;} // complete to 8 char length
			// Only the top bit of the second byte is kept, giving the ninth character; the result
			// is always 9 characters long.
			keyUsageBitString = b1Str + b2Str.substring(0,1);  // first bit of the second byte
		}
		else keyUsageBitString	= b1Str + "0"; // single byte
		// The raw input bytes are kept as the extension value, not a re-encoding.
		OctetString extOcts = new OctetString("extKeyUsage", extValBytes);
		this.setextnValue(extOcts);
		this.commitElementUpdate();
	}
	
	/**
	 * Returns the KeyUsage explanations in English, separated by commas.
	 * @return String
	 */
	public String getExplanation(){
		// Bits are read by position 0 to 8, so keyUsageBitString must be at least 9 characters
		// long; strings built by decodeExtVal always are.
		String exp = "";
		if (this.keyUsageBitString.charAt(0)=='1'){  // Signature bit is set
			exp = exp + "Digital Signature";
		}
		if (this.keyUsageBitString.charAt(1)=='1'){  // Non-repudation bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Non-repudiation";
		}
		if (this.keyUsageBitString.charAt(2)=='1'){  // Key Encipherment bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Key Encipherment";
		}
		if (this.keyUsageBitString.charAt(3)=='1'){  // Data Encipherment bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Data Encipherment";
		}
		if (this.keyUsageBitString.charAt(4)=='1'){  // Key Agreement bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Key Agreement";
		}
		if (this.keyUsageBitString.charAt(5)=='1'){  // KeyCertSign bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "KeyCert Sign";
		}
		if (this.keyUsageBitString.charAt(6)=='1'){  // CRLSign bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "CRL Sign";
		}
		if (this.keyUsageBitString.charAt(7)=='1'){  // Encipher Only bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Encipher Only";
		}
		if (this.keyUsageBitString.charAt(8)=='1'){  // Decipher Only bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Decipher Only";
		}
		return exp;
	}

	/**
	 * Returns the KeyUsage explanations in Turkish
	 * @return String
	 */
	public String getTurkishExplanation(){
		// Same positions and order as getExplanation, with Turkish labels.
		String exp = "";
		if (this.keyUsageBitString.charAt(0)=='1'){  // Signature bit is set
			exp = exp + "Elektronik İmza";
		}
		if (this.keyUsageBitString.charAt(1)=='1'){  // Non-repudation bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "İnkar Edilemezlik";
		}
		if (this.keyUsageBitString.charAt(2)=='1'){  // Key Encipherment bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Anahtar Şifreleme";
		}
		if (this.keyUsageBitString.charAt(3)=='1'){  // Data Encipherment bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Veri Şifreleme";
		}
		if (this.keyUsageBitString.charAt(4)=='1'){  // Key Agreement bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Anahtar Anlaşması";
		}
		if (this.keyUsageBitString.charAt(5)=='1'){  // KeyCertSign bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Sertifika İmzalama";
		}
		if (this.keyUsageBitString.charAt(6)=='1'){  // CRLSign bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "İptal Listesi İmzalama";
		}
		if (this.keyUsageBitString.charAt(7)=='1'){  // Encipher Only bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Sadece Şifreleme";
		}
		if (this.keyUsageBitString.charAt(8)=='1'){  // Decipher Only bit is set
			if (exp.length()>0) exp = exp + ", ";
			exp = exp + "Sadece Deşifreleme";
		}
		return exp;
	}

	
	/**
	 * Returns the KeyUsage extension "Key Usage" title in English. 
	 * @return String "Key Usage"
	 * @see com.pelnovia.x509.Extension#getExtensionTitle()
	 */
	public String getExtensionTitle(){
		return "Key Usage";
	}
	
	/**
	 * Returns the KeyUsage extension "Key Usage" title in Turkish. 
	 * @return String "Anahtar Kullanımı"
	 * @see com.pelnovia.x509.Extension#getTurkishExtensionTitle()
	 */
	public String getTurkishExtensionTitle(){
		return "Anahtar Kullanımı";
	}
	
	
	/**
	 * Returns the String representation (length 9. each bit is stored separately) of the keyUsageBits. 
	 * Bits from first to last char: 
	 *  digitalSignature        (0),
	 *  nonRepudiation          (1),
	 *  keyEncipherment         (2),
	 *  dataEncipherment        (3),
	 *  keyAgreement            (4),
	 *  keyCertSign             (5),
	 *  cRLSign                 (6),
	 *  encipherOnly            (7),
	 *  decipherOnly            (8) 
	 * 
	 * @return
	 */
	public String getKeyUsageBits(){
		return this.keyUsageBitString;
	}
	
	
}
