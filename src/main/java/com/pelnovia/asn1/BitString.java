package com.pelnovia.asn1;

/**
 * This class represents an {@link ASN1Object} that works with the bit strings.
 * <p>
 * The contents of the bit string type is encoded differently from other
 * elementary types. Apart from the first conetnet ocet, which contains the
 * number of unused bits.
 * </p>
 * The name of an {@link ASN1Object} of this type may be obtained by using the
 * <ul>
 * <li>getName()</li>
 * </ul>
 * method.
 */
public class BitString extends BaseASN1Object
{

  /**
   * Specifies a value of the {@link ASN1Object}.
   * 
   * <p>
   * The encoding of a primitive value includes an integer n as the first
   * subsequent octet, followed by a sequence of n bits as the last subsequent
   * octets. The sequence of n bits shall be the encoding of the value of the
   * primitive, commencing with its initial bit and proceeding through to its
   * final bit. The bits within the sequence of n bits, and between any
   * subsequent octets and the preceding sequence of n bit, are numbered
   * consecutively from 0 to m increasing by one at a time. The first subsequent
   * octet , if any , shall have values b8,b7,..,b1 in descending order as bits
   * 8 to 1, and the second subsequent octet and all subsequent octets, in
   * increasing order of first to last, shall have values b8,b7,..b1 in
   * descending order of bits 8 to 1.
   * </p>
   * 
   */
  private byte[] value;

  /**
   * Written as the first content octet on encode. Decoding accepts only 0 to 7.
   */
  private int numUnusedBits;

  /**
   * Constructs an empty {@link BitString}. The name of the {@link BitString} is
   * not set in this declaration.
   * <p>
   * Defined members of the {@link ASN1Object} will be set in this constructor.
   * </p>
   * 
   */
  public BitString()
  {
    super();
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(3);
    this.setTagNumber(3);
    this.numUnusedBits = 0;
  }

  /**
   * Constructs an empty {@link BitString} by a given parameter of type String.
   * The parameter name will be set as the name of this {@link ASN1Object}. This
   * may be useful for the instances of this class as a part of a container,
   * since the instances can be differentiated by the name attribute returned by
   * <ul>
   * <li>getName()</li>
   * </ul>
   * method.
   * 
   * 
   */
  public BitString(String name)
  {
    super(name);
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(3);
    this.setTagNumber(3);
    this.numUnusedBits = 0;
  }

  /**
   * Constructs a {@link BitString} by given parameters of type {@link String}
   * and {@link Object}. This constructor assigns the underlying value of the
   * {@link BitString} at the same time, if it is a byte array.
   * 
   * @param name
   *          name of the {@link BitString}
   * @param value
   *          value of the {@link BitString}
   * 
   */
  public BitString(String name, Object value)
  {
    super(name);
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(3);
    this.setTagNumber(3);
    this.numUnusedBits = 0;
    if (value instanceof byte[])
    {
      this.setValue(value);
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * The content of this object is set by using a byte array.
   * </p>
   * 
   * @param value
   *          an object representing the value to set
   * 
   */
  public void setValue(Object value)
  {
    this.value = (byte[]) value;
  }

  /**
   * {@inheritDoc}
   * <p>
   * The value is returned as a byte array.
   * </p>
   * 
   * @return the value of this object
   * 
   */
  public Object getValue()
  {
    return this.value;
  }

  /**
   * Sets the number of unused bits in the {@link BitString}, in order to be
   * encoded and decoded.
   * 
   * @param nub
   *          number of unused bits to set.
   * 
   */
  public void setNumberOfUnusedBits(int nub)
  {
    this.numUnusedBits = nub;
  }

  /**
   * Returns the number of unused bits in the {@link BitString}.
   * 
   * @return number of unused bits.
   * 
   */
  public int getNumberOfUnusedBits()
  {
    return this.numUnusedBits;
  }

  /**
   * {@inheritDoc}
   * 
   * @throws DecodeException
   *           if the decoding process is unable to decode the data
   * 
   * @param data
   *          a byte array containing the data to be decoded
   * 
   */
  public void decode(byte[] data) throws DecodeException
  {
    TagInfo tagInfo = this.getTagInfo(data, 0);
    if (tagInfo == null)
    {
      throw (new DecodeException());
    }
    // The decoded tag must match this object's tag class, method, number and type exactly, so
    // tagging has to be configured before decode is called.
    if (tagClass != tagInfo.tagClass)
    {
      throw (new DecodeException());
    }
    if (tagMethod != tagInfo.tagMethod)
    {
      throw (new DecodeException());
    }
    if (tagNumber != tagInfo.tagNumber)
    {
      throw (new DecodeException());
    }
    // Under implicit tagging getTagInfo never reads the universal type, so the type comparison is
    // skipped.
    if ((tagMethod != 1) && (type != tagInfo.type))
    {
      throw (new DecodeException());
    }

    // Trailing bytes after the element are rejected, so data must hold exactly one TLV.
    if ((tagInfo.contentIndex + tagInfo.contentLength) != data.length)
    {
      throw (new DecodeException());
    }

    // An empty content is treated as zero unused bits here and is rejected further down.
    this.numUnusedBits = (tagInfo.contentLength > 0) ? data[tagInfo.contentIndex] : 0;

    if (this.numUnusedBits < 0 || this.numUnusedBits > 7)
    {
      throw (new DecodeException());
    }

    if (tagInfo.contentLength > 1)
    {
      this.value = new byte[tagInfo.contentLength - 1];
      System.arraycopy(data, tagInfo.contentIndex + 1, this.value, 0, tagInfo.contentLength - 1);
    }
    else
    {
      // One octet holding a zero unused-bit count, with no value bytes, decodes to an empty
      // value. Zero-length contents are rejected.
      if (tagInfo.contentLength == 1 && this.numUnusedBits == 0) // contents are "00"
      {
        this.value = new byte[0];
      }
      else
      {
        throw (new DecodeException());
      }
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is overwritten in this class since the first content octet of
   * a bit string holds the number of unused bits, followed by the value bytes.
   * </p>
   * 
   */
  protected byte[] getContentEncoding()
  {
    if (this.value == null)
    {
      trace("BitString." + getName() + ".getContentEncoding: value not set, returning null");
      return null;
    }
    // Example: value {0x61} with 0 unused bits encodes to contents 00 61.
    byte[] x = new byte[this.value.length + 1];
    x[0] = (byte) this.numUnusedBits;
    System.arraycopy(this.value, 0, x, 1, this.value.length);
    trace("BitString." + getName() + ".getContentEncoding: returning a " + x.length
        + " length byte array");
    return x;
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method returns {@link String}s belong to the {@link BitString} type in
   * a special way.
   * </p>
   * 
   */
  public String toString()
  {
    if (this.value != null)
    {
      return new String(super.toString() + " length =\t" + this.value.length);
    }
    else
    {
      return new String(super.toString());
    }
  }

  public static void main(String[] args) throws DecodeException
  {

    // Sample: BIT STRING of length 6, with 0 unused bits and five value bytes.
    byte[] data = {
        3, 6, 0, 97, 116, 105, 100, 0
    };

    BitString bitString = new BitString("TestBitString");
    bitString.decode(data);
    System.out.println(bitString.toString());
    data = bitString.getEncoded();
    for (int index = 0; index < data.length; index++)
    {
      System.out.println(Integer.toString((data[index] & 0xff), 16));
    }
  }

} // Bitstring Class
