/*
 * Turns an already signed PDF into a long-term archived one: it reads the file into memory, counts
 * its signatures, adds a timestamp and validation data to the last signature, then an archive
 * timestamp, and writes the processed bytes to a new file. Each step returns false on failure, so
 * the output file is written only if all of them succeed. A separate PDF signing object is used
 * solely to read the timestamp time back, which is appended to arsivmesaji.
 */
import com.pelnovia.api.pades.PDFImzaNesnesi;
import com.pelnovia.api.pades.PDFUzunDonemliIslemler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PDFImzaArsivle {

	public String kok_sertifikalari_path = "c:\\windows\\";
	/**
	 * Accumulates across calls; the timestamp time is the only text added to it here.
	 */
	public String arsivmesaji  ="";
	
	public boolean zamandamgasiekle(String imzaliPdfDosyaAdi, String zdSunucuAdresi, String zdKulllaniciAdi,
			String zdParolasi, String arsivlenmisPdfDosyaAdi)
	{
		try
		{
			FileInputStream fis = new FileInputStream(imzaliPdfDosyaAdi);
			// The buffer is sized from available() and filled by a single read call.
			byte[] pdfByteDizisi = new byte[ fis.available() ];
			fis.read(pdfByteDizisi);
			fis.close();

			PDFUzunDonemliIslemler pudi = new PDFUzunDonemliIslemler();
			System.out.println("imza sayısı al öncesi");
			int imzaSayisi = pudi.pdfYukleImzaSayisiAl( pdfByteDizisi );
            System.out.println("İmza sayısı:" + imzaSayisi  );
			// Zero or fewer signatures means there is nothing to stamp, so the method returns
			// before contacting any server.
			if( imzaSayisi <= 0 )
			{
				System.out.println("Verilen PDF dosyasinda imza bulunamadi, arsivleme yapilamaz");
				return false;
			}

			System.out.println( "Dosyadaki imza sayisi = " + imzaSayisi );

			

			PDFImzaNesnesi pdin = new PDFImzaNesnesi();
			
			
			// 30: stamp added, 31: connection error, 32: rejected by the server
			int zdSonuc = pudi.imzayaZamanDamgasiEkle(imzaSayisi-1, zdSunucuAdresi, zdKulllaniciAdi,  zdParolasi );
			// Failures here are logged and the method returns false.
			if( zdSonuc == 30 )
				System.out.println( "Imza üzerine zaman damgasi eklendi" );
			else if( zdSonuc == 31 )
				System.out.println( "Zaman damgasi için " + zdSunucuAdresi + " sunucusuna baglanti kurulamadi" );
			else if( zdSonuc == 32 )
				System.out.println( "Zaman damgasi talebi " + zdSunucuAdresi + " sunucusu tarafından reddedildi" );
			else
				System.out.println( "Zaman damgasi isleminde istemci hatasi" + zdSonuc );
			if( zdSonuc != 30 )
				return false;

			
			// Validation data and the archive timestamp also log failures and stop the
			// output file from being written.
			boolean dvEkleSonuc = pudi.sonImzayaDogrulamaVerisiEkle();
			if( dvEkleSonuc == true )
				System.out.println( "Imzaya dogrulama verileri eklendi" );
			else
				System.out.println( "Hata, imzaya dogrulama verileri eklenemedi" );
			if( dvEkleSonuc != true )
				return false;

			// Uses the same server and credentials as the signature timestamp.
			boolean sonucArsiv = pudi.arsivZamanDamgasiEkle(zdSunucuAdresi, zdKulllaniciAdi,  zdParolasi);
			if( sonucArsiv == true )
				System.out.println( "arşiv zaman damgası eklendi: " + sonucArsiv );
			else
				System.out.println( "arşiv zaman damgası ekleme başarısız. Hata kodu: " + sonucArsiv );
			if( sonucArsiv != true )
				return false;


			

			// Reads from the processed bytes, so the time comes from the timestamp added to the
			// last signature; a null result throws and returns false.
			Calendar zaman = pdin.pdfIcerigindekiImzadanZamanDamgasiOku(pudi.islenmisPdfByteDizisiAl(), imzaSayisi-1);
			// Day-month-year with a 24-hour time, the form written into arsivmesaji.
			SimpleDateFormat bicim = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			
			System.out.println( "zaman damgası tarihi : " +  bicim.format(zaman.getTime()));
			arsivmesaji += " Zaman Damgası Tarihi: " +  bicim.format(zaman.getTime());
				
			// The same processed bytes the timestamp was read from are the ones written out.
			byte[] guncellenmisPdfByteDizisi = pudi.islenmisPdfByteDizisiAl();
			FileOutputStream fos = new FileOutputStream( arsivlenmisPdfDosyaAdi );
			fos.write( guncellenmisPdfByteDizisi );
			fos.close();


		}
		catch (Exception exc) {
			// Exceptions from reading the file, the library calls or writing the output all print
			// a stack trace and return false.
			exc.printStackTrace();
			return false;
		}
       return true;
	}
}
