/*
 * Holds a start index, a string and an end index as passed to the constructor and returns them
 * unchanged. Nothing checks that the indices are ordered or in range.
 */
package com.pelnovia.pdfutils;

public class StringBlogu {
	private int stringBaslangicIndeksi;
	private String veriStr;
	private int stringBitisIndeksi;
	
	public StringBlogu(int baslangic, String veri, int bitis) {
		stringBaslangicIndeksi = baslangic;
		veriStr = veri;
		stringBitisIndeksi = bitis;
	}

	public int getBaslangicIndeksi() {
		return stringBaslangicIndeksi;
	}

	public String getVeriStr() {
		return veriStr;
	}

	public int getBitisIndeksi() {
		return stringBitisIndeksi;
	}
}
