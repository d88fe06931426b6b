/*
 * A PrivateKeyInfo under this type's name; the given name passes straight through.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.pkcs8.PrivateKeyInfo;

public class KeyBag extends PrivateKeyInfo {
    public KeyBag(String name) {
        super(name);
    }
}
