/*
 * Locates CMS signature and document-timestamp blobs inside raw PDF bytes by scanning for byte
 * patterns, without parsing the PDF object structure. Each /Contents value it finds is hex-decoded
 * and checked by decoding it as a ContentInfo. Each hit is kept as an ImzaBlogu with the hex start
 * offset, the decoded bytes and the terminator offset, so updateSignatureBytes can overwrite a
 * signature in place without moving any other byte. VRI dictionaries are scanned separately: their
 * CRL, OCSP and certificate arrays are resolved to stream objects, whose zlib data is inflated and
 * stored. All parsing reads updatedPdfBytes, so parseSignatures, parseArchiveTimestamps or
 * parseVRIBlocks must run before the matching getters return anything.
 */
package com.pelnovia.pdfutils;

import com.pelnovia.pkcs7.ContentInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * PdfImzaParser, bir PDF dosyası içerisinden imza blok verilerini çeker ve işlemler için uygun formata dönüştürür.
 */
public class PdfImzaParser {
    private byte[] loadedPdfBytes;
    /**
     * Holds an ImzaBlogu for each signature whose bytes decoded as a ContentInfo, in file order.
     * parseSignatures clears it and refills it; getSignatureBytes and updateSignatureBytes index
     * into it.
     */
    private ArrayList signatureList;
    /**
     * Starts as the very array passed to the constructor, not a copy, so writes made by
     * updateSignatureBytes also change the caller's array. Every parse method scans this array.
     */
    private byte[] updatedPdfBytes; 
    /**
     * Filled by parseArchiveTimestamps, which clears it first, with one ImzaBlogu per document
     * timestamp that decoded as a ContentInfo.
     */
    private ArrayList archiveTimestampList;
    private ArrayList vriBlockList;
    /**
     * Object numbers taken from the VRI arrays. Each is added before its stream is read and
     * inflated into the matching bytes list. parseVRIBlocks never clears these lists, so calling
     * it a second time appends the same entries again.
     */
    private ArrayList crlIndexList;
    private ArrayList ocspIndexList;
    private ArrayList certsIndexList;
    /**
     * Inflated stream contents, in the order the VRI blocks and their arrays were read.
     */
    private ArrayList crlsList;
    private ArrayList ocspsList;
    private ArrayList certsList;
    /**
     * Set only when updateSignatureBytes fails, and read through sonExceptionAl. A later
     * successful call does not reset it.
     */
    private Exception lastException;
    
    public PdfImzaParser(byte[] pdfInput) {
        loadedPdfBytes = pdfInput;
        signatureList = new ArrayList();
        updatedPdfBytes = pdfInput;
        archiveTimestampList = new ArrayList();
		vriBlockList = new ArrayList();
		crlIndexList = new ArrayList();
        ocspIndexList = new ArrayList();
        certsIndexList = new ArrayList();
        crlsList = new ArrayList();
        ocspsList = new ArrayList();
        certsList = new ArrayList();
        lastException = null;
    }
    
  
    /**
     * Finds the first position at or after startIndex where every byte of searchBytes matches. It
     * compares the first and last bytes before checking the middle ones. It returns -1 for a
     * negative start or when nothing matches, and -2 if an exception is thrown; an empty
     * searchBytes throws on searchBytes[0]. Callers treat every negative result as "not found".
     */
    private static int findBlockIndexWithin(byte[] allBytes, byte[] searchBytes, int startIndex) {
		int index = -1;
		int hlen = -1;
		
		try
		{
			if (startIndex < 0) {
				return -1;
			}
			
			index = startIndex;
			hlen = searchBytes.length;
            boolean found = false;
            
      // Only start positions with index + hlen < allBytes.length are tried, so a match must end
      // before the final byte. For example, with 10 bytes of data and a 3-byte pattern, positions
      // 0 to 6 are tested.
      while (!found && index + hlen < allBytes.length)
      {
        if (allBytes[index] == searchBytes[0] && allBytes[index + hlen - 1] == searchBytes[hlen - 1]) {
					boolean allmatch = true;
					
                 for (int k = 1; k < hlen - 1; k++) {
                     if (allBytes[index + k] != searchBytes[k]) {
                         allmatch = false;
                     break;
                     }
                 }
                 
          if (allmatch) {
						found = true;
						break;
					}
				}
				
        index++;
			}
      
      if (found) {
          return  index;
      }
      else {
          return -1;
      }
		}
		
		catch (Exception exc)
		{
      System.out.println("findBlockIndexWithin-Exception / index: " + index + " / hlen: " + hlen + " / allBytes.length: " + allBytes.length);
      exc.printStackTrace();
      return -2;
    }
  }
  
  
  
