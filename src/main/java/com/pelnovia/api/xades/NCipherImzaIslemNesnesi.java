/*
 * Wraps a key store opened through a JCA provider and a list of loaded root certificates into a
 * stateful object that creates and checks CMS SignedData. Callers connect first, load roots,
 * choose a signing certificate from the key store or from bytes, and then prove that the private
 * key matches it; only after that do the two signing methods work, guarded by the durum field.
 * Verification, signer-certificate and signing-time extraction, and the OCSP and CRL checks work
 * on CMS bytes or on the chosen certificate. They share the root list and leave their last chain,
 * revocation reason, date and error code in fields read by the getter methods. Results are int
 * codes, with 11 on the main success paths, or byte arrays that are null on failure with a code in
 * hataDetay.
 */
package com.pelnovia.api.xades;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.GeneralizedTime;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.ess.ESSCertId;
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ess.SigningCertificate;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.Base64;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.OCSPFabrikasi;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.AccessDescription;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.AuthorityInfoAccessSyntax;
import com.pelnovia.x509.CRLReason;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.RevokedCertificate;
import com.pelnovia.x509.SubjectPublicKeyInfo;
import com.pelnovia.x509.Time;

/**
 * Instance fields carry state from one call to the next and no method synchronizes on them, so
 * concurrent calls on one instance share and overwrite that state.
 */
public class NCipherImzaIslemNesnesi {

    // This API class implements CMS Signed Data operations using a cryptographically secure hardware device (nCipher HSM).
    // It uses internal fields to keep state.
    // It provides certificate chain, ocsp and crl checks, and integrity checks for CMS Signed Data.
    // The HSM connection should first be set up using "hsmBaglantisiKur" method
    // before trying to use other methods.
    // For signing operations a signer certificate should be selected (e.g. by "imzalamadaSertifikayiHSMdenKullan")
    // and matched to its private key by "imzalamadaKullanilacakSertifikayiDogrula".
    // Trusted root certificates are loaded by "shsSertifikasiYukle" methods.

    public static final int DURUM_NCIPHER_HSM_BAGLANTISI_KURULMAMIS = 0;
    /**
     * The states advance in order: 0 after construction or disconnect, 1 after connecting, 2 after
     * a certificate is chosen, 3 after its private key is proven to match; only state 3 allows
     * signing.
     */
    public static final int DURUM_NCIPHER_HSM_BAGLANTISI_KURULMUS = 1;
    public static final int DURUM_IMZA_SERTIFIKASI_BELIRLENMIS = 2;
    public static final int DURUM_IMZA_SERTIFIKASI_DOGRULANMIS = 3;

    /**
     * hsmBaglantisiKur returns 14 or 16 from this group, and hsmdekiSertifikayiAl stores 18 in
     * hataDetay for an alias the key store does not hold.
     */
    public static final int NCIPHER_HSM_JCA_PROVIDER_YUKLENEMEDI = 14;
    public static final int NCIPHER_HSM_KULLANICI_TIPI_GECERSIZ = 15;
    public static final int NCIPHER_HSM_BAGLANTISI_KURULAMADI = 16;
    public static final int NCIPHER_HSM_BOLUM_PAROLASI_YANLIS = 17;
    public static final int NCIPHER_HSM_SERTIFIKA_ALIAS_YANLIS = 18;

    /**
     * Returned by the signing-certificate check: 31 when no loaded root verifies the certificate
     * or its chain comes out empty, 32 when the test signature does not verify with the
     * certificate's public key.
     */
    public static final int SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI = 31;
    public static final int SERTIFIKA_BELIRTILEN_GIZLI_ANAHTARLA_ESLENIK_DEGIL = 32;

    public static final int HSM_BAGLANTISI_KURULU = 100;
    public static final int HSM_BAGLANTISI_YOK = 101;

    /**
     * Holds one of the four DURUM_ values; the signing and own-certificate methods compare it for
     * equality, not order.
     */
    private int durum;
    /**
     * Last error code from the methods that return byte arrays or null; success does not reset it,
     * so read it only right after a null result.
     */
    private int hataDetay;

    /**
     * Root that the file loaders loaded most recently, or the root that verified the signing
     * certificate in the last own-certificate check; OCSP and CRL checks on that certificate use
     * it as the issuer.
     */
    private Certificate shsCert;
    /**
     * Loaded roots kept in load order with no duplicate check; most loops take the first root that
     * verifies a certificate, while the signature-based OCSP and CRL checks keep the last one.
     */
    private java.util.Vector kokSertifikalar;

    private Certificate imzaSertifikasi;
    /**
     * Set only after imzalamadaKullanilacakSertifikayiDogrula proves that the key matches; both
     * signing methods use them to fetch the private key again on each call.
     */
    private java.lang.String imzaKeyAlias;
    private java.lang.String imzaKeyParola;

    /**
     * Chain left by the last check that built one. It starts at the root or issuer that verified
     * the certificate being checked, not at that certificate.
     */
    private java.util.Vector sonDogrulamaZincir;

    /**
     * Written by the last OCSP query; reason and date stay 0 and null unless the query returned
     * 561 in its long form with reason and date.
     */
    private int ocspSonSorgudaIptalNedeni;
    private java.util.Date ocspSonSorgudaIptalTarihi;
    private int ocspSonSorgudaHataKodu;

    /**
     * Written only by a CRL check that reached the revocation lookup; earlier failures leave the
     * values from a previous check.
     */
    private int crlSonKontroldeIptalNedeni;
    private java.util.Date crlSonKontroldeIptalTarihi;

    private boolean sertifikaHSMde = false;

    /**
     * Loaded by hsmBaglantisiKur and null until then, so key lookups made before connecting throw
     * and end in the callers' catch blocks.
     */
    private java.security.KeyStore nCipherKeyStore;

    /**
     * Both vectors start empty, so size() calls and loops work before any root is loaded or any
     * check has run.
     */
    public NCipherImzaIslemNesnesi() {
        durum = DURUM_NCIPHER_HSM_BAGLANTISI_KURULMAMIS;
        hataDetay = 0;
        kokSertifikalar = new java.util.Vector();
        sonDogrulamaZincir = new java.util.Vector();
    }

    //******************************************************************************************    
    public int hsmBaglantisiKur(java.lang.String secWorldPath, java.lang.String erisimParolasi) {
        try {
            // add the nCipherKM provider to the security API
            try {
                // Security.addProvider returns -1 without throwing when a provider of that name is
                // already installed, so a repeated connect passes this step; only an exception
                // raised here gives 14.
                java.security.Security.addProvider(new com.ncipher.provider.km.nCipherKM());
            } catch (Exception providerExc) {
                providerExc.printStackTrace();
                return NCIPHER_HSM_JCA_PROVIDER_YUKLENEMEDI;
            }

            try {
                // open the Security world
                java.io.FileInputStream is = new java.io.FileInputStream(secWorldPath);
                // The keystore type and the provider name must match the provider added above. Any
                // failure while opening the file, loading it with the password or closing it gives
                // 16 and leaves the state unchanged.
                nCipherKeyStore = java.security.KeyStore.getInstance("nCipher.sworld", "nCipherKM");
                nCipherKeyStore.load(is, erisimParolasi.toCharArray());
                is.close();
            } catch (Exception storeExc) {
                storeExc.printStackTrace();
                return NCIPHER_HSM_BAGLANTISI_KURULAMADI;
            }

            // Only a fully loaded key store moves the state to 1.
            durum = DURUM_NCIPHER_HSM_BAGLANTISI_KURULMUS;

            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            return 12;
        }
    }

