package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for what the program's Windows set-up puts in c:\windows: the smart-card JNI library smartcard_x64.dll
 * (here the stand-in libsmartcard.so, found on java.library.path) and the e-signature providers' root and sub-root
 * certificates under the file names PDFImzaOlustur loads (here the test PKI's root and sub, alternating). On Linux
 * "c:\windows\X" is one plain file name in the working folder, so these files are written into the given folder.
 * Also writes the card's PKCS#12 (the test PKI's signer, PIN 123456) as kart.p12 in standin.dir.
 *
 * Start: java standin.Kurulum folder
 */
public final class Kurulum {

	public static final String WINDOWS = "c:\\windows\\";

	/** The 17 root files PDFImzaOlustur.olustur loads; its imzadogrula and ImzaOlusturma load 15 of them. */
	static final String[] KOKLER = { "PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h4.crt",
			"PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h4.crt",
			"PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
			"PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h7.crt",
			"TBB_PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt", "etugra_Kok_2.crt", "etugra_NES_Alt_Kok_2.crt",
			"eimzatr_altkok_v1.crt", "eimzatr_kok_v1.crt", "eimzatr_altkok_v2.crt", "eimzatr_kok_v2.crt", "eguvenkoks2.crt",
			"e-guvenness2.crt", "e-guven_kok_elektronik_sertifika_hizmet_saglayicisi_s6.crt",
			"e-guven_nitelikli_elektronik_sertifika_hizmet_saglayicisi_s6.crt", "KamuSM_Kok_5.crt",
			"KamuSM_Nes_AltKok_5.crt" };

	private Kurulum() {
	}

	/** Writes the root files and the JNI library into klasor under their Windows names, and the card's PKCS#12. */
	public static void kur(File klasor) throws Exception {
		TestPKI pki = TestPKI.get();
		pki.kokSertifikalariYaz(klasor, WINDOWS, KOKLER);
		String kutuphane = System.mapLibraryName("smartcard");
		for (String dizin : System.getProperty("java.library.path").split(File.pathSeparator))
			if (new File(dizin, kutuphane).isFile())
				Files.copy(new File(dizin, kutuphane).toPath(), new File(klasor, WINDOWS + "smartcard_x64.dll").toPath(),
						StandardCopyOption.REPLACE_EXISTING);
		File kart = new File(System.getProperty("standin.dir", "target/standin"), "kart.p12");
		if (!kart.isFile())
			pki.pkcs12Yaz(kart, "signer", "Nitelikli Elektronik Sertifika", TestPKI.PAROLA);
	}

	public static void main(String[] a) throws Exception {
		kur(new File(a[0]));
	}
}
