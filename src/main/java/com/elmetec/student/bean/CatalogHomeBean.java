/*
 * Groups a CatalogHomeCollection, a list of CatalogHomeListBean items and an expanded flag, and
 * carries them across Parcels. Its only constructor reads from a Parcel, so instances come from
 * CREATOR and then change through the setters.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CatalogHomeBean implements Parcelable {

  /**
   * Starts true; after a Parcel round trip any nonzero byte reads back as true.
   */
  private boolean isExpanded = true;

  private CatalogHomeCollection collection;

  private ArrayList<CatalogHomeListBean> cataList;

  private String cataNum;

  public CatalogHomeBean(Parcel in) {
    isExpanded = in.readByte() != 0;
    collection = in.readParcelable(CatalogHomeCollection.class.getClassLoader());
    // The order byte, collection, list matches writeToParcel; the list rebuilds each item through
    // CatalogHomeListBean.CREATOR and comes back null if null was written.
    cataList = in.createTypedArrayList(CatalogHomeListBean.CREATOR);
  }

  public static final Creator<CatalogHomeBean> CREATOR = new Creator<CatalogHomeBean>() {
    @Override
    public CatalogHomeBean createFromParcel(Parcel in) {
      return new CatalogHomeBean(in);
    }

    @Override
    public CatalogHomeBean[] newArray(int size) {
      return new CatalogHomeBean[size];
    }
  };

  public boolean isExpanded() {
    return isExpanded;
  }

  public void setExpanded(boolean expanded) {
    isExpanded = expanded;
  }

  public CatalogHomeCollection getCollection() {
    return collection;
  }

  public void setCollection(CatalogHomeCollection collection) {
    this.collection = collection;
  }

  public ArrayList<CatalogHomeListBean> getCataList() {
    return cataList;
  }

  public void setCataList(ArrayList<CatalogHomeListBean> cataList) {
    this.cataList = cataList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (isExpanded ? 1 : 0));
    dest.writeParcelable(collection, flags);
    dest.writeTypedList(cataList);
  }
}
