package com.pelnovia.ess;

import com.pelnovia.asn1.DecodeException;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.AlgorithmIdentifier;

/**
 * Identifies a certificate by its hash under a named algorithm (RFC 5035).
 * 
 * <pre><code>
 * ESSCertIDv2 ::= SEQUENCE {
 *      hashAlgorithm  AlgorithmIdentifier DEFAULT {algorithm id-sha256},
 *      certHash       Hash,
 *      issuerSerial   IssuerSerial OPTIONAL }
 * </code></pre>
 */
public class ESSCertIdv2 extends Sequence {
	/**
	 * The OID of SHA-256, the DEFAULT of hashAlgorithm.
	 */
	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";
	private AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier("hashAlgorithm");
	private OctetString certHash = new OctetString("certHash");
	private IssuerSerial issuerSerial = new IssuerSerial("issuerSerial");

	public ESSCertIdv2() {
		super("default_ESSCertIdv2");
		setUpElements();
	}

	public ESSCertIdv2(String name) {
		super(name);
		setUpElements();
	}

	/**
	 * hashAlgorithm is optional so that an encoding without it decodes, and left out when it is
	 * SHA-256, its DEFAULT, as DER asks. Callers pass the same AlgorithmIdentifier object they use
	 * in DigestInfo and digestAlgorithms, so it is left out of the elements, not marked defaulting.
	 */
	private void setUpElements() {
		// A fresh object has a null algorithm, so hashAlgorithm is added and a decode can fill it.
		// With SHA-256 set, the encoding holds only certHash and issuerSerial. With SHA-512,
		// hashAlgorithm comes first.
		if (!SHA256.equals(hashAlgorithm.getalgorithm().getValue()))
			super.addElement(hashAlgorithm);
		hashAlgorithm.setOptional(true);
		super.addElement(certHash);
		super.addElement(issuerSerial);
		issuerSerial.setOptional(true);
	}

	/**
	 * Also call commitElementUpdate, because whether hashAlgorithm is encoded depends on the new
	 * object.
	 */
	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setCertHash(OctetString certHash) {
		this.certHash = certHash;
	}

	public OctetString getCertHash() {
		return certHash;
	}

	public void setIssuerSerial(IssuerSerial issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	/**
	 * Never null: when the encoding had no issuerSerial this is an empty one with no names.
	 */
	public IssuerSerial getIssuerSerial() {
		return issuerSerial;
	}

	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}

	/**
	 * An encoding without hashAlgorithm reads back as SHA-256, its default.
	 */
	public void decode(byte[] data) throws DecodeException {
		super.decode(data);
		// After this, commitElementUpdate drops hashAlgorithm from the elements. A re-encoding
		// then leaves it out, even when the input spelled out SHA-256.
		if (hashAlgorithm.getalgorithm().getValue() == null)
			hashAlgorithm.getalgorithm().setValue(SHA256);
		commitElementUpdate();
	}
}
