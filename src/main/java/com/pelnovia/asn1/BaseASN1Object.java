package com.pelnovia.asn1;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * This is an abstract class implementing the definitions made in the
 * {@link ASN1Object} interface. This class has an attribute name to represent an
 * instance of an {@link ASN1Object}. Since the construction and using of an
 * {@link ASN1Object} needs these attributes, it is convienient to implement
 * them in this base class.
 * <p>
 * This class is intended to be used by the supported classes such as
 * {@link ASN1Integer}, and also intended to be used while creating own
 * constructions.
 * <p>
 * The members of this class are the tag class, the method of tagging applied
 * (if there is any taging), the tag number, the type (that is, the universal
 * tag number), the method of the construction (constructed or primitive), the
 * optionality indicator and the name of the object to be assigned by the user.
 * 
 * Also there exists methods to construct/deconstruct the object while comparing
 * with the provided {@link ASN1Object}.
 * </p>
 */
public abstract class BaseASN1Object implements ASN1Object, Serializable
{

  /**
   * Specifies the ASN.1 tag class in this particular {@link ASN1Object}. ASN.1
   * tag classes are defined by the ITU-T Recommendation X.680 | ISO/IEC
   * 8824-1:1998 as the following:
   * <blockquote> The different classes of types are distinguished by different
   * kinds of tags in their encoding: universal, application-wide, context
   * specific, and private-use. </blockquote>
   * 
   */
  protected byte tagClass = 0;

  /**
   * Specifies the tagging method that may be applied to the type. If this
   * {@link ASN1Object} is a universal tagged element, this member must be set
   * to zero ( no tagging method). The tagging methods are defined by the ITU-T
   * Recommendation X.680 | ISO/IEC 8824-1:1998 as the following:
   * <blockquote> The tagged type is derived from another type, the underlying type,
   * by changing the tag, or possibly by adding a tag if the underlying type is
   * untagged: - if it is an implicitly tagged type, the tagging method used for
   * the underlying type must not have been explicit; - if it is an explicitly
   * tagged type, the underlying type may have any tagging method. </blockquote>
   * 
   * Therefore, this member may be zero for a universal tagged element, and one
   * of {@link Constants#IMPLICIT} or {@link Constants#EXPLICIT} else.
   * 
   */
  protected int tagMethod = 0;

  /**
   * Specifies the tag number in this particular {@link ASN1Object}. A tag
   * number may belong to a universal (UNIV) ASN.1 type or an application
   * specific tagged object defined on the basis of an ASN.1 module.
   * <blockquote> The tag number of any
   * value notation is denoted UNIV (see clause 31) if the notation refers to a
   * type (or value of a type) defined in the Specification of Basic Notation,
   * APPL otherwise. A UNIV tag can only be used with the built-in type or value
   * with which it is associated. </blockquote>
   * 
   * <p>
   * Note: INTEGER type, for example, always have the same tag number of
   * {@link Constants#INTEGER 0x02}, whereas a tagged VersionNumber defined as follows
   * <blockquote>
   * 
   * <pre>
   * VersionNumber ::= [1] EXPLICIT INTEGER
   * </pre>
   * 
   * </blockquote> The VersionNumber type has a tagNumber of 0x01, and is context
   * specific (APPL) according to the definition made in ITU-T Recommendation
   * X.208.
   * </p>
   * <p>
   * Tag number is either a constant for universal tagged objects (i.e. IA5
   * string has 0x16), or the part between brackets, in any other case.
   * </p>
   * 
   */
  protected int tagNumber = -1;

  /**
   * Specifies the underlying type of an {@link ASN1Object}. An {@link ASN1Object}
   * is determined by a type of {@link Constants#EXPLICIT explicitly} tagged or
   * {@link Constants#IMPLICIT implicitly} tagged. This member specifies the
   * underlying type for both conditions. The value of this member must be the
   * universal tag number of any {@link ASN1Object}'s underlying sort type.
   * <p>
   * This is same as {@link Constants#INTEGER INTEGER}(2), for example {@link ASN1Integer}.
   * </p>
   * 
   */
  protected int type = -1;

  /**
   * Specifies the construction method of the object. Basicly, the ASN.1
   * Encoding Rules allows that a bit-stream encoding may be build up of
   * components, as it is in the data structure types. An ASN.1 data structure
   * type includes the types such as SEQUENCE, SEQUENCE OF, SET and SET OF. Each
   * component of a data structure may be any ASN.1 type, including a nested
   * data structure. Encoding rules define whether this member to be zero
   * (primitive) or one (constructed) for the corresponding ASN.1 type.
   * 
   */
  protected boolean constructed = false;

