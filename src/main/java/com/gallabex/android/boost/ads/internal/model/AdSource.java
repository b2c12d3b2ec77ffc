/*
 * Identifies an ad source by unit id, platform and format. equals and hashCode both use all three,
 * which lets AdPool and AdRequestPool use it as a map key. The fields are mutable, so changing one
 * after an instance is used as a key strands that map entry. Null unit ids are equal to each other
 * through TextUtils.equals.
 */
package com.gallabex.android.boost.ads.internal.model;

import android.text.TextUtils;

public class AdSource {

  String unitId;
  int platform;
  int format;

  public String getUnitId() {
    return unitId;
  }

  public void setUnitId(String unitId) {
    this.unitId = unitId;
  }

  public void setPlatform(int platform) {
    this.platform = platform;
  }

  public int getPlatform() {
    return platform;
  }

  public void setFormat(int format) {
    this.format = format;
  }

  public int getFormat() {
    return format;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AdSource){
      AdSource s = (AdSource) o;
      return this.platform == s.platform && this.format == s.format && TextUtils.equals(unitId, s.unitId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (unitId + ";" + platform + ";" + format).hashCode();
  }

  @Override
  public String toString() {
    return hashCode() + "[" + unitId + "-" + platform + "-" + format + "]";
  }

}
