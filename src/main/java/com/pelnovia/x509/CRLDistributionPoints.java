/*
 * Builds and reads the X.509 extension that lists CRL distribution points, held as a Vector of
 * DistributionPoint objects. The vector constructor encodes that list as a SequenceOf and wraps
 * the bytes in an OctetString extension value, while decodeExtVal fills the vector from received
 * bytes. getExplanation then walks the vector and prints every URI found in the points' full
 * names.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class CRLDistributionPoints extends Extension {

	public static final String EXT_OBJ_ID = "2.5.29.31";
	/**
	 * Set by the vector constructor or by decodeExtVal; the no-argument constructor leaves it
	 * null, so getExplanation and getDistributionPoints rely on one of those having run first.
	 */
	private Vector distPointVec;

	public CRLDistributionPoints(String name, boolean critical, 
								 Vector dpVec)
	{
		
		super(name);

		distPointVec = dpVec;
		
		ObjectID crlDistPointObjId = new ObjectID("crlDistributionPoint");
		
		crlDistPointObjId.setValue(EXT_OBJ_ID);
		
		setextnID(crlDistPointObjId);
		
		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(critical));
		
		setcritical(crit);
		
		SequenceOf seq = new SequenceOf("distPoints", new DistributionPoint());
			
		// Each element must be a DistributionPoint or the cast fails; an empty vector yields an
		// encoded sequence with no members.
		for (int i = 0; i < dpVec.size(); i++) {
		
			DistributionPoint dp = (DistributionPoint)dpVec
								   .elementAt(i);
			
			seq.addElement(dp);
		}
		
		byte[] seqBytes = seq.getEncoded();
		
		OctetString octs = new OctetString("seq", seqBytes);
		
		setextnValue(octs);

		commitElementUpdate();
		
	}
	
	public CRLDistributionPoints() {

		super("defaultCRLDP");

		distPointVec = null;

		ObjectID crlDistPointObjId = new ObjectID("crlDistributionPoint");

		crlDistPointObjId.setValue(EXT_OBJ_ID);

		setextnID(crlDistPointObjId);

		ASN1Boolean crit = new ASN1Boolean("critical", new Boolean(false));

		setcritical(crit);
		
		commitElementUpdate();
		
	}

	public void decodeExtVal(byte[] extValBytes) {

		SequenceOf seq = new SequenceOf("distPoints", new DistributionPoint());

		try {

			seq.decode(extValBytes);

		} catch (Exception exc) {

		}

		distPointVec = (Vector)seq.getValue();

		// The raw input bytes, not a re-encoding, become the extension value, so the stored value
		// matches what was read.
		OctetString octs = new OctetString("seq", extValBytes);

		setextnValue(octs);

		commitElementUpdate();

	}

	public String getExtensionTitle(){

		return "CRL Distribution Points";
	
	}

	public String getTurkishExtensionTitle(){

		return "\u0130ptal Listesi Da\u011f\u0131t\u0131m Noktalar\u0131";
	
	}

	public String getExplanation() {

		String exp = "";

		// URIs are joined with newlines, e.g. two points whose names hold URIs a, b and then c
		// give "a\nb\nc"; names with no URI or an empty one add no text.
		for (int i = 0; i < distPointVec.size(); i++) {

			DistributionPoint dp = (DistributionPoint)distPointVec.elementAt(i);

			DistributionPointName dpn = dp.getDistributionPointName();

			Vector dpnVec = dpn.getFullName();

			for (int k = 0; k < dpnVec.size(); k++) {

				GeneralName gn = (
								 (GeneralName)(dpnVec.elementAt(k)) );

				if (gn.getURI() != null) {

					if (gn.getURI().length() > 0) {

						exp += gn.getURI();
						
						if (k < (dpnVec.size() - 1) ) {

							exp += "\n";

						}

					}

				}

			}

			if (i < (distPointVec.size() - 1) ) {

				exp += "\n";

			}

		}

		return exp;

	}

	public String getTurkishExplanation() {

		return getExplanation();

	}

	public Vector getDistributionPoints(){

		return this.distPointVec;

	}

}
