package com.pelnovia.x509;

import com.pelnovia.asn1.BMPString;
import com.pelnovia.asn1.IA5String;
import com.pelnovia.asn1.Sequence;
import com.pelnovia.asn1.UTF8String;
import com.pelnovia.asn1.VisibleString;

/**
 * A UserNotice object. A UserNotice is a sequence of an optional NoticeReference
 * and an optional DisplayText.
 */

public class UserNotice extends Sequence
{

  private NoticeReference noticeRef = new NoticeReference("noticeRef");
  private DisplayText explicitText = new DisplayText("displayText");

  /**
   * Creates a new instance of UserNotice.
   */
  public UserNotice()
  {
	// The no-argument form always uses the element name "defUserNotice".
	super("defUserNotice");
	setUpElements();
  }

  private void setUpElements()
  {
	// This method must be overriden  in subclasses
	// to set the names of elements and their parameters
	// in order to identify them    

	super.addElement(noticeRef);
	noticeRef.setOptional(true);
        // noticeRef may be absent, but if present it may not be encoded empty.
        noticeRef.setEmptyEncodingAllowed(false);
        
	super.addElement(explicitText);
	explicitText.setOptional(true);
    }

  public UserNotice(String elementName, String noticeText) {
    super(elementName);
    setUpElements();
    
    // A null noticeText throws NullPointerException at length().
    String boundedNoticeText = "";
    // notice text is truncated to at most 200 characters
    if(noticeText.length() > 200) {
      // Counts UTF-16 chars: 250 chars in, the first 200 kept.
      boundedNoticeText = noticeText.substring(0, 200);
    } else boundedNoticeText = noticeText;
    //--- Currently we only support BMPString encoding
    BMPString noticeTextBMP = new BMPString("userNoticeText");
    noticeTextBMP.setValue(boundedNoticeText);
    explicitText.setValue(noticeTextBMP);
    // Clears and re-adds the fields as elements after the value is set.
    commitElementUpdate();
  }

  @Override
  public boolean isDefaultValue()
  {
    // Only the display text counts; noticeRef is not checked.
    if (explicitText.getValue() == null) return true;
    return false;
  }

  public String getNoticeText()
  {
    //--- We try to get notice text
    explicitText = (DisplayText)getElement(1);
    // Element 1 is the display text, read back in place of the field. BMPString, UTF8String,
    // IA5String and VisibleString are tried in turn. If none matches, the last ClassCastException
    // propagates. A null value passes the cast and fails at getValue().
    try {
    //--- Most general case if we use BMPString encoding
      BMPString bmpString = (BMPString) explicitText.getValue();
      String noticeText = (String) bmpString.getValue();
      return noticeText;
    } catch (ClassCastException ccexc) {
      try {
        UTF8String utf8String = (UTF8String) explicitText.getValue();
        String noticeText = (String) utf8String.getValue();
        return noticeText;
      } catch (ClassCastException ccexc2) {
        try {
          IA5String ia5String = (IA5String) explicitText.getValue();
          String noticeText = (String) ia5String.getValue();
          return noticeText;
        } catch  (ClassCastException ccexc3) {
          VisibleString visibleString = (VisibleString) explicitText.getValue();
          String noticeText = (String) visibleString.getValue();
          return noticeText;
        }
      }
    }
  }

  /**
   * Rebuilds the element list from the current fields: clear first, then re-add.
   */
  public void commitElementUpdate() {
            super.clearElements();
            setUpElements();
  }



}