  /**
   * Defines whether this {@link ASN1Object} is OPTIONAL or MANDATORY. The
   * default is false, meaning that, this {@link ASN1Object} is MANDATORY by
   * default.
   * 
   */
  protected boolean optional = false;

  /**
   * Defines a systematic name for this {@link ASN1Object}. The name may be the
   * identifier of the corresponding ASN.1 type i.e. UUID3 for,
   * <blockquote>
   * 
   * <pre>
   *      UUID3 ::= OCTET STRING (SIZE(16))
   * </pre>
   * 
   * </blockquote> Or, the name may even be the position of the corresponding
   * {@link ASN1Object} in the parent container, such as index in the parent
   * sequence.
   * 
   */
  private String name;

  /**
   * If this flag is set to true, some debug messages will be displayed while
   * processing the encoded data.
   */
  private static boolean TRACE = false;

  // Tagging method assumed for non-universal tags while decoding; 1 forces implicit
  protected int forcedTagMethod = 0;

  // Tagging method of the inner (additional) tag
  protected int internalTagMethod = 0;

  /**
   * Set on objects built as members of a CHOICE; the flag itself is not read anywhere in this
   * class.
   */
  protected boolean choice = false;

  /**
   * When not -1, replaces tagNumber in getTagNumber() and in the outer tag octet of an explicit
   * encoding, so the same object can be carried under a different outer tag.
   */
  protected int externalTagNumber = -1;

  /**
   * Backs isDefaultValue() in this class; subclasses with their own default handling override both
   * accessors and ignore it.
   */
  protected boolean objectHasDefaultValue = false;

  /**
   * Constructs a new {@link ASN1Object} instance with no set values. All values
   * must be set before using this {@link ASN1Object}.
   * 
   */
  public BaseASN1Object()
  {
  }

  /**
   * Constructs a new {@link ASN1Object} instance and sets the name of the
   * instance. All other values must be set before using this {@link ASN1Object}.
   * 
   * @param name
   *          the name of the {@link ASN1Object} instance
   * 
   */
  public BaseASN1Object(String name)
  {
    this.name = name;
  }

  /**
   * Constructs a new {@link ASN1Object} instance, sets the name of the instance
   * and the underlying value. All other values must be set before using this
   * {@link ASN1Object}.
   * 
   * @param name
   *          the name of the {@link ASN1Object} instance
   * @param value
   *          the value of the {@link ASN1Object} instance
   * 
   */
  public BaseASN1Object(String name, Object value)
  {
    this.name = name;
    // This runs before the subclass constructor body, so an override of setValue sees subclass
    // fields not yet initialised, and a subclass constructor that runs later can overwrite what it
    // stores.
    setValue(value);
  }

  // set name
  public void setName(String name)
  {
    this.name = name;
  }

  // get name
  public String getName()
  {
    return name;
  }

  // setTagClass()
  public void setTagClass(byte tagClass)
  {
    this.tagClass = tagClass;
  }

  // getTagClass()
  public byte getTagClass()
  {
    return tagClass;
  }

  // setTagType
  public void setTaggingMethod(int method)
  {
    this.tagMethod = method;
  }

  // getTagMethod
  public int getTaggingMethod()
  {
    return tagMethod;
  }

  // check if it is implicitly tagged
  public boolean isImplicitlyTagged()
  {
    if (tagMethod == 1)
    {
      return true;
    }
    return false;
  }

  // check if it is explicitly tagged
  public boolean isExplicityTagged()
  {
    if (tagMethod == 2)
    {
      return true;
    }
    return false;
  }

  // setTagNumber
  public void setTagNumber(int tagNumber)
  {
    this.tagNumber = tagNumber;
  }

  // getTagNumber
  public int getTagNumber()
  {
    if (externalTagNumber == -1) // external value is not set, so the class is
      // treated as an ordinary object
    {
      return tagNumber;
    }
    return externalTagNumber;
  }

  // setType()
  public void setType(int objectType)
  {
    this.type = objectType;
  }

  // getType()
  public int getType()
  {
    return type;
  }

  // setConstructed()
  public void setConstructed(boolean method)
  {
    this.constructed = method;
  }