  /**
   * Same search as the single-pattern overload, but at each position it tries every pattern in
   * list order and stops at the first position where any of them matches. The boxed Byte[]
   * elements are compared through byteValue().
   */
  private static int findBlockIndexWithin(byte[] allBytes, List<Byte[]> searchBytesList, int startIndex) {
    int index = -1;
    int hlen = -1;
    
    try
		{
      if (startIndex < 0) {
        return -1;
      }
      
      index = startIndex;
      boolean found = false;
      
      // Stops once no pattern is shorter than the bytes left from index. Each candidate is still
      // bounds-checked on its own below, because the patterns can differ in length.
      while (!found && !isDataExceed(searchBytesList, allBytes.length - index))
      {
        Byte[] searchBytes;
        for (Iterator<Byte[]> it = searchBytesList.iterator(); it.hasNext();)
        {
          searchBytes = it.next();
          hlen = searchBytes.length;

          if (index + hlen < allBytes.length && allBytes[index] == searchBytes[0].byteValue() && allBytes[index + hlen - 1] == searchBytes[hlen - 1].byteValue())
          {
            boolean allmatch = true;
            
            for (int k = 1; k < hlen - 1; k++)
            {
              if (allBytes[index + k] != searchBytes[k].byteValue())
              {
                allmatch = false;
                break;
              }
            }
            if (allmatch)
            {
              found = true;
              break;
            }
          }
        }

        index++;
      }
      
      if (!found) {
        return  -1;
      }
      else {
        return index;
      }
		}
		
		catch (Exception exc)
		{
      System.out.println("findBlockIndexWithin-Exception / index: " + index + " / hlen: " + hlen + " / allBytes.length: " + allBytes.length);
      exc.printStackTrace();
      return -2;
    }
  }
  
  
  /**
   * Returns false as soon as any pattern is shorter than difference, meaning at least one pattern
   * could still fit. For example, with patterns of 7 and 8 bytes and a difference of 8, the 7-byte
   * pattern gives false. An empty list returns true, so the caller's loop never runs and its
   * result is -1.
   */
  private static boolean isDataExceed(List<Byte[]> searchBytesList, int difference) {
    for (Iterator<Byte[]> it = searchBytesList.iterator(); it.hasNext();)
    {
      Byte[] searchBytes = it.next();
      if (searchBytes.length < difference)
      {
        return false;
      }
    }
    
    return true;
  }
  
  
  /**
   * Baslangic indeksinden itibaren atlanarak bir sonraki onaltili karakter disinda ilk karaker indeksini verir
   */
  private static int findNextNonHexIndex(byte[] allBytes, int startIndex) {
		// If the byte at startIndex is already outside 0-9, A-F and a-f, startIndex itself is
		// returned. It returns -1 when the data ends while still inside hex characters, and -2 if
		// an exception is thrown, for example on a negative startIndex.
		int index = 0;
		
		try
		{
			index = startIndex;
			boolean found = false;
			
            while (!found && index < allBytes.length) {

				if (allBytes[index] >= 48 && allBytes[index] <= 57) {
					index++;
				}
				
                else if (allBytes[index] >= 65 && allBytes[index] <= 70) {
					index++;
				}
				
                else if (allBytes[index] >= 97 && allBytes[index] <= 102) {
					index++;
				}

				else {
					found = true;
					break;
				}
			}

            if (found) {
              return  index;
            }
      else {
        return -1;
      }
		}
		
		catch (Exception exc)
		{
      exc.printStackTrace();
      return -2;
    }
  }
  
    /**
     * A pattern that would run past the end of allBytes throws ArrayIndexOutOfBoundsException,
     * which is caught and reported as no match. An empty searchBytes always matches.
     */
    private static boolean isBlockMatch(byte[] allBytes, byte[] searchBytes, int startIndex) {
		try
		{
			for (int i = 0; i < searchBytes.length; i++)
			{
				if (allBytes[startIndex + i] != searchBytes[i])
				{
					return false;
				}
			}
			
			return true;
		}
		catch (Exception exc)
		{
			return false;
		}
	}
  
