package com.pelnovia.api.hsm;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.cms.ContentTimeStamp;
import com.pelnovia.cms.DigestAlgorithmIdentifiers;
import com.pelnovia.cms.EncapsulatedContentInfo;
import com.pelnovia.cms.SignedAttributes;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerIdentifier;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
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
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Vector;

public class HsmImzaIslemNesnesi{
	
	
	private int slotIndeks = 0;
	private byte[] contentIdBytes = null;
	private byte[] contentTSTBytes = null;
	
	private static final byte[] BTK_PROFIL_PDF_DOKUMAN_OZET = new byte[]{
		(byte) 0xFF, (byte) 0x39, (byte) 0xBD, (byte) 0x29, (byte) 0x46, (byte) 0x33, (byte) 0x83, (byte) 0xF6,
		(byte) 0x9B, (byte) 0x20, (byte) 0x52, (byte) 0xAC, (byte) 0x47, (byte) 0x43, (byte) 0x9E, (byte) 0x06,
		(byte) 0xCE, (byte) 0x7C, (byte) 0x3B, (byte) 0x86, (byte) 0x46, (byte) 0xE8, (byte) 0x88, (byte) 0xB6,
		(byte) 0xE5, (byte) 0xAE, (byte) 0x3E, (byte) 0x46, (byte) 0xBA, (byte) 0x08, (byte) 0x11, (byte) 0x7A};