  // getConstructed()
  public boolean isConstructed()
  {
    return constructed;
  }

  // setOptional()
  public void setOptional(boolean optional)
  {
    this.optional = optional;
  }

  // getOptional()
  public boolean isOptional()
  {
    return optional;
  }

  /**
   * Does nothing here; subclasses that support DEFAULT values override it.
   */
  public void setDefaultValue(Object value)
  {
  }

  /**
   * With no separate default stored at this level, the current value stands in for the default.
   */
  public Object getDefaultValue()
  {
    return getValue();
  }

  public boolean isDefaultValue()
  {
    return objectHasDefaultValue;
  }

  public void setDefaulting(boolean val)
  {
    objectHasDefaultValue = val;
  }

  /**
   * Does nothing in this class; each concrete type overrides it to parse its own encoding.
   */
  public void decode(byte[] data) throws DecodeException
  {
  }

  /**
   * Encodes the {@link ASN1Object} into an array of bytes which is represented
   * by this particular {@link ASN1Object}. This encoding method includes the
   * rule set of the Distinguished Encoding Rules (DER).
   * <p>
   * Many of the ASN.1 encoding rules may not be applied on a bit-stream due to
   * it is not a character string. There are character string types included in
   * ANS.1, such as GeneralString, GeneralisedTime, GraphicString, IA5String,
   * ISO646String, NumericString, PrintableString, T61String, TeletexString,
   * UTCTime, VideotexString, VisibleString, and UniversalString, etc. For these
   * types, the bit-stream represents character-coded data. Strings of
   * larger-grained units of data, such as objects or graphic symbols,
   * represents lists of data values described elsewhere.
   * </p>
   * Rules of encoding specified in the ITU-T Recommendation X.690 | ISO/IEC
   * 8824-1:1998 are:
   * <ul>
   * <li>
   * <p>
   * <em>8.1.1 Structure of data values.</em> The bit-stream encoding of a data
   * value, without the end-of-contents component, shall consist of:
   * <ul>
   * <li>An identifier octets (see 8.1.2);</li>
   * <li>A length octets (see 8.1.3);</li>
   * <li>A contents octets (see 8.1.4);</li>
   * <li>A end-of-contents octets (see 8.1.5), if any.</li>
   * </ul>
   * </p>
   * </li>
   * <li><p>
   * <em>8.1.2 Identifier octets.</em> The tag of this particular {@link ASN1Object}
   * shall be encoded as specified in clause 8. For general information about
   * the structure of a tag, see 8.1.2. The tag of this data value shall be
   * equal to the universal tag in specification or inferred from the definition
   * that is applicable for this data value, as specified in Rec. X.680 |
   * ISO/IEC 8824-1. The identifier octets include the tag of this class, the
   * type of encoding, the type of the tag (whether the tag is in short form or
   * long form).</p>
   * </li>
   * <li>
   * <p>
   * <em>8.2.2 Identifier octets.</em> The identifier octets shall be encoded
   * as:
   * <ul>
   * <li>A single octet if the tag number is less than 31;</li>
   * <li>As a leading octet followed by one or more subsequent octets, if the
   * tag number is greater than or equal to 31.</li>
   * </ul>
   * </p>
   * </li>
   * 
   * <li>
   * <p>
   * <em>8.2.3 Length octets.</em> The length octets shall be encoded as:
   * <ul>
   * <li>One octet, for short form, see below;</li>
   * <li>Two or more octets, for long form, see below;</li>
   * <li>Three of more octets, for the indefinite form, see below;</li>
   * </ul>
   * For the long form: the bit 8 shall be set to one, and the bits 7 to 0 of
   * the first octet shall be equal to one less than the number of octets in the
   * length octets. The subsequent octets shall encode, as an unsigned binary
   * integer with bit 8 of the first octet as the most significant bit, the
   * number of octets in the contents octets.
   * <p>
   * For the short form: N octets maximum length.{0 < N < 128} The length octets
   * consist of a single octet encoded as follows; bit 8 shall be set to zero,
   * and bits 7 to 1 shall be encoded as an unsigned binary integer with bit 7
   * as the most significant.
   * </p>
   * <p>
   * For the indefinite form: The length octets indicates that the contents
   * octets are terminated by end-of-contents octets (see 8.1.5), and consist of
   * a single octets. The single octet shall have bit 8 set to one, and bits 7
   * to 1 set to zero. NOTE -- This form of length is only used when the
   * encoding is constructed. This form is not allowed for encodings following
   * the Canonical Encoding Rules and the Distinguished Encoding Rules.
   * </p></li>
   * <li>
   * <p>
   * <em>8.1.4 Contents octets.</em> These octets encode the contents of a
   * particular data value. If this particular data value has no contents, zero
   * octets shall be present, and the length octets shall have value zero. For a
   * given data value, the contents octets must represents the subtype of that
   * data value.
   * </p>
   * </li>
   * 
   * <li>
   * <p>
   * <em>8.1.5 End-of-contents octets.</em> For a data value with indefinite
   * length the contents octets shall be followed by end-of-contents octets,
   * consisting of two zero octets. For any other data, end-of-contents octets
   * shall be absent. NOTE: -- Encodings following the Basic Encoding Rules both
   * allow and parse the indefinite form of length in order that constructed,
   * character sting types and hybrids ( for example embedded types ) can be
   * transmitted without the need to prescribe correct lengths for their
   * components before any of them are encoded.
   * </p>
   * </li>
   * </ul>
   * 
   * <p>
   * For more information on Distinguished Encoding Rules, see the ITU-T
   * Recommendation X.690 | ISO/IEC 8824-1:1998.
   * </p>
   * 
   * @return an array of {@link Byte bytes} containing the encoded value of this
   *         {@link ASN1Object}.
   * 
   */
  public byte[] getEncoded()
  {
    // A null content encoding means no value is set. Only optional objects may omit themselves;
    // for a mandatory object the null reaches contents.length below and throws
    // NullPointerException.
    byte[] contents = getContentEncoding();

    if (contents == null && this.isOptional() == true)
    {
      trace("BaseASN1Object." + getName()
          + ".getEncoded: no contents for optional field, returning null");
      return null;
    }

    // Must be computed before the contents are copied, since the identifier octet, length octets
    // and contents are laid out in that order in one buffer.
    byte[] length = getLengthEncoding(contents);

    int contentLength = contents.length;

    int lengthLength = length.length;

    // Assumes a single identifier octet, so tag numbers from 31 upward, which need the multi-octet
    // form, are not supported.
    int bufferLength = 1 + lengthLength + contentLength;

    byte[] buffer = new byte[bufferLength];

    if (this.tagMethod == 0)
    {
      // An untagged object carries its universal type as its tag number, so tagNumber is
      // overwritten here as a side effect of encoding.
      this.tagNumber = this.type;
    }

    if ((this.internalTagMethod == 0))
    {
      // For explicit tagging the inner octet carries only the universal type. The context or
      // application tag is added later as an outer wrapper.
      if (this.tagMethod == 2)
        buffer[0] = (byte) (this.type);
      else
        buffer[0] = (byte) (this.tagClass | this.tagNumber);
    }
    else if (this.internalTagMethod == 1)
    {
      // Internal method 1 keeps the class and tag number on the inner octet even when an outer
      // explicit tag follows, giving a doubly tagged encoding.
      buffer[0] = (byte) (this.tagClass | this.tagNumber);
    }
    else
      buffer[0] = (byte) (this.type);

    // set constructed value
    if (this.constructed)
    {
      // Bit 6 (0x20) marks the constructed form; it is ORed in after the class and number so it
      // survives either tag choice above.
      buffer[0] = (byte) (buffer[0] | 0x20);
    }

    int idx = 1;

    // append length octets
    System.arraycopy(length, 0, buffer, idx, lengthLength);

    idx += lengthLength;

    // append data octets
    System.arraycopy(contents, 0, buffer, idx, contentLength);

    // Explicit tagging wraps the whole inner TLV as the contents of a new constructed element.
    // Example: a 3-byte inner TLV under [1] gives A1 03 followed by those 3 bytes when the class
    // is context (0x80).
    if (this.tagMethod == 2)
    {
      // get length octets
      length = getLengthEncoding(buffer);

      // Create new buffer with room for the outer tag and its length octets
      lengthLength = 1 + length.length + buffer.length;
      // Here lengthLength is reused to hold the total size of the wrapped buffer, not the size of
      // the length octets.
      byte[] tmp = new byte[lengthLength];

      if (this.externalTagNumber == -1) // tag number is not set externally
      {
        // The outer tag of an explicit encoding is always constructed, because it contains a
        // complete TLV.
        tmp[0] = (byte) (this.tagClass | 0x20 | this.tagNumber);
      }
      else
      {
        tmp[0] = (byte) (this.tagClass | 0x20 | this.externalTagNumber);
      }
      // set length octets
      System.arraycopy(length, 0, tmp, 1, length.length);

      // copy content to new buffer
      System.arraycopy(buffer, 0, tmp, 1 + length.length, buffer.length);

      // replace buffer with new buffer
      buffer = tmp;
    }

    // return the buffer
    return buffer;
  }

