/*
 * Builds and reads CMS SignedData structures using the ASN.1 classes of the imported library. The
 * two signedAttributesOlustur overloads assemble one signer's SignedAttributes in a fixed order:
 * content type, message digest, signing time and signing certificate, then optional policy,
 * content hints, location, commitment type, content identifier and content time stamp attributes.
 * The reading methods decode an encoded ContentInfo, take its first SignerInfo and walk the
 * counter-signature chain under it. countCounterSignatures recurses through
 * putCounterSigInSeparateContentInfo, and extractLastSignerInfoFromCMSSignedData relies on both it
 * and removeLastCounterSignature. Other helpers find a signed attribute by OID, match a signer
 * certificate and read signature policy fields, and every method catches its own exceptions,
 * prints them and returns null or -1.
 */
package com.pelnovia.smyy.utils;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.asn1.UTCTime;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.cms.CommitmentTypeIndication;
import com.pelnovia.cms.ContentTimeStamp;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.SignerLocation;
import com.pelnovia.cms.X509CertificateSet;
import com.pelnovia.ess.ContentHints;
import com.pelnovia.ess.ContentIdentifier;
import com.pelnovia.ess.ESSCertId;
import com.pelnovia.ess.ESSCertIdv2;
import com.pelnovia.ess.IssuerSerial;
import com.pelnovia.ess.SigningCertificate;
import com.pelnovia.ess.SigningCertificateV2;
import com.pelnovia.ltes.OtherHashAlgAndValue;
import com.pelnovia.ltes.SPUserNotice;
import com.pelnovia.ltes.SigPolicyQualifierInfo;
import com.pelnovia.ltes.SigPolicyQualifiers;
import com.pelnovia.ltes.SignaturePolicyId;
import com.pelnovia.ltes.SignaturePolicyIdentifier;
import com.pelnovia.pkcs7.CertificateSerialNumber;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.pkcs7.IssuerAndSerialNumber;
import com.pelnovia.x509.AlgorithmIdentifier;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.DirectoryString;
import com.pelnovia.x509.GeneralName;
import com.pelnovia.x509.GeneralNames;
import com.pelnovia.x509.Name;
import com.pelnovia.x509.SubjectPublicKeyInfo;
import com.pelnovia.x509.Time;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static members, so no instance is needed and calls share nothing except the two OID
 * fields below.
 */
public class CMSFabrikasi {

    /**
     * The plain-data content type OID; it is the value of the content-type attribute and the
     * content type inside ContentHints in both builders.
     */
    private static ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
    /**
     * The SignedData content type OID; the methods that build a ContentInfo create a local
     * ObjectID with this same value instead.
     */
    private static ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");

