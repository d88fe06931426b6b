package com.pelnovia.api;

import com.pelnovia.asn1.UTF8String;
import com.pelnovia.x509.Certificate;
import com.pelnovia.x509.Extension;
import com.pelnovia.x509.KeyUsage;
import com.pelnovia.x509.QCStatement;
import com.pelnovia.x509.QCStatements;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bir sertifikanın içeriğini denetlemek için kullanılabilecek API.
 * Sertifikanın nitelikliliği, ilkeler uzantısı ve anahtar kullanımı uzantısı bu sınıf ile denetlenebilir.
 */
public class SertifikaIcerikKontrolleri {
	
	/** Fonksiyon kendi içinde exception yakaladığında geri dönderdiği KONTROL_SIRASINDA_HATA kodu. Ayrıntılı bilgi sonException elamanına atanır */ 
	public static final int KONTROL_SIRASINDA_HATA = -1;
	
	/** "niteliklilikKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. Sertifika nitelikli */
	public static final int NITELIKLI = 300;
	/** "niteliklilikKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. QC uzantısında ETSI OID bilgisi eksik */
	public static final int NITELIKLI_DEGIL_ETSI_OID_EKSIK = 301;
	/** "niteliklilikKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. BTK profilinin içerdiği OID bilgisi eksik */
	public static final int NITELIKLI_DEGIL_BTK_OID_EKSIK = 302;
	/** "niteliklilikKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. QC uzantısı yok */
	public static final int NITELIKLI_DEGIL_QC_UZANTI_EKSIK = 303;
	/** "niteliklilikKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. BTK profil ibaresi QC açıklamasında yok */
	public static final int NITELIKLI_DEGIL_QC_ACIKLAMA_EKSIK = 304;
	
	/** "ilkeKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. İlkeler uzantısında BTK profil ibaresi var */
	public static final int ILKELER_UYGUN = 310;
	/** "ilkeKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. Sertifika ilkeleri uzantısı yok */
	public static final int ILKELER_UZANTISI_EKSIK = 311;
	/** "ilkeKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. İlkeler uzantısında BTK profil ibaresi yok */
	public static final int ILKELER_BTK_IBARESI_EKSIK = 312;
	
	/** "anahtarKullanimiKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. Anahtar inkar edilemezlik anahtar kullanım bitini içeriyor */
	public static final int ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_TAMAM = 320;
	/** "anahtarKullanimiKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. Anahtar inkar edilemezlik anahtar kullanım bitini içermiyor */
	public static final int ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_EKSIK = 321;
	/** "anahtarKullanimiKontroluYap" fonksiyonu içinden gelen sonuçlardan birisi. Anahtar kullanımı uzantısı sertifikada yok */
	public static final int ANAHTAR_KULLANIMI_UZANTISI_EKSIK = 322;

	/** Fatura imzalama profilinin içerdiği OID bilgisi mevcut */
	public static final int GENISLETILMIS_FATURA_IMZALAMA_OZELLIGI_TAMAM = 330;
	/** Fatura imzalama profilinin içerdiği OID bilgisi eksik */
	public static final int GENISLETILMIS_FATURA_IMZALAMA_OZELLIGI_EKSIK = 331;
	/** Genişletilmiş anahtar kullanımı uzantısı yok */
	public static final int GENISLETILMIS_ANAHTAR_KULLANIMI_UZANTISI_EKSIK = 332;

	/** Fatura imzalama ilkeleri uygun */
	public static final int ILKELER_FATURA_IMZALAMA_UYGUN = 340;
	/** Fatura imzalama ibaresi eksik */
	public static final int ILKELER_FATURA_IBARESI_EKSIK = 341;

	/**
	 * The sentence is matched with find(), so it may sit anywhere inside longer text. Every space
	 * is optional, and so are the comma and the "olusturulmus" word. The final ".?" allows any
	 * single character or none. CASE_INSENSITIVE folds only ASCII here, which is why the dotted
	 * and dotless i variants are spelled out as [İI] and [ıi].
	 */
	private static final String BTK_PROFIL_IBARE_REGEX = " *Bu *sertifika,? *5070 *say[ıi]l[ıi] *Elektronik *[İI]mza *Kanununa *g[öo]re *(olu[sş]turulmu[sş])* *nitelikli *elektronik *sertifikad[ıi]r.? *";

