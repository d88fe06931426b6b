package com.pelnovia.pkcs12;

import com.pelnovia.asn1.SequenceOf;

/**
 * Sequence of SafeBag elements, using a SafeBag as the template.
 */
public class SafeContents extends SequenceOf {
    public SafeContents(String name) {
        super(name, new SafeBag("SafeBag"));
    }

    // the name is fixed; renaming is ignored
    @Override
    public void setName(String someName) {
    }
}