    /**
     * Builds the attributes from the signer certificate itself. hashObjectIdStr is used twice: it
     * picks the algorithm that HashFabrikasi.hashAl applies to cert.getEncoded(), and its equality
     * with "1.3.14.3.2.26" picks the v1 SigningCertificate form, while any other value gives the
     * v2 form with that OID written into ESSCertIdv2. tbsDataHash is copied into the
     * message-digest attribute unchanged. A null optional argument drops its attribute;
     * hashObjectIdStr and cert must not be null.
     */
    public static SignedAttributes signedAttributesOlustur(
            boolean seriImza, String hashObjectIdStr, byte[] tbsDataHash, Certificate cert,
            String imzaProfilOID, String policyDocHashAlgStr, byte[] policyDocHashBytes, String policyDocUrl,
            boolean useContentHints, String orijinalVeriMimeType, String signerCountry, String signerLocality,
            String commitmentTypeOID, byte[] contentIdBytes, ContentTimeStamp contentTimeStamp, Date givenSigningTime) {
        // The whole build runs in one try, so any exception, including a NullPointerException from
        // a null required argument, is printed and turns into a null result that callers must
        // check for.
        try {
            Null parNull = new Null("Null_par");
            Any anyNull = new Any("Any_null");
            anyNull.setValue(parNull);

            //content type value
            Attribute attConType = new Attribute("attConType");

            // With seriImza true the content-type attribute is left out; the same flag is tested
            // again when attributes are attached, so both tests must change together.
            if (!seriImza) {
                AttributeType attTypeConType = new AttributeType("attTypeConType");
                attTypeConType.setValue("1.2.840.113549.1.9.3");

                // The SetOf is given an empty ObjectID as its element template; its single value
                // is the shared idData OID.
                SetOf attValsConType = new SetOf("attValsConType", new ObjectID());
                attValsConType.addElement(idData);

                // Each structure in this file has all its fields set before commitElementUpdate is
                // called, and the same set-then-commit order is kept everywhere below.
                attConType.settype(attTypeConType);       //SET CONTENT TYPE
                attConType.setvalues(attValsConType);     //SET CONTENT VALUE
                attConType.commitElementUpdate();         //commit
            }


            //message digest value
            Attribute attMesDig = new Attribute("attMesDig");

            AttributeType attTypeMesDig = new AttributeType("attTypeMesDig");
            attTypeMesDig.setValue("1.2.840.113549.1.9.4");

            // The message-digest value holds exactly one OctetString made from tbsDataHash;
            // nothing checks its length or algorithm, so it must already be the digest the
            // SignerInfo will declare.
            SetOf attValsMesDig = new SetOf("attValsMesDig", new OctetString());
            OctetString tbsDataHashOcts = new OctetString("tbsDataHashOcts", tbsDataHash);

            attValsMesDig.addElement(tbsDataHashOcts);

            attMesDig.settype(attTypeMesDig);         //SET MESSAGE DIGEST CONTENT TYPE
            attMesDig.setvalues(attValsMesDig);       //SET MESSAGE DIGEST CONTENT VALUE
            attMesDig.commitElementUpdate();          //commit



            //signing time value
            Attribute attSigTime = new Attribute("attSigningTime");

            AttributeType attTypeSigTime = new AttributeType("attTypeSigTime");
            attTypeSigTime.setValue("1.2.840.113549.1.9.5");

            UTCTime utcSigTime = new UTCTime("utcSigTime");
            // A caller-supplied time wins; otherwise the current clock is read, so two calls
            // without givenSigningTime can produce different encodings.
            if (givenSigningTime != null)
                utcSigTime.setValue(givenSigningTime);
            else
                utcSigTime.setValue(new Date());

            // The UTCTime is wrapped in the Time choice because the SetOf template at the next
            // step is a Time, not a UTCTime.
            Time tmSigTime = new Time("tmSigTime");
            tmSigTime.setValue(utcSigTime); //signing time

            SetOf attValsSigTime = new SetOf("attValsSigTime", new Time("time"));
            attValsSigTime.addElement(tmSigTime);

            attSigTime.settype(attTypeSigTime);      //SET SIGNING TIME CONTENT TYPE
            attSigTime.setvalues(attValsSigTime);    //SET SIGNING TIME CONTENT VALUE
            attSigTime.commitElementUpdate();        //commit


            //signer certificate value
            Attribute attSigCert = new Attribute("attSigCert");
            
            AttributeType attTypeSigCert = new AttributeType("attTypeSigCert");
            SetOf attValsSigCert = null;
            // The SHA-1 OID selects the v1 attribute type with a SigningCertificate template;
            // anything else selects the v2 type with a SigningCertificateV2 template. The test is
            // repeated when the value is built, and both must agree or the value would not match
            // the template.
            if (hashObjectIdStr.equals("1.3.14.3.2.26"))
            {
            	attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.12");
            	attValsSigCert = new SetOf("attValsSigCert", new SigningCertificate());
            }
            else
            {
            	attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.47");
            	attValsSigCert = new SetOf("attValsSigCert", new SigningCertificateV2());
            }

            
            // The certificate hash is taken over the full DER encoding of the certificate with the
            // same algorithm named by hashObjectIdStr.
            byte[] signerCertHash = HashFabrikasi.hashAl(cert.getEncoded(), hashObjectIdStr);
            OctetString signerCertHashOcts = new OctetString("signerCertHashOcts", signerCertHash);
            
            
            CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
            // The serial number is read from the certificate's tbsCertificate into the pkcs7
            // serial type first, then converted to the x509 type further down.
            signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber()); //signer certificate serial no
            
            IssuerSerial issSer = new IssuerSerial("issSer");
            GeneralName gnIss = new GeneralName("gnIss");
            Name issuerClone = new Name("issuerClone");
            
            // A new Name decoded from the issuer's own encoding, not the certificate's Name
            // object, is placed into the GeneralName.
            issuerClone.decode(cert.gettbsCertificate().getissuer().getEncoded());            
            gnIss.setDirectoryName(issuerClone);   //signer certificate issuer name
            
            // The issuer field of IssuerSerial is a GeneralNames list; it holds exactly one entry,
            // the issuer as a directory name.
            GeneralNames issGenNames = new GeneralNames("issGenNames");           
            issGenNames.addElement(gnIss);

            
            com.pelnovia.x509.CertificateSerialNumber csno = new com.pelnovia.x509.CertificateSerialNumber("csno");
            // IssuerSerial takes the x509 serial class, so the pkcs7 value is converted by
            // encoding it and decoding those bytes; this relies on both classes sharing the same
            // encoding.
            csno.decode(signerSerialNo.getEncoded());
            
            issSer.setIssuer(issGenNames);
            issSer.setSerialNumber(csno);           
            // One IssuerSerial is built and shared by whichever branch runs below.
            issSer.commitElementUpdate();

            
            if (hashObjectIdStr.equals("1.3.14.3.2.26"))
            {
                // The v1 ESSCertId carries only the hash and IssuerSerial; there is no algorithm
                // field, which is why this form is used only for the SHA-1 case.
                ESSCertId essCertId = new ESSCertId("signerCertId");
                essCertId.setCertHash(signerCertHashOcts);
                essCertId.setIssuerSerial(issSer);
                essCertId.commitElementUpdate();

                // The ESSCertIds list always holds exactly one entry, the signer's own
                // certificate.
                Vector essCertIdVec = new Vector();
                essCertIdVec.addElement(essCertId);

                SigningCertificate sc = new SigningCertificate("sc");
                sc.setESSCertIds(essCertIdVec);
                sc.commitElementUpdate();

                attValsSigCert.addElement(sc);     //SET CERTIFICATE CONTENT VALUE
            }
            else
            {            	
            	ESSCertIdv2 essCertIdv2 = new ESSCertIdv2("signerCertId");
            	
            	// The v2 form records the hash algorithm explicitly, taken from hashObjectIdStr,
            	// with no parameters set on the AlgorithmIdentifier.
            	ObjectID hashObjId = new ObjectID("Hash");
            	hashObjId.setValue(hashObjectIdStr);
            	
            	AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            	hashAlgId.setalgorithm(hashObjId);            	
        		hashAlgId.commitElementUpdate();
        		
        		essCertIdv2.setHashAlgorithm(hashAlgId);            	
            	essCertIdv2.setCertHash(signerCertHashOcts);
            	essCertIdv2.setIssuerSerial(issSer);
            	essCertIdv2.commitElementUpdate();            	
            	
                Vector essCertIdVec = new Vector();
                essCertIdVec.addElement(essCertIdv2);

                SigningCertificateV2 sc = new SigningCertificateV2("sc");
                sc.setESSCertIds(essCertIdVec);
                sc.commitElementUpdate();

                attValsSigCert.addElement(sc);
            }

            // The attribute type and SetOf template chosen at the first SHA-1 test are paired here
            // with the value built in the second test.
            attSigCert.settype(attTypeSigCert);
            attSigCert.setvalues(attValsSigCert);
            attSigCert.commitElementUpdate();


            //signature policy value
            Attribute attSigPolicyId = new Attribute("attSigPolicyId");            

            // The policy attribute is written only when imzaProfilOID is given;
            // policyDocHashAlgStr and policyDocHashBytes are then used without checks.
            if (imzaProfilOID != null) {
                AttributeType attTypeSigPolicyId = new AttributeType("attTypeSigPolicyId");
                attTypeSigPolicyId.setValue("1.2.840.113549.1.9.16.2.15"); //signature policy id type

                // The identifier carries an explicit SignaturePolicyId made of the policy OID, the
                // policy document hash with its algorithm, and the qualifiers built below.
                SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier("spid");

                SignaturePolicyId sigPol = new SignaturePolicyId();

                ObjectID policyOID = new ObjectID("policyOID", imzaProfilOID);

                OtherHashAlgAndValue polHav = new OtherHashAlgAndValue("polHav");

                ObjectID policyDocHashObjId = new ObjectID("policyDocHashObjId");
                policyDocHashObjId.setValue(policyDocHashAlgStr);

                AlgorithmIdentifier polHashAlgId = new AlgorithmIdentifier("polHashAlgId");
                polHashAlgId.setalgorithm(policyDocHashObjId);
                polHashAlgId.commitElementUpdate();

                polHav.setHashAlgorithm(polHashAlgId);

                OctetString hashValOcts = new OctetString("hashValOcts", policyDocHashBytes);
                polHav.setHashValue(hashValOcts);
                polHav.commitElementUpdate();

                SigPolicyQualifiers spqs = new SigPolicyQualifiers("spqs");

                // The URL qualifier uses qualifier id "1.2.840.113549.1.9.16.5.1" with the URL as
                // an IA5String inside an Any; getSPURIandUserNotice reads the same id back.
                if (policyDocUrl != null) {
                    SigPolicyQualifierInfo spqi = new SigPolicyQualifierInfo();

                    ObjectID qualUriObjId = new ObjectID("qualUriObjId");
                    qualUriObjId.setValue("1.2.840.113549.1.9.16.5.1");
                    spqi.setSigPolicyQualifierId(qualUriObjId);

                    IA5String ia5PolicyDocUri = new IA5String("ia5PolicyDocUri");
                    ia5PolicyDocUri.setValue(policyDocUrl);

                    Any docUriAny = new Any("docUriAny", ia5PolicyDocUri);
                    spqi.setSigQualifier(docUriAny);
                    spqi.commitElementUpdate();

                    spqs.addElement(spqi);
                }

                sigPol.setSigPolicyIdentifier(policyOID);
                sigPol.setSigPolicyHash(polHav);
                if (spqs != null)
                    sigPol.setSigPolicyQualifiers(spqs);

                sigPol.commitElementUpdate();

                spid.setSignaturePolicyId(sigPol);
                
                SetOf attValsSigPolId = new SetOf("attValsSigPolId", new SignaturePolicyIdentifier());
                attValsSigPolId.addElement(spid);

                attSigPolicyId.settype(attTypeSigPolicyId);
                attSigPolicyId.setvalues(attValsSigPolId);
                attSigPolicyId.commitElementUpdate();
            }


            //content hints value
            Attribute attContentHints = new Attribute("attContentHints");
            
            // Content hints always name plain data as the content type; the description is set
            // only when orijinalVeriMimeType is not null.
            if (useContentHints) {
                AttributeType attTypeContentHints = new AttributeType("attTypeContentHints");
                attTypeContentHints.setValue("1.2.840.113549.1.9.16.2.4");

                SetOf attValsContentHints = new SetOf("attValsSigCert", new ContentHints());
                ContentHints contentHints = new ContentHints("contentHints");

                if (orijinalVeriMimeType != null) {
                    UTF8String contentDescription = new UTF8String("contentDescription");
                    contentDescription.setValue(orijinalVeriMimeType);
                    contentHints.setContentDescription(contentDescription);
                }

                contentHints.setContentType(idData);
                contentHints.commitElementUpdate();

                attValsContentHints.addElement(contentHints);

                attContentHints.settype(attTypeContentHints);
                attContentHints.setvalues(attValsContentHints);
                attContentHints.commitElementUpdate();
            }


            //signer location value
            Attribute attSignerLocation = new Attribute("attSignerLocation");
            
            // The location attribute is written when either part is given; each present part
            // becomes a UTF8String inside a DirectoryString, and an absent part stays unset.
            if ((signerCountry != null) || (signerLocality != null)) {
                AttributeType attTypeSignerLocation = new AttributeType("attTypeSignerLocation");
                attTypeSignerLocation.setValue("1.2.840.113549.1.9.16.2.17");

                SetOf attValsSignerLocation = new SetOf("attValsSignerLocation", new SignerLocation());

                SignerLocation signerLocation = new SignerLocation("signerLocation");

                // Example: country "TR" with a null locality writes only countryName into the
                // SignerLocation.
                if (signerCountry != null) {
                    UTF8String cstr = new UTF8String("cstr");
                    cstr.setValue(signerCountry);

                    DirectoryString cdir = new DirectoryString("cdir");
                    cdir.setValue(cstr);

                    signerLocation.setCountryName(cdir);
                }

                if (signerLocality != null) {
                    UTF8String lstr = new UTF8String("lstr");
                    lstr.setValue(signerLocality);

                    DirectoryString ldir = new DirectoryString("ldir");
                    ldir.setValue(lstr);

                    signerLocation.setLocalityName(ldir);
                }

                signerLocation.commitElementUpdate();

                attValsSignerLocation.addElement(signerLocation);

                attSignerLocation.settype(attTypeSignerLocation);
                attSignerLocation.setvalues(attValsSignerLocation);
                attSignerLocation.commitElementUpdate();
            }


            //commitment type indication value
            Attribute attCommitmentTypeIndication = new Attribute("attCommitmentTypeIndication");

            // Only the commitment type OID is written; no qualifiers are added.
            if (commitmentTypeOID != null) {
                AttributeType attTypeCommitmentTypeIndication = new AttributeType("attTypeCommitmentTypeIndication");
                attTypeCommitmentTypeIndication.setValue("1.2.840.113549.1.9.16.2.16");

                SetOf attValsCommitmentTypeIndication = new SetOf("attValsCommitmentTypeIndication", new CommitmentTypeIndication());

                CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication("commitmentTypeIndication");
                ObjectID commitmentTypeId = new ObjectID("commitmentTypeId", commitmentTypeOID);
                
                commitmentTypeIndication.setCommitmentTypeId(commitmentTypeId);
                commitmentTypeIndication.commitElementUpdate();

                attValsCommitmentTypeIndication.addElement(commitmentTypeIndication);

                attCommitmentTypeIndication.settype(attTypeCommitmentTypeIndication);
                attCommitmentTypeIndication.setvalues(attValsCommitmentTypeIndication);
                attCommitmentTypeIndication.commitElementUpdate();
            }


            //content identifier value
            Attribute attContentIdentifier = new Attribute("attContentIdentifier");

            // The content identifier bytes are used as given, with no length limit or copy made
            // here.
            if (contentIdBytes != null) {
                AttributeType attTypeContentIdentifier = new AttributeType("attTypeContentIdentifier");
                attTypeContentIdentifier.setValue("1.2.840.113549.1.9.16.2.7");

                SetOf attValsContentIdentifier = new SetOf("attValsContentIdentifier", new ContentIdentifier());

                ContentIdentifier contentIdentifier = new ContentIdentifier();
                contentIdentifier.setValue(contentIdBytes);

                attValsContentIdentifier.addElement(contentIdentifier);
                attContentIdentifier.settype(attTypeContentIdentifier);
                attContentIdentifier.setvalues(attValsContentIdentifier);
                attContentIdentifier.commitElementUpdate();
            }


            //content timestamp value
            Attribute attContentTimestamp = new Attribute("attContentTimestamp");

            // The caller's ContentTimeStamp object is added as the attribute value without being
            // rebuilt or checked.
            if (contentTimeStamp != null) {
                AttributeType attTypeContentTimestamp = new AttributeType("attTypeContentTimestamp");
                attTypeContentTimestamp.setValue("1.2.840.113549.1.9.16.2.20");

                SetOf attValsContentTimestamp = new SetOf("attValsContentTimestamp", new ContentTimeStamp());
                attValsContentTimestamp.addElement(contentTimeStamp);

                attContentTimestamp.settype(attTypeContentTimestamp);
                attContentTimestamp.setvalues(attValsContentTimestamp);
                attContentTimestamp.commitElementUpdate();
            }


            //attach the values vector
            SignedAttributes signedAttrs = new SignedAttributes("signedAttrs");
            
            if (!seriImza)
                signedAttrs.addElement(attConType);
            
            // Message digest, signing time and signing certificate are always present, whatever
            // the flags.
            signedAttrs.addElement(attMesDig);
            signedAttrs.addElement(attSigTime);
            signedAttrs.addElement(attSigCert);
            
            // Each condition here mirrors the one that filled the Attribute above; if one were
            // changed alone, an empty Attribute would be added or a built one dropped.
            if (imzaProfilOID != null)
                signedAttrs.addElement(attSigPolicyId);
            
            if (useContentHints)
                signedAttrs.addElement(attContentHints);
            
            if ((signerCountry != null) || (signerLocality != null))
                signedAttrs.addElement(attSignerLocation);
            
            if (commitmentTypeOID != null)
                signedAttrs.addElement(attCommitmentTypeIndication);
            
            if (contentIdBytes != null)
                signedAttrs.addElement(attContentIdentifier);
            
            if (contentTimeStamp != null)
                signedAttrs.addElement(attContentTimestamp);            

            // The set is returned without being committed or encoded here; the caller decides how
            // it is serialized for signing.
            return signedAttrs;


        } catch (Exception exc) {
            // On failure the stack trace is printed and null is returned, so callers cannot tell
            // which attribute failed.
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the certificate-based builder, but it takes the issuer DER, a decimal serial and a
     * precomputed certificate hash. The v1 or v2 choice, for both the attribute type OID and the
     * value structure, follows certHashAlgorithm. No policy URL qualifier is written here.
     */
    public static SignedAttributes signedAttributesOlustur(
            boolean seriImza, String hashObjectIdStr, byte[] tbsDataHash, byte[] certIssuerDNBytes, String certSerialDecimal,
    		String certHashAlgorithm, byte[] certHashBytes, String imzaProfilOID, String policyDocHashAlgStr,
    		byte[] policyDocHashBytes, boolean useContentHints, String orijinalVeriMimeType, String signerCountry,
    		String signerLocality, String commitmentTypeOID, byte[] contentIdBytes, ContentTimeStamp contentTimeStamp, Date givenSigningTime) {
        // Follows the same flow as the certificate-based builder, with the same catch-all that
        // prints the exception and returns null.
        try {
            Null parNull = new Null("Null_par");
            Any anyNull = new Any("Any_null");
            anyNull.setValue(parNull);

            //content type value
            Attribute attConType = new Attribute("attConType");

            // seriImza works as in the other overload: true omits the content-type attribute, and
            // the attach step tests it again.
            if (!seriImza) {
                AttributeType attTypeConType = new AttributeType("attTypeConType");
                attTypeConType.setValue("1.2.840.113549.1.9.3");

                SetOf attValsConType = new SetOf("attValsConType", new ObjectID());
                attValsConType.addElement(idData);

                attConType.settype(attTypeConType);       //SET CONTENT TYPE
                attConType.setvalues(attValsConType);     //SET CONTENT VALUE
                attConType.commitElementUpdate();         //commit
            }


            //message digest value
            Attribute attMesDig = new Attribute("attMesDig");

            AttributeType attTypeMesDig = new AttributeType("attTypeMesDig");
            attTypeMesDig.setValue("1.2.840.113549.1.9.4");

            // tbsDataHash is stored unchanged as the single message-digest value.
            SetOf attValsMesDig = new SetOf("attValsMesDig", new OctetString());
            OctetString tbsDataHashOcts = new OctetString("tbsDataHashOcts", tbsDataHash);

            attValsMesDig.addElement(tbsDataHashOcts);

            attMesDig.settype(attTypeMesDig);         //SET MESSAGE DIGEST CONTENT TYPE
            attMesDig.setvalues(attValsMesDig);       //SET MESSAGE DIGEST CONTENT VALUE
            attMesDig.commitElementUpdate();          //commit



            //signing time value
            Attribute attSigTime = new Attribute("attSigningTime");

            AttributeType attTypeSigTime = new AttributeType("attTypeSigTime");
            attTypeSigTime.setValue("1.2.840.113549.1.9.5");

            UTCTime utcSigTime = new UTCTime("utcSigTime");
            // A caller-supplied signing time is used when given; otherwise the current clock.
            if (givenSigningTime != null)
                utcSigTime.setValue(givenSigningTime);
            else
                utcSigTime.setValue(new Date());

            Time tmSigTime = new Time("tmSigTime");
            tmSigTime.setValue(utcSigTime); //signing time

            SetOf attValsSigTime = new SetOf("attValsSigTime", new Time("time"));
            attValsSigTime.addElement(tmSigTime);

            attSigTime.settype(attTypeSigTime);      //SET SIGNING TIME CONTENT TYPE
            attSigTime.setvalues(attValsSigTime);    //SET SIGNING TIME CONTENT VALUE
            attSigTime.commitElementUpdate();        //commit


            //signer certificate value
            Attribute attSigCert = new Attribute("attSigCert");

            AttributeType attTypeSigCert = new AttributeType("attTypeSigCert");
            SetOf attValsSigCert = null;
            // Here the v1 or v2 choice follows certHashAlgorithm, which must not be null; an
            // equals call on null would throw and the method would return null.
            if (certHashAlgorithm.equals("1.3.14.3.2.26"))
            {
                attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.12");
                attValsSigCert = new SetOf("attValsSigCert", new SigningCertificate());
            }
            else
            {
                attTypeSigCert.setValue("1.2.840.113549.1.9.16.2.47");
                attValsSigCert = new SetOf("attValsSigCert", new SigningCertificateV2());
            }


            // certHashBytes is written as given; nothing here checks that it was made with
            // certHashAlgorithm over the signer certificate, so the caller must ensure it.
            OctetString signerCertHashOcts = new OctetString("signerCertHashOcts", certHashBytes);

            IssuerSerial issSer = new IssuerSerial("issSer");
            GeneralName gnIss = new GeneralName("gnIss");
            Name issuerClone = new Name("issuerClone");
            // certIssuerDNBytes must be a DER Name encoding; a decode failure is caught below and
            // gives null.
            issuerClone.decode(certIssuerDNBytes);            
            gnIss.setDirectoryName(issuerClone);   //signer certificate issuer name

            GeneralNames issGenNames = new GeneralNames("issGenNames");
            issGenNames.addElement(gnIss);

            com.pelnovia.x509.CertificateSerialNumber csno = new com.pelnovia.x509.CertificateSerialNumber("csno");
            // The serial arrives as a string and is set directly on the x509 serial type, with no
            // conversion through a certificate object.
            csno.setValue(certSerialDecimal);
            
            issSer.setIssuer(issGenNames);
            issSer.setSerialNumber(csno);
            issSer.commitElementUpdate();


            // This second test must match the first one in this overload so the value fits the
            // SetOf template.
            if (certHashAlgorithm.equals("1.3.14.3.2.26"))
            {
                ESSCertId essCertId = new ESSCertId("signerCertId");
                essCertId.setCertHash(signerCertHashOcts);
                essCertId.setIssuerSerial(issSer);
                essCertId.commitElementUpdate();

                Vector essCertIdVec = new Vector();
                essCertIdVec.addElement(essCertId);

                SigningCertificate sc = new SigningCertificate("sc");
                sc.setESSCertIds(essCertIdVec);
                sc.commitElementUpdate();

                attValsSigCert.addElement(sc);     //SET CERTIFICATE CONTENT VALUE
            }
            else
            {            	
            	// ESSCertIdv2 records certHashAlgorithm as its hash algorithm, with no parameters
            	// set.
            	ESSCertIdv2 essCertIdv2 = new ESSCertIdv2("signerCertId");
            	
            	ObjectID hashObjId = new ObjectID("Hash");
            	hashObjId.setValue(certHashAlgorithm);
            	
            	AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier("Hash");
            	hashAlgId.setalgorithm(hashObjId);            	
        		hashAlgId.commitElementUpdate();
        		
        		essCertIdv2.setHashAlgorithm(hashAlgId);            	
            	essCertIdv2.setCertHash(signerCertHashOcts);
            	essCertIdv2.setIssuerSerial(issSer);
            	essCertIdv2.commitElementUpdate();
            	
                Vector essCertIdVec = new Vector();
                essCertIdVec.addElement(essCertIdv2);

                SigningCertificateV2 sc = new SigningCertificateV2("sc");
                sc.setESSCertIds(essCertIdVec);
                sc.commitElementUpdate();

                attValsSigCert.addElement(sc);
            }

            attSigCert.settype(attTypeSigCert);
            attSigCert.setvalues(attValsSigCert);
            attSigCert.commitElementUpdate();


            //signature policy value
            Attribute attSigPolicyId = new Attribute("attSigPolicyId");

            // The policy attribute here carries only the policy OID and the document hash; no
            // qualifiers are built.
            if (imzaProfilOID != null) {
                AttributeType attTypeSigPolicyId = new AttributeType("attTypeSigPolicyId");
                attTypeSigPolicyId.setValue("1.2.840.113549.1.9.16.2.15"); //signature policy id type

                SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier("spid");

                SignaturePolicyId sigPol = new SignaturePolicyId();

                ObjectID policyOID = new ObjectID("policyOID", imzaProfilOID);

                OtherHashAlgAndValue polHav = new OtherHashAlgAndValue("polHav");

                ObjectID policyDocHashObjId = new ObjectID("policyDocHashObjId");
                policyDocHashObjId.setValue(policyDocHashAlgStr);

                AlgorithmIdentifier polHashAlgId = new AlgorithmIdentifier("polHashAlgId");
                polHashAlgId.setalgorithm(policyDocHashObjId);
                polHashAlgId.commitElementUpdate();

                polHav.setHashAlgorithm(polHashAlgId);

                OctetString hashValOcts = new OctetString("hashValOcts", policyDocHashBytes);
                polHav.setHashValue(hashValOcts);
                polHav.commitElementUpdate();

                // Only the identifier and hash are set before committing, so the encoded
                // SignaturePolicyId has no qualifiers field from this method.
                sigPol.setSigPolicyIdentifier(policyOID);
                sigPol.setSigPolicyHash(polHav);
                sigPol.commitElementUpdate();

                spid.setSignaturePolicyId(sigPol);

                SetOf attValsSigPolId = new SetOf("attValsSigPolId", new SignaturePolicyIdentifier());
                attValsSigPolId.addElement(spid);

                attSigPolicyId.settype(attTypeSigPolicyId);
                attSigPolicyId.setvalues(attValsSigPolId);
                attSigPolicyId.commitElementUpdate();
            }


            //content hints value
            Attribute attContentHints = new Attribute("attContentHints");

            // Content hints behave as in the other overload: plain data as the type, and a
            // description only when orijinalVeriMimeType is given.
            if (useContentHints) {
                AttributeType attTypeContentHints = new AttributeType("attTypeContentHints");
                attTypeContentHints.setValue("1.2.840.113549.1.9.16.2.4");

                SetOf attValsContentHints = new SetOf("attValsSigCert", new ContentHints());
                ContentHints contentHints = new ContentHints("contentHints");

                if (orijinalVeriMimeType != null) {
                    UTF8String contentDescription = new UTF8String("contentDescription");
                    contentDescription.setValue(orijinalVeriMimeType);
                    contentHints.setContentDescription(contentDescription);
                }

                contentHints.setContentType(idData);
                contentHints.commitElementUpdate();

                attValsContentHints.addElement(contentHints);

                attContentHints.settype(attTypeContentHints);
                attContentHints.setvalues(attValsContentHints);
                attContentHints.commitElementUpdate();
            }


            //signer location value
            Attribute attSignerLocation = new Attribute("attSignerLocation");

            // The location attribute is added when either country or locality is given, each part
            // as a UTF8String DirectoryString.
            if ((signerCountry != null) || (signerLocality != null)) {
                AttributeType attTypeSignerLocation = new AttributeType("attTypeSignerLocation");
                attTypeSignerLocation.setValue("1.2.840.113549.1.9.16.2.17");

                SetOf attValsSignerLocation = new SetOf("attValsSignerLocation", new SignerLocation());

                SignerLocation signerLocation = new SignerLocation("signerLocation");

                if (signerCountry != null) {
                    UTF8String cstr = new UTF8String("cstr");
                    cstr.setValue(signerCountry);

                    DirectoryString cdir = new DirectoryString("cdir");
                    cdir.setValue(cstr);

                    signerLocation.setCountryName(cdir);
                }

                if (signerLocality != null) {
                    UTF8String lstr = new UTF8String("lstr");
                    lstr.setValue(signerLocality);

                    DirectoryString ldir = new DirectoryString("ldir");
                    ldir.setValue(lstr);

                    signerLocation.setLocalityName(ldir);
                }

                signerLocation.commitElementUpdate();

                attValsSignerLocation.addElement(signerLocation);

                attSignerLocation.settype(attTypeSignerLocation);
                attSignerLocation.setvalues(attValsSignerLocation);
                attSignerLocation.commitElementUpdate();
            }


            //commitment type indication value
            Attribute attCommitmentTypeIndication = new Attribute("attCommitmentTypeIndication");

            // Commitment type carries only the OID from commitmentTypeOID.
            if (commitmentTypeOID != null) {
                AttributeType attTypeCommitmentTypeIndication = new AttributeType("attTypeCommitmentTypeIndication");
                attTypeCommitmentTypeIndication.setValue("1.2.840.113549.1.9.16.2.16");

                SetOf attValsCommitmentTypeIndication = new SetOf("attValsCommitmentTypeIndication", new CommitmentTypeIndication());

                CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication("commitmentTypeIndication");
                ObjectID commitmentTypeId = new ObjectID("commitmentTypeId", commitmentTypeOID);

                commitmentTypeIndication.setCommitmentTypeId(commitmentTypeId);
                commitmentTypeIndication.commitElementUpdate();

                attValsCommitmentTypeIndication.addElement(commitmentTypeIndication);

                attCommitmentTypeIndication.settype(attTypeCommitmentTypeIndication);
                attCommitmentTypeIndication.setvalues(attValsCommitmentTypeIndication);
                attCommitmentTypeIndication.commitElementUpdate();
            }


            //content identifier value
            Attribute attContentIdentifier = new Attribute("attContentIdentifier");

            // The content identifier bytes are used as given.
            if (contentIdBytes != null) {
                AttributeType attTypeContentIdentifier = new AttributeType("attTypeContentIdentifier");
                attTypeContentIdentifier.setValue("1.2.840.113549.1.9.16.2.7");

                SetOf attValsContentIdentifier = new SetOf("attValsContentIdentifier", new ContentIdentifier());

                ContentIdentifier contentIdentifier = new ContentIdentifier();
                contentIdentifier.setValue(contentIdBytes);

                attValsContentIdentifier.addElement(contentIdentifier);
                attContentIdentifier.settype(attTypeContentIdentifier);
                attContentIdentifier.setvalues(attValsContentIdentifier);
                attContentIdentifier.commitElementUpdate();
            }


            //content timestamp value
            Attribute attContentTimestamp = new Attribute("attContentTimestamp");

            // The caller's ContentTimeStamp is added as the attribute value unchanged.
            if (contentTimeStamp != null) {
                AttributeType attTypeContentTimestamp = new AttributeType("attTypeContentTimestamp");
                attTypeContentTimestamp.setValue("1.2.840.113549.1.9.16.2.20");

                SetOf attValsContentTimestamp = new SetOf("attValsContentTimestamp", new ContentTimeStamp());
                attValsContentTimestamp.addElement(contentTimeStamp);

                attContentTimestamp.settype(attTypeContentTimestamp);
                attContentTimestamp.setvalues(attValsContentTimestamp);
                attContentTimestamp.commitElementUpdate();
            }


            //attach the values vector
            SignedAttributes signedAttrs = new SignedAttributes("signedAttrs");

            // Same fixed order as the other overload; every condition repeats the one used when
            // that Attribute was filled.
            if (!seriImza)
                signedAttrs.addElement(attConType);

            signedAttrs.addElement(attMesDig);
            signedAttrs.addElement(attSigTime);
            signedAttrs.addElement(attSigCert);

            if (imzaProfilOID != null)
                signedAttrs.addElement(attSigPolicyId);

            if (useContentHints)
                signedAttrs.addElement(attContentHints);

            if ((signerCountry != null) || (signerLocality != null))
                signedAttrs.addElement(attSignerLocation);

            if (commitmentTypeOID != null)
                signedAttrs.addElement(attCommitmentTypeIndication);

            if (contentIdBytes != null)
                signedAttrs.addElement(attContentIdentifier);

            if (contentTimeStamp != null)
                signedAttrs.addElement(attContentTimestamp);

            return signedAttrs;


        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Scans the SignerInfo's signed attributes in order and returns the first whose type OID
     * string equals attributeObjectId; null means either no match or an exception while reading,
     * which is printed.
     */
    public static Attribute imzadaSignedAttributeBul(SignerInfo sinfo, String attributeObjectId) {
        try {
            Vector signedAttsVec = (Vector) sinfo.getSignedAttributes().getValue();
            for (int i = 0; i < signedAttsVec.size(); i++) {
                Attribute tempAtt = (Attribute) signedAttsVec.elementAt(i);
                AttributeType tempType = tempAtt.gettype();
                // The match is an exact string comparison of dotted OIDs, so the caller must pass
                // the same form, for example "1.2.840.113549.1.9.16.2.15" for the policy
                // attribute.
                if (((String) tempType.getValue()).equals(attributeObjectId))
                    return tempAtt;
            }
            return null;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the depth of the counter-signature chain under the first SignerInfo, or -1 on error.
     * Example: signer S countersigned by C1, which C2 countersigns: the call on S finds C1 and
     * returns 1 + count(C1 wrapped), that call finds C2 and returns 1 + count(C2 wrapped) = 1 + 0,
     * so S gives 2.
     */
    public static int countCounterSignatures(byte[] input) {
        try {
            ContentInfo ci = new ContentInfo("ci");
            ci.decode(input);
            // The ContentInfo content is read as raw bytes and decoded again below as a
            // SignedData.
            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            SignedData sd = new SignedData("sd");
            // (byte) -128 is 0x80, the context-specific class; with tag number 0 the decoder
            // expects the [0] tag around the content instead of a plain SEQUENCE tag.
            sd.setTaggingMethod(2);              //implicit tagging
            sd.setTagClass((byte) -128);         //context-specific class
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            // Only the first SignerInfo is examined; any further parallel signers are not counted.
            SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);
            // A signer with no unsigned attributes has no counter signatures, which ends the
            // recursion with 0.
            if (sinfo.getUnsignedAttributes() == null)
                return 0;
            int count = 0;
            Vector unsignedAttsVec = (Vector) sinfo.getUnsignedAttributes().getValue();
            for (int i = 0; i < unsignedAttsVec.size(); i++) {
                Attribute tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
                AttributeType tempType = tempAtt.gettype();
                if (((String) tempType.getValue()).equals("1.2.840.113549.1.9.6")) {
                    // Only the first value of a counter-signature attribute is followed.
                    Any counterSigAttVal = (Any) ((Vector) tempAtt.getvalues().getValue()).elementAt(0);
                    SignerInfo counterSignerInfo = new SignerInfo("counterSignerInfo");
                    counterSignerInfo.decode((byte[]) counterSigAttVal.getValue());

                    // The counter SignerInfo is wrapped in its own SignedData whose content is the
                    // parent's signature value, so the recursive call can read it like a top-level
                    // signature.
                    byte[] sepContentInfo = putCounterSigInSeparateContentInfo(
                            counterSignerInfo, (byte[]) sinfo.getSignature().getValue(), sd.getCertificates());

                    // count is assigned, not added to, so when one signer holds several
                    // counter-signature attributes the result reflects the chain under the last
                    // one scanned.
                    count = 1 + countCounterSignatures(sepContentInfo);
                }
            }

            return count;
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        }
    }

    /**
     * Wraps a counter SignerInfo in a standalone ContentInfo/SignedData. The encapsulated content
     * is signatureInputBytes as plain data, which for a CMS counter signature is the parent's
     * signature value; the digest algorithm list holds only the counter signer's algorithm; the
     * certificate set is passed through unchanged. Returns the DER encoding, or null on failure.
     */
    public static byte[] putCounterSigInSeparateContentInfo(SignerInfo counterSignerInfo,
                                                            byte[] signatureInputBytes, X509CertificateSet certificateSet) {
        try {
            EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
            ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
            eci.setEncapsulatedContentType(idData);

            OctetString tbsOctet = new OctetString("tbsOctet", signatureInputBytes);
            eci.setEncapsulatedContent(tbsOctet);
            eci.commitElementUpdate();


            SignedData sd = new SignedData("sd");
            // The SignedData version is fixed at 3 whatever the SignerInfo contains.
            ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");

            DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
            dais.addElement(counterSignerInfo.getDigestAlgorithm());

            SignerInfos sinfos = new SignerInfos("sinfos");
            sinfos.addElement(counterSignerInfo);

            sd.setCMSVersion(sdVersion);
            sd.setDigestAlgorithms(dais);
            sd.setEncapContentInfo(eci);
            sd.setCertificates(certificateSet);
            sd.setSignerInfos(sinfos);
            // All fields are set before the single commit, matching the set-then-commit order used
            // throughout.
            sd.commitElementUpdate();

            ContentInfo ci = new ContentInfo("ci");
            ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
            ci.setcontentType(idSignedData);
            // The SignedData is placed in the content field through an Any, and the encoded
            // ContentInfo is returned as bytes rather than objects.
            Any contSignedData = new Any("contSignedData", sd);
            ci.setcontent(contSignedData);
            ci.commitElementUpdate();
            return ci.getEncoded();
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the innermost counter signer when the chain has any counter signatures, otherwise
     * the first SignerInfo; the input is decoded three times, here, in countCounterSignatures and
     * in removeLastCounterSignature.
     */
    public static SignerInfo extractLastSignerInfoFromCMSSignedData(byte[] ciBytes) {
        try {
            ContentInfo ci = new ContentInfo("ci");
            ci.decode(ciBytes);
            byte[] sdBytes = (byte[]) ci.getcontent().getValue();

            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);              //implicit tagging
            sd.setTagClass((byte) -128);         //context-specific class
            sd.setTagNumber(0);
            sd.decode(sdBytes);

            SignerInfo sinfo = null;

            // A -1 error result is not greater than zero, so it falls through to returning the
            // first SignerInfo.
            int numCounterSignatures = countCounterSignatures(ciBytes);
            if (numCounterSignatures > 0) {
                Vector lastSigStripped = removeLastCounterSignature(ciBytes);
                // Element 1 of removeLastCounterSignature's result is the encoding of the deepest
                // counter SignerInfo; element 2 is its parent.
                byte[] lastSinfoBytes = (byte[]) lastSigStripped.elementAt(1);
                SignerInfo lastSinfo = new SignerInfo("lastSinfo");
                lastSinfo.decode(lastSinfoBytes);

                byte[] parentSinfoBytesForLast = (byte[]) lastSigStripped.elementAt(2);
                SignerInfo parentSinfo = new SignerInfo("parentSinfo");
                parentSinfo.decode(parentSinfoBytesForLast);

                sinfo = lastSinfo;
            } else {
                // Without counter signatures only the first SignerInfo is returned; further
                // parallel signers are not considered.
                sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);
            }

            return sinfo;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the certificate in certsVec that matches the SignerInfo's identifier, either by issuer
     * name and serial or by a SHA-1 key identifier. Returns null when nothing matches or when
     * reading fails.
     */
    public static Certificate findSignerCertificateForSignerInfo(SignerInfo sinfo, Vector certsVec) {
        try {
            SignerIdentifier signid = sinfo.getSignerIdentifier();
            Certificate signerCert = null;
            IssuerAndSerialNumber iasn = null;
            OctetString keyHash = null;
            // The identifier is a choice: a failed cast to IssuerAndSerialNumber is taken to mean
            // the OctetString key identifier; if that cast also fails, the outer catch returns
            // null.
            try {
                iasn = (IssuerAndSerialNumber) signid.getValue();
            } catch (ClassCastException cce) {
                keyHash = (OctetString) signid.getValue();
            }

            if (iasn != null) {
                Name signerCertIssuerName = iasn.getissuer(); //signerden gelen isim
                ASN1Integer serialAsnInt = new ASN1Integer("serialAsnInt");
                // The serial is held as raw encoded bytes, so it is decoded into an ASN1Integer to
                // get a BigInteger comparable with the certificate's serial.
                serialAsnInt.decode((byte[]) iasn.getserialNumber().getValue());
                BigInteger signerCertSerialNo = (BigInteger) serialAsnInt.getValue();

                Iterator iter = certsVec.iterator();
                // The whole list is scanned with no break, so if several certificates match, the
                // last one wins.
                while (iter.hasNext()) {
                    Certificate tempCert = (Certificate) iter.next();
                    Name tempIssuer = tempCert.gettbsCertificate().getissuer();

                    // Issuer names are compared first and the serials only on a name match; both
                    // must agree to select a certificate.
                    if (signerCertIssuerName.isEqualTo(tempIssuer)) {
                        BigInteger tempSerialNo = (BigInteger) tempCert.gettbsCertificate().getserialNumber().getValue();
                        if (signerCertSerialNo.equals(tempSerialNo)) {
                            signerCert = tempCert;
                        }
                    }
                }
            } else if (keyHash != null) {
                byte[] subjectKeyIdBytes = (byte[]) keyHash.getValue();

                Iterator iter = certsVec.iterator();
                while (iter.hasNext()) {
                    Certificate tempCert = (Certificate) iter.next();
                    SubjectPublicKeyInfo spki = tempCert.gettbsCertificate().getsubjectPublicKeyInfo();
                    // The key identifier is matched against SHA-1 of the subjectPublicKey value;
                    // certificates whose identifier was derived some other way will not match.
                    byte[] subjectPubKeyBytes = (byte[]) spki.getsubjectPublicKey().getValue();

                    // A new MessageDigest is created for each certificate, so no digest state
                    // carries over between iterations.
                    MessageDigest sha = MessageDigest.getInstance("SHA-1");
                    byte[] tempPubKeyHash = sha.digest(subjectPubKeyBytes);

                    // A length mismatch skips the certificate; for example a 32-byte identifier
                    // never matches the 20-byte SHA-1 result.
                    if (subjectKeyIdBytes.length == tempPubKeyHash.length) {
                        boolean match = true;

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

            // signerCert stays null when neither branch finds a match.
            return signerCert;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the certificate Vector from the SignedData, or null when it is empty or missing; an
     * exception while reading is printed and also gives null.
     */
    public static Vector getCertificatesFromCMSSignedData(SignedData sd)
    {
        try
        {
            Vector certsvec = (Vector)sd.getCertificates().getValue();
            if ((certsvec==null)||certsvec.size()==0)
                return null;
            else
                return certsvec;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads the policy OID: finds the policy attribute, decodes its first value as a
     * SignaturePolicyIdentifier and casts the choice to SignaturePolicyId. If the identifier holds
     * another choice, the cast fails and null is returned.
     */
    public static String getSigPolicyOIDForSignerInfo(SignerInfo sinfo)
    {
        try 
        {
            Attribute attSignaturePolicyId = CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.15");            
            if (attSignaturePolicyId == null) //no signature policy attribute
                return null;
            // Attribute values come back as Any holders of encoded bytes, so the first value is
            // decoded again into a typed object.
            Any signaturePolicyIdAttVal = (Any)((Vector)attSignaturePolicyId.getvalues().getValue()).elementAt(0);
            SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier();            
            spid.decode((byte[])signaturePolicyIdAttVal.getValue());
            SignaturePolicyId pid = (SignaturePolicyId)spid.getValue();        
            return (String)pid.getSigPolicyIdentifier().getValue();
        }
        catch (Exception exc)
        {   
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * Follows the same decode path as the policy OID reader but returns only the policy document
     * hash bytes; the hash algorithm is not returned.
     */
    public static byte[] getPolicyDocumentHashForSignerInfo(SignerInfo sinfo)
    {
        try 
        {
            Attribute attSignaturePolicyId = CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.15");            
            if (attSignaturePolicyId == null) //no signature policy attribute
                return null;
            Any signaturePolicyIdAttVal = (Any)((Vector)attSignaturePolicyId.getvalues().getValue()).elementAt(0);
            SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier();            
            spid.decode((byte[])signaturePolicyIdAttVal.getValue());
            SignaturePolicyId pid = (SignaturePolicyId)spid.getValue();        
            return (byte[])pid.getSigPolicyHash().getHashValue().getValue();
        }
        catch (Exception exc)
        {   
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns a two-element array: index 0 holds the policy URL and index 1 the user notice text,
     * either null if that qualifier is absent. The whole result is null when there is no policy
     * attribute or reading fails, including when the qualifiers cannot be read.
     */
    public static String[] getSPURIandUserNotice(SignerInfo sinfo) 
    {
        try
        {
            String[] returnVal = new String[2];
            Attribute attSignaturePolicyId = CMSFabrikasi.imzadaSignedAttributeBul(sinfo, "1.2.840.113549.1.9.16.2.15");            
            if (attSignaturePolicyId == null) //no signature policy attribute
                return null;
            Any signaturePolicyIdAttVal = (Any)((Vector)attSignaturePolicyId.getvalues().getValue()).elementAt(0);
            SignaturePolicyIdentifier spid = new SignaturePolicyIdentifier();
            spid.decode((byte[])signaturePolicyIdAttVal.getValue());
            SignaturePolicyId pid = (SignaturePolicyId)spid.getValue();

            SigPolicyQualifiers polQualifiers = pid.getSigPolicyQualifiers();
            Vector spqi = (Vector)polQualifiers.getValue();
                    
            // Every qualifier is visited with no break, so if one kind appears twice, the later
            // value overwrites the earlier one.
            for (int i=0;i<spqi.size();i++)
            {
                SigPolicyQualifierInfo spqinfo = (SigPolicyQualifierInfo)spqi.get(i);
                //SPURI
                if (((String)spqinfo.getSigQualifierId().getValue()).equals("1.2.840.113549.1.9.16.5.1"))
                {
                    // The qualifier value is an Any holding the encoded IA5String, which is
                    // decoded again to get the text.
                    byte []spuriBA = (byte[])spqinfo.getSigQualifier().getValue();
                    IA5String spuri = new IA5String("spuri");
                    spuri.decode(spuriBA);
                    returnVal[0] = (String)spuri.getValue();
                }
                //UserNotice
                if (((String)spqinfo.getSigQualifierId().getValue()).equals("1.2.840.113549.1.9.16.5.2"))
                {
                    byte []spunoticeBA = (byte[])spqinfo.getSigQualifier().getValue();
                    SPUserNotice spunotice = new SPUserNotice();
                    spunotice.decode(spunoticeBA);
                    // Only the explicit text of the notice is returned; any other part of it is
                    // not read.
                    returnVal[1] = spunotice.getExplicitText().getStringContent();
                }
            }
            
            return returnVal;                    
        }
        catch (Exception exc)
        {   
            exc.printStackTrace();
            return null;
        }
    }
    
    /**
     * Removes the deepest counter signature under the first SignerInfo. Returns a one-element
     * Vector holding the unchanged input when there is none; otherwise three elements: the
     * re-encoded ContentInfo without it, the removed counter SignerInfo, and its parent. Returns
     * null on failure.
     */
    public static Vector removeLastCounterSignature(byte[] input)
    {
        try
        {
            Vector result = new Vector();
            ContentInfo ci = new ContentInfo("ci");
            ci.decode(input);
            byte[] sdBytes = (byte[])ci.getcontent().getValue();
            
            SignedData sd = new SignedData("sd");
            sd.setTaggingMethod(2);              //implicit tagging
            sd.setTagClass((byte) -128);         //context-specific class
            sd.setTagNumber(0);
            sd.decode(sdBytes);
            
           // Only the first SignerInfo and the chain below it are handled.
           SignerInfo sinfo = (SignerInfo)((Vector)sd.getSignerInfos().getValue()).elementAt(0);
            
            // No unsigned attributes means no counter signatures, so the input is returned
            // untouched.
            if (sinfo.getUnsignedAttributes()==null) 
            {
                result.add(input);                
                return result;
            }
            
            boolean foundAtleastOneCounterSignature = false;
            boolean searchComplete = false;
            int count = 0;
            Vector unsignedAttsVec = (Vector)sinfo.getUnsignedAttributes().getValue();
            int attributeIndex = -1;
            SignerInfo parentSignerInfo = sinfo;
            SignerInfo childSignerInfo = null;
            
            // The two lists run in parallel: at depth k, sinfoVec holds the parent SignerInfo and
            // counterIndexVec the index of its counter-signature attribute.
            Vector sinfoVec = new Vector(); //parent signer infos along the counter signature chain
            Vector counterIndexVec = new Vector(); //unsignedAttItem Indexi vektoru
            
            // Each pass handles one level of the chain and moves down into the counter signer it
            // finds.
            while(!searchComplete)
            {
                boolean foundCounterSignatureInNode = false;
                for (int i=0;i<unsignedAttsVec.size();i++)
                {
                    Attribute tempAtt = (Attribute)unsignedAttsVec.elementAt(i);
                    AttributeType tempType = tempAtt.gettype();
                    if (((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")) //counter signature
                    {
                        count++;
                        foundAtleastOneCounterSignature = true;
                        foundCounterSignatureInNode = true;
                        attributeIndex = i;
                        
                        Any counterSigAttVal = (Any)((Vector)tempAtt.getvalues().getValue()).elementAt(0);                        
                        SignerInfo counterSignerInfo = new SignerInfo("counterSignerInfo");
                        counterSignerInfo.decode((byte[])counterSigAttVal.getValue());
                        
                        // From the second level on, the previous child becomes the parent, so
                        // parentSignerInfo always ends as the direct parent of the deepest counter
                        // signer.
                        if (childSignerInfo != null)
                            parentSignerInfo = childSignerInfo;
                        
                        childSignerInfo = counterSignerInfo;
                        sinfoVec.add(parentSignerInfo); //add parent
                        counterIndexVec.add(new Integer(i));
                        
                        // A counter signer with no unsigned attributes is the bottom of the chain.
                        if (childSignerInfo.getUnsignedAttributes() == null) //end of the chain
                        {
                            searchComplete = true;
                            break;
                        }
                        unsignedAttsVec = (Vector)childSignerInfo.getUnsignedAttributes().getValue(); 
                        // Only the first counter-signature attribute at each level is followed;
                        // the break leaves the rest of that level unscanned.
                        break;
                    }
                }
                // A level whose unsigned attributes contain no counter signature also ends the
                // walk, leaving the previous child as the deepest one.
                if (!foundCounterSignatureInNode)
                    searchComplete = true;
            }
            
            if (foundAtleastOneCounterSignature)
            {
                // attributeIndex and parentSignerInfo still hold the values from the deepest
                // level, so the removal hits exactly the attribute that was followed last.
                Vector uavecToUpdate = (Vector)parentSignerInfo.getUnsignedAttributes().getValue();
                uavecToUpdate.removeElementAt(attributeIndex);
                parentSignerInfo.getUnsignedAttributes().setValue(uavecToUpdate);
                
                //iterate up
                //child is supposed to be updated
                if (count > 1)
                {
                    // Walks back up, re-embedding each changed signer in its parent. Example:
                    // chain S, C1, C2 gives sinfoVec [S, C1]; C2 is removed from C1, then j = 0
                    // replaces the first value of S's counter-signature attribute with C1.
                    for (int j=sinfoVec.size()-2;j>=0;j--) //reverse
                    {
                        SignerInfo upperSignerInfo = (SignerInfo)sinfoVec.elementAt(j);
                        SignerInfo lowerSignerInfo = (SignerInfo)sinfoVec.elementAt(j+1);
                        
                        // The changed lower SignerInfo goes into a new Any, which replaces the old
                        // first value so the parent's encoding reflects the removal.
                        Any updatedCounterSigAttVal = new Any("updatedCounterSigAttVal", lowerSignerInfo);
                        
                        // counterIndexVec holds the attribute position within the upper signer,
                        // recorded on the way down.
                        int upperLevelAttIndex = (Integer)counterIndexVec.elementAt(j); //attr. index
                        Vector upperAttributes = (Vector)upperSignerInfo.getUnsignedAttributes().getValue();
                        Attribute tbuAtt = (Attribute)upperAttributes.elementAt(upperLevelAttIndex);
                        
                        ((Vector)tbuAtt.getvalues().getValue()).removeElementAt(0); //eskiyi sil
                        ((Vector)tbuAtt.getvalues().getValue()).add(0, updatedCounterSigAttVal); //yeniyi ekle
                    }
                }
                
                // The result is rebuilt from sd, so the edits above reach it only through the
                // SignerInfo objects that were read out of sd.
                ContentInfo cinfo = new ContentInfo("cinfo");
                ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
                cinfo.setcontentType(idSignedData);            
                Any contSignedData = new Any("contSignedData", sd);
                cinfo.setcontent(contSignedData);
                cinfo.commitElementUpdate();
                
                //contentinfo, childsinfo, parentsinfo 
                result.add(cinfo.getEncoded());
                // childSignerInfo is the removed counter signature, still encoded with its own
                // unsigned attributes.
                result.add(childSignerInfo.getEncoded());
                result.add(parentSignerInfo.getEncoded());
                
                return result;
            }
            else
            {
                result.add(input);                
                return result;
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
