package com.pelnovia.xml.dsig.internal.dom;

/**
 * XML imza saglayicisi (jsr105Provider). Santuario'nun JSR-105 saglayicisinin tum servislerini
 * (KeyInfoFactory, donusumler, kanonik hale getirme) aynen alir; yalnizca "DOM" XMLSignatureFactory
 * olarak, imzalari DOMXMLSignature ile saran DOMXMLSignatureFactory verilir.
 */
public final class XMLDSigRI extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public XMLDSigRI() {
		super("PelnoviaXMLDSig", "1.0", "Pelnovia XMLDSig (DOM XMLSignatureFactory, Santuario uzerinde)");
		putAll(new org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI());
		// Put after putAll so that this entry replaces the Santuario class name that putAll copied
		// under the same key.
		put("XMLSignatureFactory.DOM", DOMXMLSignatureFactory.class.getName());
	}
}