    /**
     * Drops trailing ASCII '0' characters (byte 48), which are the padding after the hex
     * signature, then rounds the kept length up to an even number so hex pairs stay whole. For
     * example, "3082A0000" keeps index 4, so the length is 5, rounded to 6, giving "3082A0".
     * "308200" becomes "3082", which loses a real zero byte; correctCMSRemovalOfZeros puts such
     * bytes back later. Input with no trailing '0' is returned as the same array, including an
     * empty array. Input made only of '0' characters gives null.
     */
    private static byte[] removeTrailingZeroChars(byte[] input) {
		try {
			int index;
			
			for (index = input.length - 1; index >= 0 && input[index] == 48; index--)
			{
			}
			
            if (index == input.length - 1) {
					return input;
			}
			
            else if (index < 0) {
				return null;
			}
			
			int resultlen = index + 1;
            if (resultlen % 2 == 1) {
                resultlen++;
			}
			
            byte[] result = new byte[resultlen];
            System.arraycopy (input, 0, result, 0, resultlen);
			
			return result;
		}
		catch (Exception exc) {
          exc.printStackTrace();
          return null;
        }
  }
  
    /**
     * Reads two ASCII hex characters per output byte with Integer.parseInt in base 16, accepting
     * both cases. For example, "ff" parses to 255, which the byte cast stores as -1. Odd-length,
     * non-hex or null input throws inside the try and returns null.
     */
    public static byte[] convertFromHexStrToByteArray(byte[] input) {
		try
		{
			byte[] result = new byte[input.length / 2];
			
			for (int i = 0; i < input.length; i += 2)
			{
				char[] b = new char[2];
				b[0] = (char)input[i];
				b[1] = (char)input[i + 1];
				
				String bstr = new String(b);
				int value = Integer.parseInt(bstr, 16);
				if (value < 0) {
                  value += 256;
                }
				
				result[i / 2] = (byte)value;
			}
			
			return result;
		}
		
        catch (Exception exc) {
        exc.printStackTrace();
        return null;
    }
  }
  
  
    /**
     * Writes two lowercase ASCII hex characters per byte. A negative byte is first shifted into
     * 0..255, so -1 gives "ff", and a single-digit result gets a leading zero, so 10 gives "0a".
     * Null input returns null.
     */
    public static byte[] convertFromByteArrayToHexStr(byte[] input) {
		try
		{
			byte[] result = new byte[input.length * 2];
			
			for (int i = 0; i < input.length; i++)
			{
				int value = input[i];
				
				if (value < 0)
				{
					value += 256;
				}
				
				String h = Integer.toHexString(value);
				
                if (h.length() == 1) {
                  h = "0" + h;
                }
				
				result[i * 2] = (byte)h.charAt(0);
				result[i * 2 + 1] = (byte)h.charAt(1);
			}
			
			return result;
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
        }
      
		return null;
	}
	
	
    /**
     * Works on a copy of the input. It tries to decode it as a ContentInfo, and after each failure
     * it rebuilds the copy from the original with one more zero byte at the end. There are five
     * decode attempts in all: the original, then the original with one to four zero bytes
     * appended. It returns the first version that decodes, and null if none does or if the input
     * is null.
     */
    private static byte[] correctCMSRemovalOfZeros(byte[] input) {
		try
		{
		    
            byte[] result = new byte[input.length];
            System.arraycopy (input, 0, result, 0, input.length);
			
			int i = 0;
			boolean found = false;
            while (!found && i < 5) {
				try
				{
					ContentInfo cinfo = new ContentInfo("cinfo");
					cinfo.decode(result);
					found = true;
				}
				
                catch (Exception parseExc) {
					i++;
                    result = new byte[input.length + i];
                    System.arraycopy(input, 0, result, 0, input.length);
					for (int k = input.length; k < result.length; k++)
					{
						result[k] = 0;
					}
					
					System.out.println("Added zero, i=" + i);
				}
			}
			
            if (!found) {
				return null;
			}
			
			return result;
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
          return null;
        }
    }
  