  /**
   * gets the tag's data, length and content indexes from the bytes of data
   * starting from the given index.
   */
  public TagInfo getTagInfo(byte[] data, int index)
  {
    // Every malformed or truncated input yields null rather than an exception. Callers turn null
    // into DecodeException.
    if (data == null || index < 0 || index >= data.length)
    {
      return null;
    }

    TagInfo tagInfo = new TagInfo();

    tagInfo.tagIndex = index;

    tagInfo.tagMethod = 0;

    // The top two bits select the class (0x00 universal, 0x40 application, 0x80 context, 0xC0
    // private). Because tagClass is a byte, 0x80 and 0xC0 read as -128 and -64.
    tagInfo.tagClass = (byte) (data[index] & 0xc0);

    // Only the low five bits are read, so the high-tag-number form (0x1F followed by more octets)
    // is not decoded.
    tagInfo.tagNumber = data[index] & 0x1f;

    // Every class, universal or not, falls into the same branch. The switch exists only to group
    // them.
    switch (tagInfo.tagClass) // get the tag class
    {
      case (byte) 0x00: // Universal class
      default: // phony classes

        // check for Phony Universal class
        if ((data[index] & 0x20) != 0)
        {
          // A constructed non-universal tag is taken as an explicit wrapper unless the object
          // forces implicit tagging. A constructed universal tag such as SEQUENCE keeps method 0.
          if (tagInfo.tagClass != 0) // this is not a Universal class; so it may be
          {
            // an explicitly tagged object
            if (this.forcedTagMethod == 1)
            {
              tagInfo.tagMethod = 1;
            }
            else
            {
              tagInfo.tagMethod = 2;

              // For explicit tagging the outer identifier and its length are skipped, so index
              // ends on the inner tag. The outer length is only checked against the buffer, never
              // stored.
              index++; // Skip over outer tag

              if (index >= data.length)
              {
                return null;
              }

              // get length
              if ((data[index] & 0x80) == 0) // This class has a short form length
              {
                index++; // Skip over the length

                // This class has a short form length
                if ((index + data[index - 1]) > data.length)
                {
                  return null;
                }
              }
              else
                // This class has a long form length
              if ((index + (data[index] & 0x7f)) >= data.length)
              {
                return null;
              }
              else
              {
                // Example: 82 01 00 has two length octets. The loop reads them from last to first
                // with weights 1 and 256, so sum = 0x00*1 + 0x01*256 = 256.
                int numLengthOctets = data[index] & 0x7f;
                int sum = 0;

                for (int i = 0; i < numLengthOctets; i++)
                {
                  int j = data[index + numLengthOctets - i];
                  // Java bytes are signed, so an octet of 0x80 or above reads as negative and is
                  // shifted back into 0..255.
                  if (j < 0)
                  {
                    j += 256;
                  }
                  sum += j * Math.pow(256, i);
                }
                // The declared length must fit in what follows the length octets. A negative sum
                // means the int overflowed on more than about three length octets.
                if (sum < 0 || sum > data.length - index - numLengthOctets - 1)
                {
                  return null;
                }
                index = index + (data[index] & 0x7f) + 1; // Skip over the length
              }
              // Records where the inner TLV starts inside an explicit wrapper. For other tagging
              // this field keeps its default.
              tagInfo.internalTagIndex = index;
            }
          }
        }
        else // Tag class not Universal and phony universal flag not set
        if (tagInfo.tagClass != 0)
        {
          // A primitive non-universal tag can only be implicit, so there is no inner type octet to
          // read.
          tagInfo.tagMethod = 1;
        }
        if (index >= data.length)
        {
          return null;
        }
        // Under implicit tagging the octet holds the replacement tag, not the universal type, so
        // type is left unset and the decode methods skip the type check.
        if (tagInfo.tagMethod != 1)
        {
          tagInfo.type = data[index] & 0x1f; // strip off the tag class
        }
        switch (tagInfo.tagMethod)
        {
          // With only a default label, every tag method falls through to the length parsing below.
          default:

            // skip over the unknown tag
            index += 1;

            if (index >= data.length)
            {
              return null;
            }

            // Get the length

            if ((data[index] & 0x80) == 0x00)
            {
              // Short form: bit 8 clear and the low seven bits give the length directly, 0 to 127.
              tagInfo.contentLength = data[index++] & 0x7F;

              if ((index + data[index - 1]) > data.length)
              {
                return null;
              }
            }
            else if ((index + (data[index] & 0x7F)) >= data.length)
            {
              return null;
            }
            else // long form length
            {
              int numLengthOctets = data[index] & 0x7f;
              int sum = 0;

              for (int i = 0; i < numLengthOctets; i++)
              {
                int j = data[index + numLengthOctets - i];
                if (j < 0)
                {
                  j += 256;
                }
                sum += j * Math.pow(256, i);
              }
              if (sum < 0 || sum > data.length - index - numLengthOctets - 1)
              {
                return null;
              }

              // The length is read a second time, big-endian. This second value is the one stored,
              // and it is checked against the bytes left after the length octets.
              tagInfo.contentLength = 0;

              int lengthOctets = data[index++] & 0x7F; // Skip over the length octet

              if (((index - 1) + lengthOctets) > data.length)
              {
                return null;
              }

              for (int i = 0; i < lengthOctets; i++)
              {
                // Example: length octets 82 01 F4 give (0x01 << 8) | 0xF4 = 500.
                tagInfo.contentLength = (tagInfo.contentLength << 8) | (data[index++] & 0xFF);
              }

              if (tagInfo.contentLength < 0 || tagInfo.contentLength > data.length - index)
              {
                return null;
              }
            }

            // contentIndex points to the first content octet. For explicit tagging this is inside
            // the inner TLV, so callers see the inner type and inner contents.
            tagInfo.contentIndex = index;

            return tagInfo;
        } // end inner switch
    } // end outer switch
  }

