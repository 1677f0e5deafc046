/*
 * Pairs a list of Games with a DefaultIndex; the index is stored as given and never checked
 * against the list size, and the list is not copied.
 */
package com.melvoto.android.core.sal.olemiss;

import java.util.ArrayList;

public class Data {

    private int DefaultIndex;

    private ArrayList<Games> Games;

    public int getDefaultIndex ()
    {
        return DefaultIndex;
    }

    public void setDefaultIndex (int DefaultIndex)
    {
        this.DefaultIndex = DefaultIndex;
    }

    public ArrayList<Games> getGames ()
    {
        return Games;
    }

    public void setGames (ArrayList<Games> Games)
    {
        this.Games = Games;
    }

}
