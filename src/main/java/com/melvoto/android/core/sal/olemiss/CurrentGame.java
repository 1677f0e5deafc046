/*
 * Wraps a single Games record with a success flag, a message array, and refresh and has-messages
 * values kept as strings. The setters store arguments as given and the getters return the same
 * references, so the message array and Games object are shared with the caller.
 */
package com.melvoto.android.core.sal.olemiss;

public class CurrentGame {
    private String[] Messages;

    private Games Data;

    private boolean IsSuccess;

    private String Refresh;

    private String HasMessages;

    public String[] getMessages() {
        return Messages;
    }

    public void setMessages(String[] pMessages) {
        Messages = pMessages;
    }

    public Games getData() {
        return Data;
    }

    public void setData(Games pData) {
        Data = pData;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean pIsSuccess) {
        IsSuccess = pIsSuccess;
    }

    public String getRefresh() {
        return Refresh;
    }

    public void setRefresh(String pRefresh) {
        Refresh = pRefresh;
    }

    /**
     * @return the hasMessages
     */
    public String getHasMessages() {
        return HasMessages;
    }

    /**
     * @param hasMessages the hasMessages to set
     */
    public void setHasMessages(String hasMessages) {
        HasMessages = hasMessages;
    }
}
