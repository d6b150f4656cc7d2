/*
 * Holds a sensor flag and the millisecond time FastCache set it.
 */
package com.lenovo.policycenter.utils.cache;

public class CacheSensorItem  {
  public boolean sensor = false;
  public long time = 0l;

  public CacheSensorItem(){
	  
  }

}
