/*
 * Runs a desktop window for signing and verifying PDF files with a smart-card certificate, with
 * login and credit checks against a remote service. main first asks the service for the current
 * release number and may download and start an installer, then builds the frame on the event
 * thread. Picking a file sets the output paths on the shared imza object, and entering the
 * identity number stores it unmasked in the static kimlikno while the field shows a masked form.
 * The sign button checks the input, gets or reuses an access token kept in user preferences,
 * checks the remaining credit, signs through pdfimza and then asks the service for the updated
 * credit. Closing the window removes the stored token and user name from the preferences.
 */
import com.pelnovia.api.SertifikaBilgiNesnesi;
import com.pelnovia.api.pades.PDFImzaNesnesi;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.MatteBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signing helpers below are static, so they are shared by every instance of the form, and
 * paths set through one window are seen by any other.
 */
public class EImzaForm extends JFrame {

    /**
     * Smart-card signing object; oturumkapat closes its card session and then ends its card
     * operations.
     */
    public static PDFImzaNesnesi imza_nesnesi = new PDFImzaNesnesi();
    /**
     * Holds the source, signed and archived file paths; the file chooser fills them and the sign
     * handler reads them.
     */
    public static ImzaOlusturma imza = new ImzaOlusturma();
    /**
     * Performs signing and verification; its imzamesaji and hatamesaji strings hold the text
     * appended to the log area after each call.
     */
    public static PDFImzaOlustur pdfimza = new PDFImzaOlustur();
    public static PDFImzaArsivle pdfarsivle = new PDFImzaArsivle();
    public static SertifikaBilgiAl sertifikabilgial = new SertifikaBilgiAl();
    public String eshs_sertifikasi_dosya_adi = "c:\\windows\\TURKTRUST_Elektronik_Sertifika_Hizmet_Saglayicisi_h7.crt";
   public String kok_sertifikalari_path = "c:\\windows\\";
    public Blob imzalanacak_veri;
    public String karakter_seti = "UTF-8";
    public boolean baglantivar = false;
    /**
     * Running log text; guncelkurulumindir appends the installer download address to it.
     */
    public static String genellog = "Tüm İmza Logları";
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    SertifikaBilgiNesnesi sertiff = new SertifikaBilgiNesnesi();
    public int karttakilimi = 1;
   /**
    * Release number of this build; main compares it with the number the service reports, and any
    * difference offers an update, including the 0 returned when the check fails.
    */
   public static int version = 1;
    /**
     * Unmasked identity number, captured when the user name field loses focus; the field itself
     * then shows only the masked form, so signing reads this value and not the field text.
     */
    private static String kimlikno;
    private JMenu jMenu;
    /**
     * Shared context menu filled by addAction and attached to text components through setPopup.
     */
    JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Creates new form EImzaForm
     */
    public EImzaForm() {
        this.setResizable(false);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
       // The menu must exist before addAction runs, because addAction adds each item to it as well
       // as to popupMenu.
       jMenu = new JMenu("Edit");
        addAction(new DefaultEditorKit.CopyAction(), KeyEvent.VK_C, "Kopyala");
        addAction(new DefaultEditorKit.PasteAction(), KeyEvent.VK_V, "Yapıştır");
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel1.setFont(new Font("Verdana", Font.PLAIN, 12));
        jLabel1.setBounds(126, 11, 452, 14);
        jLabel3 = new javax.swing.JLabel();
        jLabel3.setFont(new Font("Verdana", Font.PLAIN, 11));
        jLabel3.setBounds(124, 53, 81, 14);
        txtKullaniciAdi = new javax.swing.JTextField();
        txtKullaniciAdi.setText("");
        // Keep the entered identity number in kimlikno and show it masked in the field
        txtKullaniciAdi.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {   
               // Empty text leaves kimlikno unchanged, so a number entered earlier is still used
               // for signing after the field is cleared.
               if (txtKullaniciAdi.getText().trim().equals("")) {
                   
               } else if (txtKullaniciAdi.getText().indexOf('*') < 0) {
                  String tcNum=txtKullaniciAdi.getText();
                  kimlikno=txtKullaniciAdi.getText();
                         final int STARTLENGTH = 3;
                         final int ENDLENGTH = 3;
                         final char MASK_CHAR = '*';
                         
                         // Keeps the first three and last three characters: for the 11-digit
                         // number 12345678901, maskedLength is 11 - 3 - 3 = 5 and the field shows
                         // 123*****901. At six characters or fewer the count is zero or negative
                         // and the loop adds no asterisks.
                         int maskedLength = tcNum.length()- STARTLENGTH - ENDLENGTH;
                         StringBuilder sb = new StringBuilder();
                        
                         for(int i = 0; i < maskedLength; i++){
                             sb.append(MASK_CHAR);
                         }
                         
                         String maskedTc = tcNum.substring(0, STARTLENGTH) + sb + tcNum.substring((tcNum.length() - ENDLENGTH), tcNum.length());
                         
                         System.out.println("\nTC: " + maskedTc);
                        
                          txtKullaniciAdi.setText(maskedTc);
                          // Grey text marks the field as showing the masked value.
                          txtKullaniciAdi.setForeground(new Color(153,153,153));
               }
              }
        });
           txtKullaniciAdi.setFont(new Font("Verdana", Font.PLAIN, 11));
        txtKullaniciAdi.setBorder(new MatteBorder(1, 1, 1, 1, (Color) SystemColor.activeCaption));
        txtKullaniciAdi.setToolTipText("Bu alana E-İmza kartını kullanmaya yetkilinin TC sini giriniz");
        txtKullaniciAdi.setBounds(215, 48, 104, 23);
        btnImzala = new javax.swing.JButton();
        btnImzala.setFont(new Font("Verdana", Font.PLAIN, 11));
        btnImzala.setBounds(453, 116, 110, 26);
        jLabel5 = new javax.swing.JLabel();
        jLabel5.setFont(new Font("Verdana", Font.PLAIN, 11));
        jLabel5.setBounds(337, 53, 104, 14);
        jLabel4 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel6.setFont(new Font("Verdana", Font.PLAIN, 12));
        jLabel6.setBounds(126, 11, 449, 14);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("docsign.example");
        setBackground(new java.awt.Color(255, 255, 255));
        setFont(new Font("Verdana", Font.PLAIN, 10));

        addWindowListener(new WindowAdapter()
        {
          @Override
          public void windowClosing(WindowEvent evt)
          {
           // The token and the user name live in the user preference tree and persist across runs,
           // so they are removed here while the window closes; with EXIT_ON_CLOSE this listener
           // runs before the process exits.
           pref.remove("accesskey");
           pref.remove("kullanici");
          
          }
        });

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));

        jLabel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Lütfen e-imza token cihazının bilgisayara takılı olduğundan emin olunuz.");

        jLabel3.setBackground(new java.awt.Color(255, 255, 255));
        jLabel3.setText("Kullanıcı Adı:");

        btnImzala.setText("İmzala");
        btnImzala.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImzalaActionPerformed(evt);
            }
        });

        jLabel5.setBackground(new java.awt.Color(255, 255, 255));
        jLabel5.setText("Kart PIN Kodu:");

        jLabel4.setBackground(new java.awt.Color(204, 204, 204));
        jLabel4.setFont(new Font("Verdana", Font.ITALIC, 10));
        jLabel4.setForeground(new java.awt.Color(102, 102, 102));
        jLabel4.setText("<html> E-imza uygulamasını kullanabilmek için kart sürücüsünün bilgisayarınıza <br>kurulmuş olması gerekmektedir. Kart PIN Kodu alanına kullandığınız <br>e-imza kartının PIN Kodunu yazınız.</html>");
        jLabel4.setToolTipText("");

        jLabel6.setBackground(new java.awt.Color(255, 255, 255));
        jLabel6.setBounds(126, 120, 230, 14);
        
        JLabel lblEimzaimg = new JLabel("");
        lblEimzaimg.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("logoeimzala.png"))));
        lblEimzaimg.setInheritsPopupMenu(false);
        lblEimzaimg.setIconTextGap(2);
        lblEimzaimg.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("logoeimzala.png"))));

       
        // The content pane stacks jPanel1 above the help text and the logo, while jPanel1 itself
        // places each child by absolute bounds.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 393, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblEimzaimg)
                .addGap(20))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                    .addComponent(lblEimzaimg))
                .addContainerGap())
        );

        // With a null layout each child needs its own setBounds, which every component added to
        // the panel receives.
        jPanel1.setLayout(null);
        jPanel1.add(jLabel3);
        jPanel1.add(jLabel5);
        jPanel1.add(txtKullaniciAdi);
        jPanel1.add(btnImzala);
        jPanel1.add(jLabel1);
        jPanel1.add(jLabel6);
        
        // The PIN field is a JPasswordField held in a JTextField variable, so the sign handler can
        // still call getText on it while typed characters show as asterisks.
        txtKartPin=new JPasswordField();
        txtKartPin.setBorder(new MatteBorder(1, 1, 1, 1, (Color) SystemColor.activeCaption));
        ((JPasswordField)txtKartPin).setEchoChar('*');
		String pinkodu = new String(((JPasswordField)txtKartPin).getPassword());
        txtKartPin.setText(pinkodu);
        txtKartPin.setFont(new Font("Verdana", Font.PLAIN, 11));
        txtKartPin.setToolTipText("Bu alana E-İmza kartının PIN kodunu giriniz");
        txtKartPin.setBounds(459, 48, 104, 23);
        jPanel1.add(txtKartPin);
        txtbilgi = new JTextArea();
        txtbilgi.setBounds(10, 148, 555, 150);
        txtbilgi.setRows(5);
        txtbilgi.setColumns(20);
        txtbilgi.setForeground(Color.BLUE);
        
        jPanel1.add(txtbilgi);
        getContentPane().setLayout(layout);
        jScrollPane = new JScrollPane();
        jScrollPane.setBounds(10, 148, 555, 150);
       jPanel1.add(jScrollPane);
        this.setBounds(0,0,585,383);
        // txtbilgi was added to the panel above; setting it as the viewport view moves it into the
        // scroll pane, so it is shown with scroll bars in the same 555 by 150 area.
        jScrollPane.setViewportView(txtbilgi);    
        // Prefills the user name from preferences when a value is stored; this text is not masked
        // and does not set kimlikno until the field loses focus.
        if(pref.get("kullanici","") != ""){
            this.txtKullaniciAdi.setText(pref.get("kullanici",""));
        }      
        
        JButton btnImzaDogrula = new JButton("İmza Doğrulama");
        btnImzaDogrula.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                String dosyaAdi=txtDosyaAdi.getText();
                // The extension is everything from the last dot, compared without case: report.PDF
                // gives .PDF and passes, while a name with no dot gives an empty string and fails.
                String extension=dosyaAdi.lastIndexOf(".") >= 0 ? dosyaAdi.substring(dosyaAdi.lastIndexOf(".")) : "";
                boolean  filetype=extension.equalsIgnoreCase(".pdf");
                System.out.println("Dosya Uzantısı:"+extension.equalsIgnoreCase(".pdf")+"\n");
                if (!filetype){
                	 JOptionPane.showMessageDialog(null, "Lütfen PDF dosyası seçiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
                return;
                }
               // The progress window opens only when verification succeeds, while the message from
               // pdfimza is appended in both cases.
               if (pdfimza.imzadogrula(txtDosyaAdi.getText())){
                   new CountUpProgressBar("Belge doğrulanıyor...");
                    txtbilgi.append(pdfimza.imzamesaji);
                } else {
                    System.out.println("Doğrulamada hata var");
                     txtbilgi.append(pdfimza.imzamesaji);
                   
                }
            }
        });
        btnImzaDogrula.setBounds(328, 116, 125, 26);
        jPanel1.add(btnImzaDogrula); 
        
        txtDosyaAdi = new JTextField();
        txtDosyaAdi.setBorder(new MatteBorder(1, 1, 1, 1, (Color) SystemColor.activeCaption));
        txtDosyaAdi.setFont(new Font("Verdana", Font.PLAIN, 11));
        txtDosyaAdi.setEditable(false);
        txtDosyaAdi.setBounds(216, 82, 303, 23);
        jPanel1.add(txtDosyaAdi);
        txtDosyaAdi.setColumns(10);
        
        JButton btnDosyaSec = new JButton("...");
        btnDosyaSec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	JFileChooser fc = new JFileChooser();
            	fc.setDialogTitle("İmzalanacak dosyayı seçiniz");
            	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            	// Only an approved selection changes the form; cancelling keeps the previous file
            	// and paths.
            	if (fc.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){ 
            		String filename = fc.getSelectedFile().getName(); 
            	       String path = fc.getCurrentDirectory().toString(); 
            	       System.out.println("Klasör Adı : "+path); 
            	       System.out.println("Dosya Adı : "+filename);
            	       System.out.println( fc.getSelectedFile().getAbsolutePath());
                       txtDosyaAdi.setText(fc.getSelectedFile().getAbsolutePath());
                       // Output files go next to the source with a backslash separator: picking
                       // C:\docs\a.pdf gives C:\docs\signed_a.pdf and C:\docs\(arsivli)a.pdf.
                       // These paths are stored before the PDF check, so a rejected file still
                       // replaces them.
                       imza.imzalidosya=path+"\\"+"signed_"+filename;
                       imza.arsivlidosya=path+"\\"+"(arsivli)"+filename;
                       imza.imzalanacakdosya=fc.getSelectedFile().getAbsolutePath();
                     String dosyaAdi=txtDosyaAdi.getText();
                     String extension=dosyaAdi.lastIndexOf(".") >= 0 ? dosyaAdi.substring(dosyaAdi.lastIndexOf(".")) : "";
                     boolean  filetype=extension.equalsIgnoreCase(".pdf");
                     if (!filetype){
                  	 JOptionPane.showMessageDialog(null, "Lütfen PDF dosyası seçiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
                  return;
                   }else if (filetype){
                   // Clears the log area and the previous result messages so the next signing or
                   // verification starts from empty text.
                   txtbilgi.setText("");
                   pdfimza.imzamesaji="";
                   pdfimza.hatamesaji ="";
                   pdfarsivle.arsivmesaji ="";
                   }
                         
            	}
                 
            }
        });
        btnDosyaSec.setToolTipText("İmzalanacak dosyayı seçiniz.");
        btnDosyaSec.setBounds(529, 82, 35, 23);
        jPanel1.add(btnDosyaSec);
        
        JLabel lblDosyaAd = new JLabel();
        lblDosyaAd.setFont(new Font("Verdana", Font.PLAIN, 11));
        lblDosyaAd.setText("Dosya Adı:");
        lblDosyaAd.setBackground(Color.WHITE);
        lblDosyaAd.setBounds(126, 87, 81, 14);
        jPanel1.add(lblDosyaAd);
        lblBaroimg = new JLabel("");
        lblBaroimg.setInheritsPopupMenu(false);
        lblBaroimg.setIconTextGap(2);
        lblBaroimg.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("barologo.png"))));
        lblBaroimg.setBounds(10, 11, 110, 106);
        // Scales the logo to the label's 110 by 106 bounds, which getWidth and getHeight return
        // because setBounds ran just above.
        ImageIcon MyImage = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("barologo.png")));
        Image img = MyImage.getImage();
        Image newimg = img.getScaledInstance(lblBaroimg.getWidth(), lblBaroimg.getHeight(),  java.awt.Image.SCALE_SMOOTH) ;
        ImageIcon image = new ImageIcon( newimg );
        lblBaroimg.setIcon(image);
        jPanel1.add(lblBaroimg);
        MyImage = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("logoeimzala.png")));
        img = MyImage.getImage();
        newimg = img.getScaledInstance(lblBaroimg.getWidth(), lblBaroimg.getHeight(),  java.awt.Image.SCALE_SMOOTH) ;
        image = new ImageIcon( newimg );

   }

	/**
	 * Binds Ctrl plus the given key as accelerator and the label as name on the text action, then
	 * adds it to both the menu and the popup, so one action object backs both items.
	 */
	private void addAction(TextAction action, int key, String text) {
         action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
    action.putValue(Action.NAME, text);
 
    jMenu.add(new JMenuItem(action));
    popupMenu.add(new JMenuItem(action));
  }
 
  /**
   * Attaches this form's popup menu to each given component; a null array returns at once.
   */
  public void setPopup(JTextComponent... components) {
    if(components == null)
      return;
    for (JTextComponent tc : components)
      tc.setComponentPopupMenu(popupMenu);
  }	
  
	
