package com.pelnovia.api;

import com.pelnovia.smyy.utils.SertifikaFabrikasi;
import com.pelnovia.x509.Certificate;

import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * Sertifika zinciri oluşturmak ve sertifikaların imzasını zincir içinde doğrulamak için API içerir.
 */
public class SertifikaZincirIslemleri 
{
	public SertifikaZincirIslemleri()
	{
	}


	/**
	 * Internal outcomes of verifyCertificate. zincirDogrulaVeOlustur maps them to
	 * ZincirKontrolSonucu codes.
	 */
	private static final int SERTIFIKA_GECERLI = 0;
	private static final int IMZA_HATASI = 1;
	private static final int SURE_HATASI = 2;
	
	/**
	* Sertifikanın yayımlayan ismine göre güvenilir sertifikalar kümesinde imzalayan adayını arar.
	* Bulunamazsa veya hata oluşursa null döndürür.
	*/
	private Certificate findIssuerWithName(Certificate dogrulanacakSertifika, Vector guvenilirSertifikalarKumesi)
	{
		// A name match whose signature verifies is returned at once. Otherwise the first name
		// match is returned anyway, so the caller reports a signature failure rather than a
		// missing issuer. An exception yields null, which the caller reports as a missing issuer.
		try
		{
			Certificate ilkAday = null;
			for (int i = 0; i < guvenilirSertifikalarKumesi.size(); i++)
			{
				Certificate tempIssuer = (Certificate)guvenilirSertifikalarKumesi.get(i);
				if (dogrulanacakSertifika.gettbsCertificate().getissuer().isEqualTo(tempIssuer.gettbsCertificate().getsubject()))
				{
					if (SertifikaFabrikasi.verifyCertificate(dogrulanacakSertifika, tempIssuer))
						return tempIssuer;
					if (ilkAday == null)
						ilkAday = tempIssuer;
				}
			}
			
			return ilkAday;
		}
		catch(Exception exc)
		{
			return null;
		}
	}
	
	/**
	* İmzayı ve geçerlilik sürelerini doğrular; SERTIFIKA_GECERLI, IMZA_HATASI veya SURE_HATASI döndürür
	*/
	private int verifyCertificate(Certificate dogrulanacakSertifika, Certificate issuerSertifika)
	{
		try
		{
			// The signature is checked before the dates. A certificate failing both checks is
			// therefore reported as IMZA_HATASI.
			boolean res = SertifikaFabrikasi.verifyCertificate(dogrulanacakSertifika, issuerSertifika);
			
			// İmza geçersiz ise imza hatası döndür
			if (res == false)
				return IMZA_HATASI;

			// Geçerlilik başlangıcı imzalayanınkinden önce mi? Öyleyse geçersiz sertifika. Eşitse buna izin veriyoruz.
			SertifikaBilgiNesnesi sbn_ds = new SertifikaBilgiNesnesi();
			sbn_ds.sertifikaYukle(dogrulanacakSertifika.getEncoded());
			Date dsBaslangic = sbn_ds.sertifikaGecerlilikBaslangicAl();

			SertifikaBilgiNesnesi sbn_is = new SertifikaBilgiNesnesi();
			sbn_is.sertifikaYukle(issuerSertifika.getEncoded());
			Date isBaslangic = sbn_is.sertifikaGecerlilikBaslangicAl();

			// Equal start times pass. A child starting even one second before its issuer fails.
			if (dsBaslangic.compareTo(isBaslangic) < 0)
				return SURE_HATASI;

			// Geçerlilik bitişi imzalayanınkinden sonra mı? Öyleyse geçersiz sertifika. Eşitse buna izin veriyoruz.
			Date dsBitis = sbn_ds.sertifikaGecerlilikBitisAl();
			Date isBitis = sbn_is.sertifikaGecerlilikBitisAl();
			// Validity must nest inside the issuer's validity. Equal end times pass, and a child
			// ending one second after its issuer fails.
			if (dsBitis.compareTo(isBitis) <= 0) 
			return SERTIFIKA_GECERLI;
			else 
			return SURE_HATASI;
		}
		catch(Exception exc)
		{
			// Any exception, including one while reading dates, is reported as a signature error.
			return IMZA_HATASI;
		}
	}


