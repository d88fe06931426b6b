/*
 * Wraps a Santuario XMLSignature and passes every call straight through except sign, which first
 * installs a provider whose Signature objects send the canonical SignedInfo bytes to an external
 * signer. The signer is chosen at signing time from the fields set on this wrapper: the Luna
 * object first, then the HSM object, else the smart card slot and key ID. These must be set before
 * sign, and the key in the sign context is never used. Only code in this package can construct the
 * wrapper.
 */
package com.pelnovia.xml.dsig.internal.dom;

import com.pelnovia.api.hsm.HsmImzaIslemNesnesi;
import com.pelnovia.api.hsm.LunaImzaIslemNesnesi;
import com.pelnovia.smyy.utils.Smartcard;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.List;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * XML imzasi. SignatureValue disindaki her isi (yerlestirme, referans ozetleri, dogrulama)
 * Santuario'nun JSR-105 imzasi yapar; SignatureValue'yu ise ayarlanan imzalayici olusturur:
 * Luna nesnesi, HSM nesnesi ya da (ikisi de yoksa) akilli karttaki anahtar kimligi ile slot.
 * Imza baglamindaki anahtar (EmptyRSAPrivateKey) yalnizca zorunlu alani doldurur, kullanilmaz.
 */
public class DOMXMLSignature implements XMLSignature {

	// Santuario'nun imzalamada kullanacagi java.security saglayicisini veren baglam ozelligi
	private static final String IMZA_SAGLAYICI_OZELLIGI = "org.jcp.xml.dsig.internal.dom.SignatureProvider";

	// desteklenen imza algoritmalari ve ozet algoritmalarinin OID degerleri
	private static final String[][] ALGORITMALAR = {
		{"SHA1withRSA", "1.3.14.3.2.26"},
		{"SHA224withRSA", "2.16.840.1.101.3.4.2.4"},
		{"SHA256withRSA", "2.16.840.1.101.3.4.2.1"},
		{"SHA384withRSA", "2.16.840.1.101.3.4.2.2"},
		{"SHA512withRSA", "2.16.840.1.101.3.4.2.3"}};

	/**
	 * The wrapped signature does the marshalling, the reference digests and the validation.
	 */
	private final XMLSignature imza;
	private LunaImzaIslemNesnesi liin;
	private HsmImzaIslemNesnesi hiin;
	private byte[] akilliKartKeyId;
	/**
	 * Stays 0 unless setSlotIndex is called.
	 */
	private int slotIndex;

	DOMXMLSignature(XMLSignature imza) {
		this.imza = imza;
	}

	public void setLunaImzaIslemNesnesi(LunaImzaIslemNesnesi liin) {
		this.liin = liin;
	}

	public void setHsmImzaIslemNesnesi(HsmImzaIslemNesnesi hiin) {
		this.hiin = hiin;
	}

	public void setAkilliKartKeyId(byte[] akilliKartKeyId) {
		this.akilliKartKeyId = akilliKartKeyId;
	}

	public void setSlotIndex(int slotIndex) {
		this.slotIndex = slotIndex;
	}

	/**
	 * A new provider on each call keeps it bound to this wrapper's signer fields. The property
	 * must be set before delegating, since Santuario reads it while it computes SignatureValue.
	 */
	public void sign(XMLSignContext signContext) throws MarshalException, XMLSignatureException {
		signContext.setProperty(IMZA_SAGLAYICI_OZELLIGI, new ImzalayiciSaglayici());
		imza.sign(signContext);
	}

	public boolean validate(XMLValidateContext validateContext) throws XMLSignatureException {
		return imza.validate(validateContext);
	}

	public String getId() {
		return imza.getId();
	}

	public KeyInfo getKeyInfo() {
		return imza.getKeyInfo();
	}

	public SignedInfo getSignedInfo() {
		return imza.getSignedInfo();
	}

	public List getObjects() {
		return imza.getObjects();
	}

	public XMLSignature.SignatureValue getSignatureValue() {
		return imza.getSignatureValue();
	}