    /**
     * Searches from searchStart for the next signature field marker, written with or without a
     * space. It then finds the first "/Contents <" at or after that marker, and reads the run of
     * hex characters that follows. It returns null if any step fails to find its target.
     */
    private ImzaBlogu pullSignatureContentFromPDF(byte[] pdfBytes, int searchStart) {
		try
		{
			String[] signatureHeader = new String[] { "/FT/Sig", "/FT /Sig" };
			
			List<Byte[]> listSignatureHeaderBytes = new LinkedList<Byte[]>();
			byte[] signatureHeaderBytes = null;
			Byte[] signatureHeaderBytesRefType = null;
			
			for (int i = 0; i < signatureHeader.length; i++)
			{
				signatureHeaderBytes = signatureHeader[i].getBytes();
				
				signatureHeaderBytesRefType = new Byte[signatureHeaderBytes.length];
				for (int j = 0; j < signatureHeaderBytes.length; j++) {
				  signatureHeaderBytesRefType[j] = signatureHeaderBytes[j];
				}
				
				listSignatureHeaderBytes.add(signatureHeaderBytesRefType);
			}
			
			// The list overload is used so that either spelling of the marker is found at
			// whichever position comes first.
			int shIndexFinal = findBlockIndexWithin(pdfBytes, listSignatureHeaderBytes, searchStart);
			System.out.println("SH index (arama) = " + shIndexFinal);
			
            if (shIndexFinal < 0) {
              return null;
            }
			
            String contentHeader = "/Contents <";
            char[] contentHeaderChars = contentHeader.toCharArray();
            byte[] contentHeaderBytes = new byte[contentHeaderChars.length];
            for (int i = 0; i < contentHeaderChars.length; i++) {
                contentHeaderBytes[i] = (byte)contentHeaderChars[i];
            }
			
            // The pattern needs exactly one space before '<', so "/Contents<" is not matched.
            int cindex = findBlockIndexWithin(pdfBytes, contentHeaderBytes, shIndexFinal);
			System.out.println("Cindex = " + cindex);
			
            if (cindex < 0) {
              return null;
            }
			
            String contentFin = ">/";
            char[] contentFinChars = contentFin.toCharArray();
            byte[] contentFinBytes = new byte[contentFinChars.length];
            for (int i = 0; i < contentFinChars.length; i++) {
                contentFinBytes[i] = (byte)contentFinChars[i];
            }
			
            String contentFin2 = ">\n/";
            char[] contentFinChars2 = contentFin2.toCharArray();
            byte[] contentFinBytes2 = new byte[contentFinChars2.length];
            for (int i = 0; i < contentFinChars2.length; i++) {
                contentFinBytes2[i] = (byte)contentFinChars2[i];
            }
			
            String endObject = ">>>";
            char[] endObjectChars = endObject.toCharArray();
            byte[] endObjectBytes = new byte[endObjectChars.length];
            for (int i = 0; i < endObjectChars.length; i++) {
                endObjectBytes[i] = (byte)endObjectChars[i];
            }
			
			int cinfoStart = cindex + contentHeaderBytes.length;
			int nextNonNumeric = findNextNonHexIndex(pdfBytes, cinfoStart);
			
            if (nextNonNumeric < 0) {
              return null;
            }
			
			System.out.println("NextNonNumeric = " + nextNonNumeric);
			
			int findex = 0;
			// The run of hex characters must stop exactly at one of these three terminators; any
			// other character after it means no block is returned.
			if (isBlockMatch(pdfBytes, contentFinBytes, nextNonNumeric) || isBlockMatch(pdfBytes, contentFinBytes2, nextNonNumeric) || 
				isBlockMatch(pdfBytes, endObjectBytes, nextNonNumeric))
			{
				findex = nextNonNumeric;
			}
			
			else {
              return null;
            }
			
			// This is the size of the reserved hex slot, padding included. For example, a '<'
			// ending at offset 1000 and a terminator at 9000 give 8000 hex characters, which is
			// room for up to 4000 bytes. updateSignatureBytes later refills exactly this range.
			int copySize = findex - cinfoStart;
			System.out.println("Copysize = " + copySize);
			
            byte[] contentInfoAndPadding = new byte[copySize];
            System.arraycopy (pdfBytes, cinfoStart, contentInfoAndPadding, 0, copySize);
			
			byte[] cinfoHexBytes = removeTrailingZeroChars(contentInfoAndPadding);
			
			byte[] cinfoBytes = convertFromHexStrToByteArray(cinfoHexBytes);
			
			byte[] correctedCinfoBytes = correctCMSRemovalOfZeros(cinfoBytes);
						
			// The block stores the offset of the first hex character and the offset of the
			// terminator, not the offsets of the decoded bytes.
			ImzaBlogu iblok = new ImzaBlogu(cinfoStart, correctedCinfoBytes, findex);
			
			System.out.println("Returning iblok");
			
			return iblok;
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
          return null;
        }
	}
	
	
    /**
     * Each pass asks for the next block after the previous block's end index. Blocks that fail to
     * decode as a ContentInfo are skipped but still move the search forward. The method returns
     * the number of decoded signatures when no further block is found, and -1 if an exception
     * escapes.
     */
    public int parseSignatures() {
		try
		{
        int startIndex = 0;

			// Clearing keeps indexes used by getSignatureBytes and updateSignatureBytes valid
			// after a second parse, for example after an update.
			signatureList.clear();
			
        while (true) {
				ImzaBlogu iblok = pullSignatureContentFromPDF(updatedPdfBytes, startIndex);
				
                if (iblok == null) {
                    return signatureList.size();
                }
				
				try
				{
					ContentInfo cinfo = new ContentInfo("cinfo");
					cinfo.decode(iblok.getImzaVerisi());
					
					signatureList.add(iblok);
					
					startIndex = iblok.getBitisIndeksi();
				}
				catch (Exception sdexc) {
				    sdexc.printStackTrace();
					startIndex = iblok.getBitisIndeksi();
				}
				
			}
			
		}
		
        catch (Exception exc) {
      exc.printStackTrace();
      return -1;
    }
  }
  
