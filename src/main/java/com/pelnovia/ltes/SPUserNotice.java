/*
 * Models a sequence of an optional notice reference followed by optional display text. There are
 * no setters, so content is changed by editing the objects the getters return; these are the same
 * objects registered with the parent.
 */
package com.pelnovia.ltes;

import com.pelnovia.asn1.Sequence;
import com.pelnovia.x509.DisplayText;
import com.pelnovia.x509.NoticeReference;

public class SPUserNotice extends Sequence {
	private NoticeReference noticeRef;
	private DisplayText explicitText;

	public SPUserNotice() {
		super("default_spUserNotice");
		noticeRef = new NoticeReference("noticeRef");
		explicitText = new DisplayText("explicitTezt");
		setUpElements();
	}

	public SPUserNotice(String tagName) {
		super(tagName);
		noticeRef = new NoticeReference("noticeRef");
		explicitText = new DisplayText("explicitTezt");
		setUpElements();
	}


	protected void setUpElements() {
		super.addElement(noticeRef);
		super.addElement(explicitText);
		noticeRef.setOptional(true);
		explicitText.setOptional(true);
	}
	
	
	public NoticeReference getNoticeRef() {
		return noticeRef;
	}
	
	
	public DisplayText getExplicitText() {
		return explicitText;
	}

}
