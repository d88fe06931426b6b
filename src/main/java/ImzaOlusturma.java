/*
 * Signs a PDF with a smart card through the signing library's PDF object, step by step: load the
 * native bridge and the card vendor library, open a card session, print the owner of each
 * certificate on the card, log in with the PIN, load the root certificates, verify the card
 * certificate, set the digest algorithm and sign. Each step returns false at its first failure and
 * appends a message to hatamesaji. The oturumAcik flag lets the finally block close the session on
 * any exit after it was opened.
 */
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.pades.PDFImzaNesnesi;

import java.io.File;
import java.util.Vector;
import java.util.prefs.Preferences;

public class ImzaOlusturma {

	public String kartPIN;

	public String eshs_sertifikasi_dosya_adi = "c:\\windows\\TURKTRUST_Elektronik_Sertifika_Hizmet_Saglayicisi_h4.crt";
	public String kok_sertifikalari_path = "c:\\windows\\";
	public byte[] imzalanacakBytes;
	public String imzalanacakdosya;
	public String imzalidosya;
	public String arsivlidosya;
	public byte[] imzalanmisBytes;
	public String karakter_seti = "UTF-8";
	public String kontrol_dosyasi = "c:\\web_service\\kontrol_dosyasi.dim";
	public String hatamesaji = "";
	public StringBuilder ImzaSonucuBilgiler = new StringBuilder();
	Preferences pref = Preferences.userRoot();

	/**
	 * The imzalanacakdosya parameter shadows the field of the same name, so the field is not set
	 * here; hatamesaji keeps growing across calls because nothing here clears it.
	 */
	public boolean olustur (String imzalanacakdosya,String pinkodu,String sonucdosya) {
		PDFImzaNesnesi pdin = null;
		// True only between opening the session and the explicit close, so the finally block
		// closes it once and never twice.
		boolean oturumAcik = false;
		try {

			pdin = new PDFImzaNesnesi();

			// the signing library reports success with return code 11
			if( pdin.jniKutuphanesiYukle("smartcard") != 11 )
			{
				System.out.println("JNI kutuphanesi yuklenemedi");
				hatamesaji += "\nJNI kütüphanesi yüklenemedi";
				return false;
			}

			if(pdin.akilliKartFirmaKutuphanesiYukle("akisp11.dll" ) != 11 )
			{
				System.out.println("Firma kutuphanesi yuklenemedi");
				hatamesaji += "\nFirma kütüphanesi yüklenemedi";
				return false;
			}

			if( pdin.akilliKartOturumuAc() != 11 )
			{
				System.out.println("Oturum acilamadi");
				hatamesaji += "\nOturum açılamadı";
				return false;
			}
			oturumAcik = true;

			// A single certificate object is reused for every certificate in the loop below, and
			// only the owner name is printed.
			SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();

			// Certificates are read before the PIN login; the raw Vector holds each ID as a byte
			// array, hence the cast.
			Vector idVec = pdin.tumSertifikalarinIDleriniAl();
			for (int i=0;i<idVec.size(); i++)
			{
				byte []sertifikaId = (byte[])idVec.elementAt(i);
				byte[] sertifikaBytes = pdin.akilliKarttakiSertifikayiAl(sertifikaId);

				sbn.sertifikaYukle(sertifikaBytes);
				System.out.println(sbn.sertifikaSahibiIsimAl());
			}


			if( pdin.akilliKartLogin(pinkodu) != 11 )
			{
				System.out.println("PIN hatali");
				hatamesaji += "\nPIN hatalı";
				return false;
			}


			// Each name is appended directly to kok_sertifikalari_path, so that path must end with
			// a separator; all fifteen files must load or signing stops at the first failure.
			String []fileNames = {"PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h4.crt",
					"PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h4.crt",
					"PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
					"PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h7.crt",
					"TBB_PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
					"etugra_Kok_2.crt",
					"etugra_NES_Alt_Kok_2.crt",
					"eimzatr_altkok_v1.crt",
					"eimzatr_kok_v1.crt",
					"eimzatr_altkok_v2.crt",
					"eimzatr_kok_v2.crt",
					"eguvenkoks2.crt","e-guvenness2.crt",
					"KamuSM_Kok_5.crt",
					"KamuSM_Nes_AltKok_5.crt"};

			for ( int i = 0; i < fileNames.length; i++) {

				int	eshsYukleme = pdin.shsSertifikasiYukle( new File(kok_sertifikalari_path+ fileNames[i]));

				if( eshsYukleme != 11 )
				{
					// Besides hatamesaji, the failing return code is also appended to the shared
					// EImzaForm.genellog string.
					EImzaForm.genellog += "\nKök sertifika yüklenemedi: Hata Kodu:" + eshsYukleme;
					System.out.println("ESHS sertifikasi (2) yuklenemedi");
					hatamesaji += "\nESHS sertifikasi (2) yüklenemedi" ;
					return false;
				}
			}


			int dsonuc = pdin.akilliKarttakiSertifikayiDogrula();
			if( dsonuc != 11 )
			{
				System.out.println("Sertifika dogrulanamadi: " +  dsonuc);
				hatamesaji += "\n AKILLI Karttaki sertifika doğrulanamadı" ;
				return false;
			}

			// The digest algorithm is given as an object identifier string and is set before the
			// signing call below.
			pdin.imzaOzetAlgoritmasiBelirle("2.16.840.1.101.3.4.2.1");

			// The card session is closed here on success; an early return closes it in finally.
			int imzaSonuc = pdin.akilliKarttaPDFDosyasiImzala( imzalanacakdosya, sonucdosya, 400, 200, 500, 150 , 1);
			if( imzaSonuc != 11 )
			{
				System.out.println("Imza olusturulamadi: " +  imzaSonuc);
				hatamesaji += "\nImzalama geçersiz. ✖" ;
				return false;
			}





			pdin.akilliKartOturumuKapat();
			pdin.akilliKartIslemleriniSonlandir();
			oturumAcik = false;

			System.out.println("Islemler tamamlandi");



		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			return false;
		}
		finally
		{
			if (oturumAcik)
			{
				try {
					pdin.akilliKartOturumuKapat();
					pdin.akilliKartIslemleriniSonlandir();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Reached only when every library step returned 11.
		return true;
	}
}
