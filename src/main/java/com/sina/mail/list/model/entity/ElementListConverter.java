/*
 * Converts a MailElement list to and from a stored string, using the shared ApiService JSON
 * instance and the list type from GsonTypes.
 */
package com.sina.mail.list.model.entity;

import com.sina.mail.list.model.server.ApiManager;
import com.sina.mail.list.model.server.pojo.GsonTypes;

import java.util.ArrayList;
import java.util.List;

public class ElementListConverter {

    /**
     * Null maps to null and an empty string to a new empty list. This matches serialize, which
     * writes an empty list as an empty string, so both cases round-trip.
     */
    public List<MailElement> parse(String databaseValue) {
        if (databaseValue == null) return null;
        if (databaseValue.isEmpty()) return new ArrayList<>();
        return ApiManager.ApiService.getInstance().fromJson(databaseValue, GsonTypes.INSTANCE.getGdSlistElementsType2());
    }

    public String serialize(List<MailElement> entityProperty) {
        if (entityProperty == null) return null;
        if (entityProperty.isEmpty()) return "";
        return ApiManager.ApiService.getInstance().toJson(entityProperty, GsonTypes.INSTANCE.getGdSlistElementsType2());
    }

}
