/*
 * SEQUENCE OF Extension with lookup, in-place replacement and deletion by OID string, all working
 * on the vector returned by getValue.
 */
package com.pelnovia.x509;

import com.pelnovia.asn1.SequenceOf;

import java.util.Vector;

public class Extensions extends SequenceOf{
  public Extensions(String name){
    super(name, new Extension("Extension"));
  }
  /**
   * Linear scan that returns the first extension whose extnID value equals oidStr, or null when
   * none matches.
   */
  public Extension getExtensionByOID(String oidStr){
    Vector comps = (Vector)this.getValue();
    for(int i = 0; i < comps.size(); i++){
      Extension ex = (Extension)comps.elementAt(i);
      if(ex.getextnID().getValue().equals(oidStr)){
        return ex;		
      }
    }
    return null;
  }

  public void replaceExtensionByOID(String oidStr, Extension newExt){
    Vector comps = (Vector)this.getValue();
    for(int i = 0; i < comps.size(); i++){
      Extension ex = (Extension)comps.elementAt(i);
      if(ex.getextnID().getValue().equals(oidStr)){
        // Inserting at i and then removing i+1 puts newExt in the old entry's slot and keeps the
        // other extensions in order; the loop goes on, so later matches are replaced too.
        comps.add(i, newExt);	
        comps.remove(i+1);
      }
    }
  }

  public void deleteExtensionByOID(String oidStr){
    Vector comps = (Vector)this.getValue();
    for(int i = 0; i < comps.size(); i++){
      Extension ex = (Extension)comps.elementAt(i);
      if(ex.getextnID().getValue().equals(oidStr)){
        comps.remove(i);
      }
    }
  }

}
