package com.pelnovia.asn1;

/**
 * Implements an exception that a class of this {@link ASN1Object} encounters
 * any unexpected or undefined data content while the decoding process is in
 * progress.
 */
public class DecodeException extends Exception
{
}