    public int getSignatureCount() {
		return signatureList.size();
	}
	
    public byte[] getSignatureBytes(int index) {
        if (index >= 0 && index < signatureList.size()) {
            return ((ImzaBlogu)signatureList.get(index)).getImzaVerisi();
		}
		
		return null;
	}
	
    /**
     * Returns -1 for an index outside signatureList, 0 on success, and -2 on any exception, which
     * is also stored in lastException. The stored ImzaBlogu still holds the old bytes until
     * parseSignatures runs again.
     */
    public int updateSignatureBytes(int index, byte[] newSignatureBytes) {
		try
		{
	        if(index < 0 || index >= signatureList.size()) {
	            return -1;
	        }
			
	        byte[] signatureHexBytes = convertFromByteArrayToHexStr(newSignatureBytes);
	        int cinfoStart = ((ImzaBlogu)signatureList.get(index)).getBaslangicIndeksi();
	        int paddingEnd = ((ImzaBlogu)signatureList.get(index)).getBitisIndeksi();
			
	        // The replacement is padded with ASCII '0' to the slot's exact length, so the file
	        // length and every later offset stay the same. For example, an 8000-character slot and
	        // a 3500-byte signature give 7000 hex characters followed by 1000 '0' characters. A
	        // signature whose hex is longer than the slot makes arraycopy throw, so the call
	        // returns -2 and nothing is written.
	        byte[] paddedSignatureBytes = new byte[paddingEnd - cinfoStart];
            System.arraycopy (signatureHexBytes, 0, paddedSignatureBytes, 0, signatureHexBytes.length);
        for (int i = signatureHexBytes.length; i < paddedSignatureBytes.length; i++) {
				paddedSignatureBytes[i] = (byte)48;
			}
			
            System.arraycopy (paddedSignatureBytes, 0, updatedPdfBytes, ((ImzaBlogu)signatureList.get(index)).getBaslangicIndeksi(), paddedSignatureBytes.length);
			
			return 0;
		}
		
        catch (Exception exc) {
        exc.printStackTrace();
        lastException = exc;
        
        return -2; 
    }
  }
  
  
    /**
     * Returns the internal array itself, which is the constructor's input array with any updates
     * applied.
     */
    public byte[] getUpdatedPDFBytes() {
		return updatedPdfBytes;
	}
	
	
    /**
     * Works like pullSignatureContentFromPDF, with three differences: the marker must be written
     * without a space, the /Contents search starts after the marker, and the hex run must end in
     * ">>". If hex decoding yields null or fewer than two bytes, the index check throws and the
     * method returns null.
     */
    private ImzaBlogu pullTimestampContentFromPDF(byte[] pdfBytes, int searchStart) {
		try
		{
            String tsHeader = "/Type/DocTimeStamp";
            char[] tsHeaderChars = tsHeader.toCharArray();
            byte[] tsHeaderBytes = new byte[tsHeaderChars.length];
            for (int i = 0; i < tsHeaderChars.length; i++) {
                tsHeaderBytes[i] = (byte)tsHeaderChars[i];
			}
			
            int tsindex = findBlockIndexWithin(pdfBytes, tsHeaderBytes, searchStart);
            
            if (tsindex < 0) {
              return null;
            }
			
            String contentHeader = "/Contents <";
            char[] contentHeaderChars = contentHeader.toCharArray();
            byte[] contentHeaderBytes = new byte[contentHeaderChars.length];
            for (int i = 0; i < contentHeaderChars.length; i++) {
                contentHeaderBytes[i] = (byte)contentHeaderChars[i];
            }
			
            int cindex = findBlockIndexWithin(pdfBytes, contentHeaderBytes, tsindex + tsHeaderBytes.length);
			System.out.println("pullTS Cindex = " + cindex);
			
            if (cindex < 0) {
              return null;
            }
			
			int cinfoStart = cindex + contentHeaderBytes.length;
            String contentFin = ">>";
            char[] contentFinChars = contentFin.toCharArray();
            byte[] contentFinBytes = new byte[contentFinChars.length];
            for (int i = 0; i < contentFinChars.length; i++) {
                contentFinBytes[i] = (byte)contentFinChars[i];
            }
			
			int nextNonNumeric = findNextNonHexIndex(pdfBytes, cinfoStart);
			
			System.out.println("pullTS NextNonNumeric = " + nextNonNumeric);
			
            if (nextNonNumeric < 0) {
              return null;
            }
			
			int findex = 0;
           
            if (isBlockMatch(pdfBytes, contentFinBytes, nextNonNumeric)) {
				findex = nextNonNumeric;
			}
			
			else {
              return null;
            }
			
			int copySize = findex - cinfoStart;
			
            byte[] contentInfoAndPadding = new byte[copySize];
            System.arraycopy (pdfBytes, cinfoStart, contentInfoAndPadding, 0, copySize);
			
			byte[] cinfoHexBytes = removeTrailingZeroChars(contentInfoAndPadding);
			
			byte[] cinfoBytes = convertFromHexStrToByteArray(cinfoHexBytes);
			
			// Indefinite-length BER encoding: restore the end-of-contents octets stripped with the padding
			if ((cinfoBytes[1] & 0xFF) == 0x80) {
				byte[] berCinfoBytes = new byte[cinfoBytes.length + 4];
                System.arraycopy (cinfoBytes, 0, berCinfoBytes, 0, cinfoBytes.length);
            
				berCinfoBytes[berCinfoBytes.length - 4] = 0;
				berCinfoBytes[berCinfoBytes.length - 3] = 0;
				berCinfoBytes[berCinfoBytes.length - 2] = 0;
				berCinfoBytes[berCinfoBytes.length - 1] = 0;
				
				cinfoBytes = berCinfoBytes;
			}
			
			byte[] correctedCinfoBytes = correctCMSRemovalOfZeros(cinfoBytes);
						
			ImzaBlogu iblok = new ImzaBlogu(cinfoStart, correctedCinfoBytes, findex);
			
			return iblok;
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
        }
		
        return null;
	}
	
	
    /**
     * Uses the same loop as parseSignatures, but for document timestamps: it returns the count of
     * decoded timestamps, and -1 if an exception escapes.
     */
    public int parseArchiveTimestamps() {
		try
		{
			archiveTimestampList.clear();
			
            int startIndex = 0;
            
            while (true) {
                ImzaBlogu iblok = pullTimestampContentFromPDF(updatedPdfBytes, startIndex);
                if (iblok == null) {
                    return archiveTimestampList.size();
				}
				
				try
				{
					ContentInfo cinfo = new ContentInfo("");
					cinfo.decode(iblok.getImzaVerisi());
										
					archiveTimestampList.add(iblok);
					
					startIndex = iblok.getBitisIndeksi();
					System.out.println("New startindex = " + startIndex);
				}
                catch (Exception sdexc) {
                    sdexc.printStackTrace();
					startIndex = iblok.getBitisIndeksi();
				}
			}
			
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
		}
		
		return -1;
	}
	
