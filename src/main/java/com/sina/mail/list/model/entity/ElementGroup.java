/*
 * Holds a named group of MailElement items in two lists, elements and subElements, with plain
 * getters and setters. The name starts empty and is marked non-null, and the lists stay null until
 * they are set.
 */
package com.sina.mail.list.model.entity;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 元素分组
 */
public class ElementGroup {

    @NonNull
    private String name = "";

    private List<MailElement> elements;

    private List<MailElement> subElements;

    public ElementGroup() {
    }

    /**
     * Stores the given list references as they are, so later changes made to those lists show
     * through the getters.
     */
    public ElementGroup(@NonNull String name, List<MailElement> elements, List<MailElement> subElements) {
        this.name = name;
        this.elements = elements;
        this.subElements = subElements;
    }

    public String getName() {
        return name;
    }

    public List<MailElement> getElements() {
        return elements;
    }

    public List<MailElement> getSubElements() {
        return subElements;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public void setElements(List<MailElement> elements) {
        this.elements = elements;
    }

    public void setSubElements(List<MailElement> subElements) {
        this.subElements = subElements;
    }
}
