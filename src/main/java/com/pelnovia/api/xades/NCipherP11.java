/*
 * Drives a signing token through Smartcard as a state machine kept in status. The steps are:
 * loading the native library (0 to 1), initialising the vendor library (1 to 2), opening a session
 * on slot 0 (2 to 3), PIN login (3 to 4), choosing a signing certificate (to 5), and confirming it
 * against loaded root certificates and a private key (5 to 6). Most steps return 13 when called in
 * the wrong state, 11 after success, and 12 when they throw or the library call fails. Key
 * listings fill caches that the label lookups read, and signing sends a DER DigestInfo over a
 * SHA-1 digest to the token.
 */
package com.pelnovia.api.xades;

import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.pkcs1.DigestInfo;
import com.pelnovia.smyy.utils.AkilliKarttakiAcikAnahtar;
import com.pelnovia.smyy.utils.AkilliKarttakiGizliAnahtar;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class NCipherP11 {
	public static final int DURUM_HSM_OTURUMU_ACILDI = 3;
	
	public static final int DURUM_HSM_LOGIN_TAMAM = 4;
	
	public static final int DURUM_IMZA_SERTIFIKASI_BELIRLENMIS = 5;
	
	public static final int DURUM_IMZA_SERTIFIKASI_DOGRULANMIS = 6;
	
	public static final int SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI = 31;
	
	public static final int SERTIFIKA_BELIRTILEN_GIZLI_ANAHTARLA_ESLENIK_DEGIL = 32;
	
	/**
	 * The values mean: 0 fresh, 1 native library loaded, 2 vendor library initialised, and 3 to 6
	 * as the DURUM constants. Most public methods check this value before acting.
	 */
	private int status;
	
	private String pkcs11DLLFilename;
	
	// Set ve Get metotları yoktur.
	private int slotIndeks = 0;
	
	/**
	 * Filled by akilliKarttanTumGizliAnahtarlariOku and reset to null when that call is refused or
	 * fails. The label and id lookups read only this cache.
	 */
	private AkilliKarttakiGizliAnahtar[] tumGizliAnahtarlar;
	
	private AkilliKarttakiAcikAnahtar[] tumAcikAnahtarlar;
	
	private Certificate imzadaKullanilacakSertifika;
	
	private byte[] imzadaKullanilacakGizliAnahtarId;
	
	/**
	 * Holds the certificates added by shsSertifikasiYukle. They are used both to find the issuer
	 * of the signing certificate and to build the chain up to a self-signed root.
	 */
	private Vector kokSertifikalar;
	
	private Vector sonDogrulamaZincir;
	
	/**
	 * Holds the first entry of kokSertifikalar that verified the signing certificate in the last
	 * check.
	 */
	private Certificate shsCert;
	
	/**
	 * Set to 13 only by akilliKarttaBasitImzaOlustur when it is called in the wrong state; nothing
	 * here resets it.
	 */
	private int hataDetay;
	
	/**
	* Constructor (Kurucu).
	*/ 
	public NCipherP11() {
		status = 0;
		hataDetay = 0;
		kokSertifikalar = new Vector();
		sonDogrulamaZincir = new Vector();
	}
	
	public int jniKutuphanesiYukle(String jniKutuphanesiDosyaAdi) {
		try {
			// The native library loads at most once per instance. Finalising leaves status at 1,
			// so a later call here is still refused.
			if(status != 0) {
				return 13;
			}
			System.loadLibrary(jniKutuphanesiDosyaAdi);
			status = 1;
			return 11;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return 12;
		}
		catch(UnsatisfiedLinkError err) {
			// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to be
			// reported as 12.
			err.printStackTrace();
			return 12;
		}
	}
	
	/**
	 * Behaves like the String overload, but loads from an absolute path instead of searching
	 * java.library.path.
	 */
	public int jniKutuphanesiYukle(File jniKutuphanesiDosyasi) {
		try {
			if(status != 0) {
				return 13;
			}
			System.load(jniKutuphanesiDosyasi.getAbsolutePath());
			status = 1;
			return 11;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return 12;
		}
		catch(UnsatisfiedLinkError err) {
			err.printStackTrace();
			return 12;
		}
	}
	
	public int akilliKartFirmaKutuphanesiYukle(String firmaKutuphanesiDosyaAdi) {
		try {
			if(status != 1) {
				return 13;
			}
			// On success the vendor library file name is recorded. Any other result leaves status
			// at 1 and prints the returned code.
			int x = Smartcard.initializeSmartCardEnvironment(firmaKutuphanesiDosyaAdi);
			if(x == Smartcard.OK) {
				status = 2;
				pkcs11DLLFilename = firmaKutuphanesiDosyaAdi;
				return 11;
			}
			else {
				System.out.println("kutuphane yukle = " + x);
			}
			return 12;
		}
		catch(Exception exc) {
			return 12;
		}
	}
	
	public int akilliKartOturumuAc() {
		try {
			if(status != 2) {
				return 13;
			}
			// slotIndeks is never assigned in this class, so the session always opens on slot 0.
			int openSessionRes = Smartcard.openSession(slotIndeks);
			if(openSessionRes == Smartcard.OK) {
				status = 3;
				return 11;
			}
			else {
				System.out.println("OpenSessionRes = " + openSessionRes);
			}
			return 12;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return 12;
		}
	}
	
	public Vector akilliKarttanTumGizliAnahtarlariOku() {
		try {
			// Status 5 is excluded, so keys cannot be listed after a certificate is chosen until
			// verification moves status to 6.
			if(status == 3 || status == 4 || status == 6) {
				tumGizliAnahtarlar = Smartcard.readAllPrivateKeys(slotIndeks);
				Vector res = new Vector();
				for(int i = 0; i < tumGizliAnahtarlar.length; i++) {
					// Only the id bytes are returned, in the token's order; labels are read
					// afterwards from the cache.
					res.addElement(tumGizliAnahtarlar[i].getIdBytes());
				}
				return res;
			}
			tumGizliAnahtarlar = null;
			return null;
		}
		catch(Exception exc) {
			tumGizliAnahtarlar = null;
			exc.printStackTrace();
			return null;
		}
	}
	
	public String[] akilliKartGizliAnahtarEtiketleriniGetir() {
		try {
			if(this.tumGizliAnahtarlar == null) {
				return null;
			}
			String res[] = new String[tumGizliAnahtarlar.length];
			for(int i = 0; i < tumGizliAnahtarlar.length; i++) {
				// Labels are decoded with the platform default charset.
				// verilenGizliAnahtarEtiketiIcinIdGetir encodes the search label the same way, so
				// the comparison is consistent on one machine.
				res[i] = new String(tumGizliAnahtarlar[i].getLabelBytes());
			}
			return res;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	public byte[] verilenGizliAnahtarEtiketiIcinIdGetir(String etiket) {
		try {
			if(this.tumGizliAnahtarlar == null) {
				return null;
			}
			
			byte[] etiketBytes = etiket.getBytes();
			
			// Returns the id of the first key whose label bytes match exactly; no match, or an
			// empty cache, yields null.
			for(int i = 0; i < tumGizliAnahtarlar.length; i++) {
				if(areByteArraysEqual(etiketBytes, this.tumGizliAnahtarlar[i].getLabelBytes())) {
					return this.tumGizliAnahtarlar[i].getIdBytes();
				}
			}
			
			return null;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	public Vector akilliKarttanTumAcikAnahtarlariOku() {
		try {
			// Follows the same state rule and caching as the private-key listing, but for public
			// keys.
			if(status == 3 || status == 4 || status == 6) {
				tumAcikAnahtarlar = Smartcard.readAllPublicKeys(slotIndeks);
				Vector res = new Vector();
				for(int i = 0; i < tumAcikAnahtarlar.length; i++) {
					res.addElement(tumAcikAnahtarlar[i].getIdBytes());
				}
				return res;
			}
			tumAcikAnahtarlar = null;
			return null;
		}
		catch(Exception exc) {
			tumAcikAnahtarlar = null;
			exc.printStackTrace();
			return null;
		}
	}
	
	public String[] akilliKartAcikAnahtarEtiketleriniGetir() {
		try {
			if(this.tumAcikAnahtarlar == null) {
				return null;
			}
			String res[] = new String[tumAcikAnahtarlar.length];
			for(int i = 0; i < tumAcikAnahtarlar.length; i++) {
				res[i] = new String(tumAcikAnahtarlar[i].getLabelBytes());
			}
			return res;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	public byte[] akilliKarttanAcikAnahtarIceriginiGetir(String etiket) {
		try {
			if(this.tumAcikAnahtarlar == null) {
				return null;
			}
			
			byte[] etiketBytes = etiket.getBytes();
			
			for(int i = 0; i < tumAcikAnahtarlar.length; i++) {
				if(areByteArraysEqual(etiketBytes, this.tumAcikAnahtarlar[i].getLabelBytes())) {
					// Returns the public key in SubjectPublicKeyInfo encoding for the first key
					// whose label matches.
					return this.tumAcikAnahtarlar[i].getKeyAsSubjectPublicKeyInfo().getEncoded();
				}
			}
			
			return null;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	public int akilliKartLogin(String pin) {
		try {
			// Login works only straight after the session opens. A locked PIN returns 17 and any
			// other refusal returns 14.
			if(status != 3) {
				return 13;
			}
			int loginrv = Smartcard.login(slotIndeks, pin);
			if(loginrv == Smartcard.OK) {
				status = 4;
				return 11;
			}
			else if (loginrv == Smartcard.PIN_LOCKED) {
					return 17;
			}
			else {
				System.out.println("LoginRV = " + loginrv);
			}
			return 14;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return 12;
		}
	}
	
	public int shsSertifikasiYukle(File shsSertifikaDosyasi) {
		try {
			// The local shsCert below shadows the field, so loading a root leaves the field
			// untouched. There is no state or duplicate check, so each call appends another
			// candidate root.
			FileInputStream fis = new FileInputStream(shsSertifikaDosyasi);
			byte[] shsCertBytes = new byte[fis.available()];
			fis.read(shsCertBytes);
			fis.close();
			
			Certificate shsCert = new Certificate("shsCert");
			shsCert.decode(shsCertBytes);
			kokSertifikalar.addElement(shsCert);
			return 11;
		}
		catch(Exception exc) {
			return 12;
		}
	}
	
	public int shsSertifikasiYukle(byte[] sertifikaByteDizisi) {
		try {
			Certificate yeniShsCert = new Certificate("shsCert");
			yeniShsCert.decode(sertifikaByteDizisi);
			kokSertifikalar.addElement(yeniShsCert);
			return 11;
		}
		catch(Exception exc) {
			return 12;
		}
	}
	
	/**
	 * No prior state is checked. A successful decode sets status to 5, the only state in which
	 * imzadaKullanilacakSertifikayiDogrula proceeds; a failed decode clears the certificate but
	 * leaves status as it was.
	 */
	public int imzalamadaSertifikayiDisaridanKullan(byte[] sertifikaBytes) {
		try {
			this.imzadaKullanilacakSertifika = new Certificate("cert");
			this.imzadaKullanilacakSertifika.decode(sertifikaBytes);
			status = NCipherP11.DURUM_IMZA_SERTIFIKASI_BELIRLENMIS;
			return 11;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			this.imzadaKullanilacakSertifika = null;
			return 12;
		}
	}
	
	/**
	 * The first root that verifies the certificate becomes shsCert, and the chain is built from
	 * that root. The chain therefore starts at the issuer and omits the signing certificate.
	 */
	public int imzadaKullanilacakSertifikayiDogrula(byte[] gizliAnahtarId) {
		try {
			if(status != 5) {
				return 13;
			}
			
			boolean verif = false;
			for(int i = 0; i < this.kokSertifikalar.size(); i++) {
				verif = SertifikaFabrikasi.verifyCertificate(this.imzadaKullanilacakSertifika
						, (Certificate)this.kokSertifikalar.elementAt(i));
				if(verif) {
					this.shsCert = (Certificate)this.kokSertifikalar.elementAt(i);
					break;
				}
			}
			
			if(verif) {
				
				this.sonDogrulamaZincir = getHierarchyFromSet(this.shsCert, this.kokSertifikalar);
				if(this.sonDogrulamaZincir.size() == 0) {
					return NCipherP11.SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI;
				}
				
				// Sertifikanın verilen gizli anahtarla eşlenik olduğunu, test verisi imzalayıp doğrulayarak kontrol et.
				byte[] tbsBytes = new String("deneme").getBytes();
				
				// The signer reads the key id from this field, so it must be set before signing.
				// Status is still 5, which akilliKarttaBasitImzaOlustur accepts. The id is kept
				// after a match and cleared after a mismatch.
				this.imzadaKullanilacakGizliAnahtarId = gizliAnahtarId;
				byte[] imzaBytes = this.akilliKarttaBasitImzaOlustur(tbsBytes);
				
				// The token signs a DigestInfo over SHA-1, which is the structure SHA1withRSA
				// checks, so a key that pairs with the certificate's RSA public key verifies.
				Signature verifier = Signature.getInstance("SHA1withRSA");
				CertificateFactory cfac = CertificateFactory.getInstance("X.509");
				X509Certificate vrfCert = (X509Certificate)cfac.generateCertificate(
						new ByteArrayInputStream(this.imzadaKullanilacakSertifika.getEncoded()));
				verifier.initVerify(vrfCert);
				verifier.update(tbsBytes);
				if(verifier.verify(imzaBytes)) {
					status = NCipherP11.DURUM_IMZA_SERTIFIKASI_DOGRULANMIS;
					return 11;
				}
				else {
					this.imzadaKullanilacakGizliAnahtarId = null;
					return NCipherP11.SERTIFIKA_BELIRTILEN_GIZLI_ANAHTARLA_ESLENIK_DEGIL;
				}
			}
			
			return NCipherP11.SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return 12;
		}
	}
	
	/**
	 * Returns the chosen certificate in encoded form, whether or not it has been verified.
	 */
	public byte[] imzadaKullanilacakSertifikayiGetir() {
		if(this.imzadaKullanilacakSertifika != null) {
			return this.imzadaKullanilacakSertifika.getEncoded();
		}
		return null;
	}
	
	public byte[] akilliKarttaBasitImzaOlustur(byte[] tbsBytes) {
		try {
			// Only states 5 and 6 are accepted; logging in alone (status 4) is not enough.
			if(status != NCipherP11.DURUM_IMZA_SERTIFIKASI_BELIRLENMIS &&
					status != NCipherP11.DURUM_IMZA_SERTIFIKASI_DOGRULANMIS) {
				hataDetay = 13;
				return null;
			}

			MessageDigest mdig = MessageDigest.getInstance("SHA-1");
			byte[] hashBytes = mdig.digest(tbsBytes);
			OctetString sigOcts = new OctetString("hashOcts", hashBytes);
			
			// Builds the SHA-1 algorithm identifier with an explicit NULL parameter, which the
			// DigestInfo pairs with the digest before DER encoding.
			ObjectID sha1_objId = new ObjectID("SHA-1");
			sha1_objId.setValue("1.3.14.3.2.26");
			
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			
			AlgorithmIdentifier sha1AlgId = new AlgorithmIdentifier("SHA1");
			sha1AlgId.setalgorithm(sha1_objId);
			sha1AlgId.setparameters(anyNull);
			sha1AlgId.commitElementUpdate();
			
			DigestInfo dinfo = new DigestInfo();
			dinfo.setDigestAlgorithmIdentifier(sha1AlgId);
			dinfo.setDigest(sigOcts);
			dinfo.commitElementUpdate();
			
			byte[] imzaBytes = Smartcard.signWithID(this.slotIndeks, dinfo.getEncoded(), 
					this.imzadaKullanilacakGizliAnahtarId);
			
			return imzaBytes;
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	public int akilliKartOturumuKapat() {
		try {
			// Closing is allowed from any session state 3 to 6 and returns status to 2, so the
			// vendor library stays initialised and a new session can be opened.
			if(status != 3 && status != 4 && status != 5 && status != 6) {
				return 13;
			}
			Smartcard.closeSession(this.slotIndeks);
			status = 2;
			return 11;
		}
		catch(Exception exc) {
			return 12;
		}
	}
	
	public int akilliKartIslemleriniSonlandir() {
		try {
			if(status != 2) {
				return 13;
			}
			// Allowed only after the session is closed. Status returns to 1, so the vendor library
			// can be initialised again while the native library stays loaded.
			Smartcard.finalizeSmartcard();
			status = 1;
			return 11;
		}
		catch(Exception exc) {
			return 12;
		}
	}
	
	/**
	 * Reports only the code set by akilliKarttaBasitImzaOlustur; the other methods return their
	 * codes directly.
	 */
	public int hataDetayAl() {
		return this.hataDetay;
	}
	
	private static Vector getHierarchyFromSet(Certificate leafCert, Vector certSet) {
		Vector zincir = new Vector();
		if(leafCert == null || certSet == null) {
			return null;
		}
		if(certSet.size() == 0) {
			return zincir;
		}
		
		Certificate kontrolCert = leafCert;
		int issuerIndex = -1;
		while(true) {
			boolean verif = false;
			for(int i = 0; i < certSet.size(); i++) {
				if(SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate)certSet.elementAt(i))) {
					zincir.addElement(kontrolCert);
					issuerIndex = i;
					verif = true;
					break;
				}
			}
			
			if(!verif) {
				zincir.clear();
				return zincir;
			}
			else {
				// Kendinden imzalı köke ulaşıldıysa zinciri döndür.
				byte[] kontrolCertBytes = kontrolCert.getEncoded();
				byte[] issuerBytes = ((Certificate)certSet.elementAt(issuerIndex)).getEncoded();
				// When the current certificate and its issuer are byte-equal, the self-signed root
				// has been reached and the loop ends.
				if(areByteArraysEqual(kontrolCertBytes, issuerBytes)) {
					return zincir;
				}
				kontrolCert = (Certificate)certSet.elementAt(issuerIndex);
			}
		}
	}
	
	/**
	 * Compares lengths first, then each element in turn; a null argument throws
	 * NullPointerException.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
		if(bar1.length != bar2.length) {
			return false;
		}
		for(int i = 0; i < bar1.length; i++) {
			if(bar1[i] != bar2[i]) {
				return false;
			}
		}
		return true;
	}
}