	/**
	* Verilen sertifikadan başlayarak kök sertifikalar kümesi içinde imzalayanları takip eder ve
	* kendi kendini imzalamış sertifikaya ulaşıldığında kökle başlayan zinciri döndürür.
	* Zincir oluşturulamazsa hata kodu ve son işlenen sertifika ile sonuç döndürür.
	*/
	public ZincirKontrolSonucu zincirDogrulaVeOlustur(Certificate dogrulanacakSertifika, Vector kokSertifikalar)
	{
		try
		{
			// Çıktı zincir için geçici Vector nesnesi (dönüş tipine göre) 
			Vector zincirList = new Vector();

			// Doğrulanacak sertifika yoksa çık
			if (dogrulanacakSertifika == null)
			{
				// This check runs before the root set is looked at. The result then carries a null
				// certificate, so its message is the generic one.
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] İmza sahibi sertifika bulunamadı.");
				return new ZincirKontrolSonucu(ZincirKontrolSonucu.ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI, dogrulanacakSertifika);
			}
			
			// Kök sertifikalar kümesi boş değil mi kontrol et.
			if (kokSertifikalar.isEmpty() == true)
			{
				// A null kokSertifikalar throws at isEmpty and ends as
				// ZINCIR_DOGRULAMA_SIRASINDA_HATA_OLUSTU.
				if (DogrulamaLog.aktif) DogrulamaLog.logEkle("[X] Kök sertifika bulunamadı.");
				return new ZincirKontrolSonucu(ZincirKontrolSonucu.ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI, dogrulanacakSertifika);
			}
			
			if (DogrulamaLog.aktif)
			{
				String cn = dogrulanacakSertifika.gettbsCertificate().getsubject().getCN();
				BigInteger serial = (BigInteger)dogrulanacakSertifika.gettbsCertificate().getserialNumber().getValue();
				String seriNo = serial.toString();
				DogrulamaLog.logEkle("İmzalayan sertifika: CN=" + cn + ", Sertifika seri no= " + seriNo);
			}
			

			// Zinciri oluştur
			Certificate siradakiCert = dogrulanacakSertifika; 
			// The loop ends successfully only when the chosen issuer is byte-identical to the
			// current certificate, that is, a self-signed copy present in kokSertifikalar. Every
			// other exit is an error result.
			while (true)
			{
				// adım(N) : zinciri sertifika listesine ekle
				zincirList.add(0, siradakiCert);
				siradakiCert.gettbsCertificate().getsubject().getCN();
				
				// adım(N) : Eğer (N) için imzalayabilecek bir sertifika yoksa hata döndür, çünkü zincir tamamlanmamış demektir.
				Certificate issuerCandidate = findIssuerWithName(siradakiCert, kokSertifikalar); 
				if (issuerCandidate == null)
				return new ZincirKontrolSonucu(ZincirKontrolSonucu.ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI, siradakiCert);

				// A valid step that is not self-signed falls through and climbs to the issuer.
				int verifRes = verifyCertificate(siradakiCert, issuerCandidate);
				if (verifRes == SERTIFIKA_GECERLI)
				{
					// Sertifika kendi kendini imzalamışsa köke ulaşıldı demektir, zinciri döndür.
					byte[] kontrolCertBytes = siradakiCert.getEncoded();
					byte[] issuerBytes = issuerCandidate.getEncoded();
					if (areByteArraysEqual(kontrolCertBytes, issuerBytes))
					return new ZincirKontrolSonucu(zincirList);
				}
				else if (verifRes == IMZA_HATASI)
				return new ZincirKontrolSonucu(ZincirKontrolSonucu.ZINCIRDE_IMZA_GECERSIZ, siradakiCert);
				else 
				return new ZincirKontrolSonucu(ZincirKontrolSonucu.ZINCIRDE_SURE_UST_SERTIFIKA_SURESININ_DISINDA, siradakiCert);

				// (N+1) için imzalayan sertifika ile devam et
				siradakiCert = issuerCandidate;
			}
		}
		
