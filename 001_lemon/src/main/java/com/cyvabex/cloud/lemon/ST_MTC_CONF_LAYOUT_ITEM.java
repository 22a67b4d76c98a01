package com.cyvabex.cloud.lemon;

/**
 * One item of a conference layout (participant id, position, size and name), a native struct
 * reached through MtcConfJNI's accessors. It wraps the address from new_ST_MTC_CONF_LAYOUT_ITEM;
 * delete() frees it once.
 */
public class ST_MTC_CONF_LAYOUT_ITEM {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ST_MTC_CONF_LAYOUT_ITEM(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ST_MTC_CONF_LAYOUT_ITEM obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MtcConfJNI.delete_ST_MTC_CONF_LAYOUT_ITEM(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setId(int value) {
    MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_id_set(swigCPtr, this, value);
  }

  public int getId() {
    return MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_id_get(swigCPtr, this);
  }

  public void setX(int value) {
    MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_x_set(swigCPtr, this, value);
  }

  public int getX() {
    return MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_x_get(swigCPtr, this);
  }

  public void setY(int value) {
    MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_y_set(swigCPtr, this, value);
  }

  public int getY() {
    return MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_y_get(swigCPtr, this);
  }

  public void setW(int value) {
    MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_w_set(swigCPtr, this, value);
  }

  public int getW() {
    return MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_w_get(swigCPtr, this);
  }

  public void setH(int value) {
    MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_h_set(swigCPtr, this, value);
  }

  public int getH() {
    return MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_h_get(swigCPtr, this);
  }

  public void setName(String value) {
    MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return MtcConfJNI.ST_MTC_CONF_LAYOUT_ITEM_name_get(swigCPtr, this);
  }

  public ST_MTC_CONF_LAYOUT_ITEM() {
    this(MtcConfJNI.new_ST_MTC_CONF_LAYOUT_ITEM(), true);
  }
}