    public byte[] getArchiveTimestampBytes(int index) {
        if(index >= 0 && index < archiveTimestampList.size()) {
            return ((ImzaBlogu)archiveTimestampList.get(index)).getImzaVerisi();
		}
		
		return null;
	}
	
    /**
     * Returns the text from the first startChars at or after searchStart through the end of the
     * first finChars after it. The end index is the position just past finChars. Each byte is cast
     * to char; a byte above 127 becomes a char in the U+FF80-U+FFFF range, and casting it back to
     * byte later restores the original value.
     */
    private StringBlogu pullStringBlockFromPDF (byte[] pdfBytes, int searchStart, String startChars, String finChars) {
		try
		{
            char[] headerChars = startChars.toCharArray();
            
			byte[] headerBytes = new byte[headerChars.length];
			for (int i = 0; i < headerChars.length; i++) {
				headerBytes[i] = (byte)headerChars[i];
			}
			
            int blockIndex = findBlockIndexWithin(pdfBytes, headerBytes, searchStart);
			
            if (blockIndex < 0) {
              return null;
            }
			
            char[] footerChars = finChars.toCharArray();
			byte[] footerBytes = new byte[footerChars.length];
			for (int i = 0; i < footerChars.length; i++) {
				footerBytes[i] = (byte)footerChars[i];
			}
			
            int blockFooterIndex = findBlockIndexWithin(pdfBytes, footerBytes, blockIndex + headerBytes.length);
			
            if (blockFooterIndex < 0) {
              return null;
            }
			
            char[] blockChars = new char[(blockFooterIndex + footerBytes.length) - blockIndex];
			for (int i = 0; i < blockChars.length; i++) {
				blockChars[i] = (char)pdfBytes[blockIndex + i];
            }
			
            String blockStr = new String(blockChars);
			
			return new StringBlogu(blockIndex, blockStr, blockIndex + blockStr.length());
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
          return null;
        }
  }
  
