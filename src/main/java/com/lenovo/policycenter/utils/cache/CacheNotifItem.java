/*
 * Holds a notification flag and the millisecond time FastCache set it.
 */
package com.lenovo.policycenter.utils.cache;

public class CacheNotifItem  {
  public boolean notif = false;
  public long time = 0l;

  public CacheNotifItem(){
	  
  }
}
