/*
 * Plain data holder for one app configuration entry: package name, certificate md5 text, app name
 * and a configurable flag. Each field has a bare getter and setter with no validation, and these
 * entries fill the lists held by AccelerateApkResultBean.
 */
package com.lenovo.performance.whitelist;

public class ApkConfBean {
  private String packagename;
  private String certmd5;
  private String appname;
  /**
   * Defaults to false until setConfigurable is called; string fields default to null.
   */
  private boolean configurable;

  public String getAppname() {
    return this.appname;
  }

  public String getCertmd5() {
    return this.certmd5;
  }


  public String getPackagename() {
    return this.packagename;
  }

  public boolean isConfigurable() {
    return this.configurable;
  }

  public void setAppname(String appname) {
    this.appname = appname;
  }

  public void setCertmd5(String certmd5) {
    this.certmd5 = certmd5;
  }

  public void setConfigurable(boolean configurable) {
    this.configurable = configurable;
  }

  public void setPackagename(String packagename) {
    this.packagename = packagename;
  }

}
