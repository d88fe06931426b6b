/*
 * Signs a PDF with a certificate held on a smart card, and checks the signatures in a signed PDF,
 * using the external signing library's objects. olustur runs in a fixed order, and any failed step
 * ends it: load the native bridge matching the JVM's bitness, confirm a card is present, find a
 * vendor library and reader that opens a session, copy the card's certificate details into
 * imzamesaji, log in with the PIN, load root certificates, validate the card certificate, then
 * sign with a visible box and a timestamp. imzadogrula loads the same roots and reports each
 * signature and its timestamp. Both methods return a boolean and append text to the public fields
 * hatamesaji and imzamesaji, which neither method clears.
 */
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.cades.ImzaIslemNesnesi;
import com.pelnovia.api.pades.PDFImzaNesnesi;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class PDFImzaOlustur {
    /**
     * Directory prefix joined to each root certificate file name by plain string concatenation, so
     * it has to end with a path separator.
     */
    public String kok_sertifikalari_path = "c:\\windows\\";
    /**
     * Native bridge library loaded whenever the JVM does not report a 64-bit data model.
     */
    public String smardcard_path = "c:\\windows\\smartcard.dll";
    public String smardcardx_path = "c:\\windows\\smartcard_x64.dll"; // 64 bit Java icin smartcard_x64.dll kullaniliyor.
    public String karakter_seti = "UTF-8";
    /**
     * Error text: each failing step of olustur appends to it and nothing here resets it, so
     * repeated calls on one instance keep earlier messages.
     */
    public String hatamesaji = "";
    /**
     * Result text: olustur adds certificate holder details and the timestamp time, and imzadogrula
     * adds per-signature results and also its own root-loading error.
     */
    public String imzamesaji = "";

    /**
     * Returns true only when every step through signing and reading back the timestamp succeeds.
     * akilliKartIndeks stays -1 until a reader opens a session, and the finally block relies on it
     * to decide whether to close anything.
     */
    public boolean olustur(String imzalanacakdosya, String pinkodu, String sonucdosya) {
        PDFImzaNesnesi pdfImza = new PDFImzaNesnesi();
        int akilliKartIndeks = -1;
        try {
            ImzaIslemNesnesi imzaIslem = new ImzaIslemNesnesi();
            int result = -1;

            // If the property is absent, equals throws a NullPointerException, which the catch
            // below turns into a false result.
            String veriModeli = System.getProperty("sun.arch.data.model");

            if (veriModeli.equals("64")) {
                //bu bilgisayar 64 bit java gerekir
                result = pdfImza.jniKutuphanesiYukle(new File(smardcardx_path));
                System.out.println("java 64 bit");
            } else {
                //bu bilgisayar 32 bit java gerekir
                result = pdfImza.jniKutuphanesiYukle(new File(smardcard_path));
                System.out.println("Java 32 bit");
            }
            // The code treats 11 as the library's success code here and at every later step, and
            // any other value stops signing.
            if (result != 11) {
                System.out.println("JNI kutuphanesi yuklenemedi");
                this.hatamesaji+="\nJNI kütüphanesi yüklenemedi";
                this.hatamesaji+="c:\\Windows Dizini altında smartcard.dll dosyasının olduğundan emin olunuz.\n";
                this.hatamesaji+="32 Bit Java yüklü olduğundan emin olunuz.\n";
                this.hatamesaji+="Dilerseniz açılacak pencereden yeniden kurulum yapınız. \n";
                return false;
            }

            // Card presence is checked before any vendor library is loaded, and a result of 31
            // ends the method with a request to insert the card.
            if (imzaIslem.akilliKartTakilimiKontrol() == 31) {
                this.hatamesaji+="\nAkıllı Kart Takılı Değil..";
                this.hatamesaji+="\nSıralı Yükleme Yapılması Gerektiğinden Akıllı Kartı Takıp Uygulamayı Yeniden Başlatınız.";
                System.out.println("Akıllı kart takılı mı kontrol sonucu (31 kart takılı değil): " + result);
                return false;
            }

            // Tried in this order: the first library whose readers yield an open session is kept,
            // so later entries are never tried once one works.
            String[] libraryNames = {"akisp11.dll",
                    "eTPKCS11.dll",
                    "aetpkss1.dll"
            };
            for (String library : libraryNames) {
                result = pdfImza.akilliKartFirmaKutuphanesiYukle(library);
                if (result == 11) {
                    // The reader count is fetched again on every pass because the call sits in the
                    // loop condition.
                    for (int okuyucuIndeks = 0; okuyucuIndeks < imzaIslem.akilliKartOkuyucuSayisiAl(); okuyucuIndeks++) {
                        System.out.println("Okuyucu(" + okuyucuIndeks + "): " + imzaIslem.akilliKartOkuyucuIsmiAl(okuyucuIndeks));
                        // The reader is selected first because the session is opened on the
                        // selected reader.
                        pdfImza.akilliKartOkuyucuIndeksiBelirle(okuyucuIndeks);
                        result = pdfImza.akilliKartOturumuAc();
                        if (result == 11) {
                            // Recording the index ends the reader loop here and, through the check
                            // below, the library loop as well.
                            akilliKartIndeks = okuyucuIndeks;
                            break;
                        }
                    }
                    if (akilliKartIndeks > -1) {
                        break;
                    }
                    // No reader opened a session with this library, so its card work is ended
                    // before the next library is loaded.
                    pdfImza.akilliKartIslemleriniSonlandir();
                } else {
                    System.out.println("firma kütüphanesi yüklenemedi(" + library+"): " + result);
                    this.hatamesaji+="\n "+library + " Kütüphanesi Yüklenemedi. Hata kodu:" + result;
                }
            }


            // Reached when every library failed to load or none opened a session; each failed load
            // has already added its code to hatamesaji.
            if (akilliKartIndeks == -1) {
                System.out.println("Karta Erişilemedi");
                this.hatamesaji+="\nAkıllı karta erişilemedi.";
                return false;
            }

            // One info object is reloaded for each certificate ID, so after the loop it holds the
            // last certificate read, and that owner name is what appears in the visible signature
            // text set further down.
            SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
            Vector idVec = pdfImza.tumSertifikalarinIDleriniAl();
            for (int i = 0; i < idVec.size(); i++) {
                byte[] sertifikaId = (byte[]) idVec.elementAt(i);
                byte[] sertifikaBytes = pdfImza.akilliKarttakiSertifikayiAl(sertifikaId);
                sbn.sertifikaYukle(sertifikaBytes);
                System.out.println(sbn.sertifikaSahibiIsimAl());
                Date zaman = new Date();

                zaman = sbn.sertifikaGecerlilikBitisAl();
                SimpleDateFormat bicim = new SimpleDateFormat("dd-MM-yyyy");
                System.out.println("sertifika bitiş tarihi : " + bicim.format(zaman.getTime()));
                System.out.println("İmzalayan Kişinin TC kimlik No: " + sbn.sertifikaSahibiTanimlayiciNoAl());
                // One block of name, ID number, expiry, root institution and serial is added per
                // certificate, so a card with two certificates yields two blocks.
                this.imzamesaji += "\nİmzalayan Kişinin Adı Soyadı: " + sbn.sertifikaSahibiIsimAl();
                this.imzamesaji += "\nİmzalayan Kişinin TC kimlik No: " + sbn.sertifikaSahibiTanimlayiciNoAl();
                this.imzamesaji += "\nE-imza Sertifika Bitiş Tarihi: " + bicim.format(zaman.getTime());
                this.imzamesaji += "\nE-imza Sağlayıcı ESHS: " + sbn.sertifikaKokKurumAl();
                this.imzamesaji += "\nE-imza Seri No: " + sbn.sertifikaSeriNoAl();
            }


            // Login happens only after a session is open and the certificates are listed; 31 and
            // 14 get specific messages, and any other non-11 code is reported with its number.
            result = pdfImza.akilliKartLogin(pinkodu);
            if (result != 11) {
                if (result == 31) {
                    this.hatamesaji+="Lütfen Akıllı Kart Takınız.";
                    return false;
                } else if (result == 14) {
                    this.hatamesaji+="PIN Kodu hatalı yazıldı düzeltiniz.";
                    return false;
                } else {
                    this.hatamesaji+="Hata!!! Hata kodu:" + result;
                    return false;
                }
            }

            String[] fileNames = {"PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h4.crt",
                    "PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h4.crt",
                    "PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
                    "PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h7.crt",
                    "TBB_PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
                    "etugra_Kok_2.crt", "etugra_NES_Alt_Kok_2.crt",
                    "eimzatr_altkok_v1.crt", "eimzatr_kok_v1.crt",
                    "eimzatr_altkok_v2.crt", "eimzatr_kok_v2.crt",
                    "eguvenkoks2.crt", "e-guvenness2.crt", "e-guven_kok_elektronik_sertifika_hizmet_saglayicisi_s6.crt","e-guven_nitelikli_elektronik_sertifika_hizmet_saglayicisi_s6.crt", "KamuSM_Kok_5.crt", "KamuSM_Nes_AltKok_5.crt"

            };
            // Every listed root must load, and the first failure logs to EImzaForm.genellog and
            // hatamesaji and returns before the card certificate is validated.
            for (int i = 0; i < fileNames.length; i++) {
                result = pdfImza.shsSertifikasiYukle(new File(kok_sertifikalari_path + fileNames[i]));
                if (result != 11) {
                    EImzaForm.genellog += "\nKök sertifika yüklenemedi: Hata Kodu:" + result;
                    System.out.println("ESHS sertifikasi (2) yuklenemedi");
                    this.hatamesaji+="ESHS sertifikasi (2) yüklenemedi";
                    return false;
                }
            }

            // Runs after all roots have been loaded into pdfImza.
            result = pdfImza.akilliKarttakiSertifikayiDogrula();
            if (result != 11) {
                System.out.println("Sertifika dogrulanamadi: " + result);
                this.hatamesaji+="Sertifika doğrulanamadı";
                return false;
            }

            FileInputStream fis = new FileInputStream(imzalanacakdosya);
            // These bytes serve only to count existing signatures, while the signing call below
            // reads its input by path.
            byte[] pdfByteDizisi = new byte[fis.available()];
            fis.read(pdfByteDizisi);
            fis.close();

            int imzasayisi = pdfImza.pdfIcerigindenImzaSayisiniOku(pdfByteDizisi);
            // imzaya giricek gorsel icin kordinatlar mevcut imza sayisina gore saga kayar
            int imzaGoruntuSolAltX = 30;
            int imzaGoruntuSagUstX = 80;
            int imzaGoruntuSolAltY = 30;
            int imzaGoruntuSagUstY = 60;
            // Each existing signature moves the box 60 to the right while Y stays at 30 to 60:
            // with 2 signatures X goes 30/80, then 90/140, then 150/200, giving a 50-wide box with
            // a 10-unit gap to its neighbour; with none it stays at 30,30 to 80,60.
            for (int i = 1; i <= imzasayisi; i++) {
                imzaGoruntuSolAltX += 60;
                imzaGoruntuSagUstX += 60;
                System.out.println("imzaGoruntuSolAltX: " + imzaGoruntuSolAltX);
                System.out.println("imzaGoruntuSagUstX: " + imzaGoruntuSagUstX);
            }

            // imza alan font tayin ediliyor.
            pdfImza.imzaAlaniFontBelirle("Times-Roman", "Cp1254", 7.0F, 0, 0, 0, 0);

            // imza alan ekbilgi belirleniyor.
            pdfImza.imzaAlaniEkBilgiBelirle("e-imzalıdır \n" + sbn.sertifikaSahibiIsimAl());

            //Asagidaki zaman damgasi cagrisi sadece zaman damgasi kullanmak isteyenler icindir.
            pdfImza.zamanDamgasiKullan("http://timestamp.pelnovia.com.tr", "zd.kullanici", "ZAMAN_DAMGASI_PAROLASI");

            // Writes the signed result to sonucdosya from imzalanacakdosya, with corners passed as
            // lower-left X, lower-left Y, upper-right X, upper-right Y.
            result = pdfImza.akilliKarttaPDFDosyasiImzala(imzalanacakdosya, sonucdosya,
                    imzaGoruntuSolAltX,
                    imzaGoruntuSolAltY,
                    imzaGoruntuSagUstX,
                    imzaGoruntuSagUstY, 1);

            if (result != 11) {
                System.out.println("Imza olusturulamadi: " + result);
                this.hatamesaji+="Imza oluşturulamadı";
                return false;
            }

            // Counts signatures in the newly written output file, not in the input.
            int imzaAdedi = pdfImza.pdfDosyasindanImzaSayisiniOku(sonucdosya);

            // Index imzaAdedi - 1 is the last signature in zero-based order: a file with one
            // signature before signing counts 2 afterwards, and index 1 is read. A null Calendar
            // would make getTime below throw, which the catch turns into false.
            Calendar zdZaman = pdfImza.pdfDosyasindakiImzadanZamanDamgasiOku(sonucdosya, imzaAdedi - 1);
            SimpleDateFormat bicim = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            System.out.println("zaman damgası tarihi : " + bicim.format(zdZaman.getTime()));
            this.imzamesaji+="\nZaman Damgası Eklendi. " + " Zaman Damgası Tarihi: " + bicim.format(zdZaman.getTime());

            System.out.println("Islemler tamamlandi");
            return true;

        } catch (Exception exc) {
            // Any exception is printed, the finally block runs, and control falls through to
            // return false.
            exc.printStackTrace();
        } finally {
            // The session is closed before the library work is ended, on every exit once a
            // session opened.
            if (akilliKartIndeks > -1) {
                pdfImza.akilliKartOturumuKapat();
                pdfImza.akilliKartIslemleriniSonlandir();
            }
        }
        // Reached only after an exception, since every other path returns inside the try.
        return false;
    }

    /**
     * Returns true once every signature has been examined, whatever the outcomes, and false only
     * when a root fails to load or an exception occurs. Each signature adds a numbered line for
     * itself and usually one for its timestamp.
     */
    public boolean imzadogrula(String imzalipdf) {
        PDFImzaNesnesi pdfImza = new PDFImzaNesnesi();
        try {

            // This list matches the signing list, so verification loads the same root
            // certificates.
            String[] fileNames = {"PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h4.crt",
                    "PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h4.crt",
                    "PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
                    "PELNOVIA_Elektronik_Sertifika_Hizmet_Saglayicisi_h7.crt",
                    "TBB_PELNOVIA_Nitelikli_Elektronik_Sertifika_Hizmetleri_h7.crt",
                    "etugra_Kok_2.crt", "etugra_NES_Alt_Kok_2.crt",
                    "eimzatr_altkok_v1.crt", "eimzatr_kok_v1.crt",
                    "eimzatr_altkok_v2.crt", "eimzatr_kok_v2.crt",
                    "eguvenkoks2.crt", "e-guvenness2.crt", "e-guven_kok_elektronik_sertifika_hizmet_saglayicisi_s6.crt","e-guven_nitelikli_elektronik_sertifika_hizmet_saglayicisi_s6.crt",
                    "KamuSM_Kok_5.crt", "KamuSM_Nes_AltKok_5.crt"

            };
            int result = -1;
            for (int i = 0; i < fileNames.length; i++) {
                // Loading stops at the first root that fails, as in signing, but here the message
                // goes to imzamesaji rather than hatamesaji.
                result = pdfImza.shsSertifikasiYukle(new File(kok_sertifikalari_path + fileNames[i]));
                if (result != 11) {
                    EImzaForm.genellog += "\nKök sertifika yüklenemedi: Hata Kodu:" + result;
                    System.out.println("ESHS sertifikasi (2) yuklenemedi");
                    this.imzamesaji+="ESHS sertifikasi (2) yüklenemedi";
                    return false;
                }
            }

            FileInputStream fis = new FileInputStream(imzalipdf);
            byte[] pdfByteDizisi = new byte[fis.available()];
            fis.read(pdfByteDizisi);
            fis.close();

            // The count comes from the byte array, but each lookup below reads the file again by
            // path with a zero-based index.
            int imzasayisi = pdfImza.pdfIcerigindenImzaSayisiniOku(pdfByteDizisi);
            System.out.println("Doğrulama İmza Sayısı: " + imzasayisi);
            SertifikaBilgiNesnesi sbn = new SertifikaBilgiNesnesi();
            // sirano stays one ahead of i, giving 1-based numbers in the messages.
            int sirano = 0;
            for (int i = 0; i < imzasayisi; i++) {
                sirano++;
                byte[] sertifikaBytes = pdfImza.pdfDosyasindakiImzaSahibiSertifikayiAl(imzalipdf, i);
                // Reloaded for each signature, so each message names that signature's own signer.
                sbn.sertifikaYukle(sertifikaBytes);
                System.out.println("İmzalayan Kişi = " + sbn.sertifikaSahibiIsimAl());

                int idSonuc = pdfImza.pdfDosyasindakiImzayiDogrula(imzalipdf, i);
                // 20 is reported as valid and 21 as invalid; any other code gets a line saying it
                // could not be verified, with no signer details.
                if (idSonuc == 20) {
                    System.out.println("İmza Geçerli = " + idSonuc);
                    this.imzamesaji+=sirano + ". İmza Geçerli. " + "\u2714" + " İmza Sahibi: " + sbn.sertifikaSahibiIsimAl() + " TC: " + sbn.sertifikaSahibiTanimlayiciNoAl() + "\n";
                    // The institution line is added only when the certificate returns a non-null
                    // institution.
                    if (sbn.sertifikaSahibiKurumAl() != null) {
                        this.imzamesaji+="    Kurum: " + sbn.sertifikaSahibiKurumAl() + "\n";
                    }
                } else if (idSonuc == 21) {
                    System.out.println("İmza Geçersiz.");
                    this.imzamesaji+=sirano + ". İmza Geçersiz. " + "\u2716" + " İmza Sahibinin Adı Soyadı: " + sbn.sertifikaSahibiIsimAl() + " TC: " + sbn.sertifikaSahibiTanimlayiciNoAl() + "\n";
                } else {
                    System.out.println("Imza dogrulanamadı, hata kodu = " + idSonuc);
                    this.imzamesaji+=sirano + ". İmza doğrulanamadı. " + "\n";
                }

                Calendar zaman = pdfImza.pdfDosyasindakiImzadanZamanDamgasiOku(imzalipdf, i);
                // A null Calendar is reported as no timestamp, and no timestamp check is made
                // then.
                if (zaman != null) {
                    int zdSonuc = pdfImza.pdfDosyasindakiImzadanZamanDamgasiDogrula(imzalipdf, i);

                    // 707: zaman damgasi gecerli, 708: zaman damgasi dogrulanamadi
                    if (zdSonuc == 707) {
                        System.out.println("Zaman Damgası İmza Geçerli = " + zdSonuc);
                        SimpleDateFormat bicim = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        System.out.println("Doğrulama zaman bilgisi : " + bicim.format(zaman.getTime()));
                        this.imzamesaji+=sirano + ". Zaman damgası geçerli. " + "\u2714" + " Zaman Bilgisi: " + bicim.format(zaman.getTime()) + "\n";
                    } else if (zdSonuc == 708) {

                        this.imzamesaji+=sirano + ". Zaman damgası doğrulanamadı. " + "\u2716" + "\n";
                    } else {
                        // Codes other than 707 and 708 are only printed, so imzamesaji gets no
                        // timestamp line for that signature.
                        System.out.println("Zaman Damgası dogrulanamadı, hata kodu = " + zdSonuc);
                    }

                } else {
                    this.imzamesaji+=sirano + ". Zaman damgası bulunamadı. " + "\u2716" + "\n";
                }
            }

            // true means the loop finished, not that any signature was valid.
            return true;
        } catch (Exception exc) {
            // Only a fixed message is printed, not the exception itself, and the method returns
            // false.
            System.out.println("Hataya düştü");


        }
        return false;
    }

    /**
     * Returns 0 for any arguments; the timestamp reads in this class call pdfImza's method of the
     * same name instead.
     */
    private int pdfDosyasindakiImzadanZamanDamgasiOku(String imzalipdf, int i) {
        return 0;
    }
}
