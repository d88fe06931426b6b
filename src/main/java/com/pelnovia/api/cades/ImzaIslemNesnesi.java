package com.pelnovia.api.cades;

import com.pelnovia.api.hsm.HsmImzaIslemNesnesi;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.Certificate;
import java.util.Arrays;
import java.util.Vector;

/**
 * <p>
 * Akıllı kart üzerindeki sertifikalarla CAdES imza işlemleri için kullanılan nesne. Kart, HSM ile aynı
 * PKCS#11 katmanı (com.pelnovia.smyy.utils.Smartcard) üzerinden sürülür; durumlar ve sonuç kodları
 * HsmImzaIslemNesnesi ile aynıdır (11 tamam, 12 hata, 13 durum uygun değil, 14 yanlış pin, 17 pin bloke,
 * 31 kart takılı değil). İmza doğrulama ve imzadan sertifika alma metodları oradan gelir.
 * </p>
 */
public class ImzaIslemNesnesi extends HsmImzaIslemNesnesi {
    /**
     * Read when the session opens (before login, as a card shows its certificates without a PIN).
     */
    private AkilliKarttakiSertifika[] karttakiSertifikalar;

    /**
     * PKCS#11 kütüphanesini yükler.
     *
     * @return      Yüklendiyse 11, yüklenemediyse 12, durum uygun değilse 13.
     */
    public int akilliKartFirmaKutuphanesiYukle(String firmaKutuphanesiDosyaAdi) {
        return hsmFirmaKutuphanesiYukle(firmaKutuphanesiDosyaAdi);
    }

    /**
     * Okuyucudaki kartın takılı olup olmadığını denetler; duruma bakmaz.
     *
     * @return      Takılı ise 30, değilse 31, hata olursa 12.
     */
    public int akilliKartTakilimiKontrol() {
        return hsmTakilimiKontrol();
    }

    /**
     * @return      Okuyucu (slot) sayısı.
     */
    public int akilliKartOkuyucuSayisiAl() {
        // A static call with no slot or session needed, so it works before
        // akilliKartOkuyucuIndeksiBelirle.
        return Smartcard.getSlotCount();
    }

    /**
     * @return      Verilen indeksteki okuyucunun adı.
     */
    public String akilliKartOkuyucuIsmiAl(int indeks) {
        return Smartcard.readSlotDescription(indeks);
    }

    /**
     * Kullanılacak okuyucu slot indeksini belirler.
     *
     * @return      Daima true döndürür
     */
    public boolean akilliKartOkuyucuIndeksiBelirle(int indeks) {
        return hsmOkuyucuIndeksiBelirle(indeks);
    }

    /**
     * Kartta oturum açar ve karttaki tüm sertifikaları okur.
     *
     * @return      Oturum açıldıysa 11; açılamadıysa veya hata olursa 12; durum uygun değilse 13.
     */
    public int akilliKartOturumuAc() {
        int sonuc = hsmOturumuAc();
        // The certificate list is read only when the session opens successfully. A failed attempt
        // leaves any list from an earlier session in place.
        if (sonuc == 11)
            karttakiSertifikalar = Smartcard.readAllCertificates(slotIndeks);
        return sonuc;
    }

    /**
     * @return      Karttaki tüm sertifikaların IDleri; oturum açılmadıysa veya okunamadıysa null.
     */
    public Vector tumSertifikalarinIDleriniAl() {
        // Returns null below state 3, or when no list was read when the session opened.
        if (durumBilgisiAl() < 3 || karttakiSertifikalar == null)
            return null;
        Vector res = new Vector();
        for (int i = 0; i < karttakiSertifikalar.length; i++)
            res.addElement(karttakiSertifikalar[i].getIdBytes());
        return res;
    }

    /**
     * @return      ID sine karşılık gelen sertifika kodlanmış bir şekilde; bulunamazsa null.
     */
    public byte[] akilliKarttakiSertifikayiAl(byte[] sertifikaId) {
        // The list is null until a session has opened. This catch then gives null, the same result
        // as an unknown ID.
        try {
            for (int i = 0; i < karttakiSertifikalar.length; i++) {
                // IDs are compared by content. When two certificates share an ID, the first one on
                // the card wins.
                if (Arrays.equals(karttakiSertifikalar[i].getIdBytes(), sertifikaId))
                    return karttakiSertifikalar[i].getCertificate().getEncoded();
            }
            return null;
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * @return      Giriş başarılı ise 11, pin bloke ise 17, pin yanlış ise 14, durum uygun değilse 13, hata olursa 12.
     */
    public int akilliKartLogin(String pin) {
        return hsmLogin(pin);
    }

    public int akilliKartOturumuKapat() {
        return hsmOturumuKapat();
    }

    public int akilliKartIslemleriniSonlandir() {
        return hsmIslemleriniSonlandir();
    }

    /**
     * Karşı imza sayısı; hata olursa -1.
     */
    public static int countCounterSignatures(SignedData sd) {
        // CMSFabrikasi takes the encoded ContentInfo, so the SignedData is wrapped first.
        return CMSFabrikasi.countCounterSignatures(icerikBilgisi(sd));
    }

    /**
     * Son karşı imzayı çıkarır: [0] kalan imza, [1] çıkarılan SignerInfo, [2] onun üst SignerInfo'su
     * (karşı imza yoksa yalnız [0]); hata olursa null.
     */
    public static Vector removeLastCounterSignature(SignedData sd) {
        // Takes the same wrapped form as countCounterSignatures. The byte[] overload below expects
        // an already encoded ContentInfo.
        return CMSFabrikasi.removeLastCounterSignature(icerikBilgisi(sd));
    }

    public static Vector removeLastCounterSignature(byte[] imza) {
        return CMSFabrikasi.removeLastCounterSignature(imza);
    }

    public static Vector getCounterSignaturesList(byte[] imza) {
        return HsmImzaIslemNesnesi.getCounterSignaturesList(imza);
    }

    public static byte[] putCounterSigInSeparateContentInfo(SignerInfo counterSignerInfo, byte[] parentSignatureValue,
            X509CertificateSet certs) {
        return CMSFabrikasi.putCounterSigInSeparateContentInfo(counterSignerInfo, parentSignatureValue, certs);
    }

    public static Certificate extractSignerCertFromSignerInfo(SignerInfo sinfo, Vector certsVec) {
        return CMSFabrikasi.findSignerCertificateForSignerInfo(sinfo, certsVec);
    }

    /**
     * The SignedData wrapped in a ContentInfo, as the byte[] forms take it; null if it cannot be encoded.
     */
    private static byte[] icerikBilgisi(SignedData sd) {
        try {
            // 1.2.840.113549.1.7.2 is the PKCS#7 id-signedData content type.
            ContentInfo ci = new ContentInfo("ci");
            ci.setcontentType(new ObjectID("idSignedData", "1.2.840.113549.1.7.2"));
            ci.setcontent(new Any("contSignedData", sd));
            // Must run before getEncoded so the sequence holds the content type and content set
            // above.
            ci.commitElementUpdate();
            return ci.getEncoded();
        } catch (Exception exc) {
            // Any encoding failure gives null rather than an exception.
            return null;
        }
    }
}
