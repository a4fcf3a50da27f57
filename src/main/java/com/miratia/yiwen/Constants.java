/*
 * An empty class; it declares no constants, fields or methods.
 */
package com.miratia.yiwen;

public class Constants {
}
