package com.pelnovia.x509;

import com.pelnovia.asn1.ASN1Boolean;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

/**
 * 	Represents a Certificate Policies extension
 */
public class CertificatePolicies extends Extension {

	/**
	 * Object ID as string of certificate policies extension object.
	 */
	public static final String EXT_OBJ_ID = "2.5.29.32";

	/**
	 * Related vector containing policy informations for certificate policies extension
	 */
	private Vector policyInfoVec;

	/**
	 * Creates and sets necessary components of extension object.
	 * @param name Name of the extension object
	 * @param critical Flag denoting whether the extension object is critical or not
	 * @param polInfos Vector containing policy informations 
	 * for certificate policies extension
	 */
	public CertificatePolicies(String name, boolean critical, 
							   Vector polInfos) {

		super(name);

		policyInfoVec = polInfos;

		ObjectID certPolExtObjId = new ObjectID(
								   "certificatePolicies");

		certPolExtObjId.setValue(EXT_OBJ_ID);

		setextnID(certPolExtObjId);
		
		// Criticality is set only when true, relying on the DEFAULT FALSE meaning of an absent
		// critical field.
		if (critical) {
		
			ASN1Boolean crit = new ASN1Boolean("critical", 
								new Boolean(critical));

			setcritical(crit);
			
		}

		// polInfos must hold at least one PolicyInformation; an empty vector makes elementAt(0)
		// throw ArrayIndexOutOfBoundsException, since the first element serves as the sequence
		// template.
		SequenceOf polSeq = new SequenceOf(name, 
							(PolicyInformation)polInfos.
							elementAt(0));

		// The whole vector becomes the sequence content, so every element must be a
		// PolicyInformation.
		polSeq.setValue(polInfos);

		byte[] polSeqEncBytes = polSeq.getEncoded();

		OctetString extOcts = new OctetString("extCertPolicies");

		extOcts.setValue(polSeqEncBytes);

		setextnValue(extOcts);

		commitElementUpdate();

	}

	/**
	 * Initializes certificate policies extension object by only 
	 * setting extension id and flag stating non-criticality.
	 */
	public CertificatePolicies() {

		super("defaultCP");

		ObjectID certPolExtObjId = new ObjectID(
								   "certificatePolicies");

		certPolExtObjId.setValue(EXT_OBJ_ID);

		setextnID(certPolExtObjId);

		ASN1Boolean crit = new ASN1Boolean("critical", 
								new Boolean(false));

		setcritical(crit);
		
		commitElementUpdate();

	}

	/**
	 * Method utilized for initializing a Certificate Policies extension object
	 * from a given binary large object derived from a certificate. Decodes given 
	 * extension value bytes and updates corresponding fields accordingly.
	 * @param extValBytes Binary form of extension value part of CP extension object
	 */
	public void decodeExtVal(byte[] extValBytes) {

		SequenceOf polSeq = new SequenceOf("seqof", 
						    new PolicyInformation());

		// A decode failure is swallowed and the raw bytes are still stored as the extension value
		// below.
		try{polSeq.decode(extValBytes);}

		catch(Exception exc) {

		}

		// Until this runs, policyInfoVec is null for an instance from the no-argument constructor,
		// and both explanation methods throw NullPointerException.
		this.policyInfoVec = (Vector)polSeq.getValue();

		OctetString extOcts = new OctetString("extCertPolicies", 
							  extValBytes);

		setextnValue(extOcts);

		commitElementUpdate();

	}

	public String getExtensionTitle(){

		return "Certificate Policies";

	}

	public String getTurkishExtensionTitle(){

		return "Sertifika \u0130lkeleri";

	}

	/**
	 * One line per policy, joined by newlines with no trailing newline.
	 */
	public String getExplanation() {

		String exp = "";

		for (int i = 0; i < this.policyInfoVec.size(); i++) {

			PolicyInformation polinf = (PolicyInformation)this
									   .policyInfoVec.elementAt(i);

			exp += polinf.getExplanation();

			if (i < (this.policyInfoVec.size() - 1) ) {
			
				exp += "\n";
			
			}
		
		}

		return exp;

	}

	public String getTurkishExplanation() {

		String exp = "";

		for (int i = 0; i < this.policyInfoVec.size(); i++) {

			PolicyInformation polinf = (PolicyInformation)this
									   .policyInfoVec.elementAt(i);

			exp += polinf.getTurkishExplanation();

			if (i < (this.policyInfoVec.size() - 1) ) {
			
				exp += "\n";
			
			}
		
		}

		return exp;

	}

	public Vector getPolicyInfoVec() {

		return this.policyInfoVec;

	}

}
