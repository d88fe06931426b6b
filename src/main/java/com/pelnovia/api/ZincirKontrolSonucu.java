package com.pelnovia.api;

import com.pelnovia.x509.Certificate;

import java.util.Vector;

/**
 * Zincir işlemlerinde kullanılan sonuç sınıfı.
 */

public class ZincirKontrolSonucu 
{
	/** Zincir doğrulama başarılı olduğunda */
	public static final int ZINCIR_DOGRULAMA_BASARILI = 0;
	
	/** Sertifikayı imzalayan sertifikanın bulunamaması durumunda */
	public static final int ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI = 1;
	
	/** İmza doğrulanmadığında */
	public static final int ZINCIRDE_IMZA_GECERSIZ = 2;
	
	/** Sertifikanın imzalayan sertifikanın geçerlilik süresinin dışında olması durumunda */
	public static final int ZINCIRDE_SURE_UST_SERTIFIKA_SURESININ_DISINDA = 3;

	/** Herhangi bir başka hatalar durumunda */
	public static final int ZINCIR_DOGRULAMA_SIRASINDA_HATA_OLUSTU = 4;


	/**
	 * Holds one of the five codes above. A success result has a chain and no certificate; a
	 * failure result has the reverse.
	 */
	private int dogrulamaSonucu;
	private Vector kokleBaslayanZincir;
	private Certificate dogrulanamayanSertifika;
	
		
	/**
	* Zincir doğrulama başarılı olduğunda üretilir
	*/
	public ZincirKontrolSonucu(Vector kokleBaslayanGecerliZincir)
	{
		dogrulamaSonucu = ZINCIR_DOGRULAMA_BASARILI;
		// The Vector is stored as given, so later changes by the caller show through
		// kokleBaslayanZincirAl.
		kokleBaslayanZincir = kokleBaslayanGecerliZincir;
		dogrulanamayanSertifika = null;
	}
	
	/**
	* Zincir doğrulama hatalı olduğunda üretilir, en son doğrulama yapılan simdiki sertifikayı işliyoruz
	*/
	public ZincirKontrolSonucu(int olumsuzSonuc, Certificate imzasiDogrulanamayanSertifika)
	{
		// Any int is accepted. Passing ZINCIR_DOGRULAMA_BASARILI here yields a success result with
		// a null chain.
		dogrulamaSonucu = olumsuzSonuc;
		kokleBaslayanZincir = null;
		dogrulanamayanSertifika = imzasiDogrulanamayanSertifika;
	}
	
	
	/** Kök sertifika ile başlayan geçerli zinciri döndürür. Hata çıkmışsa null döner */
	public Vector kokleBaslayanZincirAl()
	{
		return kokleBaslayanZincir;
	}
	
	
	/**
	 * Doğrulama işlemleri sağlıklı ise mesajı "Sertifika zinciri geçerli" döner.
	 * Zincir herhangi bir doğrulama hatasından dolayı kesilmiş ise, mesajı "... isimli sertifikanın imzası doğrulanamadı" gibi olur.
	 */
	public String dogrulamaSonucMesajiAl()
	{
		if (dogrulamaSonucu == ZINCIR_DOGRULAMA_BASARILI)
			return "Sertifika zinciri geçerli";
		
		// Without a certificate, every failure code gets the generic text at the end.
		if (dogrulanamayanSertifika != null)
		{
			String cnStr = dogrulanamayanSertifika.gettbsCertificate().getsubject().getCN();
			if (dogrulamaSonucu == ZINCIRDE_IMZALAYAN_SERTIFIKA_BULUNAMADI)
				return cnStr + " isimli sertifikayi imzalayan sertifika bulunamadı";
	
			if (dogrulamaSonucu == ZINCIRDE_IMZA_GECERSIZ)
				return cnStr + " isimli sertifikanın imzası doğrulanamadı";
	
			if (dogrulamaSonucu == ZINCIRDE_SURE_UST_SERTIFIKA_SURESININ_DISINDA)
				return cnStr + " isimli sertifika, imzalayan sertifikanın geçerlilik süresinin dışında";
					
			// ZINCIR_DOGRULAMA_SIRASINDA_HATA_OLUSTU and any unknown code end here.
			return cnStr + " isimli sertifikanın doğrulanmasında hata oluştu";
		}
		
		return "Sertifika zinciri oluşturulamadı";
	}

	/** 
	 * Zincir doğrulama sonuç kodunu döndürür
	 * @return Başarılı ise ZINCIR_DOGRULAMA_BASARILI, aksi halde hata kodu
	 */
	public int dogrulamaSonucuAl()
	{
		return dogrulamaSonucu;
	}

	/** Fonksiyon zincir oluşturma sırasında bir hata ile karşılaşırsa en son işlem yaptığı sertifikayı döndürür.
	 * @return Zincir işlemleri sırasında bir sonuç elde edilemezse döndürülen son işlenen sertifika. Hata yoksa "null" döner
	 */
	public Certificate dogrulanamayanSertifikaAl()
	{
		return dogrulanamayanSertifika;
	}

}
