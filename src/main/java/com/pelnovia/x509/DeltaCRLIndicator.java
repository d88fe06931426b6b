/*
 * Builds an extension with a fixed identifier whose value is a base CRL number, encoded as an
 * ASN.1 INTEGER and wrapped in an OctetString, then calls commitElementUpdate once the identifier,
 * critical flag and value are all set. The class offers only this encoding constructor.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;

public class DeltaCRLIndicator extends Extension{

	public DeltaCRLIndicator(String name, boolean critical,
			int baseCRLNo) {

		ObjectID extObjId = new ObjectID("DeltaCRLObjectId");

		extObjId.setValue("2.5.29.27");

		setextnID(extObjId);

		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));

		setcritical(crit);

		ASN1Integer baseCRLNoAsn = new ASN1Integer("baseCRLNo", Integer
				.toString(baseCRLNo));

		byte[] baseCRLNoBytes = baseCRLNoAsn.getEncoded();

		OctetString baseCRLNoOcts = new OctetString("baseCRLNoOcts", 
					baseCRLNoBytes);

		setextnValue(baseCRLNoOcts);

		commitElementUpdate();
	}
}