    /**
     * Walks every "<</VRI" block up to the first ">>" after it. For each one that reports a CRL,
     * OCSP or certificate object number (values above -1), it reads the array object, then reads
     * and inflates each referenced stream. It returns the number of VRI blocks stored, or -1 if
     * any exception escapes, for example a null stream or array, or bad zlib data.
     */
    public int parseVRIBlocks() {
		try
		{
            int startIndex = 0;
            
            while (true) {
                StringBlogu vriStrBlock = pullStringBlockFromPDF(updatedPdfBytes, startIndex, "<</VRI", ">>");
                
                if (vriStrBlock == null) {
                    return vriBlockList.size();
                }
                
                System.out.println("Block = " + vriStrBlock.getVeriStr());
				
				VRIBlogu vrb = new VRIBlogu (vriStrBlock.getVeriStr(), vriStrBlock.getBaslangicIndeksi(), vriStrBlock.getBitisIndeksi());
				vriBlockList.add(vrb);
				
                if (vrb.getCRLIndeks() > -1) {
					int[] crlIndexes = parseIndexCollections(updatedPdfBytes, vrb.getCRLIndeks());
                    for (int i = 0; i < crlIndexes.length; i++) {
						crlIndexList.add(Integer.valueOf(crlIndexes[i]));
						
						byte[] zippedCrlBytes = parseStreamObject(updatedPdfBytes, crlIndexes[i]);
						
						ByteArrayInputStream mems = new ByteArrayInputStream(zippedCrlBytes);
						InflaterInputStream zis = new InflaterInputStream(mems);
						
						// Inflated data is read to the end of the stream, whatever its length.
						byte[] inflated = zis.readAllBytes();
						int actualSize = inflated.length;
						
                        byte[] crlBytes = new byte[actualSize];
                        System.arraycopy (inflated, 0, crlBytes, 0, actualSize);
						
						crlsList.add(crlBytes);
					}
				}
				
                if (vrb.getOCSPIndeks() > -1) {
					int[] ocspIndexes = parseIndexCollections(updatedPdfBytes, vrb.getOCSPIndeks());
                    for (int i = 0; i < ocspIndexes.length; i++) {
						ocspIndexList.add(Integer.valueOf(ocspIndexes[i]));
						
						byte[] zippedRespBytes = parseStreamObject(updatedPdfBytes, ocspIndexes[i]);
						
						ByteArrayInputStream mems = new ByteArrayInputStream(zippedRespBytes);
						InflaterInputStream zis = new InflaterInputStream(mems);
						
						byte[] inflated = zis.readAllBytes();
						int actualSize = inflated.length;
						
                        byte[] ocspBytes = new byte[actualSize];
                        System.arraycopy (inflated, 0, ocspBytes, 0, actualSize);
						
						ocspsList.add(ocspBytes);
					}
				}
				
                if (vrb.getCertsIndeks() > -1) {
					int[] certsIndexes = parseIndexCollections(updatedPdfBytes, vrb.getCertsIndeks());
                    for (int i = 0; i < certsIndexes.length; i++) {
						certsIndexList.add(Integer.valueOf(certsIndexes[i]));
						
						byte[] zippedCertBytes = parseStreamObject(updatedPdfBytes, certsIndexes[i]);
						
						ByteArrayInputStream mems = new ByteArrayInputStream(zippedCertBytes);
						InflaterInputStream zis = new InflaterInputStream(mems);
						
						byte[] inflated = zis.readAllBytes();
						int actualSize = inflated.length;
						
                        byte[] certBytes = new byte[actualSize];
                        System.arraycopy (inflated, 0, certBytes, 0, actualSize);
						
						certsList.add(certBytes);
					}
				}
				
                startIndex = vriStrBlock.getBitisIndeksi();
			}
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
        }
		
		return -1;
	}
	
	
    /**
     * Every search starts at offset 0, so the first object with that number wins. A match directly
     * after a digit is retried one byte further on. If no acceptable match exists, it returns
     * null.
     */
    private StringBlogu pullObjectBlockFromPDF(byte[] pdfBytes, String searchStr) {
        StringBlogu objBlock = pullStringBlockFromPDF(pdfBytes, 0, searchStr, "endobj");
        while (objBlock != null && objBlock.getBaslangicIndeksi() > 0
                && pdfBytes[objBlock.getBaslangicIndeksi() - 1] >= 48 && pdfBytes[objBlock.getBaslangicIndeksi() - 1] <= 57) {
            objBlock = pullStringBlockFromPDF(pdfBytes, objBlock.getBaslangicIndeksi() + 1, searchStr, "endobj");
        }
        return objBlock;
    }
	
