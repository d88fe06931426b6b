/*
 * Exposes an XMLSignatureFactory that delegates every method to Santuario's DOM factory and
 * changes only the XMLSignature results. Signatures built or unmarshalled here are wrapped in
 * DOMXMLSignature, whose package-private constructor this factory can reach. Callers build
 * references, SignedInfo and transforms here as usual, then cast the signature to DOMXMLSignature
 * to set its signer before calling sign. References, methods and other parts come back as the
 * delegate's own objects, so they combine directly with the signatures it creates.
 */
package com.pelnovia.xml.dsig.internal.dom;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/**
 * XMLDSigRI'nin "DOM" fabrikasi: her nesneyi Santuario'nun fabrikasi uretir, olusturulan ve
 * cozumlenen imzalar DOMXMLSignature ile sarilir.
 */
public class DOMXMLSignatureFactory extends XMLSignatureFactory {

	/**
	 * Built with an explicit XMLDSigRI provider instance, so the delegate is Santuario's
	 * implementation rather than whichever DOM factory the installed providers resolve to. One
	 * delegate serves all calls of this factory.
	 */
	private final XMLSignatureFactory fab = XMLSignatureFactory.getInstance("DOM", new org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI());

	/**
	 * The delegate builds the signature from si and ki; wrapping it adds the signer hook without
	 * changing its content.
	 */
	public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
		return new DOMXMLSignature(fab.newXMLSignature(si, ki));
	}

	public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
		return new DOMXMLSignature(fab.newXMLSignature(si, ki, objects, id, signatureValueId));
	}

	/**
	 * Unmarshalled signatures are wrapped too, but validating them only delegates, so wrapping
	 * changes nothing for verification.
	 */
	public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
		return new DOMXMLSignature(fab.unmarshalXMLSignature(context));
	}

	public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
		return new DOMXMLSignature(fab.unmarshalXMLSignature(xmlStructure));
	}

	/**
	 * These are returned unwrapped: only signatures need the signer hook, and the delegate's
	 * signature is later built from these same objects.
	 */
	public Reference newReference(String uri, DigestMethod dm) {
		return fab.newReference(uri, dm);
	}

	public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
		return fab.newReference(uri, dm, transforms, type, id);
	}

	public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id, byte[] digestValue) {
		return fab.newReference(uri, dm, transforms, type, id, digestValue);
	}

	public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, Data result, List transforms, String type, String id) {
		return fab.newReference(uri, dm, appliedTransforms, result, transforms, type, id);
	}

	/**
	 * The SignatureMethod in SignedInfo decides which Signature service Santuario requests at
	 * signing. For an RSA-SHA256 method it asks for SHA256withRSA, and DOMXMLSignature's provider
	 * serves only the five RSA names it lists.
	 */
	public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
		return fab.newSignedInfo(cm, sm, references);
	}

	public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
		return fab.newSignedInfo(cm, sm, references, id);
	}

	public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
		return fab.newXMLObject(content, id, mimeType, encoding);
	}

	public Manifest newManifest(List references) {
		return fab.newManifest(references);
	}

	public Manifest newManifest(List references, String id) {
		return fab.newManifest(references, id);
	}

	public SignatureProperty newSignatureProperty(List content, String target, String id) {
		return fab.newSignatureProperty(content, target, id);
	}

	public SignatureProperties newSignatureProperties(List properties, String id) {
		return fab.newSignatureProperties(properties, id);
	}

	public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return fab.newDigestMethod(algorithm, params);
	}

	public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return fab.newSignatureMethod(algorithm, params);
	}

	/**
	 * Transforms and canonicalization methods pass through; the canonicalization chosen in
	 * SignedInfo decides the bytes that reach the external signer.
	 */
	public Transform newTransform(String algorithm, TransformParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return fab.newTransform(algorithm, params);
	}

	public Transform newTransform(String algorithm, XMLStructure params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return fab.newTransform(algorithm, params);
	}

	public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return fab.newCanonicalizationMethod(algorithm, params);
	}

	public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return fab.newCanonicalizationMethod(algorithm, params);
	}

	public boolean isFeatureSupported(String feature) {
		return fab.isFeatureSupported(feature);
	}

	/**
	 * Reference URIs are dereferenced with the delegate's default unless the context sets its own.
	 */
	public URIDereferencer getURIDereferencer() {
		return fab.getURIDereferencer();
	}
}
