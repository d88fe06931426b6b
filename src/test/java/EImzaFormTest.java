import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpsServer;

import standin.HesapSunucusu;
import standin.Kurulum;
import standin.Servers;
import standin.SunuculuTest;
import standin.TestPKI;

/**
 * The program's jobs: the window and its update prompt, signing and verifying from the window (driven on the real
 * frame, dialogs closed here), and the helpers PDFImzaArsivle and ImzaOlusturma. The timestamp host of PDFImzaOlustur
 * (port 80, its user and password) and the billing service (port 443) are the stand-ins; the files the program
 * loads from c:\windows are laid out by standin.Kurulum in a folder the helpers' public paths point at.
 */
class EImzaFormTest extends SunuculuTest {

	static final String TC = "12345678901", PIN = new String(TestPKI.PAROLA);
	static final File KLASOR = new File("target/program-test");
	static Servers zamanDamgasi;
	static HttpsServer hesap;
	/**
	 * Set once by imzali() and shared by the verify and archive tests, so the card signing is done
	 * only once.
	 */
	static File imzali;

	@BeforeAll
	static void ortam() throws Exception {
		zamanDamgasi = Servers.baslat(pki, new int[] { 80 }, 0, "zd.kullanici", "ZAMAN_DAMGASI_PAROLASI");
		hesap = HesapSunucusu.baslat(443);
		// what -Djavax.net.ssl.trustStore=<standin.dir>/hesap-guven.p12 does for the program
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(KeyStore.getInstance(new File("target/standin/hesap-guven.p12"), TestPKI.PAROLA));
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		Kurulum.kur(KLASOR);
		// EImzaForm.pdfimza is static, so these paths hold for every window the tests open.
		EImzaForm.pdfimza.kok_sertifikalari_path = windows();
		EImzaForm.pdfimza.smardcardx_path = windows() + "smartcard_x64.dll";
		// Drops any accesskey value stored in the user preferences, so no run starts with one left
		// by an earlier run.
		Preferences.userRoot().remove("accesskey");
	}

	@AfterAll
	static void kapat() throws Exception {
		zamanDamgasi.durdur();
		hesap.stop(0);
		// Disposes every frame, including forms a failed test left open, so no window outlives the
		// suite.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	static String windows() {
		return KLASOR.getAbsolutePath() + "/" + Kurulum.WINDOWS;
	}

	@Test
	void pencereGuncellemeSormadanAcilirBaskaSurumdeSorar() throws Exception {
		// The window needs a display; on a headless machine the test is skipped rather than
		// failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		Thread main = new Thread(() -> EImzaForm.main(new String[0]));
		main.start();
		// Waits up to 20 seconds for main to return. With the default version no dialog should
		// block it, so a thread still alive means one did.
		main.join(20000);
		assertFalse(main.isAlive(), "a prompt held the start");
		bekle(() -> acikForm() != null);
		acikForm().dispose();
		System.setProperty("standin.surum", "2");
		try {
			new Thread(() -> EImzaForm.main(new String[0])).start();
			// The prompt is closed with its "later" button, and startup must then carry on to open
			// the window.
			assertTrue(diyalog("Daha Sonra Kur").contains("Yeni Sürümü Mevcut"));
			bekle(() -> acikForm() != null);
			assertEquals("docsign.example", acikForm().getTitle());
			acikForm().dispose();
		} finally {
			System.clearProperty("standin.surum");
		}
	}

	@Test
	void formunGirisDenetimleri() throws Exception {
		EImzaForm form = form();
		tikla(form, "İmzala");
		assertEquals("Lütfen PDF dosyası seçiniz.", diyalog(null));
		dosyaSec(form, pdf("denetim"));
		// Each row holds an identity number, a PIN and the message expected for them: seven
		// digits, letters among eleven characters, and an empty PIN.
		String[][] durumlar = { { "1234567", PIN, "Kullanıcı adı 11 haneli olmalıdır." },
				{ "12345abcdef", PIN, "Kullanıcı adı TC Kimlik numarası olmalıdır. Harf içeremez...!" },
				{ TC, "", "Kart PIN Numarasını girmelisiniz." } };
		for (String[] d : durumlar) {
			giris(form, d[0], d[1]);
			// Fires the focus-lost handling a second time with the text unchanged; the same
			// message must still appear.
			giris(form, null, d[1]); // the user leaves the masked field once more
			tikla(form, "İmzala");
			assertEquals(d[2], diyalog(null));
		}
		form.dispose();
	}