    /**
     * Reads the text between the first '[' and the first ']' of the object, splits it on single
     * spaces, and keeps every third token as an object number from "N G R" triples. For example,
     * "[12 0 R 15 0 R]" gives six tokens and the result {12, 15}. An object with no brackets makes
     * substring throw, and the method returns null.
     */
    public int[] parseIndexCollections(byte[] pdfBytes, int objectIndex) {
		try
		{
            // Only generation 0 objects are found, and a match preceded by a digit is skipped, so
            // "12 0 obj" does not match inside "112 0 obj".
            String searchStr = Integer.toString(objectIndex) + " 0 obj";
			
            StringBlogu objBlock = pullObjectBlockFromPDF(pdfBytes, searchStr);
			
            if (objBlock == null) {
              return null;
            }
			
            int innerStart = objBlock.getVeriStr().indexOf('[');
            int innerEnd = objBlock.getVeriStr().indexOf(']');
			
            String innerStr = objBlock.getVeriStr().substring(innerStart + 1, innerEnd);
			
            String[] refsArray = innerStr.split(" ");
            
			int[] result = new int[refsArray.length / 3];
            for (int i = 0; i < refsArray.length; i += 3) {
				result[i / 3] = Integer.parseInt(refsArray[i]);
			}
			
			return result;
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
		}
		
        return null;
	}
	
	
    /**
     * The stream data is taken from 7 characters after "stream", skipping the keyword and one
     * end-of-line character, up to the character before "endstream". For example,
     * "stream\nXYZ\nendstream" yields "XYZ". Casting each char back to byte restores the bytes
     * read by pullStringBlockFromPDF. It returns null if the object is missing or the text is
     * malformed.
     */
    public byte[] parseStreamObject(byte[] pdfBytes, int objectIndex) {
		try
		{
			String  searchStr = Integer.toString(objectIndex) + " 0 obj";
			
            StringBlogu objBlock = pullObjectBlockFromPDF(pdfBytes, searchStr);
			
            if (objBlock == null) {
				return null;
			}
			
            int innerStart = objBlock.getVeriStr().indexOf("stream");
            int innerEnd = objBlock.getVeriStr().indexOf("endstream");
			
            String  innerStr = objBlock.getVeriStr().substring(innerStart + 7, innerEnd - 1);
			
            char[] innerChars = innerStr.toCharArray();
            byte[] result = new byte[innerChars.length];
            for (int i = 0; i < innerChars.length; i++) {
				result[i] = (byte)innerChars[i];
            }
			
			return result;
		}
		
        catch (Exception exc) {
          exc.printStackTrace();
		}
		
		return null;
	}
	
	
    public int getEmbeddedCRLCount() {
		return crlsList.size();
	}
	
    /**
     * Returns the stored array itself, in the order the VRI arrays listed it. It returns null for
     * an index out of range, and always before parseVRIBlocks has run.
     */
    public byte[] getEmbeddedCRLBytes(int index) {
        if (index >= 0 && index < crlsList.size()) {
            return (byte[])crlsList.get(index);
		}
		
		return null;
	}
	
    public int getEmbeddedOCSPCount() {
		return ocspsList.size();
	}
	
    public byte[] getEmbeddedOCSPBytes(int index) {
        if (index >= 0 && index < ocspsList.size()) {
            return (byte[])ocspsList.get(index);
		}
		
		return null;
	}
	
    public int getEmbeddedCertificateCount() {
      return certsList.size();
    }
  
    /**
     * Certificate bytes as inflated, with the same index rules as the CRL and OCSP getters.
     */
    public byte[] getEmbeddedCertificateBytes(int index) {
        if (index >= 0 && index < certsList.size()) {
            return (byte[])certsList.get(index);
		}
		
		return null;
	}
	
    /**
     * Returns the exception from the most recent failed updateSignatureBytes call, or null if none
     * has failed.
     */
    public Exception sonExceptionAl() {
		return lastException;
	}
	
	
}
