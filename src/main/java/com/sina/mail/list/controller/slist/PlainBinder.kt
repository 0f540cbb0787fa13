/*
 * Inherits DefaultElementBinder unchanged; BinderRegistry returns it for type 4.
 */
package com.sina.mail.list.controller.slist

class PlainBinder : DefaultElementBinder()
