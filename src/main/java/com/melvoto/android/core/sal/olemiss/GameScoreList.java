/*
 * Wraps a Data payload, holding a games list and default index, with a success flag, a message
 * array, and refresh and has-messages values kept as strings. Accessors store and return
 * references unchanged. toString concatenates Messages and Data directly, and neither arrays nor
 * Data override toString, so both print as default identity text.
 */
package com.melvoto.android.core.sal.olemiss;

public class GameScoreList {
    private String[] Messages;

    private Data Data;

    private boolean IsSuccess;

    private String Refresh;

    private String HasMessages;

    public String[] getMessages ()
    {
        return Messages;
    }

    public void setMessages (String[] Messages)
    {
        this.Messages = Messages;
    }

    public Data getData ()
    {
        return Data;
    }

    public void setData (Data Data)
    {
        this.Data = Data;
    }

    public boolean getIsSuccess ()
    {
        return IsSuccess;
    }

    public void setIsSuccess (boolean IsSuccess)
    {
        this.IsSuccess = IsSuccess;
    }

    public String getRefresh ()
    {
        return Refresh;
    }

    public void setRefresh (String Refresh)
    {
        this.Refresh = Refresh;
    }

    public String getHasMessages ()
    {
        return HasMessages;
    }

    public void setHasMessages (String HasMessages)
    {
        this.HasMessages = HasMessages;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Messages = "+Messages+", Data = "+Data+", IsSuccess = "+IsSuccess+", Refresh = "+Refresh+", HasMessages = "+HasMessages+"]";
    }
}
