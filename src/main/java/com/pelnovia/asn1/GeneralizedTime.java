/*
 * Holds a Date plus an optional fraction of a second, and converts both to and from the text of an
 * ASN.1 GeneralizedTime with universal tag 24. Encoding formats the date in GMT as yyyyMMddHHmmss,
 * appends '.' and the stored fraction digits when a fraction is set, and ends with 'Z'. Decoding
 * checks the header and length, reads any fraction, picks either GMT or a numeric-offset time
 * zone, and parses the first fourteen characters. fractionOfSeconds and fractionString go
 * together, because the digits written out come from fractionString, not from the double.
 */
package com.pelnovia.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GeneralizedTime extends BaseASN1Object
{
	private Date value;

	/**
	 * -1 means no fraction is set; otherwise the value lies in [0, 1) and fractionString holds the
	 * digits that getContentEncoding writes.
	 */
	private double fractionOfSeconds = -1;
	private String fractionString = "";

	public GeneralizedTime(String name)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(24);
		setTagNumber(24);
	}

	public GeneralizedTime(String name, Object value)
	{
		super(name);

		setTagClass((byte) 0);
		setTaggingMethod(0);
		setType(24);
		setTagNumber(24);

		if (value instanceof Date)
			setValue(value);
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = (Date) value;
	}

	public double getFractionOfSeconds()
	{
		return fractionOfSeconds;
	}

	public void setFractionOfSeconds(double frac)
	{
		// Adding 1000 and dropping the first digit pads the result to three digits: 0.5 gives 500
		// + 1000 = 1500, which becomes "500". Out-of-range input sets fractionOfSeconds to -1 but
		// keeps the old fractionString, which is then not written.
		if (frac >= 0.0 && frac < 1.0)
		{
			fractionOfSeconds = frac;
			// three-digit, zero-padded milliseconds used by the encoding
			fractionString = String.valueOf((int) (frac * 1000.0) + 1000).substring(1);
		}
		else fractionOfSeconds = -1.0;
	}

	public void decode(byte[] data) throws DecodeException
	{
		TagInfo tagInfo = getTagInfo(data, 0);

		// verify the tag class
		if (tagClass != tagInfo.tagClass)
			throw new DecodeException();

		// verify the tagging method
		if (tagMethod != tagInfo.tagMethod)
			throw new DecodeException();

		// verify the tag number
		if (tagNumber != tagInfo.tagNumber)
			throw new DecodeException();

		if ((tagMethod != 1) && (type != tagInfo.type))
			throw new DecodeException();

		// is the tag length the same as the data length?
		if ((tagInfo.contentIndex + tagInfo.contentLength) != data.length)
			throw new DecodeException();

		setType(24);

		try
		{
			String dateString = new String(data, tagInfo.contentIndex, tagInfo.contentLength);

			trace("GeneralizedTime.decode: " + dateString);

			String shortString;
			SimpleDateFormat sdf;

			// The string needs at least fifteen characters. A shorter one throws
			// IndexOutOfBoundsException, which the catch below turns into DecodeException.
			if (dateString.charAt(14) == '.')
			{
				trace("GeneralizedTime.decode: milliseconds are included");
        			shortString = dateString.substring(0,14);
				
				// The fraction runs from index 15 up to the first Z, z or +. If none of these is
				// present, zindex stays -1 and substring throws, which also ends in
				// DecodeException.
				int zindex = dateString.indexOf('Z');
				if(zindex==-1) zindex =dateString.indexOf('z');
				if(zindex==-1) zindex =dateString.indexOf('+');
				fractionString = dateString.substring(15,zindex);
				// Scales the digits to milliseconds. For ".5Z", zindex is 16, fractionString is
				// "5" and the factor is 10^(3-16+15) = 100, giving 500 ms and 0.5. For ".008Z",
				// zindex is 18 and the factor is 1, giving 8 ms.
				int miliSeconds = Integer.parseInt(fractionString)*((int) Math.pow(10.0,3-zindex+15));
				fractionOfSeconds = ((double) miliSeconds)/1000.0;
        			sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			}
			else
			{
				trace("GeneralizedTime.decode: milliseconds are not included");
        			shortString = dateString.substring(0,14);
        			sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			}

			int tzIdx = dateString.indexOf('Z');
			TimeZone tz;

			// if we are using Generalized time, it's set to GMT time zone:
			if (tzIdx != -1)
			{
				trace("GeneralizedTime.decode: using Generalized time");
				tz = TimeZone.getTimeZone("GMT");
			}
			else
			{
				// else, the time zone is specified in the string representation,
				// so we'll parse it to create an appropriate time zone
				tzIdx = dateString.indexOf('+');

				if (tzIdx == -1)
				{
					tzIdx = dateString.indexOf('-');

					if (tzIdx == -1)
					{
						trace("GeneralizedTime.decode: no time zone specified in " + dateString);
						// With no Z, + or - in the string, the method returns without parsing, so
						// value keeps whatever it held before.
						return;
					}
				}

				// Builds a zone ID such as GMT+05:30 from "+0530": first the sign and two hour
				// digits, then a colon and the next two minute digits.
				String tzString = new String("GMT" + dateString.substring(tzIdx, tzIdx + 3));
				tzIdx += 3;
				tzString = tzString.concat(":" + dateString.substring(tzIdx, tzIdx + 2));
				trace("GeneralizedTime.decode: creating a time zone of " + tzString);
				tz = TimeZone.getTimeZone(tzString);
			}

			sdf.setTimeZone(tz);

      			trace("GeneralizedTime.decode: short string is " + shortString);

			// Only the fourteen-digit part is parsed, in the chosen zone; the fraction stays in
			// fractionOfSeconds and is not added to the Date.
			value = sdf.parse(shortString);
		}
		catch(ParseException e)
		{
			throw new DecodeException();
		}
		catch(IndexOutOfBoundsException e)
		{
			throw new DecodeException();
		}
		catch(NumberFormatException e)
		{
			throw new DecodeException();
		}
	}

	

	protected byte[] getContentEncoding()
	{
		if (value != null)
		{
			// GeneralizedTime and UTCTime objects are encoded GMT format
			TimeZone tz = TimeZone.getTimeZone("GMT");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			sdf.setTimeZone(tz);

			String x = sdf.format(value);
			if(fractionOfSeconds != -1.0)
			{
				int miliSaniye = (int) (fractionOfSeconds*1000.0);
				x = x + ".";
				x = x + fractionString;
			}
			x = x + "Z";

			// getBytes uses the platform default charset.
			return x.getBytes();
		}
		else
			return null;
	}

	public String toString()
	{
		if (value != null)
			return new String(super.toString() + " " + value.toString());
		else
		return new String(super.toString());
	}

 	public static void main(String[] args)
	{
		try
		{
			GeneralizedTime gtime = new GeneralizedTime("gtime");
			gtime.setValue(new java.util.Date());
			// Round trip: encodes the current time with a fraction, decodes those bytes into a
			// second object, and prints its encoding, whose fraction digits come from the decoded
			// fractionString.
			gtime.setFractionOfSeconds(0.008);
			System.out.println(new String(gtime.getEncoded()));

			GeneralizedTime gtime2 = new GeneralizedTime("gtime2");
			gtime2.decode(gtime.getEncoded());

			System.out.println(new String(gtime2.getEncoded()));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
}