	public SertifikaIcerikKontrolleri() 
	{}
	
	/**
	 * Sertifikanın nitelikli olup olmadığı QC uzantısına göre kontrol edilir.
	 * @param kontrolEdilenSertifikaBytes DER formatında bir sertifikanın byte blok'u
	 * @return Niteliklilik kontrol sonucu. ETSI OID, BTK OID ve BTK profil ibaresi birlikte bulunmuyorsa sonuc NITELIKLI değildir. Kontrol sırasında hata oluştuysa KONTROL_SIRASINDA_HATA döner.
	 */
	public int niteliklilikKontroluYap(byte[] kontrolEdilenSertifikaBytes)
	{
		// Any exception while decoding or reading the certificate is stored in sonException and
		// reported as KONTROL_SIRASINDA_HATA. This includes a null issuer CN reaching contains().
		try
		{
			Certificate kontrolEdilenSertifika = new Certificate("kontrolEdilenSertifika");
			kontrolEdilenSertifika.decode(kontrolEdilenSertifikaBytes);

			// QC uzantısı var mı kontrol et - yok ise nitelikli değil
			Extension qcExt = kontrolEdilenSertifika.gettbsCertificate().getextensions().getExtensionByOID("1.3.6.1.5.5.7.1.3");
			if (qcExt == null)
				return NITELIKLI_DEGIL_QC_UZANTI_EKSIK;
			
			// QC uzantısının içeriğini çöz ve içindeki ifadeleri incele
			QCStatements qcs = new QCStatements();
			qcs.decodeExtVal((byte[])qcExt.getextnValue().getValue());
			
			boolean etsiIDExists = false;
			// The two id flags only ever go from false to true. The sentence flag is rewritten by
			// each BTK statement that has info or hits the issuer shortcut.
			boolean tkIDExists = false;
			boolean tkInfoSentenceExists = false;
			Vector statsVec = qcs.getStatements();
			for (int i = 0; i < statsVec.size(); i++) 
			{
				QCStatement qctemp = (QCStatement)statsVec.elementAt(i);
				
				// ETSI OID var mı diye kontrol et
				if (((String)qctemp.getStatementId().getValue()).equals("0.4.0.1862.1.1"))
					etsiIDExists = true;
	
				// BTK (5070) OID var mı diye kontrol et
				if (((String)qctemp.getStatementId().getValue()).equals("2.16.792.1.61.0.1.5070.1.1"))
				{
					tkIDExists = true;
					
					// Türktrust ise zaten valid onun için kontrol gerekmez.
					String issuerCN = kontrolEdilenSertifika.gettbsCertificate().getissuer().getCN();
					// If the issuer CN contains this fixed marker, the profile sentence counts as
					// present and the statement info is never read.
					if (issuerCN.contains("TÜRKTRUST"))
					{
						tkInfoSentenceExists = true;
						continue;
					}
					
					// Profil ibaresi var mı kontrol et
					UTF8String infoStr = new UTF8String("infoStr");
					// A BTK statement without statementInfo leaves the sentence flag unchanged. It
					// stays false unless an earlier duplicate statement set it.
					if (qctemp.getStatementInfo() != null)
					{
						infoStr.decode((byte[])qctemp.getStatementInfo().getValue());
						System.out.println("InfoStr val = " + infoStr.getValue());
						String btkinfo = (String)infoStr.getValue();
						Pattern pattern = Pattern.compile(BTK_PROFIL_IBARE_REGEX, Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(btkinfo);
						// With duplicate BTK statements, the last one carrying info overwrites the
						// result of the earlier ones.
						tkInfoSentenceExists = matcher.find();
					}
				}
			}

			// Başarılı çıkış
			if (etsiIDExists && tkIDExists && tkInfoSentenceExists)
				return NITELIKLI;

			// Hata durumlarında hangi hatadan dolayı nitelikli olmadığını döndür
			if (!etsiIDExists)
				return NITELIKLI_DEGIL_ETSI_OID_EKSIK;

			if (!tkIDExists)
				return NITELIKLI_DEGIL_BTK_OID_EKSIK;
			
			// Reached only when both ids were found but no BTK statement produced the profile
			// sentence.
			return NITELIKLI_DEGIL_QC_ACIKLAMA_EKSIK;
		}
		
		catch(Exception exc)
		{
			sonException = exc;
			return KONTROL_SIRASINDA_HATA;
		}		
	}

	/**
	 * Holds the exception from the most recent failed check. Each later failure overwrites it, and
	 * successful calls leave it as it was.
	 */
	private Exception sonException = null;
	
	/**
	 * Sertifika ilkeleri uzantısının açıklamasında BTK profil ibaresinin bulunup bulunmadığı kontrol edilir.
	 * @param kontrolEdilenSertifikaBytes DER formatında bir sertifikanın byte blok'u
	 * @return İlke kontrol sonucu. İbare bulunuyorsa ILKELER_UYGUN döner. Kontrol sırasında hata oluştuysa KONTROL_SIRASINDA_HATA döner.
	 */
	public int ilkeKontroluYap(byte[] kontrolEdilenSertifikaBytes)
	{
		try
		{
			Certificate kontrolEdilenSertifika = new Certificate("kontrolEdilenSertifika");
			kontrolEdilenSertifika.decode(kontrolEdilenSertifikaBytes);

			// İlkeler uzantısı var mı kontrol et
			Extension certPolsExt = kontrolEdilenSertifika.gettbsCertificate().getextensions().getExtensionByOID("2.5.29.32");
			if (certPolsExt == null)
				return ILKELER_UZANTISI_EKSIK;

			// PolicyUserNotice uzantısının metninde belirtilen ifade olmalı
			boolean policyUserNoticeExists = false;
			// A null explanation makes Pattern.matcher throw. The result is then
			// KONTROL_SIRASINDA_HATA, not ILKELER_BTK_IBARESI_EKSIK.
			String policyExp = certPolsExt.getTurkishExplanation();
			Pattern pattern = Pattern.compile(BTK_PROFIL_IBARE_REGEX, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(policyExp);
			policyUserNoticeExists = matcher.find();
			
			if (policyUserNoticeExists)
				return ILKELER_UYGUN;
			else
				return ILKELER_BTK_IBARESI_EKSIK;
		}
		
		catch(Exception exc)
		{
			sonException = exc;
			return KONTROL_SIRASINDA_HATA;
		}		
	}

	/**
	 * Anahtar kullanımı uzantısında nonRepudiation bitinin bulunup bulunmadığı kontrol edilir.
	 * @param kontrolEdilenSertifikaBytes DER formatında bir sertifikanın byte blok'u
	 * @return Anahtar kullanımı kontrol sonucu. Anahtar kullanımı bitlerinde nonRepudiation bitinin yoksa sonuc ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_EKSIK olur. Sertifikada anahtar kullanım uzantısı yok ANAHTAR_KULLANIMI_UZANTISI_EKSIK döner. 
	 */
	public int anahtarKullanimiKontroluYap(byte[] kontrolEdilenSertifikaBytes)
	{
		try
		{
			Certificate kontrolEdilenSertifika = new Certificate("kontrolEdilenSertifika");
			kontrolEdilenSertifika.decode(kontrolEdilenSertifikaBytes);

			// Uzantısı var mı kontrol et
			Extension kuExt = kontrolEdilenSertifika.gettbsCertificate().getextensions().getExtensionByOID("2.5.29.15");
			if (kuExt == null)
				return ANAHTAR_KULLANIMI_UZANTISI_EKSIK;

			// nonRepudiation biti set edilmiş mi?
			String ku = ((KeyUsage)kuExt.getSubInstance()).getKeyUsageBits();
			// Index 1 is read as the nonRepudiation bit, counting KeyUsage bits from 0. A bit
			// string shorter than two characters throws and is reported as KONTROL_SIRASINDA_HATA.
			if (ku.charAt(1) != '1')
				return ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_EKSIK;

			return ANAHTAR_KULLANIMI_INKAR_EDILEMEZLIK_TAMAM;
		}
		
		catch(Exception exc)
		{
			sonException = exc;
			return KONTROL_SIRASINDA_HATA;
		}		
	}

	
}
