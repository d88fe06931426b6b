package com.pelnovia.smyy.utils;

import com.pelnovia.x509.Certificate;

/**
 * Akilli karttaki SERTIFIKA sinifidir
 */
public class AkilliKarttakiSertifika {
	/**
	 * Wraps a certificate together with its card ID and label; nothing is checked and the arrays
	 * are not copied.
	 */
	private Certificate sertifika;
	private byte [] idBytes;
	private byte [] labelBytes;
	
	/**
	 * Parametre olarak gelen bilgileri alarak yeni bir AkilliKarttakiSertifika objesi olusturan constructor
	 * 
	 * @param cert Sarmalanacak Certificate objesi
	 * @param certId Sertifika ID bilgisi byte dizisi olarak
	 * @param certLabel Sertifika etiketi byte dizisi olarak
	 */
	public AkilliKarttakiSertifika (Certificate cert, byte [] certId, byte [] certLabel) {
		// Null values are accepted and are returned unchanged by the getters.
		this.sertifika = cert;
		this.idBytes = certId;
		this.labelBytes = certLabel;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan sertifikayi donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan sertifika
	 */
	public Certificate getCertificate() {
		return this.sertifika;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan sertifikanin ID bilgisini donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan sertifikanin ID bilgisini byte dizisi olarak
	 */
	public byte [] getIdBytes() {
		// Returns the internal array, so changes by the caller are visible here.
		return this.idBytes;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan sertifikanin etiket bilgisini donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan sertifikanin etiket bilgisini byte dizisi olarak
	 */
	public byte [] getLabelBytes() {
		return this.labelBytes;
	}
}