		catch(Exception exc)
		{
			return new ZincirKontrolSonucu(ZincirKontrolSonucu.ZINCIR_DOGRULAMA_SIRASINDA_HATA_OLUSTU, dogrulanacakSertifika);
		}
	}


	/**
	* Sertifikadan başlayarak küme içindeki imzalayanları yukarı doğru takip eder ve ulaşılabilen en üstteki sertifikayı döndürür.
	* Bulunamazsa null döndürür.
	*/
	private Certificate findRootestIssuerInSet(Certificate leafCert, Vector certSet)
	{
		// Dizi yok ise dön
		if (certSet == null)
			return null;
		
		// Dizi boş ise dön
		if (certSet.size() == 0)
			return null;
		
		// The leaf itself is returned when an identical copy in the set verifies its own
		// signature. If an identical copy exists but does not verify, the leaf is still returned
		// as topmost unless an issuer is found. The recursion goes one level deeper per step up
		// the chain.
		boolean leafInSet = false;
		for (int i = 0; i < certSet.size(); i++)
		{
			// Aynı isimli sertifika kümede var mı, varsa kendi kendini imzalamış aynı sertifika mı?
			Certificate tempCert = (Certificate)certSet.elementAt(i);
			if (leafCert.gettbsCertificate().getsubject().isEqualTo(tempCert.gettbsCertificate().getsubject()))
			{
				if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert))
				{
					if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded()))
						return leafCert;
				}
				else
				{
					if (areByteArraysEqual(leafCert.getEncoded(), tempCert.getEncoded()))
						leafInSet = true;
				}
			}
			
			// İmzalayan kümede bulunursa onunla yukarı doğru devam et.
			if (leafCert.gettbsCertificate().getissuer().isEqualTo(tempCert.gettbsCertificate().getsubject()))
			if (SertifikaFabrikasi.verifyCertificate(leafCert, tempCert))
			return findRootestIssuerInSet(tempCert, certSet);
		}
		
		if (leafInSet) return leafCert;
		return null;
	}
	
	/**
	* yaprakCert' le baslamak uzere certSet' de ilk bulunan imzalayici sertifikayi verir bize. Bulamaz ise null döndürülür.
	*/
	private Certificate findIssuerInSet(Certificate leafCert, Vector certSet)
	{
		// Değerler boş mu kontrol et
		if (leafCert == null)
			return null;

		if (certSet == null)
			return null;
		
		if (certSet.size() == 0)
			return null;
		
		// İmzalayabilecek ilk sertifikayı bul
		for (int i = 0; i < certSet.size(); i++)
		{
			// İmzalayabilecek mi
			if (SertifikaFabrikasi.verifyCertificate(leafCert, (Certificate)certSet.elementAt(i)))
			{
				// Matching is by signature only, not by name. The first verifying element in
				// Vector order wins.
				return (Certificate)certSet.elementAt(i);
			}
		}
		
		return null;
	}

	/** 
	* yaprakCert' le baslamak uzere imzalayici sertifikalari birbiri ardindan uzanan 
	* bir sertifika yolunu verir bize. Girdiler yoksa null döndürülür. Eğer bir sertifikayı 
	* imzalayabilecek bir sertifika kümede yoksa yol olmayacağından boş bir Vector döndürülür.
	 */
	private Vector getHierarchyFromSet(Certificate leafCert, Vector certSet)
	{
		// Boş veri kontrolleri
		if ((leafCert == null) || (certSet == null))
			return null;
		
		// Set boş
		if (certSet.size() == 0)
			return new Vector();

		// This chain is leaf-first and ends with the self-signed certificate. Only signatures are
		// checked, not validity periods. Any step without a verifying issuer empties the chain.
		Vector zincir = new Vector();
		Certificate kontrolCert = leafCert;
		int issuerIndex = -1;
		while (true)
		{
			// Bu sertifikayı imzalayan bir sertifikayı bul
			boolean verif = false;
			for (int i = 0; i < certSet.size(); i++)
			{
				// İmzalayabilecek mi
				if (SertifikaFabrikasi.verifyCertificate(kontrolCert, (Certificate)certSet.elementAt(i)))
				{
					zincir.addElement(kontrolCert);
					// Zinciri devam ettir ve bir sonraki sertifikanın imzalayanını bul
					issuerIndex = i;
					verif = true;
					break;
				}
			}

			// Zincirde (en az) bir imza hatası var ise en yukarıdaki sertifikaya ulasmadan bu yaklaşımdan vaz geç.
			if (verif == false) 
			{
				zincir.clear();
				return zincir;
			}

			// En yukarıdaki sertifikaya geldin mi, öyle ise kontrollere son ver.
			byte[] kontrolCertBytes = kontrolCert.getEncoded();
			byte[] issuerBytes = ((Certificate)certSet.elementAt(issuerIndex)).getEncoded();
			if (areByteArraysEqual(kontrolCertBytes, issuerBytes))
			return zincir;
			
			// Yeni nesneyle devam et
			kontrolCert = (Certificate)certSet.elementAt(issuerIndex);
		}
	}
	
	
	/**
	 * Self-signed detection depends on full encoding equality, not on names. Null arrays throw
	 * NullPointerException.
	 */
	private static boolean areByteArraysEqual(byte[] bar1, byte[] bar2)
	{
		if (bar1.length != bar2.length)
			return false;
		
		for (int i = 0; i < bar1.length; i++)
		{
			 if (bar1[i] != bar2[i])
			 return false;
		}
		
		return true;
	}
	

}
