package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

import java.util.Vector;

public class IssuerAltName extends Extension
{
	public IssuerAltName(String name, boolean critical, Vector generalNameVec)
	{
		super(name);
		ObjectID altNameObjId = new ObjectID("altNameId");
		altNameObjId.setValue("2.5.29.18");
		setextnID( altNameObjId );

		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical) );
		setcritical( crit );

		// All entries of generalNameVec are encoded together as one sequence. commitElementUpdate
		// then rebuilds the extension's element list around the new fields.
		Sequence seq = new Sequence("altNameSeq", generalNameVec);
		byte[] seqBytes = seq.getEncoded();
		OctetString extOcts = new OctetString("extAltName");
		extOcts.setValue(seqBytes);
		setextnValue    (extOcts );

		commitElementUpdate();
	}
}