	public KeySelectorResult getKeySelectorResult() {
		return imza.getKeySelectorResult();
	}

	public boolean isFeatureSupported(String feature) {
		return imza.isFeatureSupported(feature);
	}

	/*
	 * Kanonik SignedInfo baytlarini imzalar. Luna nesnesi veriyi kendisi ozetler; HSM nesnesi ve
	 * akilli kart ise ozetin DigestInfo yapisini alir ve yalnizca PKCS#1 dolgusunu ekler.
	 */
	private byte[] imzala(String ozetOid, byte[] veri) throws Exception {
		// The Luna path receives the raw bytes and does its own hashing, so no DigestInfo is built
		// for it.
		if (liin != null)
			return liin.hsmKullanarakBasitImzala(veri);
		// ozetOid is the digest OID from ALGORITMALAR, for example 2.16.840.1.101.3.4.2.1 for
		// SHA256withRSA, and it is used as the MessageDigest algorithm name.
		byte[] ozet = MessageDigest.getInstance(ozetOid).digest(veri);
		// A DigestInfo with NULL parameters is the block that PKCS#1 v1.5 signing wraps, so the
		// HSM and the card only pad it and sign it.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(ozetOid), DERNull.INSTANCE), ozet).getEncoded();
		if (hiin != null)
			return hiin.hsmKullanarakBasitImzala(digestInfo);
		return Smartcard.signWithID(slotIndex, digestInfo, akilliKartKeyId);
	}

	// Santuario'nun SignatureValue icin istedigi Signature nesnelerini bu imzaya baglar
	private class ImzalayiciSaglayici extends Provider {
		private static final long serialVersionUID = 1L;

		ImzalayiciSaglayici() {
			super("PelnoviaXMLImzalayici", "1.0", "SignatureValue imzalayicisi");
			for (final String[] algoritma : ALGORITMALAR) {
				// newInstance is overridden because Imzalayici is an inner class that needs this
				// wrapper, and the parameter is ignored. Each request yields a signer for its
				// row's digest OID; for example, SHA1withRSA gives 1.3.14.3.2.26.
				putService(new Provider.Service(this, "Signature", algoritma[0], Imzalayici.class.getName(), null, null) {
					public Object newInstance(Object parametre) {
						return new Imzalayici(algoritma[1]);
					}
				});
			}
		}
	}

	// imzalanacak baytlari toplar, sign cagrisinda imzalayiciya verir
	private class Imzalayici extends SignatureSpi {
		private final String ozetOid;
		private final ByteArrayOutputStream veri = new ByteArrayOutputStream();

		Imzalayici(String ozetOid) {
			this.ozetOid = ozetOid;
		}

		protected void engineInitSign(PrivateKey privateKey) {
			// Clearing on init stops bytes from an earlier signing from reaching the next one.
			veri.reset();
		}

		protected void engineUpdate(byte b) {
			veri.write(b);
		}

		protected void engineUpdate(byte[] b, int off, int len) {
			veri.write(b, off, len);
		}

		protected byte[] engineSign() throws SignatureException {
			byte[] imzaDegeri;
			try {
				// Checked exceptions from the signer are wrapped, because engineSign may only
				// throw SignatureException.
				imzaDegeri = imzala(ozetOid, veri.toByteArray());
			} catch (Exception exc) {
				throw new SignatureException(exc);
			}
			// A null result is turned into an exception instead of being returned as the signature
			// value.
			if (imzaDegeri == null)
				throw new SignatureException("Imzalayici imza degeri uretemedi");
			return imzaDegeri;
		}

		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			// Verification is refused; validate never installs this provider.
			throw new InvalidKeyException("Yalnizca imzalama yapilir");
		}

		protected boolean engineVerify(byte[] sigBytes) {
			return false;
		}

		@SuppressWarnings("deprecation")
		protected void engineSetParameter(String param, Object value) {
		}

		@SuppressWarnings("deprecation")
		protected Object engineGetParameter(String param) {
			return null;
		}
	}
}
