/*
 * Stand-in for the Facebook SDK 3 GraphObject (a sign-in service, not rebuilt here): the properties
 * of a Graph answer, read by name.
 */
package com.facebook.model;

/**
 * Only getProperty here; the SDK interface also has setProperty, asMap and cast.
 */
public interface GraphObject {
	Object getProperty(String propertyName);
}
