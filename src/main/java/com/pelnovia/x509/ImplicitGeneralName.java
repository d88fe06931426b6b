/*
 * Models the same seven-way GeneralName Choice, but with every alternative implicitly tagged,
 * directoryName included. Setters fill one alternative and select it with setValue. setOtherName,
 * setDirectoryName and setRegisteredId replace the field object, then clear and rebuild the
 * element list so the Choice holds the new instance with its tag reapplied. The two explain
 * methods report the first non-null alternative in tag order, with English or Turkish labels.
 * Decoding is inherited unchanged from Choice.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.UTF8String;

import java.util.StringTokenizer;
import java.util.Vector;

public class ImplicitGeneralName extends Choice
{
	private OtherName 		otherName = new OtherName("otherName");
	private IA5String  		emailIA5  = new IA5String ("email");
	private IA5String  		dnsIA5    = new IA5String ("dns"  );
	private Name    		dirName   = new Name    ("dir"  );
	private IA5String  		uriIA5    = new IA5String ("uri"  );
	private OctetString		ipOcts    = new OctetString("ipOcts");
	private ObjectID		regId	  = new ObjectID("regId");

	public ImplicitGeneralName()
	{
		super("default_ign");
		setUpElements();
	}

	public ImplicitGeneralName(String name)
	{
		super(name);
		setUpElements();
	}

	protected void setUpElements()
	{
		// Forces implicit tagging on the choice. In the calls below, tag class -128 is 0x80, the
		// context-specific class, and method 1 is implicit.
		setForcedTagMethod   ((byte)1);

		// [0] otherName (implicitly tagged)
		super.addElement	 (otherName);
		otherName.setTaggingMethod((byte)1);
		otherName.setTagClass  ((byte)-128);
		otherName.setTagNumber ((short)0);

		// [1] rfc822Name (implicitly tagged)
		super.addElement(emailIA5);
		emailIA5.setTaggingMethod((byte)1);
		emailIA5.setTagClass((byte)-128);
		emailIA5.setTagNumber ((short)1);

		// [2] dnsName (implicitly tagged)
		super.addElement(dnsIA5);
		dnsIA5.setTaggingMethod((byte)1);
		dnsIA5.setTagClass((byte)-128);
		dnsIA5.setTagNumber ((short)2);

		// [4] directoryName (implicitly tagged)
		super.addElement(dirName);
		// Here [4] is implicit. No tag is pushed to the Name's components, and there is no decode
		// override to adjust it.
		dirName.setTaggingMethod((byte)1);
		dirName.setTagClass((byte)-128);
		dirName.setTagNumber ((short)4);

		// [6] uriIA5
		super.addElement(uriIA5);
		uriIA5.setTaggingMethod((byte)1);
		uriIA5.setTagClass((byte)-128);
		uriIA5.setTagNumber ((short)6);

		// [7] ipOcts
		super.addElement(ipOcts);
		ipOcts.setTaggingMethod((byte)1);
		ipOcts.setTagClass((byte)-128);
		ipOcts.setTagNumber ((short)7);

		// [8] regId
		super.addElement(regId);
		regId.setTaggingMethod((byte)1);
		regId.setTagClass((byte)-128);
		regId.setTagNumber ((short)8);
	}

	public void setOtherName(OtherName oname)
	{
		// Replacing the field alone would leave the Choice pointing at the old object. The rebuild
		// registers the new one and re-tags it as [0], overwriting the caller's tag settings.
		otherName = oname;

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
		// Leaves the choice's tagging method untouched, so the Name is encoded with the implicit
		// [4] set by setUpElements.
		super.setValue(dirName);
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
		// The first alternative with a non-null value is reported, checked in tag order.
		// otherName's bytes are decoded as an explicit [0] UTF8String; a failure there is ignored,
		// and the UTF8String's current value is appended.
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
			// Negative bytes are lifted back into 0..255, so -56 prints as 200, and the values are
			// joined with dots.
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
		// Mirrors getExplainedContent with Turkish labels. The otherName and URI texts are the
		// same in both.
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
}
