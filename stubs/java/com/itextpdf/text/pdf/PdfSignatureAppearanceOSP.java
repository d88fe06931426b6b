package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.HashMap;

/**
 * Stand-in for the patched iText class PdfSignatureAppearanceOSP (not part of iText 5). Hands on
 * to iText 5.5.13.4's PdfSignatureAppearance. Of the old members it keeps, setCrypto only records
 * the signer certificate (signing is done outside, the key is null), setExternalDigest is a no-op
 * (the callers always set their own crypto dictionary and insert the CMS on close), and
 * setVerificationMessageUsage switches the "not verified" message layers (acro6Layers off).
 */
public class PdfSignatureAppearanceOSP
{
    private final PdfSignatureAppearance sap;

    PdfSignatureAppearanceOSP(PdfSignatureAppearance sap)
    {
        this.sap = sap;
    }

    public void setCrypto(PrivateKey privKey, Certificate[] certChain, CRL[] crlList, PdfName filter)
    {
        sap.setCertificate(certChain[0]);
    }

    public void setExternalDigest(byte[] digest, byte[] rsaData, String digestEncryptionAlgorithm)
    {
    }

    public void setVerificationMessageUsage(boolean kullan)
    {
        sap.setAcro6Layers(!kullan);
    }

    public void setImage(Image image)
    {
        sap.setImage(image);
    }

    public void setLayer2Text(String text)
    {
        sap.setLayer2Text(text);
    }

    public void setLayer2Font(Font font)
    {
        sap.setLayer2Font(font);
    }

    public void setVisibleSignature(String fieldName)
    {
        sap.setVisibleSignature(fieldName);
    }

    public void setVisibleSignature(Rectangle pageRect, int page, String fieldName)
    {
        sap.setVisibleSignature(pageRect, page, fieldName);
    }

    public void setCryptoDictionary(PdfDictionary dic)
    {
        sap.setCryptoDictionary(dic);
    }

    public void preClose(HashMap<PdfName, Integer> exclusionSizes) throws IOException, DocumentException
    {
        sap.preClose(exclusionSizes);
    }

    public InputStream getRangeStream() throws IOException
    {
        return sap.getRangeStream();
    }

    public void close(PdfDictionary update) throws IOException, DocumentException
    {
        sap.close(update);
    }
}
