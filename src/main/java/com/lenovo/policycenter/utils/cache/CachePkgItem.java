/*
 * Mutable per-package pair of kill and GCM flags stored by FastCache.
 */
package com.lenovo.policycenter.utils.cache;

public class CachePkgItem  {

  public boolean 	isKill = false;
  public boolean    isGcm = false;

  public CachePkgItem(){
	  
  }
}
