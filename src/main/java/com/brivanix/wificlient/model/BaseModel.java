/*
 * Empty base class extended by FilterConfig and WifiNetwork.
 */
package com.brivanix.wificlient.model;

public class BaseModel {}
