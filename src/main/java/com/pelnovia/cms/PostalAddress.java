package com.pelnovia.cms;

import com.pelnovia.asn1.SequenceOf;
import com.pelnovia.x509.DirectoryString;

import java.util.Vector;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   PostalAddress ::= SEQUENCE SIZE(1..6) OF DirectoryString (SIZE (1..30))
 * </pre>
 * @see com.pelnovia.asn1.SequenceOf
 */
public class PostalAddress extends SequenceOf
{
    public PostalAddress()
    {
        super("default_PostalAddress", new DirectoryString("default_DirectoryString"));
    }
    public PostalAddress(String label)
    {
        super(label, new DirectoryString("default_DirectoryString"));
    }
    
    /**
     * An empty list encodes to null instead of an empty SEQUENCE, which the definition forbids
     * with SIZE(1..6). Callers must handle null. The upper bound of 6 is not checked.
     */
    @Override
    public byte[] getEncoded() {
        if (((Vector) super.getValue()).size()==0)
            return null;
        else
            return super.getEncoded();
    }
}
