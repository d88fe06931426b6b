package com.pelnovia.timestamp;

import com.pelnovia.asn1.ASN1Integer;
import com.pelnovia.asn1.OctetString;
import com.pelnovia.asn1.Sequence;

/**
 * Burada timestamp talebinde imzalanacak hash verisi üzerinden decrypt işlemini yapmak için gerekli olan bilgiler tutuluyor.
 *
 */
public class TBTKReqEx extends Sequence {

	private ASN1Integer userid = new ASN1Integer("userid");
	private OctetString salt = new OctetString("salt");
	private ASN1Integer iterationCount = new ASN1Integer("iterationCount");
	private OctetString iv = new OctetString("iv");
	private OctetString encryptedMessageImprint = new OctetString("encryptedMessageImprint");
	
	public TBTKReqEx() {
		super("default_TBTKReqEx");
		setUpElements();
	}

	public TBTKReqEx(String alias) {
		super(alias);
		setUpElements();
	}

	/**
	 * Field order here fixes the wire order. userid, salt, iterationCount, iv and the encrypted
	 * imprint must stay in this sequence to match whoever decodes it. None of the fields is
	 * optional, so all five must be set before encoding.
	 */
	private void setUpElements() {
		super.addElement(userid);
		super.addElement(salt);
		super.addElement(iterationCount);
		super.addElement(iv);
		super.addElement(encryptedMessageImprint);
	}
	
	/** 
	 * Set Userid .
	 * 
	 * @param value The TBTK userid
	 **/
	public void setUserId(ASN1Integer value) {
		this.userid = value;
	}
	
	/** 
	 * Get Userid.
	 * 
	 * @return The TBTK userid
	 **/
	public ASN1Integer getUserId() {
		return userid;
	}
	
	/** 
	 * Set salt.
	 * 
	 * @param value The salt which is used to derive the encryption key.
	 **/
	public void setSalt(OctetString value) {
		this.salt = value;
	}
	
	/** 
	 * Get salt.
	 * 
	 * @return salt value
	 **/
	public OctetString getSalt() {
		return salt;
	}
	
	/** 
	 * Set the iteration Count.
	 * 
	 * @param value the number of iterations the decryption key will be iterated
	 **/
	public void setIterationCount(ASN1Integer value) {
		this.iterationCount = value;
	}
	
	/** 
	 * Get the iteration Count.
	 * 
	 * @return iteration count 
	 **/
	public ASN1Integer getIterationCount() {
		return iterationCount;
	}
	
	/** 
	 * Set the encrypted messageImprint (hash) of the data which will be time stamped
	 * 
	 * @param value encrypted messageImprint value
	 **/
	public void setEncryptedMessageImprint(OctetString value) {
		this.encryptedMessageImprint = value;
	}
	
	/** 
	 * Get the encrypted messageImprint (hash) of the data which will be time stamped
	 * 
	 * @return messageImprint value
	 **/
	public OctetString getEncryptedMessageImprint() {
		return encryptedMessageImprint;
	}

	public OctetString getIv() {
		return iv;
	}

	/**
	 * Unlike the other setters this has no doc comment. It has the same rule: the new value only
	 * takes effect after commitElementUpdate.
	 */
	public void setIv(OctetString iv) {
		this.iv = iv;
	}

	/**
	 * Re-registers the current field objects in the sequence. Without it, values set through the
	 * setters are not encoded.
	 */
	public void commitElementUpdate() {
		super.clearElements();
		setUpElements();
	}
}
