/*
 * Holds a start index, a byte array and an end index exactly as passed to the constructor. The
 * array is kept and returned by reference, so changes made to it show through the getter.
 */
package com.pelnovia.pdfutils;

public class ImzaBlogu {
	private int imzaBaslangicIndeksi;
	private byte[] imzaVerisi;
	private int imzaBitisIndeksi;
	
	public ImzaBlogu(int baslangicIndeks, byte[] imza, int paddingBitisIndeks) {
		imzaBaslangicIndeksi = baslangicIndeks;
		imzaVerisi = imza;
		imzaBitisIndeksi = paddingBitisIndeks;
	}

	public int getBaslangicIndeksi() {
		return imzaBaslangicIndeksi;
	}

	public byte[] getImzaVerisi() {
		return imzaVerisi;
	}

	public int getBitisIndeksi() {
		return imzaBitisIndeksi;
	}
	
}