	@Test
	void penceredenImzalaKrediyleImzalarKredisizImzalamaz() throws Exception {
		EImzaForm form = form();
		File belge = pdf("imzalanacak");
		dosyaSec(form, belge);
		// The output path comes from the form's static signer. The file is deleted first, so
		// assertFalse below proves the refused attempt wrote nothing.
		File sonuc = new File(EImzaForm.imza.imzalidosya);
		sonuc.delete();
		giris(form, TC, PIN);
		tikla(form, "İmzala");
		bekle(() -> metin(form).contains("Yeterli kontörünüz bulunmadığı için imzalama yapılamıyor !"));
		assertEquals("Kalan Kredi: 0", ((JLabel) alan(form, "jLabel6")).getText());
		assertFalse(sonuc.exists());

		// Grants 2 credits. After one signing the label must read 1, that is 2 minus the one used.
		HesapSunucusu.krediVer(TC, 2);
		giris(form, TC, PIN);
		tikla(form, "İmzala");
		// The progress dialog is waited out until its bar is full, then closed through its "show
		// result" button.
		diyalog("Sonucu Göster");
		bekle(() -> "Kalan Kredi: 1".equals(((JLabel) alan(form, "jLabel6")).getText()));
		String m = metin(form);
		assertTrue(m.contains("İmzalama işlemi başarıyla gerçekleştirildi.") && m.contains("Zaman Damgası Eklendi."), m);
		assertTrue(m.contains("İmzalayan Kişinin TC kimlik No: " + tcNo()), m);
		// A single signature field in the output shows the one press signed once.
		assertEquals(1, new PdfReader(sonuc.getPath()).getAcroFields().getSignatureNames().size());
		form.dispose();
	}

	@Test
	void penceredenDogrulamaImzayiVeZamanDamgasiniGecerliBulur() throws Exception {
		EImzaForm form = form();
		dosyaSec(form, imzali());
		tikla(form, "İmza Doğrulama");
		diyalog("Sonucu Göster");
		bekle(() -> metin(form).contains("Zaman damgası"));
		String m = metin(form);
		assertTrue(m.contains("1. İmza Geçerli. \u2714 İmza Sahibi: ") && m.contains("TC: " + tcNo()), m);
		assertTrue(m.contains("1. Zaman damgası geçerli. \u2714 Zaman Bilgisi: "), m);
		form.dispose();
	}

	@Test
	void arsivlemeImzaliDosyayaZamanDamgasiDogrulamaVerisiVeArsivZamanDamgasiEkler() throws Exception {
		File arsivli = new File(KLASOR, "arsivli.pdf");
		String tsa = pki.baseUrl + "/tsa";
		assertTrue(new PDFImzaArsivle().zamandamgasiekle(imzali().getPath(), tsa, KULLANICI, PAROLA, arsivli.getPath()));
		PdfReader r = new PdfReader(arsivli.getPath());
		// The catalog must now hold a DSS dictionary with the validation data.
		assertNotNull(r.getCatalog().getAsDict(new PdfName("DSS")));
		AcroFields af = r.getAcroFields();
		assertEquals(2, af.getSignatureNames().size());
		// The second signature name is the added archive timestamp, so iText must report it as a
		// timestamp signature.
		assertTrue(af.verifySignature(af.getSignatureNames().get(1)).isTsp());
		// An unsigned PDF has nothing to archive, so the call must return false.
		assertFalse(new PDFImzaArsivle().zamandamgasiekle(pdf("imzasiz").getPath(), tsa, KULLANICI, PAROLA,
				new File(KLASOR, "olmamali.pdf").getPath()));
	}

	@Test
	void imzaOlusturmaSabitKoordinatlardaImzalar() throws Exception {
		ImzaOlusturma io = new ImzaOlusturma();
		io.kok_sertifikalari_path = windows();
		File sonuc = new File(KLASOR, "imzaolusturma.pdf");
		// On failure, hatamesaji becomes the assertion message so the helper's own error is shown.
		assertTrue(io.olustur(pdf("eski").getPath(), PIN, sonuc.getPath()), io.hatamesaji);
		AcroFields af = new PdfReader(sonuc.getPath()).getAcroFields();
		assertEquals(1, af.getSignatureNames().size());
		// The signature box must start at x = 400, within half a point.
		assertEquals(400, af.getFieldPositions(af.getSignatureNames().get(0)).get(0).position.getLeft(), 0.5);
	}

	/** A PDF signed by PDFImzaOlustur.olustur as the İmzala button runs it (card, roots, timestamp host). */
	static synchronized File imzali() throws Exception {
		// synchronized together with this null check makes the card signing happen once, whichever
		// test asks first.
		if (imzali == null) {
			imzali = new File(KLASOR, "imzali.pdf");
			PDFImzaOlustur p = new PDFImzaOlustur();
			p.kok_sertifikalari_path = windows();
			p.smardcardx_path = windows() + "smartcard_x64.dll";
			assertTrue(p.olustur(pdf("kaynak").getPath(), PIN, imzali.getPath()), p.hatamesaji);
		}
		return imzali;
	}

