package com.pelnovia.smyy.utils;

import com.chrysalisits.crypto.LunaKey;
import com.chrysalisits.crypto.LunaTokenManager;
import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.UserRole;
import com.pelnovia.asn1.Any;
import com.pelnovia.asn1.BitString;
import com.pelnovia.asn1.Null;
import com.pelnovia.asn1.ObjectID;
import com.pelnovia.ocsp.BasicOCSPResponse;
import com.pelnovia.ocsp.ResponseData;
import com.pelnovia.x509.AlgorithmIdentifier;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Vector;

/** luna hsm ocsp class */
public class LunaOCSPFabrikasi 
{
	
	/**
	 * Shared across all calls in the JVM; the first call creates it, and the login state lasts
	 * between calls.
	 */
	private static LunaSlotManager ltm5 = null;

	/**
	 * initializes connection with luna hsm version 5
	 * @param hsmSlotId :  int luna hsm slot ID
	 * @param hsmUserPass : String luna hsm user pass
	 * @return int 0 indicating successful login, 1 error in login and 2 exception thrown
	 */
	public static int initializeLunaSA5Connection(int hsmSlotId,
			String hsmUserPass)
	{
		try
		{
			boolean res = false;
			if(ltm5 == null)
			{
				ltm5 = LunaSlotManager.getInstance();
			}
			// Login is skipped if the slot manager already reports a session, so a different slot
			// ID or password on later calls has no effect.
			if(!ltm5.isLoggedIn())
				res =  ltm5.login(hsmSlotId, UserRole.LIMITED_USER, hsmUserPass);
			else
				res = true;
			if(!res)
				return 1;
			else
				return 0;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return 2;
	}

	/** 
	 * sign a response data on luna hsm version 4 or 5 depending on lunaHSMVersion.
	 * @param respData : ResponseData, basic response data structure
	 * @param certsVec : Vector, certificate path (can be null)
	 * @param hsmSlotId : int, luna hsm slot ID
	 * @param keyAlias : String, luna hsm signing key alias
	 * @param hsmUserPass : String, luna hsm user pass
	 * @param hashAlgorithm : String, hash algorithm OID (i.e. 1.3.14.3.2.26 or 2.16.840.1.101.3.4.2.1)
	 * @param lunaHSMVersion : int, luna hsm version 4 or 5
	 * @return BasicOCSPResponse
	 */
	public static BasicOCSPResponse signResponseDataOnHSM_v2(
			ResponseData respData, 
			Vector certsVec,
			int         hsmSlotId,
			String      keyAlias,
			String      hsmUserPass, 
			String      hashAlgorithm,
			int 		lunaHSMVersion)
	{
		try
		{
			byte[] sigBytes = null;
			ObjectID sha_rsa_objId = null;
			String shaWithRSAType = null;
			String lunaProvider = null;
			
			// Only SHA-1 and SHA-256 digest OIDs are handled; any other value leaves the type
			// null, Signature.getInstance throws, and the method returns null.
			if(hashAlgorithm.equals("1.3.14.3.2.26"))
			{
				sha_rsa_objId = new ObjectID("SHA1WithRSA");
				sha_rsa_objId.setValue("1.2.840.113549.1.1.5");
				shaWithRSAType = "SHA1WithRSA";
			}
			else if(hashAlgorithm.equals("2.16.840.1.101.3.4.2.1"))
			{
				sha_rsa_objId = new ObjectID("SHA256WithRSA");
				sha_rsa_objId.setValue("1.2.840.113549.1.1.11");
				shaWithRSAType = "SHA256WithRSA";
			}
			LunaTokenManager ltm4 = null;
			if(lunaHSMVersion == 4)
			{
				ltm4 = LunaTokenManager.getInstance();
				// Version 4 logs in on every call, and signing stops if the session is not active
				// afterwards.
				ltm4.Login(hsmSlotId, 0x08000001, hsmUserPass);
				if(!ltm4.isLoggedIn())
					return null;
				LunaKey lkPriv = LunaKey.LocateKeyByAlias(keyAlias);
				lunaProvider = "LunaJCAProvider";
				Signature signer = Signature.getInstance(shaWithRSAType,lunaProvider);
				signer.initSign((PrivateKey)lkPriv);
				signer.update(respData.getEncoded());
				sigBytes = signer.sign();
			}
			else if(lunaHSMVersion == 5)
			{
				// Unlike version 4, this branch does no login; initializeLunaSA5Connection is the
				// login path shown for version 5.
				com.safenetinc.luna.provider.key.LunaKey lkPriv = com.safenetinc.luna.provider.key.LunaKey.LocateKeyByAlias(keyAlias);
				lunaProvider = "LunaProvider";
				Signature signer = Signature.getInstance(shaWithRSAType, lunaProvider);
				signer.initSign((PrivateKey)lkPriv);
				signer.update(respData.getEncoded());
				sigBytes = signer.sign();
			}
			else
				return null;
			BasicOCSPResponse basicResp = new BasicOCSPResponse("basicResp");
			Null parNull = new Null("Null_par");
			Any anyNull = new Any("Any_null");
			anyNull.setValue(parNull);
			AlgorithmIdentifier algId = new AlgorithmIdentifier("SHA_RSA");
			algId.setalgorithm(sha_rsa_objId);
			// The AlgorithmIdentifier carries an explicit NULL parameter alongside the RSA
			// signature OID.
			algId.setparameters(anyNull);
			// commitElementUpdate runs after the fields are set, for the identifier here and for
			// the response below.
			algId.commitElementUpdate();
			BitString sigBitString = new BitString("signature", sigBytes);
			basicResp.setTbsResponseData(respData);
			basicResp.setSignatureAlgorithm(algId);
			basicResp.setSignature(sigBitString);
			if(certsVec != null)
				basicResp.setCerts(certsVec);
			basicResp.commitElementUpdate();
			return basicResp;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}


}
