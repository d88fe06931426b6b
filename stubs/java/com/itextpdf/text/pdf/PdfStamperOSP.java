package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the patched iText class PdfStamperOSP (not part of iText 5). Hands on to iText
 * 5.5.13.4's PdfStamper.createSignature; its appearance is wrapped in PdfSignatureAppearanceOSP.
 */
public class PdfStamperOSP
{
    private final PdfStamper stamper;
    private PdfSignatureAppearanceOSP sap;

    private PdfStamperOSP(PdfStamper stamper)
    {
        this.stamper = stamper;
    }

    public static PdfStamperOSP createSignature(PdfReader reader, OutputStream os, char pdfVersion) throws DocumentException, IOException
    {
        return new PdfStamperOSP(PdfStamper.createSignature(reader, os, pdfVersion));
    }

    public static PdfStamperOSP createSignature(PdfReader reader, OutputStream os, char pdfVersion, File tempFile, boolean append) throws DocumentException, IOException
    {
        return new PdfStamperOSP(PdfStamper.createSignature(reader, os, pdfVersion, tempFile, append));
    }

    public PdfSignatureAppearanceOSP getSignatureAppearance()
    {
        if ( sap == null )
            sap = new PdfSignatureAppearanceOSP(stamper.getSignatureAppearance());
        return sap;
    }
}