	static String tcNo() throws Exception {
		com.pelnovia.api.SertifikaBilgiNesnesi s = new com.pelnovia.api.SertifikaBilgiNesnesi();
		s.sertifikaYukle(pki.signer.getEncoded());
		return s.sertifikaSahibiTanimlayiciNoAl();
	}

	static File pdf(String ad) throws Exception {
		File f = new File(KLASOR, ad + ".pdf");
		Document d = new Document();
		PdfWriter.getInstance(d, new FileOutputStream(f));
		d.open();
		d.add(new Paragraph("belge " + ad));
		d.close();
		return f;
	}

	static EImzaForm form() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// A one-element array lets the lambda run on the event thread hand the new form back.
		EImzaForm[] f = new EImzaForm[1];
		SwingUtilities.invokeAndWait(() -> {
			f[0] = new EImzaForm();
			f[0].setVisible(true);
		});
		return f[0];
	}

	static EImzaForm acikForm() {
		// Returns the first EImzaForm that is showing, or null while none is.
		for (Frame f : Frame.getFrames())
			if (f instanceof EImzaForm && f.isShowing())
				return (EImzaForm) f;
		return null;
	}

	/** Types the identity number, unless it is null, (leaving the field, as the user does) and the PIN. */
	static void giris(EImzaForm form, String tc, String pin) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTextField t = alan(form, "txtKullaniciAdi");
			if (tc != null)
				t.setText(tc);
			// setText fires no focus events, so each focus listener is called directly with a
			// FOCUS_LOST event to run the form's check on leaving the field.
			for (FocusListener l : t.getFocusListeners())
				l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
			((JTextField) alan(form, "txtKartPin")).setText(pin);
		});
	}

	/** The "..." button: picks the file in the program's own file chooser. */
	static void dosyaSec(EImzaForm form, File f) throws Exception {
		tikla(form, "...");
		// The chooser opens from a click queued with invokeLater, so it is polled for among all
		// windows.
		bekle(() -> bul(null, JFileChooser.class, c -> c.isShowing()) != null);
		JFileChooser fc = bul(null, JFileChooser.class, c -> c.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(f.getAbsoluteFile());
			fc.approveSelection();
		});
		// Done once the form's file-name field shows the chosen absolute path.
		bekle(() -> f.getAbsolutePath().equals(((JTextField) alan(form, "txtDosyaAdi")).getText()));
	}

	static void tikla(Container c, String yazi) {
		AbstractButton b = bul(c, AbstractButton.class, x -> yazi.equals(x.getText()));
		// invokeLater keeps the test thread free: a click that opens a modal dialog would
		// otherwise not return until that dialog closed.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Waits for the program's dialog (a progress dialog until its bar is full), closes it with the button named (null:
	 * its only button), gives its message.
	 */
	static String diyalog(String dugme) throws Exception {
		JOptionPane[] p = new JOptionPane[1];
		AbstractButton[] b = new AbstractButton[1];
		// Looks at the first showing dialog that holds a JOptionPane. It is ready when its message
		// is not a progress bar with a running timer and it has an enabled button matching the
		// name given, or any enabled button when the name is null.
		bekle(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (p[0] = bul(w, JOptionPane.class, x -> true)) != null)
					return !(p[0].getMessage() instanceof CountUpProgressBar && ((CountUpProgressBar) p[0].getMessage()).timer.isRunning())
							&& (b[0] = bul(w, AbstractButton.class, x -> x.isEnabled() && (dugme == null || dugme.equals(x.getText())))) != null;
			return false;
		});
		// The click runs and closes the dialog on the event thread before its message is read.
		SwingUtilities.invokeAndWait(b[0]::doClick);
		// String.valueOf gives the message's text form, or "null" if the pane has no message.
		return String.valueOf(p[0].getMessage());
	}

	static String metin(EImzaForm form) {
		return ((JTextArea) alan(form, "txtbilgi")).getText();
	}

	@SuppressWarnings("unchecked")
	static <T> T alan(Object o, String ad) {
		try {
			// The field is always looked up on EImzaForm, whatever class o is. Private fields are
			// opened with setAccessible.
			Field f = EImzaForm.class.getDeclaredField(ad);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// Wrapped unchecked so the helper can be used inside lambdas that may not throw
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	static <T extends Component> T bul(Container c, Class<T> tur, Predicate<T> kosul) {
		// A null container means searching all windows. The search goes depth-first and a parent
		// is tested before its children.
		for (Component k : c == null ? Window.getWindows() : c.getComponents()) {
			if (tur.isInstance(k) && kosul.test(tur.cast(k)))
				return tur.cast(k);
			T t = k instanceof Container ? bul((Container) k, tur, kosul) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static void bekle(BooleanSupplier kosul) throws Exception {
		// Polls up to 300 times, 100 ms apart, so about 30 seconds in all. The final assert checks
		// the condition once more.
		for (int i = 0; i < 300 && !kosul.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(kosul.getAsBoolean(), "timed out");
	}
}
