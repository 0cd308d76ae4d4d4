/*
 * Declares an empty public class with no fields or methods.
 */
package com.elritia.hairdress.design.bean;

public class Barber {
}
