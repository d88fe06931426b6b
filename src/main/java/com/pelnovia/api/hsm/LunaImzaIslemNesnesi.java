/*
 * Drives a Luna HSM signer through states held in durum. A partition login plus keystore load
 * moves it from 0 to 1, choosing a certificate alias moves it to 2, and a chain check plus a test
 * signature moves it to 3. hsmKullanarakBasitImzala works only in state 3. Roots loaded by
 * shsSertifikasiYukle feed the chain check, and the key alias that passes is kept for later
 * signing. Codes 11, 12 and 13 mean success, error and wrong state.
 */
package com.pelnovia.api.hsm;

import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.Certificate;
import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.UserRole;
import com.safenetinc.luna.provider.key.LunaKey;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Vector;

public class LunaImzaIslemNesnesi {

    // This API class signs with a key on a Luna HSM partition (Luna SA 5 client, provider "LunaProvider").
    // The HSM connection is set up with "hsmBaglantisiKur", trusted root certificates are loaded by
    // "shsSertifikasiYukle", the signer certificate is read from the HSM by "imzalamadaSertifikayiHSMdenKullan"
    // and matched to its private key by "imzalamadaKullanilacakSertifikayiDogrula" (state 3, ready to sign).
    // The same steps and codes as NCipherImzaIslemNesnesi; signing is SHA-256 with RSA.

    public static final int DURUM_LUNA_HSM_BAGLANTISI_KURULMAMIS = 0;
    public static final int DURUM_LUNA_HSM_BAGLANTISI_KURULMUS = 1;
    public static final int DURUM_IMZA_SERTIFIKASI_BELIRLENMIS = 2;
    public static final int DURUM_IMZA_SERTIFIKASI_DOGRULANMIS = 3;

    /**
     * Besides 11, 12 and 13: 16 for any exception while connecting, 17 when the partition login
     * returns false, and 18 for an alias missing from the keystore.
     */
    public static final int LUNA_HSM_BAGLANTISI_KURULAMADI = 16;
    public static final int LUNA_HSM_BOLUM_PAROLASI_YANLIS = 17;
    public static final int LUNA_HSM_SERTIFIKA_ALIAS_YANLIS = 18;

    /**
     * 31 when no loaded root verifies a certificate on the walk, or when the walk grows longer
     * than the root count; 32 when the test signature fails against the certificate's public key.
     */
    public static final int SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI = 31;
    public static final int SERTIFIKA_BELIRTILEN_GIZLI_ANAHTARLA_ESLENIK_DEGIL = 32;

    private int durum;

    /**
     * Tried in load order during the chain walk; the first one that verifies is taken as issuer.
     */
    private Vector kokSertifikalar;

    private Certificate imzaSertifikasi;
    private String imzaKeyAlias;

    /**
     * Issuers found by the last successful verification, from the signer's issuer up to the
     * self-signed root; the signer certificate is not in it.
     */
    private Vector sonDogrulamaZincir;

    private KeyStore lunaKeyStore;

    public LunaImzaIslemNesnesi() {
        durum = DURUM_LUNA_HSM_BAGLANTISI_KURULMAMIS;
        kokSertifikalar = new Vector();
        sonDogrulamaZincir = new Vector();
    }

    //******************************************************************************************    
    public int hsmBaglantisiKur(int slotNo, String bolumParolasi) {
        try {
            // login to the partition of the slot (the slot manager registers the Luna provider)
            if (!LunaSlotManager.getInstance().login(slotNo, UserRole.LIMITED_USER, bolumParolasi)) {
                return LUNA_HSM_BOLUM_PAROLASI_YANLIS;
            }

            // the certificates on the partition
            lunaKeyStore = KeyStore.getInstance("Luna", "LunaProvider");
            lunaKeyStore.load(null, null);

            durum = DURUM_LUNA_HSM_BAGLANTISI_KURULMUS;
            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            return LUNA_HSM_BAGLANTISI_KURULAMADI;
        }
    }

