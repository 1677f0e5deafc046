/*
 * Groups a version, a type code, a selection position and a list of Categories. It has getters
 * only, so its private fields can be written only by code inside the class or by reflection, and
 * otherwise each stays at its default of zero or null.
 */
package com.melvoto.android.core.sal.olemiss;

import java.util.ArrayList;

public class CategoryData {

    private int  version;

    private int  type;

    private ArrayList<Categories>  categories;

    private int  selection_based_pos;

    public ArrayList<Categories> getCategories ()
    {
        return categories;
    }

    public int getSelection_based_pos() {
        return selection_based_pos;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [categories = "+categories+", selection_based_pos = "+selection_based_pos+", type = "+type+", version = "+version+"]";
    }
}