	/**
	 * Builds a detached CMS SignedData over the file: the content type is id-data with no content,
	 * and only the hash of the file enters the signed attributes. Any failure is printed and null
	 * is returned.
	 */
	private ContentInfo formCMSSignedDataFromFileInput(String filename, Certificate cert, byte[] sertifikaId,
			String hashObjectId, String orijinalVeriMimeType, String imzaProfilOID, String imzaProfilDokUrl, 
			String imzaSahibiUlke, String imzaSahibiSehir, String commitmentTypeOidStr,
			byte[] contentIdBytes, byte[] contentTSTBytes, Date givenSigningTime){
		
		try{
			//Create the EncapsulatedContentInfo structure
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
	    	//Create the objectID kinds
	    	ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
	    	ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
	    	//Create the encapsulatedContentType structure (detached data)
	  
	    	boolean dikeyimza = false;
	    	
	    	// No encapsulated content is set, which makes the signature detached; a verifier must
	    	// supply the original file.
	    	eci.setEncapsulatedContentType(idData);
	    	eci.commitElementUpdate();
	           
	    	//Create the numeric version structure
	    	SignerInfo sinfo = new SignerInfo("sinfo");
	    	ASN1Integer cmsVersion = new ASN1Integer("cmsVersion", "1");
	
	    	//Create the IssuerAndSerialNumber structure
	    	IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
	    	iasn.setissuer(cert.gettbsCertificate().getissuer());
	    	CertificateSerialNumber signerSerialNo = new CertificateSerialNumber("signerSerial");
	    	signerSerialNo.setValue(cert.gettbsCertificate().getserialNumber());
	    	iasn.setserialNumber(signerSerialNo);
	    	iasn.commitElementUpdate();    
	    	
	    	//Create the signerIdentifier (or SignerIdentifier in CMS)
	    	SignerIdentifier sid = new SignerIdentifier("sid");
	    	sid.setIssuerAndSerialNumber(iasn);
	    	
	    	//hashObjectID formatina cevirilmeli
    	    ObjectID hashObjId = new ObjectID("Hash");
    	    hashObjId.setValue(hashObjectId);
	    	
	       	//Select the digest algorithm from the available ones
	    	AlgorithmIdentifier  hashAlgId = new AlgorithmIdentifier("Hash");
	    	hashAlgId.setalgorithm(hashObjId);
	        hashAlgId.commitElementUpdate();

	        //Create the digest value of the file content, read block by block
	        int readCount = -1, blockSize = 1024*100;
	        MessageDigest mdig = HashFabrikasi.messageDigestNesnesiAl(hashObjectId);
	        FileInputStream fis = new FileInputStream(filename);
	        while(true){
	            byte[] buffer = new byte[blockSize];
	            readCount = fis.read(buffer);
	            if(readCount == -1)
	                break;
	            byte[] hashInput = null;
	            // A short read is trimmed to its length so the unfilled tail of the buffer is not
	            // hashed.
	            if(readCount < blockSize){
	                hashInput = new byte[readCount];
	                System.arraycopy(buffer, 0, hashInput, 0, readCount);
	            }
	            else
	            	hashInput = buffer;
	            
		    	//Hash the file content block
	            mdig.update(hashInput);
	           
	        }
	        fis.close();		        
	        byte[] tbsDataHash = mdig.digest();
	        
	        boolean contentHintsKullan = false;
	        // A MIME type turns on the content hints attribute; null leaves it out.
	        if(orijinalVeriMimeType != null)
	        	contentHintsKullan = true;
	        
	        ContentTimeStamp contentTST = null;
	    	// A given content time stamp is decoded first so a malformed token fails before the
	    	// card is asked to sign.
	    	if(contentTSTBytes != null){
	    		contentTST = new ContentTimeStamp();
	    		contentTST.decode(contentTSTBytes);
	    	}
	        
	        //Create the SignedAttributes structure
	        //imza profili oid, imza profil dokuman url verildi, onlar ekleniyor
	        SignedAttributes signedAttrs = CMSFabrikasi.signedAttributesOlustur(dikeyimza, hashObjectId, tbsDataHash, cert,
	        		imzaProfilOID, "2.16.840.1.101.3.4.2.1", BTK_PROFIL_PDF_DOKUMAN_OZET, imzaProfilDokUrl, 
	        		contentHintsKullan, orijinalVeriMimeType, imzaSahibiUlke, imzaSahibiSehir, commitmentTypeOidStr,
	        		contentIdBytes, contentTST, givenSigningTime);
	        
	        //Create the signatureAlgorithm 
	        ObjectID rsa_objId = new ObjectID("HashwithRSA");
	        rsa_objId.setValue(ImzaFabrikasi.mapHashOIDToSignatureAlgorithmOID(hashObjectId));
	        
	        //Create the "parameter" field of the signatureDAlgorithm
	        Null parNull2 = new Null("Null_par");
	        Any anyNull2 = new Any("Any_null");
	        anyNull2.setValue(parNull2);
	        //Create the signatureAlgorithm structure
	        AlgorithmIdentifier rsaAlgId = new AlgorithmIdentifier("RSA");
	        rsaAlgId.setalgorithm(rsa_objId);
	        // A NULL parameter is written into the signature algorithm identifier, whereas the
	        // digest algorithm identifier carries no parameters.
	        rsaAlgId.setparameters(anyNull2);
	        rsaAlgId.commitElementUpdate();
			
			//Hash the SignedAttributes structure, result will be the content of signature
			//hash fonksiyon secimleri yapilacak
			byte[] toBeSignedBytes = signedAttrs.getEncoded();
			byte[] hash = HashFabrikasi.hashAl(toBeSignedBytes, hashObjectId);
			OctetString sigOcts = new OctetString("hashOcts", hash);
			DigestInfo dinfo = new DigestInfo();
			dinfo.setDigestAlgorithmIdentifier(hashAlgId);
			dinfo.setDigest(sigOcts);
			dinfo.commitElementUpdate();
			
			//Perform the signature of the content signature in the smart-card
			byte[] sigBytes = null;
			// Without a certificate id the card signs with its default key on the slot; otherwise
			// the key matching the id is chosen.
			if(sertifikaId == null)
				sigBytes = Smartcard.sign(slotIndeks, dinfo.getEncoded());
			else
				sigBytes = Smartcard.signWithID(slotIndeks, dinfo.getEncoded(), sertifikaId);
				
			OctetString signatureOcts = new OctetString("signatureOcts", sigBytes);

			//PKCS#7 signature attained!!! now we create the CMS SignedData structure
	    	sinfo.setCMSVersion(cmsVersion);
	    	sinfo.setSignerIdentifier(sid);
	    	sinfo.setDigestAlgorithm(hashAlgId);
	    	sinfo.setSignedAttributes(signedAttrs);
	    	sinfo.setSignatureAlgorithm(rsaAlgId);
	    	sinfo.setSignature(signatureOcts);
	    	sinfo.commitElementUpdate();
	
	    	SignedData sd = new SignedData("sd");
	    	// The SignedData version is 3 while the SignerInfo version is 1, as the signer is
	    	// named by issuer and serial number.
	    	ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
	    	DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
	    	dais.addElement(hashAlgId);
	    	
	    	//Create the SET of certificates
	    	X509CertificateSet certset = new X509CertificateSet("certset");
	    	// The signer certificate is embedded so verifiers need not look it up elsewhere.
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
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
     
	protected static Vector getCounterSignaturesList(byte[] input){
		try{
			Vector result = new Vector();

			//count the counter signatures in the signature block
			int count = countCounterSignatures(input);
			// A failure while counting is passed on as a null result, while an empty Vector means
			// no counter signatures.
			if(count == -1)
				return null;
			if(count == 0)
				return result;
			
			//denklestirme isleminin sonlanmasi icin bir kez daha islem yapilmali;
			//tum counter signature parcalanacak, ozetleri alinacak
			Vector initialStripped = removeLastCounterSignature(input);
			byte[] allInnerSigs = (byte[]) initialStripped.elementAt(0);
			
			//CMS yapisinin cozumlenmesi
			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(allInnerSigs);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    // The SignedData inside the content is held under an explicit context tag [0], so the
		    // tagging is set before decode to match it.
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
			
			//islenmekte olan imza yapisi
			byte[] beingProcessedBytes = allInnerSigs;
			int remaining = count;
			// Each pass strips the deepest remaining counter signature and wraps it with the
			// signature value of its parent as content. The last structure left, holding the main
			// signature, is added after the loop, so the list ends with the base signature and has
			// count entries in total.
			while(remaining > 1){
				Vector stripped = removeLastCounterSignature(beingProcessedBytes);
				byte[] innerSigs = (byte[]) stripped.elementAt(0);
				
				byte[] outerSinfoBytes = (byte[]) stripped.elementAt(1);
				byte[] parentSinfoBytes = (byte[]) stripped.elementAt(2);
				
				SignerInfo outerSinfo = new SignerInfo("outerSinfo");
				outerSinfo.decode(outerSinfoBytes);
				
				SignerInfo parentSinfo = new SignerInfo("parentSinfo");
				parentSinfo.decode(parentSinfoBytes);
				
				byte[] outerCinfoBytes = putCounterSigInSeparateContentInfo(outerSinfo, (byte[]) parentSinfo.getSignature().getValue(), sd.getCertificates());
				
				result.add(outerCinfoBytes);
				beingProcessedBytes = innerSigs;
				remaining--;
			}
			result.add(beingProcessedBytes);
			
			return result;
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
	protected static int countCounterSignatures(byte[] input){
		try{
			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(input);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
			
		    // Only the first SignerInfo is examined; parallel signers are not counted.
		    SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);
			if(sinfo.getUnsignedAttributes() == null)
				return 0;
			
			int count = 0;
			
			Vector unsignedAttsVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			for(int i = 0; i < unsignedAttsVec.size(); i++){
				Attribute tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
				AttributeType tempType = tempAtt.gettype();
				if(((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")){
					//counter signature tespit edilen yerden alinacak
					Any counterSigAttVal = (Any)((Vector) tempAtt.getvalues().getValue()).elementAt(0);
					
					SignerInfo counterSignerInfo = new SignerInfo("counterSignerInfo");
					counterSignerInfo.decode((byte[]) counterSigAttVal.getValue());
					
					//burada countersignature icin tasinan gecici zarf yapi olusturulacak
					byte[] sepContentInfo = putCounterSigInSeparateContentInfo(counterSignerInfo,
							(byte[]) sinfo.getSignature().getValue(), sd.getCertificates());
					
					// Recursion follows the chain one level per call: the counter signer is
					// wrapped as its own SignedData and counted again. Only the last matching
					// attribute of a node decides the count.
					count = 1 + countCounterSignatures(sepContentInfo);
				}
			}
			return count;
		}catch(Exception exc){
			exc.printStackTrace();
			
			// -1 marks a parse failure and is distinct from 0, which means no counter signatures.
			return -1;
		}
	}
	
	/**
	 * A counter signature signs the signature value of its parent, so that value is placed as the
	 * encapsulated content to let the counter signer be checked like an ordinary signature.
	 */
	protected static byte[] putCounterSigInSeparateContentInfo(SignerInfo counterSignerInfo, 
			byte[] signatureInputBytes, X509CertificateSet certificateSet){
		try{
			EncapsulatedContentInfo eci = new EncapsulatedContentInfo("eci");
	    	//Create the objectID kinds
	    	ObjectID idData = new ObjectID("idData", "1.2.840.113549.1.7.1");
	    	//The signed signature value becomes the encapsulated content
	    	eci.setEncapsulatedContentType(idData);
			OctetString tbsOctet = new OctetString("tbsOctet", signatureInputBytes);
			eci.setEncapsulatedContent(tbsOctet);
	    	eci.commitElementUpdate();

	    	//create a dummy signed data
	    	SignedData sd = new SignedData("sd");
	    	ASN1Integer sdVersion = new ASN1Integer("sdVersion", "3");
	    	DigestAlgorithmIdentifiers dais = new DigestAlgorithmIdentifiers("dais");
	    	// Only the counter signer's digest algorithm is listed, since it is the sole signer in
	    	// this wrapper.
	    	dais.addElement(counterSignerInfo.getDigestAlgorithm());

	    	SignerInfos sinfos = new SignerInfos("sinfos");
	    	sinfos.addElement(counterSignerInfo);
	    	
	    	sd.setCMSVersion(sdVersion);
	    	sd.setDigestAlgorithms(dais);
	    	sd.setEncapContentInfo(eci);
	    	//pre-initiated set is direcly inserted
	    	sd.setCertificates(certificateSet);
	    	sd.setSignerInfos(sinfos);
	    	sd.commitElementUpdate();
	    	
	    	ContentInfo ci = new ContentInfo("ci");
	    	ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
    		ci.setcontentType(idSignedData);
    		Any contSignedData = new Any("contSignedData", sd);
    		ci.setcontent(contSignedData);
    		ci.commitElementUpdate();
    		
    		return ci.getEncoded();
			
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
	protected static Vector removeLastCounterSignature(byte[] input){
		try{
			Vector result = new Vector();

			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(input);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
		    
		    SignerInfo sinfo = (SignerInfo) ((Vector) sd.getSignerInfos().getValue()).elementAt(0);
			if(sinfo.getUnsignedAttributes() == null){
				result.add(input);
				return result;
			}
			
			boolean foundAtleastOneCounterSignature = false;
			boolean searchComplete = false;
			int count = 0;
			
			Vector unsignedAttsVec = (Vector) sinfo.getUnsignedAttributes().getValue();
			int attributeIndex = -1;
			
			SignerInfo parentSignerInfo = sinfo;
			SignerInfo childSignerInfo = null;
			Vector sinfoVec = new Vector();
			Vector counterIndexVec = new Vector();
			
			while(!searchComplete){
				boolean foundCounterSignatureInNode = false;
				for(int i = 0; i < unsignedAttsVec.size(); i++){
					Attribute tempAtt = (Attribute) unsignedAttsVec.elementAt(i);
					AttributeType tempType = tempAtt.gettype();
					//burada counter signature tespiti yapiliyor
					if(((String)tempType.getValue()).equals("1.2.840.113549.1.9.6")){
						count++;
						foundAtleastOneCounterSignature = true;
						foundCounterSignatureInNode = true;
						attributeIndex = i;
						
						Any counterSigAttVal = (Any)((Vector) tempAtt.getvalues().getValue()).elementAt(0);
						
						// The attribute value holds an encoded SignerInfo; it is decoded so the
						// walk can continue into its own unsigned attributes.
						SignerInfo counterSignerInfo = new SignerInfo("counterSignerInfo");
						counterSignerInfo.decode((byte[]) counterSigAttVal.getValue());
						
						// The previous child becomes the new parent, so after the loop
						// parentSignerInfo holds the attribute that points at the deepest counter
						// signature.
						if(childSignerInfo != null)
							parentSignerInfo = childSignerInfo;
						childSignerInfo = counterSignerInfo;
						sinfoVec.add(parentSignerInfo);
						
						counterIndexVec.add(new Integer(i));
						//a counter signer without unsigned attributes ends the chain
						if(childSignerInfo.getUnsignedAttributes() == null)
							unsignedAttsVec = new Vector();
						else
							unsignedAttsVec = (Vector) childSignerInfo.getUnsignedAttributes().getValue();
						// Only the first counter signature attribute of each node is followed;
						// further ones on the same signer are not walked.
						break;
					}
				}
				if(!foundCounterSignatureInNode){
					searchComplete = true;
					break;
				}
			}

			if(foundAtleastOneCounterSignature){
				Vector uavecToUpdate = (Vector) parentSignerInfo.getUnsignedAttributes().getValue();
				// Removes the deepest counter signature from its parent. Because decoded objects
				// are edited in place, the change must then be carried up through every ancestor.
				uavecToUpdate.removeElementAt(attributeIndex);
				parentSignerInfo.getUnsignedAttributes().setValue(uavecToUpdate);
				
				if(count > 1){
					// The edit is carried upward: each upper signer's counter signature attribute
					// is rebuilt from the modified lower SignerInfo. With count 3, sinfoVec holds
					// the top signer plus two counter signers, so j runs 1 then 0.
					for(int j = sinfoVec.size() - 2; j >= 0; j--){
						SignerInfo upperSignerInfo = (SignerInfo) sinfoVec.elementAt(j);
						SignerInfo lowerSignerInfo = (SignerInfo) sinfoVec.elementAt(j+1);
						
						Any updatedCounterSigAttVal = new Any("updatedCounterSigAttVal", lowerSignerInfo);
						
						int upperLevelAttIndex = ((Integer) counterIndexVec.elementAt(j)).intValue();
						Vector upperAttributes = (Vector) upperSignerInfo.getUnsignedAttributes().getValue();
						Attribute tbuAtt =  (Attribute) upperAttributes.elementAt(upperLevelAttIndex);
						
						((Vector) tbuAtt.getvalues().getValue()).removeElementAt(0);
						((Vector) tbuAtt.getvalues().getValue()).add(0, updatedCounterSigAttVal);
					}
				}
		    	
		    	ContentInfo cinfo = new ContentInfo("cinfo");
		    	ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
	    		cinfo.setcontentType(idSignedData);
	    		Any contSignedData = new Any("contSignedData", sd);
	    		cinfo.setcontent(contSignedData);
	    		cinfo.commitElementUpdate();
	    		
	    		result.add(cinfo.getEncoded());
	    		// The result holds three byte arrays in a fixed order: the remaining structure,
	    		// the removed counter SignerInfo, and the SignerInfo it countersigned. Callers
	    		// read them by index.
	    		result.add(childSignerInfo.getEncoded());
	    		result.add(parentSignerInfo.getEncoded());

	    		return result;
			}else{
				// With no counter signature the result holds only the input, so element 1 and 2 do
				// not exist.
				result.add(input);
				return result;
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
	protected Vector extractParallelSignatures(byte[] input){
		try{
			Vector result = new Vector();
			
			ContentInfo ci = new ContentInfo("ci");
		    ci.decode(input);
		    byte[] sdBytes = (byte[]) ci.getcontent().getValue();
		    SignedData sd = new SignedData("sd");
		    sd.setTaggingMethod(2);
		    sd.setTagClass((byte) -128);
		    sd.setTagNumber(0);
		    sd.decode(sdBytes);
		    
		    ObjectID idSignedData = new ObjectID("idSignedData", "1.2.840.113549.1.7.2");
		    
		    Vector sinfoVec = (Vector) sd.getSignerInfos().getValue();
		    // Each signer gets its own SignedData sharing the original content, digest algorithms,
		    // certificates and CRLs, so one encoded structure per parallel signature is returned
		    // in the original order.
		    for(int i = 0; i < sinfoVec.size(); i++){
		    	SignedData sdcopy = new SignedData("sdcopy");
		    	sdcopy.setCMSVersion(sd.getCMSVersion());
		    	sdcopy.setEncapContentInfo(sd.getEncapContentInfo());
		    	sdcopy.setDigestAlgorithms(sd.getDigestAlgorithms());
		    	sdcopy.setCertificates(sd.getCertificates());
		    	sdcopy.setCRLs(sd.getCRLs());
		    	
		    	SignerInfos sinfoset = new SignerInfos("sinfoset");
		    	sinfoset.addElement((SignerInfo) sinfoVec.elementAt(i));
		    	sdcopy.setSignerInfos(sinfoset);
		    	sdcopy.commitElementUpdate();
		    	
		    	ContentInfo cinfo = new ContentInfo("cinfo");
		    	cinfo.setcontentType(idSignedData);
		    	Any contSignedData = new Any("contSignedData", sdcopy);
	    		cinfo.setcontent(contSignedData);
	    		cinfo.commitElementUpdate();
	    		
	    		result.add(cinfo.getEncoded());
			}
			return result;
		}catch(Exception exc){
			exc.printStackTrace();
			return null;
		}
	}
	
}