    //******************************************************************************************    
    public int shsSertifikasiYukle(byte[] sertifikaByteDizisi) {
        try {
            Certificate yeniShsCert = new Certificate("shsCert");
            yeniShsCert.decode(sertifikaByteDizisi);
            kokSertifikalar.addElement(yeniShsCert);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    //******************************************************************************************    
    public int imzalamadaSertifikayiHSMdenKullan(String alias) {
        try {
            // Every connected state is accepted, including 3, so choosing a certificate again
            // drops the object back to state 2 and signing stops until it is verified again.
            if (durum == DURUM_LUNA_HSM_BAGLANTISI_KURULMAMIS) {
                return 13;
            }

            if (!lunaKeyStore.containsAlias(alias)) {
                return LUNA_HSM_SERTIFIKA_ALIAS_YANLIS;
            }

            imzaSertifikasi = new Certificate();
            imzaSertifikasi.decode(lunaKeyStore.getCertificate(alias).getEncoded());
            durum = DURUM_IMZA_SERTIFIKASI_BELIRLENMIS;
            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            imzaSertifikasi = null;
            return 12;
        }
    }

    //******************************************************************************************    
    public byte[] imzalamadaKullanilacakSertifikayiAl() {
        if (imzaSertifikasi == null) {
            return null;
        }

        return imzaSertifikasi.getEncoded();
    }

    //******************************************************************************************    
    public int imzalamadaKullanilacakSertifikayiDogrula(String gizliAnahtarAlias) {
        try {
            // Only state 2 is accepted; once at 3, another verification first needs
            // imzalamadaSertifikayiHSMdenKullan.
            if (durum != DURUM_IMZA_SERTIFIKASI_BELIRLENMIS) {
                return 13;
            }

            // the chain from the signer certificate's issuer up to a self-signed root, all from the loaded roots
            Vector zincir = new Vector();
            Certificate kontrolCert = imzaSertifikasi;
            while (true) {
                Certificate issuer = null;
                for (int i = 0; issuer == null && i < kokSertifikalar.size(); i++) {
                    if (SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate) kokSertifikalar.elementAt(i))) {
                        issuer = (Certificate) kokSertifikalar.elementAt(i);
                    }
                }

                // The size check ends a walk in which roots verify each other in a cycle. Once the
                // chain holds more entries than there are roots, the method returns 31 instead of
                // looping.
                if (issuer == null || zincir.size() > kokSertifikalar.size()) {
                    return SERTIFIKA_VERILEN_KOKLERLE_DOGRULANAMADI;
                }
                // A certificate equal to its own issuer, compared by encoding, ends the walk.
                // Example: signer, sub CA, root gives zincir [sub CA, root], and the top must be a
                // self-signed root that was loaded.
                if (java.util.Arrays.equals(issuer.getEncoded(), kontrolCert.getEncoded())) {
                    break;
                }
                zincir.addElement(issuer);
                kontrolCert = issuer;
            }

            // sign a test string with the private key and verify it with the certificate's public key
            // to make sure this certificate fits to the private key
            byte[] tbsBytes = "tbs test string...".getBytes();
            // The key alias is given apart from the certificate alias. Signing a fixed string with
            // the key and checking it with the certificate's public key is what ties the two
            // together.
            byte[] sigBytes = imzala(gizliAnahtarAlias, tbsBytes);

            Signature verifier = Signature.getInstance("SHA256withRSA");
            java.security.cert.CertificateFactory cfac = java.security.cert.CertificateFactory.getInstance("X.509");
            verifier.initVerify(cfac.generateCertificate(new java.io.ByteArrayInputStream(imzaSertifikasi.getEncoded())).getPublicKey());
            verifier.update(tbsBytes);
            if (!verifier.verify(sigBytes)) {
                return SERTIFIKA_BELIRTILEN_GIZLI_ANAHTARLA_ESLENIK_DEGIL;
            }

            // Chain, alias and state are written only after both checks pass, so a failed
            // verification keeps state 2 and the previous chain.
            sonDogrulamaZincir = zincir;
            imzaKeyAlias = gizliAnahtarAlias;
            durum = DURUM_IMZA_SERTIFIKASI_DOGRULANMIS;
            return 11;
        } catch (Exception exc) {
            exc.printStackTrace();
            return 12;
        }
    }

    //******************************************************************************************    
    public byte[] hsmKullanarakBasitImzala(byte[] imzalanacakVeri) {
        // Null comes both from a wrong state and from a signing error.
        if (durum != DURUM_IMZA_SERTIFIKASI_DOGRULANMIS) {
            return null;
        }

        try {
            return imzala(imzaKeyAlias, imzalanacakVeri);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    //******************************************************************************************    
    public int durumBilgisiAl() {
        return durum;
    }

    //******************************************************************************************    
    public Vector sonDogrulamadanTumKokAltKokSertifikalariAl() {
        // Returns the stored Vector itself, which stays empty until a verification succeeds.
        return sonDogrulamaZincir;
    }

    // SHA-256 with RSA on the HSM with the key under the alias
    private static byte[] imzala(String alias, byte[] veri) throws Exception {
        // Naming the provider makes the signature run through the Luna provider with the key found
        // by alias. The result is an RSA PKCS#1 v1.5 signature over the SHA-256 digest of the
        // data.
        Signature signer = Signature.getInstance("SHA256withRSA", "LunaProvider");
        signer.initSign((PrivateKey) LunaKey.LocateKeyByAlias(alias));
        signer.update(veri);
        return signer.sign();
    }
}
