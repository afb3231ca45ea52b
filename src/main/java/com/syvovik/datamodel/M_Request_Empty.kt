/*
 * Declares a class with no properties, so its instances carry no data.
 */
package com.syvovik.datamodel

class M_Request_Empty()
