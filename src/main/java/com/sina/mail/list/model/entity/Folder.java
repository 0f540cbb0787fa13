/*
 * Holds a folder record: a Long id, a name, and alias, color and icon strings. It also serves as a
 * TaskInfo whose name and timeout come from the name and the id. The same fields are read again
 * under account names such as mobile, nickname and the two profiles, so each setter changes both
 * views. An id of -1 marks a record that is not yet saved, as isUnsaved checks.
 */
package com.sina.mail.list.model.entity;

import android.support.annotation.NonNull;

import com.sina.lib.common.async.TaskInfo;

/**
 * 文件夹
 */
public class Folder implements TaskInfo, Cloneable{

    @NonNull
    private Long id = -1L;
    @NonNull
    private String name = "";
    private String alias = "";
    private String color = "";
    private String icon = "";

    public Folder(@NonNull Long id, @NonNull String name, String alias,
            String color, String icon) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.color = color;
        this.icon = icon;
    }

    public Folder() {
    }

    @NonNull
    public Long getId() {
        return id;
    }

    public void setId(@NonNull Long id){
        this.id = id;
    }

    @NonNull
    public String getName2() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * An alias set to null through the constructor or setNickname makes isEmpty throw
     * NullPointerException. An empty alias falls back to the name.
     */
    public String getDisplayName(){
        if(alias.isEmpty()){
            return name;
        }
        return alias;
    }

    /**
     * Returns the id unboxed to long, so an unsaved folder reports -1.
     */
    @Override
    public long getTimeout() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    // Column names of the account table (GDAccountDao): name = mobile, alias = nickname,
    // color = originProfile, icon = thumbnailProfile.

    @NonNull
    public String getMobile() {
        return name;
    }

    @NonNull
    public String getAccountName() {
        return name;
    }

    public String getNickname() {
        return alias;
    }

    public void setNickname(String nickname) {
        this.alias = nickname;
    }

    public String getOriginProfile() {
        return color;
    }

    public void setOriginProfile(String originProfile) {
        this.color = originProfile;
    }

    public String getThumbnailProfile() {
        return icon;
    }

    public void setThumbnailProfile(String thumbnailProfile) {
        this.icon = thumbnailProfile;
    }

    public boolean isUnsaved(){
        return id == -1;
    }
}
