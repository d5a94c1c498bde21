/*
 * Declares an empty report type that has no fields or methods.
 */
package com.talnorio.androidclient.model.report;

public class OrderTypeReport {}
