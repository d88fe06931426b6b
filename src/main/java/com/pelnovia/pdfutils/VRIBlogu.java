/*
 * Keeps a block string with its start and end indices. At construction it pulls out the numbers
 * that follow the VRI, CRLs, OCSPs and Certs keys, leaving -1 for any key not found.
 */
package com.pelnovia.pdfutils;

public class VRIBlogu {
	private String fullStr;
	private int startIndex, endIndex;
	private int vriIndex = -1, crlsIndex = -1, ocspsIndex = -1, certsIndex = -1;
	
	public VRIBlogu(String vriBlokStr, int baslangicIndeksi, int bitisIndeksi) {
		fullStr = vriBlokStr;
		startIndex = baslangicIndeksi;
		endIndex = bitisIndeksi;
		String[] str = vriBlokStr.split("/");
		// Starts at 1 to skip the text before the first slash. For example, "<</VRI 12 0 R/CRLs 15
		// 0 R>>" gives vriIndex 12 and crlsIndex 15. A key with nothing after it throws
		// ArrayIndexOutOfBoundsException, a non-numeric value throws NumberFormatException, and a
		// repeated key keeps its last value.
		for ( int i = 1; i < str.length; i++) {
			String[] subStr = str[i].split(" ");
			if (subStr[0].equals("VRI")) vriIndex = Integer.parseInt(subStr[1]);
			else if (subStr[0].equals("CRLs")) crlsIndex = Integer.parseInt(subStr[1]);
			else if (subStr[0].equals("OCSPs")) ocspsIndex = Integer.parseInt(subStr[1]);
			else if (subStr[0].equals("Certs")) certsIndex = Integer.parseInt(subStr[1]);
		}
	}
	
	public String getTumStr() {
		return fullStr;
	}
	
	public int getBaslangicIndeksi() {
		return startIndex;
	}

	public int getBitisIndeksi() {
		return endIndex;
	}

	public int getVRIIndeks() {
		return vriIndex;
	}
	
	public int getCRLIndeks() {
		return crlsIndex;
	}

	public int getOCSPIndeks() {
		return ocspsIndex;
	}

	public int getCertsIndeks() {
		return certsIndex;
	}
}
