package com.pelnovia.asn1;

import java.math.BigInteger;

/**
 * This {@link ASN1Object} class represents the {@link Constants#ENUMERATED}
 * {@link ASN1Object}s.
 * <p>
 * In X.690, the {@link Constants#ENUMERATED} type and value is encoded in the
 * same way as the {@link ASN1Integer} type.
 * </p>
 */
public class Enumerated extends BaseASN1Object
{

  /**
   * The {@link BigInteger} member holds the enumerated value.
   */
  private BigInteger value;

  /**
   * Used for DEFAULT handling. getValue falls back to it when no value is set.
   */
  private BigInteger defaultValue;

  /**
   * Constructs an empty {@link Enumerated} with an empty name. This
   * constructor also sets the tag properties of the {@link Enumerated} object.
   * 
   */
  public Enumerated()
  {
    // This constructor sets the name to an empty string instead of leaving it null, unlike the
    // no-argument constructors of the other types.
    super("");
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(10);
    this.setTagNumber(10);
  }

  /**
   * Constructs an empty {@link Enumerated} declaration with a name specified by
   * the name parameter. The name attribute may be necessary for application to
   * identify the {@link Enumerated} objects as a part of a {@link Sequence}.
   * 
   * @param name
   *          name of the {@link Enumerated}
   * 
   */
  public Enumerated(String name)
  {
    super(name);
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(10);
    this.setTagNumber(10);
  }

  /**
   * Constructs an {@link Enumerated} declaration with underlying specified
   * value parameter by using its name parameter.
   * 
   * @param name
   *          name of the {@link Enumerated}
   * @param value
   *          underlying value of the {@link Enumerated}
   * 
   */
  public Enumerated(String name, Object value)
  {
    super(name);
    this.setTagClass((byte) 0);
    this.setTaggingMethod(0);
    this.setType(10);
    this.setTagNumber(10);
    this.setValue(value);
  }

  /**
   * {@inheritDoc}
   * 
   * @param value
   *          an object representing the value to set
   * 
   */
  public void setValue(Object value)
  {
    if (value instanceof BigInteger)
    {
      this.value = (BigInteger) value;
    }
    // Strings are parsed as decimal. A malformed string throws NumberFormatException. Any other
    // value type is ignored and leaves the current value.
    if (value instanceof String)
    {
      this.value = new BigInteger((String) value);
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * Returns the value, or the default value if no value is set.
   * <p>
   * 
   * @return the value of this {@link Enumerated}
   * 
   */
  public Object getValue()
  {
    if (this.value != null)
    {
      return this.value;
    }

    if (this.defaultValue != null)
    {
      return this.defaultValue;
    }

    return null;
  }

  /**
   * This method sets a default value for this {@link Enumerated}.
   * 
   * @param value
   *          default value of the {@link Enumerated}
   * 
   */
  public void setDefaultValue(Object value)
  {
    if (value instanceof BigInteger)
    {
      this.defaultValue = (BigInteger) value;
    }
    if (value instanceof String)
    {
      this.defaultValue = new BigInteger((String) value);
    }
  }

  /**
   * This method returns the default value of this {@link Enumerated}.
   * 
   * @return default value of the {@link Enumerated}
   * 
   */
  public Object getDefaultValue()
  {
    return this.defaultValue;
  }

  /**
   * This method determines whether this {@link Enumerated} has its default value
   * or not.
   * 
   * @return <code>true</code> if this {@link Enumerated} has default value,
   *         <code>false</code> else.
   * 
   */
  public boolean isDefaultValue()
  {
    if (defaultValue == null)
    {
      return false;
    }
    // An unset value counts as holding the default, so an encoder can omit the field.
    if (value == null && defaultValue != null)
    {
      return true;
    }
    if (value != null && defaultValue != null)
    {
      BigInteger currentValue = value;
      BigInteger defaultVal = defaultValue;
      if (currentValue.equals(defaultVal))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   * 
   * @throws DecodeException
   *           if {@link Enumerated} is unable to decode using the data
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
    if ((tagMethod != 1) && (type != tagInfo.type))
    {
      throw (new DecodeException());
    }

    // The TLV must fill data exactly; trailing bytes are rejected.
    if ((tagInfo.contentIndex + tagInfo.contentLength) != data.length)
    {
      throw (new DecodeException());
    }

    if (tagInfo.contentLength == 0)
    {
      throw (new DecodeException());
    }

    byte[] integerBytes = new byte[tagInfo.contentLength];
    System.arraycopy(data, tagInfo.contentIndex, integerBytes, 0, tagInfo.contentLength);
    // Contents are read as a signed two's-complement integer. Zero-length contents are rejected
    // above with DecodeException.
    this.value = new BigInteger(integerBytes);
  }

  /**
   * {@inheritDoc}
   * <p>
   * The value is encoded in the two's complement binary form, as an
   * {@link ASN1Integer} is.
   * </p>
   * 
   */
  protected byte[] getContentEncoding()
  {
    if (this.value == null)
    {
      // Only the explicit value is encoded. A default alone yields null, so the field is left out
      // when it is optional.
      return null;
    }
    // Two's-complement minimal form. Example: 128 encodes as 00 80, so it is not read back as
    // negative.
    return this.value.toByteArray();
  }

  /**
   * {@inheritDoc}
   * 
   */
  public String toString()
  {
    if (this.value != null)
    {
      return new String(super.toString() + " value = " + this.value.toString());
    }
    else
    {
      return new String(super.toString());
    }
  }
}
