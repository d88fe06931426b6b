package com.pelnovia.api.cades;
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.TimestampException;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.SetOf;
import com.pelnovia.cms.SignedData;
import com.pelnovia.cms.SignerInfo;
import com.pelnovia.cms.SignerInfos;
import com.pelnovia.cms.UnsignedAttributes;
import com.pelnovia.ltes.CertificateValues;
import com.pelnovia.ltes.RevocationValues;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.OCSPResponse;
import com.pelnovia.pkcs7.ContentInfo;
import com.pelnovia.smyy.utils.CRLFabrikasi;
import com.pelnovia.smyy.utils.TimestampFabrikasi;
import com.pelnovia.x509.Attribute;
import com.pelnovia.x509.AttributeType;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.CertificateList;
import com.pelnovia.x509.RevokedCertificate;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class UzunDonemliIslemler
{
	private int esArsivHataBilgisi;

	public void adresTablosuYukle(Hashtable htAdresler)
	{
		adresTablosu = htAdresler;
	}

	/**
	 * Builds a long-term archive signature: requests a timestamp over the signature data,
	 * gathers revocation and certificate values for the timestamp's chain, and attaches
	 * the result to the signer information.
	 */
	public byte[] esArsivOlustur(byte[] escXLongBytes, byte[] ayrikImzadaOrijinalVeri, String zdSunucuAdresi, String zdKullaniciAdi, String zdParola) throws TimestampException
	{
		try
		{
			SignedData sd = getSignedDataFromSignature(escXLongBytes);
			if(sd == null)
			{
				esArsivHataBilgisi = 111;
				return null;
			}

			Vector sinfoVec = (Vector)sd.getSignerInfos().getValue();
			SignerInfo sinfo = (SignerInfo)sinfoVec.elementAt(0); 

			if(imzadanZamanDamgasiOku(escXLongBytes) == null)
			{
				esArsivHataBilgisi = 111;
				return null;
			}

			//burada A formatı veriyi oluştur
			byte[] encapCinfoBytes = sd.getEncapContentInfo().getEncoded();
			int totalSize = encapCinfoBytes.length;
			if(ayrikImzadaOrijinalVeri != null)
				totalSize += ayrikImzadaOrijinalVeri.length;
			// Certificates and CRLs are added only when the set exists and is non-empty, so an
			// empty set contributes no bytes at all rather than an empty encoding.
			byte[] certificatesBytes = null;
			if(sd.getCertificates() != null && ((Vector)sd.getCertificates().getValue()).size() > 0)
			{
				certificatesBytes = sd.getCertificates().getEncoded();
				totalSize += certificatesBytes.length;
			}
			byte[] crlsBytes = null;
			if(sd.getCRLs() != null && ((Vector)sd.getCRLs().getValue()).size() > 0)
			{
				crlsBytes = sd.getCRLs().getEncoded();
				totalSize += crlsBytes.length;
			}
			byte[] sinfoContentBytes = sinfo.getContentEncoding();
			totalSize += sinfoContentBytes.length;

			// The timestamp input is the concatenation, in this order, of the encoded encapsulated
			// content, the detached original data if given, the certificates, the CRLs and the
			// signer info encoding; changing the order or dropping a part changes the hashed
			// bytes. For example, lengths 40 + 100 + 900 + 0 + 300 give a 1340-byte array.
			byte[] tsInputBytes = new byte[totalSize];
			System.arraycopy(encapCinfoBytes, 0, tsInputBytes, 0, encapCinfoBytes.length);
			int copiedSize = encapCinfoBytes.length;
			if(ayrikImzadaOrijinalVeri != null)
			{
				System.arraycopy(ayrikImzadaOrijinalVeri, 0, tsInputBytes, copiedSize, ayrikImzadaOrijinalVeri.length);
				copiedSize += ayrikImzadaOrijinalVeri.length;
			}
			if(certificatesBytes != null)
			{
				System.arraycopy(certificatesBytes, 0, tsInputBytes, copiedSize, certificatesBytes.length);
				copiedSize += certificatesBytes.length;
			}
			if(crlsBytes != null)
			{
				System.arraycopy(crlsBytes, 0, tsInputBytes, copiedSize, crlsBytes.length);
				copiedSize += crlsBytes.length;
			}
			System.arraycopy(sinfoContentBytes, 0, tsInputBytes, copiedSize, sinfoContentBytes.length);

			byte[] tsTokenBytes = zamanDamgasiOlustur(tsInputBytes, zdSunucuAdresi, false, false, -1, zdKullaniciAdi, zdParola);
			if(tsTokenBytes == null)
			{
				if(zdHataDurumu == 31)
				{
					esArsivHataBilgisi = 112;
					return null;
				}
				else if(zdHataDurumu == 32)
				{
					esArsivHataBilgisi = 113;
					return null;
				}
				else
				{
					esArsivHataBilgisi = 111;
					return null;
				}
			}

			ContentInfo tstoken = new ContentInfo("tstoken");
			tstoken.decode(tsTokenBytes);

			byte[] tstSdBytes = (byte[])tstoken.getcontent().getValue();
			SignedData tstSd = new SignedData("tstSd");
			// The token's content is decoded as an explicitly tagged [0] context-specific
			// SignedData; without these tag settings the decode of the inner bytes would not
			// match.
			tstSd.setTaggingMethod(2);
			tstSd.setTagClass((byte)0x80);
			tstSd.setTagNumber(0);
			tstSd.decode(tstSdBytes);

			Vector tstSinfoVec = (Vector)tstSd.getSignerInfos().getValue();
			SignerInfo tstSinfo = (SignerInfo)tstSinfoVec.elementAt(0); 

			Certificate tsCert = TimestampFabrikasi.extractSignerCertFromTimeStampToken(tstSd);
			int zdDogrulamaSonuc = zdUzerindekiImzayiDogrula(tstSd);
			// Only 707 counts as a verified token; 710 maps to error 115, which is also used when
			// the chain cannot be sorted, and every other result maps to 114.
			if(zdDogrulamaSonuc != 707)
			{
				if(zdDogrulamaSonuc == 710)
					esArsivHataBilgisi = 115;
				else
					esArsivHataBilgisi = 114;
				return null;
			}
			
			Vector sortedIssuersVec = sortCACerts(tsCert, sonDogrulamaZincir);
			if(sortedIssuersVec == null)
			{
				esArsivHataBilgisi = 115;
				return null;
			}

			// The list holds the timestamp certificate followed by its issuers in reverse sorted
			// order, so element i+1 is always treated as the issuer of element i.
			Vector certsForRevRefsVec = new Vector();
			certsForRevRefsVec.addElement(tsCert);
			for(int k = sortedIssuersVec.size() - 1; k >= 0; k--)
			{
				certsForRevRefsVec.addElement(sortedIssuersVec.elementAt(k));
			}

			Vector reverseSortedIssuersVec = new Vector();
			for(int m = sortedIssuersVec.size() - 1; m >= 0; m--)
			{
				reverseSortedIssuersVec.addElement(sortedIssuersVec.elementAt(m));
			}

			RevocationValues revValues = new RevocationValues("revValues");
			// The loop stops one short of the end because the last certificate has no issuer in
			// the list, so no revocation data is fetched for it.
			for(int i = 0; i < certsForRevRefsVec.size() - 1; i++)
			{
				Certificate tempCert = (Certificate)certsForRevRefsVec.elementAt(i);
				String ocspAdres = ocspAdresiOku(tempCert);
				// When an address table is loaded, every OCSP or CRL address must have a mapping;
				// an unmapped address fails the whole operation with 116 instead of falling back
				// to the raw address.
				if(adresTablosu != null)
				{
					ocspAdres = (String)adresTablosu.get(ocspAdres);
					if(ocspAdres == null)
					{
						esArsivHataBilgisi = 116;
						return null;
					}
				}

				Vector ocspCevapVec = ocspSorgusuYapTumCevapGetir(tempCert, (Certificate)certsForRevRefsVec.elementAt(i + 1), ocspAdres, baglantiZamanAsimiSaniyesi);
				int sorguSonuc = ((Integer)ocspCevapVec.elementAt(0)).intValue();
				// 560 adds the OCSP response, 561 and 562 abort with 117 and 118, and any other
				// result falls through to a CRL lookup for this certificate.
				if(sorguSonuc == 560)
				{
					byte[] ocspRespBytes = (byte[])ocspCevapVec.elementAt(1);
					OCSPResponse tResp = new OCSPResponse("tResp");
					tResp.decode(ocspRespBytes);
					BasicOCSPResponse basicOCSPResp = new BasicOCSPResponse("basicOCSPResp");
					basicOCSPResp.decode((byte[])tResp.getResponseBytes().getResponse().getValue());
					revValues.addOCSPVal(basicOCSPResp);
				}
				else if(sorguSonuc == 561)
				{
					esArsivHataBilgisi = 117;
					return null;
				}
				else if(sorguSonuc == 562)
				{
					esArsivHataBilgisi = 118;
					return null;
				}
				else
				{
					SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
					sbn.sertifikaYukle(tempCert.getEncoded());
					String[] crlAdresler = sbn.sertifikaCRLDagitimNoktalariListesiAl();
					if(crlAdresler == null || crlAdresler.length == 0)
					{
						esArsivHataBilgisi = 116;
						return null;
					}

					String crlHttpAdres = null;
					// The loop does not break, so when several http distribution points exist the
					// last one wins.
					for(int a = 0; a < crlAdresler.length; a++)
					{
						if(crlAdresler[a].toLowerCase().startsWith("http"))
							crlHttpAdres = crlAdresler[a];
					}

					if(crlHttpAdres == null)
					{
						esArsivHataBilgisi = 116;
						return null;
					}

					if(adresTablosu != null)
					{
						crlHttpAdres = (String)adresTablosu.get(crlHttpAdres);
						if(crlHttpAdres == null)
						{
							esArsivHataBilgisi = 116;
							return null;
						}
					}

					// If the CRL fails verification against the issuer or is not current, nothing
					// is added and no error is set, so the certificate silently ends up without
					// revocation data.
					boolean crlFound = false;
					try
					{
						URL url = new URL(crlHttpAdres);
						URLConnection urlC = url.openConnection();
						if(baglantiZamanAsimiSaniyesi > 0)
						{
							urlC.setConnectTimeout(baglantiZamanAsimiSaniyesi*1000);
							urlC.setReadTimeout(baglantiZamanAsimiSaniyesi*1000);
						}
						InputStream is= urlC.getInputStream();
						ByteArrayOutputStream baos  = new ByteArrayOutputStream();
						for(int oneChar;(oneChar = is.read())!=-1;)
							baos.write(oneChar);
						is.close();
						baos.close();
						byte[] crlBytes = baos.toByteArray();
						CertificateList crl = new CertificateList("crl");
						crl.decode(crlBytes);
						if(CRLFabrikasi.verifyCRL(crl, (Certificate)certsForRevRefsVec.elementAt(i + 1)))
						{
							if(CRLFabrikasi.isCRLUptoDate(crl))
							{
								crlFound = true;
								// A certificate found in the CRL aborts with 117, the same code as
								// a revoked OCSP result.
								RevokedCertificate revcert = CRLFabrikasi.isCertificateInCRL(tempCert, crl);
								if(revcert != null)
								{
									esArsivHataBilgisi = 117;
									return null;
								}
								revValues.addCRLVal(crl);
							}
						}
					}
					catch(Exception exc)
					{
						exc.printStackTrace();
						esArsivHataBilgisi = 116;
						return null;
					}
				}
			}

			// Only the issuers go into the certificate values; the timestamp certificate itself is
			// not added.
			CertificateValues certVals = new CertificateValues("certVals");
			Iterator certit = reverseSortedIssuersVec.iterator();
			while(certit.hasNext())
			{
				Certificate tempCert = (Certificate)certit.next();
				certVals.addElement(tempCert);
			}
			Attribute attCertificateVals = new Attribute("attCertificateVals");
			AttributeType attTypeCertificateVals = new AttributeType("attTypeCertificateVals");
			attTypeCertificateVals.setValue("1.2.840.113549.1.9.16.2.23");
			SetOf attValsCertificateVals = new SetOf("attValsCertificateVals", new CertificateValues("ccvals"));
			attValsCertificateVals.addElement(certVals);
			attCertificateVals.settype(attTypeCertificateVals);
			attCertificateVals.setvalues(attValsCertificateVals);
			attCertificateVals.commitElementUpdate();

			Attribute attRevocationVals = new Attribute("attRevocationValss");
			AttributeType attTypeRevocationVals = new AttributeType("attTypeRevocationVals");
			attTypeRevocationVals.setValue("1.2.840.113549.1.9.16.2.24");
			SetOf attValsRevocationVals = new SetOf("attValsRevocationVals", new RevocationValues("crevvals"));
			attValsRevocationVals.addElement(revValues);
			attRevocationVals.settype(attTypeRevocationVals);
			attRevocationVals.setvalues(attValsRevocationVals);
			attRevocationVals.commitElementUpdate();

			UnsignedAttributes tstUnsAtt = new UnsignedAttributes("tstUnsAtt");
			// Existing unsigned attributes of the timestamp signer are kept and the certificate
			// and revocation values are appended after them.
			Vector tstExistingUnsAttVec = (Vector)tstSinfo.getUnsignedAttributes().getValue();
			if(tstExistingUnsAttVec != null && tstExistingUnsAttVec.size() > 0)
			{
				for(int i = 0; i < tstExistingUnsAttVec.size(); i++)
					tstUnsAtt.addElement((Attribute)tstExistingUnsAttVec.elementAt(i));
			}

			tstUnsAtt.addElement(attCertificateVals);
			tstUnsAtt.addElement(attRevocationVals);
			tstSinfo.setUnsignedAttributes(tstUnsAtt);
			tstSinfo.commitElementUpdate();

			SignerInfos tstSinfos = new SignerInfos("tstSinfos");
			tstSinfos.addElement(tstSinfo);
			tstSd.setSignerInfos(tstSinfos);
			tstSd.commitElementUpdate();

			ContentInfo ciTst = new ContentInfo("ciTst");
			ObjectID conTypeSignedDataObjId = new ObjectID("signedData", "1.2.840.113549.1.7.2");
			ciTst.setcontentType(conTypeSignedDataObjId);
			Any contTst = new Any("contSignedData", tstSd);
			ciTst.setcontent(contTst);
			ciTst.commitElementUpdate();

			Attribute attArchive = new Attribute("attArchive");
			AttributeType attTypeArchive = new AttributeType("attTypeArchive");
			attTypeArchive.setValue("1.2.840.113549.1.9.16.2.48");
			SetOf attValsArchive = new SetOf("attValsRevocationVals", new ContentInfo("tstoken"));
			attValsArchive.addElement(ciTst);
			attArchive.settype(attTypeArchive);
			attArchive.setvalues(attValsArchive);
			attArchive.commitElementUpdate();

			UnsignedAttributes unsAtt = new UnsignedAttributes("unsAtt");
			// Existing unsigned attributes of the signer are kept and the archive timestamp is
			// appended last, so earlier attributes stay in the order they had.
			Vector existingUnsAttVec = (Vector)sinfo.getUnsignedAttributes().getValue();
			if(existingUnsAttVec != null && existingUnsAttVec.size() > 0)
			{
				for(int i = 0; i < existingUnsAttVec.size(); i++)
					unsAtt.addElement((Attribute)existingUnsAttVec.elementAt(i));
			}

			unsAtt.addElement(attArchive);
			sinfo.setUnsignedAttributes(unsAtt);
			sinfo.commitElementUpdate();

			// The rebuilt SignerInfos holds only the first signer; any further signers in the
			// input are dropped from the output.
			SignerInfos sinfos = new SignerInfos("sinfos");
			sinfos.addElement(sinfo);
			sd.setSignerInfos(sinfos);
			sd.commitElementUpdate();

			ContentInfo ciRes = new ContentInfo("ci");
			ciRes.setcontentType(conTypeSignedDataObjId);
			Any contSignedData = new Any("contSignedData", sd);
			ciRes.setcontent(contSignedData);
			ciRes.commitElementUpdate();

			// 110 is set only on success; an exception after an earlier failure code leaves
			// whatever value was already stored.
			esArsivHataBilgisi = 110;
			return ciRes.getEncoded();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the result code of the most recent archive attempt: 110 on success, 111 to 118 for
	 * the failures set above.
	 */
	public int esArsivOlusturmaHataBilgisiniAl()
	{
		return esArsivHataBilgisi;
	}
	
	private Vector sonDogrulamaZincir;
	private int zdHataDurumu;
	private Hashtable adresTablosu;
	private int baglantiZamanAsimiSaniyesi;
}
