package com.pelnovia.api.hsm;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.cms.ContentTimeStamp;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.pkcs1.DigestInfo;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.smyy.utils.CMSFabrikasi;
import com.pelnovia.smyy.utils.HashFabrikasi;
import com.pelnovia.smyy.utils.ImzaFabrikasi;
import com.pelnovia.smyy.utils.Smartcard;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class HsmImzaIslemNesnesi {

    private static final byte[] BTK_PROFIL_PDF_DOKUMAN_OZET =
            {(byte) 0xFF, 0x39, (byte) 0xBD, 0x29, 0x46,
                    0x33, (byte) 0x83, (byte) 0xF6, (byte) 0x9B,
                    0x20, 0x52, (byte) 0xAC, 0x47,
                    0x43, (byte) 0x9E, 0x06, (byte) 0xCE, 0x7C,
                    0x3B, (byte) 0x86, 0x46, (byte) 0xE8, (byte) 0x88,
                    (byte) 0xB6, (byte) 0xE5, (byte) 0xAE,
                    0x3E, 0x46, (byte) 0xBA, 0x08, 0x11, 0x7A};

    private int slotIndeks = 0;
    private Vector kokSertifikalar;
    private	Vector sonDogrulamaZincir;
    private Vector kokCRLVec;
    private int baglantiZamanAsimiSaniyesi = -1;
    private boolean ocspHatalarindaExceptionKullan = false;


    private byte[] contentIdBytes = null;


    private byte[] contentTSTBytes = null;

    public int sonDogrulamadanKokAltKokSayisiAl() {
        return sonDogrulamaZincir.size();
    }

    /**
     * Returns the encoded certificate at the given index in the last verified chain. An index
     * outside 0 to size-1 gives null instead of an exception.
     */
    public byte[] sonDogrulamadanKokAltKokSertifikaAl(int indeks) {
        if(indeks >= 0 && indeks < sonDogrulamaZincir.size()) {
            @SuppressWarnings("unchecked")
            Certificate kokAltKok = (Certificate) sonDogrulamaZincir.elementAt(indeks);
            return kokAltKok.getEncoded();
        }
        else {
            return null;
        }
    }

    /**
     * Reads the whole file as one CRL and adds it to kokCRLVec. Returns 11 on success and 12 on
     * any failure, including a parse error. The buffer size comes from available(), and a single
     * read() call is used.
     */
    public int shsSertifikalariIcinCRLYukle(File shsCrlDosyasi) {
        try {
            FileInputStream fis = new FileInputStream(shsCrlDosyasi);
            byte[] crlBytes = new byte[fis.available()];
            fis.read(crlBytes);
            fis.close();
            CertificateList crl = new CertificateList("crl");
            crl.decode(crlBytes);
            @SuppressWarnings("unchecked")
            Vector tmp = kokCRLVec;
            tmp.addElement(crl);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    /**
     * Same as the file variant, but for a CRL that is already in memory. Returns 11 on success and
     * 12 on any failure.
     */
    public int shsSertifikalariIcinCRLYukle(byte[] shsCrlDosyasiByteDizisi) {
        try {
            CertificateList crl = new CertificateList("crl");
            crl.decode(shsCrlDosyasiByteDizisi);
            @SuppressWarnings("unchecked")
            Vector tmp = kokCRLVec;
            tmp.addElement(crl);
            return 11;
        } catch (Exception exc) {
            return 12;
        }
    }

    /**
     * Downloads a CRL over HTTP and loads it. The raw bytes are returned even if parsing fails,
     * because the return code of the load is ignored. Returns null if the download fails. The
     * stored timeout is not applied to this connection.
     */
    public byte[] shsSertifikalariIcinAdrestenCRLYukle(String shsCrlAdresi) {
        try {
            URL kokCrlURL = new URL(shsCrlAdresi);
            HttpURLConnection conn;
            conn = (HttpURLConnection) kokCrlURL.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            byte[] buf = new byte[100];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos);
            int r;
            // Reads in 100-byte chunks until end of stream. Only the r bytes actually read are
            // written each time.
            for (r = bis.read(buf); r != -1; r = bis.read(buf)) {
                bos.write(buf, 0, r);
            }
            bis.close();
            // The buffered stream must be flushed before toByteArray, or the last bytes would
            // still be held in the buffer.
            bos.flush();
            byte[] crlBytes = baos.toByteArray();
            bos.close();
            shsSertifikalariIcinCRLYukle(crlBytes);
            return crlBytes;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public void yuklenmisSHSSertifikalariniTemizle() {
        try {
            @SuppressWarnings("unchecked")
            Vector tmp = kokSertifikalar;
            tmp.clear();
        }  catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void yuklenmisSHSSertifikasiCRLleriniTemizle() {
        try {
            @SuppressWarnings("unchecked")
            Vector tmp = kokCRLVec;
            tmp.clear();
        }  catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The value is in seconds. The default of -1 means no timeout has been set.
     */
    public void baglantiZamanAsimiSuresiBelirle(int sure) {
        baglantiZamanAsimiSaniyesi = sure;
    }

    public void ocspHatalarindaExceptionKullanimi(boolean kullanim){

        ocspHatalarindaExceptionKullan = kullanim;
    }

    /**
     * Builds a CMS signedData for the given data, with one signer whose private key is on the
     * smart card in slotIndeks. If the input already decodes as signedData, the method produces a
     * counter signature instead. Returns null on any failure.
     */
    private ContentInfo formCMSSignedData(byte[] orijinalVeri, Certificate cert, boolean orijVeriTut,
                                          byte[] sertifikaId, String hashObjectId, String orijinalVeriMimeType,
                                          String imzaProfilOID, String imzaProfilDokUrl,
                                          String imzaSahibiUlke,
                                          String imzaSahibiSehir,
                                          String commitmentTypeOidStr,
                                          byte[] contentIdBytes,
                                          byte[] contentTSTBytes, Date givenSigningTime) {

        try {

            EncapsulatedContentInfo eci = new	EncapsulatedContentInfo("eci");
            ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            byte[] tbsData = null;

            try {
                ContentInfo ci = new ContentInfo("ci");
                ci.decode(orijinalVeri);
                String contentType = (String) ci.getcontentType().getValue();
                // Data that already decodes as a signedData ContentInfo is treated as a request to
                // counter-sign. Note that null is passed for the timestamp in that case, not
                // contentTSTBytes.
                if(contentType.equals((String) idSignedData.getValue())) { //Karsi Imza Atmak Istegi
                    return formCounterSignature(ci, cert, sertifikaId, hashObjectId,
                            orijinalVeriMimeType, imzaProfilOID, imzaProfilDokUrl,
                            imzaSahibiUlke,
                            imzaSahibiSehir,
                            commitmentTypeOidStr,
                            contentIdBytes,
                            null, givenSigningTime);
                }
            } catch (Exception exc) {
                //exception alinirsa bu verinin CMS imzali veri veya var olan sinyature
                //zinciri olmadigi anlamina gelir
                tbsData = orijinalVeri;
                // tbsData and the id-data content type are set only in this branch. That happens
                // when the input does not decode as a ContentInfo.
                eci.setEncapsulatedContentType(idData);
            }

            // When orijVeriTut is false, the content is left out and the signature is detached.
            // The hash below still covers tbsData.
            if(orijVeriTut) {
                OctetString tbsOctet = new OctetString("tbsOctet", tbsData);
                eci.setEncapsulatedContent(tbsOctet);
            }
            eci.commitElementUpdate();
            SignerInfo sinfo = new SignerInfo("sinfo");
            ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
            IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
            iasn.setissuer(cert.gettbsCertificate().getissuer());
            CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
            signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
            iasn.setserialNumber(signerSerialNo);
            iasn.commitElementUpdate();
            SignerIdentifier sid = new SignerIdentifier("sid");
            sid.setIssuerAndSerialNumber(iasn);
            ObjectID hashObjId = new ObjectID("Hash");
            hashObjId.setValue(hashObjectId);
            AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();
            byte[] tbsDataHash = HashFabrikasi.hashAl(tbsData, hashObjectId);


            boolean contentHintsKullan;
            // Content hints are added only when a MIME type is supplied.
            if (orijinalVeriMimeType != null)
                contentHintsKullan = true;
            else
                contentHintsKullan = false;


            ContentTimeStamp contentTST = null;
            if(contentTSTBytes != null) {
                contentTST = new ContentTimeStamp();
                contentTST.decode(contentTSTBytes);
            }


            // The profile document digest is passed with the SHA-256 identifier, and this is
            // independent of hashObjectId. The first argument is false, marking these as
            // main-signature attributes.
            SignedAttributes signedAttrs = CMSFabrikasi.signedAttributesOlustur(false, hashObjectId, tbsDataHash, cert, imzaProfilOID,
                    "2.16.840.1.101.3.4.2.1",	BTK_PROFIL_PDF_DOKUMAN_OZET, imzaProfilDokUrl, contentHintsKullan,
                    orijinalVeriMimeType, imzaSahibiUlke,
                    imzaSahibiSehir,
                    commitmentTypeOidStr,
                    contentIdBytes,
                    contentTST,
                    givenSigningTime);
            ObjectID rsa_objId = new ObjectID("HashwithRSA");
            rsa_objId.setValue(ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashObjectId));
            // Parameters are set to an explicit NULL, as RSA signature algorithm identifiers use.
            Null parNull2 = new Null("Null_par");
            Any anyNull2 = new Any("Any_null");
            anyNull2.setValue(parNull2);
            AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
            rsaAlgId.setalgorithm(rsa_objId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();
            // The signature covers the encoded signed attributes, not the data itself. The data is
            // bound through its hash, which sits inside those attributes.
            byte[] toBeSignedBytes = signedAttrs.getEncoded();
            byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
            OctetString sigOcts = new OctetString("hashOcts", hash);
            // The card receives a DigestInfo, so it has to add only the PKCS#1 padding and never
            // hash the value again.
            DigestInfo dinfo = new DigestInfo();
            dinfo.setDigestAlgorithmIdentifier(hashAlgId);
            dinfo.setDigest(sigOcts);
            dinfo.commitElementUpdate();

            //Smartcard imzalama islemleri
            byte[] sigBytes = null;
            // Without a key identifier, the card chooses the key itself. With one, it signs with
            // the key matching sertifikaId.
            if(sertifikaId == null) {
                sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
            }
            else {
                sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(), sertifikaId);
            }
            OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);
            sinfo.setCMSVersion(cmsVersion);
            sinfo.setSignerIdentifier(sid);
            sinfo.setDigestAlgorithm(hashAlgId);
            sinfo.setSignedAttributes(signedAttrs);
            sinfo.setSignatureAlgorithm(rsaAlgId);
            sinfo.setSignature(signatureOcts);
            sinfo.commitElementUpdate();
            SignedData sd = new SignedData("sd");
            // The SignedData version is fixed at 3, and the SignerInfo version is fixed at 1,
            // which matches the issuer-and-serial signer identifier.
            ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
            DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
            dais.addElement(hashAlgId);
            X509CertificateSet certset = new X509CertificateSet("certset");
            // Only the signer certificate is embedded. No chain certificates are added.
            certset.addElement(cert);
            SignerInfos sinfos = new SignerInfos("sinfos");
            sinfos.addElement(sinfo);
            sd.setCMSVersion(sdVersion);
            sd.setDigestAlgorithms(dais);
            sd.setEncapContentInfo(eci);
            sd.setCertificates(certset);
            sd.setSignerInfos(sinfos);
            sd.commitElementUpdate();
            ContentInfo ci = new ContentInfo("ci");
            ci.setcontentType(idSignedData);
            Any contSignedData = new Any("contSignedData", sd);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();
            return ci;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Adds a counter signature to an existing signedData and returns a new ContentInfo that wraps
     * the updated top-level SignedData. The new signature covers the signature value of the
     * innermost signer found so far, so each call adds one more level of nesting. Returns null on
     * any failure.
     */
    private ContentInfo formCounterSignature(ContentInfo existingSignatureCinfo,
                                             Certificate cert,
                                             byte[] sertifikaId,
                                             String hashObjectId,
                                             String orijinalVeriMimeType,
                                             String imzaProfilOID, String imzaProfilDokUrl,
                                             String imzaSahibiUlke,
                                             String imzaSahibiSehir,
                                             String commitmentTypeOidStr,
                                             byte[] contentIdBytes,
                                             byte[] contentTSTBytes, Date givenSigningTime) {
        try {
            SignedData topLevelSignedData;
            byte[] existingSignatureBytes = existingSignatureCinfo.getEncoded();
            // Lists the counter signatures already nested in the input. When the list is empty,
            // the new signature goes directly on the first top-level signer. Otherwise it goes on
            // the deepest existing counter signer, and every level above that one is rebuilt.
            Vector previousCounterSigs = getCounterSignaturesList(existingSignatureBytes);


            SignerInfo previousSinfo = null;
            byte[] sdBytes = (byte[]) existingSignatureCinfo.getcontent().getValue();
            topLevelSignedData = new SignedData("topLevelSignedData");
            // The content of a ContentInfo sits under the context-specific tag [0]. Tag class -128
            // is the byte 0x80, which is the context-specific class. The decoder has to expect
            // this wrapper, or the decode fails.
            topLevelSignedData.setTaggingMethod(2);
            topLevelSignedData.setTagClass((byte) -128);
            topLevelSignedData.setTagNumber(0);
            topLevelSignedData.decode(sdBytes);

            if (previousCounterSigs.size() == 0) {
                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) topLevelSignedData.getSignerInfos().getValue();
                // Only the first SignerInfo is used. Any other top-level signers are never
                // counter-signed here.
                previousSinfo = (SignerInfo) tmp.elementAt(0);
            }
            else {

                Vector stripped = removeLastCounterSignature(existingSignatureBytes);
                // Element 1 of the stripped result is taken as the encoded outermost SignerInfo of
                // the last counter-signature level.
                byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
                previousSinfo = new SignerInfo("outerSinfo");
                previousSinfo.decode(outerSinfoBytes);
            }

            // Under CMS rules, a counter signature is computed over the signature octets of the
            // signer it countersigns, not over the original content.
            byte[] tbsData = (byte[]) previousSinfo.getSignature().getValue();

            SignerInfo newSinfo = new SignerInfo("sinfo");
            ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
            IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
            iasn.setissuer(cert.gettbsCertificate().getissuer());
            CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
            signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
            iasn.setserialNumber(signerSerialNo);
            iasn.commitElementUpdate();
            SignerIdentifier sid = new SignerIdentifier("sid");
            sid.setIssuerAndSerialNumber(iasn);
            ObjectID hashObjId = new ObjectID("Hash");
            hashObjId.setValue(hashObjectId);
            AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            hashAlgId.setalgorithm(hashObjId);
            hashAlgId.commitElementUpdate();
            byte[] tbsDataHash = HashFabrikasi.hashAl(tbsData, hashObjectId);
            boolean contentHintsKullan;
            if (orijinalVeriMimeType != null)
                contentHintsKullan = true;
            else
                contentHintsKullan = false;


            SignedAttributes signedAttrs;

            // The first argument is true here, which marks these attributes as counter-signature
            // attributes. Unlike the main signature, no content timestamp is passed.
            signedAttrs = CMSFabrikasi.signedAttributesOlustur(true, hashObjectId, tbsDataHash, cert, imzaProfilOID,
                    "2.16.840.1.101.3.4.2.1",	BTK_PROFIL_PDF_DOKUMAN_OZET, imzaProfilDokUrl, contentHintsKullan,
                    orijinalVeriMimeType,
                    imzaSahibiUlke,
                    imzaSahibiSehir,
                    commitmentTypeOidStr,
                    contentIdBytes,
                    null,
                    givenSigningTime);
            ObjectID rsa_objId = new ObjectID("HashwithRSA");
            rsa_objId.setValue(ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashObjectId));
            Null parNull2 = new Null("Null_par");
            Any anyNull2 = new Any("Any_null");
            anyNull2.setValue(parNull2);
            AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
            rsaAlgId.setalgorithm(rsa_objId);
            rsaAlgId.setparameters(anyNull2);
            rsaAlgId.commitElementUpdate();
            byte[] toBeSignedBytes = signedAttrs.getEncoded();
            byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
            OctetString sigOcts = new OctetString("hashOcts", hash);
            DigestInfo dinfo = new DigestInfo();
            dinfo.setDigestAlgorithmIdentifier(hashAlgId);
            dinfo.setDigest(sigOcts);
            dinfo.commitElementUpdate();

            //Smartcard icin imza atma islemleri
            byte[] sigBytes = null;
            if(sertifikaId == null) {
                sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
            }
            else {
                sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(), sertifikaId);
            }
            OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);
            newSinfo.setCMSVersion(cmsVersion);
            newSinfo.setSignerIdentifier(sid);
            newSinfo.setDigestAlgorithm(hashAlgId);
            newSinfo.setSignedAttributes(signedAttrs);
            newSinfo.setSignatureAlgorithm(rsaAlgId);
            newSinfo.setSignature(signatureOcts);
            newSinfo.commitElementUpdate();

            //Counter Signature attribute meydana getiriliyor
            Attribute attCounterSig = new Attribute("attCounterSig");
            AttributeType attTypeCounterSig = new AttributeType("attTypeCounterSig");
            // This is the PKCS#9 counterSignature attribute type. The same type object is reused
            // for every parent level in the loop below.
            attTypeCounterSig.setValue("1.2.840.113549.1.9.6");
            SetOf attValsCounterSig = new SetOf("attValsSigCert", new SignerInfo());

            attValsCounterSig.addElement(newSinfo);
            attCounterSig.settype(attTypeCounterSig);
            attCounterSig.setvalues(attValsCounterSig);
            attCounterSig.commitElementUpdate();

            // If the signer already has unsigned attributes, the new attribute is appended to that
            // existing vector. Otherwise a new attribute set is created.
            if(previousSinfo.getUnsignedAttributes() != null && previousSinfo.getUnsignedAttributes().getValue() != null) {
                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) previousSinfo.getUnsignedAttributes().getValue();
                tmp.add(attCounterSig);
            }
            else {
                UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
                unsignedAttrs.addElement(attCounterSig);
                previousSinfo.setUnsignedAttributes(unsignedAttrs);
            }

            //Butun alt sinyatureler varsa, dizilerinin derinligine kadar onceki sinyaturelerin icindeki
            //sifreli SignerInfo'larin her birinin icine counterSignature eklemek icin dizilere ekleme yapiliyor
            if(previousCounterSigs.size() > 0) {
                SignerInfo childSinfo = previousSinfo;
                for(int i = 0; i < previousCounterSigs.size() - 1; i++) {
                    byte[] parentCinfoBytes = (byte[]) previousCounterSigs.elementAt(i);
                    ContentInfo parentCinfo = new ContentInfo("ci");
                    parentCinfo.decode(parentCinfoBytes);
                    byte[] parentSdataBytes = (byte[]) parentCinfo.getcontent().getValue();
                    SignedData parentSdata = new SignedData("sd");
                    parentSdata.setTaggingMethod(2);
                    parentSdata.setTagClass((byte) -128);
                    parentSdata.setTagNumber(0);
                    parentSdata.decode(parentSdataBytes);
                    @SuppressWarnings("unchecked")
                    Vector tmp = (Vector) parentSdata.getSignerInfos().getValue();
                    SignerInfo parentSinfo = (SignerInfo) tmp.elementAt(0);
                    Attribute attCounterSigParent = new Attribute("attCounterSig");
                    SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
                    attValsCounterSigParent.addElement(childSinfo);
                    attCounterSigParent.settype(attTypeCounterSig);
                    attCounterSigParent.setvalues(attValsCounterSigParent);
                    attCounterSigParent.commitElementUpdate();
                    if(parentSinfo.getUnsignedAttributes() != null && parentSinfo.getUnsignedAttributes().getValue() != null) {
                        @SuppressWarnings("unchecked")
                        Vector tmp1 = (Vector) parentSinfo.getUnsignedAttributes().getValue();
                        tmp1.add(attCounterSigParent);
                    }
                    else {
                        UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
                        unsignedAttrs.addElement(attCounterSigParent);
                        parentSinfo.setUnsignedAttributes(unsignedAttrs);
                    }
                    childSinfo = parentSinfo;
                }


                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) topLevelSignedData.getSignerInfos().getValue();
                SignerInfo topSinfo = (SignerInfo) tmp.elementAt(0);
                Attribute attCounterSigParent = new Attribute("attCounterSig");
                SetOf attValsCounterSigParent = new SetOf("attValsSigCert", new SignerInfo());
                attValsCounterSigParent.addElement(childSinfo);
                attCounterSigParent.settype(attTypeCounterSig);
                attCounterSigParent.setvalues(attValsCounterSigParent);
                attCounterSigParent.commitElementUpdate();
                if(topSinfo.getUnsignedAttributes() != null && topSinfo.getUnsignedAttributes().getValue() != null) {

                    @SuppressWarnings("unchecked")
                    Vector topUnsignedAttsVec = (Vector) topSinfo.getUnsignedAttributes().getValue();
                    boolean updated = false;
                    for(int k = 0; k < topUnsignedAttsVec.size(); k++) {
                        Attribute tempAtt = (Attribute) topUnsignedAttsVec.elementAt(k);
                        AttributeType tempType = tempAtt.gettype();
                        if(((String) tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
                            // Replaces the values of every existing counterSignature attribute
                            // with the rebuilt chain, so the top-level signer still holds a single
                            // counter-signature path. This is not an append.
                            tempAtt.setvalues(attValsCounterSigParent);
                            tempAtt.commitElementUpdate();
                            updated = true;
                        }
                    }
                    if(!updated) {
                        topUnsignedAttsVec.addElement(attCounterSigParent);
                    }
                }
                else {
                    UnsignedAttributes unsignedAttrs = new UnsignedAttributes("unsignedAttrs");
                    unsignedAttrs.addElement(attCounterSigParent);
                    topSinfo.setUnsignedAttributes(unsignedAttrs);
                }
            }

            //Onceki sertifikalarda bu imzaci yoksa sertifikalar listesine katiliyor
            @SuppressWarnings("unchecked")
            Vector existingCertsVec = (Vector) topLevelSignedData.getCertificates().getValue();
            boolean foundCert = false;
            byte[] signerCertBytes = cert.getEncoded();
            // Certificates are compared by their full encoding. The signer certificate is added
            // only when no identical one is already present, so repeated counter signing by the
            // same certificate does not duplicate it.
            for(int j = 0; j < existingCertsVec.size(); j++) {
                Certificate tempCert = (Certificate) existingCertsVec.elementAt(j);
                if(areByteArraysEqual(signerCertBytes, tempCert.getEncoded())) {
                    foundCert = true;
                    break;
                }
            }
            if(!foundCert) {
                @SuppressWarnings("unchecked")
                Vector tmp = (Vector) topLevelSignedData.getCertificates().getValue();
                tmp.addElement(cert);
            }

            ContentInfo ci = new ContentInfo("ci");
            ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
            ci.setcontentType(conTypeSignedDataObjId);
            Any contSignedData = new Any("contSignedData", topLevelSignedData);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();
            return ci;

        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

}
