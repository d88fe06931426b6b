package com.pelnovia.smyy.utils;

/**
 * Akilli karttaki GIZLI anahtar sinifidir
 */
public class AkilliKarttakiGizliAnahtar {
	/**
	 * Holds only the ID and label of a private key on the smart card; no key material is stored
	 * here.
	 */
	private byte [] idBytes;
	private byte [] labelBytes;
	
	/**
	 * Parametre olarak gelen bilgileri alarak yeni bir AkilliKarttakiGizliAnahtar objesi olusturan constructor
	 * 
	 * @param keyIdBytes anahtar ID degeri (byte dizisi olarak)
	 * @param keyLabelBytes anahtar etiket bilgisi (byte dizisi olarak)
	 */
	public AkilliKarttakiGizliAnahtar (final byte [] keyIdBytes, final byte [] keyLabelBytes) {
		// The arrays are kept as references, not copies; null is accepted.
		this.idBytes = keyIdBytes;
		this.labelBytes = keyLabelBytes;
	}

	/**
	 * Bu obje tarafindan sarmalanan gizli anahtarin ID bilgisini donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan gizli anahtarin ID bilgisini byte dizisi olarak
	 */
	public byte [] getIdBytes() {
		// Returns the stored array itself, so changes by the caller affect this object.
		return this.idBytes;
	}
	
	/**
	 * Bu obje tarafindan sarmalanan gizli anahtarin etiket bilgisini donduren metot
	 * 
	 * @return Bu obje tarafindan sarmalanan gizli anahtarin etiket bilgisini byte dizisi olarak
	 */
	public byte [] getLabelBytes() {
		return this.labelBytes;
	}
}
