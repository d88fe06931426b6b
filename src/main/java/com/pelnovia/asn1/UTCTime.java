package com.pelnovia.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 *  A class to handle ASN1 UTC Time strings. <br>
 */

public class UTCTime extends BaseASN1Object
{
    // commonly used variables
	private Date value;

	public UTCTime(String name)
	{
		super(name);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(23);
		setTagNumber(23);
	}

	public UTCTime(String name, Object value)
	{
		super(name, value);
		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(23);
		setTagNumber(23);
		if(value instanceof Date)
			setValue(value);
	}

	public void setValue(Object date)
	{
		value = (Date) date;
	}
	
	public Object getValue()
	{
		return (Object) value;
	}

	/**
	 *  Decodes a UTCTime string from the given byte array.
	 */
	public void decode(byte[] bytes) throws DecodeException
	{
		TagInfo tagInfo = getTagInfo(bytes, 0);
		
		/* check to make sure we're the one */
		if(tagClass != tagInfo.tagClass) {
			throw new DecodeException();
		}
		if(tagMethod != tagInfo.tagMethod) {
			throw new DecodeException();
		}
		if(tagNumber != tagInfo.tagNumber) {
			throw new DecodeException();
		}
		if(tagMethod != 1 && type != tagInfo.type) {
			throw new DecodeException();
		}
			
		/* The tag should have as much actual data as advertised, neither more nor less */
		if(tagInfo.contentIndex + tagInfo.contentLength != bytes.length) {
			throw new DecodeException();
		}

		setType(23);

		try {
			String dateString = new String(bytes, tagInfo.contentIndex, 
				tagInfo.contentLength);
			
			trace("UTCTime.decode: " + dateString);

			String shortString;
			SimpleDateFormat sdf;
			
			/*
			 * the time may be given with or without seconds
			 */
			if((dateString.charAt(10) >= '0') && (dateString.charAt(10) <= '9')) {
				trace("UTCTime.decode: seconds are included");
				shortString = dateString.substring(0, 12);
				sdf = new SimpleDateFormat("yyMMddHHmmss");
			}
			else {
				trace("UTCTime.decode: seconds are not included");
				shortString = dateString.substring(0, 10);
				sdf = new SimpleDateFormat("yyMMddHHmm");
			}

			TimeZone tz;
			int i;
			
			// The parsed time ignores any trailing zone text, which is only used to choose the
			// zone.
			i = dateString.indexOf('Z');
			if(i != -1) {
				trace("UTCTime.decode: using UTC");
				tz = TimeZone.getTimeZone("GMT");
			}
			else {
				i = dateString.indexOf('+');
				if(i == -1) {
					i = dateString.indexOf('-');
					if(i == -1) {
						trace("UTCTime.decode: no time zone specified in " +
							dateString);
						// With no zone marker, decode returns early and leaves value unchanged,
						// without throwing.
						return;
					}
				}
				
				/* 
				 * build a GMT+hh:mm time zone id from the offset
				 */
				
				String tzString = 
					new String("GMT" + dateString.substring(i, i + 3));
				i = i + 3;
				tzString = tzString.concat(":" + dateString.substring(i, i + 2));

				trace("UTCTime.decode: creating a time zone of " +  tzString);
				tz = TimeZone.getTimeZone(tzString);
			}
			
			sdf.setTimeZone(tz);
			GregorianCalendar yearStart = new GregorianCalendar(tz);
			yearStart.clear();
			yearStart.set(1950, 0, 1);
			sdf.set2DigitYearStart(yearStart.getTime());
							
			trace("UTCTime.decode: short string is " + shortString);
			value = sdf.parse(shortString);
		}
		catch(ParseException e) {
			throw new DecodeException();
		}
	}

	/**
	 *  Returns the UTCTime back as an encoded byte array.
	 */
	protected byte[] getContentEncoding()
	{
		if(value != null) {
			/* convert the date into a UTCTime */
			TimeZone tz = TimeZone.getTimeZone("GMT");
			// Output is always GMT with seconds and a trailing Z, whatever zone the input used.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
			sdf.setTimeZone(tz);
			String formatted = sdf.format(value);

			/* 
			 * make byte array out of it
			 */
			return formatted.getBytes();
		}
		else {
			return(null);
		}
	}
	
	public String toString()
	{
		if(value != null) {
			return new String(super.toString() + " " + value.toString());
		}
		else {
			return new String(super.toString());
		}
	}	

	/** 
	 * Test method
	 */
	public static void main(String[] args) throws DecodeException
	{
		String text = new String("9905260909+1000");
		byte bytes[] = new byte[2 + text.length()];
		bytes[0] = 0x17;
		bytes[1] = (byte) text.length();
		System.arraycopy(text.getBytes(), 0, bytes, 2, text.length());
		UTCTime time = new UTCTime(text);

		time.decode(bytes);
		System.out.println(time.toString());
		byte[] encoded = time.getEncoded();
		for(int i = 0 ; i < encoded.length ; i++) {
			System.out.print(Integer.toString((int) encoded[i]&0xFF, 16) + " ");
		}
		System.out.println("");
		
	}
}