  /**
   * This method takes the content length encoding of the component as argument
   * and processes them with respect to Basic Encoding Rules and returns them in
   * form of an array of bytes.
   * <p>
   * According to the ASN.1 definition made in X.209, the length octets may be
   * encoded in one of 4 forms:
   * <ul>
   * <li>Indefinite form</li>
   * <li>Short form</li>
   * <li>Long form</li>
   * <li>Reserved form</li>
   * </ul>
   * </p>
   * <p>
   * For the indefinite form: The length octets indicates that the contents
   * octets are terminated by end-of-contents octets, and consist of a single
   * octet. The single octet shall have bit 8 set to one, and bits 7 to 1 set to
   * zero.
   * </p>
   * <p>
   * For the short form: Less than 128 length octets. The length octets consist
   * of a single octet encoded as follows; bit 8 shall be set to zero, and bits
   * 7 to 1 shall be encoded as an unsigned binary integer with bit 7 as the
   * most significant. For the short form length octets, bit 8 shall be 0, and
   * bit 7 to 1 shall encode the number n of contents octets as an binary
   * unsigned integer with bit 7 as the most significant.
   * 
   * <p>
   * For the long form: Equal to or greater than 128 length octets. In the long
   * form, the bit 8 shall be set to one, and the bits 7 to 1 of the first octet
   * shall be equal to N, the subsequent N octets shall encode, as an unsigned
   * binary integer with bit 8 of the first octet as the most significant, the
   * number n of contents octets.
   * </p>
   * <p>
   * The reserved form is not used yet, this might be used later.
   * 
   * @param contents
   *          content octets of this {@link ASN1Object}.
   * @return an array of length encoding octets.
   * 
   */
  protected byte[] getLengthEncoding(byte[] contents)
  {
    // With no contents the length is encoded as the single octet 0.
    if (contents == null)
    {
      byte llb[] = new byte[1];
      llb[0] = 0;
      return llb;
    }

    // to show the length of the contents
    byte llb[]; // octets for the length of the length
    int cl; // content length
    cl = contents.length;

    // short form, if content length can fit into 7 bits
    if (cl < 128)
    {
      // length octet
      llb = new byte[1]; // length length
      llb[0] = (byte) cl;
    }
    else
    // content length does not fit into 7 bits
    {
      // The length goes through a decimal string only to reach BigInteger's two's-complement byte
      // form.
      String ls = Integer.toString(cl); // length string
      BigInteger bi = new BigInteger(ls); // BigInteger for length
      llb = bi.toByteArray(); // length/length byte array

      // drop the leading sign octet
      if (llb[0] == 0)
      {
        byte tmp[] = new byte[llb.length - 1];
        System.arraycopy(llb, 1, tmp, 0, tmp.length);
        llb = tmp;
      }

      // length byte array for the returned length byte array
      byte tmp[] = new byte[llb.length + 1];

      // length of length
      tmp[0] = (byte) (0x80 | llb.length);

      // llb is been added the first element/tag
      System.arraycopy(llb, 0, tmp, 1, llb.length);
      llb = tmp; // llb is now the returned length byte array
    }

    return llb;

  }

