/*
 * Builds an archive name by appending ".meow" to the given text, using the first 8 characters of
 * the key when that text is empty.
 */
package com.sina.mail.list.model.transaction.local

fun meowName(subject: String, accountKey: String) = "${(subject.takeIf { it.isNotEmpty() } ?: accountKey.take(8))}.meow"
