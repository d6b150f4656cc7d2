/*
 * Holds one result set of accelerate-app configuration: two long tags and two lists of
 * ApkConfBean, exposed through plain getters and setters with no logic or checks.
 */
package com.lenovo.performance.whitelist;

import java.util.List;

public class AccelerateApkResultBean {
  /** 上次清理的标记 */
  private long lastintag;
  /** 本次过期天数的标记 */
  private long expiredtag;
  /** list to be displayed */
  private List<ApkConfBean> accApks;
  /**
   * Kept apart from accApks; each list setter stores the caller's list reference as given, and a
   * getter returns null until its setter has been called.
   */
  private List<ApkConfBean> expiredAccApks;

  public List<ApkConfBean> getAccApks() {
    return accApks;
  }

  public List<ApkConfBean> getExpiredAccApks() {
    return expiredAccApks;
  }

  public long getExpiredtag() {
    return expiredtag;
  }

  public long getLastintag() {
    return lastintag;
  }

  public void setAccApks(List<ApkConfBean> list) {
    accApks = list;
  }

  public void setExpiredAccApks(List<ApkConfBean> list) {
    expiredAccApks = list;
  }

  public void setExpiredtag(long arg) {
    expiredtag = arg;
  }

  public void setLastintag(long arg) {
    lastintag = arg;
  }


}
