package com.pelnovia.ltes;

import com.pelnovia.asn1.Choice;
import com.pelnovia.asn1.OctetString;

/**
 * A bare SHA-1 hash or a hash with its algorithm. The two are told apart by their universal tags.
 * 
 * <pre><code>
 * OtherHash ::= CHOICE {
 *      sha1Hash    OtherHashValue,
 *      otherHash   OtherHashAlgAndValue }
 * </code></pre>
 */
public class OtherHash extends Choice {
	private OctetString sha1Hash;
	private OtherHashAlgAndValue otherHash;

	public OtherHash() {
		super("default_otherHash");
		sha1Hash = new OctetString("sha1Hash");
		otherHash = new OtherHashAlgAndValue("otherHash");
		setUpElements();
	}

	public OtherHash(String tagName) {
		super(tagName);
		sha1Hash = new OctetString("sha1Hash");
		otherHash = new OtherHashAlgAndValue("otherHash");
		setUpElements();
	}

	/**
	 * Both alternatives are registered, sha1Hash first as in the CHOICE. Which one encodes follows
	 * the value the Choice holds.
	 */
	protected void setUpElements() {
		super.addElement(sha1Hash);
		super.addElement(otherHash);
	}

	/**
	 * Commits the given object first, since callers fill its fields without committing, then
	 * selects it as in SignaturePolicyIdentifier.
	 */
	public void setHashWithOtherAlg(OtherHashAlgAndValue otherHash) {
		otherHash.commitElementUpdate();
		this.otherHash = otherHash;
		// The Choice still holds the previous otherHash object. Registering again puts the new one
		// in before setValue selects it.
		super.clearElements();
		setUpElements();
		super.setValue(this.otherHash);
	}

	/**
	 * Never null; its fields stay empty when the SHA-1 alternative was chosen.
	 */
	public OtherHashAlgAndValue getHashWithOtherAlg() {
		return otherHash;
	}

	/**
	 * Never null; its value is null unless the SHA-1 alternative was chosen.
	 */
	public OctetString getSha1Hash() {
		return sha1Hash;
	}
}
