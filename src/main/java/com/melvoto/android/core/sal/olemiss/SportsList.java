/*
 * A paginated response carrying a list of sports entries. The list is read and written through
 * getList and setList, although the stored field is named data.
 */
package com.melvoto.android.core.sal.olemiss;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

import java.util.ArrayList;

public class SportsList extends PaginatedServiceResponse {

  private ArrayList<SportsBean> data;

  public ArrayList<SportsBean> getList() {
    return data;
  }

  public void setList(ArrayList<SportsBean> data) {
    this.data = data;
  }
}
