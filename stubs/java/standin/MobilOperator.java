package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.apache.axis.message.MessageElement;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Stand-in for the mobile operators' signature services (MSSP) and their subscribers' SIM cards, shared by the three
 * operator client stand-ins (Turkcell's Axis client, the Avea client, the Vodafone client). A subscriber's SIM holds
 * TestPKI's signer key and certificate; the subscribers' numbers come from the system property
 * {@code standin.mobil.gsmNo} (comma separated, default 905551234567). Any other number is unknown to the operator
 * (ETSI TS 102 204 status 105, UNKNOWN_CLIENT).
 */
public final class MobilOperator {

	/** ETSI TS 102 204 status codes the stand-ins answer. */
	public static final int BILINMEYEN_ABONE = 105, SERTIFIKA_KAYITLI = 408, IMZA_GECERLI = 502, TALEP_ALINDI = 100;

	private MobilOperator() {
	}

	/** The certificate on the subscriber's SIM, or null for a number the operator does not know. */
	public static X509Certificate sertifika(String gsmNo) throws Exception {
		String aboneler = System.getProperty("standin.mobil.gsmNo", "905551234567");
		return gsmNo != null && Arrays.asList(aboneler.split(",")).contains(gsmNo) ? TestPKI.get().signer : null;
	}

	/**
	 * The SIM signs the digest it is sent (PKCS#1 v1.5 over the DigestInfo; the digest algorithm is told by the
	 * digest's length) and the operator answers an XML signature holding the signature value and the signer's
	 * certificate, the two elements the toolkit reads from it.
	 */
	public static byte[] imzala(String gsmNo, byte[] ozet) throws Exception {
		X509Certificate sertifika = sertifika(gsmNo);
		if (sertifika == null)
			return null;
		AlgorithmIdentifier alg = new AlgorithmIdentifier(ozet.length == 20 ? OIWObjectIdentifiers.idSHA1
				: ozet.length == 28 ? NISTObjectIdentifiers.id_sha224 : ozet.length == 48 ? NISTObjectIdentifiers.id_sha384
				: ozet.length == 64 ? NISTObjectIdentifiers.id_sha512 : NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
		Signature s = Signature.getInstance("NONEwithRSA");
		s.initSign(TestPKI.get().signerKey);
		s.update(new DigestInfo(alg, ozet).getEncoded(ASN1Encoding.DER));
		Base64.Encoder b64 = Base64.getEncoder();
		// The answer has no SignedInfo, which an XML Signature must contain. A reader that
		// validates it as XML-DSig would reject it.
		return ("<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignatureValue>" + b64.encodeToString(s.sign())
				+ "</SignatureValue><KeyInfo><X509Data><X509Certificate>" + b64.encodeToString(sertifika.getEncoded())
				+ "</X509Certificate></X509Data></KeyInfo></Signature>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The signature profile's elements a profile query answers for a subscriber: the certificate's issuer name
	 * (base64 DER), its SHA-256 hash (base64) and its serial number (decimal); null for an unknown number.
	 */
	public static MessageElement[] profil(String gsmNo) throws Exception {
		X509Certificate sertifika = sertifika(gsmNo);
		if (sertifika == null)
			return null;
		Base64.Encoder b64 = Base64.getEncoder();
		MessageElement hash = new MessageElement("", "CertHash");
		hash.addChild(oge("DigestValue", b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(sertifika.getEncoded()))));
		return new MessageElement[] { oge("certIssuerDN-DER", b64.encodeToString(sertifika.getIssuerX500Principal().getEncoded())),
				hash, oge("CertSerialNumber", sertifika.getSerialNumber().toString()) };
	}

	private static MessageElement oge(String ad, String deger) throws Exception {
		MessageElement e = new MessageElement("", ad);
		e.addTextNode(deger);
		return e;
	}
}
