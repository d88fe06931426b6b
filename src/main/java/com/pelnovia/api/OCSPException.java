/*
 * Checked exception carrying only an integer detail code, returned by getDetayKodu.
 */
package com.pelnovia.api;

public class OCSPException extends Exception{
	
	private int detailCode;
	
	public OCSPException(int detayKodu) {
		super();
		this.detailCode = detayKodu;
	}
	
	public int getDetayKodu(){
		return this.detailCode;
	}
	
}
