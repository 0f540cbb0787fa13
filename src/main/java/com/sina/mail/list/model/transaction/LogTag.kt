/*
 * Holds the log tag shared by code in this package.
 */
package com.sina.mail.list.model.transaction

val tag = "SaveAlbumImageCmd "
