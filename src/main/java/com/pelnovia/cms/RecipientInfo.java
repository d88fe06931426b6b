package com.pelnovia.cms;

import com.pelnovia.asn1.Choice;

/**
 *         RecipientInfo ::= CHOICE {
 *             ktri KeyTransRecipientInfo,
 *             kari [1] KeyAgreeRecipientInfo,
 *             kekri [2] KEKRecipientInfo,
 *             pwri [3] PasswordRecipientInfo,
 *             ori [4] OtherRecipientInfo }
 *
 */
public class RecipientInfo extends Choice {

	private KeyTransRecipientInfo ktri;
	private KeyAgreeRecipientInfo kari;
	private KEKRecipientInfo kekri;
	private PasswordRecipientInfo pwri;
	private OtherRecipientInfo ori;

    public RecipientInfo( String name ){
		super(name);
		ktri = new KeyTransRecipientInfo("ktri");
		kari = new KeyAgreeRecipientInfo("kari");
		kekri = new KEKRecipientInfo("kekri");
		pwri = new PasswordRecipientInfo("pwri");
		ori = new OtherRecipientInfo("ori");
		setUpElements();
    }

    /**
     * Delegates so both constructors register the same five alternatives.
     */
    public RecipientInfo(){
        this( "default_RecipientInfo" );
    }

	protected void setUpElements(){
		// kari, kekri, pwri and ori get context-specific tags 1 to 4 (class byte -128, 0x80) so a
		// decoder can tell the alternatives apart; ktri stays untagged as in the schema.
		kari.setTaggingMethod(1);
		kari.setTagClass((byte) -128);
		kari.setTagNumber(1);
		kekri.setTaggingMethod(1);
		kekri.setTagClass((byte) -128);
		kekri.setTagNumber(2);
		pwri.setTaggingMethod(1);
		pwri.setTagClass((byte) -128);
		pwri.setTagNumber(3);
		ori.setTaggingMethod(1);
		ori.setTagClass((byte) -128);
		ori.setTagNumber(4);

		// Alternatives are added in schema order; ktri is the only untagged one.
		addElement(ktri);
		addElement(kari);
		addElement(kekri);
		addElement(pwri);
		addElement(ori);
	}

    public KeyAgreeRecipientInfo getKari() {
		return kari;
	}

	/**
	 * @param kari the kari to set
	 */
	public void setKari(KeyAgreeRecipientInfo kari) {
		this.kari = kari;
	}

	/**
	 * @return the kekri
	 */
	public KEKRecipientInfo getKekri() {
		return kekri;
	}

	/**
	 * @param kekri the kekri to set
	 */
	public void setKekri(KEKRecipientInfo kekri) {
		this.kekri = kekri;
	}

	/**
	 * @return the ktri
	 */
	public KeyTransRecipientInfo getKtri() {
		return ktri;
	}

	/**
	 * @param ktri the ktri to set
	 */
	public void setKtri(KeyTransRecipientInfo ktri) {
		this.ktri = ktri;
	}

	/**
	 * @return the ori
	 */
	public OtherRecipientInfo getOri() {
		return ori;
	}

	/**
	 * @param ori the ori to set
	 */
	public void setOri(OtherRecipientInfo ori) {
		this.ori = ori;
	}

	/**
	 * @return the pwri
	 */
	public PasswordRecipientInfo getPwri() {
		return pwri;
	}

	/**
	 * @param pwri the pwri to set
	 */
	public void setPwri(PasswordRecipientInfo pwri) {
		this.pwri = pwri;
	}
}
