package com.sina.mail.list.proxy

import com.sina.mail.list.account.TransactionController

/**
 * The local-task front end under the name the editor and the startup tasks use; it is the same
 * singleton as [TransactionController].
 */
typealias LocalProxy = TransactionController

/**
 * Parsed content of an imported archive, as published with the "parseZip" event.
 */
typealias ParseImportResult = TransactionController.ImportData

/**
 * Result of adding an image file to a slist element, as published with the "addImgFileToSlist"
 * event.
 */
typealias AddAttFileResult = TransactionController.ImageAttachment
