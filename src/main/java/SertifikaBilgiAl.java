/*
 * Opens a smart card session and checks a PIN against it, reporting failures through a false
 * return and text appended to sertifikahatamesaji. bilgial loads the JNI layer, then tries vendor
 * libraries in a fixed order, and for each one that loads it walks the card readers until a
 * session opens. With a session open it prints the owner name of each certificate on the card,
 * logs in with the PIN, and then closes the session and ends card operations.
 */
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.cades.ImzaIslemNesnesi;

import java.util.Vector;

public class SertifikaBilgiAl
{
	public String kok_sertifikalari_path = "c:\\windows\\";
	public String karakter_seti = "UTF-8";
 	/**
 	 * bilgial only appends to this text and never clears it, so messages from earlier calls
 	 * remain.
 	 */
 	public String sertifikahatamesaji = "";
	
	public boolean bilgial(String pinkodu) {
		
    	try {
  		    
    		ImzaIslemNesnesi ines = new ImzaIslemNesnesi();
    		int result = -1;

    		int akilliKartIndeks = -1; 

    		// 11 is ISLEM_TAMAM; any other code aborts here without adding a message.
    		if((result =ines.jniKutuphanesiYukle("smartcard")) != 11)
    		{
        		return false;
    		}

    		String[] firmaKutuphaneleri = {"akisp11.dll",	"eTPKCS11.dll", "aetpkss1.dll"};
     
    		for(String kutuphaneIsmi: firmaKutuphaneleri)
    		{
    			if((result = ines.akilliKartFirmaKutuphanesiYukle(kutuphaneIsmi)) != 11)
    			{
    				System.out.println("firma kütüphanesi yüklenemedi("+kutuphaneIsmi+"): "+result);

    				this.sertifikahatamesaji+=("\nAkıllı kart takılı mı kontrol sonucu (31 kart takılı değil): "+result);
    				// A card-not-present answer (31) returns at once, so the remaining libraries
    				// are not tried.
    				if( ines.akilliKartTakilimiKontrol() == 31 )
    				{
    					this.sertifikahatamesaji+=("\nAkıllı Kart Takılı Değil..");
    					this.sertifikahatamesaji+=("\nSıralı Yükleme Yapılması Gerektiğinden Akıllı Kartı Takıp Uygulamayı Yeniden Başlatınız.");
    					// kutuphane yuklenemedigi icin sonradan takilan kart okunamaz; uygulama yeniden baslatilmali.
    					return false;
    				}
    				else
    					this.sertifikahatamesaji+=("\n "+kutuphaneIsmi+" Kütüphanesi Yüklenemedi. Hata kodu:"+result);
    				continue;
    			}
    			else
    			{
    				// Sessions are tried reader by reader, and the first reader that opens one
    				// wins.
    				for(int okuyucuIndeksi=0; okuyucuIndeksi < ines.akilliKartOkuyucuSayisiAl(); okuyucuIndeksi++)
    				{
    		    		System.out.println("Okuyucu("+okuyucuIndeksi+"): "+ines.akilliKartOkuyucuIsmiAl(okuyucuIndeksi));
    		    		ines.akilliKartOkuyucuIndeksiBelirle(okuyucuIndeksi);

    		    		if( (result = ines.akilliKartOturumuAc()) != 11 ) 
    		    		{
    		    			continue;
    		    		}
    		    		else
    		    		{
    		    			akilliKartIndeks = okuyucuIndeksi;
    		    			break;
    		    		}
    		    	}
    		    	// Leaving the loop here keeps this library's operations alive; otherwise they
    		    	// are ended before the next library is tried.
    		    	if( akilliKartIndeks > -1 )
    		    		break;

    		    	ines.akilliKartIslemleriniSonlandir();
    			}
    		}
     
    		if(akilliKartIndeks==-1) {
    			System.out.println("Karta Eri\u015Filemedi");
    			this.sertifikahatamesaji += ("\nAkıllı karta erişilemedi.");
    			return false;
    		}

    		if(result != 11)
    		{
    			this.sertifikahatamesaji+="Hata:Akıllı kart oturumu açılamadı.\n";
    			return false;
    		}
    		SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();

     		Vector idVec	= ines.tumSertifikalarinIDleriniAl();

    		for(int i = 0; i<idVec.size(); i++)
    		{
    			// Each ID is a byte array. Every certificate is loaded into the same sbn object,
    			// replacing the one before it.
    			byte[] id = (byte []) idVec.elementAt(i);
    			byte[] sertifikaDegeri = ines.akilliKarttakiSertifikayiAl(id);

    			sbn.sertifikaYukle(sertifikaDegeri);

     			System.out.println(sbn.sertifikaSahibiIsimAl());
    		}

    		// Login comes after the certificate listing, so owner names are printed even when the
    		// PIN is wrong.
    		int loginSonuc =ines.akilliKartLogin(pinkodu);

    		if( loginSonuc != 11)
    		{
    			// 31 means no card and 14 means a wrong PIN, as defined in ImzaIslemKodlari.
    			if( loginSonuc ==31 )
    				this.sertifikahatamesaji+="Lütfen Akıllı Kart Takınız.";
    			else if ( loginSonuc ==14 )
    				this.sertifikahatamesaji+="PIN Kodu hatalı yazıldı düzeltiniz.";
    			else
    				this.sertifikahatamesaji+="Hata!!! Hata kodu:"+loginSonuc;
    			ines.akilliKartOturumuKapat();
     			ines.akilliKartIslemleriniSonlandir();
    			return false;
    		}
 			ines.akilliKartOturumuKapat();
 			ines.akilliKartIslemleriniSonlandir();
    	System.out.println("Islemler tamamlandi");
    	return true;

    	}
     	catch ( Exception exc)
     	{
        	// An exception returns false without adding anything to sertifikahatamesaji.
        	exc.printStackTrace();
			return false;
    	}
	}
}
