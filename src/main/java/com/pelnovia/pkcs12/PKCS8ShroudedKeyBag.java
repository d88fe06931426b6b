/*
 * An EncryptedPrivateKeyInfo under this type's name; the given name passes straight through.
 */
package com.pelnovia.pkcs12;

import com.pelnovia.pkcs8.EncryptedPrivateKeyInfo;

public class PKCS8ShroudedKeyBag extends EncryptedPrivateKeyInfo {
    public PKCS8ShroudedKeyBag(String name) {
        super(name);
    }
}
