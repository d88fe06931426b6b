/*
 * Models the two-field RecipientEncryptedKey sequence from the schema above, holding a
 * key-agreement recipient identifier and an encrypted key. Both constructors create the two
 * children and register them in schema order through setUpElements. The setters only swap fields,
 * so commitElementUpdate must follow them to rebuild the registered element list.
 */
package com.pelnovia.cms;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.pkcs7.EncryptedKey;

/**
 *         RecipientEncryptedKey ::= SEQUENCE {
 *             rid KeyAgreeRecipientIdentifier,
 *             encryptedKey EncryptedKey
 *         }
 */
public class RecipientEncryptedKey extends Sequence {

	private KeyAgreeRecipientIdentifier  rid	;
    private EncryptedKey  encryptedKey	;

    public RecipientEncryptedKey( String name ){
        super( name );
        rid= new KeyAgreeRecipientIdentifier("rid");
        encryptedKey= new EncryptedKey("encryptedKey");
        setUpElements();
    }

    public RecipientEncryptedKey(){
        super( "default_RecipientEncryptedKey" );
        rid= new KeyAgreeRecipientIdentifier("rid");
        encryptedKey= new EncryptedKey("encryptedKey");
        setUpElements();
    }

	/**
	 * The order of the addElement calls is the encoding order: rid before encryptedKey, as in the
	 * schema.
	 */
	protected void setUpElements(){
        super.addElement(rid);
        super.addElement(encryptedKey);
    }

    public void commitElementUpdate(){
        // Clearing first keeps the rerun of setUpElements from adding each child a second time.
        super.clearElements();
        setUpElements();
    }

	/**
	 * @return the encryptedKey
	 */
	public EncryptedKey getEncryptedKey() {
		return encryptedKey;
	}

	/**
	 * @param encryptedKey the encryptedKey to set
	 */
	public void setEncryptedKey(EncryptedKey encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	/**
	 * @return the rid
	 */
	public KeyAgreeRecipientIdentifier getRid() {
		return rid;
	}

	/**
	 * @param rid the rid to set
	 */
	public void setRid(KeyAgreeRecipientIdentifier rid) {
		this.rid = rid;
	}

}