public JMenu getMenu(){
    return jMenu;
  }

public void setTextArea(String text){
    
  }



    /**
     * Checks run in this order and the first failing one shows a dialog and returns: PDF
     * extension, kimlikno present, length of 11, source file chosen, numeric value, PIN entered.
     * Only after all of them is a token obtained, the credit checked and the file signed.
     */
    private void btnImzalaActionPerformed(java.awt.event.ActionEvent evt) {
                
       System.out.println("İmzalama :"+kimlikno); 
       String dosyaAdi=txtDosyaAdi.getText();
       String extension=dosyaAdi.lastIndexOf(".") >= 0 ? dosyaAdi.substring(dosyaAdi.lastIndexOf(".")) : "";
       boolean  filetype=extension.equalsIgnoreCase(".pdf");
     if (!filetype){
     	 JOptionPane.showMessageDialog(null, "Lütfen PDF dosyası seçiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
     return;
     }else if(kimlikno==null){
    	
   	        	 JOptionPane.showMessageDialog(null, "Kullanıcı adını girmelisiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
   	        	 return; 	 
   	         } else if(kimlikno.isEmpty()){             	
   	        	 JOptionPane.showMessageDialog(null, "Kullanıcı adını girmelisiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
   	        	 return; 
   	         }else if(kimlikno.length()!=11){
   	            	
   	        	 JOptionPane.showMessageDialog(null, "Kullanıcı adı 11 haneli olmalıdır.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
   	       	     return;    	        	
   	        	 
   	         }else if(imza.imzalanacakdosya==""){
    	    	
    	         	 JOptionPane.showMessageDialog(null, "İmzalanacak dosyayı seçmelisiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
    	       	    return;
    	         	 
    	            }else{
      try{

      // The parsed value is discarded; the call only rejects text that is not a number, such as
      // text with letters, through NumberFormatException.
      Double.parseDouble(kimlikno);
    }catch(NumberFormatException nfe){
   	 JOptionPane.showMessageDialog(null, "Kullanıcı adı TC Kimlik numarası olmalıdır. Harf içeremez...!","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
   	 return;
    }
    if (txtKartPin.getText().isEmpty()) {
    	
        JOptionPane.showMessageDialog(null, "Kart PIN Numarasını girmelisiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
    	return;
    }else{
    	String accesskey;
    	// A token is requested only when this check finds none stored; otherwise the token kept
    	// from an earlier signing is reused.
    	if(pref.get("accesskey","") == "") {
    	accesskey=getaccessToken(kimlikno,txtKartPin.getText());
    	// getaccessToken returns an empty string on each failure path, which stops signing here
    	// before anything is stored.
    	if(accesskey=="") {
    		txtbilgi.append("Login sırasında hata oluştu.");
    		return;
    	}
    
		pref.put("accesskey",accesskey);
		System.out.println("Token : ***");
    }
    
        // Credit is checked with the stored token before signing, and a count of zero or below
        // stops the process with a message in the log area.
        String kalankontor =kredisorgula(pref.get("accesskey",""));
    	jLabel6.setText("Kalan Kredi: "+kalankontor);
    	if (Integer.parseInt(kalankontor)<=0){
    		System.out.println("Krediniz Bitti: "+ Integer.parseInt(kalankontor));
    		 txtbilgi.append("Yeterli kontörünüz bulunmadığı için imzalama yapılamıyor !\n");
    		  return;
    	}
            String imzalipdf= imza.imzalidosya;
            String arsivlipdf = imza.arsivlidosya;
            // olustur receives the source path, the PIN and the signed output path and returns
            // true on success; on failure its hatamesaji chooses the next branch.
            if(pdfimza.olustur(txtDosyaAdi.getText(),txtKartPin.getText(),imzalipdf))
            {
            	 new CountUpProgressBar("Belge imzalanıyor...");
                System.out.println("İmza başarılı");
                // Clears the PIN after a successful signing, so the next signing needs it entered
                // again.
                txtKartPin.setText("");
                
                txtbilgi.append("İmzalama işlemi başarıyla gerçekleştirildi. İmza geçerli. ✔");
                txtbilgi.append(pdfimza.imzamesaji);
                // Asks the service for the credit after signing and shows the returned count in
                // the label.
                String kontordusumu = kredidusumu(pref.get("accesskey",""));
            	System.out.println("Kalan Kontör Düşümü : "+Integer.parseInt(kontordusumu));
            	jLabel6.setText("Kalan Kredi: "+kontordusumu);
            	// A new form is built but not shown; its popup menu with the copy and paste items
            	// is attached to this form's log area.
            	EImzaForm support = new EImzaForm(); // pop-up
                support.setPopup(txtbilgi);
            }
          else if(pdfimza.hatamesaji =="JNI kütüphanesi yüklenemedi")
        	  guncelkurulumindir();
            else {
            	System.out.println("hata var");
            	txtbilgi.append(pdfimza.hatamesaji);
            
           }
         }
    	 }
    }
   
    /**
     * Logs in with the identity number and returns data.access_key from a JSON reply whose success
     * flag is true. Empty input shows a dialog, and a false flag, a bad address, an I/O error or
     * malformed JSON each return an empty string, which the caller treats as failure.
     */
    private static String getaccessToken(String tcno,String password) {

    	  
    	  try {
    		  
    		    if (tcno.isEmpty()) {    		    	
            	           JOptionPane.showMessageDialog(null, "Kullanıcı adını girmelisiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
            	           return "";
             } else if (password.isEmpty()) {
            	           JOptionPane.showMessageDialog(null, "Kart PIN Numarasını girmelisiniz.","Uyarı: ", JOptionPane.INFORMATION_MESSAGE);
            	           return "";
    		    }
    		  
    		    URL url = new URL("https://api.docsign.example/user/login");
    	        HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
    	        con.setRequestMethod("GET"); 
    	        //add reuqest header
    	        con.setRequestProperty("Content-Type", "application/json");
    		    con.setDoOutput(true);
    		    // JSON body written to the connection; the reply is then read line by line and
    		    // joined without separators before it is parsed.
    		    JSONObject cred = new JSONObject();
    		    cred.put("tcno", tcno);
    		    cred.put("password", "");
    		    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(cred.toString());
                wr.flush();
    		    StringBuilder sb = new StringBuilder();
    		    BufferedReader br;

    		    br = new BufferedReader(new InputStreamReader(con.getInputStream()));

    		    String line;
    		    while ((line = br.readLine()) != null) {
    		        sb.append(line);    		       
    		    }
    		    br.close();
                JSONObject  jsonObject= new JSONObject(sb.toString());               
                if (jsonObject.getBoolean("success")) {
                	JSONObject keyResponse = jsonObject.getJSONObject("data"); 
                	String accesskey = keyResponse.getString("access_key");
                	                return accesskey;
                } else {
                	  return "";
                }
    	      
    	        
    	  } catch (MalformedURLException e) {
    	     e.printStackTrace();
    	     return "";
    	  } catch (IOException e) {
    	    e.printStackTrace();
    	    return "";
    	  } catch (JSONException e) {
       	      e.printStackTrace();
       	      return "";
    	  }
     

    	}

    /**
     * Asks the service for the current release number and returns data.version.baro when the reply
     * is HTTP 200 with success true. A non-200 status, a false flag or any caught exception
     * returns 0 instead.
     */
    private static int versionkontrol() {

    	try {
     		    URL url = new URL("https://api.docsign.example/init");
    	        HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	        connection.setRequestMethod("GET"); 
    	        connection.setDoOutput(true);
    	        StringBuilder response = new StringBuilder();
    	        
    	        
    	      int HttpResult =connection.getResponseCode();  
    	         
    	        if(HttpResult ==HttpURLConnection.HTTP_OK){    		    
    	        	  
    	        	BufferedReader in = new BufferedReader(
    	                    new InputStreamReader(connection.getInputStream()));
    	          
    	            String line;
     		    
    	            while ((line = in.readLine()) != null) {
    	        	     
    	        	       response.append(line);
    	            }
     		       
    	            in.close();
    	            System.out.println(response.toString());
    	            JSONObject jsonObject = new JSONObject(response.toString());
    	            if (jsonObject.getBoolean("success")) {
                	     JSONObject versResponse = jsonObject.getJSONObject("data").getJSONObject("version"); 
                	     System.out.println("Baro version:"+versResponse.getInt("baro"));
                	     return versResponse.getInt("baro");  
    	            }else {
    	        	   System.out.println(response.toString());	
    	        	   return 0;
    	            }
                 
    	        }else{
    	        	System.out.println(connection.getResponseMessage()); 
    	        	
    	        }
    	  } catch (MalformedURLException e) {
    	     e.printStackTrace();
    	  } catch (IOException e) {
    	    e.printStackTrace();
    	  } catch (JSONException e) {
       	      e.printStackTrace();
    	  }
     return 0;

    	}
    private static void oturumkapat() {
    	imza_nesnesi.akilliKartOturumuKapat();
    	imza_nesnesi.akilliKartIslemleriniSonlandir();
    }
    /**
     * Deletes the entries of the installer folder on drive C, or creates the folder when it is not
     * a directory, then downloads the installer into memory, writes it as an exe in that folder
     * and starts it with the folder as working directory. Every exception is caught and ignored,
     * so the caller gets no sign of failure.
     */
    private static void guncelkurulumindir() {
    	 
    	 File BaroEImzaKurulum = new File("c:\\BaroEImzaKurulum");
    	 if (BaroEImzaKurulum.isDirectory()) {	    
    	        for (String content : BaroEImzaKurulum.list()) {
    	            File currentFile = new File(BaroEImzaKurulum.getPath(), content);
    	            currentFile.delete();
    	        }
    	
    	 }else {
    		  BaroEImzaKurulum.mkdir();
    	 }
    	 File exedosya = new File("c:\\BaroEImzaKurulum\\BaroE-ImzaKurulum.exe");
          try {
        	  exedosya.createNewFile();
			  URL url = new URL("https://www.docsign.example/lisans_indir/BaroE-ImzaKurulum.exe");
		      genellog+="\ngüncel kurulum dosyası indirilecek url:https://www.docsign.example/lisans_indir/BaroE-ImzaKurulum.exe";
		      System.out.println("\ngüncel kurulum dosyası indirilecek url:https://www.docsign.example/lisans_indir/BaroE-ImzaKurulum.exe");
			  InputStream in = new BufferedInputStream(url.openStream());
		        ByteArrayOutputStream out = new ByteArrayOutputStream();
		        byte[] buf = new byte[1024];
		        int n = 0;
		        // read returns -1 at end of stream; each pass writes only the n bytes actually
		        // read into the 1024-byte buffer.
		        while (-1 != (n = in.read(buf)))
		        {
		            out.write(buf, 0, n);
		        }
		       out.close();
		        in.close();
		        byte[] response = out.toByteArray();

		        // and finally write to the file
		        FileOutputStream fos = new FileOutputStream(exedosya);
		        fos.write(response);
		        fos.close();
		        // The last argument sets the folder holding the installer as the working directory
		        // of the started process.
		        Runtime.getRuntime().exec("c:\\BaroEImzaKurulum\\BaroE-ImzaKurulum.exe", null, BaroEImzaKurulum);
              } catch (Exception e) {
          
		     
	            }
    }    
    /**
     * Sends the token in an AccessToken header and returns the kontor_miktar of the first element
     * of the data array as a string. An empty array, a false success flag or any caught exception
     * returns an empty string.
     */
    private static String kredisorgula(String accesskey) {

    	  
    	  try {
    	
    		    URL url = new URL("https://api.docsign.example/user/profile");
    	        HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
    	        con.setRequestMethod("GET"); 
    	        //add reuqest header
    	        con.setRequestProperty("Content-Type", "application/json");
    	        con.setRequestProperty("AccessToken", accesskey);
    		    con.setDoOutput(true);
    		    JSONObject cred = new JSONObject();
    		    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(cred.toString());
                wr.flush();
    		    StringBuilder sb = new StringBuilder();
    		    BufferedReader br;

    		    br = new BufferedReader(new InputStreamReader(con.getInputStream()));

    		    String line;
    		    while ((line = br.readLine()) != null) {
    		        sb.append(line);    		       
    		    }
    		    br.close();
                JSONObject  jsonObject= new JSONObject(sb.toString());               
                if (jsonObject.getBoolean("success")) {
                	 JSONArray arr = jsonObject.getJSONArray("data"); 
                	 for (int i = 0; i < arr.length(); i++) {
                  	    JSONObject kontResponse = arr.getJSONObject(i);
                  	    String kalankont = String.valueOf(kontResponse.getInt("kontor_miktar"));
                  	 
                  	    return kalankont;
                	 }
                } else {
                	  return "";
                }
                return "";
    	      
    	        
    	  } catch (MalformedURLException e) {
    	     e.printStackTrace();
    	     return "";
    	  } catch (IOException e) {
    	    e.printStackTrace();
    	    return "";
    	  } catch (JSONException e) {
       	      e.printStackTrace();
       	      return "";
    	  }
     

    	}
    /**
     * Same request and parsing as kredisorgula against another endpoint; the sign handler calls it
     * after a successful signing and shows the first element's kontor_miktar as the new credit.
     */
    private static String kredidusumu(String accesskey) {

    	  
    	  try {
    	
    		    URL url = new URL("https://api.docsign.example/user/coin");
    	        HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
    	        con.setRequestMethod("GET"); 
    	        //add reuqest header
    	        con.setRequestProperty("Content-Type", "application/json");
    	        con.setRequestProperty("AccessToken", accesskey);
    		    con.setDoOutput(true);
    		    JSONObject cred = new JSONObject();
    		    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(cred.toString());
                wr.flush();
    		    StringBuilder sb = new StringBuilder();
    		    BufferedReader br;

    		    br = new BufferedReader(new InputStreamReader(con.getInputStream()));

    		    String line;
    		    while ((line = br.readLine()) != null) {
    		        sb.append(line);    		       
    		    }
    		    br.close();
                JSONObject  jsonObject= new JSONObject(sb.toString());               
                if (jsonObject.getBoolean("success")) {
                	 JSONArray arr = jsonObject.getJSONArray("data"); 
                	 for (int i = 0; i < arr.length(); i++) {
                  	    JSONObject dusumResponse = arr.getJSONObject(i);
                  	    String kontdusum = String.valueOf(dusumResponse.getInt("kontor_miktar"));
                  	 
                  	    return kontdusum;
                	 }
                } else {
                     return "";
                }
                return "";
    	      
    	        
    	  } catch (MalformedURLException e) {
    	     e.printStackTrace();
    	     return "";
    	  } catch (IOException e) {
    	    e.printStackTrace();
    	    return "";
    	  } catch (JSONException e) {
       	      e.printStackTrace();
       	      return "";
    	  }
     

    	}


	
	  /**
	   * Runs the release check before any window exists, so the update dialogs appear first; any
	   * exception from it is printed and startup continues.
	   */
	  public static void main(String args[]) { 
		  try {   int guncelversion =versionkontrol();

			  if(version!= guncelversion) {
		              System.out.println("Eşit değil");
		              int n=JOptionPane.showOptionDialog(null, "\nE-İmza Uygulamasının Yeni Sürümü Mevcut. Tahmini indirme ve kurma süresi 30 saniyedir.", "Yeni Sürüm Mevcut", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new String[] {"Şimdi Kur (Önerilen)","Daha Sonra Kur"},"default");
		              // The dialog returns the index of the chosen button, so the first button,
		              // index 0, equals YES_OPTION; the second gives 1 and closing the dialog
		              // gives CLOSED_OPTION, and neither of those downloads.
		              if(n==JOptionPane.YES_OPTION)  {
		              JOptionPane.showOptionDialog(null, "Yeni Sürümü Kurmak İçin;\n1-Lütfen açılacak ekrandan yeni sürümün kurulumu için EVET'i tıklayınız ve dosyayı indiriniz.\n2-Kurulum işlemini tamamlayınız.\n3-Çalışan E-İmza uygulamanız kapatılmalıdır. Kurulumdan sonra yeniden açınız.\nNot:Yeni kurulum C diski içindeki BaroEImzaKurulum klasörü içerisinden de yapılabilir durumdadır.","Kurulum Adımları", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new String[] {"Tamam"},"default");
		              guncelkurulumindir();   
		              }
			     }else{
			    	 System.out.println("Uyugulama sürümü:"+version+" veriabanındaki sürüm:"+guncelversion);
	            }
		  }catch (Exception e) {
		     System.out.println(e);   
		  }
 
        try {
            
              // Switches to the Nimbus look and feel when it is installed, before any component is
              // created, so the frame is built with it; otherwise the default stays.
              for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                  if ("Nimbus".equals(info.getName())) {
                      UIManager.setLookAndFeel(info.getClassName());
                      break;
                  }
              }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(EImzaForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(EImzaForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(EImzaForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(EImzaForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
          // The frame is built on the event dispatch thread; pack sizes it from the content pane
          // layout and setLocationRelativeTo(null) centers it on screen.
          java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                EImzaForm imzaform =new EImzaForm();
      	        imzaform.pack();
                imzaform.setLocationRelativeTo(null);
                imzaform.setVisible(true);
            }
        });
    }

 

    
    
     
    /**
     * User-level preference node shared by all instances; it holds accesskey and kullanici, which
     * persist between runs until the window closing handler removes them.
     */
    static Preferences pref = Preferences.userRoot();

    // Variables declaration
 
    private javax.swing.JButton btnImzala;
    private javax.swing.JLabel jLabel1;
 
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private JScrollPane jScrollPane;
  
    /**
     * Holds the JPasswordField created in initComponents.
     */
    private javax.swing.JTextField txtKartPin;
    /**
     * Shows the masked identity number once focus leaves it; the unmasked value is kept in
     * kimlikno.
     */
    private javax.swing.JTextField txtKullaniciAdi;
    private JTextArea txtbilgi;
     private JTextField txtDosyaAdi;
    private JLabel lblBaroimg;
    // End of variables declaration
}
