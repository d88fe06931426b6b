package com.pelnovia.api.hsm;

import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.AkilliKarttakiGizliAnahtar;
import com.pelnovia.smyy.utils.AkilliKarttakiSertifika;
import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.Extensions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class HsmImzaIslemNesnesi {

    private int slotIndeks = 0;
    private int status;
    private Certificate shsCert;
    private Certificate karttakiSertifika;
    private AkilliKarttakiSertifika[] tumSertifikalar;
    private int secilenSertifikaIndex;
    private Vector kokSertifikalar;
    // Seçilen gizli anahtarın kimliği
    private byte[] secilenGizliAnahtarID = null;
    
    /**
     * Merges detached or attached CMS signatures over the same content into one SignedData. The
     * first signature is the base: its SignerInfos and certificate set are extended in place.
     * Returns null on empty or null input, on a content mismatch, or on any decode error.
     */
    protected byte[] mergeParallelSignatures(Vector parallelSignatures) {
        try {
            if (parallelSignatures == null || parallelSignatures.size() == 0) {
                return null;
            }
            // İlk imza referans olarak kullanılır
            byte[] ilkImza = (byte[])((byte[])parallelSignatures.elementAt(0));
            // All inputs must agree with the first: either every one carries identical embedded
            // content, or none carries any. Mixing attached and detached inputs yields null.
            byte[] orijinalVeri = temelOrijinalVeriyiAl(ilkImza);
            if (orijinalVeri != null) {
                // İlk dosyanın destek zarfı dolu, 2 ve sonrası zarflar ile aynı olmalıdır
                for (int i=1; i<parallelSignatures.size(); i++) {
                    byte[] siradakiOrijinalVeri = temelOrijinalVeriyiAl((byte[])parallelSignatures.elementAt(i));
                    if (!areByteArraysEqual(orijinalVeri, siradakiOrijinalVeri)) {
                        // Farklı bir veri ile destek zarflı bir imza var
                        return null;
                    }
                }
            } else {
                // İlk dosyanın destek zarfı boş, 2 ve sonrası zarflar da boş olmalıdır
                for (int i=1; i<parallelSignatures.size(); i++) {
                    byte[] siradakiOrijinalVeri = temelOrijinalVeriyiAl((byte[])parallelSignatures.elementAt(i));
                    if (siradakiOrijinalVeri!=null) {
                        // Farklı bir veri ile destek zarflı bir imza var
                        return null;
                    }
                }
            }

            // Buraya gelindiyse, imzalar birleştirilmeye uygun demektir
            // İlk imzanın SignedData yapısı çözülür ([0] bağlamlı etiketle kodlanmıştır)
            ContentInfo contentInfoIlkImza = new ContentInfo("ci");
            contentInfoIlkImza.decode(ilkImza);
            byte[] sdBytes = (byte[])contentInfoIlkImza.getcontent().getValue();
            SignedData sdIlkImza = new SignedData("sd");
            // (byte) -128 is 0x80, the ASN.1 context-specific class. Together with tag number 0,
            // this matches the [0] wrapper around SignedData inside ContentInfo. Each decode below
            // must use the same settings, or the nested bytes will not parse.
            sdIlkImza.setTaggingMethod(2);
            sdIlkImza.setTagClass((byte) -128);
            sdIlkImza.setTagNumber(0);
            sdIlkImza.decode(sdBytes);
            Vector ilkImzaCertsVec = (Vector)sdIlkImza.getCertificates().getValue();
            Vector cumulativeCertsVec = new Vector();
            cumulativeCertsVec.addAll(ilkImzaCertsVec);
            Vector ilkImzaSinfoVec = (Vector)sdIlkImza.getSignerInfos().getValue();
            // İlk imza işi tamam, şimdi sıradaki imzalar için döngü kurulur
            for (int i=1; i<parallelSignatures.size(); i++) {
                ContentInfo contentInfoSiradakiImza = new ContentInfo("ci");
                contentInfoSiradakiImza.decode((byte[])parallelSignatures.elementAt(i));
                byte[] sdSiradakiBytes = (byte[])contentInfoSiradakiImza.getcontent().getValue();
                SignedData sdSiradakiImza = new SignedData("sd");
                sdSiradakiImza.setTaggingMethod(2);
                sdSiradakiImza.setTagClass((byte) -128);
                sdSiradakiImza.setTagNumber(0);
                sdSiradakiImza.decode(sdSiradakiBytes);
                // SignerInfos vektörünü al
                Vector sinfoVec = (Vector)sdSiradakiImza.getSignerInfos().getValue();
                // Tüm SignerInfo'ları ilk imzaya ekle
                for (int k=0; k<sinfoVec.size(); k++) {
                    // Signer infos are appended without a duplicate check. Passing the same
                    // signature twice yields two identical SignerInfo entries.
                    ilkImzaSinfoVec.addElement((SignerInfo)sinfoVec.elementAt(k));
                }
                // Sıradaki imzanın sertifikalarını al
                Vector siradakiCerts = (Vector)sdSiradakiImza.getCertificates().getValue();
                // Certificates are de-duplicated by full DER encoding, so each distinct
                // certificate appears once, whichever input first supplied it. The check compares
                // against every collected certificate, so cost grows quadratically with the
                // certificate count.
                for (int c=0; c<siradakiCerts.size(); c++) {
                    Certificate scert = (Certificate)siradakiCerts.elementAt(c);
                    byte[] scertBytes = scert.getEncoded();
                    // Bakalım toplanan sertifikalar arasında var mı
                    boolean certFound = false;
                    for (int s=0; s<cumulativeCertsVec.size(); s++) {
                        Certificate icert = (Certificate)cumulativeCertsVec.elementAt(s);
                        byte[] icertBytes = icert.getEncoded();
                        if (areByteArraysEqual(scertBytes, icertBytes)) {
                            // Bu sertifika önceden eklenmiş
                            certFound = true;
                            break;
                        }
                    }
                    if (!certFound) {
                        // Yoksa demek ki bu sertifika ilk defa geliyor, ekle
                        cumulativeCertsVec.addElement(scert);
                    }
                }
            }
            // SignedData'daki sertifika kümesi güncellenir
            X509CertificateSet cset = new X509CertificateSet("cset");
            cset.setValue(cumulativeCertsVec);
            sdIlkImza.setCertificates(cset);
            sdIlkImza.commitElementUpdate();
            // Sonuç, SignedData içeren bir ContentInfo olarak kodlanır
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            ContentInfo resultCinfo = new ContentInfo("cinfo");
            resultCinfo.setcontentType(idSignedData);
            Any contSignedData = new Any("contSignedData", sdIlkImza);
            resultCinfo.setcontent(contSignedData);
            resultCinfo.commitElementUpdate();
            return resultCinfo.getEncoded();
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
        
    /**
     * Finds the root in kokSertifikalar that verifies the signer certificate. It downloads that
     * root's CRL over HTTP, loads it, and returns the raw CRL bytes. It returns null when there is
     * no signer, no verifying root, no CRL distribution point extension, no http address, or any
     * I/O failure.
     */
    public byte[] imzaSahibiSertifikaKokCRLYukle(byte[] imza) {
        try {
            Certificate signerCert = extractSignerCertFromCMSSignedData(imza);
            if (signerCert == null) {
                return null;
            }
            // İmzacı sertifikayı doğrulayan kök sertifikayı bul
            boolean verif = false;
            for (int i=0; i<kokSertifikalar.size(); i++) {
                verif = SertifikaFabrikasi.verifyCertificate(signerCert, (Certificate)kokSertifikalar.elementAt(i));
                // The first matching root wins, so the order of kokSertifikalar decides which root
                // is used when several could verify.
                if (verif) {
                    // shsCert is overwritten as a side effect and stays set even if a later step
                    // returns null.
                    shsCert = (Certificate)kokSertifikalar.elementAt(i);
                    break;
                }
            }
            if (!verif) {
                return null;
            }
            
            // Kök sertifikada CRL dağıtım noktası uzantısı aranır
            String kokCrlAdres = null;
            Extensions exts = shsCert.gettbsCertificate().getextensions();
            Extension crldpExt = exts.getExtensionByOID("2.5.29.31");
            // If the extension is absent, the call returns null before any parsing or network
            // access takes place.
            if (crldpExt == null) {
                return null;
            }
            SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
            sbn.sertifikaYukle(shsCert.getEncoded());
            String[] kokCrlAdresleri = sbn.sertifikaCRLDagitimNoktalariListesiAl();
            // İlk http URL'ini bul
            for (int c=0; c<kokCrlAdresleri.length; c++) {
                // The prefix match also accepts https addresses. Other schemes, such as ldap, are
                // skipped.
                if (kokCrlAdresleri[c].startsWith("http")) {
                    kokCrlAdres = kokCrlAdresleri[c];
                    break;
                }
            }
            if (kokCrlAdres == null) {
                return null;
            }
            // CRL HTTP üzerinden indirilir
            URL kokCrlURL = new URL(kokCrlAdres);
            HttpURLConnection conn = (HttpURLConnection)kokCrlURL.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            // The response body is copied in 100-byte chunks until end of stream. The whole CRL is
            // held in memory.
            int r = bis.read(buf);
            while (r!=-1) {
                bos.write(buf, 0, r);
                r = bis.read(buf);
            }
            bis.close();
            // The buffered stream must be flushed before toByteArray, or the last chunk would be
            // missing.
            bos.flush();
            byte[] crlBytes = baos.toByteArray();
            bos.close();
            // Artık çekilen CRL yüklenebilir
            shsSertifikalariIcinCRLYukle(crlBytes);
            return crlBytes;
        } catch(Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * A non-negative index selects from the certificates read from the card. Otherwise the
     * separately stored karttakiSertifika is returned.
     */
    public Certificate dogrulananSertifikayiOku() {
        if (secilenSertifikaIndex>=0) {
            return tumSertifikalar[secilenSertifikaIndex].getCertificate();
        } else {
            return karttakiSertifika;
        }
    }
    
    public byte[] hsmKullanarakBasitImzala(byte[] imzalanacakVeri) {
        // Signing is only attempted when status equals 5. Any other state returns null without
        // touching the card.
        if (status != 5) {
            return null;
        } else {
            try {
                byte[] sigBytes = null;
                // A key ID set through setSecilenGizliAnahtarID takes precedence over the key of
                // the selected certificate. Setting it back to null restores the certificate-based
                // choice.
                if (secilenGizliAnahtarID==null)
                    // Seçilen sertifikanın anahtar kimliği kullanılır
                    sigBytes=Smartcard.signWithID(slotIndeks, imzalanacakVeri, tumSertifikalar[secilenSertifikaIndex].getIdBytes());
                else
                    // Açıkça seçilen gizli anahtar kullanılır
                    sigBytes=Smartcard.signWithID(slotIndeks, imzalanacakVeri, secilenGizliAnahtarID);
                return sigBytes;
            } catch (Exception exc) {
                exc.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Returns the ID bytes of every private key in the slot, in card order. It returns null for
     * status 0, 1 or 2 and on any exception, and unlike the other methods it does not print the
     * exception.
     */
    public Vector tumGizliAnahtarlarinIDleriniAl() {
        try {
            if (status==0 || status==1 || status==2) {
                return null;
            } else {
                AkilliKarttakiGizliAnahtar[] gizliAnahtarlar = Smartcard.readAllPrivateKeys(slotIndeks);
                Vector res = new Vector();
                for (int i=0; i<gizliAnahtarlar.length; i++) {
                    res.addElement(gizliAnahtarlar[i].getIdBytes());
                }
                return res;
            }
        } catch (Exception exc) {
            return null;
        }
    }
    
    /**
     * The array reference is stored as given and used on the next hsmKullanarakBasitImzala call.
     */
    public void setSecilenGizliAnahtarID(byte[] secilenGizliAnahtarID) {
        this.secilenGizliAnahtarID = secilenGizliAnahtarID;
    }
    
}
