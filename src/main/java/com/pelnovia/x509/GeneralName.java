/*
 * Models an X.509 GeneralName as a Choice of seven alternatives, each held in a field that
 * setUpElements registers with its context-specific tag. Setters fill one alternative and select
 * it through setValue. setOtherName, setDirectoryName and setRegisteredId swap in the caller's
 * object, so they first clear and rebuild the element list; the Choice then holds the new instance
 * with its tag reapplied. The two explain methods render whichever alternative is set as a
 * labelled string. decode strips an extra [1] wrapper around a directoryName, and adjusts tagging
 * when a [4] header does not cover the whole input, before handing off to the Choice decoder.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.TagInfo;
import com.pelnovia.asn1.UTF8String;

import java.util.StringTokenizer;
import java.util.Vector;

public class GeneralName extends Choice
{
	/**
	 * One object per alternative. setUpElements registers these exact instances, so replacing a
	 * field has no effect on the Choice until the element list is rebuilt.
	 */
	private OtherName 		otherName = new OtherName("otherName");
	private IA5String  		emailIA5  = new IA5String ("email");
	private IA5String  		dnsIA5    = new IA5String ("dns"  );
	private Name    		dirName   = new Name    ("dir"  );
	private IA5String  		uriIA5    = new IA5String ("uri"  );
	private OctetString		ipOcts    = new OctetString("ipOcts");
	private ObjectID		regId	  = new ObjectID("regId");

	public GeneralName()
	{
		super("default_gn");
		setUpElements();
	}

	public GeneralName(String name)
	{
		super(name);
		setUpElements();
	}

	protected void setUpElements()
	{
		// Forces implicit tagging (method 1) on the choice itself. In the calls below, tag class
		// -128 is the byte 0x80, the ASN.1 context-specific class.
		setForcedTagMethod       ((byte)1);

		// [0] otherName (implicitly tagged)
		super.addElement (otherName);
		otherName.setTaggingMethod((byte)1);
		otherName.setTagClass  ((byte)-128);
		otherName.setTagNumber ((short)0);

		// [1] email (implicitly tagged)
		super.addElement      (emailIA5);
		emailIA5.setTaggingMethod((byte)1);
		emailIA5.setTagClass  ((byte)-128);
		emailIA5.setTagNumber ((short)1);

		// [2] dnsIA5 (implicitly tagged)
		super.addElement      (dnsIA5);
		dnsIA5.setTaggingMethod((byte)1);
		dnsIA5.setTagClass    ((byte)-128);
		dnsIA5.setTagNumber   ((short)2);

		// [4] directoryName (explicitly tagged)
		super.addElement      (dirName);
		dirName.setTaggingMethod  ((byte)2);
		dirName.setTagClass       ((byte)-128);
		dirName.setTagNumber      ((short)4);
		// Applies the same context-specific, explicit [4] settings to the Name's components as
		// well as to the Name itself.
		dirName.setTagToAllComponents((byte)-128, 
									  (byte)2, (short)4);

		// [6] uriIA5
		super.addElement      (uriIA5);
		uriIA5.setTaggingMethod((byte)1);
		uriIA5.setTagClass    ((byte)-128);
		uriIA5.setTagNumber   ((short)6);

		// [7] ipOcts
		super.addElement      (ipOcts);
		ipOcts.setTaggingMethod ((byte)1);
		ipOcts.setTagClass      ((byte)-128);
		ipOcts.setTagNumber     ((short)7);

		// [8] regId
		super.addElement      (regId);
		regId.setTaggingMethod ((byte)1);
		regId.setTagClass      ((byte)-128);
		regId.setTagNumber     ((short)8);
	}

	public void setOtherName(OtherName oname)
	{
		otherName = oname;

		// The Choice still references the previous otherName object. Clearing and re-adding
		// registers the new one and re-tags it as implicit [0], overwriting any tag the caller had
		// set on it.
		super.clearElements();
		setUpElements();
		super.setValue(otherName);
	}

	public void setRFC822Name(String emailAddressStr)
	{
		emailIA5.setValue(emailAddressStr);
		super.setValue (emailIA5);
	}

	public void setDNSName(String dnsNameStr)
	{
		dnsIA5.setValue(dnsNameStr);
		super.setValue (dnsIA5);
	}

	public void setDirectoryName(Name givenDirName)
	{
		dirName = givenDirName;

		super.clearElements();
		setUpElements();
		super.setValue(dirName);

		// Switches this GeneralName to explicit tagging once a directory name is chosen; the other
		// setters leave its tagging method unchanged.
		setTaggingMethod((byte)2);
	}

	public Name getDirectoryName()
	{
		return dirName;
	}

	public void setURI(String uriStr)
	{
		uriIA5.setValue(uriStr);
		super.setValue (uriIA5);
	}

	public void setIPAddress(String ipStr)
	{
		StringTokenizer stok = new StringTokenizer(ipStr, ".");
		Vector			ipBytesVec = new Vector();
		while (stok.hasMoreTokens())
		{
			String token = stok.nextToken();
			int    t     = Integer.parseInt( token );
			if (t>127)	t -= 256;
			Byte   b     = new Byte        ((byte)t );

			ipBytesVec.addElement( b );
		}

		byte[] ipBytes = new byte[ipBytesVec.size()];
		for (int i=0; i<ipBytes.length; i++)	ipBytes[i] = ((Byte)ipBytesVec.elementAt(i)).byteValue();

		ipOcts.setValue (ipBytes);
		super .setValue (ipOcts);
	}

	public void setRegisteredId(ObjectID givenRegId)
	{
		regId = givenRegId;

		super.clearElements();
		setUpElements();
		super.setValue(regId);
	}

	public String getURI()
	{
		return (String)uriIA5.getValue();
	}

	public String getExplainedContent()
	{
		// Alternatives are tested in tag order, and the first with a non-null value wins.
		// otherName's value is decoded as an explicit [0] UTF8String; a decode failure is
		// swallowed, and whatever value the UTF8String then holds is appended.
		if (otherName.getNameValue().getValue() != null)
		{
			String onameStr = (String)otherName.getTypeId().getValue() + " = ";
			UTF8String utf = new UTF8String("utf");
			utf.setTaggingMethod((byte)2);
			utf.setTagClass((byte)-128);
			utf.setTagNumber((short)0);
			try
			{
				utf.decode((byte[])otherName.getNameValue().getValue());
			}
			catch(Exception exc)
			{
			}
			onameStr += (String)utf.getValue();
			return onameStr;
		}

		if (emailIA5.getValue() != null)
			return "RFC822 Name = " + (String)emailIA5.getValue();

		if (dnsIA5.getValue() != null)
			return "DNS Name = " + (String)dnsIA5.getValue();

		if (dirName.getValue() != null)
			return "Directory Name CN = " + dirName.getCN();
		
		if (uriIA5.getValue() != null)
			return "URI = " + (String)uriIA5.getValue();

		if (ipOcts.getValue() != null)
		{
			// Each signed byte is shifted back into 0..255 (for example -64+256=192), and the
			// bytes are joined with dots and no trailing dot.
			byte[] ipBytes = (byte[])ipOcts.getValue();
			String ipStr = "";
			for (int i=0; i<ipBytes.length; i++)
			{
				int b = ipBytes[i];
				if (b<0) b+=256;
				
				ipStr += b;
				if (i<ipBytes.length-1)	ipStr += ".";
			}
			return "IP Address = " + ipStr;
		}

		if (regId.getValue() != null)
			return "Registered ID = " + (String)regId.getValue();

		return "";
	}

	public String getTurkishExplainedContent()
	{
		// Same checks in the same order as getExplainedContent, but with Turkish labels. The
		// otherName and URI outputs are identical to the English ones.
		if (otherName.getNameValue().getValue() != null)
		{
			String onameStr = (String)otherName.getTypeId().getValue() + " = ";
			UTF8String utf = new UTF8String("utf");
			utf.setTaggingMethod((byte)2);
			utf.setTagClass((byte)-128);
			utf.setTagNumber((short)0);
			try
			{
				utf.decode((byte[])otherName.getNameValue().getValue());
			}
			catch(Exception exc)
			{
			}
			onameStr += (String)utf.getValue();
			return onameStr;
		}

		if (emailIA5.getValue() != null)
			return "E-posta Adresi = " + (String)emailIA5.getValue();

		if (dnsIA5.getValue() != null)
			return "DNS Ad\u0131 = " + (String)dnsIA5.getValue();

		if (dirName.getValue() != null)
			return "Dizin Ad\u0131 Bilinen \u0130smi = " + dirName.getCN();
		
		if (uriIA5.getValue() != null)
			return "URI = " + (String)uriIA5.getValue();

		if (ipOcts.getValue() != null)
		{
			byte[] ipBytes = (byte[])ipOcts.getValue();
			String ipStr = "";
			for (int i=0; i<ipBytes.length; i++)
			{
				int b = ipBytes[i];
				if (b<0) b+=256;
				
				ipStr += b;
				if (i<ipBytes.length-1)	ipStr += ".";
			}
			return "IP Adresi = " + ipStr;
		}

		if (regId.getValue() != null)
			return "Kay\u0131tl\u0131 Tan\u0131mlay\u0131c\u0131 Numara = " + (String)regId.getValue();

		return "";
	}

	public void decode(byte[] data) throws DecodeException
	{
		// A directoryName wrapped in an extra [1] tag: skip the outer header and decode the inner one.
		if (data.length > 1 && data[0] == -95)
		{
			// The 0xA1 header is [1], constructed. The inner 0xA4 ([4]) tag is looked for after
			// the length octets: a short-form length (1..127) puts it at index 2, 0x81 (one length
			// byte) at index 3, and 0x82 (two length bytes) at index 4. Other length forms are not
			// matched.
			int decodeStartIndex = 0;
			if (data[1] > 0 && data[1] < 128)
			{
				if (data.length > 2 && data[2] == -92)
				{
					decodeStartIndex = 2;
				}
			}
			else
			if (data[1] == -127)
			{
				if (data.length > 3 && data[3] == -92)
				{
					decodeStartIndex = 3;
				}
			}
			else
			if (data[1] == -126)
			{
				if (data.length > 4 && data[4] == -92)
				{
					decodeStartIndex = 4;
				}
			}
			// When the inner [4] is found, the outer header is dropped and decoding restarts on
			// the remainder, which then takes the [4] branch. Otherwise the input falls through to
			// the Choice decoder unchanged.
			if (decodeStartIndex > 0)
			{
				byte[] shdata = new byte[data.length - decodeStartIndex];
				System.arraycopy(data, decodeStartIndex, shdata, 0, shdata.length);
				this.decode(shdata);
				return;
			}
		}
		else
		// A directoryName whose [4] content does not span the whole input is decoded as implicitly tagged.
		if (data.length > 1 && data[0] == -92)
		{
			// Forces explicit tagging before reading the header, and keeps it when content index
			// plus length equals the input length. For example, A4 03 followed by three bytes
			// gives 2+3=5 and stays explicit. A longer input switches the Name, its components and
			// the choice to implicit.
			super.setForcedTagMethod((byte)2);
			TagInfo tinfo = super.getTagInfo(data, 0);
			if (tinfo.getContentIndex() + tinfo.getContentLength() != data.length)
			{
				dirName.setTaggingMethod((byte)1);
				dirName.setTagToAllComponents((byte)-128, 
											  (byte)1, (short)4);
				dirName.setForcedTagMethodToAllComponents((byte)1);
				dirName.setForcedTagMethod((byte)1);
				super.setForcedTagMethod((byte)1);
			}
		}
		
		// Reached on every path except a successful [1] unwrap, which returns after its recursive
		// call.
		super.decode(data);
	}
}