    //******************************************************************************************    
    public byte[] hsmdekiSertifikayiAl(java.lang.String alias) {
        try {
            // Works in every state except 0, including after a certificate has been chosen; in
            // state 0 it sets hataDetay to 13 and returns null.
            if (durum == DURUM_NCIPHER_HSM_BAGLANTISI_KURULMAMIS) {
                hataDetay = 13;
                return null;
            }

            if (!nCipherKeyStore.containsAlias(alias)) {
                hataDetay = NCIPHER_HSM_SERTIFIKA_ALIAS_YANLIS;
                return null;
            }

            // get the certificate from the key store.
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) nCipherKeyStore.getCertificate(alias);
            // An alias that exists but holds no certificate returns null without writing
            // hataDetay, so callers see whatever code it held before.
            if (cert != null) {
                return cert.getEncoded();
            }

            return null;
        } catch (Exception exc) {
            exc.printStackTrace();
            hataDetay = 12;
            return null;
        }
    }

    //******************************************************************************************    
    public int shsSertifikasiYukle(java.io.File shsSertifikaDosyasi) {
        try {
            java.io.FileInputStream fis = new java.io.FileInputStream(shsSertifikaDosyasi);
            // The buffer is sized from available() and filled by one read call, and the bytes are
            // decoded as a single DER certificate.
            byte[] shsCertBytes = new byte[fis.available()];
            fis.read(shsCertBytes);
            fis.close();

            // Unlike the byte-array overload, this loader makes the new root the current shsCert
            // as well as appending it to the list.
            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);
            kokSertifikalar.addElement(shsCert);
            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            return 12;
        }
    }

    public int shsSertifikasiYukle(byte[] sertifikaByteDizisi) {
        try {
            // Decodes into a new object, so shsCert keeps its value; a decode failure returns 12
            // before anything is appended.
            Certificate yeniShsCert = new Certificate("shsCert");
            yeniShsCert.decode(sertifikaByteDizisi);
            kokSertifikalar.addElement(yeniShsCert);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    public int shsSertifikasiBase64DosyadanYukle(java.io.File shsSertifikaDosyasiB64) {
        try {
            java.io.FileReader freader = new java.io.FileReader(shsSertifikaDosyasiB64);
            java.io.BufferedReader bufread = new java.io.BufferedReader(freader);
            String line = bufread.readLine();
            String coreInput = "";

            // skip the PEM header and footer lines
            while (line != null) {
                // Lines starting with five dashes are dropped and the remaining lines are joined
                // without separators. For example, a three-line PEM file keeps only its middle
                // line, and the joined text is Base64-decoded as one certificate.
                if (!(line.startsWith("-----"))) {
                    coreInput += line;
                }
                line = bufread.readLine();
            }

            Base64 base64 = new Base64();
            byte[] shsCertBytes = base64.decode(coreInput);

            // As with the DER file loader, the decoded root becomes shsCert and is appended to the
            // list.
            shsCert = new Certificate("shsCert");
            shsCert.decode(shsCertBytes);
            kokSertifikalar.addElement(shsCert);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    //******************************************************************************************    
    public int imzalamadaSertifikayiDisaridanKullan(byte[] sertifika) {
        try {
            // Choosing a certificate from bytes does not need an HSM connection, but it always
            // sets the state to 2, so a key proven earlier must be proven again before signing.
            imzaSertifikasi = new Certificate();
            imzaSertifikasi.decode(sertifika);
            sertifikaHSMde = false;
            durum = DURUM_IMZA_SERTIFIKASI_BELIRLENMIS;
            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            // On a decode failure the field is cleared; the state is not touched here.
            imzaSertifikasi = null;
            return 12;
        }
    }

    //******************************************************************************************    
    public int imzalamadaSertifikayiHSMdenKullan(java.lang.String alias) {
        try {
            // Reuses hsmdekiSertifikayiAl, so that method's state check and hataDetay codes apply
            // here as well.
            byte[] certBytes = hsmdekiSertifikayiAl(alias);
            if (certBytes != null) {
                imzaSertifikasi = new Certificate();
                imzaSertifikasi.decode(certBytes);
                sertifikaHSMde = true;
                durum = DURUM_IMZA_SERTIFIKASI_BELIRLENMIS;
                return 11;
            }

            // Returns the code the lookup left in hataDetay, for example 18 for an unknown alias
            // or 13 before connecting.
            return hataDetay;
        } catch (Exception exc) {
            exc.printStackTrace();
            imzaSertifikasi = null;
            return 12;
        }
    }

    //******************************************************************************************    
    public byte[] imzalamadaKullanilacakSertifikayiAl() {
        try {
            if (imzaSertifikasi == null) {
                return null;
            }

            // Returns the DER encoding of the chosen certificate, or null when none is chosen or
            // encoding throws.
            return imzaSertifikasi.getEncoded();
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    //******************************************************************************************    
    public int imzalamadaKullanilacakSertifikayiDogrula(java.lang.String gizliAnahtarAlias, java.lang.String parola) {
        try {
            // Runs only in state 2, so a second call after a success returns 13 until a
            // certificate is chosen again.
            if (durum != DURUM_IMZA_SERTIFIKASI_BELIRLENMIS) {
                return 13;
            }

            // verify the certificate with given root certificate
            boolean verif = false;
            // The first loaded root that verifies the certificate becomes shsCert. With an empty
            // root list verif stays false and the result is 31.
            for (int i = 0; i < kokSertifikalar.size(); i++) {
                verif = SertifikaFabrikasi.verifyCertificate(imzaSertifikasi, (Certificate) kokSertifikalar.elementAt(i));
                if (verif) {
                    shsCert = (Certificate) kokSertifikalar.elementAt(i);
                    break;
                }
            }

            if (verif) {
                // The chain starts at shsCert and climbs through the root list to a self-signed
                // entry. If shsCert's own issuer is not among the roots, the chain is empty and 31
                // is returned.
                sonDogrulamaZincir = getHierarchyFromSet(shsCert, kokSertifikalar);
                if (sonDogrulamaZincir.size() == 0) {
                    return SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI;
                }

                // A fixed byte string is signed on the HSM and checked in software, so this step
                // proves that the key matches without using any caller data.
                byte[] tbsBytes = new String("tbs test string...").getBytes();

                //sign the test string with the private key 
                // as the owner of this certificate to make sure this certificate
                // fits to the private key
                java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA", "nCipherKM");
                // The key is fetched with the given alias and password. A wrong password, an
                // unknown alias or a null key store throws and ends in the catch with 12, not 32.
                signer.initSign((java.security.PrivateKey) nCipherKeyStore.getKey(gizliAnahtarAlias, parola.toCharArray()));
                signer.update(tbsBytes);
                byte[] sigBytes = signer.sign();

                //verify the sigature with the public key included in this certificate.
                java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
                // The certificate is rebuilt through the standard X.509 factory from its DER
                // bytes, and the default providers verify the HSM signature with its public key.
                java.security.cert.CertificateFactory cfac = java.security.cert.CertificateFactory.getInstance("X.509");
                java.security.cert.X509Certificate vrfCert = (java.security.cert.X509Certificate) cfac.generateCertificate(new java.io.ByteArrayInputStream(imzaSertifikasi.getEncoded()));
                verifier.initVerify(vrfCert);
                verifier.update(tbsBytes);
                if (verifier.verify(sigBytes)) {
                    // Alias and password are stored only on a match, and the move to state 3 is
                    // what unlocks both signing methods.
                    durum = DURUM_IMZA_SERTIFIKASI_DOGRULANMIS;
                    imzaKeyAlias = gizliAnahtarAlias;
                    imzaKeyParola = parola;
                    return 11;
                } else {
                    return SERTIFIKA_BELIRTILEN_GIZLI_ANAHTARLA_ESLENIK_DEGIL;
                }
            } else {
                return SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return 12;
        }
    }

    //******************************************************************************************    
    public int imzalamadaKullanilacakSertifikaOCSPSorgusuYap() {
        // Needs the state to be exactly 2, so after the key has been proven (state 3) this query
        // returns 13.
        if (durum != DURUM_IMZA_SERTIFIKASI_BELIRLENMIS) {
            return 13;
        }

        if (kokSertifikalar == null || kokSertifikalar.size() == 0) {
            return 13;
        }

        boolean verif = false;
        // Uses the same root selection as the key check: the first verifying root becomes shsCert
        // and is passed as the issuer for the query.
        for (int i = 0; i < kokSertifikalar.size(); i++) {
            verif = SertifikaFabrikasi.verifyCertificate(imzaSertifikasi, (Certificate) kokSertifikalar.elementAt(i));
            if (verif) {
                shsCert = (Certificate) kokSertifikalar.elementAt(i);
                break;
            }
        }

        if (verif) {
            sonDogrulamaZincir = getHierarchyFromSet(shsCert, kokSertifikalar);
            if (sonDogrulamaZincir.size() == 0) {
                return 552;
            }

            // No address is given, so the OCSP address comes from the certificate's authority
            // information access extension.
            java.util.Vector sorguSonucVec = ocspSorgusuYap(imzaSertifikasi, shsCert, null);
            int sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();
            // Reason and date exist only in the long 561 form, where ocspSorgusuYap returns four
            // elements; any other result, including the two-element 561 form, resets them.
            if (sorguSonuc == 561 && sorguSonucVec.size() > 2) {
                ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
                ocspSonSorgudaIptalTarihi = (java.util.Date) sorguSonucVec.elementAt(2);
            } else {
                ocspSonSorgudaIptalNedeni = 0;
                ocspSonSorgudaIptalTarihi = null;
            }

            // The stored error code becomes 572 whenever the query gave 560, 561 or 562 and keeps
            // the raw code otherwise; for example, a certificate with no OCSP address stores 553.
            if (sorguSonuc != 560 && sorguSonuc != 561 && sorguSonuc != 562) {
                ocspSonSorgudaHataKodu = sorguSonuc;
            } else {
                ocspSonSorgudaHataKodu = 572;
            }
            return sorguSonuc;
        } else {
            return 552;
        }   
    }

    //******************************************************************************************    
    public int imzalamadaKullanilacakSertifikaCRLKontroluYap(java.io.File crlDosyasi) {
        if (durum != DURUM_IMZA_SERTIFIKASI_BELIRLENMIS) {
            return 13;
        }

        if (kokSertifikalar == null || kokSertifikalar.size() == 0) {
            return 13;
        }

        // A missing file and a read failure both give 260 before any decoding starts.
        if (! crlDosyasi.exists())
            return 260;
        
        CertificateList crl = new CertificateList("crl");
        byte[] crlBytes = null;
        try {
        	java.io.FileInputStream fis = new java.io.FileInputStream(crlDosyasi);
        	crlBytes = new byte[fis.available()];
        	fis.read(crlBytes);
        	fis.close();
        } catch (java.lang.Exception exc) {
        	return 260;
        }
        
        try {
            // Any exception from decoding onward, including one thrown inside the CRL helper
            // calls, gives 261.
            crl.decode(crlBytes);

            boolean verif = false;
            for (int i = 0; i < kokSertifikalar.size(); i++) {
                verif = SertifikaFabrikasi.verifyCertificate(imzaSertifikasi, (Certificate) kokSertifikalar.elementAt(i));
                if (verif) {
                    shsCert = (Certificate) kokSertifikalar.elementAt(i);
                    break;
                }
            }

            if (verif) {
                sonDogrulamaZincir = getHierarchyFromSet(shsCert, kokSertifikalar);
                if (sonDogrulamaZincir.size() == 0) {
                    return 262;
                }

                // The CRL must come from shsCert, the root that directly verified the signing
                // certificate; the CRL issuer name is compared with that root's subject.
                if (! crl.gettbsCertList().getissuer().isEqualTo(shsCert.gettbsCertificate().getsubject())) {
                	return 263;
                }

                // Checks run in a fixed order of signature, freshness and period against the
                // issuer, and the first one that fails decides the code: 264, 268 or 270.
                if (! CRLFabrikasi.verifyCRL(crl, shsCert)) {
                	return 264;
                }

                if (! CRLFabrikasi.isCRLUptoDate(crl)) {
                	return 268;
                }

                if (! CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl, shsCert)) {
                	return 270;
                }

                // A null result means the certificate is not listed, giving 266 with reason and
                // date reset; a listed certificate gives 267 whether or not a reason is present.
                RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(imzaSertifikasi, crl);
                if (revcert == null) {
                	crlSonKontroldeIptalNedeni = 0;
                	crlSonKontroldeIptalTarihi = null;
                    return 266;
                } else {
                    // The revocation date may be encoded either way: the GeneralizedTime cast is
                    // tried first and a ClassCastException falls back to UTCTime.
                    try {
                    	crlSonKontroldeIptalTarihi = (java.util.Date) ((GeneralizedTime) revcert.getRevocationDate().getValue()).getValue();
                    } catch (ClassCastException ccexc) {
                    	crlSonKontroldeIptalTarihi = (java.util.Date) ((UTCTime) revcert.getRevocationDate().getValue()).getValue();
                    }
                	
                	// CRL reason code extension
                	Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
                	// Without the reason extension the stored reason is 0, which cannot be told
                	// apart from an encoded reason code of 0.
                	if (extReas != null) {
                		CRLReason crlReas = new CRLReason();
                		crlReas.decodeExtVal((byte[]) extReas.getextnValue().getValue());
                		crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
                    	return 267;
                	} else {
                		crlSonKontroldeIptalNedeni = 0;
                    	return 267;
                	}
                }
            } else {
            	return 262;
            }
        } catch (java.lang.Exception exc) {
        	return 261;
        }

    }

    //******************************************************************************************    
    public byte[] hsmKullanarakImzala(byte[] imzalanacakVeri, boolean veriyiSonucaEkle) {
        // Needs state 3, which only imzalamadaKullanilacakSertifikayiDogrula sets; otherwise
        // hataDetay gets 13.
        if (durum != DURUM_IMZA_SERTIFIKASI_DOGRULANMIS) {
            hataDetay = 13;
            return null;
        }

        try {
            // When veriyiSonucaEkle is false and the input is not itself a CMS signed-data
            // ContentInfo, the output leaves out the content, and imzaDogrula must then be given
            // the original data.
            ContentInfo signatureContentInfo = formCMSSignedDataUsingHSM(imzalanacakVeri, imzaSertifikasi, veriyiSonucaEkle, nCipherKeyStore, imzaKeyAlias, imzaKeyParola);
            byte[] signatureBytes = signatureContentInfo.getEncoded();
            return signatureBytes;
        } catch (java.lang.Exception exc) {
            exc.printStackTrace();
            // Also covers a null result from the builder, since calling getEncoded on null throws
            // inside the try.
            hataDetay = 12;
            return null; 
        }
    }

    //******************************************************************************************    
    public byte[] hsmKullanarakBasitImzala(byte[] imzalanacakVeri) {
        if (durum != DURUM_IMZA_SERTIFIKASI_DOGRULANMIS) {
            hataDetay = 13;
            return null;
        }

        try {
            // Produces a bare SHA1withRSA signature with the proven key; no certificate, time or
            // CMS structure is attached.
            java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA", "nCipherKM");
            signer.initSign((java.security.PrivateKey) nCipherKeyStore.getKey(imzaKeyAlias, imzaKeyParola.toCharArray()));
            signer.update(imzalanacakVeri);
            byte[] sigBytes = signer.sign();
            return sigBytes;
        } catch (java.lang.Exception exc) {
            exc.printStackTrace();
            hataDetay = 12;
            return null;
        }
    }

    //******************************************************************************************    
    public int hataDetayAl() {
        return hataDetay;
    }

    //******************************************************************************************    
    public int hsmBaglantisiniSonlandir() {
        try {
            // Only resets the state to 0. The key store, chosen certificate, stored alias and
            // password and the root list all remain, and the provider stays registered.
            if (durum == DURUM_NCIPHER_HSM_BAGLANTISI_KURULMAMIS) {
                return 13;
            }

            durum = DURUM_NCIPHER_HSM_BAGLANTISI_KURULMAMIS;

            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            return 12;
        }
    }

    //******************************************************************************************    
    public int imzaDogrula(byte[] imza, byte[] orijinalVeri) {
        try {
            // The caller's data replaces any encapsulated content in the digest check, which lets
            // detached signatures be verified.
            java.util.Vector resultVec = verifyCMSSignedData(imza, orijinalVeri);
            // Only the code is returned; the signer certificate that verifyCMSSignedData may add
            // as the second element is dropped.
            return ((Integer) resultVec.elementAt(0)).intValue();
        } catch (Exception exc) {
            return 22;
        }
    }

    //******************************************************************************************    
    public int imzaDogrula(byte[] imza) {
        try {
            // Checks the signature against the content carried inside it.
            java.util.Vector resultVec = verifyCMSSignedData(imza, null);
            return ((Integer) resultVec.elementAt(0)).intValue();
        } catch (Exception exc) {
            return 22;
        }
    }

    //******************************************************************************************    
    public int durumBilgisiAl() {
        // Returns one of the four DURUM_ values.
        return durum;
    }

    //******************************************************************************************    
    public byte[] orijinalVeriyiAl(byte[] imza) {
        try {
            // A SEQUENCE header with indefinite length (0x30 0x80) is first rewritten to definite
            // length; every other input is decoded as it is.
            if (imza[0] == 0x30 && imza[1] == (byte) 0x80) {
                imza = convertFromIndefiniteLengthBERToDER(imza);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(imza);

            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            SignedData sd = new SignedData("sd");
            // The content field holds the SignedData under a context-specific tag 0, so these
            // settings are applied before decoding; every parser of SignedData in this class uses
            // the same three calls.
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            EncapsulatedContentInfo eci = sd.getEncapContentInfo();
            // Only plain data content is returned; nested signatures and other content types give
            // null.
            if (!eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1")) {
                return null;
            }

            byte[] origBytes = (byte[]) eci.getEncapsulatedContent().getValue();
            return origBytes;

        } catch (java.lang.Exception exc) {
            return null;
        }
    }

    //******************************************************************************************    
    public java.util.Vector dikeyImzalariAl(byte[] imza) {
        try {
            if (imza[0] == 0x30 && imza[1] == (byte) 0x80) {
                imza = convertFromIndefiniteLengthBERToDER(imza);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(imza);

            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            EncapsulatedContentInfo eci = sd.getEncapContentInfo();
            byte[] origBytes = (byte[]) eci.getEncapsulatedContent().getValue();

            java.util.Vector resultVec = new java.util.Vector();
            byte[] innerBytes = origBytes;
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            boolean finished;

            // A top-level signature over plain data gives an empty vector, not null.
            if (((String) eci.getEncapsulatedContentType().getValue()).equals((String) idSignedData.getValue())) {
                finished = false;
            } else {
                finished = true;
            }

            // unwrap nested signed data layers, collecting each one as a ContentInfo
            while (!finished) {
                // Each pass decodes one nested SignedData, wraps it in a new ContentInfo, adds
                // that encoding, and goes deeper while the content type is still signed-data.
                // Three nested layers give two entries, outermost first; the outer signature
                // itself is never added.
                try {
                    SignedData innerSd = new SignedData("innerSd");
                    innerSd.setTaggingMethod(2);
                    innerSd.setTagClass((byte) 0x80);
                    innerSd.setTagNumber(0);

                    innerSd.decode(innerBytes);

                    ContentInfo resCinfo = new ContentInfo("resCinfo");
                    resCinfo.setcontentType(idSignedData);
                    Any contSignedData = new Any("contSignedData",innerSd);
                    resCinfo.setcontent(contSignedData);
                    resCinfo.commitElementUpdate();
                    resultVec.addElement(resCinfo.getEncoded());

                    EncapsulatedContentInfo innerEci = innerSd.getEncapContentInfo();
                    if (((String) innerEci.getEncapsulatedContentType().getValue()).equals((String) idSignedData.getValue())) {
                        innerBytes = (byte[]) innerEci.getEncapsulatedContent().getValue();
                        finished = false;
                    } else {
                        finished = true;
                    }
                } catch (Exception exc2) {
                    // A decode failure at any depth discards the entries collected so far and
                    // returns null.
                    return null;
                }
            }            
            return resultVec;

        } catch (java.lang.Exception exc) {
            return null;
        }
    }

    //******************************************************************************************    
    public byte[] imzadanSertifikaAl(byte[] imza) {
        // Returns the DER of the signer certificate found in the signature's own certificate set,
        // or null when there is none.
        Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
        if (signerCert != null) {
            return signerCert.getEncoded();
        } else {
            return null;
        }
    }

    //******************************************************************************************    
    public java.lang.String imzadanOlusturmaZamaniniAl(byte[] imza) {
        // Gives the signing time as dd.MM.yyyy HH:mm:ss in the default time zone SimpleDateFormat
        // uses, or null when the first signer has no signing-time attribute.
        return extractSigningTimeFromCMSSignedData(imza); 
    }

    //******************************************************************************************    
    public int imzadanSertifikaOCSPSorgusuYap(byte[] imza) {
        Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
        // 551 here means no signer certificate was found; this query needs neither a state nor an
        // HSM connection.
        if (signerCert == null) {
            return 551;
        }

        // The issuer is looked up first in the signature's certificate set. Only when none
        // verifies the signer are the loaded roots scanned, and that scan does not break, so the
        // last verifying root is kept.
        Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
        if (issuerCert == null) { // issuer not in the signature, look for it among the loaded root certificates
            for (int i = 0; i < kokSertifikalar.size(); i++) {
                if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate) kokSertifikalar.elementAt(i))) {
                    issuerCert = (Certificate) kokSertifikalar.elementAt(i);
                }
            }
        }

        if (issuerCert == null) {
            return 552;
        }

        // The issuer chosen above is the one used in the request, and the address comes from the
        // signer certificate's extension.
        java.util.Vector sorguSonucVec = ocspSorgusuYap(signerCert, issuerCert, null);

        int sorguSonuc = ((Integer) sorguSonucVec.elementAt(0)).intValue();
        // Stored the same way as in the own-certificate query.
        if (sorguSonuc == 561 && sorguSonucVec.size() > 2) {
            ocspSonSorgudaIptalNedeni = ((Integer) sorguSonucVec.elementAt(1)).intValue();
            ocspSonSorgudaIptalTarihi = (java.util.Date) sorguSonucVec.elementAt(2);
        } else {
            ocspSonSorgudaIptalNedeni = 0;
            ocspSonSorgudaIptalTarihi = null;
        }

        if (sorguSonuc != 560 && sorguSonuc != 561 && sorguSonuc != 562) {
            ocspSonSorgudaHataKodu = sorguSonuc;
        } else {
            ocspSonSorgudaHataKodu = 572;
        }

        return sorguSonuc;
    }

    //******************************************************************************************    
    public int imzadanSertifikaCRLKontroluYap(byte[] imza, java.io.File crlDosyasi) {
        // Unlike the own-certificate CRL check, this needs no state and can run with an empty root
        // list when the issuer is carried in the signature.
        if (! crlDosyasi.exists())
            return 260;
        
        CertificateList crl = new CertificateList("crl");
        byte[] crlBytes = null;
        try {
        	java.io.FileInputStream fis = new java.io.FileInputStream(crlDosyasi);
        	crlBytes = new byte[fis.available()];
        	fis.read(crlBytes);
        	fis.close();
        } catch (java.lang.Exception exc) {
        	return 260;
        }
        
        try {
            crl.decode(crlBytes);

            // 265 belongs only to this method and means that the signature holds no matching
            // signer certificate.
            Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
            if (signerCert == null) {
                return 265;
            }

            // Issuer lookup follows the OCSP variant: the signature's set first, then the loaded
            // roots, keeping the last root that verifies.
            Certificate issuerCert = extractIssuerCertFromCMSSignedData(imza);
            if (issuerCert == null) { // issuer not in the signature, look for it among the loaded root certificates
                for (int i = 0; i < kokSertifikalar.size(); i++) {
                    if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate) kokSertifikalar.elementAt(i))) {
                        issuerCert = (Certificate) kokSertifikalar.elementAt(i);
                    }
                }
            }

            if (issuerCert == null) {
                return 262;
            }

            // Same order of checks as the own-certificate version, but against the issuer found
            // here, which may be an intermediate carried in the signature.
            if (! crl.gettbsCertList().getissuer().isEqualTo(issuerCert.gettbsCertificate().getsubject())) {
                return 263;
            }

            if (! CRLFabrikasi.verifyCRL(crl, issuerCert)) {
            	return 264;
            }

            if (! CRLFabrikasi.isCRLUptoDate(crl)) {
            	return 268;
            }

            if (! CRLFabrikasi.checkCRLPeriodWRTIssuerPeriod(crl, issuerCert)) {
            	return 270;
            }

            RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(signerCert, crl);
            if (revcert == null) {
            	crlSonKontroldeIptalNedeni = 0;
            	crlSonKontroldeIptalTarihi = null;
                return 266;
            } else {
                try {
                	crlSonKontroldeIptalTarihi = (java.util.Date) ((GeneralizedTime) revcert.getRevocationDate().getValue()).getValue();
                } catch (ClassCastException ccexc) {
                	crlSonKontroldeIptalTarihi = (java.util.Date) ((UTCTime) revcert.getRevocationDate().getValue()).getValue();
                }
            	
            	// CRL reason code extension
            	Extension extReas = revcert.getExtensions().getExtensionByOID("2.5.29.21");
            	if (extReas != null) {
            		CRLReason crlReas = new CRLReason();
            		crlReas.decodeExtVal((byte[]) extReas.getextnValue().getValue());
            		crlSonKontroldeIptalNedeni = crlReas.getReasonCode();
            	} else {
            		crlSonKontroldeIptalNedeni = 0;
            	}
                return 267;
            }
        } catch (java.lang.Exception exc) {
        	return 261;
        }

    }

    //******************************************************************************************    
    public int sonOCSPSorgusunaGoreIptalNedeniniAl() {
        return ocspSonSorgudaIptalNedeni;
    }

    //******************************************************************************************    
    public java.util.Date sonOCSPSorgusunaGoreIptalTarihiniAl() {
        return ocspSonSorgudaIptalTarihi;
    }

    //******************************************************************************************    
    public int sonOCSPSorgusuHataKodunuAl() {
        return ocspSonSorgudaHataKodu;
    }
    
    //******************************************************************************************    
    public int sonCRLKontroluneGoreIptalNedeniniAl() {
        return crlSonKontroldeIptalNedeni;
    }

    //******************************************************************************************    
    public java.util.Date sonCRLKontroluneGoreIptalTarihiniAl() {
        return crlSonKontroldeIptalTarihi;
    }

    //******************************************************************************************    
    public int sonDogrulamadanKokAltKokSayisiAl() {
        return sonDogrulamaZincir.size();
    }

    //******************************************************************************************    
    public byte[] sonDogrulamadanKokAltKokSertifikaAl(int indeks) {
        if (indeks < 0 || indeks >= sonDogrulamaZincir.size()) {
            return null;
        }

        return ((Certificate) sonDogrulamaZincir.elementAt(indeks)).getEncoded();
    }

    //******************************************************************************************    
    private static ContentInfo formCMSSignedDataUsingHSM(byte[] orijinalVeri, Certificate cert, boolean orijVeriTut, java.security.KeyStore keyStore, java.lang.String keyAlias, java.lang.String keyParola) {
        // Builds one SignerInfo and wraps it in SignedData and then ContentInfo; every failure
        // prints the stack trace and returns null.
        try {
            EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
            ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            byte[] tbsData = null;

            boolean dikeyimza = false;
            // If the input decodes as a ContentInfo of type signed-data, the new signature wraps
            // it: its content becomes the signed bytes and the encapsulated type becomes
            // signed-data. When decoding throws, the raw input is signed as plain data.
            try {
                ContentInfo ci = new ContentInfo("ci");
                ci.decode(orijinalVeri);
                if (((String) ci.getcontentType().getValue()).equals((String) idSignedData.getValue())) {
                    tbsData = (byte[]) ci.getcontent().getValue();
                    dikeyimza = true;
                    eci.setEncapsulatedContentType(idSignedData);
                }
            } catch (java.lang.Exception exc) {
                dikeyimza = false;
                tbsData = orijinalVeri;
                eci.setEncapsulatedContentType(idData);
            }

            // tbsData = content of the CMS signed data
            if ((dikeyimza == true) || orijVeriTut) {
                OctetString tbsOctet = new OctetString("tbsOctet", tbsData);
                eci.setEncapsulatedContent(tbsOctet);
            }
            eci.commitElementUpdate();
            //result: eci, encapsulated content info

            // --> Now, we can start to form the SignerInfo occurrence
            SignerInfo sinfo = new SignerInfo("sinfo");

            // 1st: CMS version
            ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");

            //2nd: issuer and serial number
            IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
            // SignerInfo version 1 goes with naming the signer by issuer name and serial number,
            // both taken from the certificate.
            iasn.setissuer(cert.gettbsCertificate().getissuer());
            CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
            signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
            iasn.setserialNumber(signerSerialNo);
            iasn.commitElementUpdate();

            SignerIdentifier sid = new SignerIdentifier("sid");
            sid.setIssuerAndSerialNumber(iasn);

            // 3rd: Digest algorithm identifier
            ObjectID sha1_objId = new ObjectID("SHA-1");
            // SHA-1 with a NULL parameter; this same identifier object is reused in the SignedData
            // digest algorithm set.
            sha1_objId.setValue("1.3.14.3.2.26");

            Null parNull = new Null("Null_par");
            Any anyNull = new Any("Any_null");
            anyNull.setValue(parNull);

            AlgorithmIdentifier sha1AlgId = new AlgorithmIdentifier("SHA1");
            sha1AlgId.setalgorithm(sha1_objId);
            sha1AlgId.setparameters(anyNull);
            sha1AlgId.commitElementUpdate();

            // 4th: Signed attributes
            Attribute attConType = new Attribute("attConType");
            AttributeType attTypeConType = new AttributeType("attTypeConType");
            // The content-type attribute must match the encapsulated type set above: signed-data
            // when wrapping a signature, data otherwise.
            attTypeConType.setValue("1.2.840.113549.1.9.3");

            SetOf attValsConType = new SetOf("attValsConType", new ObjectID());
            if (dikeyimza == true) {
                attValsConType.addElement(idSignedData);
            } else {
                attValsConType.addElement(idData);
            }

            attConType.settype(attTypeConType);
            attConType.setvalues(attValsConType);
            attConType.commitElementUpdate();

            Attribute attMesDig = new Attribute("attMesDig");
            AttributeType attTypeMesDig = new AttributeType("attTypeMesDig");
            attTypeMesDig.setValue("1.2.840.113549.1.9.4");
            SetOf attValsMesDig = new SetOf("attValsMesDig", new OctetString());

            java.security.MessageDigest mdig = java.security.MessageDigest.getInstance("SHA-1");
            // The message-digest attribute is SHA-1 over tbsData, which holds the inner
            // signed-data bytes when wrapping, so a verifier must hash the same encapsulated
            // bytes.
            byte[] tbsDataHash = mdig.digest(tbsData);
            OctetString tbsDataHashOcts = new OctetString("tbsDataHashOcts", tbsDataHash);
            attValsMesDig.addElement(tbsDataHashOcts);

            attMesDig.settype(attTypeMesDig);
            attMesDig.setvalues(attValsMesDig);
            attMesDig.commitElementUpdate();

            Attribute attSigTime = new Attribute("attSigningTime");
            AttributeType attTypeSigTime = new AttributeType("attTypeSigTime");
            attTypeSigTime.setValue("1.2.840.113549.1.9.5");
            UTCTime utcSigTime = new UTCTime("utcSigTime");
            // The signing time is taken from the local clock while the structure is built and
            // encoded as UTCTime, which is the form extractSigningTimeFromCMSSignedData decodes.
            utcSigTime.setValue(new java.util.Date());
            Time tmSigTime = new Time("tmSigTime");
            tmSigTime.setValue(utcSigTime);
            SetOf attValsSigTime = new SetOf("attValsSigTime", new Time("time"));
            attValsSigTime.addElement(tmSigTime);

            attSigTime.settype(attTypeSigTime);
            attSigTime.setvalues(attValsSigTime);
            attSigTime.commitElementUpdate();

            Attribute attSigCert = new Attribute("attSigCert");
            AttributeType attTypeSigCert = new AttributeType("attTypeSigCert");
            attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.12");
            SetOf attValsSigCert = new SetOf("attValsSigCert", new SigningCertificate());

            // The digest object is reset and reused to hash the full DER certificate for the
            // signing-certificate attribute.
            mdig.reset();
            byte[] signerCertHash = mdig.digest(cert.getEncoded());
            OctetString signerCertHashOcts = new OctetString("signerCertHashOcts", signerCertHash);

            IssuerSerial issSer = new IssuerSerial("issSer");
            GeneralName gnIss = new GeneralName("gnIss");
            com.pelnovia.x509.Name issuerClone = new com.pelnovia.x509.Name("issuerClone");
            // Issuer name and serial number are round-tripped through their encodings to get fresh
            // objects of the types that GeneralName and IssuerSerial take.
            issuerClone.decode(cert.gettbsCertificate().getissuer().getEncoded());
            gnIss.setDirectoryName(issuerClone);
            GeneralNames issGenNames = new GeneralNames("issGenNames");
            issGenNames.addElement(gnIss);

            com.pelnovia.x509.CertificateSerialNumber csno = new com.pelnovia.x509.CertificateSerialNumber("csno");
            csno.decode(signerSerialNo.getEncoded());

            issSer.setIssuer(issGenNames);
            issSer.setSerialNumber(csno);
            issSer.commitElementUpdate();

            ESSCertId essCertId = new ESSCertId("signerCertId");
            essCertId.setCertHash(signerCertHashOcts);
            essCertId.setIssuerSerial(issSer);
            essCertId.commitElementUpdate();

            java.util.Vector essCertIdVec = new java.util.Vector();
            essCertIdVec.addElement(essCertId);
            SigningCertificate sc = new SigningCertificate("sc");
            // Exactly one ESSCertId is stored, and verifyCMSSignedData reads only the first.
            sc.setESSCertIds(essCertIdVec);
            sc.commitElementUpdate();

            attValsSigCert.addElement(sc);

            attSigCert.settype(attTypeSigCert);
            attSigCert.setvalues(attValsSigCert);
            attSigCert.commitElementUpdate();

            // Attributes are added in the order content type, digest, time, signing certificate,
            // and the encoding of this set is what gets signed.
            SignedAttributes signedAttrs = new SignedAttributes("signedAttrs");
            signedAttrs.addElement(attConType);
            signedAttrs.addElement(attMesDig);
            signedAttrs.addElement(attSigTime);
            signedAttrs.addElement(attSigCert);

            // 5th: Signature algorithm identifier
            ObjectID rsa_objId = new ObjectID("RSA");
            // The SignerInfo records rsaEncryption with a NULL parameter, and the hash is named
            // separately by the digest algorithm. verifyCMSSignedData accepts either rsaEncryption
            // or sha1WithRSAEncryption here.
            rsa_objId.setValue("1.2.840.113549.1.1.1");

            Null parNull2 = new Null("Null_par");
            Any anyNull2 = new Any("Any_null");
            anyNull2.setValue(parNull2);

            AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
            rsaAlgId.setalgorithm(rsa_objId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();

            // 6th: signature (for that, we need the signature algorithm (SHA1withRSA) and
            // the private key of the signer.
            // First, get the bytes of signedAttributes
            byte[] toBeSignedBytes = signedAttrs.getEncoded();

            // Signature hashes the encoded attributes with SHA-1 and signs them with the key
            // fetched under alias and password; a wrong alias or password throws and the builder
            // returns null.
            java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA", "nCipherKM");
            signer.initSign((java.security.PrivateKey) keyStore.getKey(keyAlias, keyParola.toCharArray()));
            signer.update(toBeSignedBytes);
            byte[] sigBytes = signer.sign();

            OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);
            // end of signing

            // Now, set the six fields of the SignerInfo.
            sinfo.setCMSVersion(cmsVersion);
            sinfo.setSignerIdentifier(sid);
            sinfo.setDigestAlgorithm(sha1AlgId);
            sinfo.setSignedAttributes(signedAttrs);
            sinfo.setSignatureAlgorithm(rsaAlgId);
            sinfo.setSignature(signatureOcts);
            sinfo.commitElementUpdate();

            // <-- Finished forming SignerInfo

            // --> start forming the SignedData
            // 1st: CMS version
            SignedData sd = new SignedData("sd");
            // SignedData gets version 3, one of the two versions verifyCMSSignedData accepts.
            ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");

            // 2nd: Digest algorithm identifiers
            DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
            dais.addElement(sha1AlgId);

            // 3rd: encapsulated content info (formed above)

            // 4th: Certificates
            X509CertificateSet certset = new X509CertificateSet("certset");
            // Only the signer certificate goes into the set, with no intermediates or CRLs, so a
            // verifier needs a loaded root that signed it directly or must find its issuer
            // elsewhere.
            certset.addElement(cert);

            // 5th: Signer infos
            SignerInfos sinfos = new SignerInfos("sinfos");
            sinfos.addElement(sinfo);

            // formation is finishing.
            sd.setCMSVersion(sdVersion);
            sd.setDigestAlgorithms(dais);
            sd.setEncapContentInfo(eci);
            sd.setCertificates(certset);
            // ignore crls
            sd.setSignerInfos(sinfos);
            sd.commitElementUpdate();

            ContentInfo ci = new ContentInfo("ci");
            // The finished SignedData is wrapped as signed-data content, which is the outer type
            // every parser in this class expects.
            ci.setcontentType(idSignedData);

            Any contSignedData = new Any("contSignedData",sd);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();

            return ci;

        } catch (java.lang.Exception exc) {
            exc.printStackTrace();
            return null;
        }

    }
    
    /**
     * Returns a vector whose first element is an Integer code; codes 20, 21 and 23 reached after
     * the signer is found carry the signer certificate as the second element. 20 requires the
     * signature, the message digest and any signing-certificate attribute to match, and any
     * exception gives 25.
     */
    private java.util.Vector verifyCMSSignedData(byte[] ciBytes, byte[] origData) {
        try {
            java.util.Vector resultVec = new java.util.Vector();
            // Indefinite-length input is rewritten first, as in the other parsers.
            if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
                ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(ciBytes);

            // Only a signed-data ContentInfo is accepted; anything else gives 25.
            if (!ci.getcontentType().getValue().equals("1.2.840.113549.1.7.2")) {
                resultVec.addElement(new Integer(25));
                return resultVec;
            }

            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            sd.decode(sdBytes);
            // The SignedData version must be 1 or 3; any other value gives 25.
            if (!(((java.math.BigInteger) sd.getCMSVersion().getValue()).intValue() == 1 || ((java.math.BigInteger) sd.getCMSVersion().getValue()).intValue() == 3)) {
                resultVec.addElement(new Integer(25));
                return resultVec;
            }

            java.util.Vector algIdSet = (java.util.Vector) sd.getDigestAlgorithms().getValue();
            // Every listed digest algorithm must be SHA-1, otherwise 23 is returned before the
            // signer is even looked up.
            for (int i = 0; i < algIdSet.size(); i++) {
                if (!((AlgorithmIdentifier) algIdSet.elementAt(i)).getalgorithm().getValue().equals("1.3.14.3.2.26")) {
                    resultVec.addElement(new Integer(23));
                    return resultVec;
                }
            }

            EncapsulatedContentInfo eci = sd.getEncapContentInfo();
            // The encapsulated type must be one of the four original PKCS #7 types: data,
            // signed-data, enveloped-data or signed-and-enveloped-data.
            if (! (eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.1") ||
            	   eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.2") ||
            	   eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.3") ||
            	   eci.getEncapsulatedContentType().getValue().equals("1.2.840.113549.1.7.4"))) {
                resultVec.addElement(new Integer(25));
                return resultVec;
            }
            byte[] origVerifBytes;
            // Caller data, when given, replaces the encapsulated content in the digest check.
            if (origData == null) {
                origVerifBytes = (byte[]) eci.getEncapsulatedContent().getValue();
            } else {
                origVerifBytes = origData;
            }

            java.util.Vector certsvec = (java.util.Vector) sd.getCertificates().getValue();
            // A signature with no certificate set gives 26, because the signer's key can only come
            // from that set.
            if (certsvec == null || certsvec.size() == 0) {
                resultVec.addElement(new Integer(26));
                return resultVec;
            } else {
                // Only the first SignerInfo is checked, and its version must be 1 or 3.
                SignerInfo sinfo = (SignerInfo) ((java.util.Vector) sd.getSignerInfos().getValue()).elementAt(0);
                int sinfoVer = ((java.math.BigInteger) sinfo.getCMSVersion().getValue()).intValue();
                if (!(sinfoVer == 1 || sinfoVer == 3)) {
                    resultVec.addElement(new Integer(25));
                    return resultVec;
                }
                SignerIdentifier signid = sinfo.getSignerIdentifier();
                Certificate signerCert = null;
                IssuerAndSerialNumber iasn = null;
                OctetString keyHash = null;
                // The identifier is a choice: a failed cast to IssuerAndSerialNumber means it
                // holds a subject key identifier octet string.
                try {
                    iasn = (IssuerAndSerialNumber) signid.getValue();
                } catch (java.lang.ClassCastException cce) {
                    keyHash = (OctetString) signid.getValue();
                }

                if (iasn != null) {
                    // ready, now to find signer certificate
                    Name signerCertIssuerName = iasn.getissuer();
                    ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
                    // The serial is stored encoded and decoded to a BigInteger; each certificate
                    // with an equal issuer and serial matches, and the last match is kept.
                    serialAsnInt.decode((byte[]) iasn.getserialNumber().getValue());
                    java.math.BigInteger signerCertSerialNo = (java.math.BigInteger) serialAsnInt.getValue();
                    java.util.Iterator iter = certsvec.iterator();
                    while (iter.hasNext()) {
                        Certificate tempCert = (Certificate) iter.next();
                        Name tempIssuer = tempCert.gettbsCertificate().getissuer();
                        if (signerCertIssuerName.isEqualTo(tempIssuer)) {
                            java.math.BigInteger tempSerialNo = (java.math.BigInteger) tempCert.gettbsCertificate().getserialNumber().getValue();
                            if (signerCertSerialNo.equals(tempSerialNo)) {
                                signerCert = tempCert;
                            }
                        }
                    }

                } else if (keyHash != null) { // subject key identifier used.
                    // The key identifier is compared with SHA-1 of each certificate's public key
                    // bytes. Lengths must be equal first, for example a 20-byte identifier against
                    // a 20-byte digest, then every byte.
                    byte[] subjectKeyIdBytes = (byte[]) keyHash.getValue();
                    java.util.Iterator iter = certsvec.iterator();
                    while (iter.hasNext()) {
                        Certificate tempCert = (Certificate) iter.next();
                        SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
                        byte[] subjectPubKeyBytes = (byte[]) spki.getsubjectPublicKey().getValue();
                        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
                        byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
                        boolean match = true;
                        if (subjectKeyIdBytes.length == tempPubKeyHash.length) {
                            for (int i = 0; i < subjectKeyIdBytes.length; i++) {
                                if (subjectKeyIdBytes[i] != tempPubKeyHash[i]) {
                                    match = false;
                                    break;
                                }
                            }
                            if (match) {
                                signerCert = tempCert;
                            }
                        }
                    }
                }
                if (signerCert == null) {
                    resultVec.addElement(new Integer(26));
                    return resultVec;
                }

                // no trusted root certificates loaded
                if (kokSertifikalar.size() == 0) {
                    resultVec.addElement(new Integer(24));
                    return resultVec;
                }

                // verify the signer certificate against the trusted certificates,
                // either directly or through the certificates in the signature.
                boolean signerCertVerified = false;
                boolean directParentInTrustList = false;
                Certificate directParent = null;
                // First attempt: a loaded root that directly verifies the signer, which also
                // becomes the direct parent.
                for (int i = 0; i < kokSertifikalar.size(); i++) {
                    Certificate tempIssuer = (Certificate) kokSertifikalar.elementAt(i);
                    if (SertifikaFabrikasi.verifyCertificate(signerCert, tempIssuer)) {
                        directParentInTrustList = true;
                        signerCertVerified = true;
                        directParent = tempIssuer;
                        break;
                    }
                }

                if (!directParentInTrustList) {
                    // Second attempt: climb the signature's own certificates to the topmost one
                    // reachable from the signer and accept the signer if a loaded root verifies
                    // that one. A signer with no issuer in the set returns itself and is skipped.
                    Certificate rootestCertInSet = findRootestIssuerInSet(signerCert, certsvec);
                    if (rootestCertInSet != null && rootestCertInSet != signerCert) {
                        for (int j = 0; j < kokSertifikalar.size(); j++) {
                            Certificate tempIssuer = (Certificate) kokSertifikalar.elementAt(j);
                            if (SertifikaFabrikasi.verifyCertificate(rootestCertInSet, tempIssuer)) {
                                // the top of the chain in the set is verified by a trusted certificate
                                signerCertVerified = true;
                                break;
                            }
                        }
                    }
                }
                if (!signerCertVerified) {
                    resultVec.addElement(new Integer(24));
                    return resultVec;
                }

                if (directParent == null) {
                    directParent = findIssuerInSet(signerCert, certsvec);
                }
                this.sonDogrulamaZincir = getHierarchyFromSet(directParent, kokSertifikalar);
                if (this.sonDogrulamaZincir == null || this.sonDogrulamaZincir.size() == 0) {
                    resultVec.addElement(new Integer(24));
                    return resultVec;
                }

                // The signature algorithm must be sha1WithRSAEncryption or rsaEncryption; any
                // other gives 25.
                if (!(sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.5") || sinfo.getSignatureAlgorithm().getalgorithm().getValue().equals("1.2.840.113549.1.1.1"))) {
                    resultVec.addElement(new Integer(25));
                    return resultVec;
                }

                // The certificate hierarchy is verified. Now, let's verify the signature.
                // First: get a key object for RSA
                byte[] signerSpkiBytes = signerCert.gettbsCertificate().getsubjectPublicKeyInfo().getEncoded();
                // The public key is rebuilt as an RSA key from the signer's DER
                // SubjectPublicKeyInfo, so a non-RSA key throws and ends in 25.
                java.security.spec.X509EncodedKeySpec xspec = new java.security.spec.X509EncodedKeySpec(signerSpkiBytes);
                java.security.KeyFactory keyFac = java.security.KeyFactory.getInstance("RSA");
                java.security.PublicKey signerPubKey = keyFac.generatePublic(xspec);
                // Second: get the signature bytes.
                byte[] sigBytes = ((byte[]) sinfo.getSignature().getValue());
                // Third: get the signed attributes, re-tagged as a SET for verification.
                SignedAttributes signedAtts = sinfo.getSignedAttributes();
                byte[] signedAttsBytes = signedAtts.getEncoded();
                byte[] toBeVerifiedBytes = new byte[signedAttsBytes.length];
                System.arraycopy(signedAttsBytes, 0, toBeVerifiedBytes, 0, signedAttsBytes.length);
                // Inside SignerInfo the attributes carry a context tag, but the signature covers
                // them encoded as a SET, so the copy's first byte is set to 0x31 before hashing.
                toBeVerifiedBytes[0] = (byte) 0x31;
                // Finally: prepare the signature object and verify
                java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
                signature.initVerify(signerPubKey);
                signature.update(toBeVerifiedBytes);

                // A signature mismatch gives 21 at once; the digest checks run only after the
                // signature verifies.
                if (signature.verify(sigBytes)) {
                    // Now, finally, go for verifying message digests.
                    byte[] origDataHash = null;
                    // The SignerInfo's own digest algorithm must be SHA-1 too, otherwise 23 is
                    // returned with the signer certificate.
                    if (((String) sinfo.getDigestAlgorithm().getalgorithm().getValue()).equals("1.3.14.3.2.26")) {
                        java.security.MessageDigest sha2 = java.security.MessageDigest.getInstance("SHA-1");
                        origDataHash = sha2.digest(origVerifBytes);
                        boolean signingCertAttExists = false;
                        boolean signingCertAttVerif = false;

                        //now go on with the message digest verif...
                        boolean vfSonuc = false;
                        // Attributes are scanned in order, and for a repeated type the last
                        // occurrence decides.
                        java.util.Vector sVec = (java.util.Vector) signedAtts.getValue();
                        for (int i = 0; i < sVec.size(); i++) {
                            Attribute at = (Attribute) sVec.elementAt(i);
                            // The first value of the message-digest attribute is decoded as an
                            // OCTET STRING and compared with SHA-1 of the data. If this attribute
                            // is absent, vfSonuc stays false and the result is 21.
                            if (((String) at.gettype().getValue()).equals("1.2.840.113549.1.9.4")) {
                                java.util.Vector vVec = (java.util.Vector) at.getvalues().getValue();
                                Any ocsAny = (Any) vVec.get(0);
                                OctetString ocs = new OctetString("ocs");
                                ocs.decode((byte[]) ocsAny.getValue());
                                byte[] imzalananDataninHashi = (byte[]) ocs.getValue();
                                vfSonuc = areByteArraysEqual(imzalananDataninHashi, origDataHash);
                            } else if (((String) at.gettype().getValue()).equals("1.2.840.113549.1.9.16.2.12")) {
                                // Only the first ESSCertId of the signing-certificate attribute
                                // counts. Its hash must equal SHA-1 of the signer certificate, and
                                // if it names an issuer, the first name and the serial number must
                                // match as well.
                                signingCertAttExists = true;
                                java.util.Vector vVec = (java.util.Vector) at.getvalues().getValue();
                                Any scertAny = (Any) vVec.get(0);
                                SigningCertificate sc = new SigningCertificate("sc");
                                sc.decode((byte[]) scertAny.getValue());
                                java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
                                byte[] signerCertHash = sha.digest(signerCert.getEncoded());
                                OctetString certhash = ((ESSCertId) sc.getESSCertIds().elementAt(0)).getCertHash();
                                boolean hkSonuc = areByteArraysEqual(signerCertHash, (byte[]) certhash.getValue());
                                if (hkSonuc) {
                                    GeneralNames gnames = ((ESSCertId) sc.getESSCertIds().elementAt(0)).getIssuerSerial().getIssuer();
                                    if (gnames != null && ((java.util.Vector) gnames.getValue()).size() > 0) {
                                        GeneralName gname = (GeneralName) ((java.util.Vector) gnames.getValue()).elementAt(0);
                                        com.pelnovia.x509.Name issname = gname.getDirectoryName();
                                        boolean issSonuc = issname.isEqualTo(signerCert.gettbsCertificate().getissuer());
                                        if (issSonuc) {
                                            com.pelnovia.x509.CertificateSerialNumber csno = ((ESSCertId) sc.getESSCertIds().elementAt(0)).getIssuerSerial().getSerialNumber();
                                            java.math.BigInteger writtenNo = (java.math.BigInteger) csno.getValue();
                                            java.math.BigInteger certNo = (java.math.BigInteger) signerCert.gettbsCertificate().getserialNumber().getValue();
                                            if (writtenNo.equals(certNo)) {
                                                signingCertAttVerif = true;
                                            }
                                        }
                                    } else {
                                        // An ESSCertId without issuer names is accepted on the
                                        // hash match alone.
                                        signingCertAttVerif = true;
                                    }
                                }
                            }
                        }

                        // Passing needs a matching digest, plus a verified signing-certificate
                        // attribute when one is present; for example, a matching digest with no
                        // such attribute gives 20.
                        if (vfSonuc && (((signingCertAttExists && signingCertAttVerif) || !signingCertAttExists))) {
                            resultVec.addElement(new Integer(20));
                            resultVec.addElement(signerCert);
                            return resultVec;
                        } else {
                            resultVec.addElement(new Integer(21));
                            resultVec.addElement(signerCert);
                            return resultVec;
                        }
                    } else {
                        resultVec.addElement(new Integer(23));
                        resultVec.addElement(signerCert);
                        return resultVec;
                    }
                } else {
                    resultVec.addElement(new Integer(21));
                    resultVec.addElement(signerCert);
                    return resultVec;
                }
            }
        } catch (Exception exc) {
            // Any exception, for example from malformed input or a missing element, gives 25.
            exc.printStackTrace();
            java.util.Vector resultVec = new java.util.Vector();
            resultVec.addElement(new Integer(25));
            return resultVec;
        }
    }

    /**
     * Uses the same signer lookup as verifyCMSSignedData but checks no roots or signatures; it
     * returns null when there is no certificate set, no match, or any exception.
     */
    private static Certificate extractSignerCertFromCMSSignedData(byte[] ciBytes) {
        try {
            if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
                ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(ciBytes);
            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            // now, sdBytes is the bytes of CMS Signed Data structure.
            // Convert it to a SignedData object.
            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            java.util.Vector certsvec = (java.util.Vector) sd.getCertificates().getValue();
            if (certsvec == null || certsvec.size() == 0) {
                return null;
            } else {
                SignerInfo sinfo = (SignerInfo) ((java.util.Vector) sd.getSignerInfos().getValue()).elementAt(0);
                SignerIdentifier signid = sinfo.getSignerIdentifier();
                Certificate signerCert = null;
                IssuerAndSerialNumber iasn = null;
                OctetString keyHash = null;
                try {
                    iasn = (IssuerAndSerialNumber) signid.getValue();
                } catch (java.lang.ClassCastException cce) {
                    keyHash = (OctetString) signid.getValue();
                }

                if (iasn != null) {
                    // ready, now to find signer certificate
                    Name signerCertIssuerName = iasn.getissuer();
                    ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
                    serialAsnInt.decode((byte[]) iasn.getserialNumber().getValue());
                    java.math.BigInteger signerCertSerialNo = (java.math.BigInteger) serialAsnInt.getValue();
                    java.util.Iterator iter = certsvec.iterator();
                    while (iter.hasNext()) {
                        Certificate tempCert = (Certificate) iter.next();
                        Name tempIssuer = tempCert.gettbsCertificate().getissuer();
                        if (signerCertIssuerName.isEqualTo(tempIssuer)) {
                            java.math.BigInteger tempSerialNo = (java.math.BigInteger) tempCert.gettbsCertificate().getserialNumber().getValue();
                            if (signerCertSerialNo.equals(tempSerialNo)) {
                                signerCert = tempCert;
                            }
                        }
                    }

                } else if (keyHash != null) { // subject key identifier used.
                    byte[] subjectKeyIdBytes = (byte[]) keyHash.getValue();
                    java.util.Iterator iter = certsvec.iterator();
                    while (iter.hasNext()) {
                        Certificate tempCert = (Certificate) iter.next();
                        SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
                        byte[] subjectPubKeyBytes = (byte[]) spki.getsubjectPublicKey().getValue();
                        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
                        byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);
                        boolean match = true;
                        if (subjectKeyIdBytes.length == tempPubKeyHash.length) {
                            for (int i = 0; i < subjectKeyIdBytes.length; i++) {
                                if (subjectKeyIdBytes[i] != tempPubKeyHash[i]) {
                                    match = false;
                                    break;
                                }
                            }

                            if (match) {
                                signerCert = tempCert;
                            }
                        }
                    }
                }
                if (signerCert == null) {
                    return null;
                }
                return signerCert;
            }
        } catch (java.lang.Exception exc) {
            return null;
        }
    }

    private static java.lang.String extractSigningTimeFromCMSSignedData(byte[] ciBytes) {
        try {
            if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
                ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(ciBytes);
            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            // now, sdBytes is the bytes of CMS Signed Data structure.
            // Convert it to a SignedData object.
            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            SignerInfo sinfo = (SignerInfo) ((java.util.Vector) sd.getSignerInfos().getValue()).elementAt(0);
            java.util.Vector signedAttsVec = (java.util.Vector) sinfo.getSignedAttributes().getValue();
            for (int i = 0; i < signedAttsVec.size(); i++) {
                Attribute tempAtt = (Attribute) signedAttsVec.elementAt(i);
                AttributeType tempType =  tempAtt.gettype();
                // Only the first signing-time attribute and its first value are read, decoded as
                // UTCTime, which is the encoding formCMSSignedDataUsingHSM writes.
                if (((String) tempType.getValue()).equals("1.2.840.113549.1.9.5")) {
                    Any signTimeAttVal = (Any) ((java.util.Vector) tempAtt.getvalues().getValue()).elementAt(0);
                    UTCTime utcSignTime = new UTCTime("utcSignTime");
                    utcSignTime.decode((byte[]) signTimeAttVal.getValue());
                    java.util.Date stdate = (java.util.Date) utcSignTime.getValue();
                    java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss"); 
                    return df.format(stdate); 
                }
            }
            return null;
        } catch (java.lang.Exception exc) {
            exc.printStackTrace();
            return null;
        }

    }

    /**
     * Finds the signer first, then returns the first certificate in the signature that verifies
     * it; a self-signed signer in the set can come back as its own issuer.
     */
    private static Certificate extractIssuerCertFromCMSSignedData(byte[] ciBytes) {
        try {
            if (ciBytes[0] == 0x30 && ciBytes[1] == (byte) 0x80) {
                ciBytes = convertFromIndefiniteLengthBERToDER(ciBytes);
            }
            // The bytes are already in definite length here, so the helper's own header check
            // passes them through unchanged.
            Certificate signerCert = extractSignerCertFromCMSSignedData(ciBytes);
            if (signerCert == null) {
                return null;
            }

            ContentInfo ci = new ContentInfo("ci");
            ci.decode(ciBytes);
            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            // now, sdBytes is the bytes of CMS Signed Data structure.
            // Convert it to a SignedData object.
            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);
            sd.setTagClass((byte) 0x80);
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            java.util.Vector certsvec = (java.util.Vector) sd.getCertificates().getValue();
            if (certsvec == null || certsvec.size() == 0) {
                return null;
            } else {
                for (int i = 0; i < certsvec.size(); i++) {
                    if (SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate) certsvec.elementAt(i))) {
                        return (Certificate) certsvec.elementAt(i);
                    }
                }
                return null;
            }
        } catch (java.lang.Exception exc) {
            return null;
        }
    }

    /**
     * Turns a SEQUENCE with indefinite length into definite length: it drops the two-byte 0x30
     * 0x80 header and the two trailing end-of-contents bytes, then prefixes 0x30 and a DER length.
     * Nested indefinite encodings are copied unchanged, and inputs under five bytes return null.
     */
    private static byte[] convertFromIndefiniteLengthBERToDER(byte[] input) {
        try {
            if (input.length < 5) {
                return null;
            }

            // For 100 input bytes len is 96, a single length byte 0x60. For 204 bytes len is 200,
            // written as 0x81 0xC8, and for 300 bytes len is 296, written as 0x82 0x01 0x28.
            int len = input.length - 4; // total length of the content to be converted.
            byte[] lengthOctets;
            if (len < 128) {
                lengthOctets = new byte[1];
                lengthOctets[0] = (byte) len;
            } else {
                String ls = Integer.toString(len);
                java.math.BigInteger bi = new java.math.BigInteger(ls);
                lengthOctets = bi.toByteArray();
                // toByteArray adds a leading zero byte when the top bit is set, so 200 gives 0x00
                // 0xC8; the zero is removed because DER length octets are unsigned.
                if (lengthOctets[0] == 0x00) { // strip the leading sign octet.
                    byte[] tmp = new byte[lengthOctets.length - 1];
                    System.arraycopy(lengthOctets, 1, tmp, 0, tmp.length);
                    lengthOctets = tmp;
                }
                byte[] tmp = new byte[lengthOctets.length + 1];
                // In the long form the first octet is 0x80 ORed with the number of length bytes
                // that follow.
                tmp[0] = (byte) (0x80 | lengthOctets.length);
                System.arraycopy(lengthOctets, 0, tmp, 1, lengthOctets.length);
                lengthOctets = tmp;
            }

            byte[] result = new byte[1 + lengthOctets.length + len];
            result[0] = (byte) 0x30;
            System.arraycopy(lengthOctets, 0, result, 1, lengthOctets.length);
            // Copying starts at offset 2 to skip the old header and takes exactly len bytes, which
            // leaves off the last two.
            System.arraycopy(input, 2, result, 1 + lengthOctets.length, len);
            return result;
        } catch (java.lang.Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Climbs from leafCert through issuers found in certSet and returns the topmost certificate
     * reached. That is leafCert itself when it is self-signed and in the set, otherwise the last
     * issuer reachable; the result is null when leafCert neither appears in the set nor has an
     * issuer there.
     */
    private static Certificate findRootestIssuerInSet(Certificate leafCert, java.util.Vector certSet) {
        if (certSet == null) {
            return null;
        }

        if (certSet.size() == 0) {
            return null;
        }

        boolean leafInSet = false;
        for (int i = 0; i < certSet.size(); i++) {
            Certificate tempCert = (Certificate) certSet.elementAt(i);

            // A set entry with the same subject that verifies the leaf and has identical bytes
            // means the leaf is a self-signed member, which ends the climb.
            if (leafCert.gettbsCertificate().getsubject().isEqualTo(tempCert.gettbsCertificate().getsubject())) {
                if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
                    if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) {
                        return leafCert; // self-signed certificate exists. stop rootest search. 
                    } // else it is verified by another certificate.
                } else {
                    // Same subject and identical bytes without self-verification mark the leaf as
                    // present in the set without making it a root.
                    if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded())) {
                        leafInSet = true; // certificate in the set.
                    }
                }
            }

            // The first entry whose subject equals the leaf's issuer and whose key verifies the
            // leaf is climbed into recursively, one call per chain level.
            if (leafCert.gettbsCertificate().getissuer().isEqualTo(tempCert.gettbsCertificate().getsubject())) {
                if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert)) {
                    return findRootestIssuerInSet(tempCert, certSet);
                }
            }
        }

        if (leafInSet) {
            return leafCert;
        } else {
            return null;
        }
    }

    /**
     * Returns the first entry whose key verifies leafCert, or null.
     */
    private static Certificate findIssuerInSet(Certificate leafCert, java.util.Vector certSet) {
        if (leafCert == null || certSet == null) {
            return null;
        }

        if (certSet.size() == 0) {
            return null;
        }

        for (int i = 0; i < certSet.size(); i++) {
            if (SertifikaFabrikasi.verifyCertificate(leafCert, (Certificate) certSet.elementAt(i))) {
                return (Certificate) certSet.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Builds the chain upward from leafCert: each round finds the first entry of certSet that
     * verifies the current certificate, adds the current one, and moves to that entry. Null inputs
     * give null, while an empty set or a missing issuer gives an empty vector.
     */
    private static java.util.Vector getHierarchyFromSet (Certificate leafCert, java.util.Vector certSet) {
        java.util.Vector zincir = new java.util.Vector();
        if (leafCert == null || certSet == null)
            return null;
        
            if (certSet.size() == 0)
                return zincir;

            // walk up the chain until a self-signed certificate is reached
            Certificate kontrolCert = leafCert;
            int issuerIndex = -1;
            while (true) {
            	boolean verif = false;
                for (int i = 0; i < certSet.size(); i++) {
                    if (SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate) certSet.elementAt(i))) {
                        // The current certificate is added only once an issuer for it is found, so
                        // leafCert heads the chain and the final self-signed root is the last
                        // entry.
                        zincir.addElement(kontrolCert);
                        issuerIndex = i;
                        verif = true;
                        break;
                    }
                }

                // A missing issuer at any level discards the partial chain.
                if (!verif) {
                    zincir.clear();
                    return zincir;
                }

                byte[] kontrolCertBytes = kontrolCert.getEncoded();
                byte[] issuerBytes = ((Certificate) certSet.elementAt(issuerIndex)).getEncoded();
                if (areByteArraysEqual(kontrolCertBytes, issuerBytes)) {
                    break;
                }

                kontrolCert = (Certificate) certSet.elementAt(issuerIndex);
            }

            return zincir;
    }

    /**
     * Returns a vector that starts with an Integer code: 553 when no OCSP address is available,
     * and 551 on any exception. 560 and 562 are followed by the basic response, 561 by either
     * reason, date and basic response or the basic response alone, and any other code stands
     * alone.
     */
    private java.util.Vector ocspSorgusuYap (Certificate sorgulanacakSertifika, Certificate kokSertifika, java.lang.String ocspAdresi) {
    	java.util.Vector resultVec = new java.util.Vector();
    	try {

        	// authority information access extension
        	Extensions exts = sorgulanacakSertifika.gettbsCertificate().getextensions();
        	// The extension is checked before ocspAdresi is looked at, so a certificate without
        	// authority information access gives 553 even when an address is passed.
        	Extension authInfoExt = exts.getExtensionByOID("1.3.6.1.5.5.7.1.1");
                
        	if (authInfoExt == null) {
            	resultVec.addElement(new Integer(553));
                return resultVec;
            }
        	
        	String adres = null;
            if (ocspAdresi == null)	{

            	AuthorityInfoAccessSyntax aias = new AuthorityInfoAccessSyntax();
            	aias.decodeExtVal((byte[]) authInfoExt.getextnValue().getValue()); 
            	java.util.Vector vecAccess = aias.getAccessDescriptions();
            	// Every access description with the OCSP access method overwrites adres, so the
            	// last one listed is used.
            	for (int i = 0; i < vecAccess.size(); i++) {
                	AccessDescription acDesc = (AccessDescription) vecAccess.elementAt(i);
                    if (((String) acDesc.getAccessMethod().getValue()).equals("1.3.6.1.5.5.7.48.1")) {
                    	adres = acDesc.getAccessLocation().getURI();
                	}
            	}
 
                if (adres == null) {
                    resultVec.addElement(new Integer(553));
                    return resultVec;
            	}
            } else {
            	adres = ocspAdresi;
            }
                                  
            // The loaded root list is handed to OCSPFabrikasi before every query.
            OCSPFabrikasi.eshsSertifikaListesiYukle(kokSertifikalar);
            // query using SHA-256 as the hash algorithm
            java.util.Vector sonucVec = OCSPFabrikasi.queryUsingOCSP(sorgulanacakSertifika, kokSertifika, adres, "2.16.840.1.101.3.4.2.1");
            
            int sorguSonuc =  ((Integer) sonucVec.elementAt(0)).intValue();
            switch (sorguSonuc) {
            case 560:
                resultVec.addElement(new Integer(560));
                resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(1)));
                return resultVec; 
            case 561:
                resultVec.addElement(new Integer(561));
            	// The long 561 form from OCSPFabrikasi has at least five elements and is reshaped
            	// here into four (code, reason, date, basic response), which is the form the
            	// callers' size-above-two check reads.
            	if (sonucVec.size() >= 5) {
                    resultVec.addElement(((Integer) sonucVec.elementAt(1)));
                    resultVec.addElement(((java.util.Date) sonucVec.elementAt(2)));
                    resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(3))); 
                } else {
                    resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(1)));
                } 
                return resultVec;
            case 562:
            	resultVec.addElement(new Integer(562));
                resultVec.addElement(OCSPFabrikasi.getBasicResponseFromResponse((byte[]) sonucVec.elementAt(1)));
                return resultVec;
            default:
                resultVec.addElement(new Integer(sorguSonuc));
                return resultVec;
            }
                        
    	} catch (java.lang.Exception exc) {
    		resultVec.addElement(new Integer(551));
            return resultVec;
    	}
    }

    /**
     * Compares lengths first, then byte by byte; equal 20-byte digests return true, and arrays of
     * 19 and 20 bytes return false without entering the loop.
     */
    private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2) {
        if (bar1.length != bar2.length) {
            return false;
        }

        for (int i = 0; i < (bar1).length; i++) {
            if (bar1[i] != bar2[i]) {
                return false;
            }
        }
        return true;
    }
}
