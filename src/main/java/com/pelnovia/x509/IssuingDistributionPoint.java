package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

import java.util.Vector;

public class IssuingDistributionPoint extends Extension
{
	public IssuingDistributionPoint(String name, boolean critical, String distPointStr, 
								    boolean     onlyUserCerts, boolean onlyCACerts, String reasonsStr, boolean indirectCRL)
	{
		ObjectID  extObjId = new ObjectID("IssuingDistPointObjectId");
		extObjId.setValue      ("2.5.29.28");
		setextnID( extObjId );

		ASN1Boolean crit   = new ASN1Boolean("critical", new Boolean(critical) );
		setcritical( crit );

		Sequence seq = new Sequence("idp_seq");
		// distPointStr and reasonsStr must be non-null, and an empty string omits the field. A
		// non-empty distPointStr becomes a single URI GeneralName inside an explicit [0]
		// DistributionPointName with internal tag method 1.
		if (distPointStr.length() > 0)
		{
			GeneralName gn       = new GeneralName    		("idp");
			gn.setURI(distPointStr);

			Vector      gnVec    = new Vector                ();
			gnVec.addElement(gn);

			DistributionPointName dpn = new DistributionPointName("crl_dpn");
			dpn.setFullName              (gnVec);
			dpn.setOptional(true);
			dpn.setTagClass ((byte)-128);
			dpn.setTaggingMethod((byte)2);
			dpn.setInternalTagMethod((byte)1);
			dpn.setTagNumber((short)0);

			seq.addElement  (dpn);
		}

		// The Boolean flags are added only when true, each as implicit context-specific [1], [2]
		// or [4]; a false flag is left out entirely.
		if (onlyUserCerts)
		{
			ASN1Boolean userBool = new ASN1Boolean("userBool", new Boolean(true));
			userBool.setOptional(true);
			userBool.setTagClass((byte)-128);
			userBool.setTaggingMethod((byte)1);
			userBool.setTagNumber((short)1);
			 
			seq.addElement      (userBool);
		}

		if (onlyCACerts)
		{
			ASN1Boolean caBool     = new ASN1Boolean("caBool"  , new Boolean(true));
			caBool.setOptional(true);
			caBool.setTagClass((byte)-128);
			caBool.setTaggingMethod((byte)1);
			caBool.setTagNumber((short)2);

			seq.addElement      (caBool);
		}

		if (reasonsStr.length() > 0)
		{
			BitString reasonBits = new BitString      ("reasons");
			byte[] bitsVal = new byte[1];
			// reasonsStr is read as a binary number into one byte. For example, "10000000" gives
			// 128, which is stored as -128 (0x80). Shorter strings are right-aligned, so "1" gives
			// 0x01, and non-binary digits make parseInt throw NumberFormatException.
			int  first8Int = Integer.parseInt(reasonsStr, 2);
			if (first8Int > 127)
				first8Int-= 256;
			bitsVal[0]     = (byte)first8Int;
			reasonBits.setValue(bitsVal);

			// The reason bits are added as implicit context-specific [3].
			BitString rbs = new BitString("reasonsBitStr", bitsVal);
			rbs.setOptional(true);
			rbs.setTagClass((byte)-128);
			rbs.setTaggingMethod((byte)1);
			rbs.setTagNumber((short)3);

			seq.addElement (rbs);
		}

		if (indirectCRL)
		{
			ASN1Boolean icrlBool = new ASN1Boolean("indirectCRLBool", new Boolean(true));
			icrlBool.setOptional(true);
			icrlBool.setTagClass((byte)-128);
			icrlBool.setTaggingMethod((byte)1);
			icrlBool.setTagNumber((short)4);

			seq.addElement(icrlBool);
		}

		byte[] idpBytes = seq.getEncoded  ();
		OctetString idpOcts   = new OctetString("idpOcts", idpBytes);
		setextnValue ( idpOcts );

		commitElementUpdate();
	}
}
