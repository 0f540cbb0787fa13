// Stand-in for Mango (com.jelly.mango, modified copy): the event posted when an attachment's download url has been fetched (or failed); takes the names the code calls.
package com.jelly.mango;

public class AttachmentUrlEvent {

    /** Event type: result of fetching an attachment's download url. */
    public static final String FETCH_ATTACHMENT_URL = "fetchAttachmentUrl";

    public final String type;
    public final boolean success;
    public final String url;
    public final String msg;
    public final String accountName;
    public final String email;

    public AttachmentUrlEvent(String type, boolean success, String url, String msg, String accountName, String email) {
        this.type = type;
        this.success = success;
        this.url = url;
        this.msg = msg;
        this.accountName = accountName;
        this.email = email;
    }
}
