/*
 * Declares an empty activity class with no members or superclass.
 */
package com.garvalin.app.shellpark.activity;

public class ShellParkHomeActivity{}
