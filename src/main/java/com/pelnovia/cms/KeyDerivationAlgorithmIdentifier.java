package com.pelnovia.cms;

import com.pelnovia.x509.AlgorithmIdentifier;

/** CMS tarafından kullanılan SEQUENCE veri tipi
 * RFC Tanımı şöyledir:
 * <pre>
 *   KeyDerivationAlgorithmIdentifier ::= AlgorithmIdentifier
 * </pre>
 * @see com.pelnovia.x509.AlgorithmIdentifier
 */
public class KeyDerivationAlgorithmIdentifier extends AlgorithmIdentifier
{

    /**
     * Adds no elements; the structure comes entirely from AlgorithmIdentifier and only the type
     * and default label differ.
     */
    public KeyDerivationAlgorithmIdentifier(String label)
    {
        super(label);
    }
    public KeyDerivationAlgorithmIdentifier()
    {
        super("default_KeyDerivationAlgorithmIdentifier");
    }
    
}