  /**
   * This method processes the content of this {@link ASN1Object} and returns
   * them in form of an array of bytes.
   * <p>
   * This method will generally be overwritten by the supported classes.
   * </p>
   * 
   * @return null
   * 
   */
  protected byte[] getContentEncoding()
  {
    return null;
  }

  /**
   * Returns a {@link String} representation of this {@link ASN1Object}.
   * 
   * @return String representation of the {@link ASN1Object}.
   * 
   */
  public String toString()
  {
    String x = new String("[");

    // tagClass is a signed byte, so application is 64, context is -128 and private is -64. Any
    // other value prints as Universal.
    switch (this.tagClass)
    {
      case 64:
        x = x.concat("Application ");
        break;
      case -128:
        x = x.concat("Context ");
        break;
      case -64:
        x = x.concat("Private ");
        break;
      default:
        x = x.concat("Universal ");
        break;
    }

    switch (this.tagMethod)
    {
      case 1:
        x = x.concat("Implicit ");
        break;
      case 2:
        x = x.concat("Explicit ");
        break;
    }

    if (this.tagClass == 0)
    {
      // Only the universal types listed get a name. Any other universal number adds no label.
      switch (this.tagNumber)
      {
        case 3:
          x = x.concat("Bit string");
          break;
        case 22:
          x = x.concat("IA5 string");
          break;
        case 2:
          x = x.concat("Integer");
          break;
        case 5:
          x = x.concat("NULL");
          break;
        case 6:
          x = x.concat("OID");
          break;
        case 19:
          x = x.concat("Printable\tstring");
          break;
        case 16:
          x = x.concat("Sequence");
          break;
        case 17:
          x = x.concat("Set");
          break;
        case 20:
          x = x.concat("T61 string");
          break;
        case 23:
          x = x.concat("UTC Time");
          break;
        case 4:
          x = x.concat("Octet string");
          break;
      }
    }
    else
    {
      x = x.concat(Integer.toString(this.tagNumber));
    }

    x = x.concat(" " + this.getName() + "]");

    return x;
  }

