/*
 * Converts an Attachment to and from a JSON string with the shared instance from
 * ApiManager.ApiService.getInstance(). A null input gives null in both directions.
 */
package com.sina.mail.list.model.entity;

import com.sina.mail.list.model.server.ApiManager;

/**
 * Gson convert
 */
public class AttachmentConverter {

    public Attachment parseAttachment(String value) {
        if (value == null) return null;
        return ApiManager.ApiService.getInstance().fromJson(value, Attachment.class);
    }

    public String serializeAttachment(Attachment attachment) {
        if (attachment == null) return null;
        return ApiManager.ApiService.getInstance().toJson(attachment, Attachment.class);
    }


}