  /**
   * This method is used for debugging purposes. It displays the hex
   * values of the encoded objects.
   */
  protected void hexDump(byte[] data)
  {
    for (int i = 0; i < data.length; i++)
    {
      int j = (data[i] & 0xff);
      if (j < 16)
      {
        System.out.print("0" + Integer.toString(j, 16) + " ");
      }
      else
      {
        System.out.print(Integer.toString(j, 16) + " ");
      }
      // Prints an extra space after every 8 bytes and a line break after every 16.
      if ((i + 1) % 8 == 0)
      {
        System.out.print(" ");
      }
      if ((i + 1) % 16 == 0)
      {
        System.out.println("");
      }
    }
    System.out.println("");
  }

  public void setForcedTagMethod(int ftm)
  {
    this.forcedTagMethod = ftm;
  }

  public int getForcedTagMethod()
  {
    return this.forcedTagMethod;
  }

  public void setInternalTagMethod(int itm)
  {
    this.internalTagMethod = itm;
  }

  public int getInternalTagMethod()
  {
    return this.internalTagMethod;
  }

  public void setChoice(boolean isAChoiceObject)
  {
    this.choice = isAChoiceObject;
  }

  public boolean isChoice()
  {
    return this.choice;
  }

  public void setExternalTagNumber(int etn)
  {
    this.externalTagNumber = etn;
  }

  public int getExternalTagNumber()
  {
    return this.externalTagNumber;
  }

  protected static void trace(String str)
  {
    if (TRACE)
    {
      System.out.println(str);
    }
  }
}
